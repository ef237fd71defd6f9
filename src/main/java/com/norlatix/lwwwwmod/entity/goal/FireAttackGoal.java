/*
 * Runs a FireEntity's attack on the target returned by fireEntity.m_5448_() as a tick-driven state
 * machine kept in the fields below. In phase 0, m_8037_ steers toward a random point near the
 * target, and in phase 1 it lunges straight at the target. A hit, or 40 lunge ticks, sets phase 2
 * with a 40-tick cooldown, during which each tick only plays particle effects and fires periodic
 * particle streams that can also deal damage. isStuck compares the position with lastPosition and
 * can force phase 1 early. m_8056_ and m_8041_ reset the shared state so each activation begins in
 * phase 0.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.FireEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireAttackGoal extends Goal {
    private final FireEntity fireEntity;
    private LivingEntity target;
    /**
     * Ticks left before the phase logic runs again; while it is above zero, m_8037_ only counts it
     * down, plays effects and returns.
     */
    private int attackCooldown = 0;
    /**
     * Phase 0 approaches and phase 1 lunges; phase 2 has no case in the switch, so only the
     * cooldown branch, when it reaches zero, moves it back to 0.
     */
    private int attackPhase = 0;
    private Vec3 attackStartPos;
    /**
     * Point near the target that phase 0 steers toward; null makes phase 0 pick a new one, and the
     * end of each cooldown sets it back to null.
     */
    private Vec3 nextAttackPos;
    /**
     * Ticks until the next particle stream during a cooldown; at 0 a stream fires and it reloads
     * to 5, so streams come every 6 ticks.
     */
    private int particleCooldown = 0;
    /**
     * Counts lunge ticks for the 40-tick limit; each phase-0 tick sets it to 0, so every lunge
     * counts from zero.
     */
    private int lungeTicks = 0;

    // 攻击卡住检测
    private int stuckTimer = 0;
    /**
     * Position at the end of the last tick that was not a cooldown tick; isStuck measures movement
     * against it.
     */
    private Vec3 lastPosition;

    public FireAttackGoal(FireEntity fireEntity) {
        this.fireEntity = fireEntity;
    }

    /**
     * Copies fireEntity.m_5448_() into the target field that m_8037_ and every helper read. On
     * false the field keeps its previous value, which m_8045_ may still follow.
     */
    @Override
    public boolean m_8036_() {
        LivingEntity target = fireEntity.m_5448_();
        if (target != null && target.m_6084_()) {
            this.target = target;
            return true;
        }
        return false;
    }

    /**
     * Keeps running while m_8036_ succeeds, or while the cached target passes m_6084_ and m_20280_
     * stays under 256, the 16 blocks of the note below: a target 15 blocks away (225) is kept and
     * one 17 blocks away (289) is dropped.
     */
    @Override
    public boolean m_8045_() {
        return m_8036_() || (target != null && target.m_6084_() &&
                fireEntity.m_20280_(target) < 256.0); // 16格范围内继续追击
    }

    /**
     * Seeds lastPosition with the current position so the first isStuck call measures real
     * movement; target stays as m_8036_ set it.
     */
    @Override
    public void m_8056_() {
        attackCooldown = 0;
        attackPhase = 0;
        attackStartPos = null;
        nextAttackPos = null;
        particleCooldown = 0;
        stuckTimer = 0;
        lastPosition = fireEntity.m_20182_();
    }

    /**
     * Also clears target, unlike m_8056_; lungeTicks is not reset because phase 0 zeroes it on the
     * first tick after a restart.
     */
    @Override
    public void m_8041_() {
        target = null;
        attackCooldown = 0;
        attackPhase = 0;
        attackStartPos = null;
        nextAttackPos = null;
        particleCooldown = 0;
        stuckTimer = 0;
        lastPosition = null;
    }

    @Override
    public void m_8037_() {
        if (target == null || !target.m_6084_()) {
            return;
        }

        // Sampled before this tick changes the velocity, so the phase-1 hit test uses the distance
        // at the start of the tick.
        double distanceSqr = fireEntity.m_20280_(target);
        setEntityFacingTarget();

        // 攻击卡住检测
        if (isStuck()) {
            // isStuck runs on every tick, cooldown ticks included, so stuckTimer keeps growing
            // while the entity hovers; the end of each cooldown resets it.
            handleStuckSituation();
        }

        // 冷却时间中
        if (attackCooldown > 0) {
            // Example: after a hit sets 40, streams fire on cooldown ticks 1, 7, 13, 19, 25, 31
            // and 37, because the previous reset left particleCooldown at 0.
            attackCooldown--;
            setEntityFacingTarget();

            // 每隔几tick生成火焰粒子
            if (particleCooldown <= 0) {
                shootFireParticles();
                particleCooldown = 5;
            } else {
                particleCooldown--;
            }

            spawnFlameAndSmokeParticles();

            // On the last cooldown tick the goal returns to phase 0 with no point chosen, so the
            // next tick rolls a fresh position around the target's current location.
            if (attackCooldown <= 0) {
                attackPhase = 0;
                nextAttackPos = null;
                particleCooldown = 0;
                stuckTimer = 0;
            }
            return;
        }

        switch (attackPhase) {
            case 0: // 准备攻击 - 移动到合适位置
                lungeTicks = 0;
                // A new point is rolled when none exists, when m_20238_ to it drops below 4.0, or
                // when the view to it is blocked; stuckTimer restarts so the new point gets a full
                // 20-tick allowance.
                if (nextAttackPos == null || fireEntity.m_20238_(nextAttackPos) < 4.0 || isPathBlocked()) {
                    generateNextAttackPosition();
                    stuckTimer = 0;
                }

                moveToAttackPosition();

                // The lunge starts once m_20238_ to the point is under 9.0 or the view is blocked,
                // so a freshly rolled point that is also blocked starts the lunge on this same
                // tick.
                if (nextAttackPos != null && (fireEntity.m_20238_(nextAttackPos) < 9.0 || isPathBlocked())) {
                    attackPhase = 1;
                    attackStartPos = fireEntity.m_20182_();
                    stuckTimer = 0;
                }
                break;

            case 1: // 执行攻击 - 向目标扑去
                // Aims at the target's position raised by half of target.m_20192_() and overwrites
                // the velocity each tick with that unit direction times 0.8, so the lunge ignores
                // earlier motion.
                Vec3 attackDirection = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0)
                        .m_82546_(fireEntity.m_20182_()).m_82541_();
                fireEntity.m_20256_(attackDirection.m_82490_(0.8));

                spawnAttackTrailParticles();

                // Contact means m_20280_ of at most 4.0 at the start of the tick; the hit calls
                // m_7327_, then m_20254_(5) and m_6469_ with 3.0f on the target, then starts the
                // 40-tick cooldown.
                if (distanceSqr <= 4.0) {
                    fireEntity.m_7327_(target);
                    target.m_20254_(5);
                    target.m_6469_(fireEntity.m_269291_().m_269333_(fireEntity), 3.0f);

                    attackPhase = 2;
                    attackCooldown = 40;
                }

                // The lunge also ends 40 steps after it started, hit or not. Because
                // this can also be true right after a hit, it only repeats the same phase and
                // cooldown values.
                if (++lungeTicks >= 40) {
                    attackPhase = 2;
                    attackCooldown = 40;
                }
                break;
        }

        // The cooldown branch returns before this line, so during a cooldown lastPosition stays at
        // the position from before the cooldown.
        lastPosition = fireEntity.m_20182_();
    }

    /**
     * Counts consecutive calls that moved less than 0.1 from lastPosition, and one larger move
     * resets the count. It reports stuck on the 21st slow call and on each slow call after that
     * until stuckTimer is reset.
     */
    private boolean isStuck() {
        if (lastPosition == null) {
            lastPosition = fireEntity.m_20182_();
            return false;
        }

        double distanceMoved = fireEntity.m_20182_().m_82554_(lastPosition);
        if (distanceMoved < 0.1) {
            stuckTimer++;
        } else {
            stuckTimer = 0;
        }

        return stuckTimer > 20;
    }

    /**
     * Only acts in phase 0, where it jumps straight to the lunge; being stuck in phase 1 or during
     * a cooldown changes nothing.
     */
    private void handleStuckSituation() {
        if (attackPhase == 0) {
            attackPhase = 1;
            stuckTimer = 0;
            generateEmergencyAttackPosition();
        }
    }

    /**
     * Radius is 2.0 plus 3.0 times a random draw, and height is 2.0 above the target's m_20186_();
     * a draw of 0.5 puts the point 3.5 blocks out.
     */
    private void generateEmergencyAttackPosition() {
        if (target == null) return;

        double angle = fireEntity.m_217043_().m_188500_() * Math.PI * 2;
        double distance = 2.0 + fireEntity.m_217043_().m_188500_() * 3.0;

        double x = target.m_20185_() + Math.cos(angle) * distance;
        double z = target.m_20189_() + Math.sin(angle) * distance;
        double y = target.m_20186_() + 2.0;

        nextAttackPos = new Vec3(x, y, z);
    }

    /**
     * Casts from the entity, raised by its m_20192_(), to the point raised by 1.0, using collider
     * shapes and ignoring fluids; only a block hit counts. With no point or no target it returns
     * false, so the distance tests decide.
     */
    private boolean isPathBlocked() {
        if (nextAttackPos == null || target == null) {
            return false;
        }

        Vec3 start = fireEntity.m_20182_().m_82520_(0, fireEntity.m_20192_(), 0);
        Vec3 end = nextAttackPos.m_82520_(0, 1.0, 0);

        HitResult result = fireEntity.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, fireEntity));

        return result.m_6662_() == HitResult.Type.BLOCK;
    }

    /**
     * Example: a direction of (0, 0, 1) gives atan2(1, 0) = 90 degrees, minus 90, so yaw is 0; a
     * target straight above gives pitch -90. Both values are also copied into f_19859_ and
     * f_19860_.
     */
    private void setEntityFacingTarget() {
        if (target == null) {
            return;
        }

        Vec3 direction = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0)
                .m_82546_(fireEntity.m_20182_()).m_82541_();
        double dx = direction.f_82479_;
        double dz = direction.f_82481_;
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        float pitch = (float)(-Math.atan2(direction.f_82480_, horizontalDistance) * (180.0 / Math.PI));

        fireEntity.m_146922_(yaw);
        fireEntity.m_146926_(pitch);

        fireEntity.f_19859_ = yaw;
        fireEntity.f_19860_ = pitch;
    }

    /**
     * Radius is 3.0 plus 5.0 times a draw, and height is 1.0 plus 2.0 times another draw above the
     * target's m_20186_(); draws of 0.5 give a point 5.5 blocks out and 2.0 up.
     */
    private void generateNextAttackPosition() {
        if (target == null) {
            return;
        }

        double angle = fireEntity.m_217043_().m_188500_() * Math.PI * 2;
        double distance = 3.0 + fireEntity.m_217043_().m_188500_() * 5.0;

        double x = target.m_20185_() + Math.cos(angle) * distance;
        double z = target.m_20189_() + Math.sin(angle) * distance;
        double y = target.m_20186_() + 1.0 + fireEntity.m_217043_().m_188500_() * 2.0;

        nextAttackPos = new Vec3(x, y, z);
    }

    /**
     * Replaces the velocity outright with the unit direction times 0.3 on every tick, without
     * blending in earlier motion.
     */
    private void moveToAttackPosition() {
        if (nextAttackPos == null) {
            return;
        }

        Vec3 direction = nextAttackPos.m_82546_(fireEntity.m_20182_()).m_82541_();
        fireEntity.m_20256_(direction.m_82490_(0.3));
    }

    /**
     * Spawns a jittered line of particles from the entity toward the target, then tests points
     * along the same line for a hit.
     */
    private void shootFireParticles() {
        if (target == null || !target.m_6084_()) {
            return;
        }

        setEntityFacingTarget();

        Vec3 startPos = fireEntity.m_20182_().m_82520_(0, fireEntity.m_20192_(), 0);
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0);
        Vec3 direction = targetPos.m_82546_(startPos).m_82541_();
        double distance = startPos.m_82554_(targetPos);

        // Three particles per block, truncated: 5 blocks gives 15, and under a third of a block
        // gives 0, so nothing spawns and the damage loop never runs.
        int particleCount = (int)(distance * 3);

        if (!fireEntity.m_9236_().m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) fireEntity.m_9236_();

            for (int i = 0; i < particleCount; i++) {
                // progress is i / particleCount, so it never reaches 1 and the last particle sits
                // one step short of the target point.
                double progress = (double)i / particleCount;
                Vec3 basePos = startPos.m_82549_(direction.m_82490_(distance * progress));

                double offsetX = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.4;
                double offsetY = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.4;
                double offsetZ = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.4;

                Vec3 particlePos = basePos.m_82520_(offsetX, offsetY, offsetZ);

                double velocityX = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.05;
                double velocityY = 0.1 + fireEntity.m_217043_().m_188500_() * 0.1;
                double velocityZ = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.05;

                serverLevel.m_8767_(
                        ParticleTypes.f_123744_,
                        particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                        0,
                        velocityX, velocityY, velocityZ,
                        1.0
                );
            }
        }

        // 伤害判定
        if (!fireEntity.m_9236_().m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) fireEntity.m_9236_();

            double pathWidth = 1.5;
            boolean hasHitTarget = false;

            // Tests every third particle position with a box reaching 1.5 in each direction; for 5
            // blocks that is i = 0, 3, 6, 9 and 12, which is 0, 1, 2, 3 and 4 blocks along the
            // line.
            for (int i = 0; i < particleCount; i += 3) {
                double progress = (double)i / particleCount;
                Vec3 checkPos = startPos.m_82549_(direction.m_82490_(distance * progress));

                AABB checkBox = new AABB(
                        checkPos.f_82479_ - pathWidth, checkPos.f_82480_ - pathWidth, checkPos.f_82481_ - pathWidth,
                        checkPos.f_82479_ + pathWidth, checkPos.f_82480_ + pathWidth, checkPos.f_82481_ + pathWidth
                );

                // The loop breaks on the first overlapping box whether or not m_6469_ accepted the
                // 1.5f damage, so one stream damages at most once; m_20254_(3) and the sound
                // follow only an accepted hit.
                if (target.m_20191_().m_82381_(checkBox)) {
                    if (target.m_6469_(fireEntity.m_269291_().m_269104_(fireEntity, fireEntity), 1.5f)) {
                        target.m_20254_(3);
                        if (!hasHitTarget) {
                            fireEntity.m_5496_(SoundEvents.f_11705_, 0.8f, 1.0f);
                            hasHitTarget = true;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds three particles at random points within the entity's m_20205_() width and m_20206_()
     * height, and adds a second particle type at the same spot whenever m_188499_() returns true.
     */
    private void spawnFlameAndSmokeParticles() {
        if (!fireEntity.m_9236_().m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) fireEntity.m_9236_();

            for (int i = 0; i < 3; i++) {
                double offsetX = (fireEntity.m_217043_().m_188500_() - 0.5) * fireEntity.m_20205_();
                double offsetY = fireEntity.m_217043_().m_188500_() * fireEntity.m_20206_();
                double offsetZ = (fireEntity.m_217043_().m_188500_() - 0.5) * fireEntity.m_20205_();

                serverLevel.m_8767_(
                        ParticleTypes.f_123744_,
                        fireEntity.m_20185_() + offsetX,
                        fireEntity.m_20186_() + offsetY,
                        fireEntity.m_20189_() + offsetZ,
                        1,
                        0.1, 0.05, 0.1,
                        0.02
                );

                if (fireEntity.m_217043_().m_188499_()) {
                    serverLevel.m_8767_(
                            ParticleTypes.f_123762_,
                            fireEntity.m_20185_() + offsetX,
                            fireEntity.m_20186_() + offsetY,
                            fireEntity.m_20189_() + offsetZ,
                            1,
                            0.05, 0.02, 0.05,
                            0.01
                    );
                }
            }
        }
    }

    /**
     * Emits five particles within 0.25 of the entity on each lunge tick, marking its path.
     */
    private void spawnAttackTrailParticles() {
        if (!fireEntity.m_9236_().m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) fireEntity.m_9236_();

            for (int i = 0; i < 5; i++) {
                double offsetX = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.5;
                double offsetY = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.5;
                double offsetZ = (fireEntity.m_217043_().m_188500_() - 0.5) * 0.5;

                serverLevel.m_8767_(
                        ParticleTypes.f_123744_,
                        fireEntity.m_20185_() + offsetX,
                        fireEntity.m_20186_() + offsetY,
                        fireEntity.m_20189_() + offsetZ,
                        1,
                        0.1, 0.1, 0.1,
                        0.03
                );
            }
        }
    }
}
