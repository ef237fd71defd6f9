/*
 * Defines a melee mob animated through GeckoLib whose behavior is governed by its
 * NeonAffinityAttribute value. Each m_8119_ call (one update) runs exactly one of four handlers in
 * priority order: ritual, crime-block approach, fleeing, then normal behavior, which is where
 * crime-block searches and rituals begin. Fleeing starts in m_6469_ when a living source lands a
 * hit, and heavy hits or the end of a flee raise affinity by one. Ritual bugs share state
 * directly: the initiator fills ritualPartners, each partner copies that set and the target
 * position in joinRitual, and only the initiator decides completion, which places a
 * NEON_CRIME_BLOCK and removes all participants.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blocks.INeonCrimeBlock;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements GeoEntity so GeckoLib drives rendering through registerControllers and the cache
 * returned by getAnimatableInstanceCache.
 */
public class NeonBugEntity extends PathfinderMob implements GeoEntity {

    /**
     * Per-instance animation state required by GeoEntity, created once with this entity as owner.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    /**
     * Both animations loop. The controller picks move while the entity is moving and idle
     * otherwise, and changes only the playback speed.
     */
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("move");

    /**
     * Counts updates in normal behavior at affinity 3 or above. At 200 it resets and a ritual
     * search runs, so searches happen at most once per 200 updates.
     */
    private int checkTimer = 0;
    /**
     * Counts updates spent in a ritual. At 400 the ritual is cancelled for this bug and every
     * partner.
     */
    private int ritualTimer = 0;
    private boolean isPerformingRitual = false;
    private BlockPos ritualTargetPos = null;
    /**
     * Other bugs in the same ritual. In a group of three, each member holds the other two. Cleared
     * on cancel and in discardRitually.
     */
    private Set<NeonBugEntity> ritualPartners = new HashSet<>();
    /**
     * Only the initiator checks whether everyone has gathered, so completion is decided in one
     * place.
     */
    private boolean isRitualInitiator = false;

    /**
     * Position of a NEON_CRIME_BLOCK this bug walks to. While it is non-null, melee, targeting and
     * flee starts are blocked, and m_8119_ prefers it over fleeing.
     */
    private BlockPos neonCrimeTarget = null;
    /**
     * Counts consecutive updates spent at the crime block. Leaving the area resets it, so
     * SUICIDE_DELAY updates in a row are needed.
     */
    private int suicideTimer = 0;
    private static final int SUICIDE_DELAY = 20;

    private boolean isFleeing = false;
    private int fleeTimer = 0;
    /**
     * Minimum gap between flee starts. It is set to THREAT_COOLDOWN when a flee starts and counts
     * down only while affinity is positive. m_6469_ starts a flee only once it reaches zero.
     */
    private int threatCooldown = 0;
    private static final int FLEE_DURATION = 100;
    private static final int THREAT_COOLDOWN = 200;
    private LivingEntity lastAttacker = null;
    /**
     * Scales both the speed attribute while fleeing (0.25 × 1.1 = 0.275) and the navigation speed
     * of flee moves (1.5 × 1.1 = 1.65).
     */
    private double fleeSpeedMultiplier = 1.1;

