package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.api.IUndyingEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Phase-two boss. Counters in plain fields are kept separately on each side. Values the client
 * needs go through the synced accessors below or through the set* helpers.
 */
public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {

    public static final EntityDataAccessor<Boolean> HAS_ACTIVE_SHADOW = SynchedEntityData.m_135353_(
        QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(
        QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(
        QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the current target's entity id, or -1 when there is no target.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID = SynchedEntityData.m_135353_(
        QueenPhase2Entity.class, EntityDataSerializers.f_135028_);

    private boolean isLowHealthState = false;
    private boolean isFieldActive = false;
    private boolean isTargetTrappedInField = false;
    /**
     * The sign carries the state. A positive value blocks every summon type and counts down. On
     * reaching zero it jumps to -160 and climbs back, and during that climb summons are allowed
     * but detection cannot retrigger. Only exactly 0 re-arms detection.
     */
    private int noMinionCooldown = 0;
    private int universalMinionCooldown = 0; // 统一小怪冷却（5秒）
    private int shadowCooldown = 0;
    private List<QueenShadowEntity> activeShadows = new ArrayList<>();
    /**
     * Holds at most the 30 most recent ticks of pose, oldest at the head and newest at the tail.
     */
    private final Deque<PoseData> poseHistory = new ArrayDeque<>();
    private boolean isTripleShadowActive = false;
    private int tripleShadowTimer = 0;
    private int neonInversionTimer = 0;
    private int attackCooldown = 0;
    private int attackTimer = 0;
    /**
     * -1 means no normal attack is in progress; the attack timer only runs while this is set.
     */
    private int currentAttackType = -1;
    private boolean isAttackComplete = true;

    // 伤害惩罚机制相关
    private int healthCheckDelay = 0; // 血量检查延迟计数器
    private float recordedHealth = 0.0f; // 记录的血量
    private boolean hasRecordedHealth = false; // 是否已记录过血量
    private int neonAffinityBoostTimer = 0; // 霓虹亲和buff剩余时间

    // 树召唤相关字段
    private int treeSummonCooldown = 0;
    private TreeEntity activeTree = null;

    // 阴影实体召唤相关字段
    private List<ShadowEntity> activeShadowEntities = new ArrayList<>();

    // 濒死体召唤相关字段
    private int sporeSummonCooldown = 0; // 濒死体召唤冷却

    // 草远程召唤相关字段
    private int grassSummonCooldown = 0; // 草召唤冷却
    private List<GrassEntity> activeGrasses = new ArrayList<>(); // 当前活跃的草列表

    // 火远程召唤相关字段
    private int fireSummonCooldown = 0; // 火召唤冷却
    private List<FireEntity> activeFires = new ArrayList<>(); // 当前活跃的火列表

    // 幽灵召唤相关字段
    private int ghostSummonCooldown = 0; // 幽灵召唤冷却（35秒 = 700刻）
    private GhostEntity activeGhost = null;

    // 永久粒子发射器
    private int particleTimer = 0;

    // 受伤冷却计时器
    private int hurtCooldown = 0;

    // 攻击4持续伤害相关
    private LivingEntity attack4Target = null; // 攻击4的目标
    private Vec3 attack4Position = null; // 攻击4的目标位置
    private int attack4DelayTimer = 0; // 攻击4的延迟计时器

    // 尾旋攻击相关字段
    private float prevYBodyRot; // 上一 tick 身体旋转角度
    private int tailWhipCooldown = 0; // 尾旋攻击冷却时间
    private float accumulatedRotation = 0.0f; // 累计旋转角度

    // ========== 技能系统 ==========
    private boolean isUsingSkill = false;
    private int skillDuration = 0;
    private int skillCooldown = 0;
    private List<LivingEntity> entitiesInCylinder = new ArrayList<>();
    private LivingEntity skill1AlternativeTarget = null; // 技能1的替代目标

    private int skill1DamageTimer = 0;

    // 沉浸效果
    private boolean disengagedEffect = false;
    private int disengagedEffectTimer = 0;
    private boolean waitingForNextShadow = false;

    // 技能2相关字段
    private boolean isUsingSkill2 = false;
    private int skill2Duration = 0;
    private int skill2Cooldown = 0;
    private boolean hasTeleportedInSkill2 = false; // 是否已传送

    // 伤害转移机制相关字段
    private int damageShareCooldown = 0; // 伤害转移冷却

    /**
     * Immutable snapshot of one tick's position and rotations, stored in poseHistory.
     */
    private static class PoseData {
        public final double x;
        public final double y;
        public final double z;
        public final float yRot;
        public final float xRot;
        public final float yBodyRot;
        public final float yHeadRot;
        public final int tick;

        public PoseData(double x, double y, double z, float yRot, float xRot, float yBodyRot, float yHeadRot, int tick) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
            this.yBodyRot = yBodyRot;
            this.yHeadRot = yHeadRot;
            this.tick = tick;
        }
    }

    /**
     * Per-tick update, and the order of blocks matters. Cooldown decrements sit between the checks
     * that read them, so a value set by an earlier block is already one lower when a later block
     * looks at it in the same tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // 更新伤害转移冷却计时器（每tick减1）
        if (this.damageShareCooldown > 0) {
            this.damageShareCooldown--;
        }

        // ========== 伤害惩罚机制：检测效果期间血量下降 ==========
        // 每20刻记录一次血量，10刻后若在效果激活期间血量有下降，则触发惩罚

        // 更新血量检查延迟计时器
        if (this.healthCheckDelay > 0) {
            this.healthCheckDelay--;
            // Fires exactly 10 ticks after a record. The record at tick 20 sets the delay after
            // this decrement, so ticks 21 to 30 bring it to 0 and the check at tick 30 compares
            // against the health from tick 20.
            if (this.healthCheckDelay <= 0 && this.hasRecordedHealth) {
                // 延迟结束，检查血量是否下降
                float currentHealth = this.m_21223_();
                if (!this.m_9236_().f_46443_) {
                    // 仅在场地、沉浸效果或影子激活时检查
                    boolean isDuringCheckPeriod = this.isFieldActive || this.disengagedEffect || !this.activeShadows.isEmpty();

                    // Only the drop inside that 10-tick window counts; loss between ticks 30 and
                    // 40 is never compared. One of the effects must be active at check time, not
                    // at record time. Example: 100 recorded, 96 at the check with a shadow alive,
                    // so the punishment runs.
                    if (isDuringCheckPeriod && currentHealth < this.recordedHealth) {
                        // 血量下降，触发惩罚机制
                        triggerPunishmentMechanism();
                    }
                }
                // 重置记录状态
                this.hasRecordedHealth = false;
                this.recordedHealth = 0.0f;
            }
        }

        // 每20刻记录当前血量（不依赖效果状态）
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            this.recordedHealth = this.m_21223_();
            this.hasRecordedHealth = true;
            this.healthCheckDelay = 10; // 10刻后检查
        }

        // 更新霓虹亲和buff计时器
        if (this.neonAffinityBoostTimer > 0) {
            // Removal fires once, on the tick the timer goes from 1 to 0. A timer set straight to
            // 0 elsewhere skips it.
            this.neonAffinityBoostTimer--;
            if (this.neonAffinityBoostTimer <= 0) {
                // 计时结束，移除霓虹buff
                removeNeonAffinityBoost();
            }
        }

        // 更新受伤冷却计时器
        if (this.hurtCooldown > 0) {
            this.hurtCooldown--;
        }

        // 濒死状态处理
        if (!this.m_9236_().f_46443_ && this.isLowHealthState) {
            // 启用永不死亡机制，血量最小为生命值的负数
            if (!((IUndyingEntity) this).lwmod$isUndying()) {
                // Runs once per activation because of the check above. The floor is the negative
                // of max health, e.g. -400 for a max of 400.
                IUndyingEntity undying = (IUndyingEntity) this;
                undying.lwmod$setUndying(true, true);
                undying.lwmod$setMinHealth(-this.m_21233_());
            }

            // Tears down field and immersion on entering low health. Unlike the normal immersion
            // timeout, skillCooldown is not set here.
            if (this.isFieldActive || this.disengagedEffect) {
                endFieldCompletely();
                this.disengagedEffect = false;
                setDisengagedEffect(false);
                this.disengagedEffectTimer = 0;
                this.waitingForNextShadow = false;
                this.entitiesInCylinder.clear();
                this.m_9236_()
                    .m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12049_, SoundSource.HOSTILE, 0.8f, 1.2f);
            }
            if (!this.activeShadows.isEmpty()) {
                for (QueenShadowEntity shadow : this.activeShadows) {
                    if (shadow.m_6084_()) {
                        shadow.m_142687_(Entity.RemovalReason.DISCARDED);
                    }
                }
                this.activeShadows.clear();
                this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, false);
                this.m_21195_(MobEffects.f_19609_);
            }
            // This reset is overwritten later in the same tick, where low health pins
            // shadowCooldown high.
            this.shadowCooldown = 0;
        }

        // 同步影子透明度
        updateShadowInvisibility();

                // 服务端：目标死亡时结束场地
        if (!this.m_9236_().f_46443_ && this.isTargetTrappedInField && this.m_5448_() != null && !this.m_5448_().m_6084_()) {
            // Full teardown when the trapped target has died; the endField call below also covers
            // a missing target.
            endFieldCompletely();
        }
        
        // 服务端：同步目标ID和目标是否被困
        if (!this.m_9236_().f_46443_) {
            LivingEntity target = this.m_5448_();
            this.f_19804_.m_135381_(DATA_TARGET_ID, target != null ? target.m_19879_() : -1);

            // 检测目标是否离开或死亡，如果被困状态但目标不存在，结束被困状态
            if (this.isTargetTrappedInField && (target == null || !target.m_6084_())) {
                endField();
            }
        }

        // 服务端：每5刻同步一次目标被困状态
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 5 == 0) {
            // Resent every 5 ticks whether or not the value changed.
            setTargetTrapped(this.isTargetTrappedInField);
        }

        updateFieldMechanic();

        // ========== 幽灵召唤逻辑 ==========
        if (this.ghostSummonCooldown > 0) {
            this.ghostSummonCooldown--;
        }

        // 服务端：检查是否应该召唤幽灵
        if (!this.m_9236_().f_46443_ && this.ghostSummonCooldown <= 0 &&
            !this.isUsingSkill && !this.isUsingSkill2 && !this.disengagedEffect && this.m_5448_() != null &&
            this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 检查当前是否有活跃的幽灵实体
            updateActiveGhost();

            // 检查血量是否低于50%
            float currentHealth = this.m_21223_();
            float maxHealth = this.m_21233_();
            // Below half health, e.g. under 200 of 400. A live ghost is never replaced: a summon
            // happens only when none is alive, whatever the health.
            boolean isHealthNotFull = currentHealth < maxHealth * 0.5f;

            // 召唤幽灵的条件：
            // 1. 血量不满50%，或
            // 2. 无活跃幽灵
            // 如果血量不满且已有幽灵，则不召唤（不刷新）
            // 只有当血量不满或没有活跃幽灵时，才执行召唤逻辑
            if (isHealthNotFull || this.activeGhost == null || !this.activeGhost.m_6084_()) {
                // 如果已经有活跃的幽灵，不刷新（不重新召唤）
                if (this.activeGhost == null || !this.activeGhost.m_6084_()) {
                    // 召唤幽灵
                    summonGhost();
                    // 召唤后，冷却35秒
                    this.ghostSummonCooldown = 700;
                    // 设置统一冷却：5秒
                    this.universalMinionCooldown = 100;
                    // The sound plays only for summons made below half health.
                    if (isHealthNotFull) {
                        // 播放召唤音效
                        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11922_, SoundSource.HOSTILE, 0.8f, 1.0f);
                    }
                }
            }
            }

        // 服务端：定期更新活跃幽灵引用（每20刻更新一次）
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            updateActiveGhost();
        }

        // 服务端：控制幽灵实体的行为
        if (!this.m_9236_().f_46443_ && this.activeGhost != null && this.activeGhost.m_6084_()) {
            controlGhostEntity();
        }

        // ========== 无小怪检测逻辑 ==========
        // 减少统一小怪冷却计时器
        if (this.universalMinionCooldown > 0) {
            // Decremented after the ghost check but before the other summon checks. A ghost summon
            // sets 100 and it is already 99 when the others look, so no two summons land in the
            // same tick.
            this.universalMinionCooldown--;
        }

        // 正数冷却结束后进入负数等待期，等待期逐刻回升至0
        if (this.noMinionCooldown > 0) {
            this.noMinionCooldown--;
            // Zero passes through within one tick. It becomes -160 here and the block below raises
            // it to -159 at once, so exact 0 (needed for detection) returns about 160 ticks later.
            if (this.noMinionCooldown == 0) {
                // 冷却结束，进入等待期
                this.noMinionCooldown = -160;
            }
        }
        // 等待期逐刻恢复
        if (this.noMinionCooldown < 0) {
            this.noMinionCooldown++;
        }

        // 服务端：检测无小怪条件
        if (!this.m_9236_().f_46443_ && this.m_5448_() != null && this.m_5448_().m_6084_() &&
            this.noMinionCooldown == 0 && hasNoMinions()) {
            // 进入冷却
            this.noMinionCooldown = 500;
            // 播放触发音效
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12054_, SoundSource.HOSTILE, 0.5f, 1.0f);
        }

        // ========== 火召唤逻辑 ==========
        if (this.fireSummonCooldown > 0) {
            this.fireSummonCooldown--;
        }

        // 服务端：检查是否应该召唤火
        if (!this.m_9236_().f_46443_ && this.fireSummonCooldown <= 0 &&
            !this.isUsingSkill && !this.isUsingSkill2 && !this.disengagedEffect && this.m_5448_() != null &&
            this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 检查当前活跃的火数量
            updateActiveFires();
            // The list is refreshed just before counting, so a dead fire frees its slot at once.
            if (this.activeFires.size() < 2) { // 最多2个火
                // 召唤火
                summonFire();
                // 召唤后，冷却45秒
                this.fireSummonCooldown = 900;
                // 设置统一冷却：5秒
                this.universalMinionCooldown = 100;
            }
        }

        // 服务端：定期更新活跃火引用（每20刻更新一次）
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            updateActiveFires();
        }

        // ========== 树召唤逻辑 ==========
        if (this.treeSummonCooldown > 0) {
            this.treeSummonCooldown--;
        }

        // 服务端：检查是否应该召唤树
        if (!this.m_9236_().f_46443_ && this.treeSummonCooldown <= 0 &&
            !this.isUsingSkill && !this.isUsingSkill2 && !this.disengagedEffect && this.activeTree == null &&
            this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 随机触发树召唤（15%概率）
            if (this.f_19796_.m_188501_() < 0.15) {
                // The roll is per tick at 15%, so once eligible a tree arrives in about 7 ticks on
                // average. Unlike ghost, fire and grass, no target is required.
                summonTree();
                // 召唤后，冷却25秒
                this.treeSummonCooldown = 500;
                // 设置统一冷却：5秒
                this.universalMinionCooldown = 100;
            }
        }

        // 服务端：定期检查树是否还活着（简单清理）
        if (!this.m_9236_().f_46443_ && this.activeTree != null && !this.activeTree.m_6084_()) {
            this.activeTree = null;
        }

        // ========== 阴影实体召唤逻辑 ==========
        // 服务端：检查是否应该召唤阴影实体
        if (!this.m_9236_().f_46443_ && this.m_5448_() != null && this.m_5448_().m_6084_() &&
            this.activeShadowEntities.isEmpty() && this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 随机触发阴影实体召唤（1秒检测1次）
            // 血量低于50%时概率提升（5% -> 20%）
            if (this.f_19797_ % 20 == 0) {
                // Rolled once per second: 5% at or above half health and 20% below. That is about
                // one summon per 20 s versus per 5 s, and only while no shadow entities are alive.
                double healthRatio = this.m_21223_() / this.m_21233_();
                double summonChance = healthRatio < 0.5 ? 0.2 : 0.05;
                if (this.f_19796_.m_188501_() < summonChance) {
                summonShadowEntities();
                    // 召唤后，设置统一冷却：5秒
                    this.universalMinionCooldown = 100;
                }
            }
        }

        // 服务端：定期更新活跃阴影实体引用（每秒更新一次）
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            updateActiveShadowEntities();
        }

        // 服务端：控制阴影实体的行为
        if (!this.m_9236_().f_46443_ && !this.activeShadowEntities.isEmpty()) {
            controlShadowEntities();
        }

        // ========== 草远程召唤逻辑 ==========
        if (this.grassSummonCooldown > 0) {
            this.grassSummonCooldown--;
        }

        // 服务端：检查是否应该召唤草
        if (!this.m_9236_().f_46443_ && this.grassSummonCooldown <= 0 &&
            !this.isUsingSkill && !this.isUsingSkill2 && !this.disengagedEffect && this.m_5448_() != null &&
            this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 检查当前活跃的草数量
            updateActiveGrasses();
            // The list is refreshed just before counting; at most 3 grasses.
            if (this.activeGrasses.size() < 3) { // 最多3个草
                // 召唤草
                summonGrass();
                // 召唤后，冷却10秒
                this.grassSummonCooldown = 200;
                // 设置统一冷却：5秒
                this.universalMinionCooldown = 100;
            }
        }

        // 服务端：定期更新活跃草引用（每20刻更新一次）
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            updateActiveGrasses();
        }

        // ========== 濒死体召唤逻辑 ==========
        if (this.sporeSummonCooldown > 0) {
            this.sporeSummonCooldown--;
        }

        // 服务端：检查是否应该召唤濒死体
        if (!this.m_9236_().f_46443_ && this.sporeSummonCooldown <= 0 &&
            !this.isUsingSkill && !this.isUsingSkill2 && !this.disengagedEffect &&
            this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 检查附近是否存在濒死体实体
            boolean hasNearbySpores = checkForNearbySpores();
            // Spores need no target, only the absence of nearby spores.
            if (!hasNearbySpores) {
                // 召唤一波濒死体
                summonSpores();
                // 召唤后，冷却50秒
                this.sporeSummonCooldown = 1000;
                // 设置统一冷却：5秒
                this.universalMinionCooldown = 100;
            }
        }

        // ========== 沉浸效果更新 ==========
        if (this.disengagedEffect && this.disengagedEffectTimer > 0) {
            this.disengagedEffectTimer--;

            // 每10刻更新一次圆柱体内的实体
            if (!this.m_9236_().f_46443_ && this.disengagedEffectTimer % 10 == 0) {
                updateEntitiesInCylinder();
            }

            // 检查是否结束
            if (this.disengagedEffectTimer <= 0) {
                this.disengagedEffect = false;
                setDisengagedEffect(false);
                // A normal timeout starts an 800-tick (40 s) cooldown for skill 1.
                this.skillCooldown = 800;
                this.waitingForNextShadow = false;
                this.entitiesInCylinder.clear();
                endFieldCompletely();

                if (!this.m_9236_().f_46443_) {
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12049_, SoundSource.HOSTILE, 0.5f, 1.0f);
                }
            }
        }

        if (!this.m_9236_().f_46443_) {
            // The timer starts at 0, so the first server tick applies the inversion immediately,
            // then every 40 ticks (2 s).
            this.neonInversionTimer--;
            if (this.neonInversionTimer <= 0) {
                applyNeonInversionToNearbyPlayers();
                this.neonInversionTimer = 40;
            }
        }

        // ========== 尾旋攻击逻辑 ==========
        // 计算身体角度变化（累计旋转角度）
        float currentYBodyRot = this.f_20883_;
        // Absolute value, so turns in either direction add up; 10 degrees per tick reaches 45
        // after 5 ticks. The sum keeps growing during the whip cooldown, so turning done then can
        // fire the whip on the first tick the cooldown expires.
        float deltaYaw = Math.abs(Mth.m_14177_(currentYBodyRot - this.prevYBodyRot));
        this.prevYBodyRot = currentYBodyRot;
        this.accumulatedRotation += deltaYaw;

        // 更新尾旋攻击冷却计时器
        if (this.tailWhipCooldown > 0) {
            this.tailWhipCooldown--;
        }

        // 服务端：当累计旋转角度达到45度且冷却结束时，触发尾旋攻击
        if (!this.m_9236_().f_46443_ && this.accumulatedRotation >= 45.0f &&
            this.tailWhipCooldown <= 0 && !this.isUsingSkill && !this.isUsingSkill2 && this.m_5448_() != null) {
            performTailWhip();
            this.tailWhipCooldown = 20; // 1秒冷却（20刻）
            this.accumulatedRotation = 0.0f; // 重置累计角度
        }

        // ========== 技能2更新逻辑 ==========
        // 更新技能2冷却计时器
        if (this.skill2Cooldown > 0) {
            this.skill2Cooldown--;
        }

        if (this.isUsingSkill2) {
            // Decremented first, then the windows below are read on the remaining count. Teleport
            // happens at 36 to 100 remaining, only once and only beyond 8 blocks. Chase and damage
            // run at 35 to 65 inclusive (31 ticks), and navigation is stopped every other tick.
            this.skill2Duration--;

            // 每时刻都看向目标（无论什么状态）
            if (this.m_5448_() != null && !this.m_9236_().f_46443_) {
                this.m_21563_().m_24960_(this.m_5448_(), 30.0F, 30.0F);

                // 剩余35-100刻之间，若距离目标超过8格则传送（仅一次）
                if (this.hasTeleportedInSkill2 == false && this.skill2Duration <= 100 && this.skill2Duration > 35) {
                    double distanceToTarget = this.m_20270_(this.m_5448_());
                    if (distanceToTarget > 8.0) {
                        // 传送并结束本次寻路（重置路径点）
                        teleportToTarget();
                        this.hasTeleportedInSkill2 = true;
                        // 重置导航路径点，避免之前的追击影响
                        this.m_21573_().m_26573_();
                    }
                }

                // 寻路控制：35-65刻追击目标，其他时间停止寻路
                if (this.skill2Duration <= 65 && this.skill2Duration >= 35) {
                    // 追击目标
                    this.m_21573_().m_5624_(this.m_5448_(), 1.4);
                } else {
                    // 其他阶段：停止寻路（不主动追击）
                    this.m_21573_().m_26573_();
                }
            }

            // 每时刻都对圆柱体内敌人进行持续伤害处理（35-65刻）
            if (!this.m_9236_().f_46443_ && this.skill2Duration <= 65 && this.skill2Duration >= 35) {
                // Damage runs even without a target, unlike the look and chase above.
                applySkill2Damage();
            }

            // 技能结束处理
            if (this.skill2Duration <= 0) {
                endSkill2();
            }
        }

        // 客户端：生成圆柱体粒子效果
        if (this.m_9236_().f_46443_) {
            // 技能1持续中或沉浸效果期间显示粒子
            boolean shouldGenerateParticles = (this.isUsingSkill() && this.getSkillDuration() > 0) || this.isDisengagedEffect();
            // This runs on the client, so it reads the synced getters rather than the plain
            // fields.
            if (shouldGenerateParticles && this.f_19797_ % 2 == 0) {
                generateCylinderParticles();
            }
        }

        // 更新技能冷却计时器
        if (this.skillCooldown > 0) {
            this.skillCooldown--;
        }

        // 如果正在使用技能，更新技能持续时间
        if (this.isUsingSkill) {
            this.skillDuration--;
            this.setSkillDuration(this.skillDuration); // 同步到客户端

            // 技能期间禁用移动并看向目标
            if (!this.m_9236_().f_46443_) {
                this.m_21573_().m_26573_(); // 停止移动
                
                // 每20刻（1秒）重新选择替代目标（排除当前目标、Phase2、Shadow实体）
                if (this.skillDuration % 20 == 0) {
                    // 在20格范围内查找所有实体（排除当前目标、Phase2、Shadow）
                    List<LivingEntity> nonTargetEntities = this.m_9236_().m_6443_(LivingEntity.class,
                        this.m_20191_().m_82400_(20.0),
                        entity -> entity != this.m_5448_() &&
                        !(entity instanceof QueenPhase2Entity) &&
                        !(entity instanceof QueenShadowEntity) &&
                        entity.m_6084_() &&
                        entity instanceof Player);
                    
                    // Only players other than the current target qualify. With none, the boss
                    // falls back to looking at its own target.
                    if (!nonTargetEntities.isEmpty()) {
                        // 随机选择一个替代目标
                        this.skill1AlternativeTarget = nonTargetEntities.get(
                            this.f_19796_.m_188503_(nonTargetEntities.size()));
                        // 让Boss移动到替代目标位置
                        this.m_21573_().m_5624_(this.skill1AlternativeTarget, 1.0);
                    } else {
                        this.skill1AlternativeTarget = null;
                    }
                }
                
                // 看向替代目标（如果有），否则看向原目标
                if (this.skill1AlternativeTarget != null && this.skill1AlternativeTarget.m_6084_()) {
                    this.m_21563_().m_24960_(this.skill1AlternativeTarget, 30.0F, 30.0F);
                } else if (this.m_5448_() != null && this.m_5448_().m_6084_()) {
                    this.m_21563_().m_24960_(this.m_5448_(), 30.0F, 30.0F);
                }
            }

            // 每10刻更新一次圆柱体内的实体
            if (!this.m_9236_().f_46443_ && this.skillDuration % 10 == 0) {
                updateEntitiesInCylinder();
            }

            // 检查技能是否结束
            if (this.skillDuration <= 0) {
                // Ending skill 1 also clears the attack animation state that the client reads.
                this.isUsingSkill = false;
                this.setUsingSkill(false);
                this.setSkillDuration(0);
                this.entitiesInCylinder.clear();
                this.skill1AlternativeTarget = null; // 清除替代目标
                endFieldCompletely();
                // 清除攻击动画状态
                f_19804_.m_135381_(IS_ATTACKING, false);
                f_19804_.m_135381_(ATTACK_STATE, -1);
            }
        }

        // 更新攻击冷却计时器
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // ========== 攻击判定逻辑 ==========
        // 服务端：不在技能中且两个技能冷却都结束时，2%概率使用技能（技能1或技能2）
        if (this.m_5448_() != null && !this.m_9236_().f_46443_ && !this.isUsingSkill && !this.isUsingSkill2
            && this.skillCooldown <= 0 && this.skill2Cooldown <= 0
            && this.f_19796_.m_188501_() < 0.02f) { // 2%概率
            // 随机选择技能1或技能2
            if (this.f_19796_.m_188499_()) {
                // The roll is 2% per tick once both cooldowns are done, about 50 ticks on average,
                // then an even split between the two skills.
                useSkill(); // 技能1
            } else {
                useSkill2(); // 技能2
            }
        }

        // 服务端：攻击冷却结束时尝试使用技能
        if (this.m_5448_() != null && !this.m_9236_().f_46443_ && this.attackCooldown <= 0 && !this.isUsingSkill && !this.isUsingSkill2) {
            tryUseSkill();
        }

        // 普通攻击计时器
        if (!this.m_9236_().f_46443_ && !this.isUsingSkill && !this.isUsingSkill2 && this.currentAttackType != -1) {
            // Decremented before the checks. Effects land on the tick the timer reaches 10, and
            // the attack ends at 0.
            attackTimer--;

            // 攻击中期（第10刻）应用攻击特效
            if (this.attackTimer == 10) {
                playAttackSound(this.currentAttackType);
                // 如果目标在攻击距离内，应用攻击特效
                if (this.m_5448_() != null && this.m_20270_(this.m_5448_()) <= 2.5) {
                    // The sound plays regardless, but effects need the target within 2.5 blocks on
                    // that exact tick.
                    applyAttackEffects(this.m_5448_(), this.currentAttackType);
                }
            }

            // 攻击结束
            if (this.attackTimer <= 0) {
                this.currentAttackType = -1;
                f_19804_.m_135381_(ATTACK_STATE, -1);
                f_19804_.m_135381_(IS_ATTACKING, false);
                this.isAttackComplete = true;
            }
        }

        // 攻击4：延迟期间显示粒子，延迟结束后传送目标
        if (this.attack4DelayTimer > 0) {
            this.attack4DelayTimer--;

            // 客户端：显示目标位置的粒子效果
            if (this.m_9236_().f_46443_ && this.attack4Position != null) {
                for (int i = 0; i < 5; i++) {
                    double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                    double offsetY = this.f_19796_.m_188500_() * 1.5;
                    double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.attack4Position.f_82479_ + offsetX,
                        this.attack4Position.f_82480_ + offsetY,
                        this.attack4Position.f_82481_ + offsetZ,
                        (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        this.f_19796_.m_188500_() * 0.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.5);
                }
            }

            // 服务端：延迟时间到了，传送目标
            if (this.attack4DelayTimer <= 0 && this.attack4Target != null && this.attack4Position != null) {
                // Target and position are cleared even when the target has died, so a stale
                // teleport never carries over.
                if (!this.m_9236_().f_46443_ && this.attack4Target.m_6084_()) {
                    this.attack4Target.m_6021_(this.attack4Position.f_82479_, this.attack4Position.f_82480_, this.attack4Position.f_82481_);
                    // 播放传送音效
                    this.m_9236_().m_6263_(null, this.attack4Position.f_82479_, this.attack4Position.f_82480_, this.attack4Position.f_82481_,
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 1.0f);
                }
                // 清理数据
                this.attack4Target = null;
                this.attack4Position = null;
            }
        }

        // 记录姿态
        this.poseHistory.addLast(new PoseData(this.m_20185_(), this.m_20186_(), this.m_20189_(),
            this.m_146908_(), this.m_146909_(), this.f_20883_, this.m_6080_(), this.f_19797_));
        while (this.poseHistory.size() > 30) {
            this.poseHistory.removeFirst();
        }
        // Dead shadows are pruned before the flag is synced, so the flag reflects only live ones.
        this.activeShadows.removeIf(shadow -> !shadow.m_6084_());
        this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, !this.activeShadows.isEmpty());
        
        // 三重影计时
        if (this.isTripleShadowActive) {
            this.tripleShadowTimer--;
            
            if (this.tripleShadowTimer <= 0) {
                this.isTripleShadowActive = false;
            }
        }
        
        // 濒死状态下清除影子，否则定时生成影子（单影或三重影）
        if (!this.m_9236_().f_46443_) {
            if (this.isLowHealthState) {
                if (!this.activeShadows.isEmpty()) {
                    for (QueenShadowEntity shadow : this.activeShadows) {
                        if (shadow.m_6084_()) {
                            shadow.m_142687_(Entity.RemovalReason.DISCARDED);
                        }
                    }
                    this.activeShadows.clear();
                    this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, false);
                    this.m_21195_(MobEffects.f_19609_);
                }
                // Pinned high so the timed spawn below cannot fire. It counts down only after low
                // health ends, and each new entry into low health resets it to 0 and pins it
                // again.
                this.shadowCooldown = 1073741823;
            } else if (this.shadowCooldown <= 0 && this.activeShadows.isEmpty() && !this.isTripleShadowActive) {
                // 70秒定时生成影子（包括单影和三重影）
                if (this.f_19796_.m_188501_() < 0.3f) {
                    // 30% triple, 70% single. This is checked every eligible tick, so a spawn
                    // fires as soon as the cooldown, the live shadows and the triple timer have
                    // all cleared.
                    spawnTripleShadow();
                } else {
                    spawnShadow();
                }
                // 1400 ticks = 70 s between timed spawns.
                this.shadowCooldown = 1400;
            } else if (this.shadowCooldown > 0) {
                this.shadowCooldown--;
            }
        }

        // 客户端：永久粒子发射器
        if (this.m_9236_().f_46443_) {
            this.particleTimer++;
            // attack4DelayTimer is a plain field, not a synced accessor, so it only drives
            // particles on the side where it counts down.
            boolean shouldGenerateParticles = this.f_19804_.m_135370_(HAS_ACTIVE_SHADOW) || this.f_19804_.m_135370_(IS_ATTACKING) || this.attack4DelayTimer > 0;

            if (this.particleTimer % 5 == 0 && shouldGenerateParticles) {
                generateRuneParticles();
            }
            // 攻击时生成粒子
            if (this.f_19804_.m_135370_(IS_ATTACKING) && this.particleTimer % 3 == 0) {
                generateAttackParticles();
            }
        }

        // 服务端：目标在攻击触发范围内时随机攻击
        if (!this.m_9236_().f_46443_ && !this.isUsingSkill && !this.isUsingSkill2
            && this.m_5448_() != null && this.m_5448_().m_6084_()
            && this.attackCooldown <= 0 && this.isAttackComplete) {

            this.m_20280_(this.m_5448_());

            if (this.isInAttackTriggerRange(this.m_5448_())) {
                // 随机选择攻击类型
                tryRandomAttack();
                // The 15-tick gap, together with isAttackComplete, keeps a new attack from
                // starting until the current one finishes.
                this.attackCooldown = 15; // 短暂冷却，防止连续触发
            }
        }

        // 技能1期间影子存在时，每10刻对圆柱体内实体造成伤害
        if (this.isUsingSkill && !this.activeShadows.isEmpty() && !this.m_9236_().f_46443_) {
            this.skill1DamageTimer--;
            if (this.skill1DamageTimer <= 0) {
                // The timer starts at 0, so the first hit lands on the first eligible tick and
                // then every 10 ticks. Each hit deals 1.0 to the entities from the last cylinder
                // scan.
                this.skill1DamageTimer = 10;
                for (LivingEntity entity : this.entitiesInCylinder) {
                    if (entity != this && !(entity instanceof QueenShadowEntity) && !(entity instanceof QueenPhase2Entity) && entity.m_6084_()) {
                        entity.m_6469_(this.m_269291_().m_269425_(), 1.0F);
                        if (this.m_9236_().f_46443_) {
                            this.m_9236_().m_7106_(ParticleTypes.f_123798_,
                                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                                0.0, 0.1, 0.0);
                        }
                    }
                }
            }
        }
    }
}
