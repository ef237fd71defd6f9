/*
 * Defines a small hostile slime mob that moves only by hopping. A jump goal calls jumpToward,
 * which turns the mob toward the given direction, measures any blocks in the way and launches it
 * high enough to clear them. When it finds an obstacle, tickClimbAssist keeps adding forward speed
 * for up to 20 ticks so the hop carries the mob onto the ledge. Each server tick also hurts living
 * entities touching a slightly enlarged hitbox. When the mob is killed, removal hands off to the
 * spawnSplitChildren hook, and GeckoLib plays a looping idle animation and a triggered jump
 * animation.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.goal.NeonInfectedSlimeJumpGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonInfectedSlimeSmallEntity extends PathfinderMob implements GeoEntity {
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation JUMP_ANIMATION = RawAnimation.begin().thenPlay("jump");
    private static final float CONTACT_DAMAGE = 2.0F;
    private static final double JUMP_HORIZONTAL_SPEED = 0.32;
    private static final double JUMP_VERTICAL_SPEED = 0.28;
    /**
     * Length of the climb push in ticks; the ground check in tickClimbAssist is measured against
     * it.
     */
    private static final int CLIMB_ASSIST_TICKS = 20;
    /**
     * The jump starts on the ground, so landing is ignored for this many ticks; otherwise the
     * first tick would cancel the climb at once.
     */
    private static final int CLIMB_GROUND_GRACE_TICKS = 2;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set once, so a second removal call with the KILLED reason cannot split the mob again.
     */
    private boolean splitDone;
    private int climbTicks;
    private Vec3 climbDirection = Vec3.f_82478_;
    /**
     * Target speed along climbDirection, measured in the horizontal plane only.
     */
    private double climbForwardSpeed;

    public NeonInfectedSlimeSmallEntity(EntityType<? extends NeonInfectedSlimeSmallEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22281_, 2.0).m_22268_(Attributes.f_22277_, 16.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The condition always returns true, so the jump goal is never blocked by a state check in
        // this class.
        this.f_21345_.m_25352_(1, new NeonInfectedSlimeJumpGoal(this, this::jumpToward, () -> true));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal(this, IronGolem.class, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            this.tickClimbAssist();
            // The box is grown by 0.05 so that entities just touching the mob count as contact,
            // not only ones that overlap it.
            AABB contactBox = this.m_20191_().m_82400_(0.05);
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, contactBox, this::canDamageByContact)) {
                NeonSlimeHelper.applyContactDamage(entity, this.m_269291_().m_269333_(this), this.getContactDamage());
            }
        }
    }

    // Keeps pushing forward after a jump onto an obstacle until landed (after a short grace period).
    private void tickClimbAssist() {
        if (this.climbTicks <= 0) {
            return;
        }
        // With CLIMB_ASSIST_TICKS 20 and a grace of 2, a landing only counts once climbTicks has
        // dropped to 18 or lower.
        if (this.m_20096_() && this.climbTicks <= CLIMB_ASSIST_TICKS - CLIMB_GROUND_GRACE_TICKS) {
            this.climbTicks = 0;
            return;
        }
        this.climbTicks--;
        Vec3 direction = this.climbDirection;
        Vec3 motion = this.m_20184_();
        // Dot product of the horizontal velocity with the unit climb direction, giving the current
        // speed along that direction.
        double forward = motion.f_82479_ * direction.f_82479_ + motion.f_82481_ * direction.f_82481_;
        if (forward < this.climbForwardSpeed) {
            // The velocity is raised only up to the target and never lowered, so a faster hop
            // keeps its own speed; for example, forward 0.05 against a target of 0.096 adds 0.046
            // along the direction.
            double add = this.climbForwardSpeed - forward;
            this.m_20334_(motion.f_82479_ + direction.f_82479_ * add, motion.f_82480_, motion.f_82481_ + direction.f_82481_ * add);
            this.f_19812_ = true;
        }
    }

    protected float getContactDamage() {
        return CONTACT_DAMAGE;
    }

    protected double getJumpHorizontalSpeed() {
        return JUMP_HORIZONTAL_SPEED;
    }

    protected double getJumpVerticalSpeed() {
        return JUMP_VERTICAL_SPEED;
    }

    private int getObstacleHeight(Vec3 horizontal) {
        // The probe point sits just past the front edge of the hitbox and is never closer than
        // 0.5; for example, width 1.0 gives 0.95.
        double distance = Math.max(0.5, this.m_20205_() * 0.5 + 0.45);
        double x = this.m_20185_() + horizontal.f_82479_ * distance;
        double z = this.m_20189_() + horizontal.f_82481_ * distance;
        BlockPos base = BlockPos.m_274561_(x, this.m_20186_() + 0.1, z);
        int obstacleHeight = 0;
        // Counts blocks with a non-empty collision shape upward from the probe point, stopping at
        // the first gap, so the result is 0 to 3.
        for (int i = 0; i < 3; i++) {
            BlockPos pos = base.m_6630_(i);
            if (this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_()) {
                break;
            }
            obstacleHeight++;
        }
        return obstacleHeight;
    }

    // Vertical speed needed to clear the obstacle under a gravity of 0.08 per tick, capped at 0.8.
    private double getObstacleJumpSpeed(int obstacleHeight) {
        if (obstacleHeight <= 0) {
            return this.getJumpVerticalSpeed();
        }
        // Uses v = sqrt(2gh) with 0.45 added to the height; height 1 gives about 0.48, height 2
        // about 0.63 and height 3 about 0.74, all within the 0.8 cap.
        double required = Math.sqrt(2.0 * 0.08 * (obstacleHeight + 0.45));
        return Math.min(0.8, Math.max(this.getJumpVerticalSpeed(), required));
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Splitting happens only on the server, only when the reason is KILLED, and at most once
        // per mob.
        boolean splitAfterRemoval = !this.m_9236_().m_5776_() && reason == Entity.RemovalReason.KILLED && !this.splitDone;
        if (splitAfterRemoval) {
            this.splitDone = true;
        }
        super.m_142687_(reason);
        // The children are spawned after the parent's removal has run.
        if (splitAfterRemoval) {
            this.spawnSplitChildren();
        }
    }

    /**
     * Empty in this class, so a kill spawns no children unless a subclass overrides this method.
     */
    protected void spawnSplitChildren() {
    }

    protected void spawnChildren(EntityType<? extends PathfinderMob> childType, int min, int max) {
        if (this.m_9236_() instanceof ServerLevel level) {
            // Gives a count from min to max inclusive, for example 2 to 4 for min 2 and max 4;
            // nextInt needs a positive bound, so max must not be below min.
            int count = min + this.m_217043_().m_188503_(max - min + 1);
            for (int i = 0; i < count; i++) {
                PathfinderMob child = (PathfinderMob)childType.m_20615_(level);
                if (child != null) {
                    // Children are scattered up to 0.6 blocks from the parent on each horizontal
                    // axis and placed 0.1 above its feet.
                    double x = this.m_20185_() + (this.m_217043_().m_188500_() - 0.5) * 1.2;
                    double y = this.m_20186_() + 0.1;
                    double z = this.m_20189_() + (this.m_217043_().m_188500_() - 0.5) * 1.2;
                    float yaw = this.m_217043_().m_188501_() * 360.0F;
                    child.m_7678_(x, y, z, yaw, 0.0F);
                    // The current and previous yaw of the body and head are all set to the same
                    // value, so the child does not swing round on its first rendered frame.
                    child.m_146922_(yaw);
                    child.f_19859_ = yaw;
                    child.m_5618_(yaw);
                    child.f_20884_ = yaw;
                    child.m_5616_(yaw);
                    child.f_20886_ = yaw;
                    // Each child gets a small upward pop and a random horizontal drift of up to
                    // 0.1 on each axis.
                    child.m_20334_((this.m_217043_().m_188500_() - 0.5) * 0.2, 0.2, (this.m_217043_().m_188500_() - 0.5) * 0.2);
                    LivingEntity target = this.m_5448_();
                    // A child takes over the parent's target only if that target is still alive.
                    if (target != null && target.m_6084_()) {
                        child.m_6710_(target);
                    }
                    level.m_7967_(child);
                }
            }
            // Played once after the loop, at the parent's position.
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12470_, this.m_5720_(), 1.0F, 1.0F);
        }
    }

    private boolean canDamageByContact(LivingEntity entity) {
        if (entity != this && entity.m_6084_() && !NeonSlimeHelper.isInfectedSlime(entity)) {
            // Players in creative or spectator mode are skipped; other living entities pass unless
            // they are infected slimes, dead, or the mob itself.
            return !(entity instanceof Player player) || !player.m_7500_() && !player.m_5833_();
        } else {
            return false;
        }
    }

    public void jumpToward(Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // A horizontal length below 0.01, such as a straight up or down direction, is replaced by
        // a random heading so that normalising it never divides by about zero.
        if (horizontal.m_82556_() < 1.0E-4) {
            double angle = this.m_217043_().m_188500_() * Math.PI * 2.0;
            horizontal = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        }
        horizontal = horizontal.m_82541_();
        // Turns the direction into degrees of yaw: (0,0,1) gives 0 and (1,0,0) gives -90.
        float yaw = (float)(Math.atan2(-horizontal.f_82479_, horizontal.f_82481_) * 57.29577951308232);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_5618_(yaw);
        this.f_20884_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
        int obstacleHeight = this.getObstacleHeight(horizontal);
        // A flat path keeps the base speed of 0.28, while an obstacle raises it through
        // getObstacleJumpSpeed.
        double verticalSpeed = Math.max(this.getJumpVerticalSpeed(), this.getObstacleJumpSpeed(obstacleHeight));
        double horizontalSpeed = this.getJumpHorizontalSpeed();
        if (obstacleHeight > 0) {
            this.climbTicks = CLIMB_ASSIST_TICKS;
            this.climbDirection = horizontal;
            // The climb target is 30% of the jump's horizontal speed, which is 0.096 with the base
            // value of 0.32.
            this.climbForwardSpeed = this.getJumpHorizontalSpeed() * 0.3;
        } else {
            // Resetting the counter here stops a climb push left over from an earlier jump from
            // acting on this one.
            this.climbTicks = 0;
        }
        this.m_20334_(horizontal.f_82479_ * horizontalSpeed, verticalSpeed, horizontal.f_82481_ * horizontalSpeed);
        // Marks the velocity as changed so the new motion is sent to clients.
        this.f_19812_ = true;
        this.triggerAnim("main", "jump");
        this.m_5496_(SoundEvents.f_12469_, 1.0F, 1.0F);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller name "main" and the animation name "jump" must match the triggerAnim call
        // in jumpToward, and the controller blends between animations over 2 ticks.
        controllers.add(new AnimationController(this, "main", 2, state -> state.setAndContinue(IDLE_ANIMATION)).triggerableAnim("jump", JUMP_ANIMATION));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12470_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12468_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12467_;
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.HOSTILE;
    }
}