    public NeonBugEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Base values for six attributes. The 0.25 given to f_22279_ is the same value endFleeing
     * restores after a flee raised it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22282_, 0.5D);
    }

    @Override
    protected void m_8099_() {
        // Goals run by priority number, lower first. The anonymous subclasses below keep combat
        // off while the bug flees, performs a ritual or has a crime target.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The m_8036_ and m_8045_ overrides repeat the same three-flag gate, so an ongoing attack
        // also stops as soon as a flee, ritual or crime target begins.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, false) {
            @Override
            public boolean m_8036_() {
                return !NeonBugEntity.this.isFleeing && !NeonBugEntity.this.isPerformingRitual && NeonBugEntity.this.neonCrimeTarget == null && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !NeonBugEntity.this.isFleeing && !NeonBugEntity.this.isPerformingRitual && NeonBugEntity.this.neonCrimeTarget == null && super.m_8045_();
            }

            @Override
            protected double m_6639_(LivingEntity attackTarget) {
                // A fixed value that ignores the target's size: 2.5 × 2.5 = 6.25, computed in
                // float and widened to double.
                return 2.5F * 2.5F;
            }
        });
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));

        // Retaliation targeting is suppressed under the same three conditions as melee, so a
        // fleeing bug does not target the one it flees from.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                if (NeonBugEntity.this.isFleeing || NeonBugEntity.this.isPerformingRitual || NeonBugEntity.this.neonCrimeTarget != null) {
                    return false;
                }
                return super.m_8036_();
            }
        });

        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                if (NeonBugEntity.this.isFleeing || NeonBugEntity.this.isPerformingRitual || NeonBugEntity.this.neonCrimeTarget != null) {
                    return false;
                }
                return super.m_8036_();
            }

            @Override
            protected double m_7623_() {
                // Adds twice the affinity to the superclass value. For example, affinity 3 adds
                // 6.0, and affinity 0 leaves the base unchanged.
                double affinity = NeonBugEntity.this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                return super.m_7623_() + affinity * 2.0D;
            }
        });
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Turns only when there is noticeable movement, so a standing bug keeps its heading
        // instead of snapping to an angle taken from near-zero velocity.
        if (this.m_20184_().m_165925_() > 1.0E-4D) {
            // Yaw in degrees from atan2 of the negated first and the third velocity components.
            // For example, components -1 and 0 give atan2(1, 0) = 90 degrees.
            float targetYRot = (float)Math.toDegrees(Math.atan2(-this.m_20184_().f_82479_, this.m_20184_().f_82481_));
            this.m_146922_(targetYRot);
            // The body rotation field gets the same value, so the body matches the new heading at
            // once.
            this.f_20883_ = targetYRot;
        }

        double affinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        // The cooldown runs down only while affinity is positive. At zero or below it is cleared,
        // since startFleeing refuses at that affinity anyway.
        if (affinity > 0.0D && threatCooldown > 0) {
            threatCooldown--;
        } else if (affinity <= 0.0D) {
            threatCooldown = 0;
        }

        if (!this.m_9236_().f_46443_ && affinity > 0.0D) {
            handleFleeing();
        }

        // The order matters: a ritual overrides everything, a crime target outranks fleeing, and
        // new searches start only in normal behavior. The crime and flee branches also require
        // positive affinity.
        if (isPerformingRitual) {
            handleRitualBehavior();
            return;
        } else if (affinity > 0.0D && neonCrimeTarget != null) {
            handleNeonCrimeBehavior();
            return;
        } else if (affinity > 0.0D && isFleeing) {
            handleFleeingBehavior();
            return;
        } else {
            handleNormalBehavior(affinity);
        }

    }

    /**
     * Damage is the f_22281_ attribute (2.0 in createAttributes) plus the current affinity. For
     * example, 2.0 + 3.0 = 5.0, and a negative affinity would lower it.
     */
    @Override
    public boolean m_7327_(Entity target) {
        float baseDamage = (float) this.m_21133_(Attributes.f_22281_);
        double affinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        float finalDamage = baseDamage + (float)affinity;

        return target.m_6469_(this.m_269291_().m_269333_(this), finalDamage);
    }

    /**
     * Re-issues the move toward the centre of the target block on every update at speed 1.5. With
     * a null target nothing happens, not even the timer.
     */
    private void handleRitualBehavior() {
        if (ritualTargetPos != null) {
            this.m_21573_().m_26519_(ritualTargetPos.m_123341_() + 0.5, ritualTargetPos.m_123342_(), ritualTargetPos.m_123343_() + 0.5, 1.5D);

            ritualTimer++;

            // 400 updates is the deadline for gathering. cancelRitual resets this bug and every
            // partner.
            if (ritualTimer >= 400) {
                cancelRitual();
                return;
            }

            // Every participant checks the area, but checkRitualCompletion returns at once unless
            // this bug is the initiator.
            if (isInRitualArea()) {
                checkRitualCompletion();
            }
        }
    }

    /**
     * neonCrimeTarget is non-null here because m_8119_ enters this handler only after checking it.
     */
    private void handleNeonCrimeBehavior() {
        this.m_21573_().m_26519_(neonCrimeTarget.m_123341_() + 0.5, neonCrimeTarget.m_123342_(), neonCrimeTarget.m_123343_() + 0.5, 1.5D);

        if (isInNeonCrimeArea()) {
            // If the block was replaced while waiting, the target is dropped and the bug falls
            // back to normal behavior on the next update.
            if (isNeonCrimeBlockStillValid()) {
                suicideTimer++;
                // With SUICIDE_DELAY at 20, the twentieth consecutive in-area update with the
                // block still present triggers the ending.
                if (suicideTimer >= SUICIDE_DELAY) {
                    suicideAtNeonCrime();
                    return;
                }
            } else {
                cancelNeonCrimeSuicide();
            }
        } else {
            suicideTimer = 0;
        }
    }

    private void handleFleeingBehavior() {
        // A ritual or crime target set during this same update wins over fleeing, and endFleeing
        // still grants its heal and affinity bonus here.
        if (isPerformingRitual || neonCrimeTarget != null) {
            endFleeing();
            return;
        }

        fleeTimer++;

        boolean shouldContinueFleeing = shouldContinueFleeing();

        // The flee lasts while the attacker stays valid and close, capped at FLEE_DURATION (100)
        // updates counted from the last flee start.
        if (shouldContinueFleeing && fleeTimer < FLEE_DURATION) {
            continueFleeing();
        } else {
            endFleeing();
        }
    }

    /**
     * There are two bands. From 1 up to below 3, the bug searches for a crime block on every
     * update. At 3 and above, it searches for partners every 200 updates. Below 1 it does neither.
     */
    private void handleNormalBehavior(double affinity) {
        if (!this.m_9236_().f_46443_ && affinity > 0.0D && affinity >= 1.0D && affinity < 3.0D) {
            checkForNeonCrime();
        }

        if (!this.m_9236_().f_46443_ && affinity >= 3.0D) {
            checkTimer++;
            if (checkTimer >= 200) {
                checkTimer = 0;
                checkForRitual();
            }
        }
    }

    private void handleFleeing() {
    }

    private boolean shouldContinueFleeing() {
        // Returns false when there is no attacker or m_6084_ returns false, which ends the flee.
        // Otherwise the m_20280_ value must stay at or below 256.
        if (lastAttacker != null && lastAttacker.m_6084_()) {
            double distance = this.m_20280_(lastAttacker);
            return distance <= 256.0D;
        }
        return false;
    }

    private void continueFleeing() {
        if (lastAttacker != null) {
            // Unit vector pointing from the attacker to this bug. The target lies 10 blocks along
            // its horizontal components, at the bug's current height.
            Vec3 awayVector = this.m_20182_().m_82546_(lastAttacker.m_20182_()).m_82541_();

            double targetX = this.m_20185_() + awayVector.f_82479_ * 10.0D;
            double targetY = this.m_20186_();
            double targetZ = this.m_20189_() + awayVector.f_82481_ * 10.0D;

            // Re-targeted on every update, so the path bends as the attacker moves.
            this.m_21573_().m_26519_(targetX, targetY, targetZ, 1.5D * fleeSpeedMultiplier);
        }
    }

    /**
     * Runs however a flee ends: timeout, the attacker leaving range, or interruption by a ritual
     * or crime target. Each end therefore gives the reward below.
     */
    private void endFleeing() {
        double currentAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        if (currentAffinity > 0.0D) {
            // Heals 5 but never past the maximum. For example, 17 of 20 becomes 20, not 22.
            if (this.m_21223_() > 0.0F) {
                float newHealth = this.m_21223_() + 5.0F;
                this.m_21153_(Math.min(newHealth, this.m_21233_()));
            }

            if (currentAffinity < 5.0D) {
                // Affinity rises by one, capped at 5. For example, 4.5 becomes 5.0, not 5.5.
                double newAffinity = Math.min(currentAffinity + 1.0D, 5.0D);
                this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(newAffinity);
            }
        }

        isFleeing = false;
        fleeTimer = 0;
        // Resets the speed attribute to the 0.25 from createAttributes after startFleeing scaled
        // it.
        this.m_21051_(Attributes.f_22279_).m_22100_(0.25D);
        lastAttacker = null;
    }

    /**
     * Refuses when affinity is not positive or when a ritual or crime target is active. A second
     * call during a flee only restarts fleeTimer and keeps the first attacker.
     */
    private void startFleeing(LivingEntity attacker) {
        double currentAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (currentAffinity <= 0.0D) {
            return;
        }

        if (isPerformingRitual) {
            return;
        }

        if (neonCrimeTarget != null) {
            return;
        }

        if (isFleeing) {
            fleeTimer = 0;
        } else {
            isFleeing = true;
            fleeTimer = 0;
            lastAttacker = attacker;
            threatCooldown = THREAT_COOLDOWN;

            // Speed becomes 0.25 × 1.1 = 0.275. The navigation's m_26573_ is called before
            // continueFleeing issues flee moves.
            this.m_21051_(Attributes.f_22279_).m_22100_(0.25D * fleeSpeedMultiplier);
            this.m_21573_().m_26573_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The superclass handles the damage first. The reactions below use its result and run only
        // where f_46443_ is false, the hit landed and m_21224_ is false.
        boolean result = super.m_6469_(source, amount);

        double currentAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        if (!this.m_9236_().f_46443_ && result && !this.m_21224_()) {
            double maxHealth = this.m_21233_();
            double currentHealth = this.m_21223_();

            // A single hit above half the maximum health adds one affinity while affinity is below
            // 5. For example, 11 damage against a maximum of 20 qualifies. Unlike endFleeing,
            // there is no cap here, so 4.5 becomes 5.5.
            if (currentAffinity > 0.0D && amount > maxHealth * 0.5D && currentHealth > 0.0D) {
                if (currentAffinity < 5.0D) {
                    this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(currentAffinity + 1.0D);
                }
            }

            Entity attacker = source.m_7639_();
            // Only a living source from m_7639_ starts a flee, and only once threatCooldown has
            // reached zero.
            if (currentAffinity > 0.0D && attacker instanceof LivingEntity livingAttacker) {
                if (threatCooldown <= 0) {
                    startFleeing(livingAttacker);
                }
            }
        }

        return result;
    }

    private boolean isInNeonCrimeArea() {
        if (neonCrimeTarget == null) return false;
        // The bug counts as arrived when its box overlaps the block's box grown by 1.5 on every
        // side, a 4 × 4 × 4 region.
        AABB crimeArea = new AABB(neonCrimeTarget).m_82400_(1.5D);
        return this.m_20191_().m_82381_(crimeArea);
    }

    private boolean isNeonCrimeBlockStillValid() {
        // Returns false where f_46443_ is true, so on that side the block counts as gone.
        if (neonCrimeTarget == null || this.m_9236_().f_46443_) {
            return false;
        }

        BlockState state = this.m_9236_().m_8055_(neonCrimeTarget);
        return state.m_60713_(BlockInit.NEON_CRIME_BLOCK.get());
    }

    /**
     * Scans a 41 × 11 × 41 box of 18,491 positions in x, then y, then z order. It takes the first
     * match rather than the nearest, and runs on every in-band normal update.
     */
    private void checkForNeonCrime() {
        int range = 20;
        BlockPos currentPos = this.m_20183_();

        for (int x = -range; x <= range; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -range; z <= range; z++) {
                    BlockPos checkPos = currentPos.m_7918_(x, y, z);
                    BlockState state = this.m_9236_().m_8055_(checkPos);
                    if (state.m_60713_(BlockInit.NEON_CRIME_BLOCK.get())) {
                        // Setting the target makes m_8119_ route to handleNeonCrimeBehavior from
                        // the next update.
                        neonCrimeTarget = checkPos;

                        if (isFleeing) {
                            endFleeing();
                        }
                        return;
                    }
                }
            }
        }
    }

    private void suicideAtNeonCrime() {
        if (!this.m_9236_().f_46443_ && neonCrimeTarget != null) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            BlockState crimeState = serverLevel.m_8055_(neonCrimeTarget);

            if (!crimeState.m_60713_(BlockInit.NEON_CRIME_BLOCK.get())) {
                cancelNeonCrimeSuicide();
                return;
            }

            double affinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            // Truncated toward zero for the block's hook. For example, affinity 3.9 passes 3.
            int affinityLevel = (int) affinity;

            if (crimeState.m_60734_() instanceof INeonCrimeBlock crimeBlock) {
                // A block that doesn't implement INeonCrimeBlock still gets the particles and the
                // removal, but no callback.
                crimeBlock.onNeonBugSuicide(serverLevel, neonCrimeTarget, crimeState, affinityLevel);
            }

            spawnBloodParticles(serverLevel, this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.m_146870_();
        }
    }

    private void cancelNeonCrimeSuicide() {
        neonCrimeTarget = null;
        suicideTimer = 0;
    }

    /**
     * m_5776_ chooses between two paths: spawning 30 particles one by one with random offsets and
     * speeds, or a single server call with a count of 30.
     */
    private void spawnBloodParticles(Level level, double x, double y, double z) {
        if (level.m_5776_()) {
            for (int i = 0; i < 30; i++) {
                // Offsets fall within ±0.25 horizontally and 0 to 0.5 upward. Speeds fall within
                // ±0.1 horizontally and 0 to 0.1 upward.
                double offsetX = (level.f_46441_.m_188500_() - 0.5D) * 0.5D;
                double offsetY = level.f_46441_.m_188500_() * 0.5D;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5D) * 0.5D;

                double speedX = (level.f_46441_.m_188500_() - 0.5D) * 0.2D;
                double speedY = level.f_46441_.m_188500_() * 0.1D;
                double speedZ = (level.f_46441_.m_188500_() - 0.5D) * 0.2D;

                level.m_7106_(ParticleInit.BLOOD_PARTICLE.get(), x + offsetX, y + offsetY, z + offsetZ, speedX, speedY, speedZ);
            }
        } else {
            ServerLevel serverLevel = (ServerLevel) level;
            // Count 30, spread 0.25 on each axis and speed 0.1, centred half a block above the
            // given position.
            serverLevel.m_8767_(
                    ParticleInit.BLOOD_PARTICLE.get(),
                    x, y + 0.5D, z,
                    30,
                    0.25D, 0.25D, 0.25D,
                    0.1D
            );
        }
    }

    private boolean isInRitualArea() {
        if (ritualTargetPos == null) return false;
        AABB ritualArea = new AABB(ritualTargetPos).m_82400_(1.5D);
        return this.m_20191_().m_82381_(ritualArea);
    }

    private void checkForRitual() {
        double affinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        if (affinity < 3.0D) {
            return;
        }

        if (isFleeing) {
            return;
        }

        // Candidates are other bugs inside this bug's box grown by 50 that are neither in a ritual
        // nor fleeing. Affinity is filtered afterwards.
        List<NeonBugEntity> nearbyBugs = this.m_9236_().m_6443_(
                NeonBugEntity.class,
                this.m_20191_().m_82400_(50.0D),
                entity -> entity != this &&
                        !entity.isPerformingRitual &&
                        !entity.isFleeing
        );

        List<NeonBugEntity> qualifiedBugs = new ArrayList<>();

        for (NeonBugEntity bug : nearbyBugs) {
            double bugAffinity = bug.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (bugAffinity >= 3.0D) {
                qualifiedBugs.add(bug);
            }
        }

        // Needs at least two qualified bugs. The first two in list order become partners, giving a
        // group of three.
        if (qualifiedBugs.size() >= 2) {
            int selected = 0;
            for (NeonBugEntity bug : qualifiedBugs) {
                if (!bug.isPerformingRitual) {
                    this.ritualPartners.add(bug);
                    if (++selected >= 2) {
                        break;
                    }
                }
            }

            // startRitual must run before the partners join, because joinRitual copies
            // ritualTargetPos from the initiator.
            this.isRitualInitiator = true;
            startRitual();

            for (NeonBugEntity partner : this.ritualPartners) {
                partner.joinRitual(this);
            }
        }
    }

    /**
     * Does nothing if this bug is already in a ritual. Otherwise it takes the initiator's target
     * and the rest of its partner set, so each member knows the whole group.
     */
    public void joinRitual(NeonBugEntity initiator) {
        if (!this.isPerformingRitual) {
            if (isFleeing) {
                endFleeing();
            }

            this.isPerformingRitual = true;
            this.isRitualInitiator = false;
            this.ritualPartners.add(initiator);

            for (NeonBugEntity partner : initiator.ritualPartners) {
                if (partner != this && partner != initiator) {
                    this.ritualPartners.add(partner);
                }
            }

            this.ritualTargetPos = initiator.ritualTargetPos;
        }
    }

    private void startRitual() {
        if (isFleeing) {
            endFleeing();
        }

        this.isPerformingRitual = true;
        this.ritualTimer = 0;

        BlockPos currentPos = this.m_20183_();

        // Searches within 8 blocks. If nothing fits, m_7494_ of the bug's own position is used
        // without checking it.
        this.ritualTargetPos = findSuitableRitualPosition(currentPos, 8);

        if (this.ritualTargetPos == null) {
            this.ritualTargetPos = currentPos.m_7494_();
        }
    }

    /**
     * Candidates run x, then z, then y from -2 to 2, over 17 × 17 × 5 = 1,445 positions. The first
     * that passes wins, so lower x and z come first, not closeness.
     */
    private BlockPos findSuitableRitualPosition(BlockPos center, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -2; y <= 2; y++) {
                    BlockPos checkPos = center.m_7918_(x, y, z);
                    BlockPos belowPos = checkPos.m_7495_();

                    // The block below must pass m_280296_ and the candidate must pass m_46859_
                    // before the wider box is tested.
                    if (this.m_9236_().m_8055_(belowPos).m_280296_() &&
                            this.m_9236_().m_46859_(checkPos)) {

                        // Require an empty 3x3x3 space above the solid block
                        boolean areaClear = true;
                        // The box covers the candidate level and the two levels above it, centred
                        // horizontally on the candidate. The breaks leave all three loops at the
                        // first failing position.
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dy = 0; dy <= 2; dy++) {
                                for (int dz = -1; dz <= 1; dz++) {
                                    BlockPos areaPos = checkPos.m_7918_(dx, dy, dz);
                                    if (!this.m_9236_().m_46859_(areaPos)) {
                                        areaClear = false;
                                        break;
                                    }
                                }
                                if (!areaClear) break;
                            }
                            if (!areaClear) break;
                        }

                        if (areaClear) {
                            return checkPos;
                        }
                    }
                }
            }
        }

        return null;
    }

    private void checkRitualCompletion() {
        if (!this.isRitualInitiator) {
            return;
        }

        boolean allInArea = true;
        // Works on a copy plus the initiator, so the check leaves ritualPartners untouched.
        Set<NeonBugEntity> allParticipants = new HashSet<>(this.ritualPartners);
        allParticipants.add(this);

        for (NeonBugEntity participant : allParticipants) {
            // Each participant is tested against its own ritualTargetPos. A partner whose ritual
            // was cancelled has none and blocks completion.
            if (!participant.isInRitualArea()) {
                allInArea = false;
                break;
            }
        }

        if (allInArea && allParticipants.size() >= 3) {
            performRitualCompletion();
        }
    }

    private void performRitualCompletion() {
        if (!this.m_9236_().f_46443_ && ritualTargetPos != null) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            Set<NeonBugEntity> allParticipants = new HashSet<>(this.ritualPartners);
            allParticipants.add(this);

            if (allParticipants.size() >= 3) {
                for (NeonBugEntity participant : allParticipants) {
                    spawnBloodParticles(serverLevel, participant.m_20185_(), participant.m_20186_(), participant.m_20189_());
                }

                // The placed block is what checkForNeonCrime searches for, so a ritual produces
                // targets for bugs with affinity from 1 to below 3.
                serverLevel.m_7731_(ritualTargetPos, BlockInit.NEON_CRIME_BLOCK.get().m_49966_(), 3);

                // Removes every participant, the initiator included, after the block is placed.
                for (NeonBugEntity participant : allParticipants) {
                    participant.discardRitually();
                }
            }
        }
    }

    /**
     * Public so the initiator can end each partner. It resets the ritual flag and partner set
     * before m_146870_.
     */
    public void discardRitually() {
        this.isPerformingRitual = false;
        this.ritualPartners.clear();
        this.m_146870_();
    }

    /**
     * Cancels for the whole group. Partners are reset through cancelRitualFromPartner, which does
     * not notify anyone further, so the reset never bounces back.
     */
    private void cancelRitual() {
        this.isPerformingRitual = false;
        this.isRitualInitiator = false;
        this.ritualTimer = 0;
        this.ritualTargetPos = null;

        for (NeonBugEntity partner : this.ritualPartners) {
            if (partner != this) {
                partner.cancelRitualFromPartner();
            }
        }

        this.ritualPartners.clear();
    }

    private void cancelRitualFromPartner() {
        this.isPerformingRitual = false;
        this.isRitualInitiator = false;
        this.ritualTimer = 0;
        this.ritualTargetPos = null;
        this.ritualPartners.clear();
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // While in a ritual or holding a crime target, m_146870_ replaces the superclass call
        // entirely.
        if (isPerformingRitual || neonCrimeTarget != null) {
            this.m_146870_();
        } else {
            super.m_6667_(cause);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length 5. While moving, playback is 3.0 when fleeing, 2.5 with a non-null
        // m_5448_ and no flee, ritual or crime target, and 2.0 otherwise. Standing plays idle at
        // 1.0.
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            if (state.isMoving()) {
                if (isFleeing && !isPerformingRitual && neonCrimeTarget == null) {
                    state.getController().setAnimationSpeed(3.0D);
                } else if (this.m_5448_() != null && !isFleeing && !isPerformingRitual && neonCrimeTarget == null) {
                    state.getController().setAnimationSpeed(2.5D);
                } else {
                    state.getController().setAnimationSpeed(2.0D);
                }
                return state.setAndContinue(WALK_ANIM);
            } else {
                state.getController().setAnimationSpeed(1.0D);
                return state.setAndContinue(IDLE_ANIM);
            }
        }));
    }

    @Override
    public float m_274421_() {
        return 1.0F;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public boolean isPerformingRitual() {
        return isPerformingRitual;
    }

    public BlockPos getRitualTargetPos() {
        return ritualTargetPos;
    }

    /**
     * Returns the field itself, so changes made by the caller affect this bug's ritual.
     */
    public Set<NeonBugEntity> getRitualPartners() {
        return ritualPartners;
    }

    public boolean isRitualInitiator() {
        return isRitualInitiator;
    }

    public boolean isFleeing() {
        return isFleeing;
    }
}
