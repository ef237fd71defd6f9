/*
 * Drives a boss monster whose per-update method m_8119_ does nearly all of the work. Each call
 * counts down many independent cooldowns, summons and prunes minions, spawns QueenShadowEntity
 * copies, runs two timed skills and a field that can trap the target, starts random melee attacks
 * and a tail whip, and emits client particles. Server logic keeps its state in plain fields, while
 * attackPredicate and the client particle code read EntityDataAccessor values that the server
 * writes alongside those fields. Incoming damage enters the m_6469_ override, which floors health
 * at 10 once and can pass the hit to handleSkillDamageShare or to the first QueenShadowEntity
 * before the base class sees it. Summoned entities report their deaths through the on*Died
 * callbacks, and periodic update* sweeps drop references that fail m_6084_, so a tracking list can
 * lose an entry by either route.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Phase-two boss. Counters in plain fields are kept separately on each side. Values the client
 * needs go through the synced accessors below or through the set* helpers.
 *
 * Monster that holds its target inside a vertical cylinder around itself (radius cylinderRadius,
 * height cylinderHeight) and keeps references to the ghost, fires, tree and shadows it summons, so
 * it can tell when it has no minions left.
 *
 * Second-phase entity. It keeps an attack state and a disengaged flag in synced data, tracks
 * living entities inside a vertical cylinder around itself, and spawns particles for the field,
 * for its target and for each attack state.
 *
 * Phase-two boss whose incoming damage can go elsewhere: to a trapped target, to the first shadow,
 * or split among entities in the field, before the queen's own health is touched.
 */
