/*
 * Defines a hostile mob with GeckoLib animations and three synced states: normal melee, a 55-tick
 * transformation triggered by low health, and an enhanced state that alternates dashes with
 * circling its target. The server tick runs the timers, calls the handler for the current state,
 * and checks dash hits and stalls. Two custom goals decide by state whether the mob dashes or uses
 * melee. Kills raise a per-mob affinity count that grants regeneration and can fuse enough nearby
 * high-affinity kin into a new ghost entity, with visual lightning. The animation predicate reads
 * the synced data fields, NBT save and load restore the timers, and an enhanced death scatters two
 * bug entities.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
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
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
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
 * Server-only working data (timers, dash and fusion bookkeeping, the delayed hit target) lives in
 * plain fields, while anything the animation predicate must see is held in the DATA_ accessors and
 * written only through the setters further down.
 */
public class NeonStopEntity extends Monster implements GeoEntity {
    /**
     * Per-instance animation cache that GeckoLib reads back through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 四个动画状态（使用 LOOP）
    private static final RawAnimation ANIMATION_IDLE_1 = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIMATION_MOVE_1 = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation ANIMATION_IDLE_2 = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation ANIMATION_MOVE_2 = RawAnimation.begin().thenLoop("move_2");

    // 变身动画（不是循环）
    private static final RawAnimation ANIMATION_CHANGE = RawAnimation.begin().thenPlay("change");

    // 冲刺动画
    private static final RawAnimation ANIMATION_SPURT = RawAnimation.begin().thenLoop("spurt_2");

    // 攻击和受伤动画
    private static final RawAnimation ANIMATION_ATTACK = RawAnimation.begin().thenPlay("attack");
    /**
     * Attack and hurt play once; how long they show is bounded by the synced flags, which tick()
     * clears after ATTACK_ANIMATION_DURATION (4) and HURT_ANIMATION_DURATION (5) ticks.
     */
    private static final RawAnimation ANIMATION_HURT = RawAnimation.begin().thenPlay("hurt");

    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_TRANSFORMING =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SPURTING =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The dash cooldown is kept in synced data rather than a plain field; updateTimers counts it
     * down once per server tick, and handleEnhancedState reads it to decide whether to circle.
     */
    private static final EntityDataAccessor<Integer> DATA_SPURT_COOLDOWN =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_ENHANCED =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135035_);

    // 同步攻击和受伤状态
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HURT =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135035_);

    // 同步攻击延迟状态
    private static final EntityDataAccessor<Integer> DATA_ATTACK_DELAY =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135028_);

    // 融合状态同步
    private static final EntityDataAccessor<Boolean> DATA_FUSION_PENDING =
            SynchedEntityData.m_135353_(NeonStopEntity.class, EntityDataSerializers.f_135035_);

    // 状态常量
    private static final int STATE_NORMAL = 0;
    /**
     * The state only moves NORMAL to TRANSFORMING in startTransformation, TRANSFORMING to ENHANCED
     * when the transform timer ends, and ENHANCED to NORMAL in revertToNormal; NBT load can set
     * any stored int.
     */
    private static final int STATE_TRANSFORMING = 1;
    private static final int STATE_ENHANCED = 2;

    // 时间常量（单位：tick，20tick=1秒）
    private static final int TRANSFORM_DURATION = 55; // 变身动画持续时间（2.75秒）
    /**
     * A dash lasts at most 40 ticks and is followed by 50 ticks of cooldown, during which the mob
     * circles its target; a dash that strikes its target is cut to 5 remaining ticks in
     * checkSpurtCollision.
     */
    private static final int SPURT_DURATION = 40; // 冲刺持续时间（2秒）
    private static final int SPURT_COOLDOWN_DURATION = 50; // 冲刺冷却时间（2.5秒）
    /**
     * Counted only on ticks with no living target; any tick that has one resets the count to zero.
     */
    private static final int ENHANCED_TIMEOUT = 400; // 强化状态超时时间（20秒）

    // 冲刺参数
    private static final double SPURT_SPEED = 2.5;
    /**
     * 2.5 is the horizontal speed of a ground dash (a jump dash uses 2.0); the 7 damage is
     * attempted on every dash tick against each qualifying entity near the mob, not only the dash
     * target.
     */
    private static final double SPURT_DAMAGE = 7.0;

    // AI参数
    private static final double CIRCLE_DISTANCE = 7.0; // 默认环绕距离

    /**
     * The ground dash aims this far past the target along the approach line, so the mob runs
     * through the target instead of stopping at it.
     */
    private static final double SPURT_RANGE = 12.0; // 冲刺越过目标的距离（12格）
    private static final double MIN_CIRCLE_DISTANCE = 5.0; // 环绕最小距离
    private static final double MAX_CIRCLE_DISTANCE = 9.0; // 环绕最大距离
    private static final int ATTACK_ANIMATION_DURATION = 4; // 攻击动画持续时间
    private static final int HURT_ANIMATION_DURATION = 5; // 受伤动画持续时间（0.25秒）
    /**
     * A normal-state melee hit lands this many ticks after the swing starts; performDelayedAttack
     * checks the range again when it fires.
     */
    private static final int ATTACK_DELAY_TICKS = 5; // 攻击延迟时间（0.25秒=5tick）

    // 击杀冷却计时器
    private int killCooldownTimer = 0;
    /**
     * After a counted kill, any further kill within 40 ticks neither raises affinity nor tests for
     * fusion.
     */
    private static final int KILL_COOLDOWN_DURATION = 40; // 击杀冷却时间（2秒=40tick）

    // 记录检测到的融合生物位置
    private ArrayList<BlockPos> pendingFusionPositions = new ArrayList<>();
    /**
     * Filled by setupPendingFusion when a fusion triggers while airborne; positions are recorded
     * at that moment, and executePendingFusion later strikes lightning at these stored spots even
     * if partners have moved since.
     */
    private ArrayList<NeonStopEntity> pendingFusionPartners = new ArrayList<>();

    // 检测范围
    private static final double DETECTION_RANGE = 20.0;
    /**
     * Kept squared so canStartSpurt can compare it with a squared distance without taking a root;
     * 20 blocks gives 400.
     */
    private static final double DETECTION_RANGE_SQR = DETECTION_RANGE * DETECTION_RANGE;

    // 霓光亲和力属性的UUID
    private static final UUID NEON_AFFINITY_MODIFIER_UUID =
            UUID.fromString("123e4567-e89b-12d3-a456-426614174000");

    /**
     * Counts down the 55 transformation ticks inside handleTransformingState; updateTimers does
     * not touch it.
     */
    private int transformTimer = 0;
    private int spurtTimer = 0;
    private int spurtCooldown = 0;
    private int enhancedTimeoutTimer = 0;

    private boolean isEnhanced = false;

    // 环绕相关变量
    private int circleDirectionChangeTimer = 0;
    private int circleDirection = 1; // 1=顺时针，-1=逆时针
    /**
     * Randomised to the range 6 to 8 when the transformation ends (7 + (r − 0.5) × 2 for r in [0,
     * 1)), reset to 7 by revertToNormal and stored in NBT.
     */
    private double currentCircleDistance = CIRCLE_DISTANCE; // 当前环绕距离
    /**
     * handleCooldown keeps heading for currentCirclePoint until this timer reaches zero or the mob
     * comes within 2 blocks of the point, then picks a new point with a fresh 60 to 119 tick
     * timer.
     */
    private int circlePointChangeTimer = 0; // 环绕点变化计时器
    private BlockPos currentCirclePoint = null; // 当前环绕点

    /**
     * Aim block of the current dash, set by useJumpSpurt or useGroundSpurt; stopSpurt and
     * revertToNormal null it together with spurtTarget.
     */
    private BlockPos spurtTargetPos = null;
    private LivingEntity spurtTarget = null;

    // 冷却时间
    private int transformCooldown = 0;
    /**
     * Set when a transformation begins, so another can start only 200 ticks later, and only after
     * revertToNormal has also cleared the enhanced flag.
     */
    private static final int TRANSFORM_COOLDOWN_DURATION = 200; // 10秒冷却

    // 动画状态变量
    private int attackAnimationTimer = 0;
    private int hurtAnimationTimer = 0;

    // 攻击延迟变量
    private int attackDelayTimer = 0;
    /**
     * Target stored by the normal-state attack override; tick() passes it to performDelayedAttack
     * when attackDelayTimer reaches zero, then clears it.
     */
    private LivingEntity delayedAttackTarget = null;

    // 霓光亲和力 - 使用属性
    private int neonAffinity = 1; // 默认值为1（被母亲附身）

    // 冲刺卡住检测变量
    private int spurtNoMoveTimer = 0; // 冲刺时位置不变的计数器
    private static final int SPURT_NO_MOVE_THRESHOLD = 5; // 位置不变5tick（0.25秒）判定为冲刺失败
    /**
     * Seeded by startSpurt and cleared by stopSpurt and revertToNormal; checkSpurtMovement
     * compares each tick's position with it.
     */
    private Vec3 lastPosition = null; // 记录上一次的位置

    // 融合状态缓存
    private boolean fusionPending = false;

    public NeonStopEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Gives each of the nine DATA_ accessors its starting value after the parent registers its
     * own: state NORMAL, every flag false and both counters zero.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, STATE_NORMAL);
        this.f_19804_.m_135372_(DATA_TRANSFORMING, false);
        this.f_19804_.m_135372_(DATA_SPURTING, false);
        this.f_19804_.m_135372_(DATA_SPURT_COOLDOWN, 0);
        this.f_19804_.m_135372_(DATA_ENHANCED, false);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_HURT, false);
        this.f_19804_.m_135372_(DATA_ATTACK_DELAY, 0);
        this.f_19804_.m_135372_(DATA_FUSION_PENDING, false);
    }

    /**
     * Starts from the parent Monster builder and overrides six values; with 35 maximum health, the
     * transformation trigger in tick() fires once health drops below 24.5 (35 × 0.7).
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 35.0) // 最大生命值35.0
                .m_22268_(Attributes.f_22284_, 1.0) // 护甲1
                .m_22268_(Attributes.f_22285_, 1.0) // 盔甲韧性1
                .m_22268_(Attributes.f_22278_, 1.0) // 击退抗性1
                .m_22268_(Attributes.f_22279_, 0.35) // 移动速度0.35
                .m_22268_(Attributes.f_22281_, 5.0); // 攻击力5
    }

    /**
     * Lower numbers win when goals compete for the same control flags, so the dash goal at 2
     * outranks melee at 3 and wandering at 4; retaliation is the only target goal registered here.
     */
    @Override
    protected void m_8099_() {
        // 高优先级（0-2）用于关键的移动控制
        this.f_21345_.m_25352_(1, new FloatGoal(this)); // 防止溺水

        // 设置高优先级移动目标（0-2）
        this.f_21345_.m_25352_(2, new NeonSpurtGoal(this)); // 冲刺逻辑

        // 攻击目标（3）：受控的攻击目标
        this.f_21345_.m_25352_(3, new ConditionalMeleeAttackGoal(this, 1.0, true)); // 正常状态下的攻击

        // 低优先级移动（4）
        this.f_21345_.m_25352_(4, new NoLookRandomStrollGoal(this, 1.0));

        // 原版AI目标（5+）
        this.f_21345_.m_25352_(5, new MovingLookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /**
     * Order inside the tick matters: animation and delay timers first, then pending fusion, then
     * the low-health transformation check, the state handler, the dash cooldown decrement, the
     * dash hit and stall checks, and last the facing fix.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Everything below changes synced data or the world, so client instances stop after the
        // parent update and only read synced values through the animation predicate.
        if (this.m_9236_().m_5776_()) return;

        // ===== 更新计时器 =====
        if (this.killCooldownTimer > 0) {
            this.killCooldownTimer--;
        }

        if (this.transformCooldown > 0) {
            this.transformCooldown--;
        }

        // 攻击动画计时
        if (attackAnimationTimer > 0) {
            attackAnimationTimer--;
            // Clearing the synced flag is what ends the attack animation; the predicate then falls
            // back to the move or idle animation.
            if (attackAnimationTimer <= 0) {
                setAttacking(false);
            }
        }

        // 受伤动画计时
        if (hurtAnimationTimer > 0) {
            hurtAnimationTimer--;
            if (hurtAnimationTimer <= 0) {
                setHurt(false);
            }
        }

        // 攻击延迟处理
        if (attackDelayTimer > 0) {
            attackDelayTimer--;
            // The swing started by the attack override is resolved here; clearing the target
            // afterwards keeps a later expiry of the timer from striking again with a stale
            // target.
            if (attackDelayTimer <= 0 && delayedAttackTarget != null) {
                performDelayedAttack(delayedAttackTarget);
                delayedAttackTarget = null;
            }
        }

        // 在主循环中处理待融合状态
        if (this.isFusionPending()) {
            // Runs before the state logic so an airborne fusion keeps pulling the mob down;
            // handleEnhancedState returns early while fusion is pending and leaves movement to
            // this call.
            handlePendingFusion();
        }

        // ===== 状态转移逻辑 =====
        if (getState() == STATE_NORMAL) {
            // 血量低于70%且冷却时间为0，触发变形
            if (m_5448_() != null && m_5448_().m_6084_() &&
                    m_21223_() < m_21233_() * 0.7f && !isEnhanced() &&
                    transformCooldown <= 0) {
                // Example: at 35 maximum health the mob transforms once health is below 24.5 while
                // it has a living target, is not already enhanced, and the 200-tick transform
                // cooldown has run out.
                startTransformation();
            }
        }

        // ===== 根据状态执行相应逻辑 =====
        switch (getState()) {
            // The state is read again after the transition check, so a transformation started this
            // tick already runs its first frozen tick here.
            case STATE_TRANSFORMING:
                handleTransformingState();
                break;
            case STATE_ENHANCED:
                handleEnhancedState();
                break;
            case STATE_NORMAL:
            default:
                // 普通状态由AI目标处理
                break;
        }

        // ===== 更新各种计时器 =====
        updateTimers();

        // ===== 冲刺碰撞检测 =====
        if (isSpurting()) {
            // Both checks run on every tick the synced dash flag is set; the collision check can
            // deal damage before the stall check ends the dash on the same tick.
            checkSpurtCollision();
            checkSpurtMovement(); // 检查冲刺是否卡住
        }

        // ===== 防止转身问题 =====
        if (this.m_21573_().m_26571_() && !isSpurting()) {
            // While the navigation check m_26571_ reports true and no dash runs, body and head yaw
            // are pinned to the entity's own yaw so they do not turn independently while it
            // stands.
            this.m_5618_(this.m_146908_());
            this.m_5616_(this.m_146908_());
        }
    }

    // 处理待融合状态
    private void handlePendingFusion() {
        // 检查自身是否在地面
        if (this.m_20186_() < this.m_9236_().m_141937_()) {
            // Below the level height returned by m_141937_ the mob cannot land, so the fusion is
            // dropped; otherwise being on the ground, in water or in lava all count as ready, and
            // only the remaining airborne case keeps descending.
            clearPendingFusion();
        } else if (!checkIsOnSolidGround() && !this.m_20069_() && !this.m_20077_()) {
            // 不在地面，尝试降落
            tryToLandForFusion();
        } else {
            // 在地面，可以执行融合
            executePendingFusion();
        }
    }

    /**
     * Each tick it stops pathing and horizontal motion, then forces a fall of 0.3 per tick unless
     * the mob already falls faster than 0.5; e.g. a vertical speed of 0.1 becomes −0.3, while −0.6
     * is left alone.
     */
    private void tryToLandForFusion() {
        // 强制停止移动并向下移动
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);

        // 如果不在水或岩浆中，尝试向下移动
        if (!this.m_20069_() && !this.m_20077_()) {
            Vec3 motion = this.m_20184_();
            if (motion.f_82480_ > -0.5) { // 如果向下速度不够
                this.m_20334_(motion.f_82479_, -0.3, motion.f_82481_);
            }
        }
    }

    /**
     * The single ground test used both when handleKill decides between immediate and deferred
     * fusion and when handlePendingFusion decides whether to land.
     */
    private boolean checkIsOnSolidGround() {
        // 检查是否站在地面上
        return this.m_20096_();
    }

    /**
     * Completes a fusion deferred by handleKill: partners recorded at setup are removed, lightning
     * strikes at their recorded blocks and at this mob's current block, and a ghost spawns at that
     * block, captured in myPos before this entity is removed.
     */
    private void executePendingFusion() {
        // 只有亲和力大于0时继续融合
        if (getNeonAffinity() <= 0) {
            // neonAffinity is private, and this class only raises it from a positive value or
            // reads it from NBT, so it is zero or below only after such a load; the pending fusion
            // is then dropped.
            clearPendingFusion();
            return;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 收集所有融合位置
            ArrayList<BlockPos> positions = new ArrayList<>(pendingFusionPositions);
            // Copied so that adding this mob's own block does not alter the stored list, which
            // clearPendingFusion empties afterwards.
            positions.add(this.m_20183_()); // 添加自身位置

            // 移除所有参与融合的实体
            for (NeonStopEntity partner : pendingFusionPartners) {
                partner.m_146870_();
            }
            BlockPos myPos = this.m_20183_();
            this.m_146870_(); // 移除自身

            // 在所有位置创建闪电
            for (BlockPos pos : positions) {
                createVisualLightning(serverLevel, pos);
            }

            // 最后生成新的鬼影
            spawnNeonGhost(serverLevel, myPos);

            // 清理待融合数据
            clearPendingFusion();
        }
    }

    /**
     * Resets the synced flag together with both lists, so the animation predicate, the damage and
     * attack overrides, canStartSpurt and the melee goal all see the fusion as over at the same
     * time.
     */
    private void clearPendingFusion() {
        this.setFusionPending(false);
        pendingFusionPartners.clear();
        pendingFusionPositions.clear();
    }

    // 检查冲刺是否卡住
    private void checkSpurtMovement() {
        // Stall detector for dashes: it compares each tick's position with the previous one; any
        // real movement resets the count, so only five stalled ticks in a row stop the dash, which
        // then enters its normal 50-tick cooldown.
        Vec3 currentPos = this.m_20182_();

        if (lastPosition != null) {
            double distanceMoved = currentPos.m_82557_(lastPosition);

            // 如果移动距离的平方小于0.01（约0.1格），增加计数器
            if (distanceMoved < 0.01) {
                spurtNoMoveTimer++;

                // 如果连续5tick位置不变，判定为冲刺失败
                if (spurtNoMoveTimer >= SPURT_NO_MOVE_THRESHOLD) {
                    stopSpurt();
                }
            } else {
                spurtNoMoveTimer = 0; // 重置计数器
            }
        }

        // Written even on the tick that stops the dash, overwriting the null stopSpurt just set;
        // startSpurt seeds a fresh value for the next dash either way.
        lastPosition = currentPos;
    }

    // 本实体击杀其他生物时调用
    public void handleKill(LivingEntity killedEntity) {
        if (getNeonAffinity() <= 0) return; // 如果亲和力<=0，不能增加亲和力

        // 检查冷却时间
        if (killCooldownTimer > 0) {
            return; // 还在冷却中，不增加亲和力
        }

        // 设置冷却时间
        killCooldownTimer = KILL_COOLDOWN_DURATION;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 1. 检测50格内是否有霓光鬼影
            List<NeonGhostEntity> existingGhosts = serverLevel.m_6443_(NeonGhostEntity.class,
                    this.m_20191_().m_82400_(50), Entity::m_6084_);

            // 如果有鬼影在50格内，只增加亲和力，不检查融合
            if (!existingGhosts.isEmpty()) {
                // Raised only while below 5, and increaseNeonAffinity adds exactly one, so kills
                // take affinity no higher than 5.
                if (neonAffinity < 5) {
                    increaseNeonAffinity();
                }
                return; // 有鬼影，直接返回
            }

            // 如果没有鬼影，正常杀人逻辑
            if (neonAffinity < 5) {
                increaseNeonAffinity();
            }

            // 检查是否符合融合条件
            List<NeonStopEntity> nearbyNeonStops = serverLevel.m_6443_(NeonStopEntity.class,
                    this.m_20191_().m_82400_(20),
                    entity -> entity != this && entity.m_6084_() &&
                            entity.getNeonAffinity() > 0);

            // The count covers only other entities, since the filter excludes this mob. Example:
            // this mob at 5 with three others at 5 totals 20 and fuses; with three others at 4 the
            // total is 17 and nothing happens. Affinity was already raised above, so this kill
            // counts toward the total.
            if (nearbyNeonStops.size() > 2 && nearbyNeonStops.size() < 7) {
                // 计算总亲和力
                int totalAffinity = this.getNeonAffinity();
                for (NeonStopEntity nearbyStop : nearbyNeonStops) {
                    totalAffinity += nearbyStop.getNeonAffinity();
                }

                // On the ground the fusion runs at once; in the air it is deferred to the tick
                // loop, which first drives the mob down through handlePendingFusion.
                if (totalAffinity >= 20) {
                    // 检测自身是否在地面，决定融合执行时机
                    if (checkIsOnSolidGround()) {
                        // 在地面，直接执行融合
                        performFusion(nearbyNeonStops);
                    } else {
                        // 不在地面，设置待融合状态
                        setupPendingFusion(nearbyNeonStops);
                    }
                }
            }
        }
    }

    // 设置待融合状态
    private void setupPendingFusion(List<NeonStopEntity> nearbyNeonStops) {
        // 如果亲和力<=0，不能进行融合
        if (getNeonAffinity() <= 0) {
            return;
        }

        // 设置融合状态
        this.setFusionPending(true);
        // Both lists are cleared before refilling, so a second trigger while a fusion is pending
        // replaces the earlier partners instead of adding to them.
        this.pendingFusionPartners.clear();
        this.pendingFusionPositions.clear();

        // 收集所有可用的融合对象和位置
        for (NeonStopEntity partner : nearbyNeonStops) {
            if (partner.getNeonAffinity() > 0) {
                pendingFusionPartners.add(partner);
                pendingFusionPositions.add(partner.m_20183_());
            }
        }

        // 确保至少有两个融合对象
        if (pendingFusionPartners.size() < 2) {
            // With fewer than two positive-affinity partners, the pending flag raised above is
            // withdrawn again.
            clearPendingFusion();
            return;
        }
    }

    /**
     * The immediate form of fusion: this mob and every passed partner that still has positive
     * affinity are removed, lightning strikes each of their blocks, and a ghost spawns at this
     * mob's block unless a live ghost already stands within 5 blocks of it.
     */
    private void performFusion(List<NeonStopEntity> nearbyNeonStops) {
        // 如果亲和力<=0，不能进行融合
        if (getNeonAffinity() <= 0) {
            return;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 收集所有融合位置（在移除实体前）
            ArrayList<BlockPos> positions = new ArrayList<>();
            ArrayList<NeonStopEntity> validPartners = new ArrayList<>();

            // 添加自身位置
            positions.add(this.m_20183_());
            validPartners.add(this);

            // 添加其他位置（只有亲和力大于0的）
            for (NeonStopEntity nearbyStop : nearbyNeonStops) {
                if (nearbyStop.getNeonAffinity() > 0) {
                    positions.add(nearbyStop.m_20183_());
                    validPartners.add(nearbyStop);
                }
            }

            // 确保有足够的实体进行融合
            if (validPartners.size() < 3) {
                // validPartners includes this mob, so at least two others must pass the affinity
                // filter; with fewer, nothing is removed and no lightning is created.
                return;
            }

            // 移除所有参与融合的实体
            for (NeonStopEntity partner : validPartners) {
                if (partner != this) {
                    partner.m_146870_();
                }
            }
            BlockPos myPos = this.m_20183_();
            this.m_146870_(); // 移除自身

            // 在所有位置创建闪电（纯视觉效果，不造成真实伤害）
            for (BlockPos pos : positions) {
                createVisualLightning(serverLevel, pos);
            }

            // 最后生成新的鬼影
            spawnNeonGhost(serverLevel, myPos);
        }
    }

    // 创建纯视觉闪电，不造成真实伤害
    private void createVisualLightning(ServerLevel level, BlockPos pos) {
        // The bolt is placed at the horizontal centre of the block (x + 0.5, z + 0.5) and at the
        // block's own Y, then added to the level.
        LightningBolt lightning = new LightningBolt(EntityType.f_20465_, level);
        lightning.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        lightning.m_20874_(true); // 设置为纯视觉效果，不造成伤害
        level.m_7967_(lightning);
    }

    /**
     * Adds one affinity point, reflects it in the attribute modifier, and refreshes regeneration;
     * a value of zero or below is never raised, so such a mob stays out of the kill and fusion
     * path for good.
     */
    private void increaseNeonAffinity() {
        if (neonAffinity <= 0) return; // 如果亲和力<=0，不能增加

        neonAffinity++;
        // 更新霓光亲和力属性
        updateNeonAffinityAttribute();

        // 获得生命恢复效果
        applyHealthRegeneration();
    }

    /**
     * This runs only right after the increment from a positive value, so affinity here is at least
     * 2: 2 gives amplifier 0, 3 gives amplifier 1, and 4 or 5 give amplifier 2, each for 1000
     * ticks.
     */
    private void applyHealthRegeneration() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 根据亲和力给予不同等级的再生效果
            int effectLevel = 0;

            if (neonAffinity <= 2) {
                // 不超过2，再生I
                effectLevel = 0;
            } else if (neonAffinity == 3) {
                // 等于3，再生II
                effectLevel = 1;
            } else if (neonAffinity >= 4) {
                // 大于等于4，再生III
                effectLevel = 2;
            }

            // 应用再生效果
            this.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_, // 再生效果
                    1000, // 持续时间（50秒）
                    effectLevel, // 等级：0=再生I，1=再生II，2=再生III
                    false, // 非环境效果
                    true,  // 显示粒子效果
                    true   // 显示图标
            ));
        }
    }

    /**
     * Keeps a single modifier under the fixed UUID: the old one is removed by that id before the
     * new one is added, so repeated calls replace it rather than stack. It adds neonAffinity − 1,
     * e.g. affinity 3 adds 2 and the default of 1 adds 0; nothing happens if this mob lacks the
     * attribute.
     */
    private void updateNeonAffinityAttribute() {
        // 更新霓光亲和力属性值
        if (NeonAffinityAttribute.NEON_AFFINITY != null) {
            AttributeInstance affinityAttr = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinityAttr != null) {
                // 移除旧的修改器
                affinityAttr.m_22120_(NEON_AFFINITY_MODIFIER_UUID);

                // 添加新的修改器
                AttributeModifier modifier = new AttributeModifier(
                        NEON_AFFINITY_MODIFIER_UUID,
                        "Neon Stop Kill Bonus",
                        neonAffinity - 1.0, // 减去基础值1
                        AttributeModifier.Operation.ADDITION
                );

                affinityAttr.m_22125_(modifier);
            }
        }
    }

    private int getNeonAffinity() {
        return neonAffinity;
    }

    /**
     * Spawns one ghost at the block's corner coordinates, with no +0.5 offset, unless a live ghost
     * is inside the 1-block box at pos grown by 5 on every side; any exception is printed and the
     * spawn is skipped.
     */
    private void spawnNeonGhost(ServerLevel level, BlockPos pos) {
        // 检查5格内是否已经有霓光鬼影
        try {
            List<NeonGhostEntity> existingGhosts = level.m_6443_(
                    NeonGhostEntity.class,
                    new AABB(pos).m_82400_(5),
                    Entity::m_6084_
            );

            if (!existingGhosts.isEmpty()) {
                // 如果5格内已有霓光鬼影，不生成新的
                return;
            }

            // 确保实体类型已注册
            EntityType<?> neonGhostType = EntityRegister.NEON_GHOST_ENTITY.get();
            if (neonGhostType != null) {
                Entity neonGhost = neonGhostType.m_20615_(level);
                if (neonGhost != null) {
                    neonGhost.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    level.m_7967_(neonGhost);
                }
            }
        } catch (Exception e) {
            // 如果出现异常（比如实体未注册），打印错误信息
            e.printStackTrace();
        }
    }

    /**
     * Sets the synced state, transforming and enhanced flags together, starts the 55-tick timer
     * and the 200-tick cooldown, and clears the enhanced timeout; the flag set through m_20331_ is
     * cleared when the timer ends and set again by NBT load if the saved state is TRANSFORMING.
     */
    private void startTransformation() {
        setState(STATE_TRANSFORMING);
        setTransforming(true);
        setEnhanced(true); // 变身过程中立即设置增强状态
        transformTimer = TRANSFORM_DURATION;
        enhancedTimeoutTimer = 0;
        transformCooldown = TRANSFORM_COOLDOWN_DURATION;

        // 变形过程中无敌
        this.m_20331_(true);
    }

    /**
     * Each tick it stops pathing and zeroes horizontal velocity but keeps vertical speed, so the
     * mob can still fall but not walk; on the tick the timer reaches zero the state becomes
     * ENHANCED.
     */
    private void handleTransformingState() {
        if (transformTimer > 0) {
            transformTimer--;
            // 变身过程中不能移动
            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);

            if (transformTimer <= 0) {
                setState(STATE_ENHANCED);
                setTransforming(false);

                // 变身完成后取消无敌
                this.m_20331_(false);

                // 设置随机环绕距离
                currentCircleDistance = CIRCLE_DISTANCE + (this.f_19796_.m_188500_() - 0.5) * 2.0;
            }
        }
    }

    /**
     * Enhanced logic per tick: the timeout grows on each tick without a living target and reverts
     * the mob after 400; while a fusion is pending nothing else runs; during a dash handleSpurting
     * steers it, and during the 50-tick cooldown handleCooldown circles the target. With neither,
     * the dash goal is left to start the next dash.
     */
    private void handleEnhancedState() {
        // 更新增强状态超时计时器
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            enhancedTimeoutTimer = 0;
        } else {
            enhancedTimeoutTimer++;
            if (enhancedTimeoutTimer >= ENHANCED_TIMEOUT) {
                // 超过20秒没有目标，回到普通状态
                revertToNormal();
                // Returns at once on the tick of reverting, since the state is already NORMAL and
                // the dash logic no longer applies.
                return;
            }
        }

        // 如果有融合待定，跳过所有移动逻辑
        if (this.isFusionPending()) {
            // 融合待定时，只由handlePendingFusion处理移动
            return;
        }

        if (isSpurting()) {
            // 执行冲刺
            handleSpurting();
        } else if (getSpurtCooldown() > 0) {
            // 冲刺冷却中，在目标周围闲庭信步
            handleCooldown();
        }
    }

    /**
     * Clears all dash, circling and timeout data and the enhanced flag, which lets the low-health
     * transformation fire again once transformCooldown runs out; affinity, the kill cooldown and
     * transformCooldown itself are kept.
     */
    private void revertToNormal() {
        setState(STATE_NORMAL);
        setEnhanced(false);
        setSpurting(false);
        setSpurtCooldown(0);
        spurtTimer = 0;

        spurtTargetPos = null;
        spurtTarget = null;
        enhancedTimeoutTimer = 0;
        circleDirectionChangeTimer = 0;
        circleDirection = 1;
        currentCircleDistance = CIRCLE_DISTANCE;
        circlePointChangeTimer = 0;
        currentCirclePoint = null;

        // 重置冲刺卡住检测变量
        spurtNoMoveTimer = 0;
        lastPosition = null;
    }

    /**
     * Does nothing without a living target. Otherwise it flags the dash, arms the 40-tick timer
     * and the stall detector, and picks a jump dash when the target stands more than 4 blocks
     * higher, else a ground dash; a target level with or below the mob always gets a ground dash.
     */
    private void startSpurt() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        setSpurting(true);
        spurtTimer = SPURT_DURATION;
        spurtTarget = target;
        spurtNoMoveTimer = 0; // 重置冲刺卡住计数器
        lastPosition = this.m_20182_(); // 记录初始位置

        // 检测高度差
        double heightDiff = target.m_20186_() - this.m_20186_();

        // 如果高度差大于4格，使用跳跃式冲刺
        if (heightDiff > 4.0) {
            useJumpSpurt(target, heightDiff);
        } else {
            useGroundSpurt(target);
        }
    }

    /**
     * Aims at the target's own X and Z, 2 blocks above its feet: heightDiff always exceeds 4 on
     * this path, so heightDiff × 0.8 exceeds 3.2 and Math.min picks +2. Velocity is the flat unit
     * direction × 2.0 plus an upward speed of min(1.5, heightDiff × 0.3); e.g. a 4.5-block rise
     * gives 1.35, and any rise of 5 or more gives 1.5.
     */
    private void useJumpSpurt(LivingEntity target, double heightDiff) {
        // 计算冲刺目标点 - 朝向目标的水平位置
        Vec3 entityPos = this.m_20182_();
        Vec3 targetPos = target.m_20182_();

        // 水平方向：目标位置
        Vec3 horizontalDir = new Vec3(targetPos.f_82479_ - entityPos.f_82479_, 0,
                targetPos.f_82481_ - entityPos.f_82481_).m_82541_();

        // 垂直方向：目标高度 + 额外高度（向上一点）
        double targetHeight = Math.min(targetPos.f_82480_ + 2.0, targetPos.f_82480_ + heightDiff * 0.8);

        // 计算冲刺目标点
        Vec3 spurtVec = new Vec3(
                targetPos.f_82479_, // 直接到目标的X坐标
                targetHeight, // 目标高度+额外高度
                targetPos.f_82481_  // 直接到目标的Z坐标
        );

        // 更新目标位置
        spurtTargetPos = BlockPos.m_274561_(spurtVec.f_82479_, spurtVec.f_82480_, spurtVec.f_82481_);

        // 立即更新朝向到目标
        double dx = targetPos.f_82479_ - this.m_20185_();
        double dz = targetPos.f_82481_ - this.m_20189_();
        // atan2 measures the angle from +X; subtracting 90 turns it into the game's yaw, where 0
        // faces +Z. Example: dx 0 and dz 1 give atan2 of 90°, so the yaw is 0.
        float targetYRot = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;

        // 立即设置朝向，防止转身
        this.m_146922_(targetYRot);
        this.m_146922_(targetYRot);
        this.f_19859_ = targetYRot;
        this.m_5618_(targetYRot);
        this.m_5616_(targetYRot);

        // 设置冲刺速度（水平速度快，垂直速度）
        double horizontalSpeed = 2.0; // 水平速度
        double verticalSpeed = Math.min(1.5, heightDiff * 0.3); // 根据高度差调整垂直速度

        Vec3 velocity = horizontalDir.m_82490_(horizontalSpeed).m_82520_(0, verticalSpeed, 0);

        this.m_20256_(velocity);
        this.m_19915_(targetYRot, this.m_146909_());
        this.f_19789_ = 0;
    }

    /**
     * Aims SPURT_RANGE (12) blocks beyond the target along the line from this mob to it. Example:
     * mob at (0, 64, 0), target at (4, 64, 0): the aim point is (16, 64, 0), and the velocity is
     * (2.5, 0, 0) plus 0.3 upward.
     */
    private void useGroundSpurt(LivingEntity target) {
        // 计算冲刺目标点 - 直接朝向目标
        Vec3 entityPos = this.m_20182_();
        Vec3 targetPos = target.m_20182_();

        // 计算从实体到目标的方向
        Vec3 direction = targetPos.m_82546_(entityPos).m_82541_();

        // 计算冲刺目标点（在目标位置后方，确保冲过去）
        Vec3 spurtVec = targetPos.m_82549_(direction.m_82490_(SPURT_RANGE));

        // 更新目标位置
        spurtTargetPos = BlockPos.m_274561_(spurtVec.f_82479_, spurtVec.f_82480_, spurtVec.f_82481_);

        // 立即更新朝向到冲刺方向
        double dx = spurtTargetPos.m_123341_() - this.m_20185_();
        // dx and dz use the floored block coordinates of the aim point, so the yaw and velocity
        // point at that block's corner rather than at the exact aim point.
        double dz = spurtTargetPos.m_123343_() - this.m_20189_();
        float targetYRot = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;

        // 立即设置朝向，防止转身
        this.m_146922_(targetYRot);
        this.m_146922_(targetYRot);
        this.f_19859_ = targetYRot;
        this.m_5618_(targetYRot);
        this.m_5616_(targetYRot);

        // 计算冲刺方向（朝向目标后方点）
        Vec3 velocity = new Vec3(dx, 0, dz).m_82541_().m_82490_(SPURT_SPEED);

        // 添加一点向上的速度，防止卡住
        velocity = velocity.m_82520_(0, 0.3, 0);

        // 设置速度
        this.m_20256_(velocity);
        this.m_19915_(targetYRot, this.m_146909_());
    }

    /**
     * Steers the dash each tick: the yaw snaps back toward the aim block when it drifts more than
     * 5° away. The dash ends when the timer runs out, the target is null or dead, the mob is
     * within 2 blocks of the aim block, or the f_19862_ flag is set late enough in the dash.
     */
    private void handleSpurting() {
        if (spurtTimer > 0) {
            spurtTimer--;

            // 持续更新朝向，确保朝向正确方向
            if (spurtTargetPos != null) {
                // 计算每次更新朝向
                double dx = spurtTargetPos.m_123341_() - this.m_20185_();
                double dz = spurtTargetPos.m_123343_() - this.m_20189_();
                float targetYRot = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;

                // 偏差超过5度时直接修正朝向
                if (Math.abs(this.m_146908_() - targetYRot) > 5.0F) {
                    // 直接设置朝向，防止转身
                    this.m_146922_(targetYRot);
                    this.m_5618_(targetYRot);
                    this.m_5616_(targetYRot);
                }
            }

            // 检查目标是否仍然存在
            if (spurtTarget == null || !spurtTarget.m_6084_()) {
                stopSpurt();
                return;
            }

            // 检查是否到达目标附近或卡住
            boolean reachedTarget = spurtTargetPos != null &&
                    this.m_20183_().m_123314_(spurtTargetPos, 2.0);
            // spurtTimer starts at 40 and drops once per tick above, so it falls below 30 from the
            // 11th dash tick on; before that the f_19862_ flag is ignored.
            boolean navigationStuck = spurtTimer < 30 && this.f_19862_; // 冲刺过程中撞墙

            if (spurtTimer <= 0 || reachedTarget || navigationStuck) {
                stopSpurt();
            }
        } else {
            stopSpurt();
        }
    }

    /**
     * Ending a dash here always starts the 50-tick cooldown, whereas revertToNormal ends a dash
     * without one; only vertical velocity is kept, so the mob halts horizontally at once.
     */
    private void stopSpurt() {
        setSpurting(false);
        setSpurtCooldown(SPURT_COOLDOWN_DURATION);
        spurtTargetPos = null;
        spurtTarget = null;
        spurtNoMoveTimer = 0; // 重置冲刺卡住计数器
        lastPosition = null; // 清除位置记录

        // 停止水平移动
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
    }

    /**
     * Runs on each dash tick and tries to damage every other living entity whose box overlaps this
     * mob's box grown by 2 blocks, so the same entity faces an attempt on every tick it stays
     * close. A hit on the dash target also knocks it back and shortens the rest of the dash.
     */
    private void checkSpurtCollision() {
        // 检查冲刺路径上的实体
        List<LivingEntity> entitiesInPath = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(2.0), // 扩大检测范围
                entity -> entity != this && entity.m_6084_()
        );

        // 获取当前实体的霓光亲和力
        double selfAffinity = 1.0; // 默认值为1.0
        // The affinity used here comes from the attribute's value, not the neonAffinity field; 1.0
        // stays in place when the attribute is unregistered or absent on this mob.
        if (NeonAffinityAttribute.NEON_AFFINITY != null) {
            AttributeInstance selfAttr = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (selfAttr != null) {
                selfAffinity = selfAttr.m_22135_();
            }
        }

        for (LivingEntity entity : entitiesInPath) {
            // 判断是否可以伤害
            boolean shouldDamage = false;

            // Examples of the rule below: with its own affinity at 3, this mob spares a target at
            // 2 and damages one at 0; with its own affinity at 0, it damages both; a target
            // without the attribute is always damaged.
            if (NeonAffinityAttribute.NEON_AFFINITY != null) {
                AttributeInstance targetAttr = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (targetAttr != null) {
                    double targetAffinity = targetAttr.m_22135_();

                    // 攻击逻辑：
                    // 如果自身亲和力 <= 0（攻击性），攻击所有拥有该属性的生物
                    // 如果自身亲和力 > 0（被附身），只攻击亲和力 <= 0 的生物
                    if (selfAffinity <= 0) {
                        // 攻击性状态（<= 0）：攻击所有拥有该属性的生物
                        shouldDamage = true;
                    } else {
                        // 被附身状态（> 0）：只攻击亲和力 <= 0 的生物
                        if (targetAffinity > 0) {
                            shouldDamage = false; // 不攻击亲和力 > 0 的生物
                        } else {
                            shouldDamage = true; // 攻击亲和力 <= 0 的生物
                        }
                    }
                } else {
                    // 目标没有霓光亲和力属性，默认可以攻击
                    shouldDamage = true;
                }
            } else {
                // NEON_AFFINITY 未注册，默认可以攻击
                shouldDamage = true;
            }

            // wasAlive is read before the damage, so a kill is credited only when this hit took
            // the entity from alive to dead; handleKill then applies its own 40-tick cooldown.
            if (shouldDamage) {
                // 记录攻击前的生命状态
                boolean wasAlive = entity.m_6084_();

                // 冲刺伤害
                boolean damaged = entity.m_6469_(this.m_269291_().m_269333_(this), (float) SPURT_DAMAGE);

                // 如果攻击导致死亡，调用handleKill
                if (damaged && !entity.m_6084_() && wasAlive) {
                    // 实体被杀死，处理击杀
                    handleKill(entity);
                }

                // 击退冲刺目标
                if (damaged && entity == spurtTarget && spurtTarget != null) {
                    // 计算击退方向
                    Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_())
                            .m_82541_()
                            .m_82490_(0.8); // 击退力度

                    // The vector is the hit entity's position minus this position, normalised and
                    // scaled to 0.8, with vertical speed fixed at 0.4.
                    entity.m_20334_(knockback.f_82479_, 0.4, knockback.f_82481_);

                    // 标记冲刺已命中目标
                    if (spurtTimer > 5) {
                        // The dash keeps going for up to 5 more ticks after striking its target; a
                        // timer already at 5 or less is left unchanged.
                        spurtTimer = 5; // 剩余时间缩短
                    }
                }
            }
        }
    }

    /**
     * During cooldown it picks a random point on a circle of radius CIRCLE_DISTANCE (7) around the
     * target, snapped to the surface, and paths there at speed 1.0. A new point is drawn when
     * there is none, when the timer runs out, or when the mob comes within 2 blocks; the timer
     * only counts down while the mob is still far from the point.
     */
    private void handleCooldown() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            // 如果没有目标，不移动
            return;
        }

        // 在目标周围随机闲庭信步
        if (circlePointChangeTimer > 0 && currentCirclePoint != null &&
                !this.m_20183_().m_123314_(currentCirclePoint, 2.0)) {
            circlePointChangeTimer--;
        } else {
            // 如果当前点为空、计时器结束或已经到达当前点，生成新的随机点
            currentCirclePoint = getRandomCirclePoint(target.m_20182_(), CIRCLE_DISTANCE);
            // 设置点变化时间（3-6秒）
            circlePointChangeTimer = 60 + this.f_19796_.m_188503_(60);
        }

        // 移动到环绕点 - 使用默认速度
        if (currentCirclePoint != null) {
            this.m_21573_().m_26519_(
                    currentCirclePoint.m_123341_(),
                    currentCirclePoint.m_123342_(),
                    currentCirclePoint.m_123343_(),
                    1.0 // 默认速度
            );

            // 朝向目标
            if (this.m_21573_().m_26572_()) {
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
        }
    }

    /**
     * The angle is uniform over [0, 2π); e.g. angle 0 with radius 7 around (10, 64, 10) gives the
     * column (17, 10), whose surface height then replaces 64.
     */
    private BlockPos getRandomCirclePoint(Vec3 center, double radius) {
        // 计算随机角度（0-360度）
        double angle = this.f_19796_.m_188500_() * 2 * Math.PI;

        // 计算环绕位置
        double x = center.f_82479_ + Math.cos(angle) * radius;
        // Coordinates are floored to a block, and Y is then replaced by the heightmap surface at
        // that column.
        double z = center.f_82481_ + Math.sin(angle) * radius;

        // 计算Y坐标（使用目标点Y坐标）
        BlockPos pos = BlockPos.m_274561_(x, center.f_82480_, z);

        // 找到地面
        return this.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
    }

    /**
     * Decrements only the synced dash cooldown, once per server tick in every state; the other
     * timers count down in their own handlers.
     */
    private void updateTimers() {
        if (getSpurtCooldown() > 0) {
            setSpurtCooldown(getSpurtCooldown() - 1);
        }
    }

    /**
     * All conditions must hold: a living target within 20 blocks (squared distance under 400), no
     * cooldown left, no dash running, and no fusion pending. Its only caller, the dash goal, adds
     * the ENHANCED state check.
     */
    private boolean canStartSpurt() {
        LivingEntity target = this.m_5448_();
        return target != null && target.m_6084_() &&
                this.m_20280_(target) < DETECTION_RANGE_SQR &&
                getSpurtCooldown() <= 0 && !isSpurting() && !isFusionPending(); // 融合待定时不冲刺
    }

    // ===== 同步数据访问方法 =====

    private int getState() {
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

    private boolean isSpurting() {
        return this.f_19804_.m_135370_(DATA_SPURTING);
    }

    private void setSpurting(boolean spurting) {
        this.f_19804_.m_135381_(DATA_SPURTING, spurting);
    }

    private int getSpurtCooldown() {
        return this.f_19804_.m_135370_(DATA_SPURT_COOLDOWN);
    }

    private void setSpurtCooldown(int cooldown) {
        this.f_19804_.m_135381_(DATA_SPURT_COOLDOWN, cooldown);
    }

    private boolean isEnhanced() {
        return this.f_19804_.m_135370_(DATA_ENHANCED);
    }

    private void setEnhanced(boolean enhanced) {
        this.f_19804_.m_135381_(DATA_ENHANCED, enhanced);
        this.isEnhanced = enhanced; // 同步到本地变量
    }

    private boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_ATTACKING);
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_ATTACKING, attacking);
    }

    private boolean isHurt() {
        return this.f_19804_.m_135370_(DATA_HURT);
    }

    private void setHurt(boolean hurt) {
        this.f_19804_.m_135381_(DATA_HURT, hurt);
    }

    private int getAttackDelay() {
        return this.f_19804_.m_135370_(DATA_ATTACK_DELAY);
    }

    private void setAttackDelay(int delay) {
        this.f_19804_.m_135381_(DATA_ATTACK_DELAY, delay);
    }

    private boolean isFusionPending() {
        return this.f_19804_.m_135370_(DATA_FUSION_PENDING);
    }

    private void setFusionPending(boolean pending) {
        this.f_19804_.m_135381_(DATA_FUSION_PENDING, pending);
        this.fusionPending = pending; // 同步到本地变量
    }

    // ===== 动画触发方法 =====

    // 公开方法：触发攻击动画（供外部调用）
    public void triggerAttackAnimation() {
        // Ignored outside NORMAL state, since the predicate shows attack and hurt only there; each
        // call restarts the 4-tick window.
        if (getState() == STATE_NORMAL) {
            setAttacking(true);
            attackAnimationTimer = ATTACK_ANIMATION_DURATION;
        }
    }

    // 公开方法：触发受伤动画（供外部调用）
    public void triggerHurtAnimation() {
        if (getState() == STATE_NORMAL) {
            setHurt(true);
            hurtAnimationTimer = HURT_ANIMATION_DURATION;
        }
    }

    // 执行延迟攻击
    private void performDelayedAttack(LivingEntity target) {
        // Lands the hit postponed by the normal-state attack override. Range is checked again now
        // as a squared distance of at most 4 (2 blocks), so a target that stepped away during the
        // 5 ticks is missed. Calling super directly skips this class's override, so no new delay
        // starts.
        if (target != null && target.m_6084_() &&
                this.m_20280_(target) <= getMeleeAttackRangeSqr()) {

            // 执行攻击
            boolean attackResult = super.m_7327_(target);

            // A successful hit restarts the attack animation window, so the animation shows both
            // at the swing and at the impact.
            if (attackResult) {
                // 攻击成功后触发攻击动画
                triggerAttackAnimation();

                // 检查目标是否被击杀
                if (!target.m_6084_() && this.m_9236_() instanceof ServerLevel) {
                    handleKill(target);
                }
            }
        }
    }

    private double getMeleeAttackRangeSqr() {
        // 近战攻击范围（约2格）
        return 4.0;
    }

    // 当实体受到伤害时调用（无敌处理）
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 免疫该类型的伤害
        if (source == this.m_269291_().m_268989_()) {
            // Refuses the source returned by m_268989_ whenever the given source is that same
            // object, in every state.
            return false;
        }

        // 在变身过程中完全无敌
        if (getState() == STATE_TRANSFORMING) {
            // Both refusal branches return false before the parent runs, so none of the parent's
            // damage handling takes place while transforming or while a fusion is pending.
            return false; // 无敌，不受伤害
        }

        // 如果有融合待定，不能受伤
        if (isFusionPending()) {
            return false; // 等待融合时无敌
        }

        // 其他情况受到伤害并触发受伤动画
        boolean hurtResult = super.m_6469_(source, amount);

        // 触发受伤动画（仅在受到实际伤害时）
        if (hurtResult && !this.m_9236_().m_5776_()) {
            // triggerHurtAnimation does nothing outside NORMAL state, so an enhanced mob takes
            // damage without showing the hurt animation.
            triggerHurtAnimation();
        }

        return hurtResult;
    }

    // 攻击目标时调用 - 设置攻击延迟和动画
    @Override
    public boolean m_7327_(Entity target) {
        // 如果有融合待定，不能攻击
        if (isFusionPending()) {
            // Returning false here means no hit lands and no kill is credited while a fusion is
            // pending.
            return false;
        }

        // 普通状态下攻击有延迟
        if (getState() == STATE_NORMAL && target instanceof LivingEntity) {
            // In normal state the hit is only scheduled: true is returned at once, and any damage
            // lands 5 ticks later through performDelayedAttack. A second call within that window
            // replaces the stored target and restarts the delay.
            delayedAttackTarget = (LivingEntity) target;
            attackDelayTimer = ATTACK_DELAY_TICKS;
            setAttackDelay(ATTACK_DELAY_TICKS);

            // 立即触发攻击动画
            triggerAttackAnimation();

            return true;
        } else if (getState() == STATE_ENHANCED) {
            // 强化状态下正常攻击
            boolean result = super.m_7327_(target);

            // 如果攻击导致死亡，处理击杀
            if (result &&
                    !((LivingEntity)target).m_6084_() &&
                    this.m_9236_() instanceof ServerLevel) {
                handleKill((LivingEntity)target);
            }

            return result;
        }

        // TRANSFORMING state falls through to false, so the mob cannot attack while changing form.
        return false;
    }

    // ===== GeckoLib 动画控制器 =====
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller blends between animations over 2 ticks and asks predicate which
        // animation to play each time it updates.
        controllers.add(new AnimationController<>(this, "MainController", 2, this::predicate));
    }

    /**
     * Chooses in strict priority order: idle while a fusion is pending (second form when
     * enhanced), then hurt, attack, transformation, dash, and last move or idle for the current
     * form. Hurt and attack apply only in NORMAL state, so an enhanced mob never shows them.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        // 如果实体在融合待定状态，使用待机动画
        if (isFusionPending()) {
            if (isEnhanced()) {
                state.getController().setAnimation(ANIMATION_IDLE_2);
            } else {
                state.getController().setAnimation(ANIMATION_IDLE_1);
            }
            return PlayState.CONTINUE;
        }

        int currentState = getState();

        // 优先级1：受伤动画（普通状态专用，最高优先级）
        if (isHurt() && currentState == STATE_NORMAL) {
            state.getController().setAnimation(ANIMATION_HURT);
            return PlayState.CONTINUE;
        }

        // 优先级2：攻击动画（普通状态专用）
        if (isAttacking() && currentState == STATE_NORMAL) {
            state.getController().setAnimation(ANIMATION_ATTACK);
            return PlayState.CONTINUE;
        }

        // 优先级3：变身动画（播放完整动画）
        if (currentState == STATE_TRANSFORMING) {
            state.getController().setAnimation(ANIMATION_CHANGE);
            return PlayState.CONTINUE;
        }

        // 优先级4：冲刺动画（在强化状态下）
        if (isSpurting()) {
            // The dash animation plays 30% faster; the default branch below sets the speed back to
            // 1.0.
            state.getController().setAnimationSpeed(1.3);
            state.getController().setAnimation(ANIMATION_SPURT);
            return PlayState.CONTINUE;
        }

        // 优先级5：默认动画（根据状态和移动）
        state.getController().setAnimationSpeed(1.0);

        if (currentState == STATE_ENHANCED) {
            // 强化状态
            if (state.isMoving()) {
                state.getController().setAnimation(ANIMATION_MOVE_2);
            } else {
                state.getController().setAnimation(ANIMATION_IDLE_2);
            }
        } else {
            // 普通状态
            if (state.isMoving()) {
                state.getController().setAnimation(ANIMATION_MOVE_1);
            } else {
                state.getController().setAnimation(ANIMATION_IDLE_1);
            }
        }

        return PlayState.CONTINUE;
    }

    // ===== 死亡时生成霓灯虫 =====
    @Override
    public void m_6667_(DamageSource damageSource) {
        // 如果在强化状态死亡，生成两只霓灯虫
        if (getState() == STATE_ENHANCED && !m_9236_().m_5776_()) {
            spawnNeonBugsOnDeath();
            spawnBloodParticles();
            this.m_146870_();
        } else {
            super.m_6667_(damageSource);
        }
    }

    /**
     * Tries to spawn two bug entities around the block centre, each 0.5 to 1 block out at a random
     * angle and 0.3 to 0.8 above the block, thrown outward at 0.6 to 1.0 horizontally and 0.4 to
     * 0.7 upward. Affinity is handed down: at 0 or below, both bugs are set to 0; above 0,
     * affinity − 1 extra points are split between them.
     */
    private void spawnNeonBugsOnDeath() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockPos deathPos = this.m_20183_();

            // 获取死亡时的霓光亲和力
            double neonAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null ?
                    this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_() : 0.0;

            // 检查死亡的实体是否亲和力为0或更低
            boolean isAffinityZeroOrBelow = neonAffinity <= 0.0;

            int spareBug = this.f_19796_.m_188503_(2);
            for (int i = 0; i < 2; i++) {
                try {
                    // 直接生成霓灯虫
                    EntityType<?> neonBugType = EntityRegister.NEON_BUG_ENTITY.get();
                    if (neonBugType != null) {
                        Entity neonBug = neonBugType.m_20615_(serverLevel);
                        if (neonBug instanceof NeonBugEntity) {
                            NeonBugEntity neonBugEntity = (NeonBugEntity) neonBug;
                            // 霓灯虫从死亡位置随机扩散一点生成
                            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
                            double distance = 0.5 + this.f_19796_.m_188500_() * 0.5; // 0.5-1格范围内
                            double offsetX = Math.cos(angle) * distance;
                            double offsetZ = Math.sin(angle) * distance;

                            double posX = deathPos.m_123341_() + 0.5 + offsetX;
                            double posY = deathPos.m_123342_() + 0.3 + this.f_19796_.m_188500_() * 0.5;
                            double posZ = deathPos.m_123343_() + 0.5 + offsetZ;

                            neonBugEntity.m_6034_(posX, posY, posZ);

                            // 根据死亡实体的亲和力设置霓灯虫的亲和力
                            if (isAffinityZeroOrBelow) {
                                // 如果死亡的实体亲和力<=0，霓灯虫亲和力也设为0
                                if (neonBugEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                                    neonBugEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(0.0);
                                }
                            } else {
                                // 死亡的实体亲和力>0，减1后由两只霓灯虫平分
                                int additionalAffinity = (int)neonAffinity - 1; // 死亡实体亲和力-1
                                if (additionalAffinity > 0) {
                                    // 平分给两个实体
                                    int baseAdditionalPerBug = additionalAffinity / 2;
                                    int remainder = additionalAffinity % 2;

                                    // 如果不能平分，增加余数给其中一个实体（随机选择）
                                    int additionalForThisBug = baseAdditionalPerBug;
                                    // One roll before the loop picks the bug that gets the spare
                                    // point. Example: affinity 4 gives 3 extra points, 1 to each
                                    // bug, and the odd point goes to bug i only when the roll
                                    // equals i.
                                    if (remainder > 0 && i == spareBug) {
                                        additionalForThisBug += remainder;
                                    }

                                    // 应用增加的亲和力
                                    for (int j = 0; j < additionalForThisBug; j++) {
                                        increaseNeonBugAffinity(neonBugEntity);
                                    }
                                }
                            }

                            // 设置速度（从死亡位置向外飞散）
                            double dx = posX - (deathPos.m_123341_() + 0.5);
                            double dz = posZ - (deathPos.m_123343_() + 0.5);
                            if (Math.abs(dx) < 0.1 && Math.abs(dz) < 0.1) {
                                angle = this.f_19796_.m_188500_() * 2 * Math.PI;
                                dx = Math.cos(angle);
                                dz = Math.sin(angle);
                            } else {
                                double length = Math.sqrt(dx * dx + dz * dz);
                                dx /= length;
                                dz /= length;
                            }

                            double horizontalSpeed = 0.6 + this.f_19796_.m_188500_() * 0.4;
                            double verticalSpeed = 0.4 + this.f_19796_.m_188500_() * 0.3;

                            Vec3 velocity = new Vec3(
                                    dx * horizontalSpeed,
                                    verticalSpeed,
                                    dz * horizontalSpeed
                            );

                            neonBugEntity.m_20256_(velocity);

                            // 标记速度需要同步
                            neonBugEntity.f_19812_ = true;

                            serverLevel.m_7967_(neonBugEntity);
                            // After the bug is added, a teleport packet built from it goes through
                            // m_7726_().m_8445_, so its exact spawn position is sent along with
                            // the velocity flagged above.
                            serverLevel.m_7726_().m_8445_(neonBugEntity,
                                    new ClientboundTeleportEntityPacket(neonBugEntity));

                            // 创建出生粒子效果
                            serverLevel.m_8767_(ParticleTypes.f_123813_,
                                    deathPos.m_123341_() + 0.5, deathPos.m_123342_() + 0.5, deathPos.m_123343_() + 0.5,
                                    1, 0, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    // 如果霓灯虫生成失败，记录错误但继续游戏
                    System.err.println("Failed to spawn neon bug: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Raises a bug's affinity by one: it reads the attribute's current value and writes that plus
     * one back through m_22100_, then applies 200 ticks of regeneration at level I. It is called
     * once per extra point, so each call refreshes the same effect; a failure is printed to stderr
     * and that point is skipped.
     */
    private void increaseNeonBugAffinity(NeonBugEntity neonBug) {
        try {
            // 增加霓灯虫的霓光亲和力
            if (NeonAffinityAttribute.NEON_AFFINITY != null) {
                AttributeInstance affinityAttr = neonBug.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (affinityAttr != null) {
                    // 增加霓光亲和力（每次增加1）
                    double currentValue = affinityAttr.m_22135_();
                    affinityAttr.m_22100_(currentValue + 1.0);

                    // 给予生命恢复效果，作为亲和力增加的标记
                    neonBug.m_7292_(new MobEffectInstance(
                            MobEffects.f_19605_, // 再生效果
                            200, // 持续时间（10秒，可重复刷新）
                            0, // 等级：I
                            false, // 非环境效果
                            true,  // 显示粒子效果
                            true   // 显示图标
                    ));
                }
            }
        } catch (Exception e) {
            System.err.println("Failed to increase neon affinity for bug: " + e.getMessage());
        }
    }

    /**
     * Sends 15 single blood particles from the death block, each offset up to 0.75 blocks
     * horizontally and up to 1.2 upward, with a small random drift and an upward speed of 0.1 to
     * 0.3.
     */
    private void spawnBloodParticles() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockPos pos = this.m_20183_();

            // 生成爆炸血浆粒子
            for (int i = 0; i < 15; i++) {
                double offsetX = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                double offsetY = serverLevel.f_46441_.m_188500_() * 1.2;
                double offsetZ = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;

                double speedX = (serverLevel.f_46441_.m_188500_() - 0.5) * 0.3;
                double speedY = serverLevel.f_46441_.m_188500_() * 0.2 + 0.1;
                double speedZ = (serverLevel.f_46441_.m_188500_() - 0.5) * 0.3;

                // 使用自定义的血液粒子
                serverLevel.m_8767_(
                        ParticleInit.BLOOD_PARTICLE.get(),
                        pos.m_123341_() + 0.5 + offsetX,
                        pos.m_123342_() + offsetY,
                        pos.m_123343_() + 0.5 + offsetZ,
                        1,
                        speedX, speedY, speedZ,
                        0.2 // 速度因子
                );
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // 保存NBT数据
    @Override
    public void m_7380_(CompoundTag compound) {
        // Writes the timers and synced flags so that a reload can restore a mob in the middle of a
        // dash, a transformation or a pending fusion; the circle point is written only when one is
        // set.
        super.m_7380_(compound);
        compound.m_128405_("State", getState());
        compound.m_128379_("Transforming", isTransforming());
        compound.m_128379_("Spurting", isSpurting());
        compound.m_128405_("SpurtCooldown", getSpurtCooldown());
        compound.m_128379_("Enhanced", isEnhanced());
        compound.m_128405_("TransformTimer", transformTimer);
        compound.m_128405_("SpurtTimer", spurtTimer);
        compound.m_128405_("EnhancedTimeoutTimer", enhancedTimeoutTimer);
        compound.m_128405_("CircleDirectionChangeTimer", circleDirectionChangeTimer);
        compound.m_128405_("CircleDirection", circleDirection);
        compound.m_128347_("CurrentCircleDistance", currentCircleDistance);
        compound.m_128405_("TransformCooldown", transformCooldown);
        compound.m_128405_("CirclePointChangeTimer", circlePointChangeTimer);
        compound.m_128379_("Attacking", isAttacking());
        compound.m_128405_("AttackAnimationTimer", attackAnimationTimer);
        compound.m_128379_("Hurt", isHurt());
        compound.m_128405_("HurtAnimationTimer", hurtAnimationTimer);
        compound.m_128405_("AttackDelayTimer", attackDelayTimer);
        compound.m_128405_("AttackDelay", getAttackDelay());
        // 保存冲刺卡住计数器和融合状态
        compound.m_128405_("SpurtNoMoveTimer", spurtNoMoveTimer);
        compound.m_128379_("FusionPending", isFusionPending());
        // 保存击杀冷却
        compound.m_128405_("KillCooldownTimer", killCooldownTimer);
        // 保存霓光亲和力
        compound.m_128405_("NeonAffinity", neonAffinity);

        // 保存待融合位置
        compound.m_128405_("FusionPartnerCount", pendingFusionPositions.size());
        // The pending fusion positions are flattened into indexed keys (FusionPosX0, FusionPosY0,
        // FusionPosZ0, then index 1, and so on), with FusionPartnerCount as the length that load
        // loops over.
        for (int i = 0; i < pendingFusionPositions.size(); i++) {
            BlockPos pos = pendingFusionPositions.get(i);
            compound.m_128405_("FusionPosX" + i, pos.m_123341_());
            compound.m_128405_("FusionPosY" + i, pos.m_123342_());
            compound.m_128405_("FusionPosZ" + i, pos.m_123343_());
        }

        // 保存当前环绕点
        if (currentCirclePoint != null) {
            compound.m_128405_("CirclePointX", currentCirclePoint.m_123341_());
            compound.m_128405_("CirclePointY", currentCirclePoint.m_123342_());
            compound.m_128405_("CirclePointZ", currentCirclePoint.m_123343_());
        }
    }

    // 读取NBT数据
    @Override
    public void m_7378_(CompoundTag compound) {
        // KillCooldownTimer, NeonAffinity, FusionPartnerCount and the circle point are read only
        // when their keys exist, so a tag without them keeps the field defaults, such as affinity
        // 1 and no circle point.
        super.m_7378_(compound);
        setState(compound.m_128451_("State"));
        setTransforming(compound.m_128471_("Transforming"));
        setSpurting(compound.m_128471_("Spurting"));
        setSpurtCooldown(compound.m_128451_("SpurtCooldown"));
        setEnhanced(compound.m_128471_("Enhanced"));
        transformTimer = compound.m_128451_("TransformTimer");
        spurtTimer = compound.m_128451_("SpurtTimer");
        enhancedTimeoutTimer = compound.m_128451_("EnhancedTimeoutTimer");
        circleDirectionChangeTimer = compound.m_128451_("CircleDirectionChangeTimer");
        circleDirection = compound.m_128451_("CircleDirection");
        currentCircleDistance = compound.m_128459_("CurrentCircleDistance");
        transformCooldown = compound.m_128451_("TransformCooldown");
        circlePointChangeTimer = compound.m_128451_("CirclePointChangeTimer");
        setAttacking(compound.m_128471_("Attacking"));
        attackAnimationTimer = compound.m_128451_("AttackAnimationTimer");
        setHurt(compound.m_128471_("Hurt"));
        hurtAnimationTimer = compound.m_128451_("HurtAnimationTimer");
        attackDelayTimer = compound.m_128451_("AttackDelayTimer");
        setAttackDelay(compound.m_128451_("AttackDelay"));
        // 读取冲刺卡住计数器和融合状态
        spurtNoMoveTimer = compound.m_128451_("SpurtNoMoveTimer");
        setFusionPending(compound.m_128471_("FusionPending"));
        // 读取击杀冷却
        if (compound.m_128441_("KillCooldownTimer")) {
            killCooldownTimer = compound.m_128451_("KillCooldownTimer");
        }

        // 读取霓光亲和力
        if (compound.m_128441_("NeonAffinity")) {
            // Re-applies the modifier so the attribute value matches the loaded affinity count.
            neonAffinity = compound.m_128451_("NeonAffinity");
            // 更新属性
            updateNeonAffinityAttribute();
        }

        // 读取待融合位置
        if (compound.m_128441_("FusionPartnerCount")) {
            // Only positions are stored, so after a load pendingFusionPartners starts empty and
            // executePendingFusion removes no partner entities, while lightning still strikes at
            // the restored positions.
            int count = compound.m_128451_("FusionPartnerCount");
            pendingFusionPositions.clear();
            for (int i = 0; i < count; i++) {
                int x = compound.m_128451_("FusionPosX" + i);
                int y = compound.m_128451_("FusionPosY" + i);
                int z = compound.m_128451_("FusionPosZ" + i);
                pendingFusionPositions.add(new BlockPos(x, y, z));
            }
        }

        // 读取当前环绕点
        if (compound.m_128441_("CirclePointX")) {
            int x = compound.m_128451_("CirclePointX");
            int y = compound.m_128451_("CirclePointY");
            int z = compound.m_128451_("CirclePointZ");
            currentCirclePoint = new BlockPos(x, y, z);
        }

        // 恢复无敌状态（如果在变形状态）
        if (getState() == STATE_TRANSFORMING) {
            // A mob saved mid-transformation gets back the flag startTransformation set through
            // m_20331_, and its saved TransformTimer lets handleTransformingState finish the
            // count.
            this.m_20331_(true);
        }
    }

    // ===== 自定义AI目标类 =====

    // 强化状态下的冲刺目标
    static class NeonSpurtGoal extends Goal {
        private final NeonStopEntity neonEntity;

        public NeonSpurtGoal(NeonStopEntity entity) {
            this.neonEntity = entity;
            // Claiming both MOVE and LOOK keeps lower-priority goals that need either flag, such
            // as melee and wandering, from running during a dash.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Starts only in ENHANCED state when canStartSpurt allows it; it then runs for as long
            // as the synced dash flag stays set, so handleSpurting, the stall check or stopSpurt
            // decides when it ends.
            return neonEntity.getState() == STATE_ENHANCED &&
                    neonEntity.canStartSpurt();
        }

        @Override
        public boolean m_8045_() {
            return neonEntity.isSpurting();
        }

        @Override
        public void m_8056_() {
            neonEntity.startSpurt();
        }

        @Override
        public void m_8041_() {
            // If the goal is stopped while a dash is still flagged, the dash ends here as well,
            // which also starts its cooldown.
            if (neonEntity.isSpurting()) {
                neonEntity.stopSpurt();
            }
        }
    }

    // 近战攻击目标 - 条件控制
    static class ConditionalMeleeAttackGoal extends MeleeAttackGoal {
        private final NeonStopEntity neonEntity;

        public ConditionalMeleeAttackGoal(NeonStopEntity entity, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(entity, speedModifier, followingTargetEvenIfNotSeen);
            this.neonEntity = entity;
        }

        /**
         * Melee can start only in NORMAL state with no fusion pending; its hits go through this
         * mob's attack override, which delays them by 5 ticks.
         */
        @Override
        public boolean m_8036_() {
            // 只在普通状态下攻击，并且没有融合待定
            return neonEntity.getState() == STATE_NORMAL && !neonEntity.isFusionPending() && super.m_8036_();
        }

        /**
         * Checked on every continue test, so a transformation or a pending fusion stops melee at
         * once rather than at the end of the current chase.
         */
        @Override
        public boolean m_8045_() {
            // 如果状态改变或进入融合待定，停止攻击
            if (neonEntity.getState() != STATE_NORMAL || neonEntity.isFusionPending()) {
                return false;
            }
            return super.m_8045_();
        }
    }

    // 随机漫步目标
    static class NoLookRandomStrollGoal extends WaterAvoidingRandomStrollGoal {
        /**
         * Behaves as the parent water-avoiding stroll at the given speed modifier; its per-tick
         * override simply hands over to the parent.
         */
        public NoLookRandomStrollGoal(PathfinderMob mob, double speedModifier) {
            super(mob, speedModifier);
        }

        @Override
        public void m_8037_() {
            super.m_8037_();
        }
    }

    // 移动中才看向玩家的目标
    static class MovingLookAtPlayerGoal extends LookAtPlayerGoal {
        private final NeonStopEntity neonEntity;

        public MovingLookAtPlayerGoal(NeonStopEntity entity, Class<? extends LivingEntity> lookAtType, float lookDistance) {
            super(entity, lookAtType, lookDistance);
            this.neonEntity = entity;
        }

        /**
         * Looks at players only while the navigation check m_26571_ is false and an attack target
         * exists, both when starting and on each continue test; standing still or losing the
         * target ends it.
         */
        @Override
        public boolean m_8036_() {
            // 只有在寻路移动中且有攻击目标时才看向玩家
            if (!neonEntity.m_21573_().m_26571_() && neonEntity.m_5448_() != null) {
                return super.m_8036_();
            }
            return false;
        }

        @Override
        public boolean m_8045_() {
            // 如果停止移动或失去目标，停止朝向
            if (!neonEntity.m_21573_().m_26571_() && neonEntity.m_5448_() != null) {
                return super.m_8045_();
            }
            return false;
        }
    }

    // 不与任何实体碰撞
    @Override
    public boolean m_7341_(Entity entity) {
        return false;
    }
}
