/*
 * Runs combat for a neon infected skeleton against the entity from m_5448_, choosing a mode on
 * each tick by isDashing. In normal mode tickNormal melees within getMeleeRangeSqr, starts a skill
 * at or beyond getSkillRangeSqr when allowed, and otherwise chases at normalSpeed. In dash mode
 * tickDash charges at DASH_SPEED until a dash attack can fire, then circles the target through
 * roamAroundTarget while the dash cooldown runs. The goal starts within 35 blocks and continues up
 * to 40. pathRefreshCooldown spaces out chasing, and the roam fields carry the circling state from
 * tick to tick.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.NeonInfectedSkeletonEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NeonInfectedSkeletonCombatGoal extends Goal {
    private static final double MAX_CHASE_DISTANCE_SQR = 35.0 * 35.0;
    private static final double MAX_CONTINUE_DISTANCE_SQR = 40.0 * 40.0;
    private static final int PATH_REFRESH_INTERVAL = 4;
    private static final int ROAM_REFRESH_INTERVAL = 20;
    private static final int ROAM_RETRY_COOLDOWN = 5;
    private static final double DASH_SPEED = 2.5;
    private static final double ROAM_MIN_RADIUS = 5.0;
    private static final double ROAM_RADIUS_RANGE = 3.0;
    /**
     * Serves as both the arrival radius for a roam point and the minimum distance a new roam point
     * must be from the mob: 4.5 blocks, squared.
     */
    private static final double ROAM_REACHED_SQR = 4.5 * 4.5;

    private final NeonInfectedSkeletonEntity mob;
    private final double normalSpeed;
    private LivingEntity target;
    private int pathRefreshCooldown;
    private int roamRefreshCooldown;
    private int roamTicks;
    private Vec3 roamPos;

    public NeonInfectedSkeletonCombatGoal(NeonInfectedSkeletonEntity mob, double speedModifier) {
        this.mob = mob;
        this.normalSpeed = speedModifier;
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
        this.roamRefreshCooldown = 0;
        this.roamTicks = 0;
        this.roamPos = null;
    }

    public void m_8041_() {
        this.target = null;
        this.roamPos = null;
        this.roamTicks = 0;
        this.mob.m_21573_().m_26573_();
    }

    public void m_8037_() {
        LivingEntity current = this.mob.m_5448_();
        if (current != null && current.m_6084_()) {
            this.target = current;
            if (this.mob.isDashing()) {
                // While dashing, idle, on cooldown and holding a roam point, the skeleton looks
                // where it is running rather than at the target.
                if (!this.mob.isBusy() && this.mob.getDashAttackCooldown() > 0 && this.roamPos != null) {
                    this.mob.m_21563_().m_24950_(this.roamPos.f_82479_, this.roamPos.f_82480_, this.roamPos.f_82481_, 30.0F, 30.0F);
                } else {
                    this.mob.m_21563_().m_24960_(current, 30.0F, 30.0F);
                }
                this.tickDash(current);
            } else {
                this.mob.m_21563_().m_24960_(current, 30.0F, 30.0F);
                this.tickNormal(current);
            }
        }
    }

    private void tickNormal(LivingEntity current) {
        double distanceSqr = this.mob.m_20280_(current);
        if (this.mob.isBusy()) {
            // While busy it stands still during a skill cast; otherwise it keeps closing in until
            // within getAttackHitRangeSqr.
            if (this.mob.isCastingSkill()) {
                this.mob.m_21573_().m_26573_();
            } else if (distanceSqr > this.mob.getAttackHitRangeSqr()) {
                this.moveToTarget(current, this.normalSpeed);
            } else {
                this.mob.m_21573_().m_26573_();
            }
        } else if (distanceSqr <= this.mob.getMeleeRangeSqr()) {
            this.mob.m_21573_().m_26573_();
            if (this.mob.canStartMeleeAttack()) {
                // m_188499_ chooses attack variant 1 or 2.
                this.mob.startMeleeAttack(this.mob.m_217043_().m_188499_() ? 1 : 2);
            }
        } else if (distanceSqr >= this.mob.getSkillRangeSqr()) {
            if (this.mob.canStartSkill()) {
                this.mob.startSkill();
            } else {
                this.moveToTarget(current, this.normalSpeed);
            }
        } else {
            this.moveToTarget(current, this.normalSpeed);
        }
    }

    private void tickDash(LivingEntity current) {
        double distanceSqr = this.mob.m_20280_(current);
        if (this.mob.isBusy()) {
            if (distanceSqr > this.mob.getAttackHitRangeSqr()) {
                this.moveToTarget(current, DASH_SPEED);
            } else {
                this.roamAroundTarget(current);
            }
        } else if (this.mob.getDashAttackCooldown() <= 0) {
            if (distanceSqr <= this.mob.getDashAttackRangeSqr()) {
                if (this.mob.canStartDashAttack()) {
                    this.mob.startDashAttack();
                }
                this.roamAroundTarget(current);
            } else {
                this.moveToTarget(current, DASH_SPEED);
            }
        } else {
            this.roamAroundTarget(current);
        }
    }

    /**
     * Picks a new roam point every 20 ticks, or sooner when the current point is within 4.5
     * blocks, navigation reports m_26571_, or more than 20 ticks have passed. Each of these sets
     * roamRefreshCooldown to 0, so the pre-decrement below falls through. If findRoamPos fails or
     * its path is refused, a point 5 blocks straight away from the target is tried; if that fails
     * too, the goal waits 5 ticks.
     */
    private void roamAroundTarget(LivingEntity current) {
        if (this.roamPos != null) {
            this.roamTicks++;
            double distanceToRoamSqr = this.mob.m_20238_(this.roamPos);
            boolean reached = distanceToRoamSqr <= ROAM_REACHED_SQR;
            if (reached || this.mob.m_21573_().m_26571_() || this.roamTicks > ROAM_REFRESH_INTERVAL) {
                this.roamRefreshCooldown = 0;
            }
        }

        // With no roam point, the counter counts down a retry wait. With one, the pre-decrement
        // after a refill to 20 returns for 19 ticks, so the refresh lands on the 20th tick.
        if (this.roamPos == null) {
            if (this.roamRefreshCooldown > 0) {
                this.roamRefreshCooldown--;
                return;
            }
        } else if (--this.roamRefreshCooldown > 0) {
            return;
        }

        Vec3 next = this.findRoamPos(current);
        this.roamRefreshCooldown = ROAM_REFRESH_INTERVAL;
        this.roamTicks = 0;
        if (next != null) {
            this.roamPos = next;
            if (this.mob.m_21573_().m_26519_(next.f_82479_, next.f_82480_, next.f_82481_, DASH_SPEED)) {
                return;
            }
            this.roamPos = null;
        }

        Vec3 away = this.mob.m_20182_().m_82546_(current.m_20182_());
        Vec3 horizontal = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        // A near-zero offset means the mob shares the target's column, so +Z is used as the
        // direction.
        if (horizontal.m_82556_() < 0.0001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 fallback = this.mob.m_20182_().m_82549_(horizontal.m_82541_().m_82490_(ROAM_MIN_RADIUS));
        this.roamPos = fallback;
        this.roamTicks = 0;
        if (!this.mob.m_21573_().m_26519_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, DASH_SPEED)) {
            this.roamPos = null;
            this.roamRefreshCooldown = ROAM_RETRY_COOLDOWN;
        }
    }

    /**
     * Re-paths when navigation reports m_26571_, or otherwise on every fourth call; normal and
     * dash chasing share this counter.
     */
    private void moveToTarget(LivingEntity current, double speed) {
        if (this.mob.m_21573_().m_26571_() || --this.pathRefreshCooldown <= 0) {
            this.mob.m_21573_().m_5624_(current, speed);
            this.pathRefreshCooldown = PATH_REFRESH_INTERVAL;
        }
    }

    /**
     * Same search as the creeper's but with 10 tries, a radius of 5 plus the draw times 3, and y
     * from the target's y minus 1 plus the draw times 3. A candidate is rejected if it lies within
     * 4.5 blocks of the mob.
     */
    private Vec3 findRoamPos(LivingEntity current) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = this.mob.m_217043_().m_188500_() * Math.PI * 2.0;
            double radius = ROAM_MIN_RADIUS + this.mob.m_217043_().m_188500_() * ROAM_RADIUS_RANGE;
            double x = current.m_20185_() + Math.cos(angle) * radius;
            double z = current.m_20189_() + Math.sin(angle) * radius;
            double y = current.m_20186_() - 1.0 + this.mob.m_217043_().m_188500_() * 3.0;
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            if (this.mob.m_9236_().m_46859_(pos) && this.mob.m_9236_().m_46859_(pos.m_7494_())) {
                Vec3 candidate = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                if (!(this.mob.m_20238_(candidate) < ROAM_REACHED_SQR)) {
                    return candidate;
                }
            }
        }
        return null;
    }
}
