/*
 * Runs an amphibious monster that switches between timed land and water phases, holds itself just
 * below the water surface, dives away when hit in water, draws zero-affinity mobs onto itself,
 * heals nearby entities whose neon affinity is at least 1, and at growth level 3 may turn into a
 * NeonPainterEntity. Four synced values (diving flag, dive time, growth level, no-affinity flag)
 * are shared with the client for the GeckoLib predicates. Many plain counters are decremented at
 * the top of m_8119_ and read by the hurt handler, the travel override m_7023_ and the nested
 * navigation class. Each server tick first reconciles the no-affinity flag with the NEON_AFFINITY
 * attribute; in that state combat goals replace attraction and water behaviour and hits are
 * reflected. The hurt override chooses between reflection, removal with an effect on the attacker,
 * and starting a dive, and growth level plus flag round-trip through NBT.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.config.NeonInteractionConfig;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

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
 * Extends Monster and implements GeoEntity, so GeckoLib calls registerControllers and
 * getAnimatableInstanceCache on it.
 */
public class NeonLetterEntity extends Monster implements GeoEntity {
    /**
     * Built once per instance; getAnimatableInstanceCache returns this same object so GeckoLib
     * keeps animation state per entity.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Synced data
    private static final EntityDataAccessor<Boolean> DATA_IS_DIVING =
            SynchedEntityData.m_135353_(NeonLetterEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Counts ticks of the current dive: incremented on each sinking tick and set back to 0
     * wherever a dive ends, so it restarts with every dive.
     */
    private static final EntityDataAccessor<Integer> DATA_DIVE_TIME =
            SynchedEntityData.m_135353_(NeonLetterEntity.class, EntityDataSerializers.f_135028_);

    // Growth level (0 while the entity has no neon affinity)
    private static final EntityDataAccessor<Integer> DATA_GROWTH_LEVEL =
            SynchedEntityData.m_135353_(NeonLetterEntity.class, EntityDataSerializers.f_135028_);

    /**
     * When true the entity holds growth level 0, uses the combat goals, skips attraction, surface
     * and seeking logic, and reflects incoming damage; checkAndUpdateAffinityState and the NBT
     * loader set it.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_NO_AFFINITY =
            SynchedEntityData.m_135353_(NeonLetterEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Game time of the last hit that took the normal hurt path; a dive lasts until more than
     * DIVE_DURATION ticks have passed, e.g. a hit at time 1000 ends the dive on the first tick at
     * time 1401 or later.
     */
    private long lastHurtTime = 0;
    private static final long DIVE_DURATION = 400; // ticks

    /**
     * Ticks left before another jump out of the water; both jump paths set it to 20, and the
     * nested navigation class reads it directly.
     */
    private int jumpCooldown = 0;

    private int sinkEffectTimer = 0;
    private static final int SINK_EFFECT_DURATION = 10;

    // Land/water activity switching
    private int waterActivityTimer = 0;
    /**
     * Each counter counts consecutive ticks in its medium; updateActivityTimers zeroes the other
     * one, so only an unbroken stay reaches its threshold.
     */
    private int landActivityTimer = 0;
    /**
     * Thresholds rolled by resetActivityTimers: reaching targetWaterActivityTime in water starts a
     * land search, reaching targetLandActivityTime on land starts a water search.
     */
    private int targetWaterActivityTime = 0;
    private int targetLandActivityTime = 0;
    /**
     * Set in pairs by startSeekingLand and startSeekingWater so at most one is true; arrival, a
     * failed search, a hit or a land-to-water transition clears them.
     */
    private boolean isSeekingLand = false;
    private boolean isSeekingWater = false;
    /**
     * Block picked by findRandomLandPosition or findRandomWaterPosition; checkTargetReached and
     * the stuck check use it, and it is null while no target is held.
     */
    private BlockPos activityTarget = null;

    // Attraction of zero-affinity mobs
    private int attractionCooldown = 0;
    /**
     * The cooldown is set to 200 after a run and counted down to 0 before the next, so runs fall
     * 201 ticks apart.
     */
    private static final int ATTRACTION_INTERVAL = 200;
    /**
     * The search box is grown by 12 blocks on every side, and isValidAttractionTarget compares
     * squared distance against 144.
     */
    private static final double ATTRACTION_RANGE = 12.0;
    /**
     * Cap on mobs attracted in a single run; attractedMobs itself can hold more once several runs
     * have added to it.
     */
    private static final int MAX_ATTRACTED_MOBS = 3;
    /**
     * Mobs made to target this entity; cleanAttractedMobs prunes it on server ticks with affinity
     * and clearAllAttractedMobs releases and empties it.
     */
    private List<Mob> attractedMobs = new ArrayList<>();
    /**
     * Set to 20 after a run that attracted or healed anything, then counted down;
     * isShowingAttractionEffect reports whether it is still positive.
     */
    private int attractionEffectTimer = 0;

    // Path stuck detection
    private int pathStuckTimer = 0;
    /**
     * Block position seen on the previous seeking tick; pathStuckTimer counts consecutive ticks at
     * that same block and restarts when the position changes.
     */
    private BlockPos lastStuckPosition = null;
    /**
     * More than 100 consecutive ticks at one block while seeking makes the tick pick a new random
     * target of the same kind.
     */
    private static final int MAX_PATH_STUCK_TIME = 100;

    /**
     * Set when a target is reached, at which point targetReachedCooldown blocks checkTargetReached
     * for the next 40 ticks.
     */
    private boolean hasReachedWaterTarget = false;
    private boolean hasReachedLandTarget = false;
    private int targetReachedCooldown = 0;

    /**
     * Extra push added to the velocity at the end of a tick as customMovement scaled by 0.1 while
     * useCustomMovement holds and customMovementTimer is positive; the tick resets both fields
     * once the timer is 0.
     */
    private Vec3 customMovement = Vec3.f_82478_;
    private boolean useCustomMovement = false;
    /**
     * performCustomRandomMovement sets it to 40 plus m_188503_(40) when it starts a walk or swim.
     */
    private int customMovementTimer = 0;

    // Keeps the swim animation playing briefly to avoid flicker at the surface
    private int swimAnimationDelay = 0;
    /**
     * Ticks the swim animations keep playing after the entity stops counting as watery;
     * updateSwimAnimationState refreshes it to 20 whenever it sees a watery state.
     */
    private static final int SWIM_ANIMATION_DELAY = 20;

    // Surface control state
    private boolean isStableAtSurface = false;
    /**
     * isStableAtSurface stays true while this is positive; surface control refreshes it to 10, so
     * stability lapses ten ticks after the last refresh.
     */
    private int stableSurfaceTimer = 0;
    /**
     * Ticks after a jump during which surface floating, buoyancy, the land-to-water trigger and
     * the custom swimming in m_7023_ are skipped so the upward impulse isn't damped; both jump
     * paths set 15.
     */
    private int jumpIgnoreWaterControl = 0;
    /**
     * While positive the dive keeps sinking even when m_20069_ is false and sinks by 0.05 instead
     * of 0.03 per tick; the first hit of a dive sets 40, later hits 20.
     */
    private int forcedDiveTimer = 0;
    /**
     * Previous tick's water and land state; detectJustEnteredWater compares against
     * wasInWaterLastTick to spot the first watery tick.
     */
    private boolean wasInWaterLastTick = false;
    private boolean wasOnLandLastTick = false;

    /**
     * Counts down five ticks of forced sinking after dropping into water from land; while positive
     * the entity counts as watery for animation, travel and isInWaterOrAtSurface.
     */
    private int landToWaterTransitionTimer = 0;
    private static final int LAND_TO_WATER_TRANSITION_DURATION = 5;

    // Horizontal drift while diving
    private Vec3 diveHorizontalMovement = Vec3.f_82478_;
    /**
     * When it is 0 during a dive, handleDiveHorizontalMovement picks a new drift direction and
     * speed; the hurt handler zeroes it to force a new pick.
     */
    private int diveMovementChangeTimer = 0;
    private static final int DIVE_MOVEMENT_CHANGE_INTERVAL = 40;
    /**
     * Base drift per tick; a random pick multiplies it by 0.8 + 0.4 r for a fresh draw r.
     */
    private static final double DIVE_HORIZONTAL_SPEED = 0.15;
    /**
     * In the last 100 ticks of a dive the drift is scaled down each tick instead of being
     * re-rolled.
     */
    private static final int DIVE_END_SLOWDOWN_DURATION = 100;

    // Level 3 conversion into a neon painter
    private int level3DeathTimer = 0;
    /**
     * A conversion roll that doesn't convert sets the countdown to this value, so rolls come 100
     * ticks apart.
     */
    private static final int LEVEL3_DEATH_CHECK_INTERVAL = 100;
    private static final double LEVEL3_DEATH_CHANCE = 0.1;

    /**
     * Guards registerCombatGoals and unregisterCombatGoals so goals are added once and removed
     * only after being added.
     */
    private boolean hasRegisteredCombatGoals = false;

