/*
 * Turns a mob's AI into a sequence of jumps: it works out a horizontal direction and hands it to
 * the jumpAction callback, and it does not use pathfinding. When there is a live target, the mob
 * jumps toward it every 12 calls, with a small random skew. Otherwise the mob wanders along a held
 * heading, with long random pauses between jumps. canJump gates all of it.
 */
package com.norlatix.lwwwwmod.entity.goal;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * 霓虹感染史莱姆跳跃 AI：追击时快速小跳，游荡时间歇跳跃。
 */
public class NeonInfectedSlimeJumpGoal extends Goal {

    private final PathfinderMob slime;
    private final Consumer<Vec3> jumpAction;
    private final BooleanSupplier canJump;
    /**
     * Calls left before the next jump. It starts at 10 + m_188503_(20), so a roll of 7 makes the
     * first jump wait 17 calls.
     */
    private int jumpDelay;
    /**
     * Counts jump attempts, not calls. It only drops when a wandering jump is about to happen.
     */
    private int wanderTicks;
    private float wanderYaw;
    /**
     * Records whether the previous call had a live target, so the first call of a new chase can be
     * detected.
     */
    private boolean wasChasing;

    public NeonInfectedSlimeJumpGoal(PathfinderMob slime, Consumer<Vec3> jumpAction, BooleanSupplier canJump) {
        this.slime = slime;
        this.jumpAction = jumpAction;
        this.canJump = canJump;
        this.jumpDelay = 10 + slime.m_217043_().m_188503_(20);
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return true;
    }

    @Override
    public boolean m_8045_() {
        return true;
    }

    @Override
    public void m_8037_() {
        // The method returns before the countdown, so while canJump is false the delay, the chase
        // flag and the wander timer all stay frozen.
        if (!canJump.getAsBoolean()) {
            return;
        }

        if (this.jumpDelay > 0) {
            this.jumpDelay--;
        }

        LivingEntity target = this.slime.m_5448_();
        boolean hasTarget = target != null && target.m_6084_();

        if (hasTarget) {
            this.slime.m_21563_().m_24960_(target, 10.0F, 10.0F);
        }

        // When a chase begins, the delay is cleared so the mob can jump on this same call if
        // m_20096_() holds.
        if (hasTarget && !this.wasChasing) {
            this.jumpDelay = 0;
        }
        this.wasChasing = hasTarget;

        if (this.jumpDelay > 0 || !this.slime.m_20096_()) {
            return;
        }

        Vec3 direction;
        if (hasTarget) {
            direction = target.m_20182_().m_82546_(this.slime.m_20182_());
            // The skew is (m_188500_() - 0.5) * 30 degrees, so 0.9 gives +12°. The offset is
            // rotated about the vertical axis and its y is dropped. It is not normalized, so its
            // length equals the horizontal distance to the target.
            double angle = Math.toRadians((this.slime.m_217043_().m_188500_() - 0.5D) * 30.0D);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            direction = new Vec3(direction.f_82479_ * cos - direction.f_82481_ * sin, 0.0D, direction.f_82479_ * sin + direction.f_82481_ * cos);
        } else {
            // The heading and span are redrawn when wanderTicks runs out, or when a 0.4 roll of
            // m_188501_() succeeds.
            if (--this.wanderTicks <= 0 || this.slime.m_217043_().m_188501_() < 0.4F) {
                this.wanderTicks = 30 + this.slime.m_217043_().m_188503_(50);
                this.wanderYaw = this.slime.m_217043_().m_188501_() * 360.0F;
            }
            double yawRad = Math.toRadians(this.wanderYaw);
            // A yaw of 0 gives (0,0,1) and a yaw of 90 gives (1,0,0). This unit vector is what
            // jumpAction receives while wandering.
            direction = new Vec3(Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        }

        this.jumpAction.accept(direction);

        if (hasTarget) {
            this.jumpDelay = 12;
        } else {
            // Example: rolls of 10 and 5, with the 0.25 bonus taken, give a delay of 25+10+20+5 =
            // 60.
            this.jumpDelay = 25 + this.slime.m_217043_().m_188503_(35);
            if (this.slime.m_217043_().m_188501_() < 0.25F) {
                this.jumpDelay += 20 + this.slime.m_217043_().m_188503_(30);
            }
        }
    }
}
