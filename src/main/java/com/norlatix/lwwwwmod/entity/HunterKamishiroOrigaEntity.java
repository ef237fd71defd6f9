/*
 * Defines a hostile GeckoLib-animated mob that a player can tame. It fights with timed multi-hit
 * melee swings, summons HunterOrigaDerivantEntity clones, grows stronger from kills and opens a
 * trade menu. On the server, m_8119_ counts down cooldowns, runs singing, prunes and syncs the
 * clone list, applies the stay-leash and owner-distance rules, then advances either the summon or
 * the attack state machine; on the f_46443_ side it only turns DATA_ATTACK_TYPE changes into
 * triggered animations. HunterMeleeAttackGoal decides when a summon, normal attack or cut starts,
 * while the follow, stay-wander and stroll goals and two owner-driven target goals move and aim
 * the mob. Kills feed onKillEntity, which raises dark or holy rank and rebuilds attribute
 * modifiers; tamed state, owner, stay anchor, ranks, cooldowns and clone UUIDs persist through the
 * NBT write/read pair.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.menu.OrigaTradeMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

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
 * Combines Monster behaviour with GeoEntity, so the same object runs the game logic and supplies
 * the animation controllers registered in registerControllers.
 */
public class HunterKamishiroOrigaEntity extends Monster implements GeoEntity {
    /**
     * Per-instance animation cache handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Looping clips for main_controller; the one-shot clips below are registered as triggerable
     * keys in registerControllers and fired by name from m_8119_, so those key strings must stay
     * in step with the switch there.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().then("idle", Animation.LoopType.LOOP);
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().then("move", Animation.LoopType.LOOP);
    private static final RawAnimation ATTACK1_ANIM = RawAnimation.begin().thenPlay("attack_1");
    private static final RawAnimation ATTACK2_ANIM = RawAnimation.begin().thenPlay("attack_2");
    private static final RawAnimation ATTACK3_ANIM = RawAnimation.begin().thenPlay("attack_3");
    private static final RawAnimation SUMMON_ANIM = RawAnimation.begin().thenPlay("summon");
    private static final RawAnimation CUT1_ANIM = RawAnimation.begin().thenPlay("cut_1");
    private static final RawAnimation CUT2_ANIM = RawAnimation.begin().thenPlay("cut_2");
    private static final RawAnimation CUT3_ANIM = RawAnimation.begin().thenPlay("cut_3");

    // ----- 攻击动画常量 -----
    private static final int ATTACK_ANIMATION_DURATION = 70;
    /**
     * Normal attack timeline in ticks: the first hit lands at tick 53 of 70 and each extra hit 5
     * ticks later, so a three-hit attack strikes at 53, 58 and 63 before ending at 70.
     */
    private static final int ATTACK_FIRST_HIT_TICK = 53;
    private static final int ATTACK_EXTRA_HIT_INTERVAL = 5;

    // 攻击判定系统常量
    private static final double ATTACK_BASE_TRIGGER_DISTANCE = 3.0;
    /**
     * Normal damage box: a 3x3x3 cube centred 1 block ahead, grown by 1 in width and height for
     * each hit beyond the first. The 140-tick cooldown starts only when the attack finishes, not
     * when it begins.
     */
    private static final double ATTACK_BASE_WIDTH = 3.0;
    private static final double ATTACK_BASE_HEIGHT = 3.0;
    private static final double ATTACK_CENTER_OFFSET = 1.0;
    private static final int ATTACK_COOLDOWN = 140;
    private static final double ATTACK_WIDTH_PER_CLONE = 1.0;
    private static final double ATTACK_HEIGHT_PER_CLONE = 1.0;
    private static final float ATTACK_DAMAGE_PER_CLONE = 0.5F;

    // ----- 切击动画常量 -----
    private static final int CUT_ANIMATION_DURATION = 50;
    /**
     * Cut timeline: first hit at tick 33 of 50 and extra hits 2 ticks apart, so a two-hit cut
     * strikes at 33 and 35; its box starts at 2.6 and its cooldown is only 10 ticks.
     */
    private static final int CUT_FIRST_HIT_TICK = 33;
    private static final int CUT_EXTRA_HIT_INTERVAL = 2;
    private static final double CUT_BASE_TRIGGER_DISTANCE = 3.0;
    private static final int CUT_COOLDOWN = 10;
    private static final double CUT_BASE_WIDTH = 2.6;
    private static final double CUT_BASE_HEIGHT = 2.6;
    private static final double CUT_CENTER_OFFSET = 1.0;
    private static final double CUT_WIDTH_PER_CLONE = 1.0;
    private static final double CUT_HEIGHT_PER_CLONE = 1.0;
    private static final float CUT_DAMAGE_PER_CLONE = 0.5F;

    // 攻击类型
    private static final int ATTACK_KIND_NONE = 0;
    /**
     * Held in currentAttackKind to choose the duration, the hit interval, the damage routine and
     * which cooldown is set when the swing ends.
     */
    private static final int ATTACK_KIND_NORMAL = 1;
    private static final int ATTACK_KIND_CUT = 2;

    // ----- 召唤系统常量 -----
    private static final int SUMMON_ANIMATION_DURATION = 40;
    /**
     * A summon runs 40 ticks, spawns its clones at tick 30 and then blocks another summon for 600
     * ticks.
     */
    private static final int SUMMON_SPAWN_TICK = 30;
    private static final int SUMMON_CLONE_COUNT = 2;
    private static final int SUMMON_COOLDOWN = 600;
    private static final double SUMMON_SPAWN_RADIUS = 2.0;

    // ----- 歌唱系统常量 -----
    private static final int SINGING_INITIAL_COOLDOWN = 200;
    /**
     * Later songs wait a random 400 to 1200 ticks and each has a 5% chance of being the passionate
     * variant.
     */
    private static final int SINGING_MIN_INTERVAL = 400;
    private static final int SINGING_MAX_INTERVAL = 1200;
    private static final float SINGING_PASSIONATE_CHANCE = 0.05F;

    // ----- 跟随系统常量 -----
    private static final double TELEPORT_DISTANCE = 24.0;
    /**
     * Following starts once the owner is at least 6 blocks away and stops inside 3; beyond 24 the
     * follow goal teleports the mob to a point 2 blocks from the owner. A target more than 32
     * blocks from the owner is dropped.
     */
    private static final float FOLLOW_START_DISTANCE = 6.0F;
    private static final float FOLLOW_STOP_DISTANCE = 3.0F;
    private static final double TELEPORT_OFFSET_RADIUS = 2.0;
    private static final double OWNER_TARGET_MAX_DISTANCE = 32.0;
    /**
     * In stay mode the mob wanders within 8 blocks of its anchor. Past 12 blocks it drops its
     * target and repaths home, issuing a new path at most once every 21 ticks.
     */
    private static final double STAY_WANDER_RADIUS = 8.0;
    private static final double STAY_LEASH_RADIUS = 12.0;
    private static final int STAY_RETURN_REPATH_INTERVAL = 20;

    // ----- 成长阶段常量 -----
    private static final int MAX_DARK_RANK = 10;
    /**
     * Rank caps and per-rank bonuses, all applied as ADDITION modifiers. At the caps, dark rank
     * adds 10 attack and 10 health, and holy rank adds 1275 health, 255 armor and 255 toughness.
     */
    private static final int MAX_HOLY_RANK = 255;
    private static final double DARK_ATTACK_PER_RANK = 1.0;
    private static final double DARK_HEALTH_PER_RANK = 1.0;
    private static final double HOLY_HEALTH_PER_RANK = 5.0;
    private static final double HOLY_ARMOR_PER_RANK = 1.0;
    private static final double HOLY_TOUGHNESS_PER_RANK = 1.0;
    /**
     * Heals on a kill: 20 for an ordinary victim and 5 for one whose neon affinity is at least
     * 1.0. That same threshold decides between holy and dark growth.
     */
    private static final float HEAL_ON_KILL_NORMAL = 20.0F;
    private static final float HEAL_ON_KILL_NEON = 5.0F;
    private static final double NEON_AFFINITY_THRESHOLD = 1.0;

    // ----- 实体常量 -----
    private static final UUID DARK_ATTACK_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    /**
     * Fixed modifier UUIDs let applyRankModifiers remove the old modifier before adding the new
     * one, so repeated calls replace bonuses rather than stack them.
     */
    private static final UUID DARK_HEALTH_MODIFIER_UUID = UUID.fromString("b2c3d4e5-f6a7-8901-bcde-f12345678901");
    private static final UUID HOLY_HEALTH_MODIFIER_UUID = UUID.fromString("c3d4e5f6-a7b8-9012-cdef-123456789012");
    private static final UUID HOLY_ARMOR_MODIFIER_UUID = UUID.fromString("d4e5f6a7-b8c9-0123-defa-234567890123");
    private static final UUID HOLY_TOUGHNESS_MODIFIER_UUID = UUID.fromString("e5f6a7b8-c9d0-1234-efab-345678901234");

