/*
 * Runs a hostile monster that lives in a group: a leader summons two members, and all three share
 * incoming damage and each other's upkeep. The server tick in m_8107_ runs in this order: it
 * refreshes the shadow flag, keeps the group together every 20 ticks, counts down paralysis or
 * pulls the entity toward a target, runs the timed two-type melee attack, and slowly heals
 * negative true health. It then copies its state into synced data, which the client-side GeckoLib
 * animation controller reads. Members are stored only as UUIDs (the leader's groupMembers and each
 * member's groupLeaderId) and are looked up again through findEntityByUUID each time they are
 * needed. Damage entering m_6469_ is passed to the other members under re-entry flags; once every
 * member's true health is at or below zero, the hit member is paralyzed and the others are pulled
 * toward it.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements GeoEntity so GeckoLib can call registerControllers and getAnimatableInstanceCache.
 * Every behaviour field below is server-side state; the DATA_ accessors carry the parts the client
 * needs for animation.
 */
public class DreamEaterEntity extends Monster implements GeoEntity {

    /**
     * One cache per entity instance, built from this object and handed back unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 动画定义
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    /**
     * The four thenLoop animations repeat for as long as the controller keeps selecting them. The
     * two attack animations use thenPlay, so they play once each time they are selected.
     */
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation PARALYSIS_ANIM = RawAnimation.begin().thenLoop("paralysis");
    private static final RawAnimation PARALYSIS_PULL_ANIM = RawAnimation.begin().thenLoop("paralysis_pull");
    private static final RawAnimation ATTACK_1_ANIM = RawAnimation.begin().thenPlay("attack_1");
    private static final RawAnimation ATTACK_2_ANIM = RawAnimation.begin().thenPlay("attack_2");

    // 移动检测 - 用于动画播放
    private Vec3 lastPos = Vec3.f_82478_;

    // 组队相关字段
    private UUID groupLeaderId;          // 队长ID
    /**
     * Only a leader fills this list, through summonMember and through the handover in m_142687_.
     * It holds UUIDs rather than entity references, so it survives save and load and must be
     * resolved through findEntityByUUID before use.
     */
    private List<UUID> groupMembers = new ArrayList<>();  // 队员ID列表
    /**
     * Both distances are 32 blocks, but callers compare them differently: the stroll goal compares
     * against the plain distance, while followLeader and manageGroup square them to 1024 and
     * compare against squared distances.
     */
    private static final double MAX_FOLLOW_DISTANCE = 32.0; // 最大跟随距离
    private static final double TELEPORT_DISTANCE = 32.0;   // 传送距离设为32格
    private int groupCheckCooldown = 0;
    private boolean isLeader = false;   // 是否是队长
    /**
     * Stops this instance's own m_6469_ from re-entering its sharing logic.
     * isProcessingSharedDamage, by contrast, is set on a receiving member by
     * shareDamageToOtherMembers, so the shared hit goes straight to the superclass.
     */
    private boolean isProcessingDamage = false;  // 防止无限递归
    private boolean isProcessingSharedDamage = false;  // 标记是否正在处理共享伤害

    // 瘫痪系统相关
    private boolean isParalyzed = false;         // 是否处于瘫痪状态
    /**
     * Counts up from 0 in handleParalysisState and ends paralysis at 300 ticks, which is 15
     * seconds at 20 ticks per second. It also counts up while the entity is being pulled, because
     * pulling sets isParalyzed too.
     */
    private int paralyzedTicks = 0;             // 瘫痪持续时间（ticks）
    private static final int PARALYSIS_DURATION = 300; // 15秒瘫痪
    private boolean isBeingPulled = false;      // 是否正在被拉扯
    private UUID pullTargetId;                  // 拉扯目标UUID
    /**
     * These two flags let checkAndTriggerParalysis fire only when the group changes to having no
     * positive true health. Repeated hits while the group stays in that condition do not restart
     * paralysis.
     */
    private boolean hasCheckedHealth = false;   // 是否已检查过健康状态
    private boolean allMembersNegative = false; // 标记所有队员的真实血量是否都≤0
    /**
     * Counted in m_8107_ while a pull is active. After 40 ticks (2 seconds) the pull is dropped
     * and the entity is left plainly paralyzed.
     */
    private int pullTicks = 0;                  // 拉扯计时器
    private static final int MAX_PULL_DURATION = 40; // 拉扯持续2秒后强制结束

    // 排斥力相关常量
    private static final double REPULSION_RADIUS = 2.0;    // 排斥力作用半径
    /**
     * Used only by calculateRepulsionForce to push apart group members that are being pulled at
     * the same moment, so they do not pile onto one spot.
     */
    private static final double REPULSION_FORCE = 0.05;    // 排斥力大小（比拉扯力小一个数量级）
    private static final double MIN_DISTANCE = 0.8;        // 最小安全距离（低于此距离排斥力增强）

    // 攻击系统相关字段
    private int attackTick = 0;                 // 攻击动画持续时间
    /**
     * Set by startAttack and cleared to 0 when handleAttack finishes. It picks which hit schedule
     * handleAttack runs and which animation plays.
     */
    private int attackType = 0;                 // 当前攻击类型 (0=无攻击, 1=attack_1, 2=attack_2)
    /**
     * Hit times are measured as elapsed ticks, which equal duration minus the remaining
     * attackTick. For attack_1 the first hit lands when attackTick has counted down from 30 to 16,
     * and the second when it reaches 10.
     */
    private static final int ATTACK1_DURATION = 30;          // attack_1动画持续30tick
    private static final int ATTACK2_DURATION = 15;          // attack_2动画持续15tick
    private static final int ATTACK1_FIRST_HIT_TICK = 14;    // attack_1第一次伤害在14tick
    private static final int ATTACK1_SECOND_HIT_TICK = 20;   // attack_1第二次伤害在20tick
    private static final int ATTACK2_HIT_TICK = 8;           // attack_2伤害在8tick
    /**
     * 100 ticks is 5 seconds. Amplifier 0 is the lowest effect level. Both the poison and the
     * VOID_WHISPER effect use these values.
     */
    private static final int ATTACK2_POISON_DURATION = 100;  // 中毒和虚无耳语持续时间（5秒）
    private static final int ATTACK2_POISON_AMPLIFIER = 0;   // 中毒和虚无耳语等级
    private UUID attackTargetId;                // 攻击目标UUID
    private boolean hasFirstHit = false;        // 是否已触发第一次伤害
    private boolean hasSecondHit = false;       // 是否已触发第二次伤害（attack_1）
    private boolean hasPoisonHit = false;       // 是否已触发中毒/虚无耳语（attack_2）
    private boolean attackTriggered = false;    // 是否已触发攻击（用于开始动画）

    // 实体自愈相关常量
    private static final int HEALTH_REGEN_INTERVAL = 100;  // 5秒 = 100 ticks
    private static final int HEALTH_REGEN_MIN = 10;        // 回血最小值
    private static final int HEALTH_REGEN_MAX = 50;        // 回血最大值
    /**
     * Counts ticks only while healing is allowed, and is reset to 0 whenever handleHealthRegen
     * bails out. Paralysis or reaching zero health therefore restarts the full 100-tick wait.
     */
    private int regenTickCounter = 0;                      // 回血计时器

