/*
 * A GeckoLib-animated boss monster that stays dormant, builds "hate" from nearby events or from
 * gaining a target, then plays a 40-tick activation clip and switches between a flying mode and a
 * crawling mode. Every server tick, m_8119_ counts down dozens of int timers, steers movement by
 * writing velocity directly, and rolls chances for skills: beams from nearby end crystals,
 * fireballs, potion and resin barrages, summoned skeletons, and a block cone topped by a new
 * crystal. Mode flags live in synced entity data, so the server's state machine and the client's
 * animationPredicate read the same values, and setFlying and setCrawling rebuild the navigation
 * whenever the mode changes. Damage never takes health below 1. Low health instead forces a
 * landing and a 54-tick death clip, which ends either in death or, with two or more crystals
 * within 50 blocks, in a 240-tick transformation that replaces the entity with a phase-2 entity
 * and spores.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.projectile.ResinEntity;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Movement is picked from synced flags: dormant until activated, frozen during the activation
 * clip, then flying or crawling, and finally dying or transforming. m_8119_ checks these in a
 * fixed order each tick, and the setters stop flying and crawling from being turned on together.
 */
public class QueenEntity extends Monster implements GeoEntity {
    /**
     * GeckoLib's per-instance animation store for this entity, created once and returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced boolean flags, written on the server through the setters below and read on the client
     * by animationPredicate. Each one gets its false default in m_8097_, which must happen before
     * any getter reads it.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ACTIVATED =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_PLAYING_ACTIVATE_ANIMATION =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Flying and crawling are the two activated movement modes. setFlying and setCrawling clear
     * the other flag when turning theirs on, and validateState settles any tick where both are
     * still true.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_FLYING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set by startDive for a real dive and, for 10 ticks, by castFireballSkill to show the dive
     * clip. While it is true, m_8119_ also runs its contact-damage check against the current
     * target.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_DIVING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Rising and falling are written from vertical speed by updateVerticalAnimationState and
     * overwritten during forced descent and height adjustment. animationPredicate picks its rise
     * and fall clips from the velocity itself, not from these flags.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_RISING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_FALLING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * When true, the activated branch of m_8119_ runs handleLandingBehavior every tick until
     * completeLanding or cancelLanding clears it.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_LANDING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_CRAWLING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * True for the 8 ticks of an attack clip. While it is set, the crawling navigation's m_7638_
     * does nothing and handleCrawlingBehavior issues no new movement.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * While dying or transforming is true, m_8119_ runs only the base m_6075_ and the matching
     * countdown, m_7023_ and m_6710_ return at once, and m_6469_ refuses every hit.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_DYING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_TRANSFORMING =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Attack variant 0 to 3, drawn in startAttack. It picks one of four attack clips and scales
     * the attack sound's pitch; any other value, such as one loaded from a save, falls back to
     * variant 0's clip and pitch.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_VARIANT =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Clip names are entries in the GeckoLib animation file. idle_1 is used only while dormant,
     * and every clip ending in _2 only after activation.
     */
    private static final RawAnimation IDLE_1_ANIMATION = RawAnimation.begin().thenLoop("idle_1");
    private static final RawAnimation IDLE_2_ANIMATION = RawAnimation.begin().thenLoop("idle_2");
    /**
     * thenPlayAndHold keeps the last frame on screen until the activation flag is cleared 40 ticks
     * later.
     */
    private static final RawAnimation ACTIVATE_ANIMATION = RawAnimation.begin().thenPlayAndHold("the1_2");
    private static final RawAnimation MOVE_2_ANIMATION = RawAnimation.begin().thenLoop("move_2");
    private static final RawAnimation RISE_2_ANIMATION = RawAnimation.begin().thenLoop("rise_2");
    private static final RawAnimation FALL_2_ANIMATION = RawAnimation.begin().thenLoop("fall_2");
    private static final RawAnimation DIVE_2_ANIMATION = RawAnimation.begin().thenLoop("dive_2");
    private static final RawAnimation CRAWL_2_ANIMATION = RawAnimation.begin().thenLoop("crawl_2");
    /**
     * Attack, death and transform clips play once. Their lengths in ticks are tracked separately
     * by ATTACK_ANIMATION_DURATION, DIE_ANIMATION_DURATION and TRANSFORM_ANIMATION_DURATION.
     */
    private static final RawAnimation ATTACK_2_ANIMATION = RawAnimation.begin().thenPlay("attack_2");
    private static final RawAnimation ATTACK_2_2_ANIMATION = RawAnimation.begin().thenPlay("attack_2_2");
    private static final RawAnimation ATTACK_2_3_ANIMATION = RawAnimation.begin().thenPlay("attack_2_3");
    private static final RawAnimation ATTACK_2_4_ANIMATION = RawAnimation.begin().thenPlay("attack_2_4");
    private static final RawAnimation DIE_2_ANIMATION = RawAnimation.begin().thenPlay("die_2");
    private static final RawAnimation TRANSFORM_ANIMATION = RawAnimation.begin().thenPlay("the2_3");
    /**
     * Countdown between neon inversion pulses. At 0 the effect is applied and the timer reset to
     * 40, then 40 decrements follow, so pulses land every 41 ticks. That is well inside the
     * 1200-tick effect length, so anyone staying within 16 blocks keeps the effect.
     */
    private int neonInversionTimer = 0;
    private static final int NEON_INVERSION_INTERVAL = 40;
    private static final int NEON_INVERSION_DURATION = 1200;
    private static final double NEON_INVERSION_RADIUS = 16.0;
    /**
     * Ticks left of the short dive pose shown when a fireball is cast. While it is positive, the
     * predicate shows the dive clip and handleFlyingBehavior only slows the queen to 0.8 of its
     * speed each tick. When it reaches 0, updateSkillCooldowns clears the diving flag.
     */
    private int fireballDiveAnimationTimer = 0;
    private static final int FIREBALL_DIVE_ANIMATION_DURATION = 10;

    /**
     * Counted down only in the dying branch of m_8119_. On reaching 0, handleDieAnimationEnd
     * chooses between death and transformation.
     */
    private int dieAnimationTimer = 0;
    /**
     * Counted down only while transforming. On reaching 0, handleTransformAnimationEnd spawns the
     * next phase and removes this entity.
     */
    private int transformAnimationTimer = 0;
    /**
     * Number of end crystals found by the last checkEndCrystals scan. At the end of the death
     * clip, two or more means transformation instead of death.
     */
    private int endCrystalCount = 0;

    private static final int DIE_ANIMATION_DURATION = 54;
    private static final int TRANSFORM_ANIMATION_DURATION = 240;
    /**
     * Dormant anger from 0 to 100, raised by detectNearbyActivities and capped there. Reaching 100
     * triggers activate, which resets it to 0; a first target arriving through m_6710_ sets it to
     * 100 directly.
     */
    private int hateCounter = 0;
    /**
     * Entity the dormant queen holds a grudge against. Collisions with the queen and hits on it
     * record the entity here, and attack events count only when a nearby creature's m_21188_ is
     * this entity.
     */
    private LivingEntity targetEntity = null;
    /**
     * Ticks left of the 40-tick activation clip, counted down on the server. At 0 the queen
     * switches to flight and gains its full goal set.
     */
    private int activateAnimationTimer = 0;
    /**
     * Keeps a lasting overlap of bounding boxes from adding collision hate every tick: after one
     * +20, it must count down 100 ticks first.
     */
    private int collisionCooldown = 0;
    /**
     * Guards registerActivatedGoals, which activation, loading and the tick can all reach, so the
     * goals are added only once.
     */
    private boolean hasRegisteredGoals = false;

    /**
     * Crystals whose beam points at the queen during transformation. updateCrystalBeams refills
     * the list; handleTransformAnimationEnd and m_142687_ clear each crystal's beam target before
     * emptying it.
     */
    private List<EndCrystal> connectedCrystals = new ArrayList<>();
    private static final int BEAM_UPDATE_INTERVAL = 5;
    private int beamUpdateTimer = 0;

    /**
     * Saved activation that survives reloading. m_7378_ restores it, and on the server m_8119_
     * sets the synced flag again from it whenever the flag is missing.
     */
    private boolean persistentActivated = false;
    /**
     * takeOffCooldown blocks a new take-off for 40 ticks after one. TAKEOFF_COOLDOWN_DURATION is
     * also the crawlingTime a take-off needs.
     */
    private int takeOffCooldown = 0;
    private static final int TAKEOFF_COOLDOWN_DURATION = 40;
    /**
     * Each dormant hate source counts at most once per 20 ticks. These cooldowns are decremented
     * in m_8119_.
     */
    private int attackEventCooldown = 0;
    private int hurtEventCooldown = 0;

    /**
     * Tick counts of the entity whose hurt or attack event was last counted. An event counts only
     * when that entity's own tick count has moved past the stored value.
     */
    private int lastProcessedHurtTimestamp = 0;
    private int lastProcessedAttackTimestamp = 0;
    /**
     * Shared waypoint. During dive preparation it is the staging point 10 blocks above the target;
     * with no target it is the current wander destination.
     */
    private BlockPos orbitPos = null;
    /**
     * Ticks before another dive may be prepared. Set to 40 after each dive ends, or after the
     * queen backs away from a target that is too close.
     */
    private int diveCooldown = 0;

    /**
     * Ground cell the landing behaviour steers to, and the ticks it may spend before
     * completeLanding is forced.
     */
    private BlockPos landingPos = null;
    private int landingTimer = 0;
    private static final int MAX_LANDING_TIME = 200;
    /**
     * Dive windup. preparingDive is set together with a 20-tick countdown, and m_8119_ calls
     * startDive when the countdown reaches 0, whether or not the staging point was reached.
     */
    private boolean preparingDive = false;
    private int divePreparationTime = 0;
    private static final int DIVE_PREPARATION_DURATION = 20;
    /**
     * Point the dive aims at, fixed when preparation starts: 3 blocks ahead of where the target
     * faces, at the target's feet height.
     */
    private Vec3 diveTargetPoint = null;
    /**
     * After a dive connects, the queen climbs at vertical speed 0.6 for postDiveAscentDuration
     * ticks (30), and then the vertical speed is zeroed.
     */
    private boolean postDiveAscent = false;
    private int postDiveAscentDuration = 0;
    /**
     * Vertical speed beyond which the rise or fall clips and flags are used. Anything between
     * -0.15 and 0.15 counts as level flight.
     */
    private static final double VERTICAL_ANIMATION_THRESHOLD = 0.15;

    /**
     * Playback speed pushed to the animation controller on every predicate call.
     */
    private float currentAnimationSpeed = 1.0f;
    private static final float MAX_CRAWL_ANIMATION_SPEED = 1.3f;
    private static final float NORMAL_ANIMATION_SPEED = 1.0f;
    private static final double SPEED_THRESHOLD = 0.45;
    /**
     * ORBIT_UPDATE_INTERVAL limits how often a new wander waypoint is picked. orbitAngle,
     * orbitRadius and orbitHeight describe the circle flown around a target.
     */
    private int orbitUpdateCooldown = 0;
    private static final int ORBIT_UPDATE_INTERVAL = 20;
    private double orbitAngle = 0.0;
    private double orbitRadius = 4.0;
    private double orbitHeight = 4.5;
    /**
     * Every 100 ticks there is a 30% chance to redraw the orbit radius (3 to 5) and height (4 to
     * 5).
     */
    private int orbitDirectionChangeCooldown = 0;
    private static final int ORBIT_DIRECTION_CHANGE_INTERVAL = 100;
    /**
     * Fraction of the gap between current and desired velocity that both flight steering loops
     * close each tick.
     */
    private static final double SMOOTH_FACTOR = 0.2;
    /**
     * Ticks between altitude checks in handleFlyingBehavior, which reset it to 40 each time they
     * run.
     */
    private int heightAdjustCooldown = 0;
    private static final int HEIGHT_ADJUST_INTERVAL = 20;
    /**
     * Target height above ground, in blocks, used by the altitude check and by the wander
     * waypoints.
     */
    private final double preferredHeight = 4.5;
    /**
     * When true, flight is pulled down at -0.3 per tick until the queen touches the ground and
     * switches to crawling.
     */
    private boolean forceDescending = false;
    /**
     * Ticks flown without a dive. Reaching 140 (7 seconds at 20 ticks per second) sets
     * forceDescending.
     */
    private int continuousFlyingTime = 0;
    private static final int MAX_CONTINUOUS_FLYING_TIME = 140;
    /**
     * A swing lasts 8 ticks, and a new one may start 10 ticks after the previous one started.
     */
    private int attackCooldown = 0;
    private int attackAnimationTimer = 0;
    private static final int ATTACK_ANIMATION_DURATION = 8;
    private static final int ATTACK_COOLDOWN = 10;
    /**
     * Far from its target, the crawling queen recomputes its path at most every 20 ticks.
     */
    private int crawlingPathFindCooldown = 0;
    private static final int CRAWLING_PATH_FIND_INTERVAL = 20;
    private Vec3 lastSuccessfulPathPos = null;
    /**
     * Fireball: 10% chance per tick once the 200-tick cooldown is over, and only while flying.
     */
    private int fireballCooldown = 0;
    private static final int FIREBALL_COOLDOWN = 200;
    private static final double FIREBALL_CHANCE = 0.1;
    /**
     * Potion barrage: 5% chance per tick once the 300-tick cooldown is over and no barrage is
     * running.
     */
    private int potionCooldown = 0;
    private static final int POTION_COOLDOWN = 300;
    /**
     * Skeleton summon: 3% chance per tick once the 200-tick cooldown is over.
     */
    private int summonCooldown = 0;
    private static final int SUMMON_COOLDOWN = 200;
    /**
     * Countdown of the current potion stage. When it reaches 0 the stage's throw happens; until
     * then, markers are drawn at the throw points.
     */
    private int potionEffectTimer = 0;
    private BlockPos potionTargetPos = null;
    private static final int POTION_EFFECT_DURATION = 60;
    /**
     * Resin: 15% chance per tick while crawling. Of the casts, 30% are bombs, and 40% of those use
     * fireballs. That gives 12% fireball bombs, 18% resin carpet bombs and 70% aimed resin.
     */
    private int resinCooldown = 0;
    private static final int RESIN_COOLDOWN = 120;
    private static final double RESIN_CHANCE = 0.15;
    private static final double CARPET_BOMB_CHANCE = 0.3;
    private static final double FIREBALL_BOMB_CHANCE = 0.4;
    /**
     * While flying, the queen regains 2 health every 20 ticks.
     */
    private int healthRegenTimer = 0;
    private static final int HEALTH_REGEN_INTERVAL = 20;
    private static final float HEALTH_REGEN_AMOUNT = 2.0f;
    /**
     * Throw points of the second potion stage, filled by prepareSecondStage and emptied by
     * resetPotionSkill.
     */
    private int additionalPotionPreps = 0;
    private List<BlockPos> additionalPotionTargets = new ArrayList<>();
    private static final int MAX_ADDITIONAL_PREPS = 2;
    /**
     * Potion barrage stage: 0 is idle, 1 waits for the first throw, 3 waits for the second.
     * throwMixedPotions treats 2 as a reset.
     */
    private int potionStage = 0;
    /**
     * Remaining shots and delay of a fireball burst, run from checkAndCastSkills.
     */
    private int fireballBurstCount = 0;
    private int fireballBurstDelay = 0;
    private static final int FIREBALL_BURST_DELAY_TICKS = 5;
    private static final int FIREBALL_BURST_COUNT = 3;
    /**
     * Pillar skill state: a 600-tick cooldown, the build flag, a 5-tick placement timer, and the
     * shuffled cells still to fill.
     */
    private int obsidianPillarCooldown = 0;
    private static final int OBSIDIAN_PILLAR_COOLDOWN = 600;
    private boolean isBuildingObsidianPillar = false;
    private int pillarBuildTimer = 0;
    private BlockPos pillarCenterPos = null;
    private int pillarRadius = 0;
    private int pillarHeight = 0;
    private int currentBuildHeight = 0;
    private List<BlockPos> pendingBlocks = new ArrayList<>();
    private static final int PILLAR_BUILD_INTERVAL = 5;
    /**
     * With a chance of 1.0, the roll in checkAndTriggerObsidianPillarImmediately always passes,
     * since random doubles are below 1.
     */
    private static final double PILLAR_TRIGGER_CHANCE = 1.0;
    /**
     * Each cone cell placed gets one of these three blocks, chosen uniformly at random.
     */
    private static final Block[] OBSIDIAN_PILLAR_BLOCKS = {
            Blocks.f_50080_,
            Blocks.f_50723_,
            Blocks.f_50730_
    };
    /**
     * Laser: 10% chance per tick while flying, once the 200-tick cooldown is over. A 60-tick
     * windup is followed by 160 ticks of beams.
     */
    private int laserCooldown = 0;
    private static final int LASER_COOLDOWN = 200;
    private static final double LASER_CHANCE = 0.1;
    private boolean isCastingLaser = false;
    private int laserPreparationTime = 0;
    private static final int LASER_PREPARATION_DURATION = 60;
    /**
     * Crystals picked for the current laser, the target position each was picked for, and the
     * beams actually firing.
     */
    private List<EndCrystal> laserCrystals = new ArrayList<>();
    private Map<EndCrystal, Vec3> crystalToTargetMap = new HashMap<>();
    private List<LaserBeam> activeLasers = new ArrayList<>();
    private static final int LASER_DURATION = 160;
    private int laserDurationTimer = 0;
    /**
     * Up to three crystals are used, taken from a cube reaching 25 blocks from the target in each
     * direction.
     */
    private static final int MAX_CRYSTALS_PER_LASER = 3;
    private static final double LASER_SEARCH_RADIUS = 25.0;
    /**
     * Damage before halving; applyDamageAlongPath deals half of it, 2.5, per hit.
     */
    private static final double LASER_DAMAGE = 5.0;

    /**
     * One straight beam from a crystal to where its target stood when the beam started. The
     * geometry does not follow later movement, so a target that steps out of the line stops being
     * hit.
     */
    private static class LaserBeam {
        public final EndCrystal crystal;
        public final LivingEntity target;
        public final Vec3 startPos;
        public final Vec3 endPos;
        public final Vec3 direction;
        public final double length;
        private int damageTimer = 0;
        private static final int DAMAGE_INTERVAL = 5;

