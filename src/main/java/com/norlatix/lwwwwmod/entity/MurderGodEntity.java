/*
 * Drives a flying boss monster that circles its target and runs three timed skills, with GeckoLib
 * animations picked from flags in synched entity data. On the server, tickServer counts cooldowns
 * down and advances the running skill, or else tries to start skill 3, then 2, then 1. A lock
 * value, held from each start to its finish, keeps skills from overlapping. The client mirrors
 * those flags through m_7350_ and the byte ids handled in m_7822_. Outside skills, both sides
 * smooth head and body angles toward targets computed on the server, and updateFlight orbits the
 * target or, without one, settles over scanned ground.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.events.laser.LaserAttackEvent;
import com.norlatix.lwwwwmod.events.linkbeam.LinkBeamEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldActivateEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldDeactivateEvent;
import com.norlatix.lwwwwmod.events.shield.ShieldEventHandler;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * State comes in three kinds: synched accessors that both sides and the animation predicates read,
 * timers and cooldowns kept only on the server, and plain rotation fields that each side rebuilds
 * from synched values. A skill counts as running only while its USING_SKILL flag is set.
 * isAnySkillActive and every branch of the update logic read the flags, not the durations.
 */
public class MurderGodEntity extends Monster implements GeoEntity {
    /**
     * Created once per instance and handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 同步数据 - 客户端可见
    private static final EntityDataAccessor<Float> TARGET_HEAD_YAW = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Together with TARGET_HEAD_YAW and TARGET_BODY_YAW, this is written by the server on every
     * non-skill update and copied back on the client, so both sides smooth toward the same angles.
     * The head values are relative to the body; body yaw is a world angle.
     */
    private static final EntityDataAccessor<Float> TARGET_HEAD_PITCH = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_BODY_YAW = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Skill 1 running flag. isUsingSkill reads it, and when it changes on the client, m_7350_
     * starts or ends the client rotation setup.
     */
    private static final EntityDataAccessor<Boolean> USING_SKILL = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Mirrors skillDuration while skill 1 counts down from 166, and is exposed through
     * getSkillTicks.
     */
    private static final EntityDataAccessor<Integer> SKILL_TICKS = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The target yaw, target pitch, START_YAW and SKILL_TARGET_BODY_YAW are written in startSkill
     * in the same update as USING_SKILL, ahead of it. SKILL_TARGET_BODY_YAW is then refreshed on
     * each server update of skill 1.
     */
    private static final EntityDataAccessor<Float> CURRENT_TARGET_YAW = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CURRENT_TARGET_PITCH = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> START_YAW = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SKILL_TARGET_BODY_YAW = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135029_);

    // 第二个技能数据
    private static final EntityDataAccessor<Boolean> USING_SKILL_2 = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down from 120 during the skill 2 animation and stays 0 during the landing phase.
     */
    private static final EntityDataAccessor<Integer> SKILL_2_TICKS = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135028_);
    /**
     * True from startSkill2 until the entity touches ground or the landing timer runs out. The
     * client copies it into isLanding, and the main animation plays the move loop while it holds.
     */
    private static final EntityDataAccessor<Boolean> IS_LANDING = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);

    // 第3个技能数据
    private static final EntityDataAccessor<Boolean> USING_SKILL_3 = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down from 440, but only in the fixed phase of skill 3; it is zero during the climb.
     */
    private static final EntityDataAccessor<Integer> SKILL_3_TICKS = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set together with the skill3Used field when skill 3 starts. isSkill3Used reads this
     * accessor, while tryStartSkill3 checks the field.
     */
    private static final EntityDataAccessor<Boolean> SKILL_3_USED = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * True during the skill 3 climb and false in its fixed phase; the move loop animation plays
     * while it holds.
     */
    private static final EntityDataAccessor<Boolean> SKILL_3_FLYING = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Held from the start of any skill until that skill's finish method calls releaseSkillLock.
     * Both target goals and every start method refuse to act while it is true.
     */
    private static final EntityDataAccessor<Boolean> SKILL_LOCK = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Records which skill took the lock, using the SKILL_TYPE_* values; 0 means no holder.
     */
    private static final EntityDataAccessor<Integer> SKILL_LOCK_TYPE = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Makes spawnUAVsAndHideBones act only once; it is saved and restored with the entity.
     */
    private static final EntityDataAccessor<Boolean> UAV_SPAWNED = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Read through shouldHideUAVBones. It is set together with UAV_SPAWNED, and again on the
     * client by event 12.
     */
    private static final EntityDataAccessor<Boolean> HIDE_UAV_BONES = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The swarm level is kept within 0..3 by its setter and on load; the direction is only ever
     * stored as 1 or -1.
     */
    private static final EntityDataAccessor<Integer> UAV_SWARM_LEVEL = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> UAV_SWARM_DIRECTION = SynchedEntityData.m_135353_(MurderGodEntity.class, EntityDataSerializers.f_135028_);

    // 技能优先级常量
    private static final int SKILL_TYPE_NONE = 0;
    /**
     * Lock type ids passed to setSkillLock. The 0 of SKILL_TYPE_NONE is also the value
     * releaseSkillLock writes.
     */
    private static final int SKILL_TYPE_1 = 1;
    private static final int SKILL_TYPE_2 = 2;
    private static final int SKILL_TYPE_3 = 3;

    /**
     * Returned by getCurrentSkillPriority, which checks from skill 3 downward so the highest
     * running skill wins.
     */
    private static final int PRIORITY_1 = 1; // 优先级：第1个技能
    private static final int PRIORITY_2 = 2; // 优先级：第2个技能
    private static final int PRIORITY_3 = 3; // 优先级：第3个技能

    // 头部和身体旋转相关 - 严格约束版本
    private float currentHeadYaw = 0.0f;
    /**
     * Head yaw and pitch are relative to the body, not world angles; updateHeadRotation adds
     * currentHeadYaw to the body angle to get the absolute head angle.
     */
    private float currentHeadPitch = 0.0f;
    /**
     * The targets are written by updateHeadTargetRotation on the server, or copied from synched
     * data on the client, and are already clamped to ±60.
     */
    private float targetHeadYaw = 0.0f;
    private float targetHeadPitch = 0.0f;

    // 身体朝向相关
    private float currentBodyYaw = 0.0f;
    /**
     * Wanted body yaw outside skills. It equals currentBodyYaw unless the head has stayed past the
     * threshold for more than 20 updates.
     */
    private float targetBodyYaw = 0.0f;
    /**
     * Wanted body yaw during skill 1; updateSkillBodyRotation turns currentSkillBodyYaw toward it.
     */
    private float skillTargetBodyYaw = 0.0f;

    // 技能释放时使用的目标角度（独立于普通追踪目标）
    private float currentSkillBodyYaw = 0.0f; // 技能页面独立的身体角度

    // 检测头部角度是否超过阈值的计时器
    private int headOverThresholdTime = 0;

    // 严格约束参数 - 绝对不可突破
    private static final float MAX_HEAD_YAW = 60.0f;        // 左右旋转绝对不可突破60度
    /**
     * Both clamps are applied when the targets are computed, so updateHeadRotation, which only
     * blends toward the target, stays inside ±60.
     */
    private static final float MAX_HEAD_PITCH = 60.0f;      // 上下旋转绝对不可突破60度
    /**
     * While the wanted relative head yaw is above 40 degrees, headOverThresholdTime grows by 1 per
     * update; otherwise it shrinks by 2. Once it passes 20, the body starts turning toward the
     * target.
     */
    private static final float HEAD_ROTATION_THRESHOLD = 40.0f; // 超过此值开始考虑转身
    /**
     * Fraction of the remaining gap closed per update. A head at 0 aiming at 60 reaches 9, then
     * 16.65, then about 23.2.
     */
    private static final float HEAD_ROTATION_SPEED = 0.15f;  // 头部旋转速度
    /**
     * The body closes 5% of its wrapped gap per update, so a 90 degree turn first moves 4.5
     * degrees.
     */
    private static final float BODY_ROTATION_SPEED = 0.05f;  // 身体旋转速度
    /**
     * Skill 1 turns twice as fast, closing 10% of the gap per update.
     */
    private static final float SKILL_BODY_ROTATION_SPEED = 0.1f; // 技能状态下的身体旋转速度

    // 头部高度修正
    private static final float HEAD_HEIGHT_OFFSET = 28.0f;

    /**
     * Set to 600 when skill 1 starts, so the 166-update cast is counted inside the cooldown.
     */
    private int skillCooldown = 0;
    private int skillDuration = 0;
    /**
     * Target captured when skill 1 or skill 2 starts. Skill 1 reads it to place itself and to aim,
     * and finishSkill clears it.
     */
    private LivingEntity targetEntity = null;
    /**
     * While this is true, the overridden rotation setters ignore calls. They also ignore calls
     * whenever any skill flag is set.
     */
    private boolean lockRotation = false;

    // 用于客户端的旋转插值
    private float currentYaw = 0.0f;
    /**
     * Interpolation fields loaded from START_YAW and the CURRENT_TARGET_* values at skill start:
     * in startSkill on the server, and in m_7350_ and event 4 on the client.
     */
    private float currentPitch = 0.0f;
    private float targetYaw = 0.0f;
    private float targetPitch = 0.0f;
    private float skillStartYaw = 0.0f;
    private float rotationProgress = 0.0f;
    private static final float ROTATION_DURATION = 20.0f;

    // 用于客户端检测目标角度变化的变量
    private float lastClientTargetYaw = 0.0f;
    private float lastClientTargetPitch = 0.0f;

    // 客户端锁定标记
    private boolean lockHeadRotation = false;
    private boolean lockBodyRotation = false;

    /**
     * 技能发射后退参数
     */
    private static final double RECOIL_DISTANCE = 10.0;
    /**
     * Recoil starts at RECOIL_DISTANCE × (1 − RECOIL_DECAY) = 1.0 per update and is multiplied by
     * 0.90 after each step, so the series 1.0 + 0.9 + 0.81 + … tends toward 10.
     */
    private static final double RECOIL_DECAY = 0.90;
    /**
     * Upper bound on recoil steps, but the speed floor ends the recoil first. 0.9^37 ≈ 0.0203 is
     * the last step taken, after 38 moves totalling about 9.8 blocks, well within the 56 updates
     * left after the shot.
     */
    private static final int RECOIL_DURATION = 80;
    private static final double RECOIL_MIN_SPEED = 0.02;
    private static final double RECOIL_CLEARANCE = 0.5;

    /**
     * Unit vector opposite the laser, or null when no recoil is running. tickRecoil clears it when
     * the speed floor or a blocked path ends the motion.
     */
    private Vec3 recoilDirection = null;
    private int recoilTicks = 0;
    private double recoilSpeed = 0.0;

    /**
     * Set to 600 in finishSkill2, so it counts from the end of the skill, not from its start.
     */
    private int skill2Cooldown = 0;
    private int skill2Duration = 0;
    private boolean isLanding = false;
    /**
     * Counts landing updates on the server. Past LANDING_DURATION the animation starts even if the
     * entity has not reached the ground.
     */
    private int landingTimer = 0;
    /**
     * The check is landingTimer > 30, so a landing lasts at most 31 server updates.
     */
    private static final int LANDING_DURATION = 30;
    /**
     * Minimum downward speed forced on each landing update.
     */
    private static final double LANDING_SPEED = 0.5;
    private static final int SKILL_2_DURATION = 120;
    /**
     * The shield fires when skill2Duration reaches 120 − 80 = 40, which is the 80th animation
     * update.
     */
    private static final int SKILL_2_TRIGGER_TICK = 80;
    private static final int SKILL_2_COOLDOWN = 600;

    /**
     * Set to 72000 on finish. Because skill3Used is never set back to false in this class,
     * tryStartSkill3 also refuses after the first run.
     */
    private int skill3Cooldown = 0;
    private int skill3Duration = 0;
    private boolean skill3Used = false;
    private boolean skill3Flying = false;

    /**
     * Point straight above the start position, at ground + 15, or at the current Y when no ground
     * was found. The climb ends once the entity is within 1.0 of its Y.
     */
    private Vec3 skill3TargetPosition = null;

    private static final int SKILL_3_DURATION = 440;
    /**
     * Matches the check in tickServer: the link beam fires when skill3Duration is 410, which is 30
     * updates into the 440-update fixed phase.
     */
    private static final int SKILL_3_TRIGGER_TICK = 30;
    private static final double SKILL_3_FLIGHT_HEIGHT = 15.0;
    /**
     * Climb step per update. From Y 70 toward a target of 79, the climb passes 70.5, 71, … and
     * hands over at 78.5, after 17 steps.
     */
    private static final double SKILL_3_ASCENT_SPEED = 0.5;
    private static final int SKILL_3_COOLDOWN = 72000;

    private int groundSearchCooldown = 0;

    // 飞行逻辑相关常量 - 垂直约束版本
    private static final double DESIRED_HORIZONTAL_DISTANCE = 20.0;

    // 垂直距离约束
    private static final double DESIRED_VERTICAL_DISTANCE = 10.0;
    /**
     * Height band above the target kept by updateOrbitTarget: a boss 2 above the target is raised
     * to 5, and one 20 above is lowered to 15.
     */
    private static final double MIN_VERTICAL_DISTANCE = 5.0;
    private static final double MAX_VERTICAL_DISTANCE = 15.0;

    /**
     * Ceiling above scanned ground for the orbit, and the height above which handleFalling starts
     * a descent.
     */
    private static final double MAX_FLIGHT_HEIGHT = 15.0;
    /**
     * Drop per update, applied by setting the position, when the 64-block scan finds no ground.
     */
    private static final double FALL_SPEED = 0.1;
    /**
     * Idle ground rescans happen on every 41st handleFalling call, because the timer is set to 40
     * and counts down to 0 before the next scan.
     */
    private static final int GROUND_CHECK_INTERVAL = 40;

    /**
     * Skill 1 station on a radius-20 ring, 10 above the target, recomputed on every 11th
     * updateSkillPosition call.
     */
    private Vec3 skillTargetPosition = null;
    private int skillPositionUpdateCooldown = 0;

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. It is only compared
     * with == as the no-ground marker; otherwise updateGroundLevel stores a whole block top.
     */
    private double groundLevel = Double.MIN_VALUE;
    private int groundCheckTimer = 0;
    /**
     * Set when handleFalling begins a descent; updateFlight clears it as soon as a live target
     * exists.
     */
    private boolean isFalling = false;
    private Vec3 fallTargetPosition = null;

    /**
     * Beyond 100 blocks of horizontal distance, updateFlight aims at the boss's own position and
     * holds still instead of orbiting.
     */
    private static final double CHASE_MAX_DISTANCE = 100.0;
    /**
     * The orbit step is min(0.22, 0.30) = 0.22 blocks of arc per update. At radius 20 that is
     * 0.011 radians, so a full lap takes about 571 updates.
     */
    private static final double ORBIT_LINEAR_SPEED = 0.22;
    private static final double ORBIT_MAX_STEP_PER_TICK = 0.30;
    /**
     * The wanted point sits 2.4 blocks ahead along the tangent, so the move control always chases
     * a point slightly ahead on the circle.
     */
    private static final double ORBIT_LEAD_DISTANCE = 2.4;
    /**
     * The orbit radius is the current distance, but never below 20; a boss 30 blocks out circles
     * at 30 rather than closing in.
     */
    private static final double ORBIT_MIN_RADIUS = 20.0;
    private static final double ORBIT_MIN_GROUND_CLEARANCE = 5.0;
    /**
     * Orbit angle in radians around the target, measured the same way as atan2(dz, dx).
     */
    private double orbitAngle = 0.0;
    /**
     * Flips sign each time the orbit is initialized, so successive engagements circle in opposite
     * senses. The first engagement uses -1.
     */
    private int orbitDirection = 1;
    /**
     * Cleared whenever the target is missing or dead, so the next orbit restarts from the current
     * bearing.
     */
    private boolean orbitInitialized = false;

    /**
     * While skill 1 charges, a horizontal distance under 16 pushes the boss outward by 0.18 per
     * update, and a height under ground + 10 lifts it by 0.18 per update.
     */
    private static final double SKILL_MIN_HORIZONTAL_DISTANCE = 16.0;
    private static final double SKILL_MIN_HEIGHT_ABOVE_GROUND = 10.0;
    private static final double SKILL_ADJUST_STEP = 0.18;
    private static final double BOSS_SOUND_RANGE = 100.0;
    private static final float BOSS_SOUND_BASE_VOLUME = 0.75F;
    /**
     * Each player's volume factor is 25 / max(8, distance), clamped to 0.75..2.5: at 10 blocks it
     * is 2.5, at 20 it is 1.25, and at 50 it is 0.75.
     */
    private static final float BOSS_SOUND_MAX_VOLUME = 2.5F;
    private static final double BOSS_SOUND_VOLUME_DISTANCE = 25.0;

    /**
     * The charge sound plays on every fourth eligible update, rising in pitch from 0.6 to 2.0.
     */
    private static final int CHARGE_SOUND_INTERVAL = 4;
    private static final float CHARGE_SOUND_PITCH_START = 0.6F;
    private static final float CHARGE_SOUND_PITCH_END = 2.0F;
    private static final float CHARGE_SOUND_VOLUME = 0.9F;
    /**
     * The charge sound stops 20 updates before the shot, that is, once 75 or fewer updates remain.
     */
    private static final int CHARGE_SOUND_EARLY_END = 20;
    /**
     * Countdown between charge sounds. It is zero at skill start, so the first eligible update
     * plays at once.
     */
    private int skillSoundTimer = 0;

    /** 寻路更新间隔（tick） */
    private int navigationUpdateCooldown = 0;
    private static final int NAVIGATION_UPDATE_INTERVAL = 25;
    private Vec3 lastNavigationTarget = null;

    /** 地形扫描间隔：避免每 tick 执行下方 64 格方块扫描 */
    private int flightGroundScanCooldown = 0;
    /**
     * With a target, ground is rescanned on every 11th updateFlight call, because the cooldown is
     * set to 10 and counts down to 0 first.
     */
    private static final int FLIGHT_GROUND_SCAN_INTERVAL = 10;

    /** 目标朝向更新节流 */
    private int orientationUpdateCooldown = 0;
    /**
     * Head and body targets are recomputed at most every 11 updates, unless the target moves past
     * the 4.0 threshold measured from lastTargetPosition.
     */
    private static final int ORIENTATION_UPDATE_INTERVAL = 10;
    private Vec3 lastTargetPosition = null;
    /**
     * The last computed angles, reused while the throttle holds.
     */
    private float cachedTargetHeadYaw = 0.0f;
    private float cachedTargetHeadPitch = 0.0f;
    private float cachedTargetBodyYaw = 0.0f;

    /**
     * Skill 1 length in updates. startSkill and chargeUpPitch use the same 166 and 55 as literals,
     * so these values have to change together.
     */
    public static final int SKILL_1_TOTAL_TICKS = 166;
    public static final int SKILL_1_FIRE_TICK = 55;
    /**
     * Span of the charge sound: 166 − 55 − 20 = 91, the same value chargeUpPitch computes inline.
     */
    private static final int CHARGE_SOUND_SPAN_TICKS = 91;

    /**
     * Installs a FlyingMoveControl and the navigation built by m_6037_, sets m_20242_(true), then
     * seeds every body yaw field from m_146908_ so the first smoothing step has no jump.
     */
    public MurderGodEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21344_ = m_6037_(level);
        this.m_20242_(true);

        // 初始化角度
        this.currentBodyYaw = this.m_146908_();
        this.targetBodyYaw = this.currentBodyYaw;
        this.currentSkillBodyYaw = this.currentBodyYaw; // 初始化技能身体角度
        this.skillTargetBodyYaw = this.currentBodyYaw;
        this.currentHeadYaw = 0.0f;
        this.currentHeadPitch = 0.0f;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Builds a FlyingPathNavigation whose m_6342_ tests only the block state directly below
        // the given position. The three flag setters are applied before the navigation is handed
        // back to the constructor.
        FlyingPathNavigation flyingnavigation = new FlyingPathNavigation(this, level) {
            @Override
            public boolean m_6342_(BlockPos pos) {
                return !this.f_26495_.m_8055_(pos.m_7495_()).m_60795_();
            }
        };
        flyingnavigation.m_26440_(false);
        flyingnavigation.m_7008_(true);
        flyingnavigation.m_26443_(true);
        return flyingnavigation;
    }

    @Override
    protected void m_8097_() {
        // Every accessor gets a default here. UAV_SWARM_DIRECTION starts at 1, the same value the
        // setter and the load code normalise to.
        super.m_8097_();
        this.f_19804_.m_135372_(TARGET_HEAD_YAW, 0.0f);
        this.f_19804_.m_135372_(TARGET_HEAD_PITCH, 0.0f);
        this.f_19804_.m_135372_(TARGET_BODY_YAW, 0.0f);

        this.f_19804_.m_135372_(USING_SKILL, false);
        this.f_19804_.m_135372_(SKILL_TICKS, 0);
        this.f_19804_.m_135372_(CURRENT_TARGET_YAW, 0.0f);
        this.f_19804_.m_135372_(CURRENT_TARGET_PITCH, 0.0f);
        this.f_19804_.m_135372_(START_YAW, 0.0f);
        this.f_19804_.m_135372_(SKILL_TARGET_BODY_YAW, 0.0f);

        this.f_19804_.m_135372_(USING_SKILL_2, false);
        this.f_19804_.m_135372_(SKILL_2_TICKS, 0);
        this.f_19804_.m_135372_(IS_LANDING, false);

        this.f_19804_.m_135372_(USING_SKILL_3, false);
        this.f_19804_.m_135372_(SKILL_3_TICKS, 0);
        this.f_19804_.m_135372_(SKILL_3_USED, false);
        this.f_19804_.m_135372_(SKILL_3_FLYING, false);

        this.f_19804_.m_135372_(SKILL_LOCK, false);
        this.f_19804_.m_135372_(SKILL_LOCK_TYPE, 0);

        this.f_19804_.m_135372_(UAV_SPAWNED, false);
        this.f_19804_.m_135372_(HIDE_UAV_BONES, false);
        this.f_19804_.m_135372_(UAV_SWARM_LEVEL, 0);
        this.f_19804_.m_135372_(UAV_SWARM_DIRECTION, 1);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> dataAccessor) {
        super.m_7350_(dataAccessor);
        // Runs only on the client. The server sets these values itself; the client copies them
        // into its local fields when the synced copy changes.
        if (this.m_9236_().f_46443_) {
            if (USING_SKILL.equals(dataAccessor)) {
                boolean isUsingSkill = this.f_19804_.m_135370_(USING_SKILL);
                // Start of skill 1: the head snaps back to the body, and the interpolation fields
                // load from values that startSkill wrote in the same update as the flag.
                if (isUsingSkill) {
                    // 开始施放第1个技能，客户端仅使用角度插值
                    lockHeadRotation = true;
                    lockBodyRotation = false;
                    currentHeadYaw = 0.0f;
                    currentHeadPitch = 0.0f;
                    this.f_20885_ = this.f_20883_;
                    this.m_146926_(0.0f);
                    targetYaw = this.f_19804_.m_135370_(CURRENT_TARGET_YAW);
                    targetPitch = this.f_19804_.m_135370_(CURRENT_TARGET_PITCH);
                    lastClientTargetYaw = targetYaw;
                    lastClientTargetPitch = targetPitch;
                    skillStartYaw = this.f_19804_.m_135370_(START_YAW);
                    currentYaw = skillStartYaw;
                    currentPitch = this.m_146909_();
                    rotationProgress = 0.0f;
                    lockRotation = true;
                    // 初始化技能页面身体角度为当前角度
                    currentSkillBodyYaw = this.m_146908_();
                    skillTargetBodyYaw = currentSkillBodyYaw;
                } else {
                    // End of skill 1: the skill body yaw becomes the normal body yaw, so the boss
                    // keeps the facing it reached during the skill instead of snapping back.
                    lockHeadRotation = false;
                    lockBodyRotation = false;
                    lockRotation = false;
                    // 退出技能状态时，将技能页面的角度同步到普通页面
                    currentBodyYaw = currentSkillBodyYaw;
                    targetBodyYaw = currentBodyYaw;
                    currentHeadYaw = 0.0f;
                    currentHeadPitch = 0.0f;
                    this.m_146922_(currentBodyYaw);
                    this.f_20883_ = currentBodyYaw;
                    this.f_20885_ = currentBodyYaw;
                }
            } else if (SKILL_TARGET_BODY_YAW.equals(dataAccessor)) {
                // 更新技能目标角度
                skillTargetBodyYaw = this.f_19804_.m_135370_(SKILL_TARGET_BODY_YAW);
            } else if (USING_SKILL_2.equals(dataAccessor)) {
                // Here skills 2 and 3 only toggle the lock fields; their phase state comes from
                // IS_LANDING, SKILL_3_FLYING and the event ids in m_7822_.
                boolean isUsingSkill2 = this.f_19804_.m_135370_(USING_SKILL_2);
                if (isUsingSkill2) {
                    // 第二个技能开始：锁定所有朝向和旋转
                    lockHeadRotation = true;
                    lockBodyRotation = true;
                    lockRotation = true;
                } else {
                    lockHeadRotation = false;
                    lockBodyRotation = false;
                    lockRotation = false;
                }
            } else if (IS_LANDING.equals(dataAccessor)) {
                // The client takes its landing state from the server, so updateLanding and the
                // head smoothing in m_8119_ follow the same phase on both sides.
                isLanding = this.f_19804_.m_135370_(IS_LANDING);
                if (isLanding) {
                    this.m_20242_(false);
                } else {
                    this.m_20242_(true);
                }
            } else if (USING_SKILL_3.equals(dataAccessor)) {
                boolean isUsingSkill3 = this.f_19804_.m_135370_(USING_SKILL_3);
                if (isUsingSkill3) {
                    // 第3个技能开始：锁定所有朝向和旋转
                    lockHeadRotation = true;
                    lockBodyRotation = true;
                    lockRotation = true;
                    skill3Used = true;
                } else {
                    lockHeadRotation = false;
                    lockBodyRotation = false;
                    lockRotation = false;
                }
            } else if (SKILL_3_FLYING.equals(dataAccessor)) {
                // Both branches leave m_20242_ set to true. The value only updates the local
                // skill3Flying field, which chooses updateSkill3Flight in m_8119_.
                skill3Flying = this.f_19804_.m_135370_(SKILL_3_FLYING);
                if (skill3Flying) {
                    this.m_20242_(true); // 飞行时反重力，本体始终保持飞行
                } else {
                    this.m_20242_(true); // 停止飞行后保持飞行能力
                }
            }
        }
    }

    /**
     * Static builder that starts from Monster.m_33035_ and overrides eight base values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 128.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22280_, 0.35D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));

        // 被攻击时反击，技能期间或技能锁占位时不切换目标
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                // Retaliation is suppressed while any skill runs or the lock is held, so the
                // target cannot change mid-cast. m_26044_ is applied to the goal as built.
                return super.m_8036_() && !isAnySkillActive() && !isSkillLocked();
            }
        }.m_26044_());

        // 主动仇恨目标：已有目标或技能期间不再搜索
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, true, false, entity -> {
            // The filter excludes other MurderGodEntity instances, players for whom m_7500_ is
            // true, and UAVs whose summoner is this boss; every other living entity qualifies.
            if (entity instanceof MurderGodEntity) return false;
            if (entity instanceof Player player && player.m_7500_()) return false;
            if (entity instanceof MurderUavEntity uav && uav.getSummoner() == this) return false;
            return true;
        }) {
            @Override
            public boolean m_8036_() {
                // Searches only when no target is set, so it never replaces an existing target,
                // and never during a skill or while the lock is held.
                return super.m_8036_() && MurderGodEntity.this.m_5448_() == null && !isAnySkillActive() && !isSkillLocked();
            }
        });
    }

    @Override
    public void m_8119_() {
        // Order matters: super runs first, then the server state machine, so the rotation branch
        // below already sees any skill flag that tickServer just set or cleared in this update.
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            tickServer();
        }

        // Exactly one of the four rotation branches runs, chosen by the first flag that is set,
        // checked in the order skill 1, skill 2, skill 3, none.
        if (isUsingSkill()) {
            updateSkillBodyRotation(); // 更新技能期间的身体旋转
            // The head is pinned to the body and pitch is zeroed every update, so no leftover head
            // offset shows during the cast.
            this.f_20885_ = this.f_20883_;
            this.m_146926_(0.0f);
        } else if (isUsingSkill2()) {
            // In the landing phase both sides call updateLanding. The server also refreshes the
            // head target and syncs it, so the head keeps tracking while the body stays fixed.
            if (isLanding) {
                updateLanding();
                if (!this.m_9236_().f_46443_) {
                    // 在降落时也更新目标角度，确保平滑旋转到目标
                    updateHeadTargetRotation();
                    this.f_19804_.m_135381_(TARGET_HEAD_YAW, targetHeadYaw);
                    this.f_19804_.m_135381_(TARGET_HEAD_PITCH, targetHeadPitch);
                } else {
                    targetHeadYaw = this.f_19804_.m_135370_(TARGET_HEAD_YAW);
                    targetHeadPitch = this.f_19804_.m_135370_(TARGET_HEAD_PITCH);
                }
                updateHeadRotation(); // 降落时更新头部旋转（平滑旋转到目标）
                // 在降落时保持身体固定，不旋转
                this.f_20883_ = this.m_146908_(); // 身体保持固定
            } else {
                // 在第二个技能动画期间完全锁定，不移动
                this.m_20256_(Vec3.f_82478_);
                this.f_21344_.m_26573_();
            }
        } else if (isUsingSkill3()) {
            if (skill3Flying) {
                // During the climb, updateSkill3Flight moves the boss directly by setting its
                // position and clears navigation and velocity itself.
                updateSkill3Flight();
                // 在第3个技能飞行期间锁定朝向
                lockHeadRotation = true;
                lockBodyRotation = true;
                // 头部跟随身体，防止转头
                this.f_20885_ = this.f_20883_;
                this.m_146926_(0.0f);
            } else {
                // 在第3个技能固定动画期间保持位置不变
                this.m_20256_(Vec3.f_82478_);
                this.f_21344_.m_26573_();
                // 在技能期间锁定朝向
                lockHeadRotation = true;
                lockBodyRotation = true;
                // 头部跟随身体
                this.f_20885_ = this.f_20883_;
                this.m_146926_(0.0f);
            }
        } else {
            // 非技能状态下，始终更新目标角度并应用旋转
            if (!this.m_9236_().f_46443_) {
                // Targets are computed only on the server and carried over by the TARGET_*
                // accessors. The smoothing below runs on both sides, so the client animates
                // between packets.
                updateHeadTargetRotation(); // 更新头部目标角度
                updateBodyTargetRotation(); // 更新身体目标角度

                // 同步到客户端
                this.f_19804_.m_135381_(TARGET_HEAD_YAW, targetHeadYaw);
                this.f_19804_.m_135381_(TARGET_HEAD_PITCH, targetHeadPitch);
                this.f_19804_.m_135381_(TARGET_BODY_YAW, targetBodyYaw);
            } else {
                // 客户端从同步数据获取目标角度
                targetHeadYaw = this.f_19804_.m_135370_(TARGET_HEAD_YAW);
                targetHeadPitch = this.f_19804_.m_135370_(TARGET_HEAD_PITCH);
                targetBodyYaw = this.f_19804_.m_135370_(TARGET_BODY_YAW);
            }

            // 更新旋转
            updateHeadRotation();
            updateBodyRotation();
        }

        // 服务端非技能状态下执行飞行跟随；isFalling 状态在 handleFalling 中处理
        if (!this.m_9236_().f_46443_ && !isAnySkillActive()) {
            // Skipped during skills, which move the boss themselves through updateSkillPosition,
            // updateLanding, updateSkill3Flight and the recoil.
            updateFlight();
        }

        // 非技能状态下速度异常过大时直接清零
        if (!this.m_9236_().f_46443_ && !isAnySkillActive()) {
            Vec3 motion = this.m_20184_();
            // A motion value from m_82556_ above 1.0 is discarded outright rather than scaled
            // down, so the boss stands still for that update.
            if (motion.m_82556_() > 1.0) {
                this.m_20256_(Vec3.f_82478_);
            }
        }
    }

    /**
     * 更新头部目标角度
     * 注意：此方法只计算目标角度，不直接修改当前角度
     */
    private void updateHeadTargetRotation() {
        // 如果正在使用技能（第2个技能的降落阶段除外），不更新普通目标角度
        if (isUsingSkill() || (isUsingSkill2() && !isLanding) || isUsingSkill3()) return;

        // Called only from server branches of m_8119_. With a live target the angles come from the
        // cache, which the throttle refreshes; without one they ease back to zero.
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            boolean orientationUpdated = false;
            // 节流：冷却中且目标移动不大时沿用缓存角度
            if (orientationUpdateCooldown <= 0 || lastTargetPosition == null || lastTargetPosition.m_82557_(target.m_20182_()) > 4.0D) {
                // 计算看向目标的角度
                double d0 = target.m_20185_() - this.m_20185_();
                // The vertical gap runs from a point 1.75 above this entity's Y to the target's Y
                // plus m_20192_().
                double d1 = target.m_20186_() + target.m_20192_() - (this.m_20186_() + 1.75);
                double d2 = target.m_20189_() - this.m_20189_();

                double distanceSq = d0 * d0 + d2 * d2;
                // With under 0.01 squared of horizontal separation the direction is undefined, so
                // the cached head angles reset to straight ahead.
                if (distanceSq < 0.0001) {
                    cachedTargetHeadYaw = 0.0f;
                    cachedTargetHeadPitch = 0.0f;
                } else {
                    double distanceHorizontal = Math.sqrt(distanceSq);
                    double yawRad = Math.atan2(d2, d0);
                    // Converts atan2(dz, dx) to the yaw convention used here by subtracting 90. A
                    // target due +Z gives 90 − 90 = 0, due +X gives 0 − 90 = −90, and due −X gives
                    // 180 − 90 = 90.
                    float targetGlobalYaw = (float) (yawRad * (180.0 / Math.PI)) - 90.0F;
                    // Made relative to currentBodyYaw and wrapped by Mth.m_14177_ before the ±60
                    // clamp. With the body at 0 and the target at −90, the result is −90, which is
                    // clamped to −60.
                    float relativeYaw = Mth.m_14177_(targetGlobalYaw - currentBodyYaw);
                    // 严格限制在±60度内
                    cachedTargetHeadYaw = Mth.m_14036_(relativeYaw, -MAX_HEAD_YAW, MAX_HEAD_YAW);
                    // Negated, so a target above gives a negative pitch. A target 10 blocks up and
                    // 10 blocks out gives atan2(10, 10) = 45 degrees, stored as −45.
                    double pitchRad = -Math.atan2(d1, distanceHorizontal);
                    cachedTargetHeadPitch = Mth.m_14036_((float) (pitchRad * (180.0 / Math.PI)), -MAX_HEAD_PITCH, MAX_HEAD_PITCH);
                }
                // Recording the position and resetting the cooldown to 10 makes the next ten calls
                // reuse the cache unless the target jumps.
                lastTargetPosition = target.m_20182_();
                orientationUpdateCooldown = ORIENTATION_UPDATE_INTERVAL;
                orientationUpdated = true;
            }
            // The cooldown counts down only on calls that reused the cache.
            // updateBodyTargetRotation reads the same counter right after this method.
            if (!orientationUpdated && orientationUpdateCooldown > 0) {
                orientationUpdateCooldown--;
            }
            targetHeadYaw = cachedTargetHeadYaw;
            targetHeadPitch = cachedTargetHeadPitch;

            // 检测头部是否长时间超过阈值
            if (Math.abs(targetHeadYaw) > HEAD_ROTATION_THRESHOLD) {
                // Example: a target held 50 degrees off-axis raises the counter to 21 after 21
                // updates, which exceeds 20 and lets updateBodyTargetRotation start turning the
                // body.
                headOverThresholdTime++;
            } else {
                headOverThresholdTime = Math.max(0, headOverThresholdTime - 2);
            }
        } else {
            // 没有目标时，逐步回正
            targetHeadYaw = smoothAngleChange(0.0f, targetHeadYaw, 2.0f);
            // Moves back toward zero by at most 2 degrees per update, so a head at 60 needs 30
            // updates.
            targetHeadPitch = smoothAngleChange(0.0f, targetHeadPitch, 2.0f);
            headOverThresholdTime = Math.max(0, headOverThresholdTime - 2);
            // Zeroing the cooldown makes the next live target get fresh angles on its first
            // update.
            orientationUpdateCooldown = 0;
        }
    }

    /**
     * 更新身体目标角度
     * 注意：此方法只计算目标角度，不直接修改当前角度
     */
    private void updateBodyTargetRotation() {
        // 如果正在使用技能，不更新普通目标角度
        if (isUsingSkill() || isUsingSkill2() || isUsingSkill3()) return;

        // Runs only on the server. The body turns only after the head has stayed past 40 degrees
        // long enough; otherwise the target equals the current yaw and updateBodyRotation leaves
        // the body where it is.
        LivingEntity target = m_5448_();

        if (target != null && target.m_6084_()) {
            if (headOverThresholdTime > 20) { // 约1秒
                // Shares orientationUpdateCooldown with the head method, which runs first. The
                // body cache refreshes only on the update where that counter has just counted down
                // to 0. It does not refresh when the head method has just reset the counter to 10.
                if (orientationUpdateCooldown <= 0 || lastTargetPosition == null) {
                    double d0 = target.m_20185_() - this.m_20185_();
                    double d2 = target.m_20189_() - this.m_20189_();
                    // A target within 0.001 on both axes keeps the current body yaw instead of
                    // taking an atan2 of zero.
                    if (Math.abs(d0) < 0.001 && Math.abs(d2) < 0.001) {
                        cachedTargetBodyYaw = currentBodyYaw;
                    } else {
                        double yawRad = Math.atan2(d2, d0);
                        // A world yaw, not a relative one like the head target; updateBodyRotation
                        // takes the wrapped difference.
                        cachedTargetBodyYaw = (float) (yawRad * (180.0 / Math.PI)) - 90.0F;
                    }
                }
                targetBodyYaw = cachedTargetBodyYaw;
            } else {
                targetBodyYaw = currentBodyYaw;
            }
        } else {
            targetBodyYaw = currentBodyYaw;
        }
    }

    /**
     * 更新头部旋转 - 目标角度已限制在60度内
     */
    private void updateHeadRotation() {
        // 如果正在使用第1个技能，不更新普通头部旋转
        if (isUsingSkill()) return;

        // 如果正在使用第2个技能但不是降落状态，不更新普通头部旋转
        if (isUsingSkill2() && !isLanding) return;

        // 如果正在使用第3个技能，不更新头部旋转
        if (isUsingSkill3()) return;

        // 安全措施：确保目标角度不为NaN
        if (Float.isNaN(targetHeadYaw) || Float.isNaN(targetHeadPitch)) {
            // NaN targets are reset before blending, because a NaN would carry through every later
            // blend and into the head angle.
            targetHeadYaw = 0.0f;
            targetHeadPitch = 0.0f;
        }

        // 安全措施：确保当前角度不为NaN
        if (Float.isNaN(currentHeadYaw) || Float.isNaN(currentHeadPitch)) {
            currentHeadYaw = 0.0f;
            currentHeadPitch = 0.0f;
        }

        // 平滑插值头部旋转
        currentHeadYaw = Mth.m_14179_(HEAD_ROTATION_SPEED, currentHeadYaw, targetHeadYaw);
        // Closes 15% of the gap per update. The blend is plain, not wrapped, which works because
        // the targets are relative values within ±60.
        currentHeadPitch = Mth.m_14179_(HEAD_ROTATION_SPEED, currentHeadPitch, targetHeadPitch);

        // 最终安全检查：防止 NaN
        if (Float.isNaN(currentHeadYaw) || Float.isNaN(currentHeadPitch)) {
            currentHeadYaw = 0.0f;
            currentHeadPitch = 0.0f;
        }

        // 设置最终角度
        float newHeadRot = this.f_20883_ + currentHeadYaw;
        // The absolute head yaw is f_20883_ plus the relative yaw: with the body at 30 and a head
        // offset of −20, the head faces 10.
        if (!Float.isNaN(newHeadRot)) {
            this.f_20885_ = newHeadRot;
        }

        if (!Float.isNaN(currentHeadPitch)) {
            this.m_146926_(currentHeadPitch);
        }
    }

    /**
     * 更新身体旋转 - 普通模式
     */
    private void updateBodyRotation() {
        // 如果正在使用技能，不更新普通身体旋转
        if (isUsingSkill() || isUsingSkill2() || isUsingSkill3()) return;

        // 平滑插值身体旋转
        float deltaYaw = Mth.m_14177_(targetBodyYaw - currentBodyYaw);
        currentBodyYaw += deltaYaw * BODY_ROTATION_SPEED;
        // Re-wrapping keeps currentBodyYaw in range after it crosses ±180.
        currentBodyYaw = Mth.m_14177_(currentBodyYaw);

        // 设置身体和头部朝向
        this.m_146922_(currentBodyYaw);
        // f_20883_ is written directly because the overridden m_146922_ ignores calls whenever
        // lockRotation is set.
        this.f_20883_ = currentBodyYaw;

        // **头部朝向必须在 setYRot 之后设置**
        this.f_20885_ = this.f_20883_ + currentHeadYaw;
    }

    /**
     * 更新技能期间的身体旋转 - 技能页面独立角度系统
     * 确保朝向旋转的时间一定来自目标角度
     */
    private void updateSkillBodyRotation() {
        // 如果不是正在使用第1个技能，不更新技能身体旋转
        if (!isUsingSkill()) return;

        // 每次更新时，都从目标实体实时获取最新的追踪位置
        LivingEntity target = m_5448_();

        // 确保朝向旋转的时间一定来自目标角度
        if (target != null && target.m_6084_()) {
            // Reads m_5448_ on every update with no throttle, rather than the targetEntity
            // captured in startSkill, so the body keeps turning after a moving target.
            double d0 = target.m_20185_() - this.m_20185_();
            double d2 = target.m_20189_() - this.m_20189_();
            double distSq = d0 * d0 + d2 * d2;

            // 阈值判定：只有当实体之间的距离大于某个值时，才更新朝向角度
            if (distSq > 0.01) {
                // Only a horizontal separation above 0.1 blocks (0.01 squared) changes the wanted
                // yaw; a closer target keeps the previous value.
                double yawRad = Math.atan2(d2, d0);
                float targetGlobalYaw = (float) (yawRad * (180.0 / Math.PI)) - 90.0F;

                // 确保目标角度被更新保存
                skillTargetBodyYaw = Mth.m_14177_(targetGlobalYaw);

                // 确保角度同步到客户端
                if (!this.m_9236_().f_46443_) {
                    // Only the server writes SKILL_TARGET_BODY_YAW; the client also receives it in
                    // m_7350_.
                    this.f_19804_.m_135381_(SKILL_TARGET_BODY_YAW, skillTargetBodyYaw);
                }
            }
        }

        // 使用平滑插值，向更新后的skillTargetBodyYaw进行平滑过渡
        float deltaYaw = Mth.m_14177_(skillTargetBodyYaw - currentSkillBodyYaw);

        // 使用技能专用的身体旋转速度
        currentSkillBodyYaw += deltaYaw * SKILL_BODY_ROTATION_SPEED;
        // Turns 10% of the wrapped gap per update: a 90 degree gap turns 9 degrees, then 8.1.
        currentSkillBodyYaw = Mth.m_14177_(currentSkillBodyYaw);

        // 设置身体朝向
        this.m_146922_(currentSkillBodyYaw);
        // Facing during skill 1 is carried by this direct write, since the overridden m_146922_
        // passes nothing to super while a skill flag is set.
        this.f_20883_ = currentSkillBodyYaw;
    }

    /**
     * 平滑角度变化
     */
    private float smoothAngleChange(float target, float current, float maxDelta) {
        // Moves current toward target by at most maxDelta, and lands on the target once within it.
        // With target 0, current 5 and step 2 the result is 3; with current 1.5 it is 0. Angles
        // are not wrapped, so inputs should be relative values.
        float diff = target - current;
        if (Math.abs(diff) > maxDelta) {
            return current + (diff > 0 ? maxDelta : -maxDelta);
        }
        return target;
    }

    /**
     * Server state machine, called once per m_8119_. Running skills are advanced in the order 2,
     * 3, 1. Only when none is running does it try a start: first 3, then 2, then 1, so a start
     * always happens on an update with no skill in progress.
     */
    private void tickServer() {
        // Runs first so that a duration left without its flag cannot feed the branches below.
        resetStaleSkillTimers();

        // Cooldowns count down on every server update, even while a skill is running.
        if (skillCooldown > 0) skillCooldown--;
        if (skill2Cooldown > 0) skill2Cooldown--;
        if (skill3Cooldown > 0) skill3Cooldown--;

        if (isUsingSkill2()) {
            if (isLanding) {
                // Landing ends here after 31 updates, or earlier in updateLanding once the entity
                // is on the ground, whichever comes first.
                landingTimer++;
                if (landingTimer > LANDING_DURATION)
                    startSkill2Animation();
            } else {
                // The decrement comes before the trigger and finish checks, so the first animation
                // update sees 119 and the last sees 0.
                skill2Duration--;
                this.f_19804_.m_135381_(SKILL_2_TICKS, skill2Duration);
                // 动画开始后 80 ticks 触发
                if (skill2Duration == SKILL_2_DURATION - SKILL_2_TRIGGER_TICK)
                    performSkill2Trigger();
                if (skill2Duration <= 0)
                    finishSkill2();

                // 在第二个技能动画期间，确保不移动
                this.m_20256_(Vec3.f_82478_);
                this.f_21344_.m_26573_();
            }
        } else if (isUsingSkill3()) {
            if (skill3Flying) {
                // 飞行阶段：在updateSkill3Flight中处理
                if (skill3TargetPosition != null && Math.abs(this.m_20186_() - skill3TargetPosition.f_82480_) < 1.0) {
                    // Within 1.0 of the climb height the fixed phase starts. A skill 3 started
                    // with no ground in range targets its own Y, so it switches here on the next
                    // update.
                    startSkill3Fixed();
                }
            } else {
                // Same decrement-then-check order as skill 2: 440 becomes 439 on the first fixed
                // update, the beam fires at 410, and the skill ends at 0.
                skill3Duration--;
                this.f_19804_.m_135381_(SKILL_3_TICKS, skill3Duration);
                // 延迟触发效果
                if (skill3Duration == 410) { // 30 ticks after start
                    performSkill3Trigger();
                }
                if (skill3Duration <= 0) {
                    finishSkill3();
                }

                // 在第3个技能固定动画期间，确保不移动
                this.m_20256_(Vec3.f_82478_);
                this.f_21344_.m_26573_();
            }
        } else if (isUsingSkill()) {
            // Each skill 1 update counts down, re-stations above the target, adjusts the charge
            // position and sound, fires at 55 remaining, then applies any recoil. The shot comes
            // 111 updates after the start.
            if (skillDuration > 0) {
                skillDuration--;
                this.f_19804_.m_135381_(SKILL_TICKS, skillDuration);

                // 更新技能位置，确保始终在追踪目标上方
                if (targetEntity != null && targetEntity.m_6084_()) {
                    // Re-stationing stops if the captured target dies. The countdown continues,
                    // and performLaserAttack's own check skips the shot.
                    updateSkillPosition();
                }

                tickSkillChargeAdjustment();

                if (skillDuration == 55) { // 剩余55 ticks时发射
                    performLaserAttack();
                }

                // 处理发射后退（发射后生效，持续后退）
                tickRecoil();

                if (skillDuration <= 0) {
                    finishSkill();
                }
            } else {
                // A running flag with no duration left ends at once, so skill 1 cannot stay active
                // without a countdown.
                finishSkill();
            }
        } else {
            // 优先级检查：第3个技能在第2个技能之前检查
            boolean skillStarted = tryStartSkill3();

            // 如果第3个技能没有启动，再尝试第2个技能
            if (!skillStarted) {
                // Skill 2 is tried only if skill 3 did not start this update; both methods return
                // whether they started.
                skillStarted = tryStartSkill2();
            }

            // 如果第2和第3个技能都没有启动，尝试第1个技能
            if (!skillStarted) {
                // Skill 1 is tried last; only its own cooldown applies to it.
                tryStartSkill();
            }
        }

        // Below Y −64 the boss is placed at Y 256 with the same X and Z, and groundLevel is marked
        // unknown so the next scan starts from the new height.
        if (!this.m_9236_().f_46443_ && this.m_20186_() < -64.0) {
            this.m_6034_(this.m_20185_(), 256.0, this.m_20189_());
            groundLevel = Double.MIN_VALUE;
        }
    }

    private void resetStaleSkillTimers() {
        // 实体重载后如果状态已保存但对应的 duration 丢失（旧存档/异常中断），
        // 需要让 isUsingSkillX() 在下一 tick 立刻变为 false，避免锁死 AI。
        if (!isUsingSkill() && skillDuration > 0) {
            // Only a duration whose flag is already off is cleared here; a flag without a duration
            // is handled inside the branches of tickServer.
            skillDuration = 0;
            this.f_19804_.m_135381_(SKILL_TICKS, 0);
        }
        if (!isUsingSkill2() && skill2Duration > 0) {
            skill2Duration = 0;
            this.f_19804_.m_135381_(SKILL_2_TICKS, 0);
        }
        if (!isUsingSkill3() && skill3Duration > 0) {
            skill3Duration = 0;
            this.f_19804_.m_135381_(SKILL_3_TICKS, 0);
        }
    }

    /**
     * 更新技能位置 - 确保始终在追踪目标上方10高度，水平距离20
     */
    private void updateSkillPosition() {
        if (targetEntity == null || !targetEntity.m_6084_()) return;

        // Recomputes on the first call and then on every 11th call, since the cooldown is set to
        // 10 and counts down to 0 before the next refresh.
        if (skillPositionUpdateCooldown <= 0) {
            Vec3 targetPos = targetEntity.m_20182_();

            // 计算水平方向向量
            double dx = this.m_20185_() - targetPos.f_82479_;
            double dz = this.m_20189_() - targetPos.f_82481_;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

            double newX, newZ;

            // 确保水平距离为20
            if (horizontalDistance > 0.1) {
                // Keeps the current bearing from the target but rescales it to 20 blocks: 5 blocks
                // east becomes 20 east (scale 4), and 40 east becomes 20 east (scale 0.5).
                double scale = DESIRED_HORIZONTAL_DISTANCE / horizontalDistance;
                newX = targetPos.f_82479_ + dx * scale;
                newZ = targetPos.f_82481_ + dz * scale;
            } else {
                // 如果距离太近，随机选择方向
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
                // Within 0.1 blocks the bearing is undefined, so a random angle from f_19796_
                // chooses the ring point.
                newX = targetPos.f_82479_ + Math.cos(angle) * DESIRED_HORIZONTAL_DISTANCE;
                newZ = targetPos.f_82481_ + Math.sin(angle) * DESIRED_HORIZONTAL_DISTANCE;
            }

            // The height is set relative to the target's Y, not the ground;
            // tickSkillChargeAdjustment can still lift the boss to 10 above ground.
            double newY = targetPos.f_82480_ + DESIRED_VERTICAL_DISTANCE; // 保持10高度

            skillTargetPosition = new Vec3(newX, newY, newZ);

            // Each refresh hands the station to the move control at speed 1.0.
            updateNavigationWithInterval(newX, newY, newZ, 1.0);

            skillPositionUpdateCooldown = 10;
        } else {
            skillPositionUpdateCooldown--;
        }
    }

    /**
     * 更新飞行逻辑
     */
    private void updateFlight() {
        // 技能期间 updateFlight 不执行任何寻路或移动操作
        if (isAnySkillActive()) return;

        LivingEntity target = m_5448_();

        // Without a live target, the orbit is marked for re-initialisation and handleFalling
        // controls the height instead.
        if (target == null || !target.m_6084_()) {
            orbitInitialized = false;
            handleFalling();
            return;
        }

        // With a target, the boss always sets m_20242_(true) and drops any descent in progress.
        this.m_20242_(true);
        isFalling = false;

        // Ground is rescanned at most every 11th call; between scans, updateOrbitTarget uses the
        // older groundLevel.
        if (flightGroundScanCooldown <= 0) {
            updateGroundLevel();
            flightGroundScanCooldown = FLIGHT_GROUND_SCAN_INTERVAL;
        } else {
            flightGroundScanCooldown--;
        }

        // 计算水平距离，超出追击范围则原地悬停
        double dx = this.m_20185_() - target.m_20185_();
        double dz = this.m_20189_() - target.m_20189_();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        boolean outOfChaseRange = horizontalDistance > CHASE_MAX_DISTANCE;
        // Beyond 100 blocks the wanted point is the current position, so the boss hovers, and the
        // orbit angle does not advance.
        Vec3 desiredPosition = outOfChaseRange ? this.m_20182_() : updateOrbitTarget(target);

        updateNavigationWithInterval(desiredPosition.f_82479_, desiredPosition.f_82480_, desiredPosition.f_82481_, 1.0D);
    }

    private Vec3 updateOrbitTarget(LivingEntity target) {
        double dx = this.m_20185_() - target.m_20185_();
        double dz = this.m_20189_() - target.m_20189_();
        double currentDistance = Math.sqrt(dx * dx + dz * dz);
        double radius = Math.max(currentDistance, ORBIT_MIN_RADIUS);

        if (!orbitInitialized) {
            orbitInitialized = true;
            // The start angle is the boss's current bearing from the target, so the first wanted
            // point is next to where the boss already is. When the boss is directly over the
            // target, a random angle is used.
            double startAngle = currentDistance > 0.01D ? Math.atan2(dz, dx) : this.f_19796_.m_188500_() * Math.PI * 2.0D;
            orbitAngle = startAngle;
            orbitDirection = -orbitDirection;
        }

        double boundedStep = Math.min(ORBIT_LINEAR_SPEED, ORBIT_MAX_STEP_PER_TICK);
        // The angular step is arc length divided by radius, with the radius floored at 1: 0.22 /
        // 20 = 0.011 radians per update.
        double orbitAngularSpeed = boundedStep / Math.max(1.0D, radius);
        orbitAngle += orbitAngularSpeed * orbitDirection;

        double cos = Math.cos(orbitAngle);
        double sin = Math.sin(orbitAngle);
        // Tangent of the circle at the new angle, pointing in the direction of travel: (−sin, cos)
        // times orbitDirection.
        double tangentX = -sin * orbitDirection;
        double tangentZ = cos * orbitDirection;

        double desiredX = target.m_20185_() + cos * radius + tangentX * ORBIT_LEAD_DISTANCE;
        double desiredZ = target.m_20189_() + sin * radius + tangentZ * ORBIT_LEAD_DISTANCE;

        double dy = this.m_20186_() - target.m_20186_();
        double desiredY = this.m_20186_();
        // The height is left unchanged while it is 5..15 above the target, and clamped into that
        // band otherwise.
        if (dy < MIN_VERTICAL_DISTANCE || dy > MAX_VERTICAL_DISTANCE) {
            desiredY = target.m_20186_() + Mth.m_14008_(dy, MIN_VERTICAL_DISTANCE, MAX_VERTICAL_DISTANCE);
        }

        // The ground clamp is applied last, so ground + 5..15 takes precedence over the target
        // band. With ground at 64 and the boss at 100, the wanted Y is capped at 79.
        if (groundLevel != Double.MIN_VALUE) {
            double maxAllowedHeight = groundLevel + MAX_FLIGHT_HEIGHT;
            double minAllowedHeight = groundLevel + ORBIT_MIN_GROUND_CLEARANCE;
            if (desiredY > maxAllowedHeight) desiredY = maxAllowedHeight;
            if (desiredY < minAllowedHeight) desiredY = minAllowedHeight;
        }

        return new Vec3(desiredX, desiredY, desiredZ);
    }

    /**
     * 处理落地逻辑 - 无目标时下落到地面
     */
    private void handleFalling() {
        // 此方法在无目标时执行。

        if (groundCheckTimer <= 0) {
            // Ground is rescanned on every 41st call; between scans the last groundLevel stands
            // even as the boss moves.
            updateGroundLevel();
            groundCheckTimer = GROUND_CHECK_INTERVAL;
        } else {
            groundCheckTimer--;
        }

        // With no ground within 64 blocks, navigation stops once and the boss then drops 0.1 per
        // update by setting its position directly.
        if (groundLevel == Double.MIN_VALUE) {
            if (!isFalling) {
                // 开启下落状态
                isFalling = true;
                this.f_21344_.m_26573_();
            }
            double newY = this.m_20186_() - FALL_SPEED;
            this.m_6034_(this.m_20185_(), newY, this.m_20189_());

            double maxFallSpeed = 0.5;
            if (this.m_20186_() < newY - maxFallSpeed) {
                this.m_6034_(this.m_20185_(), this.m_20186_() - maxFallSpeed, this.m_20189_());
            }
        } else {
            double currentHeight = this.m_20186_();
            double heightAboveGround = currentHeight - groundLevel;

            // More than 15 above ground, a descent target at ground + 5 directly below is fixed
            // once, then sent to the move control on each update.
            if (heightAboveGround > MAX_FLIGHT_HEIGHT) {
                if (!isFalling) {
                    isFalling = true;
                    fallTargetPosition = new Vec3(this.m_20185_(), groundLevel + MIN_VERTICAL_DISTANCE, this.m_20189_());
                }
                if (fallTargetPosition != null) {
                    updateNavigationWithInterval(fallTargetPosition.f_82479_, fallTargetPosition.f_82480_, fallTargetPosition.f_82481_, 1.0D);
                }
                // Between 15 and 17 above ground the descent state clears in the same call, so the
                // next call that is still over 15 records a new target from the position at that
                // time.
                if (heightAboveGround <= 17.0) {
                    isFalling = false;
                    fallTargetPosition = null;
                }
            } else if (heightAboveGround < 3.0) {
                // Under 3 above ground any descent ends and navigation stops; under 2, the boss is
                // lifted 0.03 per update by setting its position.
                if (isFalling) {
                    isFalling = false;
                    fallTargetPosition = null;
                    this.f_21344_.m_26573_();
                }
                if (heightAboveGround < 2.0) {
                    double newY = this.m_20186_() + 0.03;
                    this.m_6034_(this.m_20185_(), newY, this.m_20189_());
                }
            } else {
                isFalling = false;
                fallTargetPosition = null;
                // In the 3..15 band, when f_21344_.m_26572_() is false, there is a 1 in 100 chance
                // per update to wander to a point 5 to 15 blocks away and 5 to 10 above ground, at
                // speed 0.5.
                if (!this.f_21344_.m_26572_() && this.f_19796_.m_188503_(100) == 0) {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                    double distance = MIN_VERTICAL_DISTANCE + this.f_19796_.m_188500_() * (MAX_VERTICAL_DISTANCE - MIN_VERTICAL_DISTANCE);
                    double newX = this.m_20185_() + Math.cos(angle) * distance;
                    double newZ = this.m_20189_() + Math.sin(angle) * distance;
                    double newY = groundLevel + MIN_VERTICAL_DISTANCE + this.f_19796_.m_188500_() * (DESIRED_VERTICAL_DISTANCE - MIN_VERTICAL_DISTANCE);
                    updateNavigationWithInterval(newX, newY, newZ, 0.5);
                }
            }
        }
    }

    // 直接把目标位置交给移动控制器，并记录最近一次的目标
    private void updateNavigationWithInterval(double x, double y, double z, double speed) {
        // Sets the move control's wanted position on every call, with no interval check; any
        // throttling is done by the callers.
        this.f_21342_.m_6849_(x, y, z, speed);
        lastNavigationTarget = new Vec3(x, y, z);
    }

    /**
     * 更新地面高度 - 向下扫描最多 64 格
     */
    private void updateGroundLevel() {
        // Scans 64 block positions straight down, starting at the boss's own block. The first
        // state that passes both checks sets groundLevel to the block above it: a boss in block Y
        // 80 over a block at 70 gives 71.
        BlockPos currentPos = this.m_20183_();

        for (int y = currentPos.m_123342_(); y > currentPos.m_123342_() - 64; y--) {
            BlockPos checkPos = new BlockPos(currentPos.m_123341_(), y, currentPos.m_123343_());
            BlockState blockState = this.m_9236_().m_8055_(checkPos);

            if (!blockState.m_60795_() && blockState.m_280296_()) {
                groundLevel = y + 1;
                return;
            }
        }

        // If nothing is found within 64 blocks, the sentinel is stored. handleFalling then drops
        // the boss by position, and the orbit and charge code skip their ground clamps.
        groundLevel = Double.MIN_VALUE;
    }

    /**
     * 检查是否处于技能锁状态（防止技能间出现真空期）
     */
    private boolean isSkillLocked() {
        return this.f_19804_.m_135370_(SKILL_LOCK);
    }

    /**
     * 获取当前锁状态对应的技能类型
     */
    private int getSkillLockType() {
        return this.f_19804_.m_135370_(SKILL_LOCK_TYPE);
    }

    /**
     * 设置技能锁状态（仅在新技能正式开始前用于占位）
     */
    private void setSkillLock(int skillType) {
        // Any non-zero type locks; passing 0 clears the lock, just as releaseSkillLock does.
        boolean locked = skillType != 0;
        this.f_19804_.m_135381_(SKILL_LOCK, locked);
        this.f_19804_.m_135381_(SKILL_LOCK_TYPE, skillType);
    }

    /**
     * 清除技能锁状态
     */
    private void releaseSkillLock() {
        this.f_19804_.m_135381_(SKILL_LOCK, false);
        this.f_19804_.m_135381_(SKILL_LOCK_TYPE, 0);
    }

    /**
     * 检查是否正在使用任何技能
     */
    private boolean isAnySkillActive() {
        // Read from the synced flags, so the client agrees. The target goals, the start methods,
        // flight, the rotation setters and isFlying all use this check.
        return isUsingSkill() || isUsingSkill2() || isUsingSkill3();
    }

    /**
     * 技能优先级系统 - 获取当前优先级
     */
    private int getCurrentSkillPriority() {
        // Checked from skill 3 down; returns 0 when no skill is running.
        if (isUsingSkill3()) return PRIORITY_3;
        if (isUsingSkill2()) return PRIORITY_2;
        if (isUsingSkill()) return PRIORITY_1;
        return 0; // 没有技能
    }

    // ========== 发射相关方法 ==========

    private void tryStartSkill() {
        // Starts only when the cooldown and the duration are both spent and nothing is running or
        // locked. The entity from m_21188_ is preferred over the m_5448_ target when it is alive.
        if (skillCooldown <= 0 && skillDuration <= 0 && !isAnySkillActive() && !isSkillLocked()) {
            LivingEntity revengeTarget = this.m_21188_();
            if (revengeTarget != null && revengeTarget.m_6084_()) {
                startSkill(revengeTarget);
                return;
            }

            LivingEntity target = m_5448_();
            if (target != null && target.m_6084_()) {
                startSkill(target);
            }
        }
    }

    public void startSkill(LivingEntity target) {
        // Public entry point. It returns without effect on the client, for a null target, or while
        // a skill runs or the lock is held.
        if (target == null || this.m_9236_().f_46443_) return;

        if (isSkillLocked() || isAnySkillActive()) return;

        // The lock is taken before any field changes, and it stays held for the whole cast until
        // finishSkill releases it.
        setSkillLock(SKILL_TYPE_1);

        this.targetEntity = target;

        // 准备阶段开启锁定，防止 AI 每 tick 改写朝向/目标
        lockHeadRotation = true;
        lockBodyRotation = false;

        // 头部回正
        currentHeadYaw = 0.0f;
        currentHeadPitch = 0.0f;

        this.f_20885_ = this.f_20883_;
        this.m_146926_(0.0f);

        skillStartYaw = this.m_146908_();
        currentYaw = skillStartYaw;
        currentPitch = this.m_146909_();
        rotationProgress = 0.0f;

        // 初始化技能页面独立的身体角度
        currentSkillBodyYaw = this.m_146908_();
        skillTargetBodyYaw = currentSkillBodyYaw;

        // Only the yaw is used; the pitch target is forced to 0, so the cast stays level.
        float[] rotations = calculateRotationsToTarget(target.m_20182_());
        targetYaw = rotations[0];
        targetPitch = 0.0f;
        lockRotation = true;

        recoilTicks = 0;
        recoilDirection = null;
        recoilSpeed = 0.0;

        // 166 matches SKILL_1_TOTAL_TICKS. The 600-update cooldown starts now, so the next skill 1
        // can begin roughly 600 updates after this start, about 434 after it ends.
        skillDuration = 166;
        this.f_19804_.m_135381_(SKILL_TICKS, 166);
        skillCooldown = 600;

        // These values are written in the same update as USING_SKILL, ahead of it, so the client's
        // m_7350_ handler can read them when the flag changes.
        this.f_19804_.m_135381_(START_YAW, skillStartYaw);
        this.f_19804_.m_135381_(CURRENT_TARGET_YAW, targetYaw);
        this.f_19804_.m_135381_(CURRENT_TARGET_PITCH, 0.0f);
        this.f_19804_.m_135381_(USING_SKILL, true);
        this.f_19804_.m_135381_(SKILL_TARGET_BODY_YAW, skillTargetBodyYaw);

        // Velocity is cleared and the ground rescanned, so the charge adjustment starts from the
        // current height rather than an old groundLevel.
        this.m_20256_(Vec3.f_82478_);
        updateGroundLevel();
        flightGroundScanCooldown = FLIGHT_GROUND_SCAN_INTERVAL;
        skillSoundTimer = 0;

        // 立即刷新一次技能站位
        skillPositionUpdateCooldown = 0;

        // With the cooldown zeroed, this call sets the station immediately.
        updateSkillPosition();

        // Event 4 makes m_7822_ on the client repeat the same rotation setup.
        this.m_9236_().m_7605_(this, (byte) 4);
    }

    /**
     * Ends skill 1. The body yaw reached during the cast becomes the normal body yaw, the skill
     * fields and recoil are cleared, and USING_SKILL is dropped before the lock is released.
     */
    private void finishSkill() {
        // 技能结束时，将技能页面的角度同步回普通页面
        currentBodyYaw = currentSkillBodyYaw;
        targetBodyYaw = currentBodyYaw;
        currentHeadYaw = 0.0f;
        currentHeadPitch = 0.0f;
        this.m_146922_(currentBodyYaw);
        this.f_20883_ = currentBodyYaw;
        this.f_20885_ = currentBodyYaw;

        targetEntity = null;
        lockRotation = false;
        lockHeadRotation = false;
        lockBodyRotation = false;
        rotationProgress = 1.0f;
        skillTargetPosition = null;

        recoilTicks = 0;
        recoilDirection = null;
        recoilSpeed = 0.0;

        this.f_19804_.m_135381_(USING_SKILL, false);
        this.f_19804_.m_135381_(SKILL_TICKS, 0);
        releaseSkillLock();
    }

    // ========== 第二个技能相关方法 ==========

    private boolean tryStartSkill2() {
        // 任意技能进行中或处于技能锁时不能开始
        if (skill2Cooldown <= 0 && !isUsingSkill2() && !isAnySkillActive() && !isSkillLocked()) {
            // Needs a live m_5448_ target; unlike skill 1, it does not consider m_21188_.
            LivingEntity target = m_5448_();
            if (target != null && target.m_6084_()) {
                return startSkill2(target);
            }
        }
        return false;
    }

    /**
     * 开始第二个技能
     * @return 是否成功开始
     */
    private boolean startSkill2(LivingEntity target) {
        if (target == null || this.m_9236_().f_46443_) return false;

        if (isSkillLocked() || isAnySkillActive()) return false;

        // 占用锁，确保没有真空期，也明确记录技能类型
        setSkillLock(SKILL_TYPE_2);

        this.targetEntity = target;
        lockHeadRotation = true;
        lockBodyRotation = true;
        lockRotation = true;

        // Navigation and velocity are cleared and m_20242_ is switched off, so the descent in
        // updateLanding starts from rest.
        this.f_21344_.m_26573_();
        this.m_20256_(Vec3.f_82478_);

        isLanding = true;
        landingTimer = 0;
        this.m_20242_(false);

        // IS_LANDING and USING_SKILL_2 are set together. The client turns m_20242_ off when it
        // sees either the flag change or event 5.
        this.f_19804_.m_135381_(IS_LANDING, true);
        this.f_19804_.m_135381_(USING_SKILL_2, true);

        this.m_9236_().m_7605_(this, (byte) 5);
        return true;
    }


    /**
     * Called from m_8119_ on both sides during the landing phase. On the ground it starts the
     * animation at once; otherwise it forces a downward speed of at least 0.5 and leaves any
     * faster fall unchanged.
     */
    private void updateLanding() {
        if (!isLanding) return;
        if (this.m_20096_()) {
            startSkill2Animation();
        } else {
            Vec3 motion = this.m_20184_();
            if (motion.f_82480_ > -LANDING_SPEED) {
                this.m_20334_(motion.f_82479_, -LANDING_SPEED, motion.f_82481_);
            }
        }
    }

    /**
     * Ends the landing phase: stops motion, restores m_20242_(true) and starts the 120-update
     * countdown; event 6 tells the client.
     */
    private void startSkill2Animation() {
        this.m_20256_(Vec3.f_82478_);
        this.f_21344_.m_26573_();
        this.m_20242_(true);
        isLanding = false;

        skill2Duration = 120;
        this.f_19804_.m_135381_(IS_LANDING, false);
        this.f_19804_.m_135381_(SKILL_2_TICKS, 120);

        this.m_9236_().m_7605_(this, (byte) 6);
    }

    /**
     * Runs only on the server. It posts a ShieldActivateEvent carrying 500 on the Forge event bus,
     * then plays the shield sound at the boss for each nearby player.
     */
    private void performSkill2Trigger() {
        if (!this.m_9236_().f_46443_) {
            ShieldActivateEvent event = new ShieldActivateEvent(this, 500);
            MinecraftForge.EVENT_BUS.post(event);

            playBossSoundForNearbyPlayers(SoundInit.MURDER_GOD_SHIELD.get(), this.m_20182_(), 1.0F, 1.0F);
        }
    }

    /**
     * The 600 cooldown is set here, so it counts from the end of the animation. The lock is
     * released last, after the flags are cleared and event 8 is sent.
     */
    private void finishSkill2() {
        lockHeadRotation = false;
        lockBodyRotation = false;
        lockRotation = false;
        isLanding = false;
        this.m_20242_(true);
        skill2Cooldown = 600;

        this.f_19804_.m_135381_(USING_SKILL_2, false);
        this.f_19804_.m_135381_(SKILL_2_TICKS, 0);
        this.f_19804_.m_135381_(IS_LANDING, false);

        this.m_9236_().m_7605_(this, (byte) 8);

        releaseSkillLock();
    }

    // ========== 第3个技能相关方法 ==========

    private boolean tryStartSkill3() {
        // Needs no target. It starts once m_21223_() drops below half of m_21233_(), provided
        // skill3Used is still false, the cooldown has run out, and nothing is running or locked.
        if (!skill3Used && skill3Cooldown <= 0 && !isUsingSkill3() && !isAnySkillActive() && !isSkillLocked() && this.m_21223_() < this.m_21233_() * 0.5f) {
            return startSkill3();
        }
        return false;
    }

    /**
     * 开始第3个技能 - 飞向上空
     * @return 是否成功开始
     */
    private boolean startSkill3() {
        if (this.m_9236_().f_46443_) return false;

        if (!isSkillLocked() && !isAnySkillActive()) {
            // Any current shield is ended, through both the event bus and ShieldEventHandler,
            // before the lock is taken.
            forceEndCurrentShield();
            setSkillLock(SKILL_TYPE_3);

            // The EternalEntity check is made on this instance at run time. When it holds, the
            // eternal flag stays on until finishSkill3 or a reload turns it off.
            if (this instanceof EternalEntity) {
                ((EternalEntity) this).lwmod$setEternal(true);
            }

            lockHeadRotation = true;
            lockBodyRotation = true;
            lockRotation = true;

            this.f_21344_.m_26573_();
            this.m_20256_(Vec3.f_82478_);

            double currentX = this.m_20185_();
            double currentZ = this.m_20189_();
            // A fresh ground scan makes the climb target ground + 15 at this X and Z.
            updateGroundLevel();

            if (groundLevel != Double.MIN_VALUE) {
                skill3TargetPosition = new Vec3(currentX, groundLevel + 15.0, currentZ);
            } else {
                // Without ground, the target is the current Y, so the climb ends on the next
                // server update.
                skill3TargetPosition = new Vec3(currentX, this.m_20186_(), currentZ);
            }

            skill3Flying = true;
            this.m_20242_(true);
            // Once the field is set, later tryStartSkill3 calls fail on the field check.
            skill3Used = true;

            this.f_19804_.m_135381_(SKILL_3_USED, true);
            this.f_19804_.m_135381_(SKILL_3_FLYING, true);
            this.f_19804_.m_135381_(USING_SKILL_3, true);

            this.m_9236_().m_7605_(this, (byte) 9);

            return true;
        }

        return false;
    }

    /**
     * 更新第3个技能的飞行动画
     */
    private void updateSkill3Flight() {
        // Runs from m_8119_ on both sides during the climb. It moves straight up or down by at
        // most 0.5 per call without overshooting, and stops adjusting within 0.1 of the target.
        if (!skill3Flying || skill3TargetPosition == null) return;

        this.f_21344_.m_26573_();
        this.m_20256_(Vec3.f_82478_);

        double currentX = this.m_20185_();
        double currentZ = this.m_20189_();
        double targetY = skill3TargetPosition.f_82480_;

        double currentY = this.m_20186_();
        if (Math.abs(currentY - targetY) > 0.1) {
            double newY;
            if (currentY < targetY) {
                newY = Math.min(currentY + SKILL_3_ASCENT_SPEED, targetY);
            } else {
                newY = Math.max(currentY - SKILL_3_ASCENT_SPEED, targetY);
            }
            this.m_6034_(currentX, newY, currentZ);
            // f_19854_ and f_19856_ are set to the unchanged X and Z after each vertical step.
            this.f_19854_ = currentX;
            this.f_19856_ = currentZ;
            this.m_20334_(0, 0, 0);
        }
    }

    /**
     * 开始第3个技能的固定动画
     */
    private void startSkill3Fixed() {
        // Starts the 440-update fixed phase. SKILL_3_TICKS is set to match, and event 10 takes the
        // client out of the climb.
        skill3Flying = false;
        skill3Duration = 440;
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        this.f_21344_.m_26573_();

        this.f_19804_.m_135381_(SKILL_3_FLYING, false);
        this.f_19804_.m_135381_(SKILL_3_TICKS, 440);

        this.m_9236_().m_7605_(this, (byte) 10);
    }

    /**
     * 执行第3个技能的触发效果
     */
    private void performSkill3Trigger() {
        if (!this.m_9236_().f_46443_) {
            // Searches a box reaching 50 blocks out horizontally and 25 vertically around the
            // boss, 100 × 50 × 100 in all.
            AABB searchBox = new AABB(
                    this.m_20185_() - 50, this.m_20186_() - 25, this.m_20189_() - 50,
                    this.m_20185_() + 50, this.m_20186_() + 25, this.m_20189_() + 50
            );

            List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, searchBox, entity ->
                    entity != this && entity.m_6084_() && (!(entity instanceof Player) || !((Player) entity).m_7500_())
            );

            if (!targets.isEmpty()) {
                // Shuffling before taking the first 10 picks up to 10 random targets; with 10 or
                // fewer, all of them are linked. The sublist is a view of the shuffled list.
                Collections.shuffle(targets);
                List<LivingEntity> selectedTargets = targets.size() > 10 ? targets.subList(0, 10) : targets;

                // The event carries the boss, the chosen list and 400, and is posted on the Forge
                // bus.
                LinkBeamEvent event = new LinkBeamEvent(this, selectedTargets, 400);
                MinecraftForge.EVENT_BUS.post(event);
            }
        }
    }

    /**
     * 生成UAV实体并隐藏BOSS的机翼部分
     */
    private void spawnUAVsAndHideBones() {
        if (this.m_9236_().f_46443_) return;

        // Because UAV_SPAWNED is saved, this acts once for the entity, and a reload does not spawn
        // a second pair.
        if (this.f_19804_.m_135370_(UAV_SPAWNED)) return;

        float yaw = this.m_146908_();
        float radYaw = (float) Math.toRadians(yaw);

        // Forward and right vectors come from the body yaw. At yaw 0, forward is (0, −1) and right
        // is (1, 0), so the right UAV starts 3.5 blocks toward +X, the left one 3.5 toward −X, and
        // both 6.5 above.
        double forwardX = -Math.sin(radYaw);
        double forwardZ = -Math.cos(radYaw);

        double rightX = Math.cos(radYaw);
        double rightZ = -Math.sin(radYaw);

        double leftX = -rightX;
        double leftZ = -rightZ;

        double uavDistance = 3.5;
        double uavHeight = 6.5;   // UAV 在 boss 上方的高度
        double offsetFront = 0.0; // 可适当调整前后位置

        Vec3 rightPos = new Vec3(rightX * uavDistance + forwardX * offsetFront,
                uavHeight,
                rightZ * uavDistance + forwardZ * offsetFront);

        Vec3 leftPos = new Vec3(leftX * uavDistance + forwardX * offsetFront,
                uavHeight,
                leftZ * uavDistance + forwardZ * offsetFront);

        Vec3 spawnRightPos = this.m_20182_().m_82549_(rightPos);
        Vec3 spawnLeftPos = this.m_20182_().m_82549_(leftPos);

        // 避免超出世界最大高度
        spawnRightPos = new Vec3(spawnRightPos.f_82479_, Math.min(spawnRightPos.f_82480_, this.m_9236_().m_151558_() - 2), spawnRightPos.f_82481_);
        // Both spawn heights are capped 2 below m_151558_().
        spawnLeftPos = new Vec3(spawnLeftPos.f_82479_, Math.min(spawnLeftPos.f_82480_, this.m_9236_().m_151558_() - 2), spawnLeftPos.f_82481_);

        // 生成右侧UAV
        MurderUavEntity uav1 = (EntityRegister.MURDER_UAV.get()).m_20615_(this.m_9236_());
        // A null from m_20615_ skips that side without affecting the other.
        if (uav1 != null) {
            uav1.m_6034_(spawnRightPos.f_82479_, spawnRightPos.f_82480_, spawnRightPos.f_82481_);
            uav1.m_146922_(yaw);
            uav1.m_6710_(this.m_5448_());
            uav1.setSummoner(this);
            this.m_9236_().m_7967_(uav1);
        }

        // 生成左侧UAV
        MurderUavEntity uav2 = (EntityRegister.MURDER_UAV.get()).m_20615_(this.m_9236_());
        if (uav2 != null) {
            uav2.m_6034_(spawnLeftPos.f_82479_, spawnLeftPos.f_82480_, spawnLeftPos.f_82481_);
            uav2.m_146922_(yaw);
            uav2.m_6710_(this.m_5448_());
            uav2.setSummoner(this);
            this.m_9236_().m_7967_(uav2);
        }

        // Swarm level and direction are reset to 0 and 1 before the spawn flag is set.
        this.f_19804_.m_135381_(UAV_SWARM_LEVEL, 0);
        this.f_19804_.m_135381_(UAV_SWARM_DIRECTION, 1);

        this.f_19804_.m_135381_(UAV_SPAWNED, true);

        // 触发隐藏机翼骨骼
        this.f_19804_.m_135381_(HIDE_UAV_BONES, true);

        this.m_9236_().m_7605_(this, (byte) 12); // 通知客户端隐藏骨骼
    }

    /**
     * 完成第3个技能
     */
    private void finishSkill3() {
        // Ends skill 3 with the eternal flag off, a 72000 cooldown, the flags cleared and event 11
        // sent. The lock is released before the UAVs spawn, all within one server update, since
        // start attempts run only in a different branch of tickServer.
        lockHeadRotation = false;
        lockBodyRotation = false;
        lockRotation = false;
        skill3Flying = false;
        this.m_20242_(true);

        // 强制解除永恒状态
        if (this instanceof EternalEntity) {
            ((EternalEntity) this).lwmod$setEternal(false);
        }

        skill3Cooldown = SKILL_3_COOLDOWN;

        this.f_19804_.m_135381_(USING_SKILL_3, false);
        this.f_19804_.m_135381_(SKILL_3_TICKS, 0);
        this.f_19804_.m_135381_(SKILL_3_FLYING, false);

        this.m_9236_().m_7605_(this, (byte) 11);

        releaseSkillLock();

        spawnUAVsAndHideBones();
    }

    /**
     * 强制结束当前的盾效果
     */
    private void forceEndCurrentShield() {
        // Runs only on the server. It ends the shield two ways: by posting ShieldDeactivateEvent
        // and by calling ShieldEventHandler.forceDeactivateShield with this entity's m_20148_().
        if (this.m_9236_().f_46443_) return;
        // 直接触发盾解除逻辑
        MinecraftForge.EVENT_BUS.post(new ShieldDeactivateEvent(this));
        ShieldEventHandler.forceDeactivateShield(this.m_20148_());
    }

    /**
     * 计算到目标位置的角度
     */
    private float[] calculateRotationsToTarget(Vec3 targetPos) {
        // Yaw uses the same atan2 − 90 convention as the head and body code, keeping the current
        // yaw when the target is within 0.001 on both axes. Pitch here is positive for a target
        // above, the opposite sign of the head pitch, and is measured from m_20188_().
        double dx = targetPos.f_82479_ - this.m_20185_();
        double dz = targetPos.f_82481_ - this.m_20189_();
        double dy = targetPos.f_82480_ - this.m_20188_();

        float yaw;
        float pitch;

        if (Math.abs(dx) < 0.001 && Math.abs(dz) < 0.001) {
            yaw = this.m_146908_();
        } else {
            yaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;
        }

        double distanceHorizontal = Math.sqrt(dx * dx + dz * dz);
        if (distanceHorizontal < 0.001) {
            pitch = 0.0f;
        } else {
            pitch = (float)(Math.atan2(dy, distanceHorizontal) * (180 / Math.PI));
            pitch = Mth.m_14036_(pitch, -90.0f, 90.0f);
        }

        return new float[]{yaw, pitch};
    }

    /**
     * 执行激光攻击
     */
    private void performLaserAttack() {
        // Acts only on the server and only with a live captured target. The beam starts m_20206_()
        // + 3 above the boss's position and points at the target's position.
        if (targetEntity == null || !targetEntity.m_6084_() || this.m_9236_().f_46443_) {
            return;
        }

        Vec3 targetCurrentPos = targetEntity.m_20182_();

        if (Double.isNaN(targetCurrentPos.f_82479_) || Double.isNaN(targetCurrentPos.f_82480_) || Double.isNaN(targetCurrentPos.f_82481_)) {
            return;
        }

        Vec3 startPos = this.m_20182_().m_82520_(0, this.m_20206_() + 3.0, 0);

        Vec3 direction = targetCurrentPos.m_82546_(startPos).m_82541_();

        // Any NaN in the target position or in the normalised direction cancels the shot without
        // notice, and with it the sound and the recoil.
        if (Double.isNaN(direction.f_82479_) || Double.isNaN(direction.f_82480_) || Double.isNaN(direction.f_82481_)) {
            return;
        }

        // After posting, the launch sound plays at the beam start and recoil begins in the
        // direction opposite the beam.
        LaserAttackEvent event = new LaserAttackEvent(this, startPos, direction, 500.0, 3.0, 100);
        MinecraftForge.EVENT_BUS.post(event);

        playBossSoundForNearbyPlayers(SoundInit.MURDER_GOD_LAUNCH.get(), startPos, 1.0F, 1.0F);

        startRecoil(direction);
    }

    /**
     * Plays the sound separately to each player in the level within 100 blocks of soundPos, with
     * baseVolume multiplied by the clamped distance factor.
     */
    private void playBossSoundForNearbyPlayers(SoundEvent soundEvent, Vec3 soundPos, float baseVolume, float pitch) {
        for (Player player : this.m_9236_().m_6907_()) {
            double distance = Math.sqrt(player.m_20238_(soundPos));
            if (distance > BOSS_SOUND_RANGE) continue;

            float distanceVolume = (float) Mth.m_14008_(BOSS_SOUND_VOLUME_DISTANCE / Math.max(8.0D, distance), 0.75D, BOSS_SOUND_MAX_VOLUME);
            float finalVolume = baseVolume * distanceVolume;
            player.m_6330_(soundEvent, SoundSource.HOSTILE, finalVolume, pitch);
        }
    }

    /**
     * Runs only during the charge phase, while more than 55 updates remain. It nudges the boss out
     * to 16 blocks and up to 10 above ground by 0.18 per update, and also drives the charge sound.
     */
    private void tickSkillChargeAdjustment() {
        if (!isUsingSkill()) return;
        if (skillDuration <= 55) return; // 尽量避免和发射阶段冲突

        double newX = this.m_20185_();
        double newY = this.m_20186_();
        double newZ = this.m_20189_();
        // During skill 1 this is the value scanned in startSkill, since updateFlight and
        // handleFalling, which rescan, do not run during skills.
        double groundTop = groundLevel;

        // 1) 保持离追踪目标至少16格水平距离 - 只在距离小于16时才调整位置
        if (targetEntity != null && targetEntity.m_6084_()) {
            double dx = this.m_20185_() - targetEntity.m_20185_();
            double dz = this.m_20189_() - targetEntity.m_20189_();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            if (horizontalDistance < SKILL_MIN_HORIZONTAL_DISTANCE) {
                if (horizontalDistance > 0.1) {
                    // Pushes straight away from the target by 0.18: a boss 8 blocks east moves to
                    // 8.18 east. Within 0.1 blocks the direction is random.
                    double scale = SKILL_ADJUST_STEP / horizontalDistance;
                    newX += dx * scale;
                    newZ += dz * scale;
                } else {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                    newX += Math.cos(angle) * SKILL_ADJUST_STEP;
                    newZ += Math.sin(angle) * SKILL_ADJUST_STEP;
                }
            }
        }

        // The sound is advanced before the movement checks, so an early return for no movement or
        // a blocked box does not skip it.
        tickChargeUpSound();

        // 3) 保持贴地或悬浮至少10格
        if (!Double.isNaN(groundTop) && groundTop != Double.MIN_VALUE) {
            double minHeight = groundTop + SKILL_MIN_HEIGHT_ABOVE_GROUND;
            if (newY < minHeight) {
                // Rises by at most 0.18 per update and never past ground + 10 in one step.
                newY = Math.min(minHeight, newY + SKILL_ADJUST_STEP);
            }
        }

        // With no change, neither the collision test nor the position set takes place.
        if (newX == this.m_20185_() && newY == this.m_20186_() && newZ == this.m_20189_()) {
            return;
        }

        // 用 AABB 判定避免卡墙
        AABB box = this.m_20191_().m_82386_(newX - this.m_20185_(), newY - this.m_20186_(), newZ - this.m_20189_());
        // If the moved box fails m_45756_, the whole step is dropped, horizontal and vertical
        // together.
        if (!this.m_9236_().m_45756_(this, box)) {
            return;
        }

        // Y is kept between m_141937_() + 1 and m_151558_() − 2.
        newY = Mth.m_14008_(newY, this.m_9236_().m_141937_() + 1, this.m_9236_().m_151558_() - 2);
        this.m_6034_(newX, newY, newZ);
    }

    private void tickChargeUpSound() {
        // Silent once 75 or fewer updates remain. Starting from 165, it plays at 165, 161, …, 77,
        // which is 23 times in all.
        if (skillDuration <= 20 + 55) {
            skillSoundTimer = 0;
            return;
        }

        if (skillSoundTimer > 0) {
            skillSoundTimer--;
            return;
        }

        // 倒计时到 0 后再等一轮，即每 CHARGE_SOUND_INTERVAL tick 播放一次
        skillSoundTimer = CHARGE_SOUND_INTERVAL - 1;
        playBossSoundForNearbyPlayers(SoundInit.MURDER_GOD_CHARGE.get(), this.m_20182_(), CHARGE_SOUND_VOLUME, chargeUpPitch());
    }

    private float chargeUpPitch() {
        // Progress runs from the first charge sound to the last. At 165 remaining, elapsed is 91 −
        // 90 + 3 = 4, so the pitch is about 0.66; at 77, elapsed is 92, clamped to progress 1, so
        // the pitch is 2.0.
        int chargeSoundDuration = 166 - 55 - 20; // from entering charging phase to firing
        int elapsed = chargeSoundDuration - (skillDuration - 55 - 20) + 3;
        float progress = Mth.m_14036_(elapsed / (float) chargeSoundDuration, 0.0F, 1.0F);
        return Mth.m_14179_(progress, CHARGE_SOUND_PITCH_START, CHARGE_SOUND_PITCH_END);
    }

    /**
     * 启动发射后退
     */
    private void startRecoil(Vec3 laserDirection) {
        // Ignores a null or near-zero direction. Otherwise it stores the reversed unit direction,
        // the full RECOIL_DURATION and the starting speed of 1.0.
        if (laserDirection == null || laserDirection.m_82556_() < 1.0e-6D) return;

        recoilDirection = laserDirection.m_82541_().m_82490_(-1.0D);
        recoilTicks = RECOIL_DURATION;
        // 初速度使几何衰减的总位移约为 RECOIL_DISTANCE
        recoilSpeed = RECOIL_DISTANCE * (1.0 - RECOIL_DECAY);
    }

    private void tickRecoil() {
        if (recoilTicks <= 0 || recoilDirection == null) return;

        // Ticks are spent before the speed test, so the number of steps is bounded by both
        // RECOIL_DURATION and the speed floor.
        recoilTicks--;
        if (recoilSpeed < RECOIL_MIN_SPEED) {
            recoilTicks = 0;
            recoilDirection = null;
            return;
        }

        Vec3 step = recoilDirection.m_82490_(recoilSpeed);

        // 检查路径是否被阻挡
        AABB box = this.m_20191_().m_82386_(step.f_82479_, step.f_82480_, step.f_82481_).m_82406_(0.05);
        // The tested box is the bounding box shifted by the step and grown by 0.05. If it fails
        // m_45756_, the recoil ends for good rather than sliding along the obstacle.
        if (!this.m_9236_().m_45756_(this, box)) {
            recoilTicks = 0;
            recoilDirection = null;
            return;
        }

        double newX = this.m_20185_() + step.f_82479_;
        // Only Y is clamped to the level's range; X and Z follow the step unchanged.
        double newY = Mth.m_14008_(this.m_20186_() + step.f_82480_, this.m_9236_().m_141937_() + 1, this.m_9236_().m_151558_() - 2);
        double newZ = this.m_20189_() + step.f_82481_;

        this.m_6034_(newX, newY, newZ);

        // Decay is applied after moving, so the first step uses the full 1.0.
        recoilSpeed *= RECOIL_DECAY;
    }

    // ========== 重写方法，确保锁定时不受外部影响 ==========

    @Override
    public void m_146922_(float yaw) {
        // 锁定或技能期间忽略设置偏航角
        if (!lockRotation && !isAnySkillActive()) {
            // Reaches super only when lockRotation is false and no skill flag is set. During
            // skills, code that needs to turn the boss writes f_20883_ and f_20885_ directly.
            super.m_146922_(yaw);
        } else if (isUsingSkill()) {
        }
    }

    @Override
    public void m_146926_(float pitch) {
        // 如果已锁定，不允许设置俯仰角
        if (!lockRotation && !isAnySkillActive()) {
            super.m_146926_(pitch);
        }
    }

    @Override
    public void m_5616_(float headYaw) {
        // 如果已锁定，不允许设置头部旋转
        if (!lockRotation && !isAnySkillActive()) {
            // Direct writes to f_20885_ elsewhere in the class bypass this gate.
            super.m_5616_(headYaw);
        }
    }

    @Override
    public void m_8107_() {
        // After super runs, the skill 2 animation and the skill 3 fixed phase zero velocity and
        // pin f_20883_ and f_20885_ to the current yaw, undoing anything super changed in those
        // phases.
        super.m_8107_();
        if (isUsingSkill2() && !isLanding()) {
            // 使用Y体角作为固定参考，确保不会转身
            float skillYaw = this.m_146908_();
            this.m_20256_(Vec3.f_82478_);

            // 强制所有朝向保持在固定角度
            this.m_146922_(skillYaw);
            this.f_20883_ = skillYaw;
            this.f_20885_ = skillYaw;
            this.m_146926_(0.0f); // 固定俯仰，禁止点头
        }
        if (isUsingSkill3() && !skill3Flying) {
            // 使用Y体角作为固定参考，确保不会转身
            float skillYaw = this.m_146908_();
            this.m_20256_(Vec3.f_82478_);

            // 强制所有朝向保持在固定角度
            this.m_146922_(skillYaw);
            this.f_20883_ = skillYaw;
            this.f_20885_ = skillYaw;
            this.m_146926_(0.0f); // 固定俯仰，禁止点头
        }
    }

    /**
     * Handles the byte ids this class sends with m_7605_: 4 starts skill 1; 5, 6 and 8 mark skill
     * 2's landing, animation and end; 9, 10 and 11 mark skill 3's climb, fixed phase and end; 12
     * hides the UAV bones. Other ids go to super.
     */
    @Override
    public void m_7822_(byte id) {
        // 客户端事件处理
        if (id == 4) {
            // 技能开始事件 - 立即锁定旋转，统一使用 Yaw/Pitch 插值
            lockRotation = true;
            lockHeadRotation = true;
            lockBodyRotation = false;

            currentHeadYaw = 0.0f;
            currentHeadPitch = 0.0f;

            this.f_20885_ = this.f_20883_;
            this.m_146926_(0.0f);

            skillStartYaw = this.f_19804_.m_135370_(START_YAW);

            // 目标角度由服务器同步的 CURRENT_TARGET_YAW/PITCH 决定。
            targetYaw = this.f_19804_.m_135370_(CURRENT_TARGET_YAW);
            targetPitch = this.f_19804_.m_135370_(CURRENT_TARGET_PITCH);
            lastClientTargetYaw = targetYaw;
            lastClientTargetPitch = targetPitch;

            currentYaw = skillStartYaw;
            currentPitch = this.m_146909_();
            rotationProgress = 0.0f;

            // 初始化技能页面独立的身体角度
            currentSkillBodyYaw = this.m_146908_();
            // Unlike the m_7350_ path, the wanted body yaw is taken from SKILL_TARGET_BODY_YAW
            // rather than from the current yaw.
            skillTargetBodyYaw = this.f_19804_.m_135370_(SKILL_TARGET_BODY_YAW);

        } else if (id == 5) {
            // 第二个技能开始
            lockRotation = true;
            lockHeadRotation = true;
            lockBodyRotation = true;
            currentHeadYaw = 0.0f;
            currentHeadPitch = 0.0f;
            this.f_20885_ = this.f_20883_;
            this.m_146926_(0.0f);
            this.isLanding = true;
            this.m_20242_(false);
        } else if (id == 6) {
            // 停止下降，开始动画
            this.isLanding = false;
            lockRotation = true;
            lockHeadRotation = true;
            lockBodyRotation = true;
            this.m_20242_(true);
        } else if (id == 7) {
            // 第二个技能完成
        } else if (id == 8) {
            // 第二个技能动画完成
            lockRotation = false;
            lockHeadRotation = false;
            lockBodyRotation = false;
            this.isLanding = false;
            this.m_20242_(true);
        } else if (id == 9) {
            // 第3个技能开始
            lockRotation = true;
            lockHeadRotation = true;
            lockBodyRotation = true;
            currentHeadYaw = 0.0f;
            currentHeadPitch = 0.0f;
            this.f_20885_ = this.f_20883_;
            this.m_146926_(0.0f);
            this.skill3Flying = true;
            this.m_20242_(true);
        } else if (id == 10) {
            // 第3个技能飞行结束，开始固定动画
            skill3Flying = false;
            lockRotation = true;
            lockHeadRotation = true;
            lockBodyRotation = true;
            this.m_20242_(true);
        } else if (id == 11) {
            // 第3个技能完成
            lockRotation = false;
            lockHeadRotation = false;
            lockBodyRotation = false;
            skill3Flying = false;
            this.m_20242_(true);
        } else if (id == 12) {
            // 隐藏UAV骨骼事件
            this.f_19804_.m_135381_(HIDE_UAV_BONES, true);
        } else {
            super.m_7822_(id);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller blends over 5 updates between animations chosen from the synced
        // flags; the shake controller loops shake the whole time with no blending.
        controllers.add(new AnimationController<>(this, "main_controller", 5, this::mainAnimationPredicate));
        controllers.add(new AnimationController<>(this, "shake_controller", 0, this::shakeAnimationPredicate));
    }

    private <E extends MurderGodEntity> PlayState mainAnimationPredicate(AnimationState<E> event) {
        // Precedence follows tickServer's checks: skill 3, then 2, then 1, then move or idle. Each
        // skill picks its animation from its phase flag.
        if (this.f_19804_.m_135370_(USING_SKILL_3)) {
            if (this.f_19804_.m_135370_(SKILL_3_FLYING)) {
                event.getController().setAnimation(RawAnimation.begin().then("move", Animation.LoopType.LOOP));
            } else {
                event.getController().setAnimation(RawAnimation.begin().then("skill_3", Animation.LoopType.PLAY_ONCE));
            }
            return PlayState.CONTINUE;
        }

        if (this.f_19804_.m_135370_(USING_SKILL_2)) {
            if (this.f_19804_.m_135370_(IS_LANDING)) {
                event.getController().setAnimation(RawAnimation.begin().then("move", Animation.LoopType.LOOP));
            } else {
                event.getController().setAnimation(RawAnimation.begin().then("skill_2", Animation.LoopType.PLAY_ONCE));
            }
            return PlayState.CONTINUE;
        }

        if (this.f_19804_.m_135370_(USING_SKILL)) {
            event.getController().setAnimation(RawAnimation.begin().then("skill_1", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }

        // isFlying only asks whether a live target exists with no skill or lock, so move plays
        // while the boss is engaging and idle otherwise, whatever its actual speed.
        if (this.isFlying()) {
            event.getController().setAnimation(RawAnimation.begin().then("move", Animation.LoopType.LOOP));
        } else {
            event.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        }

        return PlayState.CONTINUE;
    }

    private <E extends MurderGodEntity> PlayState shakeAnimationPredicate(AnimationState<E> event) {
        event.getController().setAnimation(RawAnimation.begin().then("shake", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    private boolean isFlying() {
        LivingEntity target = m_5448_();
        return target != null && target.m_6084_() && !isAnySkillActive() && !isSkillLocked();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // Getter方法
    public boolean isUsingSkill() {
        return this.f_19804_.m_135370_(USING_SKILL);
    }

    public boolean isUsingSkill2() {
        return this.f_19804_.m_135370_(USING_SKILL_2);
    }

    public boolean isLanding() {
        return this.f_19804_.m_135370_(IS_LANDING);
    }

    public boolean isUsingSkill3() {
        return this.f_19804_.m_135370_(USING_SKILL_3);
    }

    public boolean isSkill3Used() {
        return this.f_19804_.m_135370_(SKILL_3_USED);
    }

    public boolean isSkill3Flying() {
        return this.f_19804_.m_135370_(SKILL_3_FLYING);
    }

    public boolean shouldHideUAVBones() {
        return this.f_19804_.m_135370_(HIDE_UAV_BONES);
    }

    public int getUavSwarmLevel() {
        return this.f_19804_.m_135370_(UAV_SWARM_LEVEL);
    }

    public void setUavSwarmLevel(int level) {
        // Stored bounded by Mth.m_14045_ to 0 and 3; loading applies the same bounds.
        this.f_19804_.m_135381_(UAV_SWARM_LEVEL, Mth.m_14045_(level, 0, 3));
    }

    public int getUavSwarmDirection() {
        // Any stored value maps to 1 or −1, with zero counting as 1.
        return this.f_19804_.m_135370_(UAV_SWARM_DIRECTION) >= 0 ? 1 : -1;
    }

    public void setUavSwarmDirection(int direction) {
        this.f_19804_.m_135381_(UAV_SWARM_DIRECTION, direction >= 0 ? 1 : -1);
    }

    public int getUavSwarmDirectionFor(boolean follower) {
        int base = getUavSwarmDirection();
        // A follower gets the opposite sense of the stored direction.
        return follower ? -base : base;
    }

    public int getSkillTicks() {
        return this.f_19804_.m_135370_(SKILL_TICKS);
    }

    /**
     * The body never calls super, because both the skill 3 case and the fall-through return, so
     * this push is ignored at all times.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
        // 不受击退影响
        if (isUsingSkill3()) return;
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // 仅在服务端寻路进行中且非第3个技能期间接受推力
        if (!this.m_9236_().f_46443_ && this.f_21344_.m_26572_() && !isUsingSkill3()) {
            super.m_5997_(x, y, z);
        }
    }

    /**
     * Both paths return without calling super, so no entity's collision reaches the default
     * handling.
     */
    @Override
    public void m_7334_(Entity entity) {
        // 不被实体碰撞推动
        if (entity == this.m_5448_()) return;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 第3个技能期间免疫伤害
        if (isUsingSkill3()) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves cooldowns, durations, phase flags, the climb target, and the synced lock and UAV
        // values. m_7378_ reads them back but then cancels any skill that was running.
        super.m_7380_(tag);
        tag.m_128405_("SkillCooldown", skillCooldown);
        tag.m_128405_("SkillDuration", skillDuration);
        tag.m_128379_("LockRotation", lockRotation);
        tag.m_128379_("LockHeadRotation", lockHeadRotation);
        tag.m_128379_("LockBodyRotation", lockBodyRotation);

        tag.m_128405_("Skill2Cooldown", skill2Cooldown);
        tag.m_128405_("Skill2Duration", skill2Duration);
        tag.m_128379_("IsLanding", isLanding);

        tag.m_128405_("Skill3Cooldown", skill3Cooldown);
        tag.m_128405_("Skill3Duration", skill3Duration);
        tag.m_128379_("Skill3Used", skill3Used);
        tag.m_128379_("Skill3Flying", skill3Flying);
        // The climb target is written only when present; loading checks the X key alone before
        // reading all three.
        if (skill3TargetPosition != null) {
            tag.m_128347_("Skill3TargetX", skill3TargetPosition.f_82479_);
            tag.m_128347_("Skill3TargetY", skill3TargetPosition.f_82480_);
            tag.m_128347_("Skill3TargetZ", skill3TargetPosition.f_82481_);
        }

        tag.m_128379_("SkillLock", this.f_19804_.m_135370_(SKILL_LOCK));
        tag.m_128405_("SkillLockType", this.f_19804_.m_135370_(SKILL_LOCK_TYPE));
        tag.m_128379_("UAVSpawned", this.f_19804_.m_135370_(UAV_SPAWNED));
        tag.m_128379_("HideUAVBones", this.f_19804_.m_135370_(HIDE_UAV_BONES));
        tag.m_128405_("UavSwarmLevel", this.f_19804_.m_135370_(UAV_SWARM_LEVEL));
        tag.m_128405_("UavSwarmDirection", this.f_19804_.m_135370_(UAV_SWARM_DIRECTION));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Cooldowns, the skill3Used field and the UAV state survive a reload. The reset block
        // below clears all running-skill state, so a cast interrupted by saving is dropped and
        // skill 3 is not retried.
        skillCooldown = tag.m_128451_("SkillCooldown");
        skillDuration = tag.m_128451_("SkillDuration");
        lockRotation = tag.m_128471_("LockRotation");
        lockHeadRotation = tag.m_128471_("LockHeadRotation");
        lockBodyRotation = tag.m_128471_("LockBodyRotation");

        skill2Cooldown = tag.m_128451_("Skill2Cooldown");
        skill2Duration = tag.m_128451_("Skill2Duration");
        isLanding = tag.m_128471_("IsLanding");

        skill3Cooldown = tag.m_128451_("Skill3Cooldown");
        skill3Duration = tag.m_128451_("Skill3Duration");
        skill3Used = tag.m_128471_("Skill3Used");
        skill3Flying = tag.m_128471_("Skill3Flying");
        if (tag.m_128441_("Skill3TargetX")) {
            double x = tag.m_128459_("Skill3TargetX");
            double y = tag.m_128459_("Skill3TargetY");
            double z = tag.m_128459_("Skill3TargetZ");
            skill3TargetPosition = new Vec3(x, y, z);
        }

        // The saved lock is restored here and then released further down in the same call, so a
        // loaded entity always starts unlocked.
        if (tag.m_128441_("SkillLock")) {
            this.f_19804_.m_135381_(SKILL_LOCK, tag.m_128471_("SkillLock"));
        }
        if (tag.m_128441_("SkillLockType")) {
            this.f_19804_.m_135381_(SKILL_LOCK_TYPE, tag.m_128451_("SkillLockType"));
        }
        if (tag.m_128441_("UAVSpawned")) {
            this.f_19804_.m_135381_(UAV_SPAWNED, tag.m_128471_("UAVSpawned"));
        }
        if (tag.m_128441_("HideUAVBones")) {
            this.f_19804_.m_135381_(HIDE_UAV_BONES, tag.m_128471_("HideUAVBones"));
        }
        if (tag.m_128441_("UavSwarmLevel")) {
            this.f_19804_.m_135381_(UAV_SWARM_LEVEL, Mth.m_14045_(tag.m_128451_("UavSwarmLevel"), 0, 3));
        }
        if (tag.m_128441_("UavSwarmDirection")) {
            this.f_19804_.m_135381_(UAV_SWARM_DIRECTION, tag.m_128451_("UavSwarmDirection") >= 0 ? 1 : -1);
        }

        // 存档加载时解除永恒状态
        if (this instanceof EternalEntity && ((EternalEntity) this).lwmod$isEternal()) {
            ((EternalEntity) this).lwmod$setEternal(false);
        }

        // 重置技能状态
        lockRotation = false;
        // All skill flags and durations return to zero and m_20242_ is turned back on, matching
        // the state outside any skill.
        lockHeadRotation = false;
        lockBodyRotation = false;
        isLanding = false;
        skill3Flying = false;
        skillDuration = 0;
        skill2Duration = 0;
        skill3Duration = 0;
        landingTimer = 0;
        skillPositionUpdateCooldown = 0;

        // 重置发射后退
        recoilTicks = 0;
        recoilDirection = null;
        recoilSpeed = 0.0;

        this.f_19804_.m_135381_(USING_SKILL, false);
        this.f_19804_.m_135381_(USING_SKILL_2, false);
        this.f_19804_.m_135381_(USING_SKILL_3, false);
        this.f_19804_.m_135381_(SKILL_TICKS, 0);
        this.f_19804_.m_135381_(SKILL_2_TICKS, 0);
        this.f_19804_.m_135381_(SKILL_3_TICKS, 0);
        this.f_19804_.m_135381_(IS_LANDING, false);
        this.f_19804_.m_135381_(SKILL_3_FLYING, false);
        this.m_20242_(true);
        // Navigation is stopped, and the captured target and both stations are dropped, since the
        // skills that used them no longer run.
        this.f_21344_.m_26573_();
        targetEntity = null;
        skillTargetPosition = null;
        skill3TargetPosition = null;
        releaseSkillLock();

        // 重置角度
        currentBodyYaw = this.m_146908_();
        // Every angle field restarts from the loaded yaw, so smoothing begins without a jump.
        targetBodyYaw = currentBodyYaw;
        currentSkillBodyYaw = currentBodyYaw;
        skillTargetBodyYaw = currentBodyYaw;
        currentHeadYaw = 0.0f;
        currentHeadPitch = 0.0f;
        targetHeadYaw = 0.0f;
        targetHeadPitch = 0.0f;
    }

    /**
     * Returns a fixed 60, as m_8132_ below also does.
     */
    public int m_8085_() {
        return 60;
    }

    @Override
    public int m_8132_() {
        return 60;
    }

    /**
     * Always true, for any distance.
     */
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    public void m_6842_(boolean invisible) {
        // Whatever argument arrives, super receives false.
        super.m_6842_(false);
    }

    /**
     * Always false, as is m_6785_ below.
     */
    public boolean m_20177_(Player player) {
        return false;
    }

    public boolean m_6785_(double distanceToPlayer) {
        return false;
    }

    /**
     * Always false, ignoring fallDistance, multiplier and source, and super is never called.
     */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void m_20254_(int seconds) {
        // Forwards to m_7311_(0), and that override passes 0 to super whatever value arrives, so
        // both inputs are discarded.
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
        // super runs first, and the value is then forced back to 0 through m_7311_.
        super.m_20095_();
        this.m_7311_(0);
    }

    @Override
    public int m_20094_() {
        // Always 0.
        return 0;
    }
}
