/*
 * A flying summoned mob that stays near its summoner and rams whatever the summoner is fighting.
 * On the server, each tick runs these steps in order: a 50-tick appear phase, then timed or idle
 * despawn, then removal if the summoner is gone, then refreshing who the summoner hit or was hit
 * by, then target choice, and finally one movement mode (charge, approach, follow or return) plus
 * stuck and height corrections. The synced flags STATE, IS_CHARGING, IS_RETURNING and IS_PERMANENT
 * are shared by that loop and by the GeckoLib animation handler. A charge that lands deals damage,
 * calls the healing hook, and starts a cooldown during which the fragment flies back to the
 * summoner. Saving keeps the summoner and attacker by UUID and shifts stored tick stamps so their
 * age survives a reload.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.magic.DistortedMemoryMagicEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animation is driven by synced data only, so the client-side controller can pick appear, attack
 * or idle without any of the server-only fields below.
 */
public class DistortedMemoryFragmentEntity extends PathfinderMob implements GeoAnimatable {

    /**
     * Holds STATE_APPEAR, STATE_IDLE or STATE_ATTACK; startCharge sets ATTACK and endCharge sets
     * IDLE, but the animation handler keys the attack loop off IS_CHARGING rather than this value.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(DistortedMemoryFragmentEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Entity id of the summoner, with -1 meaning unset; getSummoner fills it from summonerUUID
     * after a load.
     */
    private static final EntityDataAccessor<Integer> SUMMONER_ID =
            SynchedEntityData.m_135353_(DistortedMemoryFragmentEntity.class, EntityDataSerializers.f_135028_);
    /**
     * While true, the tick loop runs handleCharge and skips every other movement mode; only
     * startCharge sets it and only endCharge clears it.
     */
    private static final EntityDataAccessor<Boolean> IS_CHARGING =
            SynchedEntityData.m_135353_(DistortedMemoryFragmentEntity.class, EntityDataSerializers.f_135035_);
    // 是否正在返回（打完一次后回召唤者身边）
    private static final EntityDataAccessor<Boolean> IS_RETURNING =
            SynchedEntityData.m_135353_(DistortedMemoryFragmentEntity.class, EntityDataSerializers.f_135035_);
    // 是否常驻（false代表有持续时间）
    private static final EntityDataAccessor<Boolean> IS_PERMANENT =
            SynchedEntityData.m_135353_(DistortedMemoryFragmentEntity.class, EntityDataSerializers.f_135035_);

    // 生命周期相关字段
    private int temporaryLifespan = -1; // 持续时间（刻），-1表示未设置
    /**
     * Counts ticks only for non-permanent fragments after the appear phase; with the default
     * temporaryLifespan of -1 it never triggers removal.
     */
    private int lifespanTimer = 0;     // 生存计时器

    /**
     * Values stored in the synced STATE slot; keep them distinct because animationHandler compares
     * against STATE_APPEAR directly.
     */
    private static final int STATE_APPEAR = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_ATTACK = 2;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts server ticks spent in STATE_APPEAR; setAppearing resets it so the 50-tick phase can
     * be replayed.
     */
    private int appearTimer = 0;
    /**
     * During these 50 ticks the tick loop returns early, so no lifespan, summoner, targeting or
     * movement logic runs.
     */
    private static final int APPEAR_DURATION = 50;

    // 冲刺攻击 - 飞行冲撞版本
    private Vec3 chargeTargetPos = null;
    /**
     * Set only for the length of one charge; endCharge nulls it, so dealChargeDamage and
     * handleCharge see null after any charge ends.
     */
    private LivingEntity chargeTarget = null;
    /**
     * Incremented before the hit test, so a hit on the 15th tick still counts before the timeout
     * check ends the charge.
     */
    private int chargeTicks = 0;
    private static final int CHARGE_DURATION = 15; // 冲刺最长持续时间（刻）
    /**
     * Used as the full velocity length each charge tick, not as a blend, so steering toward the
     * target is immediate.
     */
    private static final double CHARGE_SPEED = 1.5; // 冲刺速度
    private static final double BASE_CHARGE_DAMAGE = 3.0; // 基础伤害
    /**
     * Only a Player summoner contributes; for example a player with attribute value 10 gives 3.0 +
     * 10 × 0.10 = 4.0 damage per hit.
     */
    private static final double INHERIT_DAMAGE_RATIO = 0.10; // 继承召唤者攻击力的 10%

    /**
     * Compared against the squared distance, so 16 × 16 = 256 is the charge threshold; farther
     * targets are approached with moveTowardsTarget instead.
     */
    private static final double CHARGE_RANGE = 16.0;

    // 攻击冷却
    private int attackCooldown = 0;
    /**
     * After a hit, cooldown = 40 + 20 + m_188503_(40 - 20 + 1), i.e. 60 plus the random draw; the
     * endCharge comment gives this as 2 s plus 1–2 s.
     */
    private static final int ATTACK_COOLDOWN_BASE = 40; // 2 秒固定
    private static final int ATTACK_COOLDOWN_EXTRA_MAX = 40; // 额外随机时间上限 2 秒
    private static final int ATTACK_COOLDOWN_EXTRA_MIN = 20; // 至少 1 秒额外

    // 移动状态跟踪（飞行专用）
    private int stuckCounter = 0;
    /**
     * First checkIfStuck call measures against this starting vector, so the initial tick almost
     * never counts as stuck.
     */
    private Vec3 lastPosition = Vec3.f_82478_;
    private boolean isFlying = true; // 始终为飞行状态