    // 动画同步字段
    private int animationSyncTick = 0;          // 动画同步计数器
    // 影状态同步数据
    private static final EntityDataAccessor<Boolean> DATA_SHADOW_STATE =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135035_);

    // 黑影砌块影响
    private static final EntityDataAccessor<Boolean> DATA_FROM_CRIME_BLOCK =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135035_);

    // 上一帧实体血量
    private float lastHealth = 0.0f;

    // 影状态触发标记（防止同一tick内重复触发）
    private boolean shadowStateTriggered = false;

    /**
     * When the runtime class also implements IUndyingEntity, the entity is marked undying with a
     * minimum true health of -300. That value is the floor used by handleHealthRegen and by the
     * willDie checks in damage handling.
     */
    public DreamEaterEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);

        // 设置为不朽实体
        if (this instanceof IUndyingEntity undyingEntity) {
            undyingEntity.lwmod$setUndying(true);
            undyingEntity.lwmod$setMinHealth(-300.0f);  // 最低血量为-300
        }
    }

    /**
     * Movement goals go into f_21345_ and targeting goals into f_21346_. A lower number is given
     * higher priority.
     */
    @Override
    protected void m_8099_() {
        // AI目标定义
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        // 添加游荡目标 - 跟随队长原则
        this.f_21345_.m_25352_(1, new WaterAvoidingRandomStrollGoal(this, 1.0) {
            // Any current target blocks wandering. A member within 32 blocks of its leader passes
            // this check only on 30% of calls, which keeps it near the leader more often. A
            // leader, or a member whose leader is absent or farther away, uses the normal stroll
            // check.
            @Override
            public boolean m_8036_() {
                // 如果正在攻击，不要游荡
                if (m_5448_() != null) return false;

                // 如果是队员且队长存在，更可能跟随队长
                if (!isLeader && groupLeaderId != null) {
                    Entity leader = findEntityByUUID(groupLeaderId);
                    if (leader != null && DreamEaterEntity.this.m_20270_(leader) < MAX_FOLLOW_DISTANCE) {
                        // 大部分时间跟随队长，少部分时间游荡
                        return f_19796_.m_188501_() < 0.3f && super.m_8036_();
                    }
                }

                // 如果是队长或队长不在附近，正常游荡
                return super.m_8036_();
            }

            // Skips the superclass tick entirely while a target exists, so a stroll already in
            // progress stops moving once a target is picked.
            @Override
            public void m_8037_() {
                // 攻击时不游荡
                if (m_5448_() != null) return;
                super.m_8037_();
            }
        });

        // 添加攻击目标 - 检查瘫痪状态
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, false) {
            // The melee goal may neither start nor continue during paralysis or a pull. Both flags
            // are checked on each evaluation, so a running chase is dropped as soon as
            // triggerParalysis sets them.
            @Override
            public boolean m_8036_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8045_();
            }

            // Returns a fixed 2.25, which is 1.5 squared, whatever the target's size. The goal
            // therefore closes in to about 1.5 blocks, while checkAndTriggerAttack begins a
            // scripted attack from up to 3 blocks.
            @Override
            protected double m_6639_(LivingEntity attackTarget) {
                return 1.5 * 1.5 * 1.0;
            }
        });
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));

        // Retaliation target goal. It runs at the highest targeting priority and is not gated by
        // paralysis; handleParalysisState instead clears any target each paralyzed tick.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(DreamEaterEntity.class));
        // 玩家目标
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8045_();
            }
        });
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<IronGolem>(this, IronGolem.class, true) {
            @Override
            public boolean m_8036_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8045_();
            }
        });
        // Unlike the player and golem goals, this passes false as its visibility flag when
        // targeting villagers.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<AbstractVillager>(this, AbstractVillager.class, false) {
            @Override
            public boolean m_8036_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !DreamEaterEntity.this.isParalyzed &&
                       !DreamEaterEntity.this.isBeingPulled &&
                       super.m_8045_();
            }
        });
    }

    /**
     * Extends the base Monster builder with four attribute values. Per its own comment, damage
     * does not come from the attribute; it is dealt by performAreaDamage and
     * performConeDamageWithPoison.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22279_, 0.5)
                .m_22268_(Attributes.f_22281_, 0.0)  // 攻击伤害0，由系统控制
                .m_22268_(Attributes.f_22277_, 32.0);
    }


    @Override
    public void m_7350_(EntityDataAccessor<?> pKey) {
        super.m_7350_(pKey);
        if (pKey.equals(DATA_PARALYZED) ||
            pKey.equals(DATA_BEING_PULLED) ||
            pKey.equals(DATA_ATTACKING) ||
            pKey.equals(DATA_ATTACK_TICKS) ||
            pKey.equals(DATA_ATTACK_TYPE)) {
            if (this.m_9236_().f_46443_) {
                // 动画由GeckoLib根据同步数据自动处理
            }
        }
    }

    /**
     * A single controller with a 2-tick transition. Every animation choice happens in
     * animationController.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 2, this::animationController));
    }

    /**
     * Chooses the animation each frame in priority order: paralysis (with or without pull), then
     * an active attack, then moving or idle. The client reads the synced DATA_ values because the
     * server-side fields are not filled there; the server branch reads the fields directly. On the
     * client an attack plays only while DATA_ATTACKING is true and the synced tick count is above
     * zero.
     */
    private <E extends GeoAnimatable> PlayState animationController(AnimationState<E> state) {
        if (this.m_9236_().f_46443_) {
            // 客户端：从同步数据读取状态
            boolean paralyzed = this.f_19804_.m_135370_(DATA_PARALYZED);
            boolean beingPulled = this.f_19804_.m_135370_(DATA_BEING_PULLED);
            boolean isAttacking = this.f_19804_.m_135370_(DATA_ATTACKING);
            int attackTicks = this.f_19804_.m_135370_(DATA_ATTACK_TICKS);
            int attackType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);

            // 瘫痪状态优先
            if (paralyzed) {
                if (beingPulled) {
                    state.setAnimation(PARALYSIS_PULL_ANIM);
                } else {
                    state.setAnimation(PARALYSIS_ANIM);
                }
            } else if (isAttacking && attackTicks > 0) {
                // 播放攻击动画
                if (attackType == 2) {
                    state.setAnimation(ATTACK_2_ANIM);
                } else {
                    state.setAnimation(ATTACK_1_ANIM);
                }
                return PlayState.CONTINUE;
            } else {
                // 非攻击、非瘫痪状态，根据移动播放
                boolean isMoving = isEntityMoving();
                if (isMoving) {
                    state.setAnimation(MOVE_ANIM);
                } else {
                    state.setAnimation(IDLE_ANIM);
                }
            }
        } else {
            // 服务端：使用内部变量
            if (isParalyzed) {
                if (isBeingPulled) {
                    state.setAnimation(PARALYSIS_PULL_ANIM);
                } else {
                    state.setAnimation(PARALYSIS_ANIM);
                }
            } else if (attackTick > 0) {
                // 播放攻击动画
                if (attackType == 2) {
                    state.setAnimation(ATTACK_2_ANIM);
                } else {
                    state.setAnimation(ATTACK_1_ANIM);
                }
                return PlayState.CONTINUE;
            } else {
                // 非攻击、非瘫痪状态，根据移动播放
                boolean isMoving = isEntityMoving();
                if (isMoving) {
                    state.setAnimation(MOVE_ANIM);
                } else {
                    state.setAnimation(IDLE_ANIM);
                }
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * For an undying entity this returns the interface's true health, which can go below zero down
     * to its minimum. Otherwise it returns the ordinary health value, which does not.
     */
    private float getTrueHealth() {
        if (this instanceof IUndyingEntity undyingEntity && undyingEntity.lwmod$isUndying()) {
            // 使用IUndyingEntity接口的方法
            return undyingEntity.lwmod$getTrueHealth();
        }
        return this.m_21223_();
    }

    /**
     * Without undying mode the floor is 0, which makes the willDie checks compare against ordinary
     * death.
     */
    private float getTrueMinHealth() {
        if (this instanceof IUndyingEntity undyingEntity && undyingEntity.lwmod$isUndying()) {
            return undyingEntity.lwmod$getMinHealth();
        }
        return 0.0f; // 默认最低血量
    }

    private boolean isTrueHealthNonPositive() {
        if (this instanceof IUndyingEntity undyingEntity && undyingEntity.lwmod$isUndying()) {
            return undyingEntity.lwmod$getTrueHealth() <= 0.0f;
        }
        return this.m_21223_() <= 0.0f;
    }

    /**
     * Checks for movement in two ways. One is the horizontal distance from lastPos, which is
     * overwritten on each call; the other is the current horizontal velocity. Example: a shift of
     * 0.0005 in x fails the 0.001 distance test, but a velocity of 0.01 still reports moving.
     * Because each call moves lastPos forward, calling this twice in one tick makes the second
     * call see no position change.
     */
    private boolean isEntityMoving() {
        // 检测实体位置变化来判断是否在移动
        Vec3 currentPos = this.m_20182_();

        // 计算水平距离变化
        double horizontalDistance = Math.sqrt(
                Math.pow(currentPos.f_82479_ - lastPos.f_82479_, 2) +
                        Math.pow(currentPos.f_82481_ - lastPos.f_82481_, 2)
        );

        // 更新lastPos
        lastPos = currentPos;

        // 判断是否在移动（降低阈值以提高灵敏度）
        boolean moving = horizontalDistance > 0.001;

        // 同时考虑实体的速度向量
        Vec3 deltaMovement = this.m_20184_();
        boolean hasVelocity = Math.abs(deltaMovement.f_82479_) > 0.001 || Math.abs(deltaMovement.f_82481_) > 0.001;

        return moving || hasVelocity;
    }

    /**
     * The shadow flag is refreshed before anything else, so it reflects the health and paralysis
     * state carried over from the previous tick and from damage taken between ticks.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();

        // 在服务器端
        if (!this.m_9236_().f_46443_) {
            // 检查实体当前状态
            checkAndUpdateShadowState();

            // 处理组队行为
            handleGroupBehavior();

            // 处理瘫痪状态下的固定位置
            if (isParalyzed) {
                // Runs for pulled entities as well. It zeroes velocity and clears the target
                // first; handlePullTowardsTarget then overwrites that velocity in the same tick.
                handleParalysisState();
            }

            // 处理拉扯状态（生物会被拉到目标位置）
            if (isBeingPulled && pullTargetId != null) {
                // pullTicks is still incremented on the tick in which handlePullTowardsTarget ends
                // the pull by arrival. The timeout check below then sees isBeingPulled already
                // false and only clears it again.
                handlePullTowardsTarget();

                // 更新拉扯计时器
                pullTicks++;

                // 检查是否应该结束拉扯（超过最大持续时间）
                if (pullTicks >= MAX_PULL_DURATION) {
                    // When the pull times out before arrival, the entity stays paralyzed. Its
                    // paralysis continues from the ticks already counted during the pull unless it
                    // was not yet paralyzed, in which case it restarts at 0.
                    isBeingPulled = false;
                    pullTargetId = null;
                    // 添加瘫痪状态
                    if (!isParalyzed) {
                        isParalyzed = true;
                        paralyzedTicks = 0;
                    }
                    syncAnimationState();
                }
            } else if (!isParalyzed) {
                // 处理攻击逻辑（非瘫痪、非拉扯状态）
                if (attackTick > 0) {
                    // An attack in progress is carried on before a new one is considered.
                    // checkAndTriggerAttack is reached only once attackTick has returned to 0.
                    handleAttack();
                } else {
                    // 检查是否可以开始攻击
                    checkAndTriggerAttack();
                }
            }

            // 处理实体自愈（瘫痪状态除外）
            handleHealthRegen();

            // 在服务端，每2个tick同步一次动画状态
            if (this.f_19797_ % 2 == 0) {
                // This periodic sync catches changes made by code that does not sync immediately,
                // such as handlePullTowardsTarget clearing the pull on arrival.
                syncAnimationState();
            }
        } else {
            // 客户端：更新lastPos
            this.lastPos = this.m_20182_();
        }
    }

    /**
     * 处理实体自愈（真实血量为负时每5秒恢复10-50点，最多恢复到0）
     * 注意：瘫痪状态下不回血
     * 使用真实血量值进行操作
     */
    private void handleHealthRegen() {
        // Worked example: true health -120 and floor -300. After 100 eligible ticks it gains 10 to
        // 50 points; a roll of 37 gives -83. From -20 the same roll gives 17, which is capped at
        // 0, and at 0 the first guard stops any further healing.
        float trueHealth = getTrueHealth();

        // 如果当前真实血量已经≥0，或者处于瘫痪状态，就不需要自愈
        if (isParalyzed || trueHealth >= 0) {
            regenTickCounter = 0;
            return;
        }

        // 获取最低血量（不朽实体的最低血量）
        float minHealth = getTrueMinHealth();

        // 如果当前真实血量已经低于或等于最低血量，也不回血
        if (trueHealth <= minHealth) {
            regenTickCounter = 0;
            return;
        }

        // 增加计时器
        regenTickCounter++;

        if (regenTickCounter >= HEALTH_REGEN_INTERVAL) {
            // 达到回血间隔
            regenTickCounter = 0;

            // 计算回血量（10-50之间的随机数）
            int regenAmount = 10 + f_19796_.m_188503_(41);  // 10 + (0-40) = 10-50

            // 恢复真实血量，但不超过0
            float newHealth = trueHealth + regenAmount;

            // 确保新血量不超过0
            if (newHealth > 0.0f) {
                newHealth = 0.0f;
            }

            // 确保新血量不低于最低血量
            if (newHealth < minHealth) {
                newHealth = minHealth;
            }

            // 只有实际变化了才设置
            if (Math.abs(trueHealth - newHealth) > 0.001f) {
                // Writes the value through m_21153_. The change check avoids a write when the
                // clamp leaves health where it was.
                this.m_21153_(newHealth);
            }
        }
    }

    /**
     * 死亡事件处理
     */
    @Override
    public void m_6667_(DamageSource pDamageSource) {
        super.m_6667_(pDamageSource);
    }

    /**
     * 检查并更新实体影状态
     */
    private void checkAndUpdateShadowState() {
        // 获取实体当前真实血量
        float trueHealth = getTrueHealth();

        // 检查是否应该进入影状态：血量等于或小于0，且不在瘫痪或拉扯状态
        boolean isShadowState = !isParalyzed && !isBeingPulled && trueHealth <= 0.0f;

        // 检查与实体数据同步数据的差异
        boolean currentSyncState = this.f_19804_.m_135370_(DATA_SHADOW_STATE);

        // The synced value is written only when it differs, so an unchanged flag produces no
        // update. The rule matches the server branch of isShadowState: negative-or-zero true
        // health, and neither paralyzed nor pulled.
        if (currentSyncState != isShadowState) {
            // 更新同步数据
            this.f_19804_.m_135381_(DATA_SHADOW_STATE, isShadowState);
        }
    }

    /**
     * 生成视觉闪电效果
     */
    private void spawnVisualLightning() {
        // Runs only on the server. endParalysis calls it to place a bolt at this entity's
        // position.
        if (this.m_9236_().f_46443_) return;

        // 创建闪电实体
        LightningBolt lightning = EntityType.f_20465_.m_20615_(this.m_9236_());
        if (lightning != null) {
            lightning.m_20874_(true);
            lightning.m_6027_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.m_9236_().m_7967_(lightning);
        }
    }

    // =============== 攻击系统核心方法 ===============

    /**
     * 检查并触发攻击
     */
    private void checkAndTriggerAttack() {
        // 如果正在瘫痪或被拉扯，不能攻击
        if (isParalyzed || isBeingPulled) return;

        // Reached only when no attack is running. A missing or removed target ends the check
        // without starting anything.
        LivingEntity target = this.m_5448_();

        // 检查是否有目标
        if (target == null) return;

        // 检查目标是否已被移除
        if (target.m_213877_()) return;

        // 检查距离是否在攻击范围内（3格）
        double distance = this.m_20280_(target);
        // m_20280_ gives a squared distance, so it is compared with 9.0, which means a range of 3
        // blocks.
        double attackRangeSq = 3.0 * 3.0;

        if (distance <= attackRangeSq) {
            // 随机选择攻击类型
            int selectedAttackType;
            // A 50/50 pick between the two-hit attack_1 and the poison cone attack_2.
            if (f_19796_.m_188499_()) {
                selectedAttackType = 1; // attack_1
            } else {
                selectedAttackType = 2; // attack_2
            }

            // 开始攻击
            startAttack(target, selectedAttackType);
        }
    }

    /**
     * 开始攻击
     */
    private void startAttack(LivingEntity target, int type) {
        // Loads the full duration into attackTick and clears every hit flag, so handleAttack fires
        // each hit exactly once for this attack. The target is kept by UUID and resolved again on
        // every tick.
        this.attackType = type;
        this.attackTick = (type == 2) ? ATTACK2_DURATION : ATTACK1_DURATION;
        this.attackTargetId = target.m_20148_();
        this.hasFirstHit = false;
        this.hasSecondHit = false;
        this.hasPoisonHit = false;
        this.attackTriggered = false;

        // 面向目标
        faceTarget(target);

        // 标记攻击状态
        syncAttackState();

        // 停止移动
        this.f_21344_.m_26573_();
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * 面向目标
     */
    private void faceTarget(LivingEntity target) {
        // Turns the horizontal offset into a yaw angle. Example: a target straight along +z gives
        // dx=0, dz=1, atan2 = 90 degrees, so the yaw is 0; a target along +x gives atan2 = 0, so
        // the yaw is -90.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
        this.m_146922_(targetYaw);
        this.f_20883_ = targetYaw;
    }

    /**
     * 处理攻击逻辑
     */
    private void handleAttack() {
        // Decrements first, so elapsed ticks equal duration minus the remaining count. attack_1
        // runs 30 calls: the first hit lands at attackTick 16, the second at 10, and the attack
        // ends at 0. attack_2 runs 15 calls and hits at attackTick 7.
        attackTick--;

        // 获取攻击目标
        Entity target = findEntityByUUID(attackTargetId);
        // A target that cannot be resolved ends the attack at once. attackType is left as it was,
        // but with attackTick at 0 neither the animation nor the next tick treats it as attacking.
        if (!(target instanceof LivingEntity livingTarget)) {
            // 目标无效，结束攻击
            attackTick = 0;
            attackTargetId = null;
            syncAttackState();
            return;
        }

        // 检查目标是否已被移除
        if (livingTarget.m_213877_()) {
            attackTick = 0;
            attackTargetId = null;
            syncAttackState();
            return;
        }

        // 攻击期间保持位置不动（任何攻击都停止移动）
        this.f_21344_.m_26573_();
        this.m_20256_(Vec3.f_82478_);

        // 计算当前攻击的播放时间点
        int elapsedTicks = (attackType == 2) ? ATTACK2_DURATION - attackTick : ATTACK1_DURATION - attackTick;

        // 处理attack_1的两次伤害
        if (attackType == 1) {
            // 第一次伤害在14tick
            if (!hasFirstHit && elapsedTicks >= ATTACK1_FIRST_HIT_TICK) {
                performAreaDamage(livingTarget, false); // 第一次伤害10点
                hasFirstHit = true;
            }

            // 第二次伤害在20tick，第二次伤害前需要传送
            if (!hasSecondHit && elapsedTicks >= ATTACK1_SECOND_HIT_TICK) {
                // 传送到目标周围1.5-2.5格的位置
                teleportNearTarget(livingTarget);
                // 面向目标
                faceTarget(livingTarget);
                // 执行第二次伤害5点
                performAreaDamage(livingTarget, true);
                hasSecondHit = true;
            }
        }
        // 处理attack_2的中毒/虚无耳语
        else if (attackType == 2) {
            // 伤害（中毒+虚无耳语）在8tick
            if (!hasPoisonHit && elapsedTicks >= ATTACK2_HIT_TICK) {
                performConeDamageWithPoison();
                hasPoisonHit = true;
            }
        }

        // 检查攻击是否完成
        if (attackTick <= 0) {
            attackTick = 0;
            attackTargetId = null;
            attackType = 0;
            syncAttackState();
        } else if (attackTick % 5 == 0) {
            // 每5tick同步一次状态（减少网络包数量）
            syncAttackState();
        }
    }

    /**
     * 执行吸魂锥攻击伤害（给正前方的生物造成2.5心伤害、中毒、虚影耳语）
     */
    private void performConeDamageWithPoison() {
        // 获取实体面向方向
        this.m_146908_();
        // lookVec is normalized so that its dot product with another unit vector is the cosine of
        // the angle between them.
        Vec3 lookVec = this.m_20154_().m_82541_();

        // 在周围2格范围内搜索生物
        AABB area = this.m_20191_().m_82400_(2.0);

        // Searches a box grown by 2 blocks around this entity's own bounding box. isValidTarget
        // already drops every DreamEaterEntity from the results.
        List<LivingEntity> entities = this.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                e -> e != this && isValidTarget(e)
        );

        // 获取所有队员，不应该受到攻击
        List<DreamEaterEntity> groupMembers = this.getAllGroupMembers();

        // 对范围内的生物造成2.5心伤害并付与中毒、虚影耳语
        for (LivingEntity entity : entities) {
            // 检查是否是玩家且在创造模式或观察者模式
            if (entity instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    continue; // 玩家在创造或观察者模式时不受攻击
                }
            }
            // 检查是否是队员，如果是队员则跳过
            boolean isGroupMember = false;
            for (DreamEaterEntity member : groupMembers) {
                if (entity == member) {
                    isGroupMember = true;
                    break;
                }
            }

            if (!isGroupMember) {
                // 计算朝向与目标方向的夹角
                Vec3 toEntity = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                double dotProduct = lookVec.m_82526_(toEntity);

                // dotProduct > 0.7 约为正前方左右45度范围内
                if (dotProduct > 0.7) {
                    // 重要：必须重置无敌时间，否则短时间内多次伤害会被忽略
                    entity.f_19802_ = 0;
                    // 造成基础伤害5.0（2.5心）
                    entity.m_6469_(this.m_269291_().m_269333_(this), 5.0f);
                    // 付与中毒（5秒，0级）
                    entity.m_147207_(new MobEffectInstance(
                            MobEffects.f_19614_,
                            ATTACK2_POISON_DURATION,
                            ATTACK2_POISON_AMPLIFIER
                    ), this);
                    // 付与虚影耳语（5秒，0级）
                    entity.m_147207_(new MobEffectInstance(
                            EffectInit.VOID_WHISPER.get(),
                            ATTACK2_POISON_DURATION,
                            ATTACK2_POISON_AMPLIFIER
                    ), this);
                }
            }
        }
    }

    /**
     * 传送到目标周围1.5-2.5格的位置
     */
    private void teleportNearTarget(LivingEntity target) {
        // 在目标周围随机选择一个位置
        double targetX = target.m_20185_();
        double targetY = target.m_20186_();
        double targetZ = target.m_20189_();

        // 随机选择一个位置（在目标四个方向随机）
        int direction = f_19796_.m_188503_(4);
        double distance = 1.5 + f_19796_.m_188500_() * 1.0; // 1.5-2.5格距离

        // 根据方向和距离创建偏移
        double teleportX, teleportZ;
        switch (direction) {
            case 0: // 前方
                teleportX = targetX + (f_19796_.m_188500_() * distance - distance/2);
                teleportZ = targetZ + distance;
                break;
            case 1: // 后方
                teleportX = targetX + (f_19796_.m_188500_() * distance - distance/2);
                teleportZ = targetZ - distance;
                break;
            case 2: // 左侧
                teleportX = targetX - distance;
                teleportZ = targetZ + (f_19796_.m_188500_() * distance - distance/2);
                break;
            default: // 右侧
                teleportX = targetX + distance;
                teleportZ = targetZ + (f_19796_.m_188500_() * distance - distance/2);
                break;
        }

        // 寻找合适的地面高度
        double teleportY = findGroundYAt(teleportX, teleportZ, targetY);

        // 设置传送位置
        this.m_6021_(teleportX, teleportY, teleportZ);
    }

    /**
     * 在指定水平位置寻找地面高度
     */
    private double findGroundYAt(double x, double z, double defaultY) {
        // Checks at most 10 levels, from floor(defaultY) down to 9 below it, and returns the first
        // standable level. It never searches upward, so a spot higher than the target falls back
        // to defaultY.
        int startY = (int) Math.floor(defaultY);

        // 向下搜索地面，最多向下10格
        for (int i = 0; i < 10; i++) {
            int checkY = startY - i;
            BlockPos pos = new BlockPos((int) Math.floor(x), checkY, (int) Math.floor(z));

            // 检查这个位置是否可以站立
            if (isValidGroundPosition(pos)) {
                return checkY;
            }
        }

        // 如果找不到合适地面，返回原始高度
        return defaultY;
    }

    /**
     * 检查位置是否适合作为地面
     */
    private boolean isValidGroundPosition(BlockPos pos) {
        // 检查当前位置是否是空气（生物站立的位置）
        if (!this.m_9236_().m_46859_(pos)) {
            // A level is standable only when both the block there and the one above pass m_46859_,
            // and the block below fails it and also satisfies m_280555_.
            return false;
        }

        // 检查上方是否是空气（生物头部空间）
        if (!this.m_9236_().m_46859_(pos.m_7494_())) {
            return false;
        }

        // 检查下方是否有固体方块（地面）
        BlockPos belowPos = pos.m_7495_();
        return !this.m_9236_().m_46859_(belowPos) &&
                this.m_9236_().m_8055_(belowPos).m_280555_();
    }

    /**
     * 同步攻击状态到客户端
     */
    private void syncAttackState() {
        // Compares each of the three synced values with the fields and writes only the ones that
        // changed. DATA_ATTACKING is derived from attackTick rather than stored separately.
        boolean currentAttacking = this.f_19804_.m_135370_(DATA_ATTACKING);
        int currentAttackTicks = this.f_19804_.m_135370_(DATA_ATTACK_TICKS);
        int currentAttackType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);

        boolean isAttacking = attackTick > 0;

        if (currentAttacking != isAttacking) {
            this.f_19804_.m_135381_(DATA_ATTACKING, isAttacking);
        }
        if (currentAttackTicks != attackTick) {
            this.f_19804_.m_135381_(DATA_ATTACK_TICKS, attackTick);
        }
        if (currentAttackType != this.attackType) {
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, this.attackType);
        }
    }

    /**
     * 执行攻击范围伤害
     */
    private void performAreaDamage(LivingEntity target, boolean isSecondHit) {
        // 攻击范围为目标及其周围生物
        AABB damageArea = this.m_20191_().m_82400_(2.5); // 2.5格范围

        // The box is grown by 2.5 around this entity's own bounding box, so everything nearby is
        // hit, not only the target. An entity inside it for both attack_1 hits takes 10 and then
        // 5, which is 15 in total.
        List<LivingEntity> entities = this.m_9236_().m_6443_(
                LivingEntity.class,
                damageArea,
                e -> e != this && isValidTarget(e)
        );

        // 获取所有队员，不应该受到攻击
        List<DreamEaterEntity> groupMembers = this.getAllGroupMembers();

        // 对范围内的生物造成伤害
        for (LivingEntity entity : entities) {
            // 检查是否是队员，如果是队员则跳过
            boolean isGroupMember = false;
            for (DreamEaterEntity member : groupMembers) {
                if (entity == member) {
                    isGroupMember = true;
                    break;
                }
            }

            if (!isGroupMember) {
                // 重要：必须重置无敌时间，否则短时间内多次伤害会被忽略
                entity.f_19802_ = 0;
                // attack_1两次伤害共15点
                float damage = isSecondHit ? 5.0f : 10.0f;
                entity.m_6469_(this.m_269291_().m_269333_(this), damage);
            }
        }
    }

    /**
     * 检查实体是否是有效目标
     */
    private boolean isValidTarget(LivingEntity entity) {
        // 不攻击自己
        if (entity == this) return false;

        // 不攻击DreamEaterEntity（它们是队友，不应该互攻）
        if (entity instanceof DreamEaterEntity) return false;

        // 检查实体是否已被移除
        if (entity.m_213877_()) return false;

        return true;
    }

    /**
     * 处理瘫痪状态
     */
    private void handleParalysisState() {
        // 瘫痪计时
        paralyzedTicks++;

        // 停止移动
        this.m_20256_(Vec3.f_82478_);
        this.f_21344_.m_26573_();

        // 停止任何目标
        if (this.m_5448_() != null) {
            this.m_6710_(null);
        }

        // 固定朝向（防止旋转）
        this.m_146922_(this.f_19859_);
        this.f_20883_ = this.f_19859_;
        this.f_20885_ = this.f_19859_;

        // 瘫痪结束检查
        if (paralyzedTicks >= PARALYSIS_DURATION) {
            endParalysis();
        }
    }

    /**
     * 查找并计算排斥力
     */
    private Vec3 calculateRepulsionForce() {
        // 只有正在被拉扯的实体才需要计算排斥力
        if (!isBeingPulled) return Vec3.f_82478_;

        Vec3 repulsion = Vec3.f_82478_;
        Vec3 currentPos = this.m_20182_();

        // 寻找附近正在被拉扯的同组队员
        AABB searchArea = this.m_20191_().m_82400_(REPULSION_RADIUS);
        List<DreamEaterEntity> nearbyEntities = this.m_9236_().m_6443_(
                DreamEaterEntity.class,
                searchArea,
                entity -> entity != this &&
                        !entity.m_213877_() &&
                        entity.isBeingPulled  // 只需要寻找正在被拉扯的实体
        );

        // 获取同组实体
        List<DreamEaterEntity> sameGroupMembers = new ArrayList<>();
        List<DreamEaterEntity> allGroupMembers = getAllGroupMembers();

        // Only pulled entities that also resolve through getAllGroupMembers count, so a pulled
        // entity from another group nearby adds no push.
        for (DreamEaterEntity nearby : nearbyEntities) {
            if (allGroupMembers.contains(nearby)) {
                sameGroupMembers.add(nearby);
            }
        }

        // 如果没有同组被拉扯的实体，不需要计算排斥力
        if (sameGroupMembers.isEmpty()) return repulsion;

        // 计算纯排斥力
        int count = 0;
        for (DreamEaterEntity other : sameGroupMembers) {
            Vec3 otherPos = other.m_20182_();

            // 计算从其他实体指向当前实体的方向
            Vec3 direction = currentPos.m_82546_(otherPos);
            double distance = direction.m_82553_();

            // 如果距离为0或非常小，忽略（防止除以零）
            if (distance < REPULSION_RADIUS && distance > 0.001) {
                // 标准化方向向量
                Vec3 normalizedDir = direction.m_82541_();

                // 计算排斥力大小（距离越近，力越大）
                double forceMultiplier = 1.0 - (distance / REPULSION_RADIUS);
                double force = REPULSION_FORCE * forceMultiplier * forceMultiplier;

                // 距离太近时增加排斥力
                if (distance < MIN_DISTANCE) {
                    force *= 3.0;
                }

                // 累加排斥力
                repulsion = repulsion.m_82549_(normalizedDir.m_82490_(force));
                count++;
            }
        }

        // 归一化总排斥力（防止多个实体重叠时力过大）
        if (count > 0) {
            repulsion = repulsion.m_82490_(1.0 / count);
        }

        return repulsion;
    }

    /**
     * 拉向目标
     */
    private void handlePullTowardsTarget() {
        Entity target = findEntityByUUID(pullTargetId);
        if (!(target instanceof DreamEaterEntity targetEntity) || targetEntity.m_213877_()) {
            isBeingPulled = false;
            pullTargetId = null;
            return;
        }

        // 计算拉扯
        Vec3 currentPos = this.m_20182_();
        Vec3 targetPos = target.m_20182_();

        // 计算基础拉向目标的方向
        Vec3 toTarget = targetPos.m_82546_(currentPos);
        double distanceSq = toTarget.m_82556_();

        // 如果已经很近，停止拉扯
        if (distanceSq < 6.0) {
            isBeingPulled = false;
            pullTargetId = null;
            return;
        }

        // 计算排斥力（根据公式：生物新位置 = 原位置 + 拉扯力 + 排斥力）
        Vec3 repulsionForce = calculateRepulsionForce();

        // 基础拉扯方向（标准化）
        Vec3 pullDirection = toTarget.m_82541_();
        // 标准距离（用于缩放）
        double distance = toTarget.m_82553_();

        // 拉力大小
        double speed = 0.65;

        // 应用最终力：拉力 + 排斥力
        Vec3 combinedForce = pullDirection.m_82490_(speed).m_82549_(repulsionForce);

        // 设置速度（拉扯期间，覆盖任何现有速度）
        this.m_20256_(combinedForce);
        // The combined force is applied directly with m_6478_, on top of storing it as velocity.
        // m_7023_ still runs its normal movement for pulled entities.
        this.m_6478_(MoverType.SELF, this.m_20184_());

        // 保持面向目标
        this.m_21391_(target, 360.0F, 360.0F);
        this.m_146922_(this.f_20883_);
        this.f_20885_ = this.f_20883_;

        // 维持拉扯状态（防止被其他AI覆盖）
        this.f_21344_.m_26573_();
    }

    /**
     * 检查并触发瘫痪状态
     */
    private void checkAndTriggerParalysis(DamageSource source, float actualDamage) {
        // 检查组内所有实体的真实血量
        List<DreamEaterEntity> allMembers = getAllGroupMembers();

        // 统计是否所有队员的真实血量都≤0
        boolean allNegativeNow = true;
        boolean hasPositive = false;

        for (DreamEaterEntity member : allMembers) {
            float health = member.getTrueHealth();
            if (health > 0.0f) {
                allNegativeNow = false;
                hasPositive = true;
                break;
            }
        }

        // 如果所有队员的真实血量都≤0，且这是第一次检测到或状态发生变化，触发瘫痪
        if (allNegativeNow) {
            // 只有在第一次检测到全部≤0，或状态从"不是全部≤0"变为"全部≤0"时才触发
            if (!allMembersNegative || !hasCheckedHealth) {
                triggerParalysis(source);
            }
        }

        // 更新状态标记
        hasCheckedHealth = true;
        // Stored after the check. A later hit that finds a positive member resets it to false,
        // which allows the next drop to trigger again.
        allMembersNegative = allNegativeNow;
    }

    /**
     * 触发瘫痪效果
     */
    private void triggerParalysis(DamageSource source) {
        // 获取所有队员
        List<DreamEaterEntity> allMembers = getAllGroupMembers();

        // 获取被攻击的实体（这个实体）
        DreamEaterEntity attackedEntity = this;

        // 设置所有队员的健康状态同步
        for (DreamEaterEntity member : allMembers) {
            member.setAllMembersNegative(true);
            member.setHasCheckedHealth(true);

            if (member == attackedEntity) {
                // 被攻击的实体进入瘫痪状态（不拉扯别人）
                member.startParalysis(false, null);
            } else {
                // 其他实体进入拉扯状态，目标是被攻击的实体
                member.startParalysis(true, attackedEntity.m_20148_());
            }
        }
    }

    /**
     * 设置所有队员负血状态
     */
    public void setAllMembersNegative(boolean value) {
        this.allMembersNegative = value;
    }

    /**
     * 设置已检查血量状态
     */
    public void setHasCheckedHealth(boolean value) {
        this.hasCheckedHealth = value;
    }

    /**
     * 开始瘫痪
     */
    private void startParalysis(boolean pulled, UUID targetId) {
        // Resets both tick counters, so a repeat trigger restarts the 300-tick paralysis and the
        // 40-tick pull. It refreshes the shadow flag at once, which turns it off because paralysis
        // blocks it.
        this.isParalyzed = true;
        this.paralyzedTicks = 0;

        // 设置拉扯状态
        this.isBeingPulled = pulled;
        this.pullTargetId = targetId;
        this.pullTicks = 0;

        // 停止移动和攻击
        this.m_20256_(Vec3.f_82478_);
        this.f_21344_.m_26573_();

        // 立即更新实体影状态
        checkAndUpdateShadowState();

        // 同步动画状态
        syncAnimationState();
    }

    /**
     * 结束瘫痪
     */
    private void endParalysis() {
        // Clears paralysis and pull together. The immediate shadow refresh that follows turns the
        // shadow flag back on if true health is still at or below zero.
        this.isParalyzed = false;
        this.paralyzedTicks = 0;
        this.isBeingPulled = false;
        this.pullTargetId = null;

        // 生成闪电效果（只有视觉效果，不造成伤害）
        spawnVisualLightning();

        // 瘫痪结束时立即更新实体影状态
        checkAndUpdateShadowState();

        // 同步动画状态
        syncAnimationState();
    }

    /**
     * 查询实体当前状态
     */
    public boolean isShadowState() {
        // 客户端：从同步数据读取
        if (this.m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_SHADOW_STATE);
        }

        // 服务端：实体血量等于或小于0，且不在瘫痪/拉扯状态时，处于影状态
        return !isParalyzed && !isBeingPulled && getTrueHealth() <= 0.0f;
    }

    /**
     * 同步动画状态到客户端
     */
    private void syncAnimationState() {
        // 同步动画状态到客户端
        boolean currentParalyzed = this.f_19804_.m_135370_(DATA_PARALYZED);
        boolean currentPulled = this.f_19804_.m_135370_(DATA_BEING_PULLED);

        if (currentParalyzed != isParalyzed) {
            this.f_19804_.m_135381_(DATA_PARALYZED, isParalyzed);
        }
        if (currentPulled != isBeingPulled) {
            this.f_19804_.m_135381_(DATA_BEING_PULLED, isBeingPulled);
        }
    }

    /**
     * 处理组队行为
     */
    private void handleGroupBehavior() {
        // 瘫痪状态下不执行组队行为
        if (isParalyzed) return;

        // 每秒检查一次组队状态
        if (this.f_19797_ % 20 != 0) return; // 20 ticks = 1秒

        if (isLeader) {
            // 队长逻辑：管理队员
            manageGroup();
        } else if (groupLeaderId != null) {
            // 跟随队长
            followLeader();
        }
    }

    /**
     * 管理队员（队长执行）
     */
    private void manageGroup() {
        // 移除不存在的队员
        groupMembers.removeIf(memberId -> {
            Entity found = findEntityByUUID(memberId);
            return found == null || found.m_213877_();
        });

        // 检查队员距离，超过32格则传送
        for (UUID memberId : groupMembers) {
            Entity entity = findEntityByUUID(memberId);
            if (entity instanceof DreamEaterEntity member && !member.m_213877_()) {
                double distanceToLeader = this.m_20280_(member);
                double teleportDistanceSq = TELEPORT_DISTANCE * TELEPORT_DISTANCE;

                // 如果超过32格，传送到队长身边
                if (distanceToLeader > teleportDistanceSq) {
                    member.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                }
            }
        }
    }

    /**
     * 跟随队长
     */
    private void followLeader() {
        Entity leader = findEntityByUUID(groupLeaderId);
        if (!(leader instanceof DreamEaterEntity leaderEntity) || leaderEntity.m_213877_()) {
            // 原队长已不存在，自己成为新队长
            becomeLeader();
            return;
        }

        // 计算与队长的距离
        double distanceToLeader = this.m_20280_(leader);
        double followDistanceSq = MAX_FOLLOW_DISTANCE * MAX_FOLLOW_DISTANCE;
        double teleportDistanceSq = TELEPORT_DISTANCE * TELEPORT_DISTANCE;

        // 如果太远（超过32格），传送到队长身边
        if (distanceToLeader > teleportDistanceSq) {
            this.m_6021_(leader.m_20185_(), leader.m_20186_(), leader.m_20189_());
            return;
        }

        // 如果超过最大跟随距离，移动到队长位置
        if (distanceToLeader > followDistanceSq) {
            Vec3 leaderPos = leader.m_20182_();
            Vec3 toLeader = leaderPos.m_82546_(this.m_20182_()).m_82541_();

            // 计算2-3.5格范围内的随机位置
            double targetDistance = 2.0 + f_19796_.m_188500_() * 1.5;
            Vec3 targetPos = leaderPos.m_82546_(toLeader.m_82490_(targetDistance));

            // 使用导航系统移动
            this.f_21344_.m_26519_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, 1.0);
        } else if (this.f_21344_.m_26571_()) {
            // 在跟随范围内，随机移动
            Vec3 leaderPos = leader.m_20182_();

            // 在队长周围3-5格范围内随机选择位置
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double radius = 3.0 + f_19796_.m_188500_() * 2.0;
            double x = leaderPos.f_82479_ + Math.cos(angle) * radius;
            double z = leaderPos.f_82481_ + Math.sin(angle) * radius;

            this.f_21344_.m_26519_(x, leaderPos.f_82480_, z, 0.8);
        }
    }

    /**
     * 通过UUID查找实体
     */
    private Entity findEntityByUUID(UUID uuid) {
        if (uuid == null) return null;

        Level world = this.m_9236_();
        if (world instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(uuid);
        } else {
            // 客户端查找（效率较低，但确保功能）
            for (Entity entity : world.m_6907_()) {
                if (entity.m_20148_().equals(uuid)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * 初始化组队
     */
    public void initializeGroup() {
        // Acts only on the server for an entity with no leader id and no members. summonMember
        // gives each new member a leader id before spawning it, so members never start groups of
        // their own.
        if (!this.m_9236_().f_46443_ && groupLeaderId == null && groupMembers.isEmpty()) {
            // 自己成为队长
            isLeader = true;
            groupLeaderId = this.m_20148_(); // 在服务器端，自己的UUID代表队长

            // 召唤2个队员
            for (int i = 0; i < 2; i++) {
                summonMember();
            }

            // 如果这个夢食者来自黑影砌块，为所有队员添加NeonAffinity属性
            if (isFromCrimeBlock()) {
                AttributeInstance selfAttribute = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (selfAttribute != null) {
                    selfAttribute.m_22100_(1.0);
                }

                // 为所有队员添加属性（通过查找队员实体）
                for (UUID memberId : groupMembers) {
                    Entity entity = findEntityByUUID(memberId);
                    if (entity instanceof DreamEaterEntity member) {
                        AttributeInstance memberAttribute = member.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                        if (memberAttribute != null) {
                            memberAttribute.m_22100_(1.0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 召唤队员
     */
    private void summonMember() {
        // Places the member 3 blocks from the leader at a random angle and at the leader's height.
        // It copies the leader's undying mode and floor over the constructor's defaults.
        EntityType<? extends Monster> entityType = (EntityType<? extends Monster>) this.m_6095_();
        DreamEaterEntity member = new DreamEaterEntity(entityType, this.m_9236_());

        // 设置位置在队长附近（3格距离）
        double angle = f_19796_.m_188500_() * Math.PI * 2;
        double distance = 3.0; // 3格距离
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double z = this.m_20189_() + Math.sin(angle) * distance;
        double y = this.m_20186_();

        member.m_6034_(x, y, z);
        // Setting the leader id before the spawn call below is what makes the member's
        // onAddedToWorld skip initializeGroup.
        member.setGroupLeaderId(this.m_20148_());
        member.setLeader(false);

        // 确保队员也是不朽实体
        if (member instanceof IUndyingEntity undyingMember && this instanceof IUndyingEntity undyingLeader) {
            undyingMember.lwmod$setUndying(undyingLeader.lwmod$isUndying());
            undyingMember.lwmod$setMinHealth(undyingLeader.lwmod$getMinHealth());
        }

        this.m_9236_().m_7967_(member);
        groupMembers.add(member.m_20148_());
    }

    /**
     * 成为队长
     */
    private void becomeLeader() {
        isLeader = true;
        groupLeaderId = this.m_20148_();
        groupMembers.clear(); // 重置队员列表
    }

    /**
     * 治疗其他组队成员
     */
    private void healOtherGroupMembers() {
        // 治疗所有其他组队成员（不只是队长）
        List<DreamEaterEntity> allMembers = getAllGroupMembers();

        for (DreamEaterEntity member : allMembers) {
            if (member != this && !member.m_213877_()) {
                // 检查成员的真实血量是否为0或负数
                if (member.getTrueHealth() <= 0.0f) {
                    // 将成员血量设为150点
                    member.m_21153_(150.0f);

                    // 如果成员处于瘫痪状态，立即解除
                    if (member.isParalyzed) {
                        member.endParalysis();
                    }
                }
            }
        }
    }

    /**
     * 当实体受到伤害时，触发组队治疗功能并共享伤害
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 防止无限递归
        if (source == this.m_269291_().m_269318_()) {
            return false;
        }

        // 如果正在处理共享伤害，直接应用，不递归
        if (isProcessingSharedDamage) {
            return super.m_6469_(source, amount);
        }

        // 防止同一实例的伤害处理递归
        if (isProcessingDamage) {
            return super.m_6469_(source, amount);
        }

        isProcessingDamage = true;
        try {
            // 保存当前真实血量
            float oldHealth = getTrueHealth();
            float minHealth = getTrueMinHealth();
            // Example: true health -250, floor -300 and amount 60 give -310, which is below the
            // floor. The other members are therefore healed before this hit is applied.
            boolean willDie = oldHealth - amount < minHealth;

            // 如果这次伤害会导致死亡，并且不在客户端，先治疗其他队员
            if (willDie && !this.m_9236_().f_46443_) {
                healOtherGroupMembers();
            }

            // 正常的伤害处理
            // 注意：super.hurt() 会调用 actuallyHurt()
            // 对于不朽实体，actuallyHurt() 会设置延迟死亡定时器，不会真正触发死亡事件
            boolean hurt = super.m_6469_(source, amount);

            // 获取实际伤害量
            // 对于不朽实体，实际伤害量在 actuallyHurt() 中被设置
            // 对于普通实体，实际伤害量是 oldHealth - newHealth
            float actualDamage = 0f;

            // Prefers the amount the undying interface recorded during the superclass call. If
            // that is zero or missing, the true-health difference is used instead; for an ordinary
            // entity going from 100 to 90 that is 10.
            if (this instanceof IUndyingEntity undyingEntity) {
                // 对于不朽实体，获取 lastDamageAmount（在 actuallyHurt() 中已设置）
                actualDamage = undyingEntity.lwmod$getLastDamageAmount();
            }

            // 如果 lastDamageAmount 无效，使用通用方法
            if (actualDamage <= 0.00001f) {
                float newHealth = getTrueHealth();
                actualDamage = oldHealth - newHealth;
            }

            if (actualDamage < 0f) actualDamage = 0f;

            // 如果成功受到伤害，共享伤害给其他队员
            // 注意：这个检查必须在 finally 块之前，确保不朽实体的共享伤害逻辑正确执行
            if (!this.m_9236_().f_46443_ && !this.m_213877_() && actualDamage > 0.00001f) {
                // 检查是否应该跳过伤害共享
                boolean shouldSharePartialDamage = !shouldIgnoreDamageSharing(source);

                if (shouldSharePartialDamage) {
                    shareDamageToOtherMembers(source, actualDamage);
                }

                // 检查是否所有队员的真实血量都≤0，如果是则触发瘫痪
                // 注意：这个检查应该在共享伤害后执行，确保所有成员状态都已更新
                checkAndTriggerParalysis(source, actualDamage);
            }

            // 对于不朽实体，如果实际受到伤害（> 0），应该视为成功
            // 因为不朽实体是延迟死亡机制，不应该返回 false
            if (this instanceof IUndyingEntity undyingEntity && undyingEntity.lwmod$isUndying()) {
                // 如果实际受到伤害（> 0），返回 true
                boolean undyingSurvived = (actualDamage > 0.00001f);
                return undyingSurvived;
            }

            return hurt;
        } finally {
            // Always cleared, even if sharing throws, so the next damage event starts with a fresh
            // recorded amount and re-entry allowed.
            isProcessingDamage = false;
            // 清理不朽实体的 lastDamageAmount，避免跨伤害事件污染
            if (this instanceof IUndyingEntity undyingEntity) {
                undyingEntity.lwmod$setLastDamageAmount(0f);
            }
        }
    }

    /**
     * 检查是否应该忽略伤害共享
     */
    private boolean shouldIgnoreDamageSharing(DamageSource source) {
        // 目前设计中总是共享伤害
        return false;
    }

    /**
     * 共享伤害给其他队员
     */
    private void shareDamageToOtherMembers(DamageSource originalSource, float actualDamage) {
        // Each member gets its own new DamageSource built from the original's type and entities.
        // The receiving member's isProcessingSharedDamage flag sends it straight to the
        // superclass, so it shares nothing back and checks no paralysis.
        List<DreamEaterEntity> otherMembers = getOtherGroupMembers();

        for (DreamEaterEntity member : otherMembers) {
            if (member != null && !member.m_213877_()) {
                // 使用 getTrueHealth() 获取真实血量
                float memberHealthBefore = member.getTrueHealth();
                float memberMinHealth = member.getTrueMinHealth();

                // 创建新的伤害源，避免无限递归
                DamageSource sharedSource = new DamageSource(
                        originalSource.m_269150_(),
                        originalSource.m_7640_(),
                        originalSource.m_7639_()
                );

                // 标记正在处理共享伤害
                member.isProcessingSharedDamage = true;
                try {
                    // 应用相同的实际伤害到其他队员
                    // 如果这次伤害会导致其他成员死亡，先治疗其他成员
                    boolean willDie = memberHealthBefore - actualDamage < memberMinHealth;
                    // Mirrors the pre-death heal in m_6469_ from the receiver's point of view.
                    // Every member except the receiver that is at or below zero, including the
                    // entity that was originally hit, is set to 150 before the receiver takes the
                    // shared damage.
                    if (willDie) {
                        List<DreamEaterEntity> allMembers = getAllGroupMembers();
                        for (DreamEaterEntity other : allMembers) {
                            if (other != member && other.getTrueHealth() <= 0.0f) {
                                other.m_21153_(150.0f);
                                if (other.isParalyzed) {
                                    other.endParalysis();
                                }
                            }
                        }
                    }

                    member.m_6469_(sharedSource, actualDamage);
                } finally {
                    member.isProcessingSharedDamage = false;
                }
            }
        }
    }

    /**
     * 获取其他组队成员
     */
    private List<DreamEaterEntity> getOtherGroupMembers() {
        List<DreamEaterEntity> members = new ArrayList<>();

        // 获取所有组队成员（包括队长和队员）
        List<DreamEaterEntity> allMembers = getAllGroupMembers();

        // 排除自己，返回其他成员
        for (DreamEaterEntity member : allMembers) {
            if (member != this) {
                members.add(member);
            }
        }

        return members;
    }

    /**
     * 获取所有组队成员（包括自己）
     */
    private List<DreamEaterEntity> getAllGroupMembers() {
        List<DreamEaterEntity> members = new ArrayList<>();

        // 添加自己
        members.add(this);

        // 获取要查找的UUID列表
        List<UUID> allUUIDs = new ArrayList<>();

        if (isLeader) {
            // 如果是队长，队员列表就是groupMembers
            allUUIDs.addAll(groupMembers);
        } else if (groupLeaderId != null) {
            // 如果是队员，包括队长和队长的队员列表（除了自己）
            allUUIDs.add(groupLeaderId);

            // 添加队长的其他队员
            Entity leader = findEntityByUUID(groupLeaderId);
            if (leader instanceof DreamEaterEntity leaderEntity) {
                for (UUID memberId : leaderEntity.groupMembers) {
                    if (!memberId.equals(this.m_20148_())) {
                        allUUIDs.add(memberId);
                    }
                }
            }

            // 添加自己的其他队员
            allUUIDs.addAll(groupMembers);
        }

        // 查找所有实体
        for (UUID uuid : allUUIDs) {
            if (uuid.equals(this.m_20148_())) continue; // 跳过自己

            Entity entity = findEntityByUUID(uuid);
            if (entity instanceof DreamEaterEntity member && !member.m_213877_() && !members.contains(member)) {
                members.add(member);
            }
        }

        return members;
    }

    /**
     * 保存实体数据
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves group links, paralysis and pull progress, the transition flags and attackType.
        // attackTick is not written, so an attack does not resume after loading.
        super.m_7380_(tag);

        // 保存组队数据
        if (groupLeaderId != null) {
            tag.m_128362_("GroupLeaderId", groupLeaderId);
        }
        tag.m_128379_("IsLeader", isLeader);

        if (!groupMembers.isEmpty()) {
            ListTag membersList = new ListTag();
            for (UUID uuid : groupMembers) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.m_128362_("MemberUUID", uuid);
                membersList.add(memberTag);
            }
            tag.m_128365_("GroupMembers", membersList);
        }

        // 保存瘫痪状态
        tag.m_128379_("IsParalyzed", isParalyzed);
        tag.m_128405_("ParalyzedTicks", paralyzedTicks);
        tag.m_128379_("IsBeingPulled", isBeingPulled);
        if (pullTargetId != null) {
            tag.m_128362_("PullTargetId", pullTargetId);
        }
        tag.m_128379_("HasCheckedHealth", hasCheckedHealth);
        tag.m_128379_("AllMembersNegative", allMembersNegative);

        // 保存攻击状态
        tag.m_128405_("AttackType", attackType);

        // 保存影状态
        tag.m_128379_("ShadowState", isShadowState());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // 读取组队数据
        if (tag.m_128403_("GroupLeaderId")) {
            groupLeaderId = tag.m_128342_("GroupLeaderId");
        }
        // Restoring groupLeaderId and groupMembers here is what makes onAddedToWorld's emptiness
        // check skip summoning for a reloaded group. A tag without GroupLeaderId leaves the field
        // as it was.
        isLeader = tag.m_128471_("IsLeader");

        groupMembers.clear();
        if (tag.m_128425_("GroupMembers", 9)) { // 9 = list type
            ListTag membersList = tag.m_128437_("GroupMembers", 10); // 10 = compound type
            for (int i = 0; i < membersList.size(); i++) {
                CompoundTag memberTag = membersList.m_128728_(i);
                if (memberTag.m_128403_("MemberUUID")) {
                    groupMembers.add(memberTag.m_128342_("MemberUUID"));
                }
            }
        }

        // 读取瘫痪状态
        isParalyzed = tag.m_128471_("IsParalyzed");
        paralyzedTicks = tag.m_128451_("ParalyzedTicks");
        isBeingPulled = tag.m_128471_("IsBeingPulled");
        if (tag.m_128403_("PullTargetId")) {
            pullTargetId = tag.m_128342_("PullTargetId");
        }
        hasCheckedHealth = tag.m_128471_("HasCheckedHealth");
        allMembersNegative = tag.m_128471_("AllMembersNegative");

        // 读取攻击状态
        attackType = tag.m_128451_("AttackType");

        // 读取影状态
        if (tag.m_128441_("ShadowState")) {
            // The saved shadow flag is written straight into synced data. From then on, the
            // server's checkAndUpdateShadowState recomputes it on each tick.
            this.f_19804_.m_135381_(DATA_SHADOW_STATE, tag.m_128471_("ShadowState"));
        }
    }

    /**
     * 在实体被添加到世界时初始化组队
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Uses the same guard as initializeGroup, so only a fresh entity with no group data
        // becomes a leader and summons.
        if (!this.m_9236_().f_46443_ && groupLeaderId == null && groupMembers.isEmpty()) {
            // 新实体初始化为队长并召唤队员
            initializeGroup();
        }
    }

    /**
     * 实体被移除时处理组队关系
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, the first member that can be found becomes leader. Every other live
        // member is pointed at it and added to its list, which was cleared by becomeLeader. All of
        // this runs before the superclass removal.
        if (isLeader && !this.m_9236_().f_46443_) {
            // 队长被移除，需要处理队员
            DreamEaterEntity newLeader = null;
            for (UUID memberId : groupMembers) {
                Entity entity = findEntityByUUID(memberId);
                if (entity instanceof DreamEaterEntity member && !member.m_213877_()) {
                    newLeader = member;
                    break;
                }
            }

            if (newLeader != null) {
                // 选择一个队员成为新队长
                newLeader.becomeLeader();

                // 通知其他队员更新队长ID
                for (UUID memberId : groupMembers) {
                    Entity entity = findEntityByUUID(memberId);
                    if (entity instanceof DreamEaterEntity member &&
                            !member.m_213877_() &&
                            member != newLeader) {
                        member.setGroupLeaderId(newLeader.m_20148_());
                        member.setLeader(false);

                        // 将原队长的队员添加到新队长的队员列表中
                        if (!newLeader.groupMembers.contains(member.m_20148_())) {
                            newLeader.groupMembers.add(member.m_20148_());
                        }
                    }
                }
            }
        }
        super.m_142687_(reason);
    }

    /**
     * 设置队长ID
     */
    public void setGroupLeaderId(UUID leaderId) {
        this.groupLeaderId = leaderId;
    }

    /**
     * 设置为队长
     */
    public void setLeader(boolean leader) {
        this.isLeader = leader;
    }

    /**
     * 设置是否为不朽实体
     */
    public void setUndyingMode(boolean undying) {
        if (this instanceof IUndyingEntity undyingEntity) {
            undyingEntity.lwmod$setUndying(undying);
        }
    }

    /**
     * 设置最低血量
     */
    public void setMinimumHealth(float minHealth) {
        if (this instanceof IUndyingEntity undyingEntity) {
            undyingEntity.lwmod$setMinHealth(minHealth);
        }
    }

    /**
     * 获取动画缓存
     */
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Static fields are initialized in textual order, so these five are registered after
     * DATA_SHADOW_STATE and DATA_FROM_CRIME_BLOCK, which are declared near the top.
     */
    private static final EntityDataAccessor<Boolean> DATA_PARALYZED =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BEING_PULLED =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.m_135353_(DreamEaterEntity.class, EntityDataSerializers.f_135028_);

    // 定义自定义同步数据
    @Override
    protected void m_8097_() {
        // Every one of the seven accessors needs a default here before its value can be read or
        // set. Otherwise the first read in animationController or syncAttackState would have no
        // entry to find.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PARALYZED, false);
        this.f_19804_.m_135372_(DATA_BEING_PULLED, false);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TICKS, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
        this.f_19804_.m_135372_(DATA_SHADOW_STATE, false);
        this.f_19804_.m_135372_(DATA_FROM_CRIME_BLOCK, false);
    }

    /**
     * 设置是否来自黑影砌块
     */
    public void setFromCrimeBlock(boolean fromCrimeBlock) {
        // Written to synced data, so the client can read it too. initializeGroup reads it once on
        // the server.
        this.f_19804_.m_135381_(DATA_FROM_CRIME_BLOCK, fromCrimeBlock);
    }

    /**
     * 检查是否来自黑影砌块
     */
    public boolean isFromCrimeBlock() {
        return this.f_19804_.m_135370_(DATA_FROM_CRIME_BLOCK);
    }

    /**
     * 重写travel方法
     * 仅在纯瘫痪（非被拉扯）时阻止移动
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        // 在客户端，检测同步的数据来决定是否阻止移动
        boolean paralyzed = this.m_9236_().f_46443_
            ? this.f_19804_.m_135370_(DATA_PARALYZED)
            : isParalyzed;
        boolean beingPulled = this.m_9236_().f_46443_
            ? this.f_19804_.m_135370_(DATA_BEING_PULLED)
            : isBeingPulled;

        // 仅在纯瘫痪状态（非被拉扯）时阻止移动
        if (paralyzed && !beingPulled) {
            // 不调用super.travel，完全禁用移动控制
            return;
        }

        // 正常处理移动
        super.m_7023_(travelVector);
    }

    /**
     * 最大跨越高度
     */
    public float m_274421_() {
        return 1.0f;
    }
}