    /**
     * Values synced to both sides: the tamed and staying flags, the animation code (0 none, 1-3
     * attack hits, 4 summon, 5-7 cut hits), the alive clone count, the owner UUID and both ranks.
     */
    private static final EntityDataAccessor<Boolean> DATA_TAMED = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_STAYING = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CLONE_COUNT = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_DARK_RANK = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HOLY_RANK = SynchedEntityData.m_135353_(HunterKamishiroOrigaEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Server-side attack state machine. swinging marks an active attack, attackTimer counts its
     * ticks, attackType holds its hit count (1 to 3), and nextHitTick holds the tick of the next
     * hit, or -1 once none remain.
     */
    private boolean swinging = false;
    private int attackTimer = 0;
    private int attackType = 0;
    private int hitCount = 0;
    private int nextHitTick = -1;
    /**
     * Each cooldown counts down once per server tick in m_8119_; an attack or cut can start only
     * when its own cooldown reaches 0.
     */
    private int attack1Cooldown = 0;
    private int cutCooldown = 0;
    /**
     * lastAttackType is only used on the f_46443_ side to detect a change in the synced code;
     * lastCloneCount avoids rewriting DATA_CLONE_COUNT every tick.
     */
    private int lastAttackType = 0;
    private int lastCloneCount = 0;
    /**
     * NONE outside an attack; tickAttack and tickOwnerTargetDistance reset it when an attack ends
     * or is cancelled.
     */
    private int currentAttackKind = ATTACK_KIND_NONE;

    /**
     * Once the first hit lands, facing is pinned to lockedYaw and m_7023_ drops horizontal
     * movement until the attack ends.
     */
    private boolean lockMovementAfterHit = false;
    private float lockedYaw = 0.0F;

    /**
     * summonSpawned guards the tick-30 spawn so clones are created only once per summon even
     * though tickSummon runs every tick.
     */
    private boolean summoning = false;
    private int summonTimer = 0;
    private boolean summonSpawned = false;
    private int summonCooldown = 0;

    // 歌唱系统状态
    private int singingCooldown = SINGING_INITIAL_COOLDOWN;
    /**
     * Makes the first song calm; it is saved, so a reloaded mob does not repeat the forced calm
     * first song.
     */
    private boolean hasSungOnce = false;

    // 霓虹摇篮寻找系统状态
    private static final double CRADLE_SEARCH_RADIUS = 100.0;
    /**
     * cradleSearchTimer only advances while the mob has no live target, so a search runs on every
     * 20th idle tick.
     */
    private static final int CRADLE_SEARCH_INTERVAL = 20; // 每 20 tick（1秒）搜索一次
    private int cradleSearchTimer = 0; // 寻找计时器
    /**
     * Anchor for stay mode; it is null while following, it is not synced, and it is saved as three
     * coordinates.
     */
    @Nullable private Vec3 stayPosition = null;
    /**
     * Countdown between return paths while outside the leash; it is zeroed whenever the mob is
     * back inside or the mode changes.
     */
    private int stayReturnRepathCooldown = 0;

    // Trade menu state
    private boolean tradeMenuOpen = false;

    // 分身追踪
    private final List<UUID> cloneIds = new ArrayList<>();

    // 成长阶段系统
    private int darkRank = 0;
    /**
     * Server-side copies of the ranks; every change is mirrored into DATA_DARK_RANK and
     * DATA_HOLY_RANK.
     */
    private int holyRank = 0;

    // ----- 存档常量 -----
    private static final String NBT_TAMED = "Tamed";
    /**
     * Keys used by the NBT write/read pair; changing one orphans values already saved under the
     * old name.
     */
    private static final String NBT_CLONES = "Clones";
    private static final String NBT_SUMMON_COOLDOWN = "SummonCooldown";
    private static final String NBT_SINGING_COOLDOWN = "SingingCooldown";
    private static final String NBT_HAS_SUNG_ONCE = "HasSungOnce";
    private static final String NBT_OWNER = "OwnerUUID";
    private static final String NBT_STAYING = "Staying";
    private static final String NBT_STAY_X = "StayX";
    private static final String NBT_STAY_Y = "StayY";
    private static final String NBT_STAY_Z = "StayZ";
    private static final String NBT_DARK_RANK = "DarkRank";
    private static final String NBT_HOLY_RANK = "HolyRank";

    public HunterKamishiroOrigaEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values before rank modifiers. The 6.0 entry is the attack base that the damage
        // routines read back, and 160.0 is the health base that the dark and holy modifiers add
        // to. The last two start at 0, so armor and toughness come entirely from holy rank.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 160.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0);
    }

