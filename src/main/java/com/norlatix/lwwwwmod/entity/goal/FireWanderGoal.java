/*
 * Moves a FireEntity while it has no target: m_8036_ and m_8045_ both need fireEntity.m_5448_() to
 * be null and m_21827_() to be false. Each tick m_8037_ asks shouldWander. When it is true, the
 * entity eases toward getWanderTarget through blended velocity and gradual turning; otherwise
 * maintainOwnerProximity pulls it toward getEffectiveMaster beyond an m_20280_ of 100 and brakes
 * it when closer. wasWandering and hasTargetRotation carry the mode and turning state between
 * ticks.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.FireEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class FireWanderGoal extends Goal {
    private final FireEntity fireEntity;
    private int wanderCooldown = 0;
    private Vec3 customWanderTarget;

    // 用于平滑移动的状态
    private int lastWanderCheck = 0;
    private float targetYRot = 0;
    private float targetXRot = 0;
    private boolean hasTargetRotation = false;
    /**
     * The shouldWander result from the previous tick, compared on each tick to detect a mode
     * change.
     */
    private boolean wasWandering = false;

    public FireWanderGoal(FireEntity fireEntity) {
        this.fireEntity = fireEntity;
    }

    @Override
    public boolean m_8036_() {
        return fireEntity.m_5448_() == null && !fireEntity.m_21827_();
    }

    /**
     * Re-evaluates the start condition, so gaining a target or m_21827_() turning true ends the
     * goal at the next check.
     */
    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        this.wanderCooldown = 0;
        this.customWanderTarget = null;
        this.lastWanderCheck = 0;
        this.hasTargetRotation = false;
        this.targetYRot = fireEntity.m_146908_();
        this.targetXRot = fireEntity.m_146909_();
        // Seeding from the current state means the first m_8037_ sees no mode change and keeps the
        // rotation targets copied above.
        this.wasWandering = fireEntity.shouldWander();
    }

    @Override
    public void m_8041_() {
        this.customWanderTarget = null;
        this.hasTargetRotation = false;
        this.wasWandering = false;
    }

    @Override
    public void m_8037_() {
        lastWanderCheck++;

        boolean isWandering = fireEntity.shouldWander();

        // 如果闲逛状态改变，重置旋转目标
        if (isWandering != wasWandering) {
            // A mode switch clears hasTargetRotation; entering wander also points the rotation
            // targets at the current facing, so no turn is requested yet.
            hasTargetRotation = false;
            if (isWandering) {
                // 从非闲逛状态切换到闲逛状态，保持当前方向
                targetYRot = fireEntity.m_146908_();
                targetXRot = fireEntity.m_146909_();
            }
            wasWandering = isWandering;
        }

        if (isWandering) {
            Vec3 wanderTarget = fireEntity.getWanderTarget();

            if (wanderTarget != null) {
                // 每10tick检查一次目标
                if (lastWanderCheck >= 10) {
                    if (fireEntity.m_20238_(wanderTarget) < 4.0) {
                    }
                    lastWanderCheck = 0;
                }

                // Moves on every tick at speed 0.15 while a wander target exists; a null target
                // leaves the velocity untouched for that tick.
                moveToTargetSmoothly(wanderTarget, 0.15);
            }
        } else {
            maintainOwnerProximity();
        }
    }

    /**
     * Blends 30% of the desired velocity with 70% of the current one: from rest at speed 0.15 the
     * first tick gives 0.045, and repeated ticks approach 0.15, since v = 0.045 + 0.7v solves to
     * 0.15. Within 0.5 blocks it instead multiplies the velocity by 0.8 each tick.
     */
    private void moveToTargetSmoothly(Vec3 target, double speed) {
        Vec3 currentPos = fireEntity.m_20182_();
        Vec3 direction = target.m_82546_(currentPos);
        double distance = direction.m_82553_();

        if (distance > 0.5) {
            direction = direction.m_82541_();

            Vec3 currentMovement = fireEntity.m_20184_();
            double smoothFactor = 0.3;

            Vec3 newMovement = new Vec3(
                    direction.f_82479_ * speed * smoothFactor + currentMovement.f_82479_ * (1 - smoothFactor),
                    direction.f_82480_ * speed * smoothFactor + currentMovement.f_82480_ * (1 - smoothFactor),
                    direction.f_82481_ * speed * smoothFactor + currentMovement.f_82481_ * (1 - smoothFactor)
            );

            double maxSpeed = 0.25;
            // With speed 0.15 the cap changes the result only when the current velocity is already
            // above about 0.29, since 0.045 + 0.7 × 0.25 is 0.22.
            if (newMovement.m_82553_() > maxSpeed) {
                newMovement = newMovement.m_82541_().m_82490_(maxSpeed);
            }

            fireEntity.m_20256_(newMovement);

            // 平滑朝向设置
            float newTargetYRot = (float)(Math.atan2(direction.f_82481_, direction.f_82479_) * (180.0D / Math.PI)) - 90.0F;
            float newTargetXRot = (float)(-Math.atan2(direction.f_82480_,
                    Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * (180.0D / Math.PI));

            if (!hasTargetRotation) {
                targetYRot = fireEntity.m_146908_();
                targetXRot = fireEntity.m_146909_();
                hasTargetRotation = true;
            }

            targetYRot = newTargetYRot;
            targetXRot = newTargetXRot;

            // 平滑旋转
            float currentYRot = fireEntity.m_146908_();
            float currentXRot = fireEntity.m_146909_();

            // 处理角度环绕
            float yRotDiff = targetYRot - currentYRot;
            while (yRotDiff < -180.0F) yRotDiff += 360.0F;
            while (yRotDiff >= 180.0F) yRotDiff -= 360.0F;

            // Wrapping keeps the turn on the short side: target 170 and current -170 differ by
            // 340, which wraps to -20, so yaw moves to -176 instead of swinging 102 degrees the
            // long way. Each tick closes 30% of the remaining gap.
            float newYRot = currentYRot + yRotDiff * 0.3F;
            float newXRot = currentXRot + (targetXRot - currentXRot) * 0.3F;

            fireEntity.m_146922_(newYRot);
            fireEntity.m_146926_(newXRot);

            // The new yaw is also written to both f_20883_ and f_20885_.
            fireEntity.f_20883_ = newYRot;
            fireEntity.f_20885_ = newYRot;
        } else {
            Vec3 currentMovement = fireEntity.m_20184_();
            fireEntity.m_20256_(currentMovement.m_82490_(0.8));

            hasTargetRotation = false;
        }
    }

    /**
     * Beyond an m_20280_ of 100 it blends 40% of a 0.2 step toward a point 1.0 plus a fresh draw
     * above the master, rerolled each tick, and turns 30% of the way toward it. Closer in, it
     * damps the velocity and passes the master to m_21563_().m_24960_. With no master it decays
     * the velocity by 0.9 each tick.
     */
    private void maintainOwnerProximity() {
        LivingEntity master = fireEntity.getEffectiveMaster();

        if (master != null) {
            double distanceSqr = fireEntity.m_20280_(master);

            // 如果距离主人太远，平滑地靠近主人
            if (distanceSqr > 100.0) {
                double targetY = master.m_20186_() + 1.0 + fireEntity.m_217043_().m_188500_();
                Vec3 toMaster = new Vec3(master.m_20185_(), targetY, master.m_20189_())
                        .m_82546_(fireEntity.m_20182_())
                        .m_82541_();

                // 平滑移动向主人
                Vec3 currentMovement = fireEntity.m_20184_();
                double smoothFactor = 0.4;

                Vec3 newMovement = new Vec3(
                        toMaster.f_82479_ * 0.2 * smoothFactor + currentMovement.f_82479_ * (1 - smoothFactor),
                        toMaster.f_82480_ * 0.2 * smoothFactor + currentMovement.f_82480_ * (1 - smoothFactor),
                        toMaster.f_82481_ * 0.2 * smoothFactor + currentMovement.f_82481_ * (1 - smoothFactor)
                );

                fireEntity.m_20256_(newMovement);

                // 平滑朝向主人
                float newTargetYRot = (float)(Math.atan2(toMaster.f_82481_, toMaster.f_82479_) * (180.0D / Math.PI)) - 90.0F;
                float newTargetXRot = (float)(-Math.atan2(toMaster.f_82480_,
                        Math.sqrt(toMaster.f_82479_ * toMaster.f_82479_ + toMaster.f_82481_ * toMaster.f_82481_)) * (180.0D / Math.PI));

                float currentYRot = fireEntity.m_146908_();
                float currentXRot = fireEntity.m_146909_();

                float yRotDiff = newTargetYRot - currentYRot;
                while (yRotDiff < -180.0F) yRotDiff += 360.0F;
                while (yRotDiff >= 180.0F) yRotDiff -= 360.0F;

                float newYRot = currentYRot + yRotDiff * 0.3F;
                float newXRot = currentXRot + (newTargetXRot - currentXRot) * 0.3F;

                fireEntity.m_146922_(newYRot);
                fireEntity.m_146926_(newXRot);

                fireEntity.f_20883_ = newYRot;
                fireEntity.f_20885_ = newYRot;
            } else {
                // 在合适距离内，缓慢减速
                if (!fireEntity.shouldWander()) {
                    // Damping by 0.85 per tick continues while m_82556_() exceeds 0.001; at or
                    // below that the velocity is set to Vec3.f_82478_ so it does not creep
                    // forever.
                    Vec3 currentMovement = fireEntity.m_20184_();
                    if (currentMovement.m_82556_() > 0.001) {
                        fireEntity.m_20256_(currentMovement.m_82490_(0.85));
                    } else {
                        fireEntity.m_20256_(Vec3.f_82478_);
                    }
                }

                fireEntity.m_21563_().m_24960_(master, 30.0f, fireEntity.m_8132_());
            }
        } else {
            // 没有主人时缓慢减速
            Vec3 currentMovement = fireEntity.m_20184_();
            // Same cut-off as the master branch, but with a slower 0.9 decay.
            if (currentMovement.m_82556_() > 0.001) {
                fireEntity.m_20256_(currentMovement.m_82490_(0.9));
            } else {
                fireEntity.m_20256_(Vec3.f_82478_);
            }
        }
    }
}