    // 目标管理字段
    private static final double MAX_SUMMONER_DISTANCE_FOR_TARGET = 32.0;
    /**
     * Mirrors the mob target: switchTarget writes it directly and the m_6710_ override copies any
     * non-null target set elsewhere. It is not synced, so client code never sees it.
     */
    private LivingEntity currentTarget = null;
    private int targetExpiryTimer = 0;
    /**
     * Age limit for entries in summonerLastAttackTarget; in isTargetExpired it drops a player
     * summoner's target once the player has not had it as last-hurt mob for 1200 ticks.
     */
    private static final int TARGET_EXPIRY_TICKS = 1200;
    private int lastTargetSwitchTick = 0;
    /**
     * Inside this many ticks after a switch, updateTarget keeps an existing target without
     * re-checking it; it does not delay picking a first target.
     */
    private static final int TARGET_SWITCH_COOLDOWN = 10;

    // 召唤者攻击目标追踪
    private final Map<UUID, Integer> summonerLastAttackTarget = new HashMap<>();
    private int lastAttackRecordTick = 0;
    private UUID lastAttackerUUID = null;
    /**
     * Starts at -100 so the 100-tick window in updateSummonerLastAttacker is already at its edge
     * before any attacker is recorded.
     */
    private int lastAttackerTick = -100;
    // 召唤者UUID（用于存档，读取后由getSummoner重新解析）
    private UUID summonerUUID = null;

    // 无目标计时器（常驻时，找不到目标超过1分钟消失）
    private int noTargetTimer = 0;
    private static final int NO_TARGET_TIMEOUT = 1200; // 1分钟（20tick/秒 * 60秒）
    /**
     * Only stored, saved and passed to DistortedMemoryMagicEffects.healOwnerOnHit on a successful
     * charge hit.
     */
    private boolean abyssWhisper = false;

    public DistortedMemoryFragmentEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.f_19794_ = true; // 关闭物理碰撞
    }

    /**
     * Values registered for the entity type; movement code sets velocity directly and never reads
     * these attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 22.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22280_, 0.5D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * SUMMONER_ID must default to -1 because getSummoner uses -1 to decide whether to resolve
     * summonerUUID; IS_PERMANENT defaults to true, so timed despawn needs an explicit
     * setPermanent(false).
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(STATE, STATE_APPEAR);
        this.f_19804_.m_135372_(SUMMONER_ID, -1);
        this.f_19804_.m_135372_(IS_CHARGING, false);
        this.f_19804_.m_135372_(IS_RETURNING, false);
        this.f_19804_.m_135372_(IS_PERMANENT, true); // 默认常驻
    }

    /**
     * 设置召唤者
     */
    public void setSummoner(LivingEntity summoner) {
        this.f_19804_.m_135381_(SUMMONER_ID, summoner.m_19879_());
        this.summonerUUID = summoner.m_20148_();
        if (summoner instanceof Player player) {
            updateLastAttackTarget(player);
        }
    }

    /**
     * 动态计算冲刺伤害（每次攻击都刷新）
     */
    private double getActualChargeDamage() {
        double inheritedDamage = 0.0;
        LivingEntity summoner = this.getSummoner();

        if (summoner instanceof Player player) {
            double playerDamage = player.m_21133_(Attributes.f_22281_); // 获取玩家当前攻击力
            inheritedDamage = playerDamage * INHERIT_DAMAGE_RATIO; // 取 10%
        }

        return BASE_CHARGE_DAMAGE + inheritedDamage; // 每次都动态计算
    }

    /**
     * 获取召唤者实体
     */
    @Nullable
    public LivingEntity getSummoner() {
        // -1 is the unset value from m_8097_; after loading, the saved UUID is resolved into it
        // once. Off a ServerLevel this always returns null, so anything driven by the summoner
        // only works on the server.
        int id = this.f_19804_.m_135370_(SUMMONER_ID);
        // Resolution only happens while the id is still -1; once set, the stored id is used even
        // if it later no longer resolves, which then makes this return null and ends the fragment
        // in the tick loop.
        if (id == -1 && this.summonerUUID != null && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.summonerUUID) instanceof LivingEntity summoner) {
            id = summoner.m_19879_();
            this.f_19804_.m_135381_(SUMMONER_ID, id);
        }
        // The id is looked up again on every call instead of caching the entity, so a removed
        // summoner shows up as null immediately.
        if (id != -1 && this.m_9236_() instanceof ServerLevel level) {
            Entity entity = level.m_6815_(id);
            if (entity instanceof LivingEntity) {
                return (LivingEntity) entity;
            }
        }
        return null;
    }

    /**
     * 获取有效召唤者
     */
    @Nullable
    public LivingEntity getEffectiveMaster() {
        return getSummoner();
    }

    /**
     * 更新召唤者最后攻击目标记录
     */
    public void updateLastAttackTarget(Player player) {
        LivingEntity lastHurtMob = player.m_21214_();
        if (lastHurtMob != null && lastHurtMob.m_6084_()) {
            summonerLastAttackTarget.put(lastHurtMob.m_20148_(), this.f_19797_);
            lastAttackRecordTick = this.f_19797_;
        }
    }

    /**
     * 获取召唤者最后攻击的目标（需在记录有效期和距离范围内）
     */
    @Nullable
    private LivingEntity getSummonersLastAttackTarget() {
        LivingEntity summoner = this.getSummoner();
        if (summoner instanceof Player player) {
            LivingEntity lastHurtMob = player.m_21214_();
            if (lastHurtMob != null && lastHurtMob.m_6084_()) {
                Integer lastAttackTick = summonerLastAttackTarget.get(lastHurtMob.m_20148_());
                if (lastAttackTick != null && this.f_19797_ - lastAttackTick <= TARGET_EXPIRY_TICKS) {
                    double distanceToTarget = summoner.m_20280_(lastHurtMob);
                    if (distanceToTarget <= MAX_SUMMONER_DISTANCE_FOR_TARGET * MAX_SUMMONER_DISTANCE_FOR_TARGET) {
                        return lastHurtMob;
                    }
                }
            }
        }
        return null;
    }

    // 记录召唤者最后的攻击者（如被怪物攻击时）
    private void updateSummonerLastAttacker() {
        LivingEntity summoner = this.getSummoner();
        if (summoner == null) return;

        // 检查召唤者最近是否受到过攻击（受伤动画或无敌时间仍在进行）
        DamageSource lastDamageSource = summoner.m_21225_();
        if (lastDamageSource != null) {
            Entity sourceEntity = lastDamageSource.m_7639_();
            if (sourceEntity instanceof LivingEntity attacker) {
                if (attacker.m_6084_()) {
                    // 记录召唤者最后的存活攻击者
                    if (summoner.f_20916_ > 0 || summoner.f_19802_ > 0) {
                        if (lastAttackerUUID == null || !lastAttackerUUID.equals(attacker.m_20148_()) || this.f_19797_ - lastAttackerTick < 5) {
                            lastAttackerUUID = attacker.m_20148_();
                            lastAttackerTick = this.f_19797_;
                        }
                    }
                }
            }
        }

        // 如果记录时间太久（5秒），清除攻击者记录
        if (this.f_19797_ - lastAttackerTick > 100) {
            lastAttackerUUID = null;
        }
    }

    /**
     * 获取召唤者最后攻击者（如被攻击时）
     */
    @Nullable
    private LivingEntity getSummonersLastAttacker() {
        if (lastAttackerUUID == null) return null;

        LivingEntity summoner = this.getSummoner();
        if (summoner == null) return null;

        if (this.f_19797_ - lastAttackerTick > 100) {
            return null;
        }

        if (summoner.m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(lastAttackerUUID);
            if (entity instanceof LivingEntity attacker) {
                if (!attacker.m_6084_()) return null;

                double distanceToAttacker = summoner.m_20280_(attacker);
                if (distanceToAttacker > MAX_SUMMONER_DISTANCE_FOR_TARGET * MAX_SUMMONER_DISTANCE_FOR_TARGET) {
                    return null;
                }

                return attacker;
            }
        }

        return null;
    }

    /**
     * 检查当前目标是否失效
     */
    private boolean isTargetExpired() {
        if (currentTarget == null) return true;

        LivingEntity summoner = getSummoner();
        if (summoner == null) return true;

        // 检查目标是否在允许范围内
        double summonerToTargetDistance = summoner.m_20280_(currentTarget);
        if (summonerToTargetDistance > MAX_SUMMONER_DISTANCE_FOR_TARGET * MAX_SUMMONER_DISTANCE_FOR_TARGET) {
            return true;
        }

        // 对于玩家召唤者，检查是否在过去60秒内攻击过目标
        if (summoner instanceof Player) {
            Integer lastAttackTick = summonerLastAttackTarget.get(currentTarget.m_20148_());
            if (lastAttackTick == null) {
                return true;
            }
            return this.f_19797_ - lastAttackTick > TARGET_EXPIRY_TICKS;
        }

        return false;
    }

    /**
     * 目标优先级系统
     */
    private void updateTarget() {
        LivingEntity summoner = getSummoner();
        if (summoner == null) return;

        // 检查切换冷却
        if (this.f_19797_ - lastTargetSwitchTick < TARGET_SWITCH_COOLDOWN) {
            // The cooldown shields only an existing target, even a dead one; with no target the
            // search below runs every tick.
            if (currentTarget != null) {
                return;
            }
        }

        // 步骤1：提前检查目标距离，避免后续无效逻辑
        if (currentTarget != null && currentTarget.m_6084_()) {
            double summonerToTargetDistance = summoner.m_20280_(currentTarget);
            if (summonerToTargetDistance > MAX_SUMMONER_DISTANCE_FOR_TARGET * MAX_SUMMONER_DISTANCE_FOR_TARGET) {
                this.currentTarget = null;
                // m_6710_(null) does not clear currentTarget through the override, so the field
                // must be nulled separately, as on the line before.
                this.m_6710_(null);
            }
        }

        // 步骤2：检查当前目标是否失效
        if (currentTarget != null) {
            if (!currentTarget.m_6084_() || isTargetExpired()) {
                currentTarget = null;
                this.m_6710_(null);
                targetExpiryTimer = 0;
            }
        }

        // 步骤3：尝试获取新目标（优先级：召唤者最后攻击者 > 召唤者最后攻击目标）
        LivingEntity attacker = getSummonersLastAttacker();
        if (attacker != null && attacker.m_6084_()) {
            if (!attacker.equals(currentTarget)) {
                // Re-selecting the same attacker is skipped so the switch stamp and timers are not
                // reset every tick while the threat persists.
                switchTarget(attacker);
            }
            return;
        }

        LivingEntity lastAttackTarget = getSummonersLastAttackTarget();
        if (lastAttackTarget != null) {
            if (!lastAttackTarget.equals(currentTarget)) {
                switchTarget(lastAttackTarget);
            }
            return;
        }

        if (currentTarget != null) {
            // Clearing goes through switchTarget, which stamps lastTargetSwitchTick but leaves
            // noTargetTimer running so idle despawn can proceed.
            switchTarget(null);
        }
    }

    /**
     * currentTarget is written before calling m_6710_, so the override sees target ==
     * currentTarget and does not stamp again; this method stamps the switch itself, including for
     * null.
     */
    private void switchTarget(@Nullable LivingEntity newTarget) {
        this.currentTarget = newTarget;
        this.m_6710_(newTarget);
        this.lastTargetSwitchTick = this.f_19797_;
        // 目标切换时重置无目标计时器
        if (newTarget != null) {
            this.targetExpiryTimer = 0;
            this.noTargetTimer = 0; // 重置无目标计时器
        }
    }

    /**
     * Catches targets set from outside switchTarget, such as on load. Null is passed to super but
     * leaves currentTarget untouched, which is why callers null the field themselves.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        super.m_6710_(target);
        if (target != null && target != this.currentTarget) {
            this.currentTarget = target;
            this.lastTargetSwitchTick = this.f_19797_;
            this.noTargetTimer = 0; // 重置无目标计时器
        }
    }

    /**
     * The appear-phase return and both despawn returns also skip updateRotation and the expiry
     * counter, so during those ticks only super runs.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Everything in this block depends on the summoner or spawns particles and runs only when
        // f_46443_ is false; the rotation and timer code after it runs on every side.
        if (!this.m_9236_().f_46443_) {
            // 出现动画阶段
            if (this.f_19804_.m_135370_(STATE) == STATE_APPEAR) {
                appearTimer++;
                if (appearTimer >= APPEAR_DURATION) {
                    this.f_19804_.m_135381_(STATE, STATE_IDLE);
                }
                return;
            }

            // 生命周期处理：有持续时间的消失逻辑
            if (!isPermanent() && this.f_19804_.m_135370_(STATE) != STATE_APPEAR) {
                lifespanTimer++;
                if (lifespanTimer >= temporaryLifespan && temporaryLifespan > 0) {
                    // 消失粒子效果
                    if (this.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123759_,
                                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                10,
                                0.3, 0.3, 0.3,
                                0.1);
                    }
                    this.m_146870_();
                    return;
                }

                // 消失前粒子效果
                if (temporaryLifespan > 0 && lifespanTimer > temporaryLifespan - 60) {
                    if (this.m_9236_() instanceof ServerLevel serverLevel && this.f_19797_ % 10 == 0) {
                        serverLevel.m_8767_(ParticleTypes.f_123762_,
                                this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                                1,
                                0.1, 0.1, 0.1,
                                0.0);
                    }
                }
            }

            // 常驻时的无目标1分钟消失逻辑
            if (isPermanent() && this.f_19804_.m_135370_(STATE) != STATE_APPEAR) {
                if (currentTarget == null || !currentTarget.m_6084_()) {
                    noTargetTimer++;
                    // 无目标超过1分钟，消失
                    if (noTargetTimer >= NO_TARGET_TIMEOUT) {
                        if (this.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123759_,
                                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                    15,
                                    0.4, 0.4, 0.4,
                                    0.1);
                        }
                        this.m_146870_();
                        return;
                    }
                    // 消失前的警示粒子（无目标1000刻后开始）
                    else if (noTargetTimer > 1000 && this.f_19797_ % 10 == 0) {
                        if (this.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123762_,
                                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                                    2,
                                    0.2, 0.2, 0.2,
                                    0.0);
                        }
                    }
                } else {
                    // 有目标时重置无目标计时器
                    noTargetTimer = 0;
                }
            }

            // A summoner that cannot be resolved ends the fragment at once; this is also what
            // happens if the saved summoner UUID is not present after a load.
            LivingEntity summoner = this.getSummoner();
            if (summoner == null || !summoner.m_6084_()) {
                this.m_146870_();
                return;
            }

            // Both records are refreshed before updateTarget so target choice uses this tick's
            // data.
            if (summoner instanceof Player player) {
                updateLastAttackTarget(player);
            }

            // 更新召唤者最后攻击者
            updateSummonerLastAttacker();

            // 核心逻辑：先更新目标，再执行移动/攻击
            updateTarget();

            // 更新冷却
            if (attackCooldown > 0) {
                attackCooldown--;
                if (!this.f_19804_.m_135370_(IS_CHARGING) && !this.f_19804_.m_135370_(IS_RETURNING)) {
                    this.f_19804_.m_135381_(IS_RETURNING, true);
                }
            } else if (this.f_19804_.m_135370_(IS_RETURNING)) {
                this.f_19804_.m_135381_(IS_RETURNING, false);
            }

            // Dispatch: a running charge has priority. If not returning and off cooldown, the
            // fragment teleports when over 32 blocks from the summoner, then charges within 16
            // blocks, approaches farther targets, or follows the summoner without a target.
            // Otherwise it returns to the summoner. Because IS_RETURNING is cleared above, the
            // attack branch can start on the very tick the cooldown ends.
            if (this.f_19804_.m_135370_(IS_CHARGING)) {
                handleCharge();
            } else if (!this.f_19804_.m_135370_(IS_RETURNING) && attackCooldown <= 0) {
                double distanceToSummoner = this.m_20280_(summoner);
                if (distanceToSummoner > 1024.0) { // 32*32
                    teleportToSummoner(summoner);
                }

                LivingEntity target = this.currentTarget;
                if (target != null && target.m_6084_() && attackCooldown == 0) {
                    double distanceToTarget = this.m_20280_(target);

                    if (distanceToTarget <= (CHARGE_RANGE * CHARGE_RANGE)) {
                        startCharge(target);
                    } else {
                        moveTowardsTarget(target);
                    }
                } else {
                    followSummoner(summoner);
                }
            } else {
                returnToSummoner(summoner);
            }

            // Both corrections run after the movement mode and add to the velocity it set this
            // tick, so they must stay after the dispatch.
            checkIfStuck();
            // 维持飞行高度
            maintainFlyingHeight();
        }

        // Runs on both sides and reads only the current velocity, so the facing follows whatever
        // motion this side holds.
        updateRotation();

        // 目标存在时更新计时器
        if (currentTarget != null) {
            targetExpiryTimer++;
        } else {
            targetExpiryTimer = 0;
        }
    }

    // 设置是否常驻
    public void setPermanent(boolean permanent) {
        this.f_19804_.m_135381_(IS_PERMANENT, permanent);
    }

    public void setAbyssWhisper(boolean abyssWhisper) {
        this.abyssWhisper = abyssWhisper;
    }

    // 获取是否常驻
    public boolean isPermanent() {
        return this.f_19804_.m_135370_(IS_PERMANENT);
    }

    // 设置临时生命周期（单位：刻）
    public void setTemporaryLifespan(int lifespan) {
        this.temporaryLifespan = lifespan;
        this.lifespanTimer = 0;
    }

    /**
     * Within 3 blocks (9 squared) the velocity decays by 0.9 per tick, with a 1-in-20 chance of a
     * 0.2-speed nudge toward a point 1.5 blocks behind the summoner. Farther away, 40% of a
     * 0.5-speed pull is blended with 60% of the old velocity and aimed 1 block above the summoner,
     * capped at 0.8. Example from rest, summoner due +X and 2 blocks higher: x = 1 × 0.5 × 0.4 =
     * 0.2 and y = 2 × 0.08 × 0.4 = 0.064.
     */
    private void returnToSummoner(LivingEntity summoner) {
        double distanceToSummoner = this.m_20280_(summoner);

        if (distanceToSummoner <= 9.0) { // 3 格内盘旋/停歇
            Vec3 currentVel = this.m_20184_();
            this.m_20256_(currentVel.m_82490_(0.9));

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }

            // 随机盘旋
            if (this.f_19796_.m_188503_(20) == 0) {
                Vec3 behindPos = getPositionBehindSummoner(summoner, 1.5);
                Vec3 toTarget = behindPos.m_82546_(this.m_20182_());
                if (toTarget.m_82553_() > 0.3) {
                    this.m_20256_(toTarget.m_82541_().m_82490_(0.2));

                    if (this.m_9236_() instanceof ServerLevel) {
                        this.m_217006_(
                                this.m_20185_(),
                                this.m_20186_(),
                                this.m_20189_());
                    }
                }
            }

        } else {
            Vec3 direction = summoner.m_20182_()
                    .m_82546_(this.m_20182_())
                    .m_82541_();

            double speed = 0.5;

            double targetY = summoner.m_20186_() + 1.0;
            double yDiff = targetY - this.m_20186_();

            Vec3 currentVel = this.m_20184_();
            Vec3 newVel = new Vec3(
                    direction.f_82479_ * speed * 0.4 + currentVel.f_82479_ * 0.6,
                    (yDiff * 0.08) * 0.4 + currentVel.f_82480_ * 0.6,
                    direction.f_82481_ * speed * 0.4 + currentVel.f_82481_ * 0.6);

            double maxSpeed = 0.8;
            if (newVel.m_82553_() > maxSpeed) {
                newVel = newVel.m_82541_().m_82490_(maxSpeed);
            }

            this.m_20256_(newVel);

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }
        }

        this.m_21391_(summoner, 30.0F, 30.0F);
    }

    /**
     * The target position is captured, but handleCharge overwrites it every tick; the initial
     * velocity is the full 1.5 toward where the target stands now.
     */
    private void startCharge(LivingEntity target) {
        this.f_19804_.m_135381_(IS_CHARGING, true);
        this.f_19804_.m_135381_(STATE, STATE_ATTACK);
        this.chargeTarget = target;
        this.chargeTargetPos = target.m_20182_(); // 直接记录目标当前位置
        this.chargeTicks = 0;

        // 初始方向
        Vec3 direction = target.m_20182_()
                .m_82546_(this.m_20182_())
                .m_82541_();

        // 设定冲刺速度
        Vec3 velocity = direction.m_82490_(CHARGE_SPEED);
        this.m_20256_(velocity);

        if (this.m_9236_() instanceof ServerLevel) {
            this.m_217006_(
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_());
        }
    }

    /**
     * Each tick re-aims the full 1.5 speed at the target's current position plus 0.05 upward, so
     * the path curves with a moving target. A dead or lost target ends the charge with no
     * cooldown, so the next tick may charge something else.
     */
    private void handleCharge() {
        chargeTicks++;

        if (chargeTarget != null && chargeTarget.m_6084_()) {
            // 持续追踪最新位置
            chargeTargetPos = chargeTarget.m_20182_();

            // 冲刺朝向目标
            this.m_21391_(chargeTarget, 30.0F, 30.0F);

            // 命中判定
            if (this.m_20280_(chargeTarget) < 1.5) { // 距离平方小于 1.5 即命中
                dealChargeDamage();
                endCharge(true);
                return;
            }

            // 冲刺超时结束
            if (chargeTicks >= CHARGE_DURATION) {
                endCharge(false);
                return;
            }

            // 每 tick 轻微调整方向，形成弧线追击
            Vec3 direction = chargeTargetPos
                    .m_82546_(this.m_20182_())
                    .m_82541_();

            Vec3 currentVel = this.m_20184_();

            Vec3 newVel = direction.m_82490_(CHARGE_SPEED);

            this.m_20334_(
                    newVel.f_82479_,
                    newVel.f_82480_ + 0.05, // 保持微微上浮
                    newVel.f_82481_);

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }
        } else {
            // 目标丢失立即结束
            endCharge(false);
        }
    }

    /**
     * Healing is only triggered when m_6469_ reports the damage as applied. The knockback of 0.8
     * horizontal and 0.3 vertical, and the reset of f_19802_, happen even when the damage was
     * refused.
     */
    private void dealChargeDamage() {
        if (chargeTarget != null && chargeTarget.m_6084_()) {
            double actualDamage = getActualChargeDamage();

            DamageSource damageSource = this.m_269291_().m_269333_(this);
            if (chargeTarget.m_6469_(damageSource, (float) actualDamage)) {
                DistortedMemoryMagicEffects.healOwnerOnHit(getSummoner(), abyssWhisper);
            }

            // 击退
            Vec3 knockback = chargeTarget.m_20182_()
                    .m_82546_(this.m_20182_())
                    .m_82541_()
                    .m_82490_(0.8);

            chargeTarget.m_20334_(
                    knockback.f_82479_,
                    0.3,
                    knockback.f_82481_);

            // 清除目标的无敌时间
            chargeTarget.f_19802_ = 0;
        }
    }

    /**
     * Velocity is zeroed in both cases. A miss sets no cooldown, so a target still within 16
     * blocks is charged again on the next tick. A hit sets 60 to 80 ticks of cooldown and starts
     * the return.
     */
    private void endCharge(boolean hit) {
        this.f_19804_.m_135381_(IS_CHARGING, false);
        this.f_19804_.m_135381_(STATE, STATE_IDLE);
        this.chargeTarget = null;
        this.chargeTargetPos = null;

        // 命中后设置冷却（2秒 + 1~2秒随机额外时间）
        // 并设置为返回状态，直到冷却结束
        if (hit) {
            int extraCooldown = ATTACK_COOLDOWN_EXTRA_MIN + this.f_19796_.m_188503_(ATTACK_COOLDOWN_EXTRA_MAX - ATTACK_COOLDOWN_EXTRA_MIN + 1);
            this.attackCooldown = ATTACK_COOLDOWN_BASE + extraCooldown; // 2秒 + 随机额外时间
            this.f_19804_.m_135381_(IS_RETURNING, true); // 标记为正在返回
        }

        this.m_20256_(Vec3.f_82478_);

        if (this.m_9236_() instanceof ServerLevel) {
            this.m_217006_(
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_());
        }
    }

    /**
     * Used only for targets beyond CHARGE_RANGE. 30% of a 0.4-speed pull is blended with 70% of
     * the old velocity, adding 0.03 upward per tick, and the result is capped at 0.6.
     */
    private void moveTowardsTarget(LivingEntity target) {
        Vec3 direction = target.m_20182_()
                .m_82546_(this.m_20182_())
                .m_82541_();

        double speed = 0.4;

        // 飞行移动逻辑：平滑上升至目标高度
        Vec3 currentVel = this.m_20184_();
        Vec3 newVel = new Vec3(
                direction.f_82479_ * speed * 0.3 + currentVel.f_82479_ * 0.7,
                (direction.f_82480_ * speed + 0.1) * 0.3 + currentVel.f_82480_ * 0.7, // 向上飞行
                direction.f_82481_ * speed * 0.3 + currentVel.f_82481_ * 0.7);

        double maxSpeed = 0.6;
        if (newVel.m_82553_() > maxSpeed) {
            newVel = newVel.m_82541_().m_82490_(maxSpeed);
        }

        this.m_20256_(newVel);

        if (this.m_9236_() instanceof ServerLevel) {
            this.m_217006_(
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_());
        }

        this.m_21391_(target, 30.0F, 30.0F);
    }

    /**
     * The teleport check repeats the one in the tick loop so this method also works when called on
     * its own. From the tick loop it runs only when there is no live target, so the early return
     * below does not fire there.
     */
    private void followSummoner(LivingEntity summoner) {
        double distanceToSummoner = this.m_20280_(summoner);

        if (distanceToSummoner > 1024.0) { // 32*32
            teleportToSummoner(summoner);
            return;
        }

        if (currentTarget != null && currentTarget.m_6084_() && attackCooldown == 0) {
            return;
        }

        // The fast mode blends 30% of a 0.35-speed pull with 70% of the old velocity and has no
        // speed cap. The idle mode decays velocity by 0.95 per tick and sometimes nudges toward a
        // spot 2 to 3 blocks behind the summoner, with up to ±0.5 of vertical jitter.
        if (distanceToSummoner > 25.0 || stuckCounter > 10) { // 距离召唤者>5格或卡住10tick
            // 快速移动逻辑
            Vec3 direction = summoner.m_20182_()
                    .m_82546_(this.m_20182_())
                    .m_82541_();

            double speed = 0.35;

            // 飞行移动逻辑：调整高度与召唤者对齐
            double targetY = summoner.m_20186_() + 1.0;
            double yDiff = targetY - this.m_20186_();

            Vec3 currentVel = this.m_20184_();
            Vec3 newVel = new Vec3(
                    direction.f_82479_ * speed * 0.3 + currentVel.f_82479_ * 0.7,
                    (yDiff * 0.05) * 0.3 + currentVel.f_82480_ * 0.7,
                    direction.f_82481_ * speed * 0.3 + currentVel.f_82481_ * 0.7);

            this.m_20256_(newVel);

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }
        } else {
            // 正常跟随逻辑
            Vec3 currentVel = this.m_20184_();
            this.m_20256_(currentVel.m_82490_(0.95));

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }

            // 随机微调
            if (this.f_19796_.m_188503_(20) == 0) {
                double radius = 2.0 + this.f_19796_.m_188500_() * 1.0;
                Vec3 behindPos = getPositionBehindSummoner(summoner, radius);

                behindPos = behindPos.m_82520_(
                        0.0,
                        this.f_19796_.m_188500_() * 1.0 - 0.5,
                        0.0);

                Vec3 toTarget = behindPos.m_82546_(this.m_20182_());
                if (toTarget.m_82553_() > 0.3) {
                    this.m_20256_(toTarget.m_82541_().m_82490_(0.18));

                    if (this.m_9236_() instanceof ServerLevel) {
                        this.m_217006_(
                                this.m_20185_(),
                                this.m_20186_(),
                                this.m_20189_());
                    }
                }
            }
        }

        this.m_21391_(summoner, 30.0F, 30.0F);
    }

    /**
     * For yaw 90, behindAngle is 270, so offsetX = -sin(270°) × distance = +distance and offsetZ =
     * cos(270°) × distance = 0.
     */
    private Vec3 getPositionBehindSummoner(LivingEntity summoner, double distance) {
        // For yaw 0, behindAngle is 180, so the offset is (0, -distance) on X and Z. The point is
        // always 1 block above the summoner's Y.
        float yaw = summoner.m_146908_();
        float behindAngle = yaw + 180.0F;

        double rad = Math.toRadians(behindAngle);
        double offsetX = -Math.sin(rad) * distance;
        double offsetZ = Math.cos(rad) * distance;

        return new Vec3(
                summoner.m_20185_() + offsetX,
                summoner.m_20186_() + 1.0,
                summoner.m_20189_() + offsetZ);
    }

    /**
     * First tries the point 2 blocks behind the summoner. Then, in each of 10 iterations,
     * including the first one if that point fails, it tries a random spot 2 to 4 blocks from the
     * summoner and 1 block above it. A spot is accepted only if both its block and the one above
     * pass m_46859_. If no candidate passes, the fragment stays where it is.
     */
    private void teleportToSummoner(LivingEntity summoner) {
        for (int i = 0; i < 10; i++) {
            if (i == 0) {
                Vec3 behindPos = getPositionBehindSummoner(summoner, 2.0);
                BlockPos pos = BlockPos.m_274446_(behindPos);
                if (this.m_9236_().m_46859_(pos) && this.m_9236_().m_46859_(pos.m_7494_())) {
                    this.m_6021_(behindPos.f_82479_, behindPos.f_82480_, behindPos.f_82481_);
                    this.m_20256_(Vec3.f_82478_);

                    if (this.m_9236_() instanceof ServerLevel) {
                        this.m_217006_(
                                behindPos.f_82479_,
                                behindPos.f_82480_,
                                behindPos.f_82481_);
                    }
                    return;
                }
            }

            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 2.0 + this.f_19796_.m_188500_() * 2.0;
            double x = summoner.m_20185_() + Math.cos(angle) * distance;
            double z = summoner.m_20189_() + Math.sin(angle) * distance;
            double y = summoner.m_20186_() + 1.0;

            BlockPos pos = BlockPos.m_274561_(x, y, z);
            if (this.m_9236_().m_46859_(pos) && this.m_9236_().m_46859_(pos.m_7494_())) {
                this.m_6021_(x, y, z);
                this.m_20256_(Vec3.f_82478_);

                if (this.m_9236_() instanceof ServerLevel) {
                    this.m_217006_(x, y, z);
                }
                break;
            }
        }
    }

    /**
     * Counts consecutive ticks where the fragment moved under 0.05 blocks while its squared
     * velocity exceeds 0.01 (speed above 0.1). On the 9th such tick it adds 0.1 upward and resets
     * the count, so the counter never exceeds 8 between calls.
     */
    private void checkIfStuck() {
        Vec3 currentPos = this.m_20182_();
        double moveDistance = currentPos.m_82554_(this.lastPosition);

        if (moveDistance < 0.05 && this.m_20184_().m_82556_() > 0.01) {
            this.stuckCounter++;
        } else {
            this.stuckCounter = 0;
        }

        this.lastPosition = currentPos;

        if (this.stuckCounter > 8) {
            Vec3 currentVel = this.m_20184_();
            this.m_20256_(currentVel.m_82520_(0.0, 0.1, 0.0));

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }

            this.stuckCounter = 0;
        }
    }

    /**
     * 维持飞行高度，贴近目标或召唤者
     */
    private void maintainFlyingHeight() {
        LivingEntity target = this.currentTarget;
        LivingEntity summoner = this.getSummoner();

        // 如果有目标，维持与目标相近的高度
        if (target != null && !this.f_19804_.m_135370_(IS_CHARGING)) {
            double targetY = target.m_20186_();
            double currentY = this.m_20186_();
            double yDiff = targetY - currentY;

            // 如果高度差超过1.5格，调整高度
            if (Math.abs(yDiff) > 1.5) {
                Vec3 currentVel = this.m_20184_();
                double yAdjust = Math.min(0.1, yDiff * 0.05); // 平滑调整
                this.m_20256_(currentVel.m_82520_(0.0, yAdjust, 0.0));

                if (this.m_9236_() instanceof ServerLevel) {
                    this.m_217006_(
                            this.m_20185_(),
                            this.m_20186_(),
                            this.m_20189_());
                }
            }
        }
        // 没有目标时，维持召唤者上方1格的高度
        else if (summoner != null && !this.f_19804_.m_135370_(IS_CHARGING)) {
            double targetY = summoner.m_20186_() + 1.0;
            double currentY = this.m_20186_();
            double yDiff = targetY - currentY;

            // 如果高度差超过0.5格，调整高度
            if (Math.abs(yDiff) > 0.5) {
                Vec3 currentVel = this.m_20184_();
                double yAdjust = Math.min(0.05, yDiff * 0.03); // 更小的调整幅度
                this.m_20256_(currentVel.m_82520_(0.0, yAdjust, 0.0));

                if (this.m_9236_() instanceof ServerLevel) {
                    this.m_217006_(
                            this.m_20185_(),
                            this.m_20186_(),
                            this.m_20189_());
                }
            }
        }

        if (this.f_19862_) {
            // 如果碰到墙壁，稍微上升
            Vec3 currentVel = this.m_20184_();
            this.m_20256_(currentVel.m_82520_(0.0, 0.05, 0.0));

            if (this.m_9236_() instanceof ServerLevel) {
                this.m_217006_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_());
            }
        }
    }

    /**
     * Yaw is derived from horizontal motion. Moving along +Z gives atan2(1, 0) = 90°, minus 90, so
     * yaw 0. Motion with a squared length of 0.001 or less keeps the previous facing.
     */
    private void updateRotation() {
        Vec3 movement = this.m_20184_();
        if (movement.m_82556_() > 0.001) {
            float yaw = (float) (Math.atan2(movement.f_82481_, movement.f_82479_) * 180.0 / Math.PI) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
    }

    /**
     * A single controller with a 5-tick transition; all choices are made in animationHandler.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main_controller", 5, this::animationHandler));
    }

    /**
     * Checked in this order: appear first, then IS_CHARGING, otherwise idle. Because these all
     * read synced data, the animation matches the server state on clients.
     */
    private <T extends GeoAnimatable> PlayState animationHandler(AnimationState<T> state) {
        if (this.f_19804_.m_135370_(STATE) == STATE_APPEAR) {
            state.getController().setAnimation(RawAnimation.begin().thenPlay("appear"));
        } else if (this.f_19804_.m_135370_(IS_CHARGING)) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("attack"));
        } else {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Restarting the appear phase also suspends all server behavior for the next 50 ticks, because
     * the tick loop returns early while STATE is APPEAR.
     */
    public void setAppearing() {
        this.f_19804_.m_135381_(STATE, STATE_APPEAR);
        this.appearTimer = 0;
    }

    /**
     * The argument is ignored; the current f_19797_ value is returned.
     */
    public double getTick(Object entity) {
        return this.f_19797_;
    }

    /**
     * Damage whose source entity is the summoner is refused before the type checks, as is any
     * source of the four listed damage types; everything else goes to super unchanged.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity sourceEntity = source.m_7639_();
        if (sourceEntity instanceof LivingEntity attacker) {
            LivingEntity summoner = this.getSummoner();
            if (attacker == summoner) {
                return false;
            }
        }

        if (source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268631_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268612_)) {
            return false;
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Every effect is refused, whatever its source.
     */
    @Override
    public boolean m_147207_(MobEffectInstance effectInstance, @Nullable Entity entity) {
        return false;
    }

    @Override
    public void m_20242_(boolean noGravity) {
        super.m_20242_(noGravity);
        this.f_19794_ = true; // 保持无物理碰撞
    }

    /**
     * Skipped only for the summoner, so the fragment does not push its own summoner while hovering
     * close behind it.
     */
    @Override
    public void m_7334_(Entity entity) {
        if (entity != this.getSummoner()) {
            super.m_7334_(entity);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_7341_(Entity entity) {
        return false;
    }

    /**
     * The seconds argument is ignored. This and m_20095_ both route through m_7311_, whose
     * override always passes 0 to super, so no caller can set a non-zero value.
     */
    @Override
    public void m_20254_(int seconds) {
        this.m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        this.m_7311_(0);
    }

    public int m_20094_() {
        return 0;
    }

    protected SoundEvent m_7975_(DamageSource damageSource) {
        return null;
    }

    public boolean m_6087_() {
        return false;
    }

    /**
     * Only the fields written here survive a save. The cooldown, charge state, appearTimer,
     * noTargetTimer and the last-attack-target map restart from their field defaults on load.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The summoner is saved by UUID, since integer ids are reassigned on load; getSummoner
        // resolves it again. If it no longer resolves to a LivingEntity, the tick loop ends the
        // fragment.
        if (this.summonerUUID != null) {
            tag.m_128362_("SummonerUUID", this.summonerUUID);
        }
        tag.m_128379_("IsPermanent", isPermanent()); // 保存永久状态
        tag.m_128405_("TemporaryLifespan", temporaryLifespan); // 保存临时生命周期
        tag.m_128405_("LifespanTimer", lifespanTimer); // 保存生存计时器
        tag.m_128379_("AbyssWhisper", abyssWhisper);

        if (this.currentTarget != null) {
            tag.m_128362_("CurrentTargetUUID", this.currentTarget.m_20148_());
        }
        tag.m_128405_("TargetExpiryTimer", this.targetExpiryTimer);
        tag.m_128405_("LastTargetSwitchTick", this.lastTargetSwitchTick);

        // 保存攻击者记录
        if (this.lastAttackerUUID != null) {
            tag.m_128362_("LastAttackerUUID", this.lastAttackerUUID);
        }
        tag.m_128405_("LastAttackerTick", this.lastAttackerTick);
        // Stored so the load code can shift the saved tick stamps by how far f_19797_ differs at
        // load time.
        tag.m_128405_("SavedTickCount", this.f_19797_);
    }

    /**
     * SummonerUUID is only stored here, because the summoner may not exist yet. getSummoner
     * resolves it later, and the tick loop removes the fragment if it cannot.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("SummonerUUID")) {
            this.summonerUUID = tag.m_128342_("SummonerUUID");
        }
        if (tag.m_128441_("IsPermanent")) {
            setPermanent(tag.m_128471_("IsPermanent")); // 读取永久状态
        }
        this.abyssWhisper = tag.m_128471_("AbyssWhisper");
        if (tag.m_128441_("TemporaryLifespan")) {
            this.temporaryLifespan = tag.m_128451_("TemporaryLifespan"); // 读取临时生命周期
        }
        if (tag.m_128441_("LifespanTimer")) {
            this.lifespanTimer = tag.m_128451_("LifespanTimer"); // 读取生存计时器
        }

        // The target is only restored if it is already in the ServerLevel when this runs;
        // otherwise the fragment starts with no target and picks one through updateTarget.
        if (tag.m_128441_("CurrentTargetUUID") && this.m_9236_() instanceof ServerLevel serverLevel) {
            UUID targetUUID = tag.m_128342_("CurrentTargetUUID");
            Entity entity = serverLevel.m_8791_(targetUUID);
            if (entity instanceof LivingEntity livingTarget) {
                this.currentTarget = livingTarget;
                this.m_6710_(livingTarget);
            }
        }
        if (tag.m_128441_("TargetExpiryTimer")) {
            this.targetExpiryTimer = tag.m_128451_("TargetExpiryTimer");
        }
        // Example: saved counter 5000 and lastAttackerTick 4950; if f_19797_ reads 0 at load, the
        // offset is -5000 and the stamp becomes -50, so it is still 50 ticks old. Without a saved
        // counter the offset is 0.
        int tickOffset = tag.m_128441_("SavedTickCount") ? this.f_19797_ - tag.m_128451_("SavedTickCount") : 0;
        if (tag.m_128441_("LastTargetSwitchTick")) {
            this.lastTargetSwitchTick = tag.m_128451_("LastTargetSwitchTick") + tickOffset;
        }

        // 加载攻击者记录
        if (tag.m_128441_("LastAttackerUUID")) {
            this.lastAttackerUUID = tag.m_128342_("LastAttackerUUID");
        }
        if (tag.m_128441_("LastAttackerTick")) {
            this.lastAttackerTick = tag.m_128451_("LastAttackerTick") + tickOffset;
        }
    }
}