    @Override
    protected void m_8097_() {
        // Registers every synced accessor with the defaults of a fresh untamed mob: no owner, no
        // clones, animation code 0 and rank 0.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TAMED, false);
        this.f_19804_.m_135372_(DATA_STAYING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
        this.f_19804_.m_135372_(DATA_CLONE_COUNT, 0);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_DARK_RANK, 0);
        this.f_19804_.m_135372_(DATA_HOLY_RANK, 0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete for the same flags, so attacking outranks
        // following, which outranks stay-wander and random stroll.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new HunterMeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(2, new HunterFollowOwnerGoal(this, 1.0, FOLLOW_START_DISTANCE, FOLLOW_STOP_DISTANCE));
        this.f_21345_.m_25352_(3, new StayWanderGoal(this, 0.8));
        this.f_21345_.m_25352_(4, new HunterRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // 目标选择
        this.f_21346_.m_25352_(0, new OwnerHurtByTargetGoalCustom(this));
        // Both owner-driven target goals outrank HurtByTargetGoal, so a tamed mob prefers the
        // owner's attacker or victim over whoever hit the mob itself.
        this.f_21346_.m_25352_(1, new OwnerHurtTargetGoalCustom(this));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    // ----- getter -----
    public int getDarkRank() { return this.darkRank; }
    public int getHolyRank() { return this.holyRank; }

    // ----- 击杀成长机制 -----
    public void onKillEntity(LivingEntity killed) {
        // Runs only off the f_46443_ side. The damage routines call it when a victim fails m_6084_
        // right after a landed hit.
        if (this.m_9236_().f_46443_)
            return;
        // A hit that kills this mob itself grants nothing.
        if (killed == this)
            return;
        // A victim without the affinity attribute counts as affinity 0 and so feeds dark rank.
        double affinity = 0;
        AttributeInstance affinityAttr = killed.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (affinityAttr != null) {
            affinity = affinityAttr.m_22135_();
        }

        // Example: a victim with affinity 1.0 raises holy rank by 1 and heals 5; one with 0.5
        // raises dark rank and heals 20. The heal still happens when the rank is already at its
        // cap.
        if (affinity >= NEON_AFFINITY_THRESHOLD) {
            if (this.holyRank < MAX_HOLY_RANK) {
                this.holyRank++;
                // The synced value is updated before the modifiers are rebuilt, so both sides see
                // the new rank.
                this.f_19804_.m_135381_(DATA_HOLY_RANK, this.holyRank);
                applyRankModifiers();
            }
            this.m_5634_(HEAL_ON_KILL_NEON);
        } else {
            if (this.darkRank < MAX_DARK_RANK) {
                this.darkRank++;
                this.f_19804_.m_135381_(DATA_DARK_RANK, this.darkRank);
                applyRankModifiers();
            }
            this.m_5634_(HEAL_ON_KILL_NORMAL);
        }
    }

    public void applyRankModifiers() {
        // Recomputes every bonus from the current ranks. Removing each UUID first lets this run
        // after every rank change and after loading without bonuses stacking. Example: darkRank 3
        // and holyRank 2 give +3 attack, +5 health (3 + 10) split over two modifiers...
        // correction: +3 dark health and +10 holy health, +2 armor and +2 toughness.
        if (this.m_9236_().f_46443_)
            return;
        AttributeInstance attackAttr = this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(DARK_ATTACK_MODIFIER_UUID);
            if (this.darkRank > 0)
                attackAttr.m_22118_(new AttributeModifier(DARK_ATTACK_MODIFIER_UUID,
                        "origa_dark_attack", DARK_ATTACK_PER_RANK * this.darkRank, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance healthAttr = this.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            // Health carries one modifier per rank type; both are removed before either is
            // re-added, and a rank of 0 leaves its modifier absent.
            healthAttr.m_22120_(DARK_HEALTH_MODIFIER_UUID);
            healthAttr.m_22120_(HOLY_HEALTH_MODIFIER_UUID);
            if (this.darkRank > 0)
                healthAttr.m_22118_(
                        new AttributeModifier(DARK_HEALTH_MODIFIER_UUID, "origa_dark_health",
                                DARK_HEALTH_PER_RANK * this.darkRank, AttributeModifier.Operation.ADDITION));
            if (this.holyRank > 0)
                healthAttr.m_22118_(
                        new AttributeModifier(HOLY_HEALTH_MODIFIER_UUID, "origa_holy_health",
                                HOLY_HEALTH_PER_RANK * this.holyRank, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance armorAttr = this.m_21051_(Attributes.f_22284_);
        if (armorAttr != null) {
            armorAttr.m_22120_(HOLY_ARMOR_MODIFIER_UUID);
            if (this.holyRank > 0)
                armorAttr.m_22118_(
                        new AttributeModifier(HOLY_ARMOR_MODIFIER_UUID, "origa_holy_armor",
                                HOLY_ARMOR_PER_RANK * this.holyRank, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance toughnessAttr = this.m_21051_(Attributes.f_22285_);
        if (toughnessAttr != null) {
            toughnessAttr.m_22120_(HOLY_TOUGHNESS_MODIFIER_UUID);
            if (this.holyRank > 0)
                toughnessAttr.m_22118_(
                        new AttributeModifier(HOLY_TOUGHNESS_MODIFIER_UUID, "origa_holy_toughness",
                                HOLY_TOUGHNESS_PER_RANK * this.holyRank, AttributeModifier.Operation.ADDITION));
        }
    }

    // ----- 目标Goal -----
    static class OwnerHurtByTargetGoalCustom extends TargetGoal {
        /**
         * Targets whoever last hurt the owner. timestamp stores the owner's counter value from the
         * last start, so the same hurt event triggers only once.
         */
        private final HunterKamishiroOrigaEntity mob;
        @Nullable private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoalCustom(HunterKamishiroOrigaEntity mob) {
            super(mob, false);
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            // Inactive when untamed, staying, or when getOwner cannot find the owner.
            if (!this.mob.isTamed())
                return false;
            if (this.mob.isStaying())
                return false;
            Player owner = this.mob.getOwner();
            if (owner == null)
                return false;
            this.ownerLastHurtBy = owner.m_21188_();
            int ts = owner.m_21213_();
            // Fires only when the owner's counter has moved since the last start, the attacker
            // exists, is not this mob, and passes m_26150_ with TargetingConditions.f_26872_.
            return ts != this.timestamp && this.ownerLastHurtBy != null && this.ownerLastHurtBy != this.mob && this
                    .m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            // Sets the target first, then records the counter so the check above stays false until
            // the owner is hurt again.
            this.mob.m_6710_(this.ownerLastHurtBy);
            Player owner = this.mob.getOwner();
            if (owner != null)
                this.timestamp = owner.m_21213_();
            super.m_8056_();
        }
    }

    static class OwnerHurtTargetGoalCustom extends TargetGoal {
        /**
         * Mirror of the goal above for the entity the owner last attacked, read through the
         * owner's m_21214_/m_21215_ pair; unlike that goal, it does not exclude this mob itself.
         */
        private final HunterKamishiroOrigaEntity mob;
        @Nullable private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoalCustom(HunterKamishiroOrigaEntity mob) {
            super(mob, false);
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!this.mob.isTamed())
                return false;
            if (this.mob.isStaying())
                return false;
            Player owner = this.mob.getOwner();
            if (owner == null)
                return false;
            this.ownerLastHurt = owner.m_21214_();
            int ts = owner.m_21215_();
            return ts != this.timestamp && this.ownerLastHurt != null && this
                    .m_26150_(this.ownerLastHurt, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            this.mob.m_6710_(this.ownerLastHurt);
            Player owner = this.mob.getOwner();
            if (owner != null)
                this.timestamp = owner.m_21215_();
            super.m_8056_();
        }
    }

    // ----- 声音播放 -----
    private void playSnakeSound() {
        // Every sound helper returns early on the f_46443_ side, so sounds are started only from
        // server logic; this pitch varies randomly between 0.8 and 1.2.
        if (this.m_9236_().f_46443_)
            return;
        float pitch = 0.8F + this.f_19796_.m_188501_() * 0.4F;
        this.m_5496_(SoundInit.ORIGA_SNAKE.get(), this.m_6121_(), pitch);
    }

    private void playLaughterSound() {
        if (this.m_9236_().f_46443_)
            return;
        this.m_5496_(SoundInit.ORIGA_LAUGHTER.get(), this.m_6121_(), 1.0F);
    }

    private void playSweepSound() {
        if (this.m_9236_().f_46443_)
            return;
        this.m_5496_(SoundEvents.f_12317_, this.m_6121_(), 1.4F);
    }

    private void playPhantomBiteSound() {
        if (this.m_9236_().f_46443_)
            return;
        // Pitch varies between 1.3 and 1.7.
        float pitch = 1.3F + this.f_19796_.m_188501_() * 0.4F;
        this.m_5496_(SoundEvents.f_12228_, this.m_6121_(), pitch);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundInit.ORIGA_HISSING.get();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundInit.ORIGA_SNAKE_HURT.get();
    }

    // ----- 主人UUID -----
    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(DATA_OWNER_UUID);
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(uuid));
    }

    @Nullable
    public Player getOwner() {
        // Resolves the stored UUID to a Player, through the level's own lookup on the f_46443_
        // side and otherwise through the server's player list. When the owner cannot be found the
        // result is null, and every caller checks for that.
        UUID uuid = this.getOwnerUUID().orElse(null);
        if (uuid == null)
            return null;
        if (this.m_9236_().f_46443_) {
            return this.m_9236_().m_46003_(uuid);
        } else {
            // Guards against a level with no server attached, which would otherwise fail on the
            // chained call below.
            if (this.m_9236_().m_7654_() == null)
                return null;
            return this.m_9236_().m_7654_().m_6846_().m_11259_(uuid);
        }
    }

    public boolean isOwnedBy(Player player) {
        UUID uuid = this.getOwnerUUID().orElse(null);
        // With no owner stored this is false for every player.
        return uuid != null && uuid.equals(player.m_20148_());
    }

    public boolean isStaying() {
        // Backed by synced data, so both sides agree on the mode, unlike stayPosition.
        return this.f_19804_.m_135370_(DATA_STAYING);
    }

    public void setStaying(boolean staying) {
        this.f_19804_.m_135381_(DATA_STAYING, staying);
    }

    @Nullable
    public Vec3 getStayPosition() {
        return this.stayPosition;
    }

    public void setStayPosition(@Nullable Vec3 pos) {
        this.stayPosition = pos;
    }

    public void toggleStay(Player player) {
        // Flips between follow and stay. Both branches clear the target and stop navigation so no
        // chase carries over; entering stay anchors stayPosition at the current position, and
        // leaving forgets the anchor. The message key sent to the player names the new mode.
        if (this.m_9236_().f_46443_)
            return;
        if (this.isStaying()) {
            this.setStaying(false);
            this.stayPosition = null;
            this.stayReturnRepathCooldown = 0;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            player.m_5661_(Component.m_237115_("message.lwwwwmod.origa.follow_mode"), true);
        } else {
            this.setStaying(true);
            this.stayPosition = this.m_20182_();
            this.stayReturnRepathCooldown = 0;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            player.m_5661_(Component.m_237115_("message.lwwwwmod.origa.stay_mode"), true);
        }
    }

    private void tickStayReturn() {
        // Leash logic run every server tick; it does nothing while following.
        if (!this.isStaying())
            return;
        if (this.stayPosition == null) {
            // A staying mob without an anchor, for example after setStaying(true) without
            // setStayPosition, adopts its current position and checks the leash from the next
            // tick.
            this.stayPosition = this.m_20182_();
            return;
        }
        double distSq = this.m_20182_().m_82557_(this.stayPosition);
        // Compares squared distances against 12² = 144, so a mob 13 blocks out (169) is pulled
        // back while one 11 blocks out (121) is left alone.
        if (distSq > STAY_LEASH_RADIUS * STAY_LEASH_RADIUS) {
            // Dropping the target and stopping navigation keeps combat from dragging it further
            // out. The cooldown reset makes the return path issue on this same tick.
            if (this.m_5448_() != null) {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                this.stayReturnRepathCooldown = 0;
            }
            // Issues a path, then waits through 20 decrements, so a mob outside the leash gets a
            // fresh path every 21 ticks until it is back inside.
            if (this.stayReturnRepathCooldown > 0) {
                this.stayReturnRepathCooldown--;
            } else {
                this.stayReturnRepathCooldown = STAY_RETURN_REPATH_INTERVAL;
                this.m_21573_().m_26519_(this.stayPosition.f_82479_, this.stayPosition.f_82480_, this.stayPosition.f_82481_, 1.0);
            }
        } else
            this.stayReturnRepathCooldown = 0;
    }

    // ----- 交易 -----
    public boolean isTradeMenuOpen() {
        return this.tradeMenuOpen;
    }

    public void setTradeMenuOpen(boolean open) {
        // Only the server flag changes. Opening also stops navigation and zeroes velocity, and
        // m_7023_ and the movement goals keep the mob still while the flag is set. Nothing in this
        // class clears it; it stays set until setTradeMenuOpen(false) is called.
        if (this.m_9236_().f_46443_)
            return;
        this.tradeMenuOpen = open;
        if (open) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
        }
    }

    // ----- 歌唱 -----
    private void tryPlaySinging() {
        // The very first song is always calm; later songs roll the 5% passionate chance. The next
        // cooldown is 400 plus a random draw bounded by 801, giving 400 to 1200 ticks.
        if (this.m_9236_().f_46443_)
            return;
        boolean passionate;
        if (!this.hasSungOnce) {
            passionate = false;
            this.hasSungOnce = true;
        } else {
            passionate = this.f_19796_.m_188501_() < SINGING_PASSIONATE_CHANCE;
        }
        SoundEvent song = passionate ? SoundInit.ORIGA_PASSIONATE_SINGING.get()
                : SoundInit.ORIGA_CALM_SINGING.get();
        this.m_5496_(song, this.m_6121_(), 1.0F);
        this.singingCooldown = SINGING_MIN_INTERVAL
                + this.f_19796_.m_188503_(SINGING_MAX_INTERVAL - SINGING_MIN_INTERVAL + 1);
    }

    private void tickSinging() {
        // The countdown only advances while the mob is alive and has no live target, so combat
        // pauses the timer instead of resetting it. A new mob first sings after 200 ticks.
        if (this.m_9236_().f_46443_)
            return;
        if (!this.m_6084_())
            return;
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_())
            return;
        if (this.singingCooldown > 0) {
            this.singingCooldown--;
            return;
        }
        tryPlaySinging();
    }

    // ----- Tick -----
    @Override
    public void m_8119_() {
        // Super's tick runs first on both sides.
        super.m_8119_();
        // On the f_46443_ side only the synced animation code is read. A change from the last seen
        // value triggers the matching clip once, for example 6 plays cut_2. A change to 0 triggers
        // nothing and is only recorded, so the next attack registers as a change.
        if (this.m_9236_().f_46443_) {
            int currentType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
            if (currentType != this.lastAttackType) {
                switch (currentType) {
                    case 1 -> this.triggerAnim("attack_controller", "attack_1");
                    case 2 -> this.triggerAnim("attack_controller", "attack_2");
                    case 3 -> this.triggerAnim("attack_controller", "attack_3");
                    case 4 -> this.triggerAnim("attack_controller", "summon");
                    case 5 -> this.triggerAnim("attack_controller", "cut_1");
                    case 6 -> this.triggerAnim("attack_controller", "cut_2");
                    case 7 -> this.triggerAnim("attack_controller", "cut_3");
                }
                this.lastAttackType = currentType;
            }
            return;
        }

        // Server logic from here on, starting with the cooldown countdowns.
        if (this.attack1Cooldown > 0)
            this.attack1Cooldown--;
        if (this.cutCooldown > 0)
            this.cutCooldown--;
        if (this.summonCooldown > 0)
            this.summonCooldown--;
        tickSinging();

        // pruneClones runs before the alive count is read so dead or missing clones are not
        // counted; the count is pushed to synced data only when it changes.
        pruneClones();
        tickStayReturn();
        searchNeonCradle();
        tickOwnerTargetDistance();

        int alive = this.cloneIds.size();
        if (alive != this.lastCloneCount) {
            this.f_19804_.m_135381_(DATA_CLONE_COUNT, alive);
            this.lastCloneCount = alive;
        }
        // The pull runs before the sync, so a target found by any clone becomes this mob's target
        // and is pushed back to every clone within the same tick.
        pullTargetFromClones();
        syncTargetToClones();

        // Summoning and attacking are exclusive: while summoning, the attack machine does not
        // advance, and both start methods refuse while the other is active.
        if (this.summoning) {
            tickSummon();
            return;
        }
        if (this.swinging)
            tickAttack();
    }

    /**
     * 搜索最近的霓虹摇篮实体并锁定为攻击目标。
     * 仅对未驯服且未驻守的情况生效。
     */
    private void searchNeonCradle() {
        // Besides being untamed and not staying, it needs no live target. The counter resets after
        // each search, and an existing target stops it from counting.
        if (this.isTamed()) return;
        if (this.isStaying()) return;

        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null && currentTarget.m_6084_()) {
            return;
        }

        cradleSearchTimer++;
        if (cradleSearchTimer < CRADLE_SEARCH_INTERVAL) return;
        cradleSearchTimer = 0;

        NeonCradleEntity nearestCradle = findNearestNeonCradle();
        if (nearestCradle != null) {
            this.m_6710_(nearestCradle);
        }
    }

    /**
     * 在搜索半径内查找最近的、存活且可见的霓虹摇篮实体。
     * @return 最近的霓虹摇篮实体，若无则返回 null
     */
    @Nullable
    private NeonCradleEntity findNearestNeonCradle() {
        // Searches the bounding box inflated by 100 blocks each way, keeps cradles that pass
        // m_6084_ and this mob's m_142582_ check, and returns the one with the smallest m_20280_
        // value.
        Level level = this.m_9236_();
        if (level == null) return null;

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

    // ----- 召唤 -----
    public boolean tryStartSummon() {
        // Returns true only when a summon actually began. It refuses while summoning or swinging,
        // during the cooldown, while any clone is still tracked, or without a target.
        // HunterMeleeAttackGoal relies on the result to skip attacking that tick.
        if (this.m_9236_().f_46443_)
            return false;
        if (this.summoning || this.swinging)
            return false;
        if (this.summonCooldown > 0)
            return false;
        if (!this.cloneIds.isEmpty())
            return false;
        if (this.m_5448_() == null)
            return false;

        this.summoning = true;
        this.summonTimer = 0;
        this.summonSpawned = false;
        // Code 4 makes the f_46443_ side play the summon clip.
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 4);
        playSnakeSound();
        return true;
    }

    private void tickSummon() {
        // Keeps facing a live target while the clip plays. At tick 30 the clones spawn once; at
        // tick 40 the state resets, the animation code returns to 0 and the 600-tick cooldown
        // starts.
        this.summonTimer++;
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_())
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (!this.summonSpawned && this.summonTimer >= SUMMON_SPAWN_TICK) {
            spawnClones();
            this.summonSpawned = true;
        }

        if (this.summonTimer >= SUMMON_ANIMATION_DURATION) {
            this.summoning = false;
            this.summonTimer = 0;
            this.summonSpawned = false;
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
            this.summonCooldown = SUMMON_COOLDOWN;
        }
    }

    private void spawnClones() {
        // Places clones on a circle of radius 2 at angle i·π. With two clones that is +2 and −2
        // blocks along x (the sine term is about 0), both at this mob's height and facing its yaw.
        if (this.m_9236_() instanceof ServerLevel server) {
            for (int i = 0; i < SUMMON_CLONE_COUNT; i++) {
                HunterOrigaDerivantEntity clone = EntityRegister.HUNTER_ORIGA_DERIVANT.get().m_20615_(server);
                if (clone != null) {
                    double angle = Math.PI * i;
                    double ox = Math.cos(angle) * SUMMON_SPAWN_RADIUS;
                    double oz = Math.sin(angle) * SUMMON_SPAWN_RADIUS;
                    clone.m_7678_(this.m_20185_() + ox, this.m_20186_(), this.m_20189_() + oz, this.m_146908_(), 0.0F);
                    // The clone is bound back to this mob before it joins the level, and its UUID
                    // is recorded so prune, sync and pull can find it again.
                    clone.bindToOwner(this);
                    server.m_7967_(clone);
                    this.cloneIds.add(clone.m_20148_());
                }
            }
            // The laugh and the immediate target sync happen once per spawn, even if creation
            // returned null for every clone.
            playLaughterSound();
            syncTargetToClones();
        }
    }

    private void pruneClones() {
        // Drops every UUID whose m_8791_ lookup does not give a HunterOrigaDerivantEntity passing
        // m_6084_, which covers killed clones and ones the lookup cannot find. The ServerLevel
        // cast depends on the early return above.
        if (this.m_9236_().f_46443_)
            return;
        cloneIds.removeIf(uuid -> {
            Entity e = ((ServerLevel) this.m_9236_()).m_8791_(uuid);
            return !(e instanceof HunterOrigaDerivantEntity clone) || !clone.m_6084_();
        });
    }

    private void syncTargetToClones() {
        // Pushes this mob's current target, null included, to each live clone. A clone is written
        // only when its target differs.
        if (this.m_9236_().f_46443_)
            return;
        LivingEntity target = this.m_5448_();
        for (UUID uuid : this.cloneIds) {
            Entity e = ((ServerLevel) this.m_9236_()).m_8791_(uuid);
            if (e instanceof HunterOrigaDerivantEntity clone) {
                if (!clone.m_6084_())
                    continue;
                if (clone.m_5448_() != target)
                    clone.m_6710_(target);
            }
        }
    }

    private void pullTargetFromClones() {
        // Acts only when this mob lacks a live target. It adopts the first live target found among
        // the clones, in cloneIds order, and stops there.
        if (this.m_9236_().f_46443_)
            return;
        if (this.m_5448_() != null && this.m_5448_().m_6084_())
            return;
        for (UUID uuid : this.cloneIds) {
            Entity e = ((ServerLevel) this.m_9236_()).m_8791_(uuid);
            if (e instanceof HunterOrigaDerivantEntity clone) {
                if (!clone.m_6084_())
                    continue;
                LivingEntity t = clone.m_5448_();
                if (t != null && t.m_6084_()) {
                    this.m_6710_(t);
                    return;
                }
            }
        }
    }

    public int getAliveCloneCount() {
        // Reads the synced value that m_8119_ refreshes from cloneIds after pruning; the attack
        // start methods use it to size attacks.
        return this.f_19804_.m_135370_(DATA_CLONE_COUNT);
    }

    public LivingEntity getSharedTarget() {
        return this.m_5448_();
    }

    public void onCloneDeath(HunterOrigaDerivantEntity clone) {
        // Lets a clone leave the list at once instead of waiting for the next prune.
        this.cloneIds.remove(clone.m_20148_());
    }

    // ----- 攻击进程 -----
    private void tickAttack() {
        // Advances one tick of the active attack. Before the first hit the mob keeps turning
        // toward a live target; after it, yaw, body, head and pitch are pinned so the damage box
        // stays aimed where the first hit went.
        this.attackTimer++;
        LivingEntity target = this.m_5448_();
        if (!this.lockMovementAfterHit) {
            if (target != null && target.m_6084_())
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        } else {
            this.m_146922_(this.lockedYaw);
            this.f_20883_ = this.lockedYaw;
            this.f_20885_ = this.lockedYaw;
            this.m_146926_(0.0F);
        }

        // A positive nextHitTick means hits remain. Each hit deals damage, is counted, and
        // schedules the next one an interval later until hitCount reaches attackType. Example: a
        // cut with attackType 2 hits at 33 and 35, then nextHitTick becomes -1 until tick 50.
        if (this.nextHitTick > 0 && this.attackTimer >= this.nextHitTick) {
            deliverAttackDamage();
            this.hitCount++;
            if (!this.lockMovementAfterHit) {
                this.lockMovementAfterHit = true;
                // The locked facing is taken at the first hit, not when the attack began, so
                // turning before that hit still counts.
                this.lockedYaw = this.m_146908_();
            }
            int requiredHits = this.attackType;
            if (this.hitCount < requiredHits) {
                this.nextHitTick = this.attackTimer + getCurrentHitInterval();
            } else {
                this.nextHitTick = -1;
            }
        }

        // At the end of the clip every field returns to idle, the synced code drops to 0 so
        // attackPredicate stops the controller, and only the cooldown of the finished kind is set.
        if (this.attackTimer >= getCurrentAnimationDuration()) {
            this.swinging = false;
            this.attackTimer = 0;
            this.attackType = 0;
            this.hitCount = 0;
            this.nextHitTick = -1;
            this.lockMovementAfterHit = false;
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
            if (this.currentAttackKind == ATTACK_KIND_CUT)
                this.cutCooldown = CUT_COOLDOWN;
            else
                this.attack1Cooldown = ATTACK_COOLDOWN;
            this.currentAttackKind = ATTACK_KIND_NONE;
        }
    }

    private int getCurrentAnimationDuration() {
        // Any kind other than a cut, NONE included, uses the normal attack's timing.
        return (this.currentAttackKind == ATTACK_KIND_CUT) ? CUT_ANIMATION_DURATION : ATTACK_ANIMATION_DURATION;
    }

    private int getCurrentHitInterval() {
        return (this.currentAttackKind == ATTACK_KIND_CUT) ? CUT_EXTRA_HIT_INTERVAL : ATTACK_EXTRA_HIT_INTERVAL;
    }

    // ----- 攻击启动 -----
    private void startAttack1() {
        // Returns silently when busy, on cooldown or without a live target. attackType is the hit
        // count: one plus the alive clones, capped at 3, so 0 clones give 1 hit, 1 gives 2, and 2
        // or more give 3.
        if (this.swinging || this.summoning)
            return;
        if (this.attack1Cooldown > 0)
            return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_())
            return;

        int clones = getAliveCloneCount();
        this.attackType = Math.min(3, 1 + clones);

        // Snaps yaw toward the target. atan2 gives degrees from +x, and subtracting 90 matches the
        // forward vector (−sin, cos) used for the damage box; a target straight along +z gives 90
        // − 90 = yaw 0.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;

        this.swinging = true;
        this.attackTimer = 0;
        this.hitCount = 0;
        this.nextHitTick = ATTACK_FIRST_HIT_TICK;
        this.lockMovementAfterHit = false;
        this.lockedYaw = yaw;
        this.currentAttackKind = ATTACK_KIND_NORMAL;
        // Codes 1-3 select attack_1 to attack_3 on the f_46443_ side.
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, this.attackType);
        playSnakeSound();
    }

    private void startCutAttack() {
        // Same setup as startAttack1 with cut timing; the synced code is offset by 4, so 1-3 hits
        // map to 5-7 and play cut_1 to cut_3.
        if (this.swinging || this.summoning)
            return;
        if (this.cutCooldown > 0)
            return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_())
            return;

        int clones = getAliveCloneCount();
        this.attackType = Math.min(3, 1 + clones);

        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;

        this.swinging = true;
        this.attackTimer = 0;
        this.hitCount = 0;
        this.nextHitTick = CUT_FIRST_HIT_TICK;
        this.lockMovementAfterHit = false;
        this.lockedYaw = yaw;
        this.currentAttackKind = ATTACK_KIND_CUT;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 4 + this.attackType);
        playSnakeSound();
    }