        /**
         * The beam starts 1 block above the crystal and ends at half the target's height.
         * Direction and length are computed once, here.
         */
        public LaserBeam(EndCrystal crystal, LivingEntity target) {
            this.crystal = crystal;
            this.target = target;
            this.startPos = crystal.m_20182_().m_82520_(0, 1.0, 0);
            this.endPos = target.m_20182_().m_82520_(0, target.m_20206_() / 2, 0);
            this.direction = endPos.m_82546_(startPos).m_82541_();
            this.length = startPos.m_82554_(endPos);
            // Starting at the interval means the first damage pulse comes on the fifth call, not
            // the first.
            this.damageTimer = DAMAGE_INTERVAL;
        }

        /**
         * A beam counts as broken once its crystal is no longer alive.
         */
        public boolean isCrystalDestroyed() {
            return !crystal.m_6084_();
        }

        /**
         * Called once per tick by checkLaserCrystalHealth. Returns true on every fifth call, when
         * the countdown goes from 1 to 0 and is reloaded to 5.
         */
        public boolean updateAndCheckDamage(Level level, LivingEntity caster) {
            if (damageTimer > 0) {
                damageTimer--;
                if (damageTimer == 0) {
                    damageTimer = DAMAGE_INTERVAL;
                    return true;
                }
            }
            return false;
        }

        /**
         * Server-side only, and only while both crystal and target are alive. Walks the stored
         * line and hurts every living entity near it except the caster and the crystal.
         */
        public void applyDamageAlongPath(Level level, LivingEntity caster) {
            if (level.f_46443_ || !crystal.m_6084_() || !target.m_6084_()) return;

            ServerLevel serverLevel = (ServerLevel) level;
            // Four samples per block: a 10-block beam gives 40 steps and 41 points, 0.25 blocks
            // apart.
            int samples = (int)(length * 4);

            for (int i = 0; i <= samples; i++) {
                double progress = (double)i / samples;
                Vec3 samplePoint = startPos.m_82549_(direction.m_82490_(length * progress));

                // Each sample reaches 0.7 blocks on every axis, so neighbouring sample boxes
                // overlap and the whole line is covered.
                AABB hitBox = new AABB(
                        samplePoint.f_82479_ - 0.7, samplePoint.f_82480_ - 0.7, samplePoint.f_82481_ - 0.7,
                        samplePoint.f_82479_ + 0.7, samplePoint.f_82480_ + 0.7, samplePoint.f_82481_ + 0.7
                );

                List<Entity> hitEntities = level.m_6443_(Entity.class, hitBox,
                        e -> e != caster && e != crystal && e.m_6084_() && e instanceof LivingEntity);

                for (Entity entity : hitEntities) {
                    if (entity instanceof LivingEntity livingEntity) {
                        // Players for whom m_7500_ or m_5833_ is true are skipped.
                        if (livingEntity instanceof Player player) {
                            if (player.m_7500_() || player.m_5833_()) {
                                continue;
                            }
                        }

                        // The source comes from the caster's m_269291_ factory, with the caster
                        // passed as both arguments.
                        livingEntity.m_6469_(caster.m_269291_().m_269104_(caster, caster), (float)(LASER_DAMAGE * 0.5));
                    }
                }
            }
        }
    }

    /**
     * Eight head items for summoned skeletons. The last one gets its own fixed enchantment in
     * equipRandomHat.
     */
    private static final Item[] HAT_ITEMS = {
            Items.f_42407_,
            Items.f_42464_,
            Items.f_42468_,
            Items.f_42476_,
            Items.f_42472_,
            Items.f_42480_,
            Items.f_42354_,
            Items.f_42047_
    };

    /**
     * UUIDs of skeletons this queen summoned. They are spared by performAttack, pruned every 200
     * ticks, and removed when the queen dies, transforms or is removed.
     */
    private final Set<UUID> summonedSkeletons = new HashSet<>();

