/*
 * Drives a hostile boss mob that alternates between melee combos, two skills and a long-cooldown
 * circling phase, and takes lethal damage as a loss of maximum health. Server-side goals and the
 * per-tick update set plain state fields (attack timing, skill state, phase flags, timers). The
 * attack and skill fields are mirrored into synced entity data, which the client reads to choose
 * GeckoLib animations. A custom move control replaces pathfinding with straight-line steering that
 * breaks blocks in the way, and is told where to go by whichever goal currently owns movement.
 * Summoned helpers are tracked by UUID so they neither hurt nor get hurt by their summoner, and
 * cooldowns, undying state and that UUID list are written to and read back from NBT.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.entity.projectile.TwistHandProjectileEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 共生怪物实体类（Symbiont）
 * 血量 500，带不死机制：真实血量归零后进入硬直，硬直期间受到的伤害会降低最大血量，降到50后关闭不死
 * 特殊：会召唤溺尸，溺尸不会攻击召唤者
 * 有绕行行为，可破坏方块
 */
public class SymbiontEntity extends Monster implements GeoEntity {

    /**
     * Per-entity GeckoLib animation cache; getAnimatableInstanceCache hands this same instance
     * back to the library.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 动画定义
    // idle和move都使用循环动画，攻击使用播放一次的动画
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    /**
     * Set on the client by handleClientAnimation when the synced attacking flag turns true;
     * movementController then returns CONTINUE while attacking so the one-shot swing is not
     * replaced by idle or move.
     */
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().then("attack_1", Animation.LoopType.PLAY_ONCE);
    // skill_1循环播放，skill_2播放一次
    private static final RawAnimation SKILL_1_ANIM = RawAnimation.begin().thenLoop("skill_1");
    /**
     * Skill 2 lasts 30 ticks on the server (SKILL_2_DURATION_TICKS), so the one-shot clip is
     * expected to fit inside that window before the synced state drops back to 0.
     */
    private static final RawAnimation SKILL_2_ANIM = RawAnimation.begin().then("skill_2", Animation.LoopType.PLAY_ONCE);

    // 同步数据
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(SymbiontEntity.class, EntityDataSerializers.f_135035_);
    // 攻击开始的游戏刻
    private static final EntityDataAccessor<Integer> DATA_ATTACK_START_TICK =
            SynchedEntityData.m_135353_(SymbiontEntity.class, EntityDataSerializers.f_135028_);
    // 重要：攻击时锁定的朝向（yaw角度），用于同步到客户端
    private static final EntityDataAccessor<Float> DATA_ATTACK_YAW =
            SynchedEntityData.m_135353_(SymbiontEntity.class, EntityDataSerializers.f_135029_);
    // 重要：技能状态（0=无，1=skill_1，2=skill_2），用于同步到客户端
    private static final EntityDataAccessor<Integer> DATA_SKILL_STATE =
            SynchedEntityData.m_135353_(SymbiontEntity.class, EntityDataSerializers.f_135028_);
    // 技能开始的游戏刻
    private static final EntityDataAccessor<Integer> DATA_SKILL_START_TICK =
            SynchedEntityData.m_135353_(SymbiontEntity.class, EntityDataSerializers.f_135028_);

    // ========== 不死系统相关常量和字段 ==========
    /** 硬直计时器 */
    private int negativePhaseTimer = 0;
    /** 是否处于硬直状态 */
    private boolean inNegativePhase = false;
    /** 当前最大血量（初始500，硬直期间受伤递减，最低50） */
    private double currentMaxHealth = 500.0;
    /** 是否还有不死效果（true=有不死，false=无不死） */
    private boolean isUndyingActive = true;
    /** 最小最大血量（50） */
    private static final double MIN_MAX_HEALTH = 50.0;
    /** 硬直持续时间（15秒 = 300 ticks） */
    private static final int NEGATIVE_PHASE_DURATION = 300;

    // ========== 攻击相关 ==========
    /** 触发攻击的距离阈值（4.5格） */
    private static final double ATTACK_TRIGGER_DISTANCE = 4.5;
    /** 攻击冷却时间（0.25秒 = 5 ticks） */
    private static final int ATTACK_COOLDOWN_TICKS = 5;
    
    // ========== 技能1（召唤溺尸）冷却相关 ==========
    /** 技能1冷却时间（ticks） */
    private int skill1Cooldown = 0;
    /** 技能1使用次数计数 */
    private int skill1CastCount = 0;
    /** 技能1是否在长冷却状态 */
    private boolean skill1InLongCooldown = false;
    /** 技能1第二次使用后的长冷却时间（40秒 = 800 ticks） */
    private static final int SKILL1_COOLDOWN_AFTER_2_CASTS = 800;
    /** 长冷却时间（10秒 = 200 ticks） */
    private static final int LONG_COOLDOWN_TICKS = 200;
    /** 第一次攻击命中帧（0.5秒 = 10 ticks） */
    private static final int FIRST_HIT_TIME = 10;
    /** 未命中时立即结束时间（0.75秒 = 15 ticks） */
    private static final int MISS_END_TIME = 15;
    /** 第二次攻击命中帧（1.5秒 = 30 ticks） */
    private static final int SECOND_HIT_TIME = 30;
    /** 第三次攻击命中帧（2.0秒 = 40 ticks） */
    private static final int THIRD_HIT_TIME = 40;
    /** 攻击结束时间（2.5秒 = 50 ticks） */
    private static final int ATTACK_END_TIME = 50;

    // ========== 方块破坏相关 ==========
    /** 方块破坏范围（半径） */
    private static final int BLOCK_BREAK_RADIUS = 2;
    /** 方块破坏冷却时间（5 ticks，快速破坏） */
    private static final int BLOCK_BREAK_COOLDOWN_TICKS = 5;
    /** 可破坏方块的最大硬度（50） */
    private static final float MAX_BREAKABLE_HARDNESS = 50.0f;

    // ========== 状态变量 ==========
    /** 攻击冷却计时器 */
    private int attackCooldown = 0;
    
    /** 方块破坏冷却计时器 */
    private int blockBreakCooldown = 0;

    /** 服务器端：是否正在攻击 */
    private boolean isAttacking = false;
    /** 服务器端：攻击开始的游戏刻 */
    private int attackStartTick = 0;
    /** 服务器端：是否已经对第一次攻击判定伤害 */
    private boolean hasDamagedFirst = false;
    /** 服务器端：是否已经对第二次攻击判定伤害 */
    private boolean hasDamagedSecond = false;
    /** 服务器端：是否已经对第三次攻击判定伤害 */
    private boolean hasDamagedThird = false;
    /** 服务器端：本次攻击是否命中了任何目标 */
    private boolean hitAnyTarget = false;
    /** 服务器端：本次攻击是否已经结束（用于防止重复调用 endAttack） */
    private boolean attackEndScheduled = false;
    /** 服务器端：攻击连续命中计数（只有对第一次攻击命中并连续两次，才会进入长冷却阶段） */
    private int consecutiveFirstHitCount = 0;
    /** 服务器端：上一次攻击是否命中了第一次攻击 */
    private boolean lastAttackFirstHit = false;
    /** 服务器端：是否正在等待第二次攻击命中第一次攻击（用于判断是否可以进入长冷却状态） */
    private boolean waitingForSecondAttack = false;
    
    // ========== 长冷却阶段相关 ==========
    /** 长冷却阶段计时器（200 ticks = 10秒） */
    private int longCooldown = 0;
    /** 是否处于长冷却阶段 */
    private boolean inLongCooldownPhase = false;
    /** 是否已选择技能行为（本次长冷却阶段） */
    private boolean skillBehaviorChosen = false;
    /** 是否正在移动到技能释放点 */
    private boolean isMovingToSkillPosition = false;
    /** 技能释放点位置 */
    private Vec3 skillPosition = null;
    /** 技能行为计时器 */
    private int skillBehaviorTimer = 0;
    /** 是否正在绕行环绕 */
    private boolean isCircling = false;
    /** 绕行环绕计时器（归零后选择技能行为） */
    private int circlingTimer = 0;
    /** 绕行时的中心位置（目标位置） */
    private Vec3 circleCenter = null;
    /** 绕行半径 */
    private double circleRadius = 8.0;
    /** 绕行角度（用于计算绕行时的位置） */
    private double circleAngle = 0.0;

    // ========== 技能状态相关 ==========
    /** 技能状态（0=无，1=skill_1召唤溺尸，2=skill_2拍地） */
    private int skillState = 0;
    /** 技能开始的游戏刻 */
    private int skillStartTick = 0;
    /** 技能是否已完成（防止重复调用） */
    private boolean skillEndScheduled = false;
    /** skill_1召唤相关：上次召唤的游戏刻 */
    private int lastSummonTick = 0;
    /** skill_1召唤相关：已召唤的次数 */
    private int summonedCount = 0;
    /** skill_1总动画时长（2秒 = 40 ticks） */
    private static final int SKILL_1_DURATION_TICKS = 40;
    /** skill_1召唤间隔（0.65秒 = 13 ticks） */
    private static final int SUMMON_INTERVAL_TICKS = 13;
    /** skill_2击退判定帧（0.75秒 = 15 ticks） */
    private static final int SKILL_2_HIT_TIME = 15;
    /** skill_2是否已经执行击退判定 */
    private boolean hasPerformedSkill2Hit = false;
    /** skill_2总动画时长（1.5秒 = 30 ticks） */
    private static final int SKILL_2_DURATION_TICKS = 30;
    /** 技能行为持续时间（5秒 = 100 ticks） */
    private static final int SKILL_BEHAVIOR_DURATION = 100;

    // ========== 移动锁定相关 ==========
    /** 锁定的朝向（Y轴旋转角度） */
    private float lockedYRot = 0;
    /** 是否应该锁定移动 */
    private boolean movementLocked = false;

    // ========== 动画相关 ==========
    /** 客户端动画触发标志（防止重复触发） */
    private boolean clientAnimationTriggered = false;
    /** 动画控制器引用（用于直接控制动画） */
    private AnimationController<SymbiontEntity> animationController;

    // ========== 直接移动相关 ==========
    /** 是否使用直接移动控制 */
    private boolean useDirectMovement = false;
    /** 直接移动的目标位置 */
    private Vec3 directTargetPos = null;

    // ========== 召唤的溺尸UUID列表 ==========
    /** 记录所有被共生召唤的溺尸UUID，用于判断召唤者关系（服务器端有效） */
    private final ArrayList<UUID> summonedDrownedUUIDs = new ArrayList<>();

