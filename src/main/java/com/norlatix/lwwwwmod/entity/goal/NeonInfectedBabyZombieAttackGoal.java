/*
 * Drives a neon infected baby zombie toward the live entity from m_5448_ and starts its attack, or
 * runs away while isFleeing is true. m_8036_ accepts a target within 32 blocks, but m_8045_ keeps
 * going up to 40, so a target between 32 and 40 blocks keeps a running goal alive yet cannot start
 * it. Each m_8037_ tick either hands off to tickFlee, re-paths toward the target on a cooldown, or
 * stops and calls startAttack once inside getAttackRangeSqr.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.NeonInfectedBabyZombieEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class NeonInfectedBabyZombieAttackGoal extends Goal {
    /**
     * Squared limits so they compare directly with m_20280_; 32 * 32 = 1024.
     */
    private static final double MAX_CHASE_DISTANCE_SQR = 32.0 * 32.0;
    private static final double MAX_CONTINUE_DISTANCE_SQR = 40.0 * 40.0;
    private static final int PATH_REFRESH_INTERVAL = 4;
    private static final int FLEE_REPATH_INTERVAL = 6;
    private static final double FLEE_SPEED = 1.2;
    private static final int FLEE_HORIZONTAL_DISTANCE = 12;
    private static final int FLEE_VERTICAL_DISTANCE = 6;
    private static final double FLEE_FALLBACK_DISTANCE = 8.0;

    private final NeonInfectedBabyZombieEntity mob;
    private final double chaseSpeed;
    private LivingEntity target;
    private int pathRefreshCooldown;
    private int fleeRepathCooldown;

    public NeonInfectedBabyZombieAttackGoal(NeonInfectedBabyZombieEntity mob, double speedModifier) {
        this.mob = mob;
        this.chaseSpeed = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean m_8036_() {
        LivingEntity current = this.mob.m_5448_();
        if (current != null && current.m_6084_()) {
            if (this.mob.m_20280_(current) > MAX_CHASE_DISTANCE_SQR) {
                return false;
            } else {
                this.target = current;
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean m_8045_() {
        LivingEntity current = this.mob.m_5448_();
        if (current != null && current.m_6084_()) {
            this.target = current;
            return this.mob.m_20280_(current) <= MAX_CONTINUE_DISTANCE_SQR;
        } else {
            return false;
        }
    }

    public void m_8056_() {
        this.pathRefreshCooldown = 0;
        this.fleeRepathCooldown = 0;
    }

    public void m_8041_() {
        this.target = null;
        this.mob.m_21573_().m_26573_();
    }

    public void m_8037_() {
        LivingEntity current = this.mob.m_5448_();
        if (current != null && current.m_6084_()) {
            this.target = current;
            this.mob.m_21563_().m_24960_(current, 30.0F, 30.0F);
            if (this.mob.isFleeing()) {
                this.tickFlee(current);
                return;
            }

            double distanceSqr = this.mob.m_20280_(current);
            if (distanceSqr > this.mob.getAttackRangeSqr()) {
                // Pre-decrement: the cooldown is 0 after m_8056_, so the first chase tick gives -1
                // and paths at once. After that the counter runs 4, 3, 2, 1, 0, and a new path is
                // requested on every fourth tick.
                if (--this.pathRefreshCooldown <= 0) {
                    this.mob.m_21573_().m_5624_(current, this.chaseSpeed);
                    this.pathRefreshCooldown = PATH_REFRESH_INTERVAL;
                }
            } else {
                // Inside attack range the zombie halts, and it starts an attack only when
                // canStartAttack allows it.
                this.mob.m_21573_().m_26573_();
                if (this.mob.canStartAttack()) {
                    this.mob.startAttack();
                }
            }
        }
    }

    /**
     * Plans a flee move at most every 6 ticks. It first asks DefaultRandomPos.m_148407_ for a spot
     * using ranges 12 and 6 and the target's position. If that gives null or navigation rejects
     * it, it falls back to a point 8 blocks directly away from the target on the horizontal plane.
     */
    private void tickFlee(LivingEntity current) {
        if (this.target == null) {
            return;
        }
        // This counter is reset only in m_8056_, so it carries over between flee phases; a value
        // of 0 makes the first flee tick plan at once.
        if (--this.fleeRepathCooldown > 0) {
            return;
        }
        this.fleeRepathCooldown = FLEE_REPATH_INTERVAL;
        Vec3 fleePos = DefaultRandomPos.m_148407_(
                this.mob,
                FLEE_HORIZONTAL_DISTANCE,
                FLEE_VERTICAL_DISTANCE,
                current.m_20182_());
        if (fleePos != null && this.mob.m_21573_().m_26519_(
                fleePos.f_82479_,
                fleePos.f_82480_,
                fleePos.f_82481_,
                FLEE_SPEED)) {
            return;
        }

        Vec3 away = this.mob.m_20182_().m_82546_(current.m_20182_());
        Vec3 horizontal = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        // When the mob stands in the target's column, the horizontal offset is almost zero and
        // gives no direction to scale to 8 blocks, so +Z is used instead.
        if (horizontal.m_82556_() < 0.0001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 destination = this.mob.m_20182_().m_82549_(horizontal.m_82541_().m_82490_(FLEE_FALLBACK_DISTANCE));
        this.mob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, FLEE_SPEED);
    }
}
