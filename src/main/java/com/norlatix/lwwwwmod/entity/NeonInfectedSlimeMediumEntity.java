/*
 * Runs a hopping slime mob that deals contact damage, climbs low obstacles, casts a ray skill and
 * splits on death. m_8099_ gives the jump goal jumpToward as its action, plus a condition that is
 * false while a skill is being cast. Each m_8119_ pass advances the skill state machine before
 * super.m_8119_(). After it, the pass freezes horizontal motion while casting, or runs the climb
 * assist that jumpToward armed, then damages touching entities. A KILLED removal spawns smaller
 * slimes once. The "jump" and "skill" names passed to triggerAnim must match the triggerable
 * animations registered on the "main" controller.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedSlimeJumpGoal;
import com.norlatix.lwwwwmod.entity.projectile.LightEnergyRayEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonInfectedSlimeMediumEntity extends PathfinderMob implements GeoEntity {
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation JUMP_ANIMATION = RawAnimation.begin().thenPlay("jump");
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().thenPlay("skill");

    /**
     * Default contact damage, read only through getContactDamage so subclasses can change it.
     */
    private static final float CONTACT_DAMAGE = 3.0F;

    /**
     * Base jump speeds. getObstacleJumpSpeed raises the vertical one for obstacles, and 30% of the
     * horizontal one (0.102) is the forward speed the climb assist keeps.
     */
    private static final double JUMP_HORIZONTAL_SPEED = 0.34D;
    private static final double JUMP_VERTICAL_SPEED = 0.34D;
    /**
     * The climb assist lasts up to 20 passes, and its ground check is ignored for the first 2 (20
     * - 2 = 18).
     */
    private static final int CLIMB_ASSIST_TICKS = 20;
    private static final int CLIMB_GROUND_GRACE_TICKS = 2;
    /**
     * With rays starting at tick 10 and capped at 5, fire attempts happen at skillTicks 10 to 14;
     * the cast ends at 20 and is followed by 20 cooldown passes.
     */
    private static final int SKILL_RAY_START_TICK = 10;
    private static final int SKILL_RAY_COUNT = 5;
    private static final int SKILL_END_TICK = 20;
    private static final int SKILL_COOLDOWN_TICKS = 20;
    private static final double SKILL_RANGE_SQR = 100.0D;
    private static final double RAY_MAX_LENGTH = 15.0D;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set before super.m_142687_ runs so that a second KILLED removal cannot spawn children again.
     */
    private boolean splitDone;
    /**
     * Remaining climb-assist passes; zero means inactive. jumpToward sets it, and tickClimbAssist
     * and startSkill clear it.
     */
    private int climbTicks;
    private Vec3 climbDirection = Vec3.f_82478_;
    private double climbForwardSpeed;
    /**
     * While true, horizontal velocity is zeroed each pass, climb assist is skipped and the jump
     * goal's condition is false.
     */
    private boolean castingSkill;
    private int skillTicks;
    private int skillCooldown;
    private int raysFired;

    public NeonInfectedSlimeMediumEntity(EntityType<? extends NeonInfectedSlimeMediumEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The supplier lets the goal ask whether jumping is allowed; it returns false for the
        // whole cast.
        this.f_21345_.m_25352_(1, new NeonInfectedSlimeJumpGoal(this, this::jumpToward, () -> !this.castingSkill));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void m_8119_() {
        // Skill state is updated first so a cast started on this pass already has its motion
        // frozen after super.m_8119_().
        if (!this.m_9236_().m_5776_()) {
            this.tickSkill();
        }
        super.m_8119_();
        if (this.castingSkill) {
            // Only x and z are cleared, so the slime still falls or rises under its existing
            // vertical velocity while casting.
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        }
        if (!this.m_9236_().m_5776_()) {
            if (!this.castingSkill) {
                this.tickClimbAssist();
            }
            // Every living entity in the slightly enlarged box that passes canDamageByContact
            // takes damage on every pass, with the damage amount from getContactDamage.
            AABB contactBox = this.m_20191_().m_82400_(0.05D);
            for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, contactBox, this::canDamageByContact)) {
                NeonSlimeHelper.applyContactDamage(target, this.m_269291_().m_269333_(this), this.getContactDamage());
            }
        }
    }

    /**
     * The cooldown counts down even during a cast, but it is only set when the cast ends. After
     * the end it needs 20 passes to reach zero, and the pass that reaches zero can already start a
     * new cast.
     */
    private void tickSkill() {
        if (this.skillCooldown > 0) {
            this.skillCooldown--;
        }
        if (this.castingSkill) {
            this.skillTicks++;
            // raysFired increments even when fireLightRay returns early, so a cast makes at most 5
            // attempts and may spawn fewer rays.
            if (this.skillTicks >= SKILL_RAY_START_TICK && this.raysFired < SKILL_RAY_COUNT) {
                this.fireLightRay();
                this.raysFired++;
            }
            if (this.skillTicks >= SKILL_END_TICK) {
                this.castingSkill = false;
                this.skillCooldown = SKILL_COOLDOWN_TICKS;
            }
            // Returning here means no new cast can begin on the same pass that one ends.
            return;
        }
        if (this.skillCooldown > 0) {
            return;
        }
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_() && this.m_20280_(target) <= SKILL_RANGE_SQR) {
            this.startSkill();
        }
    }

    /**
     * Resets counters so each cast replays ticks 10 to 20 from the start, and cancels any climb
     * assist so it cannot push the slime during the cast.
     */
    private void startSkill() {
        this.castingSkill = true;
        this.skillTicks = 0;
        this.raysFired = 0;
        this.climbTicks = 0;
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.triggerAnim("main", "skill");
    }

    private void fireLightRay() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 origin = this.m_20191_().m_82399_();
        // Yaw is a random fraction of a full turn, and pitch maps a random value in 0..1 to
        // -45..45 degrees. For example, 0.25 and 0.5 give yaw π/2 and pitch 0, so direction is (0,
        // 0, 1).
        double yaw = this.m_217043_().m_188500_() * Math.PI * 2.0D;
        double pitch = Math.toRadians((this.m_217043_().m_188500_() * 2.0D - 1.0D) * 45.0D);
        Vec3 direction = new Vec3(
                Math.cos(pitch) * Math.cos(yaw),
                Math.sin(pitch),
                Math.cos(pitch) * Math.sin(yaw)).m_82541_();
        Vec3 end = origin.m_82549_(direction.m_82490_(RAY_MAX_LENGTH));
        // The ray is clipped against block colliders only, ignoring fluids, and is otherwise 15
        // long.
        BlockHitResult hit = serverLevel.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double length = hit.m_6662_() == HitResult.Type.BLOCK ? origin.m_82554_(hit.m_82450_()) : RAY_MAX_LENGTH;
        // A block hit closer than 0.2 suppresses the ray entirely.
        if (length < 0.2D) {
            return;
        }
        LightEnergyRayEntity.spawn(serverLevel, origin, direction, length, this);
    }

    /**
     * Tops up forward speed along climbDirection without touching sideways or vertical motion. For
     * example, with direction (1, 0, 0), motion (0.02, y, 0) and target 0.102, the shortfall 0.082
     * is added to x, giving 0.102.
     */
    private void tickClimbAssist() {
        if (this.climbTicks <= 0) {
            return;
        }
        // The m_20096_ check only cancels the assist once climbTicks is 18 or less, so the launch
        // passes right after a jump are not cut short.
        if (this.m_20096_() && this.climbTicks <= CLIMB_ASSIST_TICKS - CLIMB_GROUND_GRACE_TICKS) {
            this.climbTicks = 0;
            return;
        }
        this.climbTicks--;
        Vec3 direction = this.climbDirection;
        Vec3 motion = this.m_20184_();
        double forwardSpeed = motion.f_82479_ * direction.f_82479_ + motion.f_82481_ * direction.f_82481_;
        if (forwardSpeed < this.climbForwardSpeed) {
            double extra = this.climbForwardSpeed - forwardSpeed;
            this.m_20334_(motion.f_82479_ + direction.f_82479_ * extra, motion.f_82480_, motion.f_82481_ + direction.f_82481_ * extra);
            this.f_19812_ = true;
        }
    }

    /**
     * These protected hooks are what jumpToward, getObstacleJumpSpeed and the contact damage read,
     * so overriding them retunes a subclass without touching the constants.
     */
    protected float getContactDamage() {
        return CONTACT_DAMAGE;
    }

    protected double getJumpHorizontalSpeed() {
        return JUMP_HORIZONTAL_SPEED;
    }

    protected double getJumpVerticalSpeed() {
        return JUMP_VERTICAL_SPEED;
    }

    @Override
    public void m_142687_(RemovalReason removalReason) {
        // Computed before super.m_142687_ so the children are spawned after the parent's own
        // removal has run, and only for KILLED removals when m_5776_() is false.
        boolean splitOnDeath = !this.m_9236_().m_5776_() && removalReason == RemovalReason.KILLED && !this.splitDone;
        if (splitOnDeath) {
            this.splitDone = true;
        }
        super.m_142687_(removalReason);
        if (splitOnDeath) {
            this.spawnSplitChildren();
        }
    }

    protected void spawnSplitChildren() {
        this.spawnChildren(EntityRegister.NEON_INFECTED_SLIME_SMALL.get(), 2, 4);
    }

    /**
     * A null child from m_20615_ is skipped, but the sound still plays once after the loop. The
     * count is minCount plus m_188503_(maxCount - minCount + 1), which is 3 for the 2..4 split.
     */
    protected void spawnChildren(EntityType<? extends PathfinderMob> childType, int minCount, int maxCount) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        int count = minCount + this.m_217043_().m_188503_(maxCount - minCount + 1);
        for (int i = 0; i < count; i++) {
            PathfinderMob child = childType.m_20615_(serverLevel);
            if (child == null) {
                continue;
            }
            // Children are scattered by a random value minus 0.5, scaled by 1.2 on x and z. They
            // get a small random sideways push with 0.2 upward velocity and one random yaw applied
            // to every rotation field.
            double spawnX = this.m_20185_() + (this.m_217043_().m_188500_() - 0.5D) * 1.2D;
            double spawnY = this.m_20186_() + 0.1D;
            double spawnZ = this.m_20189_() + (this.m_217043_().m_188500_() - 0.5D) * 1.2D;
            float yaw = this.m_217043_().m_188501_() * 360.0F;
            child.m_7678_(spawnX, spawnY, spawnZ, yaw, 0.0F);
            child.m_146922_(yaw);
            child.f_19859_ = yaw;
            child.m_5616_(yaw);
            child.f_20886_ = yaw;
            child.m_5618_(yaw);
            child.f_20884_ = yaw;
            child.m_20334_((this.m_217043_().m_188500_() - 0.5D) * 0.2D, 0.2D, (this.m_217043_().m_188500_() - 0.5D) * 0.2D);
            LivingEntity target = this.m_5448_();
            // Children inherit the parent's target only if m_6084_() holds for it.
            if (target != null && target.m_6084_()) {
                child.m_6710_(target);
            }
            serverLevel.m_7967_(child);
        }
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12470_, this.m_5720_(), 1.0F, 1.0F);
    }

    /**
     * Excludes the slime itself, other infected slimes per NeonSlimeHelper, and players for whom
     * m_7500_() or m_5833_() is true.
     */
    private boolean canDamageByContact(LivingEntity target) {
        return target != this
                && target.m_6084_()
                && !NeonSlimeHelper.isInfectedSlime(target)
                && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    public void jumpToward(Vec3 direction) {
        Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // A direction with almost no horizontal part falls back to a random heading, so the jump
        // always moves sideways.
        if (horizontalDirection.m_82556_() < 0.0001D) {
            double yaw = this.m_217043_().m_188500_() * Math.PI * 2.0D;
            horizontalDirection = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        }
        horizontalDirection = horizontalDirection.m_82541_();
        // Yaw is atan2(-x, z) in degrees: (0, 0, 1) gives 0 and (1, 0, 0) gives -90. It is copied
        // into every rotation field so the body faces the jump immediately.
        float yaw = (float) (Math.atan2(-horizontalDirection.f_82479_, horizontalDirection.f_82481_) * (180.0D / Math.PI));
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
        this.m_5618_(yaw);
        this.f_20884_ = yaw;
        int obstacleHeight = this.getObstacleHeight(horizontalDirection);
        double upwardSpeed = Math.max(this.getJumpVerticalSpeed(), this.getObstacleJumpSpeed(obstacleHeight));
        double horizontalSpeed = this.getJumpHorizontalSpeed();
        // Only a jump with a detected obstacle arms the climb assist; any other jump clears
        // leftover assist from an earlier one.
        if (obstacleHeight > 0) {
            this.climbTicks = CLIMB_ASSIST_TICKS;
            this.climbDirection = horizontalDirection;
            this.climbForwardSpeed = this.getJumpHorizontalSpeed() * 0.30D;
        } else {
            this.climbTicks = 0;
        }
        this.m_20334_(horizontalDirection.f_82479_ * horizontalSpeed, upwardSpeed, horizontalDirection.f_82481_ * horizontalSpeed);
        this.f_19812_ = true;
        this.triggerAnim("main", "jump");
        this.m_5496_(SoundEvents.f_12469_, 1.0F, 1.0F);
    }

    /**
     * Probes one column ahead at max(0.5, m_20205_() * 0.5 + 0.45) and counts blocks upward from
     * just above the feet. It stops at the first block whose shape passes m_83281_, so the result
     * is 0 to 3.
     */
    private int getObstacleHeight(Vec3 direction) {
        double checkDistance = Math.max(0.5D, this.m_20205_() * 0.5D + 0.45D);
        double targetX = this.m_20185_() + direction.f_82479_ * checkDistance;
        double targetZ = this.m_20189_() + direction.f_82481_ * checkDistance;
        BlockPos feetPos = BlockPos.m_274561_(targetX, this.m_20186_() + 0.1D, targetZ);
        int height = 0;
        for (int y = 0; y < 3; y++) {
            BlockPos checkPos = feetPos.m_6630_(y);
            if (this.m_9236_().m_8055_(checkPos).m_60812_(this.m_9236_(), checkPos).m_83281_()) {
                break;
            }
            height++;
        }
        return height;
    }

    private double getObstacleJumpSpeed(int obstacleHeight) {
        if (obstacleHeight <= 0) {
            return this.getJumpVerticalSpeed();
        }
        // Solves v² = 2·0.08·h with a 0.45 margin. Height 1 gives sqrt(0.232) ≈ 0.48, height 3
        // gives ≈ 0.74, and the result is clamped between the base speed and 0.80.
        double desiredHeight = obstacleHeight + 0.45D;
        double requiredSpeed = Math.sqrt(2.0D * 0.08D * desiredHeight);
        return Math.min(0.80D, Math.max(this.getJumpVerticalSpeed(), requiredSpeed));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The idle loop plays by default with a 2-tick transition; jump and skill play only when
        // triggered by name.
        controllers.add(new AnimationController<>(this, "main", 2, state -> state.setAndContinue(IDLE_ANIMATION))
                .triggerableAnim("jump", JUMP_ANIMATION)
                .triggerableAnim("skill", SKILL_ANIMATION));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12470_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_12468_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12467_;
    }

    /**
     * The returned category is also used for the sound played when spawnChildren finishes.
     */
    @Override
    public SoundSource m_5720_() {
        return SoundSource.HOSTILE;
    }
}
