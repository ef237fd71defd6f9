/*
 * A stationary, short-lived clone runs a fixed timeline driven by a 200-tick countdown: dig
 * particles, a knockback burst, block breaking, then continuous damage and pulling inside a box in
 * front of it, and finally a lingering effect cloud before it removes itself. Each tick decrements
 * lifeTicks and fires one-shot stages as it passes their thresholds. Flags guard these stages and
 * are saved and loaded, so a stage does not repeat after a reload. Every hostile action filters
 * targets through shouldAffectTarget, which depends on the owner given to setOwner. The clone's
 * own health is never reduced by hurt; instead half of most damage is forwarded to the owner.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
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

public class CustomEntitySecondFormClone extends Monster implements GeoEntity {
    private LivingEntity owner;
    /**
     * Countdown decremented at the start of every tick, so the first tick already sees 199; stage
     * thresholds below are compared against this value.
     */
    private int lifeTicks = 200;
    private boolean hasTriggeredImpact = false;
    private boolean hasStartedAreaDamage = false;
    private boolean animationFinished = false;
    /**
     * How far behind the clone the damage box reaches; drops from 2.0 to 1.0 during the last 20
     * ticks.
     */
    private double backRange = 2.0;
    private boolean hasPlayedDigParticles = false;
    private boolean hasPlayedScrapeSound = false;
    private boolean hasBrokenBlocks = false;
    private boolean isTakingDamage = false;
    /**
     * First effect stripped from a damaged target, kept for the closing effect cloud; once set it
     * is never replaced.
     */
    private MobEffect recordedEffect = null;
    private boolean nautilusParticlesStarted = false;
    /**
     * Tri-state cache: null means not yet computed; setOwner resets it, and it is saved only when
     * known.
     */
    private Boolean ownerHasNeonAffinity = null;

    private static final RawAnimation CLONE_ANIM = RawAnimation.begin().thenPlay("TX2_copy_1");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Transition length 0, so the animation switches without blending.
     */
    private final AnimationController<CustomEntitySecondFormClone> cloneController =
            new AnimationController<>(this, "cloneController", 0, this::handleCloneAnimation);

    public CustomEntitySecondFormClone(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        // Health is set to 50, matching the max-health value in createAttributes.
        this.m_21153_(50.0f);
        // Replaces the default movement controller so AI movement requests never move the clone.
        this.f_21342_ = new StationaryMoveControl(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The first attribute is set to 50 and the remaining three to zero.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
        this.ownerHasNeonAffinity = null;
    }

    /**
     * Computes the owner check once and caches it; with no owner, or an owner lacking the
     * attribute, false is cached. A value of 1.0 or more counts as affinity, so 0.99 does not.
     */
    private boolean doesOwnerHaveNeonAffinity() {
        if (this.ownerHasNeonAffinity != null) {
            return this.ownerHasNeonAffinity;
        }

        if (this.owner != null) {
            if (this.owner.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                this.ownerHasNeonAffinity = this.owner.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0;
            } else {
                this.ownerHasNeonAffinity = false;
            }
        } else {
            this.ownerHasNeonAffinity = false;
        }

        return this.ownerHasNeonAffinity;
    }

    /**
     * Same threshold as the owner check but never cached, since each call may get a different
     * target.
     */
    private boolean doesTargetHaveNeonAffinity(LivingEntity target) {
        if (target == null) return false;

        if (target.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            return target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0;
        }

        return false;
    }

    private boolean shouldAffectTarget(LivingEntity target) {
        // The owner, the clone itself and any other clone are always excluded, whatever their
        // affinity.
        if (target == null || target == this || target == owner || target instanceof CustomEntitySecondFormClone) {
            return false;
        }

        // Neon-affine owners spare neon-affine targets
        if (doesOwnerHaveNeonAffinity() && doesTargetHaveNeonAffinity(target)) {
            return false;
        }

        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(cloneController);
    }

    private PlayState handleCloneAnimation(AnimationState<CustomEntitySecondFormClone> state) {
        // Keeps requesting the clone animation every frame until the countdown finishes, then
        // stops the controller.
        if (!this.animationFinished) {
            state.getController().setAnimation(CLONE_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public void m_8119_() {
        // With lifeTicks starting at 200, the stages fire on these ticks of the clone's life: dig
        // at 5, scrape sound at 32, impact at 45, block breaking at 50, and area damage from 65
        // onward, every tick.
        super.m_8119_();
        this.lifeTicks--;

        // Set on the tick lifeTicks reaches 0, so the cloud and removal happen one tick later, at
        // lifeTicks -1.
        if (this.animationFinished) {
            createEffectCloud();
            this.m_146870_();
            return;
        }

        // Each stage checks with <= and a flag rather than ==, so it still fires exactly once if
        // lifeTicks was loaded below its threshold.
        if (!this.hasPlayedDigParticles && this.lifeTicks <= 195) {
            this.m_5496_(SoundEvents.f_215780_, 1.3f, 0.5f);
            doDigParticles();
            this.hasPlayedDigParticles = true;
        }

        if (!this.hasTriggeredImpact && this.lifeTicks <= 155) {
            doCloneImpact();
            this.hasTriggeredImpact = true;
        }

        if (!this.hasPlayedScrapeSound && this.lifeTicks <= 168) {
            this.m_5496_(SoundEvents.f_144160_, 1.0f, 0.5f);
            this.hasPlayedScrapeSound = true;
            this.nautilusParticlesStarted = true;
        }

        // Runs on the server only, on even lifeTicks values, which is every other tick, and
        // continues until removal.
        if (this.nautilusParticlesStarted && !m_9236_().f_46443_ && this.lifeTicks % 2 == 0) {
            doNautilusParticles();
        }

        if (!this.hasBrokenBlocks && this.lifeTicks <= 150) {
            this.m_5496_(SoundEvents.f_215694_, 1.3f, 1.2f);
            // The break sound still plays for a neon-affine owner, but no blocks are broken.
            if (!doesOwnerHaveNeonAffinity()) {
                breakBlocksInArea();
            }
            this.hasBrokenBlocks = true;
        }

        if (!this.hasStartedAreaDamage && this.lifeTicks <= 135) {
            this.hasStartedAreaDamage = true;
        }

        // From here until removal the damage box reaches 1 block behind instead of 2.
        if (this.lifeTicks <= 20) {
            this.backRange = 1.0;
        }

        // Once started, area damage runs every remaining tick.
        if (this.hasStartedAreaDamage) {
            doCloneAreaDamage();
        }

        if (this.lifeTicks <= 0 && !this.animationFinished) {
            this.animationFinished = true;
        }

        // Velocity is zeroed every tick, on top of the stationary move control, so knockback never
        // displaces the clone.
        this.m_20256_(Vec3.f_82478_);
    }

    private void createEffectCloud() {
        // Nothing is spawned if no target ever had an effect; the cloud applies that effect for
        // 200 ticks at amplifier 0.
        if (!m_9236_().f_46443_ && recordedEffect != null) {
            net.minecraft.world.entity.AreaEffectCloud cloud =
                    new net.minecraft.world.entity.AreaEffectCloud(m_9236_(), m_20185_(), m_20186_(), m_20189_());
            cloud.m_19712_(3.0f);
            cloud.m_19732_(-0.5f);
            cloud.m_19740_(10);
            cloud.m_19734_(600);
            cloud.m_19724_(ParticleTypes.f_123811_);
            cloud.m_19714_(0);

            cloud.m_19716_(new MobEffectInstance(recordedEffect, 200, 0));
            m_9236_().m_7967_(cloud);
        }
    }

    private void doDigParticles() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235900_,
                    m_20185_(), m_20186_() + 0.5, m_20189_(), 15, 0.5, 0.5, 0.5, 0.2);
        }
    }

    private void doNautilusParticles() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            AABB damageArea = getDamageArea();

            for (int i = 0; i < 3; i++) {
                // Three random points inside the damage box, one particle each, visualise the area
                // being hit.
                double x = damageArea.f_82288_ + Math.random() * (damageArea.f_82291_ - damageArea.f_82288_);
                double y = damageArea.f_82289_ + Math.random() * (damageArea.f_82292_ - damageArea.f_82289_);
                double z = damageArea.f_82290_ + Math.random() * (damageArea.f_82293_ - damageArea.f_82290_);

                serverLevel.m_8767_(ParticleTypes.f_123775_,
                        x, y, z, 1, 0, 0, 0, 0);
            }
        }
    }

    private void breakBlocksInArea() {
        if (m_9236_().f_46443_) return;

        AABB damageArea = getDamageArea();
        // The cast is reached only on the server side, after the client check above.
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        // Stepping by 1.0 from the minimum corner samples one point per block; each coordinate
        // is floored, so -2.5 becomes -3.
        for (double x = damageArea.f_82288_; x <= damageArea.f_82291_; x += 1.0) {
            for (double y = damageArea.f_82289_; y <= damageArea.f_82292_; y += 1.0) {
                for (double z = damageArea.f_82290_; z <= damageArea.f_82293_; z += 1.0) {
                    BlockPos pos = new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
                    BlockState state = m_9236_().m_8055_(pos);

                    // Skip air, bedrock and unbreakable blocks
                    if (!state.m_60795_() &&
                            state.m_60734_() != Blocks.f_50752_ &&
                            !(state.m_60800_(m_9236_(), pos) < 0.0f)) {

                        // The true argument requests drops for the destroyed block.
                        m_9236_().m_46961_(pos, true);
                    }
                }
            }
        }
    }

    private void doCloneImpact() {
        if (m_9236_().f_46443_) return;

        // Uses the clone's own bounding box grown by 3 blocks, not the forward damage box, so the
        // burst hits all around it.
        AABB area = this.m_20191_().m_82400_(3.0);
        List<LivingEntity> entities = m_9236_().m_45976_(LivingEntity.class, area);

        for (LivingEntity entity : entities) {
            if (!shouldAffectTarget(entity)) continue;

            // The normalised direction includes height, so a target above the clone gets less
            // horizontal push; a target at exactly the clone's position gets a zero direction and
            // only the 0.5 upward motion.
            Vec3 direction = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            double force = 1.2;

            entity.m_20334_(
                    direction.f_82479_ * force,
                    0.5,
                    direction.f_82481_ * force
            );
            // Marking the entity makes the new velocity reach clients.
            entity.f_19864_ = true;
        }

        this.m_5496_(SoundEvents.f_215672_, 1.0f, 0.5f);

        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235898_,
                    m_20185_(), m_20186_() + 1, m_20189_(), 5, 0.5, 0.5, 0.5, 0.1);
        }
    }

    // Box reaching 3.5 blocks ahead and backRange blocks behind, raised 3 blocks upward
    private AABB getDamageArea() {
        // Example: at the origin, looking along +X with backRange 2, the front point is (3.5, 0),
        // the back point is (-2, 0) and perp is (0, 0, 1). The box then spans x from -2 to 3.5 and
        // z from -1 to 1, and reaches 3 blocks up from the clone's feet.
        Vec3 lookVec = this.m_20154_();

        double frontX = this.m_20185_() + lookVec.f_82479_ * 3.5;
        double frontZ = this.m_20189_() + lookVec.f_82481_ * 3.5;

        double backX = this.m_20185_() - lookVec.f_82479_ * this.backRange;
        double backZ = this.m_20189_() - lookVec.f_82481_ * this.backRange;

        // Horizontal vector at a right angle to the look direction; offsetting by ±1 along it
        // makes the box 2 blocks wide.
        Vec3 perpVec = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();

        Vec3 frontLeft = new Vec3(frontX, this.m_20186_(), frontZ)
                .m_82549_(perpVec.m_82490_(-1.0));
        Vec3 frontRight = new Vec3(frontX, this.m_20186_(), frontZ)
                .m_82549_(perpVec.m_82490_(1.0));
        Vec3 backLeft = new Vec3(backX, this.m_20186_(), backZ)
                .m_82549_(perpVec.m_82490_(-1.0));
        Vec3 backRight = new Vec3(backX, this.m_20186_(), backZ)
                .m_82549_(perpVec.m_82490_(1.0));

        // Only the frontLeft and backRight corners define the axis-aligned box, so for a diagonal
        // look direction the box covers more than the rotated rectangle.
        AABB area = new AABB(frontLeft, backRight);
        return area.m_82363_(0, 3.0, 0);
    }

    private void doCloneAreaDamage() {
        if (m_9236_().f_46443_) return;

        AABB damageArea = getDamageArea();

        // Entities within 3 blocks of the damage box are candidates for pulling.
        AABB pullArea = damageArea.m_82400_(3.0);

        List<LivingEntity> allEntitiesInDamageArea = m_9236_().m_6443_(
                LivingEntity.class,
                damageArea,
                e -> e != this && e != owner && e.m_6084_() && !(e instanceof CustomEntitySecondFormClone)
        );

        for (LivingEntity entity : allEntitiesInDamageArea) {
            if (shouldAffectTarget(entity)) {
                // 3 damage is applied on every tick the target stays inside the box, attributed to
                // the clone as a mob attack.
                entity.m_6469_(this.m_269291_().m_269333_(this), 3.0f);

                // Strip all effects, remembering one at random for the closing effect cloud
                List<MobEffectInstance> effects = new ArrayList<>(entity.m_21220_());
                entity.m_21219_();

                if (!effects.isEmpty() && recordedEffect == null) {
                    recordedEffect = effects.get(f_19796_.m_188503_(effects.size())).m_19544_();
                }

                if (owner != null && entity instanceof net.minecraft.world.entity.Mob mobEntity) {
                    // Damaged mobs are redirected to target the owner.
                    mobEntity.m_6710_(owner);
                }
            }
        }

        // Players are never pulled, and entities already inside the damage box are left to the
        // damage loop.
        List<LivingEntity> pullableEntities = m_9236_().m_6443_(
                LivingEntity.class,
                pullArea,
                e -> e != this && e != owner && e.m_6084_() && !(e instanceof CustomEntitySecondFormClone) &&
                        !(e instanceof Player) && !damageArea.m_82390_(e.m_20182_())
        );

        for (LivingEntity entity : pullableEntities) {
            if (!shouldAffectTarget(entity)) continue;

            Vec3 entityPos = entity.m_20182_();
            // Uses the entity's own height, so the pull stays horizontal.
            Vec3 centerPos = new Vec3(
                    (damageArea.f_82288_ + damageArea.f_82291_) / 2,
                    entityPos.f_82480_,
                    (damageArea.f_82290_ + damageArea.f_82293_) / 2
            );

            Vec3 pullDirection = new Vec3(
                    (centerPos.f_82479_ - entityPos.f_82479_),
                    0,
                    (centerPos.f_82481_ - entityPos.f_82481_)
            ).m_82541_();

            double distance = Math.sqrt(
                    Math.pow(centerPos.f_82479_ - entityPos.f_82479_, 2) +
                            Math.pow(centerPos.f_82481_ - entityPos.f_82481_, 2)
            );

            // The farther the entity, the stronger the pull: at distance 3 the strength is 0.08,
            // at 1.5 it is 0.05 and at 0.5 it is 0.03, added to the current motion on each tick.
            double pullStrength = 0.05;
            if (distance > 2.0) {
                pullStrength = 0.08;
            } else if (distance < 1.0) {
                pullStrength = 0.03;
            }

            Vec3 currentMotion = entity.m_20184_();
            entity.m_20256_(
                    currentMotion.m_82520_(
                            pullDirection.f_82479_ * pullStrength,
                            0,
                            pullDirection.f_82481_ * pullStrength
                    )
            );

            entity.f_19864_ = true;
        }
    }

    // The clone never loses health; half of non-projectile damage is passed on to the owner
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // This one source is rejected outright, without forwarding or particles.
        if (source == this.m_269291_().m_269318_()) {
            return false;
        }

        // While this flag is set, the hurt animation callback below is suppressed.
        this.isTakingDamage = true;

        if (this.owner != null && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // Example: a 10-damage hit forwards 5 to the owner with the same source; damage tagged
            // as projectile is not forwarded.
            this.owner.m_6469_(source, amount * 0.5f);
        }

        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123762_,
                    m_20185_(), m_20186_() + 1, m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
        }

        this.isTakingDamage = false;
        // Returns true without calling super, so the hit counts as landed but health is untouched.
        return true;
    }

    @Override
    public void m_6053_(float yaw) {
        if (!isTakingDamage) {
            super.m_6053_(yaw);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_7822_(byte id) {
        // These two event ids are dropped here; all other events pass through to super.
        if (id == 2 || id == 33) {
            return;
        }
        super.m_7822_(id);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Death skips the normal handling, still leaving the cloud if an effect was recorded.
        createEffectCloud();
        this.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifeTicks", this.lifeTicks);
        tag.m_128379_("HasTriggeredImpact", this.hasTriggeredImpact);
        tag.m_128379_("HasStartedAreaDamage", this.hasStartedAreaDamage);
        tag.m_128379_("AnimationFinished", this.animationFinished);
        tag.m_128347_("BackRange", this.backRange);
        tag.m_128379_("HasPlayedDigParticles", this.hasPlayedDigParticles);
        tag.m_128379_("HasPlayedScrapeSound", this.hasPlayedScrapeSound);
        tag.m_128379_("HasBrokenBlocks", this.hasBrokenBlocks);
        if (this.recordedEffect != null) {
            // The effect is stored by numeric id and looked up again on load.
            tag.m_128405_("RecordedEffect", MobEffect.m_19459_(this.recordedEffect));
        }
        tag.m_128379_("NautilusParticlesStarted", this.nautilusParticlesStarted);
        if (this.owner != null) {
            // Only the owner's UUID is saved; the entity itself is looked up again on load.
            tag.m_128362_("Owner", this.owner.m_20148_());
        }
        if (this.ownerHasNeonAffinity != null) {
            tag.m_128379_("OwnerHasNeonAffinity", this.ownerHasNeonAffinity);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.lifeTicks = tag.m_128451_("LifeTicks");
        this.hasTriggeredImpact = tag.m_128471_("HasTriggeredImpact");
        this.hasStartedAreaDamage = tag.m_128471_("HasStartedAreaDamage");
        this.animationFinished = tag.m_128471_("AnimationFinished");
        // Restoring the flags lets the timeline resume where it left off, without replaying
        // finished stages.
        this.backRange = tag.m_128459_("BackRange");
        this.hasPlayedDigParticles = tag.m_128471_("HasPlayedDigParticles");
        this.hasPlayedScrapeSound = tag.m_128471_("HasPlayedScrapeSound");
        this.hasBrokenBlocks = tag.m_128471_("HasBrokenBlocks");
        if (tag.m_128441_("RecordedEffect")) {
            this.recordedEffect = MobEffect.m_19453_(tag.m_128451_("RecordedEffect"));
        }
        this.nautilusParticlesStarted = tag.m_128471_("NautilusParticlesStarted");

        // A missing key leaves the cache null, so affinity is recomputed on first use.
        if (tag.m_128441_("OwnerHasNeonAffinity")) {
            this.ownerHasNeonAffinity = tag.m_128471_("OwnerHasNeonAffinity");
        }

        if (tag.m_128403_("Owner")) {
            UUID ownerUUID = tag.m_128342_("Owner");
            if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
                // The owner is restored only if an entity with that UUID is already present in
                // this server level; otherwise owner stays null.
                net.minecraft.world.entity.Entity entity = serverLevel.m_8791_(ownerUUID);
                if (entity instanceof LivingEntity) {
                    this.owner = (LivingEntity) entity;
                }
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // Keeps the clone in place
    static class StationaryMoveControl extends net.minecraft.world.entity.ai.control.MoveControl {
        public StationaryMoveControl(Mob entity) {
            super(entity);
        }

        /**
         * Each movement update sets the controller to wait and zeroes the mob's velocity instead
         * of steering it.
         */
        @Override
        public void m_8126_() {
            this.f_24981_ = Operation.WAIT;
            this.f_24974_.m_20334_(0, 0, 0);
        }
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public void m_6138_() {}
}
