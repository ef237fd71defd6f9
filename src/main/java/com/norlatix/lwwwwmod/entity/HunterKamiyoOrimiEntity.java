package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.projectile.CountercurrentFlameEntity;
import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.menu.OrimiTradeMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HunterKamiyoOrimiEntity extends Monster implements GeoEntity {

    // ========== 动画预定义 ==========
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    /**
     * IDLE_ANIM and MOVE_ANIM loop and are picked by basePredicate from whether the entity moves.
     * The four attack clips play once and are reached only through the triggerable names
     * registered on attack_controller, which m_8119_ fires when DATA_ATTACK_TYPE changes.
     */
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation ATTACK2_ANIM = RawAnimation.begin().thenPlay("attack2");
    private static final RawAnimation ATTACK3_ANIM = RawAnimation.begin().thenPlay("attack3");
    private static final RawAnimation ATTACK4_ANIM = RawAnimation.begin().thenPlay("attack4");

    // ---------- 攻击1腿砍参数 ----------
    private static final int ATTACK_ANIMATION_DURATION = 50;
    /**
     * Attack 1 timings are in attackTimer ticks: hits land when the timer reaches 20 and 30, the
     * attack ends at 50, and then 20 cooldown ticks pass before startAttack accepts again. The
     * size values shape the facing-relative rectangle of isInRectAttackRange: up to 2 blocks left
     * or right, 0 to 2 blocks ahead, and a foot-height difference from -2 to 2.
     */
    private static final int FIRST_HIT_TICK = 20;
    private static final int SECOND_HIT_TICK = 30;
    private static final double ATTACK_WIDTH = 4.0;
    private static final double ATTACK_DEPTH = 2.0;
    private static final double ATTACK_HEIGHT_MIN = -2.0;
    private static final double ATTACK_HEIGHT_MAX = 2.0;

    // ---------- 攻击1冷却 ----------
    private static final int ATTACK1_COOLDOWN = 20;

    // ---------- 攻击2射箭参数 ----------
    private static final int ATTACK2_ANIMATION_DURATION = 60;
    /**
     * Attack 2 fires its single volley at tick 45 of 60 and then cools down for 30 ticks.
     * SPREAD_DEGREES is the angle between neighbouring arrows, which gives three arrows at -5, 0
     * and +5 degrees.
     */
    private static final int SHOOT_TICK = 45;
    private static final int ATTACK2_COOLDOWN = 30;
    private static final double SHOOT_DISTANCE = 1.5;
    private static final double SPREAD_DEGREES = 5.0;

    // ---------- 攻击3火球雨参数 ----------
    private static final int ATTACK3_ANIMATION_DURATION = 100;
    /**
     * Attack 3 fires a volley each time attackTimer reaches nextSummonTick between 40 and 80,
     * stepping by 10, so volleys fall on ticks 40, 50, 60, 70 and 80. The teleport happens on tick
     * 80 and the attack ends at 100. Fireballs start 3 to 10 blocks above a point up to 8 blocks
     * around the target and head for a spot within 2 blocks of its middle.
     */
    private static final int ATTACK3_START_TICK = 40;
    private static final int ATTACK3_END_TICK = 80;
    private static final int ATTACK3_INTERVAL = 10;
    private static final int ATTACK3_COOLDOWN = 600;
    private static final double ATTACK3_TARGET_HEAD_RADIUS = 8.0;
    private static final double ATTACK3_TARGET_HEAD_HEIGHT_MIN = 3.0;
    private static final double ATTACK3_TARGET_HEAD_HEIGHT_MAX = 10.0;
    private static final double ATTACK3_TARGET_SMALL_RADIUS = 2.0;
    private static final double ATTACK3_FIREBALL_SPEED = 2.0;
    private static final double ATTACK3_TELEPORT_DISTANCE = 10.0;
    private static final double ATTACK3_TELEPORT_DISTANCE_THRESHOLD = 5.0;

    // ---------- 攻击4分身攻击参数 ----------
    private static final int ATTACK4_ANIMATION_DURATION = 100;
    /**
     * Attack 4 hits at ticks 25 and 55, freezes the hunter from 55 and repeats the hit every 5
     * ticks while frozen, summons copies at 60 and 70, and ends at 100 with a 40-tick cooldown.
     * Its rectangle is 3 blocks wide (1.5 each side) and 0 to 3 blocks deep.
     */
    private static final int ATTACK4_FIRST_HIT_TICK = 25;
    private static final int ATTACK4_SECOND_HIT_TICK = 55;
    private static final int ATTACK4_STOP_START_TICK = 55;
    private static final int ATTACK4_STOP_END_TICK = 80;
    private static final int ATTACK4_SUMMON_TICK1 = 60;
    private static final int ATTACK4_SUMMON_TICK2 = 70;
    private static final int ATTACK4_COOLDOWN = 40;
    private static final double ATTACK4_WIDTH = 3.0;
    private static final double ATTACK4_DEPTH = 3.0;
    private static final double ATTACK4_HEIGHT_MIN = -2.0;
    private static final double ATTACK4_HEIGHT_MAX = 2.0;
    private static final int ATTACK4_DOT_INTERVAL = 5;
    private static final int FIRE_DURATION = 100;

    // ---------- 额外近战范围 ----------
    private static final double EXTRA_MELEE_RANGE = 1.5;

    // ---------- 环境粒子参数 ----------
    private static final int AMBIENT_PARTICLE_INTERVAL = 5;
    /**
     * With an interval of 5 and a count of 2, ambient smoke adds 2 particles every 5 ticks, or 24
     * per 60 ticks, for hunters and copies alike.
     */
    private static final int AMBIENT_PARTICLE_COUNT = 2;

    // ---------- 攻击时粒子参数 ----------
    private static final int ATTACK_PARTICLE_COUNT = 8;

    // ---------- 死亡爆炸粒子参数 ----------
    private static final int DEATH_PARTICLE_COUNT = 40;
    private static final int SPARE_PARTICLE_COUNT = 30;

    // ---------- 驯服跟随目标参数 ----------
    private static final double FOLLOW_TELEPORT_DISTANCE = 24.0;
    /**
     * Following begins once the owner is at least 6 blocks away and ends inside 3 blocks. Past 24
     * blocks the follow goal teleports the hunter to a random point 2 blocks from the owner
     * instead of pathing. OWNER_TARGET_MAX_DISTANCE is measured between owner and target, not from
     * the hunter.
     */
    private static final float FOLLOW_START_DISTANCE = 6.0f;
    private static final float FOLLOW_STOP_DISTANCE = 3.0f;
    private static final double TELEPORT_OFFSET_RADIUS = 2.0;
    private static final double OWNER_TARGET_MAX_DISTANCE = 32.0;

    // ---------- 站立原地移动参数 ----------
    private static final double STAY_WANDER_RADIUS = 8.0;
    /**
     * In stay mode, wander targets lie within 8 blocks of stayPosition. Beyond 12 blocks,
     * tickStayReturn drops the target and requests a path home at most once per 20 ticks.
     */
    private static final double STAY_LEASH_RADIUS = 12.0;
    private static final int STAY_RETURN_REPATH_INTERVAL = 20;

    // ========== 同步数据 ==========
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.m_135353_(HunterKamiyoOrimiEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Synced so both sides agree on copy status. m_7380_ also stores it under IsCopy, so a saved
     * copy reloads as a copy and keeps the copy-only expiry and damage rules.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_COPY =
            SynchedEntityData.m_135353_(HunterKamiyoOrimiEntity.class, EntityDataSerializers.f_135035_);

    // 驯服状态、主人UUID、站立状态同步
    private static final EntityDataAccessor<Boolean> DATA_TAMED =
            SynchedEntityData.m_135353_(HunterKamiyoOrimiEntity.class, EntityDataSerializers.f_135035_);

    /**
     * An empty Optional means no owner. setOwnerUUID turns a null argument into Optional.empty(),
     * and in that case isOwnedBy is false for every player.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(HunterKamiyoOrimiEntity.class, EntityDataSerializers.f_135041_);

    private static final EntityDataAccessor<Boolean> DATA_STAYING =
            SynchedEntityData.m_135353_(HunterKamiyoOrimiEntity.class, EntityDataSerializers.f_135035_);

    // 攻击状态字段
    private boolean swinging = false;
    /**
     * attackType mirrors DATA_ATTACK_TYPE: 0 means idle and 1 to 4 choose a branch in m_8119_.
     * swinging blocks new starts and keeps the melee goal running; it is cleared only when an
     * attack reaches its duration or by tickOwnerTargetDistance.
     */
    private int attackTimer = 0;
    private int attackType = 0;

    // 攻击1相关
    private boolean firstHitDelivered = false;
    private boolean secondHitDelivered = false;

    // 攻击2相关
    private boolean shootingFired = false;

    // 攻击3相关
    private int nextSummonTick = 0;
    /**
     * nextSummonTick is the attackTimer value of the next fireball volley. startAttack3 seeds it
     * with 40 and each volley adds 10.
     */
    private boolean teleportPerformed = false;

    // 攻击4相关
    private boolean damage125Delivered = false;
    /**
     * Attack 4 state. The two flags let each fixed hit land once despite the >= tests.
     * stopMovingActive is also read by m_7023_ and by the follow and stay-wander goals, and
     * lockedYaw keeps the facing captured at the second hit.
     */
    private boolean damage275Delivered = false;
    private boolean stopMovingActive = false;
    private float lockedYaw = 0.0f;
    private boolean summon1Done = false;
    private boolean summon2Done = false;
    private int dotTimer = 0;

    // 冷却
    private int attack1Cooldown = 0;
    /**
     * Cooldowns count down by one per m_8119_ while f_46443_ is false, and each start method
     * refuses while its own counter is above zero.
     */
    private int attack2Cooldown = 0;
    private int attack3Cooldown = 0;
    private int attack4Cooldown = 0;

    // 上一次的攻击类型
    private int lastAttackType = 0;

    // ---------- 粒子效果变量 ----------
    private int ambientParticleTimer = 0;

    // ========== 目标消息相关字段 ==========
    private static final int TARGET_MSG_COOLDOWN = 600;
    /**
     * targetMsgCooldown keeps the same message type from repeating for 600 ticks.
     * lastTargetMsgType is the type last sent, and firstMsgSent marks that a second message is
     * still owed.
     */
    private int targetMsgCooldown = 0;
    private String lastTargetMsgType = null;
    private boolean firstMsgSent = false;

    /**
     * These tags are what getTargetMessageType returns and what lastTargetMsgType stores;
     * sendTargetAcquiredSecondMessage picks its list by comparing against them with equals.
     */
    private static final String MSG_TYPE_TARGET_PLAYER = "target_player";
    private static final String MSG_TYPE_RETARGET_PLAYER = "retarget_player";
    private static final String MSG_TYPE_BROADCAST = "broadcast";
    private static final String MSG_TYPE_CRADLE = "cradle";

    /**
     * Each entry is a key handed to Component.m_237115_, not display text. Every list pairs with
     * one of the sent-index sets below, so getRandomMessage uses all three variants before
     * repeating one.
     */
    private static final List<String> TARGET_PLAYER_FIRST_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.target_acquired.player1",
            "entity.hunter_kamiyo_orimi.target_acquired.player1_variant1",
            "entity.hunter_kamiyo_orimi.target_acquired.player1_variant2"
    );
    private static final List<String> TARGET_PLAYER_SECOND_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.target_acquired.player2",
            "entity.hunter_kamiyo_orimi.target_acquired.player2_variant1",
            "entity.hunter_kamiyo_orimi.target_acquired.player2_variant2"
    );

    private static final List<String> RETARGET_PLAYER_FIRST_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.retarget.player1",
            "entity.hunter_kamiyo_orimi.retarget.player1_variant1",
            "entity.hunter_kamiyo_orimi.retarget.player1_variant2"
    );
    private static final List<String> RETARGET_PLAYER_SECOND_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.retarget.player2",
            "entity.hunter_kamiyo_orimi.retarget.player2_variant1",
            "entity.hunter_kamiyo_orimi.retarget.player2_variant2"
    );

    private static final List<String> BROADCAST_FIRST_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.target_acquired.broadcast1",
            "entity.hunter_kamiyo_orimi.target_acquired.broadcast1_variant1",
            "entity.hunter_kamiyo_orimi.target_acquired.broadcast1_variant2"
    );
    private static final List<String> BROADCAST_SECOND_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.target_acquired.broadcast2",
            "entity.hunter_kamiyo_orimi.target_acquired.broadcast2_variant1",
            "entity.hunter_kamiyo_orimi.target_acquired.broadcast2_variant2"
    );

    private static final List<String> CRADLE_FIRST_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.cradle.first1",
            "entity.hunter_kamiyo_orimi.cradle.first2",
            "entity.hunter_kamiyo_orimi.cradle.first3"
    );
    private static final List<String> CRADLE_SECOND_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.cradle.second1",
            "entity.hunter_kamiyo_orimi.cradle.second2",
            "entity.hunter_kamiyo_orimi.cradle.second3"
    );

    private static final List<String> DEATH_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.death",
            "entity.hunter_kamiyo_orimi.death_variant1",
            "entity.hunter_kamiyo_orimi.death_variant2",
            "entity.hunter_kamiyo_orimi.death_variant3",
            "entity.hunter_kamiyo_orimi.death_variant4"
    );

    /**
     * One set per list records the indices used in the current cycle. The sets last as long as the
     * instance, and resetAllMessageStates leaves them alone.
     */
    private final Set<Integer> sentTargetPlayerFirstIndices = new HashSet<>();
    private final Set<Integer> sentTargetPlayerSecondIndices = new HashSet<>();
    private final Set<Integer> sentRetargetPlayerFirstIndices = new HashSet<>();
    private final Set<Integer> sentRetargetPlayerSecondIndices = new HashSet<>();
    private final Set<Integer> sentBroadcastFirstIndices = new HashSet<>();
    private final Set<Integer> sentBroadcastSecondIndices = new HashSet<>();
    private final Set<Integer> sentCradleFirstIndices = new HashSet<>();
    private final Set<Integer> sentCradleSecondIndices = new HashSet<>();

    /**
     * lastTargetUUID is the target the message logic has already seen, and m_8119_ detects a new
     * target by comparing the current UUID with it. targetSecondMsgDelay counts ticks until the
     * second message, and targetIsSpared says whether that target is a player this hunter has
     * spared.
     */
    private UUID lastTargetUUID = null;
    private int targetSecondMsgDelay = 0;
    private boolean targetIsSpared = false;

    /**
     * Cleared only by resetAllMessageStates, so the half-health broadcast goes out at most once
     * until the hunter is tamed or rebuilt from saved data, which starts it at false.
     */
    private boolean halfHealthMsgSent = false;

    // ========== 赦免状态 ==========
    private final Set<UUID> sparedPlayers = new HashSet<>();

    // ========== 受击对话相关字段 ==========
    private static final int HURT_MESSAGE_COOLDOWN = 100;
    /**
     * A hurt message needs this cooldown at zero and then a roll: if m_188501_ is above 0.3 the
     * message is skipped. The 100-tick cooldown starts only when a message is actually sent.
     */
    private int hurtMessageCooldown = 0;
    private static final float HURT_MESSAGE_CHANCE = 0.3f;

    private static final List<String> BROADCAST_HURT_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.hurt.broadcast1",
            "entity.hunter_kamiyo_orimi.hurt.broadcast2",
            "entity.hunter_kamiyo_orimi.hurt.broadcast3",
            "entity.hunter_kamiyo_orimi.hurt.broadcast4",
            "entity.hunter_kamiyo_orimi.hurt.broadcast5",
            "entity.hunter_kamiyo_orimi.hurt.broadcast6"
    );

    private static final List<String> PLAYER_HURT_MESSAGES = Arrays.asList(
            "entity.hunter_kamiyo_orimi.hurt.player1",
            "entity.hunter_kamiyo_orimi.hurt.player2",
            "entity.hunter_kamiyo_orimi.hurt.player3",
            "entity.hunter_kamiyo_orimi.hurt.player4",
            "entity.hunter_kamiyo_orimi.hurt.player5",
            "entity.hunter_kamiyo_orimi.hurt.player6"
    );

    /**
     * Sent-index sets for the two hurt lists, cycled by getRandomMessage in the same way as the
     * target lists.
     */
    private final Set<Integer> sentBroadcastIndices = new HashSet<>();
    private final Set<Integer> sentPlayerIndices = new HashSet<>();

    /**
     * 静态集合，用于跟踪所有实例，以便在玩家死亡时进行赦免判定
     */
    private static final Set<HunterKamiyoOrimiEntity> ALL_INSTANCES =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    // ========== 伤害减免相关 ==========
    private int damageImmunityTicks = 0;

    /**
     * calculateReducedDamage takes 3% off per point of damage above 1, capped at 50%, and a
     * further 10% while not swinging. The result is never less than 40% of the input (1 - 0.6) and
     * never more than 59 per hit. DAMAGE_IMMUNITY_DURATION is the number of ticks after a landed
     * hit during which m_6469_ rejects damage outright.
     */
    private static final float DAMAGE_REDUCTION_BASE_THRESHOLD = 1.0f;
    private static final float DAMAGE_REDUCTION_PER_POINT = 0.03f;
    private static final float MAX_DAMAGE_REDUCTION = 0.5f;
    private static final float IDLE_EXTRA_REDUCTION = 0.1f;
    private static final float MAX_TOTAL_REDUCTION = 0.6f;
    private static final float MAX_DAMAGE_PER_HIT = 59.0f;
    private static final int DAMAGE_IMMUNITY_DURATION = 10;

    // ========== 霓虹摇篮追踪相关 ==========
    /** 搜索霓虹摇篮的最大距离 */
    private static final double CRADLE_SEARCH_RADIUS = 100.0;
    /** 搜索霓虹摇篮的间隔（tick） */
    private static final int CRADLE_SEARCH_INTERVAL = 20;
    /** 霓虹摇篮搜索计时器 */
    private int cradleSearchTimer = 0;

    // ========== 驯服菜单相关 ==========
    private boolean tradeMenuOpen = false;

    // ========== 站立原地移动状态 ==========
    @Nullable private Vec3 stayPosition = null;
    /**
     * Ticks left before tickStayReturn may request another path home. Zero means the next tick
     * beyond the leash repaths immediately.
     */
    private int stayReturnRepathCooldown = 0;

    // NBT key
    private static final String NBT_TAMED = "Tamed";
    /**
     * NBT keys used by m_7380_ and m_7378_. The stay position is written as three doubles only
     * when it exists, and read back only when all three are present.
     */
    private static final String NBT_OWNER = "OwnerUUID";
    private static final String NBT_STAYING = "Staying";
    private static final String NBT_STAY_X = "StayX";
    private static final String NBT_STAY_Y = "StayY";
    private static final String NBT_STAY_Z = "StayZ";

    /**
     * The annotation registers this nested class's static handlers on the Forge event bus for
     * lwwwwmod, so onLivingDeath sees every LivingDeathEvent without a manual register call.
     */
    @Mod.EventBusSubscriber(modid = "lwwwwmod")
    public static class EventHandler {
        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            // Non-player deaths pass through untouched.
            if (!(event.getEntity() instanceof Player player)) return;

            // Iterating a Collections.synchronizedSet requires holding its lock by hand. Otherwise
            // the constructor or m_142687_ on another thread could change the set in the middle of
            // the loop.
            synchronized (ALL_INSTANCES) {
            for (HunterKamiyoOrimiEntity entity : ALL_INSTANCES) {
                if (entity.isCopy() || entity.isTamed()) continue;
                LivingEntity target = entity.m_5448_();
                if (target != player) continue;
                // A hunter at or below half of m_21233_ does not spare: with 100 max health, 51
                // passes and 50 does not. Players already in sparedPlayers are skipped, so each
                // hunter spares a given player once.
                if (entity.m_21223_() / entity.m_21233_() <= 0.5f) continue;
                if (entity.sparedPlayers.contains(player.m_20148_())) continue;

                // The first matching hunter cancels the death and spares the player. The break
                // keeps other hunters targeting the same player from acting on the same death.
                event.setCanceled(true);
                entity.sparePlayer(player);
                break;
            }
            }
        }
    }

    /**
     * GeckoLib keeps per-instance animation state here, and getAnimatableInstanceCache returns
     * this same object.
     */
    private final AnimatableInstanceCache animatableInstanceCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The synced values get their defaults here, then the instance joins ALL_INSTANCES. Every
     * object built by this constructor is added, copies included. The weak backing map lets an
     * unreferenced instance drop out even if m_142687_ is never called.
     */
    public HunterKamiyoOrimiEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
        this.f_19804_.m_135372_(DATA_IS_COPY, false);
        this.f_19804_.m_135372_(DATA_TAMED, false);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_STAYING, false);
        this.m_21530_();
        ALL_INSTANCES.add(this);
    }

    /**
     * Leaving ALL_INSTANCES before the parent removal means onLivingDeath stops considering this
     * hunter as soon as it is removed, without waiting for garbage collection.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        ALL_INSTANCES.remove(this);
        super.m_142687_(reason);
    }

    /**
     * calculateDynamicAttackDamage reads the f_22281_ entry, so 6.0 is the base to which its
     * target-based bonus is added.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)   // 100生命值
                .m_22268_(Attributes.f_22279_, 0.2D)
                .m_22268_(Attributes.f_22277_, 15.5D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 6.0D);
    }

    // ---------- 动态攻击力计算 ----------
    private float calculateDynamicAttackDamage(LivingEntity target) {
        // Worked example: base 6, target m_21230_ of 20 (+10), armorToughness 8 (+4) and health 40
        // (+4, being 20 above the threshold) give a bonus of 18 and damage of 24. At health 100
        // the bonus would be 10 + 4 + 16 = 30, cut to 20, for 26. A null target gets the base
        // value alone.
        if (target == null) return (float) this.m_21133_(Attributes.f_22281_);
        float baseDamage = (float) this.m_21133_(Attributes.f_22281_);
        float bonus = 0.0f;
        bonus += target.m_21230_() * 0.5f;
        float armorToughness = (float) target.m_21133_(Attributes.f_22285_);
        bonus += armorToughness * 0.5f;
        float currentHealth = target.m_21223_();
        if (currentHealth > 20.0f) bonus += (currentHealth - 20.0f) * 0.2f;
        bonus = Math.min(bonus, 20.0f);
        return baseDamage + bonus;
    }

    @Override
    protected void m_8099_() {
        // Melee (1) is listed ahead of following (2), stay wandering (3) and strolling (4), and
        // each of those three also filters itself by stay and menu state. The two target goals act
        // only for tamed, non-copy hunters that are not staying. In this class an untamed hunter
        // gets targets from m_6469_ when hurt and from searchNeonCradle.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new HunterMeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(2, new HunterFollowOwnerGoal(this, 1.0D, FOLLOW_START_DISTANCE, FOLLOW_STOP_DISTANCE));
        this.f_21345_.m_25352_(3, new StayWanderGoal(this, 0.8D));
        this.f_21345_.m_25352_(4, new HunterRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new OwnerHurtByTargetGoalCustom(this));
        this.f_21346_.m_25352_(1, new OwnerHurtTargetGoalCustom(this));
    }

    // ========== 驯服相关方法 ==========
    public boolean isTamed() {
        return f_19804_.m_135370_(DATA_TAMED);
    }

    public void setTamed(boolean tamed) {
        f_19804_.m_135381_(DATA_TAMED, tamed);
    }

    public Optional<UUID> getOwnerUUID() {
        return f_19804_.m_135370_(DATA_OWNER_UUID);
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(uuid));
    }

    /**
     * Resolves the stored UUID to a Player, through the level itself when f_46443_ is true and
     * otherwise through the m_7654_ chain. It returns null when no UUID is stored, when m_7654_ is
     * null, or when the lookup finds nobody. The follow and owner-target goals treat null as no
     * owner to act for and do not start.
     */
    @Nullable
    public Player getOwner() {
        UUID uuid = getOwnerUUID().orElse(null);
        if (uuid == null) return null;
        if (m_9236_().f_46443_) {
            return m_9236_().m_46003_(uuid);
        }
        if (m_9236_().m_7654_() == null) return null;
        return m_9236_().m_7654_().m_6846_().m_11259_(uuid);
    }

    public boolean isOwnedBy(Player player) {
        UUID uuid = getOwnerUUID().orElse(null);
        return uuid != null && uuid.equals(player.m_20148_());
    }

    /**
     * Ignored when f_46443_ is true. Besides setting the synced flag and owner, it passes null to
     * m_6710_ and m_6703_ so the hunter stops tracking whoever it was fighting. It also resets the
     * message state, so no pending second message from the untamed phase fires.
     */
    public void tame(Player player) {
        if (m_9236_().f_46443_) return;
        this.setTamed(true);
        this.setOwnerUUID(player.m_20148_());
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_21530_();
        resetAllMessageStates();
    }

    /** 统一重置所有与目标消息相关的状态 */
    private void resetAllMessageStates() {
        // Only these scalar fields are reset. The sent-index sets and sparedPlayers keep their
        // contents, so message variants continue their cycles.
        lastTargetUUID = null;
        targetSecondMsgDelay = 0;
        targetIsSpared = false;
        firstMsgSent = false;
        lastTargetMsgType = null;
        targetMsgCooldown = 0;
        hurtMessageCooldown = 0;
        halfHealthMsgSent = false;
    }

    // ========== 站立相关方法 ==========
    public boolean isStaying() {
        return f_19804_.m_135370_(DATA_STAYING);
    }

    public void setStaying(boolean staying) {
        f_19804_.m_135381_(DATA_STAYING, staying);
    }

    @Nullable
    public Vec3 getStayPosition() {
        return stayPosition;
    }

    public void setStayPosition(@Nullable Vec3 pos) {
        this.stayPosition = pos;
    }

    /**
     * Ignored when f_46443_ is true. Entering stay mode pins stayPosition to the current position,
     * and leaving clears it. Both branches drop the target and stop navigation so an old chase or
     * path does not carry into the new mode, then send the player the matching message key.
     */
    public void toggleStay(Player player) {
        if (m_9236_().f_46443_) return;
        if (isStaying()) {
            setStaying(false);
            stayPosition = null;
            stayReturnRepathCooldown = 0;
            m_6710_(null);
            m_21573_().m_26573_();
            player.m_5661_(Component.m_237115_("message.lwwwwmod.orimi.follow_mode"), true);
        } else {
            setStaying(true);
            stayPosition = this.m_20182_();
            stayReturnRepathCooldown = 0;
            m_6710_(null);
            m_21573_().m_26573_();
            player.m_5661_(Component.m_237115_("message.lwwwwmod.orimi.stay_mode"), true);
        }
    }

    /**
     * Called each tick for non-copies. A missing stayPosition is first filled from the current
     * position. The squared distance from m_82557_ is compared with 12 squared (144): at 13
     * blocks, 169 > 144, so that tick drops any target and requests a path home, and the next 20
     * ticks only count down. Back inside the leash the counter is zeroed, so the next excursion
     * repaths at once.
     */
    private void tickStayReturn() {
        if (m_9236_().f_46443_) return;
        if (!isStaying()) return;
        if (stayPosition == null) {
            stayPosition = this.m_20182_();
            return;
        }
        double distSq = this.m_20182_().m_82557_(stayPosition);
        if (distSq > STAY_LEASH_RADIUS * STAY_LEASH_RADIUS) {
            if (m_5448_() != null) {
                m_6710_(null);
                m_21573_().m_26573_();
                stayReturnRepathCooldown = 0;
            }
            if (stayReturnRepathCooldown > 0) {
                stayReturnRepathCooldown--;
            } else {
                stayReturnRepathCooldown = STAY_RETURN_REPATH_INTERVAL;
                m_21573_().m_26519_(stayPosition.f_82479_, stayPosition.f_82480_, stayPosition.f_82481_, 1.0);
            }
        } else {
            stayReturnRepathCooldown = 0;
        }
    }

    // ========== 霓虹摇篮搜索方法 ==========
    /**
     * 搜索附近的霓虹摇篮并设为攻击目标
     * 仅当未驯服、未处于站立状态、且当前没有攻击目标时生效
     */
    private void searchNeonCradle() {
        // 驯服后不再搜索
        if (isTamed()) return;
        // 站立时不搜索
        if (isStaying()) return;
        // 当前已有有效目标，不切换
        LivingEntity currentTarget = m_5448_();
        if (currentTarget != null && currentTarget.m_6084_()) return;

        // 计时器递增，每 CRADLE_SEARCH_INTERVAL tick 执行一次
        cradleSearchTimer++;
        // The timer advances only on ticks that get past the checks above, so the 20-tick spacing
        // counts eligible ticks. While a live target exists, the timer keeps its value and resumes
        // from there later.
        if (cradleSearchTimer < CRADLE_SEARCH_INTERVAL) return;
        cradleSearchTimer = 0;

        NeonCradleEntity nearestCradle = findNearestNeonCradle();
        if (nearestCradle != null) {
            this.m_6710_(nearestCradle);
            // 重置消息状态，以便为霓虹摇篮发送进入战斗消息
            this.lastTargetUUID = null;
        }
    }

    /**
     * 在一定范围内寻找最近的 {@link NeonCradleEntity}
     *
     * @return 最近的霓虹摇篮实体，未找到返回 null
     */
    private NeonCradleEntity findNearestNeonCradle() {
        Level level = m_9236_();
        if (level == null) return null;

        // The query box is derived from the hunter's own box and CRADLE_SEARCH_RADIUS, so the
        // search area is a box, not a sphere. Candidates must be alive and pass m_142582_, and the
        // one with the smallest m_20280_ wins. An empty list returns null, and searchNeonCradle
        // then leaves the target unchanged.
        AABB searchBox = this.m_20191_().m_82400_(CRADLE_SEARCH_RADIUS);
        List<NeonCradleEntity> cradles = level.m_6443_(
                NeonCradleEntity.class,
                searchBox,
                entity -> entity.m_6084_() && this.m_142582_(entity)
        );

        if (!cradles.isEmpty()) {
            return cradles.stream()
                    .min(Comparator.comparingDouble(this::m_20280_))
                    .orElse(null);
        }
        return null;
    }

    // ---------- 粒子效果方法（使用ServerLevel在服务端生成） ----------
    private void spawnSmokeParticles(Vec3 position, int count, double spread) {
        // Each particle is offset independently on each axis by (random - 0.5) * spread, which
        // fills a cube of side spread around position. With spread 2.0, smoke lands up to 1 block
        // away on each axis.
        if (m_9236_().f_46443_) return;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            RandomSource random = this.m_217043_();
            for (int i = 0; i < count; i++) {
                double offsetX = (random.m_188500_() - 0.5) * spread;
                double offsetY = (random.m_188500_() - 0.5) * spread;
                double offsetZ = (random.m_188500_() - 0.5) * spread;
                serverLevel.m_8767_(
                        ParticleTypes.f_123755_,
                        position.f_82479_ + offsetX,
                        position.f_82480_ + offsetY,
                        position.f_82481_ + offsetZ,
                        1, 0, 0, 0, 0.0
                );
            }
        }
    }

    /**
     * Particles land at uniform points within the hunter's current bounding box, found by
     * interpolating between the box's two bounds on each axis.
     */
    private void spawnSmokeInBoundingBox(int count) {
        if (m_9236_().f_46443_) return;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            AABB box = this.m_20191_();
            RandomSource random = this.m_217043_();
            for (int i = 0; i < count; i++) {
                double x = box.f_82288_ + random.m_188500_() * (box.f_82291_ - box.f_82288_);
                double y = box.f_82289_ + random.m_188500_() * (box.f_82292_ - box.f_82289_);
                double z = box.f_82290_ + random.m_188500_() * (box.f_82293_ - box.f_82290_);
                serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z, 1, 0, 0, 0, 0.0);
            }
        }
    }

    /**
     * Same sampling as spawnSmokeInBoundingBox but for any given box; spawnAttackRangeParticles
     * feeds it its two boxes.
     */
    private void spawnSmokeInAABB(AABB aabb, int count) {
        if (m_9236_().f_46443_) return;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            RandomSource random = this.m_217043_();
            for (int i = 0; i < count; i++) {
                double x = aabb.f_82288_ + random.m_188500_() * (aabb.f_82291_ - aabb.f_82288_);
                double y = aabb.f_82289_ + random.m_188500_() * (aabb.f_82292_ - aabb.f_82289_);
                double z = aabb.f_82290_ + random.m_188500_() * (aabb.f_82293_ - aabb.f_82290_);
                serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z, 1, 0, 0, 0, 0.0);
            }
        }
    }

    /**
     * Spawns 1 + m_188503_(2) butterfly particles around position, offset up to 0.75 horizontally
     * and between 0 and 1 block above it. speedX and speedZ fall within ±0.3 and speedY within
     * -0.1 to 0.3; all three are passed alongside a count of 0.
     */
    private void spawnButterflyParticles(Vec3 position) {
        if (m_9236_().f_46443_) return;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            RandomSource random = this.m_217043_();
            int count = 1 + random.m_188503_(2);
            for (int i = 0; i < count; i++) {
                double offsetX = (random.m_188500_() - 0.5) * 1.5;
                double offsetY = (random.m_188500_() - 0.5) * 1.0 + 0.5;
                double offsetZ = (random.m_188500_() - 0.5) * 1.5;
                double speedX = (random.m_188500_() - 0.5) * 0.6;
                double speedY = (random.m_188500_() - 0.5) * 0.4 + 0.1;
                double speedZ = (random.m_188500_() - 0.5) * 0.6;
                serverLevel.m_8767_(
                        ParticleInit.BUTTERFLY_PARTICLE.get(),
                        position.f_82479_ + offsetX,
                        position.f_82480_ + offsetY,
                        position.f_82481_ + offsetZ,
                        0, speedX, speedY, speedZ, 1.0
                );
            }
        }
    }

    /**
     * Visual only: 8 puffs go in a box pushed along m_20156_ and 4 in the EXTRA_MELEE_RANGE box.
     * These boxes are not the precise hit shapes, so the smoke only approximates where damage
     * lands.
     */
    private void spawnAttackRangeParticles() {
        if (m_9236_().f_46443_) return;
        AABB attackBox = this.m_20191_()
                .m_82377_(2.0, 2.0, 2.0)
                .m_82369_(this.m_20156_().m_82490_(2.0));
        spawnSmokeInAABB(attackBox, 8);
        AABB extraBox = this.m_20191_().m_82400_(EXTRA_MELEE_RANGE);
        spawnSmokeInAABB(extraBox, 4);
    }

    /**
     * When f_46443_ is false, the per-tick order is: copy expiry, the 50-block target drop, then
     * the cradle search and stay and owner checks, ambient smoke, countdowns, target messages, and
     * last the running attack. Copy expiry comes first so a copy that removes itself returns
     * before touching anything else.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // On this side only animation is handled. A change in the synced DATA_ATTACK_TYPE triggers
        // the matching clip once, and lastAttackType remembers the value so the same attack is not
        // retriggered every tick. A change back to 0 triggers nothing; attackPredicate stops the
        // controller instead.
        if (m_9236_().f_46443_) {
            int currentType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
            if (currentType != this.lastAttackType) {
                if (currentType == 1) {
                    this.triggerAnim("attack_controller", "attack");
                } else if (currentType == 2) {
                    this.triggerAnim("attack_controller", "attack2");
                } else if (currentType == 3) {
                    this.triggerAnim("attack_controller", "attack3");
                } else if (currentType == 4) {
                    this.triggerAnim("attack_controller", "attack4");
                }
                this.lastAttackType = currentType;
            }
            return;
        }

        // A copy removes itself with smoke and butterflies once its target is null or dead. The
        // return keeps the rest of the tick from running on a removed entity.
        if (this.isCopy()) {
            LivingEntity target = this.m_5448_();
            if (target == null || !target.m_6084_()) {
                spawnSmokeParticles(this.m_20182_(), 15, 2.0);
                spawnButterflyParticles(this.m_20182_());
                this.m_142687_(Entity.RemovalReason.KILLED);
                return;
            }
            // 霓虹摇篮目标不判定距离限制，避免分身因 50 格限制消灭
            if (!(target instanceof NeonCradleEntity)) {
                double distance = this.m_20270_(target);
                if (distance > 50.0) {
                    spawnSmokeParticles(this.m_20182_(), 15, 2.0);
                    spawnButterflyParticles(this.m_20182_());
                    this.m_142687_(Entity.RemovalReason.KILLED);
                    return;
                }
            }
        }

        // 主分身追逐过远目标时丢失目标（50格距离限制）
        // 霓虹摇篮目标不判定距离限制，避免因 50 格限制丢失仇恨
        if (!this.isCopy()) {
            // m_20270_ is compared with 50.0 directly, without squaring, the same limit the copy
            // rule above uses.
            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget != null && currentTarget.m_6084_() && !(currentTarget instanceof NeonCradleEntity)) {
                double distance = this.m_20270_(currentTarget);
                if (distance > 50.0) {
                    this.m_6710_(null);
                }
            }
        }

        // 主分身每 tick 搜索霓虹摇篮（由内部计时器控制执行频率）
        if (!this.isCopy()) {
            // 搜索并锁定霓虹摇篮
            searchNeonCradle();
            // 站立原地移动逻辑
            tickStayReturn();
            // 检查主人目标距离
            tickOwnerTargetDistance();
        }

        ambientParticleTimer++;
        if (ambientParticleTimer >= AMBIENT_PARTICLE_INTERVAL) {
            ambientParticleTimer = 0;
            spawnSmokeInBoundingBox(AMBIENT_PARTICLE_COUNT);
        }

        // These countdowns run before the message logic below in the same tick.
        // damageImmunityTicks counts down the 10 ticks that m_6469_ checks.
        if (attack1Cooldown > 0) attack1Cooldown--;
        if (attack2Cooldown > 0) attack2Cooldown--;
        if (attack3Cooldown > 0) attack3Cooldown--;
        if (attack4Cooldown > 0) attack4Cooldown--;
        if (targetMsgCooldown > 0) targetMsgCooldown--;
        if (hurtMessageCooldown > 0) hurtMessageCooldown--;
        if (damageImmunityTicks > 0) damageImmunityTicks--;

        // 未驯服时跟踪目标变化并发送目标消息
        if (!isTamed() && !this.isCopy()) {
            LivingEntity currentTarget = this.m_5448_();
            UUID currentUUID = currentTarget != null ? currentTarget.m_20148_() : null;

            // A target counts as new whenever its UUID differs from lastTargetUUID. This includes
            // the first tick after lastTargetUUID was cleared by a hurt-triggered switch, the
            // cradle search, sparing or the owner-distance check. The 20-tick delay is armed first
            // and cancelled again if shouldSendTargetMessage refuses, so a suppressed first
            // message never leads to an orphan second one.
            if (currentUUID != null && !currentUUID.equals(lastTargetUUID)) {
                lastTargetUUID = currentUUID;
                targetSecondMsgDelay = 20;
                firstMsgSent = false;

                // targetIsSpared must be set before getTargetMessageType runs, because that method
                // reads it to choose the retarget type for a player this hunter already spared.
                targetIsSpared = (currentTarget instanceof Player p && sparedPlayers.contains(p.m_20148_()));

                String msgType = getTargetMessageType(currentTarget);
                boolean shouldSend = shouldSendTargetMessage(msgType);

                if (shouldSend) {
                    sendTargetAcquiredFirstMessage(currentTarget);
                    lastTargetMsgType = msgType;
                    targetMsgCooldown = TARGET_MSG_COOLDOWN;
                    firstMsgSent = true;
                } else {
                    targetSecondMsgDelay = 0;
                    firstMsgSent = false;
                }
            } else {
                // Losing the target clears the tracking, so the same entity, if targeted again, is
                // treated as new and greeted again, subject to the cooldown.
                if (currentUUID == null) {
                    lastTargetUUID = null;
                    targetSecondMsgDelay = 0;
                    targetIsSpared = false;
                    firstMsgSent = false;
                }
            }

            // The first decrement happens in the same tick as the first message, so a delay of 20
            // reaches zero 19 ticks later. The second message then goes out only if a target is
            // still present. If the delay cannot reach zero, firstMsgSent stays true until the
            // target changes or is lost.
            if (targetSecondMsgDelay > 0 && firstMsgSent) {
                if (lastTargetMsgType != null) {
                    targetSecondMsgDelay--;
                    if (targetSecondMsgDelay == 0 && currentTarget != null) {
                        sendTargetAcquiredSecondMessage(currentTarget);
                        firstMsgSent = false;
                    }
                }
            }

            // The check needs a present target, so a hunter damaged to half health with no target
            // waits until it gets one before broadcasting.
            if (currentTarget != null) {
                float healthPercent = m_21223_() / m_21233_();
                if (healthPercent <= 0.5f && !halfHealthMsgSent) {
                    sendHalfHealthMessage();
                    halfHealthMsgSent = true;
                }
            }
        } else if (isTamed() && !this.isCopy()) {
            // 驯服状态下，清除目标跟踪状态，确保占位
            lastTargetUUID = this.m_5448_() != null ? this.m_5448_().m_20148_() : null;
            // Together with the line above, tamed hunters keep lastTargetUUID equal to their
            // current target and drop any pending second message. If DATA_TAMED goes back to
            // false, an existing target is therefore not greeted as new.
            targetSecondMsgDelay = 0;
            firstMsgSent = false;
            targetIsSpared = false;
        }

        // attackTimer is incremented before any check, so on the first tick after a start method
        // it reads 1. Hit ticks are reached with >= and guarded by flags, so each hit lands once.
        if (swinging) {
            attackTimer++;

            if (attackType == 1) {
                // 攻击1
                LivingEntity target = this.m_5448_();
                // Attack 1 is the only attack that keeps steering the look control at a live
                // target during the swing. Attack 4 instead locks its facing from the second hit.
                if (target != null && target.m_6084_()) {
                    m_21563_().m_24960_(target, 30.0F, 30.0F);
                }

                if (attackTimer >= FIRST_HIT_TICK && !firstHitDelivered) {
                    deliverAttack();
                    spawnAttackRangeParticles();
                    firstHitDelivered = true;
                }
                if (attackTimer >= SECOND_HIT_TICK && !secondHitDelivered) {
                    deliverAttack();
                    spawnAttackRangeParticles();
                    secondHitDelivered = true;
                }

                // Ending clears the per-attack fields and DATA_ATTACK_TYPE before starting the
                // cooldown, so the next start sees a fresh state and attackPredicate stops the
                // clip.
                if (attackTimer >= ATTACK_ANIMATION_DURATION) {
                    swinging = false;
                    attackTimer = 0;
                    attackType = 0;
                    firstHitDelivered = false;
                    secondHitDelivered = false;
                    this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
                    attack1Cooldown = ATTACK1_COOLDOWN;
                }

            } else if (attackType == 2) {
                // 攻击2
                if (attackTimer >= SHOOT_TICK && !shootingFired) {
                    // shootArrows runs once, at tick 45. If it returns early without a live
                    // target, shootingFired is still set, so that volley is not retried.
                    shootArrows();
                    shootingFired = true;
                }
                if (attackTimer >= ATTACK2_ANIMATION_DURATION) {
                    swinging = false;
                    attackTimer = 0;
                    attackType = 0;
                    shootingFired = false;
                    this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
                    attack2Cooldown = ATTACK2_COOLDOWN;
                }

            } else if (attackType == 3) {
                // 攻击3
                if (attackTimer >= nextSummonTick && attackTimer <= ATTACK3_END_TICK) {
                    // A volley fires on any tick from nextSummonTick up to 80. After the volley at
                    // 80, nextSummonTick becomes 90 and no more fire.
                    summonFireballs();
                    nextSummonTick += ATTACK3_INTERVAL;
                }
                // The equality test runs the teleport only on the tick attackTimer equals 80,
                // after that tick's volley. If that tick is skipped, no teleport happens in this
                // attack.
                if (attackTimer == ATTACK3_END_TICK && !teleportPerformed) {
                    if (!m_9236_().f_46443_) {
                        performTeleport();
                        spawnSmokeParticles(this.m_20182_(), 15, 3.0);
                    }
                    teleportPerformed = true;
                }
                if (attackTimer >= ATTACK3_ANIMATION_DURATION) {
                    swinging = false;
                    attackTimer = 0;
                    attackType = 0;
                    nextSummonTick = 0;
                    teleportPerformed = false;
                    this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
                    attack3Cooldown = ATTACK3_COOLDOWN;
                }

            } else if (attackType == 4) {
                // 攻击4
                LivingEntity target = this.m_5448_();

                // The first fixed hit lands on the first tick attackTimer is at least 25. Hits use
                // deliverAttack4Damage, whose victims are also passed to m_20254_.
                if (attackTimer >= ATTACK4_FIRST_HIT_TICK && !damage125Delivered) {
                    deliverAttack4Damage();
                    spawnAttackRangeParticles();
                    damage125Delivered = true;
                }
                // The second hit also starts the freeze, capturing m_146908_ as lockedYaw and
                // copying it into f_20883_ so both stay aligned.
                if (attackTimer >= ATTACK4_SECOND_HIT_TICK && !damage275Delivered) {
                    deliverAttack4Damage();
                    spawnAttackRangeParticles();
                    damage275Delivered = true;
                    stopMovingActive = true;
                    lockedYaw = this.m_146908_();
                    this.f_20883_ = lockedYaw;
                }

                // While frozen, yaw and f_20883_ are rewritten and velocity zeroed every tick, and
                // dotTimer adds a hit every 5 ticks. dotTimer starts counting on tick 55 itself,
                // so extra hits land on ticks 59, 64, ..., 99: nine on top of the two fixed hits.
                if (stopMovingActive) {
                    this.m_146922_(lockedYaw);
                    this.f_20883_ = lockedYaw;
                    this.m_20334_(0,0,0);
                    dotTimer++;
                    if (dotTimer >= ATTACK4_DOT_INTERVAL) {
                        dotTimer = 0;
                        deliverAttack4Damage();
                        spawnAttackRangeParticles();
                    }
                }

                // spawnCopy declines for copies, missing targets and the owner, but summon1Done is
                // set regardless, so a refused summon is not retried. Smoke goes to copies within
                // 5 blocks whose f_19797_ is below 5, and because of that filter earlier copies
                // are mostly left out.
                if (attackTimer >= ATTACK4_SUMMON_TICK1 && !summon1Done) {
                    spawnCopy();
                    if (!m_9236_().f_46443_) {
                        List<HunterKamiyoOrimiEntity> copies = m_9236_().m_6443_(
                                HunterKamiyoOrimiEntity.class,
                                this.m_20191_().m_82400_(5.0),
                                e -> e != this && e.isCopy()
                        );
                        for (HunterKamiyoOrimiEntity copy : copies) {
                            if (copy.f_19797_ < 5) {
                                spawnSmokeParticles(copy.m_20182_(), 10, 2.0);
                            }
                        }
                    }
                    summon1Done = true;
                }
                if (attackTimer >= ATTACK4_SUMMON_TICK2 && !summon2Done) {
                    spawnCopy();
                    if (!m_9236_().f_46443_) {
                        List<HunterKamiyoOrimiEntity> copies = m_9236_().m_6443_(
                                HunterKamiyoOrimiEntity.class,
                                this.m_20191_().m_82400_(5.0),
                                e -> e != this && e.isCopy()
                        );
                        for (HunterKamiyoOrimiEntity copy : copies) {
                            if (copy.f_19797_ < 5) {
                                spawnSmokeParticles(copy.m_20182_(), 10, 2.0);
                            }
                        }
                    }
                    summon2Done = true;
                }

                // The reset lists every attack 4 field, including stopMovingActive, so m_7023_ and
                // the goals release movement on the same tick the attack ends.
                if (attackTimer >= ATTACK4_ANIMATION_DURATION) {
                    swinging = false;
                    attackTimer = 0;
                    attackType = 0;
                    damage125Delivered = false;
                    damage275Delivered = false;
                    stopMovingActive = false;
                    dotTimer = 0;
                    summon1Done = false;
                    summon2Done = false;
                    this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
                    attack4Cooldown = ATTACK4_COOLDOWN;
                }
            }
        }
    }

    /**
     * Only attack 1 turns to face at start. Example: a target straight along +z gives atan2(1, 0)
     * = 90 degrees, so yaw is 0; a target along +x gives atan2(0, 1) = 0, so yaw is -90. In both
     * cases isInRectAttackRange then sees the target ahead, with rotatedZ positive.
     */
    private void startAttack() {
        if (swinging || attack1Cooldown > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (isTamed() && target instanceof Player p && isOwnedBy(p)) return;

        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;

        swinging = true;
        attackTimer = 0;
        attackType = 1;
        firstHitDelivered = false;
        secondHitDelivered = false;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 1);
    }

    /**
     * Like startAttack, the other start methods refuse while swinging or on their own cooldown,
     * without a live target, or when the target is the owner. They also set DATA_ATTACK_TYPE,
     * which is what the other side turns into an animation.
     */
    private void startAttack2() {
        if (swinging || attack2Cooldown > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (isTamed() && target instanceof Player p && isOwnedBy(p)) return;

        swinging = true;
        attackTimer = 0;
        attackType = 2;
        shootingFired = false;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 2);
    }

    private void startAttack3() {
        if (swinging || attack3Cooldown > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (isTamed() && target instanceof Player p && isOwnedBy(p)) return;

        swinging = true;
        attackTimer = 0;
        attackType = 3;
        nextSummonTick = ATTACK3_START_TICK;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 3);
    }

    /**
     * All attack 4 flags are cleared here as well as at the end, so a run that was cut short does
     * not carry state into the next one.
     */
    private void startAttack4() {
        if (swinging || attack4Cooldown > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (isTamed() && target instanceof Player p && isOwnedBy(p)) return;

        swinging = true;
        attackTimer = 0;
        attackType = 4;
        damage125Delivered = false;
        damage275Delivered = false;
        stopMovingActive = false;
        dotTimer = 0;
        summon1Done = false;
        summon2Done = false;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 4);
    }

    /**
     * Damage is computed once from the current target and applied unchanged to every entity
     * caught, so a heavily armored target also raises the hit on bystanders. The structure matches
     * deliverAttack, but uses attack 4's rectangle, a different sound and pitch range, and the
     * extra m_20254_ call.
     */
    private void deliverAttack4Damage() {
        if (m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        float baseDamage = calculateDynamicAttackDamage(target);

        AABB attackBox = this.m_20191_()
                .m_82377_(ATTACK4_WIDTH / 2.0, ATTACK4_HEIGHT_MAX, ATTACK4_DEPTH)
                .m_82369_(this.m_20156_().m_82490_(ATTACK4_DEPTH));
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, attackBox);

        AABB extraBox = this.m_20191_().m_82400_(EXTRA_MELEE_RANGE);
        List<LivingEntity> extraTargets = m_9236_().m_45976_(LivingEntity.class, extraBox);

        // Merging both queries into a HashSet means an entity found by both is processed once per
        // call.
        Set<LivingEntity> allTargets = new HashSet<>(targets);
        allTargets.addAll(extraTargets);

        // The sound plays whenever either query found anything, even if the filters below then
        // reject every entity, including the hunter itself.
        if (!allTargets.isEmpty()) {
            float pitch = 1.2f + this.m_217043_().m_188501_() * 0.5f;
            m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.HOSTILE, 1.0f, pitch);
        }

        // Being in a box is not enough: each entity must also pass the rectangle or cube test. The
        // hunter itself, dead entities and, when tamed, the owner are skipped.
        for (LivingEntity entity : allTargets) {
            if (entity == this || !entity.m_6084_()) continue;
            if (isTamed() && entity instanceof Player p && isOwnedBy(p)) continue;

            boolean inRectRange = isInAttack4Range(entity);
            boolean inExtraRange = isInExtraMeleeRange(entity);
            if (!inRectRange && !inExtraRange) continue;

            // Only hits that m_6469_ accepts get the follow-ups: m_20254_(5), a 60-tick effect,
            // and m_147240_ with strength 0.5 and the direction running from the victim toward the
            // hunter.
            boolean hurt = entity.m_6469_(this.m_269291_().m_269333_(this), baseDamage);
            if (hurt) {
                entity.m_20254_(5);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                Vec3 knockbackDir = this.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                entity.m_147240_(0.5, knockbackDir.f_82479_, knockbackDir.f_82481_);
            }
        }
    }

    /**
     * A cube test on foot positions: each axis offset must be within ±1.5. A target at (1.5, 0,
     * -1.5) passes and one at (1.6, 0, 0) fails. It ignores facing, which lets attacks 1 and 4 hit
     * things beside or behind the hunter.
     */
    private boolean isInExtraMeleeRange(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20186_() - this.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        if (Math.abs(dx) > EXTRA_MELEE_RANGE) return false;
        if (Math.abs(dy) > EXTRA_MELEE_RANGE) return false;
        if (Math.abs(dz) > EXTRA_MELEE_RANGE) return false;
        return true;
    }

    /**
     * Same rotation as isInRectAttackRange with attack 4's sizes: |rotatedX| up to 1.5 and
     * rotatedZ from 0 to 3. A target 2.5 blocks straight ahead passes here but fails attack 1's
     * 2-block depth.
     */
    private boolean isInAttack4Range(LivingEntity target) {
        float yaw = this.m_146908_();
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20186_() - this.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double rad = Math.toRadians(yaw);
        double rotatedX = dx * Math.cos(rad) + dz * Math.sin(rad);
        double rotatedZ = -dx * Math.sin(rad) + dz * Math.cos(rad);
        if (Math.abs(rotatedX) > ATTACK4_WIDTH / 2.0) return false;
        if (rotatedZ < 0 || rotatedZ > ATTACK4_DEPTH) return false;
        if (dy < ATTACK4_HEIGHT_MIN || dy > ATTACK4_HEIGHT_MAX) return false;
        return true;
    }

    /**
     * Places a copy at a random angle, 1.5 to 3.5 blocks out horizontally and at the hunter's own
     * y. The copy inherits the tamed flag and owner, so a tamed hunter's copies also ignore the
     * owner. Returns quietly for copies and when f_46443_ is true, so copies never spawn further
     * copies.
     */
    private void spawnCopy() {
        if (m_9236_().f_46443_) return;
        if (this.isCopy()) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (isTamed() && target instanceof Player p && isOwnedBy(p)) return;

        RandomSource random = this.m_217043_();
        double angle = random.m_188500_() * 2.0 * Math.PI;
        double distance = 1.5 + random.m_188500_() * 2.0;
        double dx = distance * Math.cos(angle);
        double dz = distance * Math.sin(angle);
        double spawnX = this.m_20185_() + dx;
        double spawnZ = this.m_20189_() + dz;
        double spawnY = this.m_20186_();

        // The copy is built with the registered type, so its constructor adds it to ALL_INSTANCES
        // as well; onLivingDeath skips it because it checks isCopy first.
        HunterKamiyoOrimiEntity copy = new HunterKamiyoOrimiEntity(
                EntityRegister.HUNTER_KAMIYO_ORIMI.get(),
                m_9236_()
        );
        copy.m_6034_(spawnX, spawnY, spawnZ);
        copy.setCopy(true);
        if (this.isTamed()) {
            copy.setTamed(true);
            copy.setOwnerUUID(this.getOwnerUUID().orElse(null));
        }
        // The owner is dropped as the copy's target, although the guard above already returns for
        // an owner target.
        LivingEntity copyTarget = target;
        if (copy.isTamed() && copyTarget instanceof Player p && copy.isOwnedBy(p)) copyTarget = null;
        copy.m_6710_(copyTarget);
        m_9236_().m_7967_(copy);
    }

    /**
     * Damage is computed once from the current target. Entities are gathered from a box pushed
     * along m_20156_ plus the cube around the hunter, then filtered precisely. Unlike attack 4,
     * hurt victims get the effect and knockback but no m_20254_ call.
     */
    private void deliverAttack() {
        if (m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        float baseDamage = calculateDynamicAttackDamage(target);

        AABB attackBox = this.m_20191_()
                .m_82377_(ATTACK_WIDTH / 2.0, ATTACK_HEIGHT_MAX, ATTACK_DEPTH)
                .m_82369_(this.m_20156_().m_82490_(ATTACK_DEPTH));
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, attackBox);

        AABB extraBox = this.m_20191_().m_82400_(EXTRA_MELEE_RANGE);
        List<LivingEntity> extraTargets = m_9236_().m_45976_(LivingEntity.class, extraBox);

        // The HashSet merge keeps an entity found by both boxes from being hit twice in one call.
        Set<LivingEntity> allTargets = new HashSet<>(targets);
        allTargets.addAll(extraTargets);

        if (!allTargets.isEmpty()) {
            float pitch = 0.5f + this.m_217043_().m_188501_() * 0.3f;
            m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12228_, SoundSource.HOSTILE, 1.0f, pitch);
        }

        for (LivingEntity entity : allTargets) {
            if (entity == this || !entity.m_6084_()) continue;
            if (isTamed() && entity instanceof Player p && isOwnedBy(p)) continue;

            boolean inRectRange = isInRectAttackRange(entity);
            boolean inExtraRange = isInExtraMeleeRange(entity);
            if (!inRectRange && !inExtraRange) continue;

            boolean hurt = entity.m_6469_(this.m_269291_().m_269333_(this), baseDamage);
            if (hurt) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                Vec3 knockbackDir = this.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                entity.m_147240_(0.5, knockbackDir.f_82479_, knockbackDir.f_82481_);
            }
        }
    }

    /**
     * Rotates the offset into the hunter's frame: with yaw 0, a target at dx 1, dz 1.5 gives
     * rotatedX 1 and rotatedZ 1.5 and is hit. With yaw 90, the same offset gives rotatedX 1.5 and
     * rotatedZ -1, so it is behind and missed. dy compares m_20186_ values, so tall targets are
     * judged by their feet.
     */
    private boolean isInRectAttackRange(LivingEntity target) {
        float yaw = this.m_146908_();
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20186_() - this.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double rad = Math.toRadians(yaw);
        double rotatedX = dx * Math.cos(rad) + dz * Math.sin(rad);
        double rotatedZ = -dx * Math.sin(rad) + dz * Math.cos(rad);
        if (Math.abs(rotatedX) > ATTACK_WIDTH / 2.0) return false;
        if (rotatedZ < 0 || rotatedZ > ATTACK_DEPTH) return false;
        if (dy < ATTACK_HEIGHT_MIN || dy > ATTACK_HEIGHT_MAX) return false;
        return true;
    }

    /**
     * Before firing, a sweep hurts everything in attack 1's rectangle with the same damage, so a
     * target standing close can be struck by the sweep and by arrows too. Nothing happens at all
     * without a live target.
     */
    private void shootArrows() {
        if (m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        float baseDamage = calculateDynamicAttackDamage(target);

        AABB attackBox = this.m_20191_()
                .m_82377_(ATTACK_WIDTH / 2.0, ATTACK_HEIGHT_MAX, ATTACK_DEPTH)
                .m_82369_(this.m_20156_().m_82490_(ATTACK_DEPTH));
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, attackBox);

        for (LivingEntity entity : targets) {
            if (entity == this || !entity.m_6084_()) continue;
            if (isTamed() && entity instanceof Player p && isOwnedBy(p)) continue;
            if (!isInRectAttackRange(entity)) continue;

            boolean hurt = entity.m_6469_(this.m_269291_().m_269333_(this), baseDamage);
            if (hurt) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                Vec3 knockbackDir = this.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                entity.m_147240_(0.5, knockbackDir.f_82479_, knockbackDir.f_82481_);
            }
        }

        m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11847_, SoundSource.HOSTILE, 1.0f, 1.0f);

        // Arrows start at the hunter's horizontal position, half of m_20206_ above m_20186_, and
        // carry the same damage as the sweep.
        double startX = this.m_20185_();
        double startY = this.m_20186_() + this.m_20206_() / 2.0;
        double startZ = this.m_20189_();
        float arrowDamage = baseDamage;
        double spreadRad = Math.toRadians(SPREAD_DEGREES);

        // Against a player, arrows fly level along f_20883_ with a y of 0. Other targets get a
        // direction toward their mid-height, keeping its vertical part.
        boolean isPlayerTarget = target instanceof Player;
        if (isPlayerTarget) {
            float yaw = this.f_20883_;
            double rad = Math.toRadians(yaw);
            // The forward vector is (-sin yaw, 0, cos yaw): yaw 0 gives (0, 0, 1) and yaw 90 gives
            // (-1, 0, 0), the same convention startAttack's yaw uses.
            Vec3 forwardDir = new Vec3(-Math.sin(rad), 0, Math.cos(rad)).m_82541_();

            // i runs -1, 0, 1, turning the direction by -5, 0 and +5 degrees about the vertical
            // axis. Each arrow gets the hunter as m_5602_ and is launched through m_6686_ with
            // 2.0F and 0.0F.
            for (int i = -1; i <= 1; i++) {
                double angleOffset = i * spreadRad;
                double cos = Math.cos(angleOffset);
                double sin = Math.sin(angleOffset);
                Vec3 dirWithSpread = new Vec3(
                        forwardDir.f_82479_ * cos + forwardDir.f_82481_ * sin,
                        0,
                        -forwardDir.f_82479_ * sin + forwardDir.f_82481_ * cos
                ).m_82541_();

                Arrow arrow = new Arrow(m_9236_(), startX, startY, startZ);
                arrow.m_5602_(this);
                arrow.m_6686_(dirWithSpread.f_82479_, dirWithSpread.f_82480_, dirWithSpread.f_82481_, 2.0F, 0.0F);
                arrow.m_36781_(arrowDamage);
                m_9236_().m_7967_(arrow);
            }
        } else {
            // rotateYaw keeps the vertical part of dirToTarget, so the side arrows climb or drop
            // as steeply as the centre one.
            double targetX = target.m_20185_();
            double targetY = target.m_20186_() + target.m_20206_() / 2.0;
            double targetZ = target.m_20189_();
            Vec3 dirToTarget = new Vec3(targetX - startX, targetY - startY, targetZ - startZ).m_82541_();

            for (int i = -1; i <= 1; i++) {
                double angleOffset = i * spreadRad;
                Vec3 dirWithSpread = rotateYaw(dirToTarget, angleOffset);
                Arrow arrow = new Arrow(m_9236_(), startX, startY, startZ);
                arrow.m_5602_(this);
                arrow.m_6686_(dirWithSpread.f_82479_, dirWithSpread.f_82480_, dirWithSpread.f_82481_, 2.0F, 0.0F);
                arrow.m_36781_(arrowDamage);
                m_9236_().m_7967_(arrow);
            }
        }
    }

    /**
     * Rotates around the vertical axis: y stays the same and x and z turn by angle, so a unit
     * vector stays unit. Example: (0, 0, 1) at +5 degrees becomes about (0.087, 0, 0.996).
     */
    private Vec3 rotateYaw(Vec3 vec, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(
                vec.f_82479_ * cos + vec.f_82481_ * sin,
                vec.f_82480_,
                -vec.f_82479_ * sin + vec.f_82481_ * cos
        );
    }

    /**
     * Each volley plays a sound and launches 1 + m_188503_(2) flames, all sharing one damage value
     * computed from the current target. Nothing fires without a live target, though the caller
     * still advances nextSummonTick.
     */
    private void summonFireballs() {
        if (m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        RandomSource random = this.m_217043_();
        int count = 1 + random.m_188503_(2);
        float pitch = 0.5f + random.m_188501_() * 0.3f;
        m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11705_, SoundSource.HOSTILE, 1.0f, pitch);

        float damage = calculateDynamicAttackDamage(target);

        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * 2.0 * Math.PI;
            double radius = random.m_188500_() * ATTACK3_TARGET_HEAD_RADIUS;
            double dx = radius * Math.cos(angle);
            double dz = radius * Math.sin(angle);
            // dy spans 3 to 10, and it is added to 0.8 of the target's m_20206_ above its
            // m_20186_. For a target 1.8 tall, flames therefore start about 4.4 to 11.4 blocks
            // above its feet.
            double dy = random.m_188500_() * (ATTACK3_TARGET_HEAD_HEIGHT_MAX - ATTACK3_TARGET_HEAD_HEIGHT_MIN) + ATTACK3_TARGET_HEAD_HEIGHT_MIN;

            double startX = target.m_20185_() + dx;
            double startZ = target.m_20189_() + dz;
            double startY = target.m_20186_() + target.m_20206_() * 0.8 + dy;

            // The aim point is jittered by up to ±2 on each axis around the target's mid-height.
            // The direction from start to aim is normalized and scaled by 2.0 into the velocity
            // given to the flame.
            double targetDx = (random.m_188500_() - 0.5) * 2 * ATTACK3_TARGET_SMALL_RADIUS;
            double targetDz = (random.m_188500_() - 0.5) * 2 * ATTACK3_TARGET_SMALL_RADIUS;
            double targetDy = (random.m_188500_() - 0.5) * 2 * ATTACK3_TARGET_SMALL_RADIUS;
            double endX = target.m_20185_() + targetDx;
            double endY = target.m_20186_() + target.m_20206_() * 0.5 + targetDy;
            double endZ = target.m_20189_() + targetDz;

            Vec3 startVec = new Vec3(startX, startY, startZ);
            Vec3 endVec = new Vec3(endX, endY, endZ);
            Vec3 dir = endVec.m_82546_(startVec).m_82541_();

            CountercurrentFlameEntity flame = new CountercurrentFlameEntity(
                    m_9236_(), this, startX, startY, startZ,
                    dir.m_82490_(ATTACK3_FIREBALL_SPEED)
            );
            flame.setDamage(damage);
            m_9236_().m_7967_(flame);
        }
    }

    /**
     * Picks a point 2 to 5 blocks from the target at a random angle, half a block above its feet,
     * then snaps to the nearest accepted block nearby. It does nothing without a live target.
     */
    private void performTeleport() {
        if (m_9236_().f_46443_) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        RandomSource random = this.m_217043_();
        double radius = 2.0 + random.m_188500_() * 3.0;
        double angle = random.m_188500_() * 2.0 * Math.PI;
        double dx = radius * Math.cos(angle);
        double dz = radius * Math.sin(angle);

        double targetX = target.m_20185_() + dx;
        double targetZ = target.m_20189_() + dz;
        double targetY = target.m_20186_() + 0.5;

        // One mutable position is reused for all 441 checks in findSafeTeleportPosition instead of
        // allocating a new BlockPos each time.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        Vec3 bestPos = findSafeTeleportPosition(targetX, targetY, targetZ, mutablePos);

        // With no accepted block in the grid, the hunter lands 1 block above the target's feet at
        // its exact horizontal position.
        if (bestPos == null) {
            bestPos = new Vec3(target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_());
        }

        // Smoke is spawned before and after m_6021_, so puffs mark both the departure and the
        // arrival point.
        spawnSmokeParticles(this.m_20182_(), 15, 3.0);
        this.m_6021_(bestPos.f_82479_, bestPos.f_82480_, bestPos.f_82481_);
        spawnSmokeParticles(this.m_20182_(), 15, 3.0);

        float pitch = 0.5f + this.m_217043_().m_188501_() * 0.3f;
        m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, pitch);
    }

    /**
     * Scans a 7 by 7 by 9 grid (441 block positions) around the floored target point. The
     * candidate is the block's centre at its floor y, and the smallest squared distance wins.
     * Because the comparison is strict, ties keep the earliest in loop order.
     */
    private Vec3 findSafeTeleportPosition(double targetX, double targetY, double targetZ, BlockPos.MutableBlockPos mutablePos) {
        double bestDistSq = Double.MAX_VALUE;
        Vec3 bestPos = null;
        int horizontalRadius = 3;
        int verticalRange = 4;

        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                for (int dy = -verticalRange; dy <= verticalRange; dy++) {
                    int x = (int) Math.floor(targetX) + dx;
                    int y = (int) Math.floor(targetY) + dy;
                    int z = (int) Math.floor(targetZ) + dz;
                    mutablePos.m_122178_(x, y, z);

                    if (isSafeTeleportPosition(mutablePos)) {
                        Vec3 candidate = new Vec3(x + 0.5, y, z + 0.5);
                        double distSq = candidate.m_82531_(targetX, targetY, targetZ);
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            bestPos = candidate;
                        }
                    }
                }
            }
        }
        return bestPos;
    }

    /**
     * A position is accepted when its block passes m_60795_ or m_247087_ and the block below
     * passes m_280296_. Only that single block is tested, not the space above it.
     */
    private boolean isSafeTeleportPosition(BlockPos pos) {
        if (!m_9236_().m_8055_(pos).m_60795_() && !m_9236_().m_8055_(pos).m_247087_())
            return false;
        BlockPos below = pos.m_7495_();
        return m_9236_().m_8055_(below).m_280296_();
    }

    public void setCopy(boolean isCopy) {
        this.f_19804_.m_135381_(DATA_IS_COPY, isCopy);
    }

    public boolean isCopy() {
        return this.f_19804_.m_135370_(DATA_IS_COPY);
    }

    public boolean isTradeMenuOpen() {
        return tradeMenuOpen;
    }

    /**
     * 设置驯服菜单开启状态，并在开启时立即停止移动。
     */
    public void setTradeMenuOpen(boolean open) {
        // Closing only clears the flag. Calls with f_46443_ true are ignored, so the flag is held
        // on the other side.
        if (m_9236_().f_46443_) return;
        this.tradeMenuOpen = open;
        if (open) {
            // 开启菜单时立即停止导航和移动
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * The owner is written only when present, and m_7378_ treats a missing owner key as no owner.
     * sparedPlayers and the message fields are not written.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("IsCopy", isCopy());
        compound.m_128379_(NBT_TAMED, isTamed());
        getOwnerUUID().ifPresent(uuid -> compound.m_128362_(NBT_OWNER, uuid));
        compound.m_128379_(NBT_STAYING, isStaying());
        if (stayPosition != null) {
            compound.m_128347_(NBT_STAY_X, stayPosition.f_82479_);
            compound.m_128347_(NBT_STAY_Y, stayPosition.f_82480_);
            compound.m_128347_(NBT_STAY_Z, stayPosition.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.setCopy(compound.m_128471_("IsCopy"));
        this.setTamed(compound.m_128471_(NBT_TAMED));
        if (compound.m_128403_(NBT_OWNER)) {
            this.setOwnerUUID(compound.m_128342_(NBT_OWNER));
        } else {
            this.setOwnerUUID(null);
        }
        this.setStaying(compound.m_128471_(NBT_STAYING));
        // Coordinates are used only when all three keys exist. Otherwise a staying hunter re-pins
        // to its loaded position and a non-staying one gets null.
        if (compound.m_128441_(NBT_STAY_X) && compound.m_128441_(NBT_STAY_Y) && compound.m_128441_(NBT_STAY_Z)) {
            stayPosition = new Vec3(
                    compound.m_128459_(NBT_STAY_X),
                    compound.m_128459_(NBT_STAY_Y),
                    compound.m_128459_(NBT_STAY_Z)
            );
        } else {
            stayPosition = isStaying() ? this.m_20182_() : null;
        }
        stayReturnRepathCooldown = 0;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    /**
     * Example for a hit of 21: the excess of 20 times 0.03 gives 0.6, capped at 0.5, so 10.5; idle
     * brings it to 9.45; the floor of 21 × 0.4 = 8.4 does not apply; result 9.45. A hit of 200
     * becomes 100, then 90, then is capped at 59. A hit of 0 ends at 0.001.
     */
    private float calculateReducedDamage(DamageSource source, float amount) {
        if (this.isCopy()) return amount;
        float damageReductionPercent = 0.0f;
        if (amount > DAMAGE_REDUCTION_BASE_THRESHOLD) {
            float excessDamage = amount - DAMAGE_REDUCTION_BASE_THRESHOLD;
            damageReductionPercent = excessDamage * DAMAGE_REDUCTION_PER_POINT;
            damageReductionPercent = Math.min(damageReductionPercent, MAX_DAMAGE_REDUCTION);
        }
        float reduced = amount * (1.0f - damageReductionPercent);
        if (!swinging) {
            reduced *= (1.0f - IDLE_EXTRA_REDUCTION);
        }
        float minDamage = amount * (1.0f - MAX_TOTAL_REDUCTION);
        reduced = Math.max(reduced, minDamage);
        reduced = Math.min(reduced, MAX_DAMAGE_PER_HIT);
        reduced = Math.max(reduced, 0.001f);
        return reduced;
    }

    /**
     * Refuses the owner while tamed and otherwise defers to the parent, matching the owner checks
     * in the goals and start methods.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (isTamed() && target instanceof Player p && isOwnedBy(p)) return false;
        return super.m_6779_(target);
    }

    /**
     * Order matters: owner and hunter sources are refused first, then copies take raw damage, then
     * the immunity window, then reduction. The target is switched before the parent call, so the
     * hurt is processed with the attacker already set as target.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isTamed() && source.m_7639_() instanceof Player p && isOwnedBy(p)) return false;
        // Any source whose m_7639_ is a hunter, whether a copy or another hunter, is refused for
        // both copies and main bodies.
        if (source.m_7639_() instanceof HunterKamiyoOrimiEntity) return false;

        // Copies skip reduction and immunity. Any hit that lands removes the copy. If the hit also
        // left it not alive, it adds heavier smoke and clears other copies within 5 blocks.
        if (isCopy()) {
            boolean hurtResult = super.m_6469_(source, amount);
            if (hurtResult) {
                if (!m_6084_()) {
                    spawnSmokeParticles(this.m_20182_(), 40, 3.0);
                    spawnButterflyParticles(this.m_20182_());
                    removeNearbyCopies(5.0);
                }
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
            return hurtResult;
        }

        // For 10 ticks after a landed hit every source is refused, so a flurry of hits counts as
        // one.
        if (this.damageImmunityTicks > 0) {
            return false;
        }
        float finalDamage = amount;

        Entity attacker = source.m_7639_();
        float attackerNeonAffinity = 0.0f;
        if (attacker instanceof LivingEntity livingAttacker) {
            attackerNeonAffinity = (float) livingAttacker.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        }

        // An attacker with affinity of at least 1 bypasses calculateReducedDamage and its 59 cap.
        // Damage becomes amount minus the absolute value of the hunter's own affinity, with a
        // floor of 1. Example: 10 damage against a self affinity of -3 gives 7, and 2 damage gives
        // 1.
        if (attackerNeonAffinity >= 1.0f) {
            float selfNeonAffinity = (float) this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            float reduction = Math.abs(selfNeonAffinity);
            finalDamage = Math.max(amount - reduction, 1.0f);
        } else {
            finalDamage = calculateReducedDamage(source, amount);
        }

        // 在调用 super.m_6469_() 之前，先设置目标
        boolean isTargetSwitch = false;
        // Any living non-owner attacker that is not already the target becomes the target at once.
        // Only player attackers get lastTargetUUID cleared, which guarantees the next tick takes
        // the new-target branch for them.
        if (!m_9236_().f_46443_ && this.m_6084_() && attacker instanceof LivingEntity livingAttacker) {
            boolean isOwner = (this.isTamed() && livingAttacker instanceof Player attackerPlayer)
                    && this.isOwnedBy(attackerPlayer);
            if (!isOwner) {
                LivingEntity currentTarget = this.m_5448_();
                UUID attackerId = livingAttacker.m_20148_();
                if (currentTarget == null || !currentTarget.m_20148_().equals(attackerId)) {
                    this.m_6710_(livingAttacker);
                    isTargetSwitch = true;
                    if (attacker instanceof Player) {
                        this.lastTargetUUID = null;
                        this.targetSecondMsgDelay = 20;
                        this.targetIsSpared = false;
                    }
                }
            }
        }

        // The parent receives finalDamage, not amount, so reductions and the affinity rule decide
        // what is actually subtracted.
        boolean hurtResult = super.m_6469_(source, finalDamage);

        if (hurtResult) {
            this.damageImmunityTicks = DAMAGE_IMMUNITY_DURATION;
        }

        // isTargetSwitch suppresses the hurt line on the same hit that switched targets, leaving
        // the new-target message to m_8119_.
        if (hurtResult && this.m_6084_() && !m_9236_().f_46443_) {
            if (!isTargetSwitch && !this.isTamed()) {
                sendHurtMessage(source);
            }
        }

        return hurtResult;
    }

    /**
     * Removes every copy within the radius, whoever spawned it, since the filter checks only
     * isCopy.
     */
    private void removeNearbyCopies(double radius) {
        if (m_9236_().f_46443_) return;
        AABB area = this.m_20191_().m_82400_(radius);
        List<HunterKamiyoOrimiEntity> copies = m_9236_().m_6443_(
                HunterKamiyoOrimiEntity.class,
                area,
                e -> e != this && e.isCopy()
        );
        for (HunterKamiyoOrimiEntity copy : copies) {
            spawnSmokeParticles(copy.m_20182_(), 15, 2.0);
            spawnButterflyParticles(copy.m_20182_());
            copy.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Relies on targetIsSpared having been set for the current target; a player this hunter spared
     * gets the retarget type, and any other non-cradle, non-player target gets broadcast.
     */
    private String getTargetMessageType(LivingEntity target) {
        if (target instanceof NeonCradleEntity) {
            return MSG_TYPE_CRADLE;
        } else if (target instanceof Player) {
            if (targetIsSpared) {
                return MSG_TYPE_RETARGET_PLAYER;
            }
            return MSG_TYPE_TARGET_PLAYER;
        } else {
            return MSG_TYPE_BROADCAST;
        }
    }

    /**
     * With the cooldown at 0 it always sends. While the cooldown runs, the same type as last sent
     * is suppressed and a different type sends. Example: greeting one non-player mob and another
     * 200 ticks later stays silent, but switching to a player in that time sends.
     */
    private boolean shouldSendTargetMessage(String msgType) {
        if (targetMsgCooldown <= 0) return true;
        if (lastTargetMsgType != null && lastTargetMsgType.equals(msgType)) {
            return false;
        }
        return true;
    }

    /**
     * Draws from indices not yet in sentIndices and records the pick. With 3 keys and {0, 2}
     * already used, only 1 is available; the next call finds the set full, clears it and draws
     * from all three. Passing null gives a plain random pick that may repeat, as used for
     * DEATH_MESSAGES.
     */
    private String getRandomMessage(List<String> messageList, Set<Integer> sentIndices) {
        if (messageList.isEmpty()) return null;
        if (sentIndices == null) {
            return messageList.get(this.m_217043_().m_188503_(messageList.size()));
        }
        if (sentIndices.size() >= messageList.size()) {
            sentIndices.clear();
        }
        List<Integer> availableIndices = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            if (!sentIndices.contains(i)) {
                availableIndices.add(i);
            }
        }
        if (availableIndices.isEmpty()) {
            sentIndices.clear();
            for (int i = 0; i < messageList.size(); i++) {
                availableIndices.add(i);
            }
        }
        int randomIndex = availableIndices.get(this.m_217043_().m_188503_(availableIndices.size()));
        sentIndices.add(randomIndex);
        return messageList.get(randomIndex);
    }

    /**
     * Cradle and non-player targets broadcast to players within 64 blocks, while player targets
     * get the line privately. Nothing is sent for copies, tamed hunters, or when f_46443_ is true.
     */
    private void sendTargetAcquiredFirstMessage(LivingEntity target) {
        if (m_9236_().f_46443_) return;
        if (this.isCopy()) return;
        if (isTamed()) return;

        String key = null;
        if (target instanceof NeonCradleEntity) {
            key = getRandomMessage(CRADLE_FIRST_MESSAGES, sentCradleFirstIndices);
            if (key != null) {
                broadcastMessage(key);
            }
        } else if (target instanceof Player player) {
            if (targetIsSpared) {
                key = getRandomMessage(RETARGET_PLAYER_FIRST_MESSAGES, sentRetargetPlayerFirstIndices);
                if (key != null) {
                    player.m_213846_(Component.m_237115_(key));
                }
            } else {
                key = getRandomMessage(TARGET_PLAYER_FIRST_MESSAGES, sentTargetPlayerFirstIndices);
                if (key != null) {
                    player.m_213846_(Component.m_237115_(key));
                }
            }
        } else {
            key = getRandomMessage(BROADCAST_FIRST_MESSAGES, sentBroadcastFirstIndices);
            if (key != null) {
                broadcastMessage(key);
            }
        }
    }

    private void sendTargetAcquiredSecondMessage(LivingEntity target) {
        if (m_9236_().f_46443_) return;
        if (this.isCopy()) return;
        if (isTamed()) return;
        if (lastTargetMsgType == null) return;

        String key = null;
        // The branch depends on lastTargetMsgType as well as the live target. A cradle second
        // message needs the stored type to be cradle, and a player whose stored type is neither
        // player type gets nothing.
        if (MSG_TYPE_CRADLE.equals(lastTargetMsgType) && target instanceof NeonCradleEntity) {
            key = getRandomMessage(CRADLE_SECOND_MESSAGES, sentCradleSecondIndices);
            if (key != null) {
                broadcastMessage(key);
            }
        } else if (target instanceof Player player) {
            if (MSG_TYPE_RETARGET_PLAYER.equals(lastTargetMsgType)) {
                key = getRandomMessage(RETARGET_PLAYER_SECOND_MESSAGES, sentRetargetPlayerSecondIndices);
                if (key != null) {
                    player.m_213846_(Component.m_237115_(key));
                }
            } else if (MSG_TYPE_TARGET_PLAYER.equals(lastTargetMsgType)) {
                key = getRandomMessage(TARGET_PLAYER_SECOND_MESSAGES, sentTargetPlayerSecondIndices);
                if (key != null) {
                    player.m_213846_(Component.m_237115_(key));
                }
            }
        } else if (MSG_TYPE_BROADCAST.equals(lastTargetMsgType)) {
            key = getRandomMessage(BROADCAST_SECOND_MESSAGES, sentBroadcastSecondIndices);
            if (key != null) {
                broadcastMessage(key);
            }
        }
    }

    /**
     * Sends to ServerPlayer entries of m_6907_ whose m_20280_ from the hunter is at most 64
     * squared (4096): a player 64 blocks away hears it and one at 65 does not. Tamed hunters say
     * nothing.
     */
    private void broadcastMessage(String key) {
        if (isTamed()) return;
        Component msg = Component.m_237115_(key);
        double RADIUS = 64.0;
        for (Player player : m_9236_().m_6907_()) {
            if (player instanceof ServerPlayer serverPlayer) {
                if (this.m_20280_(player) <= RADIUS * RADIUS) {
                    serverPlayer.m_213846_(msg);
                }
            }
        }
    }

    private void sendHalfHealthMessage() {
        if (isTamed()) return;
        broadcastMessage("entity.hunter_kamiyo_orimi.half_health");
    }

    /**
     * Players who hit the hunter get a private line, and other sources trigger a broadcast. On
     * average about 3 in 10 eligible hits speak, with at least 100 ticks between lines.
     */
    private void sendHurtMessage(DamageSource source) {
        if (isTamed()) return;
        if (hurtMessageCooldown > 0) return;
        if (this.m_217043_().m_188501_() > HURT_MESSAGE_CHANCE) return;

        Entity attacker = source.m_7639_();
        if (attacker instanceof Player player) {
            sendPlayerHurtMessage(player);
        } else {
            sendBroadcastHurtMessage();
        }
        hurtMessageCooldown = HURT_MESSAGE_COOLDOWN;
    }

    private void sendPlayerHurtMessage(Player player) {
        if (player.m_9236_().f_46443_) return;
        if (isTamed()) return;
        String key = getRandomMessage(PLAYER_HURT_MESSAGES, sentPlayerIndices);
        if (key != null) {
            player.m_213846_(Component.m_237115_(key));
        }
    }

    private void sendBroadcastHurtMessage() {
        if (m_9236_().f_46443_) return;
        if (isTamed()) return;
        String key = getRandomMessage(BROADCAST_HURT_MESSAGES, sentBroadcastIndices);
        if (key != null) {
            broadcastMessage(key);
        }
    }

    /**
     * Particles and the death line run before the parent's death handling. Afterwards, when
     * f_46443_ is false, a non-copy removes copies within 5 blocks, and every hunter removes
     * itself with KILLED at once.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!m_9236_().f_46443_) {
            spawnSmokeParticles(this.m_20182_(), DEATH_PARTICLE_COUNT, 4.0);
            spawnButterflyParticles(this.m_20182_());
        }

        if (!m_9236_().f_46443_ && !this.isCopy() && !isTamed()) {
            String key = getRandomMessage(DEATH_MESSAGES, null);
            if (key != null) {
                broadcastMessage(key);
            }
        }

        super.m_6667_(source);

        if (!m_9236_().f_46443_) {
            if (!this.isCopy()) {
                AABB area = this.m_20191_().m_82400_(5.0);
                List<HunterKamiyoOrimiEntity> copies = m_9236_().m_6443_(
                        HunterKamiyoOrimiEntity.class,
                        area,
                        e -> e != this && e.isCopy()
                );
                for (HunterKamiyoOrimiEntity copy : copies) {
                    spawnSmokeParticles(copy.m_20182_(), 15, 2.0);
                    spawnButterflyParticles(copy.m_20182_());
                    copy.m_142687_(Entity.RemovalReason.KILLED);
                }
            }
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Reached from onLivingDeath after the event is cancelled. Sets the player's m_21153_ to their
     * m_21233_ and f_19802_ to 100, and records the UUID so this hunter does not spare them again.
     * It then clears the target and m_6703_ and dismisses nearby copies. The next time this player
     * becomes the target, they get the retarget messages.
     */
    public void sparePlayer(Player player) {
        if (m_9236_().f_46443_) return;
        if (isTamed()) return;

        spawnSmokeParticles(player.m_20182_(), SPARE_PARTICLE_COUNT, 5.0);
        spawnButterflyParticles(player.m_20182_());
        player.m_21153_(player.m_21233_());
        player.f_19802_ = 100;
        sparedPlayers.add(player.m_20148_());

        this.m_6710_(null);
        this.lastTargetUUID = null;
        this.m_6703_(null);

        removeNearbyCopies(5.0);
        player.m_213846_(Component.m_237115_("entity.hunter_kamiyo_orimi.spare_player"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // base_controller blends over 5 ticks between idle and move. attack_controller uses no
        // blend and only plays the clips triggered by name from m_8119_.
        controllers.add(new AnimationController<>(this, "base_controller", 5, this::basePredicate));
        controllers.add(new AnimationController<>(this, "attack_controller", 0, this::attackPredicate)
                .triggerableAnim("attack", ATTACK_ANIM)
                .triggerableAnim("attack2", ATTACK2_ANIM)
                .triggerableAnim("attack3", ATTACK3_ANIM)
                .triggerableAnim("attack4", ATTACK4_ANIM));
    }

    private <E extends GeoAnimatable> PlayState basePredicate(AnimationState<E> event) {
        if (event.isMoving()) {
            return event.setAndContinue(MOVE_ANIM);
        }
        return event.setAndContinue(IDLE_ANIM);
    }

    /**
     * The clip keeps playing while the synced type is nonzero. The server sets it back to 0 when
     * an attack ends or is cancelled, which stops it.
     */
    private <E extends GeoAnimatable> PlayState attackPredicate(AnimationState<E> event) {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE) != 0 ? PlayState.CONTINUE : PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animatableInstanceCache;
    }

    /**
     * Chasing comes from the parent MeleeAttackGoal. These overrides gate the goal on swinging and
     * cooldowns, and m_6739_ chooses which attack to start.
     */
    static class HunterMeleeAttackGoal extends MeleeAttackGoal {
        private final HunterKamiyoOrimiEntity hunter;

        public HunterMeleeAttackGoal(HunterKamiyoOrimiEntity mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.hunter = mob;
        }

        @Override
        public boolean m_8036_() {
            // It will not start mid-attack or while all four cooldowns run; one ready attack is
            // enough, provided the target is alive, not the owner and passes m_142582_.
            if (hunter.swinging) return false;
            if (hunter.attack1Cooldown > 0 && hunter.attack2Cooldown > 0 &&
                    hunter.attack3Cooldown > 0 && hunter.attack4Cooldown > 0) return false;
            LivingEntity target = this.f_25540_.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            if (hunter.isTamed() && target instanceof Player p && hunter.isOwnedBy(p)) return false;
            return this.f_25540_.m_142582_(target);
        }

        @Override
        public boolean m_8045_() {
            // Returning true while swinging keeps the goal active until the attack's own timer
            // ends, even if the target dies or leaves sight meanwhile.
            if (hunter.swinging) return true;
            LivingEntity target = this.f_25540_.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            if (hunter.isTamed() && target instanceof Player p && hunter.isOwnedBy(p)) return false;
            if (!this.f_25540_.m_142582_(target)) return false;
            if (hunter.attack1Cooldown > 0 && hunter.attack2Cooldown > 0 &&
                    hunter.attack3Cooldown > 0 && hunter.attack4Cooldown > 0) return false;
            return true;
        }

        @Override
        protected void m_6739_(LivingEntity target, double distance) {
            if (hunter.isTamed() && target instanceof Player p && hunter.isOwnedBy(p)) return;
            // Attack 3 is tried first at any distance. Next comes attack 1 inside its rectangle,
            // or attack 2 outside it, and last attack 4. Example: with attack 3 cooling down, a
            // target 2.5 blocks ahead is outside attack 1's 2-block depth. If attack 2 is cooling
            // down too, attack 4 starts, since that target is inside its 3-block depth.
            if (hunter.attack3Cooldown <= 0 && !hunter.swinging && this.f_25540_.m_142582_(target)) {
                hunter.startAttack3();
                return;
            }
            if (hunter.isInRectAttackRange(target)) {
                if (hunter.attack1Cooldown <= 0 && !hunter.swinging) {
                    hunter.startAttack();
                    return;
                }
            } else {
                if (hunter.attack2Cooldown <= 0 && !hunter.swinging && this.f_25540_.m_142582_(target)) {
                    hunter.startAttack2();
                    return;
                }
            }
            if (hunter.attack4Cooldown <= 0 && !hunter.swinging && this.f_25540_.m_142582_(target) && hunter.isInAttack4Range(target)) {
                hunter.startAttack4();
            }
        }

        /**
         * Returns a fixed 10000.0 whatever the target's size.
         */
        @Override
        protected double m_6639_(LivingEntity target) {
            return 10000.0;
        }
    }

    /**
     * Makes a tamed hunter target whatever last hurt its owner. The stored timestamp makes each
     * new value of the owner's m_21213_ trigger at most one retarget, and the hunter never targets
     * itself even when it was the one that hurt the owner.
     */
    static class OwnerHurtByTargetGoalCustom extends TargetGoal {
        private final HunterKamiyoOrimiEntity mob;
        @Nullable private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoalCustom(HunterKamiyoOrimiEntity mob) {
            super(mob, false);
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isTamed()) return false;
            if (mob.isCopy()) return false;
            if (mob.isStaying()) return false;
            Player owner = mob.getOwner();
            if (owner == null) return false;
            ownerLastHurtBy = owner.m_21188_();
            int ts = owner.m_21213_();
            // A fresh goal has timestamp 0, so it can react to an event that happened before it
            // was created if the owner's m_21213_ differs from 0.
            return ts != timestamp
                    && ownerLastHurtBy != null
                    && ownerLastHurtBy != mob
                    && this.m_26150_(ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(ownerLastHurtBy);
            Player owner = mob.getOwner();
            if (owner != null) {
                timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }

    /**
     * Mirror of the goal above for the entity the owner last hurt, keyed on m_21215_. It has no
     * self-exclusion check, so the result rests on the parent's m_26150_ check.
     */
    static class OwnerHurtTargetGoalCustom extends TargetGoal {
        private final HunterKamiyoOrimiEntity mob;
        @Nullable private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoalCustom(HunterKamiyoOrimiEntity mob) {
            super(mob, false);
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isTamed()) return false;
            if (mob.isCopy()) return false;
            if (mob.isStaying()) return false;
            Player owner = mob.getOwner();
            if (owner == null) return false;
            ownerLastHurt = owner.m_21214_();
            int ts = owner.m_21215_();
            return ts != timestamp
                    && ownerLastHurt != null
                    && this.m_26150_(ownerLastHurt, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(ownerLastHurt);
            Player owner = mob.getOwner();
            if (owner != null) {
                timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }

    /**
     * Follows the owner only for tamed, non-copy hunters that are neither staying nor held by the
     * menu. It gives way to a live target, a swing or the attack 4 freeze, and teleports when the
     * owner is too far.
     */
    static class HunterFollowOwnerGoal extends Goal {
        private final HunterKamiyoOrimiEntity tamable;
        @Nullable private LivingEntity owner;
        private final double speedModifier;
        private final float startDistance;
        private final float stopDistance;
        private int timeToRecalcPath;
        private float oldWaterCost;

        public HunterFollowOwnerGoal(HunterKamiyoOrimiEntity mob, double speed, float startDistance, float stopDistance) {
            this.tamable = mob;
            this.speedModifier = speed;
            this.startDistance = startDistance;
            this.stopDistance = stopDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!tamable.isTamed()) return false;
            if (tamable.isCopy()) return false;
            if (tamable.isStaying()) return false;
            if (tamable.isTradeMenuOpen()) return false;

            LivingEntity owner = tamable.getOwner();
            if (owner == null) return false;
            if (owner.m_5833_()) return false;

            // m_20280_ is compared with startDistance squared: an owner 5 blocks away (25 < 36)
            // does not start the goal, and one at 7 (49) does.
            if (tamable.m_20280_(owner) < (double)(startDistance * startDistance)) return false;
            if (tamable.swinging || tamable.stopMovingActive) return false;

            LivingEntity target = tamable.m_5448_();
            if (target != null && target.m_6084_()) return false;

            this.owner = owner;
            return true;
        }

        @Override
        public boolean m_8045_() {
            if (tamable.isStaying()) return false;
            if (tamable.isTradeMenuOpen()) return false;
            if (tamable.m_5448_() != null && tamable.m_5448_().m_6084_()) return false;
            if (tamable.swinging || tamable.stopMovingActive) return false;
            if (owner == null) return false;
            // Continuing until stopDistance squared (9) leaves a gap between 3 and 6 blocks, so
            // the goal does not flicker on and off around a single threshold.
            if (tamable.m_20280_(owner) < (double)(stopDistance * stopDistance)) return false;
            return true;
        }

        /**
         * The water path cost is saved and set to 0 while following, then restored in m_8041_, so
         * the hunter paths through water only while chasing its owner.
         */
        @Override
        public void m_8056_() {
            timeToRecalcPath = 0;
            oldWaterCost = tamable.m_21439_(BlockPathTypes.WATER);
            tamable.m_21441_(BlockPathTypes.WATER, 0.0F);
        }

        @Override
        public void m_8041_() {
            owner = null;
            tamable.m_21573_().m_26573_();
            tamable.m_21441_(BlockPathTypes.WATER, oldWaterCost);
        }

        @Override
        public void m_8037_() {
            if (owner == null) return;
            tamable.m_21563_().m_24960_(owner, 10.0F, tamable.m_8132_());

            // The teleport check runs every tick before the path timer. With 24 blocks, squared
            // 576, an owner 25 blocks away (625) triggers it at once.
            if (tamable.m_20280_(owner) > FOLLOW_TELEPORT_DISTANCE * FOLLOW_TELEPORT_DISTANCE) {
                teleportNearOwner(owner);
                return;
            }

            // A new path is requested only when the countdown runs out, then the countdown is
            // refilled from m_183277_(10).
            if (--timeToRecalcPath > 0) return;
            timeToRecalcPath = m_183277_(10);
            tamable.m_21573_().m_5624_(owner, speedModifier);
        }

        /**
         * The hunter lands 2 blocks from the owner at the owner's y with no block check. It takes
         * the owner's yaw for m_146922_, f_20883_ and f_20885_ and has its motion zeroed, and its
         * navigation is stopped so no stale path pulls it back.
         */
        private void teleportNearOwner(LivingEntity owner) {
            if (tamable.m_9236_().f_46443_) return;
            double angle = tamable.m_217043_().m_188500_() * Math.PI * 2.0;
            double ox = Math.cos(angle) * TELEPORT_OFFSET_RADIUS;
            double oz = Math.sin(angle) * TELEPORT_OFFSET_RADIUS;
            double tx = owner.m_20185_() + ox;
            double ty = owner.m_20186_();
            double tz = owner.m_20189_() + oz;
            tamable.m_20984_(tx, ty, tz, false);
            tamable.m_146922_(owner.m_146908_());
            tamable.f_20883_ = owner.m_146908_();
            tamable.f_20885_ = owner.m_146908_();
            tamable.m_20256_(Vec3.f_82478_);
            tamable.f_19864_ = true;
            tamable.m_21573_().m_26573_();
        }
    }

    // ========== 主人目标距离检测 ==========
    /**
     * 每tick检查主分身当前目标与主人的距离。
     * 如果目标距离主人超过32格（直线），立即停止追击并取消所有攻击。
     */
    private void tickOwnerTargetDistance() {
        if (m_9236_().f_46443_) return;
        if (this.isCopy()) return;
        if (!isTamed()) return;
        if (isStaying()) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        Player owner = getOwner();
        if (owner == null) return;

        // Example: owner at the origin and target at (30, 0, 15) gives 900 + 225 = 1125, which is
        // above 32 squared (1024), so the chase ends even if the hunter stands next to the target.
        // Cooldowns keep their values, and the message fields are cleared so a later target is
        // greeted fresh.
        double distSq = owner.m_20280_(target);
        double maxDistSq = OWNER_TARGET_MAX_DISTANCE * OWNER_TARGET_MAX_DISTANCE;
        if (distSq > maxDistSq) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.swinging = false;
            this.attackTimer = 0;
            this.attackType = 0;
            this.firstHitDelivered = false;
            this.secondHitDelivered = false;
            this.shootingFired = false;
            this.nextSummonTick = 0;
            this.teleportPerformed = false;
            this.damage125Delivered = false;
            this.damage275Delivered = false;
            this.stopMovingActive = false;
            this.summon1Done = false;
            this.summon2Done = false;
            this.dotTimer = 0;
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
            this.lastTargetUUID = null;
            this.targetSecondMsgDelay = 0;
            this.firstMsgSent = false;
        }
    }

    // ========== 站立原地漫步 Goal ==========
    static class StayWanderGoal extends Goal {
        /**
         * Wander goal for stay mode, using the MOVE flag. nextStartTick is its own idle countdown
         * between wanders.
         */
        private final HunterKamiyoOrimiEntity mob;
        private final double speedModifier;
        private int nextStartTick;

        public StayWanderGoal(HunterKamiyoOrimiEntity mob, double speedModifier) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        /**
         * It declines for copies, when not staying, with the menu open, without a stayPosition,
         * with a live target, while navigation's m_26572_ is true, or mid-attack. Each declined
         * call that gets past those checks counts nextStartTick down instead.
         */
        @Override
        public boolean m_8036_() {
            if (mob.isCopy()) return false;
            if (!mob.isStaying()) return false;
            if (mob.isTradeMenuOpen()) return false;
            if (mob.stayPosition == null) return false;

            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_6084_()) return false;

            if (mob.m_21573_().m_26572_()) return false;
            if (mob.swinging || mob.stopMovingActive) return false;

            if (nextStartTick > 0) {
                nextStartTick--;
                return false;
            }

            // The next wander waits m_183277_ of 120 to 239 ticks, so wandering stays occasional
            // rather than constant.
            nextStartTick = m_183277_(120 + mob.m_217043_().m_188503_(120));
            return true;
        }

        @Override
        public boolean m_8045_() {
            if (!mob.isStaying()) return false;
            if (mob.isTradeMenuOpen()) return false;
            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_6084_()) return false;
            if (mob.swinging || mob.stopMovingActive) return false;
            // It runs until navigation reports m_26571_, or until stay mode, the menu, a live
            // target or an attack interrupts it.
            return !mob.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            Vec3 stay = mob.stayPosition;
            if (stay == null) return;

            // The destination is a random point up to 8 blocks from stayPosition at stayPosition's
            // own y. That keeps wander targets inside the 12-block leash tickStayReturn enforces.
            double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0;
            double radius = mob.m_217043_().m_188500_() * STAY_WANDER_RADIUS;
            double tx = stay.f_82479_ + Math.cos(angle) * radius;
            double ty = stay.f_82480_;
            double tz = stay.f_82481_ + Math.sin(angle) * radius;

            mob.m_21573_().m_26519_(tx, ty, tz, speedModifier);
        }

        @Override
        public void m_8041_() {
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * The parent random stroll, blocked for copies, in stay mode and while the menu is open;
     * copies are still allowed to continue a stroll they are already running.
     */
    static class HunterRandomStrollGoal extends RandomStrollGoal {
        private final HunterKamiyoOrimiEntity mob;

        public HunterRandomStrollGoal(HunterKamiyoOrimiEntity mob, double speedModifier) {
            super(mob, speedModifier);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isCopy()) return false;
            if (mob.isStaying()) return false;
            if (mob.isTradeMenuOpen()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (mob.isStaying()) return false;
            if (mob.isTradeMenuOpen()) return false;
            return super.m_8045_();
        }
    }

    @Override
    public float m_274421_() {
        return 1.0f;
    }

    /**
     * 驯服菜单打开或攻击4定身期间禁止水平移动，仅保留竖直分量。
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (tradeMenuOpen) {
            super.m_7023_(new Vec3(0.0, travelVector.f_82480_, 0.0));
            return;
        }
        if (stopMovingActive) {
            super.m_7023_(new Vec3(0.0, travelVector.f_82480_, 0.0));
            return;
        }
        super.m_7023_(travelVector);
    }

    // =============================================================
    // ========== 骑乘相关 ==========
    // =============================================================

    @Override
    public boolean m_7998_(Entity entity, boolean force) {
        // Returns false for every entity and force flag.
        return false;
    }

    // =============================================================
    // ========== 驯服菜单开关 ==========
    // =============================================================
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // An owner for whom m_6144_ is true toggles stay mode instead of opening the menu. SUCCESS
        // is returned on both sides, although only the side with f_46443_ false changes anything.
        if (isTamed() && !this.isCopy() && isOwnedBy(player) && player.m_6144_()) {
            if (!m_9236_().f_46443_) {
                toggleStay(player);
            }
            return InteractionResult.SUCCESS;
        }
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // A hunter with a live target answers PASS, so the menu cannot be opened mid-fight.
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) return InteractionResult.PASS;

        // The owner of a tamed hunter skips the affinity check, and everyone else needs affinity
        // below 0. A player at exactly 0.0 is refused and one at -0.5 may open the menu.
        if (!isTamed() || !isOwnedBy(player)) {
            double affinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity >= 0.0) {
                player.m_5661_(
                        Component.m_237115_("message.lwwwwmod.orimi.requires_negative_affinity"),
                        true
                );
                return InteractionResult.PASS;
            }
        }

        if (player instanceof ServerPlayer serverPlayer) {
            openTameMenu(serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * 打开驯服菜单，并在打开期间停止移动。
     */
    protected void openTameMenu(ServerPlayer player) {
        // The menu is marked open first, so navigation and motion stop before NetworkHooks sends
        // the screen. The buffer carries this entity's m_19879_ for the receiving side.
        setTradeMenuOpen(true);
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inv, p) -> new OrimiTradeMenu(id, inv, this),
                        Component.m_237115_("menu.lwwwwmod.orimi_trade")),
                buf -> buf.writeInt(this.m_19879_()));
    }
}