    // ----- 伤害投递 -----
    private void deliverAttackDamage() {
        // Dispatches on the kind chosen when the attack started; called once per scheduled hit.
        if (this.m_9236_().f_46443_)
            return;
        if (this.currentAttackKind == ATTACK_KIND_CUT) {
            deliverCutDamage();
        } else {
            deliverNormalAttackDamage();
        }
    }

    private void deliverNormalAttackDamage() {
        // level counts hits beyond the first. Example: attackType 3 gives level 2, a 5x5x5 box and
        // damage of base × (1 + 0.5 × 2) = 2 × base, so 12 with the 6.0 attribute and no dark
        // rank.
        int level = Math.max(0, this.attackType - 1);
        double width = ATTACK_BASE_WIDTH + ATTACK_WIDTH_PER_CLONE * level;
        double height = ATTACK_BASE_HEIGHT + ATTACK_HEIGHT_PER_CLONE * level;

        // Turns yaw into the forward vector (−sin, cos), centring the box 1 block ahead
        // horizontally and at this mob's y plus half of m_20206_.
        double rad = Math.toRadians(this.m_146908_());
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        double cx = this.m_20185_() + fx * ATTACK_CENTER_OFFSET;
        double cy = this.m_20186_() + this.m_20206_() / 2.0;
        double cz = this.m_20189_() + fz * ATTACK_CENTER_OFFSET;

        double half = width / 2.0;
        double halfH = height / 2.0;
        AABB attackBox = new AABB(cx - half, cy - halfH, cz - half, cx + half, cy + halfH, cz + half);

        float baseDamage = (float) this.m_21133_(Attributes.f_22281_);
        float damage = baseDamage * (1.0F + ATTACK_DAMAGE_PER_CLONE * level);

        // Every living entity inside the box is considered, so one hit can strike several victims.
        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, attackBox);
        for (LivingEntity entity : targets) {
            // Skips this mob, entities failing m_6084_, players matching m_7500_ or m_5833_, any
            // clone, and the owner while tamed.
            if (entity == this || !entity.m_6084_())
                continue;
            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
                continue;
            if (entity instanceof HunterOrigaDerivantEntity)
                continue;
            if (this.isTamed() && entity instanceof Player p && this.isOwnedBy(p))
                continue;

            entity.f_19802_ = 0;
            // Knockback, the effect and kill credit apply only when m_6469_ reports true. The
            // knockback direction vector points from the victim toward this mob.
            boolean hurt = entity.m_6469_(this.m_269291_().m_269333_(this), damage);
            if (hurt) {
                Vec3 knockbackDir = this.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                entity.m_147240_(0.3F, knockbackDir.f_82479_, knockbackDir.f_82481_);
                // The effect's duration stacks: an existing 40-tick effect becomes 100 ticks, and
                // with none present it lasts 60. The amplifier stays 0.
                MobEffectInstance existing = entity.m_21124_(MobEffects.f_19615_);
                int duration = 60;
                if (existing != null)
                    duration = existing.m_19557_() + 60;
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, duration, 0));
                // A victim that fails m_6084_ right after the hit counts as this mob's kill and
                // feeds rank growth.
                if (!entity.m_6084_())
                    onKillEntity(entity);
            }
        }
        // These sounds play once per hit call, even when the box held no victims.
        playLaughterSound();
        playSweepSound();
        playPhantomBiteSound();
    }

    private void deliverCutDamage() {
        // Same flow as the normal routine with cut sizes and a different effect. Example:
        // attackType 2 gives level 1, a 3.6-wide box and 1.5 × base damage.
        int level = Math.max(0, this.attackType - 1);
        double width = CUT_BASE_WIDTH + CUT_WIDTH_PER_CLONE * level;
        double height = CUT_BASE_HEIGHT + CUT_HEIGHT_PER_CLONE * level;

        double rad = Math.toRadians(this.m_146908_());
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        double cx = this.m_20185_() + fx * CUT_CENTER_OFFSET;
        double cy = this.m_20186_() + this.m_20206_() / 2.0;
        double cz = this.m_20189_() + fz * CUT_CENTER_OFFSET;

        double half = width / 2.0;
        double halfH = height / 2.0;
        AABB attackBox = new AABB(cx - half, cy - halfH, cz - half, cx + half, cy + halfH, cz + half);

        float baseDamage = (float) this.m_21133_(Attributes.f_22281_);
        float damage = baseDamage * (1.0F + CUT_DAMAGE_PER_CLONE * level);

        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, attackBox);
        for (LivingEntity entity : targets) {
            if (entity == this || !entity.m_6084_())
                continue;
            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
                continue;
            if (entity instanceof HunterOrigaDerivantEntity)
                continue;
            if (this.isTamed() && entity instanceof Player p && this.isOwnedBy(p))
                continue;

            entity.f_19802_ = 0;
            boolean hurt = entity.m_6469_(this.m_269291_().m_269333_(this), damage);
            if (hurt) {
                Vec3 knockbackDir = this.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                entity.m_147240_(0.3F, knockbackDir.f_82479_, knockbackDir.f_82481_);
                // Adds 100 ticks onto any existing f_19614_ effect, or starts one of 100 ticks, at
                // amplifier 0.
                MobEffectInstance existing = entity.m_21124_(MobEffects.f_19614_);
                int duration = 100;
                if (existing != null)
                    duration = existing.m_19557_() + 100;
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, duration, 0));
                if (!entity.m_6084_())
                    onKillEntity(entity);
            }
        }
        playLaughterSound();
        playSweepSound();
        playPhantomBiteSound();
    }

    // ----- 移动覆盖 -----
    @Override
    public void m_7023_(Vec3 travelVector) {
        // Movement input is cut to its vertical component while the trade menu is open, while
        // summoning, and from an attack's first hit until the attack ends.
        if (this.tradeMenuOpen) {
            super.m_7023_(new Vec3(0.0, travelVector.f_82480_, 0.0));
            return;
        }
        if (this.summoning || this.lockMovementAfterHit) {
            super.m_7023_(new Vec3(0.0, travelVector.f_82480_, 0.0));
            return;
        }
        super.m_7023_(travelVector);
    }

    // ----- 动画 -----
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // main_controller loops move while state.isMoving() and idle otherwise, with a 5-tick
        // transition. attack_controller holds the one-shot clips under the keys that m_8119_
        // triggers.
        controllers.add(
                new AnimationController<>(this, "main_controller", 5, state -> {
                    if (state.isMoving()) {
                        state.setAnimation(MOVE_ANIMATION);
                        return PlayState.CONTINUE;
                    }
                    state.setAnimation(IDLE_ANIMATION);
                    return PlayState.CONTINUE;
                })
        );
        controllers.add(
                new AnimationController<>(this, "attack_controller", 5, this::attackPredicate)
                        .triggerableAnim("attack_1", ATTACK1_ANIM)
                        .triggerableAnim("attack_2", ATTACK2_ANIM)
                        .triggerableAnim("attack_3", ATTACK3_ANIM)
                        .triggerableAnim("summon", SUMMON_ANIM)
                        .triggerableAnim("cut_1", CUT1_ANIM)
                        .triggerableAnim("cut_2", CUT2_ANIM)
                        .triggerableAnim("cut_3", CUT3_ANIM)
        );
    }

    private <E extends GeoAnimatable> PlayState attackPredicate(AnimationState<E> event) {
        // Keeps a triggered clip running while the synced code is non-zero and stops the
        // controller once it returns to 0.
        return (this.f_19804_.m_135370_(DATA_ATTACK_TYPE) != 0) ? PlayState.CONTINUE : PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // ----- 驯服 -----
    public boolean isTamed() {
        return this.f_19804_.m_135370_(DATA_TAMED);
    }

    public void setTamed(boolean tamed) {
        this.f_19804_.m_135381_(DATA_TAMED, tamed);
    }

    public void tame(Player player) {
        // Server side only: marks the mob tamed, records the player's UUID, clears any current
        // target so a fight with the new owner does not continue, and calls m_21530_.
        if (!this.m_9236_().f_46443_) {
            this.setTamed(true);
            this.setOwnerUUID(player.m_20148_());
            this.m_6710_(null);
            this.m_21530_();
        }
    }

    // ----- 存档 -----
    @Override
    public void m_7380_(CompoundTag compound) {
        // Owner and stay coordinates are written only when present, and clone UUIDs go into a list
        // of compounds each keyed "Id". Per-attack and summon progress are not saved, so a mob
        // reloaded mid-swing comes back idle.
        super.m_7380_(compound);
        compound.m_128379_(NBT_TAMED, this.isTamed());
        compound.m_128379_(NBT_STAYING, this.isStaying());
        compound.m_128405_(NBT_SUMMON_COOLDOWN, this.summonCooldown);
        compound.m_128405_(NBT_SINGING_COOLDOWN, this.singingCooldown);
        compound.m_128379_(NBT_HAS_SUNG_ONCE, this.hasSungOnce);
        compound.m_128405_(NBT_DARK_RANK, this.darkRank);
        compound.m_128405_(NBT_HOLY_RANK, this.holyRank);
        this.getOwnerUUID().ifPresent(ownerId -> compound.m_128362_(NBT_OWNER, ownerId));
        if (this.stayPosition != null) {
            compound.m_128347_(NBT_STAY_X, this.stayPosition.f_82479_);
            compound.m_128347_(NBT_STAY_Y, this.stayPosition.f_82480_);
            compound.m_128347_(NBT_STAY_Z, this.stayPosition.f_82481_);
        }
        ListTag list = new ListTag();
        for (UUID uuid : this.cloneIds) {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", uuid);
            list.add(tag);
        }
        compound.m_128365_(NBT_CLONES, list);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        // Missing keys read as false or 0, except the singing cooldown, which falls back to the
        // 200-tick starting value.
        super.m_7378_(compound);
        this.setTamed(compound.m_128471_(NBT_TAMED));
        this.setStaying(compound.m_128471_(NBT_STAYING));
        this.summonCooldown = compound.m_128451_(NBT_SUMMON_COOLDOWN);
        this.singingCooldown = compound.m_128441_(NBT_SINGING_COOLDOWN)
                ? compound.m_128451_(NBT_SINGING_COOLDOWN) : SINGING_INITIAL_COOLDOWN;
        this.hasSungOnce = compound.m_128471_(NBT_HAS_SUNG_ONCE);
        this.darkRank = compound.m_128451_(NBT_DARK_RANK);
        this.holyRank = compound.m_128451_(NBT_HOLY_RANK);
        // Ranks are pushed to synced data here, and applyRankModifiers runs last so attributes
        // match the loaded ranks.
        this.f_19804_.m_135381_(DATA_DARK_RANK, this.darkRank);
        this.f_19804_.m_135381_(DATA_HOLY_RANK, this.holyRank);
        // All three coordinates are required. Otherwise a staying mob anchors at its loaded
        // position and a following one gets no anchor.
        if (compound.m_128441_(NBT_STAY_X) && compound.m_128441_(NBT_STAY_Y) && compound.m_128441_(NBT_STAY_Z)) {
            this.stayPosition = new Vec3(
                    compound.m_128459_(NBT_STAY_X),
                    compound.m_128459_(NBT_STAY_Y),
                    compound.m_128459_(NBT_STAY_Z));
        } else {
            this.stayPosition = isStaying() ? this.m_20182_() : null;
        }
        // An absent owner key clears any owner set earlier.
        if (compound.m_128403_(NBT_OWNER)) {
            this.setOwnerUUID(compound.m_128342_(NBT_OWNER));
        } else {
            this.setOwnerUUID(null);
        }
        // Loaded UUIDs may name clones that no longer exist; pruneClones drops those on the first
        // server tick.
        this.cloneIds.clear();
        if (compound.m_128425_(NBT_CLONES, 9)) {
            ListTag list = compound.m_128437_(NBT_CLONES, 10);
            for (int i = 0; i < list.size(); i++) {
                this.cloneIds.add(list.m_128728_(i).m_128342_("Id"));
            }
        }
        applyRankModifiers();
    }

    @Override
    public boolean m_6094_() {
        return true;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // True only for an untamed mob that is not in the middle of a summon.
        return !this.isTamed() && !this.summoning;
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // While tamed, the owner is never accepted as a target; any other entity is left to the
        // superclass.
        if (this.isTamed() && target instanceof Player p && this.isOwnedBy(p))
            return false;
        return super.m_6779_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose m_7639_ entity is the owner of a tamed mob is refused and returns false;
        // any other damage takes the normal path.
        if (this.isTamed() && source.m_7639_() instanceof Player p && this.isOwnedBy(p))
            return false;
        return super.m_6469_(source, amount);
    }

    // ----- 寻敌 -----
    static class HunterMeleeAttackGoal extends MeleeAttackGoal {
        /**
         * Uses MeleeAttackGoal for chasing but replaces its attack step with this entity's own
         * summon, normal and cut starts.
         */
        private final HunterKamishiroOrigaEntity hunter;

        public HunterMeleeAttackGoal(HunterKamishiroOrigaEntity mob, double speedModifier,
                boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.hunter = mob;
        }

        @Override
        public boolean m_8036_() {
            // Needs an idle mob and a live target that passes m_142582_.
            if (this.hunter.swinging || this.hunter.summoning)
                return false;
            LivingEntity target = this.f_25540_.m_5448_();
            if (target == null || !target.m_6084_())
                return false;
            return this.f_25540_.m_142582_(target);
        }

        @Override
        public boolean m_8045_() {
            // Stays active through a swing whatever happens to the target, so the goal is not
            // stopped mid-attack; a summon in progress ends it.
            if (this.hunter.swinging)
                return true;
            if (this.hunter.summoning)
                return false;
            LivingEntity target = this.f_25540_.m_5448_();
            if (target == null || !target.m_6084_())
                return false;
            return this.f_25540_.m_142582_(target);
        }

        @Override
        protected void m_6739_(LivingEntity target, double distanceSqr) {
            // Receives the squared distance; the square root is taken for comparison with the
            // 3-block trigger thresholds.
            if (this.hunter.swinging || this.hunter.summoning)
                return;
            if (!this.hunter.m_142582_(target))
                return;

            double distance = Math.sqrt(distanceSqr);

            // A summon has first claim: with no clones and no cooldown, a summon is tried, and if
            // it starts nothing else happens this tick.
            if (this.hunter.cloneIds.isEmpty() && this.hunter.summonCooldown <= 0) {
                if (this.hunter.tryStartSummon())
                    return;
            }

            boolean canNormal = this.hunter.attack1Cooldown <= 0;
            boolean canCut = this.hunter.cutCooldown <= 0;

            // With both ready, the normal attack is tried first when within its threshold,
            // otherwise the cut within its own. With only one ready, that one starts if the target
            // is within its threshold; for example, a normal attack on cooldown and a target at
            // 2.5 blocks starts a cut.
            if (canNormal && canCut) {
                if (distance < ATTACK_BASE_TRIGGER_DISTANCE) {
                    this.hunter.startAttack1();
                } else if (distance < CUT_BASE_TRIGGER_DISTANCE) {
                    this.hunter.startCutAttack();
                }
            } else if (canNormal && distance < ATTACK_BASE_TRIGGER_DISTANCE) {
                this.hunter.startAttack1();
            } else if (canCut && distance < CUT_BASE_TRIGGER_DISTANCE) {
                this.hunter.startCutAttack();
            }
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            return 10000.0;
        }
    }

    // ----- 跟随主人Goal -----
    static class HunterFollowOwnerGoal extends Goal {
        /**
         * Follows the owner while holding the MOVE and LOOK flags. The owner is cached when the
         * goal can start and cleared when it stops.
         */
        private final HunterKamishiroOrigaEntity tamable;
        @Nullable private LivingEntity owner;
        private final double speedModifier;
        private final float startDistance;
        private final float stopDistance;
        private int timeToRecalcPath;
        private float oldWaterCost;

        public HunterFollowOwnerGoal(HunterKamishiroOrigaEntity mob, double speed, float startDistance, float stopDistance) {
            this.tamable = mob;
            this.speedModifier = speed;
            this.startDistance = startDistance;
            this.stopDistance = stopDistance;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Starts only when tamed, following, not trading, with an owner that is found, not
            // m_5833_, in the same level and at least 6 blocks away (m_20280_ ≥ 36), and only
            // while the mob is idle with no live target.
            if (!this.tamable.isTamed())
                return false;
            if (this.tamable.isStaying())
                return false;
            if (this.tamable.isTradeMenuOpen())
                return false;
            LivingEntity owner = this.tamable.getOwner();
            if (owner == null)
                return false;
            if (owner.m_5833_())
                return false;
            if (owner.m_9236_() != this.tamable.m_9236_())
                return false;
            if (this.tamable.m_20280_(owner) < (double) (this.startDistance * this.startDistance))
                return false;
            if (this.tamable.swinging || this.tamable.summoning)
                return false;
            LivingEntity target = this.tamable.m_5448_();
            if (target != null && target.m_6084_())
                return false;
            this.owner = owner;
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Continues until the owner is within 3 blocks (below 9 squared), or until stay mode,
            // trading, a live target, a swing, a summon or a level change interrupts it.
            if (this.tamable.isStaying())
                return false;
            if (this.tamable.isTradeMenuOpen())
                return false;
            if (this.tamable.m_5448_() != null && this.tamable.m_5448_().m_6084_())
                return false;
            if (this.tamable.swinging || this.tamable.summoning)
                return false;
            if (this.owner == null)
                return false;
            if (this.owner.m_9236_() != this.tamable.m_9236_())
                return false;
            if (this.tamable.m_20280_(this.owner) < (double) (this.stopDistance * this.stopDistance))
                return false;
            return true;
        }

        @Override
        public void m_8056_() {
            // Saves the water path cost and zeroes it for the walk; m_8041_ restores the saved
            // value, so the two must stay paired.
            this.timeToRecalcPath = 0;
            this.oldWaterCost = this.tamable.m_21439_(BlockPathTypes.WATER);
            this.tamable.m_21441_(BlockPathTypes.WATER, 0.0F);
        }

        @Override
        public void m_8041_() {
            // Clears the cached owner, stops the path and restores the water cost saved in
            // m_8056_.
            this.owner = null;
            this.tamable.m_21573_().m_26573_();
            this.tamable.m_21441_(BlockPathTypes.WATER, this.oldWaterCost);
        }

        @Override
        public void m_8037_() {
            if (this.owner == null)
                return;
            // Looks at the owner every tick. Beyond 24 blocks (576 squared) it teleports instead
            // of pathing; otherwise it repaths only when the countdown, refilled through
            // m_183277_(10), runs out.
            this.tamable.m_21563_().m_24960_(this.owner, 10.0F, this.tamable.m_8132_());
            if (this.tamable.m_20280_(this.owner) > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
                teleportNearOwner(this.owner);
                return;
            }
            if (--this.timeToRecalcPath > 0)
                return;
            this.timeToRecalcPath = this.m_183277_(10);
            this.tamable.m_21573_().m_5624_(this.owner, this.speedModifier);
        }

        private void teleportNearOwner(LivingEntity owner) {
            // Lands at a random angle 2 blocks from the owner at the owner's y and copies the
            // owner's yaw to body and head. It then zeroes velocity, sets f_19864_ and stops
            // navigation so the old path is not resumed.
            if (this.tamable.m_9236_().f_46443_)
                return;
            double angle = this.tamable.m_217043_().m_188500_() * Math.PI * 2.0;
            double ox = Math.cos(angle) * TELEPORT_OFFSET_RADIUS;
            double oz = Math.sin(angle) * TELEPORT_OFFSET_RADIUS;
            double tx = owner.m_20185_() + ox;
            double ty = owner.m_20186_();
            double tz = owner.m_20189_() + oz;
            this.tamable.m_20984_(tx, ty, tz, false);
            this.tamable.m_146922_(owner.m_146908_());
            this.tamable.f_20883_ = owner.m_146908_();
            this.tamable.f_20885_ = owner.m_146908_();
            this.tamable.m_20256_(Vec3.f_82478_);
            this.tamable.f_19864_ = true;
            this.tamable.m_21573_().m_26573_();
        }
    }

    // ----- 主人与目标距离过远时放弃目标 -----
    private void tickOwnerTargetDistance() {
        // For a tamed, following mob with a live target: if the target is more than 32 blocks from
        // the owner (1024 squared), the target is dropped and any attack is cancelled on the spot.
        if (this.m_9236_().f_46443_)
            return;
        if (!this.isTamed())
            return;
        if (this.isStaying())
            return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        Player owner = this.getOwner();
        if (owner == null) return;

        double distSq = owner.m_20280_(target);
        if (distSq > OWNER_TARGET_MAX_DISTANCE * OWNER_TARGET_MAX_DISTANCE) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();

            // Same reset as the end of tickAttack, except that no cooldown is set, so a new attack
            // can start as soon as a target returns.
            this.swinging = false;
            this.attackTimer = 0;
            this.attackType = 0;
            this.hitCount = 0;
            this.nextHitTick = -1;
            this.lockMovementAfterHit = false;

            this.currentAttackKind = ATTACK_KIND_NONE;
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
        }
    }

    // ----- 漫步 -----
    static class StayWanderGoal extends Goal {
        /**
         * Wanders around stayPosition in stay mode while holding the MOVE flag; nextStartTick
         * throttles how often a new wander begins.
         */
        private final HunterKamishiroOrigaEntity mob;
        private final double speedModifier;
        private int nextStartTick;

        public StayWanderGoal(HunterKamishiroOrigaEntity mob, double speedModifier) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Begins only when staying, not trading, anchored, with no live target, not already
            // navigating (m_26572_) and not swinging or summoning.
            if (!this.mob.isStaying())
                return false;
            if (this.mob.isTradeMenuOpen())
                return false;
            if (this.mob.stayPosition == null)
                return false;
            LivingEntity target = this.mob.m_5448_();
            if (target != null && target.m_6084_())
                return false;
            if (this.mob.m_21573_().m_26572_())
                return false;
            if (this.mob.swinging || this.mob.summoning)
                return false;
            // Each failed start check counts the wait down. At 0 the goal starts and sets a new
            // wait of 120 to 239 ticks, passed through m_183277_.
            if (this.nextStartTick > 0) {
                this.nextStartTick--;
                return false;
            }
            this.nextStartTick = this.m_183277_(120 + this.mob.m_217043_().m_188503_(120));
            return true;
        }

        @Override
        public boolean m_8045_() {
            if (!this.mob.isStaying())
                return false;
            if (this.mob.isTradeMenuOpen())
                return false;
            LivingEntity target = this.mob.m_5448_();
            if (target != null && target.m_6084_())
                return false;
            if (this.mob.swinging || this.mob.summoning)
                return false;
            // Runs until navigation reports m_26571_, or until stay mode ends, trading starts, a
            // target appears or a swing or summon begins.
            return !this.mob.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            // Picks a random angle and a radius drawn linearly from 0 to 8 around the anchor, at
            // the anchor's y. Because the radius is not area-weighted, points cluster toward the
            // anchor.
            Vec3 stay = this.mob.stayPosition;
            if (stay == null)
                return;
            double angle = this.mob.m_217043_().m_188500_() * Math.PI * 2.0;
            double radius = this.mob.m_217043_().m_188500_() * STAY_WANDER_RADIUS;
            double tx = stay.f_82479_ + Math.cos(angle) * radius;
            double ty = stay.f_82480_;
            double tz = stay.f_82481_ + Math.sin(angle) * radius;
            this.mob.m_21573_().m_26519_(tx, ty, tz, this.speedModifier);
        }

        @Override
        public void m_8041_() {
            // Stopping the path on stop keeps an interrupted wander from continuing under another
            // goal.
            this.mob.m_21573_().m_26573_();
        }
    }

    static class HunterRandomStrollGoal extends RandomStrollGoal {
        /**
         * Plain random stroll, switched off while staying or trading; stay mode uses
         * StayWanderGoal instead.
         */
        private final HunterKamishiroOrigaEntity mob;

        public HunterRandomStrollGoal(HunterKamishiroOrigaEntity mob, double speedModifier) {
            super(mob, speedModifier);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (this.mob.isStaying())
                return false;
            if (this.mob.isTradeMenuOpen())
                return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (this.mob.isStaying())
                return false;
            if (this.mob.isTradeMenuOpen())
                return false;
            return super.m_8045_();
        }
    }

    @Override
    public float m_274421_() {
        return 1.0F;
    }

    // ----- 禁止骑乘 -----
    @Override
    public boolean m_7998_(Entity entity, boolean force) {
        // Refuses every entity whatever the force flag.
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    // ----- 死亡管理 -----
    private void spawnSmokeParticles(Vec3 position, int count, double spread) {
        // Sends count particles, each at a random offset of up to ±spread/2 on every axis; for
        // example, spread 4.0 gives ±2 blocks. Each m_8767_ call passes a count of 1 and 0 for the
        // remaining values.
        if (this.m_9236_().f_46443_) return;


        if (this.m_9236_() instanceof ServerLevel serverLevel) {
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
                        1, 0, 0, 0,
                        0
                );
            }
        }
    }

    private void spawnButterflyParticles(Vec3 position) {
        // Sends 1 or 2 particles, offset up to ±0.75 in x and z and 0 to 1 block up in y. Each one
        // also gets three random values, mostly upward in y (−0.1 to 0.3), passed with a 0 count
        // and 1.0.
        if (this.m_9236_().f_46443_) return;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {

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
                        0,
                        speedX, speedY, speedZ,
                        1.0
                );
            }
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Particles are sent at the current position before super runs; afterwards, on the same
        // side, the entity is removed with RemovalReason.KILLED.
        if (!this.m_9236_().f_46443_) {
            spawnSmokeParticles(this.m_20182_(), 40, 4.0);
            spawnButterflyParticles(this.m_20182_());
        }

        super.m_6667_(source);

        if (!this.m_9236_().f_46443_) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Shift+右键：切换跟随/驻守
        if (this.isTamed() && this.isOwnedBy(player) && player.m_6144_()) {
            // The owner sneaking (m_6144_) toggles stay mode. SUCCESS is returned on both sides,
            // but only the server changes state.
            if (!this.m_9236_().f_46443_)
                this.toggleStay(player);
            return InteractionResult.SUCCESS;
        }

        // 交易菜单
        if (this.m_9236_().f_46443_)
            return InteractionResult.SUCCESS;

        // Only the server continues past here. A mob with a live target refuses with PASS.
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_())
            return InteractionResult.PASS;

        // Anyone but the tamed owner needs a negative neon affinity; exactly 0 is already refused,
        // with a message key shown to the player.
        if (!(this.isTamed() && this.isOwnedBy(player))) {
            double affinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity >= 0) {
                player.m_5661_(Component.m_237115_("message.lwwwwmod.origa.requires_negative_affinity"),
                        true);
                return InteractionResult.PASS;
            }
        }

        // Opens the menu only for a ServerPlayer, marking it open first so the mob stops. The id
        // from m_19879_ is written to the buffer so the receiving side can find this mob for
        // OrigaTradeMenu.
        if (player instanceof ServerPlayer serverPlayer) {
            this.setTradeMenuOpen(true);
            NetworkHooks.openScreen(serverPlayer,
                    new SimpleMenuProvider(
                            (id, inv, p) -> new OrigaTradeMenu(id, inv, this),
                            Component.m_237115_("menu.lwwwwmod.origa_trade")),
                    buf -> buf.writeInt(this.m_19879_()));
        }
        // CONSUME is returned even when the player was not a ServerPlayer and no menu opened.
        return InteractionResult.CONSUME;
    }
}
