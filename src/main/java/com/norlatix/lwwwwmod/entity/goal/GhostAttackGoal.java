/*
 * Runs a ghost mob's combat as a Goal state machine advanced by m_8037_ each tick. The ghost
 * chases a living target, runs timed melee attacks with one or two damage moments, and keeps a
 * 5.0–8.0 distance during cooldown. It also runs a 38-tick dash that strikes at tick 10 and again
 * after a teleport at tick 19. m_8036_ and m_8045_ gate the goal on the ghost's m_5448_ target
 * and, when getEffectiveMaster returns someone, on that target staying within 256.0 (m_20280_) of
 * the master. All helpers share the flags and timers, which m_8056_ and resetAttackState clear
 * together; landed hits feed applyHealingEffects, which splits healing between ghost and master.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.GhostEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GhostAttackGoal extends Goal {
    private final GhostEntity ghostEntity;
    /**
     * Target adopted in m_8036_. m_8037_ compares it with the ghost's current m_5448_ value to
     * detect a switch, and keeps using this stored one while a dash or attack is still running.
     */
    private LivingEntity target;
    /**
     * Ticks left in the post-attack phase: 15 after a melee attack, 20 after a dash. It drops by
     * one per tick, and maintainCooldownDistance runs while it stays above zero.
     */
    private int attackCooldown = 0;
    /**
     * Counts ticks of the current melee attack starting at 1, checked against the per-type damage
     * ticks and end tick in m_8037_.
     */
    private int attackTimer = 0;
    /**
     * While true, m_8045_ keeps the goal running whatever the target does, and m_8037_ advances
     * the attack instead of chasing.
     */
    public boolean isAttacking = false;
    /**
     * Guards the first damage moment so it lands once per attack; hasDealtSecondDamage does the
     * same for attack type 2's second hit. Both are cleared when an attack starts and when it
     * ends.
     */
    private boolean hasDealtDamage = false;
    /**
     * True on each tick the cooldown branch runs; read through isInCooldownMovement().
     */
    private boolean isInCooldownMovement = false;
    private boolean hasDealtSecondDamage = false;

    // 冲刺攻击
    private boolean dashTriggered = false;
    /**
     * dashTriggered, above, becomes true only in endDash and is cleared only by m_8056_ and
     * resetAttackState, so at most one dash runs between those resets.
     */
    private int dashTimer = 0;
    private boolean isDashing = false;
    private boolean hasDashDealtDamage = false;
    /**
     * Set to 100 by endDash and counted down each tick; a dash can start only when this is at zero
     * and dashTriggered is false.
     */
    private int dashCooldown = 0;
    private boolean shouldTriggerDash = false;
    /**
     * Dash timeline in handleDash ticks: 1–9 charge movement, 10 stop and strike, 11–18 hold, 19
     * teleport strike, 20–37 hold, 38 end. The else-if chain reaches every phase only while CHARGE
     * < TELEPORT < DURATION.
     */
    private static final int DASH_DURATION = 38;
    private static final int DASH_CHARGE_TIME = 10;
    private static final int DASH_TELEPORT_TIME = 19;
    private boolean hasDashMovementEnded = false;
    private boolean hasTeleportDamaged = false;
    /**
     * Yaw captured in startDash. dashToTarget steers along it on every charge tick instead of
     * toward the target, so the charge is a straight line.
     */
    private double dashStartYRot = 0;
    /**
     * Set at tick 10 right after lockEntityFacing, so ticks 11–18 call maintainLockedFacing.
     */
    private boolean dashLockedFacing = false; // 冲刺朝向锁定（固定朝向）


    /**
     * Ticks before applyResistanceEffects may grant its effects again. A grant sets it to 300; it
     * drops once per m_8037_ call, including dash ticks; both resets zero it. Since the effects
     * last 200 ticks, steady hits leave 100 ticks without them between grants.
     */
    private int resistanceCooldown = 0;
    private static final int RESISTANCE_COOLDOWN_DURATION = 300;
    private static final int RESISTANCE_DURATION = 200;


    /**
     * Set by an attack or a dash when the master exists and is not a Player. While it holds,
     * m_8037_ skips updateEntityFacing, so the ghost stops turning toward the target; lockedYaw
     * keeps the yaw taken at lock time.
     */
    private boolean forceLockFacing = false;
    private int facingLockTimer = 0;
    private float lockedYaw = 0;

    public GhostAttackGoal(GhostEntity ghostEntity) {
        this.ghostEntity = ghostEntity;
    }

    /**
     * Refuses a null or dead target, and a target farther than 256.0 from an existing master. When
     * the stored target differs from the new one, it resets all state first so the new target
     * never inherits the old attack's timers. It also writes this.target, which the rest of the
     * goal reads.
     */
    @Override
    public boolean m_8036_() {
        LivingEntity currentTarget = ghostEntity.m_5448_();
        if (currentTarget == null || !currentTarget.m_6084_()) {
            return false;
        }

        LivingEntity master = ghostEntity.getEffectiveMaster();
        if (master != null) {
            double distanceToMaster = currentTarget.m_20280_(master);
            if (distanceToMaster > 256.0) {
                return false;
            }
        }

        // 强制同步target变量
        if (this.target != null && !this.target.equals(currentTarget)) {
            resetAttackState();
        }
        this.target = currentTarget;

        return true;
    }

    /**
     * A running dash or attack always finishes, because true is returned before any target check,
     * even if the target died or changed. Otherwise a target switch, death, master range over
     * 256.0, or ghost range of 256.0 or more ends the goal.
     */
    @Override
    public boolean m_8045_() {
        // 冲刺或攻击状态下强制继续
        if (isDashing || isAttacking) {
            return true;
        }

        // 强制检查：如果当前target与AI的target不一致，立即停止
        LivingEntity currentTarget = ghostEntity.m_5448_();
        if (currentTarget != target) {
            return false;
        }

        if (target == null || !target.m_6084_()) {
            return false;
        }

        LivingEntity master = ghostEntity.getEffectiveMaster();
        if (master != null) {
            if (target.m_20280_(master) > 256.0) {
                return false;
            }
        }

        return ghostEntity.m_20280_(target) < 256.0 || isDashing;
    }

    /**
     * Clears every flag and timer and stops navigation. Because dashTriggered and dashCooldown
     * start cleared, the first tick with a live target can already start a dash.
     */
    @Override
    public void m_8056_() {
        attackCooldown = 0;
        attackTimer = 0;
        isAttacking = false;
        hasDealtDamage = false;
        isInCooldownMovement = false;
        dashTriggered = false;
        isDashing = false;
        dashTimer = 0;
        hasDashDealtDamage = false;
        dashCooldown = 0;
        shouldTriggerDash = false;
        resistanceCooldown = 0;
        hasDashMovementEnded = false;
        hasTeleportDamaged = false;
        dashLockedFacing = false;
        hasDealtSecondDamage = false;
        // 重置强制朝向锁定
        forceLockFacing = false;
        facingLockTimer = 0;
        ghostEntity.m_21573_().m_26573_();
        ghostEntity.setRetreating(false);
        ghostEntity.setDashing(false);
    }

    /**
     * Also drops the stored target, so the next m_8036_ sees no previous target and skips its own
     * reset.
     */
    @Override
    public void m_8041_() {
        resetAttackState();
        target = null;
    }

    /**
     * Same clearing as m_8056_ plus setAttacking(false) on the entity; called when m_8036_ adopts
     * a different target and from m_8041_.
     */
    private void resetAttackState() {
        attackCooldown = 0;
        attackTimer = 0;
        isAttacking = false;
        hasDealtDamage = false;
        isInCooldownMovement = false;
        dashTriggered = false;
        isDashing = false;
        dashTimer = 0;
        hasDashDealtDamage = false;
        dashCooldown = 0;
        shouldTriggerDash = false;
        resistanceCooldown = 0;
        hasDashMovementEnded = false;
        hasTeleportDamaged = false;
        dashLockedFacing = false;
        hasDealtSecondDamage = false;
        // 重置强制朝向锁定
        forceLockFacing = false;
        facingLockTimer = 0;
        ghostEntity.setAttacking(false);
        ghostEntity.setRetreating(false);
        ghostEntity.setDashing(false);
        ghostEntity.m_21573_().m_26573_();
    }

    /**
     * Order per tick: target check, counters, dash, dash trigger, facing lock, cooldown movement,
     * melee attack, chase. Most branches return, so only one movement behaviour runs per tick.
     */
    @Override
    public void m_8037_() {
        // 强制检查：如果当前target与AI的target不一致，立即停止
        LivingEntity currentTarget = ghostEntity.m_5448_();
        boolean targetChanged = currentTarget != target;

        // 如果target变化且不在攻击中，停止目标
        if (targetChanged && !isDashing && !isAttacking) {
            m_8041_();
            return;
        }

        if (target == null || !target.m_6084_()) {
            // With no live target outside an action, nothing below runs, including the countdowns.
            if (!isDashing && !isAttacking) { // 冲刺/攻击中例外
                return;
            }
        }

        // 减少抵抗cooldown
        if (resistanceCooldown > 0) {
            resistanceCooldown--;
        }

        // Stays 0 without a live target; every check that reads it also requires a live target, so
        // the 0 never triggers a hit by itself.
        double distanceSqr = 0;
        if (target != null && target.m_6084_()) {
            distanceSqr = ghostEntity.m_20280_(target);
        }

        if (dashCooldown > 0) {
            dashCooldown--;
        }

        // 冲刺状态处理
        if (isDashing) {
            handleDash();
            return;
        }

        // 冲刺触发检测
        if (target != null && target.m_6084_() && !dashTriggered && dashCooldown <= 0) {
            if (distanceSqr > 64.0) {
                startDash();
                return;
            }

            if (ghostEntity.m_217043_().m_188501_() < 0.25f) {
                startDash();
                return;
            }
        }

        // 在每次tick中维护朝向锁定。
        if (forceLockFacing && facingLockTimer > 0) {
            facingLockTimer--;
            maintainLockedFacing();
        } else if (forceLockFacing) {

            forceLockFacing = false;
        }

        // 只有未处于强制朝向锁定时才更新朝向
        if (target != null && target.m_6084_() && !forceLockFacing) {
            updateEntityFacing();
        }

        // 如果在冷却移动阶段
        if (attackCooldown > 0) {
            attackCooldown--;
            isInCooldownMovement = true;

            // 当cooldown未结束时，维持固定距离
            if (attackCooldown > 0 && target != null && target.m_6084_()) {
                maintainCooldownDistance();
            } else {
                // 冷却结束，重置所有相关状态
                isAttacking = false;
                isInCooldownMovement = false;
                ghostEntity.setAttacking(false);
                ghostEntity.setRetreating(false);
                hasDealtDamage = false;
                hasDealtSecondDamage = false;
            }
            return;
        }

        // Getting here means no cooldown is active, so retreating is cleared on every attack and
        // chase tick.
        isInCooldownMovement = false;
        ghostEntity.setRetreating(false);

        if (isAttacking) {
            attackTimer++;

            // 2号攻击持续时间延长至28tick
            int attackType = ghostEntity.getAttackType();
            int attackDuration = (attackType == 2) ? 28 : 20;
            int firstDamageTick = (attackType == 2) ? 12 : 10;
            int secondDamageTick = 20; // 2号攻击第二段伤害在第20tick

            // 攻击开始时判定攻击目标，设置是否需要锁定朝向
            if (attackTimer == 1) {
                LivingEntity master = ghostEntity.getEffectiveMaster();
                // 只有非玩家主人才需要朝向锁定
                if (master != null && !(master instanceof Player)) {
                    forceLockFacing = true;
                    facingLockTimer = attackDuration;
                    lockedYaw = ghostEntity.m_146908_();
                }
            }

            // 第一段伤害之前都可以追击目标
            if (target != null && target.m_6084_() && attackTimer < (attackType == 2 ? 12 : 10)) {
                moveCloseToTarget();
            }

            // If the target is outside 9.0 at the first damage tick, this check repeats every
            // later tick until the attack ends, so the hit can land late or not at all. Healing
            // follows only a landed first hit.
            if (target != null && target.m_6084_() && attackTimer >= firstDamageTick && !hasDealtDamage && distanceSqr <= 9.0) {
                playWardenSonicSoundAndParticles();

                if (attackType == 1) {
                    // 1攻击：对目标直接造成攻击力伤害，并击飞
                    ghostEntity.m_7327_(target);
                    applyUpwardKnockback(target);
                } else {
                    // 其他攻击：只造成魔法扇形范围伤害
                    applySectorDamage();
                }

                hasDealtDamage = true;
                applyHealingEffects();
            }

            // 仅2号攻击
            if (target != null && target.m_6084_() && attackType == 2 && attackTimer >= secondDamageTick && !hasDealtSecondDamage && distanceSqr <= 9.0) {
                playWardenSonicSoundAndParticles();
                applySectorDamage();
                hasDealtSecondDamage = true;
            }

            // 攻击结束
            if (attackTimer >= attackDuration) {
                // 攻击结束后，如果目标距离< 2格，对目标施加向后的速度
                if (target != null && target.m_6084_() && distanceSqr < 4.0) {
                    Vec3 awayDirection = ghostEntity.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                    ghostEntity.m_20256_(awayDirection.m_82490_(0.15));
                }

                isAttacking = false;
                ghostEntity.setAttacking(false);
                attackCooldown = 15; // 15tick后进行下一轮判断
                attackTimer = 0;
                hasDealtDamage = false;
                hasDealtSecondDamage = false;
                // 攻击结束，结束强制朝向锁定
                forceLockFacing = false;
                facingLockTimer = 0;
            }
            return;
        }

        // 追击逻辑
        if (target != null && target.m_6084_()) {
            // Beyond 9.0 the navigator paths to the target at speed 1.0. Any distanceSqr of 9.0 or
            // less reaches the second branch, which stops navigation and starts an attack.
            // attackTimer is reset to 0 so the next tick is attack tick 1.
            if (distanceSqr > 9.0) {
                ghostEntity.m_21573_().m_5624_(target, 1.0);
            } else if (distanceSqr <= 25.0) {
                ghostEntity.m_21573_().m_26573_();

                isAttacking = true;
                ghostEntity.setAttacking(true);

                if (ghostEntity.getAttackType() == 2) {
                }

                attackTimer = 0;
                hasDealtDamage = false;
                hasDealtSecondDamage = false;
            }
        }
    }

    // 攻击音效和粒子效果
    private void playWardenSonicSoundAndParticles() {
        // Both sounds play at the target's position, only when f_46443_ is false, the ServerLevel
        // side as the particle helper's cast shows; particles follow on either side.
        if (this.target == null) return;

        // 只在主要位置播放一次声音
        if (!ghostEntity.m_9236_().f_46443_) {
            ghostEntity.m_9236_().m_6263_(null,
                    this.target.m_20185_(), this.target.m_20186_(), this.target.m_20189_(),
                    SoundEvents.f_215771_,
                    ghostEntity.m_5720_(),
                    1.0F,
                    0.6F
            );
            // 添加一个轻微的声音层，增强效果但不过度
            ghostEntity.m_9236_().m_6263_(null,
                    this.target.m_20185_(), this.target.m_20186_(), this.target.m_20189_(),
                    SoundEvents.f_11913_,
                    ghostEntity.m_5720_(),
                    1.2F,
                    1.4F
            );
        }

        // 在目标位置生成特效
        spawnWardenSonicParticlesAtTarget();
    }


    // 在目标位置生成特效
    private void spawnWardenSonicParticlesAtTarget() {
        // Particles centre 1.0 above the target. The client branch spawns 5 with offsets in
        // -0.4..0.4 from (random − 0.5) × 0.8; the server branch sends 5 with spread 0.3.
        if (this.target == null) return;

        // 在目标位置生成特效
        double targetX = this.target.m_20185_();
        double targetY = this.target.m_20186_() + 1.0;
        double targetZ = this.target.m_20189_();

        // 在目标位置部分的特效
        if (ghostEntity.m_9236_().f_46443_) {
            // 客户端粒子
            for (int i = 0; i < 5; i++) {
                double offsetX = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.8;
                double offsetY = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.8;
                double offsetZ = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.8;

                ghostEntity.m_9236_().m_7106_(ParticleTypes.f_123799_,
                        targetX + offsetX, targetY + offsetY, targetZ + offsetZ,
                        0.3, 0.3, 0.3);
            }
        } else {
            // 服务端粒子
            ((ServerLevel) ghostEntity.m_9236_()).m_8767_(ParticleTypes.f_123799_,
                    targetX, targetY, targetZ,
                    5,
                    0.3, 0.3, 0.3,
                    0.0
            );
        }
    }

    // 冲刺攻击：音效和粒子效果
    private void playAttackSoundAndParticles() {
        // 只在主要位置播放一次声音
        if (!ghostEntity.m_9236_().f_46443_) {
            // Dash-strike feedback: two server-side sounds at the ghost's own position, then
            // particles in front of it.
            ghostEntity.m_9236_().m_6263_(null,
                    ghostEntity.m_20185_(), ghostEntity.m_20186_(), ghostEntity.m_20189_(),
                    SoundEvents.f_215771_,
                    ghostEntity.m_5720_(),
                    0.8F,
                    0.4F
            );
        }

        if (!ghostEntity.m_9236_().f_46443_) {
            ghostEntity.m_9236_().m_6263_(null,
                    ghostEntity.m_20185_(), ghostEntity.m_20186_(), ghostEntity.m_20189_(),
                    SoundEvents.f_11913_,
                    ghostEntity.m_5720_(),
                    0.8F,
                    1.0F
            );
        }

        // 生成特效
        spawnAttackParticles();
    }

    // 瞬移伤害：低音调音效
    private void playLowPitchedWardenSonicSound() {
        // 只在主要位置播放一次
        if (!ghostEntity.m_9236_().f_46443_) {
            // Teleport-strike sound at pitch 0.3, server side only.
            ghostEntity.m_9236_().m_6263_(null,
                    ghostEntity.m_20185_(), ghostEntity.m_20186_(), ghostEntity.m_20189_(),
                    SoundEvents.f_215771_,
                    ghostEntity.m_5720_(),
                    0.9F,
                    0.3F
            );
        }
    }

    // 冲刺攻击：在实体前方生成特效
    private void spawnAttackParticles() {
        // 在实体前方1格位置生成特效
        float yawRad = ghostEntity.m_146908_() * 0.017453292F;
        double frontX = ghostEntity.m_20185_() - Math.sin(yawRad) * 1.0;
        double frontZ = ghostEntity.m_20189_() + Math.cos(yawRad) * 1.0;
        double frontY = ghostEntity.m_20186_() + 1.0; // 高度为1格

        if (ghostEntity.m_9236_().f_46443_) {
            // 客户端粒子
            for (int i = 0; i < 10; i++) {
                // Offsets span -0.25..0.25, tighter than the 0.8 spread used at the target.
                double offsetX = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.5;
                double offsetY = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.5;
                double offsetZ = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.5;

                ghostEntity.m_9236_().m_7106_(ParticleTypes.f_123813_,
                        frontX + offsetX, frontY + offsetY, frontZ + offsetZ,
                        0.0, 0.0, 0.0);
            }
        } else {
            // 服务端粒子
            ((ServerLevel) ghostEntity.m_9236_()).m_8767_(ParticleTypes.f_123813_,
                    frontX, frontY, frontZ,
                    5,
                    0.3, 0.3, 0.3,
                    0.0
            );
        }
    }

    // 向上击退效果，击飞目标
    private void applyUpwardKnockback(LivingEntity target) {
        // Keeps horizontal velocity, sets vertical to 0.5, and sets f_19864_, as each knockback
        // helper here does after changing velocity.
        if (target == null) return;

        Vec3 currentMotion = target.m_20184_();
        target.m_20334_(currentMotion.f_82479_, 0.5, currentMotion.f_82481_);
        target.f_19864_ = true;
    }

    /**
     * Builds a fresh source for each hit, with the ghost in both source roles via m_269104_.
     */
    private DamageSource createMagicDamageSource() {
        // 魔法伤害源，自身同时作为直接来源和攻击者
        return ghostEntity.m_269291_().m_269104_(ghostEntity, ghostEntity);
    }

    // 扇形范围伤害
    private void applySectorDamage() {
        // Hits a cone 45° either side of the ghost's facing, out to 4.0. Candidates come from
        // m_20191_().m_82400_(4.0) around the ghost, excluding the ghost, the master and dead
        // entities. Example: an entity straight ahead gives dot 1 and angle 0, so it is hit; one
        // 60° off gives dot 0.5 and acos 1.047 > 0.785, so it is skipped.
        if (target == null) return;

        LivingEntity master = ghostEntity.getEffectiveMaster();

        // 计算实体的朝向向量
        float entityYaw = ghostEntity.m_146908_() * 0.017453292F;
        double lookX = -Math.sin(entityYaw);
        double lookZ = Math.cos(entityYaw);
        Vec3 lookVec = new Vec3(lookX, 0, lookZ).m_82541_();

        // 扇形范围参数
        double radius = 4.0; // 伤害半径
        double halfAngleRange = Math.PI / 4.0; // 扇形半角

        // 创建扇形范围，检测范围
        AABB sectorBounds = ghostEntity.m_20191_().m_82400_(radius);

        // 获取扇形范围内的所有实体
        List<LivingEntity> nearbyEntities = ghostEntity.m_9236_().m_6443_(
                LivingEntity.class,
                sectorBounds,
                entity -> entity != ghostEntity && entity != master && entity.m_6084_()
        );

        // 计算扇形范围
        for (LivingEntity entity : nearbyEntities) {
            // 计算自身到实体的方向向量
            Vec3 toEntity = entity.m_20182_().m_82546_(ghostEntity.m_20182_()).m_82541_();

            // 计算方向向量与朝向向量的夹角
            double dotProduct = lookVec.m_82526_(toEntity);
            // Clamping keeps acos from returning NaN when rounding pushes the dot product just
            // past ±1.
            double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dotProduct)));

            // 检查是否在扇形范围内
            if (angle <= halfAngleRange) {
                // 实体在扇形范围内，计算距离
                double distance = Math.sqrt(ghostEntity.m_20280_(entity));
                // The box reaches past 4.0 in its corners; this check trims candidates to the
                // actual radius.
                if (distance <= radius) {
                    // 造成6.5点魔法伤害
                    entity.m_6469_(this.createMagicDamageSource(), 6.5f);

                    // 轻微击退效果
                    applyWeakKnockback(entity);
                }
            }
        }

        // 对目标额外造成魔法伤害
        if (ghostEntity.m_20280_(target) <= 9.0) {
            target.m_6469_(this.createMagicDamageSource(), 2.0f);
            applyWeakKnockback(target);
        }
    }

    private void applyWeakKnockback(LivingEntity entity) {
        if (entity == null) return;

        // Replaces velocity with 0.3 per axis away from the ghost plus 0.2 upward. The direction
        // is normalized in 3D, so an entity far above gets little horizontal push.
        Vec3 knockbackDir = entity.m_20182_().m_82546_(ghostEntity.m_20182_()).m_82541_();
        entity.m_20334_(
                knockbackDir.f_82479_ * 0.3,
                0.2,
                knockbackDir.f_82481_ * 0.3
        );
        entity.f_19864_ = true;
    }

    /**
     * Example: target max 20, ghost at 10, master at 15 gives |20 − 25| = 5, so the ghost heals
     * 2.0 and the master 3.0. With no master the master term is 0: ghost at 10 gives |20 − 10| =
     * 10, so the ghost heals 4.0 and the 6.0 share goes nowhere. The absolute value keeps healing
     * positive whether the sum is above or below the target's max.
     */
    private void applyHealingEffects() {
        if (target == null) return;

        LivingEntity master = ghostEntity.getEffectiveMaster();

        // 计算目标最大生命值与ghost和master当前生命值之和的差值
        float targetMaxHealth = target.m_21233_(); // 目标最大生命值
        float selfCurrentHealth = ghostEntity.m_21223_(); // 自身当前生命值
        float masterCurrentHealth = (master != null) ? master.m_21223_() : 0; // 携带者当前生命值
        float totalCurrentHealth = selfCurrentHealth + masterCurrentHealth; // ghost和master生命值之和

        // 计算差值
        float healthDifference = Math.abs(targetMaxHealth - totalCurrentHealth);

        // 计算回血量，总计 healthDifference
        float selfHealAmount = healthDifference * 0.4f; // ghost回血40%
        float masterHealAmount = healthDifference * 0.6f; // master回血60%

        // 应用回血与溢出转移
        applyHealingWithOverflow(ghostEntity, selfHealAmount, master, masterHealAmount);

        applyResistanceEffects();
    }

    /**
     * 辅助方法：为两个实体应用治疗效果，处理溢出转移
     */
    private void applyHealingWithOverflow(LivingEntity self, float selfHealAmount, LivingEntity master, float masterHealAmount) {
        float selfMaxHealth = self.m_21233_();
        float selfHealthBefore = self.m_21223_();

        // 为自身回血
        self.m_5634_(selfHealAmount);
        float selfHealthAfter = self.m_21223_();

        // 计算自身治疗溢出的数值
        float selfOverheal = Math.max(0, selfHealthBefore + selfHealAmount - selfMaxHealth);

        // 为携带者回血，如果存在
        if (master != null) {
            float masterMaxHealth = master.m_21233_();
            float masterHealthBefore = master.m_21223_();

            // 将自身的治疗溢出和携带者原本的治疗量合并给携带者
            float actualMasterHealAmount = masterHealAmount + selfOverheal;
            master.m_5634_(actualMasterHealAmount);
            float masterHealthAfter = master.m_21223_();

            // 计算携带者治疗溢出的数值
            float masterOverheal = Math.max(0, masterHealthBefore + actualMasterHealAmount - masterMaxHealth);

            // 如果携带者溢出，将溢出的数值转移给自身
            if (masterOverheal > 0) {
                self.m_5634_(masterOverheal);

            }

            // 检查两个实体是否都回满血
            boolean selfFull = selfHealthAfter >= selfMaxHealth;
            boolean masterFull = masterHealthAfter >= masterMaxHealth;

            // 只有当两个实体都回满血时才应用吸收效果
            if (selfFull && masterFull) {
                self.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0));
            }
        } else {
            // 只有自身时的吸收效果
            if (selfHealthAfter >= selfMaxHealth) {
                self.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0));
            }
        }
    }

    private void applyResistanceEffects() {
        // Grants f_19606_ at amplifier 1 for 200 ticks to the ghost and any master, then blocks
        // further grants for 300 ticks.
        if (resistanceCooldown <= 0) {
            LivingEntity master = ghostEntity.getEffectiveMaster();

            ghostEntity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, RESISTANCE_DURATION, 1));

            if (master != null) {
                master.m_7292_(new MobEffectInstance(MobEffects.f_19606_, RESISTANCE_DURATION, 1));
            }

            resistanceCooldown = RESISTANCE_COOLDOWN_DURATION;
        }
    }

    // 冲刺

    //　开始冲刺
    private void startDash() {
        // Clears the per-dash hit flags, writes the current yaw into all three rotation setters,
        // stops navigation and zeroes velocity. A non-Player master also gets a 38-tick facing
        // lock at that yaw.
        isDashing = true;
        dashTimer = 0;
        hasDashDealtDamage = false;
        hasDashMovementEnded = false;
        hasTeleportDamaged = false;
        dashLockedFacing = false;

        dashStartYRot = ghostEntity.m_146908_();
        ghostEntity.m_146922_((float)dashStartYRot);
        ghostEntity.m_5618_((float)dashStartYRot);
        ghostEntity.m_5616_((float)dashStartYRot);

        ghostEntity.setDashing(true);
        ghostEntity.setAttacking(false);
        ghostEntity.m_21573_().m_26573_();
        ghostEntity.m_20256_(Vec3.f_82478_);

        LivingEntity master = ghostEntity.getEffectiveMaster();
        if (master != null && !(master instanceof Player)) {
            forceLockFacing = true;
            facingLockTimer = DASH_DURATION;
            lockedYaw = (float)dashStartYRot;
        }
    }

    //处理冲刺逻辑
    private void handleDash() {
        // Navigation stops every dash tick; from tick 10 on, velocity is zeroed before the phase
        // code, so only the charge ticks move the ghost.
        dashTimer++;

        ghostEntity.m_21573_().m_26573_();

        if (dashTimer >= DASH_CHARGE_TIME) {
            ghostEntity.m_20256_(Vec3.f_82478_);
        }

        // Charge ticks 1–9: once the target is within 6.25, movement ends and the remaining charge
        // ticks hold still. With no live target the ghost holds still at once.
        if (dashTimer < DASH_CHARGE_TIME) {
            if (target != null && target.m_6084_()) {
                dashToTarget();

                double distanceToTarget = ghostEntity.m_20280_(target);
                if (distanceToTarget <= 6.25) {
                    ghostEntity.m_20256_(Vec3.f_82478_);
                    hasDashMovementEnded = true;
                }
            } else {
                ghostEntity.m_20256_(Vec3.f_82478_);
                hasDashMovementEnded = true;
            }
        } else if (dashTimer == DASH_CHARGE_TIME) {
            ghostEntity.m_20256_(Vec3.f_82478_);
            hasDashMovementEnded = true;

            // Tick-10 strike within 9.0: m_7327_, upward knockback and healing, all once, since
            // this tick occurs once per dash.
            if (target != null && target.m_6084_() && ghostEntity.m_20280_(target) <= 9.0) {
                playAttackSoundAndParticles();
                ghostEntity.m_7327_(target);
                hasDashDealtDamage = true;
                applyUpwardKnockback(target);
                applyHealingEffects();
            }

            if (!dashLockedFacing) {
                lockEntityFacing();
                dashLockedFacing = true;
            }
        } else if (dashTimer < DASH_TELEPORT_TIME) {
            if (dashLockedFacing) {
                maintainLockedFacing();
            }
            ghostEntity.m_20256_(Vec3.f_82478_);
        } else if (dashTimer == DASH_TELEPORT_TIME) {
            // Tick 19: the teleport may not move the ghost if the landing block check fails, and
            // the 9.0 range is measured from wherever it stands. The explosion sound and particle
            // line play whether or not a hit lands.
            if (target != null && target.m_6084_()) {
                teleportToTarget();

                updateEntityFacingAtTeleport();

                if (ghostEntity.m_20280_(target) <= 9.0) {
                    playLowPitchedWardenSonicSound();
                    ghostEntity.m_7327_(target);
                    hasTeleportDamaged = true;
                    applyHealingEffects();

                    pushNearbyEntities();
                }

                playExplosionSound();


                spawnExplosionParticlesAlongLine();

                // 非玩家主人锁定时，瞬移后更新锁定朝向
                if (forceLockFacing) {
                    // Keeps the facing lock on the post-teleport yaw rather than the dash-start
                    // yaw.
                    lockedYaw = ghostEntity.m_146908_();
                }
            } else {
                playExplosionSound();
                spawnExplosionParticlesAlongLine();
            }
        } else if (dashTimer < DASH_DURATION) {
            maintainLockedFacing();

            ghostEntity.m_20256_(Vec3.f_82478_);

        } else if (dashTimer >= DASH_DURATION) {
            endDash();
        }
    }

    /**
     * Writes lockedYaw into all three rotation setters.
     */
    private void maintainNonPlayerMasterLock() {
        ghostEntity.m_146922_(lockedYaw);

        ghostEntity.m_5618_(lockedYaw);
        ghostEntity.m_5616_(lockedYaw);
    }

    public boolean isAttacking() {
        return this.isAttacking;
    }

    /**
     * Draws from the ghost to the target, both raised 1.0. A line under 0.1 returns early because
     * it has no usable direction. The client spawns clouds at 2.0 (15), 4.0 (10) and, past 6.0, at
     * the midpoint (length 10 → 5.0). The server sends two particle types at 2.0 and 4.0
     * horizontally, at the start's height. These are fixed distances, so on a short line the 4.0
     * cloud lands beyond the target.
     */
    private void spawnExplosionParticlesAlongLine() {
        if (target == null) return;

        // 计算生成粒子的起始和结束位置
        Vec3 start = ghostEntity.m_20182_().m_82520_(0, 1.0, 0); // 实体身体高度
        Vec3 end = target.m_20182_().m_82520_(0, 1.0, 0); // 目标身体高度

        // 计算方向向量
        Vec3 direction = end.m_82546_(start);
        double distance = direction.m_82553_();

        if (distance < 0.1) return; // 距离太近，不生成粒子

        direction = direction.m_82541_();

        // 沿方向生成粒子云
        if (ghostEntity.m_9236_().f_46443_) {
            // 在起点附近生成粒子云
            spawnParticlesAtDistance(start, direction, 2.0, 15);

            // 在4格处生成粒子云
            spawnParticlesAtDistance(start, direction, 4.0, 10);
            if (distance > 6.0) {
                double midPoint = distance / 2;
                spawnParticlesAtDistance(start, direction, midPoint, 8);
            }
        } else {
            ((ServerLevel) ghostEntity.m_9236_()).m_8767_(ParticleTypes.f_123813_,
                    start.f_82479_ + direction.f_82479_ * 2.0, start.f_82480_, start.f_82481_ + direction.f_82481_ * 2.0,
                    3,
                    0.3, 0.3, 0.3,
                    0.0);

            // 在远处生成更多粒子
            ((ServerLevel) ghostEntity.m_9236_()).m_8767_(ParticleTypes.f_123813_,
                    start.f_82479_ + direction.f_82479_ * 4.0, start.f_82480_, start.f_82481_ + direction.f_82481_ * 4.0,
                    2,
                    0.4, 0.2, 0.4,
                    0.0);
            // 在起点附近生成粒子
            ((ServerLevel) ghostEntity.m_9236_()).m_8767_(ParticleTypes.f_123759_,
                    start.f_82479_ + direction.f_82479_ * 2.0, start.f_82480_, start.f_82481_ + direction.f_82481_ * 2.0,
                    8,
                    0.5, 0.5, 0.5,
                    0.2);

            // 在远处生成更多粒子
            ((ServerLevel) ghostEntity.m_9236_()).m_8767_(ParticleTypes.f_123759_,
                    start.f_82479_ + direction.f_82479_ * 4.0, start.f_82480_, start.f_82481_ + direction.f_82481_ * 4.0,
                    5,
                    0.6, 0.3, 0.6,
                    0.15);
        }
    }

    private void spawnParticlesAtDistance(Vec3 startPos, Vec3 direction, double distance, int count) {
        // Each of count particles gets offsets in -0.4..0.4. The first count / 2 of them (7 of 15
        // by integer division) also emit an f_123759_ at the centre, moving at a random speed of
        // 0.1–0.3 scaled by ±0.5 per axis, with vertical halved.
        Vec3 particlePos = startPos.m_82549_(direction.m_82490_(distance));

        for (int i = 0; i < count; i++) {
            double offsetX = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.8;
            double offsetY = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.8;
            double offsetZ = (ghostEntity.m_217043_().m_188500_() - 0.5) * 0.8;

            ghostEntity.m_9236_().m_7106_(ParticleTypes.f_123813_,
                    particlePos.f_82479_ + offsetX, particlePos.f_82480_ + offsetY, particlePos.f_82481_ + offsetZ,
                    0.0, 0.0, 0.0);

            // 在中心生成粒子，扩散
            if (i < count / 2) {
                double spreadSpeed = 0.1 + ghostEntity.m_217043_().m_188500_() * 0.2;
                double dirX = (ghostEntity.m_217043_().m_188500_() - 0.5) * spreadSpeed;
                double dirY = (ghostEntity.m_217043_().m_188500_() - 0.5) * spreadSpeed * 0.5;
                double dirZ = (ghostEntity.m_217043_().m_188500_() - 0.5) * spreadSpeed;

                ghostEntity.m_9236_().m_7106_(ParticleTypes.f_123759_,
                        particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                        dirX, dirY, dirZ);
            }
        }
    }

    /**
     * The yaw is atan2 in degrees minus 90: a target along +Z gives 90 − 90 = 0, one along +X
     * gives −90. That matches the (−sin, cos) look vector used elsewhere, where yaw −90 points to
     * +X.
     */
    private void updateEntityFacingAtTeleport() {
        if (target == null) return;

        double dx = target.m_20185_() - ghostEntity.m_20185_();
        double dz = target.m_20189_() - ghostEntity.m_20189_();
        float targetYRot = (float)(Math.atan2(dz, dx) * 57.29577951308232) - 90.0F;

        ghostEntity.m_146922_(targetYRot);
        ghostEntity.m_5618_(targetYRot);
        ghostEntity.m_5616_(targetYRot);
    }

    /**
     * Pushes entities around the target, in m_20191_().m_82400_(5.0) of the target, excluding the
     * ghost, the target, the master and dead entities. Each gets 1.5 per axis away from the target
     * plus 0.5 upward, and 5.0 magic damage.
     */
    private void pushNearbyEntities() {
        if (target == null || !target.m_6084_()) return;

        LivingEntity master = ghostEntity.getEffectiveMaster();

        // 参数
        double radius = 5.0;

        // 获取范围内的实体
        List<LivingEntity> nearbyEntities = ghostEntity.m_9236_().m_6443_(
                LivingEntity.class,
                target.m_20191_().m_82400_(radius),
                entity -> entity != ghostEntity &&
                        entity != target &&
                        entity != master &&
                        entity.m_6084_()
        );

        // 对每个附近实体施加向外的速度
        for (LivingEntity entity : nearbyEntities) {
            // 计算从目标位置到实体的方向
            Vec3 pushDirection = entity.m_20182_().m_82546_(target.m_20182_()).m_82541_();

            double pushStrength = 1.5; // 推力强度
            entity.m_20334_(pushDirection.f_82479_ * pushStrength, 0.5, pushDirection.f_82481_ * pushStrength);
            entity.f_19864_ = true;

            // 轻微伤害
            entity.m_6469_(this.createMagicDamageSource(), 5.0F);
        }
    }

    /**
     * Server-side sound at the ghost's position, played on tick 19 whether or not the target is
     * alive.
     */
    private void playExplosionSound() {
        // 在实体位置播放爆炸音效
        if (!ghostEntity.m_9236_().f_46443_) {
            ghostEntity.m_9236_().m_6263_(null,
                    ghostEntity.m_20185_(), ghostEntity.m_20186_(), ghostEntity.m_20189_(),
                    SoundEvents.f_11913_,
                    ghostEntity.m_5720_(),
                    1.2F,
                    0.5F
            );
        }
    }

    /**
     * Speed is 1.5 × (1 − dashTimer / 10), floored at 0.3: tick 1 gives 1.35, tick 5 gives 0.75,
     * ticks 8 and 9 give 0.3. The path follows dashStartYRot, not the target's position.
     */
    private void dashToTarget() {
        if (target == null || hasDashMovementEnded) {
            ghostEntity.m_20256_(Vec3.f_82478_);
            return;
        }

        double baseSpeed = 1.5;
        double speed = baseSpeed * (1.0 - ((double)dashTimer / DASH_CHARGE_TIME));
        speed = Math.max(speed, 0.3);

        float yawRad = (float)(dashStartYRot * 0.017453292F);
        Vec3 dashDirection = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).m_82541_();

        Vec3 dashVelocity = dashDirection.m_82490_(speed);
        ghostEntity.m_20256_(dashVelocity);
        adjustDashHeight();
    }

    /**
     * If the bottom heights differ by over 0.5, vertical velocity becomes 0.2 × the gap (2.0 below
     * the target → 0.4 up). Otherwise it stays at the 0 from dashToTarget.
     */
    private void adjustDashHeight() {
        if (target == null) return;

        double targetBottomY = target.m_20191_().f_82289_;
        double currentBottomY = ghostEntity.m_20191_().f_82289_;
        double heightDiff = targetBottomY - currentBottomY;

        if (Math.abs(heightDiff) > 0.5) {
            double adjustY = heightDiff * 0.2;
            Vec3 currentMovement = ghostEntity.m_20184_();
            ghostEntity.m_20256_(new Vec3(currentMovement.f_82479_, adjustY, currentMovement.f_82481_));
        }
    }

    /**
     * Lands 2.0 short of the target on the line from the ghost, at the target box's bottom Y.
     * Mth.m_14107_ turns each coordinate into the integer BlockPos that is checked.
     */
    private void teleportToTarget() {
        if (target == null) return;

        Vec3 targetPos = target.m_20182_();
        Vec3 currentPos = ghostEntity.m_20182_();

        Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
        Vec3 teleportPos = targetPos.m_82546_(direction.m_82490_(2.0));

        double bottomY = target.m_20191_().f_82289_;
        teleportPos = new Vec3(teleportPos.f_82479_, bottomY, teleportPos.f_82481_);

        // The teleport happens only when m_46859_ holds for the landing spot's block position.
        BlockPos landingPos = new BlockPos(Mth.m_14107_(teleportPos.f_82479_), Mth.m_14107_(teleportPos.f_82480_), Mth.m_14107_(teleportPos.f_82481_));
        if (ghostEntity.m_9236_().m_46859_(landingPos)) {
            ghostEntity.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
        }
    }

    /**
     * Writes the current yaw back into all three setters so they agree at the start of the hold.
     */
    private void lockEntityFacing() {
        float currentYRot = ghostEntity.m_146908_();

        ghostEntity.m_146922_(currentYRot);
        ghostEntity.m_5618_(currentYRot);
        ghostEntity.m_5616_(currentYRot);
    }

    /**
     * Copies the m_146908_ value into m_5618_ and m_5616_ each call; m_146908_ itself is left as
     * it is.
     */
    private void maintainLockedFacing() {
        float currentYRot = ghostEntity.m_146908_();

        ghostEntity.m_5618_(currentYRot);
        ghostEntity.m_5616_(currentYRot);
    }

    /**
     * Besides clearing the dash, this sets the 100-tick dash cooldown and a 20-tick attack
     * cooldown, so the next 19 ticks keep distance. It also sets attack type 0, which uses the
     * 20-tick single-hit timing until something else sets the type.
     */
    private void endDash() {
        isDashing = false;
        dashTriggered = true;
        dashLockedFacing = false;
        ghostEntity.setDashing(false);
        dashCooldown = 100;
        ghostEntity.m_20256_(Vec3.f_82478_);
        attackCooldown = 20;
        hasDashMovementEnded = false;
        hasTeleportDamaged = false;
        ghostEntity.setAttackType(0);
        // 结束冲刺时解除强制朝向锁定
        forceLockFacing = false;
        facingLockTimer = 0;
    }

    /**
     * Calls the look control, then turns the yaw 0.3 of the Mth.m_14177_-processed gap per tick:
     * if that gap is 100, the yaw goes 0 → 30 → 51.
     */
    private void updateEntityFacing() {
        ghostEntity.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (target != null) {
            double dx = target.m_20185_() - ghostEntity.m_20185_();
            double dz = target.m_20189_() - ghostEntity.m_20189_();
            float targetYRot = (float)(Math.atan2(dz, dx) * 57.29577951308232) - 90.0F;

            float currentYRot = ghostEntity.m_146908_();
            float newYRot = currentYRot + Mth.m_14177_(targetYRot - currentYRot) * 0.3F;

            ghostEntity.m_146922_(newYRot);
            ghostEntity.m_5618_(newYRot);
            ghostEntity.m_5616_(newYRot);
        }
    }

    /**
     * Keeps about 2.5 from the target: beyond it, move 0.3 horizontally toward; under 1.5, back
     * off at 0.1; between, stop horizontally but keep vertical. adjustAttackHeight then sets
     * vertical anyway. Only reached with a live target, since the target is used without a null
     * check.
     */
    private void moveCloseToTarget() {
        Vec3 targetPos = target.m_20182_();
        Vec3 currentPos = ghostEntity.m_20182_();

        Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();

        double desiredDistance = 2.5;
        double currentDistance = Math.sqrt(targetPos.m_82557_(currentPos));

        if (currentDistance > desiredDistance) {
            Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
            Vec3 movement = horizontalDirection.m_82490_(0.3);
            ghostEntity.m_20256_(movement);
        } else if (currentDistance < desiredDistance - 1.0) {
            Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_().m_82548_();
            Vec3 movement = horizontalDirection.m_82490_(0.1);
            ghostEntity.m_20256_(movement);
        } else {
            Vec3 currentMovement = ghostEntity.m_20184_();
            ghostEntity.m_20256_(new Vec3(0, currentMovement.f_82480_, 0));
        }

        adjustAttackHeight();
    }

    /**
     * Holds the ghost between 5.0 and 8.0 at 0.2 horizontal speed. setRetreating is true only
     * while backing off; inside the band horizontal velocity is zeroed.
     */
    private void maintainCooldownDistance() {
        double currentDistance = Math.sqrt(ghostEntity.m_20280_(target));
        double minDistance = 5.0;
        double maxDistance = 8.0;

        Vec3 targetPos = target.m_20182_();
        Vec3 currentPos = ghostEntity.m_20182_();

        Vec3 toTarget = targetPos.m_82546_(currentPos).m_82541_();
        float entityYaw = ghostEntity.m_146908_() * (float)Math.PI / 180.0F;
        Vec3 entityForward = new Vec3(-Math.sin(entityYaw), 0, Math.cos(entityYaw)).m_82541_();

        double dotProduct = entityForward.m_82526_(toTarget);

        if (currentDistance < minDistance || currentDistance > maxDistance) {
            Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
            if (currentDistance < minDistance) {
                Vec3 awayDirection = direction.m_82548_().m_82490_(0.2);
                ghostEntity.m_20334_(awayDirection.f_82479_, 0, awayDirection.f_82481_);
                ghostEntity.setRetreating(true);
            } else if (currentDistance > maxDistance) {
                Vec3 towardDirection = direction.m_82490_(0.2);
                ghostEntity.m_20334_(towardDirection.f_82479_, 0, towardDirection.f_82481_);
                ghostEntity.setRetreating(false);
            }
            adjustCooldownHeight();
        } else {
             // 保持原有Y速度
            Vec3 currentMovement = ghostEntity.m_20184_();
            ghostEntity.m_20256_(new Vec3(0, currentMovement.f_82480_, 0));
            ghostEntity.setRetreating(false);
        }
    }

    /**
     * A bottom-height gap over 0.1 sets vertical velocity to 0.15 × gap (1.0 → 0.15). Otherwise
     * vertical speed above 0.01 is damped by 0.7 per tick.
     */
    private void adjustAttackHeight() {
        double targetBottomY = target.m_20191_().f_82289_;
        double currentBottomY = ghostEntity.m_20191_().f_82289_;
        double heightDiff = targetBottomY - currentBottomY;

        if (Math.abs(heightDiff) > 0.1) {
            double adjustY = heightDiff * 0.15;
            Vec3 currentMovement = ghostEntity.m_20184_();
            ghostEntity.m_20256_(new Vec3(currentMovement.f_82479_, adjustY, currentMovement.f_82481_));
        } else {
            Vec3 currentMovement = ghostEntity.m_20184_();
            if (Math.abs(currentMovement.f_82480_) > 0.01) {
                double dampenedY = currentMovement.f_82480_ * 0.7;
                ghostEntity.m_20256_(new Vec3(currentMovement.f_82479_, dampenedY, currentMovement.f_82481_));
            }
        }
    }

    /**
     * Looser than adjustAttackHeight: it acts only past a 0.5 gap, at 0.1 × gap, with the same 0.7
     * damping inside.
     */
    private void adjustCooldownHeight() {
        double targetBottomY = target.m_20191_().f_82289_;
        double currentBottomY = ghostEntity.m_20191_().f_82289_;
        double heightDiff = targetBottomY - currentBottomY;

        if (Math.abs(heightDiff) > 0.5) {
            double adjustY = heightDiff * 0.1;
            Vec3 currentMovement = ghostEntity.m_20184_();
            ghostEntity.m_20256_(new Vec3(currentMovement.f_82479_, adjustY, currentMovement.f_82481_));
        } else {
            Vec3 currentMovement = ghostEntity.m_20184_();
            if (Math.abs(currentMovement.f_82480_) > 0.01) {
                double dampenedY = currentMovement.f_82480_ * 0.7;
                ghostEntity.m_20256_(new Vec3(currentMovement.f_82479_, dampenedY, currentMovement.f_82481_));
            }
        }
    }

    public boolean isInCooldownMovement() {
        return this.isInCooldownMovement;
    }

    public boolean isDashing() {
        return this.isDashing;
    }
}
