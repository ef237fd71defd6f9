/*
 * Keeps a neon infected creeper between 5 and 16 blocks from its target while it is neither
 * attacking nor using a skill. Each m_8037_ tick takes the real distance. Beyond 16 blocks it
 * heads for a point 16 blocks out on the mob's side, under 5 it backs off to 6 blocks, and in
 * between it wanders around the target through roamAroundTarget. moveTo spaces out path requests
 * with pathRefreshCooldown. The roam fields are cleared whenever the mob leaves the band or the
 * goal stops. The goal needs the target within 36 blocks to start and ends beyond 42.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.NeonInfectedCreeperEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NeonInfectedCreeperFollowGoal extends Goal {
    private static final double MAX_FOLLOW_DISTANCE_SQR = 36.0 * 36.0;
    private static final double MAX_CONTINUE_DISTANCE_SQR = 42.0 * 42.0;
    /**
     * Band limits in plain blocks, compared in m_8037_ after Math.sqrt; APPROACH_DISTANCE is the
     * radius that keepPoint aims for.
     */
    private static final double MIN_KEEP_DISTANCE = 5.0D;
    private static final double MAX_KEEP_DISTANCE = 16.0D;
    private static final double RETREAT_DISTANCE = 5.0D;
    private static final double APPROACH_DISTANCE = 16.0D;
    /**
     * Squared: a roam point counts as reached within 2.5 blocks, and a new one must be at least 2
     * blocks from the mob.
     */
    private static final double ROAM_REACHED_SQR = 2.5D * 2.5D;
    private static final double MIN_ROAM_MOVE_SQR = 2.0D * 2.0D;
    /**
     * Tick counts: 8 after a successful path and 10 after a failed one, at most 50 ticks per roam
     * point, an idle pause of 20 plus m_188503_(40), and 12 samples per roam search.
     */
    private static final int PATH_REFRESH_INTERVAL = 8;
    private static final int PATH_RETRY_COOLDOWN = 10;
    private static final int ROAM_MAX_TICKS = 50;
    private static final int ROAM_IDLE_MIN = 20;
    private static final int ROAM_IDLE_RANGE = 40;
    private static final int ROAM_ATTEMPTS = 12;

    private final NeonInfectedCreeperEntity mob;
    private final double speedModifier;
    private LivingEntity target;
    private int pathRefreshCooldown;
    private Vec3 roamPos;
    private int roamTicks;
    private int roamIdleCooldown;

    public NeonInfectedCreeperFollowGoal(NeonInfectedCreeperEntity mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean m_8036_() {
        LivingEntity current = this.mob.m_5448_();
        if (current != null && current.m_6084_()) {
            // Yields while attacking or using a skill, so the attack and skill goals, which claim
            // the same MOVE and LOOK flags, can run instead.
            if (this.mob.isAttacking()) {
                return false;
            }
            if (this.mob.isUsingSkill()) {
                return false;
            }
            if (this.mob.m_20280_(current) > MAX_FOLLOW_DISTANCE_SQR) {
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
            if (this.mob.isAttacking()) {
                return false;
            }
            if (this.mob.isUsingSkill()) {
                return false;
            }
            this.target = current;
            return this.mob.m_20280_(current) <= MAX_CONTINUE_DISTANCE_SQR;
        } else {
            return false;
        }
    }

    public void m_8056_() {
        this.pathRefreshCooldown = 0;
        this.roamPos = null;
        this.roamTicks = 0;
        this.roamIdleCooldown = 0;
    }

    public void m_8041_() {
        this.target = null;
        this.roamPos = null;
        this.roamTicks = 0;
        this.roamIdleCooldown = 0;
        this.mob.m_21573_().m_26573_();
    }

    public void m_8037_() {
        LivingEntity current = this.mob.m_5448_();
        if (current != null && current.m_6084_()) {
            this.target = current;
            this.mob.m_21563_().m_24960_(current, 30.0F, 30.0F);
            double distance = Math.sqrt(this.mob.m_20280_(current));
            if (distance > MAX_KEEP_DISTANCE) {
                // Clearing roamPos makes the mob pick a fresh roam point once it is back inside
                // the band.
                this.roamPos = null;
                this.moveTo(this.keepPoint(current));
            } else if (distance < MIN_KEEP_DISTANCE) {
                this.roamPos = null;
                this.moveTo(this.retreatPoint(current));
            } else {
                this.roamAroundTarget(current);
            }
        }
    }

    /**
     * Point on the line from the target through the mob, 16 blocks out at the target's height. For
     * example, a mob 30 blocks east of the target aims for target x + 16, the band's outer edge,
     * not the target itself.
     */
    private Vec3 keepPoint(LivingEntity current) {
        Vec3 direction = this.awayFromTarget(current);
        return new Vec3(
                current.m_20185_() + direction.f_82479_ * APPROACH_DISTANCE,
                current.m_20186_(),
                current.m_20189_() + direction.f_82481_ * APPROACH_DISTANCE);
    }

    private Vec3 retreatPoint(LivingEntity current) {
        Vec3 direction = this.awayFromTarget(current);
        // One block past MIN_KEEP_DISTANCE, so reaching this point leaves the mob just inside the
        // band.
        double distance = 6.0D;
        return new Vec3(
                current.m_20185_() + direction.f_82479_ * distance,
                current.m_20186_(),
                current.m_20189_() + direction.f_82481_ * distance);
    }

    /**
     * Unit horizontal vector from target to mob. If the two share a column, the zero offset has no
     * direction, so a random angle from m_217043_ is used instead.
     */
    private Vec3 awayFromTarget(LivingEntity current) {
        Vec3 offset = this.mob.m_20182_().m_82546_(current.m_20182_());
        Vec3 horizontal = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D) {
            double angle = this.mob.m_217043_().m_188500_() * Math.PI * 2.0D;
            return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }
        return horizontal.m_82541_();
    }

    /**
     * A path is requested only when the cooldown has run out. After a success 8 calls are skipped,
     * so a moving destination is re-planned every 9th tick, or every 11th after a failure.
     */
    private void moveTo(Vec3 destination) {
        if (this.pathRefreshCooldown > 0) {
            this.pathRefreshCooldown--;
            return;
        }

        if (this.mob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, this.speedModifier)) {
            this.pathRefreshCooldown = PATH_REFRESH_INTERVAL;
        } else {
            this.pathRefreshCooldown = PATH_RETRY_COOLDOWN;
        }
    }

    private void roamAroundTarget(LivingEntity current) {
        if (this.roamPos != null) {
            this.roamTicks++;
            // The roam point is dropped once the mob is within 2.5 blocks of it or after more than
            // 50 ticks, and an idle pause follows.
            boolean reached = this.mob.m_20238_(this.roamPos) <= ROAM_REACHED_SQR;
            if (reached || this.roamTicks > ROAM_MAX_TICKS) {
                this.roamPos = null;
                this.roamIdleCooldown = ROAM_IDLE_MIN + this.mob.m_217043_().m_188503_(ROAM_IDLE_RANGE);
            }
        }

        if (this.roamPos == null && this.roamIdleCooldown > 0) {
            this.roamIdleCooldown--;
            return;
        }

        if (this.roamPos == null) {
            Vec3 next = this.findRoamPos(current);
            // No open spot was found in 12 tries, so the 16-block keep point is used as the roam
            // point.
            if (next == null) {
                Vec3 direction = this.awayFromTarget(current);
                next = new Vec3(
                        current.m_20185_() + direction.f_82479_ * APPROACH_DISTANCE,
                        current.m_20186_(),
                        current.m_20189_() + direction.f_82481_ * APPROACH_DISTANCE);
            }

            this.roamPos = next;
            this.roamTicks = 0;
            // Zeroed so that a later switch to keepPoint or retreatPoint paths on its first tick.
            this.pathRefreshCooldown = 0;
            // If navigation refuses the path, the goal waits 10 ticks before choosing again rather
            // than retrying every tick.
            if (!this.mob.m_21573_().m_26519_(next.f_82479_, next.f_82480_, next.f_82481_, this.speedModifier)) {
                this.roamPos = null;
                this.roamIdleCooldown = PATH_RETRY_COOLDOWN;
            }
        }
    }

    /**
     * Samples up to 12 points around the target. Each has a random angle, a radius of 5 plus the
     * draw times 11, and a y of the target's y minus 1 plus the draw times 2.5. Each sample is
     * snapped to a BlockPos, and the first whose pos and pos.m_7494_() both pass m_46859_ and that
     * lies at least 2 blocks from the mob is returned, centred on the block's x and z. If none
     * qualifies, the result is null.
     */
    private Vec3 findRoamPos(LivingEntity current) {
        for (int attempt = 0; attempt < ROAM_ATTEMPTS; attempt++) {
            double angle = this.mob.m_217043_().m_188500_() * Math.PI * 2.0D;
            double radius = MIN_KEEP_DISTANCE + this.mob.m_217043_().m_188500_() * (MAX_KEEP_DISTANCE - MIN_KEEP_DISTANCE);
            double x = current.m_20185_() + Math.cos(angle) * radius;
            double z = current.m_20189_() + Math.sin(angle) * radius;
            double y = current.m_20186_() - 1.0D + this.mob.m_217043_().m_188500_() * 2.5D;
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            if (this.mob.m_9236_().m_46859_(pos) && this.mob.m_9236_().m_46859_(pos.m_7494_())) {
                Vec3 candidate = new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
                if (this.mob.m_20238_(candidate) >= MIN_ROAM_MOVE_SQR) {
                    return candidate;
                }
            }
        }
        return null;
    }
}
