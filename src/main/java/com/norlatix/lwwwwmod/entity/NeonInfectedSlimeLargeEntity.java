/*
 * Drives a large slime mob that alternates goal-triggered jumps with a timed ranged cast, hurts
 * living things touching its box and splits on removal. Each call of m_8119_ first advances the
 * cast state machine in tickSkill when m_5776_() is false, then runs the inherited logic, then
 * pins horizontal velocity and facing while casting, and finally applies climb assist and contact
 * damage. castingSkill is the shared switch: it is passed to the jump goal as a supplier, it
 * suppresses climb assist, and startSkill clears any pending climb. jumpToward measures the block
 * column ahead to choose a launch speed and arms climbTicks, which tickClimbAssist later spends.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.client.particle.BrillianceParticleOptions;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedSlimeJumpGoal;
import com.norlatix.lwwwwmod.entity.projectile.RadiantMissileEntity;

import java.util.List;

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

/**
 * Large neon-infected slime.
 *
 * <p>It jumps toward its target, periodically casts a skill that fires a radiant
 * missile, and splits into medium slimes when killed. Jumps are started by
 * {@link NeonInfectedSlimeJumpGoal}, which calls {@link #jumpToward(Vec3)}.</p>
 */
public class NeonInfectedSlimeLargeEntity extends PathfinderMob implements GeoEntity {
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation JUMP_ANIMATION = RawAnimation.begin().thenPlay("jump");
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().thenPlay("skill");

    /**
     * Flat damage per contact pass, returned by getContactDamage so subclasses can override it.
     */
    private static final float CONTACT_DAMAGE = 4.0F;
    private static final double JUMP_HORIZONTAL_SPEED = 0.38D;
    private static final double JUMP_VERTICAL_SPEED = 0.4D;
    /**
     * jumpToward sets climbTicks to this when an obstacle is ahead; tickClimbAssist spends one per
     * call.
     */
    private static final int CLIMB_ASSIST_TICKS = 20;
    /**
     * With 20 and 2, landing can only cancel climb assist once climbTicks has fallen to 18.
     */
    private static final int CLIMB_GROUND_GRACE_TICKS = 2;

    /** Missile fires at particle-stop + 15 ticks. */
    private static final int SKILL_MISSILE_TICK = 115;
    /**
     * Particles spawn on even skillTicks up to and including this value, so a cast makes 50 calls
     * of four particles each, 200 in all.
     */
    private static final int SKILL_PARTICLE_END_TICK = 100;
    /**
     * The cast ends 15 ticks after the missile.
     */
    private static final int SKILL_END_TICK = 130;
    /**
     * Set when a cast ends; tickSkill decrements before it checks, so a new cast can start on the
     * 150th call after the one that ended the previous cast, if a target is present.
     */
    private static final int SKILL_COOLDOWN_TICKS = 150;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set once a split has been triggered, so a second KILLED removal spawns no more children.
     */
    private boolean splitDone;
    /**
     * Remaining climb-assist calls; zero means the assist is inactive.
     */
    private int climbTicks;
    private Vec3 climbDirection = Vec3.f_82478_;
    /**
     * Minimum forward speed along climbDirection during climb assist; jumpToward sets it to 0.3
     * times the horizontal jump speed.
     */
    private double climbForwardSpeed;

    private boolean castingSkill;
    private int skillTicks;
    private int skillCooldown;
    private boolean missileFired;
    /**
     * Target locked at cast start; facing and the missile fall back to lastTargetPos once it fails
     * m_6084_().
     */
    private LivingEntity skillTarget;
    /**
     * Box center of skillTarget, refreshed on every casting call while the target passes
     * m_6084_(), so it keeps the last seen position after that stops.
     */
    private Vec3 lastTargetPos;

    public NeonInfectedSlimeLargeEntity(EntityType<? extends NeonInfectedSlimeLargeEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The jump goal receives jumpToward as its jump action and a supplier that is false for
        // the whole of a cast.
        this.f_21345_.m_25352_(1, new NeonInfectedSlimeJumpGoal(this, this::jumpToward, () -> !castingSkill));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void m_8119_() {
        // tickSkill runs before the inherited update, so a cast started on this call already gets
        // its horizontal velocity cleared below.
        if (!this.m_9236_().m_5776_()) {
            tickSkill();
        }
        super.m_8119_();
        // While casting, freeze horizontal drift and face the target.
        if (castingSkill) {
            // Only the vertical component survives, so the slime can still fall while casting.
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            faceSkillTarget();
        }
        if (!this.m_9236_().m_5776_()) {
            // startSkill also clears climbTicks, so an assist interrupted by a cast does not
            // resume afterwards.
            if (!castingSkill) {
                tickClimbAssist();
            }
            // The box grows by 0.05 on each side, so entities that are just touching the slime
            // count as contact.
            AABB hitbox = this.m_20191_().m_82400_(0.05D);
            List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, hitbox, this::canDamageByContact);
            for (LivingEntity entity : entities) {
                NeonSlimeHelper.applyContactDamage(entity, this.m_269291_().m_269333_(this), this.getContactDamage());
            }
        }
    }