    /**
     * Sets path costs, swaps in the direct move control and prepares the undying state. The move
     * control field is replaced here so that every goal that casts it to DirectMoveControl finds
     * that type.
     */
    public SymbiontEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);

        // 设置路径类型的寻路成本
        this.m_21441_(BlockPathTypes.OPEN, 0.0f);
        // Zero cost on open and walkable cells only affects vanilla navigation, which is still
        // used whenever direct movement is off (for example by RandomStrollGoal through the
        // fallback in DirectMoveControl).
        this.m_21441_(BlockPathTypes.WALKABLE, 0.0f);

        // 水中/岩浆不可通行
        this.m_21441_(BlockPathTypes.WATER, -1.0F);
        // A cost of -1 makes water and lava cells impassable for any path the navigator builds;
        // direct movement ignores path costs entirely.
        this.m_21441_(BlockPathTypes.LAVA, -1.0F);

        // 重要：直接设置移动控制器为 DirectMoveControl，避免寻路系统
        // 移动由 moveTowardsTarget() 方法直接控制，不使用路径系统
        this.f_21342_ = new DirectMoveControl(this);

        // 初始化不死系统
        if (this instanceof IUndyingEntity) {
            // The class declaration lists only GeoEntity, so this branch runs only when the
            // runtime type also implements IUndyingEntity; otherwise the entity keeps ordinary
            // death handling.
            IUndyingEntity undying = (IUndyingEntity) this;
            // With undying on and the floor far below zero, the internal true health can go
            // negative, which is what hurt checks (trueHealth <= 0) to start the negative phase
            // instead of dying.
            undying.lwmod$setUndying(true);
            // 设置最小血量为-10000，允许血量降到负数
            undying.lwmod$setMinHealth(-10000.0f);
        }
        // 记录当前最大血量（500）
        this.currentMaxHealth = this.m_21051_(Attributes.f_22276_).m_22115_();
        // Starts undying; readAdditional may overwrite this to false for an entity saved after its
        // maximum health bottomed out at 50.
        this.isUndyingActive = true;
    }

    /**
     * The 500 maximum health matches the currentMaxHealth default. The 0.35 value is read back in
     * moveTowardsTarget and multiplied by the speed modifier, so a chase at 1.0 sets about 0.35
     * blocks per tick of horizontal velocity.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 500.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0) // 免疫击退
                .m_22268_(Attributes.f_22277_, 24.0); // 追踪范围24格
    }

    @Override
    protected void m_8097_() {
        // The parent registers its own synced entries first; every accessor this class reads later
        // must be given a default here, or the first get or set on it fails.
        super.m_8097_();
        // 初始化攻击状态同步数据
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_START_TICK, 0);
        // A default yaw of 0.0 is significant: the rotation lock in the tick treats exactly 0.0 as
        // "nothing locked" outside the first 5 ticks of an attack.
        this.f_19804_.m_135372_(DATA_ATTACK_YAW, 0.0F);
        // 初始化技能状态同步数据
        this.f_19804_.m_135372_(DATA_SKILL_STATE, 0);
        // Skill state 0 means idle; the client maps 1 and 2 to the skill_1 and skill_2 animations.
        this.f_19804_.m_135372_(DATA_SKILL_START_TICK, 0);
    }

    @Override
    protected void m_8099_() {
        // Lower number runs first. Chase and attack split on the same 4.5-block threshold (chase
        // above it, attack at or below), so at most one of them wants the mob in a given tick.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // 使用自定义的直接追踪目标 Goal，完全避免寻路系统
        this.f_21345_.m_25352_(1, new DirectChaseGoal(1.0)); // 追踪速度1.0（100%）
        // 自定义近战攻击 Goal
        this.f_21345_.m_25352_(2, new SymbiontAttackGoal());
        // 长冷却阶段行为Goal（优先级3，在攻击之后，随机漫步之前）
        this.f_21345_.m_25352_(3, new LongCooldownBehaviorGoal());
        // SymbiontAttackGoal and LongCooldownBehaviorGoal declare no control flags, so they never
        // block these lower goals through the selector; their exclusion comes from their own
        // checks on isAttacking, skillState and inLongCooldownPhase.
        this.f_21345_.m_25352_(4, new RandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Retaliation comes first, so whoever last hurt the mob is preferred over the nearest
        // visible player chosen at priority 2 (the true argument requires line of sight).
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // NearestAttackableTargetGoal 只识别玩家作为目标
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * 长冷却阶段行为Goal
     * 移动到技能释放点，或绕行环绕目标后选择技能行为
     */
    class LongCooldownBehaviorGoal extends Goal {
        
        /**
         * Runs only while the long-cooldown phase is active and neither an attack nor a skill is
         * in progress, so a skill cast during the phase pauses this goal until endSkill clears the
         * state.
         */
        @Override
        public boolean m_8036_() {
            // 在长冷却阶段且没有攻击、没有技能状态时启动
            return inLongCooldownPhase && !isAttacking && skillState == 0;
        }
        
        @Override
        public boolean m_8045_() {
            // The same condition as for starting, so the goal stops as soon as
            // exitLongCooldownPhase clears the phase or a skill begins.
            return inLongCooldownPhase && !isAttacking && skillState == 0;
        }
        
        @Override
        public void m_8056_() {
            // The three-way check stops the goal from picking a second behaviour when it restarts
            // after a skill, because skillBehaviorChosen stays true until the phase exits.
            super.m_8056_();
            // 立即选择技能行为
            if (!skillBehaviorChosen && !isCircling && !isMovingToSkillPosition) {
                chooseSkillBehavior();
            }
        }
        
        /**
         * Handles two movement modes in order: walking to a skill-1 cast point, or orbiting the
         * target.
         */
        @Override
        public void m_8037_() {
            // 移动到技能释放点（优先级更高）
            if (isMovingToSkillPosition) {
                // 确保使用直接移动
                if (useDirectMovement && directTargetPos != null) {
                    ((DirectMoveControl) f_21342_).setMoveTo(directTargetPos, 1.0D);
                }
                // Arrival at the cast point is detected in the entity tick through
                // updateSkillMovement; this goal only keeps re-issuing the move order until then.
                return;
            }
            
            // 处理绕行环绕（仅在非移动到技能释放点时）
            if (skillState == 0) {
                // Covers the case where an orbit timed out: performCircling clears isCircling but
                // leaves skillBehaviorChosen true, so the next tick starts a fresh orbit here.
                // Orbits therefore repeat until the 200-tick long cooldown runs out and
                // exitLongCooldownPhase ends the phase.
                if (skillBehaviorChosen && !isCircling && skillState == 0 && !isMovingToSkillPosition) {
                    // 如果已经选择了技能行为但还没开始绕行，立即开始绕行
                    startCircling();
                }
                
                if (isCircling) {
                    // performCircling computes a new point on the circle into directTargetPos, and
                    // the lines below pass that point to the move control in the same tick.
                    performCircling();
                    // 确保使用直接移动
                    if (useDirectMovement && directTargetPos != null) {
                        ((DirectMoveControl) f_21342_).setMoveTo(directTargetPos, 1.0D);
                    }
                }
            }
        }
    }

    /**
     * 获取真实血量（用于内部逻辑判断）
     * 对于不死实体，返回内部存储的真实血量
     */
    private float getTrueHealth() {
        // When undying is active, the stored true health can be below zero while the visible
        // health is clamped; this helper lets hurt see the real value.
        if (this instanceof IUndyingEntity) {
            return ((IUndyingEntity) this).lwmod$getTrueHealth();
        }
        // Fallback for a runtime type without IUndyingEntity: the ordinary health value.
        return this.m_21223_();
    }
    
    /**
     * 设置最大血量（用于不死系统的最大血量递减）
     */
    private void setMaxHealth(double maxHealth) {
        // Changes the base value of the max-health attribute. The null guard covers an entity
        // whose attribute map lacks that entry, in which case the call does nothing.
        AttributeInstance maxHealthAttr = this.m_21051_(Attributes.f_22276_);
        if (maxHealthAttr != null) {
            maxHealthAttr.m_22100_(maxHealth);
        }
    }
    
    /**
     * 强制释放技能1（召唤溺尸）
     * 不检查冷却时间，直接释放
     */
    private void startSkill1Forced() {
        // Same guards as startSkill1 except the cooldown check. This lets chooseSkillBehavior cast
        // skill 1 on arrival even though it already checked the cooldown when choosing.
        if (skillState != 0 || isAttacking) {
            return;
        }
        // 只在服务器端执行
        if (this.m_9236_().f_46443_) {
            // Skill state is owned by the server and reaches clients only through the synced
            // entries written below.
            return;
        }
        
        // 停止绕行
        if (isCircling) {
            // Orbit fields are cleared so DirectMoveControl stops steering toward the old circle
            // point once the skill ends the movement lock.
            isCircling = false;
            useDirectMovement = false;
            directTargetPos = null;
        }
        
        // 锁定朝向（正面朝向玩家）
        LivingEntity target = this.m_5448_();
        // Yaw comes from atan2 minus 90 degrees, which matches the forward vector (-sin yaw, cos
        // yaw) used elsewhere. A target due +X (dx 1, dz 0) gives atan2 0, so yaw -90 and forward
        // (1, 0); a target due +Z gives 90 - 90 = 0 and forward (0, 1).
        if (target != null) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            
            // 计算朝向玩家的Y轴角度（yaw）
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            // The same yaw is written to all the rotation fields so the body and head do not
            // interpolate away from the locked facing on the first locked tick.
            this.m_146922_(targetYaw);
            this.f_19859_ = targetYaw;
            this.f_20885_ = targetYaw;
            this.f_20883_ = targetYaw;
            // 同步朝向到客户端
            this.f_19804_.m_135381_(DATA_ATTACK_YAW, targetYaw);
            this.lockedYRot = targetYaw;
        }
        
        // Setting the local and synced skill state to the same value keeps the sync check in the
        // entity tick from re-initialising the skill on the next tick.
        skillState = 1;
        skillStartTick = this.f_19797_;
        skillEndScheduled = false;
        // While movementLocked is set, DirectMoveControl zeroes speed and the entity tick zeroes
        // horizontal velocity and re-applies the synced yaw.
        movementLocked = true;
        // 初始化召唤相关变量
        lastSummonTick = this.f_19797_;
        // Resetting the count to 0 makes the first two drowned summoned in this cast the ones
        // given tridents.
        summonedCount = 0;
        // 同步技能状态到客户端
        this.f_19804_.m_135381_(DATA_SKILL_STATE, 1);
        // The start tick is synced as well, but only the server reads it back, inside the tick's
        // state-change branch.
        this.f_19804_.m_135381_(DATA_SKILL_START_TICK, skillStartTick);
        // 重置客户端动画触发标志
        clientAnimationTriggered = false;
    }
    
    /**
     * 强制释放技能2（地面拍击）
     * 不检查冷却时间，直接释放
     */
    private void startSkill2Forced() {
        // Same sequence as startSkill1Forced, but it selects skill 2 and clears the knockback flag
        // so handleSkill fires the slam once, at tick 15.
        if (skillState != 0 || isAttacking) {
            return;
        }
        // 只在服务器端执行
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 停止绕行
        if (isCircling) {
            isCircling = false;
            useDirectMovement = false;
            directTargetPos = null;
        }
        
        // 锁定朝向（正面朝向玩家）
        LivingEntity target = this.m_5448_();
        if (target != null) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            
            // 计算朝向玩家的Y轴角度（yaw）
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            this.m_146922_(targetYaw);
            this.f_19859_ = targetYaw;
            this.f_20885_ = targetYaw;
            this.f_20883_ = targetYaw;
            // 同步朝向到客户端
            this.f_19804_.m_135381_(DATA_ATTACK_YAW, targetYaw);
            this.lockedYRot = targetYaw;
        }
        
        // Skill 2 has no cooldown of its own; only the guards on skillState and isAttacking stop
        // it from starting.
        skillState = 2;
        skillStartTick = this.f_19797_;
        skillEndScheduled = false;
        movementLocked = true;
        // 重置skill_2击退判定标志
        hasPerformedSkill2Hit = false;
        // 同步技能状态到客户端
        this.f_19804_.m_135381_(DATA_SKILL_STATE, 2);
        this.f_19804_.m_135381_(DATA_SKILL_START_TICK, skillStartTick);
        // 重置客户端动画触发标志
        clientAnimationTriggered = false;
    }
    
    /**
     * 选择技能行为（随机移动到玩家附近释放技能1，或释放技能2拍地）
     */
    private void chooseSkillBehavior() {
        // Decides how the long-cooldown phase spends its time: walk to a point near the target and
        // summon there, or slam immediately.
        LivingEntity target = this.m_5448_();
        if (target == null) {
            // 没有目标，直接退出长冷却阶段
            exitLongCooldownPhase();
            // Without a target there is nothing to orbit or approach, so the phase ends at once
            // instead of waiting out its 200 ticks.
            return;
        }
        
        // Marked chosen before branching, so neither the goal's start nor a timed-out orbit picks
        // again during this phase.
        skillBehaviorChosen = true;
        // 随机选择技能1（召唤溺尸）或技能2（拍地）
        // 技能1冷却期间自动选择技能2
        boolean useSkill1 = (skill1Cooldown <= 0 && !skill1InLongCooldown) 
            ? this.f_19796_.m_188499_() 
            : false;
        
        // useSkill1 is a coin flip only when skill 1 is off cooldown; otherwise it is false and
        // the slam branch runs.
        if (useSkill1) {
            // 随机选择玩家附近的释放点
            double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
            double distance = 3.0 + this.f_19796_.m_188500_() * 2.0; // 3-5格距离
            double targetX = target.m_20185_() + Math.cos(angle) * distance;
            double targetZ = target.m_20189_() + Math.sin(angle) * distance;
            
            // 找到可行走的Y坐标
            BlockPos groundPos = BlockPos.m_274561_(targetX, target.m_20186_(), targetZ);
            // Steps down through air from the target's Y until a non-air block or the world's
            // lowest height is reached.
            while (groundPos.m_123342_() > this.m_9236_().m_141937_() && 
                   this.m_9236_().m_46859_(groundPos)) {
                groundPos = groundPos.m_7495_();
            }
            // Then steps up while the block above is not air, capped at the world's highest
            // height. Example: a target standing at Y 64 on solid ground at 63 starts in air at
            // 64, drops to 63, finds 64 clear and stops, so the cast point gets Y 64.
            while (!this.m_9236_().m_46859_(groundPos.m_7494_()) && 
                   groundPos.m_123342_() < this.m_9236_().m_151558_()) {
                groundPos = groundPos.m_7494_();
            }
            
            // The point is stored as the block above the ground found, with the random X and Z
            // kept unrounded.
            skillPosition = new Vec3(targetX, groundPos.m_123342_() + 1, targetZ);
            // Setting this flag makes the goal's tick re-issue the move every tick and makes the
            // entity tick check for arrival through updateSkillMovement.
            isMovingToSkillPosition = true;
            useDirectMovement = true;
            directTargetPos = skillPosition;
            // Set for both branches; exitLongCooldownPhase clears it back to 0 when the phase
            // ends.
            skillBehaviorTimer = 200;
            ((DirectMoveControl) this.f_21342_).setMoveTo(skillPosition, 1.0D);
        } else {
            // 释放技能2（拍地）
            startSkill2Forced();
            // If the slam cannot start because a skill or attack is active, startSkill2Forced
            // returns early and the goal, once free, starts orbiting because skillBehaviorChosen
            // is already true.
            skillBehaviorTimer = 200;
        }
    }
    
    /**
     * 检查是否到达技能释放点，到达后释放技能1
     */
    private void updateSkillMovement() {
        // 移动逻辑已在 LongCooldownBehaviorGoal.tick() 中处理
        // 这里只检查是否到达目标点
        if (!isMovingToSkillPosition) {
            // Called from the entity tick, not from the goal, so arrival is noticed even on ticks
            // when the goal is not running.
            return;
        }
        
        Vec3 pos = this.m_20182_();
        // Straight-line distance including height, so a cast point one block up still counts once
        // within 1.5 blocks overall.
        double distance = pos.m_82554_(skillPosition);
        // Arrival radius 1.5 is wider than the 0.5 radius at which moveTowardsTarget stops, so the
        // mob reaches it before it would halt.
        if (distance < 1.5) {
            // 到达释放点，停止移动并释放技能1
            isMovingToSkillPosition = false;
            useDirectMovement = false;
            directTargetPos = null;
            ((DirectMoveControl) this.f_21342_).reset();
            // 直接调用强制版本的技能释放，不需要再次检查
            startSkill1Forced();
        }
    }
    
    /**
     * 开始绕行环绕（在长冷却阶段）
     */
    private void startCircling() {
        // An orbit lasts 200 ticks (10 s) with a live target, which equals the whole long-cooldown
        // length, so the phase usually ends during the first full orbit.
        isCircling = true;
        circlingTimer = 200; // 绕行10秒
        
        // 记录玩家位置作为绕行中心
        LivingEntity target = this.m_5448_();
        // The centre is refreshed every tick in performCircling while the target stays alive; this
        // first value only seeds it.
        if (target != null && target.m_6084_()) {
            circleCenter = target.m_20182_();
        } else {
            // 如果没有目标，使用当前位置
            circleCenter = this.m_20182_();
            // Without a live target the mob orbits its own position and the timer is cut to 40
            // ticks, after which chooseSkillBehavior runs only if no behaviour was chosen yet.
            circlingTimer = 40; // 设置为2秒后开始技能
        }
        
        // 初始化绕行角度
        circleAngle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
        
        // 启用直接移动模式
        useDirectMovement = true;
        // Clearing the control's previous target means moveTowardsTarget has no point until the
        // goal's next setMoveTo, avoiding a step toward a stale destination.
        if (this.f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl) this.f_21342_).reset();
        }
    }
    
    /**
     * 执行绕行环绕（在长冷却阶段）
     */
    private void performCircling() {
        // 更新玩家位置作为绕行中心（如果目标还在）
        LivingEntity target = this.m_5448_();
        // The orbit follows a moving target, so the circle shifts with the target each tick.
        if (target != null && target.m_6084_()) {
            circleCenter = target.m_20182_();
        } else if (circleCenter == null) {
            // 如果目标丢失且没有中心点，使用当前位置
            circleCenter = this.m_20182_();
        }
        
        // Guard for a missing centre; with the fallback above it is reached only if that fallback
        // also produced null.
        if (circleCenter == null) {
            // 如果没有中心点，退出长冷却阶段
            exitLongCooldownPhase();
            return;
        }
        
        // 更新绕行角度（缓慢环绕）
        double angularSpeed = 0.08; // 角度增量（弧度），控制环绕速度
        // 0.08 rad per tick gives a full lap in 2π / 0.08 ≈ 78.5 ticks (about 3.9 s). On the
        // 8-block radius the point moves about 0.64 blocks per tick, faster than the 0.35 base
        // speed, so the mob trails the point rather than sitting on it.
        circleAngle += angularSpeed;
        // Keeps the angle within one turn so it does not grow without bound over long orbits.
        if (circleAngle > Math.PI * 2.0) {
            circleAngle -= Math.PI * 2.0;
        }
        
        // 计算绕行位置
        double targetX = circleCenter.f_82479_ + Math.cos(circleAngle) * circleRadius;
        // The point sits circleRadius (8) blocks from the centre at the current angle; Y follows
        // the target if there is one, otherwise the mob's own height.
        double targetZ = circleCenter.f_82481_ + Math.sin(circleAngle) * circleRadius;
        double targetY = target != null ? target.m_20186_() : this.m_20186_();
        
        Vec3 circleTarget = new Vec3(targetX, targetY, targetZ);
        // The goal's tick passes this point to DirectMoveControl.setMoveTo right after this method
        // returns.
        directTargetPos = circleTarget;
        
        // 朝向绕行位置
        double dx = targetX - this.m_20185_();
        double dz = targetZ - this.m_20189_();
        if (dx != 0.0 || dz != 0.0) {
            float moveYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI);
            this.m_146922_(moveYaw);
            this.f_20885_ = moveYaw;
            this.f_20883_ = moveYaw;
        }
        
        // 更新计时器
        circlingTimer--;
        // When the timer runs out, a behaviour is chosen if none has been; afterwards the orbit
        // flags are cleared and the goal restarts a new orbit on its next tick.
        if (circlingTimer <= 0) {
            // 绕行结束，如果还在长冷却阶段，选择技能行为
            if (inLongCooldownPhase && skillState == 0 && !skillBehaviorChosen) {
                chooseSkillBehavior();
            }
            // 停止绕行
            isCircling = false;
            useDirectMovement = false;
            directTargetPos = null;
        }
    }
    
    /**
     * 退出长冷却阶段（清理所有相关状态）
     */
    private void exitLongCooldownPhase() {
        // Clears every phase, orbit and cast-point field, including the consecutive-hit chain, so
        // the next long-cooldown phase starts from scratch. Skill-1 cooldown and skill state are
        // not touched here.
        inLongCooldownPhase = false;
        longCooldown = 0;
        consecutiveFirstHitCount = 0;
        waitingForSecondAttack = false;
        skillBehaviorChosen = false;
        isMovingToSkillPosition = false;
        isCircling = false;
        useDirectMovement = false;
        directTargetPos = null;
        skillBehaviorTimer = 0;
        if (this.f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl) this.f_21342_).reset();
        }
    }

    /**
     * 自定义追踪目标 Goal
     * 直接追踪目标实体的位置，不使用寻路系统
     */
    class DirectChaseGoal extends Goal {
        /**
         * Multiplier passed to setMoveTo; moveTowardsTarget multiplies it by the movement-speed
         * attribute.
         */
        private final double speedModifier;

        public DirectChaseGoal(double speedModifier) {
            this.speedModifier = speedModifier;
            // Claiming MOVE and LOOK keeps lower-priority goals that use those flags, such as
            // random strolling and looking around, from running while the chase is active.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Each guard below hands control to another mechanism: the attack goal, a skill lock, the
         * long-cooldown goal, or the walk to a cast point.
         */
        @Override
        public boolean m_8036_() {
            // 在攻击时不激活，避免与攻击 Goal 冲突
            if (isAttacking) {
                return false;
            }
            // 在技能阶段不激活
            if (skillState != 0) {
                return false;
            }
            // 在长冷却阶段不激活，由 LongCooldownBehaviorGoal 控制移动
            if (inLongCooldownPhase) {
                return false;
            }
            // 在移动到技能位置时不激活
            if (isMovingToSkillPosition) {
                return false;
            }
            // 有目标且距离大于攻击范围时激活
            LivingEntity target = SymbiontEntity.this.m_5448_();
            // A dead or missing target ends the chase so the control resets and vanilla movement
            // takes over again.
            if (target == null || !target.m_6084_()) {
                return false;
            }
            // 距离大于攻击范围（4.5格）时激活追踪
            return SymbiontEntity.this.m_20270_(target) > ATTACK_TRIGGER_DISTANCE;
        }

        /**
         * Rechecks the start conditions every tick, so the chase stops as soon as the target comes
         * within 4.5 blocks and the attack goal can start.
         */
        @Override
        public boolean m_8045_() {
            if (isAttacking) {
                return false;
            }
            // 在技能阶段不继续使用
            if (skillState != 0) {
                return false;
            }
            // 在长冷却阶段不继续使用
            if (inLongCooldownPhase) {
                return false;
            }
            // 在移动到技能位置时不继续使用
            if (isMovingToSkillPosition) {
                return false;
            }
            LivingEntity target = SymbiontEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }
            // 只要距离大于攻击范围就持续追踪
            return SymbiontEntity.this.m_20270_(target) > ATTACK_TRIGGER_DISTANCE;
        }

        /**
         * Stopping the navigator drops any path left by random strolling, which the vanilla
         * fallback in DirectMoveControl would otherwise keep following.
         */
        @Override
        public void m_8056_() {
            super.m_8056_();
            // 启用直接移动模式
            useDirectMovement = true;
            directTargetPos = null;
            // 直接停止导航，完全避免寻路
            SymbiontEntity.this.m_21573_().m_26573_();
        }

        /**
         * With direct movement off and the control reset to WAIT, DirectMoveControl falls back to
         * the parent tick behaviour on the next tick.
         */
        @Override
        public void m_8041_() {
            // 禁用直接移动模式
            useDirectMovement = false;
            directTargetPos = null;
            ((DirectMoveControl) SymbiontEntity.this.f_21342_).reset();
            super.m_8041_();
        }

        /**
         * Re-aims at the target's current position every tick, so the mob moves straight at the
         * target without a planned path.
         */
        @Override
        public void m_8037_() {
            LivingEntity target = SymbiontEntity.this.m_5448_();
            if (target == null) {
                return;
            }

            // 直接追踪目标的位置
            directTargetPos = target.m_20182_();
            // 使用直接移动控制器移动
            ((DirectMoveControl) SymbiontEntity.this.f_21342_).setMoveTo(directTargetPos, speedModifier);
        }
    }

    /**
     * 自定义移动控制器
     * 不使用寻路系统，直接朝目标移动，遇到阻挡时破坏方块
     * 在攻击和技能释放时锁定移动
     */
    class DirectMoveControl extends MoveControl {
        /**
         * The point moveTowardsTarget steers to; null means there is nothing to steer toward.
         */
        private Vec3 targetPosition = null;
        private double speed = 1.0;

        public DirectMoveControl(Mob mob) {
            super(mob);
        }

        /**
         * Besides storing the point, switching the operation to MOVE_TO is what lets the
         * direct-movement branch of the tick run.
         */
        public void setMoveTo(Vec3 pos, double speed) {
            this.targetPosition = pos;
            this.speed = speed;
            this.f_24981_ = MoveControl.Operation.MOVE_TO;
        }

        /**
         * Returning to WAIT stops both the direct branch and, when direct movement is off, any
         * vanilla move toward the old point.
         */
        public void reset() {
            this.targetPosition = null;
            this.f_24981_ = MoveControl.Operation.WAIT;
        }

        /**
         * Branches are checked in priority order: movement lock, orbit, vanilla fallback, then
         * direct steering.
         */
        @Override
        public void m_8126_() {
            // 攻击时以及技能释放时锁定移动
            if ((isAttacking && movementLocked) || (skillState != 0 && movementLocked)) {
                // While an attack or skill holds the lock, speed stays 0; the entity tick also
                // zeroes horizontal velocity for the same lock.
                this.f_24974_.m_7910_(0.0F);
                return;
            }
            
            // 长冷却阶段绕行环绕时使用直接移动
            if (inLongCooldownPhase && isCircling) {
                if (targetPosition != null) {
                    moveTowardsTarget();
                }
                return;
            }
            
            // 未使用直接移动时，交给原版移动控制处理导航设置的目标位置
            if (!useDirectMovement) {
                super.m_8126_();
                return;
            }
            
            // 不使用寻路系统，如果有目标位置就直接移动
            if (this.f_24981_ == MoveControl.Operation.MOVE_TO && targetPosition != null) {
                // 更新方块破坏冷却
                if (blockBreakCooldown > 0) {
                    // The break cooldown counts down only on ticks this branch runs, so its 5-tick
                    // spacing is measured in direct-movement ticks.
                    blockBreakCooldown--;
                }
                // A target set through setMoveTo but later reset to WAIT is ignored here, because
                // the branch requires MOVE_TO.
                moveTowardsTarget();
            }
        }


        /**
         * 向目标位置移动，遇到阻挡时破坏方块
         * 破坏方块受冷却限制，每5游戏刻最多执行一次
         */
        private void moveTowardsTarget() {
            // Uses only the horizontal offset; height differences are left to gravity and the
            // step-up height.
            double dx = targetPosition.f_82479_ - this.f_24974_.m_20185_();
            double dz = targetPosition.f_82481_ - this.f_24974_.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);

            // 如果已经很接近目标，停止移动
            if (distance < 0.5) {
                // Within half a block of the point the mob stops instead of jittering around it.
                this.f_24974_.m_7910_(0.0F);
                return;
            }

            // 计算移动方向（归一化）
            double moveX = dx / distance;
            // Unit direction vector: a target 3 blocks +X and 4 blocks +Z gives distance 5 and
            // direction (0.6, 0.8).
            double moveZ = dz / distance;

            // 确保 mob 朝向目标方向，便于后续方向判定
            if (moveX != 0 || moveZ != 0) {
                // The facing is set first because breakBlocksInFront works from the entity's yaw
                // rather than from the move vector.
                float targetYaw = (float) (Math.atan2(moveZ, moveX) * 180.0 / Math.PI) - 90.0F;
                this.f_24974_.m_146922_(targetYaw);
                this.f_24974_.f_19859_ = targetYaw;
                this.f_24974_.f_20885_ = targetYaw;
                this.f_24974_.f_20886_ = targetYaw;
            }

            // 1. 碰撞箱是否已与可破坏方块相交
            // 2. 移动方向前方是否有阻挡方块
            // 任一条件满足且破坏冷却结束时，尝试破坏方块
            boolean isInsideBlock = isCollisionBoxIntersectingBlocks();
            // The intersection test catches a mob already stuck inside blocks; the look-ahead test
            // catches a wall about to be hit.
            boolean hasObstacle = hasObstacleInMovingDirection(moveX, moveZ);
            
            // Breaking is rate-limited to once per BLOCK_BREAK_COOLDOWN_TICKS (5) so a wall is
            // cleared in bursts rather than every tick.
            if ((hasObstacle || isInsideBlock) && blockBreakCooldown <= 0) {
                // Block removal is done only on the server; the client just keeps moving with the
                // predicted velocity.
                if (!this.f_24974_.m_9236_().f_46443_) {
                    breakBlocksInFront();
                    // Restarts the 5-tick wait that the tick branch counts down before another
                    // break can happen.
                    blockBreakCooldown = BLOCK_BREAK_COOLDOWN_TICKS;
                }
            }
            
            // 直接设置移动速度和位置（不使用路径系统）
            float targetSpeed = (float) (this.f_24974_.m_21133_(Attributes.f_22279_) * speed);
            // Example: speed attribute 0.35 and modifier 1.0 give 0.35, which is applied both as
            // the speed value and as the horizontal velocity below.
            this.f_24974_.m_7910_(targetSpeed);

            // 直接设置移动向量，不使用路径系统
            this.f_24974_.m_20334_(
                    moveX * targetSpeed,
                    this.f_24974_.m_20184_().f_82480_,
                    moveZ * targetSpeed
            );
            // 设置移动输入
            this.f_24974_.f_20900_ = 0.0F;
            // Zero strafe and full forward input make the speed value act straight ahead along the
            // yaw set above.
            this.f_24974_.f_20902_ = targetSpeed;
        }
        
        /**
         * 检查生物的碰撞箱是否与任何可破坏方块有实际交集（不含贴面）
         * 用于判断是否已经卡在方块里面
         */
        private boolean isCollisionBoxIntersectingBlocks() {
            // Reports whether any breakable block overlaps the entity's box by more than a hair.
            AABB boundingBox = this.f_24974_.m_20191_();
            
            // 先向内缩小，避免贴面/微小重叠也被判定成“卡住”
            AABB shrunkBox = boundingBox.m_82377_(-0.05, -0.05, -0.05);
            
            // 只遍历收缩后碰撞箱覆盖的格子
            int minX = (int) Math.floor(shrunkBox.f_82288_);
            // Shrinking by 0.05 keeps face contact from counting: a box spanning X 10.0 to 11.0
            // shrinks to 10.05 to 10.95, so only cell 10 is scanned instead of cells 10 and 11.
            int maxX = (int) Math.floor(shrunkBox.f_82291_);
            int minY = (int) Math.floor(shrunkBox.f_82289_);
            int maxY = (int) Math.floor(shrunkBox.f_82292_);
            int minZ = (int) Math.floor(shrunkBox.f_82290_);
            int maxZ = (int) Math.floor(shrunkBox.f_82293_);
            
            // Scans every cell the shrunken box touches and stops at the first breakable, non-air
            // block.
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = this.f_24974_.m_9236_().m_8055_(pos);
                        
                        // 忽略空气和不可破坏的方块
                        if (state.m_60795_() || !isBlockBreakable(state)) {
                            // Unbreakable blocks are skipped, so a mob inside bedrock is not
                            // reported as stuck because breaking there could not help.
                            continue;
                        }
                        
                        return true;
                    }
                }
            }
            
            return false;
        }

        /**
         * 检查移动方向前方是否有阻挡方块
         * 脚边可以站立的方块不算阻挡
         */
        private boolean hasObstacleInMovingDirection(double moveX, double moveZ) {
            // Reports a breakable block just ahead that the current box does not already touch.
            AABB boundingBox = this.f_24974_.m_20191_();

            // 检测移动方向前方是否有阻挡（0.6格的距离）
            double checkDistance = 0.6;
            // The box is shifted 0.6 blocks along the unit move direction, so only the space the
            // mob is about to enter is tested.
            AABB extendedBox = boundingBox.m_82386_(
                    moveX * checkDistance,
                    0.0,
                    moveZ * checkDistance
            );
            
            // 检查方向前方所有与体积有交集的方块
            int minX = (int) Math.floor(extendedBox.f_82288_);
            // Cell bounds come from flooring the shifted box, so any cell the box reaches into
            // even slightly is included.
            int maxX = (int) Math.floor(extendedBox.f_82291_);
            int minY = (int) Math.floor(extendedBox.f_82289_);
            int maxY = (int) Math.floor(extendedBox.f_82292_);
            int minZ = (int) Math.floor(extendedBox.f_82290_);
            int maxZ = (int) Math.floor(extendedBox.f_82293_);
            
            // The scan covers the full height of the box, so blocks at head height ahead also
            // count as obstacles.
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = this.f_24974_.m_9236_().m_8055_(pos);
                        
                        // Air and unbreakable blocks never count as obstacles, so the mob keeps
                        // pushing into an unbreakable wall without triggering breaks.
                        if (!state.m_60795_() && isBlockBreakable(state)) {
                            AABB blockAABB = new AABB(
                                    x, y, z, x + 1, y + 1, z + 1
                            );
                            // 只考虑与当前碰撞箱不相交的方块
                            if (!boundingBox.m_82381_(blockAABB)) {
                                // 脚边的站立方块忽略
                                if (pos.m_123342_() + 1 <= boundingBox.f_82289_ + 0.2) {
                                    // Blocks whose top is within 0.2 of the feet are the floor,
                                    // not a wall. With feet at Y 64.0, a block at Y 63 has its top
                                    // at 64, which is at most 64.2, so it is ignored; a block at Y
                                    // 64 has its top at 65 and counts as an obstacle.
                                    continue;
                                }
                                // 只要移动方向前方有可破坏方块即记为阻挡，由上层逻辑决定是否破坏
                                return true;
                            }
                        }
                    }
                }
            }
            
            return false;
        }

        /**
         * 检查方块是否可以被破坏
         * 使用 getDestroySpeed 返回值判断
         */
        private boolean isBlockBreakable(BlockState state) {
            // Air is never breakable; the other checks depend on the block's hardness.
            if (state.m_60795_()) {
                return false;
            }
            
            // 获取方块硬度
            float hardness = state.m_60800_(this.f_24974_.m_9236_(), null);
            // Negative hardness marks blocks that cannot be broken at all, such as bedrock as the
            // comment below notes.
            if (hardness < 0) {
                return false; // 不可破坏（如基岩）
            }
            
            // 检查硬度是否在允许范围内
            if (hardness > MAX_BREAKABLE_HARDNESS) {
                // Anything harder than 50 is kept, so only blocks up to that hardness can be
                // cleared.
                return false;
            }
            
            return true;
        }

        /**
         * 破坏碰撞箱中心周围、脚底以上的可破坏方块
         * 不破坏脚底及以下的方块
         */
        private void breakBlocksInFront() {
            // Called only from the server branch of moveTowardsTarget; this guard repeats that
            // requirement for any other caller.
            if (this.f_24974_.m_9236_().f_46443_) {
                return;
            }

            // Works from the box centre so the breaking volume sits around the body rather than
            // around the feet.
            AABB boundingBox = this.f_24974_.m_20191_();
            
            // 获取碰撞箱的中心位置
            Vec3 center = new Vec3(
                    (boundingBox.f_82288_ + boundingBox.f_82291_) / 2.0,
                    (boundingBox.f_82289_ + boundingBox.f_82292_) / 2.0,
                    (boundingBox.f_82290_ + boundingBox.f_82293_) / 2.0
            );
            
            // The floor of this height is the highest layer left intact by the loop below.
            double feetY = boundingBox.f_82289_;  // 脚底高度

            // 获取面向方向
            float yaw = this.f_24974_.m_146908_();  // 使用实体的当前朝向，而不是计算移动方向
            float rad = (float) Math.toRadians(yaw);
            // Forward vector from the yaw: yaw 0 gives (0, 1), pointing +Z; yaw -90 gives (1, 0),
            // pointing +X.
            double forwardX = -Math.sin(rad);
            double forwardZ = Math.cos(rad);
            
            // 计算方向的横向向量
            double rightX = Math.cos(rad);
            // The side vector is perpendicular to forward, so the local grid rotates with the
            // mob's facing.
            double rightZ = Math.sin(rad);
            
            // 在实体周围区域内破坏方块
            for (int x = -BLOCK_BREAK_RADIUS; x <= BLOCK_BREAK_RADIUS; x++) {
                for (int y = -BLOCK_BREAK_RADIUS; y <= BLOCK_BREAK_RADIUS; y++) {
                    for (int z = -BLOCK_BREAK_RADIUS; z <= BLOCK_BREAK_RADIUS; z++) {
                        // 计算相对于中心的坐标（在实体朝向的局部坐标系中）
                        double relX = rightX * x + forwardX * z;
                        // Height offsets are not rotated, so the grid reaches two blocks above and
                        // below the box centre.
                        double relY = y;  // y坐标相对于中心
                        // Rotated offsets: right times x plus forward times z gives the world X
                        // and Z displacement for the local grid point.
                        double relZ = rightZ * x + forwardZ * z;
                        
                        double worldX = center.f_82479_ + relX;
                        double worldY = center.f_82480_ + relY;
                        double worldZ = center.f_82481_ + relZ;

                        // Flooring maps each rotated point to the block containing it.
                        BlockPos pos = new BlockPos(
                                (int) Math.floor(worldX),
                                (int) Math.floor(worldY),
                                (int) Math.floor(worldZ)
                        );
                        
                        // 重要：只破坏脚底以上的方块，不破坏脚底方块
                        if (pos.m_123342_() <= (int) Math.floor(feetY)) {
                            // With feet at Y 64.0 the floor is 64, so blocks at Y 64 and below are
                            // kept and breaking starts at Y 65; the mob never digs the ground it
                            // stands on.
                            continue; // 跳过脚底及以下的方块
                        }
                        
                        // Each remaining cell is broken with drops only if it passes the same
                        // hardness test used for obstacle detection.
                        BlockState state = this.f_24974_.m_9236_().m_8055_(pos);
                        
                        // 检查是否可以破坏
                        if (isBlockBreakable(state)) {
                            // 破坏方块（掉落物品）
                            this.f_24974_.m_9236_().m_46961_(pos, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: timers tick down first, then the long cooldown may end, then a skill may
     * start, then skill and attack logic run, and the movement and rotation lock is applied last.
     */
    @Override
    public void m_8119_() {
        // The parent tick runs before the rest of this method, so everything below sees this
        // tick's position and goal updates.
        super.m_8119_();

        // 清理无效的召唤溺尸UUID（服务器端定期清理，避免列表无限增长）
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Entries are dropped when the server finds no entity for the UUID or the entity is no
            // longer alive, which keeps the summon list from growing across many casts.
            summonedDrownedUUIDs.removeIf(uuid -> {
                Entity entity = serverLevel.m_8791_(uuid);
                return entity == null || !entity.m_6084_();
            });
        }

        // 更新攻击冷却（用于攻击判定）
        if (attackCooldown > 0) {
            // Counts down the ATTACK_COOLDOWN_TICKS (5) set when an attack ends; the attack goal
            // and the random skill roll both wait for it to reach 0.
            attackCooldown--;
        }
        
        // 更新长冷却阶段计时器
        if (longCooldown > 0) {
            // Counts down the 200-tick phase; when it reaches 0 during the phase, every
            // phase-related field is cleared.
            longCooldown--;
            // 长冷却阶段结束，重置所有状态
            if (longCooldown <= 0 && inLongCooldownPhase) {
                exitLongCooldownPhase();
            }
        }
        
        // 更新技能1冷却计时器
        if (skill1Cooldown > 0) {
            // The 800-tick (40 s) cooldown is set only after two skill-1 casts; when it runs out
            // the cast count returns to 0, allowing two more casts.
            skill1Cooldown--;
            // 冷却结束，重置技能1相关状态
            if (skill1Cooldown <= 0) {
                skill1InLongCooldown = false;
                skill1CastCount = 0; // 重置计数，允许再次使用
            }
        }
        
        // 检查是否到达技能释放点
        if (isMovingToSkillPosition) {
            // Arrival check for the cast point chosen by chooseSkillBehavior; on arrival it casts
            // skill 1.
            updateSkillMovement();
        }
        
        // 服务器端：每tick有2%的概率尝试随机释放技能
        if (!this.m_9236_().f_46443_ && !isAttacking && skillState == 0 && !isMovingToSkillPosition) {
            // 在绕行环绕时，可以使用技能
            if (inLongCooldownPhase && isCircling && this.m_5448_() != null) {
                // A 2% roll per tick means a random cast attempt on average about once every 50
                // ticks (2.5 s) while the conditions hold.
                double rand = this.f_19796_.m_188500_();
                // During an orbit, a successful roll can cast a skill before the orbit timer runs
                // out; casting stops the orbit and endSkill starts a new one afterwards.
                if (rand < 0.02) {
                    if (skill1Cooldown <= 0 && !skill1InLongCooldown) {
                        // Even split between summon and slam while skill 1 is available; otherwise
                        // the slam is the only option.
                        if (this.f_19796_.m_188499_()) {
                            startSkill1();
                        } else {
                            startSkill2();
                        }
                    } else {
                        startSkill2();
                    }
                }
            } else if (!inLongCooldownPhase && this.m_5448_() != null && this.m_5448_().m_6084_() && attackCooldown <= 0) {
                // 在普通追击阶段，也可以随机触发技能
                double rand = this.f_19796_.m_188500_();
                // Outside the phase the roll also needs a living target and no pending attack
                // cooldown, so casts land between combos rather than during them.
                if (rand < 0.02) {
                    if (skill1Cooldown <= 0 && !skill1InLongCooldown) {
                        if (this.f_19796_.m_188499_()) {
                            startSkill1();
                        } else {
                            startSkill2();
                        }
                    } else {
                        startSkill2();
                    }
                }
            }
        }
        
        // 服务器端：从同步数据读取技能状态变化
        if (!this.m_9236_().f_46443_) {
            // On the server the local and synced values normally match because the start and end
            // methods write both; a mismatch re-initialises the per-skill fields from the synced
            // start tick.
            int syncedSkillState = this.f_19804_.m_135370_(DATA_SKILL_STATE);
            if (syncedSkillState != skillState) {
                skillState = syncedSkillState;
                // 重要：技能状态变化时，如果开始新技能，重置技能相关状态
                if (skillState != 0) {
                    // Taking the start tick from synced data keeps elapsed-tick timing consistent
                    // with what clients were sent.
                    skillStartTick = this.f_19804_.m_135370_(DATA_SKILL_START_TICK);
                    skillEndScheduled = false; // 重置技能结束标志
                    // 初始化技能相关变量
                    if (skillState == 1) {
                        lastSummonTick = this.f_19797_;
                        summonedCount = 0;
                    } else if (skillState == 2) {
                        hasPerformedSkill2Hit = false; // 重置击退判定标志
                    }
                }
            }
        }
        
        // 服务器端：处理技能逻辑判断（不依赖客户端动画）
        if (!this.m_9236_().f_46443_ && skillState != 0 && !skillEndScheduled) {
            // Skipped once endSkill has marked the skill finished, so summons and knockback cannot
            // fire again in the tick the skill ends.
            handleSkill();
        }
        
        // 服务器端：攻击进行到未命中结束时间后，目标不在攻击区域则立即结束攻击
        if (!this.m_9236_().f_46443_ && isAttacking && !attackEndScheduled) {
            // Counts from attackStartTick, which startAttack set to the game tick of the swing.
            int elapsedTicks = this.f_19797_ - attackStartTick;
            if (elapsedTicks >= MISS_END_TIME) {
                LivingEntity target = this.m_5448_();
                // From tick 15 on, an attack whose target has died, vanished, or left the forward
                // sector ends at once instead of running its full 50 ticks.
                if (target == null || !target.m_6084_() || !isTargetInAttackArea(target)) {
                    endAttackImmediately();
                }
            }
        }
        
        // 客户端：切换动画（根据同步的技能状态）
        if (this.m_9236_().f_46443_) {
            // The client only reacts to synced state to pick animations; all gameplay decisions
            // stay on the server.
            handleClientAnimation();
        }

        // 服务器端：处理攻击伤害判定
        if (!this.m_9236_().f_46443_) {
            // Runs every server tick; it returns quickly when no attack is in progress.
            handleServerAttack();
        }

        // 处理硬直结束
        if (!this.m_9236_().f_46443_ && inNegativePhase && isUndyingActive && negativePhaseTimer > 0) {
            // The negative phase lasts NEGATIVE_PHASE_DURATION (300) ticks. Example: true health
            // hits 0 at maximum 500, then hits totalling 120 during the phase lower the maximum to
            // 380; after 300 ticks health is set to 380.
            negativePhaseTimer--;
            if (negativePhaseTimer <= 0) {
                // 硬直结束，满血
                this.m_21153_((float) currentMaxHealth);
                // Leaving the phase lets the next lethal hit start a new one, because hurt checks
                // this flag before entering.
                inNegativePhase = false;
            }
        }
        
        // 锁定移动
        if (movementLocked) {
            // 停止水平移动（保持Y轴移动，避免影响下落）
            Vec3 currentDelta = this.m_20184_();
            // Horizontal velocity is cleared but vertical is kept, so a locked mob still falls and
            // lands normally.
            this.m_20334_(0.0, currentDelta.f_82480_, 0.0);
        }
        
        // 强制锁定旋转（在攻击或技能期间）
        if (movementLocked && (isAttacking || skillState != 0)) {
            // The yaw comes from the synced entry written when the attack or skill began, not from
            // lockedYRot.
            float lockedYaw = this.f_19804_.m_135370_(DATA_ATTACK_YAW);
            // A stored yaw of exactly 0.0, which is both the registered default and the yaw for
            // facing +Z, is reapplied only during the first 5 ticks of an attack.
            if (lockedYaw != 0.0F || (isAttacking && this.f_19797_ - attackStartTick < 5)) {
                // All rotation fields get the same value every tick so body, head and their
                // previous-tick copies stay aligned with the locked facing.
                this.m_146922_(lockedYaw);
                this.f_19859_ = lockedYaw; // 同步 yRotO，避免客户端插值导致抖动
                this.f_20883_ = lockedYaw;
                this.f_20884_ = lockedYaw;
                this.f_20885_ = lockedYaw;
                this.f_20886_ = lockedYaw;
            }
        }
    }
    
    /**
     * 服务器端：处理技能逻辑（不依赖客户端动画）
     * 包括：skill_1召唤溺尸、skill_2拍地击退、动画结束判定
     */
    private void handleSkill() {
        // Elapsed ticks since the skill began decide summons, the slam hit and the end of each
        // skill.
        int currentTick = this.f_19797_;
        int elapsedTicks = currentTick - skillStartTick;
        
        // Skill 1 runs 40 ticks and summons on a 13-tick interval from its start.
        if (skillState == 1) {
            // skill_1（召唤溺尸）逻辑
            // 检查是否到达总动画时长（2秒，40 ticks）
            if (elapsedTicks >= SKILL_1_DURATION_TICKS) {
                // skill_1总动画时长结束，结束技能
                endSkill();
                return;
            }
            
            // 每0.65秒（13 ticks）召唤新的溺尸
            int ticksSinceLastSummon = currentTick - lastSummonTick;
            // Because lastSummonTick starts at the cast tick, summons land at elapsed 13, 26 and
            // 39; the next would be 52, past the 40-tick end, so each full cast summons three
            // drowned.
            if (ticksSinceLastSummon >= SUMMON_INTERVAL_TICKS && elapsedTicks < SKILL_1_DURATION_TICKS) {
                // 召唤新的溺尸（每次只召唤1只）
                summonDrowned();
                // Moving lastSummonTick to now spaces the next summon a full interval later.
                lastSummonTick = currentTick;
                // Incremented after summonDrowned returns, so inside it the first call sees 0 and
                // the second sees 1, which is what limits tridents to the first two.
                summonedCount++;
            }
        } else if (skillState == 2) {
            // skill_2（拍地击退）逻辑
            // 在0.75秒时一次性判定击退
            if (!hasPerformedSkill2Hit && elapsedTicks >= SKILL_2_HIT_TIME) {
                // Fires at elapsed 15; the flag makes sure the hit happens once even if the tick
                // rate hiccups.
                performSkill2Knockback();
                hasPerformedSkill2Hit = true;
            }
            
            // 检查是否到达skill_2动画时长（1.5秒，30 ticks），结束技能
            if (elapsedTicks >= SKILL_2_DURATION_TICKS) {
                // Ends at elapsed 30; the knockback flag was already set at 15, so nothing fires
                // twice.
                endSkill();
                return;
            }
        }
    }
    
    /**
     * skill_1召唤溺尸：在共生周围召唤一只溺尸
     * 每只都戴皮革头盔，每次技能召唤的前2只额外手持三叉戟
     */
    private void summonDrowned() {
        // 只在服务器端执行
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // The target is captured once and given to the new drowned below.
            LivingEntity target = this.m_5448_();
            
            // 在共生周围2-3.5格随机位置召唤
            double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
            // Radius 2 to 3.5 blocks around the summoner, in a random direction.
            double radius = 2.0 + this.f_19796_.m_188500_() * 1.5; // 2-3.5格半径
            double summonX = this.m_20185_() + Math.cos(angle) * radius;
            double summonZ = this.m_20189_() + Math.sin(angle) * radius;
            // The search below starts from the summoner's own height.
            double summonY = this.m_20186_();
            
            // 找到可行走的Y坐标
            BlockPos groundPos = BlockPos.m_274561_(summonX, summonY, summonZ);
            // Steps down through air until a non-air block or the world's lowest height, then
            // steps up while the block above is not air, capped at the highest height. The summon
            // stands on top of the result (Y + 1).
            while (groundPos.m_123342_() > this.m_9236_().m_141937_() && 
                   this.m_9236_().m_46859_(groundPos)) {
                groundPos = groundPos.m_7495_();
            }
            while (!this.m_9236_().m_46859_(groundPos.m_7494_()) && 
                   groundPos.m_123342_() < this.m_9236_().m_151558_()) {
                groundPos = groundPos.m_7494_();
            }
            // The drowned stands on the found block, one above it.
            summonY = groundPos.m_123342_() + 1;
            
            // 生成溺尸（使用自定义子类来覆盖目标选择，只攻击共生的目标）
            Drowned drowned = new Drowned(
                EntityType.f_20562_,
                serverLevel
            ) {
                // Anonymous subclass whose target setter refuses every target except the
                // summoner's current target, so it cannot be turned against anything else on the
                // server.
                @Override
                public void m_6710_(@Nullable LivingEntity target) {
                    // 在客户端不进行目标检查
                    if (this.m_9236_().f_46443_) {
                        super.m_6710_(target);
                        return;
                    }
                    // 服务器端：只允许以共生当前的目标为目标
                    LivingEntity symbiontTarget = SymbiontEntity.this.m_5448_();
                    // Null is allowed so clearing the target still works; any other non-matching
                    // target is silently ignored.
                    if (target == null || target == symbiontTarget) {
                        super.m_6710_(target);
                    }
                    // 其他目标一律拒绝设置
                }
                
                @Override
                protected void m_8099_() {
                    // The parent's target goals are registered first and then all removed, so only
                    // the two filtered goals below can pick targets.
                    super.m_8099_();
                    // 清除所有默认的目标选择，重新设置
                    this.f_21346_.m_262460_(goal -> true);
                    
                    // 只允许共生的当前目标（玩家）被选为目标
                    this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(
                        this,
                        Player.class,
                        10, // 目标选择间隔（ticks）
                        true, // 检查视线
                        false, // 不要求可到达
                        (entity) -> {
                            // Reads the summoner's target at each check, so the drowned switches
                            // along with its summoner; a summoner without a target lets no one be
                            // selected.
                            LivingEntity symbiontTarget = SymbiontEntity.this.m_5448_();
                            return symbiontTarget != null && entity == symbiontTarget;
                        }
                    ));
                    
                    // 再添加一个 NearestAttackableTargetGoal，目标是所有 LivingEntity
                    // 同样只允许共生的当前目标被选为目标
                    this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                        this,
                        LivingEntity.class,
                        10, // 目标选择间隔（ticks）
                        true, // 检查视线
                        false, // 不要求可到达
                        (entity) -> {
                            // Same filter for any living target, so a non-player target of the
                            // summoner can also be chosen.
                            LivingEntity symbiontTarget = SymbiontEntity.this.m_5448_();
                            return symbiontTarget != null && entity == symbiontTarget && entity instanceof LivingEntity;
                        }
                    ));
                }
            };
            // Position uses the random X and Z around the summoner and the ground-searched Y.
            drowned.m_6034_(summonX, summonY, summonZ);
            
            // 设置溺尸血量为共生当前最大血量的三分之一
            double drownedMaxHealth = currentMaxHealth / 3.0;
            // 确保至少有1点血量，避免溺尸出生即死亡
            if (drownedMaxHealth < 1.0) {
                // Example: at maximum 500 the drowned gets 500 / 3 ≈ 166.7; at the floor of 50 it
                // gets about 16.7. The 1.0 minimum applies only to a maximum below 3.
                drownedMaxHealth = 1.0;
            }
            // Sets the base maximum first and then fills health to it, since health cannot exceed
            // the maximum in effect when it is set.
            drowned.m_21051_(Attributes.f_22276_).m_22100_(drownedMaxHealth);
            drowned.m_21153_((float) drownedMaxHealth); // 设置当前血量为最大血量
            
            // 头盔：每只都戴皮革头盔，掉落率为0
            ItemStack leatherHelmet = new ItemStack(Items.f_42407_);
            // A 0.0 drop chance means the helmet is never dropped on death.
            drowned.m_8061_(EquipmentSlot.HEAD, leatherHelmet);
            drowned.m_21409_(EquipmentSlot.HEAD, 0.0f); // 不掉落
            
            // 前2只拿着三叉戟（掉落率50%）
            if (summonedCount < 2) {
                // Trident only for the first two summons of a cast, with a 0.5 drop chance.
                drowned.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
                drowned.m_21409_(EquipmentSlot.MAINHAND, 0.5f);
            }
            
            // 设置目标
            drowned.m_6710_(target);
            
            // 设置为永久存在（不会自然消失）
            drowned.m_21530_();
            
            // 记录溺尸UUID（用于判断召唤者关系，防止反向伤害）
            summonedDrownedUUIDs.add(drowned.m_20148_());
            
            // 生成到世界中
            serverLevel.m_7967_(drowned);
            
        }
    }
    
    /**
     * skill_2击退判定：在0.75秒时判定击退周围5格内的非共生生物
     */
    private void performSkill2Knockback() {
        // 只在服务器端执行
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Hits every living entity in the box grown by 5 blocks on each side, except the mob
            // itself, other SymbiontEntity instances and its own summons.
            double radius = 5.0;
            // Damage 8 and knockback 2.0 are fixed and do not scale with the remaining maximum
            // health.
            float damage = 8.0F; // 固定伤害值
            double knockbackStrength = 2.0; // 固定击退强度
            
            // 获取周围的生物（排除自己、共生和召唤的溺尸）
            AABB area = this.m_20191_().m_82377_(radius, radius, radius);
            // Summons are excluded through the UUID list, so the slam never hits this mob's own
            // drowned.
            List<LivingEntity> entities = serverLevel.m_6443_(
                    LivingEntity.class,
                    area,
                    (entity) -> entity != this && !(entity instanceof SymbiontEntity) && !isSummonedByMe(entity)
            );
            
            // Each entity is damaged and then pushed directly away from the mob.
            for (LivingEntity entity : entities) {
                // 直接跳过创造模式和旁观者模式的玩家（不造成伤害和击退）
                if (entity instanceof Player player && 
                    (player.m_7500_() || player.m_5833_())) {
                    // Creative and spectator players take neither damage nor knockback.
                    continue;
                }
                
                // 造成伤害
                entity.m_6469_(this.m_269291_().m_269333_(this), damage);
                
                // 施加击退
                Vec3 direction = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                // 降低Y轴击退，避免把生物直接送上天
                double knockX = direction.f_82479_ * knockbackStrength;
                // The push is horizontal along the unit direction from the mob: an entity 3 blocks
                // +X ends up with velocity (2.0, 0.5, 0.0).
                double knockZ = direction.f_82481_ * knockbackStrength;
                // The vertical part is a fixed 0.5, so the upward push is the same regardless of
                // where the entity stands.
                entity.m_20334_(knockX, 0.5D, knockZ);
                entity.f_19864_ = true;
            }
            
            // 发射6根螺旋手投射物，呈扇形射出
            shootTwistHandProjectiles(serverLevel);
        }
    }
    
    /**
     * 发射6根呈扇形射出的螺旋手投射物
     */
    private void shootTwistHandProjectiles(ServerLevel serverLevel) {
        // 共生的朝向
        float yaw = this.m_146908_();
        // Projectiles fan out from the mob's current yaw, which the skill lock set to face the
        // target.
        float rad = (float) Math.toRadians(yaw);
        
        // 计算前方方向
        double forwardX = -Math.sin(rad);
        // Same forward vector convention as breakBlocksInFront and getAttackArea.
        double forwardZ = Math.cos(rad);
        
        // 扇形范围：60度
        double fanAngle = 60.0; // 总扇形角度
        // Six projectiles across 60 degrees.
        int projectileCount = 6; // 投射物数量
        // Example: 60 / (6 - 1) = 12 degrees between projectiles, giving angles -30, -18, -6, 6,
        // 18 and 30.
        double spreadAngle = fanAngle / (projectileCount - 1); // 每根投射物之间的角度差
        // Starting at minus half the fan centres it on the facing.
        double startAngle = -fanAngle / 2.0; // 起始角度
        
        // 发射速度
        double baseSpeed = 1.2;
        
        // 重要：Y轴方向保持不变（固定倾斜角度），只旋转X和Z轴
        double upY = 0.30; // 固定Y轴分量
        
        // 发射位置（共生面前）
        double startX = this.m_20185_() + forwardX * 1.2;
        // Spawned 1.2 blocks in front of the mob so they do not start inside its box.
        double startZ = this.m_20189_() + forwardZ * 1.2;
        // Launch height is 70% of the body height above the feet.
        double startY = this.m_20186_() + this.m_20206_() * 0.7; // 从身体70%高度发射
        
        // Each projectile is aimed, spawned and launched on its own.
        for (int i = 0; i < projectileCount; i++) {
            // 计算每根投射物的角度（在XZ平面内旋转）
            double angle = startAngle + spreadAngle * i;
            // Angle for this index; i = 0 gives -30, i = 5 gives +30.
            double angleRad = Math.toRadians(angle);
            
            // 计算旋转后的方向（仅在XZ平面旋转，Y轴保持固定）
            double dirX = forwardX * Math.cos(angleRad) - forwardZ * Math.sin(angleRad);
            // Standard 2D rotation of the forward vector by the fan angle; the horizontal part
            // stays unit length.
            double dirZ = forwardX * Math.sin(angleRad) + forwardZ * Math.cos(angleRad);
            // Y轴方向固定，不随角度变化（保持倾斜角度不变）
            double dirY = upY;
            
            // 归一化方向向量
            // 重要：一开始保持直线飞行，稍后转为追踪
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            // With horizontal length 1 and Y 0.3, length is √1.09 ≈ 1.044, so Y becomes about
            // 0.287 (roughly 16.7 degrees upward) for every projectile.
            dirX /= length;
            dirY /= length;
            dirZ /= length;
            
            // The mob is passed to the projectile constructor as its owner.
            TwistHandProjectileEntity projectile = 
                    new TwistHandProjectileEntity(
                            EntityRegister.TWIST_HAND_PROJECTILE.get(),
                            serverLevel,
                            this
                    );
            
            // 设置初始位置
            projectile.m_6034_(startX, startY, startZ);
            
            // 设置稍后转为追踪模式（10 ticks = 0.5秒后转为追踪）
            projectile.setRedirectDelay(10);
            
            // 设置目标（如果有）
            LivingEntity target = this.m_5448_();
            // Redirect is set only for a living target; otherwise the projectiles keep their
            // launch direction.
            if (target != null && target.m_6084_()) {
                projectile.setRedirectTarget(target);
            }
            
            // 设置速度
            projectile.m_6686_(dirX, dirY, dirZ, (float) baseSpeed, 0.5F);
            
            // 加入世界
            serverLevel.m_7967_(projectile);
        }
    }
    
    /**
     * 检查实体是否是我们召唤的溺尸
     * 使用UUID列表检查（服务器端有完整的UUID列表）
     */
    private boolean isSummonedByMe(LivingEntity entity) {
        // 检查是否是我们召唤的溺尸（通过UUID列表判断）
        if (entity instanceof Drowned) {
            // Only drowned are checked; membership depends on the UUID list, which the tick prunes
            // of dead or missing entities.
            return summonedDrownedUUIDs.contains(entity.m_20148_());
        }
        return false;
    }
    
    /**
     * 开始使用skill_1
     */
    private void startSkill1() {
        // 检查冷却时间（技能1）
        if (skill1Cooldown > 0 || skill1InLongCooldown) {
            // Blocked while the 800-tick cooldown runs, in contrast to startSkill1Forced.
            return;
        }
        // 检查是否已经在使用技能
        if (skillState != 0 || isAttacking) {
            // Only one attack or skill runs at a time; this guard enforces it for skill 1.
            return;
        }
        // 只在服务器端执行
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 如果是在绕行状态释放技能，停止绕行
        if (isCircling) {
            // A cast during the orbit stops it; endSkill restarts it afterwards if the phase is
            // still active.
            isCircling = false;
            useDirectMovement = false;
            directTargetPos = null;
        }
        
        // 锁定朝向（正面朝向玩家）
        LivingEntity target = this.m_5448_();
        if (target != null) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            
            // 计算朝向玩家的Y轴角度（yaw）
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            this.m_146922_(targetYaw);
            this.f_19859_ = targetYaw;
            this.f_20885_ = targetYaw;
            this.f_20883_ = targetYaw;
            // 重要：立即更新同步数据，确保客户端能立即看到朝向变化
            this.f_19804_.m_135381_(DATA_ATTACK_YAW, targetYaw);
            // Kept up to date with the facing, though the rotation lock in the tick reads the
            // synced yaw instead.
            this.lockedYRot = targetYaw;
        }
        
        // From here the sequence is identical to startSkill1Forced.
        skillState = 1;
        skillStartTick = this.f_19797_;
        skillEndScheduled = false;
        movementLocked = true;
        // 初始化召唤相关变量
        lastSummonTick = this.f_19797_;
        summonedCount = 0;
        // 同步技能状态到客户端
        this.f_19804_.m_135381_(DATA_SKILL_STATE, 1);
        this.f_19804_.m_135381_(DATA_SKILL_START_TICK, skillStartTick);
        // 重置客户端动画触发标志
        clientAnimationTriggered = false;
    }
    
    /**
     * 开始使用skill_2
     */
    private void startSkill2() {
        // 检查是否已经在使用技能或攻击
        if (skillState != 0 || isAttacking) {
            // Skill 2 has no cooldown, so only an active skill or attack blocks it.
            return;
        }
        // 只在服务器端执行
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 如果是在绕行状态释放技能，停止绕行
        if (isCircling) {
            isCircling = false;
            useDirectMovement = false;
            directTargetPos = null;
        }
        
        // 锁定朝向（正面朝向玩家）
        LivingEntity target = this.m_5448_();
        if (target != null) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            
            // 计算朝向玩家的Y轴角度（yaw）
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            this.m_146922_(targetYaw);
            this.f_19859_ = targetYaw;
            this.f_20885_ = targetYaw;
            this.f_20883_ = targetYaw;
            // 重要：立即更新同步数据，确保客户端能立即看到朝向变化
            this.f_19804_.m_135381_(DATA_ATTACK_YAW, targetYaw);
            this.lockedYRot = targetYaw;
        }
        
        // From here the sequence is identical to startSkill2Forced.
        skillState = 2;
        skillStartTick = this.f_19797_;
        skillEndScheduled = false;
        movementLocked = true;
        // 重置skill_2击退判定标志
        hasPerformedSkill2Hit = false;
        // 同步技能状态到客户端
        this.f_19804_.m_135381_(DATA_SKILL_STATE, 2);
        this.f_19804_.m_135381_(DATA_SKILL_START_TICK, skillStartTick);
        // 重置客户端动画触发标志
        clientAnimationTriggered = false;
    }
    
    /**
     * 结束技能
     */
    private void endSkill() {
        // 只在服务器端执行
        if (this.m_9236_().f_46443_) {
            // Skill state is changed only on the server.
            return;
        }
        if (skillState == 0) {
            // Returns early when no skill is running, so a second call cannot count a cast twice.
            return;
        }
        
        // skill_1计数，skill_2不开始冷却
        if (skillState == 1) {
            // Only skill 1 counts casts. Example: first cast sets the count to 1, second sets it
            // to 2 and starts the 800-tick cooldown; the tick then clears the count when the
            // cooldown reaches 0.
            skill1CastCount++;
            // 重要：skill_1使用2次后，进入40秒长冷却
            if (skill1CastCount >= 2) {
                skill1Cooldown = SKILL1_COOLDOWN_AFTER_2_CASTS; // 40秒长冷却
                skill1InLongCooldown = true;
            }
        }
        
        // Stops handleSkill from running again for this skill before the state is cleared.
        skillEndScheduled = true;
        skillState = 0;
        // Unlocks movement, so the move control and the tick's velocity clamp release the mob.
        movementLocked = false;
        // 清除同步数据，同步技能结束状态到客户端
        this.f_19804_.m_135381_(DATA_SKILL_STATE, 0);
        this.f_19804_.m_135381_(DATA_SKILL_START_TICK, 0);
        // 在客户端，重置动画触发标志，允许移动动画重新开始
        if (this.m_9236_().f_46443_) {
            clientAnimationTriggered = false;
        }
        
        // 如果还在长冷却阶段且已选择过技能行为，立即开始绕行
        if (inLongCooldownPhase && skillBehaviorChosen && !isCircling && !isMovingToSkillPosition) {
            // After a skill cast during the phase the mob goes back to orbiting; without a live
            // target the phase ends immediately.
            LivingEntity target = this.m_5448_();
            if (target != null && target.m_6084_()) {
                startCircling();
            } else {
                // 没有目标，退出长冷却阶段
                exitLongCooldownPhase();
            }
        }
    }

    /**
     * 检查目标是否在攻击区域内
     */
    private boolean isTargetInAttackArea(LivingEntity target) {
        // Target must be within 5 blocks and within 60 degrees of the facing on either side.
        if (target == null) {
            return false;
        }

        // 检查玩家是否离得太远
        double distance = this.m_20270_(target);
        // 5 blocks is looser than the 4.5-block trigger, so a target that steps back half a block
        // after the swing starts is still in range.
        if (distance > 5.0) { // 超过5格认为离得太远
            return false;
        }

        // The direction to the target uses the same atan2 minus 90 convention as the facing, so
        // the two angles can be compared directly.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // 计算从共生到玩家连线的角度（换算为实体yaw的坐标系）
        double targetAngle = Math.atan2(dz, dx) * 180.0 / Math.PI - 90;
        double entityYaw = this.m_146908_();

        // 计算角度差，归一化到 [-180, 180]，这样 120度扇形 就是左右各 60 度
        double angleDiff = Math.abs(targetAngle - entityYaw);
        // Example: target due +X gives -90; with a yaw of 170 the difference is 260, which becomes
        // -100 and then 100 after the absolute value below, outside the 60-degree half-width.
        while (angleDiff > 180.0) {
            angleDiff -= 360.0;
        }
        // Absolute value of the wrapped difference, so left and right of the facing are treated
        // the same.
        angleDiff = Math.abs(angleDiff);

        // 60度，表示左右各 60° → 120度 扇形
        double attackAngleRange = 60.0;

        // 判断角度
        return angleDiff <= attackAngleRange;
    }

    /**
     * 客户端：处理动画切换
     */
    private void handleClientAnimation() {
        // 客户端：根据同步的攻击状态和技能状态切换动画
        boolean syncedAttacking = this.f_19804_.m_135370_(DATA_ATTACKING);
        // Reads both synced values every tick to decide whether to trigger a new animation.
        int syncedSkillState = this.f_19804_.m_135370_(DATA_SKILL_STATE);
        
        // The controller is null until registerControllers has run.
        if (animationController != null) {
            // Each animation is triggered once per state; the flag keeps the same clip from being
            // restarted every tick.
            if (syncedAttacking && !clientAnimationTriggered) {
                // 客户端：触发攻击动画
                animationController.setAnimation(ATTACK_ANIM);
                clientAnimationTriggered = true;
            } else if (syncedSkillState == 1 && !clientAnimationTriggered) {
                // 客户端：触发skill_1动画
                animationController.setAnimation(SKILL_1_ANIM);
                clientAnimationTriggered = true;
            } else if (syncedSkillState == 2 && !clientAnimationTriggered) {
                // 客户端：触发skill_2动画
                animationController.setAnimation(SKILL_2_ANIM);
                // Once both attack and skill are idle the flag is cleared, so the next attack or
                // skill can trigger its clip again.
                clientAnimationTriggered = true;
            } else if (!syncedAttacking && syncedSkillState == 0) {
                // 客户端：攻击和技能都结束了，重置动画触发标志，允许移动动画重新开始
                clientAnimationTriggered = false;
            }
        }
    }

    /**
     * 服务器端：处理攻击伤害判定
     */
    private void handleServerAttack() {
        // The synced flag is the reference for isAttacking; startAttack and both end methods write
        // the two together.
        boolean syncedAttacking = this.f_19804_.m_135370_(DATA_ATTACKING);

        // 与同步数据中的攻击状态保持一致
        if (syncedAttacking != isAttacking) {
            isAttacking = syncedAttacking;
        }

        // Timeline: first hit at tick 10; a miss ends the attack, a hit continues to hits at 30
        // and 40 and the end at 50. Separately, the tick ends it from tick 15 if the target leaves
        // the forward sector.
        if (isAttacking && !attackEndScheduled) {
            // 计算攻击进行的游戏刻数
            int currentTick = this.f_19797_;
            int elapsedTicks = currentTick - attackStartTick;

            // 第一次判定帧时进行伤害判定
            if (!hasDamagedFirst && elapsedTicks >= FIRST_HIT_TIME) {
                // The first hit decides whether the combo continues.
                boolean hit = performAreaDamage();
                // 在攻击区域生成方块破碎粒子
                spawnBlockDustParticlesInAttackArea();
                // Marked done so this hit fires once; it fires once even when the attack ends on a
                // miss.
                hasDamagedFirst = true;
                // 如果第一次攻击未命中，立即结束攻击
                if (!hit) {
                    // A miss breaks the consecutive-hit chain inside endAttackImmediately, since
                    // hitAnyTarget is still false there.
                    lastAttackFirstHit = false;
                    if (!this.m_9236_().f_46443_) {
                        endAttackImmediately();
                    }
                    // Returns because the attack is now over and the later hit checks do not
                    // apply.
                    return;
                }
                // 第一次攻击命中，记录下来
                hitAnyTarget = true;
                // Recorded on every landed first hit; the end methods use hitAnyTarget to count
                // the chain.
                lastAttackFirstHit = true;
            }
            
            // 如果第一次攻击命中，继续检查后续帧
            if (hitAnyTarget) {
                // 第二次判定帧
                if (!hasDamagedSecond && elapsedTicks >= SECOND_HIT_TIME) {
                    // Later hits land on whatever is in the area then; their results do not end
                    // the attack.
                    performAreaDamage();
                    hasDamagedSecond = true;
                }
                
                // 第三次判定帧
                if (!hasDamagedThird && elapsedTicks >= THIRD_HIT_TIME) {
                    performAreaDamage();
                    hasDamagedThird = true;
                }

                // 攻击结束（2.5秒）
                if (elapsedTicks >= ATTACK_END_TIME) {
                    // After the third hit the attack runs to tick 50 and ends through endAttack.
                    this.endAttack();
                }
            }
        }
    }

    /**
     * 在攻击区域生成方块破碎粒子
     * 攻击区域内每个非空气方块都会生成粒子
     */
    private void spawnBlockDustParticlesInAttackArea() {
        // Particles are spawned only by the server, which sends them to nearby clients.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // 获取攻击区域
        AABB area = this.getAttackArea();

        // 遍历攻击区域内的所有方块
        int minX = (int) Math.floor(area.f_82288_);
        // Floor on the minimum and ceil on the maximum add one layer of cells beyond the box:
        // facing +Z at Y 64.0 scans 4 by 5 by 8 = 160 cells, up to 1280 particles.
        int maxX = (int) Math.ceil(area.f_82291_);
        int minY = (int) Math.floor(area.f_82289_);
        int maxY = (int) Math.ceil(area.f_82292_);
        int minZ = (int) Math.floor(area.f_82290_);
        int maxZ = (int) Math.ceil(area.f_82293_);

        // Every non-air cell in the scanned volume gets a burst, whether or not the hit landed.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = this.m_9236_().m_8055_(pos);
                    // Air cells are skipped, so only real blocks spawn dust.
                    if (!state.m_60795_()) {
                        // 在每个方块的中心生成粒子
                        double particleX = x + 0.5;
                        double particleY = y + 0.5;
                        double particleZ = z + 0.5;
                        // 使用 BlockParticleOption 生成方块破碎粒子（每个方块生成8个粒子）
                        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.f_123794_, state);
                        // The level is already known to be the server's, so this cast always
                        // succeeds here.
                        if (this.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(
                                particle,
                                particleX, particleY, particleZ,
                                8, // num: 每个方块生成8个粒子
                                0.3, 0.3, 0.3, // deltaX/Y/Z: 扩散范围（0.3格）
                                0.1 // speed: 运动速度
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * 立即结束攻击（用于未命中时）
     */
    private void endAttackImmediately() {
        // Attack state is changed only on the server.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // A second call in the same attack returns here because isAttacking is already false.
        if (!isAttacking) {
            return;
        }

        // 立即结束攻击
        attackEndScheduled = true;

        // 记录第一次攻击是否命中
        boolean firstHitSuccess = (hitAnyTarget && hasDamagedFirst);
        
        // Clears the attack and unlocks movement at once, so the mob can move or start its next
        // action after the short cooldown.
        isAttacking = false;
        movementLocked = false;

        // 设置攻击冷却
        attackCooldown = ATTACK_COOLDOWN_TICKS;

        // 清除同步数据，通知客户端攻击结束
        this.f_19804_.m_135381_(DATA_ATTACKING, false);
        // Clearing the synced flag returns the client animation to movement or idle.
        this.f_19804_.m_135381_(DATA_ATTACK_START_TICK, 0);
        // 在客户端，重置动画触发标志，允许移动动画重新开始
        if (this.m_9236_().f_46443_) {
            clientAnimationTriggered = false;
        }

        // The long-cooldown phase starts after two consecutive attacks whose first hit landed.
        // Example: attack A lands its first hit, so the count is 1 and waitingForSecondAttack is
        // set; attack B lands its first hit too, so the phase starts for 200 ticks; a miss in B
        // clears both instead.
        if (firstHitSuccess) {
            // Counted only when the first hit landed.
            consecutiveFirstHitCount++;
            // 如果正在等待第二次攻击命中，且这是第二次连续第一次攻击
            if (waitingForSecondAttack) {
                // The second consecutive success starts the phase and clears the chain so the next
                // phase needs two new successes.
                waitingForSecondAttack = false; // 重置标志
                inLongCooldownPhase = true;
                longCooldown = LONG_COOLDOWN_TICKS; // 10秒 = 200 ticks
                consecutiveFirstHitCount = 0; // 进入长冷却后重置计数
                // 重置技能行为控制状态
                skillBehaviorChosen = false;
                isMovingToSkillPosition = false;
                // Orbit and cast-point flags are cleared so the long-cooldown goal starts by
                // choosing a behaviour.
                isCircling = false;
            } else if (consecutiveFirstHitCount == 1) {
                // 第一次连续命中第一次攻击，开始等待第二次攻击
                waitingForSecondAttack = true;
            }
        } else {
            // Any attack whose first hit missed breaks the chain completely.
            consecutiveFirstHitCount = 0;
            waitingForSecondAttack = false; // 如果未命中，重置等待标志
        }
    }

    /**
     * 获取攻击区域
     * 从共生所在方块中心向前4格，两侧各外扩1.5格，上下各2格的轴对齐区域
     * 重要：使用实体当前的朝向（攻击时已经锁定朝向）
     */
    private AABB getAttackArea() {
        // 使用实体当前的朝向（攻击时已经锁定，所以是最新的朝向）
        float bodyYaw = this.m_146908_();
        // The current yaw is the one locked at attack start, so the area does not swing if the
        // target moves.
        float rad = (float) Math.toRadians(bodyYaw);
        
        // 计算前方方向（面前方向）
        double forwardX = -Math.sin(rad);
        // Forward vector: yaw 0 gives (0, 1), facing +Z.
        double forwardZ = Math.cos(rad);

        double forward = 4.0; // 向前4格
        double side = 1.5;    // 两侧各外扩1.5格
        // The box is 4 blocks tall, from 2 below to 2 above the mob's feet height.
        double vertical = 2.0; // 上下各2格（总共4格）

        // 基准位置：取整后居中，避免锁定姿态的浮点偏移导致范围整体偏移
        Vec3 startPos = new Vec3(
                Math.floor(this.m_20185_()) + 0.5,
                this.m_20186_(),
                Math.floor(this.m_20189_()) + 0.5
        );

        // 计算前方边界位置
        Vec3 endPos = startPos.m_82520_(forwardX * forward, 0.0, forwardZ * forward);

        // 计算包围盒（考虑两侧外扩）
        double minX = Math.min(startPos.f_82479_, endPos.f_82479_) - side;
        // The bounds are axis-aligned: facing +Z from block (x0, z0) gives X from x0 - 1 to x0 + 2
        // and Z from z0 - 1 to z0 + 6. For a diagonal facing the box covers the whole bounding
        // rectangle of the diagonal strip.
        double maxX = Math.max(startPos.f_82479_, endPos.f_82479_) + side;
        double minZ = Math.min(startPos.f_82481_, endPos.f_82481_) - side;
        double maxZ = Math.max(startPos.f_82481_, endPos.f_82481_) + side;
        double minY = this.m_20186_() - vertical;  // 下方2格
        // The height uses the raw Y rather than a block-centred one, so the vertical range follows
        // the exact feet height.
        double maxY = this.m_20186_() + vertical;  // 上方2格（总共4格高度）

        // Used by the hit checks and by the dust particles, so both cover exactly the same area.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * 在攻击区域造成范围伤害
     */
    private boolean performAreaDamage() {
        // Every living entity inside the box is hit, except this mob, other SymbiontEntity
        // instances and its own summons.
        AABB area = getAttackArea();
        // Fixed 5 damage per hit, so a full combo deals up to 15 to each entity that stays in the
        // area.
        float damage = 5.0F; // 攻击伤害

        // 获取攻击区域内的所有生物（排除自己和共生，以及召唤的溺尸）
        List<LivingEntity> targets = this.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                (entity) -> entity != this && !(entity instanceof SymbiontEntity) && !isSummonedByMe(entity)
        );

        // A hit counts as soon as any entity is in the area, whether or not the damage is actually
        // applied.
        boolean hit = !targets.isEmpty();

        // 对每个目标造成伤害
        for (LivingEntity target : targets) {
            target.m_6469_(this.m_269291_().m_269333_(this), damage);
        }

        // Only the first hit uses this result, to decide whether the combo continues.
        return hit;
    }

    /**
     * 让共生朝向目标（立即转向，无延迟）
     */
    private void faceTarget(LivingEntity target) {
        if (target == null) {
            return;
        }

        // 计算朝向玩家的Y轴角度（yaw）
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;

        // 立即设置朝向，无延迟
        this.m_146922_(targetYaw);
        this.f_19859_ = targetYaw;
        this.f_20885_ = targetYaw;
        this.f_20886_ = targetYaw;
        this.lockedYRot = targetYaw;
    }

    /**
     * 开始攻击
     * 在攻击开始前立即设置姿态，确保模型正确显示
     */
    public void startAttack(LivingEntity target) {
        // 服务器端：检查状态和冷却
        if (!isAttacking && attackCooldown <= 0 && skillState == 0 && !this.m_9236_().f_46443_) {
            // 先朝向目标（立即转向）
            double dx = target.m_20185_() - this.m_20185_();
            // Starts an attack only on the server when idle, off cooldown and not casting. The
            // facing uses the same atan2 minus 90 convention.
            double dz = target.m_20189_() - this.m_20189_();
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            
            // 重置所有姿态相关字段，确保不会用到之前的任何旧值
            this.m_146922_(targetYaw);
            // Pitch is reset to 0 so the model starts the swing level.
            this.m_146926_(0.0F); // 重置俯仰角，避免模型倾斜
            this.f_19859_ = targetYaw;
            // The previous-tick pitch is also cleared, so the pitch does not blend from an old
            // value.
            this.f_19860_ = 0.0F;
            this.f_20883_ = targetYaw;
            this.f_20884_ = targetYaw;
            this.f_20885_ = targetYaw;
            // All yaw fields are set to the target direction at once, so the swing starts already
            // facing the target.
            this.f_20886_ = targetYaw;
            
            // 重置插值步数
            this.f_20903_ = 0;
            
            // 服务器端：同步攻击开始的朝向值（确保所有客户端看到的朝向一致）
            if (this.m_9236_() instanceof ServerLevel) {
                // The synced yaw is what the tick's rotation lock reads, so it must be written
                // before the first locked tick.
                this.f_19804_.m_135381_(DATA_ATTACK_YAW, targetYaw);
            }
            
            // Stored locally as well, though the lock reads the synced entry.
            lockedYRot = targetYaw;

            isAttacking = true;
            attackStartTick = this.f_19797_;
            hasDamagedFirst = false;
            hasDamagedSecond = false;
            hasDamagedThird = false;
            hitAnyTarget = false;
            // All per-attack flags are reset so hits from the previous attack do not carry over.
            attackEndScheduled = false; // 重置攻击结束标志

            // 锁定移动
            movementLocked = true;

            // 通过 entityData 同步攻击状态到客户端（客户端会处理动画切换）
            this.f_19804_.m_135381_(DATA_ATTACKING, true);
            // The client starts the swing animation when it sees the synced flag turn true.
            this.f_19804_.m_135381_(DATA_ATTACK_START_TICK, attackStartTick);
        }
    }

    /**
     * 结束攻击
     */
    private void endAttack() {
        // 只在服务器端执行
        if (this.m_9236_().f_46443_) {
            // Normal end of a combo at tick 50; the chain handling below matches
            // endAttackImmediately.
            return;
        }

        // Returns early once the attack has already ended, such as after a miss earlier in the
        // same tick.
        if (!isAttacking) {
            return;
        }

        // 攻击结束
        attackEndScheduled = true;

        // 记录第一次攻击是否命中
        boolean firstHitSuccess = (hitAnyTarget && hasDamagedFirst);
        
        // Unlocks movement and rotation after the full swing.
        isAttacking = false;
        movementLocked = false;

        // 设置攻击冷却
        attackCooldown = ATTACK_COOLDOWN_TICKS;

        // 清除同步数据，通知客户端攻击结束
        this.f_19804_.m_135381_(DATA_ATTACKING, false);
        // Clearing the synced flag lets the client go back to movement or idle animations.
        this.f_19804_.m_135381_(DATA_ATTACK_START_TICK, 0);

        // 如果第一次攻击连续命中两次，进入长冷却阶段
        if (firstHitSuccess) {
            // This path is reached only after the first hit landed, so the chain always advances
            // here.
            consecutiveFirstHitCount++;
            // 如果正在等待第二次攻击命中，且这是第二次连续第一次攻击
            if (waitingForSecondAttack) {
                waitingForSecondAttack = false; // 重置标志
                inLongCooldownPhase = true;
                longCooldown = LONG_COOLDOWN_TICKS; // 10秒 = 200 ticks
                consecutiveFirstHitCount = 0; // 进入长冷却后重置计数
                // 重置技能行为控制状态
                skillBehaviorChosen = false;
                isMovingToSkillPosition = false;
                isCircling = false;
            } else if (consecutiveFirstHitCount == 1) {
                // 第一次连续命中第一次攻击，开始等待第二次攻击
                waitingForSecondAttack = true;
            }
        } else {
            // Kept for the case where the first hit did not land; it clears the chain like the
            // early-end path.
            consecutiveFirstHitCount = 0;
            waitingForSecondAttack = false; // 如果未命中，重置等待标志
        }
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 使用持续检测的动画控制器，确保idle和move能正确切换
        animationController = new AnimationController<>(this, "movement", 5, this::movementController);
        // The controller is kept so handleClientAnimation can set attack and skill clips directly;
        // the 5-tick transition blends between clips.
        controllers.add(animationController);
    }

    /**
     * Picks the clip for each animation frame from attack, skill and movement state, in that
     * order.
     */
    private <T extends GeoAnimatable> PlayState movementController(AnimationState<T> state) {
        // 客户端读取同步数据，服务器端使用本地状态
        boolean syncedAttacking = this.m_9236_().f_46443_ 
            ? this.f_19804_.m_135370_(DATA_ATTACKING) 
            : isAttacking;
        // The client reads synced values because its local fields are not updated by the server
        // logic.
        int syncedSkillState = this.m_9236_().f_46443_ 
            ? this.f_19804_.m_135370_(DATA_SKILL_STATE) 
            : skillState;
        
        // 攻击时保持由 handleClientAnimation 设置的攻击动画
        if (syncedAttacking) {
            // CONTINUE keeps whatever clip handleClientAnimation set, so the attack swing plays to
            // its end.
            return PlayState.CONTINUE;
        }
        
        // skill_1循环播放，skill_2播放一次
        if (syncedSkillState == 1) {
            // Skill 1 loops for as long as its state is active.
            return state.setAndContinue(SKILL_1_ANIM);
        }
        
        if (syncedSkillState == 2) {
            // Skill 2 plays once within its 30-tick window.
            return state.setAndContinue(SKILL_2_ANIM);
        }
        
        // 移动动画
        if (state.isMoving()) {
            // Movement reported by the animation state selects the move clip.
            return state.setAndContinue(MOVE_ANIM);
        }
        
        // 检查水平移动（使用 deltaMovement）
        if (this.m_20184_().f_82479_ != 0 || this.m_20184_().f_82481_ != 0) {
            // Direct movement sets velocity without the usual movement flag, so horizontal
            // velocity is checked too to show the move clip.
            return state.setAndContinue(MOVE_ANIM);
        }

        // Idle is used when nothing else applies.
        return state.setAndContinue(IDLE_ANIM);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * 最大跨越高度（1格）
     */
    @Override
    public float m_274421_() {
        return 1f;
    }

    /**
     * 获取当前技能状态
     * @return 技能状态（0=无，1=skill_1召唤溺尸，2=skill_2拍地）
     */
    public int getSkillState() {
        return skillState;
    }
    
    /**
     * 检查是否正在使用技能
     * @return 是否正在使用技能
     */
    public boolean isUsingSkill() {
        return skillState != 0;
    }
    
    /**
     * 重写 hurt 方法：不死机制
     * 真实血量归零后进入硬直，硬直期间受到的伤害会降低最大血量
     * 边界：最小最大血量50，此时关闭不死框架，之后按普通伤害处理
     * 召唤的溺尸造成的伤害直接免疫
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 检查是否是溺尸造成的伤害，如果是召唤的溺尸，直接免疫，不扣血
        if (source.m_7639_() instanceof Drowned) {
            // Damage whose source entity is one of this mob's own summoned drowned is ignored
            // entirely.
            Drowned drowned = (Drowned) source.m_7639_();
            if (isSummonedByMe(drowned)) {
                // Returning false reports that no damage was applied.
                return false;
            }
        }
        
        // 如果不死已经被禁用，直接处理伤害
        if (!isUndyingActive) {
            // Once undying is off the mob takes normal damage and can die.
            return super.m_6469_(source, amount);
        }
        
        // 调用父类方法处理伤害
        boolean hurt = super.m_6469_(source, amount);
        // A blocked hit does not advance the negative phase.
        if (!hurt) {
            // 如果伤害未生效，直接返回
            return false;
        }
        
        // 获取伤害后的真实血量（用于判断硬直状态）
        float trueHealth = this.getTrueHealth();
        float actualDamage = 0.0f;
        if (this instanceof IUndyingEntity) {
            IUndyingEntity undying = (IUndyingEntity) this;
            // The interface reports how much damage was actually applied, which is what lowers the
            // maximum.
            actualDamage = undying.lwmod$getLastDamageAmount();
        }
        
        // 如果实际伤害为0，直接返回
        if (actualDamage <= 0.0f) {
            // Hits that did no real damage change nothing.
            return hurt;
        }
        
        // 重要：判断是否造成了死亡伤害（使用真实血量）
        if (trueHealth <= 0.0f && !inNegativePhase) {
            // 真实血量归零，进入硬直状态
            inNegativePhase = true;
            // Entered when true health reaches 0 or lower; the 300-tick timer then counts down in
            // the tick.
            negativePhaseTimer = NEGATIVE_PHASE_DURATION;
        }
        
        // 硬直后受到伤害，减少最大血量
        if (inNegativePhase && actualDamage > 0.0f) {
            // 计算新的最大血量（减去本次伤害的实际值）
            double newMaxHealth = currentMaxHealth - actualDamage;
            
            // 如果新的最大血量 <= 50，关闭不死框架
            if (newMaxHealth <= MIN_MAX_HEALTH) {
                // Example: maximum 70 and a 25-point hit give 45, which is clamped to 50; health
                // is set to 50, undying is turned off and the phase ends, so the next lethal hit
                // kills normally.
                newMaxHealth = MIN_MAX_HEALTH;
                // 更新最大血量属性
                this.setMaxHealth(newMaxHealth);
                // 设置当前血量为最大血量
                this.m_21153_((float) newMaxHealth);
                // 关闭不死效果
                if (this instanceof IUndyingEntity) {
                    ((IUndyingEntity) this).lwmod$setUndying(false);
                }
                // 结束硬直
                inNegativePhase = false;
                negativePhaseTimer = 0;
                currentMaxHealth = newMaxHealth;
                // From now on hurt takes the plain path at the top of the method.
                isUndyingActive = false;
            } else {
                // 更新最大血量属性
                this.setMaxHealth(newMaxHealth);
                // Example: maximum 500 and a 30-point hit during the phase give a new maximum of
                // 470; later hits keep lowering it until the 50 floor.
                currentMaxHealth = newMaxHealth;
            }
        }
        
        // The parent result is returned so callers see whether the hit landed.
        return hurt;
    }
    
    @Override
    public void m_7380_(CompoundTag compound) {
        // Saves skill-1 cooldown, undying state and the summon list alongside the parent data.
        super.m_7380_(compound);
        // 保存技能1冷却数据
        compound.m_128405_("Skill1Cooldown", skill1Cooldown);
        // Both the cast count and the cooldown are saved, so a reload neither skips nor resets the
        // 800-tick lockout.
        compound.m_128405_("Skill1CastCount", skill1CastCount);
        compound.m_128379_("Skill1InLongCooldown", skill1InLongCooldown);
        // 保存不死系统数据
        compound.m_128379_("IsUndyingActive", isUndyingActive);
        // The reduced maximum is saved separately because the negative phase uses it to restore
        // health.
        compound.m_128347_("CurrentMaxHealth", currentMaxHealth);
        compound.m_128379_("InNegativePhase", inNegativePhase);
        // A reload during the negative phase keeps the remaining time.
        compound.m_128405_("NegativePhaseTimer", negativePhaseTimer);
        
        // 保存召唤的溺尸UUID列表
        compound.m_128405_("SummonedDrownedCount", summonedDrownedUUIDs.size());
        for (int i = 0; i < summonedDrownedUUIDs.size(); i++) {
            // Each UUID is stored under its own indexed key; the count above tells loading how
            // many to read.
            compound.m_128362_("SummonedDrowned_" + i, summonedDrownedUUIDs.get(i));
        }
    }
    
    @Override
    public void m_7378_(CompoundTag compound) {
        // Reads the same keys that saving writes; missing keys fall back to defaults.
        super.m_7378_(compound);
        // 读取技能1冷却数据
        skill1Cooldown = compound.m_128451_("Skill1Cooldown");
        skill1CastCount = compound.m_128451_("Skill1CastCount");
        skill1InLongCooldown = compound.m_128471_("Skill1InLongCooldown");
        // 读取不死系统数据
        isUndyingActive = !compound.m_128441_("IsUndyingActive") || compound.m_128471_("IsUndyingActive");
        if (compound.m_128441_("CurrentMaxHealth")) {
            // Kept at the 500 default when the key is missing.
            currentMaxHealth = compound.m_128459_("CurrentMaxHealth");
        }
        inNegativePhase = compound.m_128471_("InNegativePhase");
        // A missing key reads as 0, which leaves the phase with no countdown.
        negativePhaseTimer = compound.m_128451_("NegativePhaseTimer");
        
        // 同步不死系统状态到IUndyingEntity
        if (!isUndyingActive && this instanceof IUndyingEntity) {
            ((IUndyingEntity) this).lwmod$setUndying(false);
        }
        
        // 读取召唤的溺尸UUID列表
        summonedDrownedUUIDs.clear();
        // A count of 0, or a missing count, leaves the list empty.
        int count = compound.m_128451_("SummonedDrownedCount");
        for (int i = 0; i < count; i++) {
            UUID uuid = compound.m_128342_("SummonedDrowned_" + i);
            // Entries that read back as null are skipped rather than stored.
            if (uuid != null) {
                summonedDrownedUUIDs.add(uuid);
            }
        }
    }

    /**
     * 自定义近战攻击 Goal
     * 攻击期间保持激活，直到攻击结束
     */
    class SymbiontAttackGoal extends Goal {
        /**
         * Starts an attack only when idle, off cooldown, not casting, outside the long-cooldown
         * phase, and within 4.5 blocks of a living target.
         */
        @Override
        public boolean m_8036_() {
            // 如果正在攻击，不启动新的攻击
            if (isAttacking) {
                return false;
            }
            // 检查攻击冷却
            if (attackCooldown > 0) {
                return false;
            }
            // 检查是否在技能阶段
            if (skillState != 0) {
                return false;
            }
            // 检查是否在长冷却阶段
            if (inLongCooldownPhase) {
                return false;
            }
            // 检查目标是否存在且在攻击范围内
            LivingEntity target = SymbiontEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }
            // 检查距离，使用 ATTACK_TRIGGER_DISTANCE 判断
            double distance = SymbiontEntity.this.m_20270_(target);
            // At or below 4.5 blocks, the exact complement of the chase goal's condition.
            return distance <= ATTACK_TRIGGER_DISTANCE;
        }

        /**
         * Stays active while the attack runs, so lower goals cannot take over during the swing.
         */
        @Override
        public boolean m_8045_() {
            // 如果正在攻击，继续使用（等待攻击完成）
            return isAttacking;
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            // startAttack repeats its own state and cooldown checks, so a stale call does nothing.
            LivingEntity target = SymbiontEntity.this.m_5448_();
            if (target != null) {
                // 开始攻击（startAttack 会处理朝向）
                startAttack(target);
            }
        }

        @Override
        public boolean m_183429_() {
            return true; // 需要每 tick 更新，确保及时响应
        }
    }
}
