/*
 * Runs a tameable flying mob whose combat is driven by countdown timers held in synced entity
 * data: a fixed-direction cone attack that strikes three times and heals allies, and a dash skill
 * that leaves damage points which later burst and may spawn creatures. NeonPainterChaseGoal
 * approaches the target and calls startAttack, NeonPainterSkillGoal calls startSkill, and m_8119_
 * counts both timers down, firing each hit, dash edge and cleanup at set values. m_7023_, m_8107_
 * and predicate read the same flags to freeze movement, lock facing and pick GeckoLib animations.
 * A neon affinity attribute, thresholded at 1.0, decides who is spared, healed, boosted or struck.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.util.ModDamageSources;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonPainterEntity extends TamableAnimal implements GeoEntity {

    /**
     * GeckoLib keeps this entity's animation state here; getAnimatableInstanceCache hands back
     * this same instance on every call.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Each key gets its default in m_8097_ and is wrapped by a getter and setter pair below, so
     * the state written in m_8119_, startAttack and startSkill is what predicate, m_7023_ and
     * m_8107_ read.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down from ATTACK_DURATION to 0, one step per m_8119_ call; a positive value means an
     * attack is in progress.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Written once per attack in startAttack; m_8107_ reapplies it on every call while attacking
     * so the facing cannot drift toward a moving target.
     */
    private static final EntityDataAccessor<Float> DATA_ATTACK_YAW =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Holds 1 from startAttack until m_8119_ ends the attack and writes 0 back.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_SKILLING =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Starts at SKILL_DURATION in startSkill and drops by one per m_8119_ call; the dash is active
     * while it runs from 58 down to 46.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_TIMER =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Begins as the facing captured by startSkill and is replaced when the dash starts with the
     * yaw toward the target; m_8107_ applies it for the whole skill.
     */
    private static final EntityDataAccessor<Float> DATA_SKILL_YAW =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135029_);
    /**
     * True only between the dash start and dash end timer values, and only if a target existed at
     * the start; m_7023_ lets normal travel run during it and the vertical damping at the end of
     * m_8119_ is skipped.
     */
    private static final EntityDataAccessor<Boolean> DATA_SKILL_DASHING =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Flipped by the owner in m_6071_ and saved under the tag "IsStaying"; while set, the chase,
     * skill and follow goals refuse to run and m_7023_ and m_8107_ keep only vertical motion.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_STAYING =
            SynchedEntityData.m_135353_(NeonPainterEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Plain field, not synced: set to ATTACK_COOLDOWN when an attack ends and decremented at the
     * top of m_8119_; startAttack refuses while it is positive.
     */
    private int attackCooldown = 0;
    /**
     * Attack timeline in timer steps: the timer starts at 43, and each ATTACK_DAMAGE_TICK value
     * counts steps since the start, so hits land when the timer reaches 33, 28 and 23, and the
     * attack ends at 0.
     */
    private static final int ATTACK_DURATION = 43;
    private static final int ATTACK_DAMAGE_TICK_1 = 10;
    private static final int ATTACK_DAMAGE_TICK_2 = 15;
    private static final int ATTACK_DAMAGE_TICK_3 = 20;
    /**
     * After an attack ends, 20 more m_8119_ calls must pass before startAttack accepts again, so a
     * new attack cannot begin until about 63 calls after the previous one started.
     */
    private static final int ATTACK_COOLDOWN = 20;
    /**
     * Cone used by isEntityInAttackRange: up to 7 from attackStartPos, within 60 degrees either
     * side of attackDirection (half of ATTACK_ANGLE), and within 3 vertically.
     */
    private static final double ATTACK_DISTANCE = 7.0D;
    private static final float ATTACK_ANGLE = 120.0F;
    private static final double ATTACK_VERTICAL_EXTENSION = 3.0D;
    /**
     * performHeal inflates the bounding box by this on every side, so the heal area is a box
     * rather than a sphere and its corners reach farther than 10.
     */
    private static final double HEAL_RADIUS = 10.0D;
    private static final double DEAGGRO_DISTANCE = 32.0D;
    private static final float DAMAGE_AMOUNT = 8.0F;
    private static final float HEAL_AMOUNT = 10.0F;
    /**
     * Palette for every dust particle: each entry packs red, green and blue in bits 16-23, 8-15
     * and 0-7, which the spawn helpers shift out and divide by 255, so 0xFFFF00 becomes (1.0, 1.0,
     * 0.0).
     */
    private static final int[] PARTICLE_COLORS = {
            0xFF0000,
            0xFFFF00,
            0x0000FF,
            0x00FF00
    };

    /**
     * Both hold Vec3.f_82478_ outside an attack; startAttack fills them and m_8119_ restores them
     * when the attack ends. getAttackBoundingBox and isEntityInAttackRange test against that
     * value, the first falling back to a box around the painter and the second rejecting every
     * entity.
     */
    private Vec3 attackStartPos = Vec3.f_82478_;
    private Vec3 attackDirection = Vec3.f_82478_;

    private LivingEntity currentAttackTarget = null;

    /**
     * Skill timeline: the timer starts at 85; when it reaches 58 (85 - 27) the dash begins, at 45
     * (85 - 40) the dash ends and all motion is zeroed, and at 0 the skill finishes and
     * skillCooldown becomes 140.
     */
    private static final int SKILL_DURATION = 85;
    private static final int SKILL_DASH_START_TICK = 27;
    private static final int SKILL_DASH_END_TICK = 40;
    /**
     * Magnitude of the dash motion; m_8119_ reapplies it whenever the current speed falls below
     * 0.96, which is 80% of 1.2.
     */
    private static final float SKILL_DASH_SPEED = 1.2F;
    private int skillCooldown = 0;
    private static final int SKILL_COOLDOWN = 140;
    /**
     * Set once adjustToTargetHeight has brought the painter level with the target;
     * NeonPainterSkillGoal stops calling it after that. startSkill and the skill end both clear
     * it.
     */
    private boolean hasSkillTargetHeightAdjusted = false;
    private Vec3 skillDashDirection = Vec3.f_82478_;
    /**
     * Non-synced twin of the dashing flag; the dash motion and damage point drops in m_8119_ need
     * both to be true.
     */
    private boolean skillDashStarted = false;
    /**
     * Live hazards dropped during a dash; filled only when f_46443_ is false, and each entry is
     * removed by updateDamagePoints once its age reaches DAMAGE_POINT_DURATION.
     */
    private List<DamagePoint> damagePoints = new ArrayList<>();

    /**
     * Damage point lifecycle: one point per 5 f_19797_ values while dashing; each pulses over a
     * box of half-width 2.5 for 5 at every 10th age, and at age 40 it also bursts over a box of
     * half-width 5 for 10, so the last pulse and the burst land on the same call.
     */
    private static final int DAMAGE_POINT_INTERVAL = 5;
    private static final int DAMAGE_POINT_DURATION = 40;
    private static final double DAMAGE_POINT_RADIUS = 2.5D;
    private static final double DAMAGE_POINT_EXPLOSION_RADIUS = 5.0D;
    private static final float DAMAGE_POINT_DAMAGE = 5.0F;
    private static final float DAMAGE_POINT_EXPLOSION_DAMAGE = 10.0F;
    /**
     * f_19797_ value at the last drop; it is never reset between dashes, so a new dash can drop
     * its first point at once when 5 or more have passed.
     */
    private int lastDamagePointTick = 0;

    /**
     * Last staying value seen, letting m_8119_ act on the change; setStay writes it as well, so
     * that change branch fires only when DATA_IS_STAYING changes without going through setStay.
     */
    private boolean wasStaying = false;

    /**
     * A fixed hazard holding the spot and the painter's affinity from its creation plus 12 to 18
     * orbiting particle spawners; updateDamagePoints advances age, then calls update and
     * spawnParticles once per call.
     */
    private static class DamagePoint {
        public final Vec3 originalPosition;
        public int age;
        public final double selfAffinity;
        private final List<ParticleSpawner> particleSpawners = new ArrayList<>();

        public DamagePoint(Vec3 position, int creationTick, double selfAffinity) {
            this.originalPosition = position;
            this.age = 0;
            this.selfAffinity = selfAffinity;

            // Math.random() stays below 1, so (int)(random * 7) is 0 to 6 and the spawner count is
            // 12 to 18.
            int spawnerCount = 12 + (int)(Math.random() * 7);
            for (int i = 0; i < spawnerCount; i++) {
                particleSpawners.add(new ParticleSpawner(position));
            }
        }

        public void update() {
            for (ParticleSpawner spawner : particleSpawners) {
                spawner.update();
            }
        }

        public void spawnParticles(ServerLevel level) {
            for (ParticleSpawner spawner : particleSpawners) {
                spawner.spawnParticle(level);
            }
        }

        /**
         * Traces one particle source along a tilted, bobbing circle around the point and restarts
         * on a fresh random orbit whenever life reaches maxLife; the colour and maxLife chosen at
         * construction survive every restart.
         */
        private static class ParticleSpawner {
            private Vec3 currentPosition;
            private final Vec3 orbitCenter;
            private double orbitRadius;
            private double orbitAngle;
            private double orbitInclination;
            private double orbitPhase;
            private double orbitSpeed;
            private double verticalOffset;
            private double verticalSpeed;
            private double verticalAmplitude;
            private double life;
            private final double maxLife;
            private final int spawnerColor;

            public ParticleSpawner(Vec3 center) {
                this.orbitCenter = center;
                // Ranges: radius 0.5 to 3.0, start angle and phase 0 to 2π, tilt 0 to π, angular
                // speed 0.05 to 0.25 radians per life step, height offset -0.5 to 0.5, bob
                // amplitude 0.1 to 0.4 and bob rate 0.03 to 0.10; maxLife is 40 to 100.
                this.orbitRadius = 0.5 + Math.random() * 2.5;
                this.orbitAngle = Math.random() * 2.0 * Math.PI;
                this.orbitInclination = Math.random() * Math.PI;
                this.orbitPhase = Math.random() * 2.0 * Math.PI;
                this.orbitSpeed = 0.05 + Math.random() * 0.2;
                this.verticalOffset = (Math.random() - 0.5) * 1.0;
                this.verticalAmplitude = 0.1 + Math.random() * 0.3;
                this.verticalSpeed = 0.03 + Math.random() * 0.07;
                this.currentPosition = calculatePosition(0);
                this.spawnerColor = PARTICLE_COLORS[(int)(Math.random() * PARTICLE_COLORS.length)];
                this.life = 0;
                this.maxLife = 40 + Math.random() * 60;
            }

            /**
             * Places a point on a circle of orbitRadius in the X-Y plane, tilts it about X by
             * orbitInclination, turns it about Y by orbitPhase, then adds the height offset and a
             * sine bob. With tilt π/2 the cosine is 0, so y1 = 0 and z1 = baseY and the circle
             * lies flat; with tilt 0 it stands upright.
             */
            private Vec3 calculatePosition(double time) {
                double currentOrbitAngle = orbitAngle + orbitSpeed * time;
                double baseX = Math.cos(currentOrbitAngle) * orbitRadius;
                double baseY = Math.sin(currentOrbitAngle) * orbitRadius;
                double baseZ = 0;
                double cosInc = Math.cos(orbitInclination);
                double sinInc = Math.sin(orbitInclination);
                double x1 = baseX;
                double y1 = baseY * cosInc - baseZ * sinInc;
                double z1 = baseY * sinInc + baseZ * cosInc;
                double cosPhase = Math.cos(orbitPhase);
                double sinPhase = Math.sin(orbitPhase);
                double x2 = x1 * cosPhase + z1 * sinPhase;
                double y2 = y1;
                double z2 = -x1 * sinPhase + z1 * cosPhase;
                y2 += verticalOffset + Math.sin(time * verticalSpeed) * verticalAmplitude;
                return orbitCenter.m_82520_(x2, y2, z2);
            }

            /**
             * Estimates the orbit's velocity by a forward difference over 0.1 time units,
             * multiplying the displacement by 10 to give distance per life step.
             */
            private Vec3 calculateVelocity(double time) {
                double deltaTime = 0.1;
                Vec3 pos1 = calculatePosition(time);
                Vec3 pos2 = calculatePosition(time + deltaTime);
                return pos2.m_82546_(pos1).m_82490_(1.0 / deltaTime);
            }

            /**
             * Position is recomputed from life each call, so the random tweaks below reshape the
             * whole orbit rather than adding motion. Every 30th step has a 20% chance to tilt by
             * up to ±0.15 radians, every 25th a 25% chance to resize by up to ±0.25 within 0.3 to
             * 4.0.
             */
            public void update() {
                life++;
                double currentTime = life;
                currentPosition = calculatePosition(currentTime);
                if (life % 30 == 0 && Math.random() < 0.2) {
                    orbitInclination += (Math.random() - 0.5) * 0.3;
                    orbitInclination %= 2 * Math.PI;
                }
                if (life % 25 == 0 && Math.random() < 0.25) {
                    orbitRadius += (Math.random() - 0.5) * 0.5;
                    orbitRadius = Math.max(0.3, Math.min(4.0, orbitRadius));
                }
                // maxLife is fractional, so the restart happens at the first whole life at or
                // above it, for example 58 when maxLife is 57.3.
                if (life >= maxLife) {
                    reset();
                }
            }

            /**
             * Re-randomizes only the orbit shape and zeroes life; spawnerColor and maxLife are
             * final and keep their first values.
             */
            private void reset() {
                life = 0;
                orbitRadius = 0.5 + Math.random() * 2.5;
                orbitAngle = Math.random() * 2.0 * Math.PI;
                orbitInclination = Math.random() * Math.PI;
                orbitPhase = Math.random() * 2.0 * Math.PI;
                orbitSpeed = 0.05 + Math.random() * 0.2;
                verticalOffset = (Math.random() - 0.5) * 1.0;
                verticalAmplitude = 0.1 + Math.random() * 0.3;
                verticalSpeed = 0.03 + Math.random() * 0.07;
                currentPosition = calculatePosition(0);
            }

            /**
             * Size falls linearly from 1.5 at life 0 to 0.5 at maxLife, 1.0 halfway, and the clamp
             * keeps it at 0.5 or more. The orbit velocity is scaled by 0.3 and jittered by up to
             * ±0.01, then sent in the three offset slots with a count of 0 and 1.0 last, unlike
             * the dash and attack helpers, which pass a count of 1.
             */
            public void spawnParticle(ServerLevel level) {
                float r = ((spawnerColor >> 16) & 0xFF) / 255.0F;
                float g = ((spawnerColor >> 8) & 0xFF) / 255.0F;
                float b = (spawnerColor & 0xFF) / 255.0F;
                Vector3f colorVec = new Vector3f(r, g, b);
                float size = (float)(1.5 - (life / maxLife) * 1.0);
                size = Math.max(0.5F, size);
                Vec3 velocity = calculateVelocity(life);
                double speedScale = 0.3;
                double speedX = velocity.f_82479_ * speedScale + (Math.random() - 0.5) * 0.02;
                double speedY = velocity.f_82480_ * speedScale + (Math.random() - 0.5) * 0.02;
                double speedZ = velocity.f_82481_ * speedScale + (Math.random() - 0.5) * 0.02;
                DustParticleOptions particleOptions = new DustParticleOptions(colorVec, size);
                level.m_8767_(
                        particleOptions,
                        currentPosition.f_82479_, currentPosition.f_82480_, currentPosition.f_82481_,
                        0,
                        speedX, speedY, speedZ,
                        1.0
                );
            }
        }
    }

    /**
     * Installs a FlyingMoveControl (15, false) in f_21342_, pairing with the FlyingPathNavigation
     * built in m_6037_.
     */
    public NeonPainterEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 15, false);
    }

    /**
     * Gives every synced key declared at the top its default after the super call; a new key needs
     * a matching line here before any getter reads it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
        this.f_19804_.m_135372_(DATA_IS_SKILLING, false);
        this.f_19804_.m_135372_(DATA_SKILL_TIMER, 0);
        this.f_19804_.m_135372_(DATA_SKILL_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_SKILL_DASHING, false);
        this.f_19804_.m_135372_(DATA_IS_STAYING, false);
    }

    /**
     * Eight base values on top of Animal.m_21183_; the neon affinity attribute is not among them,
     * so the affinity checks take their null branches unless the instance is attached some other
     * way.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21183_()
                .m_22268_(Attributes.f_22276_, 125.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22280_, 0.35D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22282_, 0.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 5.0D);
    }

    /**
     * The skill goal is added last but shares number 1 with SitWhenOrderedToGoal, ahead of chase
     * at 2 and following at 3, and both skill and chase claim MOVE and LOOK.
     * OwnerHurtByTargetGoal, OwnerHurtTargetGoal and HurtByTargetGoal fill f_21346_ at 0, 1 and 2.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SitWhenOrderedToGoal(this));
        this.f_21345_.m_25352_(2, new NeonPainterChaseGoal(this));
        this.f_21345_.m_25352_(3, new CustomFollowOwnerGoal(this, 0.8D, 6.0F, 3.0F, true));
        this.f_21346_.m_25352_(0, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new OwnerHurtTargetGoal(this));

        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this).m_26044_());

        // Wandering is blocked when m_21824_ is true and m_21827_ is false, so only a painter with
        // m_21824_ false, or one with m_21827_ set, picks random flight spots.
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomFlyingGoal(this, 0.6D) {
            @Override
            public boolean m_8036_() {
                if (NeonPainterEntity.this.m_21824_() && !NeonPainterEntity.this.m_21827_()) {
                    return false;
                }
                return super.m_8036_();
            }
        });
        // Both look goals stand down during an attack or skill, leaving the yaw locks in m_8107_
        // uncontested.
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 6.0F) {
            @Override
            public boolean m_8036_() {
                return !NeonPainterEntity.this.isAttacking() && !NeonPainterEntity.this.isSkilling() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !NeonPainterEntity.this.isAttacking() && !NeonPainterEntity.this.isSkilling() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return !NeonPainterEntity.this.isAttacking() && !NeonPainterEntity.this.isSkilling() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !NeonPainterEntity.this.isAttacking() && !NeonPainterEntity.this.isSkilling() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(1, new NeonPainterSkillGoal(this));
    }

    /**
     * Builds a FlyingPathNavigation with three boolean options and 0.9 passed to m_26517_; the
     * FlyingMoveControl set in the constructor follows its paths.
     */
    @Override
    protected @NotNull PathNavigation m_6037_(@NotNull Level pLevel) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, pLevel);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        navigation.m_26443_(true);
        navigation.m_26517_(0.9D);
        return navigation;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "controller" with a transition length of 5; predicate chooses the
        // clip each time it runs.
        controllers.add(new AnimationController<>(this, "controller", 5, this::predicate));
    }

    /**
     * Checks attack, skill, stay, then movement in that order, so when several flags are set the
     * earlier wins, for example a staying painter that is attacking plays "attack"; every path
     * returns CONTINUE.
     */
    private PlayState predicate(AnimationState<NeonPainterEntity> event) {
        if (this.isAttacking()) {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("attack"));
            return PlayState.CONTINUE;
        }

        if (this.isSkilling()) {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("skill"));
            return PlayState.CONTINUE;
        }

        if (this.isStaying()){
            event.getController().setAnimation(RawAnimation.begin().thenPlay("stay"));
            return PlayState.CONTINUE;
        }

        if (event.isMoving()) {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("move"));
        } else {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("idle"));
        }

        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        // Only this single item type passes; m_6071_ uses the test to pick its first branch.
        return stack.m_41720_() == Items.f_42415_;
    }

    /**
     * Two branches: when m_21824_ is false and the player holds the m_6898_ item, m_21828_ is
     * called with the player on the first use with no chance roll; when m_21824_ is true and
     * m_21830_ accepts the player, staying is toggled. Anything else goes to the superclass.
     */
    @Override
    public @NotNull InteractionResult m_6071_(Player player, @NotNull InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        if (this.m_6898_(itemstack) && !this.m_21824_()) {
            // The item is kept when the player's m_150110_().f_35937_ flag is set.
            if (!player.m_150110_().f_35937_) {
                itemstack.m_41774_(1);
            }

            // Sit, stay, path and target are all cleared so nothing from before carries over, then
            // event byte 7 is sent through the level.
            this.m_21828_(player);
            this.m_21839_(false);
            this.setStay(false);
            this.f_21344_.m_26573_();
            this.m_6710_(null);

            this.m_9236_().m_7605_(this, (byte)7);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        if (this.m_21824_() && this.m_21830_(player)) {
            // Every such click flips staying; m_21839_ is cleared either way, and entering stay
            // also drops the path and target. f_20899_ is set false before returning.
            setStay(!this.isStaying());

            if (this.isStaying()) {
                this.f_21344_.m_26573_();
                this.m_6710_(null);
                this.m_21839_(false);
            } else {
                this.m_21839_(false);
            }

            this.f_20899_ = false;
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        return super.m_6071_(player, hand);
    }

    /**
     * Returns null for any partner, so this override never produces an AgeableMob.
     */
    @Override
    public @Nullable AgeableMob m_142606_(@NotNull ServerLevel serverLevel, @NotNull AgeableMob ageableMob) {
        return null;
    }

    /**
     * Always true; m_8119_ tests it before damping vertical motion, leaving that damping gated
     * only by the dashing and staying flags.
     */
    @Override
    public boolean m_20068_() {
        return true;
    }

    /**
     * Staying, attacking and the non-dash parts of a skill keep only vertical motion and return
     * early, skipping m_267651_ at the end; the dash defers to the superclass so the motion set in
     * m_8119_ carries the painter.
     */
    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        if (this.isStaying()) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        if (this.isAttacking()) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        if (this.isSkilling() && this.isSkillDashing()) {
            super.m_7023_(travelVector);
            return;
        }

        if (this.isSkilling()) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        // Three movement cases: m_20069_ uses factor 0.02 and keeps 80% of motion, m_20077_ uses
        // 0.02 and keeps 50%, and otherwise the f_22280_ attribute times 0.7 is used with 95%
        // kept; with the 0.35 base from createAttributes that factor is 0.245.
        if (this.m_21515_() || this.m_6109_()) {
            if (this.m_20069_()) {
                this.m_19920_(0.02F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.800000011920929D));
            } else if (this.m_20077_()) {
                this.m_19920_(0.02F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.5D));
            } else {
                float speed = (float) this.m_21133_(Attributes.f_22280_);
                this.m_19920_(speed * 0.7F, travelVector);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                this.m_20256_(this.m_20184_().m_82490_(0.949999988079071D));
            }
        }
        this.m_267651_(false);
    }

    /**
     * Both overrides ignore their arguments: m_142535_ always reports false and m_7840_ does
     * nothing, so the superclass versions never run for this entity.
     */
    @Override
    public boolean m_142535_(float p_148983_, float p_148984_, DamageSource p_148985_) {
        return false;
    }

    @Override
    protected void m_7840_(double p_148982_, boolean p_148983_, BlockState p_148984_, BlockPos p_148985_) {
    }

    /**
     * Only the two flags are written; attack and skill timers, cooldowns and damage points are not
     * saved, so after a reload none of them is running.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("IsStaying", this.isStaying());
        compound.m_128379_("OrderedToSit", this.m_21827_());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        // setStay runs first because setStay(true) clears m_21839_; reading "OrderedToSit"
        // afterwards restores the saved value. A missing key leaves that state as it was.
        super.m_7378_(compound);

        if (compound.m_128441_("IsStaying")) {
            this.setStay(compound.m_128471_("IsStaying"));
        }

        if (compound.m_128441_("OrderedToSit")) {
            this.m_21839_(compound.m_128471_("OrderedToSit"));
        }
    }

    /**
     * Returns the attribute value when m_21051_ finds the instance, else 0.0, which puts the
     * painter below the 1.0 threshold used throughout.
     */
    private double getSelfNeonAffinity() {
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            return this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        }
        return 0.0;
    }

    /**
     * True only when both the painter and the entity have affinity of at least 1.0; self 1.0 with
     * entity 0.5 gives false, and an entity without the attribute is never protected.
     */
    private boolean shouldProtect(LivingEntity entity) {
        double selfAffinity = getSelfNeonAffinity();
        if (selfAffinity < 1.0) {
            return false;
        }

        if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double entityAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return entityAffinity >= 1.0;
        }

        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Both cooldowns count down before the f_46443_ check, so they move on every call of this
        // method.
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        if (skillCooldown > 0) {
            skillCooldown--;
        }

        // The m_20280_ value is compared with 32 × 32 = 1024, so the target is dropped and
        // m_21561_(false) called once the painter is more than 32 from its owner.
        if (this.m_21824_() && this.m_269323_() != null && this.m_5448_() != null) {
            double distanceToOwner = this.m_20280_(this.m_269323_());
            if (distanceToOwner > 32.0 * 32.0) {
                this.m_6710_(null);
                this.m_21561_(false);
            }
        }

        // Attack trace: startAttack writes 43 and the first call here writes 42. The timer
        // reaching 33 fires the first hit with particles and performHeal, 28 and 23 fire plain
        // hits, and 0 ends the attack with a 20-call cooldown and cleared cone geometry.
        if (!this.m_9236_().f_46443_) {
            int attackTimer = getAttackTimer();
            if (attackTimer > 0) {
                attackTimer--;
                setAttackTimer(attackTimer);

                if (attackTimer == ATTACK_DURATION - ATTACK_DAMAGE_TICK_1 ||
                        attackTimer == ATTACK_DURATION - ATTACK_DAMAGE_TICK_2 ||
                        attackTimer == ATTACK_DURATION - ATTACK_DAMAGE_TICK_3) {
                    // Only the first hit spawns attack particles, may boost affinity in place of
                    // damage, and triggers the area heal.
                    boolean isFirstDamage = (attackTimer == ATTACK_DURATION - ATTACK_DAMAGE_TICK_1);
                    performAttack(isFirstDamage);
                    if (isFirstDamage) {
                        performHeal();
                    }
                }

                if (attackTimer <= 0) {
                    setAttacking(false);
                    setAttackType(0);
                    attackCooldown = ATTACK_COOLDOWN;
                    attackStartPos = Vec3.f_82478_;
                    attackDirection = Vec3.f_82478_;
                }
            }

            // The skill target is read from m_5448_ on each call, so the dash aims at whatever is
            // targeted when the timer reaches 58; with no target then, no dash happens and the
            // skill runs down to 0 in place.
            int skillTimer = getSkillTimer();
            if (skillTimer > 0) {
                skillTimer--;
                setSkillTimer(skillTimer);
                LivingEntity skillTarget = this.m_5448_();

                if (skillTimer == SKILL_DURATION - 27 && skillTarget != null) {
                    double dx = skillTarget.m_20185_() - this.m_20185_();
                    double dz = skillTarget.m_20189_() - this.m_20189_();
                    // Yaw convention: atan2(dz, dx) in degrees minus 90, with forward = (-sin yaw,
                    // cos yaw). A target due +Z gives yaw 0 and forward (0, 0, 1); due +X gives
                    // yaw -90 and forward (1, 0, 0).
                    float skillYaw = (float)(Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
                    setSkillYaw(skillYaw);
                    double forwardX = -Math.sin(Math.toRadians(skillYaw));
                    double forwardZ = Math.cos(Math.toRadians(skillYaw));
                    skillDashDirection = new Vec3(forwardX, 0.0, forwardZ).m_82541_();
                    setSkillDashing(true);
                    skillDashStarted = true;
                    Vec3 dashMotion = skillDashDirection.m_82490_(SKILL_DASH_SPEED);
                    this.m_20256_(dashMotion);
                    this.m_21573_().m_26573_();
                }

                // Ends the dash by zeroing all three motion components, so the painter also stops
                // rising or sinking.
                if (skillTimer == SKILL_DURATION - SKILL_DASH_END_TICK) {
                    setSkillDashing(false);
                    skillDashStarted = false;
                    this.m_20334_(0.0, 0.0, 0.0);
                }

                // Dash particles appear only on even f_19797_ values.
                if (isSkillDashing() && f_19797_ % 2 == 0) {
                    spawnDashParticles();
                }

                // The dash flag is set at timer 58 and cleared at 45 before these checks run, so
                // this block runs for 13 calls (58 down to 46); at one drop per 5 f_19797_ values
                // that is at most 3 damage points per dash.
                if (isSkillDashing() && skillDashStarted) {
                    Vec3 currentMotion = this.m_20184_();
                    Vec3 desiredMotion = skillDashDirection.m_82490_(SKILL_DASH_SPEED);
                    if (currentMotion.m_82553_() < SKILL_DASH_SPEED * 0.8) {
                        this.m_20256_(desiredMotion);
                    }
                    if (f_19797_ - lastDamagePointTick >= DAMAGE_POINT_INTERVAL) {
                        createDamagePoint();
                        lastDamagePointTick = f_19797_;
                    }
                }

                // Resets all skill state and starts the 140-call skill cooldown.
                if (skillTimer <= 0) {
                    setSkilling(false);
                    setSkillDashing(false);
                    skillCooldown = SKILL_COOLDOWN;
                    skillDashDirection = Vec3.f_82478_;
                    skillDashStarted = false;
                    hasSkillTargetHeightAdjusted = false;
                }
            }

            // Runs on every call, even outside a skill, so points dropped during a dash still
            // finish their pulses and burst after it ends.
            updateDamagePoints();

            // On the switch into staying, path, target and m_21839_ are cleared; the block below
            // then pins horizontal motion and stops the path on every call while staying holds.
            boolean currentlyStaying = this.isStaying();
            if (currentlyStaying != wasStaying) {
                if (currentlyStaying) {
                    this.f_21344_.m_26573_();
                    this.m_6710_(null);
                    this.m_21839_(false);
                }
                wasStaying = currentlyStaying;
            }

            if (currentlyStaying) {
                this.f_21344_.m_26573_();
                this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            }
        }

        // Damps vertical speed by 10% per call while its size exceeds 0.05, so 0.15 becomes 0.135;
        // it is left alone during a dash or while staying. This runs whatever f_46443_ holds.
        if (this.m_20068_() && !this.isSkillDashing() && !this.isStaying()) {
            Vec3 motion = this.m_20184_();
            if (Math.abs(motion.f_82480_) > 0.05D) {
                this.m_20334_(motion.f_82479_, motion.f_82480_ * 0.9D, motion.f_82481_);
            }
        }
    }

    /**
     * Locks facing after the superclass update. While staying, every 100th f_19797_ value turns
     * the body by a random -15 to 15 degrees and nothing else runs.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();

        if (this.isStaying()) {
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            if (f_19797_ % 100 == 0) {
                this.m_146922_(this.m_146908_() + (float)(Math.random() * 30 - 15));
            }
            return;
        }

        // Keeps only vertical motion and holds the yaw chosen in startAttack on m_146922_ and
        // f_20883_; this branch does not return, so the skill block below still runs.
        if (this.isAttacking()) {
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);

            float attackYaw = getAttackYaw();
            this.m_146922_(attackYaw);
            this.f_20883_ = attackYaw;
        }

        // Until the dash ends (dashing, or timer above 45) the skill yaw is also written to
        // f_20885_; in the recovery from 45 down to 0 horizontal motion is zeroed and the yaw kept
        // without f_20885_. Before the dash the yaw is the facing captured in startSkill.
        if (this.isSkilling()) {
            if (this.isSkillDashing() || this.getSkillTimer() > SKILL_DURATION - SKILL_DASH_END_TICK) {
                float skillYaw = getSkillYaw();
                this.m_146922_(skillYaw);
                this.f_20883_ = skillYaw;
                this.f_20885_ = skillYaw;
            } else {
                if (!this.isSkillDashing()) {
                    this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
                }
                float skillYaw = getSkillYaw();
                this.m_146922_(skillYaw);
                this.f_20883_ = skillYaw;
            }
        }
    }

    /**
     * Each getter and setter pair wraps one synced key; the setters are called only from m_8119_,
     * startAttack and startSkill, plus setStay for staying.
     */
    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    public int getAttackTimer() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TIMER);
    }

    private void setAttackTimer(int timer) {
        this.f_19804_.m_135381_(DATA_ATTACK_TIMER, timer);
    }

    public float getAttackYaw() {
        return this.f_19804_.m_135370_(DATA_ATTACK_YAW);
    }

    private void setAttackYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_ATTACK_YAW, yaw);
    }

    public int getAttackType() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
    }

    private void setAttackType(int type) {
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, type);
    }

    public boolean isSkilling() {
        return this.f_19804_.m_135370_(DATA_IS_SKILLING);
    }

    private void setSkilling(boolean skilling) {
        this.f_19804_.m_135381_(DATA_IS_SKILLING, skilling);
    }

    public int getSkillTimer() {
        return this.f_19804_.m_135370_(DATA_SKILL_TIMER);
    }

    private void setSkillTimer(int timer) {
        this.f_19804_.m_135381_(DATA_SKILL_TIMER, timer);
    }

    public float getSkillYaw() {
        return this.f_19804_.m_135370_(DATA_SKILL_YAW);
    }

    private void setSkillYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_SKILL_YAW, yaw);
    }

    public boolean isSkillDashing() {
        return this.f_19804_.m_135370_(DATA_SKILL_DASHING);
    }

    private void setSkillDashing(boolean dashing) {
        this.f_19804_.m_135381_(DATA_SKILL_DASHING, dashing);
    }

    public boolean isStaying() {
        return this.f_19804_.m_135370_(DATA_IS_STAYING);
    }

    /**
     * Also updates wasStaying so m_8119_ does not see this change as a new one, and clears
     * m_21839_ when entering stay. Called from m_6071_ and m_7378_.
     */
    public void setStay(boolean stay) {
        this.f_19804_.m_135381_(DATA_IS_STAYING, stay);
        this.wasStaying = stay;

        if (stay) {
            this.m_21839_(false);
        }
    }

    /**
     * Fixes the cone when the attack starts: yaw toward the target, origin at the painter's
     * mid-height, flat unit direction. A target that moves afterwards does not move the cone. Does
     * nothing during cooldown, during another attack, or with a dead or null target.
     */
    public void startAttack(LivingEntity target) {
        if (attackCooldown <= 0 && !isAttacking() && target != null && target.m_6084_()) {
            this.currentAttackTarget = target;
            setAttacking(true);
            setAttackTimer(ATTACK_DURATION);
            setAttackType(1);

            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            float attackYaw = (float)(Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            setAttackYaw(attackYaw);

            double forwardX = -Math.sin(Math.toRadians(attackYaw));
            double forwardZ = Math.cos(Math.toRadians(attackYaw));
            this.attackStartPos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
            this.attackDirection = new Vec3(forwardX, 0, forwardZ).m_82541_();

            this.m_146922_(attackYaw);
            this.f_20883_ = attackYaw;
            this.m_21573_().m_26573_();
        }
    }

    /**
     * Refuses during cooldown, a running skill or attack, a dead or null target, or one rejected
     * by isValidSkillTarget. The yaw starts as the current facing until the dash replaces it, and
     * navigation stops for the wind-up.
     */
    public void startSkill(LivingEntity target) {
        if (skillCooldown <= 0 && !isSkilling() && !isAttacking() && target != null && target.m_6084_()) {
            if (!isValidSkillTarget(target)) {
                return;
            }
            setSkilling(true);
            setSkillTimer(SKILL_DURATION);
            setSkillDashing(false);
            skillDashStarted = false;
            hasSkillTargetHeightAdjusted = false;
            currentAttackTarget = target;
            this.m_21573_().m_26573_();
            setSkillYaw(this.m_146908_());
        }
    }

    /**
     * With m_21824_ false, only players or entities outside the "minecraft" namespace qualify;
     * with it true any target does. So a painter with m_21824_ false never starts the skill on a
     * non-player of that namespace.
     */
    private boolean isValidSkillTarget(LivingEntity target) {
        if (!this.m_21824_()) {
            return !isVanillaEntity(target) || target instanceof Player;

        } else {
            return true;
        }
    }

    /**
     * Sets vertical motion to ±0.15 toward the target's Y and marks done once the gap is 0.5 or
     * less, or under 1.0 on a call that still moved. A gap of 0.8 sets 0.15, then zeroes vertical
     * motion at once and finishes; a gap of 3 keeps climbing.
     */
    private void adjustToTargetHeight(LivingEntity target) {
        if (target == null || hasSkillTargetHeightAdjusted) return;

        double targetY = target.m_20186_();
        double currentY = this.m_20186_();
        double heightDiff = targetY - currentY;

        if (Math.abs(heightDiff) > 0.5) {
            double adjustSpeed = 0.15;
            if (heightDiff > 0) {
                this.m_20334_(this.m_20184_().f_82479_, adjustSpeed, this.m_20184_().f_82481_);
            } else {
                this.m_20334_(this.m_20184_().f_82479_, -adjustSpeed, this.m_20184_().f_82481_);
            }
            if (Math.abs(heightDiff) < 1.0) {
                hasSkillTargetHeightAdjusted = true;
                this.m_20334_(this.m_20184_().f_82479_, 0, this.m_20184_().f_82481_);
            }
        } else {
            hasSkillTargetHeightAdjusted = true;
        }
    }

    /**
     * Scatters 15 particles in a 1.5-wide cube centred at mid-height, each with a random palette
     * colour, size 1.5 and a count of 1 with 0.05 spread.
     */
    private void spawnDashParticles() {
        if (this.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        Vec3 pos = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);

        int particleCount = 15;
        for (int i = 0; i < particleCount; i++) {
            double offsetX = (Math.random() - 0.5) * 1.5;
            double offsetY = (Math.random() - 0.5) * 1.5;
            double offsetZ = (Math.random() - 0.5) * 1.5;
            Vec3 particlePos = pos.m_82520_(offsetX, offsetY, offsetZ);
            int colorIndex = (int) (Math.random() * PARTICLE_COLORS.length);
            int color = PARTICLE_COLORS[colorIndex];
            float r = ((color >> 16) & 0xFF) / 255.0F;
            float g = ((color >> 8) & 0xFF) / 255.0F;
            float b = (color & 0xFF) / 255.0F;

            Vector3f colorVec = new Vector3f(r, g, b);
            DustParticleOptions particleOptions = new DustParticleOptions(colorVec, 1.5F);

            serverLevel.m_8767_(
                    particleOptions,
                    particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    1,
                    0.05, 0.05, 0.05,
                    0.0
            );
        }
    }

    /**
     * Drops a point half a block above the painter's position and records its current affinity,
     * which later decides whether a burst's spawn receives effects.
     */
    private void createDamagePoint() {
        if (this.m_9236_().f_46443_) return;

        Vec3 pos = this.m_20182_().m_82520_(0, 0.5, 0);
        double selfAffinity = getSelfNeonAffinity();
        DamagePoint damagePoint = new DamagePoint(pos, f_19797_, selfAffinity);
        damagePoints.add(damagePoint);
    }

    /**
     * Each call ages every point by one, moves and draws its particles, pulses at ages 10, 20, 30
     * and 40, and at 40 bursts and removes it. Finished points are collected first and removed
     * after the loop, since removing from damagePoints while iterating over it would throw
     * ConcurrentModificationException.
     */
    private void updateDamagePoints() {
        if (this.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        List<DamagePoint> toRemove = new ArrayList<>();

        for (DamagePoint damagePoint : damagePoints) {
            damagePoint.age++;
            damagePoint.update();
            damagePoint.spawnParticles(serverLevel);

            if (damagePoint.age % 10 == 0) {
                damageEntitiesAround(damagePoint.originalPosition, DAMAGE_POINT_RADIUS, DAMAGE_POINT_DAMAGE, false);
            }

            if (damagePoint.age >= DAMAGE_POINT_DURATION) {
                damageEntitiesAround(damagePoint.originalPosition, DAMAGE_POINT_EXPLOSION_RADIUS, DAMAGE_POINT_EXPLOSION_DAMAGE, true);

                // A burst spawns a creature only when m_21824_ is false for the painter.
                if (!this.m_21824_()) {
                    spawnRandomEntity(damagePoint.originalPosition, damagePoint.selfAffinity);
                }

                toRemove.add(damagePoint);
            }
        }

        damagePoints.removeAll(toRemove);
    }

    /**
     * Queries an axis-aligned cube of half-width radius, so corners reach about 1.73 × radius,
     * 4.33 for the 2.5 pulse. The owner and protected entities are skipped; each other live entity
     * takes damage from m_269333_. A burst sets, rather than adds to, motion: 0.3 straight away
     * from the centre, unless m_20147_ is true.
     */
    private void damageEntitiesAround(Vec3 center, double radius, float damage, boolean isExplosion) {
        AABB damageBox = new AABB(
                center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        );

        List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, damageBox,
                entity -> entity != this && entity.m_6084_());

        for (LivingEntity entity : entities) {
            if (entity == this.m_269323_() || shouldProtect(entity)) {
                continue;
            }

            if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                double entityAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            }

            DamageSource damageSource = this.m_269291_().m_269333_(this);
            entity.m_6469_(damageSource, damage);

            if (isExplosion) {
                if (!entity.m_20147_()) {
                    Vec3 knockbackDir = entity.m_20182_().m_82546_(center).m_82541_();
                    entity.m_20256_(knockbackDir.m_82490_(0.3));
                    entity.f_19864_ = true;
                }
            }
        }
    }

    /**
     * Builds one of three entity types, chosen uniformly, via m_20615_, calls m_6034_ with the
     * point's coordinates and passes it to m_7967_. With a recorded affinity of 1.0 or more, a
     * living spawn gets 1.0 through m_22100_ on its affinity attribute if present, plus
     * NEON_CLEANSE with duration -1 for choices 0 and 1, or NEON_GLIMMER for 6000 for choice 2.
     */
    private void spawnRandomEntity(Vec3 pos, double selfAffinity) {
        if (this.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        Random random = new Random();
        int choice = random.nextInt(3);
        Entity entityToSpawn = null;

        switch (choice) {
            case 0: entityToSpawn = EntityType.f_20566_.m_20615_(serverLevel); break;
            case 1: entityToSpawn = EntityType.f_20551_.m_20615_(serverLevel); break;
            case 2: entityToSpawn = EntityType.f_20558_.m_20615_(serverLevel); break;
            default: break;
        }

        if (entityToSpawn != null) {
            entityToSpawn.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            if (entityToSpawn instanceof LivingEntity living && selfAffinity >= 1.0) {
                if (living.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                    living.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
                }
                if (choice == 0 || choice == 1) {
                    living.m_7292_(new MobEffectInstance(EffectInit.NEON_CLEANSE.get(), -1, 0, false, false, false));
                } else if (choice == 2) {
                    living.m_7292_(new MobEffectInstance(EffectInit.NEON_GLIMMER.get(), 6000, 0, true, true, false));
                }
            }
            serverLevel.m_7967_(entityToSpawn);
        }
    }

    /**
     * Filters in order: cone check, protected entities, players with m_7500_ or m_5833_ set, then
     * on the first hit with m_21824_ false an affinity boost that replaces damage for that entity,
     * entities shouldHeal accepts, and the owner; everything left is struck.
     */
    private void performAttack(boolean isFirstDamage) {
        AABB attackBox = getAttackBoundingBox();
        List<LivingEntity> entitiesInRange = this.m_9236_().m_6443_(LivingEntity.class, attackBox,
                entity -> entity != this && entity.m_6084_());

        if (isFirstDamage) {
            spawnAttackParticles();
        }

        for (LivingEntity entity : entitiesInRange) {
            if (!isEntityInAttackRange(entity)) {
                continue;
            }

            if (shouldProtect(entity)) {
                continue;
            }

            if (entity instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }

            if (isFirstDamage && !this.m_21824_() && tryBoostNeonAffinity(entity)) {
                continue;
            }

            if (shouldHeal(entity)) {
                continue;
            }

            if (entity == this.m_269323_()) {
                continue;
            }

            processEntityEffectWithRandomEffects(entity, false);
        }
    }

    /**
     * For damage, a coin flip chooses a special hit or a plain one: each of the four specials has
     * a 12.5% chance and the plain 8-damage hit with knockback has 50%; case 3 deals 12. The heal
     * branch adds 10 only when m_21223_ is above 0 and below m_21233_.
     */
    private void processEntityEffectWithRandomEffects(LivingEntity entity, boolean heal) {
        Random random = new Random();

        if (heal) {
            if (entity.m_21223_() > 0 && entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(HEAL_AMOUNT);
                this.m_9236_().m_7605_(this, (byte)6);
            }
        } else {
            boolean applyRandomEffect = random.nextFloat() < 0.5f;

            if (applyRandomEffect) {
                int effectType = random.nextInt(4);

                switch (effectType) {
                    case 0:
                        entity.m_6469_(ModDamageSources.entityFrost(this), DAMAGE_AMOUNT);
                        entity.m_146917_(300);
                        entity.m_146924_(true);
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true));
                        break;

                    case 1:
                        entity.m_6469_(ModDamageSources.entityFire(this), DAMAGE_AMOUNT);
                        entity.m_20254_(15);
                        break;

                    case 2:
                        DamageSource damageSource = this.m_269291_().m_269333_(this);
                        entity.m_6469_(damageSource, DAMAGE_AMOUNT);
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0, false, true));
                        applyKnockback(entity);
                        break;

                    case 3:
                        entity.m_6469_(ModDamageSources.entityLightning(this), DAMAGE_AMOUNT + 4.0F);
                        break;
                }
            } else {
                DamageSource damageSource = this.m_269291_().m_269333_(this);
                entity.m_6469_(damageSource, DAMAGE_AMOUNT);
                applyKnockback(entity);
            }
        }
    }

    /**
     * Adds a 0.3-long push along the line from the painter to the entity, vertical part included,
     * on top of its current motion; skipped when m_20147_ is true or for players with m_7500_ or
     * m_5833_ set.
     */
    private void applyKnockback(LivingEntity entity) {
        if (!entity.m_20147_()) {
            boolean shouldApplyKnockback = true;
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (player.m_7500_() || player.m_5833_()) {
                    shouldApplyKnockback = false;
                }
            }

            if (shouldApplyKnockback) {
                double knockback = 0.3;
                Vec3 knockbackVec = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(knockback);
                entity.m_20256_(entity.m_20184_().m_82549_(knockbackVec));
                entity.f_19864_ = true;
            }
        }
    }

    /**
     * Raises affinity by exactly 1.0 when the painter has at least 1.0 and the entity is a
     * non-player in the "minecraft" namespace or a neon_ entity of this mod, has the attribute and
     * is below 3.0. So 0 becomes 1.0 and 2.5 becomes 3.5, after which it is refused. A true result
     * makes performAttack spare the entity.
     */
    private boolean tryBoostNeonAffinity(LivingEntity entity) {
        double selfAffinity = getSelfNeonAffinity();
        if (selfAffinity < 1.0) {
            return false;
        }

        if (entity instanceof Player) {
            return false;
        }

        if (!isVanillaEntity(entity) && !isNeonEntity(entity)) {
            return false;
        }

        if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) == null) {
            return false;
        }

        double currentAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (currentAffinity >= 3.0) {
            return false;
        }

        double newAffinity = currentAffinity + 1.0;
        entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(newAffinity);
        this.m_9236_().m_7605_(this, (byte)10);
        return true;
    }

    private boolean isVanillaEntity(LivingEntity entity) {
        // Looks up the type's registry key and checks its namespace; an unregistered type yields
        // null and so false.
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entityId != null && entityId.m_135827_().equals("minecraft");
    }

    private boolean isNeonEntity(LivingEntity entity) {
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entityId == null) return false;
        // Requires both the "lwwwwmod" namespace and a path starting with "neon_".
        return entityId.m_135827_().equals("lwwwwmod") && entityId.m_135815_().startsWith("neon_");
    }

    /**
     * Outside an attack the box is the painter's bounds inflated by 7; during one it is 14 × 6 ×
     * 14 around attackStartPos, a coarse prefilter that isEntityInAttackRange narrows to the cone.
     */
    private AABB getAttackBoundingBox() {
        if (attackStartPos.equals(Vec3.f_82478_)) {
            return this.m_20191_().m_82400_(ATTACK_DISTANCE);
        }

        double minX = attackStartPos.f_82479_ - ATTACK_DISTANCE;
        double maxX = attackStartPos.f_82479_ + ATTACK_DISTANCE;
        double minY = attackStartPos.f_82480_ - ATTACK_VERTICAL_EXTENSION;
        double maxY = attackStartPos.f_82480_ + ATTACK_VERTICAL_EXTENSION;
        double minZ = attackStartPos.f_82481_ - ATTACK_DISTANCE;
        double maxZ = attackStartPos.f_82481_ + ATTACK_DISTANCE;

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Measures from attackStartPos to the entity's mid-height: it must be 0.5 to 7 away, within 3
     * vertically, and within 60 degrees of attackDirection. The angle uses the full 3D offset
     * against a flat direction, so an entity 3 up and 3 ahead sits at 45 degrees and passes, while
     * one directly sideways sits at 90 and fails.
     */
    private boolean isEntityInAttackRange(LivingEntity entity) {
        if (attackStartPos.equals(Vec3.f_82478_) || attackDirection.equals(Vec3.f_82478_)) {
            return false;
        }

        Vec3 entityPos = entity.m_20182_().m_82520_(0, entity.m_20206_() / 2, 0);
        Vec3 toEntity = entityPos.m_82546_(attackStartPos);

        double distance = toEntity.m_82553_();
        if (distance > ATTACK_DISTANCE || distance < 0.5) {
            return false;
        }

        double heightDiff = Math.abs(entityPos.f_82480_ - attackStartPos.f_82480_);
        if (heightDiff > ATTACK_VERTICAL_EXTENSION) {
            return false;
        }

        Vec3 normalizedToEntity = toEntity.m_82541_();
        double dotProduct = attackDirection.m_82526_(normalizedToEntity);
        // Rounding can push the dot product slightly past ±1, where acos returns NaN; the clamp
        // keeps it in range.
        dotProduct = Math.max(-1.0, Math.min(1.0, dotProduct));

        double angle = Math.acos(dotProduct) * 180.0 / Math.PI;
        return angle <= ATTACK_ANGLE / 2.0;
    }

    /**
     * Places 60 particles inside the cone by rotating attackDirection in the X-Z plane by a random
     * angle within ±60 degrees, scaling by a random distance up to 7 and adding a height within
     * ±3.
     */
    private void spawnAttackParticles() {
        if (this.m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        int particleCount = 60;

        for (int i = 0; i < particleCount; i++) {
            double randomAngle = (Math.random() - 0.5) * Math.toRadians(ATTACK_ANGLE);
            double randomDistance = Math.random() * ATTACK_DISTANCE;
            double randomHeight = (Math.random() - 0.5) * ATTACK_VERTICAL_EXTENSION * 2;

            double offsetX = attackDirection.f_82479_ * Math.cos(randomAngle) -
                    attackDirection.f_82481_ * Math.sin(randomAngle);
            double offsetZ = attackDirection.f_82479_ * Math.sin(randomAngle) +
                    attackDirection.f_82481_ * Math.cos(randomAngle);

            Vec3 particlePos = attackStartPos.m_82520_(
                    offsetX * randomDistance,
                    randomHeight,
                    offsetZ * randomDistance
            );

            int colorIndex = (int) (Math.random() * PARTICLE_COLORS.length);
            int color = PARTICLE_COLORS[colorIndex];
            float r = ((color >> 16) & 0xFF) / 255.0F;
            float g = ((color >> 8) & 0xFF) / 255.0F;
            float b = (color & 0xFF) / 255.0F;

            Vector3f colorVec = new Vector3f(r, g, b);
            DustParticleOptions particleOptions = new DustParticleOptions(colorVec, 1.5F);

            serverLevel.m_8767_(
                    particleOptions,
                    particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    1,
                    0.1, 0.1, 0.1,
                    0.0
            );
        }
    }

    /**
     * Inflates the painter's bounds by 10 and heals each live entity shouldHeal accepts, sending
     * event byte 6 for each one that is actually healed.
     */
    private void performHeal() {
        AABB healBox = this.m_20191_().m_82400_(HEAL_RADIUS);
        List<LivingEntity> entitiesInRange = this.m_9236_().m_6443_(LivingEntity.class, healBox,
                entity -> entity != this && entity.m_6084_() && shouldHeal(entity));

        for (LivingEntity entity : entitiesInRange) {
            processEntityEffect(entity, true);
        }
    }

    /**
     * With m_21824_ true and an owner: rejects the owner and TamableAnimals sharing that owner,
     * and accepts only the owner's m_21214_ or m_21188_ entity, so the chase goal runs for no
     * other target. Otherwise, including m_21824_ true without an owner, players are rejected; a
     * painter below 1.0 affinity accepts every other entity, one at 1.0 or more only those with
     * the attribute at 0.0 or below.
     */
    private boolean isValidAttackTarget(LivingEntity entity) {
        if (this.m_21824_() && this.m_269323_() != null) {
            if (entity == this.m_269323_()) {
                return false;
            }

            if (entity instanceof TamableAnimal) {
                TamableAnimal tamable = (TamableAnimal) entity;
                if (tamable.m_21824_() && tamable.m_269323_() == this.m_269323_()) {
                    return false;
                }
            }

            if (this.m_269323_() instanceof Player) {
                Player owner = (Player) this.m_269323_();
                if (owner.m_21214_() == entity) {
                    return true;
                }
                if (owner.m_21188_() == entity) {
                    return true;
                }
            }

            return false;
        } else {
            if (entity instanceof Player) {
                return false;
            }

            double selfAffinity = getSelfNeonAffinity();
            if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                double affinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (selfAffinity < 1.0) {
                    return true;
                } else {
                    return affinity <= 0.0;
                }
            }

            return selfAffinity < 1.0;
        }
    }

    /**
     * When the superclass call returns true and both f_46443_ and m_21824_ are false, the m_7639_
     * entity becomes the target if there is none, it is already that attacker, or the current
     * target is dead; a live different target is kept.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean result = super.m_6469_(source, amount);

        if (result && !this.m_9236_().f_46443_ && !this.m_21824_()) {
            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (attacker != this && (this.m_5448_() == null ||
                        this.m_5448_() == attacker ||
                        !this.m_5448_().m_6084_())) {
                    this.m_6710_(attacker);
                }
            }
        }

        return result;
    }

    /**
     * With heal true this adds 10 only when m_21223_ is above 0 and below m_21233_; with heal
     * false nothing happens.
     */
    private void processEntityEffect(LivingEntity entity, boolean heal) {
        if (heal) {
            if (entity.m_21223_() > 0 && entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(HEAL_AMOUNT);
                this.m_9236_().m_7605_(this, (byte)6);
            }
        }
    }

    /**
     * The owner always qualifies, even for a painter below 1.0. Otherwise the painter needs at
     * least 1.0 and the entity must be a TamableAnimal sharing its owner or carry affinity of 1.0
     * or more. performAttack checks this before striking, so such entities are never hit by the
     * cone.
     */
    private boolean shouldHeal(LivingEntity entity) {
        double selfAffinity = getSelfNeonAffinity();

        if (entity == this.m_269323_()) {
            return true;
        }

        if (selfAffinity < 1.0) {
            return false;
        }

        if (entity instanceof TamableAnimal) {
            TamableAnimal tamable = (TamableAnimal) entity;
            if (tamable.m_21824_() && this.m_21824_() && this.m_269323_() != null &&
                    this.m_269323_().equals(tamable.m_269323_())) {
                return true;
            }
        }

        if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double affinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return affinity >= 1.0;
        }

        return false;
    }

    /**
     * Approaches the target and starts attacks; m_8036_ and m_8045_ apply the same test: not
     * attacking, skilling or staying, plus a live target that isValidAttackTarget accepts.
     */
    static class NeonPainterChaseGoal extends Goal {
        private final NeonPainterEntity neonPainter;
        private int seeTime = 0;

        public NeonPainterChaseGoal(NeonPainterEntity neonPainter) {
            this.neonPainter = neonPainter;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (this.neonPainter.isAttacking() || this.neonPainter.isSkilling() || this.neonPainter.isStaying()) {
                return false;
            }

            LivingEntity target = this.neonPainter.m_5448_();
            if (!this.neonPainter.m_21824_() && target == null) {
                return false;
            }

            return target != null && target.m_6084_() && this.neonPainter.isValidAttackTarget(target);
        }

        @Override
        public boolean m_8045_() {
            if (this.neonPainter.isAttacking() || this.neonPainter.isSkilling() || this.neonPainter.isStaying()) {
                return false;
            }

            LivingEntity target = this.neonPainter.m_5448_();
            if (!this.neonPainter.m_21824_() && target == null) {
                return false;
            }

            return target != null && target.m_6084_() && this.neonPainter.isValidAttackTarget(target);
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            this.seeTime = 0;
            // attackDelay and adjustingHeight are reset at both start and stop, so each chase
            // begins a fresh three-call countdown.
            this.attackDelay = 0;
            this.adjustingHeight = false;
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            this.seeTime = 0;
            this.attackDelay = 0;
            this.adjustingHeight = false;
            // Stopping also clears the path so the painter does not keep flying toward a target it
            // has dropped.
            this.neonPainter.m_21573_().m_26573_();
        }

        private int attackDelay = 0;
        private boolean adjustingHeight = false;

        @Override
        public void m_8037_() {
            if (this.neonPainter.isStaying()) {
                return;
            }

            LivingEntity target = this.neonPainter.m_5448_();
            if (target == null || !target.m_6084_()) {
                return;
            }

            double distance = this.neonPainter.m_20280_(target);
            boolean canSee = this.neonPainter.m_21574_().m_148306_(target);

            if (canSee) {
                this.seeTime++;
            } else {
                this.seeTime = 0;
            }

            // The look call comes before the height and reach checks, so the painter faces the
            // target in every branch.
            this.neonPainter.m_21563_().m_24960_(target, 30.0F, 30.0F);

            double heightDiff = target.m_20186_() - this.neonPainter.m_20186_();
            double absHeightDiff = Math.abs(heightDiff);
            double horizontalDistance = this.neonPainter.m_20275_(
                    target.m_20185_(), this.neonPainter.m_20186_(), target.m_20189_());

            // Reach is the constant 25 from getAttackReachSqr, compared with both the m_20275_ and
            // the m_20280_ values.
            double attackReachSqr = this.getAttackReachSqr(target);

            // Within reach horizontally but too far vertically: only correct altitude
            if (horizontalDistance <= attackReachSqr && absHeightDiff > 1.5D) {
                this.adjustingHeight = true;
                this.neonPainter.m_21573_().m_26573_();

                double targetY = target.m_20186_();
                double currentY = this.neonPainter.m_20186_();
                double heightAdjustSpeed = 0.1D;

                // Sets vertical motion to ±0.1, doubled to 0.2 when the gap exceeds 10; the attack
                // countdown is reset so it starts over once the height is fixed.
                if (heightDiff > 0.5D) {
                    this.neonPainter.m_20334_(this.neonPainter.m_20184_().f_82479_, heightAdjustSpeed, this.neonPainter.m_20184_().f_82481_);
                } else if (heightDiff < -0.5D) {
                    this.neonPainter.m_20334_(this.neonPainter.m_20184_().f_82479_, -heightAdjustSpeed, this.neonPainter.m_20184_().f_82481_);
                }

                if (absHeightDiff > 10D) {
                    this.neonPainter.m_20334_(this.neonPainter.m_20184_().f_82479_,
                            heightDiff > 0 ? heightAdjustSpeed * 2 : -heightAdjustSpeed * 2,
                            this.neonPainter.m_20184_().f_82481_);
                }

                this.attackDelay = 0;
                return;
            }

            this.adjustingHeight = false;

            // An attack fires only after three consecutive calls inside reach; leaving reach or
            // needing a height fix resets the count, and startAttack may still refuse during its
            // cooldown.
            if (distance <= attackReachSqr && absHeightDiff <= 3.0D) {
                this.neonPainter.m_21573_().m_26573_();
                this.attackDelay++;

                if (this.attackDelay >= 3) {
                    this.neonPainter.startAttack(target);
                    this.attackDelay = 0;
                }
            } else {
                this.attackDelay = 0;

                Vec3 targetPos = target.m_20182_();
                // For large height gaps the path target's Y is clamped between m_141937_() + 1 and
                // m_151558_() - 1.
                if (absHeightDiff > 3.0D) {
                    targetPos = new Vec3(
                            targetPos.f_82479_,
                            Math.min(Math.max(targetPos.f_82480_,
                                            this.neonPainter.m_9236_().m_141937_() + 1),
                                    this.neonPainter.m_9236_().m_151558_() - 1),
                            targetPos.f_82481_
                    );
                }

                this.neonPainter.m_21573_().m_26519_(
                        targetPos.f_82479_,
                        targetPos.f_82480_,
                        targetPos.f_82481_,
                        1.0D
                );
            }
        }

        /**
         * Returns 25, five squared, whatever the target.
         */
        private double getAttackReachSqr(LivingEntity target) {
            float attackRange = 5.0F;
            return (double)(attackRange * attackRange);
        }
    }

    /**
     * Starts the dash skill and steers altitude during it, while m_8119_ times the skill.
     * skillCheckDelay is armed to 20 each time m_8036_ returns true and counted down by m_8036_
     * while every other check passes; m_8041_ clears it.
     */
    static class NeonPainterSkillGoal extends Goal {
        private final NeonPainterEntity neonPainter;
        private int skillCheckDelay = 0;

        public NeonPainterSkillGoal(NeonPainterEntity neonPainter) {
            this.neonPainter = neonPainter;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (neonPainter.skillCooldown > 0) return false;
            if (neonPainter.isAttacking() || neonPainter.isSkilling() || neonPainter.isStaying()) {
                return false;
            }
            LivingEntity target = neonPainter.m_5448_();
            if (!neonPainter.m_21824_() && target == null) {
                return false;
            }
            if (target == null || !target.m_6084_()) {
                return false;
            }
            if (!neonPainter.isValidSkillTarget(target)) {
                return false;
            }
            if (skillCheckDelay > 0) {
                skillCheckDelay--;
                return false;
            }

            skillCheckDelay = 20;
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Keeps running while the skill timer is live and the painter is not staying.
            return neonPainter.isSkilling() && !neonPainter.isStaying();
        }

        @Override
        public void m_8056_() {
            // If startSkill refuses, isSkilling stays false and m_8045_ ends the goal on its next
            // check.
            LivingEntity target = neonPainter.m_5448_();
            if (target != null && target.m_6084_()) {
                neonPainter.startSkill(target);
            }
        }

        @Override
        public void m_8041_() {
            skillCheckDelay = 0;
        }

        @Override
        public void m_8037_() {
            // Calls adjustToTargetHeight on each call until it sets the flag, during the wind-up
            // and the dash alike.
            if (neonPainter.isSkilling() && !neonPainter.hasSkillTargetHeightAdjusted) {
                LivingEntity target = neonPainter.m_5448_();
                if (target != null) {
                    neonPainter.adjustToTargetHeight(target);
                }
            }
        }
    }

    /**
     * Follows the owner by path: starts when m_21824_ is true, m_21827_ is false, the painter is
     * not staying, and the owner is a Player at least startDistance away; continues until within
     * stopDistance, the path is done, or the owner dies. With 6 and 3 from m_8099_, the squared
     * thresholds are 36 and 9.
     */
    static class CustomFollowOwnerGoal extends Goal {
        private final TamableAnimal tamable;
        private final double speedModifier;
        private final float startDistance;
        private final float stopDistance;
        private LivingEntity owner;
        private int timeToRecalcPath;
        private float oldWaterCost;
        private final boolean canFly;

        public CustomFollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance, boolean canFly) {
            this.tamable = tamable;
            this.speedModifier = speedModifier;
            this.startDistance = startDistance;
            this.stopDistance = stopDistance;
            this.canFly = canFly;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!tamable.m_21824_() || tamable.m_21827_()) {
                return false;
            }

            if (tamable instanceof NeonPainterEntity painter && painter.isStaying()) {
                return false;
            }

            LivingEntity owner = tamable.m_269323_();
            if (owner == null || !(owner instanceof Player)) {
                return false;
            }

            double distanceSqr = tamable.m_20280_(owner);
            if (distanceSqr < startDistance * startDistance) {
                return false;
            }

            this.owner = owner;
            return true;
        }

        @Override
        public boolean m_8045_() {
            if (tamable.m_21827_()) {
                return false;
            }

            if (tamable instanceof NeonPainterEntity painter && painter.isStaying()) {
                return false;
            }

            if (owner == null || !owner.m_6084_()) {
                return false;
            }
            double distanceSqr = tamable.m_20280_(owner);
            if (distanceSqr <= stopDistance * stopDistance) {
                return false;
            }

            return !tamable.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            timeToRecalcPath = 0;
            // The water path cost is saved and set to 0 while following; m_8041_ writes the saved
            // value back, so m_8056_ must run before m_8041_.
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
            tamable.m_21563_().m_24960_(owner, 10.0F, (float) tamable.m_8132_());

            double distanceSqr = tamable.m_20280_(owner);

            if (distanceSqr <= stopDistance * stopDistance) {
                tamable.m_21573_().m_26573_();
                return;
            }

            // Repaths when the countdown runs out, then resets it through m_183277_(10). A flyer
            // aims 1.5 above the owner, at the full 0.8 speed when the squared distance exceeds 25
            // and at 0.56 (0.8 × 0.7) when closer.
            if (--timeToRecalcPath <= 0) {
                timeToRecalcPath = this.m_183277_(10);

                if (canFly) {
                    Vec3 ownerPos = owner.m_20182_();

                    double targetX = ownerPos.f_82479_;
                    double targetZ = ownerPos.f_82481_;
                    double targetY = ownerPos.f_82480_ + 1.5;

                    if (distanceSqr > 25.0) {
                        tamable.m_21573_().m_26519_(targetX, targetY, targetZ, speedModifier);
                    } else {
                        tamable.m_21573_().m_26519_(targetX, targetY, targetZ, speedModifier * 0.7);
                    }
                } else {
                    tamable.m_21573_().m_5624_(owner, speedModifier);
                }
            }
        }
    }
}