    /**
     * Rolls the first activity thresholds, seeds the previous-tick water and land flags from the
     * spawn position so an entity spawned in water doesn't register a water entry on its first
     * tick, and sets growth level 1, which also writes 2 to the affinity attribute.
     */
    public NeonLetterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_21441_(BlockPathTypes.WATER, 0.0F);
        resetActivityTimers();
        wasInWaterLastTick = this.m_20072_();
        wasOnLandLastTick = this.m_20096_() && isOnSolidGround();
        setGrowthLevel(1);
    }

    /**
     * Registers defaults for all four synced accessors: not diving, dive time 0, growth level 1
     * and affinity present; every get or set on these accessors depends on this registration.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_DIVING, false);
        this.f_19804_.m_135372_(DATA_DIVE_TIME, 0);
        this.f_19804_.m_135372_(DATA_GROWTH_LEVEL, 1);
        this.f_19804_.m_135372_(DATA_HAS_NO_AFFINITY, false);
    }

    /**
     * Only FloatGoal is added up front; melee, stroll and the two NearestAttackableTargetGoal
     * entries come from registerCombatGoals once the no-affinity state is entered.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    /**
     * Supplies the amphibious navigation below, whose jump step reads this entity's private timers
     * and flags.
     */
    protected PathNavigation m_6037_(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    /**
     * Base values for four attributes; NEON_AFFINITY is not among them, and this class null-checks
     * that attribute's instance before using it on itself.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    // Switches into or out of the no-affinity state when the attribute value changes
    private void checkAndUpdateAffinityState() {
        // Runs the enter or exit hook only when the attribute-derived state differs from the
        // synced flag; e.g. a value of 0.0 with the flag false sets the flag and runs
        // onEnterNoAffinityState once, and later ticks see no change. A missing attribute instance
        // leaves everything unchanged.
        AttributeInstance neonAffinityAttr = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinityAttr != null) {
            double affinity = neonAffinityAttr.m_22135_();
            boolean hasNoAffinity = affinity <= 0.0;
            boolean currentlyHasNoAffinity = this.hasNoAffinity();

            // The flag is written before the hook runs, which matters on exit: setGrowthLevel
            // inside onExitNoAffinityState returns early while the flag is still true.
            if (hasNoAffinity != currentlyHasNoAffinity) {
                setHasNoAffinity(hasNoAffinity);
                if (hasNoAffinity) {
                    onEnterNoAffinityState();
                } else {
                    onExitNoAffinityState();
                }
            }

            // Re-applied on every such tick so a growth level written by other paths while the
            // flag is set falls back to 0.
            if (hasNoAffinity && this.f_19804_.m_135370_(DATA_GROWTH_LEVEL) != 0) {
                this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, 0);
            }
        }
    }

    /**
     * Releases attracted mobs, clears seeking and the navigator, adds combat goals and zeroes the
     * growth level; the NBT loader also calls it, where the growth check forces 0 even if a
     * positive level was loaded.
     */
    private void onEnterNoAffinityState() {
        clearAllAttractedMobs();

        attractionCooldown = 0;
        attractionEffectTimer = 0;
        isSeekingLand = false;
        isSeekingWater = false;
        activityTarget = null;

        this.f_21344_.m_26573_();

        registerCombatGoals();

        if (this.f_19804_.m_135370_(DATA_GROWTH_LEVEL) != 0) {
            this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, 0);
        }
    }

    /**
     * Removes the combat goals, restores level 1 when level is 0 (through setGrowthLevel, which
     * writes affinity 2 to the attribute), and ends any dive carried over from the no-affinity
     * state.
     */
    private void onExitNoAffinityState() {
        unregisterCombatGoals();

        if (this.f_19804_.m_135370_(DATA_GROWTH_LEVEL) == 0) {
            setGrowthLevel(1);
        }

        if (this.isDiving()) {
            this.setDiving(false);
            this.setDiveTime(0);
            this.forcedDiveTimer = 0;
        }
    }

    /**
     * f_21346_ gets the two NearestAttackableTargetGoal entries, players at priority 1 and any
     * living entity except itself and other NeonLetterEntity instances at 2; f_21345_ gets melee
     * at priority 1 and a slower 0.8 stroll at 2.
     */
    private void registerCombatGoals() {
        if (hasRegisteredCombatGoals) {
            return;
        }

        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, target ->
                target != this && !(target instanceof NeonLetterEntity)));

        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 0.8D));

        hasRegisteredCombatGoals = true;
    }

    /**
     * The type test comes first in each predicate, so stopIfRunning is reached only for matching
     * goals, stops them if running, then lets removeIf drop them; any goal of those three types in
     * these selectors goes, including ones not added by registerCombatGoals.
     */
    private void unregisterCombatGoals() {
        if (!hasRegisteredCombatGoals) {
            return;
        }

        this.f_21346_.m_148105_().removeIf(goal -> goal.m_26015_() instanceof NearestAttackableTargetGoal && stopIfRunning(goal));
        this.f_21345_.m_148105_().removeIf(goal -> (goal.m_26015_() instanceof MeleeAttackGoal ||
                goal.m_26015_() instanceof RandomStrollGoal) && stopIfRunning(goal));

        hasRegisteredCombatGoals = false;
    }

    /**
     * Returns true in every case so it can sit in a removeIf predicate purely for its side effect
     * of stopping a running goal before removal.
     */
    private static boolean stopIfRunning(WrappedGoal goal) {
        if (goal.m_7620_()) {
            goal.m_8041_();
        }
        return true;
    }

    /**
     * Read from synced data, so client-side animation and travel code see the server's value.
     */
    public boolean hasNoAffinity() {
        return this.f_19804_.m_135370_(DATA_HAS_NO_AFFINITY);
    }

    private void setHasNoAffinity(boolean hasNoAffinity) {
        this.f_19804_.m_135381_(DATA_HAS_NO_AFFINITY, hasNoAffinity);
    }

    /**
     * Same synced value as getActualGrowthLevel: 1 to 3, or 0 in the no-affinity state.
     */
    public int getActualGrowthLevelForRender() {
        return this.f_19804_.m_135370_(DATA_GROWTH_LEVEL);
    }

    public int getActualGrowthLevel() {
        return this.f_19804_.m_135370_(DATA_GROWTH_LEVEL);
    }

    /**
     * In the no-affinity state any argument yields 0; otherwise the level is clamped to 1..3, e.g.
     * 5 becomes 3 and 0 or -2 become 1, and the affinity attribute is updated to match.
     */
    public void setGrowthLevel(int level) {
        if (hasNoAffinity()) {
            this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, 0);
            return;
        }

        int clampedLevel = Math.min(Math.max(1, level), 3);
        this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, clampedLevel);
        updateNeonAffinityAttribute();
    }

    private void setActualGrowthLevelForNoAffinity(int level) {
        this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, 0);
    }

    /**
     * Writes 1 + growth level through m_22100_, so levels 1, 2 and 3 give 2.0, 3.0 and 4.0;
     * skipped with no affinity or no attribute instance.
     */
    private void updateNeonAffinityAttribute() {
        if (hasNoAffinity()) {
            return;
        }

        AttributeInstance neonAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            int totalAffinity = 1 + getActualGrowthLevel();
            neonAffinity.m_22100_((double)totalAffinity);
        }
    }

    /**
     * Both sides decrement the countdown timers first; the server then reconciles affinity, runs
     * conversion and attraction, and either applies the no-affinity dive sink or the full water,
     * dive, surface and seeking logic, several branches of which return before the final custom
     * push; the client only refreshes its swim animation delay.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Runs before anything reads hasNoAffinity, so the rest of this tick already uses the new
        // state and goals.
        checkAndUpdateAffinityState();

        boolean hasAffinity = !hasNoAffinity();

        if (this.m_6084_() && this.m_20069_()) {
            this.m_20301_(300);
        }

        // Each countdown stops at 0; a value of 20 set during one tick is back to 0 when checked
        // twenty ticks later.
        if (jumpCooldown > 0) {
            jumpCooldown--;
        }

        if (targetReachedCooldown > 0) {
            targetReachedCooldown--;
        }

        // Once the timer is used up the push is cleared, so the block at the end of the tick adds
        // nothing.
        if (customMovementTimer > 0) {
            customMovementTimer--;
        } else {
            useCustomMovement = false;
            customMovement = Vec3.f_82478_;
        }

        if (swimAnimationDelay > 0) {
            swimAnimationDelay--;
        }

        // Without a refresh from surface control, stability ends by itself once the ten-tick timer
        // runs out.
        if (stableSurfaceTimer > 0) {
            stableSurfaceTimer--;
        } else {
            isStableAtSurface = false;
        }

        if (jumpIgnoreWaterControl > 0) {
            jumpIgnoreWaterControl--;
        }

        if (forcedDiveTimer > 0) {
            forcedDiveTimer--;
        }

        if (landToWaterTransitionTimer > 0) {
            landToWaterTransitionTimer--;
        }

        if (diveMovementChangeTimer > 0) {
            diveMovementChangeTimer--;
        }

        if (level3DeathTimer > 0) {
            level3DeathTimer--;
        }

        // Server-side logic; the else branch below is the client's.
        if (!this.m_9236_().f_46443_) {
            if (hasAffinity) {
                int actualGrowthLevel = getActualGrowthLevel();

                // At level 3 a roll happens whenever level3DeathTimer is 0: a fresh m_188500_ draw
                // below 0.10 converts, otherwise the timer is set to 100 and, with the decrement
                // at the top of the tick, the next roll comes 100 ticks later.
                if (actualGrowthLevel >= 3 && m_6084_()) {
                    // Periodic chance to turn into a neon painter
                    if (level3DeathTimer <= 0) {
                        if (this.f_19796_.m_188500_() < 0.10) {
                            convertToNeonPainter();
                            // The entity was removed during conversion, so the rest of the tick is
                            // skipped.
                            return;
                        }
                        level3DeathTimer = LEVEL3_DEATH_CHECK_INTERVAL;
                    }
                }

                // The cooldown starts at 0, so the first run happens on the first server tick with
                // affinity; afterwards 200 countdown ticks plus the run tick put runs 201 ticks
                // apart.
                if (attractionCooldown > 0) {
                    attractionCooldown--;
                } else {
                    performAttraction();
                    attractionCooldown = ATTRACTION_INTERVAL;
                }

                if (attractionEffectTimer > 0) {
                    attractionEffectTimer--;
                }

                // Pruned on each of these ticks, not only on attraction runs, so a mob that
                // retargets leaves the list at once.
                cleanAttractedMobs();
            }

            // Without affinity only the dive sinking is kept
            if (!hasAffinity) {
                // Only a dive already running when the state flipped can be active here, since the
                // no-affinity hurt path returns before any dive starts; it sinks by 0.03 per tick
                // and ends once DIVE_DURATION has passed since lastHurtTime.
                boolean inWater = this.m_20072_();
                if (this.isDiving() && inWater) {
                    this.setDiveTime(this.getDiveTime() + 1);
                    Vec3 deltaMovement = this.m_20184_();
                    this.m_20334_(deltaMovement.f_82479_, deltaMovement.f_82480_ - 0.03D, deltaMovement.f_82481_);
                    long currentTime = this.m_9236_().m_46467_();
                    if (this.isDiving() && (currentTime - lastHurtTime) > DIVE_DURATION) {
                        this.setDiving(false);
                        this.setDiveTime(0);
                        this.forcedDiveTimer = 0;
                    }
                }

                // Previous state is still tracked so a later return to affinity compares against
                // this tick instead of a stale one.
                boolean inWaterNow = this.m_20072_();
                boolean onLandNow = this.m_20096_() && isOnSolidGround() && !inWaterNow;
                updatePreviousState(inWaterNow, onLandNow);
                return;
            }

            // onLand excludes both water checks, so a body touching the bottom while in water
            // counts as watery, not on land.
            boolean inWater = this.m_20072_();
            boolean atWaterSurface = isAtWaterSurface();
            boolean onLand = isCurrentlyOnLand() && !inWater && !atWaterSurface;

            // detectJustEnteredWater also stores this tick's water state, so it runs once per tick
            // and before the transition start reads its result.
            boolean justEnteredWater = detectJustEnteredWater(inWater, onLand);
            // No transition during a dive or in the 15 ticks after a jump, so leaping out and
            // falling back in doesn't trigger the forced sink.
            if (justEnteredWater && !isDiving() && jumpIgnoreWaterControl <= 0) {
                startLandToWaterTransition();
            }

            // On land with no seek and f_21344_.m_26571_() holding, m_188503_(100) returning 0
            // triggers the edge test and, on a possible edge, a short step away.
            if (onLand && this.f_21344_.m_26571_() && !isSeekingLand && !isSeekingWater) {
                if (this.f_19796_.m_188503_(100) == 0) {
                    if (isPotentiallyStuckOnEdge()) {
                        performEdgeRecoveryMovement();
                    }
                }
            }

            // Timers are updated before switching is checked, so a threshold reached on this tick
            // starts a search in the same tick.
            updateActivityTimers(inWater, onLand);

            handleEnvironmentSwitching(inWater, onLand);

            // Leaving the water ends any dive
            if (!inWater && !atWaterSurface) {
                if (this.isDiving()) {
                    this.setDiving(false);
                    this.setDiveTime(0);
                    this.forcedDiveTimer = 0;
                    this.diveHorizontalMovement = Vec3.f_82478_;
                    this.diveMovementChangeTimer = 0;
                }
                // Clearing the transition timer here keeps its sink step from running while out of
                // the water.
                landToWaterTransitionTimer = 0;
            }

            // Dive ends after DIVE_DURATION ticks since the last hit
            long currentTime = this.m_9236_().m_46467_();
            if (this.isDiving() && (currentTime - lastHurtTime) > DIVE_DURATION) {
                this.setDiving(false);
                this.setDiveTime(0);
                this.forcedDiveTimer = 0;
                this.diveHorizontalMovement = Vec3.f_82478_;
                this.diveMovementChangeTimer = 0;

                // The small upward push and the reset navigator let the entity rise back toward
                // the floating band instead of keeping dive momentum.
                this.m_20334_(0, 0.02, 0);

                this.f_21344_.m_26573_();
                isStableAtSurface = false;
            }

            // A dive sinks while m_20069_ holds and, through forcedDiveTimer, for the first 40
            // ticks after the hit even when that check turns false near the surface.
            if (this.isDiving() && (this.m_20069_() || this.forcedDiveTimer > 0)) {
                this.setDiveTime(this.getDiveTime() + 1);

                handleDiveHorizontalMovement(currentTime);

                Vec3 deltaMovement = this.m_20184_();

                double sinkForce = 0.03;
                if (this.forcedDiveTimer > 0) {
                    sinkForce = 0.05;
                }

                // The sink force adds to the current vertical speed with a floor of -0.15; e.g.
                // -0.12 with the forced 0.05 gives -0.17, clamped to -0.15.
                double newY = Math.max(deltaMovement.f_82480_ - sinkForce, -0.15);

                // Horizontal speed keeps 80 % of itself plus the drift each tick; e.g. x speed
                // 0.10 with drift 0.15 becomes 0.08 + 0.15 = 0.23.
                Vec3 newMovement = new Vec3(
                        deltaMovement.f_82479_ * 0.8 + diveHorizontalMovement.f_82479_,
                        newY,
                        deltaMovement.f_82481_ * 0.8 + diveHorizontalMovement.f_82481_
                );
                this.m_20256_(newMovement);

                // Turn towards the dive direction, at most 10 degrees per tick
                if (diveHorizontalMovement.m_165925_() > 0.001) {
                    // atan2(z, x) minus 90 gives the yaw that faces the drift; drift (0, 0, 0.15)
                    // gives 90 - 90 = 0 and drift (0.15, 0, 0) gives -90.
                    float targetYaw = (float)(Math.toDegrees(Math.atan2(diveHorizontalMovement.f_82481_, diveHorizontalMovement.f_82479_))) - 90.0F;
                    float currentYaw = this.m_146908_();

                    // The difference is wrapped into -180..180 before limiting; e.g. target 170
                    // with current -170 gives 340, wrapped to -20, limited to -10, so the new yaw
                    // is -180 instead of a near full turn the other way.
                    float deltaYaw = targetYaw - currentYaw;
                    while (deltaYaw > 180.0F) deltaYaw -= 360.0F;
                    while (deltaYaw < -180.0F) deltaYaw += 360.0F;

                    float maxRotation = 10.0F;
                    if (Math.abs(deltaYaw) > maxRotation) {
                        targetYaw = currentYaw + Math.signum(deltaYaw) * maxRotation;
                    }

                    this.m_146922_(targetYaw);
                    this.m_5618_(targetYaw);
                }

                // The dive tick ends here, skipping surface control, random movement, seeking,
                // jumps, the swim-animation refresh and the final custom push;
                // detectJustEnteredWater has already stored the water state.
                return;
            } else if (landToWaterTransitionTimer > 0) {
                applyLandToWaterTransitionEffect();
                return;
            } else {
                // Surface floating control
                if (!isDiving() && (inWater || atWaterSurface || justEnteredWater) && jumpIgnoreWaterControl <= 0) {
                    // A bottom depth between 0.10 and 0.12 counts as floating and zeroes vertical
                    // speed; any other depth gets a buoyancy push, with the resulting vertical
                    // speed clamped to ±0.015.
                    double bottomDepth = getBottomDepthInWater();

                    if (bottomDepth >= 0.10 && bottomDepth <= 0.12) {
                        isStableAtSurface = true;
                        stableSurfaceTimer = 10;
                        Vec3 deltaMovement = this.m_20184_();
                        this.m_20334_(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
                    } else if (bottomDepth < 0.10 || bottomDepth > 0.12) {
                        isStableAtSurface = false;
                        double buoyancy = calculateBuoyancyForce(bottomDepth);

                        if (buoyancy != 0.0) {
                            Vec3 deltaMovement = this.m_20184_();
                            double maxVerticalSpeed = 0.015;
                            // E.g. vertical speed -0.02 plus buoyancy 0.003 gives -0.017, clamped
                            // to -0.015.
                            double newY = Math.max(Math.min(deltaMovement.f_82480_ + buoyancy, maxVerticalSpeed), -maxVerticalSpeed);
                            this.m_20334_(deltaMovement.f_82479_, newY, deltaMovement.f_82481_);
                        }
                    }

                    // Height correction also runs on the entry tick, so the first watery tick is
                    // already steered toward the target bottom height.
                    if (atWaterSurface || isStableAtSurface || justEnteredWater) {
                        controlSurfaceHeight();
                    }
                }
            }

            // With no seek, no dive and f_21344_.m_26571_() holding, m_188503_(80) returning 0
            // starts a short random walk or swim.
            if (!isSeekingWater && !isSeekingLand && !this.isDiving() && this.f_21344_.m_26571_()) {
                if (this.f_19796_.m_188503_(80) == 0) {
                    performCustomRandomMovement(inWater, onLand);
                }
            }

            // Re-pick a target when stuck on the way
            if (isSeekingLand || isSeekingWater) {
                // Counts ticks spent at the same block while a target is held; e.g. 101 ticks at
                // one block trigger a new pick of the same kind and restart the count.
                if (activityTarget != null) {
                    if (this.m_20183_().equals(lastStuckPosition)) {
                        pathStuckTimer++;
                    } else {
                        pathStuckTimer = 0;
                        lastStuckPosition = this.m_20183_();
                    }

                    if (pathStuckTimer > MAX_PATH_STUCK_TIME) {
                        if (isSeekingLand) {
                            findRandomLandPosition();
                        } else if (isSeekingWater) {
                            findRandomWaterPosition();
                        }
                        pathStuckTimer = 0;
                    }
                }
            }

            // checkTargetReached waits out the 40-tick cooldown left by the previous arrival.
            if ((isSeekingLand || isSeekingWater) && activityTarget != null && targetReachedCooldown <= 0) {
                checkTargetReached(inWater, onLand);
            }

            // The manual jump is tried only once the jump cooldown is 0 and m_188503_(20) returns
            // 0; it is separate from the navigation's targeted jump.
            if (!this.isDiving() && isInWaterOrAtSurface()) {
                if (jumpCooldown <= 0 && this.f_19796_.m_188503_(20) == 0) {
                    checkForManualJump();
                }
            }

            updateSwimAnimationState(inWater, onLand);

            // Runs last so the next tick compares against the state after all of this tick's
            // movement decisions.
            updatePreviousState(inWater, onLand);
        } else {
            // The client keeps its own swim animation delay for the animation predicates.
            updateSwimAnimationState(this.m_20072_(), this.m_20096_() && isOnSolidGround());
        }

        // Reached on the client and on server ticks that didn't return early; e.g. customMovement
        // (1, 0, 0) adds 0.1 to x speed per tick.
        if (useCustomMovement && customMovementTimer > 0) {
            this.m_20256_(this.m_20184_().m_82549_(customMovement.m_82490_(0.1)));
        }
    }

    // Replaces this entity with a neon painter at the same position
    private void convertToNeonPainter() {
        // Creates a NeonPainterEntity at this entity's position, adds it with fusion particles,
        // removes this entity and releases its attracted mobs so they stop targeting it.
        EntityType<NeonPainterEntity> painterType = EntityRegister.NEON_PAINTER_ENTITY.get();

        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        NeonPainterEntity painter = painterType.m_20615_(this.m_9236_());
        if (painter != null) {
            painter.m_6034_(x, y, z);

            this.m_9236_().m_7967_(painter);

            spawnFusionParticles(x, y, z);
        }

        this.m_146870_();

        clearAllAttractedMobs();
    }

    /**
     * Spawns 50 single particles, each offset on every axis by (r - 0.5) * 2.0 for a fresh draw r,
     * e.g. r = 0.25 gives -0.5; m_188503_(7) picks the type, with cases 0 to 5 mapped to fixed
     * types and any other value to the default.
     */
    private void spawnFusionParticles(double x, double y, double z) {
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 50; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;

                int color = this.f_19796_.m_188503_(7);
                ParticleOptions particle;
                switch (color) {
                    case 0: particle = ParticleTypes.f_175830_; break;
                    case 1: particle = ParticleTypes.f_175826_; break;
                    case 2: particle = ParticleTypes.f_123809_; break;
                    case 3: particle = ParticleTypes.f_123799_; break;
                    case 4: particle = ParticleTypes.f_175829_; break;
                    case 5: particle = ParticleTypes.f_175828_; break;
                    default: particle = ParticleTypes.f_175827_; break;
                }

                serverLevel.m_8767_(particle,
                        x + offsetX,
                        y + offsetY,
                        z + offsetZ,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    // Attracts zero-affinity mobs and heals nearby entities with affinity of at least 1
    private void performAttraction() {
        // Collects living entities in the box grown by 12: affinity exactly 0.0 plus
        // isValidAttractionTarget makes a mob a candidate, affinity 1.0 or more with health
        // between 0 and max makes a heal target, and values between, e.g. 0.5, or negatives fall
        // in neither list. Entities without the attribute are skipped.
        if (hasNoAffinity()) {
            return;
        }

        if (!this.m_6084_()) {
            return;
        }

        boolean hasPerformedAction = false;

        List<LivingEntity> nearbyEntities = this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(ATTRACTION_RANGE));

        List<Mob> validTargets = new ArrayList<>();
        List<LivingEntity> healingTargets = new ArrayList<>();

        for (LivingEntity entity : nearbyEntities) {
            if (entity == this) continue;

            AttributeInstance entityNeonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (entityNeonAffinity == null) continue;

            double affinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

            if (affinity == 0.0) {
                if (entity instanceof Mob mob && isValidAttractionTarget(mob)) {
                    validTargets.add(mob);
                }
            } else if (affinity >= 1.0) {
                if (entity.m_6084_() && entity.m_21223_() < entity.m_21233_() && entity.m_21223_() > 0.0f) {
                    healingTargets.add(entity);
                }
            }
        }

        // Shuffling before taking the first MAX_ATTRACTED_MOBS makes the pick random rather than
        // in query order; with five candidates, three are attracted and two wait for a later run.
        Collections.shuffle(validTargets);

        int targetsToAttract = Math.min(validTargets.size(), MAX_ATTRACTED_MOBS);

        for (int i = 0; i < targetsToAttract; i++) {
            Mob target = validTargets.get(i);
            attractMob(target);
            hasPerformedAction = true;
        }

        // Each heal target with health below max gets the level-based amount, e.g. 5.0 at level 2,
        // plus healing particles around it.
        for (LivingEntity healingTarget : healingTargets) {
            int growthLevel = getActualGrowthLevel();
            float healthToHeal = getHealingAmountByGrowthLevel(growthLevel);

            float currentHealth = healingTarget.m_21223_();
            float maxHealth = healingTarget.m_21233_();
            if (currentHealth < maxHealth && healthToHeal > 0.0f) {
                healingTarget.m_5634_(healthToHeal);
                hasPerformedAction = true;

                spawnHealingParticles(healingTarget);
            }
        }

        // One heart particle and the 20-tick effect timer follow any run that attracted or healed
        // at least one entity.
        if (hasPerformedAction) {
            attractionEffectTimer = 20;

            spawnHeartParticles();
        }
    }

    /**
     * Levels 1, 2 and 3 heal 2, 5 and 10 health; any other value, including 0, falls back to 2.
     */
    private float getHealingAmountByGrowthLevel(int growthLevel) {
        switch (growthLevel) {
            case 1: return 2.0f;
            case 2: return 5.0f;
            case 3: return 10.0f;
            default: return 2.0f;
        }
    }

    /**
     * Places one heart at head height, offset by (r - 0.5) * 0.5 sideways and r * 0.3 upward for
     * fresh draws r.
     */
    private void spawnHeartParticles() {
        if (!this.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            double x = this.m_20185_();
            double y = this.m_20186_() + this.m_20206_();
            double z = this.m_20189_();

            int particleCount = 1;

            for (int i = 0; i < particleCount; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 0.5;
                double offsetY = this.f_19796_.m_188500_() * 0.3;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 0.5;

                serverLevel.m_8767_(
                        ParticleTypes.f_123750_,
                        x + offsetX,
                        y + offsetY,
                        z + offsetZ,
                        1, 0.0, 0.0, 0.0, 0.0
                );

            }
        }
    }

    /**
     * Spawns 5 plus m_188503_(4) particles from the entity's mid-height, spread over its width and
     * up to its height.
     */
    private void spawnHealingParticles(LivingEntity entity) {
        if (!this.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            double x = entity.m_20185_();
            double y = entity.m_20186_() + entity.m_20206_() * 0.5;
            double z = entity.m_20189_();

            int particleCount = 5 + this.f_19796_.m_188503_(4);

            for (int i = 0; i < particleCount; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * entity.m_20205_();
                double offsetY = this.f_19796_.m_188500_() * entity.m_20206_();
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * entity.m_20205_();

                serverLevel.m_8767_(
                        ParticleTypes.f_123748_,
                        x + offsetX,
                        y + offsetY,
                        z + offsetZ,
                        1, 0.0, 0.0, 0.0, 0.0
                );
            }
        }
    }

    /**
     * A mob qualifies when it passes m_6084_, isn't listed as immune in NeonInteractionConfig by
     * full id or namespace, carries the affinity attribute with value exactly 0.0, and is within
     * 12 blocks by squared distance; mobs without the attribute are rejected.
     */
    private boolean isValidAttractionTarget(Mob mob) {
        if (!mob.m_6084_()) {
            return false;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (entityId != null) {
            String entityIdStr = entityId.toString();
            String modId = entityId.m_135827_();

            if (NeonInteractionConfig.INSTANCE.isEntityImmuneToAttraction(entityIdStr, modId)) {
                return false;
            }
        }

        if (mob.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double affinity = mob.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity != 0.0) {
                return false;
            }

            // Squared distance
            double distance = mob.m_20280_(this);
            // The box query in performAttraction reaches into its corners, so this cut keeps a
            // sphere: a mob 10 blocks off on two axes (squared 200) is rejected.
            if (distance > ATTRACTION_RANGE * ATTRACTION_RANGE) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Makes this entity the mob's target through m_6710_ and lists it once; attracting a mob
     * already listed only refreshes its target and particles.
     */
    private void attractMob(Mob mob) {
        mob.m_6710_(this);

        if (!attractedMobs.contains(mob)) {
            attractedMobs.add(mob);
        }

        spawnMobAttractionParticles(mob);
    }

    // Drops mobs that died, wandered off or switched target
    private void cleanAttractedMobs() {
        // A mob leaves the list when it fails m_6084_, is farther than 24 blocks (squared 576,
        // four times the range squared), or targets something else; its target is not changed
        // here.
        attractedMobs.removeIf(mob -> !mob.m_6084_() || mob.m_20280_(this) > (ATTRACTION_RANGE * ATTRACTION_RANGE * 4) || mob.m_5448_() != this);
    }

    private void spawnMobAttractionParticles(Mob mob) {
        if (!this.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            double x = mob.m_20185_();
            double y = mob.m_20186_() + mob.m_20206_() * 0.5;
            double z = mob.m_20189_();

            int particleCount = 3 + this.f_19796_.m_188503_(4);

            for (int i = 0; i < particleCount; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * mob.m_20205_();
                double offsetY = this.f_19796_.m_188500_() * mob.m_20206_();
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * mob.m_20205_();

                serverLevel.m_8767_(
                        ParticleTypes.f_175830_,
                        x + offsetX,
                        y + offsetY,
                        z + offsetZ,
                        1, 0.0, 0.05, 0.0, 0.0
                );
            }
        }
    }

    /**
     * Releases attracted mobs when the entity leaves the world, so they don't keep this entity as
     * their target.
     */
    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        clearAllAttractedMobs();
    }

    // Releases every attracted mob that still targets this entity
    private void clearAllAttractedMobs() {
        // Only mobs that pass m_6084_ and still target this entity are reset, so a mob that
        // switched target keeps its new one.
        for (Mob mob : attractedMobs) {
            if (mob.m_6084_() && mob.m_5448_() == this) {
                mob.m_6710_(null);
            }
        }
        attractedMobs.clear();
    }

    public int getAttractedMobCount() {
        return attractedMobs.size();
    }

    /**
     * True for 20 ticks after a run that attracted or healed anything.
     */
    public boolean isShowingAttractionEffect() {
        return attractionEffectTimer > 0;
    }

    /**
     * Shifts the box 0.2 down, shrinks it by 0.3 on each horizontal side and counts solid blocks
     * in the layer under its floor; two or fewer count as a possible edge, e.g. a box over four
     * columns with one solid gives true.
     */
    private boolean isPotentiallyStuckOnEdge() {
        int solidBlocksUnder = 0;
        AABB bottomBox = this.m_20191_().m_82386_(0, -0.2, 0).m_82377_(-0.3, 0, -0.3);

        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(bottomBox.f_82288_); x <= (int) Math.floor(bottomBox.f_82291_); x++) {
            for (int z = (int) Math.floor(bottomBox.f_82290_); z <= (int) Math.floor(bottomBox.f_82293_); z++) {
                checkPos.m_122178_(x, (int) Math.floor(bottomBox.f_82289_), z);
                if (this.m_9236_().m_8055_(checkPos).m_60804_(this.m_9236_(), checkPos)) {
                    solidBlocksUnder++;
                }
            }
        }

        return solidBlocksUnder <= 2;
    }

    /**
     * Picks a random direction and a distance of 0.5 + r, truncating the offsets to whole blocks;
     * e.g. distance 1.2 straight along z gives an offset of 1. The step is taken only when that
     * spot passes isValidLandPosition.
     */
    private void performEdgeRecoveryMovement() {
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        double distance = 0.5 + this.f_19796_.m_188500_() * 1.0;
        double dx = Math.sin(angle) * distance;
        double dz = Math.cos(angle) * distance;

        BlockPos targetPos = this.m_20183_().m_7918_((int) dx, 0, (int) dz);
        if (isValidLandPosition(targetPos)) {
            this.f_21344_.m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), 0.8);
        }
    }

    // Random horizontal drift while diving, slowing down near the end of the dive
    private void handleDiveHorizontalMovement(long currentTime) {
        // In the last 100 ticks the drift is multiplied each tick by timeLeft / 100 * 0.95 and
        // dropped once shorter than 0.01; e.g. at 50 ticks left a drift of 0.15 becomes 0.071.
        // Before that, a new direction and speed are picked whenever the change timer is 0.
        long timeSinceHurt = currentTime - lastHurtTime;
        long timeLeft = DIVE_DURATION - timeSinceHurt;

        if (timeLeft <= DIVE_END_SLOWDOWN_DURATION) {
            double slowdownFactor = timeLeft / (double) DIVE_END_SLOWDOWN_DURATION;
            diveHorizontalMovement = diveHorizontalMovement.m_82490_(slowdownFactor * 0.95);

            if (diveHorizontalMovement.m_82553_() < 0.01) {
                diveHorizontalMovement = Vec3.f_82478_;
            }
            return;
        }

        if (diveMovementChangeTimer <= 0) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double speed = DIVE_HORIZONTAL_SPEED * (0.8 + this.f_19796_.m_188500_() * 0.4);

            diveHorizontalMovement = new Vec3(
                    Math.sin(angle) * speed,
                    0,
                    Math.cos(angle) * speed
            );

            // The next direction change comes after 20 plus m_188503_(20) ticks.
            diveMovementChangeTimer = 20 + this.f_19796_.m_188503_(20);
        }
    }

    // Short sink after dropping into the water from land
    private void startLandToWaterTransition() {
        // Starts the five-tick forced sink with vertical speed -0.08 and cancels surface
        // stability, the navigator and any seek.
        landToWaterTransitionTimer = LAND_TO_WATER_TRANSITION_DURATION;
        Vec3 currentMovement = this.m_20184_();
        double sinkForce = 0.08;
        this.m_20334_(currentMovement.f_82479_, -sinkForce, currentMovement.f_82481_);

        isStableAtSurface = false;
        stableSurfaceTimer = 0;

        this.f_21344_.m_26573_();
        isSeekingLand = false;
        isSeekingWater = false;
        activityTarget = null;
    }

    /**
     * The sink fades with the timer: the start tick applies 0.08 (clamped to -0.1), later ticks
     * 0.064, 0.048, 0.032 and 0.016, and only the last, at progress 0.2, adds back a buoyancy of
     * 0.004; horizontal speed keeps 90 % each step.
     */
    private void applyLandToWaterTransitionEffect() {
        double progress = landToWaterTransitionTimer / (double) LAND_TO_WATER_TRANSITION_DURATION;
        double sinkForce = 0.08 * progress;

        Vec3 currentMovement = this.m_20184_();
        double newY = Math.max(currentMovement.f_82480_ - sinkForce, -0.1);

        this.m_20334_(currentMovement.f_82479_ * 0.9, newY, currentMovement.f_82481_ * 0.9);

        if (progress < 0.3) {
            double buoyancy = 0.005 * (1.0 - progress);
            this.m_20256_(this.m_20184_().m_82520_(0, buoyancy, 0));
        }
    }

    /**
     * True only on a tick where the previous flag was false and the entity is now in water or in
     * the surface band; it also stores this tick's state, so a second call in the same tick would
     * return false.
     */
    private boolean detectJustEnteredWater(boolean currentInWater, boolean currentOnLand) {
        boolean justEnteredWater = !wasInWaterLastTick && (currentInWater || isAtWaterSurface());

        wasInWaterLastTick = currentInWater || isAtWaterSurface();
        wasOnLandLastTick = currentOnLand;

        return justEnteredWater;
    }

    /**
     * Stores the surface band as watery, the same meaning detectJustEnteredWater writes, so both
     * writers agree.
     */
    private void updatePreviousState(boolean currentInWater, boolean currentOnLand) {
        wasInWaterLastTick = currentInWater || isAtWaterSurface();
        wasOnLandLastTick = currentOnLand;
    }

    // Keeps the bottom of the bounding box about 0.1 blocks below the water surface
    private void controlSurfaceHeight() {
        // Steers the box bottom toward 0.1 below the surface with 8 % of the error, capped at
        // ±0.003 per tick; e.g. surface 63.9 and bottom 63.5 give target 63.8, error 0.3, 0.024
        // capped to 0.003. Within 0.02 of the target vertical speed is zeroed and stability
        // refreshed for ten ticks.
        if (jumpIgnoreWaterControl > 0 || landToWaterTransitionTimer > 0) {
            return;
        }

        BlockPos entityPos = this.m_20183_();
        double waterSurfaceY = getWaterLevelAt(entityPos);

        double entityBottomY = this.m_20191_().f_82289_;

        double targetBottomY = waterSurfaceY - 0.1;

        double heightError = targetBottomY - entityBottomY;

        double correctionForce = heightError * 0.08;

        correctionForce = Math.max(Math.min(correctionForce, 0.003), -0.003);

        if (Math.abs(heightError) > 0.02) {
            Vec3 deltaMovement = this.m_20184_();
            this.m_20334_(
                    deltaMovement.f_82479_,
                    deltaMovement.f_82480_ + correctionForce,
                    deltaMovement.f_82481_
            );
        } else {
            Vec3 deltaMovement = this.m_20184_();
            this.m_20334_(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
            isStableAtSurface = true;
            stableSurfaceTimer = 10;
        }
    }

    /**
     * Every value is zero or positive: 0.01 for depth up to 0.02, falling to 0.0003 between 0.12
     * and 0.15, rising again to 0.003 beyond 0.3; e.g. depth 0.2 gives 0.001. Zero inside the
     * floating band and during a transition.
     */
    private double calculateBuoyancyForce(double bottomDepth) {
        if (landToWaterTransitionTimer > 0) {
            return 0.0;
        }

        // No vertical force inside the stable depth band
        if (bottomDepth >= 0.10 && bottomDepth <= 0.12) {
            return 0.0;
        }

        if (bottomDepth <= 0.02) {
            return 0.01;
        } else if (bottomDepth <= 0.05) {
            return 0.005;
        } else if (bottomDepth <= 0.08) {
            return 0.002;
        } else if (bottomDepth <= 0.10) {
            return 0.0005;
        } else if (bottomDepth <= 0.15) {
            return 0.0003;
        } else if (bottomDepth <= 0.3) {
            return 0.001;
        } else {
            return 0.003;
        }
    }

    /**
     * Watery states refresh the 20-tick delay, standing on solid land clears it so walking
     * animations take over at once, and in the air it counts down through the tick's decrement.
     */
    private void updateSwimAnimationState(boolean inWater, boolean onLand) {
        if (inWater || isAtWaterSurface() || isStableAtSurface || landToWaterTransitionTimer > 0) {
            swimAnimationDelay = SWIM_ANIMATION_DELAY;
        } else if (onLand && isOnSolidGround()) {
            swimAnimationDelay = 0;
        }
        // In the air the current state is kept
    }

    // Depth of the bounding box bottom below the water surface
    private double getBottomDepthInWater() {
        // Depth is clamped at 0 and is 0 when m_20069_ is false; e.g. a fluid value of 0.9 at y 63
        // puts the surface at 63.9, and a bottom at 63.8 gives 0.1, inside the floating band.
        if (!this.m_20069_()) {
            return 0.0;
        }

        double bottomY = this.m_20191_().f_82289_;

        BlockPos bottomPos = new BlockPos((int) Math.floor(this.m_20185_()), (int) Math.floor(bottomY), (int) Math.floor(this.m_20189_()));
        double waterSurfaceY = getWaterLevelAt(bottomPos);

        return Math.max(0.0, waterSurfaceY - bottomY);
    }

    private boolean isNearBottom() {
        BlockPos belowPos = this.m_20183_().m_7495_();
        return this.m_9236_().m_8055_(belowPos).m_60804_(this.m_9236_(), belowPos) ||
                this.m_9236_().m_8055_(belowPos.m_7495_()).m_60804_(this.m_9236_(), belowPos.m_7495_()) ||
                (this.m_20186_() - belowPos.m_123342_()) < 1.5;
    }

    // Jumps out of the water onto a one-block step ahead
    private void checkForManualJump() {
        // Probes the block two steps along the look direction (truncated); when it is solid and
        // the two above pass m_60795_, it adds 0.3 of the look vector sideways and 0.4 up; e.g.
        // look (1, 0, 0) probes x + 2. A jump sets the 20-tick cooldown and the 15-tick control
        // bypass.
        Vec3 lookVec = this.m_20252_(0);
        BlockPos aheadPos = this.m_20183_().m_7918_(
                (int)(lookVec.f_82479_ * 2),
                (int)(lookVec.f_82480_),
                (int)(lookVec.f_82481_ * 2)
        );

        if (this.m_9236_().m_8055_(aheadPos).m_60804_(this.m_9236_(), aheadPos)) {
            if (this.m_9236_().m_8055_(aheadPos.m_7494_()).m_60795_() &&
                    this.m_9236_().m_8055_(aheadPos.m_6630_(2)).m_60795_()) {
                Vec3 jumpVector = new Vec3(
                        lookVec.f_82479_ * 0.3,
                        0.4,
                        lookVec.f_82481_ * 0.3
                );
                this.m_20256_(this.m_20184_().m_82549_(jumpVector));

                jumpCooldown = 20;
                jumpIgnoreWaterControl = 15;
            }
        }
    }

    /**
     * Offsets each axis by (r - 0.5) * 8 truncated to whole blocks, e.g. r = 0.9 gives 3.2 and an
     * offset of 3; on land the spot must pass isValidLandPosition, at the surface
     * isValidWaterSurfacePosition.
     */
    private void performCustomRandomMovement(boolean inWater, boolean onLand) {
        // No random wandering while submerged below the surface
        if (inWater && !isAtWaterSurface() && !isStableAtSurface && landToWaterTransitionTimer <= 0) {
            return;
        }

        BlockPos currentPos = this.m_20183_();
        int range = 8;

        // A running transition also falls into this land branch, but only onLand leads to a path.
        if ((!inWater && !isAtWaterSurface() && !isStableAtSurface) || landToWaterTransitionTimer > 0) {
            if (onLand) {
                double dx = (this.f_19796_.m_188500_() - 0.5) * range;
                double dz = (this.f_19796_.m_188500_() - 0.5) * range;

                BlockPos targetPos = currentPos.m_7918_((int) dx, 0, (int) dz);
                if (isValidLandPosition(targetPos)) {
                    this.f_21344_.m_26519_(targetPos.m_123341_(),
                            targetPos.m_123342_(),
                            targetPos.m_123343_(), 0.8);
                    customMovementTimer = 40 + this.f_19796_.m_188503_(40);
                }
            }
        } else if (isStableAtSurface || isAtWaterSurface()) {
            double dx = (this.f_19796_.m_188500_() - 0.5) * range;
            double dz = (this.f_19796_.m_188500_() - 0.5) * range;

            BlockPos targetPos = currentPos.m_7918_((int) dx, 0, (int) dz);
            if (isValidWaterSurfacePosition(targetPos)) {
                this.f_21344_.m_26519_(targetPos.m_123341_(),
                        targetPos.m_123342_(),
                        targetPos.m_123343_(), 0.8);
                customMovementTimer = 40 + this.f_19796_.m_188503_(40);
            }
        }
    }

    // Water position within one block of the water surface
    private boolean isValidWaterSurfacePosition(BlockPos pos) {
        // Accepts a position whose y lies within one block of the computed surface there, with
        // water at it or directly below.
        double waterLevel = getWaterLevelAt(pos);
        if (Math.abs(pos.m_123342_() - waterLevel) > 1.0) {
            return false;
        }

        return this.m_9236_().m_6425_(pos).m_76170_() ||
                this.m_9236_().m_6425_(pos.m_7495_()).m_76170_();
    }

    /**
     * Within 2 blocks of the target's centre (squared distance under 4), the seek ends only in the
     * matching medium, resetting the navigator and rolling new thresholds; if m_26571_ holds
     * without reaching, a new target of the same kind is picked.
     */
    private void checkTargetReached(boolean inWater, boolean onLand) {
        if (activityTarget == null) return;

        double distanceToTarget = this.m_20182_().m_82531_(
                activityTarget.m_123341_() + 0.5,
                activityTarget.m_123342_() + 0.5,
                activityTarget.m_123343_() + 0.5);

        boolean reached = distanceToTarget < 4.0;

        if (reached) {
            if (isSeekingLand && onLand) {
                isSeekingLand = false;
                activityTarget = null;
                hasReachedLandTarget = true;
                targetReachedCooldown = 40;
                this.f_21344_.m_26573_();
                resetActivityTimers();
            } else if (isSeekingWater && (inWater || isAtWaterSurface() || isStableAtSurface)) {
                isSeekingWater = false;
                activityTarget = null;
                hasReachedWaterTarget = true;
                targetReachedCooldown = 40;
                this.f_21344_.m_26573_();
                resetActivityTimers();
            }
        }

        if ((isSeekingLand || isSeekingWater) && this.f_21344_.m_26571_() && !reached) {
            if (isSeekingLand) {
                findRandomLandPosition();
            } else if (isSeekingWater) {
                findRandomWaterPosition();
            }
        }
    }

    /**
     * Ticks in the air change neither counter, so a jump or fall doesn't reset a phase.
     */
    private void updateActivityTimers(boolean inWater, boolean onLand) {
        if (inWater || isAtWaterSurface() || isStableAtSurface) {
            waterActivityTimer++;
            landActivityTimer = 0;
        } else if (onLand) {
            landActivityTimer++;
            waterActivityTimer = 0;
        }
    }

    /**
     * No switch while seeking, diving or in a transition; the watery check comes first, so a land
     * search wins when both conditions could hold.
     */
    private void handleEnvironmentSwitching(boolean inWater, boolean onLand) {
        if (isSeekingLand || isSeekingWater || this.isDiving() || landToWaterTransitionTimer > 0) return;

        if ((inWater || isAtWaterSurface() || isStableAtSurface) && waterActivityTimer >= targetWaterActivityTime) {
            startSeekingLand();
        } else if (onLand && landActivityTimer >= targetLandActivityTime && isCurrentlyOnLand()) {
            startSeekingWater();
        }
    }

    /**
     * Resets waterActivityTimer, so if the search fails, the next attempt waits another
     * targetWaterActivityTime ticks in water.
     */
    private void startSeekingLand() {
        isSeekingLand = true;
        isSeekingWater = false;
        findRandomLandPosition();
        waterActivityTimer = 0;
        isStableAtSurface = false;
    }

    private void startSeekingWater() {
        isSeekingWater = true;
        isSeekingLand = false;
        findRandomWaterPosition();
        landActivityTimer = 0;
    }

    /**
     * Tries up to ten columns offset by m_188503_(24) minus 12 per axis, takes the first whose
     * ground level within three blocks passes isValidLandPosition and paths there at speed 1.0; if
     * all fail the seek ends with no target.
     */
    private void findRandomLandPosition() {
        BlockPos currentPos = this.m_20183_();
        int range = 12;

        for (int i = 0; i < 10; i++) {
            int x = currentPos.m_123341_() + (this.f_19796_.m_188503_(range * 2) - range);
            int z = currentPos.m_123343_() + (this.f_19796_.m_188503_(range * 2) - range);

            int y = findGroundLevel(new BlockPos(x, currentPos.m_123342_(), z));
            if (y != -1) {
                BlockPos landPos = new BlockPos(x, y, z);
                if (isValidLandPosition(landPos)) {
                    activityTarget = landPos;
                    this.f_21344_.m_26519_(landPos.m_123341_(), landPos.m_123342_(), landPos.m_123343_(), 1.0);
                    return;
                }
            }
        }

        isSeekingLand = false;
        activityTarget = null;
    }

    /**
     * Same search for water, using the topmost water block within five blocks and
     * isValidWaterPosition.
     */
    private void findRandomWaterPosition() {
        BlockPos currentPos = this.m_20183_();
        int range = 12;

        for (int i = 0; i < 10; i++) {
            int x = currentPos.m_123341_() + (this.f_19796_.m_188503_(range * 2) - range);
            int z = currentPos.m_123343_() + (this.f_19796_.m_188503_(range * 2) - range);

            int y = findWaterSurfaceLevel(new BlockPos(x, currentPos.m_123342_(), z));
            if (y != -1) {
                BlockPos waterPos = new BlockPos(x, y, z);
                if (isValidWaterPosition(waterPos)) {
                    activityTarget = waterPos;
                    this.f_21344_.m_26519_(waterPos.m_123341_(), waterPos.m_123342_(), waterPos.m_123343_(), 1.0);
                    return;
                }
            }
        }

        isSeekingWater = false;
        activityTarget = null;
    }

    // Topmost water block within five blocks up or down, or -1
    private int findWaterSurfaceLevel(BlockPos pos) {
        // Scans from five above down to five below and returns the first water block whose block
        // above isn't water, so the topmost surface in range wins; -1 means none found.
        for (int y = pos.m_123342_() + 5; y >= pos.m_123342_() - 5; y--) {
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());

            if (this.m_9236_().m_6425_(checkPos).m_76170_() &&
                    !this.m_9236_().m_6425_(checkPos.m_7494_()).m_76170_()) {
                return y;
            }
        }
        return -1;
    }

    /**
     * A standing spot needs a solid, non-water block below and no water at the spot itself.
     */
    private boolean isValidLandPosition(BlockPos pos) {
        BlockPos belowPos = pos.m_7495_();
        return this.m_9236_().m_8055_(belowPos).m_60804_(this.m_9236_(), belowPos) &&
                !this.m_9236_().m_6425_(belowPos).m_76170_() &&
                !this.m_9236_().m_6425_(pos).m_76170_();
    }

    /**
     * Water at the position or directly under it both pass, so a target one block above the
     * surface qualifies.
     */
    private boolean isValidWaterPosition(BlockPos pos) {
        return this.m_9236_().m_6425_(pos).m_76170_() ||
                this.m_9236_().m_6425_(pos.m_7495_()).m_76170_();
    }

    // Walkable position on solid ground within three blocks up or down, or -1
    private int findGroundLevel(BlockPos pos) {
        // Scans from three above down to three below and returns the first y with a solid block
        // below and a position passing the LAND pathing check, i.e. the highest such spot in
        // range; -1 if none.
        for (int y = pos.m_123342_() + 3; y >= pos.m_123342_() - 3; y--) {
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());

            if (this.m_9236_().m_8055_(checkPos.m_7495_()).m_60804_(this.m_9236_(), checkPos.m_7495_()) &&
                    this.m_9236_().m_8055_(checkPos).m_60647_(this.m_9236_(), checkPos, PathComputationType.LAND)) {
                return y;
            }
        }
        return -1;
    }

    /**
     * Zeroes both counters and rolls new thresholds: 600 plus m_188503_(600) ticks for water and
     * 800 plus m_188503_(600) for land.
     */
    private void resetActivityTimers() {
        waterActivityTimer = 0;
        landActivityTimer = 0;
        targetWaterActivityTime = 600 + this.f_19796_.m_188503_(600);
        targetLandActivityTime = 800 + this.f_19796_.m_188503_(600);
    }

    /**
     * This band is 0.08 to 0.12, wider than the 0.10 to 0.12 floating band in the tick, so depth
     * 0.09 counts as at the surface while still getting a 0.0005 buoyancy push.
     */
    private boolean isAtWaterSurface() {
        if (!this.m_20069_()) return false;

        double bottomDepth = getBottomDepthInWater();
        return bottomDepth >= 0.08 && bottomDepth <= 0.12;
    }

    /**
     * Adds the position's y to the fluid value from m_76155_ at that position.
     */
    private double getWaterLevelAt(BlockPos pos) {
        return this.m_9236_().m_6425_(pos).m_76155_(this.m_9236_(), pos) + pos.m_123342_();
    }

    /**
     * Chooses one of four paths: reflection in the no-affinity state, reflect-and-heal at level 3
     * with a living attacker, removal with an effect on the attacker below level 3 when the
     * attacker's affinity is 0.0, and otherwise normal damage that records the hit time and starts
     * or extends a dive in water.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Without affinity every hit is reflected back to the attacker
        if (hasNoAffinity()) {
            // Reflected damage is the incoming amount capped at max health, e.g. 30 against max 20
            // reflects 20, and only when the hit went through and this entity still passes
            // m_6084_.
            LivingEntity attacker = getAttackerFromSource(source);

            boolean wasHurt = super.m_6469_(source, amount);

            if (wasHurt && attacker != null && attacker != this && this.m_6084_()) {
                float actualDamage = Math.min(amount, this.m_21233_());
                attacker.m_6469_(this.m_269291_().m_269333_(this), actualDamage);
            }

            return wasHurt;
        }

        // Level 3 reflects the damage taken and heals it back
        int growthLevel = getActualGrowthLevel();
        // E.g. health 20 hit for 6 drops to 14, 6 goes back to the attacker and health returns to
        // 20; the early return leaves lastHurtTime untouched and starts no dive. Without a living
        // attacker this path is skipped.
        if (growthLevel >= 3 && !this.m_9236_().f_46443_) {
            LivingEntity attacker = getAttackerFromSource(source);
            if (attacker != null) {
                float healthBefore = this.m_21223_();
                boolean wasHurt = super.m_6469_(source, amount);

                if (wasHurt) {
                    float healthAfter = this.m_21223_();
                    float actualDamage = healthBefore - healthAfter;

                    if (attacker != this && actualDamage > 0) {
                        attacker.m_6469_(this.m_269291_().m_269333_(this), actualDamage);
                    }

                    if (this.m_6084_() && actualDamage > 0) {
                        float newHealth = Math.min(healthAfter + actualDamage, this.m_21233_());
                        this.m_21153_(newHealth);

                        spawnHealingParticles(this);
                    }
                }

                return wasHurt;
            }
        }

        // Below level 3 a hit from a zero-affinity attacker kills it and affects the attacker
        if (growthLevel < 3 && !this.m_9236_().f_46443_) {
            // An attacker with affinity exactly 0.0 makes this entity run its death handling and
            // remove itself without taking the damage; the attacker gets amplifier level minus 1
            // (0 at level 1, 1 at level 2): NEON_GLITCH for 200 ticks when the config marks a
            // special interaction, NEON_GLIMMER for 6000 otherwise.
            LivingEntity attacker = getAttackerFromSource(source);
            if (attacker != null) {
                double neonAffinity = attacker.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

                ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_());
                boolean isSpecialInteraction = false;
                if (entityId != null) {
                    String entityIdStr = entityId.toString();
                    String modId = entityId.m_135827_();
                    isSpecialInteraction = NeonInteractionConfig.INSTANCE.hasSpecialInteraction(entityIdStr, modId);
                }

                if (neonAffinity == 0.0) {
                    // Calling m_6667_ here triggers the particle burst in the override below,
                    // since the same source leads back to this zero-affinity attacker.
                    this.m_6667_(source);

                    int effectAmplifier = growthLevel - 1;
                    if (isSpecialInteraction) {
                        MobEffectInstance glitchEffect = new MobEffectInstance(
                                EffectInit.NEON_GLITCH.get(),
                                200,
                                effectAmplifier,
                                false,
                                true,
                                true
                        );
                        attacker.m_7292_(glitchEffect);
                    } else {
                        MobEffectInstance glimmerEffect = new MobEffectInstance(
                                EffectInit.NEON_GLIMMER.get(),
                                6000,
                                effectAmplifier,
                                false,
                                true,
                                true
                        );
                        attacker.m_7292_(glimmerEffect);
                    }

                    this.m_146870_();

                    clearAllAttractedMobs();

                    return true;
                }
            }
        }

        // Only this path updates lastHurtTime, so only these hits start or extend a dive.
        boolean wasHurt = super.m_6469_(source, amount);

        if (wasHurt && !this.m_9236_().f_46443_) {
            this.lastHurtTime = this.m_9236_().m_46467_();

            // Hit in water: dive away
            if (isInWaterOrAtSurface()) {
                if (!this.isDiving()) {
                    this.setDiving(true);
                    this.setDiveTime(0);
                    this.forcedDiveTimer = 40;

                    this.m_20334_(0, -0.2, 0);

                    if (source.m_7639_() != null) {
                        // Flee away from the attacker
                        Vec3 awayDirection = this.m_20182_().m_82546_(source.m_7639_().m_20182_()).m_82541_();
                        if (awayDirection.m_165925_() > 0.001) {
                            diveHorizontalMovement = new Vec3(
                                    awayDirection.f_82479_ * DIVE_HORIZONTAL_SPEED,
                                    0,
                                    awayDirection.f_82481_ * DIVE_HORIZONTAL_SPEED
                            );

                            float fleeYaw = (float)(Math.toDegrees(Math.atan2(awayDirection.f_82481_, awayDirection.f_82479_))) - 90.0F;
                            this.m_146922_(fleeYaw);
                            this.m_5618_(fleeYaw);
                        }
                    } else {
                        double randomAngle = this.f_19796_.m_188500_() * Math.PI * 2;
                        diveHorizontalMovement = new Vec3(
                                Math.sin(randomAngle) * DIVE_HORIZONTAL_SPEED,
                                0,
                                Math.cos(randomAngle) * DIVE_HORIZONTAL_SPEED
                        );

                        float randomYaw = (float)(Math.toDegrees(Math.atan2(diveHorizontalMovement.f_82481_, diveHorizontalMovement.f_82479_))) - 90.0F;
                        this.m_146922_(randomYaw);
                        this.m_5618_(randomYaw);
                    }

                    this.f_21344_.m_26573_();
                    isSeekingLand = false;
                    isSeekingWater = false;
                    activityTarget = null;
                    useCustomMovement = false;
                    customMovement = Vec3.f_82478_;

                    isStableAtSurface = false;
                    waterActivityTimer = 0;
                    diveMovementChangeTimer = 0;
                } else {
                    // Already diving: sink further and pick a new direction
                    this.m_20334_(0, Math.min(this.m_20184_().f_82480_, -0.15), 0);
                    this.forcedDiveTimer = 20;
                    this.diveMovementChangeTimer = 0;
                }
            }

            if (isInWaterOrAtSurface() && !this.isDiving()) {
                landActivityTimer = 0;
                waterActivityTimer = 0;
                isSeekingLand = false;
                isSeekingWater = false;
                activityTarget = null;
                isStableAtSurface = false;
            }

            // Hit on land: reset timers and any dive state
            if (this.m_20096_() && !isInWaterOrAtSurface() && isOnSolidGround()) {
                waterActivityTimer = 0;
                landActivityTimer = 0;
                isSeekingLand = false;
                isSeekingWater = false;
                activityTarget = null;
                isStableAtSurface = false;

                if (this.isDiving()) {
                    this.setDiving(false);
                    this.setDiveTime(0);
                    this.forcedDiveTimer = 0;
                    this.diveHorizontalMovement = Vec3.f_82478_;
                    this.diveMovementChangeTimer = 0;
                }

                swimAnimationDelay = 0;
            }
        }

        return wasHurt;
    }

    @Override
    public void m_6667_(DamageSource damageSource) {
        // After the normal death handling, a zero-affinity attacker causes a burst of 30 particles
        // at mid-height, spread by a quarter of the width and height.
        super.m_6667_(damageSource);

        if (!this.m_9236_().f_46443_) {
            LivingEntity attacker = getAttackerFromSource(damageSource);

            if (attacker != null) {
                double neonAffinity = attacker.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

                // Particle burst when killed by a zero-affinity attacker
                if (neonAffinity == 0.0) {
                    if (this.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_175826_,
                                this.m_20185_(),
                                this.m_20186_() + this.m_20206_() / 2.0,
                                this.m_20189_(),
                                30,
                                this.m_20205_() / 4.0, this.m_20206_() / 4.0, this.m_20205_() / 4.0,
                                0.05);
                    }
                }
            }
        }
    }

    // Living attacker of a damage source, following projectiles to their owner
    private LivingEntity getAttackerFromSource(DamageSource source) {
        // Tries the direct entity, then the owner when the direct entity is a projectile, then
        // m_7639_; null when none of them is a LivingEntity.
        if (source.m_7640_() instanceof LivingEntity) {
            return (LivingEntity) source.m_7640_();
        }

        if (source.m_7640_() instanceof Projectile) {
            Projectile projectile = (Projectile) source.m_7640_();
            if (projectile.m_19749_() instanceof LivingEntity) {
                return (LivingEntity) projectile.m_19749_();
            }
        }

        if (source.m_7639_() instanceof LivingEntity) {
            return (LivingEntity) source.m_7639_();
        }

        return null;
    }

    // GeckoLib animations
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller blends over 5 ticks between dive, swim, move and idle; the second,
        // with no blending, overlays move_water.
        controllers.add(new AnimationController(this, "controller", 5, this::predicate));
        controllers.add(new AnimationController(this, "waterMoveController", 0, this::waterMovePredicate));
    }

    /**
     * Swim or dive wins while in a watery state or while the swim delay runs, so brief surface
     * dips keep the loop; otherwise event.isMoving picks move or idle.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> event) {
        boolean inWater = this.m_20072_() || isAtWaterSurface() || isStableAtSurface || landToWaterTransitionTimer > 0;
        boolean shouldPlaySwim = inWater || swimAnimationDelay > 0;

        if (shouldPlaySwim) {
            if (this.isDiving()) {
                event.getController().setAnimation(RawAnimation.begin().then("dive", Animation.LoopType.LOOP));
            } else {
                event.getController().setAnimation(RawAnimation.begin().then("swim", Animation.LoopType.LOOP));
            }
        } else if (event.isMoving()) {
            event.getController().setAnimation(RawAnimation.begin().then("move", Animation.LoopType.LOOP));
        } else {
            event.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        }
        return PlayState.CONTINUE;
    }

    /**
     * Plays move_water only while swimming and either diving, moving or faster than 0.1; otherwise
     * STOP leaves the main controller alone.
     */
    private <T extends GeoAnimatable> PlayState waterMovePredicate(AnimationState<T> event) {
        boolean inWater = this.m_20072_() || isAtWaterSurface() || isStableAtSurface || landToWaterTransitionTimer > 0;
        boolean shouldPlaySwim = inWater || swimAnimationDelay > 0;

        if (shouldPlaySwim && (this.isDiving() || event.isMoving() || this.m_20184_().m_82553_() > 0.1)) {
            event.getController().setAnimation(RawAnimation.begin().then("move_water", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }

        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Custom swimming applies only with affinity, in a watery state, outside a jump window and not
     * diving; otherwise the superclass travel runs.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (hasNoAffinity()) {
            super.m_7023_(travelVector);
            return;
        }

        if ((this.m_20069_() || isAtWaterSurface() || isStableAtSurface || landToWaterTransitionTimer > 0)
                && jumpIgnoreWaterControl <= 0 && !this.isDiving()) {
            // Smooth swimming with custom drag
            this.m_19920_(0.1F, travelVector);
            // Accelerates by 0.1 of the input, moves, then keeps 90 % of the velocity, e.g. 0.2
            // becomes 0.18; surface height control runs again when at the surface outside a
            // transition.
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9));

            if ((isAtWaterSurface() || isStableAtSurface) && landToWaterTransitionTimer <= 0) {
                controlSurfaceHeight();
            }
        } else {
            super.m_7023_(travelVector);
        }
    }

    public boolean m_6040_() {
        return true;
    }

    @Override
    public int m_6062_() {
        return 4800;
    }

    public boolean m_6063_() {
        return !this.m_6069_();
    }

    /**
     * Read from synced data, so the client predicates and the navigation jump check share the
     * server's dive state.
     */
    public boolean isDiving() {
        return this.f_19804_.m_135370_(DATA_IS_DIVING);
    }

    private void setDiving(boolean diving) {
        this.f_19804_.m_135381_(DATA_IS_DIVING, diving);
    }

    private int getDiveTime() {
        return this.f_19804_.m_135370_(DATA_DIVE_TIME);
    }

    private void setDiveTime(int diveTime) {
        this.f_19804_.m_135381_(DATA_DIVE_TIME, diveTime);
    }

    /**
     * Watery state used by hurt handling, jumps and the navigation: in water, in the surface band,
     * stable at the surface, or in a transition.
     */
    public boolean isInWaterOrAtSurface() {
        return this.m_20072_() || isAtWaterSurface() || isStableAtSurface || landToWaterTransitionTimer > 0;
    }

    // Ground navigation that may also path through water and jumps ashore from the water
    static class AmphibiousPathNavigation extends GroundPathNavigation {
        public AmphibiousPathNavigation(Mob mob, Level level) {
            super(mob, level);
        }

        /**
         * m_7632_ and m_6342_ return true for every call; m_7636_ adds a targeted jump from the
         * water toward the next path node.
         */
        @Override
        protected boolean m_7632_() {
            return true;
        }

        @Override
        public boolean m_6342_(BlockPos pos) {
            return true;
        }

        /**
         * Runs the normal step first, then jumps only with affinity, not diving, in a watery
         * state, with jump cooldown and transition at 0, setting the same cooldown and control
         * bypass as the manual jump directly on the entity.
         */
        @Override
        protected void m_7636_() {
            super.m_7636_();

            if (this.f_26494_ instanceof NeonLetterEntity neonEntity) {
                if (!neonEntity.hasNoAffinity() && !neonEntity.isDiving() && neonEntity.isInWaterOrAtSurface() && neonEntity.jumpCooldown <= 0 && neonEntity.landToWaterTransitionTimer <= 0) {
                    if (shouldJumpToReachTarget()) {
                        performTargetedJump();
                        neonEntity.jumpCooldown = 20;
                        neonEntity.jumpIgnoreWaterControl = 15;
                    }
                }
            }
        }

        // Checks 1 to 2 blocks towards the next node for a one-block step
        private boolean shouldJumpToReachTarget() {
            // Samples 1.0, 1.5 and 2.0 blocks along the horizontal direction to the next node at
            // the mob's feet level; a solid sample with two positions above passing m_60795_
            // counts as a step. E.g. mob at (10.5, 64, 10.5) and node (13, 64, 10) give direction
            // about (0.98, 0, -0.20), so the first sample is block (11, 64, 10).
            if (this.f_26496_ == null || this.f_26496_.m_77392_()) {
                return false;
            }

            BlockPos nextNode = this.f_26496_.m_77400_();
            if (nextNode == null) return false;

            Vec3 mobPos = this.f_26494_.m_20182_();
            Vec3 toNextNode = new Vec3(
                    nextNode.m_123341_() - mobPos.f_82479_,
                    0,
                    nextNode.m_123343_() - mobPos.f_82481_
            );

            double horizontalDistance = toNextNode.m_165924_();
            if (horizontalDistance > 0) {
                toNextNode = toNextNode.m_82541_();
                for (double distance = 1.0; distance <= 2.0; distance += 0.5) {
                    Vec3 checkPos = mobPos.m_82520_(
                            toNextNode.f_82479_ * distance,
                            0,
                            toNextNode.f_82481_ * distance
                    );

                    BlockPos blockCheck = new BlockPos((int) Math.floor(checkPos.f_82479_), (int) Math.floor(mobPos.f_82480_), (int) Math.floor(checkPos.f_82481_));
                    if (this.f_26495_.m_8055_(blockCheck).m_60804_(this.f_26495_, blockCheck) &&
                            this.f_26495_.m_8055_(blockCheck.m_7494_()).m_60795_() &&
                            this.f_26495_.m_8055_(blockCheck.m_6630_(2)).m_60795_()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Adds 0.3 of the unit horizontal direction plus 0.4 upward to the velocity, then sets
         * both yaw values with the same atan2 minus 90 formula as the dive.
         */
        private void performTargetedJump() {
            if (this.f_26496_ == null || this.f_26496_.m_77392_()) {
                return;
            }

            BlockPos nextNode = this.f_26496_.m_77400_();
            if (nextNode == null) return;

            Vec3 mobPos = this.f_26494_.m_20182_();
            Vec3 toNextNode = new Vec3(
                    nextNode.m_123341_() - mobPos.f_82479_,
                    0,
                    nextNode.m_123343_() - mobPos.f_82481_
            );

            double horizontalDistance = toNextNode.m_165924_();
            if (horizontalDistance > 0) {
                toNextNode = toNextNode.m_82541_();

                double jumpPower = 0.4;
                double horizontalPower = 0.3;

                Vec3 jumpVector = new Vec3(
                        toNextNode.f_82479_ * horizontalPower,
                        jumpPower,
                        toNextNode.f_82481_ * horizontalPower
                );

                this.f_26494_.m_20256_(this.f_26494_.m_20184_().m_82549_(jumpVector));

                // Face the jump direction
                if (this.f_26494_ instanceof NeonLetterEntity neonEntity) {
                    float jumpYaw = (float)(Math.toDegrees(Math.atan2(toNextNode.f_82481_, toNextNode.f_82479_))) - 90.0F;
                    neonEntity.m_146922_(jumpYaw);
                    neonEntity.m_5618_(jumpYaw);
                }
            }
        }
    }

    // True when a solid, non-water block lies directly below the bounding box
    private boolean isOnSolidGround() {
        // Shifts the box 0.1 down, shrinks it by 0.1 on each horizontal side and returns true at
        // the first solid block holding no water, so a solid block with water in it doesn't count.
        AABB bottomBox = this.m_20191_().m_82386_(0, -0.1, 0).m_82377_(-0.1, 0, -0.1);

        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(bottomBox.f_82288_); x <= (int) Math.floor(bottomBox.f_82291_); x++) {
            for (int z = (int) Math.floor(bottomBox.f_82290_); z <= (int) Math.floor(bottomBox.f_82293_); z++) {
                checkPos.m_122178_(x, (int) Math.floor(bottomBox.f_82289_), z);
                if (this.m_9236_().m_8055_(checkPos).m_60804_(this.m_9236_(), checkPos)) {
                    if (!this.m_9236_().m_6425_(checkPos).m_76170_()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * m_20096_ alone is enough; otherwise the block scan under the box decides.
     */
    private boolean isCurrentlyOnLand() {
        if (this.m_20096_()) {
            return true;
        }

        return isOnSolidGround();
    }

    // NBT save and load
    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves growth level, 0 in the no-affinity state, and the flag; the loader restores the
        // state from either.
        super.m_7380_(tag);
        tag.m_128405_("GrowthLevel", this.getActualGrowthLevel());
        tag.m_128379_("HasNoAffinity", this.hasNoAffinity());
    }

    /**
     * A saved level of 0 restores the no-affinity flag; other values go through setGrowthLevel,
     * which clamps to 1..3 and writes the attribute. A true HasNoAffinity then forces level 0 and
     * runs onEnterNoAffinityState, so the combat goals are present after loading.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("GrowthLevel")) {
            int savedLevel = tag.m_128451_("GrowthLevel");
            if (savedLevel == 0) {
                // Level 0 means the no-affinity state was saved
                this.setHasNoAffinity(true);
                this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, 0);
            } else {
                this.setGrowthLevel(savedLevel);
            }
        }

        if (tag.m_128441_("HasNoAffinity")) {
            boolean hasNoAffinity = tag.m_128471_("HasNoAffinity");
            if (hasNoAffinity) {
                this.setHasNoAffinity(true);
                this.f_19804_.m_135381_(DATA_GROWTH_LEVEL, 0);
                this.onEnterNoAffinityState();
            }
        }
    }
}