    /**
     * A flying move control is installed for both modes. What changes between flying and crawling
     * is the navigation, not the move control.
     */
    public QueenEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.f_21342_ = new FlyingMoveControl(this, 10, true);
    }

    /**
     * Ticks from starting a swing to its damage. performAttack runs when this goes from 1 to 0,
     * which is 5 ticks after startAttack.
     */
    private int attackDamageDelayTimer = 0;
    /**
     * Ticks of crawling movement: +1 for each moving tick, -1 (not below 0) for each still tick,
     * and 0 whenever the queen is not crawling. Reaching 10 allows dying on land, 40 allows
     * take-off, and 300 forces a take-off attempt.
     */
    private int crawlingTime = 0;
    private static final int CRAWLING_TAKEOFF_TIME = 300;
    private boolean wasOnGround = false;
    /**
     * Failed movement attempts in a row while crawling. More than 40 leads to a take-off attempt
     * or a new wander point.
     */
    private int noMovementTicks = 0;
    private static final int MAX_NO_MOVEMENT_TICKS = 40;
    /**
     * Builds the navigation for the current mode from the crawling flag alone: ground navigation
     * when crawling, flying navigation otherwise. At construction every flag is false, so the
     * entity starts with flying navigation; setFlying and setCrawling call this again on every
     * change.
     */
    @Override
    protected PathNavigation m_6037_(Level world) {
        if (this.isCrawling()) {
            // Ground navigation whose m_7638_ is skipped while isAttacking() is true, so the queen
            // holds its place during a swing instead of moving along its path.
            GroundPathNavigation navigation = new GroundPathNavigation(this, world) {

                @Override
                public void m_7638_() {
                    if (!QueenEntity.this.isAttacking()) {
                        super.m_7638_();
                    }
                }

                @Override
                protected void m_7636_() {
                    super.m_7636_();
                }
            };
            // A new navigation is built on every mode change, so all of these settings must be
            // applied here rather than once in the constructor.
            navigation.m_26477_(false);
            navigation.m_7008_(true);
            navigation.m_148214_(true);
            navigation.m_255224_(true);
            navigation.m_26529_(16.0f);
            navigation.m_26575_().m_77355_(false);
            navigation.m_26575_().m_77351_(true);
            navigation.m_26575_().m_77358_(true);
            return navigation;
        } else {
            // Flying navigation for airborne mode. m_8119_ still stops it on every flying tick,
            // because flight is steered by setting velocity directly.
            FlyingPathNavigation navigation = new FlyingPathNavigation(this, world);
            navigation.m_26440_(false);
            navigation.m_7008_(true);
            navigation.m_26443_(true);
            return navigation;
        }
    }

    private boolean tryNavigateToTarget(LivingEntity target) {
        if (target == null || m_9236_().f_46443_) return false;

        boolean pathFound = m_21573_().m_5624_(target, 1.0);
        if (!pathFound) {
            BlockPos targetPos = target.m_20183_();
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx == 0 && dz == 0) continue;

                    BlockPos altTarget = targetPos.m_7918_(dx, 0, dz);
                    if (canStandOn(altTarget)) {
                        boolean altPathFound = m_21573_().m_26519_(altTarget.m_123341_(), altTarget.m_123342_(), altTarget.m_123343_(), 1.0);
                        if (altPathFound) {
                            return true;
                        }
                    }
                }
            }
            return tryDirectMoveToTarget(target);
        }
        return pathFound;
    }

    private boolean tryDirectMoveToTarget(LivingEntity target) {
        Vec3 toTarget = new Vec3(
                target.m_20185_() - this.m_20185_(),
                0,
                target.m_20189_() - this.m_20189_()
        ).m_82541_();

        double checkDistance = 1.5;
        Vec3 checkPos = this.m_20182_().m_82549_(toTarget.m_82490_(checkDistance));

        BlockPos blockCheckPos = BlockPos.m_274446_(checkPos);

        if (!canMoveTo(checkPos)) {
            BlockPos abovePos = blockCheckPos.m_7494_();
            if (canMoveTo(new Vec3(checkPos.f_82479_, abovePos.m_123342_() + 0.1, checkPos.f_82481_))) {
                this.m_6034_(this.m_20185_(), abovePos.m_123342_() + 0.1, this.m_20189_());
            } else {
                return tryBypassObstacle(toTarget);
            }
        }

        this.m_20334_(toTarget.f_82479_ * 0.2, this.m_20184_().f_82480_, toTarget.f_82481_ * 0.2);
        return true;
    }

    private boolean tryBypassObstacle(Vec3 originalDirection) {
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4;
            Vec3 tryDirection = new Vec3(
                    originalDirection.f_82479_ * Math.cos(angle) - originalDirection.f_82481_ * Math.sin(angle),
                    0,
                    originalDirection.f_82479_ * Math.sin(angle) + originalDirection.f_82481_ * Math.cos(angle)
            ).m_82541_();

            double checkDistance = 1.5;
            Vec3 checkPos = this.m_20182_().m_82549_(tryDirection.m_82490_(checkDistance));

            if (canMoveTo(checkPos)) {
                this.m_20334_(tryDirection.f_82479_ * 0.2, this.m_20184_().f_82480_, tryDirection.f_82481_ * 0.2);
                return true;
            }
        }
        return false;
    }

    private boolean canMoveTo(Vec3 pos) {
        AABB movedBoundingBox = this.m_20191_().m_82383_(pos.m_82546_(this.m_20182_()));
        if (!this.m_9236_().m_45756_(this, movedBoundingBox)) {
            return false;
        }

        BlockPos groundPos = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - 0.1, pos.f_82481_);
        return canStandOn(groundPos);
    }

    /**
     * Registers the synced fields with their defaults. super registers the inherited fields first
     * and must not be skipped.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_ACTIVATED, false);
        this.f_19804_.m_135372_(DATA_IS_PLAYING_ACTIVATE_ANIMATION, false);
        this.f_19804_.m_135372_(DATA_IS_FLYING, false);
        this.f_19804_.m_135372_(DATA_IS_DIVING, false);
        this.f_19804_.m_135372_(DATA_IS_RISING, false);
        this.f_19804_.m_135372_(DATA_IS_FALLING, false);
        this.f_19804_.m_135372_(DATA_IS_LANDING, false);
        this.f_19804_.m_135372_(DATA_IS_CRAWLING, false);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_IS_DYING, false);
        this.f_19804_.m_135372_(DATA_IS_TRANSFORMING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_VARIANT, 0);
    }

    /**
     * Attribute defaults for the entity type, added on top of Monster's. The 0.5 given to f_22279_
     * here is the value restored after activation and after landing.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.5D)
                .m_22268_(Attributes.f_22280_, 0.4D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22282_, 0.5D);
    }

    /**
     * One controller named "controller" with a 5-tick blend between clips. animationPredicate
     * picks its clip on each update, and startAttack's triggerAnim calls refer to it by that name.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 5, this::animationPredicate));
    }

    /**
     * Chooses the clip from synced flags in strict priority: transform, death, activation, attack,
     * then the activated modes, and idle_1 while dormant. Every branch returns CONTINUE, so the
     * controller is never stopped.
     */
    private PlayState animationPredicate(AnimationState<QueenEntity> state) {
        state.getController().setAnimationSpeed(this.currentAnimationSpeed);
        if (this.isTransforming()) {
            state.getController().setAnimation(TRANSFORM_ANIMATION);
            return PlayState.CONTINUE;
        }

        if (this.isDying()) {
            state.getController().setAnimation(DIE_2_ANIMATION);
            return PlayState.CONTINUE;
        }

        if (this.isPlayingActivateAnimation()) {
            state.getController().setAnimation(ACTIVATE_ANIMATION);
            return PlayState.CONTINUE;
        }

        if (this.isAttacking()) {
            int attackVariant = this.getAttackVariant();
            switch (attackVariant) {
                case 0:
                    state.getController().setAnimation(ATTACK_2_ANIMATION);
                    break;
                case 1:
                    state.getController().setAnimation(ATTACK_2_2_ANIMATION);
                    break;
                case 2:
                    state.getController().setAnimation(ATTACK_2_3_ANIMATION);
                    break;
                case 3:
                    state.getController().setAnimation(ATTACK_2_4_ANIMATION);
                    break;
                default:
                    state.getController().setAnimation(ATTACK_2_ANIMATION);
                    break;
            }
            return PlayState.CONTINUE;
        }

        // After activation, the fireball dive pose wins over everything else, then a real dive,
        // then crawling, then flight. With no mode set, as right after activation, idle_2 is
        // shown.
        if (this.isActivated()) {
            if (this.fireballDiveAnimationTimer > 0) {
                state.getController().setAnimation(DIVE_2_ANIMATION);
                return PlayState.CONTINUE;
            }
            else if (this.isDiving()) {
                state.getController().setAnimation(DIVE_2_ANIMATION);
                return PlayState.CONTINUE;
            }
            else if (this.isCrawling()) {
                // Crawling counts as moving when the squared horizontal speed exceeds 0.0001 (0.01
                // blocks per tick), when f_20916_ is positive, or while the navigation has an
                // unfinished path. Otherwise idle_2 plays.
                boolean isMoving = this.m_20184_().m_165925_() > 0.0001 || this.f_20916_ > 0 ||
                        (this.m_21573_().m_26572_() && !this.m_21573_().m_26571_());
                if (isMoving) {
                    state.getController().setAnimation(CRAWL_2_ANIMATION);
                } else {
                    state.getController().setAnimation(IDLE_2_ANIMATION);
                }
                return PlayState.CONTINUE;
            }
            else if (this.isFlying()) {
                if (this.isDiving() || this.fireballDiveAnimationTimer > 0) {
                    state.getController().setAnimation(MOVE_2_ANIMATION);
                } else {
                    // In level flight the vertical speed picks the clip: above 0.15 rise_2, below
                    // -0.15 fall_2, and move_2 otherwise.
                    if (this.m_20184_().f_82480_ > VERTICAL_ANIMATION_THRESHOLD) {
                        state.getController().setAnimation(RISE_2_ANIMATION);
                    } else if (this.m_20184_().f_82480_ < -VERTICAL_ANIMATION_THRESHOLD) {
                        state.getController().setAnimation(FALL_2_ANIMATION);
                    } else {
                        state.getController().setAnimation(MOVE_2_ANIMATION);
                    }
                }
                return PlayState.CONTINUE;
            }
            else {
                state.getController().setAnimation(IDLE_2_ANIMATION);
                return PlayState.CONTINUE;
            }
        }

        // A dormant queen always shows idle_1.
        state.getController().setAnimation(IDLE_1_ANIMATION);
        return PlayState.CONTINUE;
    }

    public int getAttackVariant() {
        return this.f_19804_.m_135370_(DATA_ATTACK_VARIANT);
    }

    public void setAttackVariant(int variant) {
        this.f_19804_.m_135381_(DATA_ATTACK_VARIANT, variant);
    }

    public boolean isDying() {
        return this.f_19804_.m_135370_(DATA_IS_DYING);
    }

    public void setDying(boolean dying) {
        this.f_19804_.m_135381_(DATA_IS_DYING, dying);
    }

    public boolean isTransforming() {
        return this.f_19804_.m_135370_(DATA_IS_TRANSFORMING);
    }

    public void setTransforming(boolean transforming) {
        this.f_19804_.m_135381_(DATA_IS_TRANSFORMING, transforming);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Before activation, the only goal is a nearest-player target goal. When it picks a player,
     * m_6710_ sees the first target and starts activation.
     */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Adds the activated target and movement goals once. Called when the activation clip ends, on
     * load, or when m_8119_ restores activation; startDying and startTransforming later remove all
     * goals.
     */
    private void registerActivatedGoals() {
        if (this.hasRegisteredGoals) return;
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.hasRegisteredGoals = true;
    }

    /**
     * Custom movement for each mode, applied after the AI has chosen travelVector. Dying and
     * transforming skip movement entirely.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (this.isDying() || this.isTransforming()) return;

        // Dormant: gravity of 0.08 per tick is added by hand unless m_20068_ is set. After moving,
        // horizontal speed is zeroed and vertical speed kept at 98%, so the queen can only drop
        // straight down.
        if (!this.isActivated()) {
            if (!this.m_20068_()) {
                Vec3 currentMotion = this.m_20184_();
                this.m_20334_(currentMotion.f_82479_, currentMotion.f_82480_ - 0.08, currentMotion.f_82481_);
            }
            if (this.m_21515_()) {
                this.m_19920_(0.0F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20334_(0.0, this.m_20184_().f_82480_ * 0.98, 0.0);
            }
        }
        else if (this.isPlayingActivateAnimation()) {
            // During the activation clip all motion is zeroed every tick, holding the queen in
            // place.
            this.m_20334_(0, 0, 0);
        }
        else if (this.isFlying()) {
            // Flying adds no gravity. Speed falls to 90% after each move, so 1.0 blocks per tick
            // with no new input becomes 0.9, then 0.81.
            if (this.m_21515_()) {
                this.m_19920_(this.m_6113_(), travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.9));
            }
        }
        else if (this.isCrawling()) {
            // Crawling in water moves slowly and keeps 80% of its speed each tick.
            if (this.m_20069_()) {
                this.m_19920_(0.02F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.800000011920929));
            }
            else if (this.m_20077_()) {
                // In lava the speed is halved every tick.
                this.m_19920_(0.02F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.5));
            }
            else {
                // On land, the friction of the block just below the feet, times 0.91, scales
                // horizontal speed after moving. A block with friction 0.6 gives 0.546, roughly
                // halving speed each tick without new input.
                BlockPos groundPos = new BlockPos(this.m_146903_(),
                        Mth.m_14107_(this.m_20186_() - 0.2), this.m_146907_());
                float friction = this.m_9236_().m_8055_(groundPos).getFriction(this.m_9236_(), groundPos, this) * 0.91F;

                if (!this.m_6147_()) {
                    Vec3 gravity = new Vec3(0, -0.08, 0);
                    this.m_20256_(this.m_20184_().m_82549_(gravity));
                }

                this.m_19920_(this.m_6113_(), travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82542_(friction, 0.98f, friction));
            }
        }
        else {
            // Activated with neither mode set, the base movement runs; m_8119_ switches such a
            // queen to flight.
            super.m_7023_(travelVector);
        }
    }

    /**
     * Ignores target changes while dying or transforming. hadNoTarget is read before super changes
     * the target, so only the first non-null target of a dormant queen starts activation.
     * hateCounter is set to 100 here and then reset to 0 by activate.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        if (this.isDying() || this.isTransforming()) return;
        boolean hadNoTarget = this.m_5448_() == null && !this.isActivated();
        super.m_6710_(target);
        if (!this.isActivated() && target != null && hadNoTarget) {
            this.hateCounter = 100;
            this.targetEntity = target;
            this.activate();
        }
    }

    /**
     * A one-block step height lets the crawling queen move up full blocks, while the m_6135_
     * override below does nothing when crawling.
     */
    @Override
    public float getStepHeight() {
        if (this.isCrawling()) {
            return 1.0f;
        }
        return super.getStepHeight();
    }

    /**
     * The base m_6135_ is skipped while crawling. Climbing relies on the step height and on
     * tryStepOverObstacle.
     */
    @Override
    protected void m_6135_() {
        if (this.isCrawling()) return;
        super.m_6135_();
    }

    /**
     * Copies vertical speed into the rising and falling flags, using the same ±0.15 dead zone the
     * predicate uses. Called every tick after the rotation update.
     */
    private void updateVerticalAnimationState() {
        double verticalSpeed = this.m_20184_().f_82480_;
        if (verticalSpeed > VERTICAL_ANIMATION_THRESHOLD) {
            this.setRising(true);
            this.setFalling(false);
        } else if (verticalSpeed < -VERTICAL_ANIMATION_THRESHOLD) {
            this.setFalling(true);
            this.setRising(false);
        } else {
            this.setRising(false);
            this.setFalling(false);
        }
    }

    /**
     * Filters and clamps incoming damage. This method never takes health below 1, and at 1 or less
     * every hit is refused, so damage alone cannot kill the queen. Death only comes through
     * startDying once health is critical.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.isDying() || this.isTransforming()) {
            return false;
        }

        // The activation clip makes the queen fully immune.
        if (this.isPlayingActivateAnimation()) {
            return false;
        }

        if (this.m_21223_() <= 1.0f) {
            return false;
        }

        // Nine damage types are ignored in every state.
        if (source.m_276093_(DamageTypes.f_268515_) ||
                source.m_276093_(DamageTypes.f_268530_) ||
                source.m_276093_(DamageTypes.f_268631_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268434_) ||
                source.m_276093_(DamageTypes.f_268684_) ||
                source.m_276093_(DamageTypes.f_268556_) ||
                source.m_276093_(DamageTypes.f_268482_)) {
            return false;
        }

        // Dormant: each hit is capped at 1, and motion is zeroed before and after so knockback
        // cannot move the queen; the hurt sound plays more quietly. For example, a 7-damage hit at
        // 20 health removes at most 1.
        if (!this.isActivated()) {
            amount = Math.min(amount, 1.0f);
            this.m_20334_(0, 0, 0);

            // This clamp keeps at least 1 health: at 1.5 health, a 1-damage hit becomes 0.5.
            float healthAfterDamage = this.m_21223_() - amount;
            if (healthAfterDamage < 1.0f && this.m_21223_() > 1.0f) {
                amount = this.m_21223_() - 1.0f;
            }

            boolean result = super.m_6469_(source, amount);
            if (result) {
                this.m_20334_(0, 0, 0);
                playQueenSound(SoundInit.QUEEN_HURT.get(), 0.6f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
            }
            return result;
        }

        // Once activated, one more damage type is ignored.
        if (source.m_276093_(DamageTypes.f_268671_)) {
            return false;
        }

        // Same clamp as in the dormant branch: at 3 health, a 5-damage hit is cut to 2, leaving
        // exactly 1.
        float healthAfterDamage = this.m_21223_() - amount;
        if (healthAfterDamage < 1.0f && this.m_21223_() > 1.0f) {
            amount = this.m_21223_() - 1.0f;
        }

        boolean result = super.m_6469_(source, amount);

        if (result && this.isActivated() && !this.isPlayingActivateAnimation()) {
            playQueenSound(SoundInit.QUEEN_HURT.get(), 0.8f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
        }

        // A landed hit while crawling has a 30% chance to start a take-off. takeOff still makes
        // its own checks for cooldown, ground contact and 40 ticks of crawling.
        if (result && this.isCrawling() && !this.isPlayingActivateAnimation()) {
            if (this.f_19796_.m_188501_() < 0.3f && this.takeOffCooldown <= 0 &&
                    this.crawlingTime >= TAKEOFF_COOLDOWN_DURATION) {
                this.takeOff();
            }
        }

        if ((!this.isActivated() || this.isPlayingActivateAnimation()) && result) {
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
        }

        return result;
    }

    /**
     * Saves mode flags, hate, health, attack variant, current target, and whether the activation
     * clip was running. The activation value comes from the live synced flag.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("PersistentActivated", this.isActivated());
        compound.m_128379_("PersistentFlying", this.isFlying());
        compound.m_128379_("PersistentCrawling", this.isCrawling());
        compound.m_128405_("HateCounter", this.hateCounter);
        compound.m_128350_("Health", this.m_21223_());
        compound.m_128405_("AttackVariant", this.getAttackVariant());
        if (this.m_5448_() != null) {
            compound.m_128362_("TargetUUID", this.m_5448_().m_20148_());
        }
        compound.m_128379_("PlayingActivateAnimation", this.isPlayingActivateAnimation());
    }

    /**
     * Restores state only for a queen saved as activated. A dormant queen keeps its defaults and
     * starts dormant again.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.persistentActivated = compound.m_128471_("PersistentActivated");
        if (this.persistentActivated) {
            this.setActivated(true);

            if (compound.m_128441_("PersistentFlying")) {
                this.setFlying(compound.m_128471_("PersistentFlying"));
            }
            if (compound.m_128441_("PersistentCrawling")) {
                this.setCrawling(compound.m_128471_("PersistentCrawling"));
            }

            if (compound.m_128441_("HateCounter")) {
                this.hateCounter = compound.m_128451_("HateCounter");
            }
            if (compound.m_128441_("Health")) {
                this.m_21153_(compound.m_128457_("Health"));
            }
            if (compound.m_128441_("AttackVariant")) {
                this.setAttackVariant(compound.m_128451_("AttackVariant"));
            }

            // A queen saved mid-activation replays the full 40-tick clip, with f_22279_ zeroed
            // until the clip ends in m_8119_, which sets it back to 0.5.
            if (compound.m_128441_("PlayingActivateAnimation")) {
                boolean wasPlayingAnimation = compound.m_128471_("PlayingActivateAnimation");
                if (wasPlayingAnimation) {
                    this.setPlayingActivateAnimation(true);
                    this.activateAnimationTimer = 40;
                    if (this.m_21051_(Attributes.f_22279_) != null) {
                        this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
                    }
                }
            }

            // Only a target already present in the server level can be restored. The queen is
            // already activated here, so m_6710_ does not restart activation.
            if (compound.m_128403_("TargetUUID") && this.m_9236_() instanceof ServerLevel) {
                UUID targetUUID = compound.m_128342_("TargetUUID");
                Entity targetEntity = ((ServerLevel) this.m_9236_()).m_8791_(targetUUID);
                if (targetEntity instanceof LivingEntity) {
                    this.m_6710_((LivingEntity) targetEntity);
                }
            }

            // Goals are added now unless the activation clip still has to finish; in that case
            // m_8119_ adds them when the clip ends.
            if (!this.hasRegisteredGoals && this.isActivated() && !this.isPlayingActivateAnimation()) {
                this.registerActivatedGoals();
            }
        }
    }

    /**
     * Knockback, pushes by coordinates and pushes by entities are all ignored while dormant or
     * during the activation clip, keeping the queen in place.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
        if (!this.isActivated()) return;
        if (this.isPlayingActivateAnimation()) return;
        super.m_147240_(strength, x, z);
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        if (!this.isActivated()) return;
        if (this.isPlayingActivateAnimation()) return;
        super.m_5997_(x, y, z);
    }

    @Override
    public void m_7334_(Entity entity) {
        if (!this.isActivated()) return;
        if (this.isPlayingActivateAnimation()) return;
        super.m_7334_(entity);
    }

    public boolean isFlying() {
        return this.f_19804_.m_135370_(DATA_IS_FLYING);
    }

    /**
     * Turning flying on clears crawling first. The navigation is rebuilt only when the flying flag
     * actually changes, and m_6037_ picks its type from the crawling flag alone. So turning flying
     * off while crawling is still false rebuilds a flying navigation.
     */
    public void setFlying(boolean flying) {
        boolean wasFlying = this.f_19804_.m_135370_(DATA_IS_FLYING);
        if (flying && this.isCrawling()) {
            this.f_19804_.m_135381_(DATA_IS_CRAWLING, false);
        }
        this.f_19804_.m_135381_(DATA_IS_FLYING, flying);

        if (wasFlying != flying) {
            this.f_21344_ = this.m_6037_(this.m_9236_());
        }
    }

    public boolean isDiving() {
        return this.f_19804_.m_135370_(DATA_IS_DIVING);
    }

    public void setDiving(boolean diving) {
        this.f_19804_.m_135381_(DATA_IS_DIVING, diving);
    }

    public boolean isRising() {
        return this.f_19804_.m_135370_(DATA_IS_RISING);
    }

    public void setRising(boolean rising) {
        this.f_19804_.m_135381_(DATA_IS_RISING, rising);
    }

    public boolean isFalling() {
        return this.f_19804_.m_135370_(DATA_IS_FALLING);
    }

    public void setFalling(boolean falling) {
        this.f_19804_.m_135381_(DATA_IS_FALLING, falling);
    }

    public boolean isLanding() {
        return this.f_19804_.m_135370_(DATA_IS_LANDING);
    }

    public void setLanding(boolean landing) {
        this.f_19804_.m_135381_(DATA_IS_LANDING, landing);
    }

    public boolean isCrawling() {
        return this.f_19804_.m_135370_(DATA_IS_CRAWLING);
    }

    /**
     * Mirror of setFlying, and order matters. In completeLanding, setFlying(false) first rebuilds
     * a flying navigation, then setCrawling(true) swaps in ground navigation. In takeOff,
     * setCrawling(false) already gives a flying navigation before setFlying(true) runs.
     */
    public void setCrawling(boolean crawling) {
        boolean wasCrawling = this.f_19804_.m_135370_(DATA_IS_CRAWLING);
        if (crawling && this.isFlying()) {
            this.f_19804_.m_135381_(DATA_IS_FLYING, false);
        }
        this.f_19804_.m_135381_(DATA_IS_CRAWLING, crawling);

        if (wasCrawling != crawling) {
            this.f_21344_ = this.m_6037_(this.m_9236_());
        }
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    public void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    /**
     * Server-only sound at the queen's position with no excluded player, so every nearby client
     * hears it. Calls on the client do nothing.
     */
    private void playQueenSound(SoundEvent sound, float volume, float pitch) {
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

    /**
     * Pitch is 1.0 ± 0.3 at random, then scaled by variant: ×0.9 for 1, ×1.1 for 2, ×1.2 for 3. A
     * random draw of 0.75 gives 1.15 for variant 0 and 1.38 for variant 3.
     */
    private void playAttackSound() {
        float basePitch = 1.0f;
        float pitchVariation = 0.3f;
        float randomPitch = basePitch + (this.f_19796_.m_188501_() * 2.0f - 1.0f) * pitchVariation;

        int attackVariant = this.getAttackVariant();
        switch (attackVariant) {
            case 0:
                playQueenSound(SoundInit.QUEEN_ATTACK.get(), 0.7f, randomPitch);
                break;
            case 1:
                playQueenSound(SoundInit.QUEEN_ATTACK.get(), 0.7f, randomPitch * 0.9f);
                break;
            case 2:
                playQueenSound(SoundInit.QUEEN_ATTACK.get(), 0.7f, randomPitch * 1.1f);
                break;
            case 3:
                playQueenSound(SoundInit.QUEEN_ATTACK.get(), 0.7f, randomPitch * 1.2f);
                break;
            default:
                playQueenSound(SoundInit.QUEEN_ATTACK.get(), 0.7f, randomPitch);
                break;
        }
    }

    /**
     * Per-tick driver. Order: settle the flags, handle dying or transforming and return, run the
     * base tick, then timers, skills, death checks, attacks, dives, regeneration, and finally the
     * server state machine for the current mode.
     */
    @Override
    public void m_8119_() {
        // A queen loaded as activated whose synced flag is false gets it back here, along with its
        // goals unless the activation clip is still running.
        if (!this.m_9236_().f_46443_ && this.persistentActivated && !this.isActivated()) {
            this.setActivated(true);
            if (!this.hasRegisteredGoals && !this.isPlayingActivateAnimation()) {
                this.registerActivatedGoals();
            }
        }

        // Runs before anything reads the mode, so no branch sees flying and crawling together.
        validateState();

        // Dying or transforming: only the base m_6075_ update runs, without AI or the custom
        // movement, plus the countdown that ends the state. Nothing after the return runs.
        if (this.isDying() || this.isTransforming()) {
            this.m_6075_();

            if (this.dieAnimationTimer > 0) {
                this.dieAnimationTimer--;
                if (this.dieAnimationTimer == 0) {
                    handleDieAnimationEnd();
                }
            }

            if (this.transformAnimationTimer > 0) {
                this.transformAnimationTimer--;
                if (this.transformAnimationTimer == 0) {
                    handleTransformAnimationEnd();
                }
            }

            // While dying, the crystal count is refreshed each tick. handleDieAnimationEnd runs
            // before this on its final tick, so it uses the count from the previous tick's scan.
            if (this.isDying()) {
                checkEndCrystals();
            }
            return;
        }

        if (this.m_6060_()) {
            this.m_20095_();
        }

        super.m_8119_();

        // A dead target is dropped along with any swing in progress, its pending damage and the
        // current path, so no pending blow lands after the target dies.
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null && !currentTarget.m_6084_()) {
            this.m_6710_(null);
            this.setAttacking(false);
            this.attackAnimationTimer = 0;
            this.attackDamageDelayTimer = 0;
            this.m_21573_().m_26573_();
        }

        // Every 200 ticks, UUIDs whose entity is gone, dead or not a Skeleton are dropped, so the
        // set only holds skeletons still alive.
        if (this.f_19797_ % 200 == 0) {
            summonedSkeletons.removeIf(uuid -> {
                Entity entity = ((ServerLevel)this.m_9236_()).m_8791_(uuid);
                return entity == null || !entity.m_6084_() || !(entity instanceof Skeleton);
            });
        }

        // Skill cooldowns and multi-tick skills advance before new skills are rolled further down.
        updateSkillCooldowns();

        // Neon inversion pulses run on the server only, after activation; see neonInversionTimer
        // for the 41-tick rhythm.
        if (this.isActivated() && !this.isPlayingActivateAnimation() && !this.m_9236_().f_46443_) {
            if (this.neonInversionTimer <= 0) {
                applyNeonInversionEffects();
                this.neonInversionTimer = NEON_INVERSION_INTERVAL;
            } else {
                this.neonInversionTimer--;
            }
        }

        // The take-off cooldown is counted here rather than in updateSkillCooldowns.
        if (this.takeOffCooldown > 0) {
            this.takeOffCooldown--;
        }

        // A pillar started by increaseNeonAffinity keeps building whatever else the queen is
        // doing.
        if (this.isBuildingObsidianPillar) {
            updateObsidianPillarBuild();
        }

        // Skill rolls begin only once the activation clip is over.
        if (this.isActivated() && !this.isPlayingActivateAnimation()) {
            checkAndCastSkills();
        }

        // Windup particles on every tick the laser preparation countdown is still above 0.
        if (this.isCastingLaser && !this.m_9236_().f_46443_) {
            if (laserPreparationTime > 0) {
                updateLaserPreparation();
            }
        }

        if (this.isTransforming() && !this.m_9236_().f_46443_) {
            if (this.beamUpdateTimer-- <= 0) {
                this.beamUpdateTimer = BEAM_UPDATE_INTERVAL;
                updateCrystalBeams();
                ServerLevel serverLevel = (ServerLevel)this.m_9236_();
                for (EndCrystal crystal : connectedCrystals) {
                    createBeamParticles(serverLevel, crystal, this);
                }
            }
        }

        // Death trigger: health at or below 10% of the maximum, or at or below 2, counts as
        // critical. A maximum of 40 gives a threshold of 4.0, and any maximum under 20 makes the
        // 2.0 floor the one that applies. A crawling queen then dies at once in water, or on the
        // ground once crawlingTime is at least 10.
        float tenPercentHealth = this.m_21233_() * 0.1f;
        boolean isHealthCritical = this.m_21223_() <= tenPercentHealth || this.m_21223_() <= 2.0f;

        if (!this.m_9236_().f_46443_ && this.isCrawling() && !this.isDying() && !this.isTransforming()) {
            if (isHealthCritical && this.m_21223_() > 0) {
                boolean isInWater = this.m_20069_() || this.m_20072_();
                if (isInWater) {
                    startDying();
                } else if (this.m_20096_() && this.crawlingTime >= 10) {
                    startDying();
                }
            }
        }

        // Covers the tick in which startDying just ran, so endCrystalCount is set before the death
        // clip's countdown starts.
        if (!this.m_9236_().f_46443_ && this.isDying()) {
            checkEndCrystals();
        }

        // Delayed swing damage: startAttack sets this to 5, and the blow lands on the tick it
        // reaches 0.
        if (this.attackDamageDelayTimer > 0) {
            this.attackDamageDelayTimer--;
            if (this.attackDamageDelayTimer == 0) {
                performAttack();
            }
        }

        // crawlingTime grows only with movement, so a queen stuck in place slowly loses progress
        // towards take-off and towards the death rule on land.
        if (this.isCrawling() && !this.isPlayingActivateAnimation()) {
            boolean isMoving = this.m_20184_().m_165925_() > 0.0001 || this.m_21573_().m_26572_() && !this.m_21573_().m_26571_();
            if (isMoving) {
                this.crawlingTime++;
            } else {
                this.crawlingTime = Math.max(0, this.crawlingTime - 1);
            }
        } else {
            this.crawlingTime = 0;
        }

        // Turn to face the horizontal motion, then refresh the rise and fall flags.
        updateEntityRotation();
        updateVerticalAnimationState();

        this.wasOnGround = this.m_20096_();

        if (this.crawlingPathFindCooldown > 0) {
            this.crawlingPathFindCooldown--;
        }

        // Flight is steered by writing velocity, so any path the navigation holds is cancelled on
        // every flying tick.
        if (this.isFlying()) {
            this.m_21573_().m_26573_();
        }

        // Plain countdowns used by dormant hate, dives, landing and attacks.
        if (this.collisionCooldown > 0) this.collisionCooldown--;
        if (this.attackEventCooldown > 0) this.attackEventCooldown--;
        if (this.hurtEventCooldown > 0) this.hurtEventCooldown--;
        if (this.diveCooldown > 0) this.diveCooldown--;
        if (this.landingTimer > 0) this.landingTimer--;
        if (this.attackCooldown > 0) this.attackCooldown--;
        // The swing's flag drops when its 8-tick timer runs out.
        if (this.attackAnimationTimer > 0) {
            this.attackAnimationTimer--;
            if (this.attackAnimationTimer == 0) {
                this.setAttacking(false);
            }
        }
        if (this.orbitUpdateCooldown > 0) this.orbitUpdateCooldown--;
        if (this.orbitDirectionChangeCooldown > 0) this.orbitDirectionChangeCooldown--;
        if (this.heightAdjustCooldown > 0) this.heightAdjustCooldown--;

        // Dive windup countdown set in handleFlyingBehavior; the dive starts when it reaches 0.
        if (this.preparingDive && this.divePreparationTime > 0) {
            this.divePreparationTime--;
            if (this.divePreparationTime == 0) {
                startDive();
            }
        }

        // Dive contact: only the current target, within one block beyond the queen's box, is hit,
        // for 3 damage. The dive then ends in a 30-tick climb at vertical speed 0.6, with the
        // flight timer and forced descent reset. A missed dive ends in a landing instead.
        if (this.isDiving() && !this.m_9236_().f_46443_) {
            AABB hitBox = this.m_20191_().m_82400_(1.0);
            List<LivingEntity> hitEntities = this.m_9236_().m_6443_(LivingEntity.class, hitBox,
                    e -> e != this && e instanceof LivingEntity && this.m_5448_() != null && e == this.m_5448_());

            if (!hitEntities.isEmpty()) {
                LivingEntity target = hitEntities.get(0);
                target.m_6469_(this.m_269291_().m_269333_(this), 3.0f);
                this.setDiving(false);
                this.postDiveAscent = true;
                this.postDiveAscentDuration = 30;

                this.continuousFlyingTime = 0;
                this.forceDescending = false;

                this.m_20334_(this.m_20184_().f_82479_, 0.6, this.m_20184_().f_82481_);
            }
        }

        // When the climb runs out, vertical speed is zeroed so the queen levels off.
        if (this.postDiveAscent && this.postDiveAscentDuration > 0) {
            this.postDiveAscentDuration--;
            if (this.postDiveAscentDuration == 0) {
                this.postDiveAscent = false;
                this.m_20334_(this.m_20184_().f_82479_, 0, this.m_20184_().f_82481_);
            }
        }

        // Continuous flight: after 140 ticks forceDescending is set. Regeneration only happens
        // here, while flying: 2 health whenever the timer is at 0.
        if (this.isFlying()) {
            this.continuousFlyingTime++;

            if (this.continuousFlyingTime >= MAX_CONTINUOUS_FLYING_TIME && !this.forceDescending) {
                this.forceDescending = true;
            }

            if (this.healthRegenTimer <= 0) {
                this.m_5634_(HEALTH_REGEN_AMOUNT);
                this.healthRegenTimer = HEALTH_REGEN_INTERVAL;
            }
        } else {
            this.continuousFlyingTime = 0;
        }

        // The timer counts down every tick in any mode. With the reset to 20 above, it goes from
        // 19 down to 0, so healing lands every 20 ticks: 2 health per second while flying.
        if (this.healthRegenTimer > 0) {
            this.healthRegenTimer--;
        }

        // Server-only state machine. A dormant queen looks for hate; an activated one runs the
        // activation clip and then its mode behaviour.
        if (!this.m_9236_().f_46443_) {
            // Dormant: scan for events, and activate once hate reaches 100.
            if (!this.isActivated()) {
                detectNearbyActivities();
                if (this.hateCounter >= 100) {
                    this.activate();
                }
            } else {
                if (this.activateAnimationTimer > 0) {
                    this.activateAnimationTimer--;
                    if (this.activateAnimationTimer == 0) {
                        this.setPlayingActivateAnimation(false);
                        if (this.m_21051_(Attributes.f_22279_) != null) {
                            this.m_21051_(Attributes.f_22279_).m_22100_(0.5);
                        }
                        this.setFlying(true);
                        this.setCrawling(false);
                        this.registerActivatedGoals();
                        this.m_20334_(this.m_20184_().f_82479_, 0.7, this.m_20184_().f_82481_);
                    }
                }

                if (!this.isFlying() && !this.isCrawling() && !this.isPlayingActivateAnimation()) {
                    this.setFlying(true);
                    this.setCrawling(false);
                    this.m_20334_(this.m_20184_().f_82479_, 0.5, this.m_20184_().f_82481_);
                }

                if (this.forceDescending) {
                    if (this.m_20096_()) {
                        this.forceDescending = false;
                        this.setFlying(false);
                        this.setCrawling(true);
                    } else {
                        this.m_20334_(this.m_20184_().f_82479_, -0.3, this.m_20184_().f_82481_);
                    }
                }

                boolean healthCritical = this.m_21223_() <= this.m_21233_() * 0.1f || this.m_21223_() <= 2.0f;
                if (this.isFlying() && healthCritical && !this.forceDescending) {
                    this.forceDescending = true;
                }

                if (this.isCrawling() && this.crawlingTime >= CRAWLING_TAKEOFF_TIME) {
                    this.takeOff();
                }

                if (this.isFlying()) {
                    handleFlyingBehavior();
                }

                if (this.isLanding()) {
                    handleLandingBehavior();
                }

                if (this.isCrawling()) {
                    handleCrawlingBehavior();
                }

                if (this.forceDescending && this.isFlying()) {
                    this.setFalling(true);
                    this.setRising(false);
                }

                if (this.isAttacking() && this.attackAnimationTimer <= 0) {
                    this.setAttacking(false);
                }
            }
        }

        if (this.isCrawling() && !this.m_9236_().f_46443_) {
            BlockPos groundPos = findGroundBelow();
            if (groundPos != null && this.m_20186_() <= groundPos.m_123342_() + 1.0) {
                this.m_6034_(this.m_20185_(), groundPos.m_123342_() + 1.0, this.m_20189_());
                this.m_20334_(this.m_20184_().f_82479_, 0, this.m_20184_().f_82481_);
                this.m_6853_(true);
            }
        }
    }

    private void applyNeonInversionEffects() {
        AABB area = this.m_20191_().m_82400_(NEON_INVERSION_RADIUS);
        List<Player> nearbyPlayers = m_9236_().m_6443_(Player.class, area,
                player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());

        if (!nearbyPlayers.isEmpty()) {
            MobEffectInstance neonInversionEffect = new MobEffectInstance(
                    EffectInit.NEON_INVERSION.get(),
                    NEON_INVERSION_DURATION,
                    0,
                    false,
                    true
            );

            for (Player player : nearbyPlayers) {
                player.m_7292_(neonInversionEffect);
            }
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_() && !(target instanceof Player &&
                (((Player) target).m_7500_() || ((Player) target).m_5833_()))) {
            MobEffectInstance targetEffect = new MobEffectInstance(
                    EffectInit.NEON_INVERSION.get(),
                    NEON_INVERSION_DURATION,
                    0,
                    false,
                    true
            );

            target.m_7292_(targetEffect);
        }
    }

    private void updateLaserPreparation() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            for (EndCrystal crystal : laserCrystals) {
                if (crystal.m_6084_()) {
                    createLaserPreparationParticles(serverLevel, crystal);

                    if (laserPreparationTime % 5 == 0) {
                        serverLevel.m_8767_(
                                ParticleTypes.f_175830_,
                                crystal.m_20185_(),
                                crystal.m_20186_() + 1.0,
                                crystal.m_20189_(),
                                3,
                                0.2,
                                0.2,
                                0.2,
                                0.05
                        );
                    }
                }
            }
        }
    }

    private void updateSkillCooldowns() {
        if (fireballCooldown > 0) {
            fireballCooldown--;
        }

        if (potionCooldown > 0) {
            potionCooldown--;
        }

        if (summonCooldown > 0) {
            summonCooldown--;
        }

        if (resinCooldown > 0) {
            resinCooldown--;
        }

        if (laserCooldown > 0) {
            laserCooldown--;
        }

        if (this.obsidianPillarCooldown > 0) {
            this.obsidianPillarCooldown--;
        }

        if (this.fireballDiveAnimationTimer > 0) {
            this.fireballDiveAnimationTimer--;
            if (this.fireballDiveAnimationTimer == 0) {
                this.setDiving(false);
            }
        }

        if (this.isCastingLaser) {
            if (laserPreparationTime > 0) {
                laserPreparationTime--;
                if (laserPreparationTime == 0) {
                    startLaserBeams();
                }
            } else if (laserDurationTimer > 0) {
                laserDurationTimer--;
                if (laserDurationTimer == 0) {
                    endLaserSkill();
                }
            }

            if (laserDurationTimer > 0) {
                checkLaserCrystalHealth();
            }
        }

        if (potionEffectTimer > 0) {
            potionEffectTimer--;
            if (potionEffectTimer == 0) {
                if (potionStage == 1 || potionStage == 3) {
                    throwMixedPotions();
                }
            } else {
                if (potionTargetPos != null && this.m_9236_() instanceof ServerLevel serverLevel) {
                    createPotionParticles(serverLevel, potionTargetPos);
                }

                if (potionStage == 3 && !additionalPotionTargets.isEmpty() &&
                        this.m_9236_() instanceof ServerLevel serverLevel) {
                    for (BlockPos extraPos : additionalPotionTargets) {
                        if (!extraPos.equals(potionTargetPos)) {
                            createPotionParticles(serverLevel, extraPos);
                        }
                    }
                }
            }
        }
    }

    private void castObsidianPillarSkill() {
        this.obsidianPillarCooldown = OBSIDIAN_PILLAR_COOLDOWN;
        this.isBuildingObsidianPillar = true;
        this.pillarBuildTimer = PILLAR_BUILD_INTERVAL;
        this.currentBuildHeight = 0;
        this.pendingBlocks.clear();

        int maxRadius = 5;
        int maxHeight = 20;
        this.pillarRadius = 3 + this.f_19796_.m_188503_(maxRadius - 2);
        this.pillarHeight = (int)(this.pillarRadius * 3.5 + this.f_19796_.m_188503_(5));
        if (this.pillarHeight > maxHeight) {
            this.pillarHeight = maxHeight;
        }

        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        double distance = 10.0 + this.f_19796_.m_188500_() * 15.0;
        double centerX = this.m_20185_() + Math.cos(angle) * distance;
        double centerZ = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos groundPos = findGroundBelow((int)centerX, (int)centerZ);
        if (groundPos == null) {
            this.resetObsidianPillarSkill();
            return;
        }

        this.pillarCenterPos = groundPos.m_7494_();
        generateConeBlockPositions();

        this.m_5496_(SoundEvents.f_11860_, 1.0f, 0.8f + this.f_19796_.m_188501_() * 0.4f);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 20; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * (pillarRadius * 2);
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * (pillarRadius * 2);
                serverLevel.m_8767_(
                        ParticleTypes.f_123760_,
                        this.pillarCenterPos.m_123341_() + offsetX,
                        this.pillarCenterPos.m_123342_() + 5,
                        this.pillarCenterPos.m_123343_() + offsetY,
                        3,
                        0,
                        0,
                        0,
                        0.1
                );
            }
        }
    }

    private void generateConeBlockPositions() {
        pendingBlocks.clear();
        for (int y = 0; y < this.pillarHeight; y++) {
            double currentHeightRatio = (double)y / this.pillarHeight;
            int currentLayerRadius = (int)(this.pillarRadius * (1.0 - currentHeightRatio * 0.8));
            if (currentLayerRadius < 1) currentLayerRadius = 1;

            for (int x = -currentLayerRadius; x <= currentLayerRadius; x++) {
                for (int z = -currentLayerRadius; z <= currentLayerRadius; z++) {
                    double distanceSq = x * x + z * z;
                    double maxDistanceSq = currentLayerRadius * currentLayerRadius;
                    if (distanceSq <= maxDistanceSq) {
                        pendingBlocks.add(this.pillarCenterPos.m_7918_(x, y, z));
                    }
                }
            }
        }

        Collections.shuffle(pendingBlocks);
    }

    private void updateObsidianPillarBuild() {
        if (!this.isBuildingObsidianPillar || this.m_9236_().f_46443_) return;

        this.pillarBuildTimer--;
        if (this.pillarBuildTimer <= 0) {
            this.pillarBuildTimer = PILLAR_BUILD_INTERVAL;
            placeNextLayer();
        }
    }

    private void placeNextLayer() {
        if (pendingBlocks.isEmpty() || this.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        int blocksToPlace = Math.min(20, pendingBlocks.size());

        for (int i = 0; i < blocksToPlace; i++) {
            BlockPos blockPos = pendingBlocks.remove(0);
            BlockState currentState = serverLevel.m_8055_(blockPos);
            boolean canReplace = canReplaceBlock(currentState);
            if (canReplace) {
                Block blockType = OBSIDIAN_PILLAR_BLOCKS[this.f_19796_.m_188503_(OBSIDIAN_PILLAR_BLOCKS.length)];
                serverLevel.m_46597_(blockPos, blockType.m_49966_());

                if (i % 5 == 0) {
                    serverLevel.m_8767_(
                            ParticleTypes.f_123755_,
                            blockPos.m_123341_() + 0.5,
                            blockPos.m_123342_() + 0.5,
                            blockPos.m_123343_() + 0.5,
                            2,
                            0.1, 0.1, 0.1,
                            0.02
                    );
                    serverLevel.m_8767_(
                            ParticleTypes.f_123809_,
                            blockPos.m_123341_() + 0.5,
                            blockPos.m_123342_() + 0.5,
                            blockPos.m_123343_() + 0.5,
                            1,
                            0,
                            0.1, 0,
                            0.05
                    );
                }

                if (i == 0 && blockPos.m_123342_() == this.pillarCenterPos.m_123342_() + 1) {
                    serverLevel.m_5594_(null, blockPos, SoundEvents.f_12447_,
                            SoundSource.BLOCKS, 0.8f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
                }
            }
            if (pendingBlocks.isEmpty()) {
                placeBedrockAndEndCrystal();
                break;
            }
        }
    }

    private void placeBedrockAndEndCrystal() {
        if (this.pillarCenterPos == null || this.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        BlockPos topPos = this.pillarCenterPos.m_6630_(this.pillarHeight - 1);
        BlockPos bedrockPos = topPos.m_7494_();

        serverLevel.m_46597_(bedrockPos, Blocks.f_50752_.m_49966_());

        BlockPos crystalPos = bedrockPos.m_7494_();
        for (int i = 0; i <= 2; i++) {
            BlockPos checkPos = crystalPos.m_6630_(i);
            if (!serverLevel.m_8055_(checkPos).m_60795_()) {
                serverLevel.m_46597_(checkPos, Blocks.f_50016_.m_49966_());
            }
        }

        EndCrystal endCrystal = new EndCrystal(EntityType.f_20564_, serverLevel);
        endCrystal.m_6034_(
                crystalPos.m_123341_() + 0.5,
                crystalPos.m_123342_() + 0.0,
                crystalPos.m_123343_() + 0.5
        );
        endCrystal.m_31056_(true);
        serverLevel.m_7967_(endCrystal);

        for (int i = 0; i < 50; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 3.0;
            double offsetY = this.f_19796_.m_188500_() * 4.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 3.0;
            serverLevel.m_8767_(
                    ParticleTypes.f_123810_,
                    crystalPos.m_123341_() + 0.5 + offsetX,
                    crystalPos.m_123342_() + offsetY,
                    crystalPos.m_123343_() + 0.5 + offsetZ,
                    1,
                    0, 0, 0,
                    0.1
            );

            if (i % 10 == 0) {
                serverLevel.m_8767_(
                        ParticleTypes.f_175830_,
                        crystalPos.m_123341_() + 0.5,
                        crystalPos.m_123342_() + 2.0,
                        crystalPos.m_123343_() + 0.5,
                        3,
                        0.2, 0.2, 0.2,
                        0.05
                );
            }
        }

        serverLevel.m_5594_(null, crystalPos, SoundEvents.f_11913_,
                SoundSource.BLOCKS, 0.5f, 1.0f);

        this.resetObsidianPillarSkill();
    }

    private boolean canReplaceBlock(BlockState state) {
        if (state.m_60795_()) return true;
        if (state.m_247087_()) return true;

        float hardness = state.m_60800_(this.m_9236_(), BlockPos.f_121853_);
        return hardness >= 0.0f && hardness <= 2.0f;
    }

    private void resetObsidianPillarSkill() {
        this.isBuildingObsidianPillar = false;
        this.pillarBuildTimer = 0;
        this.pillarCenterPos = null;
        this.pillarRadius = 0;
        this.pillarHeight = 0;
        this.currentBuildHeight = 0;
        this.pendingBlocks.clear();
    }

    private void checkAndCastSkills() {
        LivingEntity target = this.m_5448_();
        if (target == null) {
            if (this.potionStage != 0) {
                resetPotionSkill();
            }

            if (this.isFlying() && laserCooldown <= 0 && f_19796_.m_188500_() < LASER_CHANCE) {
                Player nearestPlayer = m_9236_().m_45930_(this, LASER_SEARCH_RADIUS);
                if (nearestPlayer != null) {
                    castLaserSkill(nearestPlayer);
                }
            }
            return;
        }


        if (this.isFlying() && laserCooldown <= 0 &&
                f_19796_.m_188500_() < LASER_CHANCE) {
            castLaserSkill(target);
        }

        if (this.isFlying() && this.fireballCooldown <= 0 &&
                this.f_19796_.m_188500_() < FIREBALL_CHANCE && this.fireballBurstCount <= 0) {
            castFireballSkill(target);
        }

        if (this.fireballBurstCount > 0) {
            if (this.fireballBurstDelay > 0) {
                this.fireballBurstDelay--;
            } else {
                this.fireballBurstCount--;
                if (this.fireballBurstCount > 0) {
                    castSingleFireball(target);
                    this.fireballBurstDelay = FIREBALL_BURST_DELAY_TICKS;
                }
            }
        }

        if (this.potionCooldown <= 0 && this.potionStage == 0 &&
                this.f_19796_.m_188500_() < 0.05) {
            castPotionSkill(target);
        }

        if (this.summonCooldown <= 0 && this.f_19796_.m_188500_() < 0.03) {
            castSummonSkill();
        }

        if (this.isCrawling() && this.resinCooldown <= 0 &&
                this.f_19796_.m_188500_() < RESIN_CHANCE) {
            castResinSkill(target);
        }
    }

    private void castLaserSkill(LivingEntity target) {
        this.laserCooldown = LASER_COOLDOWN;
        this.isCastingLaser = true;
        this.laserPreparationTime = LASER_PREPARATION_DURATION;

        this.laserCrystals.clear();
        this.crystalToTargetMap.clear();
        this.activeLasers.clear();

        AABB searchArea = new AABB(
                target.m_20185_() - LASER_SEARCH_RADIUS, target.m_20186_() - LASER_SEARCH_RADIUS, target.m_20189_() - LASER_SEARCH_RADIUS,
                target.m_20185_() + LASER_SEARCH_RADIUS, target.m_20186_() + LASER_SEARCH_RADIUS, target.m_20189_() + LASER_SEARCH_RADIUS
        );

        List<EndCrystal> nearbyCrystals = m_9236_().m_45976_(EndCrystal.class, searchArea);

        Collections.shuffle(nearbyCrystals);
        int crystalsToUse = Math.min(nearbyCrystals.size(), MAX_CRYSTALS_PER_LASER);

        for (int i = 0; i < crystalsToUse; i++) {
            EndCrystal crystal = nearbyCrystals.get(i);
            laserCrystals.add(crystal);
            crystalToTargetMap.put(crystal, target.m_20182_());
        }

        if (laserCrystals.isEmpty()) {
            endLaserSkill();
            return;
        }

        this.m_5496_(SoundEvents.f_11896_, 1.0f, 0.8f + this.f_19796_.m_188501_() * 0.4f);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (EndCrystal crystal : laserCrystals) {
                createLaserPreparationParticles(serverLevel, crystal);
            }
        }
    }

    private void createLaserPreparationParticles(ServerLevel level, EndCrystal crystal) {
        Vec3 crystalPos = crystal.m_20182_().m_82520_(0, 1.0, 0);

        for (int ring = 0; ring < 3; ring++) {
            double radius = 3.0 - ring * 1.0;
            int particleCount = 20;

            for (int i = 0; i < particleCount; i++) {
                double angle = 2 * Math.PI * i / particleCount;
                double x = crystalPos.f_82479_ + Math.cos(angle) * radius;
                double y = crystalPos.f_82480_ + Math.sin(angle) * 0.5;
                double z = crystalPos.f_82481_ + Math.sin(angle) * radius;

                Vec3 particlePos = new Vec3(x, y, z);
                Vec3 toCenter = crystalPos.m_82546_(particlePos).m_82541_();
                double speed = 0.05 + ring * 0.02;

                level.m_8767_(
                        ParticleTypes.f_123760_,
                        particlePos.f_82479_,
                        particlePos.f_82480_,
                        particlePos.f_82481_,
                        1,
                        toCenter.f_82479_ * speed,
                        toCenter.f_82480_ * speed,
                        toCenter.f_82481_ * speed,
                        0.1
                );
            }
        }


        for (int i = 0; i < 10; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetY = (f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;

            level.m_8767_(
                    ParticleTypes.f_123799_,
                    crystalPos.f_82479_ + offsetX,
                    crystalPos.f_82480_ + offsetY,
                    crystalPos.f_82481_ + offsetZ,
                    1,
                    0, 0, 0,
                    0.05
            );
        }
    }

    private void startLaserBeams() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            endLaserSkill();
            return;
        }

        for (EndCrystal crystal : laserCrystals) {
            if (crystal.m_6084_()) {
                LaserBeam laser = new LaserBeam(crystal, target);
                activeLasers.add(laser);
                this.m_5496_(SoundEvents.f_11894_, 1.0F, 1.5F);
            }
        }

        if (activeLasers.isEmpty()) {
            endLaserSkill();
            return;
        }
        laserDurationTimer = LASER_DURATION;
    }

    private void checkLaserCrystalHealth() {
        if (m_9236_().f_46443_) return;

        Iterator<LaserBeam> iterator = activeLasers.iterator();
        while (iterator.hasNext()) {
            LaserBeam laser = iterator.next();

            if (laser.isCrystalDestroyed()) {
                iterator.remove();

                if (m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(
                            ParticleTypes.f_123813_,
                            laser.crystal.m_20185_(),
                            laser.crystal.m_20186_(),
                            laser.crystal.m_20189_(),
                            10,
                            0.5, 0.5, 0.5,
                            0.1
                    );
                    serverLevel.m_5594_(null, laser.crystal.m_20183_(),
                            SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.0f);
                }
            } else {
                createLaserBeamParticles(laser);

                if (laser.updateAndCheckDamage(m_9236_(), this)) {
                    laser.applyDamageAlongPath(m_9236_(), this);
                }
            }
        }

        if (activeLasers.isEmpty()) {
            endLaserSkill();
        }
    }

    private void createLaserBeamParticles(LaserBeam laser) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            int particles = (int)(laser.length * 4);

            for (int i = 0; i < particles; i++) {
                double progress = (double)i / particles;
                Vec3 particlePos = laser.startPos.m_82549_(laser.direction.m_82490_(laser.length * progress));

                serverLevel.m_8767_(
                        ParticleTypes.f_123760_,
                        particlePos.f_82479_,
                        particlePos.f_82480_,
                        particlePos.f_82481_,
                        1,
                        0, 0, 0,
                        0.05
                );

                if (i % 5 == 0) {
                    double offsetX = (f_19796_.m_188500_() - 0.5) * 0.2;
                    double offsetY = (f_19796_.m_188500_() - 0.5) * 0.2;
                    double offsetZ = (f_19796_.m_188500_() - 0.5) * 0.2;

                    serverLevel.m_8767_(
                            ParticleTypes.f_123789_,
                            particlePos.f_82479_ + offsetX,
                            particlePos.f_82480_ + offsetY,
                            particlePos.f_82481_ + offsetZ,
                            1,
                            0, 0, 0,
                            0.03
                    );
                }
            }

            serverLevel.m_8767_(
                    ParticleTypes.f_123799_,
                    laser.startPos.f_82479_,
                    laser.startPos.f_82480_,
                    laser.startPos.f_82481_,
                    3,
                    0.2, 0.2, 0.2,
                    0.1
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    laser.endPos.f_82479_,
                    laser.endPos.f_82480_,
                    laser.endPos.f_82481_,
                    3,
                    0.2, 0.2, 0.2,
                    0.1
            );
        }
    }

    private void endLaserSkill() {
        this.isCastingLaser = false;
        this.laserPreparationTime = 0;
        this.laserDurationTimer = 0;
        this.activeLasers.clear();
        this.laserCrystals.clear();
        this.crystalToTargetMap.clear();

        if (!m_9236_().f_46443_) {
            this.m_5496_(SoundEvents.f_11738_, 1.0F, 1.0F);
        }
    }

    private void castResinSkill(LivingEntity target) {
        this.resinCooldown = RESIN_COOLDOWN;

        if (this.f_19796_.m_188500_() < CARPET_BOMB_CHANCE) {
            if (this.f_19796_.m_188500_() < FIREBALL_BOMB_CHANCE) {
                castFireballBomb(target);
            } else {
                castCarpetResinBomb(target);
            }
        } else {
            castOriginalResinSkill(target);
        }

        this.m_5496_(SoundEvents.f_12388_, 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
    }

    private void castOriginalResinSkill(LivingEntity target) {
        for (int i = 0; i < 4; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 3.0 + this.f_19796_.m_188500_() * 5.0;
            double heightOffset = (this.f_19796_.m_188500_() - 0.5) * 4.0;

            double startX = this.m_20185_() + Math.cos(angle) * distance;
            double startY = this.m_20186_() + 1.0 + heightOffset;
            double startZ = this.m_20189_() + Math.sin(angle) * distance;

            Vec3 startPos = new Vec3(startX, startY, startZ);
            Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0);
            Vec3 direction = targetPos.m_82546_(startPos).m_82541_();

            EntityType<?> resinType = EntityRegister.RESIN_ENTITY.get();
            ResinEntity resin = new ResinEntity((EntityType<? extends ThrowableProjectile>) resinType, m_9236_());
            resin.m_6034_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
            resin.m_5602_(this);

            double speed = 0.8 + this.f_19796_.m_188500_() * 0.4;
            resin.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, (float)speed, 1.0F);

            resin.setTarget(target);

            m_9236_().m_7967_(resin);
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 10; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetY = this.f_19796_.m_188500_() * 2.0;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                serverLevel.m_8767_(
                        ParticleTypes.f_123753_,
                        this.m_20185_() + offsetX,
                        this.m_20186_() + offsetY,
                        this.m_20189_() + offsetZ,
                        1,
                        0, 0, 0,
                        0.1
                );
            }
        }
    }

    private void castCarpetResinBomb(LivingEntity target) {
        Vec3 bombCenter = target.m_20182_();
        castResinRing(bombCenter, 3.0, 16, 20.0);
        this.m_9236_().m_7654_().m_6937_(new TickTask(
                this.m_9236_().m_7654_().m_129921_() + 10,
                () -> {
                    if (this.m_6084_() && target.m_6084_()) {
                        castResinRing(bombCenter, 2.0, 12, 15.0);
                    }
                }
        ));
        this.m_9236_().m_7654_().m_6937_(new TickTask(
                this.m_9236_().m_7654_().m_129921_() + 20,
                () -> {
                    if (this.m_6084_() && target.m_6084_()) {
                        castResinRing(bombCenter, 1.0, 8, 10.0);
                    }
                }
        ));
    }

    private void castFireballBomb(LivingEntity target) {
        Vec3 bombCenter = target.m_20182_();
        boolean useLargeFireballs = this.m_21223_() <= this.m_21233_() * 0.5f;
        castFireballRing(bombCenter, 5.0, 16, useLargeFireballs);

        this.m_9236_().m_7654_().m_6937_(new TickTask(
                this.m_9236_().m_7654_().m_129921_() + 5,
                () -> {
                    if (this.m_6084_() && target.m_6084_()) {
                        castFireballRing(bombCenter, 4.0, 12, useLargeFireballs);
                    }
                }
        ));

        this.m_9236_().m_7654_().m_6937_(new TickTask(
                this.m_9236_().m_7654_().m_129921_() + 10,
                () -> {
                    if (this.m_6084_() && target.m_6084_()) {
                        castFireballRing(bombCenter, 3.0, 8, useLargeFireballs);
                    }
                }
        ));
    }

    private void castResinRing(Vec3 center, double radius, int count, double startHeight) {
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + startHeight + this.f_19796_.m_188500_() * 5.0;

            EntityType<?> resinType = EntityRegister.RESIN_ENTITY.get();
            ResinEntity resin = new ResinEntity((EntityType<? extends ThrowableProjectile>) resinType, m_9236_());
            resin.m_6034_(x, y, z);
            resin.m_5602_(this);
            resin.m_6686_(0, -1.0, 0, 0.5F, 0.0F);
            m_9236_().m_7967_(resin);
        }
        this.m_5496_(SoundEvents.f_12032_, 1.0F, 0.5F + f_19796_.m_188501_() * 0.5f);
    }

    private void castFireballRing(Vec3 center, double radius, int count, boolean useLargeFireballs) {
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + 25.0;

            if (useLargeFireballs) {
                LargeFireball fireball = new LargeFireball(m_9236_(), this, 0, -1, 0, 1) {
                    @Override
                    public void m_8119_() {
                        super.m_8119_();
                        if (!m_9236_().f_46443_ && this.f_19797_ > 1) {
                            Vec3 motion = this.m_20184_();
                            this.m_20334_(motion.f_82479_, motion.f_82480_ - 0.05, motion.f_82481_);

                            if (this.m_20184_().f_82480_ > -1.5) {
                                this.m_20334_(motion.f_82479_, -1.5, motion.f_82481_);
                            }

                            if (this.f_19797_ % 3 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
                                serverLevel.m_8767_(
                                        ParticleTypes.f_123744_,
                                        this.m_20185_(),
                                        this.m_20186_(),
                                        this.m_20189_(),
                                        1,
                                        0.1, 0.1, 0.1,
                                        0.01
                                );
                            }
                        }
                    }

                    @Override
                    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
                        super.m_6686_(x, y, z, velocity, inaccuracy);
                        this.m_20334_(x * velocity, -1.5, z * velocity);
                    }
                };

                fireball.m_6034_(x, y, z);
                double speed = 0.8 + this.f_19796_.m_188500_() * 0.4;
                fireball.m_6686_(0, -1.0, 0, (float)speed, 0.0F);
                fireball.m_20334_(0, -2.0, 0);
                m_9236_().m_7967_(fireball);
            } else {
                SmallFireball fireball = new SmallFireball(EntityType.f_20527_, m_9236_()) {
                    @Override
                    public void m_8119_() {
                        super.m_8119_();

                        if (!m_9236_().f_46443_ && this.f_19797_ > 1) {
                            Vec3 motion = this.m_20184_();
                            this.m_20334_(motion.f_82479_, motion.f_82480_ - 0.05, motion.f_82481_);

                            if (this.m_20184_().f_82480_ > -1.5) {
                                this.m_20334_(motion.f_82479_, -1.5, motion.f_82481_);
                            }

                            if (this.f_19797_ % 3 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
                                serverLevel.m_8767_(
                                        ParticleTypes.f_123744_,
                                        this.m_20185_(),
                                        this.m_20186_(),
                                        this.m_20189_(),
                                        1,
                                        0.1, 0.1, 0.1,
                                        0.01
                                );
                            }
                        }
                    }

                    @Override
                    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
                        super.m_6686_(x, y, z, velocity, inaccuracy);
                        this.m_20334_(x * velocity, -1.5, z * velocity);
                    }
                };
                fireball.m_6034_(x, y, z);
                fireball.m_5602_(this);
                double speed = 0.8 + this.f_19796_.m_188500_() * 0.4;
                fireball.m_6686_(0, -1.0, 0, (float)speed, 0.0F);
                fireball.m_20334_(0, -2.0, 0);

                m_9236_().m_7967_(fireball);
            }

            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_123756_,
                        x, y, z,
                        3,
                        0.2, 0.2, 0.2,
                        0.05
                );
            }
        }

        if (useLargeFireballs) {
            this.m_5496_(SoundEvents.f_11923_, 1.5F, 0.6F + this.f_19796_.m_188501_() * 0.4F);
        } else {
            this.m_5496_(SoundEvents.f_11705_, 1.5F, 0.6F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    private void castFireballSkill(LivingEntity target) {
        this.fireballCooldown = FIREBALL_COOLDOWN;

        if (this.isFlying() && !this.isCrawling()) {
            this.fireballDiveAnimationTimer = FIREBALL_DIVE_ANIMATION_DURATION;
            this.setDiving(true);
        }

        if (this.f_19796_.m_188501_() < 0.2f) {
            this.fireballBurstCount = FIREBALL_BURST_COUNT;
            this.fireballBurstDelay = FIREBALL_BURST_DELAY_TICKS;
            this.fireballBurstCount--;
            castSingleFireball(target);
            this.m_5496_(SoundEvents.f_11705_, 1.0F, 1.0F);
        } else {
            castSingleFireball(target);
            this.m_5496_(SoundEvents.f_11705_, 1.0F, 1.0F);
        }
    }

    private void castSingleFireball(LivingEntity target) {
        double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
        double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.0;
        double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
        Vec3 targetPos = target.m_20182_().m_82520_(offsetX, offsetY, offsetZ);
        Vec3 direction = targetPos.m_82546_(this.m_20182_()).m_82541_();
        LargeFireball fireball = new LargeFireball(this.m_9236_(), this,
                direction.f_82479_, direction.f_82480_, direction.f_82481_, 1);
        fireball.m_6034_(this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_());

        this.m_9236_().m_7967_(fireball);
    }

    private void castPotionSkill(LivingEntity target) {
        if (this.potionStage != 0) {
            resetPotionSkill();
        }

        this.potionCooldown = POTION_COOLDOWN;
        this.potionStage = 1;

        double offsetX = (this.f_19796_.m_188500_() - 0.5) * 8.0;
        double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 8.0;
        double heightOffset = 5.0 + this.f_19796_.m_188500_() * 5.0;

        this.potionTargetPos = new BlockPos(
                Mth.m_14107_(target.m_20185_() + offsetX),
                Mth.m_14107_(target.m_20186_() + heightOffset),
                Mth.m_14107_(target.m_20189_() + offsetZ)
        );

        this.potionEffectTimer = 60;
        this.m_5496_(SoundEvents.f_11887_, 1.0F, 1.0F);
    }

    private void createPotionParticles(ServerLevel level, BlockPos pos) {
        int particleCount = 20;
        ParticleOptions particleType = ParticleTypes.f_123760_;

        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * i / particleCount;
            double radius = 2.0;
            double x = pos.m_123341_() + 0.5 + Math.cos(angle) * radius;
            double y = pos.m_123342_() + 1.0;
            double z = pos.m_123343_() + 0.5 + Math.sin(angle) * radius;

            Vec3 particlePos = new Vec3(x, y, z);
            Vec3 center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            Vec3 direction = center.m_82546_(particlePos).m_82541_().m_82490_(0.1);

            level.m_8767_(
                    particleType,
                    particlePos.f_82479_,
                    particlePos.f_82480_,
                    particlePos.f_82481_,
                    1,
                    direction.f_82479_,
                    direction.f_82480_,
                    direction.f_82481_,
                    0.1
            );
        }

        for (int i = 0; i < 10; i++) {
            double x = pos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 3.0;
            double z = pos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 3.0;
            double y = pos.m_123342_() + 2.0 + f_19796_.m_188500_() * 2.0;

            level.m_8767_(
                    ParticleTypes.f_123789_,
                    x, y, z,
                    1,
                    0, -0.1, 0,
                    0.05
            );
        }
    }

    private void throwMixedPotions() {
        if (this.potionTargetPos == null) return;

        LivingEntity target = this.m_5448_();
        if (target == null) {
            resetPotionSkill();
            return;
        }

        if (this.potionStage == 1) {
            throwRandomProjectiles(target, 3);
            throwLingeringPotions(target);
            checkAndApplyDarkness(target);
            prepareSecondStage(target);
            this.potionEffectTimer = 60;
        } else if (this.potionStage == 3) {
            throwRandomProjectiles(target, 1);

            if (!additionalPotionTargets.isEmpty()) {
                for (BlockPos extraPos : additionalPotionTargets) {
                    if (!extraPos.equals(this.potionTargetPos)) {
                        throwFromPosition(target, extraPos, 1);
                    }
                }
            }

            resetPotionSkill();
        } else if (this.potionStage == 2) {
            resetPotionSkill();
        }

        this.m_5496_(SoundEvents.f_12553_, 1.0F, 1.0F);
    }

    private void throwFromPosition(LivingEntity target, BlockPos pos, int count) {
        Vec3 throwPos = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);

        for (int i = 0; i < count; i++) {
            int choice = this.f_19796_.m_188503_(3);
            switch (choice) {
                case 0:
                    throwWeaknessPotion(target, throwPos);
                    break;
                case 1:
                    throwFireball(target, throwPos);
                    break;
                case 2:
                    throwResinProjectile(target, throwPos);
                    break;
            }
        }
    }

    private void resetPotionSkill() {
        this.potionTargetPos = null;
        this.additionalPotionTargets.clear();
        this.potionStage = 0;
        this.additionalPotionPreps = 0;
        this.potionEffectTimer = 0;
    }

    private void throwRandomProjectiles(LivingEntity target, int count) {
        Vec3 throwPos = new Vec3(this.potionTargetPos.m_123341_() + 0.5, this.potionTargetPos.m_123342_() + 1.0, this.potionTargetPos.m_123343_() + 0.5);

        for (int i = 0; i < count; i++) {
            int choice = this.f_19796_.m_188503_(3);
            switch (choice) {
                case 0:
                    throwWeaknessPotion(target, throwPos);
                    break;
                case 1:
                    throwFireball(target, throwPos);
                    break;
                case 2:
                    throwResinProjectile(target, throwPos);
                    break;
            }
        }
    }

    private void throwWeaknessPotion(LivingEntity target, Vec3 throwPos) {
        ItemStack potionStack = new ItemStack(Items.f_42736_);
        PotionUtils.m_43549_(potionStack, Potions.f_43593_);

        ThrownPotion potion = new ThrownPotion(m_9236_(), this);
        potion.m_37446_(potionStack);

        Vec3 targetPos = target.m_20182_();
        Vec3 direction = targetPos.m_82546_(throwPos).m_82541_();

        direction = direction.m_82520_(
                (this.f_19796_.m_188500_() - 0.5) * 0.2,
                (this.f_19796_.m_188500_() - 0.5) * 0.2,
                (this.f_19796_.m_188500_() - 0.5) * 0.2
        ).m_82541_();

        potion.m_146884_(throwPos);
        potion.m_20256_(direction.m_82490_(0.7));
        m_9236_().m_7967_(potion);
    }

    private void throwFireball(LivingEntity target, Vec3 throwPos) {
        SmallFireball fireball = new SmallFireball(EntityType.f_20527_, m_9236_()) {
            @Override
            public void m_8119_() {
                super.m_8119_();

                if (!this.m_9236_().f_46443_ && !this.m_20068_()) {
                    this.m_20256_(this.m_20184_().m_82520_(0, -0.04, 0));
                }
            }
        };

        fireball.m_6034_(throwPos.f_82479_, throwPos.f_82480_, throwPos.f_82481_);
        fireball.m_5602_(this);
        fireball.m_20242_(false);

        Vec3 targetPos = target.m_20182_();
        Vec3 direction = targetPos.m_82546_(throwPos).m_82541_();

        direction = direction.m_82520_(
                (this.f_19796_.m_188500_() - 0.5) * 0.1,
                (this.f_19796_.m_188500_() - 0.5) * 0.1,
                (this.f_19796_.m_188500_() - 0.5) * 0.1
        ).m_82541_();

        fireball.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.2F, 1.0F);
        m_9236_().m_7967_(fireball);
    }

    private void throwResinProjectile(LivingEntity target, Vec3 throwPos) {
        EntityType<?> resinType = EntityRegister.RESIN_ENTITY.get();
        ResinEntity resin = new ResinEntity((EntityType<? extends ThrowableProjectile>) resinType, m_9236_());
        resin.m_6034_(throwPos.f_82479_, throwPos.f_82480_, throwPos.f_82481_);
        resin.m_5602_(this);

        Vec3 targetPos = target.m_20182_();
        Vec3 direction = targetPos.m_82546_(throwPos).m_82541_();

        direction = direction.m_82520_(
                (this.f_19796_.m_188500_() - 0.5) * 0.2,
                (this.f_19796_.m_188500_() - 0.5) * 0.2,
                (this.f_19796_.m_188500_() - 0.5) * 0.2
        ).m_82541_();

        resin.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.7F, 1.0F);
        resin.setTarget(target);
        m_9236_().m_7967_(resin);
    }

    private void throwLingeringPotions(LivingEntity target) {
        Vec3 throwPos = new Vec3(this.potionTargetPos.m_123341_() + 0.5, this.potionTargetPos.m_123342_() + 1.0, this.potionTargetPos.m_123343_() + 0.5);

        throwLingeringPotion(throwPos, Potions.f_43616_, this.f_19796_.m_188500_() * Math.PI * 2);
        throwLingeringPotion(throwPos, Potions.f_43585_, this.f_19796_.m_188500_() * Math.PI * 2);
        throwLingeringPotion(throwPos, Potions.f_43594_, this.f_19796_.m_188500_() * Math.PI * 2);
    }

    private void throwLingeringPotion(Vec3 throwPos, Potion potionType, double directionAngle) {
        ItemStack potionStack = new ItemStack(Items.f_42739_);
        PotionUtils.m_43549_(potionStack, potionType);

        ThrownPotion potion = new ThrownPotion(m_9236_(), this);
        potion.m_37446_(potionStack);

        Vec3 direction = new Vec3(
                Math.cos(directionAngle),
                -0.5 + this.f_19796_.m_188500_() * 0.3,
                Math.sin(directionAngle)
        ).m_82541_();

        potion.m_146884_(throwPos);
        potion.m_20256_(direction.m_82490_(0.5 + this.f_19796_.m_188500_() * 0.3));
        m_9236_().m_7967_(potion);
    }

    private void checkAndApplyDarkness(LivingEntity target) {
        boolean hasSlow = target.m_21023_(MobEffects.f_19597_);
        boolean hasPoison = target.m_21023_(MobEffects.f_19614_);
        boolean hasWeakness = target.m_21023_(MobEffects.f_19613_);

        if (hasSlow || hasPoison || hasWeakness) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 300, 0, false, true, true));

            if (m_9236_() instanceof ServerLevel serverLevel) {
                for (int i = 0; i < 20; i++) {
                    double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
                    double offsetY = (f_19796_.m_188500_() - 0.5) * 2.0;
                    double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;

                    serverLevel.m_8767_(
                            ParticleTypes.f_235898_,
                            target.m_20185_() + offsetX,
                            target.m_20186_() + target.m_20206_() / 2 + offsetY,
                            target.m_20189_() + offsetZ,
                            1,
                            0, 0, 0,
                            0.1
                    );
                }

                serverLevel.m_5594_(null, target.m_20183_(),
                        SoundEvents.f_215750_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
    }

    private void prepareSecondStage(LivingEntity target) {
        for (int i = 0; i < 2; i++) {
            double angle = 2 * Math.PI * i / 2;
            double distance = 3.0 + f_19796_.m_188500_() * 2.0;
            double x = target.m_20185_() + Math.cos(angle) * distance;
            double z = target.m_20189_() + Math.sin(angle) * distance;
            double y = target.m_20186_() + 4.0 + f_19796_.m_188500_() * 2.0;

            BlockPos newTargetPos = BlockPos.m_274561_(x, y, z);
            additionalPotionTargets.add(newTargetPos);
            additionalPotionPreps++;
        }

        this.potionEffectTimer = 60;
        this.potionStage = 3;
        if (!additionalPotionTargets.isEmpty()) {
            this.potionTargetPos = additionalPotionTargets.get(0);
        }
    }

    private void castSummonSkill() {
        this.summonCooldown = SUMMON_COOLDOWN;

        double offsetX = (this.f_19796_.m_188500_() - 0.5) * 3.0;
        double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 3.0;

        Skeleton skeleton = new Skeleton(EntityType.f_20524_, m_9236_()) {
            @Override
            public void m_6710_(@Nullable LivingEntity target) {
                if (this.m_9236_().f_46443_) {
                    super.m_6710_(target);
                    return;
                }
                LivingEntity queenTarget = QueenEntity.this.m_5448_();
                if (target == null || target == queenTarget) {
                    super.m_6710_(target);
                }
            }

            @Override
            protected void m_8099_() {
                super.m_8099_();
                this.f_21346_.m_262460_(goal -> true);
                this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<Player>(
                        this, Player.class, 10, true, false,
                        entity -> {
                            LivingEntity queenTarget = QueenEntity.this.m_5448_();
                            return queenTarget != null && entity == queenTarget;
                        }
                ));

                this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                        this, LivingEntity.class, 10, true, false,
                        entity -> {
                            LivingEntity queenTarget = QueenEntity.this.m_5448_();
                            return queenTarget != null && entity == queenTarget && entity instanceof LivingEntity;
                        }
                ));
            }

            @Override
            public void m_6667_(DamageSource source) {
                super.m_6667_(source);

                if (!this.m_9236_().f_46443_ && QueenEntity.this != null && QueenEntity.this.m_6084_()) {
                    QueenEntity.this.increaseNeonAffinity(1.0);
                }
            }
        };

        skeleton.m_6034_(
                this.m_20185_() + offsetX,
                this.m_20186_(),
                this.m_20189_() + offsetZ
        );

        equipRandomHat(skeleton);

        skeleton.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        skeleton.m_7292_(new MobEffectInstance(MobEffects.f_19607_, Integer.MAX_VALUE, 0, false, false));

        skeleton.m_7292_(new MobEffectInstance(MobEffects.f_19616_, Integer.MAX_VALUE, 1, false, false));

        if (skeleton.m_21051_(Attributes.f_22276_) != null) {
            skeleton.m_21051_(Attributes.f_22276_).m_22100_(30.0);
        }
        skeleton.m_21153_(skeleton.m_21233_());

        LivingEntity queenTarget = this.m_5448_();
        if (queenTarget != null) {
            skeleton.m_6710_(queenTarget);
        }

        skeleton.f_21345_.m_148105_().removeIf(goal -> goal.m_26015_() instanceof RangedBowAttackGoal);

        if (skeleton.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double queenAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            skeleton.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(queenAffinity);
        }

        summonedSkeletons.add(skeleton.m_20148_());
        m_9236_().m_7967_(skeleton);
        this.m_5496_(SoundEvents.f_11868_, 1.0F, 1.0F);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    skeleton.m_20185_(),
                    skeleton.m_20186_() + 1.0,
                    skeleton.m_20189_(),
                    10,
                    0.5, 0.5, 0.5,
                    0.1
            );
        }
    }

    private void increaseNeonAffinity(double amount) {
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double currentAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(currentAffinity + amount);

            checkAndTriggerObsidianPillarImmediately();

            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_123810_,
                        this.m_20185_(),
                        this.m_20186_() + 2.0,
                        this.m_20189_(),
                        10,
                        0.5, 0.5, 0.5,
                        0.1
                );
            }

            this.m_5496_(SoundEvents.f_144243_, 0.5F, 1.0F);
        }
    }

    private void checkAndTriggerObsidianPillarImmediately() {
        if (this.obsidianPillarCooldown <= 0 &&
                this.f_19796_.m_188500_() < PILLAR_TRIGGER_CHANCE &&
                !this.isBuildingObsidianPillar &&
                this.isActivated() &&
                !this.isPlayingActivateAnimation() &&
                !this.isDying() &&
                !this.isTransforming()) {

            castObsidianPillarSkill();
        }
    }

    private void equipRandomHat(Skeleton skeleton) {
        Item hatItem = HAT_ITEMS[this.f_19796_.m_188503_(HAT_ITEMS.length)];
        ItemStack hatStack = new ItemStack(hatItem);

        if (hatItem == Items.f_42047_) {
            hatStack.m_41663_(Enchantments.f_44975_, 1);
        } else {
            if (this.f_19796_.m_188501_() < 0.6f) {
                int enchantmentLevel = 1;

                if (hatItem instanceof ArmorItem) {
                    ArmorItem armorItem = (ArmorItem) hatItem;
                    ArmorMaterials material = (ArmorMaterials) armorItem.m_40401_();

                    if (material == ArmorMaterials.IRON) {
                        enchantmentLevel = this.f_19796_.m_188503_(2) + 1;
                    } else if (material == ArmorMaterials.DIAMOND) {
                        enchantmentLevel = this.f_19796_.m_188503_(3) + 1;
                    } else if (material == ArmorMaterials.NETHERITE) {
                        enchantmentLevel = this.f_19796_.m_188503_(4) + 1;
                    }
                }

                if (f_19796_.m_188499_()) {
                    hatStack.m_41663_(Enchantments.f_44965_, enchantmentLevel);
                } else {
                    Enchantment[] armorEnchants = {
                            Enchantments.f_44968_,
                            Enchantments.f_44966_,
                            Enchantments.f_44969_,
                            Enchantments.f_44986_
                    };
                    Enchantment selectedEnchant = armorEnchants[f_19796_.m_188503_(armorEnchants.length)];
                    hatStack.m_41663_(selectedEnchant, enchantmentLevel);
                }
            }
        }

        skeleton.m_8061_(EquipmentSlot.HEAD, hatStack);
        skeleton.m_21409_(EquipmentSlot.HEAD, 1.0F);
    }

    private void createBeamParticles(ServerLevel level, EndCrystal crystal, Entity target) {
        Vec3 crystalPos = crystal.m_20182_().m_82520_(0, 1.0, 0);
        Vec3 targetPos = target.m_20182_().m_82520_(0, 1.0, 0);

        Vec3 direction = targetPos.m_82546_(crystalPos);
        double distance = direction.m_82553_();
        direction = direction.m_82541_();

        int particles = (int)(distance * 2);

        for (int i = 0; i < particles; i++) {
            double progress = (double)i / particles;
            Vec3 particlePos = crystalPos.m_82549_(direction.m_82490_(distance * progress));

            level.m_8767_(
                    ParticleTypes.f_123760_,
                    particlePos.f_82479_,
                    particlePos.f_82480_,
                    particlePos.f_82481_,
                    1,
                    0, 0, 0,
                    0.1
            );

            if (i % 5 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123789_,
                        particlePos.f_82479_ + (Math.random() - 0.5) * 0.2,
                        particlePos.f_82480_ + (Math.random() - 0.5) * 0.2,
                        particlePos.f_82481_ + (Math.random() - 0.5) * 0.2,
                        1,
                        0, 0, 0,
                        0.05
                );
            }
        }
    }

    private void updateCrystalBeams() {
        for (EndCrystal crystal : connectedCrystals) {
            crystal.m_31052_(null);
        }

        connectedCrystals.clear();

        AABB area = new AABB(
                this.m_20185_() - 50, this.m_20186_() - 50, this.m_20189_() - 50,
                this.m_20185_() + 50, this.m_20186_() + 50, this.m_20189_() + 50
        );

        List<EndCrystal> crystals = m_9236_().m_45976_(EndCrystal.class, area);

        for (EndCrystal crystal : crystals) {
            crystal.m_31052_(this.m_20183_());
            connectedCrystals.add(crystal);
        }
    }

    private void startDying() {
        boolean isInWater = this.m_20069_() || this.m_20072_();

        if (!isInWater && !this.m_20096_()) {
            BlockPos groundPos = findGroundBelow();
            if (groundPos == null) return;
            this.m_6034_(this.m_20185_(), groundPos.m_123342_() + 1.0, this.m_20189_());
            this.m_6853_(true);
        }

        clearSummonedSkeletons();

        setDying(true);
        dieAnimationTimer = DIE_ANIMATION_DURATION;

        this.m_21573_().m_26573_();
        this.m_20334_(0, 0, 0);
        this.m_6710_(null);
        this.f_21346_.m_262460_(goal -> true);
        this.f_21345_.m_262460_(goal -> true);
    }

    private void clearSummonedSkeletons() {
        if (!m_9236_().f_46443_) {
            for (UUID skeletonUUID : new ArrayList<>(summonedSkeletons)) {
                Entity entity = ((ServerLevel)this.m_9236_()).m_8791_(skeletonUUID);
                if (entity != null && entity.m_6084_()) {
                    entity.m_146870_();
                }
            }
        }
        summonedSkeletons.clear();
    }

    private void checkEndCrystals() {
        AABB area = new AABB(
                this.m_20185_() - 50, this.m_20186_() - 50, this.m_20189_() - 50,
                this.m_20185_() + 50, this.m_20186_() + 50, this.m_20189_() + 50
        );

        List<EndCrystal> crystals = m_9236_().m_45976_(EndCrystal.class, area);
        endCrystalCount = crystals.size();

        if (endCrystalCount > 0 && f_19797_ % 10 == 0) {
            for (EndCrystal crystal : crystals) {
                if (!m_9236_().f_46443_) {
                    ServerLevel serverLevel = (ServerLevel)this.m_9236_();
                    serverLevel.m_8767_(
                            ParticleTypes.f_123809_,
                            crystal.m_20185_(),
                            crystal.m_20186_() + 1.0,
                            crystal.m_20189_(),
                            5,
                            this.m_20185_() - crystal.m_20185_(),
                            this.m_20186_() - crystal.m_20186_(),
                            this.m_20189_() - crystal.m_20189_(),
                            0.5
                    );
                }
            }
        }
    }

    private void handleDieAnimationEnd() {
        setDying(false);
        if (endCrystalCount >= 2) {
            startTransforming();
        } else {
            grantKillQueenAdvancementToNearbyPlayers();
            this.f_20890_ = true;
            this.m_21226_();
            this.m_6668_(this.m_269291_().m_269264_());
            this.m_146870_();
        }
    }

    private void grantKillQueenAdvancementToNearbyPlayers() {
        if (m_9236_().f_46443_) return;

        AABB area = new AABB(
                this.m_20185_() - 32, this.m_20186_() - 32, this.m_20189_() - 32,
                this.m_20185_() + 32, this.m_20186_() + 32, this.m_20189_() + 32
        );

        List<Player> nearbyPlayers = m_9236_().m_45976_(Player.class, area);

        for (Player player : nearbyPlayers) {
            if (player instanceof ServerPlayer) {
                ServerPlayer serverPlayer = (ServerPlayer) player;
                grantAdvancement(serverPlayer, new ResourceLocation("lwwwwmod", "kill_queen"));
            }
        }
    }

    private void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        try {
            Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
            if (advancement != null) {
                AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
                if (!progress.m_8193_()) {
                    for (String criterion : progress.m_8219_()) {
                        player.m_8960_().m_135988_(advancement, criterion);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[QueenEntity] Failed to grant advancement '" + advancementId + "': " + e.getMessage());
        }
    }

    private void startTransforming() {
        setTransforming(true);
        transformAnimationTimer = TRANSFORM_ANIMATION_DURATION;

        playQueenSound(SoundInit.QUEEN_CHANGE.get(), 0.5F, 1.0F);

        this.m_20334_(0, 0, 0);
        this.f_21346_.m_262460_(goal -> true);
        this.f_21345_.m_262460_(goal -> true);

        if (!m_9236_().f_46443_) {
            updateCrystalBeams();
        }
    }

    private void handleTransformAnimationEnd() {
        setTransforming(false);
        grantKillQueenAdvancementToNearbyPlayers();

        List<Vec3> crystalPositions = new ArrayList<>();
        if (!m_9236_().f_46443_) {
            for (EndCrystal crystal : connectedCrystals) {
                crystalPositions.add(crystal.m_20182_());
                crystal.m_31052_(null);
            }
            ServerLevel serverLevel = (ServerLevel)this.m_9236_();
            LightningBolt lightning = new LightningBolt(EntityType.f_20465_, serverLevel);
            lightning.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            lightning.m_20874_(true);
            serverLevel.m_7967_(lightning);

            for (EndCrystal crystal : new ArrayList<>(connectedCrystals)) {
                LightningBolt crystalLightning = new LightningBolt(EntityType.f_20465_, serverLevel);
                crystalLightning.m_6034_(crystal.m_20185_(), crystal.m_20186_(), crystal.m_20189_());
                crystalLightning.m_20874_(true);
                serverLevel.m_7967_(crystalLightning);
                crystal.m_146870_();
            }
            connectedCrystals.clear();
        }

        clearSummonedSkeletons();

        if (!m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel)this.m_9236_();
            EntityType<?> phase2Type = EntityRegister.QUEEN_PHASE_2_ENTITY.get();
            if (phase2Type != null) {
                Entity newEntity = phase2Type.m_20615_(m_9236_());
                if (newEntity != null) {
                    newEntity.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                    newEntity.m_146922_(this.m_146908_());
                    newEntity.m_146926_(this.m_146909_());

                    if (newEntity instanceof LivingEntity) {
                        LivingEntity phase2Entity = (LivingEntity) newEntity;
                        phase2Entity.f_20883_ = this.f_20883_;
                        phase2Entity.f_20885_ = this.f_20885_;

                        double neonAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                        if (phase2Entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                            phase2Entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(neonAffinity);

                            for (int i = 0; i < 20; i++) {
                                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                                double offsetY = this.f_19796_.m_188500_() * 2.0;
                                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                                serverLevel.m_8767_(
                                        ParticleTypes.f_175830_,
                                        this.m_20185_() + offsetX,
                                        this.m_20186_() + offsetY,
                                        this.m_20189_() + offsetZ,
                                        1,
                                        0, 0, 0,
                                        0.1
                                );
                            }

                            serverLevel.m_5594_(null, this.m_20183_(),
                                    SoundEvents.f_12090_, SoundSource.HOSTILE, 0.5F, 1.0F);
                        }
                    }

                    serverLevel.m_7967_(newEntity);
                    for (Vec3 crystalPos : crystalPositions) {
                        spawnSporeAtPosition(serverLevel, crystalPos, newEntity);
                    }
                }
            }
        }
        this.m_146870_();
    }

    private void spawnSporeAtPosition(ServerLevel level, Vec3 position, Entity phase2Entity) {
        EntityType<?> sporeType = EntityRegister.SPORE_ENTITY.get();
        if (sporeType == null) {
            return;
        }
        SporeEntity spore = (SporeEntity) sporeType.m_20615_(level);
        if (spore != null) {
            spore.m_6034_(position.f_82479_ + 0.5, position.f_82480_ + 0.5, position.f_82481_ + 0.5);

            if (phase2Entity instanceof LivingEntity) {
                LivingEntity livingPhase2 = (LivingEntity)phase2Entity;
                spore.setSummoner(livingPhase2);
            }
            level.m_7967_(spore);
            for (int i = 0; i < 15; i++) {
                double offsetX = (f_19796_.m_188500_() - 0.5) * 1.0;
                double offsetY = f_19796_.m_188500_() * 1.5;
                double offsetZ = (f_19796_.m_188500_() - 0.5) * 1.0;
                level.m_8767_(
                        ParticleTypes.f_123760_,
                        position.f_82479_ + 0.5 + offsetX,
                        position.f_82480_ + 0.5 + offsetY,
                        position.f_82481_ + 0.5 + offsetZ,
                        1,
                        0, 0, 0,
                        0.1
                );
            }
        }
    }

    private void updateEntityRotation() {
        if (!m_9236_().f_46443_) {
            Vec3 motion = this.m_20184_();
            if (motion.m_165925_() > 0.0001) {
                float targetYaw = (float)(Math.atan2(motion.f_82481_, motion.f_82479_) * (180 / Math.PI)) - 90;
                float currentYaw = this.m_146908_();

                float deltaYaw = targetYaw - currentYaw;

                while (deltaYaw >= 180) {
                    deltaYaw -= 360;
                }
                while (deltaYaw < -180) {
                    deltaYaw += 360;
                }

                float maxRotation = 30.0f;
                if (Math.abs(deltaYaw) > maxRotation) {
                    targetYaw = currentYaw + (deltaYaw > 0 ? maxRotation : -maxRotation);
                }

                this.m_146922_(targetYaw);
                this.f_20883_ = targetYaw;
                this.f_20885_ = targetYaw;
            }
        }
    }

    private void startAttack() {
        this.setAttacking(true);
        this.attackAnimationTimer = ATTACK_ANIMATION_DURATION;
        this.attackCooldown = ATTACK_COOLDOWN;

        int attackVariant = this.f_19796_.m_188503_(4);
        this.setAttackVariant(attackVariant);
        this.attackDamageDelayTimer = 5;
        playAttackSound();

        if (this.m_9236_().f_46443_) {
            switch (attackVariant) {
                case 0:
                    triggerAnim("controller", "attack_2");
                    break;
                case 1:
                    triggerAnim("controller", "attack_2_2");
                    break;
                case 2:
                    triggerAnim("controller", "attack_2_3");
                    break;
                case 3:
                    triggerAnim("controller", "attack_2_4");
                    break;
            }
        }
    }

    private void performAttack() {
        Vec3 lookAngle = this.m_20154_();
        Vec3 centerPos = this.m_20182_().m_82549_(lookAngle.m_82490_(2.0));

        AABB directHitBox = new AABB(
                this.m_20185_() - 1.5, this.m_20186_() - 1.5, this.m_20189_() - 1.5,
                this.m_20185_() + 1.5, this.m_20186_() + 1.5, this.m_20189_() + 1.5
        );

        AABB pullHitBox = new AABB(
                centerPos.f_82479_ - 2.5, centerPos.f_82480_ - 2.5, centerPos.f_82481_ - 2.5,
                centerPos.f_82479_ + 2.5, centerPos.f_82480_ + 2.5, centerPos.f_82481_ + 2.5
        );

        List<LivingEntity> directHitEntities = this.m_9236_().m_6443_(LivingEntity.class, directHitBox,
                e -> e != this && !isSummonedSkeleton(e));

        List<LivingEntity> pullHitEntities = this.m_9236_().m_6443_(LivingEntity.class, pullHitBox,
                e -> e != this && !directHitEntities.contains(e) && !isSummonedSkeleton(e));

        for (LivingEntity entity : directHitEntities) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }

            float damage = 3.0F;
            if (entity.m_21023_(EffectInit.VOID_WHISPER.get())) {
                damage += 2.0F;
            }

            entity.m_6469_(this.m_269291_().m_269333_(this), damage);

            Vec3 knockbackDir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            entity.m_20334_(knockbackDir.f_82479_ * 0.3, 0.2, knockbackDir.f_82481_ * 0.3);

            if (entity instanceof Player) {
                ((Player) entity).f_19864_ = true;
            }

            if (this.f_19796_.m_188501_() < 0.1F) {
                if (!entity.m_21023_(EffectInit.VOID_WHISPER.get())) {
                    entity.m_7292_(new MobEffectInstance(EffectInit.VOID_WHISPER.get(), 200, 0, false, true, true));

                    if (this.m_9236_() instanceof ServerLevel serverLevel) {
                        for (int i = 0; i < 10; i++) {
                            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 0.5;
                            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 0.5;
                            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 0.5;
                            serverLevel.m_8767_(
                                    ParticleTypes.f_123745_,
                                    entity.m_20185_() + offsetX,
                                    entity.m_20186_() + entity.m_20206_() / 2 + offsetY,
                                    entity.m_20189_() + offsetZ,
                                    1,
                                    0, 0, 0,
                                    0.1
                            );
                        }

                        serverLevel.m_5594_(null, entity.m_20183_(),
                                SoundEvents.f_12404_, SoundSource.HOSTILE, 0.5F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
                    }
                } else {
                    MobEffectInstance existingEffect = entity.m_21124_(EffectInit.VOID_WHISPER.get());
                    if (existingEffect != null) {
                        entity.m_7292_(new MobEffectInstance(EffectInit.VOID_WHISPER.get(), 200, 0, false, true, true));
                    }
                }
            }
        }

        Vec3 pullTarget = this.m_20182_().m_82549_(lookAngle.m_82490_(1.0));
        for (LivingEntity entity : pullHitEntities) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }

            entity.m_6469_(this.m_269291_().m_269333_(this), 1.0F);
            Vec3 toTarget = pullTarget.m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.5);
            entity.m_20256_(toTarget);

            if (entity instanceof Player) {
                ((Player) entity).f_19864_ = true;
            }
        }
    }

    private boolean isSummonedSkeleton(LivingEntity entity) {
        return entity instanceof Skeleton && summonedSkeletons.contains(entity.m_20148_());
    }

    private void handleCrawlingBehavior() {
        LivingEntity target = this.m_5448_();

        if (target != null && !target.m_6084_()) {
            this.m_6710_(null);
            target = null;
        }

        if (!(this.m_21573_() instanceof GroundPathNavigation)) {
            this.f_21344_ = this.m_6037_(this.m_9236_());
        }

        if (target != null && !isAttacking()) {
            double distanceSq = this.m_20280_(target);
            double targetHeightDiff = target.m_20186_() - this.m_20186_();

            if (targetHeightDiff > 2.0) {
                if (this.takeOffCooldown <= 0 && this.crawlingTime >= TAKEOFF_COOLDOWN_DURATION) {
                    this.takeOff();
                }
                return;
            }

            if (distanceSq < 16.0) {
                boolean pathFound = this.m_21573_().m_5624_(target, 1.0);
                if (!pathFound) {
                    Vec3 toTarget = new Vec3(
                            target.m_20185_() - this.m_20185_(),
                            0,
                            target.m_20189_() - this.m_20189_()
                    ).m_82541_();

                    if (tryDirectMove(target, toTarget)) {
                        noMovementTicks = 0;
                    } else {
                        noMovementTicks++;
                        if (noMovementTicks > MAX_NO_MOVEMENT_TICKS) {
                            if (this.takeOffCooldown <= 0 && this.crawlingTime >= TAKEOFF_COOLDOWN_DURATION) {
                                this.takeOff();
                            }
                            return;
                        }
                    }
                } else {
                    noMovementTicks = 0;
                }

                this.m_21563_().m_24960_(target, 30.0F, 30.0F);

                if (attackCooldown <= 0 && distanceSq < 4.0) {
                    this.startAttack();
                }
            } else {
                if (crawlingPathFindCooldown <= 0) {
                    boolean pathFound = this.m_21573_().m_5624_(target, 1.0);
                    crawlingPathFindCooldown = CRAWLING_PATH_FIND_INTERVAL;

                    if (!pathFound) {
                        noMovementTicks++;
                        if (noMovementTicks > MAX_NO_MOVEMENT_TICKS) {
                            this.takeOff();
                            return;
                        }
                    } else {
                        noMovementTicks = 0;
                    }
                }
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
        } else {
            if (!this.isAttacking() && (this.m_21573_().m_26571_() || noMovementTicks > MAX_NO_MOVEMENT_TICKS)) {
                Vec3 randomPos = findRandomGroundPosition();
                if (randomPos != null) {
                    this.m_21573_().m_26519_(randomPos.f_82479_, randomPos.f_82480_, randomPos.f_82481_, 0.5);
                    noMovementTicks = 0;
                }
            }
        }
    }

    private boolean tryDirectMove(LivingEntity target, Vec3 toTarget) {
        Vec3 checkPos = this.m_20182_().m_82549_(toTarget.m_82490_(1.0));
        BlockPos frontPos = BlockPos.m_274446_(checkPos);

        AABB movedBoundingBox = this.m_20191_().m_82383_(toTarget.m_82490_(1.0));
        if (!this.m_9236_().m_45756_(this, movedBoundingBox)) {
            return tryStepOverObstacle(toTarget);
        }

        this.m_20334_(toTarget.f_82479_ * 0.15, this.m_20184_().f_82480_, toTarget.f_82481_ * 0.15);
        return true;
    }

    private boolean tryStepOverObstacle(Vec3 direction) {
        Vec3 frontPos = this.m_20182_().m_82549_(direction.m_82490_(0.7));
        BlockPos frontBlockPos = BlockPos.m_274446_(frontPos);

        BlockState frontState = this.m_9236_().m_8055_(frontBlockPos);
        VoxelShape frontShape = frontState.m_60812_(this.m_9236_(), frontBlockPos);

        if (!frontShape.m_83281_() && frontShape.m_83297_(Direction.Axis.Y) <= 1.0) {
            BlockPos abovePos = frontBlockPos.m_7494_();
            BlockState aboveState = this.m_9236_().m_8055_(abovePos);
            VoxelShape aboveShape = aboveState.m_60812_(this.m_9236_(), abovePos);

            if (aboveShape.m_83281_()) {
                Vec3 newPos = this.m_20182_().m_82549_(direction.m_82490_(0.7));
                this.m_6034_(newPos.f_82479_, abovePos.m_123342_() + 0.1, newPos.f_82481_);
                return true;
            }
        }

        return false;
    }

    private Vec3 findRandomGroundPosition() {
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        double distance = 5.0 + this.f_19796_.m_188500_() * 5.0;

        double x = this.m_20185_() + Math.cos(angle) * distance;
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos groundPos = findGroundBelow(Mth.m_14107_(x), Mth.m_14107_(z));
        if (groundPos != null) {
            return new Vec3(x, groundPos.m_123342_() + 1, z);
        }
        return null;
    }

    private void takeOff() {
        if (takeOffCooldown > 0) return;
        if (!isCrawling()) return;
        if (!this.m_20096_()) return;
        if (this.crawlingTime < TAKEOFF_COOLDOWN_DURATION) return;
        this.setCrawling(false);
        this.setFlying(true);
        this.takeOffCooldown = TAKEOFF_COOLDOWN_DURATION;
        this.forceDescending = false;
        this.m_21573_().m_26573_();
        this.crawlingTime = 0;

        this.m_20334_(this.m_20184_().f_82479_, 0.5, this.m_20184_().f_82481_);
    }

    private void validateState() {
        if (this.isFlying() && this.isCrawling()) {
            if (this.m_20096_()) {
                this.setFlying(false);
            } else {
                this.setCrawling(false);
            }
        }
    }

    private void startLanding() {
        this.setLanding(true);
        this.landingTimer = MAX_LANDING_TIME;
        this.landingPos = findSuitableLandingPos();

        if (this.landingPos == null) {
            cancelLanding();
        }
    }

    private BlockPos findSuitableLandingPos() {
        BlockPos currentPos = new BlockPos(
                Mth.m_14107_(this.m_20185_()),
                Mth.m_14107_(this.m_20186_()),
                Mth.m_14107_(this.m_20189_())
        );
        for (int i = 0; i < 10; i++) {
            BlockPos checkPos = currentPos.m_6625_(i);
            if (isSuitableLandingSpot(checkPos)) {
                return checkPos.m_7494_();
            }
        }
        return null;
    }

    private boolean isSuitableLandingSpot(BlockPos pos) {
        if (!canStandOn(pos)) return false;
        BlockPos above1 = pos.m_7494_();
        BlockPos above2 = pos.m_6630_(2);
        return isPositionClear(above1) && isPositionClear(above2);
    }

    private boolean isPositionClear(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        VoxelShape collisionShape = state.m_60812_(this.m_9236_(), pos);
        return collisionShape.m_83281_();
    }

    private void cancelLanding() {
        this.setLanding(false);
        this.landingTimer = 0;
        this.landingPos = null;
    }

    private void handleLandingBehavior() {
        if (landingPos == null) {
            cancelLanding();
            return;
        }
        Vec3 toLanding = new Vec3(
                landingPos.m_123341_() + 0.5 - this.m_20185_(),
                landingPos.m_123342_() - this.m_20186_(),
                landingPos.m_123343_() + 0.5 - this.m_20189_()
        );
        double distance = toLanding.m_82553_();
        if (distance < 0.5 || this.m_20096_()) {
            completeLanding();
            return;
        }
        if (landingTimer <= 0) {
            completeLanding();
            return;
        }
        Vec3 direction = toLanding.m_82541_();
        this.m_20256_(direction.m_82490_(0.2));
        if (this.m_20186_() - landingPos.m_123342_() > 3.0) {
            Vec3 currentMotion = this.m_20184_();
            this.m_20334_(currentMotion.f_82479_, Math.min(currentMotion.f_82480_, -0.2), currentMotion.f_82481_);
        } else {
            Vec3 currentMotion = this.m_20184_();
            this.m_20334_(currentMotion.f_82479_, Math.max(currentMotion.f_82480_, -0.1), currentMotion.f_82481_);
        }
    }

    private void completeLanding() {
        if (!this.m_20096_()) {
            this.m_20334_(0, -0.1, 0);
            return;
        }

        if (this.isFlying()) {
            this.setFlying(false);
            this.setCrawling(true);
            this.takeOffCooldown = 0;
        }

        this.setLanding(false);
        this.forceDescending = false;

        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.5);
        }
    }

    private void handleFlyingBehavior() {
        LivingEntity target = this.m_5448_();
        if (target != null && !target.m_6084_()) {
            this.m_6710_(null);
            target = null;
            this.preparingDive = false;
            this.setDiving(false);
            this.postDiveAscent = false;
        }

        if (this.fireballDiveAnimationTimer > 0) {
            this.m_20256_(this.m_20184_().m_82490_(0.8));
            return;
        }

        // 如果正在俯冲，重置连续飞行时间
        if (this.isDiving() || this.preparingDive) {
            this.continuousFlyingTime = 0;
            this.forceDescending = false;
        }

        if (this.forceDescending) {
            if (this.m_20096_()) {
                this.forceDescending = false;
                this.setFlying(false);
                this.setCrawling(true);
                this.takeOffCooldown = 0;
            } else {
                this.m_20334_(this.m_20184_().f_82479_, -0.3, this.m_20184_().f_82481_);
            }
        }

        if (!this.isDiving() && !this.preparingDive && !this.postDiveAscent) {
            this.setDiving(false);
        }

        if (this.heightAdjustCooldown <= 0) {
            BlockPos groundBelow = findGroundBelow();
            if (groundBelow != null) {
                double currentHeight = this.m_20186_() - groundBelow.m_123342_();
                double heightDiff = Math.abs(currentHeight - preferredHeight);
                if (heightDiff > 2.5) {
                    adjustFlightHeight();
                }
            }
            this.heightAdjustCooldown = 40;
        }

        if (this.postDiveAscent) {
            this.m_20334_(this.m_20184_().f_82479_, 0.6, this.m_20184_().f_82481_);
            return;
        }

        BlockPos groundBelow = findGroundBelow();
        if (groundBelow != null && this.m_20186_() - groundBelow.m_123342_() > 19.5) {
            this.m_20334_(this.m_20184_().f_82479_, -0.2, this.m_20184_().f_82481_);
            return;
        }

        if (this.isDiving() && diveTargetPoint != null) {
            Vec3 toTarget = new Vec3(
                    diveTargetPoint.f_82479_ - this.m_20185_(),
                    diveTargetPoint.f_82480_ - this.m_20186_(),
                    diveTargetPoint.f_82481_ - this.m_20189_()
            );
            double distanceToTarget = toTarget.m_82553_();
            if (distanceToTarget < 1.0 || this.m_20186_() <= diveTargetPoint.f_82480_ || this.m_20096_()) {
                this.setDiving(false);
                groundBelow = findGroundBelow();
                if (groundBelow != null) {
                    double heightAboveGround = this.m_20186_() - groundBelow.m_123342_();
                    if (heightAboveGround < 3.0 || this.m_20096_()) {
                        if (this.isFlying()) {
                            this.setFlying(false);
                            this.setCrawling(true);
                            this.forceDescending = false;
                            this.takeOffCooldown = 0;

                            if (!this.m_20096_()) {
                                this.m_20334_(this.m_20184_().f_82479_, -0.3, this.m_20184_().f_82481_);
                            }
                        }
                    }
                }
                if (this.isFlying()) {
                    this.forceDescending = true;
                }
                this.diveCooldown = 40;
            } else {
                Vec3 direction = toTarget.m_82541_();
                this.m_20256_(direction.m_82490_(1.2));
            }
            return;
        }

        if (target == null) {
            BlockPos currentGround = findGroundBelow();
            if (currentGround != null && this.m_20186_() - currentGround.m_123342_() > 9.5) {
                this.m_20334_(this.m_20184_().f_82479_, -0.15, this.m_20184_().f_82481_);
                return;
            }
        }

        if (target != null) {
            double distToTarget = this.m_20280_(target);

            if (distToTarget < 4.0) {
                this.m_20256_(this.m_20184_().m_82520_(0, 0.5, 0));
                this.diveCooldown = 40;
                this.preparingDive = false;
            }
            else if (distToTarget < 100 && this.diveCooldown <= 0 && !this.preparingDive && !this.isDiving() && !this.postDiveAscent) {
                this.preparingDive = true;
                this.divePreparationTime = DIVE_PREPARATION_DURATION;

                Vec3 targetLook = target.m_20154_();
                this.diveTargetPoint = target.m_20182_().m_82520_(targetLook.f_82479_ * 3.0, 0, targetLook.f_82481_ * 3.0);

                this.orbitPos = BlockPos.m_274561_(target.m_20185_(), target.m_20186_() + 10, target.m_20189_());
            }
            else if (this.preparingDive) {
                if (this.orbitPos != null) {
                    Vec3 toOrbit = new Vec3(
                            this.orbitPos.m_123341_() - this.m_20185_(),
                            this.orbitPos.m_123342_() - this.m_20186_(),
                            this.orbitPos.m_123343_() - this.m_20189_()
                    );
                    if (toOrbit.m_82553_() > 2.0) {
                        Vec3 direction = toOrbit.m_82541_();
                        this.m_20256_(direction.m_82490_(0.5));
                    } else if (this.diveTargetPoint != null) {
                        Vec3 currentPos = this.m_20182_();
                        Vec3 lookDir = new Vec3(
                                this.diveTargetPoint.f_82479_ - currentPos.f_82479_,
                                this.diveTargetPoint.f_82480_ - currentPos.f_82480_,
                                this.diveTargetPoint.f_82481_ - currentPos.f_82481_
                        ).m_82541_();

                        float targetYaw = (float)(Mth.m_14136_(lookDir.f_82481_, lookDir.f_82479_) * (180 / Math.PI)) - 90;
                        this.m_146922_(targetYaw);
                        this.f_20883_ = targetYaw;
                        this.f_20885_ = targetYaw;
                        this.m_20334_(0, 0, 0);
                    }
                }
            }
            else if (this.isDiving()) {
                if (this.diveTargetPoint != null) {
                    Vec3 toTarget = new Vec3(
                            this.diveTargetPoint.f_82479_ - this.m_20185_(),
                            this.diveTargetPoint.f_82480_ - this.m_20186_(),
                            this.diveTargetPoint.f_82481_ - this.m_20189_()
                    );
                    double distanceToTarget = toTarget.m_82553_();

                    if (distanceToTarget < 1.0 || this.m_20186_() <= diveTargetPoint.f_82480_) {
                        this.setDiving(false);
                        this.postDiveAscent = true;
                        this.postDiveAscentDuration = 30;
                        this.diveCooldown = 40;
                    } else {
                        Vec3 direction = toTarget.m_82541_();
                        this.m_20256_(direction.m_82490_(1.2));
                    }
                } else {
                    this.setDiving(false);
                }
            }
            else {
                if (this.orbitDirectionChangeCooldown <= 0) {
                    if (this.f_19796_.m_188501_() < 0.3f) {
                        this.orbitRadius = 3.0 + this.f_19796_.m_188500_() * 2.0;
                        this.orbitHeight = 4.0 + this.f_19796_.m_188500_();
                    }
                    this.orbitDirectionChangeCooldown = ORBIT_DIRECTION_CHANGE_INTERVAL;
                }

                this.orbitAngle += 0.05;
                if (this.orbitAngle > 2 * Math.PI) {
                    this.orbitAngle -= 2 * Math.PI;
                }

                double centerX = target.m_20185_();
                double centerY = target.m_20186_() + this.orbitHeight;
                double centerZ = target.m_20189_();

                double targetX = centerX + Math.cos(this.orbitAngle) * this.orbitRadius;
                double targetZ = centerZ + Math.sin(this.orbitAngle) * this.orbitRadius;

                Vec3 toOrbit = new Vec3(targetX - this.m_20185_(), centerY - this.m_20186_(), targetZ - this.m_20189_());
                double distance = toOrbit.m_82553_();

                if (distance > 0.1) {
                    Vec3 direction = toOrbit.m_82541_();
                    Vec3 desiredMotion = direction.m_82490_(0.3);
                    Vec3 currentMotion = this.m_20184_();
                    Vec3 newMotion = currentMotion.m_82549_(desiredMotion.m_82546_(currentMotion).m_82490_(SMOOTH_FACTOR));
                    this.m_20256_(newMotion);
                }
            }
        }
        else {
            if ((this.orbitPos == null || this.m_20275_(this.orbitPos.m_123341_(), this.orbitPos.m_123342_(), this.orbitPos.m_123343_()) < 4.0) &&
                    this.orbitUpdateCooldown <= 0) {

                double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 10.0;
                double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 10.0;

                BlockPos ground = findGroundBelow((int)x, (int)z);
                if (ground != null) {
                    double targetHeight = preferredHeight + (this.f_19796_.m_188500_() * 4.0 - 2.0);

                    if (this.m_20186_() - ground.m_123342_() > 12.5) {
                        targetHeight = 1.5 + this.f_19796_.m_188500_() * 2.0;
                    }

                    double y = ground.m_123342_() + Math.min(targetHeight, 9.5);
                    this.orbitPos = new BlockPos((int)x, (int)y, (int)z);
                } else {
                    double maxY = this.m_20186_() + 5.0;
                    double minY = Math.max(0.0, this.m_20186_() - 5.0);
                    double y = Mth.m_14008_(this.m_20186_() + (this.f_19796_.m_188500_() - 0.5) * 5.0, minY, maxY);
                    this.orbitPos = new BlockPos((int)x, (int)y, (int)z);
                }
                this.orbitUpdateCooldown = ORBIT_UPDATE_INTERVAL;
            }

            if (this.orbitPos != null) {
                Vec3 toOrbit = new Vec3(
                        this.orbitPos.m_123341_() - this.m_20185_(),
                        this.orbitPos.m_123342_() - this.m_20186_(),
                        this.orbitPos.m_123343_() - this.m_20189_()
                );

                if (toOrbit.m_82553_() > 0.1) {
                    Vec3 direction = toOrbit.m_82541_();
                    Vec3 desiredMotion = direction.m_82490_(0.2);
                    Vec3 currentMotion = this.m_20184_();
                    Vec3 newMotion = currentMotion.m_82549_(desiredMotion.m_82546_(currentMotion).m_82490_(SMOOTH_FACTOR));

                    double maxVerticalSpeed = 0.15;
                    if (Math.abs(newMotion.f_82480_) > maxVerticalSpeed) {
                        newMotion = new Vec3(newMotion.f_82479_, Math.signum(newMotion.f_82480_) * maxVerticalSpeed, newMotion.f_82481_);
                    }

                    this.m_20256_(newMotion);
                }
            }
        }
    }

    private void adjustFlightHeight() {
        if (isDiving() || postDiveAscent || preparingDive || forceDescending) {
            return;
        }
        BlockPos groundPos = findGroundBelow();
        if (groundPos == null) return;
        double groundY = groundPos.m_123342_();
        double currentHeight = this.m_20186_() - groundY;

        if (currentHeight > 9.5) {
            this.m_20334_(this.m_20184_().f_82479_, -0.3, this.m_20184_().f_82481_);
            this.setFalling(true);
            this.setRising(false);
        } else if (currentHeight > 5.5) {
            this.m_20334_(this.m_20184_().f_82479_, -0.1, this.m_20184_().f_82481_);
            if (this.m_20184_().f_82480_ < -VERTICAL_ANIMATION_THRESHOLD) {
                this.setFalling(true);
                this.setRising(false);
            } else {
                this.setFalling(false);
                this.setRising(false);
            }
        } else if (currentHeight < 3.5) {
            this.m_20334_(this.m_20184_().f_82479_, 0.1, this.m_20184_().f_82481_);
            if (this.m_20184_().f_82480_ > VERTICAL_ANIMATION_THRESHOLD) {
                this.setRising(true);
                this.setFalling(false);
            } else {
                this.setFalling(false);
                this.setRising(false);
            }
        } else {
            this.setFalling(false);
            this.setRising(false);
        }
    }

    private void startDive() {
        if (this.diveTargetPoint == null) {
            this.preparingDive = false;
            return;
        }
        this.setDiving(true);
        this.preparingDive = false;


        playQueenSound(SoundInit.QUEEN_SWOOP.get(), 0.6F, 0.8F + this.f_19796_.m_188501_() * 0.3F);

        this.forceDescending = false;

        this.continuousFlyingTime = 0;

        Vec3 currentPos = this.m_20182_();
        Vec3 direction = new Vec3(
                this.diveTargetPoint.f_82479_ - currentPos.f_82479_,
                this.diveTargetPoint.f_82480_ - currentPos.f_82480_,
                this.diveTargetPoint.f_82481_ - currentPos.f_82481_
        ).m_82541_();
        this.m_20256_(direction.m_82490_(1.2));
    }

    private boolean canStandOn(BlockPos pos) {
        if (pos.m_123342_() < this.m_9236_().m_141937_()) {
            return false;
        }
        BlockState state = this.m_9236_().m_8055_(pos);
        VoxelShape collisionShape = state.m_60812_(this.m_9236_(), pos);
        if (collisionShape.m_83281_()) {
            return false;
        }
        double topY = collisionShape.m_83297_(Direction.Axis.Y);
        return topY >= 0.9 || state.m_60783_(this.m_9236_(), pos, Direction.UP);
    }

    private BlockPos findGroundBelow() {
        return findGroundBelow(Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20189_()));
    }

    private BlockPos findGroundBelow(int x, int z) {
        int startY = Mth.m_14107_(this.m_20186_());
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos(x, startY, z);
        int searchRange = 30;
        int upwardSearch = 5;
        int downwardSearch = 25;
        for (int i = 0; i < upwardSearch && checkPos.m_123342_() < this.m_9236_().m_151558_() - 1; i++) {
            if (canStandOn(checkPos)) {
                return checkPos.m_7949_();
            }
            checkPos.m_122184_(0, 1, 0);
        }
        checkPos.m_122178_(x, startY, z);
        for (int i = 0; i < downwardSearch && checkPos.m_123342_() > this.m_9236_().m_141937_() + 1; i++) {
            if (canStandOn(checkPos)) {
                return checkPos.m_7949_();
            }
            checkPos.m_122184_(0, -1, 0);
        }
        checkPos.m_122178_(x, startY - 1, z);
        while (checkPos.m_123342_() > this.m_9236_().m_141937_()) {
            if (canStandOn(checkPos)) {
                return checkPos.m_7949_();
            }
            checkPos.m_122184_(0, -1, 0);
        }
        return null;
    }

    private void detectNearbyActivities() {
        AABB detectionArea = new AABB(
                this.m_20185_() - 10, this.m_20186_() - 10, this.m_20189_() - 10,
                this.m_20185_() + 10, this.m_20186_() + 10, this.m_20189_() + 10
        );
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, detectionArea)) {
            if (entity == this) continue;
            if (this.attackEventCooldown == 0 &&
                    entity.m_21188_() != null && entity.m_21188_() != this &&
                    entity.f_19797_ > this.lastProcessedAttackTimestamp &&
                    entity.m_21188_() == targetEntity) {
                this.hateCounter += 15;
                this.attackEventCooldown = 20;
                this.lastProcessedAttackTimestamp = entity.f_19797_;
            }
            if (this.collisionCooldown == 0 &&
                    this.m_20191_().m_82381_(entity.m_20191_())) {
                this.hateCounter += 20;
                this.targetEntity = entity;
                this.collisionCooldown = 100;
            }
            if (this.hurtEventCooldown == 0 &&
                    entity.m_21214_() == this &&
                    entity.f_19797_ > this.lastProcessedHurtTimestamp) {
                this.hateCounter += 50;
                this.targetEntity = entity;
                this.hurtEventCooldown = 20;
                this.lastProcessedHurtTimestamp = entity.f_19797_;
            }
            if (this.hateCounter > 100) {
                this.hateCounter = 100;
            }
        }
    }

    private void activate() {
        this.setActivated(true);
        this.persistentActivated = true;

        playQueenSound(SoundInit.QUEEN_SPAWN.get(), 0.5F, 0.9F);

        this.setPlayingActivateAnimation(true);
        this.activateAnimationTimer = 40;
        this.setFlying(false);
        this.setCrawling(false);
        this.m_21573_().m_26573_();
        this.m_20334_(0, 0, 0);
        this.hateCounter = 0;
        this.lastProcessedHurtTimestamp = 0;
        this.lastProcessedAttackTimestamp = 0;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        endLaserSkill();

        if (!m_9236_().f_46443_) {
            for (EndCrystal crystal : connectedCrystals) {
                crystal.m_31052_(null);
            }
            connectedCrystals.clear();
        }

        clearSummonedSkeletons();
        super.m_142687_(reason);
    }

    @Override
    public boolean m_7341_(Entity entity) {
        return false;
    }

    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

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

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        this.m_7311_(0);
    }

    @Override
    public int m_20094_() {
        return 0;
    }

    @Override
    @Nullable
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return null;
    }

    @Override
    public boolean m_147207_(MobEffectInstance effectInstance, @Nullable Entity entity) {
        if (effectInstance != null) {
            if (effectInstance.m_19544_() == MobEffects.f_19614_ ||
                    effectInstance.m_19544_() == MobEffects.f_19613_ ||
                    effectInstance.m_19544_() == MobEffects.f_19597_) {
                return false;
            }
        }
        return super.m_147207_(effectInstance, entity);
    }

    public boolean isActivated() {
        return this.f_19804_.m_135370_(DATA_IS_ACTIVATED);
    }

    public void setActivated(boolean activated) {
        this.f_19804_.m_135381_(DATA_IS_ACTIVATED, activated);
    }

    public boolean isPlayingActivateAnimation() {
        return this.f_19804_.m_135370_(DATA_IS_PLAYING_ACTIVATE_ANIMATION);
    }

    public void setPlayingActivateAnimation(boolean playing) {
        this.f_19804_.m_135381_(DATA_IS_PLAYING_ACTIVATE_ANIMATION, playing);
    }
}
