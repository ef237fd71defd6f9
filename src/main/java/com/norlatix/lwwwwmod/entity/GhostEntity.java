/*
 * A flying, GeckoLib-animated tamable mob that serves a master: a living summoner while one is
 * set, otherwise the entity from m_269323_. The server code in m_8119_ copies the master's target
 * when it is within 16 blocks of the master and teleports the ghost back when it strays farther
 * than 16 blocks. It also keeps the ghost hovering near the master's feet. Five synced data values
 * (attacking, moving, retreating, dashing, attack type) are written on the server through setters
 * and the movement check in m_8119_. mainAnimationPredicate reads them to pick the animation.
 * m_6469_ refuses several damage types and any hit from the owner or summoner, and m_7023_ moves
 * the ghost by its velocity and decays it.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.goal.GhostAttackGoal;
import com.norlatix.lwwwwmod.entity.goal.GhostWanderGoal;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GhostEntity extends TamableAnimal implements GeoEntity {
    /**
     * The four boolean flags and the integer attack type are registered for GhostEntity's synced
     * data. Their defaults (false and 0) are set in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData.m_135353_(GhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData.m_135353_(GhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_RETREATING = SynchedEntityData.m_135353_(GhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DASHING = SynchedEntityData.m_135353_(GhostEntity.class, EntityDataSerializers.f_135035_);
    /**
     * 0 means no attack, and setAttacking stores 1 or 2. The predicate plays "attack" only for 1
     * and "attack2" for any other value.
     */
    public static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE = SynchedEntityData.m_135353_(GhostEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Takes priority over m_269323_ in getEffectiveMaster, but only while m_6084_ returns true for
     * it. It is assigned only through setSummoner.
     */
    private LivingEntity summoner;
    /**
     * The bottom-Y height the hover logic steers toward. NaN means unset, so maintainFlyingHeight
     * picks a fresh value, and teleportToMaster resets it to NaN after a jump.
     */
    private double targetY = Double.NaN;
    /**
     * Position at the end of the previous m_8119_ call, used to measure displacement between
     * consecutive calls.
     */
    private Vec3 lastPos;

    public GhostEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super((EntityType) entityType, level);
        this.f_19811_ = true;
        this.m_20242_(true);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        // Seeds lastPos so that the first m_8119_ call has a position to subtract from.
        this.lastPos = m_20182_();
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        navigation.m_26443_(true);
        return navigation;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_IS_RETREATING, false);
        this.f_19804_.m_135372_(DATA_IS_DASHING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from TamableAnimal's base builder and overrides six attribute base values.
        return TamableAnimal.m_21183_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22280_, 0.4D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22282_, 0.0D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Lower numbers run first, so the attack goal outranks wandering. The two look goals
        // refuse to start or continue while a target exists, so they don't rotate the ghost
        // against the yaw turning done in m_8119_.
        this.f_21345_.m_25352_(1, new GhostAttackGoal(this));
        this.f_21345_.m_25352_(2, new GhostWanderGoal(this));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F){
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && GhostEntity.this.m_5448_() == null;
            }
            @Override
            public boolean m_8045_() {
                return super.m_8045_() && GhostEntity.this.m_5448_() == null;
            }
        });
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this){
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && GhostEntity.this.m_5448_() == null;
            }
            @Override
            public boolean m_8045_() {
                return super.m_8045_() && GhostEntity.this.m_5448_() == null;
            }
        });
    }
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // Returns null, so this entity yields no offspring object.
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller drives every animation, with a 5-tick transition between clips.
        controllers.add(new AnimationController(this, "main_controller", 5, this::mainAnimationPredicate));
    }

    /**
     * Checks flags in a fixed order: dashing, then attacking, then moving (retreat or walk), then
     * idle. Dash and attack clips use thenPlay, which plays once, while the others loop. Every
     * branch returns CONTINUE, so the controller never stops.
     */
    private <E extends GeoEntity> PlayState mainAnimationPredicate(AnimationState<E> event) {
        if (this.f_19804_.m_135370_(DATA_IS_DASHING)) {
            event.getController().setAnimationSpeed(0.8F);
            event.getController().setAnimation(RawAnimation.begin().thenPlay("dash"));
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_IS_ATTACKING)) {
            int attackType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
            event.getController().setAnimationSpeed(0.8F);

            if (attackType == 1) {
                event.getController().setAnimation(RawAnimation.begin().thenPlay("attack"));
            } else if (attackType == 2) {
                event.getController().setAnimation(RawAnimation.begin().thenPlay("attack2"));
            } else {
                event.getController().setAnimation(RawAnimation.begin().thenPlay("attack2"));
            }
            return PlayState.CONTINUE;
        } if (this.f_19804_.m_135370_(DATA_IS_MOVING)) {
            if (this.f_19804_.m_135370_(DATA_IS_RETREATING)) {
                event.getController().setAnimation(RawAnimation.begin().thenLoop("retreat"));
            } else {
                event.getController().setAnimation(RawAnimation.begin().thenLoop("walk"));
            }
            return PlayState.CONTINUE;
        }
        event.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
        return PlayState.CONTINUE;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 currentPos = this.m_20182_();
        // Distance in the XZ plane between calls. For example, deltas of 0.03 in X and 0.04 in Z
        // give 0.05.
        double horizontalDistance = Math.sqrt(
                (currentPos.f_82479_ - lastPos.f_82479_) * (currentPos.f_82479_ - lastPos.f_82479_) +
                        (currentPos.f_82481_ - lastPos.f_82481_) * (currentPos.f_82481_ - lastPos.f_82481_)
        );
        double verticalDistance = Math.abs(currentPos.f_82480_ - lastPos.f_82480_);
        boolean isMoving = false;
        boolean isCooldownMovement = false;
        boolean isDashing = false;
        boolean isAttacking = false;
        // Scans the goal stream twice, first to test for a GhostAttackGoal and then to fetch the
        // first one. Its cooldown, dash and attack state then switch off the position-based moving
        // check.
        if (this.f_21345_.m_25386_().anyMatch(goal -> goal.m_26015_() instanceof GhostAttackGoal)) {
            GhostAttackGoal attackGoal = this.f_21345_.m_25386_()
                    .filter(goal -> goal.m_26015_() instanceof GhostAttackGoal)
                    .findFirst()
                    .map(goal -> (GhostAttackGoal) goal.m_26015_())
                    .orElse(null);

            if (attackGoal != null) {
                isCooldownMovement = attackGoal.isInCooldownMovement();
                isDashing = attackGoal.isDashing();
                isAttacking = attackGoal.isAttacking;
            }
        }
        if (!isCooldownMovement && !isDashing && !isAttacking) {
            // Horizontal motion must exceed 0.005 and three times the vertical motion, so vertical
            // hover drift alone does not count. For example, h=0.01 and v=0.004 gives 0.01 <
            // 0.012, so not moving. With a target set, any horizontal motion above 0.001 counts.
            isMoving = horizontalDistance > 0.005 && horizontalDistance > verticalDistance * 3;
            if (this.m_5448_() != null && horizontalDistance > 0.001) {
                isMoving = true;
            }
        }
        // Writes the synced flag only when it differs from the stored value.
        if (this.f_19804_.m_135370_(DATA_IS_MOVING) != isMoving) {
            this.f_19804_.m_135381_(DATA_IS_MOVING, isMoving);
        }

        // Updated after the comparison so the next call measures displacement from this call's
        // position.
        lastPos = currentPos;

        if (this.m_5448_() != null && this.m_5448_().m_6084_()) {
            LivingEntity target = this.m_5448_();
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            // Converts the XZ direction to degrees and subtracts 90 to match the yaw used here. A
            // target straight along +Z gives atan2(1,0)=90°, so a yaw of 0.
            float targetYRot = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;

            float currentYRot = this.m_146908_();
            // Turns 30% of the adjusted remaining angle per call. From a yaw of 0 toward 90 the
            // first call yields 27, then about 45.9, easing in rather than snapping.
            float newYRot = currentYRot + Mth.m_14177_(targetYRot - currentYRot) * 0.3F;

            // The same yaw goes through all three rotation setters so that they stay aligned.
            this.m_146922_(newYRot);
            this.m_5618_(newYRot);
            this.m_5616_(newYRot);
        }
        // Particles spawn only where f_46443_ is true, and only on calls where f_19797_ is even.
        if (this.m_9236_().f_46443_ && this.f_19797_ % 2 == 0) {
            generateParticles();
        }
        if (!this.m_9236_().f_46443_) {
            // With no effective master, m_146870_ is called and the rest of the server logic for
            // this call is skipped.
            if (this.getEffectiveMaster() == null) {
                this.m_146870_();
                return;
            }
            // A dead target is dropped only outside attack and dash, leaving the attack goal's own
            // state undisturbed mid-action.
            if (!isAttacking && !isDashing && this.m_5448_() != null && !this.m_5448_().m_6084_()) {
                this.m_6710_(null);
            }
            LivingEntity master = this.getEffectiveMaster();
            if (master != null) {
                // Target syncing is skipped entirely while attacking or dashing. The distance
                // teleport below still runs.
                if (!isAttacking && !isDashing) {
                    // For a Player master, the entity from m_21214_ becomes the target if it is
                    // alive and within 16 blocks of the master (256 squared). Afterwards, any live
                    // target more than 16 blocks from the master is cleared.
                    if (master instanceof Player) {
                        LivingEntity masterCurrentTarget = master.m_21214_();
                        if (masterCurrentTarget != null && masterCurrentTarget.m_6084_()) {
                            double distanceSqr = masterCurrentTarget.m_20280_(master);
                            if (distanceSqr <= 16.0 * 16.0) {   LivingEntity currentTarget = this.m_5448_();
                                if (currentTarget == null || !currentTarget.equals(masterCurrentTarget)) {
                                    this.m_6710_(masterCurrentTarget);
                                }
                            }
                        }
                        LivingEntity currentTarget = this.m_5448_();
                        if (currentTarget != null && currentTarget.m_6084_()) {
                            double targetDistanceSqr = currentTarget.m_20280_(master);
                            if (targetDistanceSqr > 16.0 * 16.0) {
                                this.m_6710_(null);
                            }
                        }
                    } else {
                        // A Mob master shares its own target. Any other non-Player master has
                        // none, so the ghost's target is cleared. A master target out of range is
                        // cleared only if the ghost is currently targeting it.
                        LivingEntity masterTarget = null;
                        if (master instanceof Mob) {
                            masterTarget = ((Mob)master).m_5448_();
                        }
                        if (masterTarget != null && masterTarget.m_6084_()) {
                            double distanceSqr = masterTarget.m_20280_(master);
                            if (distanceSqr <= 16.0 * 16.0) {
                                if (this.m_5448_() == null || !this.m_5448_().equals(masterTarget)) {
                                    this.m_6710_(masterTarget);
                                }
                            } else if (this.m_5448_() != null && this.m_5448_().equals(masterTarget)) {
                                this.m_6710_(null);
                            }
                        } else if (this.m_5448_() != null) {
                            this.m_6710_(null);
                        }
                        LivingEntity currentTarget = this.m_5448_();
                        if (currentTarget != null && currentTarget.m_6084_()) {
                            double targetDistanceSqr = currentTarget.m_20280_(master);
                            if (targetDistanceSqr > 16.0 * 16.0) {
                                this.m_6710_(null);
                            }
                        }
                    }
                }
                // Compares squared distance against 16², so the ghost teleports once it is more
                // than 16 blocks from the master.
                double distanceToMasterSqr = this.m_20280_(master);
                if (distanceToMasterSqr > 16.0 * 16.0) {
                    this.teleportToMaster(master);
                }
            }
            // Hover correction runs only when there is no target, m_26572_ reports false, and no
            // attack or dash is in progress, so it doesn't fight pathing or attack movement.
            if (this.m_5448_() == null && !this.f_21344_.m_26572_() && !isAttacking && !isDashing) {
                this.maintainFlyingHeight();
            }
        }
    }

    public void setRetreating(boolean retreating) {
        this.f_19804_.m_135381_(DATA_IS_RETREATING, retreating);
    }

    public boolean isRetreating() {
        return this.f_19804_.m_135370_(DATA_IS_RETREATING);
    }
    public void setDashing(boolean dashing) {
        this.f_19804_.m_135381_(DATA_IS_DASHING, dashing);
    }
    public boolean isDashing() {
        return this.f_19804_.m_135370_(DATA_IS_DASHING);
    }
    public void setAttackType(int attackType) {
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, attackType);
    }
    /**
     * Setting true picks a random attack type of 1 or 2, and clearing resets it to 0. Calling
     * setAttackType afterwards overrides the random choice.
     */
    public void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
        if (attacking) {
            int attackType = this.f_19796_.m_188499_() ? 1 : 2;
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, attackType);
        } else {
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
        }
    }
    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }
    public int getAttackType() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
    }

    /**
     * Emits one ghost particle at bottom+0.5, offset within half the width in X and Z. Speed
     * ranges over 0.05–0.1, and motionY lies between 0.2 and 1.0 times speed, so particles always
     * rise. For example, speed 0.08 gives motionY in [0.016, 0.08).
     */
    private void generateParticles() {
        double particleY = this.m_20191_().f_82289_ + 0.5;
        double particleX = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_();
        double particleZ = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_();
        double speed = 0.05 + this.f_19796_.m_188500_() * 0.05;
        double motionX = (this.f_19796_.m_188500_() - 0.5) * speed;
        double motionZ = (this.f_19796_.m_188500_() - 0.5) * speed;
        double motionY = this.f_19796_.m_188500_() * speed * 0.8 + speed * 0.2;
        this.m_9236_().m_7106_((ParticleOptions) ParticleInit.GHOST_PARTICLE.get(),
                particleX, particleY, particleZ,
                motionX, motionY, motionZ);
    }
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Five damage types are refused outright. So is any hit whose source entity is the owner
        // from m_269323_ or the summoner. Only the remaining damage reaches super.
        if (source.m_276093_(DamageTypes.f_268493_) || source.m_276093_(DamageTypes.f_268612_)) {
            return false;
        }
        Entity sourceEntity = source.m_7639_();
        if (sourceEntity instanceof LivingEntity) {
            LivingEntity attacker = (LivingEntity) sourceEntity;
            LivingEntity summoner = this.summoner;
            if (attacker == this.m_269323_() || attacker == summoner) {
                return false;
            }
        }
        if (source.m_276093_(DamageTypes.f_268671_)) {
            return false;
        }
        if (source.m_276093_(DamageTypes.f_268515_) ||
                source.m_276093_(DamageTypes.f_268530_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }
    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_12381_;
    }
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12424_;
    }
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12423_;
    }
    @Override
    public float m_6100_() {
        return 0.6F;
    }
    @Override
    public boolean m_7327_(Entity target) {
        // The extra sound plays only when super reports a hit and f_46443_ is false, at volume 2.0
        // and pitch 0.5.
        boolean hurt = super.m_7327_(target);
        if (hurt && !this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12377_.m_203334_(), this.m_5720_(), 2.0F, 0.5F);
        }
        return hurt;
    }
    @Override
    public boolean m_6090_() {
        return true;
    }
    @Override
    public boolean m_6094_() {
        return false;
    }
    /**
     * Empty override, so calls on this path do nothing for this entity.
     */
    @Override
    public void m_7334_(Entity entity) {
    }
    /**
     * Empty override, so velocity passed in here is ignored.
     */
    @Override
    public void m_5997_(double x, double y, double z) {
    }
    @Override
    public boolean m_7337_(Entity entity) {
        return false;
    }
    @Override
    public boolean m_5829_() {
        return false;
    }
    @Override
    public boolean m_20068_() {
        return true;
    }
    @Override
    public boolean m_6129_() {
        return false;
    }
    @Override
    public boolean m_6072_() {
        return false;
    }
    @Override
    public boolean canBeRiddenUnderFluidType(FluidType type, Entity rider) {
        return false;
    }
    @Override
    public boolean canTrample(BlockState state, BlockPos pos, float fallDistance) {
        return false;
    }
    @Override
    public boolean m_142265_(Level level, BlockPos pos) {
        return false;
    }
    /**
     * Empty override, so the inherited behavior on this path is skipped.
     */
    @Override
    protected void m_20101_() {
    }
    @Override
    public void m_20256_(Vec3 motion) {
        super.m_20256_(motion);
    }
    @Override
    public void m_7023_(Vec3 travelVector) {
        // When either check passes, m_19920_ folds the input into velocity, and the position is
        // then set directly to current position plus velocity. Velocity is scaled by 0.91 on every
        // call regardless, so 0.1 decays to 0.091 and then about 0.083.
        if (this.m_21515_() || this.m_6109_()) {
            this.m_19920_(this.m_6113_(), travelVector);
            Vec3 newPos = this.m_20182_().m_82549_(this.m_20184_());
            this.m_6034_(newPos.f_82479_, newPos.f_82480_, newPos.f_82481_);
        }
        this.m_20256_(this.m_20184_().m_82490_(0.91));
    }
    /**
     * Returns the summoner while it is alive, and otherwise m_269323_, which may be null. A null
     * result makes m_8119_ call m_146870_ on the server.
     */
    public LivingEntity getEffectiveMaster() {
        if (summoner != null && summoner.m_6084_()) {
            return summoner;
        }
        return this.m_269323_();
    }
    /**
     * A Player summoner is also passed to m_21828_, so after the summoner dies the fallback from
     * m_269323_ can still find a master.
     */
    public void setSummoner(LivingEntity summoner) {
        this.summoner = summoner;
        if (summoner instanceof Player) {
            this.m_21828_((Player) summoner);
        }
    }
    public boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_IS_MOVING);
    }
    /**
     * Aims the ghost's bottom at the master's bottom plus 0.75, the middle of a 1.5-high band.
     * targetY is re-picked only when unset or more than 1.0 from that ideal, so small master
     * movements are ignored. A gap above 0.2 adds clamp(gap·0.05, ±0.08) to vertical velocity: a
     * gap of 1.0 adds 0.05, and a gap of 3 adds 0.08. Within 0.2, any vertical speed above 0.01 is
     * scaled by 0.7.
     */
    private void maintainFlyingHeight() {
        if (!this.m_9236_().f_46443_) {
            LivingEntity master = this.getEffectiveMaster();
            if (master != null) {
                double masterBottomY = master.m_20191_().f_82289_;
                double currentBottomY = this.m_20191_().f_82289_;
                double minHeight = masterBottomY;
                double maxHeight = masterBottomY + 1.5;
                double idealHeight = (minHeight + maxHeight) / 2;
                if (Double.isNaN(this.targetY) || Math.abs(this.targetY - idealHeight) > 1.0) {
                    this.targetY = idealHeight;
                }
                double heightDiff = this.targetY - currentBottomY;
                if (Math.abs(heightDiff) > 0.2) {
                    double adjustY = Mth.m_14008_(heightDiff * 0.05, -0.08, 0.08);
                    this.m_20256_(this.m_20184_().m_82520_(0, adjustY, 0));
                } else {
                    Vec3 currentMovement = this.m_20184_();
                    if (Math.abs(currentMovement.f_82480_) > 0.01) {
                        double dampenedY = currentMovement.f_82480_ * 0.7;
                        this.m_20334_(currentMovement.f_82479_, dampenedY, currentMovement.f_82481_);
                    }
                }
            }
        }
    }
    /**
     * Tries up to 10 random points on a ring 2–5 blocks around the master, at 1 to 1.5 above its
     * Y. A point is used only if m_46859_ accepts both the floored block and the block above it.
     * If all ten fail, the ghost stays where it is.
     */
    private void teleportToMaster(LivingEntity master) {
        if (!this.m_9236_().f_46443_) {
            for (int i = 0; i < 10; i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                double distance = 2 + this.f_19796_.m_188500_() * 3;
                double x = master.m_20185_() + Math.cos(angle) * distance;
                double z = master.m_20189_() + Math.sin(angle) * distance;
                double y = master.m_20186_() + 1 + this.f_19796_.m_188500_() * 0.5;
                int blockX = Mth.m_14107_(x);
                int blockY = Mth.m_14107_(y);
                int blockZ = Mth.m_14107_(z);
                if (this.m_9236_().m_46859_(new BlockPos(blockX, blockY, blockZ)) &&
                        this.m_9236_().m_46859_(new BlockPos(blockX, blockY + 1, blockZ))) {
                    this.m_6021_(x, y, z);
                    this.targetY = Double.NaN;
                    return;
                }
            }
        }
    }
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