    /**
     * Turns the slime toward skillTarget's m_20182_() point, or toward lastTargetPos once the
     * target fails m_6084_(), and writes the same yaw into three setter and field pairs.
     * castingSkill is only set inside tickSkill, which runs only when m_5776_() is false, so this
     * only takes effect on that side.
     */
    private void faceSkillTarget() {
        Vec3 look = null;
        if (skillTarget != null && skillTarget.m_6084_()) {
            look = skillTarget.m_20182_();
        } else if (lastTargetPos != null) {
            look = lastTargetPos;
        }
        if (look == null) {
            return;
        }
        Vec3 diff = look.m_82546_(this.m_20182_());
        // Skips the turn when the horizontal distance is under 0.01 blocks (squared under 1.0E-4),
        // where atan2 would give an unstable heading.
        if (diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_ < 1.0E-4D) {
            return;
        }
        // atan2(-dx, dz) in degrees: a target straight along +z gives 0, and one along +x gives
        // -90.
        float yaw = (float) (Math.atan2(-diff.f_82479_, diff.f_82481_) * (180.0D / Math.PI));
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
        this.m_5618_(yaw);
        this.f_20884_ = yaw;
    }

    /**
     * Cast state machine. The cooldown counts down on every call. While casting, it advances
     * skillTicks, emits particles, fires the missile once and ends the cast. Otherwise it starts a
     * new cast as soon as the cooldown is zero and the current target passes m_6084_().
     */
    private void tickSkill() {
        if (skillCooldown > 0) {
            skillCooldown--;
        }
        if (castingSkill) {
            skillTicks++;
            if (skillTarget != null && skillTarget.m_6084_()) {
                lastTargetPos = skillTarget.m_20191_().m_82399_();
            }
            if (skillTicks <= SKILL_PARTICLE_END_TICK && skillTicks % 2 == 0) {
                spawnBrilliance();
            }
            // missileFired stops further shots on ticks 116 to 129.
            if (!missileFired && skillTicks >= SKILL_MISSILE_TICK) {
                missileFired = true;
                fireRadiantMissile();
            }
            // Ending clears skillTarget but keeps lastTargetPos, which startSkill overwrites on
            // the next cast.
            if (skillTicks >= SKILL_END_TICK) {
                castingSkill = false;
                skillTarget = null;
                skillCooldown = SKILL_COOLDOWN_TICKS;
            }
            return;
        }
        if (skillCooldown > 0) {
            return;
        }
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            startSkill(target);
        }
    }

    /**
     * Resets per-cast state, cancels any climb assist and zeroes velocity before it triggers the
     * skill animation; the name "skill" must match a triggerable animation on the main controller.
     */
    private void startSkill(LivingEntity target) {
        castingSkill = true;
        skillTicks = 0;
        missileFired = false;
        skillTarget = target;
        lastTargetPos = target.m_20191_().m_82399_();
        climbTicks = 0;
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        this.triggerAnim("main", "skill");
    }

    /**
     * Sends brilliance particles at random points in a ring around the slime,
     * each carrying the slime's center as its destination. Called server-side.
     */
    private void spawnBrilliance() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 center = this.m_20191_().m_82399_();
        int particleCount = 4;
        for (int i = 0; i < particleCount; i++) {
            double angle = this.m_217043_().m_188500_() * Math.PI * 2.0D;
            // The radius falls between 4 and 6 blocks, and the height is within one block above or
            // below the center.
            double radius = 4.0D + this.m_217043_().m_188500_() * 2.0D;
            double px = this.m_20185_() + Math.cos(angle) * radius;
            double pz = this.m_20189_() + Math.sin(angle) * radius;
            double py = center.f_82480_ + (this.m_217043_().m_188500_() - 0.5D) * 2.0D;
            // Count 1 with zero spread and zero speed places each particle exactly at its ring
            // point, and the options carry the center as its destination.
            serverLevel.m_8767_(new BrillianceParticleOptions(center.f_82479_, center.f_82480_, center.f_82481_),
                    px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /** Spawns the radiant missile toward the locked target. Called server-side. */
    private void fireRadiantMissile() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // A target that fails m_6084_() is passed as null, together with targetPos.
        LivingEntity target = (skillTarget != null && skillTarget.m_6084_()) ? skillTarget : null;
        // When no position was recorded, the fallback aims one block along +z from the slime's own
        // center.
        Vec3 targetPos = lastTargetPos != null ? lastTargetPos : this.m_20191_().m_82399_().m_82520_(0.0D, 0.0D, 1.0D);
        RadiantMissileEntity missile = RadiantMissileEntity.create(serverLevel, this, target, targetPos);
        // create may return null, and then nothing is added.
        if (missile != null) {
            serverLevel.m_7967_(missile);
        }
    }

    /**
     * Spends one climb-assist charge per call and tops up horizontal speed along climbDirection
     * until the charges run out or the slime lands after the grace window.
     */
    private void tickClimbAssist() {
        if (climbTicks <= 0) {
            return;
        }
        // Only cancel climb assist on landing once a short grace period after the
        // jump has passed.
        if (this.m_20096_() && climbTicks <= CLIMB_ASSIST_TICKS - CLIMB_GROUND_GRACE_TICKS) {
            climbTicks = 0;
            return;
        }
        climbTicks--;
        // Keep at least the climb forward speed along the jump direction while
        // preserving the current vertical velocity.
        Vec3 dir = climbDirection;
        Vec3 velocity = this.m_20184_();
        double horizontalDot = velocity.f_82479_ * dir.f_82479_ + velocity.f_82481_ * dir.f_82481_;
        if (horizontalDot < climbForwardSpeed) {
            // climbDirection is horizontal and unit-length, so this brings the forward component
            // exactly to climbForwardSpeed; for example, 0.05 against 0.114 adds 0.064 along the
            // direction.
            double boost = climbForwardSpeed - horizontalDot;
            this.m_20334_(velocity.f_82479_ + dir.f_82479_ * boost, velocity.f_82480_, velocity.f_82481_ + dir.f_82481_ * boost);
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

    /**
     * Samples a point ahead along direction, at least half a block or half the width plus 0.45
     * away (a width of 1.0 gives 0.95). It counts up to three stacked blocks from foot level and
     * stops at the first whose m_60812_ shape passes m_83281_(), so the result is 0 to 3.
     */
    private int getObstacleHeight(Vec3 direction) {
        double step = Math.max(0.5D, this.m_20205_() * 0.5D + 0.45D);
        double checkX = this.m_20185_() + direction.f_82479_ * step;
        double checkZ = this.m_20189_() + direction.f_82481_ * step;
        // The 0.1 lift keeps the base sample in the block at foot level rather than the one below
        // when the slime stands exactly on a surface.
        BlockPos base = BlockPos.m_274561_(checkX, this.m_20186_() + 0.1D, checkZ);
        int obstacleHeight = 0;
        for (int i = 0; i < 3; i++) {
            BlockPos check = base.m_6630_(i);
            if (this.m_9236_().m_8055_(check).m_60812_(this.m_9236_(), check).m_83281_()) {
                break;
            } else {
                obstacleHeight++;
            }
        }
        return obstacleHeight;
    }

    private double getObstacleJumpSpeed(int obstacleHeight) {
        // With no obstacle, the plain vertical jump speed is kept.
        if (obstacleHeight <= 0) {
            return getJumpVerticalSpeed();
        }
        // Uses v = sqrt(2gh) with 0.08 per tick as g and a 0.45 margin: heights 1, 2 and 3 give
        // about 0.48, 0.63 and 0.74, all above the 0.4 base and below the 0.8 cap.
        double required = Math.sqrt(2.0D * 0.08D * (obstacleHeight + 0.45D));
        return Math.min(0.8D, Math.max(getJumpVerticalSpeed(), required));
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // A split happens only for KILLED removals when m_5776_() is false and no split has
        // happened yet; the flag flips before the inherited call, and children spawn after it.
        boolean shouldSplit = !this.m_9236_().m_5776_() && reason == Entity.RemovalReason.KILLED && !splitDone;
        if (shouldSplit) {
            splitDone = true;
        }
        super.m_142687_(reason);
        if (shouldSplit) {
            spawnSplitChildren();
        }
    }

    protected void spawnSplitChildren() {
        // Between two and four medium slimes, inclusive.
        spawnChildren(EntityRegister.NEON_INFECTED_SLIME_MEDIUM.get(), 2, 4);
    }

    /**
     * Spawns min to max children, where count is min plus a draw bounded by max - min + 1. Each
     * one lands within 0.6 blocks of the parent horizontally and 0.1 above its feet, with a random
     * facing, an upward pop of 0.2 and horizontal drift up to 0.1. Each takes the parent's target
     * when that target passes m_6084_(). A null from the type factory skips that child, and the
     * sound plays once however many children spawned.
     */
    protected void spawnChildren(EntityType<? extends PathfinderMob> childType, int min, int max) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        int count = min + this.m_217043_().m_188503_(max - min + 1);
        for (int i = 0; i < count; i++) {
            PathfinderMob child = childType.m_20615_(serverLevel);
            if (child != null) {
                double offsetX = this.m_20185_() + (this.m_217043_().m_188500_() - 0.5D) * 1.2D;
                double offsetY = this.m_20186_() + 0.1D;
                double offsetZ = this.m_20189_() + (this.m_217043_().m_188500_() - 0.5D) * 1.2D;
                float yaw = this.m_217043_().m_188501_() * 360.0F;
                child.m_7678_(offsetX, offsetY, offsetZ, yaw, 0.0F);
                child.m_146922_(yaw);
                child.f_19859_ = yaw;
                child.m_5616_(yaw);
                child.f_20886_ = yaw;
                child.m_5618_(yaw);
                child.f_20884_ = yaw;
                child.m_20334_((this.m_217043_().m_188500_() - 0.5D) * 0.2D, 0.2D, (this.m_217043_().m_188500_() - 0.5D) * 0.2D);
                LivingEntity target = this.m_5448_();
                if (target != null && target.m_6084_()) {
                    child.m_6710_(target);
                }
                serverLevel.m_7967_(child);
            }
        }
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12470_, this.m_5720_(), 1.0F, 1.0F);
    }

    private boolean canDamageByContact(LivingEntity target) {
        // The slime never hurts itself, entities failing m_6084_() or any infected slime, so split
        // children and siblings don't damage each other.
        if (target == this || !target.m_6084_() || NeonSlimeHelper.isInfectedSlime(target)) {
            return false;
        }
        // Players are excluded when m_7500_() or m_5833_() returns true.
        return !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    /**
     * Launches the slime along the horizontal part of direction and ignores its vertical part; a
     * near-zero horizontal direction (squared length under 1.0E-4) is replaced by a random
     * heading. The slime faces that heading and raises its vertical speed to clear any obstacle
     * ahead. Climb assist is armed only when an obstacle was found; otherwise leftover climb state
     * is cleared.
     */
    public void jumpToward(Vec3 direction) {
        Vec3 horizontalDir = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontalDir.m_82556_() < 1.0E-4D) {
            double angle = this.m_217043_().m_188500_() * Math.PI * 2.0D;
            horizontalDir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }
        horizontalDir = horizontalDir.m_82541_();
        float yaw = (float) (Math.atan2(-horizontalDir.f_82479_, horizontalDir.f_82481_) * (180.0D / Math.PI));
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
        this.m_5618_(yaw);
        this.f_20884_ = yaw;
        int obstacleHeight = getObstacleHeight(horizontalDir);
        // With no obstacle this is 0.4, and a one-block obstacle raises it to about 0.48.
        double verticalSpeed = Math.max(getJumpVerticalSpeed(), getObstacleJumpSpeed(obstacleHeight));
        double horizontalSpeed = getJumpHorizontalSpeed();
        if (obstacleHeight > 0) {
            // Keep pushing forward for a few ticks so the slime gets over the obstacle.
            climbTicks = CLIMB_ASSIST_TICKS;
            climbDirection = horizontalDir;
            // 0.3 × 0.38 gives a forward speed of 0.114 that is kept up while climbing.
            climbForwardSpeed = getJumpHorizontalSpeed() * 0.3D;
        } else {
            climbTicks = 0;
        }
        this.m_20334_(horizontalDir.f_82479_ * horizontalSpeed, verticalSpeed, horizontalDir.f_82481_ * horizontalSpeed);
        this.f_19812_ = true;
        this.triggerAnim("main", "jump");
        this.m_5496_(SoundEvents.f_12469_, 1.0F, 1.0F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "main" with a 2-tick transition loops idle by default; "jump" and
        // "skill" play once when triggerAnim names them from jumpToward and startSkill.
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
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12468_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12467_;
    }

    /**
     * Also used as the category of the split sound in spawnChildren.
     */
    @Override
    public SoundSource m_5720_() {
        return SoundSource.HOSTILE;
    }
}
