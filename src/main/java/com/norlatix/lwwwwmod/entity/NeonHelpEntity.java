/*
 * Implements a tameable companion mob whose server tick runs a small state machine: normal, a
 * timed transformation, and an enhanced state that times out, during which it may cast a healing
 * skill and summon bees at its target. Owner attacks drive the transitions: checkOwnerAttackStatus
 * spots a new owner hit, retargets and starts the transformation, then the state switch in the
 * tick advances the timers. State lives in synched entity data, so the GeckoLib controller can
 * pick the matching clip on the client. On death the mob is replaced by a NeonRevengeEntity, may
 * explode first, and discards its bees; timers and bee UUIDs round-trip through NBT.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * All timers and bookkeeping fields below are changed only from server-side code paths; clients
 * see only the four synched values.
 */
public class NeonHelpEntity extends TamableAnimal implements GeoEntity {

    // 动画缓存
    private final AnimatableInstanceCache cache;

    // 实体状态常量
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(NeonHelpEntity.class, EntityDataSerializers.f_135028_);

    /**
     * DATA_TRANSFORMING and DATA_ENHANCED mirror DATA_STATE values 1 and 2; every transition sets
     * the int and the matching flags together, and the animation controller reads the flags rather
     * than the int.
     */
    private static final EntityDataAccessor<Boolean> DATA_TRANSFORMING =
            SynchedEntityData.m_135353_(NeonHelpEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_ENHANCED =
            SynchedEntityData.m_135353_(NeonHelpEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Casting is tracked apart from DATA_STATE; it only starts from the enhanced handler, and
     * revertToNormal clears it.
     */
    private static final EntityDataAccessor<Boolean> DATA_SKILL_CASTING =
            SynchedEntityData.m_135353_(NeonHelpEntity.class, EntityDataSerializers.f_135035_);

    // 状态枚举
    private static final int STATE_NORMAL = 0;        // 普通状态
    /**
     * The tick switch handles only 1 and 2; at 0 no per-state handler runs.
     */
    private static final int STATE_TRANSFORMING = 1;  // 变身中
    private static final int STATE_ENHANCED = 2;      // 变身后的增强状态

    // 动画时长
    private static final int TRANSFORM_DURATION = 90;      // 变身动画持续时间
    /**
     * All durations are in ticks at 20 per second; the enhanced timeout counts only ticks spent
     * neither sitting nor casting, so the real enhanced span can exceed 20 seconds.
     */
    private static final int ENHANCED_TIMEOUT = 400;       // 增强状态持续时间（20秒）
    private static final int SKILL_COOLDOWN = 300;         // 技能冷却时间（15秒）
    private static final int SKILL_CAST_DURATION = 45;     // 技能施法动画时长
    /**
     * The heal fires when skillCastTimer, counting down from 45, reaches 45 - 30 = 15, i.e. 30
     * ticks into the cast.
     */
    private static final int SKILL_HEAL_TIME = 30;         // 技能生效治疗的时间点

    // 召唤蜜蜂计时器
    private static final int BEE_SUMMON_INTERVAL = 100; // 5秒 = 100刻

    // 计时器
    private int transformTimer = 0;
    /**
     * Counts up from 0 while enhanced, and drops back to 0 whenever the owner lands a new hit.
     */
    private int enhancedTimeoutTimer = 0;
    /**
     * Holds the owner's last-hurt-mob value seen so far; a larger value reported by the owner
     * marks a new attack.
     */
    private int lastHurtMobTimestamp = 0; // 用于记录主人最后攻击时间
    private int skillCooldownTimer = 0;
    private int skillCastTimer = 0;
    /**
     * Counts down; at 0 the next tick with a live target runs the summon check.
     */
    private int beeSummonTimer = 0; // 召唤蜜蜂的计时器

    // 记录被谁击杀，用于确定是否触发特殊行为
    private UUID killerUUID;

    // 召唤的蜜蜂列表
    private final List<UUID> summonedBees = new ArrayList<>();

    // 用于跟踪野生状态下的目标
    private UUID currentWildTargetUUID;
    /**
     * A wild mob stops summoning for a target once this reaches 2, i.e. after 4 bees.
     */
    private int beeSummonCountForCurrentTarget = 0; // 当前野生目标已召唤蜜蜂的次数

    // 动画常量定义
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation SLEEP_ANIM = RawAnimation.begin().thenLoop("sleep");
    private static final RawAnimation IDLE_2_ANIM = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation MOVE_2_ANIM = RawAnimation.begin().thenLoop("move_2");
    /**
     * Unlike the looping clips, CHANGE_ANIM and SKILL_2_ANIM play once; the controller keeps
     * selecting them for as long as their flag stays set.
     */
    private static final RawAnimation CHANGE_ANIM = RawAnimation.begin().thenPlay("change");
    private static final RawAnimation SKILL_2_ANIM = RawAnimation.begin().thenPlay("skill_2");

    public NeonHelpEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        // Each instance gets its own animation cache, returned by getAnimatableInstanceCache.
        this.cache = GeckoLibUtil.createInstanceCache(this);
    }

    /**
     * Registers defaults for the four synched keys; the getters below read these, so every key
     * must be registered here before any get or set.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, STATE_NORMAL);
        this.f_19804_.m_135372_(DATA_TRANSFORMING, false);
        this.f_19804_.m_135372_(DATA_ENHANCED, false);
        this.f_19804_.m_135372_(DATA_SKILL_CASTING, false);
    }

    /**
     * Base attributes: 20 health, 0.25 movement speed and zero attack, so the mob's offense comes
     * only from bees and the weakness skill.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 0.0); // 默认没有攻击力
    }

    /**
     * Lower priority numbers are considered first; fleeing (5) ranks below wandering (4).
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SitWhenOrderedToGoal(this));
        this.f_21345_.m_25352_(3, new FollowOwnerGoal(this, 1.0, 10.0F, 2.0F, false));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(5, new AvoidTargetGoal(this, 1.5, 12.0F));
        // Both look goals are wrapped so they neither start nor continue while sitting or casting,
        // keeping the head still during the sleep and skill clips.
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override
            public boolean m_8036_() {
                return !NeonHelpEntity.this.m_21825_() && !NeonHelpEntity.this.isSkillCasting() && super.m_8036_();
            }
            @Override
            public boolean m_8045_() {
                return !NeonHelpEntity.this.m_21825_() && !NeonHelpEntity.this.isSkillCasting() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return !NeonHelpEntity.this.m_21825_() && !NeonHelpEntity.this.isSkillCasting() && super.m_8036_();
            }
            @Override
            public boolean m_8045_() {
                return !NeonHelpEntity.this.m_21825_() && !NeonHelpEntity.this.isSkillCasting() && super.m_8045_();
            }
        });
    }

    @Override
    public void m_8119_() {
        // Tick order matters: the owner check runs first, so a new owner hit can set the target
        // and start the transformation, and the switch then decrements the fresh 90-tick timer in
        // the same tick.
        super.m_8119_();

        // Clients only run the superclass tick; they learn the state through synched data.
        if (!this.m_9236_().m_5776_()) {
            // 检查主人状态
            checkOwnerAttackStatus();

            // 处理不同状态的逻辑
            switch (getState()) {
                case STATE_TRANSFORMING:
                    handleTransformingState();
                    break;
                case STATE_ENHANCED:
                    handleEnhancedState();
                    break;
            }

            // 更新技能冷却
            if (skillCooldownTimer > 0) {
                skillCooldownTimer--;
            }

            // 更新技能施法状态
            if (isSkillCasting()) {
                handleSkillCasting();
            }

            // 处理蜜蜂召唤逻辑
            handleTargetAndBeeSummon();
        }
    }

    /**
     * 处理目标选择和蜜蜂召唤逻辑
     */
    private void handleTargetAndBeeSummon() {
        // 如果驯化且处于睡眠状态，则不进行任何目标选择或蜜蜂召唤
        if (this.m_21824_() && this.m_21825_()) {
            // While tamed and sitting, the target, timer and counts are left untouched, so
            // summoning resumes where it stopped once the mob stands.
            return; // 直接返回，不执行任何后续逻辑
        }

        // With a live target, a zero timer triggers a check and is reset to 100; it then takes 100
        // ticks to count back to 0, so checks run every 101 ticks, and the first runs at once
        // because losing a target zeroes the timer.
        LivingEntity target = this.m_5448_();

        if (target != null && target.m_6084_()) {
            // 如果目标是新的野生目标，重置召唤蜜蜂次数
            if (!this.m_21824_() && (currentWildTargetUUID == null || !currentWildTargetUUID.equals(target.m_20148_()))) {
                currentWildTargetUUID = target.m_20148_();
                beeSummonCountForCurrentTarget = 0;
            }

            // 蜜蜂召唤计时器
            if (beeSummonTimer > 0) {
                beeSummonTimer--;
            } else {
                // 限制野生状态下的召唤次数
                boolean canSummonBees = true;
                // Example: a wild mob summons at ticks 0 and 101 for one target; at tick 202 the
                // count is 2 and no bees appear until the target changes.
                if (!this.m_21824_() && beeSummonCountForCurrentTarget >= 2) {
                    canSummonBees = false;
                }

                // 驯化状态下只有增强状态下才能召唤蜜蜂
                if (this.m_21824_() && this.getCurrentState() != STATE_ENHANCED) {
                    canSummonBees = false;
                }

                if (canSummonBees) {
                    summonBeesNearTarget(target);
                    beeSummonTimer = BEE_SUMMON_INTERVAL; // 重置计时器
                    if (!this.m_21824_()) {
                        beeSummonCountForCurrentTarget++;
                    }
                } else {
                    beeSummonTimer = BEE_SUMMON_INTERVAL; // 即使不召唤，也要重置计时器，以便下次再检查
                }
            }
        } else {
            // 如果没有目标或目标失效，清除目标相关的蜜蜂召唤逻辑
            this.m_6710_(null);
            // Zeroing the timer means the next valid target gets an immediate summon check; a
            // tamed mob keeps its wild bookkeeping untouched here.
            beeSummonTimer = 0; // 重置召唤计时器
            if (!this.m_21824_()) {
                currentWildTargetUUID = null; // 清除野生目标UUID
                beeSummonCountForCurrentTarget = 0; // 重置野生召唤次数
            }
        }
    }

    /**
     * 召唤蜜蜂在目标周围
     */
    private void summonBeesNearTarget(LivingEntity target) {
        // Bees can only be created and added on a server level; elsewhere the call does nothing.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 每次召唤2只蜜蜂
        for (int i = 0; i < 2; i++) {
            // Each call adds two bees, both recorded in summonedBees for later cleanup.
            Bee bee = new Bee(EntityType.f_20550_, serverLevel);

            // 设置蜜蜂的位置在目标周围随机位置
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 4.0; // 在目标周围4格范围内随机偏移
            // Each offset lies in [-2, 2); the int cast truncates toward zero, giving -1 for [-2,
            // -1], 0 for (-1, 1) and 1 for [1, 2), so half of all draws land on the target's own
            // column.
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            BlockPos spawnPos = target.m_20183_().m_7918_((int) offsetX, 0, (int) offsetZ);

            // 确保位置安全（空气方块）
            spawnPos = findSafeSpawnPosition(serverLevel, spawnPos);

            // Centers the bee on the chosen block's x and z, at the block's floor height.
            bee.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

            // 设置蜜蜂为成年体
            bee.m_146762_(0);
            // Health is set to the maximum after the age change.
            bee.m_21153_(bee.m_21233_());

            // 设置蜜蜂攻击目标
            bee.m_6710_(target);
            // The anger lasts 400 ticks (20 s) and is tied to the target's UUID as well as the
            // direct target.
            bee.m_7870_(400); // 设置20秒仇恨时间
            bee.m_6925_(target.m_20148_());

            // 增强蜜蜂属性
            if (bee.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
                // Only bees whose attribute map includes the affinity attribute get it set to 1;
                // others are left as they are.
                bee.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
            }

            // 给蜜蜂添加霓虹净化效果
            bee.m_7292_(new MobEffectInstance(EffectInit.NEON_CLEANSE.get(), -1, 0, false, false, false));

            // 将蜜蜂添加到世界中
            serverLevel.m_7967_(bee);

            // 记录召唤的蜜蜂UUID
            this.summonedBees.add(bee.m_20148_());
        }
    }

    /**
     * 清除所有召唤的蜜蜂
     */
    private void clearSummonedBees() {
        // Bees can only be looked up on a server level.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // UUIDs are gathered into a second list so summonedBees is not changed while being
        // iterated; every UUID is gathered, so the list ends up empty.
        List<UUID> toRemove = new ArrayList<>();
        for (UUID beeUUID : summonedBees) {
            // A UUID that no longer resolves in this level yields null, and that bee is forgotten
            // without being removed.
            Bee bee = (Bee) serverLevel.m_8791_(beeUUID);
            if (bee != null && bee.m_6084_()) {
                bee.m_146870_();
            }
            toRemove.add(beeUUID);
        }
        summonedBees.removeAll(toRemove);
    }

    /**
     * 查找安全的生成位置
     */
    private BlockPos findSafeSpawnPosition(ServerLevel level, BlockPos pos) {
        // A spot counts only if the block and the one above it are both air.
        if (level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) {
            return pos;
        }

        // 先向上查找附近安全的位置
        for (int i = 1; i <= 3; i++) {
            // Upward candidates are tried first; e.g. with pos and pos+1 solid but pos+2 and pos+3
            // air, i = 1 fails on pos+1 and i = 2 returns pos+2.
            BlockPos above = pos.m_6630_(i);
            if (level.m_46859_(above) && level.m_46859_(above.m_7494_())) {
                return above;
            }
        }
        // 再向下查找
        for (int i = 1; i <= 3; i++) {
            // Downward candidates are tried only after all three upward ones fail.
            BlockPos below = pos.m_6625_(i);
            if (level.m_46859_(below) && level.m_46859_(below.m_7494_())) {
                return below;
            }
        }
        return pos; // 如果找不到安全位置，就使用原始位置
    }

    /**
     * 重写死亡方法，处理特殊的死亡行为
     */
    @Override
    public void m_6667_(DamageSource damageSource) {
        // On the server the default death flow is replaced: record the killer, maybe explode,
        // clear bees, spawn the revenge entity, then discard this mob.
        if (!this.m_9236_().m_5776_()) {
            // 记录击杀者
            if (damageSource.m_7639_() instanceof LivingEntity killer) {
                // The killer's UUID decides, in summonNeonRevenge, how the revenge entity is
                // spawned.
                this.killerUUID = killer.m_20148_();

                // 如果是野生状态被攻击，针对攻击者
                if (!this.m_21824_()) {
                    this.m_6710_(killer);
                }
            }

            // 检查是否需要爆炸（根据驯化状态和霓虹亲和度）
            double neonAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null ? this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_() : 0.0;
            // A missing affinity attribute counts as 0, so a wild mob explodes unless its affinity
            // is above zero; tamed mobs never explode.
            boolean shouldExplode = !this.m_21824_() && neonAffinity <= 0.0;

            if (shouldExplode) {
                // The explosion is centered on the mob, uses strength 3, and names the mob as its
                // source.
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        3.0f, Level.ExplosionInteraction.MOB);
            }

            // 清除召唤的蜜蜂
            this.clearSummonedBees();

            // 在原地生成报仇实体
            this.summonNeonRevenge();

            // 移除自身
            this.m_146870_();
        }
    }

