/*
 * Keeps a mob chasing and striking its current live target. The goal starts only within 32 blocks
 * and keeps running out to 40. Each m_8037_ call turns the mob toward the target and requests a
 * new path every four calls while it is out of hit range. Inside hit range it calls m_26573_ on
 * the navigation instead. It starts an attack once the entity allows one within trigger range.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.NeonInfectedZombieEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 霓虹感染僵尸攻击目标：稳定追击目标并持续触发攻击。
 */
public class NeonInfectedZombieAttackGoal extends Goal {

    /**
     * Both limits are compared against squared distance (1024 and 1600). The 8-block gap stops a
     * target hovering near 32 blocks from switching the goal on and off.
     */
    private static final double MAX_CHASE_DISTANCE_SQR = 32.0D * 32.0D;
    private static final double MAX_CONTINUE_DISTANCE_SQR = 40.0D * 40.0D;
    /**
     * Number of m_8037_ calls between path requests while the mob is outside hit range.
     */
    private static final int PATH_REFRESH_INTERVAL = 4;
    private final NeonInfectedZombieEntity mob;
    private final double speedModifier;

    /**
     * Refreshed by every check and by m_8037_, and cleared in m_8041_.
     */
    private LivingEntity target;
    private int pathRefreshCooldown;

    public NeonInfectedZombieAttackGoal(NeonInfectedZombieEntity mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity current = this.mob.m_5448_();
        if (current == null || !current.m_6084_()) {
            return false;
        }
        if (this.mob.m_20280_(current) > MAX_CHASE_DISTANCE_SQR) {
            return false;
        }
        this.target = current;
        return true;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity current = this.mob.m_5448_();
        if (current == null || !current.m_6084_()) {
            return false;
        }
        this.target = current;
        return this.mob.m_20280_(current) <= MAX_CONTINUE_DISTANCE_SQR;
    }

    @Override
    public void m_8056_() {
        // Starting at zero makes the pre-decrement in m_8037_ reach -1, so the first call requests
        // a path at once.
        this.pathRefreshCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.target = null;
        // This is the same navigation call used inside hit range, applied when the goal ends.
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity current = this.mob.m_5448_();
        // If the target died after the continue check, this call does nothing.
        if (current == null || !current.m_6084_()) {
            return;
        }

        this.target = current;
        this.mob.m_21563_().m_24960_(current, 30.0F, 30.0F);

        double distanceSqr = this.mob.m_20280_(current);

        // Hit distance and trigger distance are separate values on the entity, so moving and
        // attacking can switch at different ranges.
        if (distanceSqr > this.mob.getAttackHitDistanceSqr()) {
            if (--this.pathRefreshCooldown <= 0) {
                this.mob.m_21573_().m_5624_(current, this.speedModifier);
                this.pathRefreshCooldown = PATH_REFRESH_INTERVAL;
            }
        } else {
            this.mob.m_21573_().m_26573_();
        }

        // canStartAttack gates repeated starts. startAttack receives the type that
        // chooseAttackType picks for this target.
        if (this.mob.canStartAttack() && distanceSqr <= this.mob.getAttackTriggerDistanceSqr()) {
            this.mob.startAttack(this.mob.chooseAttackType(current));
        }
    }
}
