/*
 * Homing fragment projectile that flies without gravity and damages living entities it passes
 * through, then is removed after a set number of pierces. On the server, for its first 40 ticks
 * and until its first hit, it steers toward a living target at fixed speed, but only while farther
 * than 2 blocks away. A block hit pins it in place as stuck, which freezes its motion, switches
 * the animation to idle and starts a separate removal timer. Variant and stuck flag are synced to
 * clients. The stuck timer, damage, pierces, hit state and target UUID are saved, and the live
 * target is looked up again from the UUID when the cached reference is gone.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NightmareEdgeFlyingFragmentEntity extends ThrowableProjectile implements GeoEntity {
    /**
     * Read by getVariant and written only through setVariant, which keeps it within 1 to 3.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(NightmareEdgeFlyingFragmentEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced so the client's tick and animation controller see the same stuck state as the server.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.m_135353_(NightmareEdgeFlyingFragmentEntity.class, EntityDataSerializers.f_135035_);

    /**
     * These strings are looked up in the entity's GeckoLib animation data, so they must match the
     * names used there exactly.
     */
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fiy");
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");

    /**
     * Counted by life during flight only. A stuck fragment stops counting life and is removed by
     * the separate STUCK_LIFE timer instead.
     */
    private static final int MAX_LIFE = 80;
    private static final int STUCK_LIFE = 100;
    private static final int DEFAULT_DAMAGE = 2;
    /**
     * With 2, a fragment damages three distinct entities: the first two hits take remainingPierces
     * down to 0, and the third hit removes it.
     */
    private static final int DEFAULT_PIERCES = 2;
    public static final double FLY_SPEED = 1.5D;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Holds the UUIDs of entities already damaged, so an entity overlapping the fragment across
     * several ticks takes damage only once. It is not written to the save data.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    @Nullable
    private LivingEntity target;

    @Nullable
    private UUID targetUuid;

    /**
     * life counts every unstuck tick on both sides, while stuckTicks advances only on the server.
     */
    private int life;
    private int stuckTicks;
    /**
     * Set on the first entity hit and checked in tick, which ends homing so the fragment then
     * keeps its last velocity.
     */
    private boolean hasHitEntity;
    private float damage = DEFAULT_DAMAGE;
    private int remainingPierces = DEFAULT_PIERCES;

    /**
     * This constructor sets no target, so homing depends on a targetUuid restored from save data.
     */
    public NightmareEdgeFlyingFragmentEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    /**
     * target must be non-null, because its UUID is read immediately. The reference is cached, and
     * the UUID is kept for saving.
     */
    public NightmareEdgeFlyingFragmentEntity(Level level, LivingEntity owner, LivingEntity target, int variant, float damage) {
        super(EntityRegister.NIGHTMARE_EDGE_FLYING_FRAGMENTS.get(), owner, level);
        this.m_20242_(true);
        this.setVariant(variant);
        this.setDamage(damage);
        this.target = target;
        this.targetUuid = target.m_20148_();
    }

    @Override
    protected void m_8097_() {
        // Defaults are variant 1 and not stuck.
        this.f_19804_.m_135372_(DATA_VARIANT, 1);
        this.f_19804_.m_135372_(DATA_STUCK, false);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public void setVariant(int variant) {
        // Out-of-range values are clamped, so 0 becomes 1 and 5 becomes 3.
        this.f_19804_.m_135381_(DATA_VARIANT, Mth.m_14045_(variant, 1, 3));
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(DATA_STUCK);
    }

    /**
     * Passing true resets the stuck timer, zeroes motion and keeps gravity off. Passing false only
     * clears the synced flag.
     */
    public void setStuck(boolean stuck) {
        this.f_19804_.m_135381_(DATA_STUCK, stuck);
        if (stuck) {
            this.stuckTicks = 0;
            this.m_20256_(Vec3.f_82478_);
            this.m_20242_(true);
        }
    }

    public float getDamage() {
        return this.damage;
    }

    public void setDamage(float damage) {
        // Negative damage is floored to 0.
        this.damage = Math.max(0.0F, damage);
    }

    @Nullable
    public LivingEntity getTargetEntity() {
        // Returns the cached target while it is alive and not removed. On the client only this
        // cached field can answer, because the UUID lookup needs a ServerLevel.
        if (this.target != null && this.target.m_6084_() && !this.target.m_213877_()) {
            return this.target;
        }

        // The cached reference is lost after reload; look the target up again by UUID
        if (this.targetUuid != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(this.targetUuid);
            if (entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()) {
                this.target = living;
                return living;
            }
        }

        return null;
    }

    @Override
    public void m_8119_() {
        // The inherited tick runs movement and hit detection before the stuck branch below.
        super.m_8119_();

        if (this.isStuck()) {
            // Motion is zeroed every tick so that a stuck fragment stays where it landed.
            this.m_20256_(Vec3.f_82478_);
            if (!this.m_9236_().f_46443_) {
                this.stuckTicks++;
                if (this.stuckTicks > STUCK_LIFE) {
                    this.m_146870_();
                }
            }
            return;
        }

        // life is incremented before the side check, so it also advances on the client.
        this.life++;

        if (!this.m_9236_().f_46443_) {
            // Home in on the target only during the early flight and while not yet close
            LivingEntity currentTarget = this.getTargetEntity();
            // The squared distance 4.0 means homing stops within 2 blocks of the target, and the
            // fragment flies on with its last velocity.
            if (currentTarget != null && !this.hasHitEntity && this.life <= 40 && this.m_20280_(currentTarget) > 4.0D) {
                // Aims at the target's mid-height, not at its feet.
                Vec3 targetPos = currentTarget.m_20182_().m_82520_(0.0D, currentTarget.m_20206_() * 0.5D, 0.0D);
                Vec3 direction = targetPos.m_82546_(this.m_20182_());
                // A squared length of at least 0.0025 (0.05 blocks) is required before
                // normalizing, which avoids turning a near-zero vector into a direction.
                if (direction.m_82556_() > 0.0025D) {
                    // Speed is fixed at 1.5 blocks per tick no matter how far away the target is.
                    this.m_20256_(direction.m_82541_().m_82490_(FLY_SPEED));
                    this.updateRotation(direction);
                }
            }

            // Flight ends after 80 ticks even if nothing was hit.
            if (this.life > MAX_LIFE) {
                this.m_146870_();
            }
        } else {
            // The client emits one trail particle per tick, 0.15 above the fragment's position.
            this.m_9236_().m_7106_(
                    ParticleTypes.f_123797_,
                    this.m_20185_(),
                    this.m_20186_() + 0.15D,
                    this.m_20189_(),
                    0.0D,
                    0.01D,
                    0.0D
            );
        }
    }

    /**
     * Yaw is atan2(z, x) in degrees minus 90, and pitch is the negated atan2(y, horizontal). For
     * direction (0,0,1), yaw is 90 − 90 = 0. Copying the angles into the previous-rotation fields
     * stops the renderer from interpolating from the old angles.
     */
    private void updateRotation(Vec3 direction) {
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        this.m_146922_((float)(Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0D / Math.PI)) - 90.0F);
        this.m_146926_((float)(-(Mth.m_14136_(direction.f_82480_, horizontal) * (180.0D / Math.PI))));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    public boolean m_5603_(Entity target) {
        // A stuck fragment hits nothing, and the owner is never hit.
        return !this.isStuck() && target != this.m_19749_() && super.m_5603_(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Damage is applied only on the server and only while the fragment is in flight.
        if (this.m_9236_().f_46443_ || this.isStuck()) {
            return;
        }

        Entity hitEntity = result.m_82443_();
        if (!(hitEntity instanceof LivingEntity)) {
            return;
        }

        // add returns false for a UUID already present, so a repeat contact does nothing.
        if (!this.hitEntities.add(hitEntity.m_20148_())) {
            return;
        }

        this.hasHitEntity = true;
        Entity owner = this.m_19749_();
        // The source is a player attack when the owner is a player; otherwise it is a source built
        // without the owner. The hurt-cooldown is then reset so that damage lands even right after
        // another hit.
        DamageSource damageSource = owner instanceof Player player
                ? this.m_9236_().m_269111_().m_269075_(player)
                : this.m_9236_().m_269111_().m_269425_();
        ((LivingEntity)hitEntity).f_19802_ = 0;
        ((LivingEntity)hitEntity).m_6469_(damageSource, this.damage);

        // Each hit with pierces left uses one up and keeps the fragment alive.
        if (this.remainingPierces > 0) {
            this.remainingPierces--;
            return;
        }

        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Block hits are handled only on the server and are ignored once the fragment is already
        // stuck.
        if (this.m_9236_().f_46443_ || this.isStuck()) {
            return;
        }

        Vec3 hitPos = result.m_82450_();
        // Snaps the fragment to the exact hit point before pinning it, so it rests on the surface.
        this.m_6034_(hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_);
        this.setStuck(true);
        // Pitch varies randomly between 0.9 and 1.1.
        this.m_5496_(SoundEvents.f_11685_, 0.8F, 0.9F + this.m_9236_().f_46441_.m_188501_() * 0.2F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", this.getVariant());
        tag.m_128379_("Stuck", this.isStuck());
        tag.m_128405_("StuckTicks", this.stuckTicks);
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Pierces", this.remainingPierces);
        tag.m_128379_("HasHitEntity", this.hasHitEntity);
        // The UUID is written only when a target exists.
        if (this.targetUuid != null) {
            tag.m_128362_("Target", this.targetUuid);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys read as 0, so the variant clamps to 1 and the damage loads as 0.
        this.setVariant(tag.m_128451_("Variant"));
        // setStuck runs before stuckTicks is read, so the saved count replaces the reset that
        // setStuck(true) makes.
        this.setStuck(tag.m_128471_("Stuck"));
        this.stuckTicks = tag.m_128451_("StuckTicks");
        this.setDamage(tag.m_128457_("Damage"));
        this.remainingPierces = tag.m_128451_("Pierces");
        this.hasHitEntity = tag.m_128471_("HasHitEntity");
        if (tag.m_128403_("Target")) {
            this.targetUuid = tag.m_128342_("Target");
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The animation is chosen every frame from the synced stuck flag: idle while stuck, fly
        // otherwise.
        controllers.add(new AnimationController<>(this, "fly_controller", 0, state ->
                state.setAndContinue(this.isStuck() ? IDLE_ANIMATION : FLY_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
