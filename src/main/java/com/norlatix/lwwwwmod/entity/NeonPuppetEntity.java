/*
 * Runs a hostile mob that stays inactive until provoked or until a spawn timer runs out, then
 * wakes over a fixed delay and fights with three timed melee swings, two scripted skills, blink
 * teleports and block-lifting effects. The gameplay runs in the tick override whenever m_5776_()
 * is false. It counts down cooldowns, advances the teleport, skill and swing counters, fires
 * events on fixed ticks, and then dispatches on the synced state integer. State, flags, tick
 * counters and yaws live in synced entity data, and the two GeckoLib animation controllers choose
 * clips from them. Cooldowns and timers are plain fields written to and read from NBT. The chase
 * goal starts swings, a per-tick random roll starts skills, and the damage override decides which
 * hits land, which wake the mob and which trigger a dodge.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.ICopiedBlockProperties;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.block.BlockComposedEntity;
import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.util.BlockUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 霓虹傀儡：休眠后被唤醒，追逐目标并使用三种平A、两个技能和瞬移闪避。
 */
public class NeonPuppetEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ================ 动画定义 ================
    private static final RawAnimation SLEEP_ANIM = RawAnimation.begin().thenLoop("sleep");
    /**
     * Wake, attack and skill clips use thenPlay and run once per selection. Sleep, idle, move and
     * gear use thenLoop and repeat for as long as their controller keeps returning them.
     */
    private static final RawAnimation WAKE_ANIM = RawAnimation.begin().thenPlay("wake");
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    /**
     * Played by a second controller on top of the base clip, only while the state is ACTIVE and no
     * swing or skill is running.
     */
    private static final RawAnimation GEAR_ANIM = RawAnimation.begin().thenLoop("gear");
    private static final RawAnimation ATTACK_1_ANIM = RawAnimation.begin().thenPlay("attack_1");
    private static final RawAnimation ATTACK_2_ANIM = RawAnimation.begin().thenPlay("attack_2");
    private static final RawAnimation ATTACK_3_ANIM = RawAnimation.begin().thenPlay("attack_3");

    private static final RawAnimation SKILL_1_ANIM = RawAnimation.begin().thenPlay("skill_1");
    private static final RawAnimation SKILL_2_ANIM = RawAnimation.begin().thenPlay("skill_2");

    // ================ 同步数据 ================
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Kept apart from DATA_STATE because the state is overwritten by STATE_TELEPORTING during
     * blinks. endTeleportEffect reads this flag to decide whether to return to STATE_WAKING.
     */
    private static final EntityDataAccessor<Boolean> DATA_WAKING = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135035_);

    // 攻击相关数据（平A）
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Swing data. The type selects the clip, hitbox and effects. The tick counts up from 0 on each
     * update while the flag is true. The yaw is fixed when the swing starts and is reapplied in
     * every m_8107_ call, so the body cannot turn mid-swing.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_ATTACK_YAW = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135029_);

    // 技能相关数据
    private static final EntityDataAccessor<Boolean> DATA_IS_SKILLING = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Both skills share DATA_SKILL_TICK and DATA_SKILL_YAW. faceTarget writes the yaw, and
     * getSkillDamageBox and m_8107_ read it. The two skills cannot overlap because each start
     * method requires STATE_ACTIVE, and a running skill has already replaced that state.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_TICK = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SKILL_YAW = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135029_);

    // 瞬移效果数据
    private static final EntityDataAccessor<Boolean> DATA_IS_TELEPORTING = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The teleport tick runs from 0 up to TELEPORT_DURATION. The yaw is the facing captured when
     * startTeleportEffect was called.
     */
    private static final EntityDataAccessor<Integer> DATA_TELEPORT_TICK = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_TELEPORT_YAW = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135029_);

    // 第二个技能数据
    private static final EntityDataAccessor<Boolean> DATA_IS_SKILL_2 = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Copied from damageCooldownTimer on every update, even when it is 0, so isImmuneFlashing and
     * getImmuneFlashProgress can work from synced data rather than the plain field.
     */
    private static final EntityDataAccessor<Integer> DATA_DAMAGE_COOLDOWN = SynchedEntityData.m_135353_(NeonPuppetEntity.class, EntityDataSerializers.f_135028_);

    // ================ 状态常量 ================
    private static final int STATE_INACTIVE = 0;
    /**
     * These are mutually exclusive values of DATA_STATE. The tick switch handles only 0, 1 and 2,
     * so in states 3, 4 and 5 the noise loop, far teleport and wake countdown are paused. For
     * example, a dodge blink during waking delays the countdown until the effect ends.
     */
    private static final int STATE_WAKING = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_SKILLING = 3;
    private static final int STATE_TELEPORTING = 4;

    // 第二个技能状态
    private static final int STATE_SKILL_2 = 5;

    // 平A类型常量
    private static final int ATTACK_NONE = 0;
    private static final int ATTACK_TYPE_1 = 1;  // 第一个平A - 前方3格范围攻击，击飞效果
    private static final int ATTACK_TYPE_2 = 2;  // 第二个平A - 前方5格范围攻击，击退效果
    private static final int ATTACK_TYPE_3 = 3;  // 第三个平A - 前方3格范围攻击，虚弱抬空效果

    // ================ 动画持续时间 ================
    private static final int WAKE_DURATION = 30;
    /**
     * Swing timeline in updates after startAttack: damage on tick 10 (types 1 and 2) or tick 13
     * (type 3), the swing ends at 25, and then attackCooldownTimer holds new swings off for 5 more
     * updates.
     */
    private static final int ATTACK_DURATION = 25;   // 平A持续时间
    private static final int ATTACK_COOLDOWN = 5;    // 攻击冷却时间
    private static final int ATTACK_DAMAGE_TICK_1_2 = 10;
    private static final int ATTACK_DAMAGE_TICK_3 = 13; // 第三个平A伤害点

    // 技能持续时间
    private static final int SKILL_1_DURATION = 150;  // 第一个技能持续时间
    private static final int SKILL_2_DURATION = 65;   // 第二个技能持续时间

    // 伤害CD记录
    private static final int DAMAGE_COOLDOWN = 30;    // 受伤CD（30刻）

    // 瞬移效果持续时间
    private static final int TELEPORT_DURATION = 10;  // 瞬移效果持续0.5秒（10刻）

    // 技能1事件Tick（第一个技能的3次瞬移和攻击）
    private static final int SKILL_TELEPORT_1_TICK = 45;   // 第一次瞬移
    private static final int SKILL_DAMAGE_1_TICK = 55;     // 第一次伤害
    private static final int SKILL_TELEPORT_2_TICK = 92;   // 第二次瞬移
    private static final int SKILL_DAMAGE_2_TICK = 96;     // 第二次伤害
    private static final int SKILL_TELEPORT_3_TICK = 104;  // 第三次瞬移
    private static final int SKILL_DAMAGE_3_TICK = 108;    // 第三次伤害
    private static final int SKILL_SAFE_TELEPORT_TICK = 130; // 安全瞬移（用于玩家/生物）

    // 第二个技能事件Tick
    private static final int SKILL_2_SUMMON_CENTER_TICK = 10;   // 第一方块召唤
    private static final int SKILL_2_SUMMON_RIGHT_TICK = 30;    // 第二方块召唤
    private static final int SKILL_2_SUMMON_LEFT_TICK = 50;     // 第三方块召唤

    // 块复制伤害复制事件
    private static final float CREATE_BLOCK_COPY_CHANCE = 0.3f; // 复制概率：30%
    private static final int MAX_BLOCK_COPIES = 3; // 最大复制数量

    // ================ 内部状态 ================
    private int wakeTimer = 0;
    /**
     * noTargetTimer counts active updates with no live target and is reset while inactive.
     * hasBeenActivated becomes true when waking completes. Both are saved to NBT.
     */
    private int noTargetTimer = 0;
    private int attackCooldownTimer = 0;
    private boolean hasBeenActivated = false;
    /**
     * Shared by both skills. Starting either one sets it to 300, which blocks both skills until it
     * has counted back to 0.
     */
    private int skillCooldownTimer = 0;  // 技能冷却计时器
    private static final int SKILL_COOLDOWN = 300; // 技能冷却时间（15秒 = 300刻）
    /**
     * Gates the projectile and melee dodges. A successful dodge sets it to 20, and the tick
     * decrements it.
     */
    private int teleportCooldown = 0; // 瞬移闪避冷却
    /**
     * Counted down in handleActiveState. At 0 a noise plays and the timer is reset to a value from
     * 200 to 299.
     */
    private int noiseTimer = 0;     // 噪音计时器

    // 伤害CD相关变量
    private int damageCooldownTimer = 0;  // 受伤CD计时器
    private float lastDamageAmount = 0.0f; // 记录上一次受到的伤害

    // 瞬移相关变量
    private int teleportCooldownTimer = 0; // 瞬移效果CD计时器
    private boolean isPerformingSkillTeleport = false; // 是否正在执行技能瞬移

    // 远距离瞬移计时器（5秒 = 100刻）
    private int farTeleportCooldown = 0;

    // 未激活状态下的计时，用于自动激活
    private int spawnTimer = 0;
    private static final int AUTO_ACTIVATE_DELAY = 2400; // 2400刻后自动激活

    // 路径重新计算计时器：避免每 tick 重算路径
    private int pathRecalcTimer = 0;
    private static final int PATH_RECALC_INTERVAL = 10; // 每10 tick 重算一次路径

    /**
     * Halts navigation and calls m_21557_(false) as soon as the entity is built, before any tick
     * runs.
     */
    public NeonPuppetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_21573_().m_26573_(); // 初始化时停止移动
        this.m_21557_(false); // 启用AI
        this.spawnTimer = 0; // 初始化生成计时器
    }

    // ================ 瞬移效果类 ================
    public static class TeleportTrail {
        public final double startX, startY, startZ;
        public final float startYaw;
        public final float startHorizontalOffset;
        /**
         * The only non-final field. It starts at 0 and is left for callers to advance.
         */
        public int age;
        public final int maxAge;
        public final boolean moveLeftToRight;
        public final float startAlpha;  // 起始透明度
        public final boolean isPurpleTrail;

        public TeleportTrail(double x, double y, double z, float yaw, float horizontalOffset,
                             int maxAge, boolean moveLeftToRight, float startAlpha, boolean isPurpleTrail) {
            this.startX = x;
            this.startY = y;
            this.startZ = z;
            this.startYaw = yaw;
            this.startHorizontalOffset = horizontalOffset;
            this.age = 0;
            this.maxAge = maxAge;
            this.moveLeftToRight = moveLeftToRight;
            this.startAlpha = startAlpha;
            this.isPurpleTrail = isPurpleTrail;
        }
    }

    private final List<TeleportTrail> teleportTrails = new ArrayList<>();

    /**
     * Returns the field itself, not a copy, so callers read and change the same list this entity
     * holds.
     */
    public List<TeleportTrail> getTeleportTrails() {
        return teleportTrails;
    }

    // ================ 数据同步 ================
    @Override
    protected void m_8097_() {
        // The parent's entries are registered by super first. Then each accessor declared above
        // gets its starting value: inactive, no swing, no skill, no teleport, and zero ticks and
        // yaws.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, STATE_INACTIVE);
        this.f_19804_.m_135372_(DATA_WAKING, false);

        // 平A相关
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, ATTACK_NONE);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TICK, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_YAW, 0.0f);

        // 技能相关
        this.f_19804_.m_135372_(DATA_IS_SKILLING, false);
        this.f_19804_.m_135372_(DATA_SKILL_TICK, 0);
        this.f_19804_.m_135372_(DATA_SKILL_YAW, 0.0f);

        // 瞬移效果
        this.f_19804_.m_135372_(DATA_IS_TELEPORTING, false);
        this.f_19804_.m_135372_(DATA_TELEPORT_TICK, 0);
        this.f_19804_.m_135372_(DATA_TELEPORT_YAW, 0.0f);

        // 第二个技能
        this.f_19804_.m_135372_(DATA_IS_SKILL_2, false);
        this.f_19804_.m_135372_(DATA_DAMAGE_COOLDOWN, 0);
    }

    // ================ 属性系统 ================
    public static AttributeSupplier.Builder createAttributes() {
        // Supplies the base attribute values each puppet starts with, on top of
        // Monster.m_33035_().
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 150.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22277_, 52.0D)
                .m_22268_(Attributes.f_22283_, 1.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22284_, 25.0D)
                .m_22268_(Attributes.f_22285_, 15.0D);
    }

    // ================ AI 目标 ================
    @Override
    protected void m_8099_() {
        // 追逐目标（会寻路）
        this.f_21345_.m_25352_(2, new ImprovedChaseGoal(this));

        // 浮力（仅在激活时）
        this.f_21345_.m_25352_(1, new FloatGoal(this) {
            @Override
            public boolean m_8036_() {
                // Only the start check is gated, so the float goal can begin only in STATE_ACTIVE.
                return NeonPuppetEntity.this.getState() == STATE_ACTIVE && super.m_8036_();
            }
        });

        // 漫游（无目标时）
        this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 1.0D) {
            @Override
            public boolean m_8036_() {
                // Both start and continue are gated, so acquiring a target, or leaving ACTIVE,
                // ends a stroll already in progress.
                return NeonPuppetEntity.this.getState() == STATE_ACTIVE &&
                        NeonPuppetEntity.this.m_5448_() == null &&
                        super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return NeonPuppetEntity.this.getState() == STATE_ACTIVE &&
                        NeonPuppetEntity.this.m_5448_() == null &&
                        super.m_8045_();
            }
        });

        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override
            public boolean m_8036_() {
                // Both look goals stand aside while a live target exists, leaving head direction
                // to the chase goal's look control.
                if (NeonPuppetEntity.this.m_5448_() != null &&
                        NeonPuppetEntity.this.m_5448_().m_6084_()) {
                    return false;
                }
                return NeonPuppetEntity.this.getState() == STATE_ACTIVE && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                // The continue check does not test the state. A look that began while active may
                // keep running in other states until a live target appears.
                if (NeonPuppetEntity.this.m_5448_() != null &&
                        NeonPuppetEntity.this.m_5448_().m_6084_()) {
                    return false;
                }
                return super.m_8045_();
            }
        });

        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                if (NeonPuppetEntity.this.m_5448_() != null &&
                        NeonPuppetEntity.this.m_5448_().m_6084_()) {
                    return false;
                }
                return NeonPuppetEntity.this.getState() == STATE_ACTIVE && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                if (NeonPuppetEntity.this.m_5448_() != null &&
                        NeonPuppetEntity.this.m_5448_().m_6084_()) {
                    return false;
                }
                return super.m_8045_();
            }
        });

        // 被攻击时反击
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                // Retaliation targeting can start in ACTIVE, SKILLING or SKILL_2, but not while
                // inactive, waking or teleporting.
                return (NeonPuppetEntity.this.getState() == STATE_ACTIVE ||
                        NeonPuppetEntity.this.getState() == STATE_SKILLING ||
                        NeonPuppetEntity.this.getState() == STATE_SKILL_2) && super.m_8036_(); // 技能2期间也可以转火
            }
        });

        // 追击玩家
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                // Player targeting runs in every state except INACTIVE. While inactive, a target
                // has to come from m_6710_, for example through the damage override.
                return NeonPuppetEntity.this.getState() != STATE_INACTIVE && super.m_8036_();
            }
        });
    }

    // ================ 追逐 Goal ================
    private class ImprovedChaseGoal extends Goal {
        /**
         * Walks toward the target and starts swings. Out of reach it requests a path every 10
         * updates. After 3 consecutive updates in reach it calls startAttack with a random type.
         * It claims MOVE and LOOK.
         */
        private final NeonPuppetEntity entity;
        private int seeTime = 0; // 连续看见目标的时长（tick）
        private int attackDelay = 0; // 尝试攻击间隔计数

        public ImprovedChaseGoal(NeonPuppetEntity owner) {
            this.entity = owner;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Continue reuses the start check. Once a swing or skill begins, the goal stops, and
            // its stop hook clears navigation.
            return entity.getState() == STATE_ACTIVE
                    && entity.m_5448_() != null
                    && entity.m_5448_().m_6084_()
                    && !entity.isAttacking()
                    && !entity.isSkilling()
                    && !entity.isSkill2(); // 技能2期间不追击
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public void m_8056_() {
            // Counters reset so each chase has to build its 3-update reach count from zero.
            super.m_8056_();
            this.seeTime = 0;
            this.attackDelay = 0;
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            this.seeTime = 0;
            this.attackDelay = 0;
            entity.m_21573_().m_26573_(); // 停止寻路以等待攻击衔接
        }

        @Override
        public void m_8037_() {
            LivingEntity target = entity.m_5448_();
            if (target == null || !target.m_6084_()) return;

            // The value is compared with getAttackReachSqr, which returns 25.0 (5 squared).
            double distance = entity.m_20280_(target);
            boolean canSee = entity.m_21574_().m_148306_(target);

            // 更新见到目标的连续时间统计（以 tick 为单位，这里用简单计数器）
            if (canSee) {
                seeTime++;
            } else {
                seeTime = 0;
            }

            // 把视线朝向目标
            entity.m_21563_().m_24960_(target, 30.0F, 30.0F);

            // 如果已经足够靠近 -> 开始攻击试探（attackDelay 机制）
            double reachSqr = getAttackReachSqr(target);
            // In reach, navigation stops on every update and attackDelay grows. The third
            // consecutive in-reach update calls startAttack and resets the count. If startAttack
            // refuses because of cooldown, the count still restarts from 0 and must reach 3 again.
            if (distance <= reachSqr) {
                // 停止寻路，准备攻击
                entity.m_21573_().m_26573_();

                // 连续3次处于攻击距离内才执行攻击
                attackDelay++;
                if (attackDelay >= 3) {
                    // 计算面向目标的 yaw（用于 startAttack）
                    double dx = target.m_20185_() - entity.m_20185_();
                    double dz = target.m_20189_() - entity.m_20189_();
                    // Degrees from atan2(dz, dx) minus 90 match the forward vector (-sin yaw, cos
                    // yaw) used by the hitboxes. A target straight at +Z gives atan2 = 90, so yaw
                    // 0 and forward (0, 1). A target at -X gives atan2 = 180, so yaw 90 and
                    // forward (-1, 0).
                    float attackYaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;

                    // 随机选择一个普通平A（1-3）
                    int attackType = entity.f_19796_.m_188503_(3) + 1;

                    // 触发攻击
                    entity.startAttack(attackType, attackYaw);

                    // 重置攻击试探计数器，等待下次满足条件
                    attackDelay = 0;
                }
            } else {
                // 距离过远 -> 尝试接近目标
                attackDelay = 0;
                // 仅在合适间隔重算路径，减少开销
                entity.pathRecalcTimer++;
                // Out of reach, the timer advances and a path at speed 1.0 is requested on the
                // update it reaches 10, then every 10 updates after. Leaving reach also resets
                // attackDelay, so one far update restarts the 3-update count.
                if (entity.pathRecalcTimer >= PATH_RECALC_INTERVAL) {
                    entity.pathRecalcTimer = 0;
                    entity.m_21573_().m_5624_(target, 1.0D);
                }
            }
        }

        // 攻击触发距离的平方
        private double getAttackReachSqr(LivingEntity target) {
            // A fixed reach that ignores the target's size: 5.0 squared is 25.0.
            float attackRange = 5.0f;
            return attackRange * attackRange;
        }
    }

    // ================ 主Tick逻辑 ================
    @Override
    public void m_8119_() {
        // The parent tick runs first. All of this class's own tick logic follows and runs only
        // when m_5776_() is false.
        super.m_8119_();

        // Order in this block: cooldowns, auto-activation, teleport effect, skill counter, swing
        // counter, state handler, then the wake and skill triggers. Wakes or skills started at the
        // end are first handled by the next update's switch.
        if (!this.m_9236_().m_5776_()) {
            // 更新攻击冷却计时器
            if (this.attackCooldownTimer > 0) {
                this.attackCooldownTimer--;
            }

            // 更新技能冷却计时器
            if (this.skillCooldownTimer > 0) {
                this.skillCooldownTimer--;
            }

            // 更新瞬移冷却计时器
            if (this.teleportCooldown > 0) {
                this.teleportCooldown--;
            }

            // 更新受伤CD计时器
            if (this.damageCooldownTimer > 0) {
                this.damageCooldownTimer--;
            }
            // Copied even at 0, so the synced copy always matches the field after each countdown.
            this.f_19804_.m_135381_(DATA_DAMAGE_COOLDOWN, this.damageCooldownTimer);

            // 更新远距离瞬移冷却计时器
            if (this.farTeleportCooldown > 0) {
                this.farTeleportCooldown--;
            }

            // 检查自动激活
            checkAutoActivate();

            // 更新瞬移效果
            if (this.isTeleporting()) {
                // Started at 0 by startTeleportEffect. Ten increments later endTeleportEffect
                // restores a state. For example, an effect begun in the damage override ends on
                // the tenth following update.
                int teleportTick = this.getTeleportTick() + 1;
                this.setTeleportTick(teleportTick);

                // 瞬移效果持续一段时间后结束
                if (teleportTick >= TELEPORT_DURATION) {
                    endTeleportEffect();
                }
            }

            // 更新技能Tick
            if (this.isSkilling() || this.isSkill2()) {
                // The counter is raised before the events run, so the first update of a skill sees
                // tick 1, and an event keyed to tick 10 fires on the tenth update.
                int skillTick = this.getSkillTick() + 1;
                this.setSkillTick(skillTick);

                // 技能期间无重力
                this.m_20242_(true);

                // 处理技能事件
                handleSkillEvents(skillTick);

                // 检查技能是否结束
                if (this.isSkilling() && skillTick >= SKILL_1_DURATION) {
                    endSkill();
                }
                // 单独检查技能2结束，不依赖于isSkilling()
                if (this.isSkill2() && skillTick >= SKILL_2_DURATION) {
                    // Checked separately because skill 2 has its own end tick, 65.
                    endSkill2();
                }
            } else {
                this.m_20242_(false);
            }

            // 更新平A Tick
            if (this.isAttacking()) {
                // Damage fires on exactly one tick per swing because of the equality checks. At 25
                // the swing is cleared and a 5-update cooldown starts.
                int attackTick = this.getAttackTick() + 1;
                this.setAttackTick(attackTick);

                // 处理攻击伤害
                int attackType = getAttackType();

                // 平A1和平A2在tick 10造成伤害
                if ((attackType == ATTACK_TYPE_1 || attackType == ATTACK_TYPE_2) && attackTick == ATTACK_DAMAGE_TICK_1_2) {
                    performAttackDamage(attackType);
                }
                // 平A3在tick 13造成伤害
                else if (attackType == ATTACK_TYPE_3 && attackTick == ATTACK_DAMAGE_TICK_3) {
                    performAttackDamage(attackType);
                }

                // 检查攻击持续时间
                if (attackTick >= ATTACK_DURATION) {
                    // Resetting the type to ATTACK_NONE stops the base controller from choosing an
                    // attack clip once the flag is false.
                    this.setAttacking(false);
                    this.setAttackType(ATTACK_NONE);
                    this.setAttackTick(0);
                    this.attackCooldownTimer = ATTACK_COOLDOWN;
                }
            }

            // 更新状态
            int state = getState();
            // Only the first three states have handlers. States 3, 4 and 5 are driven by the skill
            // and teleport blocks above. The wake and skill checks after the switch run in every
            // state and test the state themselves.
            switch (state) {
                case STATE_INACTIVE:
                    handleInactiveState();
                    break;
                case STATE_WAKING:
                    handleWakingState();
                    break;
                case STATE_ACTIVE:
                    handleActiveState();
                    break;
            }

            // 检查唤醒触发
            checkForWakeTrigger();

            // 检查技能触发（主动技能）
            checkForSkillTrigger();
        }
    }

    // ================ 自动激活检查 ================
    private void checkAutoActivate() {
        // 如果处于未激活状态，增加计时器
        if (this.getState() == STATE_INACTIVE) {
            // For example, a puppet left alone reaches 2400 and calls startWaking. The state then
            // leaves INACTIVE, so the counter stops growing. It is not reset.
            spawnTimer++;

            // 达到自动激活时间
            if (spawnTimer >= AUTO_ACTIVATE_DELAY) {
                startWaking();
            }
        }
    }

    // ================ 目标跳过检查 ================
    private boolean shouldSkipTarget(LivingEntity target) {
        // Skips players for whom m_7500_() or m_5833_() is true. It also skips any target when
        // both it and this puppet have a NEON_AFFINITY value of at least 1.0. A missing attribute
        // counts as 0.0, and an exception leaves the target hittable.
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return true;
        }

        // 检查霓虹亲和属性
        try {
            AttributeInstance selfNeonAffinity = m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            double selfAffinity = (selfNeonAffinity != null) ? selfNeonAffinity.m_22135_() : 0.0;
            AttributeInstance targetNeonAffinity = target.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            double targetAffinity = (targetNeonAffinity != null) ? targetNeonAffinity.m_22135_() : 0.0;

            if (selfAffinity >= 1.0 && targetAffinity >= 1.0) {
                return true;
            }
        } catch (Exception e) {
            // 如果无法获取属性（属性未注册），不影响其他功能
        }

        return false;
    }

    // ================ 瞬移效果 ================
    public boolean isTeleporting() {
        return this.f_19804_.m_135370_(DATA_IS_TELEPORTING);
    }

    private void setTeleporting(boolean teleporting) {
        this.f_19804_.m_135381_(DATA_IS_TELEPORTING, teleporting);
    }

    /**
     * The count of the running teleport effect. startTeleportEffect and endTeleportEffect both
     * reset it to 0.
     */
    public int getTeleportTick() {
        return this.f_19804_.m_135370_(DATA_TELEPORT_TICK);
    }

    private void setTeleportTick(int teleportTick) {
        this.f_19804_.m_135381_(DATA_TELEPORT_TICK, teleportTick);
    }

    public float getTeleportYaw() {
        return this.f_19804_.m_135370_(DATA_TELEPORT_YAW);
    }

    private void setTeleportYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_TELEPORT_YAW, yaw);
    }

    // ================ 第二个技能 ================
    public boolean isSkill2() {
        return this.f_19804_.m_135370_(DATA_IS_SKILL_2);
    }

    private void setSkill2(boolean skill2) {
        this.f_19804_.m_135381_(DATA_IS_SKILL_2, skill2);
    }

    /**
     * True for the 30 updates after an accepted hit, while the synced cooldown is above zero.
     */
    public boolean isImmuneFlashing() {
        return this.f_19804_.m_135370_(DATA_DAMAGE_COOLDOWN) > 0;
    }

    public float getImmuneFlashProgress(float partialTick) {
        // The fraction of the 30-update window that has elapsed, smoothed by partialTick and
        // clamped to [0, 1]. With synced 20 and partialTick 0.5 it gives (30 - 20 + 0.5) / 30 =
        // 0.35. With synced 0 it clamps to 1.0.
        float elapsed = DAMAGE_COOLDOWN - this.f_19804_.m_135370_(DATA_DAMAGE_COOLDOWN) + partialTick;
        return Math.max(0.0f, Math.min(1.0f, elapsed / DAMAGE_COOLDOWN));
    }

    // ================ 技能事件处理 ================
    private void handleSkillEvents(int skillTick) {
        // Dispatches on the flags rather than the state, so events keep firing while a blink has
        // the state set to STATE_TELEPORTING.
        if (this.isSkilling()) {
            handleSkill1Events(skillTick);
        }
        if (this.isSkill2()) {
            handleSkill2Events(skillTick);
        }
    }

    private void handleSkill1Events(int skillTick) {
        // The target is read once per update. Blinks need it and no water. Damage ticks run
        // without it, using the box in front of the stored skill yaw.
        LivingEntity target = m_5448_();

        // 第一次瞬移
        if (skillTick == SKILL_TELEPORT_1_TICK && target != null) {
            if (!this.m_20069_()) { // 水中禁止瞬移
                // The blink lands 3 to 6 blocks from the target and faces it, which refreshes the
                // skill yaw used by the hit 10 updates later.
                teleportToTarget(target, false); // 普通瞬移（不限安全位置）
            }
        }

        // 第一次伤害
        if (skillTick == SKILL_DAMAGE_1_TICK) {
            performSkillDamage(1);
        }

        // 第二次瞬移
        if (skillTick == SKILL_TELEPORT_2_TICK && target != null) {
            if (!this.m_20069_()) {
                teleportToTarget(target, false);
            }
        }

        // 第二次伤害
        if (skillTick == SKILL_DAMAGE_2_TICK) {
            performSkillDamage(2);
        }

        // 第三次瞬移
        if (skillTick == SKILL_TELEPORT_3_TICK && target != null) {
            if (!this.m_20069_()) {
                teleportToTarget(target, false);
            }
        }

        // 第三次伤害
        if (skillTick == SKILL_DAMAGE_3_TICK) {
            performSkillDamage(3);
        }

        // 安全瞬移（用于玩家/生物时）
        if (skillTick == SKILL_SAFE_TELEPORT_TICK && !this.m_20069_() && target != null) {
            // The final blink at 130 looks for a spot with two open cells near the target, after
            // the third hit at 108.
            teleportToSafeLocation(target);
        }
    }

    // 第二个技能事件处理
    private void handleSkill2Events(int skillTick) {
        // 第一个刻（tick 10）- 召唤中心方块
        if (skillTick == SKILL_2_SUMMON_CENTER_TICK) {
            // Each summon also plays the attack sound, with pitch randomised between 0.8 and 1.2.
            summonSphereClusterAtPosition(0); // 中心位置
            this.m_5496_(SoundInit.NEON_PUPPET_ATTACK.get(), 0.5F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }

        // 第二个刻（tick 30）- 召唤右侧方块
        if (skillTick == SKILL_2_SUMMON_RIGHT_TICK) {
            summonSphereClusterAtPosition(1); // 右侧位置
            this.m_5496_(SoundInit.NEON_PUPPET_ATTACK.get(), 0.5F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }

        // 第三个刻（tick 50）- 召唤左侧方块
        if (skillTick == SKILL_2_SUMMON_LEFT_TICK) {
            summonSphereClusterAtPosition(2); // 左侧位置
            this.m_5496_(SoundInit.NEON_PUPPET_ATTACK.get(), 0.5F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    // 按方向在身体前方或两侧召唤球簇
    private void summonSphereClusterAtPosition(int direction) {
        // Reads f_20883_, which m_8107_ holds at the skill yaw for the whole skill. The offset is
        // 8 blocks along (-sin, cos) for 0, (-cos, -sin) for 1 and (cos, sin) for 2. At yaw 0
        // these are +8 Z, -8 X and +8 X.
        float bodyYaw = this.f_20883_;
        double dirX = 0, dirZ = 0;
        double distance = 8.0;

        if (direction == 0) { // 中心（朝向玩家）
            dirX = -Math.sin(Math.toRadians(bodyYaw));
            dirZ = Math.cos(Math.toRadians(bodyYaw));
        } else if (direction == 1) { // 右侧（与中心成90度角）
            dirX = -Math.cos(Math.toRadians(bodyYaw));
            dirZ = -Math.sin(Math.toRadians(bodyYaw));
        } else if (direction == 2) { // 左侧（与中心成90度角）
            dirX = Math.cos(Math.toRadians(bodyYaw));
            dirZ = Math.sin(Math.toRadians(bodyYaw));
        }

        double summonX = this.m_20185_() + dirX * distance;
        double summonZ = this.m_20189_() + dirZ * distance;

        // 寻找可用的地表方块
        BlockPos groundPos = findGroundBlockNearby((int)Math.floor(summonX), (int)Math.floor(summonZ));
        // A cluster is created even when no ground is found. It is then centred at the puppet's
        // floored Y above the offset point.
        if (groundPos != null) {
            // 在找到的地表方块位置召唤方块簇
            summonSphereClusterAt(
                    groundPos.m_123341_() + 0.5,
                    groundPos.m_123342_(),
                    groundPos.m_123343_() + 0.5
            );
        } else {
            // 如果找不到，就在当前高度召唤
            summonSphereClusterAt(summonX, (int)Math.floor(this.m_20186_()), summonZ);
        }
    }

    // 向下20格、向上10格查找地表方块
    private BlockPos findGroundBlockNearby(int x, int z) {
        // Scans the column from floor(Y) down through 21 cells, then up 10. It returns the first
        // non-air cell whose state passes m_280555_ and lies strictly inside m_141937_() and
        // m_151558_(). The result is the block itself, so the sphere is centred inside the ground.
        int startY = (int)Math.floor(this.m_20186_()); // 当前Y坐标

        // 向下搜索20格
        for (int offset = 0; offset <= 20; offset++) {
            int checkY = startY - offset;
            BlockPos pos = new BlockPos(x, checkY, z);

            // 检查是否是地表方块
            if (checkY > this.m_9236_().m_141937_() &&
                    !this.m_9236_().m_46859_(pos) &&
                    this.m_9236_().m_8055_(pos).m_280555_()) {
                return pos;
            }
        }

        // 向上搜索10格
        for (int offset = 1; offset <= 10; offset++) {
            int checkY = startY + offset;
            BlockPos pos = new BlockPos(x, checkY, z);

            if (checkY < this.m_9236_().m_151558_() &&
                    !this.m_9236_().m_46859_(pos) &&
                    this.m_9236_().m_8055_(pos).m_280555_()) {
                return pos;
            }
        }

        return null;
    }

    // 在指定位置召唤球簇，并处理方块移除
    private void summonSphereClusterAt(double centerX, int centerY, double centerZ) {
        // 随机半径：2-3
        int radius = 2 + this.f_19796_.m_188503_(2);

        // 随机上升高度：10-15格
        double hoverHeight = 10.0 + this.f_19796_.m_188500_() * 5.0;

        // The radius is 2 or 3 and the hover height is in [10, 15). X and Z are floored, and Y is
        // used as given.
        BlockPos centerPos = new BlockPos((int)Math.floor(centerX), centerY, (int)Math.floor(centerZ));

        // 收集球体范围内的方块
        Set<BlockPos> collectedBlocks = collectBlocksInSphereItemStyle(this.m_9236_(), centerPos, radius);

        // When the sphere holds only air, nothing is spawned or removed.
        if (collectedBlocks.isEmpty()) {
            return;
        }

        // 检查是否有霓虹亲和属性
        boolean hasAffinity = false;
        // An affinity of 1.0 or more on this puppet means the sphere's blocks are copied into the
        // entity but left in the world. Errors count as no affinity.
        try {
            AttributeInstance selfNeonAffinity = m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            double selfAffinity = (selfNeonAffinity != null) ? selfNeonAffinity.m_22135_() : 0.0;
            hasAffinity = selfAffinity >= 1.0;
        } catch (Exception e) {
            hasAffinity = false;
        }

        // 收集要移除的可破坏方块
        List<BlockPos> blocksToRemove = new ArrayList<>();
        // Only blocks with hardness 0 or more are queued for removal. getBlockHardness returns -1
        // for air and on errors. Blocks with negative hardness are still copied into the entity
        // but stay in place.
        if (!hasAffinity) {
            for (BlockPos pos : collectedBlocks) {
                BlockState state = this.m_9236_().m_8055_(pos);
                float hardness = getBlockHardness(state);
                if (hardness >= 0.0f) {
                    blocksToRemove.add(pos);
                }
            }
        }

        // 创建容器实体，保持方块形状和相对位置
        BlockComposedMultiEntity multiEntity = new BlockComposedMultiEntity(
                EntityRegister.BLOCK_COMPOSED_MULTI_ENTITY.get(),
                this.m_9236_(),
                this,
                centerPos
        );

        // 计算球体中心点（相对坐标的原点）
        double originX = centerPos.m_123341_() + 0.5;
        double originY = centerPos.m_123342_() + 0.5;
        double originZ = centerPos.m_123343_() + 0.5;

        // 将所有方块添加到容器实体中，保持相对位置
        for (BlockPos pos : collectedBlocks) {
            // States are read before any removal, so the entity holds the world's originals.
            // Offsets are taken from the centre cell's centre and are always whole numbers. For
            // example, a block at (10, 64, 5) with centre (8, 63, 5) is stored at (2.0, 1.0, 0.0).
            BlockState state = this.m_9236_().m_8055_(pos);
            if (!state.m_60795_()) { // 跳过空气
                // 计算相对于球体中心的偏移
                double relX = (pos.m_123341_() + 0.5 - originX);
                double relY = (pos.m_123342_() + 0.5 - originY);
                double relZ = (pos.m_123343_() + 0.5 - originZ);
                multiEntity.addBlock(state, relX, relY, relZ);
            }
        }

        // 随机上升速度
        double riseSpeed = 0.15 + this.f_19796_.m_188500_() * 0.15;

        // 启动上升
        multiEntity.setRising(true);
        // The target Y is the centre block's Y plus the hover height. For example, centre 63 with
        // hover 12.4 gives 75.4. The rise speed is in [0.15, 0.30).
        multiEntity.setTargetY(centerPos.m_123342_() + hoverHeight);
        multiEntity.setRiseSpeed(riseSpeed);
        multiEntity.setHoverHeight(hoverHeight);

        // 生成容器实体
        this.m_9236_().m_7967_(multiEntity);

        // 移除方块（如果没有霓虹亲和）
        if (!hasAffinity && !blocksToRemove.isEmpty()) {
            // Removal comes after the entity is spawned. Each position is rechecked, so cells
            // already cleared are skipped. Each removed block gets m_7471_(pos, false) and level
            // event 2001 with the state's id, followed by one sound at the centre.
            for (BlockPos pos : blocksToRemove) {
                if (!this.m_9236_().m_8055_(pos).m_60795_()) {
                    BlockState state = this.m_9236_().m_8055_(pos);
                    this.m_9236_().m_7471_(pos, false);
                    this.m_9236_().m_46796_(2001, pos, Block.m_49956_(state));
                }
            }
            if (!blocksToRemove.isEmpty()) {
                this.m_9236_().m_5594_(null, centerPos, SoundEvents.f_12018_, m_5720_(), 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
            }
        }
    }

    private Set<BlockPos> collectBlocksInSphereItemStyle(Level level, BlockPos center, int radius) {
        // Collects non-air cells inside the ball x² + y² + z² ≤ r². With r = 2, (2, 0, 0) is
        // included but (2, 1, 0) is not, because 5 > 4. The set drops any repeated position.
        Set<BlockPos> blocks = new HashSet<>();
        int radiusSq = radius * radius;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z <= radiusSq) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        BlockState state = level.m_8055_(pos);
                        if (!state.m_60795_()) {
                            blocks.add(pos.m_7949_());
                        }
                    }
                }
            }
        }
        return blocks;
    }

    // 瞬移到目标附近（技能期间使用）
    private void teleportToTarget(LivingEntity target, boolean findSafe) {
        // Offsets use world axes, not the target's facing. Direction 0 adds 3 to 6 to Z, 1
        // subtracts it from Z, 2 subtracts it from X, and 3 adds it to X, each with a random -3 to
        // 3 on the other axis. Direction 0 with both randoms at 0.5 lands at (targetX, targetY,
        // targetZ + 4.5). The destination is not checked for space.
        if (this.m_20069_()) return; // 水中禁止瞬移

        double targetX = target.m_20185_();
        double targetY = target.m_20186_();
        double targetZ = target.m_20189_();

        // 随机选择一个前后左右的方向
        int direction = this.f_19796_.m_188503_(4); // 0:前, 1:后, 2:左, 3:右

        double teleportX, teleportZ;

        switch (direction) {
            case 0: // 前方
                teleportX = targetX + (this.f_19796_.m_188500_() * 6.0 - 3.0); // 左右偏移
                teleportZ = targetZ + (3.0 + this.f_19796_.m_188500_() * 3.0); // 前方3-6格
                break;
            case 1: // 后方
                teleportX = targetX + (this.f_19796_.m_188500_() * 6.0 - 3.0);
                teleportZ = targetZ - (3.0 + this.f_19796_.m_188500_() * 3.0); // 后方3-6格
                break;
            case 2: // 左侧
                teleportX = targetX - (3.0 + this.f_19796_.m_188500_() * 3.0); // 左侧3-6格
                teleportZ = targetZ + (this.f_19796_.m_188500_() * 6.0 - 3.0);
                break;
            case 3: // 右侧
            default:
                teleportX = targetX + (3.0 + this.f_19796_.m_188500_() * 3.0); // 右侧3-6格
                teleportZ = targetZ + (this.f_19796_.m_188500_() * 6.0 - 3.0);
                break;
        }

        performTeleport(teleportX, targetY, teleportZ, target);
    }

    // 瞬移到目标附近的安全位置（技能结束前使用）
    private void teleportToSafeLocation(LivingEntity target) {
        // Makes up to 10 tries with X and Z offsets in [-5, 5) at the target's Y. A cell is
        // accepted when it and the cell above both pass m_46859_. After ten failures the puppet
        // lands exactly on the target's position.
        if (this.m_20069_()) return; // 水中禁止瞬移

        double targetX = target.m_20185_();
        double targetY = target.m_20186_();
        double targetZ = target.m_20189_();

        // 尝试找到安全位置
        for (int i = 0; i < 10; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 10.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 10.0;
            double checkX = targetX + offsetX;
            double checkY = targetY;
            double checkZ = targetZ + offsetZ;

            BlockPos checkPos = BlockPos.m_274561_(checkX, checkY, checkZ);

            if (this.m_9236_().m_46859_(checkPos) && this.m_9236_().m_46859_(checkPos.m_7494_())) {
                performTeleport(checkX, checkY, checkZ, target);
                return;
            }
        }

        // 如果找不到，瞬移到目标位置
        performTeleport(targetX, targetY, targetZ, target);
    }

    // 开始瞬移效果（视觉效果）
    private void startTeleportEffect(float yaw) {
        // Replaces the current state with STATE_TELEPORTING, whatever it was. endTeleportEffect
        // later chooses the return state from the flags. Also clears the path and all velocity.
        if (!this.m_9236_().f_46443_) {
            // 进入瞬移状态
            setState(STATE_TELEPORTING);
            this.setTeleporting(true);
            this.setTeleportTick(0);
            this.setTeleportYaw(yaw);

            // 停止移动
            this.m_21573_().m_26573_();
            this.m_20334_(0, 0, 0);

            // 设置瞬移效果CD
            this.teleportCooldownTimer = 5; // 0.25秒冷却
        }
    }

    // 结束瞬移效果
    private void endTeleportEffect() {
        if (!this.m_9236_().f_46443_) {
            this.setTeleporting(false);
            this.setTeleportTick(0);

            // 恢复之前的状态
            if (this.isSkilling()) {
                // The state returned to depends on the skill and waking flags when the effect
                // ends, not on the state before it began. A skill that ended during the effect
                // resolves to STATE_ACTIVE.
                setState(STATE_SKILLING);
            } else if (this.isSkill2()) {
                setState(STATE_SKILL_2);
            } else if (this.isWaking()) {
                setState(STATE_WAKING);
            } else {
                setState(STATE_ACTIVE);
            }
        }
    }

    // 面向目标
    private void faceTarget(LivingEntity target) {
        // Uses the same yaw formula as the chase goal. It also writes DATA_SKILL_YAW, so every
        // blink or dodge that faces a target re-aims the skill hitbox and the facing lock in
        // m_8107_.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float targetYaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        this.m_146922_(targetYaw);
        this.f_20883_ = targetYaw;
        this.setSkillYaw(targetYaw);
    }

    // ================ 百分比伤害计算工具方法 ================
    /**
     * 计算百分比伤害
     * @param target 目标实体
     * @return 百分比伤害值
     */
    private float calculatePercentageDamage(LivingEntity target) {
        // With 100 health the result is 20.0 (the cap is 99.5). With 0.4 health it is -0.1,
        // because the cap 0.4 - 0.5 is smaller than 0.08. Callers take the larger of this and 12,
        // so it only matters above 60 health.
        float currentHealth = target.m_21223_();
        float percentageDamage = currentHealth * 0.2f; // 20%百分比伤害

        // 安全检查：百分比伤害不会直接击杀目标，至少留0.5血
        float maxDamage = currentHealth - 0.5f;

        // 选择百分比伤害和安全限制的最小值
        return Math.min(percentageDamage, maxDamage);
    }

    // 执行技能伤害
    private void performSkillDamage(int damagePhase) {
        // Every living entity in the phase's box is handled once, except this puppet and anything
        // shouldSkipTarget rejects.
        AABB damageBox = getSkillDamageBox(damagePhase);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, damageBox);

        boolean hitAnyTarget = false; // 记录是否击中目标

        for (LivingEntity target : entities) {
            // 检查目标是否应该跳过
            if (target == this || shouldSkipTarget(target)) {
                continue;
            }

            // Set once a target is reached, even if its damage call later returns false.
            hitAnyTarget = true; // 记录击中目标

            switch (damagePhase) {
                case 1:
                case 2:
                    // 第一、二阶段：统一使用相同的弱伤害效果
                    float damageAmount = 12.0f; // 统一使用12点基础伤害

                    // 只对非玩家生物添加百分比伤害（不考虑亲和属性）
                    if (!(target instanceof Player)) {
                        // 计算百分比伤害
                        float percentageDamage = calculatePercentageDamage(target);
                        // For example, an 80-health mob takes max(12, 16) = 16. Players always
                        // take exactly 12.
                        damageAmount = Math.max(damageAmount, percentageDamage);
                    }

                    // 使用标准伤害逻辑（会触发无敌帧）
                    target.m_6469_(this.m_269291_().m_269333_(this), damageAmount);

                    // 弱击退效果
                    double weakKnockback = 0.5;
                    double dx = target.m_20185_() - this.m_20185_();
                    double dz = target.m_20189_() - this.m_20189_();
                    // Adds 0.5 away from the puppet plus 0.2 upward to the current velocity. The
                    // whole push is skipped within 0.001 horizontally. Every hit target also gets
                    // an 80-update f_19610_ at amplifier 0, and f_19864_ is set either way.
                    double dist = Math.sqrt(dx * dx + dz * dz);

                    if (dist > 0.001) {
                        dx /= dist;
                        dz /= dist;
                        target.m_20334_(target.m_20184_().f_82479_ + dx * weakKnockback,
                                target.m_20184_().f_82480_ + 0.2,
                                target.m_20184_().f_82481_ + dz * weakKnockback);
                    }
                    target.f_19864_ = true;

                    // 添加失明效果
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
                    break;

                // Phase 3 deals a flat 15 to everyone and pushes 2.0 outward plus 0.5 upward, with
                // no status effect and no lifesteal.
                case 3:
                    // 第三阶段：使用标准伤害逻辑，强击退
                    target.m_6469_(this.m_269291_().m_269333_(this), 15.0F); // 15点基础伤害

                    // 强击退效果
                    double strongKnockback = 2.0;
                    double dx3 = target.m_20185_() - this.m_20185_();
                    double dz3 = target.m_20189_() - this.m_20189_();
                    double dist3 = Math.sqrt(dx3 * dx3 + dz3 * dz3);

                    if (dist3 > 0.001) {
                        dx3 /= dist3;
                        dz3 /= dist3;
                        target.m_20334_(target.m_20184_().f_82479_ + dx3 * strongKnockback,
                                target.m_20184_().f_82480_ + 0.5,
                                target.m_20184_().f_82481_ + dz3 * strongKnockback);
                    }
                    target.f_19864_ = true;
                    break;
            }
        }

        // 第一、二阶段命中后吸血
        if (hitAnyTarget && (damagePhase == 1 || damagePhase == 2)) {
            // 吸血：恢复5点生命值
            float currentHealth = this.m_21223_();
            // Heals 5 once per phase, however many targets were hit, capped at m_21233_(). The
            // heal is skipped at 0 health.
            if (currentHealth > 0.0F) {
                float maxHealth = this.m_21233_();
                float newHealth = Math.min(currentHealth + 5.0F, maxHealth);
                this.m_21153_(newHealth);
            }
        }

        // 播放伤害音效
        if (damagePhase == 1 || damagePhase == 2) {
            // Phases 1 and 2 play one level sound at the puppet's position at volume 1.8 and pitch
            // 0.5. Phase 3 uses the attack sound.
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12377_.m_203334_(), this.m_5720_(), 1.8F, 0.5F);
        } else if (damagePhase == 3) {
            // 第三阶段用默认攻击音效
            this.m_5496_(SoundInit.NEON_PUPPET_ATTACK.get(), 0.8F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    private AABB getSkillDamageBox(int damagePhase) {
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();
        float yaw = this.getSkillYaw();

        // Forward is (-sin, cos) and side is (cos, sin), both from the stored skill yaw. The box
        // stays axis-aligned, so a diagonal yaw produces a larger square area.
        double forwardX = -Math.sin(Math.toRadians(yaw));
        double forwardZ = Math.cos(Math.toRadians(yaw));
        double rightX = Math.cos(Math.toRadians(yaw));
        double rightZ = Math.sin(Math.toRadians(yaw));

        double minX = x;
        double maxX = x;
        double minZ = z;
        double maxZ = z;

        // 默认Y轴范围
        double minY = y - 2.0; // 向下两格
        double maxY = y + 3.0; // 向上三格

        // Phase 1 at yaw 0 from the origin: the centre is (0, 5), giving X [-4.5, 4.5], Z [-4.5,
        // 9.5] and Y [y - 1, y + 2.5]. Any phase other than 1, 2 or 3 leaves a zero-width column.
        if (damagePhase == 1) {
            double forwardDistance = 5.0;
            double sideSpread = 3.0;

            double centerX = x + forwardX * forwardDistance;
            double centerZ = z + forwardZ * forwardDistance;

            minX = Math.min(x, centerX) - sideSpread;
            maxX = Math.max(x, centerX) + sideSpread;
            minZ = Math.min(z, centerZ) - sideSpread;
            maxZ = Math.max(z, centerZ) + sideSpread;

            minX -= 1.5;
            maxX += 1.5;
            minZ -= 1.5;
            maxZ += 1.5;

            // 更新Y轴范围
            minY = y - 1.0;
            maxY = y + 2.5;
        } else if (damagePhase == 2 || damagePhase == 3) {
            // Phases 2 and 3 at yaw 0 from the origin: the six points span X [-2, 2] and Z [0, 8],
            // which become X [-2.5, 2.5] and Z [-0.5, 8.5] after padding, with Y [y - 2, y + 3].
            double forwardDistance = 8.0;
            double sideDistance = 2.0;

            double forwardPointX = x + forwardX * forwardDistance;
            double forwardPointZ = z + forwardZ * forwardDistance;

            double rightPointX = x + rightX * sideDistance;
            double rightPointZ = z + rightZ * sideDistance;

            double leftPointX = x - rightX * sideDistance;
            double leftPointZ = z - rightZ * sideDistance;

            double forwardRightX = forwardPointX + rightX * sideDistance;
            double forwardRightZ = forwardPointZ + rightZ * sideDistance;

            double forwardLeftX = forwardPointX - rightX * sideDistance;
            double forwardLeftZ = forwardPointZ - rightZ * sideDistance;

            double[] xPoints = {x, forwardPointX, rightPointX, leftPointX, forwardRightX, forwardLeftX};
            double[] zPoints = {z, forwardPointZ, rightPointZ, leftPointZ, forwardRightZ, forwardLeftZ};

            minX = xPoints[0];
            maxX = xPoints[0];
            minZ = zPoints[0];
            maxZ = zPoints[0];

            for (int i = 1; i < xPoints.length; i++) {
                minX = Math.min(minX, xPoints[i]);
                maxX = Math.max(maxX, xPoints[i]);
                minZ = Math.min(minZ, zPoints[i]);
                maxZ = Math.max(maxZ, zPoints[i]);
            }

            minX -= 0.5;
            maxX += 0.5;
            minZ -= 0.5;
            maxZ += 0.5;
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // ================ 平A系统 ================
    public void startAttack(int attackType, float attackYaw) {
        // Does nothing when f_46443_ is true, during a swing or skill, or while
        // attackCooldownTimer is positive. Otherwise it turns the body to the yaw at once, and
        // m_8107_ keeps it there for the swing.
        if (!this.m_9236_().f_46443_ && !this.isAttacking() && !this.isSkilling() && !this.isSkill2() && attackCooldownTimer <= 0) {
            this.setAttackYaw(attackYaw);
            this.m_146922_(attackYaw);
            this.f_20883_ = attackYaw;

            this.setAttackType(attackType);
            this.setAttacking(true);
            this.setAttackTick(0);

            // 停止移动
            this.m_21573_().m_26573_();
        }
    }

    public void startAttack(int attackType) {
        // Uses the current m_146908_() as the swing yaw.
        float attackYaw = this.m_146908_();
        startAttack(attackType, attackYaw);
    }

    // ================ 技能系统 ================
    public void startSkill() {
        // 只能在主动状态下触发技能，且不能在冷却期间
        if (!this.m_9236_().f_46443_ && !this.isSkilling() && !this.isAttacking() &&
                getState() == STATE_ACTIVE && m_5448_() != null && skillCooldownTimer <= 0) {

            // 水中禁止使用技能
            if (this.m_20069_()) {
                return;
            }

            // Sets both the state and the flag. The state drives the tick switch and the teleport
            // restore. The flag drives the skill events, damage immunity and the clip.
            setState(STATE_SKILLING);
            this.setSkilling(true);
            this.setSkillTick(0);

            // 朝向目标
            if (m_5448_() != null) {
                faceTarget(m_5448_());
            }

            // 停止移动
            this.m_21573_().m_26573_();

            // 重置技能冷却计时器
            this.skillCooldownTimer = SKILL_COOLDOWN;

            // 技能触发音效 - 固定音量，无随机性
            this.m_5496_(SoundInit.NEON_PUPPET_SKILL.get(), 0.3F, 1.0F);
        }
    }

    // 开始第二个技能
    public void startSkill2() {
        // 只能在主动状态下触发技能，且不能在冷却期间
        if (!this.m_9236_().f_46443_ && !this.isSkill2() && !this.isAttacking() &&
                getState() == STATE_ACTIVE && m_5448_() != null && skillCooldownTimer <= 0) {

            // 水中禁止使用技能
            if (this.m_20069_()) {
                return;
            }

            // Mirrors startSkill without a start sound. Skill 2's sounds play with each summon at
            // 10, 30 and 50.
            setState(STATE_SKILL_2);
            this.setSkill2(true);
            this.setSkillTick(0);

            // 朝向目标
            if (m_5448_() != null) {
                faceTarget(m_5448_());
            }

            // 停止移动
            this.m_21573_().m_26573_();

            // 重置技能冷却计时器
            this.skillCooldownTimer = SKILL_COOLDOWN;
        }
    }

    /**
     * Clears the flag and the shared tick, then forces STATE_ACTIVE. If the effect is still
     * running, endTeleportEffect will also land on STATE_ACTIVE. Plays a closing sound, which
     * endSkill2 does not.
     */
    private void endSkill() {
        this.setSkilling(false);
        this.setSkillTick(0);

        // 恢复状态
        setState(STATE_ACTIVE);

        // 恢复重力
        this.m_20242_(false);

        // 播放技能结束音效
        this.m_5496_(SoundEvents.f_11738_, 1.0F, 0.8F);
    }

    // 结束第二个技能
    private void endSkill2() {
        this.setSkill2(false);
        this.setSkillTick(0);

        // 恢复状态
        setState(STATE_ACTIVE);

        // 恢复重力
        this.m_20242_(false);
    }

    // ================ 平A伤害执行 ================
    private void performAttackDamage(int attackType) {
        // Every eligible entity in the swing's box is handled once on the swing's damage tick.
        AABB attackBox = getAttackBoundingBox(attackType);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, attackBox);

        boolean hitAnyTarget = false; // 记录是否击中目标

        for (LivingEntity target : entities) {
            if (target != this && !shouldSkipTarget(target)) {
                hitAnyTarget = true; // 记录击中目标

                switch (attackType) {
                    case ATTACK_TYPE_1:
                        // 平A1 - 击飞效果（跳跃一次级别）：前方3格范围攻击
                        target.m_6469_(this.m_269291_().m_269333_(this), 8.0F);

                        // 击飞效果
                        double knockbackStrength = 3.5;
                        // Type 1: 8 damage, then 3.5 × 0.2 = 0.7 outward plus 1.2 upward. With
                        // zero horizontal distance it gets only the upward part. Then f_19597_ for
                        // 40 updates at amplifier 1, and a roll for block copies.
                        double upwardStrength = 1.2F; // 跳跃一次级别

                        // 计算水平方向的击退
                        double dx = target.m_20185_() - this.m_20185_();
                        double dz = target.m_20189_() - this.m_20189_();
                        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

                        if (horizontalDistance > 0.001) {
                            // 归一化方向向量
                            dx /= horizontalDistance;
                            dz /= horizontalDistance;

                            // 应用击飞效果：向上和向外
                            target.m_20334_(
                                    target.m_20184_().f_82479_ + dx * knockbackStrength * 0.2,
                                    target.m_20184_().f_82480_ + upwardStrength,
                                    target.m_20184_().f_82481_ + dz * knockbackStrength * 0.2
                            );
                        } else {
                            // 如果目标就在头顶正上方，只施加向上力
                            target.m_20334_(
                                    target.m_20184_().f_82479_,
                                    target.m_20184_().f_82480_ + upwardStrength,
                                    target.m_20184_().f_82481_
                            );
                        }

                        // 标记目标速度已改变
                        target.f_19864_ = true;

                        // 添加减速效果
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));

                        // 尝试创建方块复制
                        tryCreateBlockCopies(target);
                        break;

                    case ATTACK_TYPE_2:
                        // 平A2 - 击退效果：前方5格范围攻击
                        target.m_6469_(this.m_269291_().m_269333_(this), 9.0F);

                        float yaw = getAttackYaw();
                        // Type 2 pushes along the swing yaw, not away from the puppet. At yaw 0
                        // every hit entity gains (0, 0.1, 2.5), whatever side it stands on.
                        double knockbackX = -Math.sin(Math.toRadians(yaw)) * 2.5;
                        double knockbackZ = Math.cos(Math.toRadians(yaw)) * 2.5;

                        target.m_20334_(
                                target.m_20184_().f_82479_ + knockbackX,
                                target.m_20184_().f_82480_ + 0.1,
                                target.m_20184_().f_82481_ + knockbackZ
                        );
                        target.f_19864_ = true;

                        // 尝试创建方块复制
                        tryCreateBlockCopies(target);
                        break;

                    case ATTACK_TYPE_3:
                        // 平A3 - 虚弱抬空效果：前方3格范围攻击

                        // 使用百分比伤害逻辑（如果不是玩家）
                        float damageAmount = 12.0f; // 默认12点基础伤害

                        // 只对非玩家生物添加百分比伤害（不考虑亲和属性）
                        if (!(target instanceof Player)) {
                            // 计算百分比伤害
                            float percentageDamage = calculatePercentageDamage(target);
                            // Type 3 uses the same damage choice as the skill phases: 12 for
                            // players, max(12, percentage) for others.
                            damageAmount = Math.max(damageAmount, percentageDamage);
                        }

                        // 使用标准伤害逻辑（会触发无敌帧）
                        target.m_6469_(this.m_269291_().m_269333_(this), damageAmount);

                        // 弱击退和轻浮空效果
                        double weakKnockback = 0.5;
                        // Adds 0.5 outward and 0.4 upward, then f_19613_ for 100 updates at
                        // amplifier 1 and f_19597_ for 60 updates at amplifier 0.
                        double weakUpward = 0.4F;

                        double dirX = target.m_20185_() - this.m_20185_();
                        double dirZ = target.m_20189_() - this.m_20189_();
                        double dist = Math.sqrt(dirX * dirX + dirZ * dirZ);

                        if (dist > 0.001) {
                            dirX /= dist;
                            dirZ /= dist;

                            target.m_20334_(
                                    target.m_20184_().f_82479_ + dirX * weakKnockback,
                                    target.m_20184_().f_82480_ + weakUpward,
                                    target.m_20184_().f_82481_ + dirZ * weakKnockback
                            );
                        } else {
                            target.m_20334_(
                                    target.m_20184_().f_82479_,
                                    target.m_20184_().f_82480_ + weakUpward,
                                    target.m_20184_().f_82481_
                            );
                        }

                        target.f_19864_ = true;

                        // 添加虚弱和减速效果
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1)); // 虚弱效果
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0)); // 弱减速

                        // 尝试创建方块复制
                        tryCreateBlockCopies(target);
                        break;
                }
            }
        }

        // 平A3命中后吸血
        if (hitAnyTarget && attackType == ATTACK_TYPE_3) {
            // 吸血：恢复2点生命值
            float currentHealth = this.m_21223_();
            // Only type 3 heals, by 2, once per swing, capped at m_21233_().
            if (currentHealth > 0.0F) {
                float maxHealth = this.m_21233_();
                float newHealth = Math.min(currentHealth + 2.0F, maxHealth);
                this.m_21153_(newHealth);
            }
        }

        // 播放攻击音效
        if (attackType == ATTACK_TYPE_3) {
            // Type 3 plays the same level sound as skill phases 1 and 2. The other types play the
            // attack sound with randomised pitch.
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12377_.m_203334_(), this.m_5720_(), 1.8F, 0.5F);
        } else {
            this.m_5496_(SoundInit.NEON_PUPPET_ATTACK.get(), 0.5F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    // 获取攻击边界框
    private AABB getAttackBoundingBox(int attackType) {
        // Samples the forward line at whole steps 0..3 (types 1 and 3) or 0..5 (type 2), widened
        // by 2 or 3. At yaw 0 from the origin this gives X [-2, 2], Z [-2, 5], Y [y - 2, y + 2.5],
        // or X [-3, 3], Z [-3, 8], Y [y - 2, y + 3]. ATTACK_NONE gives a zero-width column.
        float yaw = getAttackYaw();
        double forwardX = -Math.sin(Math.toRadians(yaw));
        double forwardZ = Math.cos(Math.toRadians(yaw));

        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        double minX = x, maxX = x;
        double minZ = z, maxZ = z;
        double minY = y - 2.0; // 向下两格
        double maxY = y + 2.0; // 向上两格

        switch (attackType) {
            case ATTACK_TYPE_1: // 平A1 - 击飞效果：前方三格，左右两格
            case ATTACK_TYPE_3: // 平A3 - 虚弱效果：前方三格，左右两格
                double width = 2.0;
                double forwardDistance = 3.0;

                minX = x - width;
                maxX = x + width;
                minZ = z - width;
                maxZ = z + width;

                for (int i = 0; i <= forwardDistance; i++) {
                    double forwardXPos = x + forwardX * i;
                    double forwardZPos = z + forwardZ * i;

                    minX = Math.min(minX, forwardXPos - width);
                    maxX = Math.max(maxX, forwardXPos + width);
                    minZ = Math.min(minZ, forwardZPos - width);
                    maxZ = Math.max(maxZ, forwardZPos + width);
                }
                // 更新Y轴上限
                maxY = y + 2.5;
                break;

            case ATTACK_TYPE_2: // 平A2 - 击退效果：前方五格，左右三格
                width = 3.0;
                forwardDistance = 5.0;

                minX = x - width;
                maxX = x + width;
                minZ = z - width;
                maxZ = z + width;

                for (int i = 0; i <= forwardDistance; i++) {
                    double forwardXPos = x + forwardX * i;
                    double forwardZPos = z + forwardZ * i;

                    minX = Math.min(minX, forwardXPos - width);
                    maxX = Math.max(maxX, forwardXPos + width);
                    minZ = Math.min(minZ, forwardZPos - width);
                    maxZ = Math.max(maxZ, forwardZPos + width);
                }
                maxY = y + 3.0; // 更新Y轴上限
                break;
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // ================ 状态处理 ================
    private void handleInactiveState() {
        // On every inactive update this clears the path and horizontal velocity while keeping
        // vertical velocity, and copies f_20884_ into f_20883_.
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        this.f_20883_ = this.f_20884_;

        this.noTargetTimer = 0;
        this.pathRecalcTimer = 0; // 安全清理
    }

    private void handleWakingState() {
        // Counts the 30 set by startWaking down to 0, freezing movement on each update. On the
        // update it reaches 0, the state becomes ACTIVE, the waking flag clears, hasBeenActivated
        // is set, f_19606_ is applied for 100 updates at amplifier 1, and a sound plays.
        if (this.wakeTimer > 0) {
            this.wakeTimer--;

            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            this.f_20883_ = this.f_20884_;

            if (this.wakeTimer <= 0) {
                setState(STATE_ACTIVE);
                setWaking(false);
                this.hasBeenActivated = true;
                this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
                this.m_5496_(SoundEvents.f_12009_, 1.0F, 0.8F);
            }
        }
    }

    private void handleActiveState() {
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            this.noTargetTimer = 0;

            // 远距离瞬移逻辑
            double horizontalDistance = this.horizontalDistanceToSqr(target);
            double teleportDistanceThreshold = 8.0 * 8.0; // 8格距离 = 64平方距离

            // 如果距离大于8格且远距离瞬移冷却为0，则执行瞬移
            if (horizontalDistance > teleportDistanceThreshold &&
                    this.farTeleportCooldown <= 0 &&
                    !this.isAttacking() && !this.isSkilling() && !this.isSkill2() &&
                    !this.isTeleporting() && !this.m_20069_()) { // 水中禁止远距离瞬移

                // 尝试瞬移到目标背后
                if (attemptFarTeleportBehindTarget(target)) {
                    this.farTeleportCooldown = 100; // 5秒冷却
                }
            }
        } else {
            this.noTargetTimer++;
        }

        // 噪音循环播放
        if (!this.m_9236_().m_5776_() && !this.isAttacking() && !this.isSkilling() && !this.isSkill2()) {
            // The first active update plays a noise at once, because noiseTimer starts at 0. After
            // that one plays every 200 to 299 updates, paused while a swing or skill runs.
            if (noiseTimer <= 0) {
                // 随机间隔：200-300 ticks (10-15秒)
                int randomInterval = 200 + this.f_19796_.m_188503_(100);
                noiseTimer = randomInterval;

                // 播放噪音音效
                this.m_5496_(SoundInit.NEON_PUPPET_NOISE.get(), 0.2F, 1.0F);
            } else {
                noiseTimer--;
            }
        }
    }

    // 计算水平距离平方
    private double horizontalDistanceToSqr(Entity entity) {
        // Ignores Y, so height differences never trigger the far teleport.
        double dx = this.m_20185_() - entity.m_20185_();
        double dz = this.m_20189_() - entity.m_20189_();
        return dx * dx + dz * dz;
    }

    // 尝试瞬移到目标背后
    private boolean attemptFarTeleportBehindTarget(LivingEntity target) {
        // 严格检查水中状态
        if (this.m_20069_()) {
            return false; // 水中禁止瞬移
        }

        if (target == null || !target.m_6084_()) return false;

        double targetX = target.m_20185_();
        double targetZ = target.m_20189_();
        float targetYaw = target.m_146908_();

        // 计算目标背后位置
        double distanceBehind = 2.0 + this.f_19796_.m_188500_() * 2.0;
        double forwardX = -Math.sin(Math.toRadians(targetYaw));
        double forwardZ = Math.cos(Math.toRadians(targetYaw));

        double behindX = targetX - forwardX * distanceBehind;
        double behindZ = targetZ - forwardZ * distanceBehind;

        // 寻找地面位置：先向下检查最多20格
        int startY = (int)Math.floor(target.m_20186_());
        // Scans the behind column from floor(target Y) down 21 cells, then up 10. The first cell
        // accepted by isValidStandingPosition wins, and the puppet moves to checkY + 1.0 with X
        // and Z left unfloored.
        for (int offset = 0; offset <= 20; offset++) {
            int checkY = startY - offset;
            if (isValidStandingPosition(behindX, behindZ, checkY)) {
                performTeleport(behindX, checkY + 1.0, behindZ, target);
                faceTarget(target); // 面向目标
                return true;
            }
        }

        // 如果向下找不到，尝试向上
        for (int offset = 1; offset <= 10; offset++) {
            int checkY = startY + offset;
            if (isValidStandingPosition(behindX, behindZ, checkY)) {
                performTeleport(behindX, checkY + 1.0, behindZ, target);
                faceTarget(target); // 面向目标
                return true;
            }
        }

        return false;
    }

    // 检查站立位置是否有效
    private boolean isValidStandingPosition(double x, double z, int y) {
        // Accepts y only when m_46859_() is true at y and y + 1, and false at y - 1, and y - 1
        // also passes m_280555_(). Heights at or below m_141937_() are rejected. X and Z are
        // floored.
        BlockPos standPos = new BlockPos((int)Math.floor(x), y, (int)Math.floor(z));
        BlockPos headPos = standPos.m_7494_();
        BlockPos groundPos = standPos.m_7495_();

        // 检查站立位置和头顶是否空气
        if (!this.m_9236_().m_46859_(standPos)) return false;
        if (!this.m_9236_().m_46859_(headPos)) return false;

        // 脚下不能是空气
        if (this.m_9236_().m_46859_(groundPos)) return false;

        // 检查脚下是否是实体方块
        BlockState groundState = this.m_9236_().m_8055_(groundPos);
        if (!groundState.m_280555_()) return false; // 不是实体方块

        // 不允许在世界最低高度及以下瞬移
        if (y <= this.m_9236_().m_141937_()) return false;

        return true;
    }

    // 寻找地面Y坐标
    private double findGroundYAt(double x, double z) {
        int startY = (int)this.m_5448_().m_20186_(); // 从目标Y开始搜索

        // 先向下搜索找地面
        for (int i = 0; i < 20; i++) {
            int checkY = startY - i;
            BlockPos pos = new BlockPos((int)x, checkY, (int)z);
            if (isGroundBlock(pos)) {
                return checkY;
            }
        }

        // 如果向下找不到，尝试向上搜索
        for (int i = 1; i <= 10; i++) {
            int checkY = startY + i;
            BlockPos pos = new BlockPos((int)x, checkY, (int)z);
            if (isGroundBlock(pos)) {
                return checkY;
            }
        }

        return -1;
    }

    // 检查是否是地面方块
    private boolean isGroundBlock(BlockPos pos) {
        // 必须是空气方块（可以站立）
        if (!this.m_9236_().m_46859_(pos)) return false;

        // 头顶也要是空气（有足够空间）
        if (!this.m_9236_().m_46859_(pos.m_7494_())) return false;

        // 下方要有实体方块
        BlockPos belowPos = pos.m_7495_();
        return !this.m_9236_().m_46859_(belowPos) && this.m_9236_().m_8055_(belowPos).m_280555_();
    }

    private void checkForWakeTrigger() {
        if (getState() == STATE_INACTIVE && m_5448_() != null && m_5448_().m_6084_()) {
            startWaking();
        }
    }

    // 检查技能触发
    private void checkForSkillTrigger() {
        // 每tick 1/80几率触发第一个技能
        if (getState() == STATE_ACTIVE && m_5448_() != null && m_5448_().m_6084_() &&
                !this.isAttacking() && !this.isSkilling() && !this.isSkill2() && skillCooldownTimer <= 0 &&
                !this.m_20069_() && // 水中禁止技能
                this.f_19796_.m_188503_(80) == 0) {
            // Skill 1 rolls 1 in 80 per update. The skill 2 check runs after it and requires that
            // skill 1 is not running, so at most one starts per update. Combined odds are about
            // 1/80 + 79/80 × 1/40 ≈ 0.037 per update.
            startSkill();
        }

        // 每tick 1/40几率触发第二个技能
        if (getState() == STATE_ACTIVE && m_5448_() != null && m_5448_().m_6084_() &&
                !this.isAttacking() && !this.isSkilling() && !this.isSkill2() && skillCooldownTimer <= 0 &&
                !this.m_20069_() && // 水中禁止技能
                this.f_19796_.m_188503_(40) == 0) {
            // Skill 2 rolls 1 in 40 but only when skill 1 did not start on this update, so it is
            // the more frequent of the two.
            startSkill2();
        }
    }

    private void startWaking() {
        // Acts only from INACTIVE, so repeated calls during waking never restart the 30-update
        // countdown.
        if (getState() == STATE_INACTIVE) {
            setState(STATE_WAKING);
            setWaking(true);
            this.wakeTimer = WAKE_DURATION;

            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);

            this.m_5496_(SoundInit.NEON_PUPPET_WAKE.get(), 0.3F, 1.0F);
        }
    }

    // ================ 方块生成逻辑 ================
    private void tryCreateBlockCopies(LivingEntity target) {
        // 不在客户端执行
        if (this.m_9236_().f_46443_) {
            return;
        }

        // 安全检查目标是否存活
        if (target == null || !target.m_6084_()) {
            return;
        }

        // 随机判断是否应该触发方块复制
        if (this.f_19796_.m_188501_() > CREATE_BLOCK_COPY_CHANCE) {
            return;
        }

        // 检查是否有霓虹亲和（如果有霓虹亲和，方块不会消失）
        boolean hasAffinity = false;
        try {
            AttributeInstance selfNeonAffinity = m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            double selfAffinity = (selfNeonAffinity != null) ? selfNeonAffinity.m_22135_() : 0.0;
            hasAffinity = selfAffinity >= 1.0;
        } catch (Exception e) {
            hasAffinity = false;
        }

        // 随机决定生成数量（1-3个）
        int copyCount = 1 + this.f_19796_.m_188503_(3);

        // 寻找目标附近的地表方块
        List<BlockPos> surfaceBlocks = findSurfaceBlocksAround(target, copyCount * 2);
        // Asks for twice copyCount candidates so skipped states still leave spares. For example,
        // copyCount 2 asks for up to 4 spots from up to 12 random columns.
        if (surfaceBlocks.isEmpty()) {
            return;
        }

        int createdCount = 0;
        List<BlockPos> removedBlocks = new ArrayList<>(); // 收集要移除的可破坏方块

        for (int i = 0; i < surfaceBlocks.size() && createdCount < copyCount; i++) {
            BlockPos pos = surfaceBlocks.get(i);
            BlockState blockState = this.m_9236_().m_8055_(pos);

            // 跳过空气和液体
            if (blockState.m_60795_() || blockState.m_278721_()) {
                continue;
            }

            // 检查方块是否可破坏
            float hardness = getBlockHardness(blockState);
            // A result below zero, which includes air and errors from getBlockHardness, keeps the
            // block in the world but still copies it.
            boolean isUnbreakable = hardness < 0.0f;

            // 如果没有霓虹亲和且是可破坏方块，收集以便稍后移除
            if (!hasAffinity && !isUnbreakable) {
                removedBlocks.add(pos);
            }

            // 创建方块实体（所有方块都生成，无论亲和还是硬度）
            BlockComposedEntity blockEntity = new BlockComposedEntity(
                    EntityRegister.BLOCK_COMPOSED_ENTITY.get(),
                    this.m_9236_(),
                    this,
                    blockState,
                    pos
            );

            // 获取方块属性
            BlockBehaviour.Properties properties = BlockUtils.getBlockProperties(blockState);

            // 设置随机的上升速度和高度
            double riseSpeed = 0.02 + this.f_19796_.m_188500_() * 0.08;
            double hoverHeight = 4.0 + this.f_19796_.m_188500_() * 3.0;

            if (properties instanceof ICopiedBlockProperties copiedProps) {
                copiedProps.lwmod$setRiseSpeed(riseSpeed);
                copiedProps.lwmod$setHoverHeight(hoverHeight);
            }

            blockEntity.setBlockProperties(properties);
            blockEntity.setRising(true);
            blockEntity.setTargetY(pos.m_123342_() + hoverHeight);

            // 生成方块实体
            this.m_9236_().m_7967_(blockEntity);
            createdCount++;

            // 播放音效
            this.m_9236_().m_5594_(null, pos, SoundEvents.f_12410_, m_5720_(), 0.5F, 1.0F);
        }

        // 移除可破坏方块（如果没有亲和）
        if (!hasAffinity && !removedBlocks.isEmpty()) {
            // Runs after every copy has been spawned. Each position is rechecked, the same removal
            // steps as the sphere are used, and one sound plays at the puppet's own block
            // position.
            for (BlockPos pos : removedBlocks) {
                if (!this.m_9236_().m_8055_(pos).m_60795_()) {
                    BlockState state = this.m_9236_().m_8055_(pos);
                    this.m_9236_().m_7471_(pos, false);
                    this.m_9236_().m_46796_(2001, pos, Block.m_49956_(state));
                }
            }
            if (!removedBlocks.isEmpty()) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12018_,
                        m_5720_(), 0.8F, 1.2F);
            }
        }
    }
    /**
     * Picks random columns within ±5 of the target's block position (nextInt(11) - 5), making up
     * to maxCandidates × 3 tries. Repeated positions are dropped, and it stops once maxCandidates
     * are found. It may return fewer, or none.
     */
    private List<BlockPos> findSurfaceBlocksAround(LivingEntity target, int maxCandidates) {
        // 防止 target 为 null
        if (target == null) {
            return new ArrayList<>();
        }

        List<BlockPos> candidates = new ArrayList<>();
        BlockPos targetPos = target.m_20183_();
        int searchRadius = 5; // 搜索半径

        for (int i = 0; i < maxCandidates * 3; i++) {
            int dx = this.f_19796_.m_188503_(searchRadius * 2 + 1) - searchRadius;
            int dz = this.f_19796_.m_188503_(searchRadius * 2 + 1) - searchRadius;

            BlockPos checkPos = targetPos.m_7918_(dx, 0, dz);
            BlockPos surfacePos = findSurfaceAt(checkPos.m_123341_(), checkPos.m_123343_());

            if (surfacePos != null && !candidates.contains(surfacePos)) {
                candidates.add(surfacePos);

                if (candidates.size() >= maxCandidates) {
                    break;
                }
            }
        }

        return candidates;
    }
    private BlockPos findSurfaceAt(int x, int z) {
        // 安全检查
        if (this.m_5448_() == null) return null;

        // Scans around the Y of m_5448_(), not the entity handed to findSurfaceBlocksAround, and
        // returns null when m_5448_() is null. Both loops start at startY and go 9 further down or
        // up. A cell is accepted when it is non-air, passes m_280555_, and has m_46859_ true
        // above.
        int startY = (int)Math.floor(this.m_5448_().m_20186_());

        for (int y = startY; y > startY - 10; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos abovePos = pos.m_7494_();

            if (!this.m_9236_().m_46859_(pos) &&
                    this.m_9236_().m_46859_(abovePos) &&
                    this.m_9236_().m_8055_(pos).m_280555_()) {
                return pos;
            }
        }

        for (int y = startY; y < startY + 10; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos abovePos = pos.m_7494_();

            if (!this.m_9236_().m_46859_(pos) &&
                    this.m_9236_().m_46859_(abovePos) &&
                    this.m_9236_().m_8055_(pos).m_280555_()) {
                return pos;
            }
        }

        return null;
    }

    // ================ 工具方法 ================
    private float getBlockHardness(BlockState state) {
        // Returns -1 for m_60795_ states and on any exception. Otherwise it returns m_60800_
        // evaluated at BlockPos.f_121853_, not at the block's real position.
        if (state.m_60795_()) return -1.0F;

        try {
            float hardness = state.m_60800_(this.m_9236_(), BlockPos.f_121853_);
            return hardness;
        } catch (Exception e) {
            return -1.0F;
        }
    }

    /**
     * Order: particles at the start, teleport state with the current yaw, move, face the target,
     * sound, then particles at the destination. Does nothing at all in water.
     */
    private void performTeleport(double x, double y, double z, LivingEntity target) {
        // 水中禁止瞬移
        if (this.m_20069_()) {
            return;
        }

        spawnTeleportParticles(this.m_20185_(), this.m_20186_(), this.m_20189_());
        startTeleportEffect(this.m_146908_());
        this.m_6021_(x, y, z);

        if (target != null) {
            faceTarget(target);
        }

        this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.0F);
        spawnTeleportParticles(x, y, z);
    }

    private void spawnTeleportParticles(double x, double y, double z) {
        if (!this.m_9236_().f_46443_) {
            // The cast is reached only when f_46443_ is false. The first 50 particles spread ±1.5
            // on X and Z and ±3.5 on Y, raised by 1. The second batch of 20 passes count 0, random
            // values in [-0.05, 0.05) in the three following slots, and 1.0 last.
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            // 传送粒子效果
            int particleCount = 50;
            for (int i = 0; i < particleCount; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 3.0;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * 7.0;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 3.0;
                serverLevel.m_8767_(
                        ParticleTypes.f_123760_,
                        x + offsetX, y + offsetY + 1.0, z + offsetZ,
                        1, 0.0, 0.0, 0.0, 0.0
                );
            }

            // 额外添加一层带随机速度的粒子
            for (int i = 0; i < 20; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * 6.0;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;

                double speedX = (this.f_19796_.m_188500_() - 0.5) * 0.1;
                double speedY = (this.f_19796_.m_188500_() - 0.5) * 0.1;
                double speedZ = (this.f_19796_.m_188500_() - 0.5) * 0.1;

                serverLevel.m_8767_(
                        ParticleTypes.f_123760_,
                        x + offsetX, y + offsetY + 1.0, z + offsetZ,
                        0, speedX, speedY, speedZ, 1.0
                );
            }
        }
    }

    // ================ 受击逻辑 ================
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 1. 跳过虚空伤害
        if (source == this.m_269291_().m_269063_()) {
            // Checks run in order: two sources matched by identity, skill immunity, hurt cooldown,
            // the inactive first hit, projectiles, the melee dodge, and finally the parent. Here
            // the exact m_269063_() source is dropped, but a living causer still wakes the puppet
            // and becomes its target unless m_7500_() is true for it.
            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (getState() == STATE_INACTIVE) {
                    startWaking();
                }
                if (!(attacker instanceof Player player && player.m_7500_())) {
                    this.m_6710_(attacker);
                }
            }
            return false;
        }

        // 2. 另一种被忽略的伤害来源
        if (source == this.m_269291_().m_268989_()) {
            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (getState() == STATE_INACTIVE) {
                    startWaking();
                }
                if (!(attacker instanceof Player player && player.m_7500_())) {
                    this.m_6710_(attacker);
                }
            }
            return false;
        }

        // 3. 如果正在使用技能，不可被打断（技能1和技能2都不可打断）
        if (this.isSkilling() || this.isSkill2()) {
            // Every hit is dropped while either skill runs. The attacker becomes the target only
            // when the current target is missing or dead, so a skill keeps its focus.
            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (getState() == STATE_INACTIVE) {
                    startWaking();
                }
                LivingEntity currentTarget = this.m_5448_();
                if ((currentTarget == null || !currentTarget.m_6084_()) &&
                        !(attacker instanceof Player player && player.m_7500_())) {
                    this.m_6710_(attacker);
                }
            }
            return false; // 取消伤害
        }

        // 4. 处理受伤CD逻辑
        if (this.damageCooldownTimer > 0) {
            float currentDamage = amount;
            // For example, an accepted 10 sets lastDamageAmount to 10 and the timer to 30. Within
            // that window another 10 is dropped, while 12 passes on and, if accepted, resets both
            // values to 12 and 30. Once the timer is 0, any amount continues.
            boolean isHigherDamage = currentDamage > this.lastDamageAmount;

            // CD期间伤害不高于上一次则无效，但仍会唤醒并锁定攻击者
            if (!isHigherDamage) {
                if (source.m_7639_() instanceof LivingEntity attacker) {
                    if (getState() == STATE_INACTIVE) {
                        startWaking();
                    }
                    if (!(attacker instanceof Player player && player.m_7500_())) {
                        this.m_6710_(attacker);
                    }
                }
                return false;
            }
        }

        // 5. 如果处于未激活状态，被攻击时唤醒
        if (getState() == STATE_INACTIVE && source.m_7639_() instanceof LivingEntity attacker) {
            // A living attacker's hit on an inactive puppet only starts waking. No damage is taken
            // and the attacker is not made the target here.
            startWaking();
            return false;
        }

        // 6. 弹射物伤害处理
        Entity directEntity = source.m_7640_();
        // Projectile damage never lands, because both paths below return false. When f_46443_ is
        // false, teleportCooldown is 0 and the puppet is not in water, a successful dodge also
        // plays a sound. In every case the shooter wakes the puppet and becomes the target.
        if (directEntity instanceof Projectile projectile) {
            if (!this.m_9236_().f_46443_ && teleportCooldown <= 0 && !this.m_20069_()) {
                if (tryDodgeProjectile(projectile)) {
                    teleportCooldown = 20;
                    this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.0F);

                    if (source.m_7639_() instanceof LivingEntity attacker) {
                        if (getState() == STATE_INACTIVE) {
                            startWaking();
                        }
                        if (!(attacker instanceof Player player && player.m_7500_())) {
                            this.m_6710_(attacker);
                        }
                    }
                    return false;
                }
            }

            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (getState() == STATE_INACTIVE) {
                    startWaking();
                }
                if (!(attacker instanceof Player player && player.m_7500_())) {
                    this.m_6710_(attacker);
                }
            }
            return false;
        }

        // 7. 近距离伤害处理
        if (source.m_7639_() instanceof LivingEntity attacker) {
            if (getState() == STATE_INACTIVE) {
                startWaking();
            }
            // With no cooldown and not in water, there is a 40% chance of a dodge blink 3 to 6
            // blocks away, which cancels the hit. Otherwise the attacker is targeted and the hit
            // goes on to the parent.
            if (!this.m_20069_() && this.f_19796_.m_188501_() < 0.4F &&
                    teleportCooldown <= 0) {
                if (attemptMeleeDodgeTeleport(attacker)) {
                    teleportCooldown = 20;
                    this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.0F);

                    if (!(attacker instanceof Player player && player.m_7500_())) {
                        this.m_6710_(attacker);
                    }
                    return false;
                }
            }

            if (!(attacker instanceof Player player && player.m_7500_())) {
                this.m_6710_(attacker);
            }
        }

        // Only hits reaching this line can deal damage. On success the amount is remembered and
        // the 30-update window starts, and the hurt sound plays.
        boolean hurtResult = super.m_6469_(source, amount);

        if (hurtResult && !this.m_9236_().m_5776_()) {
            this.m_5496_(SoundInit.NEON_PUPPET_HURT.get(), 0.3F, 1.0F);
            this.lastDamageAmount = amount;
            this.damageCooldownTimer = 30;

            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (getState() == STATE_INACTIVE) {
                    startWaking();
                }

                if (!(attacker instanceof Player player && player.m_7500_())) {
                    this.m_6710_(attacker);
                }
            }
        }

        return hurtResult;
    }

    /**
     * Overrides m_6677_ with an empty body, so the parent's version never runs for this entity.
     */
    protected void m_6677_(DamageSource source) {
    }

    /**
     * Moves 4 to 8 blocks directly away from the projectile's horizontal position. A projectile on
     * the -X side gives direction (+1, 0). Departure particles appear even when no spot is found.
     * A projectile at the same X and Z, within 0.001, returns false. Sets teleportCooldown itself.
     */
    public boolean tryDodgeProjectile(Projectile projectile) {
        if (this.m_20069_()) return false;

        double currentX = this.m_20185_();
        double currentY = this.m_20186_();
        double currentZ = this.m_20189_();

        spawnTeleportParticles(currentX, currentY, currentZ);

        double projectileX = projectile.m_20185_();
        double projectileZ = projectile.m_20189_();

        double dx = currentX - projectileX;
        double dz = currentZ - projectileZ;
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance > 0.001) {
            dx /= distance;
            dz /= distance;

            double teleportDistance = 4.0 + this.f_19796_.m_188500_() * 4.0;
            double teleportX = currentX + dx * teleportDistance;
            double teleportZ = currentZ + dz * teleportDistance;
            double teleportY = currentY;

            BlockPos teleportPos = findSafeTeleportLocation(teleportX, teleportY, teleportZ);
            if (teleportPos != null) {
                startTeleportEffect(this.m_146908_());
                this.m_6021_(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5);
                spawnTeleportParticles(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5);
                this.teleportCooldown = 20;
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the projectile dodge but 3 to 6 blocks away from the attacker. The puppet then faces
     * the attacker, which also resets the skill yaw.
     */
    private boolean attemptMeleeDodgeTeleport(LivingEntity attacker) {
        if (this.m_20069_()) return false;

        double currentX = this.m_20185_();
        double currentY = this.m_20186_();
        double currentZ = this.m_20189_();

        spawnTeleportParticles(currentX, currentY, currentZ);

        double attackerX = attacker.m_20185_();
        double attackerZ = attacker.m_20189_();

        double dx = currentX - attackerX;
        double dz = currentZ - attackerZ;
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance > 0.001) {
            dx /= distance;
            dz /= distance;

            double teleportDistance = 3.0 + this.f_19796_.m_188500_() * 3.0;
            double teleportX = currentX + dx * teleportDistance;
            double teleportZ = currentZ + dz * teleportDistance;
            double teleportY = currentY;

            BlockPos teleportPos = findSafeTeleportLocation(teleportX, teleportY, teleportZ);
            if (teleportPos != null) {
                startTeleportEffect(this.m_146908_());
                this.m_6021_(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5);
                spawnTeleportParticles(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5);
                faceTarget(attacker);
                this.teleportCooldown = 20;
                return true;
            }
        }
        return false;
    }

    private BlockPos findSafeTeleportLocation(double x, double y, double z) {
        // First tries 4 heights in the rounded column, then 10 random columns within ±4, each at 4
        // heights: 44 cells in all, otherwise null. A cell passes when it and the cell above pass
        // m_46859_ and the cell below does not. Unlike isValidStandingPosition, there is no
        // m_280555_ check.
        BlockPos checkPos = BlockPos.m_274561_(x, y, z);

        for (int i = 0; i < 4; i++) {
            BlockPos upPos = checkPos.m_6630_(i);
            if (this.m_9236_().m_46859_(upPos) &&
                    this.m_9236_().m_46859_(upPos.m_7494_()) &&
                    !this.m_9236_().m_46859_(upPos.m_7495_())) {
                return upPos;
            }
        }

        for (int i = 0; i < 10; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 8.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 8.0;
            BlockPos randomPos = BlockPos.m_274561_(x + offsetX, y, z + offsetZ);

            for (int j = 0; j < 4; j++) {
                BlockPos upPos = randomPos.m_6630_(j);
                if (this.m_9236_().m_46859_(upPos) &&
                        this.m_9236_().m_46859_(upPos.m_7494_()) &&
                        !this.m_9236_().m_46859_(upPos.m_7495_())) {
                    return upPos;
                }
            }
        }
        return null;
    }

    // ================ 生命处理 ================
    @Override
    public void m_6667_(DamageSource source) {
        // The death sound plays before the parent handler runs.
        if (!this.m_9236_().m_5776_()) {
            this.m_5496_(SoundInit.NEON_PUPPET_DIE.get(), 0.5F, 1.0F);
        }
        super.m_6667_(source);
    }

    // ================ 移动控制 ================
    @Override
    public void m_7023_(Vec3 travelVector) {
        // Movement runs only outside INACTIVE, WAKING, swings and skills. In those states
        // super.m_7023_ is skipped entirely, and any path still held (m_26570_ non-null) is
        // stopped.
        if (getState() != STATE_INACTIVE && getState() != STATE_WAKING && !isAttacking() && !isSkilling() && !isSkill2()) {
            super.m_7023_(travelVector);
        } else {
            if (this.m_21573_().m_26570_() != null) {
                this.m_21573_().m_26573_();
            }
        }
    }

    // ================ 目标设置（忽略创造模式玩家） ================
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Players with m_7500_() true are turned into a null target. Any other live target given
        // to an inactive puppet starts waking, so every caller of m_6710_ can wake it.
        if (target instanceof Player player && player.m_7500_()) {
            super.m_6710_(null);
        } else {
            super.m_6710_(target);
            if (!this.m_9236_().f_46443_ && getState() == STATE_INACTIVE &&
                    target != null && target.m_6084_()) {
                startWaking();
            }
        }
    }

    // ================ Getters & Setters ================
    private int getState() {
        // The state accessors are private, so DATA_STATE changes only inside this class.
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void setState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    private boolean isWaking() {
        return this.f_19804_.m_135370_(DATA_WAKING);
    }

    private void setWaking(boolean waking) {
        this.f_19804_.m_135381_(DATA_WAKING, waking);
    }

    public int getAttackType() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
    }

    private void setAttackType(int attackType) {
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, attackType);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    public int getAttackTick() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TICK);
    }

    private void setAttackTick(int attackTick) {
        this.f_19804_.m_135381_(DATA_ATTACK_TICK, attackTick);
    }

    public float getAttackYaw() {
        return this.f_19804_.m_135370_(DATA_ATTACK_YAW);
    }

    private void setAttackYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_ATTACK_YAW, yaw);
    }

    public boolean isSkilling() {
        return this.f_19804_.m_135370_(DATA_IS_SKILLING);
    }

    private void setSkilling(boolean skilling) {
        this.f_19804_.m_135381_(DATA_IS_SKILLING, skilling);
    }

    public int getSkillTick() {
        return this.f_19804_.m_135370_(DATA_SKILL_TICK);
    }

    private void setSkillTick(int skillTick) {
        this.f_19804_.m_135381_(DATA_SKILL_TICK, skillTick);
    }

    public float getSkillYaw() {
        return this.f_19804_.m_135370_(DATA_SKILL_YAW);
    }

    private void setSkillYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_SKILL_YAW, yaw);
    }

    /**
     * Read-only views of the state. isUsingSkill is true during either skill.
     */
    public boolean isInactive() {
        return getState() == STATE_INACTIVE;
    }

    public boolean isWakingUp() {
        return getState() == STATE_WAKING;
    }

    public boolean isActive() {
        return getState() == STATE_ACTIVE;
    }

    public boolean isUsingSkill() {
        return this.isSkilling() || this.isSkill2();
    }

    // ================ 动画控制器 ================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // BaseController blends between clips over 5 updates. GearController switches instantly
        // and plays alongside it.
        controllers.add(new AnimationController<NeonPuppetEntity>(this, "BaseController", 5, this::baseAnimController));
        controllers.add(new AnimationController<NeonPuppetEntity>(this, "GearController", 0, this::gearAnimController));
    }

    /**
     * Priority: skill 1, skill 2, swing clips for types 1 to 3, sleep, wake, move, then idle. A
     * swing flag with any other type falls through to the state clips.
     */
    protected PlayState baseAnimController(AnimationState<NeonPuppetEntity> state) {
        // 技能动画优先级更高
        if (this.isSkilling()) {
            return state.setAndContinue(SKILL_1_ANIM);
        }

        if (this.isSkill2()) {
            return state.setAndContinue(SKILL_2_ANIM);
        }

        // 平A动画优先级
        if (this.isAttacking()) {
            int attackType = this.getAttackType();
            switch (attackType) {
                case ATTACK_TYPE_1: return state.setAndContinue(ATTACK_1_ANIM);
                case ATTACK_TYPE_2: return state.setAndContinue(ATTACK_2_ANIM);
                case ATTACK_TYPE_3: return state.setAndContinue(ATTACK_3_ANIM);
            }
        }

        // 默认动画
        if (getState() == STATE_INACTIVE) {
            return state.setAndContinue(SLEEP_ANIM);
        }

        if (getState() == STATE_WAKING) {
            return state.setAndContinue(WAKE_ANIM);
        }

        if (isEntityMoving() && !isAttacking() && !isSkilling() && !isSkill2()) {
            return state.setAndContinue(MOVE_ANIM);
        }

        return state.setAndContinue(IDLE_ANIM);
    }

    protected PlayState gearAnimController(AnimationState<NeonPuppetEntity> state) {
        // Stops the gear layer in every state except ACTIVE with no swing or skill, including
        // STATE_TELEPORTING.
        if (getState() == STATE_ACTIVE && !this.isAttacking() && !this.isSkilling() && !this.isSkill2()) {
            return state.setAndContinue(GEAR_ANIM);
        }
        return PlayState.STOP;
    }

    private boolean isEntityMoving() {
        // Compares the position against f_19854_, f_19855_ and f_19856_. A squared distance above
        // 0.0001 means more than 0.01 blocks moved since those values.
        double dx = this.m_20185_() - this.f_19854_;
        double dy = this.m_20186_() - this.f_19855_;
        double dz = this.m_20189_() - this.f_19856_;
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        return distanceSquared > 0.0001;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // ================ NBT 存储与读取 ================
    @Override
    public void m_7380_(CompoundTag compound) {
        // DATA_DAMAGE_COOLDOWN is not saved, because the first update after loading copies it back
        // from damageCooldownTimer.
        super.m_7380_(compound);
        compound.m_128405_("State", this.getState());
        compound.m_128379_("Waking", this.isWaking());
        compound.m_128405_("WakeTimer", this.wakeTimer);
        compound.m_128405_("NoTargetTimer", this.noTargetTimer);
        compound.m_128379_("HasBeenActivated", this.hasBeenActivated);
        compound.m_128405_("AttackType", this.getAttackType());
        compound.m_128379_("IsAttacking", this.isAttacking());
        compound.m_128405_("AttackTick", this.getAttackTick());
        compound.m_128405_("AttackCooldown", this.attackCooldownTimer);
        compound.m_128350_("AttackYaw", this.getAttackYaw());
        compound.m_128379_("IsSkilling", this.isSkilling());
        compound.m_128405_("SkillTick", this.getSkillTick());
        compound.m_128405_("SkillCooldown", this.skillCooldownTimer);
        compound.m_128350_("SkillYaw", this.getSkillYaw());
        compound.m_128405_("TeleportCooldown", this.teleportCooldown);
        compound.m_128405_("NoiseTimer", this.noiseTimer);
        compound.m_128405_("DamageCooldown", this.damageCooldownTimer);
        compound.m_128379_("IsTeleporting", this.isTeleporting());
        compound.m_128405_("TeleportTick", this.getTeleportTick());
        compound.m_128350_("TeleportYaw", this.getTeleportYaw());
        compound.m_128405_("TeleportEffectCooldown", this.teleportCooldownTimer);
        compound.m_128405_("FarTeleportCooldown", this.farTeleportCooldown);
        compound.m_128405_("PathRecalcTimer", this.pathRecalcTimer);

        // 保存第二个技能状态
        compound.m_128379_("IsSkill2", this.isSkill2());

        // 保存生成计时器
        compound.m_128405_("SpawnTimer", this.spawnTimer);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The first nine keys and SpawnTimer are read without a presence check. The later ones are
        // read only when m_128441_ finds them, so missing keys leave the current values in place.
        this.setState(compound.m_128451_("State"));
        this.setWaking(compound.m_128471_("Waking"));
        this.wakeTimer = compound.m_128451_("WakeTimer");
        this.noTargetTimer = compound.m_128451_("NoTargetTimer");
        this.hasBeenActivated = compound.m_128471_("HasBeenActivated");
        this.setAttackType(compound.m_128451_("AttackType"));
        this.setAttacking(compound.m_128471_("IsAttacking"));
        this.setAttackTick(compound.m_128451_("AttackTick"));
        this.attackCooldownTimer = compound.m_128451_("AttackCooldown");

        if (compound.m_128441_("AttackYaw")) {
            this.setAttackYaw(compound.m_128457_("AttackYaw"));
        }

        if (compound.m_128441_("IsSkilling")) {
            this.setSkilling(compound.m_128471_("IsSkilling"));
        }

        if (compound.m_128441_("SkillTick")) {
            this.setSkillTick(compound.m_128451_("SkillTick"));
        }

        if (compound.m_128441_("SkillCooldown")) {
            this.skillCooldownTimer = compound.m_128451_("SkillCooldown");
        }

        if (compound.m_128441_("SkillYaw")) {
            this.setSkillYaw(compound.m_128457_("SkillYaw"));
        }

        if (compound.m_128441_("TeleportCooldown")) {
            this.teleportCooldown = compound.m_128451_("TeleportCooldown");
        }

        if (compound.m_128441_("NoiseTimer")) {
            this.noiseTimer = compound.m_128451_("NoiseTimer");
        }

        if (compound.m_128441_("DamageCooldown")) {
            this.damageCooldownTimer = compound.m_128451_("DamageCooldown");
        }

        if (compound.m_128441_("IsTeleporting")) {
            this.setTeleporting(compound.m_128471_("IsTeleporting"));
        }

        if (compound.m_128441_("TeleportTick")) {
            this.setTeleportTick(compound.m_128451_("TeleportTick"));
        }

        if (compound.m_128441_("TeleportYaw")) {
            this.setTeleportYaw(compound.m_128457_("TeleportYaw"));
        }

        if (compound.m_128441_("TeleportEffectCooldown")) {
            this.teleportCooldownTimer = compound.m_128451_("TeleportEffectCooldown");
        }

        if (compound.m_128441_("FarTeleportCooldown")) {
            this.farTeleportCooldown = compound.m_128451_("FarTeleportCooldown");
        }

        if (compound.m_128441_("PathRecalcTimer")) {
            this.pathRecalcTimer = compound.m_128451_("PathRecalcTimer");
        }

        // 加载第二个技能状态
        if (compound.m_128441_("IsSkill2")) {
            this.setSkill2(compound.m_128471_("IsSkill2"));
        }

        // 加载生成计时器
        this.spawnTimer = compound.m_128451_("SpawnTimer");

        // 未激活时停止寻路
        if (this.getState() == STATE_INACTIVE) {
            // An inactive puppet loaded from NBT has its navigation stopped straight away.
            this.m_21573_().m_26573_();
        }
    }

    // ================ AI 设置 ================
    @Override
    public boolean m_6094_() {
        // Returns false while inactive or during either skill, otherwise defers to the parent.
        if (getState() == STATE_INACTIVE || this.isSkilling() || this.isSkill2()) {
            return false;
        }
        return super.m_6094_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // In water, with vertical velocity above -0.1, each call adds -0.05. For example, 0.0
        // becomes -0.05.
        if (this.m_20069_() && this.m_20184_().f_82480_ > -0.1) {
            this.m_20256_(this.m_20184_().m_82520_(0, -0.05, 0));
        }

        if (getState() == STATE_INACTIVE) {
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
        }

        // Swings and skills zero horizontal velocity on every call and reapply the stored yaw, so
        // the visible facing matches the hitbox yaw.
        if (this.isAttacking()) {
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            float attackYaw = this.getAttackYaw();
            this.m_146922_(attackYaw);
            this.f_20883_ = attackYaw;
        }

        if (this.isSkilling() || this.isSkill2()) {
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            float skillYaw = this.getSkillYaw();
            this.m_146922_(skillYaw);
            this.f_20883_ = skillYaw;
        }
    }

    /**
     * These overrides return fixed values that do not depend on the entity's state or arguments.
     */
    @Override
    public boolean m_6040_() { return true; }

    @Override
    public boolean m_6063_() { return false; }

    @Override
    public float m_274421_() { return 1.0F; }

    @Override
    public int m_8132_() { return 45; }

    public int m_8085_() { return 90; }

    public boolean m_142391_() { return true; }

    public boolean m_21532_() { return true; }

    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    public boolean m_8023_() { return true; }

    public boolean m_7341_(Entity entity) { return false; }
}