    /**
     * 生成霓虹报仇实体
     */
    private void summonNeonRevenge() {
        // The revenge entity is placed at this mob's exact coordinates.
        NeonRevengeEntity revenge = new NeonRevengeEntity(EntityRegister.NEON_REVENGE_ENTITY.get(), this.m_9236_());
        revenge.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());

        // 报仇实体的neon_affinity根据霓虹助战实体的状态确定
        double neonAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null ? this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_() : 0.0;
        // With affinity at or below zero the revenge entity's affinity is forced to 0; otherwise
        // it keeps its own value.
        if (neonAffinity <= 0.0 && revenge.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            revenge.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(0.0);
        }

        // 生成报仇实体后的行为，根据驯化状态和主人是否是击杀者区分
        if (!this.m_21824_()) {
            this.m_9236_().m_7967_(revenge);
        } else {
            // Tamed cases: no recorded killer, or the owner as killer, spawns a plain revenge
            // entity; any other killer spawns one aimed at that killer, and if the killer can't be
            // found in the level nothing is spawned.
            if (killerUUID != null) {
                Player owner = getOwnerAsPlayer();
                if (owner != null && killerUUID.equals(owner.m_20148_())) {
                    this.m_9236_().m_7967_(revenge);
                } else {
                    // The cast to ServerLevel holds because this method is reached only from the
                    // server branch of the death handler.
                    LivingEntity killer = (LivingEntity) ((ServerLevel)this.m_9236_()).m_8791_(killerUUID);
                    if (killer != null) {
                        revenge.setSpecialBehavior(killer);
                        this.m_9236_().m_7967_(revenge);
                    }
                }
            } else {
                this.m_9236_().m_7967_(revenge);
            }
        }
    }

    /**
     * 检查主人的攻击状态并触发相应行为
     */
    private void checkOwnerAttackStatus() {
        // Yields null on the client or when the owner is not a player in this level, which skips
        // all owner-driven behaviour.
        Player owner = getOwnerAsPlayer();
        if (owner != null && owner.m_6084_()) {
            // 检查主人是否攻击了生物
            if (owner.m_21215_() < lastHurtMobTimestamp) {
                lastHurtMobTimestamp = 0;
            }
            // Each rise in the owner's value is handled once, since the stored value catches up
            // right away.
            if (owner.m_21215_() > lastHurtMobTimestamp) {
                lastHurtMobTimestamp = owner.m_21215_();

                // 获取主人攻击的目标并反击
                LivingEntity ownerTarget = owner.m_21214_();
                // A sitting mob keeps its current target instead of taking the owner's.
                if (ownerTarget != null && ownerTarget.m_6084_() && !this.m_21825_()) {
                    this.m_6710_(ownerTarget);
                }

                // 如果已经是变身后的增强状态，则重置超时计时
                if (getCurrentState() == STATE_ENHANCED) {
                    // Each new owner hit while enhanced restarts the 400-tick timeout.
                    enhancedTimeoutTimer = 0;
                }

                // 触发变身（无论距离远近都允许变身）
                if (getCurrentState() == STATE_NORMAL && !isTransforming() && !isEnhanced() && !this.m_21825_()) {
                    // A transformation starts only from a clean normal state and never while
                    // sitting.
                    startTransformation();
                }
            }
        }

        // 检查增强状态是否超时
        if (getCurrentState() == STATE_ENHANCED && !this.m_21825_() && !isSkillCasting()) {
            // Counting pauses while sitting or casting, so 400 active ticks must pass before the
            // timeout.
            enhancedTimeoutTimer++;
            if (enhancedTimeoutTimer >= ENHANCED_TIMEOUT) { // 20秒后自动回到普通状态
                // The timeout also drops the target and clears the bees via revertToNormal.
                revertToNormal();
            }
        }

        // 处于睡眠状态时恢复为普通状态
        if (this.m_21825_() && this.getState() != STATE_NORMAL) {
            // Sitting forces normal from either other state, cancelling a transformation midway.
            revertToNormal();
        }
    }

    /**
     * 被攻击时的反应
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only wild mobs retaliate here; damage then applies as usual either way.
        if (!this.m_9236_().m_5776_() && !this.m_21824_()) {
            // 如果是野生状态被攻击，针对攻击者
            if (source.m_7639_() instanceof LivingEntity attacker) {
                this.m_6710_(attacker);
            }
        }

        return super.m_6469_(source, amount);
    }

    /**
     * 获取当前状态
     */
    public int getCurrentState() {
        // Public read access to the synched state for code outside the class.
        return this.getState();
    }

    /**
     * 获取是否处于增强状态
     */
    public boolean isInEnhancedState() {
        return this.isEnhanced();
    }

    // ================== 状态管理方法 ==================

    private void startTransformation() {
        // The state int and its flag are set together; stopping navigation and zeroing horizontal
        // velocity while keeping vertical velocity lets the mob still fall during the clip.
        this.setState(STATE_TRANSFORMING);
        this.setTransforming(true);
        this.transformTimer = TRANSFORM_DURATION;

        // 停止移动，专注于动画
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
    }

    private void handleTransformingState() {
        // Each tick decrements the timer and holds the mob still; the decrement that reaches 0
        // switches to enhanced and zeroes both the timeout and the cooldown, so a skill may be
        // cast right away.
        if (transformTimer > 0) {
            transformTimer--;

            // 在变身动画期间保持静止
            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);

            // 变身完成
            if (transformTimer <= 0) {
                this.setState(STATE_ENHANCED);
                this.setTransforming(false);
                this.setEnhanced(true);
                this.enhancedTimeoutTimer = 0;
                this.skillCooldownTimer = 0;
            }
        }
    }

    /**
     * Casting needs all three conditions; after each cast the 300-tick cooldown blocks this until
     * it runs out, and then the 1-in-200 roll gives an average wait of 200 ticks.
     */
    private void handleEnhancedState() {
        // 增强状态下偶尔施放技能
        if (!isSkillCasting() && skillCooldownTimer <= 0 && !this.m_21825_()) {
            // 随机触发技能释放（每刻0.5% 概率，即每秒约0.1次）
            if (this.f_19796_.m_188503_(200) == 0) {
                startSkillCasting();
            }
        }
    }

    /**
     * Like the transformation, casting freezes horizontal movement and stops the current path.
     */
    private void startSkillCasting() {
        this.setSkillCasting(true);
        this.skillCastTimer = SKILL_CAST_DURATION;

        // 停止移动，专注于技能
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
    }

    private void handleSkillCasting() {
        // Timeline: 45 at start, heal at 15, and at 0 the cast ends and the 300-tick cooldown
        // begins.
        if (skillCastTimer > 0) {
            skillCastTimer--;

            // 在施法动画期间保持静止
            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);

            // 施法开始后到达治疗时间点时生效治疗
            if (skillCastTimer == SKILL_CAST_DURATION - SKILL_HEAL_TIME) {
                performHealing();
            }

            // 技能施放完成
            if (skillCastTimer <= 0) {
                this.setSkillCasting(false);
                // The cooldown starts only when a cast finishes normally; revertToNormal zeroes it
                // instead.
                this.skillCooldownTimer = SKILL_COOLDOWN;
            }
        }
    }

    private void performHealing() {
        Player owner = getOwnerAsPlayer();
        // 256 is 16 squared, so the owner must be within 16 blocks; it is restored to full health
        // and then given a 400-tick effect at amplifier 2, i.e. level III.
        if (owner != null && owner.m_6084_() && this.m_20280_(owner) <= 256.0) {
            // 完全治疗主人
            owner.m_21153_(owner.m_21233_());

            // 给予主人抗性提升效果
            if (owner.m_21223_() >= owner.m_21233_()) {
                owner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 2));
            }
        }

        // 对当前目标施加虚弱效果
        LivingEntity target = this.m_5448_();
        // The same 16-block limit applies to the target, which gets a 200-tick effect at amplifier
        // 1, i.e. level II.
        if (target != null && target.m_6084_() && this.m_20280_(target) <= 256.0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
        }
    }

    private void revertToNormal() {
        // Resets all four synched values and every timer, cooldown included, drops the target and
        // clears the bees; wild bookkeeping is cleared only for an untamed mob.
        this.setState(STATE_NORMAL);
        this.setTransforming(false);
        this.setEnhanced(false);
        this.setSkillCasting(false);
        this.enhancedTimeoutTimer = 0;
        this.transformTimer = 0;
        this.skillCastTimer = 0;
        this.skillCooldownTimer = 0;
        this.m_6710_(null);

        // 清除召唤的蜜蜂
        clearSummonedBees();

        // 清除野生目标和召唤蜜蜂次数（如果未被驯化）
        if (!this.m_21824_()) {
            currentWildTargetUUID = null;
            beeSummonCountForCurrentTarget = 0;
        }
    }

    /**
     * 获取主人玩家实例
     */
    private Player getOwnerAsPlayer() {
        UUID ownerUUID = this.m_21805_();
        // Always null on the client and whenever no owner UUID is set.
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel) {
            return this.m_9236_().m_46003_(ownerUUID);
        }
        return null;
    }

    // ================== 数据同步方法 ==================

    private int getState() {
        // These wrappers go through the synched data; values set on the server reach tracking
        // clients.
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void setState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    private boolean isTransforming() {
        return this.f_19804_.m_135370_(DATA_TRANSFORMING);
    }

    private void setTransforming(boolean transforming) {
        this.f_19804_.m_135381_(DATA_TRANSFORMING, transforming);
    }

    private boolean isEnhanced() {
        return this.f_19804_.m_135370_(DATA_ENHANCED);
    }

    private void setEnhanced(boolean enhanced) {
        this.f_19804_.m_135381_(DATA_ENHANCED, enhanced);
    }

    /**
     * Public so the look-goal wrappers and the animation controller can query it.
     */
    public boolean isSkillCasting() {
        return this.f_19804_.m_135370_(DATA_SKILL_CASTING);
    }

    private void setSkillCasting(boolean casting) {
        this.f_19804_.m_135381_(DATA_SKILL_CASTING, casting);
    }

    // ================== 驯化系统 ==================

    @Override
    public boolean m_6898_(ItemStack stack) {
        // Only the single item compared here counts as food; interaction uses it both to tame and
        // to heal.
        return stack.m_41720_() == Items.f_151049_;
    }

    @Override
    public void m_21828_(Player player) {
        // Ownership is set before the server-only steps, which make the new pet sit at once and
        // drop any wild target.
        this.m_7105_(true);
        this.m_21816_(player.m_20148_());

        if (!this.m_9236_().f_46443_) {
            this.m_21839_(true);
            this.m_6710_(null);
            this.currentWildTargetUUID = null; // 驯化后清除野生目标
            this.beeSummonCountForCurrentTarget = 0; // 驯化后重置召唤次数
        }

        super.m_21828_(player);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        // The client only predicts: CONSUME when the interaction will be handled on the server,
        // PASS otherwise.
        if (this.m_9236_().f_46443_) {
            boolean flag = isOwnedBy(player) || this.m_21824_() ||
                    itemstack.m_150930_(Items.f_151049_) && !this.m_21824_();
            return flag ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        // 如果已驯服
        if (this.m_21824_()) {
            // Feeding a damaged tamed mob takes one item unless the player is in creative-style
            // instant-build mode, and heals 5 health.
            if (this.m_6898_(itemstack) && this.m_21223_() < this.m_21233_()) {
                if (!player.m_150110_().f_35937_) {
                    itemstack.m_41774_(1);
                }
                this.m_5634_(5.0F);
                return InteractionResult.SUCCESS;
            }

            // Any other interaction with a tamed mob toggles sitting, clears jumping, navigation
            // and target; a mob that now sits drops all enhanced or casting state.
            this.m_21839_(!this.m_21827_());
            this.f_20899_ = false;
            this.f_21344_.m_26573_();
            this.m_6710_(null);
            if (this.m_21825_()) { // 如果处于坐下姿态，则重置所有状态
                revertToNormal();
            }
            return InteractionResult.SUCCESS;
        }

        // 驯化逻辑
        if (itemstack.m_150930_(Items.f_151049_)) {
            if (!player.m_150110_().f_35937_) {
                itemstack.m_41774_(1);
            }

            // Taming succeeds with a 1-in-3 roll; event byte 7 on success and 6 on failure is
            // broadcast to clients.
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_21828_(player);
                this.m_9236_().m_7605_(this, (byte) 7);
            } else {
                this.m_9236_().m_7605_(this, (byte) 6);
            }
            return InteractionResult.SUCCESS;
        }

        // Any other interaction with a wild mob falls back to the superclass.
        return super.m_6071_(player, hand);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        // Saves all four synched values and every timer; UUID keys are written only when non-null.
        super.m_7380_(compound);
        compound.m_128405_("State", this.getState());
        compound.m_128379_("Transforming", this.isTransforming());
        compound.m_128379_("Enhanced", this.isEnhanced());
        compound.m_128379_("SkillCasting", this.isSkillCasting());
        compound.m_128405_("TransformTimer", this.transformTimer);
        compound.m_128405_("EnhancedTimeoutTimer", this.enhancedTimeoutTimer);
        compound.m_128405_("SkillCooldownTimer", this.skillCooldownTimer);
        compound.m_128405_("SkillCastTimer", this.skillCastTimer);
        compound.m_128405_("LastHurtMobTimestamp", this.lastHurtMobTimestamp);
        compound.m_128405_("BeeSummonTimer", this.beeSummonTimer);
        if (this.killerUUID != null) {
            compound.m_128362_("KillerUUID", this.killerUUID);
        }
        if (this.currentWildTargetUUID != null) {
            compound.m_128362_("CurrentWildTargetUUID", this.currentWildTargetUUID);
        }
        compound.m_128405_("BeeSummonCountForCurrentTarget", this.beeSummonCountForCurrentTarget);

        // 保存召唤的蜜蜂UUID列表
        if (!this.summonedBees.isEmpty()) {
            // n bees become 2n longs: the most significant bits at even indexes, the least
            // significant at odd ones.
            long[] beeUUIDs = new long[this.summonedBees.size() * 2];
            for (int i = 0; i < this.summonedBees.size(); i++) {
                UUID uuid = this.summonedBees.get(i);
                beeUUIDs[i * 2] = uuid.getMostSignificantBits();
                beeUUIDs[i * 2 + 1] = uuid.getLeastSignificantBits();
            }
            compound.m_128388_("SummonedBees", beeUUIDs);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // A tag lacking these keys loads as normal state with all timers and counts at 0.
        this.setState(compound.m_128451_("State"));
        this.setTransforming(compound.m_128471_("Transforming"));
        this.setEnhanced(compound.m_128471_("Enhanced"));
        this.setSkillCasting(compound.m_128471_("SkillCasting"));
        this.transformTimer = compound.m_128451_("TransformTimer");
        this.enhancedTimeoutTimer = compound.m_128451_("EnhancedTimeoutTimer");
        this.skillCooldownTimer = compound.m_128451_("SkillCooldownTimer");
        this.skillCastTimer = compound.m_128451_("SkillCastTimer");
        this.lastHurtMobTimestamp = compound.m_128451_("LastHurtMobTimestamp");
        this.beeSummonTimer = compound.m_128451_("BeeSummonTimer");
        // If a UUID key is absent, the field keeps its current value.
        if (compound.m_128403_("KillerUUID")) {
            this.killerUUID = compound.m_128342_("KillerUUID");
        }
        if (compound.m_128403_("CurrentWildTargetUUID")) {
            this.currentWildTargetUUID = compound.m_128342_("CurrentWildTargetUUID");
        }
        this.beeSummonCountForCurrentTarget = compound.m_128451_("BeeSummonCountForCurrentTarget");

        // 读取召唤的蜜蜂UUID列表
        this.summonedBees.clear();
        // Each pair of longs rebuilds one UUID, most significant half first, matching the save
        // order.
        if (compound.m_128441_("SummonedBees")) {
            long[] beeUUIDs = compound.m_128467_("SummonedBees");
            for (int i = 0; i < beeUUIDs.length; i += 2) {
                this.summonedBees.add(new UUID(beeUUIDs[i], beeUUIDs[i + 1]));
            }
        }
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // No offspring can be produced, and canMate below always refuses.
        return null;
    }

    @Override
    public boolean m_7848_(Animal otherAnimal) {
        return false;
    }

    // ================== 动画系统 ==================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 2 ticks and checks casting, then transforming, then sitting,
        // then movement; when enhanced, the moving and idle branches pick the _2 clips.
        controllers.add(new AnimationController<>(this, "controller", 2, state -> {
            if (isSkillCasting()) {
                return state.setAndContinue(SKILL_2_ANIM);
            } else if (isTransforming()) {
                return state.setAndContinue(CHANGE_ANIM);
            } else if (this.m_21825_()) {
                return state.setAndContinue(SLEEP_ANIM);
            } else if (state.isMoving()) {
                if (isEnhanced()) {
                    return state.setAndContinue(MOVE_2_ANIM);
                } else {
                    return state.setAndContinue(MOVE_ANIM);
                }
            } else {
                if (isEnhanced()) {
                    return state.setAndContinue(IDLE_2_ANIM);
                } else {
                    return state.setAndContinue(IDLE_ANIM);
                }
            }
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the per-instance cache built in the constructor.
        return this.cache;
    }

    // ================== 辅助方法 ==================

    public boolean isOwnedBy(Player player) {
        // True only for a tamed mob whose owner UUID matches the player's.
        return this.m_21824_() && this.m_21805_() != null &&
                this.m_21805_().equals(player.m_20148_());
    }

    // ================== 自定义Goals ==================

    /**
     * 避开目标的AI
     */
    static class AvoidTargetGoal extends Goal {
        /**
         * Flees the mob's own attack target while it is wild and not sitting, steering to a point
         * beyond maxDist.
         */
        private final NeonHelpEntity neonHelp;
        private final double walkSpeedModifier;
        private final double sprintSpeedModifier;
        @Nullable private LivingEntity toAvoid;
        private final float maxDist;

        public AvoidTargetGoal(NeonHelpEntity neonHelp, double walkSpeed, float maxDistance) {
            this.neonHelp = neonHelp;
            this.walkSpeedModifier = walkSpeed;
            // With the 1.5 passed in by the mob, walking runs at 1.5 and sprinting at 2.25.
            this.sprintSpeedModifier = walkSpeed * 1.5;
            this.maxDist = maxDistance;
            // Claims only MOVE, so look goals can run at the same time.
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // 驯化状态或处于睡眠状态时不躲避
            if (neonHelp.m_21824_() || neonHelp.m_21825_()) {
                return false;
            }
            // Starts when the target is closer than maxDist; with 12 that means a squared distance
            // below 144.
            toAvoid = neonHelp.m_5448_();
            return toAvoid != null && toAvoid.m_6084_() &&
                    neonHelp.m_20280_(toAvoid) < maxDist * maxDist;
        }

        @Override
        public boolean m_8045_() {
            // Doubling the squared limit gives 288, about 17 blocks for maxDist 12, so fleeing
            // continues a little past the start radius while a path is still active.
            return !neonHelp.m_21573_().m_26571_() && toAvoid != null &&
                    toAvoid.m_6084_() && neonHelp.m_20280_(toAvoid) < maxDist * maxDist * 2;
        }

        @Override
        public void m_8056_() {
            moveAwayFromTarget();
        }

        @Override
        public void m_8041_() {
            this.toAvoid = null;
        }

        @Override
        public void m_8037_() {
            // Closer than 7 blocks (49 squared) uses the sprint modifier, otherwise the walk
            // modifier.
            if (neonHelp.m_20280_(toAvoid) < 49.0) {
                neonHelp.m_21573_().m_26517_(this.sprintSpeedModifier);
            } else {
                neonHelp.m_21573_().m_26517_(this.walkSpeedModifier);
            }

            // Repaths every 5 ticks of the mob's age so the escape point follows a moving target.
            if (neonHelp.f_19797_ % 5 == 0) {
                moveAwayFromTarget();
            }
        }

        private void moveAwayFromTarget() {
            if (toAvoid != null) {
                // The escape point lies maxDist + 5 blocks along the horizontal line from the
                // target through the mob; e.g. mob at x 10 and target at x 7 gives dx 3 and an
                // escape x of 27 when maxDist is 12.
                double dx = neonHelp.m_20185_() - toAvoid.m_20185_();
                double dz = neonHelp.m_20189_() - toAvoid.m_20189_();
                double distanceHorizontal = Math.sqrt(dx * dx + dz * dz);
                // When mob and target share the same x and z there is no direction, and no move is
                // issued.
                if (distanceHorizontal > 0) {
                    double targetX = neonHelp.m_20185_() + (dx / distanceHorizontal) * (maxDist + 5.0F);
                    double targetZ = neonHelp.m_20189_() + (dz / distanceHorizontal) * (maxDist + 5.0F);
                    BlockPos movePos = findSafeMovePosition(BlockPos.m_274561_(targetX, neonHelp.m_20186_(), targetZ));
                    // The path starts at walk speed; the tick then raises it to sprint when the
                    // target is near.
                    neonHelp.m_21573_().m_26519_(movePos.m_123341_(), movePos.m_123342_(), movePos.m_123343_(), this.walkSpeedModifier);
                }
            }
        }

        /**
         * Rings of radius 1 to 3 at the same height are scanned from the negative x and z corner;
         * the first spot with two air blocks wins, inner cells are checked again in each wider
         * ring, and the original point is the fallback.
         */
        private BlockPos findSafeMovePosition(BlockPos targetPos) {
            Level level = neonHelp.m_9236_();
            if (level.m_46859_(targetPos) && level.m_46859_(targetPos.m_7494_())) {
                return targetPos;
            }
            for (int i = 1; i <= 3; i++) {
                for (int x = -i; x <= i; x++) {
                    for (int z = -i; z <= i; z++) {
                        BlockPos checkPos = targetPos.m_7918_(x, 0, z);
                        if (level.m_46859_(checkPos) && level.m_46859_(checkPos.m_7494_())) {
                            return checkPos;
                        }
                    }
                }
            }
            return targetPos;
        }
    }
}