public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    /**
     * Per-instance GeckoLib animation cache, created with this entity as its owner and handed back
     * unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * Looping clips chosen by predicate on the base controller. Despite its field name,
     * IDLE_ANIMATION plays the "dive_3" clip, and predicate uses it whenever no skill runs and the
     * entity is not moving.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("dive_3");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move_3");
    /**
     * One-shot attack clips for indices 0 to 13. attackPredicate maps ATTACK_STATE to these
     * constants and triggerAttack maps the attack type to the matching triggerable names. Both
     * switches, registerControllers and generateAttackParticles must keep the same index order, or
     * the clip a client plays no longer matches the effects the server applies for that index.
     */
    private static final RawAnimation ATTACK_3_1 = RawAnimation.begin().thenPlay("attack_3_1");
    private static final RawAnimation ATTACK_3_2 = RawAnimation.begin().thenPlay("attack_3_2");
    private static final RawAnimation ATTACK_3_3 = RawAnimation.begin().thenPlay("attack_3_3");
    private static final RawAnimation ATTACK_3_4 = RawAnimation.begin().thenPlay("attack_3_4");
    private static final RawAnimation ATTACK_3_5 = RawAnimation.begin().thenPlay("attack_3_5");
    private static final RawAnimation ATTACK_3_6 = RawAnimation.begin().thenPlay("attack_3_6");
    private static final RawAnimation ATTACK_3_16 = RawAnimation.begin().thenPlay("attack_3_16");
    private static final RawAnimation ATTACK_3_24 = RawAnimation.begin().thenPlay("attack_3_24");
    private static final RawAnimation ATTACK_3_35 = RawAnimation.begin().thenPlay("attack_3_35");
    private static final RawAnimation ATTACK_3_123 = RawAnimation.begin().thenPlay("attack_3_123");
    private static final RawAnimation ATTACK_3_456 = RawAnimation.begin().thenPlay("attack_3_456");
    private static final RawAnimation ATTACK_3_154 = RawAnimation.begin().thenPlay("attack_3_154");
    private static final RawAnimation ATTACK_3_234 = RawAnimation.begin().thenPlay("attack_3_234");
    private static final RawAnimation ATTACK_3_ALL = RawAnimation.begin().thenPlay("attack_3_all");
    /**
     * Skill clips. predicate loops them while isUsingSkill or isUsingSkill2 is set, and useSkill,
     * useQuickSkill and useSkill2 also fire them by the triggerable names "skill_3_1" and
     * "skill_3_2".
     */
    private static final RawAnimation SKILL_3_1 = RawAnimation.begin().thenPlay("skill_3_1");
    private static final RawAnimation SKILL_3_2 = RawAnimation.begin().thenPlay("skill_3_2");
    
    // 影子状态同步
    public static final EntityDataAccessor<Boolean> HAS_ACTIVE_SHADOW = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> CURRENT_ATTACK = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced data keys are registered once for this class and shared by every instance.
     */
    // 攻击动画状态同步
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    // 同步的攻击动画编号，-1 表示不播放攻击动画
    /**
     * ATTACK_STATE uses -1 for no attack, as set on disengage.
     */
    // 同步数据
    private static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Client copy of the isUsingSkill field. isUsingSkill() reads this key, not the field, so
     * every place that starts or ends skill 1 writes both, as setUsingSkill is called next to each
     * assignment of the field.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_USING_SKILL = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Copy of skillDuration, rewritten on every call while skill 1 runs, so
     * generateCylinderParticles on the client can tell whether any skill time remains.
     */
    private static final EntityDataAccessor<Integer> SKILL_DURATION = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Client copy of disengagedEffect. isDisengagedEffect reads it, which keeps the cylinder
     * particles running after skill 1 itself has ended.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISENGAGED_EFFECT = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Client copy of isTargetTrappedInField. It is written wherever trapping changes and again
     * every 5th call of m_8119_. isTargetTrappedForClient reads it on the client.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_TARGET_TRAPPED = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Network id of the current target, or -1 when there is none. The server writes it on every
     * call of m_8119_, and getClientTarget resolves it to an entity on the client.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    
    /**
     * Colour behind the IGlowColor methods. A vector with all three components at 0 is read back
     * as "no colour" by the getters, so that exact colour cannot be stored as a real glow.
     */
    private static final EntityDataAccessor<Vector3f> CUSTOM_GLOW_COLOR = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_268676_);
    // 颜色常量
    private static final Vector3f GOLD_COLOR = new Vector3f(1.0f, 0.84f, 0.0f);
    /**
     * Dust particle options built once from GOLD_COLOR and reused by spawnDamageTransferParticles.
     * setQueenGlowing writes the same colour as the glow.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(GOLD_COLOR, 1.0f);

    private float minHealth;
    private float lastDamageAmount = 0f;
    
    private static final float MIN_HEALTH_THRESHOLD = 10.0f;
    // 低血量状态
    // 状态标志
    private boolean isLowHealthState = false;
    
    private static final int FIELD_DURATION_TICKS = 200; 
    // 场地持续时间
    private int fieldDuration = 0;
    // 场地是否激活
    private boolean isFieldActive = false;
    // 目标是否在场地内
    // 是否被领域困住
    private boolean isTargetTrappedInField = false;
    /**
     * Counts down only while the field is active. Each pull sets it to 20, so at most one pull
     * happens per 20 field updates.
     */
    private int fieldPullCooldown = 0;
    private static final int FIELD_PULL_COOLDOWN = 20;

    /**
     * The sign carries the state. A positive value blocks every summon type and counts down. On
     * reaching zero it jumps to -160 and climbs back, and during that climb summons are allowed
     * but detection cannot retrigger. Only exactly 0 re-arms detection.
     */
    // 无小弟冷却计时
    private int noMinionCooldown = 0;
    private static final int NO_MINION_COOLDOWN = 500;

    // 统一小怪冷却（5秒）
    private int universalMinionCooldown = 0;
    private static final int UNIVERSAL_MINION_COOLDOWN = 100;

    // 基础属性
    // 技能计数
    private int shadowCooldown = 0;
    private static final int BASE_SHADOW_COOLDOWN = 1400;
    private static final int REDUCED_SHADOW_COOLDOWN = 600;
    private static final int TRIPLE_SHADOW_COOLDOWN = 1400;
    /**
     * QueenShadowEntity instances from spawnShadow and spawnTripleShadow. Entry 0 receives
     * redirected damage in m_6469_ and handleSkillDamageShare, so insertion order decides which
     * shadow absorbs hits. Dead entries are pruned on every call of m_8119_ and by onShadowDied.
     */
    private List<QueenShadowEntity> activeShadows = new ArrayList<>();

    /**
     * Rolling window of poses recorded at the end of each m_8119_ call; the oldest entry is
     * dropped once there are more than 30.
     */
    private final Deque<PoseData> poseHistory = new ArrayDeque<>();
    private static final int HISTORY_SIZE = 30;

    /**
     * Set by spawnTripleShadow for 1400 updates. While it is set, the shadow spawner in m_8119_
     * does not spawn again, even after every triple shadow has died and shadowCooldown has reached
     * 0.
     */
    private boolean isTripleShadowActive = false;
    private int tripleShadowTimer = 0;

    /**
     * Server countdown that starts at 0, so the first server update applies NEON_INVERSION at
     * once. After each application it is reset to 40.
     */
    private int neonInversionTimer = 0;
    private static final int NEON_INVERSION_INTERVAL = 40;
    private static final int NEON_INVERSION_DURATION = 1200;
    private static final double NEON_INVERSION_RADIUS = 16.0D;

    // 受伤与攻击状态
    private float lastHurtAmount = 0f;

    private static final int ATTACK_DURATION = 15;
    private static final int ATTACK_SOUND_TICK = 10;
    private static final double ATTACK_RANGE = 2.5D;
    private static final int ATTACK_COOLDOWN = 15;

    /**
     * Shared gate for tryUseSkill and for the random melee trigger. It is set to 15 each time the
     * melee trigger finds the target inside the front box.
     */
    private int attackCooldown = 0;
    // 随机攻击系统
    // 上一次的攻击类型，避免连续相同
    private int lastAttackType = -1;
    // 攻击动画计时器
    private int attackTimer = 0;
    /**
     * -1 means no normal attack is in progress; the attack timer only runs while this is set.
     */
    // 当前攻击类型
    private int currentAttackType = -1;
    // 攻击是否完成
    private boolean isAttackComplete = true;
    
    // 伤害惩罚机制相关
    // 血量检查延迟计数器
    private int healthCheckDelay = 0;
    private static final int HEALTH_CHECK_DELAY_TICKS = 10;
    
    // 记录的血量
    private float recordedHealth = 0f;
    // 是否已记录过血量
    private boolean hasRecordedHealth = false;
    
    /**
     * Fixed id for the punishment modifier, so applyNeonAffinityBoost can remove the previous
     * modifier before adding a larger one and removeNeonAffinityBoost can find it.
     */
    private static final UUID NEON_AFFINITY_MODIFIER_UUID = UUID.fromString("13223140-0405-1162-9487-7e6f5a4b3c2d");
    // 霓虹亲和buff剩余时间
    private int neonAffinityBoostTimer = 0;
    /**
     * Stack count for the punishment boost. Each punishment adds one and restarts the 200-update
     * timer, and the level returns to 0 only when that timer expires. Three punishments, each
     * within 200 updates of the last, reach level 3 and a modifier of 30.
     */
    private int neonAffinityBoostLevel = 0;

    private static final double ATTACK_TRIGGER_RANGE_LENGTH = 3.0D;
    private static final double ATTACK_TRIGGER_RANGE_WIDTH = 2.0D;
    private static final double ATTACK_DAMAGE_RANGE = 3.0D;

    // 树召唤相关字段
    private int treeSummonCooldown = 0;
    private static final int TREE_SUMMON_COOLDOWN = 500;
    private static final double TREE_SUMMON_CHANCE = 0.15;
    // 当前召唤的树
    private TreeEntity activeTree = null;
    
    // 阴影实体召唤相关字段
    // 召唤物相关的字段
    private List<ShadowEntity> activeShadowEntities = new ArrayList<>();
    private static final int MAX_SHADOW_ENTITIES = 2;
    // 技能是否已召唤过影
    private boolean hasSummonedShadows = false;
    private static final double SHADOW_SUMMON_CHANCE = 0.3;
    
    // 濒死体召唤相关字段
    // 濒死体召唤冷却
    private int sporeSummonCooldown = 0;
    private static final int SPORE_SUMMON_COOLDOWN = 1000;
    private static final int SPORE_CHECK_RADIUS = 16;
    
    // 草远程召唤相关字段
    // 草召唤冷却
    private int grassSummonCooldown = 0;
    private static final int GRASS_SUMMON_COOLDOWN = 200;
    private static final int MAX_GRASS_COUNT = 3;
    // 当前活跃的草列表
    private List<GrassEntity> activeGrasses = new ArrayList<>();
    
    // 火远程召唤相关字段
    // 火召唤冷却
    private int fireSummonCooldown = 0;
    private static final int FIRE_SUMMON_COOLDOWN = 900;
    private static final int MAX_FIRE_COUNT = 2;
    // 当前活跃的火列表
    private List<FireEntity> activeFires = new ArrayList<>();
    
    // 幽灵召唤相关字段
    // 幽灵召唤冷却（35秒 = 700刻）
    private int ghostSummonCooldown = 0;
    private static final int GHOST_SUMMON_COOLDOWN = 700;
    private static final int MAX_GHOST_COUNT = 1;
    // ghost实例
    private GhostEntity activeGhost = null;
    
    // 永久粒子发射器
    private int particleTimer = 0;
    // 受伤冷却计时器
    private int hurtCooldown = 0;
    private static final int HURT_COOLDOWN_TICKS = 10;
    
    // 攻击4持续伤害相关
    // 攻击4的目标
    // 特殊攻击状态（攻击4的延迟投掷）
    // Attack 4 specific fields
    private LivingEntity attack4Target = null;
    // 攻击4的目标位置
    // 攻击4的投掷位置
    private Vec3 attack4Position = null; // Target position
    // 攻击4的延迟计时器
    private int attack4DelayTimer = 0;
    
    // 尾旋攻击相关字段
    // 上一 tick 身体旋转角度
    // Tail whip system
    private float prevYBodyRot;
    // 尾旋攻击冷却时间
    private int tailWhipCooldown = 0;
    private static final int TAIL_WHIP_COOLDOWN = 20;
    private static final float TAIL_WHIP_THRESHOLD = 45.0F;
    private static final double TAIL_WHIP_RANGE = 8.0D;
    private static final double TAIL_WHIP_DAMAGE = 8.0D;
    private static final double TAIL_WHIP_KNOCKBACK = 1.5D;
    // 累计旋转角度
    private float accumulatedRotation = 0.0F;
    private static final float ROTATION_ACCUMULATION_THRESHOLD = 45.0F;
    
    /**
     * Plain fields, not part of the synced entity data like ATTACK_STATE.
     */
    // ========== 技能系统 ==========
    // 是否正在使用技能
    // 技能相关的字段
    // 技能1（领域）
    private boolean isUsingSkill = false;
    // 技能持续时间
    private int skillDuration = 0;
    /**
     * Blocks skill 1, and the random skill roll in m_8119_ also requires it to be 0. It is set to
     * 400 by useSkill, 200 by useQuickSkill and 800 when the disengaged effect ends, and is cut to
     * 400 when low health ends.
     */
    private int skillCooldown = 0;
    private static final int SKILL_DURATION_TICKS = 120;
    private static final int SKILL_COOLDOWN_TICKS = 400;
    private static final int QUICK_SKILL_COOLDOWN_TICKS = 200;
    // 圆柱形区域相关属性
    private List<LivingEntity> entitiesInCylinder = new ArrayList<>();
    // 圆柱半径
    private int cylinderRadius = 10;
    // 圆柱高度
    private int cylinderHeight = 5;
    
    private int noShadowSkillCheckTimer = 0;
    
    // 技能1的替代目标
    private LivingEntity skill1AlternativeTarget = null;
    
    // 技能1伤害计时器
    private static final int SKILL1_DAMAGE_INTERVAL = 10;
    /**
     * Counts down only while skill 1 runs with at least one QueenShadowEntity alive. useSkill sets
     * it to 10, so the first damage pulse comes 10 updates into the skill.
     */
    private int skill1DamageTimer = 0;
    
    // 沉浸效果
    // 是否显示脱离效果
    private boolean disengagedEffect = false;
    /**
     * Stays 0 while waitingForNextShadow is set, and the countdown branch in m_8119_ skips a 0
     * value. The disengaged effect therefore lasts until spawnShadow or spawnTripleShadow sets
     * 100, or until the low-health or recovery paths clear it.
     */
    private int disengagedEffectTimer = 0;
    
    // 等待下一个shadow生成
    private boolean waitingForNextShadow = false;
    
	// 技能2相关字段
	// 技能2相关的字段
	// 技能2
	private boolean isUsingSkill2 = false;
    /**
     * Starts at 110 and is decremented once per update, starting on the update after useSkill2.
     * The chase and damage window covers remaining values 65 down to 35: the 45th through 75th
     * decrement, 31 updates in all.
     */
    private int skill2Duration = 0;
    /**
     * Set to 600 when skill 2 starts and counts down during the cast, so the cast's 110 updates
     * come out of this cooldown.
     */
    private int skill2Cooldown = 0;
    private static final int SKILL2_DURATION_TICKS = 110;
    private static final int SKILL2_COOLDOWN_TICKS = 600;
    
    private static final int SKILL2_DAMAGE_START_TICK = 35;
    private static final int SKILL2_DAMAGE_END_TICK = 65;
    
    /**
     * Count of landed skill-2 hits for each entity. It is cleared when a cast starts and when it
     * ends, so the damage falloff in applySkill2Damage restarts with every cast.
     */
    private Map<LivingEntity, Integer> skill2DamageMap = new HashMap<>();
    
    private static final double TELEPORT_DISTANCE_THRESHOLD = 8.0D;
    // 是否已传送
    // 是否已经传送过
    private boolean hasTeleportedInSkill2 = false; 
    
    // 伤害转移机制相关字段
    // 伤害转移冷却
    // 伤害共享相关变量
    private int damageShareCooldown = 0;
    private static final int DAMAGE_SHARE_COOLDOWN_TICKS = 5;
    /**
     * Together with lastSharedTick, lets handleSkillDamageShare drop a second redirect in the same
     * update when its amount is not larger than the amount already shared.
     */
    private float lastSharedDamage = 0f;
    private int lastSharedTick = 0;
    /**
     * Re-entrancy guard. While shared or transferred damage is being dealt, a nested call into
     * handleSkillDamageShare returns true at once and applies nothing, so damage cannot bounce
     * between this entity and the entities it passes hits to.
     */
    private boolean isProcessingDamage = false;
    private static final int MAX_DAMAGE_CHAIN_DEPTH = 3;
    /**
     * Nesting depth of m_6469_ on this instance. It goes up on entry and down in the finally
     * block, so a fourth nested call returns false before doing anything.
     */
    private int currentDamageDepth = 0;


    /**
     * Registers the synced defaults, gives each summon type a random starting cooldown below its
     * bound, and on the server turns off any undying state the entity reports.
     */
    public QueenPhase2Entity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        m_274367_(1.5F);
        
        this.f_19804_.m_135372_(CUSTOM_GLOW_COLOR, new Vector3f(0, 0, 0));
        
        // Initial summon cooldowns come from f_19796_.m_188503_ with the bounds shown, so each
        // summon type starts its countdown at its own point rather than all becoming ready
        // together.
        sporeSummonCooldown = f_19796_.m_188503_(500);
        grassSummonCooldown = f_19796_.m_188503_(100);
        fireSummonCooldown = f_19796_.m_188503_(450);
        treeSummonCooldown = f_19796_.m_188503_(250);
        ghostSummonCooldown = f_19796_.m_188503_(350);
        noMinionCooldown = f_19796_.m_188503_(250);
        
        // A fixed start, unlike the randomised summon cooldowns: the first shadow can appear once
        // this has counted down from 500, provided the low-health branch has not parked it first.
        shadowCooldown = 500;
        
        this.f_19804_.m_135372_(HAS_ACTIVE_SHADOW, false);
        this.f_19804_.m_135372_(CURRENT_ATTACK, -1);
        this.f_19804_.m_135372_(IS_ATTACKING, false);
        this.f_19804_.m_135372_(ATTACK_STATE, -1);
        this.f_19804_.m_135372_(DATA_IS_USING_SKILL, false);
        this.f_19804_.m_135372_(SKILL_DURATION, 0);
        // Seeds the previous body yaw from the current one, so the first tail-whip delta in
        // m_8119_ measures only the turn made since construction.
        this.prevYBodyRot = this.f_20883_;
        this.f_19804_.m_135372_(DATA_DISENGAGED_EFFECT, false);
        this.f_19804_.m_135372_(DATA_IS_TARGET_TRAPPED, false);
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
        
        m_21530_();
        m_21153_(m_21233_());
        isLowHealthState = false;
        
        // Server only. If the entity reports undying, it is switched off and its minimum is set to
        // -Float.MAX_VALUE, the same pair m_6469_ writes when low health ends.
        if (!m_9236_().f_46443_) {
            IUndyingEntity undying = (IUndyingEntity)this;
            if (undying.lwmod$isUndying()) {
                undying.lwmod$setUndying(false);
                undying.lwmod$setMinHealth(-Float.MAX_VALUE);
            }
        }
    }
    
    @Override
    public void lwmod$setGlowColor(Vector3f color) {
        this.f_19804_.m_135381_(CUSTOM_GLOW_COLOR, color);
    }

    @Override
    public Vector3f lwmod$getGlowColor() {
        Vector3f color = this.f_19804_.m_135370_(CUSTOM_GLOW_COLOR);
        // A zero vector reads back as null. lwmod$clearGlowColor writes exactly that vector, so a
        // cleared colour looks absent to callers.
        return (color.x == 0 && color.y == 0 && color.z == 0) ? null : color;
    }

    @Override
    public void lwmod$clearGlowColor() {
        this.f_19804_.m_135381_(CUSTOM_GLOW_COLOR, new Vector3f(0, 0, 0));
    }

    @Override
    public boolean lwmod$hasCustomGlowColor() {
        Vector3f color = this.f_19804_.m_135370_(CUSTOM_GLOW_COLOR);
        return color.x != 0 || color.y != 0 || color.z != 0;
    }
    
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // When the target changes while the old target is trapped, m_146915_(false) is called on
        // the old target first. Any exception from that call is swallowed, so the change of target
        // still goes through.
        LivingEntity oldTarget = this.m_5448_();
        if (oldTarget != null && oldTarget != target && isTargetTrappedInField) {
            try {
                oldTarget.m_146915_(false);
            } catch (Exception e) {
            }
        }
        super.m_6710_(target);
    }
    
    /**
     * On the client this resolves the synced DATA_TARGET_ID through the ClientLevel, returning
     * null when that id names no entity or a non-LivingEntity. On the server, or when the id is
     * -1, it falls back to m_5448_.
     */
    @Nullable
    public LivingEntity getClientTarget() {
        if (this.m_9236_().f_46443_) {
            int targetId = this.f_19804_.m_135370_(DATA_TARGET_ID);
            if (targetId != -1) {
                Entity entity = ((ClientLevel)this.m_9236_()).m_6815_(targetId);
                return entity instanceof LivingEntity ? (LivingEntity)entity : null;
            }
        }
        return this.m_5448_();
    }
    
    /**
     * Writes only the synced flag. Callers change isTargetTrappedInField next to it, since the
     * server logic reads the field.
     */
    public void setTargetTrapped(boolean trapped) {
        this.f_19804_.m_135381_(DATA_IS_TARGET_TRAPPED, trapped);
    }
    
    public boolean isTargetTrapped() {
        return this.f_19804_.m_135370_(DATA_IS_TARGET_TRAPPED);
    }
    
    public int getSkillDuration() {
        return this.f_19804_.m_135370_(SKILL_DURATION);
    }
    
    private void setSkillDuration(int duration) {
        this.f_19804_.m_135381_(SKILL_DURATION, duration);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.5D)
                .m_22268_(Attributes.f_22282_, 0.5D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 10.0D);
    }

    /**
     * Immutable snapshot of position, the four rotation values and the tick count, added to
     * poseHistory once per m_8119_ call.
     */
    private static class PoseData {
        public final double x, y, z;
        public final float yRot, xRot, yBodyRot, yHeadRot;
        public final int tick;

        public PoseData(double x, double y, double z, float yRot, float xRot, float yBodyRot, float yHeadRot, int tick) {
            this.x = x; this.y = y; this.z = z;
            this.yRot = yRot; this.xRot = xRot;
            this.yBodyRot = yBodyRot; this.yHeadRot = yHeadRot;
            this.tick = tick;
        }
    }

    /**
     * Fills f_21345_ with swim, melee, stroll and look goals at priorities 0 to 4, and f_21346_
     * with two target goals that both refuse summoned minions.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The threshold in m_6639_ is 4 plus the target's m_20205_, so a target with 0.6 there
        // qualifies within 4.6. The m_6739_ override only calls m_25563_ when the ticker m_25565_
        // is at or below 0 and deals nothing itself; hits come from tryRandomAttack and
        // applyAttackEffects in m_8119_.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true) {
            @Override
            protected double m_6639_(LivingEntity attackTarget) {
                return 4.0D + attackTarget.m_20205_();
            }

            @Override
            protected void m_6739_(LivingEntity target, double distance) {
                if (distance <= m_6639_(target) && this.m_25565_() <= 0) {
                    this.m_25563_();
                }
            }
        });
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        
        // HurtByTargetGoal
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                LivingEntity currentTarget = QueenPhase2Entity.this.m_5448_();
                if (currentTarget != null && currentTarget.m_6084_() && !currentTarget.m_213877_()) {
                    return false;
                }
                LivingEntity lastHurtBy = QueenPhase2Entity.this.m_21188_();
                if (lastHurtBy != null && lastHurtBy.m_6084_() && !lastHurtBy.m_213877_()) {
                    if (isInvalidTarget(lastHurtBy)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            
            @Override
            public void m_8056_() {
                // After the base start, the last attacker is set as target only if none is set
                // yet; m_6710_ here is this class's override, which also clears the glow on a
                // trapped old target.
                super.m_8056_();
                LivingEntity lastHurtBy = QueenPhase2Entity.this.m_21188_();
                if (lastHurtBy != null && lastHurtBy.m_6084_() && !lastHurtBy.m_213877_()) {
                    if (QueenPhase2Entity.this.m_5448_() == null) {
                        QueenPhase2Entity.this.m_6710_(lastHurtBy);
                    }
                }
            }
            
            // Rejects players flagged by m_7500_ or m_5833_ and anything isSummonedMinion
            // recognises, so minions that hit this entity never become its target.
            private boolean isInvalidTarget(LivingEntity entity) {
                if (entity instanceof Player player) {
                    if (player.m_7500_() || player.m_5833_()) return true;
                }
                if (QueenPhase2Entity.this.isSummonedMinion(entity)) return true;
                return false;
            }
        });
        
        // NearestAttackableTargetGoal
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10, true, false, (entity) -> {
            if (entity == this) return false;
            if (entity instanceof QueenShadowEntity) return false;
            if (entity instanceof QueenPhase2Entity) return false;
            if (isSummonedMinion(entity)) return false;
            
            if (entity.m_6084_() && !entity.m_213877_()) {
                LivingEntity currentTarget = this.m_5448_();
                if (currentTarget != null) {
                    if (currentTarget.m_6084_() && !currentTarget.m_213877_()) {
                        return entity == currentTarget;
                    } else {
                        this.m_6710_(null);
                    }
                }
                
                if (entity instanceof Player player) {
                    return !player.m_7500_() && !player.m_5833_() && entity.m_6084_();
                } else {
                    LivingEntity lastHurtBy = this.m_21188_();
                    if (lastHurtBy != null && lastHurtBy.m_6084_() && !lastHurtBy.m_213877_()) {
                        return entity == lastHurtBy;
                    }
                    return false;
                }
            }
            return false;
        }));
    }
    
    /**
     * Matches by identity against the tree, shadow-entity, grass, fire and ghost references.
     * Spores are not kept in a list, so they are recognised by getSummoner() == this instead. A
     * shadow or grass already pruned from its list is no longer seen as a minion.
     */
    private boolean isSummonedMinion(LivingEntity entity) {
        if (activeTree != null && activeTree == entity) return true;
        for (ShadowEntity shadow : activeShadowEntities) if (shadow == entity) return true;
        for (GrassEntity grass : activeGrasses) if (grass == entity) return true;
        for (FireEntity fire : activeFires) if (fire == entity) return true;
        if (activeGhost != null && activeGhost == entity) return true;
        if (entity instanceof SporeEntity spore) {
            return spore.getSummoner() == this;
        }
        return false;
    }



    /**
     * Two controllers, each with a transition value of 5. baseController picks skill, movement or
     * idle loops in predicate, and attackController follows ATTACK_STATE in attackPredicate. The
     * triggerable names must match the strings passed to triggerAnim in triggerAttack, useSkill,
     * useQuickSkill and useSkill2.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "baseController", 5, this::predicate)
                .triggerableAnim("idle", IDLE_ANIMATION)
                .triggerableAnim("move", MOVE_ANIMATION)
                .triggerableAnim("skill_3_1",SKILL_3_1)
                .triggerableAnim("skill_3_2",SKILL_3_2)
        );

        data.add(new AnimationController<>(this, "attackController", 5, this::attackPredicate)
                .triggerableAnim("attack_3_1", ATTACK_3_1)
                .triggerableAnim("attack_3_2", ATTACK_3_2)
                .triggerableAnim("attack_3_3", ATTACK_3_3)
                .triggerableAnim("attack_3_4", ATTACK_3_4)
                .triggerableAnim("attack_3_5", ATTACK_3_5)
                .triggerableAnim("attack_3_6", ATTACK_3_6)
                .triggerableAnim("attack_3_16", ATTACK_3_16)
                .triggerableAnim("attack_3_24", ATTACK_3_24)
                .triggerableAnim("attack_3_35", ATTACK_3_35)
                .triggerableAnim("attack_3_123", ATTACK_3_123)
                .triggerableAnim("attack_3_456", ATTACK_3_456)
                .triggerableAnim("attack_3_154", ATTACK_3_154)
                .triggerableAnim("attack_3_234", ATTACK_3_234)
                .triggerableAnim("attack_3_all", ATTACK_3_ALL)

        );
    }

    // 攻击逻辑
    private <E extends QueenPhase2Entity> PlayState attackPredicate(AnimationState<E> event) {
        // Reads the synced ATTACK_STATE, so it works on the client without server fields. A value
        // of -1 stops the controller, 0 to 13 pick the clip for that index, and any other value
        // continues with whatever animation is already set.
        int attackState = this.f_19804_.m_135370_(ATTACK_STATE);

        if (attackState == -1) {
            return PlayState.STOP;
        }

        // 切换不同的攻击动画
        switch (attackState) {
            case 0 -> event.getController().setAnimation(ATTACK_3_1);
            case 1 -> event.getController().setAnimation(ATTACK_3_2);
            case 2 -> event.getController().setAnimation(ATTACK_3_3);
            case 3 -> event.getController().setAnimation(ATTACK_3_4);
            case 4 -> event.getController().setAnimation(ATTACK_3_5);
            case 5 -> event.getController().setAnimation(ATTACK_3_6);
            case 6 -> event.getController().setAnimation(ATTACK_3_16);
            case 7 -> event.getController().setAnimation(ATTACK_3_24);
            case 8 -> event.getController().setAnimation(ATTACK_3_35);
            case 9 -> event.getController().setAnimation(ATTACK_3_123);
            case 10 -> event.getController().setAnimation(ATTACK_3_456);
            case 11 -> event.getController().setAnimation(ATTACK_3_154);
            case 12 -> event.getController().setAnimation(ATTACK_3_234);
            case 13 -> event.getController().setAnimation(ATTACK_3_ALL);

        }

        return PlayState.CONTINUE;
    }

    /**
     * Priority order is skill 1, skill 2, movement, then idle. It reads the plain fields
     * isUsingSkill and isUsingSkill2 on whichever side runs it.
     */
    private <E extends QueenPhase2Entity> PlayState predicate(AnimationState<E> event) {
        if(isUsingSkill==true){
            event.getController().setAnimation(SKILL_3_1);
            return PlayState.CONTINUE;
        }
        if(isUsingSkill2==true){
            event.getController().setAnimation(SKILL_3_2);
            return PlayState.CONTINUE;
        }
        if (event.isMoving()) {
            return event.setAndContinue(MOVE_ANIMATION);
        }

        event.getController().setAnimation(IDLE_ANIMATION);  // 设置待机动画

        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Returns this entity's own counter f_19797_; the argument is ignored.
     */
    public double getTick(Object entity) {
        return f_19797_;
    }

    /**
     * Order matters here: health bookkeeping first, then low-health teardown, target sync, the
     * field, each summon in turn, the disengaged timer, skills, attacks, shadows, particles, melee
     * trigger and skill-1 pulse. Every gated summon sets universalMinionCooldown to 100, and each
     * later summon check in the same call reads it, so at most one gated summon fires per call.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // 更新伤害转移冷却计时器（每tick减1）
        if (this.damageShareCooldown > 0) {
            // Counts down the redirect window that handleSkillDamageShare sets to 5 after each
            // redirect.
            this.damageShareCooldown--;
        }

        // ========== 伤害惩罚机制：检测效果期间血量下降 ==========
        // 每20刻记录一次血量，10刻后若在效果激活期间血量有下降，则触发惩罚

        // 更新血量检查延迟计时器
        if (this.healthCheckDelay > 0) {
            // Health is snapshotted every 20th update and compared 10 updates later, and the two
            // never share a call. Example: a snapshot of 80 at update 40 and a reading of 75 at
            // update 50 while a shadow is alive calls triggerPunishmentMechanism.
            this.healthCheckDelay--;
            if (this.healthCheckDelay <= 0 && this.hasRecordedHealth) {
                // 延迟结束，检查血量是否下降
                float currentHealth = this.m_21223_();
                if (!this.m_9236_().f_46443_) {
                    // 仅在场地、沉浸效果或影子激活时检查
                    boolean isDuringCheckPeriod = this.isFieldActive || this.disengagedEffect || !this.activeShadows.isEmpty();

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
                IUndyingEntity undying = (IUndyingEntity) this;
                undying.lwmod$setUndying(true, true);
                undying.lwmod$setMinHealth(-this.m_21233_());
            }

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
                // Removes the effect that updateShadowInvisibility keeps on while shadows exist;
                // the list has just been emptied, so nothing would refresh it.
                this.m_21195_(MobEffects.f_19609_);
            }
            this.shadowCooldown = 0;
        }

        // 同步影子透明度
        updateShadowInvisibility();

                // 服务端：目标死亡时结束场地
        if (!this.m_9236_().f_46443_ && this.isTargetTrappedInField && this.m_5448_() != null && !this.m_5448_().m_6084_()) {
            // Full teardown when the trapped target has died; the teardown below also covers
            // a missing target.
            endFieldCompletely();
        }
        
        // 服务端：同步目标ID和目标是否被困
        if (!this.m_9236_().f_46443_) {
            LivingEntity target = this.m_5448_();
            // Written on every server update, so getClientTarget follows target changes. The check
            // below also catches a null target, which the death check above does not.
            this.f_19804_.m_135381_(DATA_TARGET_ID, target != null ? target.m_19879_() : -1);

            // 检测目标是否离开或死亡，如果被困状态但目标不存在，结束被困状态
            if (this.isTargetTrappedInField && (target == null || !target.m_6084_())) {
                endFieldCompletely();
            }
        }

        // 服务端：每5刻同步一次目标被困状态
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 5 == 0) {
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
            this.universalMinionCooldown--;
        }

        // 正数冷却结束后进入负数等待期，等待期逐刻回升至0
        if (this.noMinionCooldown > 0) {
            this.noMinionCooldown--;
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
            !this.isUsingSkill && !this.isUsingSkill2 && !this.disengagedEffect && this.activeTree == null && this.m_5448_() != null &&
            this.noMinionCooldown <= 0 && this.universalMinionCooldown <= 0) {
            // 随机触发树召唤（15%概率）
            if (this.f_19796_.m_188501_() < 0.15) {
                // The roll is per tick at 15%, so once eligible a tree arrives in about 7 ticks on
                // average. Like ghost, fire and grass, a target is required.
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

        // Applies NEON_INVERSION every 40 server updates, well inside the effect's 1200-update
        // duration, so nearby players keep it for as long as they stay in range.
        if (!this.m_9236_().f_46443_) {
            this.neonInversionTimer--;
            if (this.neonInversionTimer <= 0) {
                applyNeonInversionToNearbyPlayers();
                this.neonInversionTimer = 40;
            }
        }

        // ========== 尾旋攻击逻辑 ==========
        // 计算身体角度变化（累计旋转角度）
        float currentYBodyRot = this.f_20883_;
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

        // Skill 2 by remaining duration: while more than 35 and at most 100 remain, one teleport
        // can happen if the target is more than 8 away. From 65 down to 35 the entity paths to the
        // target at speed 1.4 and damages the front box each update; outside that window
        // navigation is stopped every update.
        if (this.isUsingSkill2) {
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

            // 技能期间禁用移动（替代目标除外）并看向目标
            if (!this.m_9236_().f_46443_) {
                // Navigation is stopped on each update unless the alternative target is alive, in
                // which case the path set below keeps running.
                if (this.skill1AlternativeTarget == null || !this.skill1AlternativeTarget.m_6084_()) {
                    this.m_21573_().m_26573_(); // 停止移动
                }
                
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
            attackTimer--;

            // 攻击中期（第10刻）应用攻击特效
            if (this.attackTimer == 10) {
                playAttackSound(this.currentAttackType);
                // 如果目标在攻击距离内，应用攻击特效
                if (this.m_5448_() != null && this.m_20270_(this.m_5448_()) <= 2.5) {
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

            // 服务端：向客户端发送目标位置的粒子效果
            if (!this.m_9236_().f_46443_ && this.attack4Position != null) {
                for (int i = 0; i < 5; i++) {
                    double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                    double offsetY = this.f_19796_.m_188500_() * 1.5;
                    double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                    ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123760_,
                        this.attack4Position.f_82479_ + offsetX,
                        this.attack4Position.f_82480_ + offsetY,
                        this.attack4Position.f_82481_ + offsetZ,
                        0,
                        (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        this.f_19796_.m_188500_() * 0.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.5, 1.0);
                }
            }

            // 服务端：延迟时间到了，传送目标
            if (this.attack4DelayTimer <= 0 && this.attack4Target != null && this.attack4Position != null) {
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
        // Prunes dead shadows and resyncs HAS_ACTIVE_SHADOW on every update, so the flag follows
        // the list even if a shadow dies without reaching onShadowDied.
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
                this.shadowCooldown = 1073741823;
            } else if (this.shadowCooldown <= 0 && this.activeShadows.isEmpty() && !this.isTripleShadowActive) {
                // 70秒定时生成影子（包括单影和三重影）
                if (this.f_19796_.m_188501_() < 0.3f) {
                    spawnTripleShadow();
                } else {
                    spawnShadow();
                }
                this.shadowCooldown = 1400;
            } else if (this.shadowCooldown > 0) {
                this.shadowCooldown--;
            }
        }

        // 客户端：永久粒子发射器
        if (this.m_9236_().f_46443_) {
            this.particleTimer++;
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
                this.attackCooldown = 15; // 短暂冷却，防止连续触发
            }
        }

        // 技能1期间影子存在时，每10刻对圆柱体内实体造成伤害
        if (this.isUsingSkill && !this.activeShadows.isEmpty() && !this.m_9236_().f_46443_) {
            this.skill1DamageTimer--;
            if (this.skill1DamageTimer <= 0) {
                this.skill1DamageTimer = 10;
                for (LivingEntity entity : this.entitiesInCylinder) {
                    if (entity != this && !(entity instanceof QueenShadowEntity) && !(entity instanceof QueenPhase2Entity) && entity.m_6084_()) {
                        entity.m_6469_(this.m_269291_().m_269425_(), 1.0F);
                        if (!this.m_9236_().f_46443_) {
                            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123798_,
                                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                                0, 0.0, 0.1, 0.0, 1.0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives NEON_INVERSION (duration 1200, level 0) to unflagged players within 16 of the bounding
     * box, then to the current target wherever it is, unless the target is a player flagged by
     * m_7500_ or m_5833_.
     */
    private void applyNeonInversionToNearbyPlayers() {
        AABB area = this.m_20191_().m_82400_(16.0D);
        List<Player> nearbyPlayers = this.m_9236_().m_6443_(Player.class, area,
                player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());

        if (!nearbyPlayers.isEmpty()) {
            MobEffectInstance neonInversionEffect = new MobEffectInstance(
                    EffectInit.NEON_INVERSION.get(), 1200, 0, false, true);
            for (Player player : nearbyPlayers) {
                player.m_7292_(neonInversionEffect);
            }
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                return;
            }
            MobEffectInstance targetEffect = new MobEffectInstance(
                    EffectInit.NEON_INVERSION.get(), 1200, 0, false, true);
            target.m_7292_(targetEffect);
        }
    }

    /**
     * Skipped at or below 0 health, or when isOnlyQueenInField finds the field empty of other
     * eligible entities. Otherwise it sets health back to the m_21233_ value, tops up every minion
     * type through punishmentSummonAllMinions and stacks the neon affinity modifier.
     */
    private void triggerPunishmentMechanism() {
        if (this.m_21223_() <= 0.0f) return;
        if (isOnlyQueenInField()) return;

        this.m_21153_(this.m_21233_());
        punishmentSummonAllMinions();
        applyNeonAffinityBoost();

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5f, 0.8f);

            for (int i = 0; i < 20; i++) {
                ((ServerLevel)this.m_9236_()).m_8767_(
                        ParticleInit.CHANGE_PARTICLE.get(),
                        this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                        10, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.1
                );
            }
        }

        if (this.m_9236_().f_46443_) {
            spawnPunishmentParticles();
        }
    }

    // True when the field (or disengaged effect) is up and no other living entity, except creative or spectator players, is inside it.
    private boolean isOnlyQueenInField() {
        if (!isFieldActive && !disengagedEffect) {
            return false;
        }
        // Uses the full square box, corners included, not the radius test in
        // updateEntitiesInCylinder. An entity at dx 8, dz 8 (11.3 from the centre, radius 10)
        // counts here but not there. Summoned minions also count, so any minion inside the box
        // lets the punishment go ahead.
        AABB fieldArea = new AABB(
                this.m_20185_() - cylinderRadius,
                this.m_20186_(),
                this.m_20189_() - cylinderRadius,
                this.m_20185_() + cylinderRadius,
                this.m_20186_() + cylinderHeight,
                this.m_20189_() + cylinderRadius
        );
        List<LivingEntity> entitiesInField = this.m_9236_().m_6443_(LivingEntity.class, fieldArea,
                entity -> {
                    if (entity == this) return false;
                    if (entity instanceof Player player) {
                        return !player.m_7500_() && !player.m_5833_();
                    }
                    return true;
                });
        return entitiesInField.isEmpty();
    }

    /**
     * Bypasses every cooldown, including noMinionCooldown and universalMinionCooldown. Each kind
     * is pruned and then gets at most one new member if it is below its cap, so 1 of 3 grasses
     * becomes 2, not 3. It returns early with no target, because grass placement needs one.
     */
    private void punishmentSummonAllMinions() {
        if (this.m_5448_() == null) return;

        if (activeTree == null || !activeTree.m_6084_()) {
            summonTreeForPunishment();
        }
        updateActiveShadowEntities();
        if (activeShadowEntities.size() < 2) {
            summonShadowEntityForPunishment();
        }
        updateActiveGrasses();
        if (activeGrasses.size() < 3) {
            summonGrassForPunishment();
        }
        updateActiveFires();
        if (activeFires.size() < 2) {
            summonFireForPunishment();
        }
        if (activeGhost == null || !activeGhost.m_6084_()) {
            summonGhostForPunishment();
        }
        if (!checkForNearbySpores()) {
            summonSporesForPunishment();
        }
    }

    /**
     * Places the tree 4 + 2r from this entity, with r drawn from m_188500_. Unlike summonTree
     * there is no fallback position: when findSafeSpawnPosition returns null, nothing spawns and
     * activeTree keeps its old value.
     */
    private void summonTreeForPunishment() {
        TreeEntity tree = new TreeEntity(EntityRegister.TREE_ENTITY.get(), this.m_9236_());
        tree.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 4.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            tree.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            this.m_9236_().m_7967_(tree);
            activeTree = tree;
        }
    }

    /**
     * Same placement scheme at 3 + 2r. The summoner link and target are set before m_7967_, and
     * the entity is added to the list only when a position was found.
     */
    private void summonShadowEntityForPunishment() {
        ShadowEntity shadow = new ShadowEntity(EntityRegister.SHADOW_ENTITY.get(), this.m_9236_());
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            shadow.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            shadow.setSummonedByQueen(this);
            shadow.m_6710_(this.m_5448_());
            this.m_9236_().m_7967_(shadow);
            activeShadowEntities.add(shadow);
        }
    }

    /**
     * Placed around the target, not this entity. The target is dereferenced directly, which relies
     * on the null check at the top of punishmentSummonAllMinions.
     */
    private void summonGrassForPunishment() {
        GrassEntity grass = new GrassEntity(EntityRegister.GRASS_ENTITY.get(), this.m_9236_());
        grass.setSummoner(this);
        LivingEntity target = this.m_5448_();
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 4.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = target.m_20185_() + Math.cos(angle) * distance;
        double y = target.m_20186_();
        double z = target.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            grass.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            this.m_9236_().m_7967_(grass);
            activeGrasses.add(grass);
        }
    }

    /**
     * Fire at 3 + 2r from this entity; nothing spawns when no safe cell is found, and activeFires
     * grows only on success.
     */
    private void summonFireForPunishment() {
        FireEntity fire = new FireEntity(EntityRegister.FIRE_ENTITY.get(), this.m_9236_());
        fire.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            fire.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            this.m_9236_().m_7967_(fire);
            activeFires.add(fire);
        }
    }

    /**
     * Ghost at 3 + 2r, given this entity's target before being added; activeGhost changes only
     * when a cell was found.
     */
    private void summonGhostForPunishment() {
        GhostEntity ghost = new GhostEntity(EntityRegister.GHOST_ENTITY.get(), this.m_9236_());
        ghost.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            ghost.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            ghost.m_6710_(this.m_5448_());
            this.m_9236_().m_7967_(ghost);
            activeGhost = ghost;
        }
    }

    /**
     * Exactly one spore, placed 1 above this entity's y with no position check, whereas
     * summonSpores adds 1 or 2 and checks the block.
     */
    private void summonSporesForPunishment() {
        SporeEntity spore = new SporeEntity(EntityRegister.SPORE_ENTITY.get(), this.m_9236_());
        spore.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 2.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_() + 1.0D;
        double z = this.m_20189_() + Math.sin(angle) * distance;
        spore.m_6034_(x, y, z);
        this.m_9236_().m_7967_(spore);
    }

    /**
     * Removing by NEON_AFFINITY_MODIFIER_UUID before adding keeps a single modifier from this
     * source, so the bonus is replaced rather than summed: level 1 gives 10, level 2 gives 20 (not
     * 30). The 200-update timer restarts on every call.
     */
    private void applyNeonAffinityBoost() {
        this.neonAffinityBoostLevel++;
        this.neonAffinityBoostTimer = 200;
        AttributeInstance attribute = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (attribute != null) {
            attribute.m_22120_(NEON_AFFINITY_MODIFIER_UUID);
            AttributeModifier modifier = new AttributeModifier(
                    NEON_AFFINITY_MODIFIER_UUID,
                    "Punishment neon affinity boost",
                    neonAffinityBoostLevel * 10.0D,
                    AttributeModifier.Operation.ADDITION
            );
            attribute.m_22118_(modifier);
        }
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.HOSTILE, 1.0f, 1.5f);
        }
        if (this.m_9236_().f_46443_) {
            spawnNeonAffinityParticles();
        }
    }

    /**
     * Resets the stack level, so the next punishment starts again at 10.
     */
    private void removeNeonAffinityBoost() {
        AttributeInstance attribute = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (attribute != null) {
            attribute.m_22120_(NEON_AFFINITY_MODIFIER_UUID);
        }
        this.neonAffinityBoostLevel = 0;
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.HOSTILE, 0.8f, 1.0f);
        }
    }

    /**
     * Client burst: 30 particles at random points within a radius of m_20205_ and a height of
     * m_20206_ around this entity, then 20 in a 2-by-2 box up to 2 high.
     */
    private void spawnPunishmentParticles() {
        for (int i = 0; i < 30; i++) {
            double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
            double radius = this.f_19796_.m_188500_() * this.m_20205_();
            double height = this.f_19796_.m_188500_() * this.m_20206_();
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            this.m_9236_().m_7106_(ParticleTypes.f_175827_, x, y, z, 0.0D, 0.1D + this.f_19796_.m_188500_() * 0.2D, 0.0D);
        }
        for (int i = 0; i < 20; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            double offsetY = this.f_19796_.m_188500_() * 2.0D;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            this.m_9236_().m_7106_(ParticleTypes.f_123748_, this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ, 0.0D, 0.1D, 0.0D);
        }
    }

    /**
     * 15 particles between 1 and 2.5 from the centre; m_188499_ decides per particle between
     * f_175830_ and a freshly built pink dust.
     */
    private void spawnNeonAffinityParticles() {
        for (int i = 0; i < 15; i++) {
            double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
            double radius = 1.0D + this.f_19796_.m_188500_() * 1.5D;
            double height = this.f_19796_.m_188500_() * this.m_20206_();
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            if (this.f_19796_.m_188499_()) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, x, y, z, 0.0D, 0.05D, 0.0D);
            } else {
                Vector3f pinkColor = new Vector3f(1.0F, 0.4F, 0.7F);
                DustParticleOptions pinkDust = new DustParticleOptions(pinkColor, 1.0F);
                this.m_9236_().m_7106_(pinkDust, x, y, z, 0.0D, 0.05D, 0.0D);
            }
        }
    }

    /**
     * Server only. It adds a 400-update instance of f_19609_ when shadows exist and none is
     * present, removes it when no shadows remain, and replaces it with a fresh 400 once m_19557_
     * drops below 100. With a long-lived shadow, the value therefore cycles between 100 and 400.
     */
    private void updateShadowInvisibility() {
        if (!this.m_9236_().f_46443_) {
            boolean hasActiveShadows = !activeShadows.isEmpty();
            boolean hasInvisibility = this.m_21023_(MobEffects.f_19609_);
            if (hasActiveShadows && !hasInvisibility) {
                this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
            } else if (!hasActiveShadows && hasInvisibility) {
                this.m_21195_(MobEffects.f_19609_);
            } else if (hasActiveShadows && hasInvisibility) {
                MobEffectInstance currentEffect = this.m_21124_(MobEffects.f_19609_);
                if (currentEffect != null && currentEffect.m_19557_() < 100) {
                    this.m_21195_(MobEffects.f_19609_);
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
                }
            }
        }
    }

    /**
     * Called from m_6667_ before the base class runs. This entity's glow is cleared only while it
     * still passes m_6084_, the target gets m_146915_(false) with exceptions swallowed, and the
     * trap is dropped only if the target is gone.
     */
    private void removeGlowingEffects() {
        if (this.m_6084_()) {
            setQueenGlowing(false);
        }
        LivingEntity target = this.m_5448_();
        if (target != null) {
            try {
                target.m_146915_(false);
            } catch (Exception e) {}
        }
        if (isTargetTrappedInField && (target == null || !target.m_6084_())) {
            isTargetTrappedInField = false;
            setTargetTrapped(false);
        }
    }

    /**
     * fieldDuration counts down only outside the disengaged effect, so the field's 200 updates
     * pause while disengaged. An untrapped target inside the radius but outside the height band is
     * pulled in; one already standing in the band is not. The last block repeats containment for
     * the disengaged case, after the field itself has ended.
     */
    private void updateFieldMechanic() {
        if (isFieldActive) {
            if (!disengagedEffect) {
                fieldDuration--;
            }
            if (fieldDuration <= 0) {
                endFieldCompletely();
                return;
            }
            if (fieldPullCooldown > 0) {
                fieldPullCooldown--;
            }
            if (isTargetTrappedInField && this.m_5448_() != null && this.m_5448_().m_6084_()) {
                handleTargetContainment();
                // A trapped target whose y drops below this entity's y is released. The pull never
                // places it lower than that, so a release means the target moved down by itself.
                if (this.m_5448_().m_20186_() < this.m_20186_()) {
                    releaseTargetOnly();
                }
            }
            if (!disengagedEffect && !isTargetTrappedInField && this.m_5448_() != null && this.m_5448_().m_6084_()) {
                if (fieldPullCooldown <= 0) {
                    if (isTargetInFieldHorizontalRange() && !isTargetInFieldVerticalRange()) {
                        pullTargetIntoField();
                        fieldPullCooldown = 20;
                    }
                }
            }
        }
        if (disengagedEffect && isTargetTrappedInField && this.m_5448_() != null && this.m_5448_().m_6084_()) {
            handleTargetContainment();
            if (this.m_5448_().m_20186_() < this.m_20186_()) {
                releaseTargetOnly();
            }
        }
    }

    /**
     * Compares the squared distance with the squared radius to avoid a square root. For radius 10
     * the target is inside when dx² + dz² ≤ 100; (6, 8) lies exactly on the edge.
     */
    private boolean isTargetInFieldHorizontalRange() {
        if (this.m_5448_() == null) return false;
        LivingEntity target = this.m_5448_();
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontalDistanceSqr = dx * dx + dz * dz;
        return horizontalDistanceSqr <= (cylinderRadius * cylinderRadius);
    }

    /**
     * Inclusive band from this entity's y to y + cylinderHeight, 0 to 5 above the feet by default;
     * the target's own y is the only point tested.
     */
    private boolean isTargetInFieldVerticalRange() {
        if (this.m_5448_() == null) return false;
        LivingEntity target = this.m_5448_();
        double targetY = target.m_20186_();
        double fieldBottom = this.m_20186_();
        double fieldTop = this.m_20186_() + cylinderHeight;
        return targetY >= fieldBottom && targetY <= fieldTop;
    }

    /**
     * The destination is 3 + 2r ahead along m_20154_, shifted up to 1 either way along the
     * horizontal perpendicular (-z, 0, x), at this entity's y. Two cell searches run and then a
     * raw fallback; in each branch the target is moved, marked trapped on the server, and the
     * field is disengaged without releasing it.
     */
    private void pullTargetIntoField() {
        if (this.m_5448_() == null) return;
        LivingEntity target = this.m_5448_();
        Vec3 lookVec = this.m_20154_();
        double forwardDistance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double sideDistance = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
        double baseX = this.m_20185_() + lookVec.f_82479_ * forwardDistance;
        double baseZ = this.m_20189_() + lookVec.f_82481_ * forwardDistance;
        Vec3 sideVec = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();
        double pullX = baseX + sideVec.f_82479_ * sideDistance;
        double pullZ = baseZ + sideVec.f_82481_ * sideDistance;
        double pullY = this.m_20186_();
        BlockPos safePos = findSafeTeleportPosition(pullX, pullY, pullZ);
        if (safePos == null) {
            safePos = findSafeTeleportPositionInFront(pullX, pullY, pullZ, 2.0D);
        }
        if (safePos != null) {
            // Keeps the target at or above this entity's y, because any lower and
            // updateFieldMechanic would release it on the next update.
            double safeY = Math.max(this.m_20186_(), safePos.m_123342_());
            target.m_6021_(safePos.m_123341_() + 0.5d, safeY, safePos.m_123343_() + 0.5d);
            if (!this.m_9236_().f_46443_) {
                isTargetTrappedInField = true;
                setTargetTrapped(true);
                setQueenGlowing(true);
            }
            triggerFieldDisengageWithoutReleasing();
        } else {
            target.m_6021_(pullX, this.m_20186_(), pullZ);
            if (!this.m_9236_().f_46443_) {
                isTargetTrappedInField = true;
                setTargetTrapped(true);
                setQueenGlowing(true);
            }
            triggerFieldDisengageWithoutReleasing();
        }
    }

    /**
     * Ends skill 1 in both the field and the synced key, then starts the disengaged effect with
     * its timer at 0 and waitingForNextShadow set, so the next shadow spawn starts 100 updates.
     * Because the trap stays, containment continues under the disengaged block of
     * updateFieldMechanic.
     */
    private void triggerFieldDisengageWithoutReleasing() {
        if (isUsingSkill) {
            this.isUsingSkill = false;
            setUsingSkill(false);
            this.skillDuration = 0;
            setSkillDuration(0);
        }
        this.disengagedEffect = true;
        setDisengagedEffect(true);
        this.waitingForNextShadow = true;
        this.disengagedEffectTimer = 0;
        endFieldWithoutReleasing();
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        this.f_19804_.m_135381_(ATTACK_STATE, -1);
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    /**
     * Scans dx and dz from -1 to 1 and dy from -1 to 2 around the truncated point, returning the
     * first cell, in loop order, with m_280296_ below and m_46859_ at the cell and above. Failing
     * that, it defers to findSafeTeleportPosition, which rescans the same cells before trying
     * random offsets.
     */
    private BlockPos findSafeTeleportPositionInFront(double x, double y, double z, double searchRadius) {
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos checkPos = center.m_7918_(dx, dy, dz);
                    BlockPos belowPos = checkPos.m_7495_();
                    if (this.m_9236_().m_8055_(belowPos).m_280296_() &&
                            this.m_9236_().m_46859_(checkPos) &&
                            this.m_9236_().m_46859_(checkPos.m_7494_())) {
                        return checkPos;
                    }
                }
            }
        }
        return findSafeTeleportPosition(x, y, z);
    }

    /**
     * Reads the synced flag on the client and the plain field on the server, so the same call
     * works on either side.
     */
    public boolean isTargetTrappedForClient() {
        if (this.m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_IS_TARGET_TRAPPED);
        } else {
            return this.isTargetTrappedInField;
        }
    }

    /**
     * A target above the band is put back at its bottom, with vertical motion zeroed. Beyond 60%
     * of the radius (6 for radius 10), a 0.3 push toward the centre is added and horizontal speed
     * is capped at 0.2: a motion of 0.1 plus the push gives 0.4, scaled down to 0.2. Inside that,
     * motion is damped to 70%.
     */
    private void handleTargetContainment() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            if (!this.m_9236_().f_46443_) {
                this.isTargetTrappedInField = false;
                this.setTargetTrapped(false);
                this.setQueenGlowing(false);
            }
            return;
        }

        double targetBottomY = target.m_20186_();

        double fieldBottomY = this.m_20186_();
        double fieldTopY = this.m_20186_() + cylinderHeight;

        if (targetBottomY > fieldTopY) {
            target.m_6021_(target.m_20185_(), fieldBottomY, target.m_20189_());

            Vec3 currentMotion = target.m_20184_();
            target.m_20334_(currentMotion.f_82479_, 0, currentMotion.f_82481_);

            if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
                this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.5F, 1.2F);
            }
        }

        double centerX = this.m_20185_();
        double centerZ = this.m_20189_();
        double dx = target.m_20185_() - centerX;
        double dz = target.m_20189_() - centerZ;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

        double maxHorizontalDistance = cylinderRadius * 0.6;

        if (horizontalDistance > maxHorizontalDistance) {
            // 将目标拉回场地中心
            double pullStrength = 0.3;

            Vec3 targetPos = new Vec3(target.m_20185_(), 0, target.m_20189_());
            Vec3 centerPos = new Vec3(centerX, 0, centerZ);
            Vec3 toCenter = centerPos.m_82546_(targetPos).m_82541_();

            Vec3 currentMotion = target.m_20184_();
            Vec3 correction = toCenter.m_82490_(pullStrength);
            Vec3 newMotion = currentMotion.m_82549_(correction);

            // 限制最大速度，防止过快
            double horizontalSpeed = Math.sqrt(newMotion.f_82479_ * newMotion.f_82479_ + newMotion.f_82481_ * newMotion.f_82481_);
            if (horizontalSpeed > 0.2) {
                newMotion = newMotion.m_82541_().m_82490_(0.2);
            }

            target.m_20334_(newMotion.f_82479_, 0, newMotion.f_82481_);
        } else {
            // 在场地内时平滑减速，而不是突然停止
            Vec3 currentMotion = target.m_20184_();
            target.m_20334_(currentMotion.f_82479_ * 0.7, 0, currentMotion.f_82481_ * 0.7);
        }

        // 处理飞行目标的特殊逻辑
        handleFlyingEntityContainment(target);

        // 添加额外的位置检查，防止玩家通过其他方式逃脱
        preventEscapeAbilities(target);
    }

    /**
     * Server only, every 20th update. It removes f_19620_ from the target and, when the target's
     * distance from this entity exceeds 1.2 radii (12), moves it to 0.8 radii (8) from the centre
     * on the target's own side, at this entity's y.
     */
    private void preventEscapeAbilities(LivingEntity target) {
        if (this.m_9236_().f_46443_ || this.f_19797_ % 20 != 0) return;

        // 移除漂浮效果
        if (target.m_21023_(MobEffects.f_19620_)) {
            target.m_21195_(MobEffects.f_19620_);
        }

        if (target instanceof Player player) {
        }

        double distanceToCenter = target.m_20270_(this);
        if (distanceToCenter > cylinderRadius * 1.2) {
            Vec3 toCenter = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            double pullBackDistance = cylinderRadius * 0.8;
            Vec3 pullBackPos = this.m_20182_().m_82549_(toCenter.m_82490_(-pullBackDistance));
            target.m_6021_(pullBackPos.f_82479_, this.m_20186_(), pullBackPos.f_82481_);
        }
    }

    /**
     * Within 1.5 of the band's top, upward motion loses 0.1 per update and horizontal motion 10%,
     * so 0.5 upward becomes 0.4. Above the top, the target is moved back to this entity's y. Every
     * 10th server update also removes f_19620_ and clamps total speed to 0.3.
     */
    private void handleFlyingEntityContainment(LivingEntity target) {
        double fieldTopY = this.m_20186_() + cylinderHeight;

        // 检查是否在飞行或试图飞行
        if (target.m_20186_() > fieldTopY - 1.5) {
            Vec3 currentMotion = target.m_20184_();

            // 减弱向上的运动分量
            if (currentMotion.f_82480_ > 0) {
                target.m_20334_(currentMotion.f_82479_ * 0.9, currentMotion.f_82480_ - 0.1, currentMotion.f_82481_ * 0.9);
            }

            // 如果已经超出顶部，直接限制位置
            if (target.m_20186_() > fieldTopY) {
                target.m_6021_(target.m_20185_(), this.m_20186_(), target.m_20189_());
                target.m_20334_(target.m_20184_().f_82479_, 0, target.m_20184_().f_82481_);
            }
        }

        // 移除漂浮效果并限制速度
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 10 == 0) {
            if (target.m_21023_(MobEffects.f_19620_)) {
                target.m_21195_(MobEffects.f_19620_);
            }

            Vec3 motion = target.m_20184_();
            double speed = motion.m_82553_();
            if (speed > 0.3) {
                target.m_20256_(motion.m_82541_().m_82490_(0.3));
            }
        }
    }

    /**
     * Same state change as triggerFieldDisengageWithoutReleasing, except that it ends the field
     * completely and so also releases the trapped target.
     */
    private void triggerFieldDisengage() {
        // 立即停止技能使用状态
        if (isUsingSkill) {
            isUsingSkill = false;
            setUsingSkill(false);
            skillDuration = 0;
            setSkillDuration(0);
        }

        disengagedEffect = true;
        setDisengagedEffect(true);
        waitingForNextShadow = true;
        disengagedEffectTimer = 0;

        endFieldCompletely();

        this.f_19804_.m_135381_(IS_ATTACKING, false);
        this.f_19804_.m_135381_(ATTACK_STATE, -1);
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    private void endField() {
        isFieldActive = false;
        fieldDuration = 0;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 0.8f, 1.2f);
        }
    }

    private void endFieldWithoutReleasing() {
        isFieldActive = false;
        fieldDuration = 0;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 0.8f, 1.2f);
        }
    }

    /**
     * The trap flags change only on the server. The glow is cleared only while this entity passes
     * m_6084_; at death, removeGlowingEffects and lwmod$clearGlowColor in m_6667_ handle it
     * instead.
     */
    private void releaseTargetOnly() {
        if (!this.m_9236_().f_46443_) {
            isTargetTrappedInField = false;
            this.setTargetTrapped(false);
        }

        if (this.m_6084_()) {
            this.setQueenGlowing(false);
        }
    }

    /**
     * Both halves are needed: endFieldWithoutReleasing only clears the field flags, and
     * releaseTargetOnly only clears the trap and this entity's glow.
     */
    private void endFieldCompletely() {
        endFieldWithoutReleasing();
        releaseTargetOnly();
    }

    /**
     * Starts a 200-update field with nothing trapped, and refuses to in low health. Calling it
     * again while a field is active restarts the duration and clears the trap flags but leaves
     * this entity's glow as it is.
     */
    public void activateField() {
        if (isLowHealthState) {
            return;
        }
        isFieldActive = true;
        fieldDuration = 200;
        isTargetTrappedInField = false;
        this.setTargetTrapped(false);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.HOSTILE, 1.0f, 1.0f);
        }
    }

    private void updateActiveGhost() {
        if (activeGhost != null && !activeGhost.m_6084_()) {
            activeGhost = null;
        }
    }

    /**
     * Places the ghost 2 + 2r from this entity. If no safe cell is found, it falls back to this
     * entity's own block instead of giving up, unlike the punishment variant, so a ghost always
     * spawns once a target exists.
     */
    private void summonGhost() {
        if (this.m_5448_() == null) return;

        GhostEntity ghost = new GhostEntity(EntityRegister.GHOST_ENTITY.get(), this.m_9236_());
        ghost.setSummoner(this);

        double angle = f_19796_.m_188500_() * Math.PI * 2;
        double distance = 2.0 + f_19796_.m_188500_() * 2.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = this.findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            spawnPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }

        ghost.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
        ghost.m_6710_(this.m_5448_());

        this.m_9236_().m_7967_(ghost);
        this.activeGhost = ghost;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11919_, SoundSource.HOSTILE, 0.7f, 1.5f);
        }

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123746_,
                        spawnPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        spawnPos.m_123342_() + 1.0 + f_19796_.m_188500_() * 2,
                        spawnPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        (f_19796_.m_188500_() - 0.5) * 0.1, 0.1, (f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    /**
     * Keeps the ghost on this entity's target. When the ghost's squared distance from this entity
     * exceeds 36, i.e. beyond 6, it is pathed back here. A missing or dead target leaves the ghost
     * alone.
     */
    private void controlGhostEntity() {
        if (!activeGhost.m_6084_()) {
            return;
        }

        LivingEntity queenTarget = this.m_5448_();

        if (queenTarget == null || !queenTarget.m_6084_()) {
            return;
        }

        if (activeGhost.m_5448_() != queenTarget) {
            activeGhost.m_6710_(queenTarget);
        }

        if (activeGhost.m_20280_(this) > 36.0) {
            activeGhost.m_21573_().m_5624_(this, 1.0);
        }
    }


    public void onGhostDied(GhostEntity ghost) {

        // Compared by identity, so a stale callback from a replaced ghost does not clear the
        // current reference.
        if (this.activeGhost == ghost) {
            this.activeGhost = null;
        }
    }

    /**
     * Counts the tree, shadow entities and fires from their references, plus this summoner's live
     * spores within 16 on each axis. Grass and the ghost are not consulted, so a live ghost or
     * grass alone still gives true.
     */
    private boolean hasNoMinions() {
        if (activeTree != null && activeTree.m_6084_()) return false;
        if (!activeShadowEntities.isEmpty()) {
            for (ShadowEntity shadow : activeShadowEntities) {
                if (shadow.m_6084_()) {
                    return false;
                }
            }
        }

        if (!activeFires.isEmpty()) {
            for (FireEntity fire : activeFires) {
                if (fire.m_6084_()) {
                    return false;
                }
            }
        }

        AABB area = new AABB(
                this.m_20185_() - 16, this.m_20186_() - 16, this.m_20189_() - 16,
                this.m_20185_() + 16, this.m_20186_() + 16, this.m_20189_() + 16
        );

        List<SporeEntity> nearbySpores = this.m_9236_().m_6443_(SporeEntity.class, area,
                spore -> spore.getSummoner() == this && spore.m_6084_());

        return nearbySpores.isEmpty();
    }

    public int getNoMinionCooldown() {
        return noMinionCooldown;
    }

    /**
     * True only during the positive phase; during the negative climb back to 0 it reports false,
     * even though detection cannot fire yet.
     */
    public boolean isInNoMinionCooldown() {
        return noMinionCooldown > 0;
    }

    /**
     * The destination is 2 + r behind the target, along the x and z of its m_20154_ (the y part is
     * scaled by 0). Nothing happens when findSafeTeleportPosition finds no cell. The sounds at
     * both ends play on the server.
     */
    private void teleportToTarget() {
        if (this.m_5448_() == null || !this.m_5448_().m_6084_()) return;

        LivingEntity target = this.m_5448_();

        Vec3 targetLookVec = target.m_20154_();
        double teleportDistance = 2.0 + this.f_19796_.m_188500_(); // 2-3 格距离

        Vec3 teleportPos = target.m_20182_().m_82546_(
                targetLookVec.m_82542_(teleportDistance, 0, teleportDistance)
        );

        BlockPos safePos = findSafeTeleportPosition(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

        if (safePos != null) {
            double oldX = this.m_20185_();
            double oldY = this.m_20186_();
            double oldZ = this.m_20189_();

            this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);

            // 转身面向目标
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);

            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null, oldX, oldY, oldZ,
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.0F);
                this.m_9236_().m_6263_(null, safePos.m_123341_(), safePos.m_123342_(), safePos.m_123343_(),
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }

            if (this.m_9236_().f_46443_) {
                spawnTeleportParticles(oldX, oldY, oldZ);
                spawnTeleportParticles(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
            }
        }
    }

    /**
     * First a fixed scan over dx and dz from -1 to 1 and dy from -1 to 2, taking the first cell
     * whose lower neighbour passes m_280296_ and whose cell and upper neighbour pass m_46859_.
     * Then up to 10 random tries within ±2 horizontally at the same y, or null. The (int) casts
     * truncate toward zero, so x = -3.7 gives column -3.
     */
    private BlockPos findSafeTeleportPosition(double x, double y, double z) {
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos checkPos = center.m_7918_(dx, dy, dz);
                    BlockPos belowPos = checkPos.m_7495_();

                    if (this.m_9236_().m_8055_(belowPos).m_280296_() &&
                            this.m_9236_().m_46859_(checkPos) &&
                            this.m_9236_().m_46859_(checkPos.m_7494_())) {
                        return checkPos;
                    }
                }
            }
        }

        for (int i = 0; i < 10; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 4;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 4;
            BlockPos randomPos = new BlockPos((int)(x + offsetX), (int)y, (int)(z + offsetZ));

            if (this.m_9236_().m_46859_(randomPos) &&
                    this.m_9236_().m_46859_(randomPos.m_7494_()) &&
                    this.m_9236_().m_8055_(randomPos.m_7495_()).m_280296_()) {
                return randomPos;
            }
        }

        return null;
    }

    /**
     * 20 f_123760_ particles in a 2-wide box up to 2 high, then 10 purple dust particles in a
     * 1.5-wide box, all centred on the given point.
     */
    private void spawnTeleportParticles(double x, double y, double z) {
        for (int i = 0; i < 20; i++) {
            this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                    x + (f_19796_.m_188500_() - 0.5) * 2.0,
                    y + f_19796_.m_188500_() * 2.0,
                    z + (f_19796_.m_188500_() - 0.5) * 2.0,
                    (f_19796_.m_188500_() - 0.5) * 0.2,
                    f_19796_.m_188500_() * 0.2,
                    (f_19796_.m_188500_() - 0.5) * 0.2);
        }

        DustParticleOptions purpleDust = new DustParticleOptions(new Vector3f(0.5f, 0.0f, 1.0f), 1.5f);
        for (int i = 0; i < 10; i++) {
            this.m_9236_().m_7106_(purpleDust,
                    x + (f_19796_.m_188500_() - 0.5) * 1.5,
                    y + f_19796_.m_188500_() * 1.5,
                    z + (f_19796_.m_188500_() - 0.5) * 1.5,
                    0, 0, 0);
        }
    }

    /**
     * Drops fires that fail m_6084_ or report m_213877_; called before each cap check and every 20
     * server updates.
     */
    private void updateActiveFires() {
        activeFires.removeIf(fire -> !fire.m_6084_() || fire.m_213877_());
    }

    /**
     * Places the fire 2 + 2r from this entity, falling back to this entity's own block, and adds
     * it to activeFires whatever the position.
     */
    private void summonFire() {
        if (this.m_5448_() == null) return;

        FireEntity fire = new FireEntity(EntityRegister.FIRE_ENTITY.get(), this.m_9236_());
        fire.setSummoner(this);

        double angle = f_19796_.m_188500_() * Math.PI * 2;
        double distance = 2.0 + f_19796_.m_188500_() * 2.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = this.findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            spawnPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }

        fire.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        this.m_9236_().m_7967_(fire);
        this.activeFires.add(fire);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.HOSTILE, 0.7f, 1.2f);
        }

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        spawnPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        spawnPos.m_123342_() + 1.0 + f_19796_.m_188500_() * 2,
                        spawnPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        (f_19796_.m_188500_() - 0.5) * 0.1, 0.1, (f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    public void onFireDied(FireEntity fire) {
        // Removal by equals; a fire that is not in the list is ignored.
        this.activeFires.remove(fire);
    }

    public int getActiveFireCount() {
        return this.activeFires.size();
    }

    /**
     * Places the tree further out than the other summons, at 5 + 3r, with the same fallback to
     * this entity's own block.
     */
    private void summonTree() {
        if (this.m_5448_() == null) return;

        TreeEntity tree = new TreeEntity(EntityRegister.TREE_ENTITY.get(), this.m_9236_());
        tree.setSummoner(this);

        double angle = f_19796_.m_188500_() * Math.PI * 2;
        double distance = 5.0 + f_19796_.m_188500_() * 3.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = this.findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            spawnPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }

        tree.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        this.m_9236_().m_7967_(tree);
        this.activeTree = tree;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12635_, SoundSource.HOSTILE, 1.0f, 0.7f);
        }

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_175832_,
                        spawnPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        spawnPos.m_123342_() + 2.0 + f_19796_.m_188500_() * 2,
                        spawnPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        (f_19796_.m_188500_() - 0.5) * 0.1, 0.1, (f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    public void onTreeDied(TreeEntity tree) {
        if (this.activeTree == tree) {
            this.activeTree = null;
        }
    }

    public boolean hasActiveTree() {
        return this.activeTree != null && this.activeTree.m_6084_();
    }


    /**
     * Also resets hasSummonedShadows once the list is empty, which is the same rule
     * onShadowEntityDied applies.
     */
    private void updateActiveShadowEntities() {
        activeShadowEntities.removeIf(shadow -> !shadow.m_6084_() || shadow.m_213877_());
        if (activeShadowEntities.isEmpty()) {
            hasSummonedShadows = false;
        }
    }

    // 召唤影
    private void summonShadowEntities() {
        if (this.m_5448_() == null) {
            return;
        }

        // Tops the shadow entities up to 2: an empty list, the only case m_8119_ calls this in,
        // gives 2, one alive gives 1, and more than 2 gives a negative count, so the loop is
        // skipped.
        int shadowsToSummon = Math.min(2, 2 - activeShadowEntities.size());

        for (int i = 0; i < shadowsToSummon; i++) {

            ShadowEntity shadow = new ShadowEntity(EntityRegister.SHADOW_ENTITY.get(),
                    this.m_9236_());

            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 2.0 + this.f_19796_.m_188500_() * 2.0;

            double x = this.m_20185_() + Math.cos(angle) * distance;
            double y = this.m_20186_();
            double z = this.m_20189_() + Math.sin(angle) * distance;

            BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
            if (spawnPos == null) {
                // Fallback is the block at the computed point itself, unchecked, rather than this
                // entity's own block as summonGhost and summonFire use.
                spawnPos = BlockPos.m_274561_(x, y, z);
            }

            shadow.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

            shadow.setSummonedByQueen(this);

            shadow.m_6710_(this.m_5448_()); // 主动锁定目标

            this.m_9236_().m_7967_(shadow);

            activeShadowEntities.add(shadow);

            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12049_, SoundSource.HOSTILE, 0.7F, 1.0F);
            }

            if (this.m_9236_().f_46443_) {
                for (int j = 0; j < 8; j++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                            spawnPos.m_123341_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                            spawnPos.m_123342_() + 1.0,
                            spawnPos.m_123343_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                            (this.f_19796_.m_188500_() - 0.5) * 0.1,
                            0.2,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
            }
        }

        hasSummonedShadows = true;
    }

    /**
     * Retargets each live shadow entity to this entity's target and paths it back when its squared
     * distance exceeds 25, i.e. beyond 5. With no target, or one that fails m_6084_, the shadows
     * are left unchanged.
     */
    private void controlShadowEntities() {
        LivingEntity queenTarget = this.m_5448_();

        for (ShadowEntity shadow : activeShadowEntities) {

            if (shadow.m_6084_() && queenTarget != null && queenTarget.m_6084_()) {
                if (shadow.m_5448_() != queenTarget) {
                    shadow.m_6710_(queenTarget);
                }

                double distanceToQueen = shadow.m_20280_(this);
                if (distanceToQueen > 25.0) { // 超过5格
                    shadow.m_21573_().m_5624_(this, 1.0);
                }
            }
        }
    }

    /**
     * Clears the glow colours before the base call runs. On the server, only the ShadowEntity
     * minions are discarded here; QueenShadowEntity copies and other minions are left to their own
     * logic.
     */
    @Override
    public void m_6667_(DamageSource pCause) {
        this.removeGlowingEffects();
        this.lwmod$clearGlowColor();
        if (!this.m_9236_().f_46443_) {
            handleShadowEntitiesOnDeath(pCause);
        }

        super.m_6667_(pCause);
    }

    /**
     * Discards each live entry, then clears the list so later sweeps and callbacks find nothing to
     * remove.
     */
    private void handleShadowEntitiesOnDeath(DamageSource cause) {
        for (ShadowEntity shadow : activeShadowEntities) {
            if (shadow.m_6084_()) {
                shadow.m_142687_(Entity.RemovalReason.DISCARDED); // 强制移除
            }
        }
        activeShadowEntities.clear();
    }

    /**
     * Removal by equals. hasSummonedShadows is reset only when the last one is gone.
     */
    public void onShadowEntityDied(ShadowEntity shadow) {
        activeShadowEntities.remove(shadow);
        // 如果现在没有活着的影了，就可以重新召唤了
        if (activeShadowEntities.isEmpty()) {
            hasSummonedShadows = false;
        }
    }

    // 附属实体：苔草
    private void updateActiveGrasses() {
        activeGrasses.removeIf(grass -> !grass.m_6084_() || grass.m_213877_());
    }

    /**
     * Placed 3 + 3r from the target, so grass appears around the target rather than around this
     * entity. The fallback is the target's own block.
     */
    private void summonGrass() {
        if (this.m_5448_() == null) {
            return;
        }

        GrassEntity grass = new GrassEntity(
                EntityRegister.GRASS_ENTITY.get(),
                this.m_9236_()
        );

        grass.setSummoner(this);

        LivingEntity target = this.m_5448_();
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        double distance = 3.0 + this.f_19796_.m_188500_() * 3.0;

        double x = target.m_20185_() + Math.cos(angle) * distance;
        double y = target.m_20186_();
        double z = target.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            spawnPos = BlockPos.m_274561_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        }

        grass.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        this.m_9236_().m_7967_(grass);

        activeGrasses.add(grass);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11991_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }


        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 10; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123748_,
                        spawnPos.m_123341_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                        spawnPos.m_123342_() + 1.0,
                        spawnPos.m_123343_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.2,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    /**
     * Only the fixed 3-by-3-by-4 scan, with no random fallback, so null means no cell in that box
     * fitted. Callers differ on null: the summon* methods fall back to a fixed block, while the
     * *ForPunishment variants skip the spawn.
     */
    private BlockPos findSafeSpawnPosition(double x, double y, double z) {
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos checkPos = center.m_7918_(dx, dy, dz);
                    BlockPos belowPos = checkPos.m_7495_();

                    if (this.m_9236_().m_8055_(belowPos).m_280296_() &&
                            this.m_9236_().m_46859_(checkPos) &&
                            this.m_9236_().m_46859_(checkPos.m_7494_())) {
                        return checkPos;
                    }
                }
            }
        }

        return null;
    }

    public void onGrassDied(GrassEntity grass) {
        activeGrasses.remove(grass);
    }

    public int getActiveGrassCount() {
        return activeGrasses.size();
    }

    // 附属实体：孢子
    private boolean checkForNearbySpores() {
        AABB area = new AABB(
                this.m_20185_() - 16, this.m_20186_() - 16, this.m_20189_() - 16,
                this.m_20185_() + 16, this.m_20186_() + 16, this.m_20189_() + 16
        );

        List<SporeEntity> nearbySpores = this.m_9236_().m_6443_(
                SporeEntity.class,
                area,
                spore -> spore.getSummoner() == this && spore.m_6084_()
        );

        return !nearbySpores.isEmpty();
    }

    /**
     * 1 or 2 spores at 2 + 2r. If the block at that point fails m_60795_, that spore is placed 2
     * above this entity instead. The sound plays once per wave, on the first spore, and the
     * particle loop runs only on the client.
     */
    private void summonSpores() {

        int count = f_19796_.m_188499_() ? 1 : 2;

        for (int i = 0; i < count; i++) {
            SporeEntity spore = new SporeEntity(
                    EntityRegister.SPORE_ENTITY.get(),
                    this.m_9236_()
            );

            spore.setSummoner(this);

            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 2.0 + this.f_19796_.m_188500_() * 2.0;

            double x = this.m_20185_() + Math.cos(angle) * distance;
            double y = this.m_20186_();
            double z = this.m_20189_() + Math.sin(angle) * distance;

            BlockPos pos = BlockPos.m_274561_(x, y, z);
            if (!this.m_9236_().m_8055_(pos).m_60795_()) {
                x = this.m_20185_();
                z = this.m_20189_();
                y = this.m_20186_() + 2.0;
            }

            spore.m_6034_(x, y, z);

            this.m_9236_().m_7967_(spore);

            if (i == 0) {
                this.m_9236_().m_6263_(null,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12049_, SoundSource.HOSTILE, 0.7F, 1.2F);
            }

            if (this.m_9236_().f_46443_) {
                for (int j = 0; j < 5; j++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123746_,
                            x + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            y + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            z + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1,
                            0.1,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
            }
        }
    }

    // 大范围长线尾巴攻击
    private void performTailWhip() {
        float bodyYawRadians = this.f_20883_ * ((float)Math.PI / 180F);
        Vec3 lookVec = new Vec3(-Math.sin(bodyYawRadians), 0, Math.cos(bodyYawRadians));

        // 尾巴起点在身后3.5格
        Vec3 tailStart = this.m_20182_().m_82549_(lookVec.m_82490_(-3.5));
        // 尾巴终点在身后8格
        Vec3 tailEnd = this.m_20182_().m_82549_(lookVec.m_82490_(-8.0));

        Vec3 tailDirection = tailEnd.m_82546_(tailStart).m_82541_();
        double tailLength = tailStart.m_82554_(tailEnd);
        int segments = 20;
        double segmentLength = tailLength / segments;
        double segmentRadius = 0.6;

        List<Vec3> tailSegments = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            Vec3 segmentPos = tailStart.m_82549_(tailDirection.m_82490_(i * segmentLength));
            tailSegments.add(segmentPos);
        }

        Set<LivingEntity> hitEntities = new HashSet<>();

        for (Vec3 segment : tailSegments) {
            AABB hitBox = new AABB(
                    segment.f_82479_ - segmentRadius,
                    segment.f_82480_ - segmentRadius,
                    segment.f_82481_ - segmentRadius,
                    segment.f_82479_ + segmentRadius,
                    segment.f_82480_ + segmentRadius,
                    segment.f_82481_ + segmentRadius
            );

            List<LivingEntity> entitiesInSegment = this.m_9236_().m_6443_(
                    LivingEntity.class, hitBox,
                    hit -> hit != this && !(hit instanceof QueenShadowEntity) && hit.m_6084_()
            );

            hitEntities.addAll(entitiesInSegment);
        }

        for (LivingEntity entity : hitEntities) {
            // 造成伤害
            Vec3 knockbackDir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // Every hit takes 8. m_5997_ then gets 1.5 times the horizontal parts of the direction
            // away from this entity, with 0.4 as the y value.
            entity.m_6469_(this.m_269291_().m_269333_(this), 8.0F);

            // 击飞效果
            entity.m_5997_(knockbackDir.f_82479_ * 1.5, 0.4, knockbackDir.f_82481_ * 1.5);

            // 音效
            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null,
                        entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }

        // 粒子效果
        if (this.m_9236_().f_46443_ && !hitEntities.isEmpty()) {
            for (Vec3 segment : tailSegments) {
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123766_,
                            segment.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            segment.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            segment.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1,
                            0.1,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
            }
        }
    }

    //检查攻击是否触发
    private boolean isInAttackTriggerRange(LivingEntity target) {
        Vec3 look = this.m_20154_();
        Vec3 center = this.m_20182_().m_82520_(look.f_82479_, 0, look.f_82481_)
                .m_82520_(0, this.m_20192_(), 0);

        AABB damageArea = new AABB(
                center.f_82479_ - 1.5, center.f_82480_ - 1.5, center.f_82481_ - 1.5,
                center.f_82479_ + 1.5, center.f_82480_ + 1.5, center.f_82481_ + 1.5
        );

        return damageArea.m_82381_(target.m_20191_());
    }

    /**
     * Unlike useSkill, there is no low-health guard, no 10-health guard and no disengagedEffect
     * check. Its only caller, the random roll in m_8119_, does not check the disengaged effect
     * either, so skill 2 can start during it.
     */
    private void useSkill2() {
        if (isUsingSkill || isUsingSkill2 || this.m_5448_() == null) {
            return;
        }

        isUsingSkill2 = true;
        skill2Duration = 110; // 持续110 tick
        skill2Cooldown = 600;
        skill2DamageMap.clear();
        hasTeleportedInSkill2 = false; // 重置传送标志

        // 停止寻路移动
        this.m_21573_().m_26573_();
        this.triggerAnim("baseController", "skill_3_2");
        this.f_19804_.m_135381_(IS_ATTACKING, true);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }

    /**
     * Clears the skill flag, hit counts, teleport flag and attack sync. Navigation is left as the
     * last update set it.
     */
    private void endSkill2() {
        isUsingSkill2 = false;
        skill2DamageMap.clear();
        hasTeleportedInSkill2 = false;
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        this.f_19804_.m_135381_(ATTACK_STATE, -1);
    }

    /**
     * Damage drops by one for each landed hit on the same entity: 10, 9 and so on down to 1. A hit
     * that returns false does not advance the count. If all 31 hits of the window land, the total
     * is 55 + 21 × 1 = 76. f_19802_ is zeroed before and after each hit.
     */
    private void applySkill2Damage() {
        List<LivingEntity> entitiesInRange = getEntitiesInDamageRange();

        for (LivingEntity entity : entitiesInRange) {
            int hitCount = skill2DamageMap.getOrDefault(entity, 0);
            int damage = Math.max(1, 10 - hitCount); // 每次伤害比上次少1，最低1点

            entity.f_19802_ = 0;


            boolean hit = entity.m_6469_(this.m_269291_().m_269333_(this), damage);


            entity.f_19802_ = 0;

            if (hit) {
                skill2DamageMap.put(entity, hitCount + 1);
            }

            if (this.m_9236_().f_46443_) {
                this.m_9236_().m_7106_(ParticleTypes.f_123798_,
                        entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
                        entity.m_20189_(),
                        0, 0.1, 0);
            } else {
                this.m_9236_().m_6263_(null,
                        entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        SoundEvents.f_12313_, SoundSource.HOSTILE, 0.5F, 1.2F);
            }
        }
    }

    /**
     * Cone test: within range, and the angle between the facing and the direction to the target is
     * at most half of angleDeg, so 90 accepts ±45 degrees.
     */
    private boolean isInFrontSector(LivingEntity target, double range, double angleDeg) {
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());

        // 检查距离
        double distance = toTarget.m_82553_();
        if (distance > range) {
            return false;
        }

        // 计算角度
        toTarget = toTarget.m_82541_();
        Vec3 look = this.m_20154_();
        double dot = toTarget.m_82526_(look);

        // 计算角度差（度）
        double angleRad = Math.acos(dot);
        double angleDegFromDot = Math.toDegrees(angleRad);

        // 检查是否在角度范围内
        return angleDegFromDot <= angleDeg / 2;
    }

    /**
     * Starts skill 1 with a 200 cooldown. Unlike useSkill, it neither activates the field nor
     * resets skill1DamageTimer.
     */
    private void useQuickSkill() {

        if (isLowHealthState) {
            return;
        }

        if (this.m_21223_() <= 10) { // 10点血量
            return;
        }

        if (isUsingSkill || isUsingSkill2 || disengagedEffect) {
            return;
        }

        isUsingSkill = true;
        this.setUsingSkill(true);
        skillDuration = 120;
        this.setSkillDuration(skillDuration);
        skillCooldown = 200;

        this.triggerAnim("baseController", "skill_3_1");
        this.f_19804_.m_135381_(IS_ATTACKING, true);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }


    /**
     * A 2% chance per call. It refuses in low health, at 10 health or less, with no target, or
     * during the disengaged effect.
     */
    private void tryUseSkill() {

        if (isLowHealthState) {
            return;
        }

        if (this.m_21223_() <= 10) { // 10点血量
            return;
        }

        if (this.m_5448_() == null || disengagedEffect) return;

        if (!this.m_9236_().f_46443_ && !isUsingSkill && !isUsingSkill2 &&
                skillCooldown <= 0 && f_19796_.m_188501_() < 0.02f) {
            useSkill();
        }
    }

    /**
     * Starts skill 1 for 120 updates with a cooldown of 400, arms the damage pulse at 10 and fires
     * skill_3_1. Both callers in m_8119_ already check that no skill is running.
     */
    private void useSkill() {
        if (isLowHealthState) return;

        if (this.m_21223_() <= 10) {
            return;
        }

        // activateField runs before the busy check, so it also fires while a skill is already
        // running. The low-health and 10-HP checks above still block it, and so does the
        // disengaged effect, whose field and trapped target it would reset.
        if (!disengagedEffect) activateField();

        if (isUsingSkill || isUsingSkill2 || disengagedEffect) return;

        isUsingSkill = true;
        this.setUsingSkill(true);
        skillDuration = 120;
        this.setSkillDuration(skillDuration);
        skillCooldown = 400;
        skill1DamageTimer = 10;


        this.triggerAnim("baseController", "skill_3_1");
        this.f_19804_.m_135381_(IS_ATTACKING, true);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }

    /**
     * Runs on the client. When the synced trapped flag is set and a client target resolves,
     * particles go only around that target; otherwise the cylinder pattern is drawn.
     */
    private void generateCylinderParticles() {

        boolean shouldGenerateParticles = (this.isUsingSkill() && this.getSkillDuration() > 0)
                || this.isDisengagedEffect();

        if (!shouldGenerateParticles) {
            return;
        }

        if (this.isTargetTrappedForClient() && this.getClientTarget() != null) {
            this.generateTrappedTargetParticles();
            return;
        }
        this.generateNormalCylinderParticles();
    }

    /**
     * 生成普通圆柱形区域的紫色粒子效果
     */
    private void generateNormalCylinderParticles() {
        // 获取紫色粒子类型
        SimpleParticleType purpleFieldParticle = ParticleInit.PURPLE_FIELD_PARTICLE.get();
        
        // 计算旋转角度（缓慢旋转）
        double rotationAngle = (this.f_19797_ * 0.1) % (Math.PI * 2);
        
        // 生成旋转的紫色粒子（螺旋上升效果）
        int rotatingParticles = 8;
        // 8 particles evenly spaced on the rim, rotating 0.1 radians per update and bobbing around
        // mid-height by up to 30% of the height (1.5 for height 5). Their velocity (-sin, cos) ×
        // 0.15 runs along the rim.
        for (int i = 0; i < rotatingParticles; i++) {
            double particleAngle = (Math.PI * 2 * i / rotatingParticles) + rotationAngle;
            double x = this.m_20185_() + cylinderRadius * Math.cos(particleAngle);
            double z = this.m_20189_() + cylinderRadius * Math.sin(particleAngle);
            
            // 螺旋上升效果
            double verticalOffset = Math.sin(this.f_19797_ * 0.2 + i * 0.5) * (cylinderHeight * 0.3);
            double y = this.m_20186_() + cylinderHeight * 0.5 + verticalOffset;
            
            // 添加随机偏移，使效果更自然
            double randomOffset = 0.1;
            x += (this.f_19796_.m_188500_() - 0.5) * randomOffset;
            z += (this.f_19796_.m_188500_() - 0.5) * randomOffset;
            y += (this.f_19796_.m_188500_() - 0.5) * randomOffset;
            
            // 给粒子添加螺旋运动
            double velocityX = -Math.sin(particleAngle) * 0.15;
            double velocityZ = Math.cos(particleAngle) * 0.15;
            double velocityY = Math.cos(this.f_19797_ * 0.2 + i * 0.5) * 0.05;
            
            this.m_9236_().m_7106_(purpleFieldParticle, x, y, z, velocityX, velocityY, velocityZ);
        }
        
        // 生成随机方向的紫色粒子（增加动态感）
        int crossParticles = 3;
        // Each cross particle starts at a random rim point and aims at the opposite rim point at a
        // random height, with speed 0.4 + 0.2r; 20% also get a mirror particle from the far end.
        // The length is at least twice the radius, so the zero guard only matters for a radius of
        // 0.
        for (int i = 0; i < crossParticles; i++) {
            // 在圆柱体边缘随机选择一个起点
            double startAngle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double startX = this.m_20185_() + cylinderRadius * Math.cos(startAngle);
            double startZ = this.m_20189_() + cylinderRadius * Math.sin(startAngle);
            double startY = this.m_20186_() + this.f_19796_.m_188500_() * cylinderHeight;
            
            // 计算相反方向的角度
            double endAngle = startAngle + Math.PI;
            double endX = this.m_20185_() + cylinderRadius * Math.cos(endAngle);
            double endZ = this.m_20189_() + cylinderRadius * Math.sin(endAngle);
            double endY = this.m_20186_() + this.f_19796_.m_188500_() * cylinderHeight;
            
            // 计算方向向量
            double dirX = endX - startX;
            double dirY = endY - startY;
            double dirZ = endZ - startZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            if (length > 0) {
                dirX /= length;
                dirY /= length;
                dirZ /= length;
            }
            
            // 随机速度
            double speed = 0.4 + this.f_19796_.m_188500_() * 0.2;
            
            // 在起点生成粒子
            this.m_9236_().m_7106_(purpleFieldParticle, startX, startY, startZ, dirX * speed, dirY * speed, dirZ * speed);
            
            // 有概率在终点也生成粒子
            if (this.f_19796_.m_188501_() < 0.2f) {
                this.m_9236_().m_7106_(purpleFieldParticle, endX, endY, endZ, -dirX * speed, -dirY * speed, -dirZ * speed);
            }
        }
        
        // 生成飘散的紫色粒子（增加丰富度）
        int floatingParticles = 2;
        // The radius is drawn uniformly, not by area, so these drifting particles cluster toward
        // the centre.
        for (int i = 0; i < floatingParticles; i++) {
            double radius = this.f_19796_.m_188500_() * cylinderRadius;
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double x = this.m_20185_() + radius * Math.cos(angle);
            double z = this.m_20189_() + radius * Math.sin(angle);
            double y = this.m_20186_() + this.f_19796_.m_188500_() * cylinderHeight;
            
            // 随机速度，创造飘散效果
            double velX = (this.f_19796_.m_188500_() - 0.5) * 0.2;
            double velY = (this.f_19796_.m_188500_() - 0.5) * 0.12;
            double velZ = (this.f_19796_.m_188500_() - 0.5) * 0.2;
            
            this.m_9236_().m_7106_(purpleFieldParticle, x, y, z, velX, velY, velZ);
        }
    }
    
    /**
     * 生成被困目标周围的紫色粒子效果
     */
    private void generateTrappedTargetParticles() {
        // 2 particles per call within ±0.75 of the target's mid-height, drifting outward at 0.05 +
        // 0.05r. With a 25% chance, one more rises from near the target's feet.
        LivingEntity target = this.getClientTarget();
        if (target == null) {
            return;
        }
        
        // 获取紫色粒子类型
        SimpleParticleType purpleFieldParticle = ParticleInit.PURPLE_FIELD_PARTICLE.get();
        
        // 在目标周围生成集中的紫色粒子
        int particlesPerTick = 2;
        for (int i = 0; i < particlesPerTick; i++) {
            // 围绕目标的随机位置
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 1.5;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.5;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.5;
            
            double x = target.m_20185_() + offsetX;
            double y = target.m_20186_() + target.m_20206_() * 0.5 + offsetY;
            double z = target.m_20189_() + offsetZ;
            
            // 给粒子添加从目标向外扩散的运动
            double dirX = offsetX;
            double dirY = offsetY;
            double dirZ = offsetZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            if (length > 0) {
                dirX /= length;
                dirY /= length;
                dirZ /= length;
            }
            
            // 随机速度
            double speed = 0.05 + this.f_19796_.m_188500_() * 0.05;
            
            this.m_9236_().m_7106_(purpleFieldParticle, x, y, z, dirX * speed, dirY * speed, dirZ * speed);
        }
        
        // 有概率在目标脚下生成额外的紫色粒子
        if (this.f_19796_.m_188501_() < 0.25f) {
            double footX = target.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8;
            double footY = target.m_20186_();
            double footZ = target.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8;
            this.m_9236_().m_7106_(purpleFieldParticle, footX, footY, footZ, 0, 0.08 + this.f_19796_.m_188500_() * 0.04, 0);
        }
    }

    /**
     * 获取是否被驱散效果
     */
    public boolean isDisengagedEffect() {
        return this.f_19804_.m_135370_(DATA_DISENGAGED_EFFECT);
    }

    /**
     * 设置被驱散效果状态
     */
    private void setDisengagedEffect(boolean disengaged) {
        this.f_19804_.m_135381_(DATA_DISENGAGED_EFFECT, disengaged);
    }


    /**
     * 更新圆柱形区域内的实体
     */
    private void updateEntitiesInCylinder() {
        // A box query over the square footprint and height band, followed by a radius test on x
        // and z. An entity at (7, 7) gives 98 ≤ 100 and is kept; one at (8, 7) gives 113 and is
        // dropped. Every QueenShadowEntity and QueenPhase2Entity is skipped, including other
        // instances of this class.
        entitiesInCylinder.clear();
        
        List<LivingEntity> allEntities = this.m_9236_().m_45976_(LivingEntity.class, 
            new AABB(this.m_20185_() - cylinderRadius, this.m_20186_(), this.m_20189_() - cylinderRadius,
                     this.m_20185_() + cylinderRadius, this.m_20186_() + cylinderHeight, this.m_20189_() + cylinderRadius));
        
        for (LivingEntity entity : allEntities) {
            // 排除本体和分身
            if (entity instanceof QueenShadowEntity || entity instanceof QueenPhase2Entity) {
                continue;
            }
            
            // 检查实体是否在圆柱形区域内
            double dx = entity.m_20185_() - this.m_20185_();
            double dz = entity.m_20189_() - this.m_20189_();
            double distanceSqr = dx * dx + dz * dz;
            
            if (distanceSqr <= cylinderRadius * cylinderRadius) {
                entitiesInCylinder.add(entity);
            }
        }
        
    }
    /**
     * 根据攻击状态生成对应的粒子效果
     */
    private void generateAttackParticles() {
        // Keyed by the synced ATTACK_STATE, with the same indices as triggerAttack. Combo states 6
        // to 13 reuse the particle sets of states 0 to 5; state 9, for example, mixes those of 0,
        // 1 and 2. Any other value, including -1 during skills, falls to the default 30% chance.
        int attackState = this.f_19804_.m_135370_(ATTACK_STATE);
        
        switch (attackState) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                break;
                
            case 1:
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                break;
                
            case 2:
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                break;
                
            case 3:
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 4:
                for (int i = 0; i < 4; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 5:
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                // 偶尔生成更多下坠粒子
                if (this.f_19796_.m_188501_() < 0.25f) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        this.m_20186_() + 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        0, -0.1, 0);
                }
                break;
                
            case 6:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                break;
                
            case 7:
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 8:
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 9:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                break;
                
            case 10:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                break;
                
            case 11:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 12:
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 13:
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                break;
                
            default: // 默认粒子
                if (this.f_19796_.m_188501_() < 0.3f) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        (this.f_19796_.m_188500_()-0.5)*0.1, 0.2, (this.f_19796_.m_188500_()-0.5)*0.1);
                }
                break;
        }
    }
    
    /**
     * 随机攻击：70%概率从6-13中随机，30%概率从0-5中随机
     */
    private void tryRandomAttack() {
        // In the 0 to 5 branch, a draw equal to lastAttackType is redrawn 70% of the time, so each
        // repeat survives with 0.3. The 6 to 13 branch does no repeat check.
        int attackType;
        
        // 70%概率从6-13中随机
        if (f_19796_.m_188501_() < 0.7f) {
            attackType = 6 + f_19796_.m_188503_(8); // 6-13
        } else {
            // 30%概率从0-5中随机，与上次相同时有70%概率重新随机
            do {
                attackType = f_19796_.m_188503_(6); // 0-5
            } while (attackType == lastAttackType && f_19796_.m_188501_() > 0.3f);
        }
        
        lastAttackType = attackType;
        triggerAttack(attackType);
    }
    /**
     * 触发攻击动画（仅服务器）
     */
    private void triggerAttack(int attackIndex) {
        // Ignored unless on the server and the previous attack is complete. It sets the 15-update
        // timer and syncs ATTACK_STATE and IS_ATTACKING before triggerAnim.
        if (!m_9236_().f_46443_ && isAttackComplete) {
            currentAttackType = attackIndex;
            attackTimer = 15; // 设置攻击动画计时器
            isAttackComplete = false;
            
            // 同步攻击状态到客户端
            f_19804_.m_135381_(ATTACK_STATE, attackIndex);
            f_19804_.m_135381_(IS_ATTACKING, true);
            
            // 根据攻击类型播放不同动画
            switch (attackIndex) {
                case 0: triggerAnim("attackController", "attack_3_1"); break;
                case 1: triggerAnim("attackController", "attack_3_2"); break;
                case 2: triggerAnim("attackController", "attack_3_3"); break;
                case 3: triggerAnim("attackController", "attack_3_4"); break;
                case 4: triggerAnim("attackController", "attack_3_5"); break;
                case 5: triggerAnim("attackController", "attack_3_6"); break;
                case 6: triggerAnim("attackController", "attack_3_16"); break;
                case 7: triggerAnim("attackController", "attack_3_24"); break;
                case 8: triggerAnim("attackController", "attack_3_35"); break;
                case 9: triggerAnim("attackController", "attack_3_123"); break;
                case 10: triggerAnim("attackController", "attack_3_456"); break;
                case 11: triggerAnim("attackController", "attack_3_154"); break;
                case 12: triggerAnim("attackController", "attack_3_234"); break;
                case 13: triggerAnim("attackController", "attack_3_all"); break;
            }
        }
    }
    
    /**
     * 播放攻击音效
     */
    private void playAttackSound(int attackIndex) {
        // Index 2 gets its own sound and pitch; every other index shares the second one.
        if (attackIndex == 2) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12601_, SoundSource.HOSTILE, 0.5f, 0.8f);
        } else {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12228_, SoundSource.HOSTILE, 0.5f, 0.6f);
        }
    }
    
    /**
     * 应用攻击特殊效果
     */
    private void applyAttackEffects(LivingEntity target, int attackIndex) {
        // target only decides which entity may get the delayed displacement. Damage from
        // getAttackDamage goes to everything in the front box, minions included, and extra effects
        // apply only where m_6469_ returned true.
        List<LivingEntity> entitiesInRange = getEntitiesInDamageRange();
        
        for (LivingEntity entity : entitiesInRange) {
            boolean hit = entity.m_6469_(m_269291_().m_269333_(this), getAttackDamage(attackIndex));
            if (hit) {
                applyAttackEffectsByType(entity, target, attackIndex);
            }
        }
    }
    
    // 14个不同的攻击效果
    private void applyAttackEffectsByType(LivingEntity entity, LivingEntity target, int attackIndex) {
        // Rolls are independent per effect and per entity, so case 13 can apply none or all of its
        // extras. Any case that sets attack4Target replaces a pending displacement and restarts
        // its delay.
        switch (attackIndex) {
            case 0: // attack_3_1 - 轻微凋零
                if (f_19796_.m_188501_() < 0.2f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 20, 0));
                }
                break;
                
            case 1: // attack_3_2 - 点燃
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_20254_(5);
                }
                break;
                
            case 2: // attack_3_3 - 击飞
                entity.m_5997_(0.0D, 0.5D, 0.0D);
                break;
                
            case 3: // attack_3_4 - 投掷效果（只对目标）
                if (entity == target) {
                    // Saves where the target stands at the moment of the hit; after 60 updates
                    // m_6021_ is called with that position.
                    attack4Target = entity;
                    attack4Position = entity.m_20182_();
                    attack4DelayTimer = 60;
                }
                break;
                
            case 4: // attack_3_5 - 黑暗
                if (f_19796_.m_188501_() < 0.5f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                }
                break;
                
            case 5: // attack_3_6 - 缓慢
                if (f_19796_.m_188501_() < 0.2f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
                }
                break;
                
            case 6: // attack_3_16 - 凋零+缓慢
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 15, 0));
                }
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
                }
                break;
                
            case 7: // attack_3_24 - 点燃+投掷
                if (f_19796_.m_188501_() < 0.12f) {
                    entity.m_20254_(4);
                }
                if (entity == target && f_19796_.m_188501_() < 0.3f) {
                    attack4Target = entity;
                    // x and z offsets of 3(r - 0.5), within ±1.5 of the target's position at the
                    // moment of the hit.
                    attack4Position = entity.m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 3.0,
                        0.0,
                        (f_19796_.m_188500_() - 0.5) * 3.0
                    );
                    attack4DelayTimer = 50;
                }
                break;
                
            case 8: // attack_3_35 - 击飞+黑暗
                entity.m_5997_(0.0D, 0.3D, 0.0D);
                if (f_19796_.m_188501_() < 0.4f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 50, 0));
                }
                break;
                
            case 9: // attack_3_123 - 凋零+点燃+击飞
                if (f_19796_.m_188501_() < 0.1f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 25, 0));
                }
                if (f_19796_.m_188501_() < 0.1f) {
                    entity.m_20254_(6);
                }
                entity.m_5997_(0.0D, 0.4D, 0.0D);
                break;
                
            case 10: // attack_3_456 - 黑暗+缓慢+投掷倾向
                if (entity == target && f_19796_.m_188501_() < 0.2f) {
                    attack4Target = entity;
                    attack4Position = entity.m_20182_();
                    attack4DelayTimer = 40;
                }
                if (f_19796_.m_188501_() < 0.3f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0));
                }
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 0));
                }
                break;
                
            case 11: // attack_3_154 - 凋零+黑暗+投掷
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 20, 0));
                }
                if (f_19796_.m_188501_() < 0.25f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0));
                }
                if (entity == target && f_19796_.m_188501_() < 0.2f) {
                    attack4Target = entity;
                    attack4Position = entity.m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 2.0,
                        0.0,
                        (f_19796_.m_188500_() - 0.5) * 2.0
                    );
                    attack4DelayTimer = 45;
                }
                break;
                
            case 12: // attack_3_234 - 点燃+击飞+投掷
                if (f_19796_.m_188501_() < 0.1f) {
                    entity.m_20254_(5);
                }
                entity.m_5997_(0.0D, 0.35D, 0.0D);
                if (entity == target && f_19796_.m_188501_() < 0.25f) {
                    attack4Target = entity;
                    attack4Position = entity.m_20182_();
                    attack4DelayTimer = 55;
                }
                break;
                
            case 13: // attack_3_all - 终极组合，所有效果
                if (f_19796_.m_188501_() < 0.08f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 30, 0));
                }
                if (f_19796_.m_188501_() < 0.08f) {
                    entity.m_20254_(7);
                }
                entity.m_5997_(0.0D, 0.45D, 0.0D);
                if (entity == target && f_19796_.m_188501_() < 0.15f) {
                    attack4Target = entity;
                    attack4Position = entity.m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 4.0,
                        0.0,
                        (f_19796_.m_188500_() - 0.5) * 4.0
                    );
                    attack4DelayTimer = 60;
                }
                // 随机增加额外效果
                if (f_19796_.m_188501_() < 0.25f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 55, 0));
                }
                if (f_19796_.m_188501_() < 0.12f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 0));
                }
                break;
        }
    }
    
    /**
     * 获取攻击伤害范围内的实体
     */
    private List<LivingEntity> getEntitiesInDamageRange() {
        // Same 3-by-3-by-3 box as isInAttackTriggerRange. Only this entity and QueenShadowEntity
        // are excluded, so summoned minions in front are hit too.
        Vec3 look = this.m_20154_();
        Vec3 center = this.m_20182_().m_82520_(look.f_82479_, 0, look.f_82481_)
                .m_82520_(0, this.m_20192_(), 0);
        AABB damageArea = new AABB(
                center.f_82479_ - 1.5, center.f_82480_ - 1.5, center.f_82481_ - 1.5,
                center.f_82479_ + 1.5, center.f_82480_ + 1.5, center.f_82481_ + 1.5
        );
        return m_9236_().m_6443_(LivingEntity.class, damageArea, 
            entity -> entity != this && !(entity instanceof QueenShadowEntity));
    }
    
    /**
     * 获取每个攻击的伤害值
     */
    private float getAttackDamage(int attackIndex) {
        // Base amount for each index. The default of 5.0 is not reached from tryRandomAttack,
        // which only yields 0 to 13.
        switch (attackIndex) {
            case 0: return 8.0f;
            case 1: return 7.0f;
            case 2: return 9.0f;
            case 3: return 6.0f;
            case 4: return 4.0f;
            case 5: return 3.0f;
            case 6: return 5.5f;
            case 7: return 6.5f;
            case 8: return 6.5f;
            case 9: return 8.0f;
            case 10: return 4.3f;
            case 11: return 6.0f;
            case 12: return 7.3f;
            case 13: return 6.2f;
            default: return 5.0f;
        }
    }
    
    /**
     * 生成符文粒子效果 
     */
    private void generateRuneParticles() {
        // progress cycles from 0 to 1 every 60 updates of the entity's counter, shrinking a
        // 12-particle ring from radius 3 to 0.5; update 30 gives 1.75. Each ring particle also
        // drifts toward the centre at 5% of its offset, and 5 more fall from about 2 to 3 above.
        if (!this.f_19804_.m_135370_(HAS_ACTIVE_SHADOW)) return;
        
        // 立体符文圈效果
        float progress = (float) (this.f_19797_ % 60) / 60.0f;
        
        for (int i = 0; i < 12; i++) {
            double angle = 2 * Math.PI * i / 12;
            double startRadius = 3.0;
            double endRadius = 0.5;
            double currentRadius = startRadius + (endRadius - startRadius) * progress;
            
            // 随机高度
            double height = 0.5 + this.f_19796_.m_188500_() * 1.5;
            
            double x = this.m_20185_() + currentRadius * Math.cos(angle);
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + currentRadius * Math.sin(angle);
            
            // 添加随机抖动
            x += (this.f_19796_.m_188500_() - 0.5) * 0.3;
            z += (this.f_19796_.m_188500_() - 0.5) * 0.3;
            
            // 向中心移动的速度
            double velocityX = (this.m_20185_() - x) * 0.05;
            double velocityZ = (this.m_20189_() - z) * 0.05;
            
            this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                x, y, z,
                velocityX, 0.1, velocityZ);
        }
        
        // 添加向下飘落的符文粒子
        for (int i = 0; i < 5; i++) {
            double radius = 1.0 + this.f_19796_.m_188500_();
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            
            double x = this.m_20185_() + radius * Math.cos(angle);
            double y = this.m_20186_() + 2.0 + this.f_19796_.m_188500_();
            double z = this.m_20189_() + radius * Math.sin(angle);
            
            double velocityY = -0.1 - this.f_19796_.m_188500_() * 0.1;
            
            this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                x, y, z,
                0, velocityY, 0);
        }
    }
    
    /**
     * 生成普通影子
     */
    private void spawnShadow() {
        // Adds one shadow that is not a double shadow (create with false), then sets the flag and
        // the effect. If the disengaged effect is waiting, this starts its 100-update countdown.
        // The caller in m_8119_ runs it only on the server.
        QueenShadowEntity shadow = QueenShadowEntity.create(this.m_9236_(), this, false);
        this.m_9236_().m_7967_(shadow);
        this.activeShadows.add(shadow);
        this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, true);
        
        if (!this.m_9236_().f_46443_) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
        }
        
        if (this.disengagedEffect && this.waitingForNextShadow) {
            this.disengagedEffectTimer = 100;
            this.waitingForNextShadow = false;
        }
        
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11878_, SoundSource.HOSTILE, 1.0f, 1.2f);
        }
    }
    
    /**
     * 生成三影子
     */
    private void spawnTripleShadow() {
        // Pattern odds: a draw below 0.5 picks pattern 3, 0.5 to 0.75 pattern 1, otherwise pattern
        // 2. All three copies are created as double shadows, so onShadowDied clears the flag only
        // when the last of them dies.
        this.isTripleShadowActive = true;
        this.tripleShadowTimer = 1400;
        
        float randomValue = this.f_19796_.m_188501_();
        int positionPattern;
        
        if (randomValue < 0.5F) {
            positionPattern = 2;
        } else if (randomValue < 0.75F) {
            positionPattern = 0;
        } else {
            positionPattern = 1;
        }
        
        switch (positionPattern) {
            case 0:
                this.spawnTripleShadowPattern1();
                break;
            case 1:
                this.spawnTripleShadowPattern2();
                break;
            case 2:
                this.spawnTripleShadowPattern3();
                break;
        }
        
        this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, true);
        
        if (!this.m_9236_().f_46443_) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
        }
        
        if (this.disengagedEffect && this.waitingForNextShadow) {
            this.disengagedEffectTimer = 100;
            this.waitingForNextShadow = false;
        }
        
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11878_, SoundSource.HOSTILE, 1.2f, 1.5f);
        }
    }
    
    /**
     * 三重影子位置模式1
     */
    private void spawnTripleShadowPattern1() {
        // Three copies on one diagonal, at offsets of about (-6, -6), (-3, -3) and (0, 0) with
        // ±0.25 jitter, passed to setRelativePosition.
        double farLeftOffsetX = -6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double farLeftOffsetZ = -6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow1 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow1.setRelativePosition(farLeftOffsetX, 0.0, farLeftOffsetZ);
        this.m_9236_().m_7967_(shadow1);
        this.activeShadows.add(shadow1);
        
        double leftOffsetX = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double leftOffsetZ = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow2 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow2.setRelativePosition(leftOffsetX, 0.0, leftOffsetZ);
        this.m_9236_().m_7967_(shadow2);
        this.activeShadows.add(shadow2);
        
        QueenShadowEntity shadow3 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow3.setRelativePosition(0.0, 0.0, 0.0);
        this.m_9236_().m_7967_(shadow3);
        this.activeShadows.add(shadow3);
    }
    
    /**
     * 三重影子位置模式2
     */
    private void spawnTripleShadowPattern2() {
        // Mirror of pattern 1: offsets of about (6, 6), (3, 3) and (0, 0) with ±0.25 jitter.
        double farRightOffsetX = 6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double farRightOffsetZ = 6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow1 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow1.setRelativePosition(farRightOffsetX, 0.0, farRightOffsetZ);
        this.m_9236_().m_7967_(shadow1);
        this.activeShadows.add(shadow1);
        
        double rightOffsetX = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double rightOffsetZ = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow2 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow2.setRelativePosition(rightOffsetX, 0.0, rightOffsetZ);
        this.m_9236_().m_7967_(shadow2);
        this.activeShadows.add(shadow2);
        
        QueenShadowEntity shadow3 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow3.setRelativePosition(0.0, 0.0, 0.0);
        this.m_9236_().m_7967_(shadow3);
        this.activeShadows.add(shadow3);
    }
    
    /**
     * 三重影子位置模式3
     */
    private void spawnTripleShadowPattern3() {
        // Symmetric pattern: about (-3, -3) and (3, 3) with ±0.5 jitter, plus one copy at (0, 0).
        double leftOffsetX = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        double leftOffsetZ = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        QueenShadowEntity shadow1 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow1.setRelativePosition(leftOffsetX, 0.0, leftOffsetZ);
        this.m_9236_().m_7967_(shadow1);
        this.activeShadows.add(shadow1);
        
        double rightOffsetX = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        double rightOffsetZ = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        QueenShadowEntity shadow2 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow2.setRelativePosition(rightOffsetX, 0.0, rightOffsetZ);
        this.m_9236_().m_7967_(shadow2);
        this.activeShadows.add(shadow2);
        
        QueenShadowEntity shadow3 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow3.setRelativePosition(0.0, 0.0, 0.0);
        this.m_9236_().m_7967_(shadow3);
        this.activeShadows.add(shadow3);
    }
    
    /**
     * 影子死亡回调方法
     */
    public void onShadowDied(QueenShadowEntity shadow, boolean killedByDamage) {
        // Any shadow death during skill 1, outside the disengaged effect, turns skill 1 into the
        // disengaged effect. A single shadow killed by damage takes 600 off shadowCooldown,
        // floored at 0, and the cooldown keeps counting while a shadow lives: killed 300 updates
        // after spawning, 1100 becomes 500.
        this.activeShadows.remove(shadow);
        
        if (this.isUsingSkill && !this.disengagedEffect) {
            this.triggerSkillDisengage();
        }
        
        if (shadow.isDoubleShadow()) {
            if (this.activeShadows.isEmpty()) {
                this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, false);
                this.m_21195_(MobEffects.f_19609_);
            }
        } else {
            if (killedByDamage) {
                this.shadowCooldown = Math.max(0, this.shadowCooldown - 600);
            }
            this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, false);
            this.m_21195_(MobEffects.f_19609_);
        }
    }

    // 技能共享伤害处理
    private boolean handleSkillDamageShare(DamageSource source, float amount) {
        // 防止递归处理
        if (isProcessingDamage) {
            return true; // 直接允许伤害，避免递归
        }

        // 如果冷却中，直接处理伤害
        if (damageShareCooldown > 0) {
            if (isTargetTrappedInField && m_5448_() != null && m_5448_().m_6084_()) {
                // 检查是否是同一轮的伤害
                if ((this.f_19797_ == lastSharedTick) && amount <= lastSharedDamage) {
                    return true;
                }

                // 标记为正在处理伤害
                isProcessingDamage = true;
                try {
                    return transferDamageToTrappedTarget(source, amount);
                } finally {
                    isProcessingDamage = false;
                }
            }
            return true;
        }

        // 1. 优先处理：如果被领域困住的目标存在，伤害转移到具体目标
        if (isTargetTrappedInField && m_5448_() != null && m_5448_().m_6084_()) {
            // 设置冷却，防止快速转移
            damageShareCooldown = 5;
            lastSharedDamage = amount;
            lastSharedTick = this.f_19797_;

            // 标记为正在处理伤害
            isProcessingDamage = true;
            try {
                return transferDamageToTrappedTarget(source, amount);
            } finally {
                isProcessingDamage = false;
            }
        }

        // 2. 次级优先：如果有分身，伤害转移到第一个分身
        if (!activeShadows.isEmpty()) {
            // 取第一个分身
            QueenShadowEntity firstShadow = activeShadows.get(0);
            if (firstShadow.m_6084_()) {
                // 设置冷却，防止快速转移
                damageShareCooldown = 5;
                lastSharedDamage = amount;
                lastSharedTick = this.f_19797_;

                // 通知分身承受伤害
                firstShadow.absorbDamage(amount, source);
                return false;
            }
        }

        // 3. 最后处理：领域内所有实体平均分担伤害
        updateEntitiesInCylinder();

        // 过滤可以分担伤害的实体（排除创造/旁观模式玩家）
        List<LivingEntity> validEntities = entitiesInCylinder.stream()
                .filter(entity -> {
                    if (entity instanceof Player player) {
                        return !player.m_7500_() && !player.m_5833_();
                    }
                    return true; // 允许所有生物类型，包括普通玩家
                })
                .collect(Collectors.toList());

        // If no entity qualifies, the queen takes the hit herself, cut to stop at 10 health as a
        // direct hit would be.
        if (validEntities.isEmpty()) {
            // 没有可用目标，BOSS直接承受伤害
            if (!isLowHealthState && this.m_21223_() > 10.0f && this.m_21223_() - amount <= 10.0f) {
                // Same floor as in m_6469_: the hit is cut so health lands exactly on 10 and low
                // health begins. With health 14 and amount 8, super receives 4.
                boolean floorResult = super.m_6469_(source, this.m_21223_() - 10.0f);
                if (floorResult) {
                    isLowHealthState = true;
                    this.m_21153_(10.0f);
                    if (!((IUndyingEntity) this).lwmod$isUndying()) {
                        ((IUndyingEntity) this).lwmod$setUndying(true, true);
                        ((IUndyingEntity) this).lwmod$setMinHealth(-this.m_21233_());
                    }
                }
                return floorResult;
            }
            return super.m_6469_(source, amount);
        }

        // 设置冷却
        damageShareCooldown = 5;
        lastSharedDamage = amount;
        lastSharedTick = this.f_19797_;

        // 计算每个实体分担的伤害
        int entityCount = validEntities.size();
        // An even split with a floor of 1: 9 over 4 entities gives 2.25 each, and 3 over 5 gives 1
        // each, so the total dealt can exceed the original amount.
        float sharedDamage = Math.max(1.0f, amount / entityCount);

        // 标记为正在处理伤害
        boolean hurtResult = false;
        isProcessingDamage = true;
        try {
            // 对每个实体造成伤害
            for (LivingEntity entity : validEntities) {
                // 跳过皇后本体和分身，防止递归
                if (entity instanceof QueenPhase2Entity || entity instanceof QueenShadowEntity) {
                    continue;
                }

                if (entity.m_6084_() && !entity.m_213877_() && !entity.equals(this)) {
                    // The result is true if at least one share landed; this entity itself takes
                    // nothing on this path.
                    hurtResult |= entity.m_6469_(source, sharedDamage);
                }
            }
        } finally {
            isProcessingDamage = false;
        }

        // 播放共享伤害音效
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12323_, SoundSource.HOSTILE, 0.5f, 1.2f);
        }

        return hurtResult;
    }

    // 转移伤害给被困的目标
    private boolean transferDamageToTrappedTarget(DamageSource source, float amount) {
        // The trapped target takes the full amount from a m_269333_ source naming this entity, not
        // the original source. For players flagged by m_7500_ or m_5833_, or a missing or dead
        // target, super.m_6469_ is called directly with the original source and amount.
        LivingEntity trappedTarget = m_5448_();
        if (trappedTarget != null && trappedTarget.m_6084_()) {
            // 创建皇后攻击伤害类型（模拟皇后攻击）
            DamageSource queenAttackDamage;

            // 如果目标是玩家，检查是否是创造/旁观模式
            if (trappedTarget instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    // 创造/旁观模式玩家不受影响
                    return super.m_6469_(source, amount);
                }
            }

            // 使用皇后攻击伤害类型
            queenAttackDamage = this.m_269291_().m_269333_(this); // 使用皇后作为伤害来源

            // 标记为正在处理伤害
            boolean wasProcessing = isProcessingDamage;
            // Restores the previous value instead of forcing false, so the guard that
            // handleSkillDamageShare set before calling in stays set until its own finally block
            // runs.
            isProcessingDamage = true;
            try {
                // 对目标造成伤害
                boolean hurtResult = trappedTarget.m_6469_(queenAttackDamage, amount);

                // 仅在服务端执行
                if (!this.m_9236_().f_46443_) {
                    // 播放伤害转移音效
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12323_, SoundSource.HOSTILE, 0.7f, 1.0f);

                    if (hurtResult) {
                        spawnDamageTransferParticles(trappedTarget);
                    }
                }

                return hurtResult;
            } finally {
                // 恢复之前的状态
                isProcessingDamage = wasProcessing;
            }
        }
        return super.m_6469_(source, amount);
    }

    // 生成伤害转移粒子效果
    private void spawnDamageTransferParticles(LivingEntity target) {
        // Roughly 8 dust particles per unit of distance, from this entity's eye height to half the
        // target's: a gap of 5 gives 40. Under 0.125 the count is 0 and the loop does not run, so
        // the i / particles division never sees 0.
        if (!this.m_9236_().f_46443_) {
            Vec3 start = this.m_20182_().m_82520_(0, this.m_20192_(), 0);
            Vec3 end = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0);
            Vec3 direction = end.m_82546_(start);
            double distance = direction.m_82553_();
            direction = direction.m_82541_();

            // 沿路径生成粒子
            int particles = (int) (distance * 8);
            for (int i = 0; i < particles; i++) {
                double progress = (double) i / particles;
                Vec3 particlePos = start.m_82549_(direction.m_82490_(distance * progress));
                particlePos = particlePos.m_82520_(
                        (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3
                );

                ((ServerLevel)this.m_9236_()).m_8767_(GOLD_DUST,
                        particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                        0, 0, 0.1, 0, 1.0);
            }
        }
    }

    // 触发技能脱离
    private void triggerSkillDisengage() {
        // 结束技能1（领域）
        isUsingSkill = false;
        setUsingSkill(false);
        skillDuration = 0;
        setSkillDuration(0);

        // 开始脱离效果
        disengagedEffect = true;
        setDisengagedEffect(true);

        // 设置等待下一个分身的标志
        waitingForNextShadow = true;
        disengagedEffectTimer = 0;

        // 重置脱离效果计时器
        disengagedEffectTimer = 0;

        // 停止攻击动画
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        this.f_19804_.m_135381_(ATTACK_STATE, -1);

        // 播放脱离音效
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    // 技能状态相关方法
    public boolean isUsingSkill() {
        return this.f_19804_.m_135370_(DATA_IS_USING_SKILL);
    }

    private void setUsingSkill(boolean using) {
        this.f_19804_.m_135381_(DATA_IS_USING_SKILL, using);
    }

    // 空实现，不执行父类逻辑
    @Override
    protected void m_6135_() {
    }

    // 防止被点燃
    @Override
    public void m_20254_(int seconds) {
        // Passes through this class's m_7311_ override, so the value stored is 0 whatever seconds
        // holds.
        m_7311_(0);
    }

    // 燃烧时间始终设为0
    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    // 永远不处于燃烧状态
    @Override
    public boolean m_6060_() {
        return false;
    }

    // 不显示燃烧效果
    public boolean m_6051_() {
        return false;
    }

    // 熄灭后确保燃烧时间为0
    @Override
    public void m_20095_() {
        super.m_20095_();
        m_7311_(0);
    }

    // 剩余燃烧时间始终为0
    @Override
    public int m_20094_() {
        return 0;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return null;
    }

    public boolean m_7341_(Entity entity) {
        return false;
    }

    /**
     * Returns the same value for every pose and size.
     */
    protected float m_6431_(Pose pose, EntityDimensions size) {
        return 1.74F;
    }

    // 不造成攻击伤害
    @Override
    public boolean m_7327_(Entity entity) {
        return false;
    }

    /**
     * Sequence: depth guard, the low-health floor, attacker bookkeeping, then a redirect to
     * handleSkillDamageShare during skill 1 or the disengaged effect, or to the first shadow.
     * Failing those, a 10-update hurt window, and finally super with the possibly reduced amount,
     * followed by low-health entry or exit.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 增加伤害深度计数器
        currentDamageDepth++;
        try {
            // 防止无限递归
            if (currentDamageDepth > 3) {
                return false;
            }

            // 检查是否需要进入低血状态
            float actualAmount = amount;
            boolean shouldTriggerLowHealthState = false;

            // Floor example: with health 25 and amount 20, actualAmount becomes 15, health ends at
            // 10 and low health begins. Only the super path uses actualAmount; the redirect
            // branches below get the full amount.
            if (!isLowHealthState) {
                float currentHealth = this.m_21223_();
                if (currentHealth > 10.0f) {
                    float newHealth = currentHealth - amount;
                    if (newHealth <= 10.0f) {
                        shouldTriggerLowHealthState = true;
                        actualAmount = currentHealth - 10.0f;
                        if (actualAmount <= 0) {
                            return false;
                        }
                    }
                }
            }

            // 处理仇恨
            boolean isCreativePlayer = false;
            // Players flagged by m_7500_ or m_5833_ reach neither m_6703_ nor the target. Any
            // other living attacker is passed to m_6703_ and becomes the target only when none is
            // set.
            if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity) {
                LivingEntity attacker = (LivingEntity) source.m_7639_();

                if (attacker instanceof Player) {
                    Player player = (Player) attacker;
                    if (player.m_7500_() || player.m_5833_()) {
                        isCreativePlayer = true;
                    } else {
                        this.m_6703_(attacker);
                        if (this.m_5448_() == null) {
                            this.m_6710_(attacker);
                        }
                    }
                } else {
                    this.m_6703_(attacker);
                    if (this.m_5448_() == null) {
                        this.m_6710_(attacker);
                    }
                }
            }

            // 检查技能使用期间的伤害共享
            if ((isUsingSkill && skillDuration > 0) || disengagedEffect) {
                return handleSkillDamageShare(source, amount);
            }

            // 检查是否有分身在场，优先通知第一个分身承受伤害
            if (!activeShadows.isEmpty() && hurtCooldown <= 0) {
                // 取第一个分身
                QueenShadowEntity firstShadow = activeShadows.get(0);
                if (firstShadow.m_6084_()) {
                    // 通知分身承受伤害
                    firstShadow.absorbDamage(amount, source);
                    hurtCooldown = 10;

                    return false; // 皇后本体不受伤害
                }
            }

            // 检查是否在无敌时间内
            if (hurtCooldown > 0) {
                if (amount > lastHurtAmount) {
                    lastHurtAmount = amount;
                } else {
                    return false;
                }
            } else {
                lastHurtAmount = amount;
            }

            // 调用父类方法处理伤害
            boolean result = super.m_6469_(source, actualAmount);

            if (result) {
                hurtCooldown = 10;

                // 如果刚进入低血状态，设置状态并给予保护
                if (shouldTriggerLowHealthState && !isLowHealthState) {
                    isLowHealthState = true;
                    if (this.m_21223_() != 10.0f) {
                        this.m_21153_(10.0f);
                    }
                    if (!((IUndyingEntity) this).lwmod$isUndying()) {
                        ((IUndyingEntity) this).lwmod$setUndying(true, true);
                        ((IUndyingEntity) this).lwmod$setMinHealth(-this.m_21233_());
                    }
                }

                // 如果血量回升到12以上，退出低血状态
                if (isLowHealthState && this.m_21223_() >= 12.0f) {
                    isLowHealthState = false;
                    if (((IUndyingEntity) this).lwmod$isUndying()) {
                        ((IUndyingEntity) this).lwmod$setUndying(false);
                        ((IUndyingEntity) this).lwmod$setMinHealth(-Float.MAX_VALUE);
                    }

                    // 缩短技能冷却
                    if (skillCooldown > 400) {
                        skillCooldown = 400;
                    }
                    if (skill2Cooldown > 400) {
                        skill2Cooldown = 400;
                    }
                    // The > 2000 test catches the 1073741823 value parked by the low-health shadow
                    // branch; 1200 then lets shadows resume.
                    if (shadowCooldown > 2000) {
                        shadowCooldown = 1200;
                    }

                    // 停止当前的脱离效果
                    if (disengagedEffect) {
                        disengagedEffect = false;
                        setDisengagedEffect(false);
                        disengagedEffectTimer = 0;
                        waitingForNextShadow = false;
                        // 确保领域完全结束
                        endFieldCompletely();
                    }

                    // 强制停止所有攻击动画
                    this.f_19804_.m_135381_(IS_ATTACKING, false);
                    this.f_19804_.m_135381_(ATTACK_STATE, -1);

                    // 重置攻击状态
                    isAttackComplete = true;
                    currentAttackType = -1;
                    attackTimer = 0;
                    isUsingSkill = false;
                    isUsingSkill2 = false;
                    setUsingSkill(false);
                    skillDuration = 0;
                    skill2Duration = 0;
                    setSkillDuration(0);
                }

                // 播放受伤音效
                if (!this.m_9236_().f_46443_) {
                    // Pitch from 0.8 to 1.2, drawn from m_188501_ on each landed hit.
                    float pitch = 0.8f + this.f_19796_.m_188501_() * 0.4f;
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(),
                            this.m_20189_(), SoundInit.QUEEN_HURT.get(),
                            SoundSource.HOSTILE, 0.8F, pitch);
                }
            }

            return result;
        } finally {
            currentDamageDepth--;
        }
    }

    // 设置实体发光
    private void setQueenGlowing(boolean glowing) {
        // Server only. Turning it on writes GOLD_COLOR and calls m_146915_(true). Turning it off
        // writes the zero colour, which lwmod$hasCustomGlowColor then reads as false, so
        // m_146915_(false) follows every time.
        if (!this.m_9236_().f_46443_) {
            if (glowing) {
                // 使用IGlowColor接口设置金色发光
                this.lwmod$setGlowColor(GOLD_COLOR);
                // 同时设置原版发光效果
                this.m_146915_(true);
            } else {
                // 清除自定义发光颜色
                this.lwmod$clearGlowColor();
                // 检查是否还有自定义发光颜色
                if (!this.lwmod$hasCustomGlowColor()) {
                    this.m_146915_(false);
                }
            }
        }
    }
}
