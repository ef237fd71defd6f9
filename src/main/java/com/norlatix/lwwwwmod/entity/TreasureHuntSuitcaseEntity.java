/*
 * A rideable suitcase entity with its own health pool, driving physics, ramming damage and a
 * cannon-summoning ability. The client that controls a player rider moves it in controlSuitcase,
 * and acceptClientMove applies reported rider positions on the server. The server only runs idle
 * gravity and drift when unridden and ram damage when ridden, while remote copies ease toward
 * synced positions through m_6453_ and tickLerp. Damage lowers health until destroySuitcase ejects
 * riders and drops a card exactly once. trySummonCannons spawns up to three cannons behind it, and
 * the per-tick moving flag selects the GeckoLib animation.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.projectile.CannonBallEntity;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TreasureHuntSuitcaseEntity extends Entity implements GeoEntity {
    public static final float MAX_HEALTH = 30.0F;
    /**
     * Cannon cooldown in ticks, measured against the world time stored on the player's persistent
     * data under CANNON_COOLDOWN_KEY, so it follows the player rather than the suitcase.
     */
    private static final int CANNON_COOLDOWN_TICKS = 100;
    private static final String CANNON_COOLDOWN_KEY = "lwwwwmod_suitcase_cannon_cd";
    public static final double AIM_RANGE = 32.0D;
    /**
     * Driving tuning for controlSuitcase: forward and reverse use separate acceleration and speed
     * caps, while water uses a fixed 0.020 acceleration and WATER_MAX_SPEED regardless of
     * direction.
     */
    private static final double MOVE_ACCEL = 0.035D;
    private static final double REVERSE_ACCEL = 0.018D;
    private static final double MAX_SPEED = 0.34D;
    private static final double MAX_REVERSE_SPEED = 0.18D;
    private static final double WATER_MAX_SPEED = 0.20D;
    private static final double GRAVITY = 0.08D;
    private static final double IDLE_HORIZONTAL_DRAG = 0.70D;
    /**
     * Caps the horizontal speed of an unridden suitcase that is being pushed, and PUSH_TURN_SPEED
     * is how many degrees per tick it swings to face that push.
     */
    private static final double MAX_PUSH_SPEED = 0.15D;
    private static final float PUSH_TURN_SPEED = 10.0F;
    private static final float TURN_SPEED = 4.0F;
    /**
     * Squared per-tick horizontal displacement needed before ramming hurts anything: 0.0036 is
     * 0.06 blocks per tick.
     */
    private static final double RAM_SPEED_SQR = 0.0036D;
    private static final float RAM_DAMAGE = 6.0F;
    /**
     * Minimum ticks between two ram hits on the same target.
     */
    private static final int RAM_HIT_COOLDOWN_TICKS = 10;

    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ram-hit world time per target UUID; handleRamDamage prunes it once it grows past 64
     * entries.
     */
    private final Map<UUID, Long> ramHitTimes = new HashMap<>();
    private float health = MAX_HEALTH;
    /**
     * Set by dropCard so that the card drops once even if both destroySuitcase and m_6074_ run.
     */
    private boolean droppedCard;
    /**
     * False until the first tick, whose displacement is forced to zero because lastTickX and
     * lastTickZ still hold their default 0 rather than a real position.
     */
    private boolean initialized;
    private boolean moving;
    /**
     * World time of the last dismount; acceptClientMove refuses to remount a player within 40
     * ticks of it.
     */
    private long lastPassengerRemovedTick;
    private double lastTickX;
    private double lastTickZ;
    /**
     * Interpolation target and remaining step count set by m_6453_ and consumed one step per tick
     * by tickLerp; zero means no interpolation in progress.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYRot;
    private float lerpXRot;

    public TreasureHuntSuitcaseEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
        this.m_274367_(1.0F);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A saved health is clamped to 1..MAX_HEALTH on load, so a stored 0 loads as 1 and the
        // suitcase never loads already broken; setHealth below clamps to 0..MAX_HEALTH instead.
        if (tag.m_128441_("Health")) {
            this.health = Math.min(MAX_HEALTH, Math.max(1.0F, tag.m_128457_("Health")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", this.health);
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Mth.m_14036_(health, 0.0F, MAX_HEALTH);
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    /**
     * This and m_6094_ below return opposite values based on whether a passenger is present, so
     * exactly one of them holds at any time.
     */
    @Override
    public boolean m_5829_() {
        return this.m_20160_();
    }

    @Override
    public boolean m_6094_() {
        return !this.m_20160_();
    }

    /**
     * Only a ridden suitcase collides with other entities, and cannons never collide with it; for
     * everything else the other entity must report one of the two collision flags and must not
     * share a vehicle chain with this suitcase.
     */
    public boolean m_7337_(Entity other) {
        if (!this.m_20160_()) {
            return false;
        }
        if (other instanceof CannonEntity) {
            return false;
        }
        return (other.m_5829_() || other.m_6094_()) && !this.m_20365_(other);
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected MovementEmission m_142319_() {
        return MovementEmission.EVENTS;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Other sources fall through to the cannon-ball check, which needs both the direct entity
        // to be a CannonBallEntity and that ball to be linked to this suitcase.
        if (super.m_6673_(source)) {
            return true;
        }
        // Cannon balls fired on behalf of this suitcase never hurt it
        return source.m_7640_() instanceof CannonBallEntity ball && ball.isFromSuitcase(this);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Sneaking players pass the interaction on; on the server the mount is forced and its
        // outcome decides CONSUME or PASS, while the client just reports SUCCESS.
        if (player.m_36341_()) {
            return InteractionResult.PASS;
        }
        if (!this.m_9236_().f_46443_) {
            return player.m_7998_(this, true) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // At most one passenger, and only players.
        return this.m_20197_().isEmpty() && passenger instanceof Player;
    }

    @Nullable
    @Override
    public LivingEntity m_6688_() {
        // Only a player in the first seat counts as the controller; anything else yields null,
        // which makes m_8119_ fall back to idle physics.
        return this.m_146895_() instanceof Player player ? player : null;
    }

    @Override
    protected void m_20348_(Entity passenger) {
        // Mounting clears velocity and cancels any pending interpolation so the rider's own
        // movement starts from rest.
        super.m_20348_(passenger);
        this.m_20256_(Vec3.f_82478_);
        this.lerpSteps = 0;
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        // Records the dismount time first so the remount guard works even when other passengers
        // remain; once empty, velocity, moving and the last-tick position are reset so the next
        // tick sees no leftover displacement.
        this.lastPassengerRemovedTick = this.m_9236_().m_46467_();
        if (this.m_20197_().isEmpty()) {
            this.m_20256_(Vec3.f_82478_);
            this.moving = false;
            this.lastTickX = this.m_20185_();
            this.lastTickZ = this.m_20189_();
        }
    }

    @Override
    public double m_6048_() {
        return 1.25D;
    }

    @Override
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            // Seats the passenger at the suitcase position raised by the 1.25 returned from
            // m_6048_ plus the passenger's own offset.
            moveFunction.m_20372_(passenger, this.m_20185_(), this.m_20186_() + this.m_6048_() + passenger.m_6049_(), this.m_20189_());
        }
    }

    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        // The dismount point is offset horizontally from the suitcase using its scaled width, the
        // passenger's width and the passenger's yaw, at a fixed height taken from the suitcase's
        // bounding box.
        Vec3 escape = m_19903_(this.m_20205_() * Mth.f_13994_, passenger.m_20205_(), passenger.m_146908_());
        return new Vec3(this.m_20185_() + escape.f_82479_, this.m_20191_().f_82292_, this.m_20189_() + escape.f_82481_);
    }

    // Applies a client-reported position for the rider's suitcase, remounting the player if needed
    public void acceptClientMove(ServerPlayer player, double x, double y, double z, float yRot, float xRot, boolean onGround) {
        // Ignored on the client, once removed, and for any non-finite coordinate or angle, so bad
        // input never reaches the position.
        if (this.m_9236_().m_5776_() || this.m_213877_()) {
            return;
        }
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || !Float.isFinite(yRot) || !Float.isFinite(xRot)) {
            return;
        }
        if (player.m_20202_() != this) {
            // A player who is not yet the rider is only remounted when riding nothing, the
            // suitcase is empty, at least 40 ticks have passed since the last dismount, and the
            // player is within 64 blocks (squared distance 4096); the mount is then re-checked
            // because it can fail.
            if (player.m_20202_() != null || !this.m_20197_().isEmpty() || this.m_9236_().m_46467_() - this.lastPassengerRemovedTick < 40L || player.m_20280_(this) > 64.0D * 64.0D) {
                return;
            }
            player.m_7998_(this, true);
            if (player.m_20202_() != this) {
                return;
            }
        }
        double dx = x - this.m_20185_();
        double dy = y - this.m_20186_();
        double dz = z - this.m_20189_();
        // Reports more than 32 blocks away are dropped; for example dx 3, dy 0, dz 4 gives 25, far
        // under the 1024 limit, so it is applied.
        if (dx * dx + dy * dy + dz * dz > 32.0D * 32.0D) {
            return;
        }
        // Sweep the suitcase towards the reported position so blocks still stop it
        this.m_6478_(MoverType.SELF, new Vec3(dx, dy, dz));
        // Rotation and ground state are copied as reported, unlike position, which went through
        // the collision sweep.
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.m_6853_(onGround);
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // A teleport jumps straight to the target and cancels interpolation; otherwise the target
        // is stored for tickLerp.
        if (teleport) {
            this.m_6034_(x, y, z);
            this.m_146922_(yRot);
            this.m_146926_(xRot);
            this.lerpSteps = 0;
            return;
        }
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        this.lerpXRot = xRot;
        // At least one step, so tickLerp never divides by zero and always reaches the target.
        this.lerpSteps = Math.max(1, steps);
    }

    private void tickLerp() {
        if (this.lerpSteps <= 0) {
            return;
        }
        // Each step covers 1/lerpSteps of the remaining gap, which makes the motion linear: from x
        // 0 to 3 over 3 steps the positions are 1, 2, 3.
        double x = this.m_20185_() + (this.lerpX - this.m_20185_()) / this.lerpSteps;
        double y = this.m_20186_() + (this.lerpY - this.m_20186_()) / this.lerpSteps;
        double z = this.m_20189_() + (this.lerpZ - this.m_20189_()) / this.lerpSteps;
        this.m_6034_(x, y, z);
        // The yaw gap passes through Mth.m_14177_ before being divided, while the pitch gap is
        // used as is.
        this.m_146922_(this.m_146908_() + Mth.m_14177_(this.lerpYRot - this.m_146908_()) / this.lerpSteps);
        this.m_146926_(this.m_146909_() + (this.lerpXRot - this.m_146909_()) / this.lerpSteps);
        this.lerpSteps--;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            tickLerp();
        }
        // Horizontal displacement since the previous tick, which is the speed that handleRamDamage
        // tests.
        double dx = this.m_20185_() - this.lastTickX;
        double dz = this.m_20189_() - this.lastTickZ;
        if (!this.initialized) {
            this.initialized = true;
            dx = 0.0D;
            dz = 0.0D;
        }

        // The server moves an unridden suitcase itself but, when ridden, only applies ram damage,
        // since the rider's side drives the position; on the client only the copy that m_6109_
        // marks as controlled runs the driving physics.
        if (!this.m_9236_().f_46443_) {
            if (this.m_6688_() instanceof Player rider) {
                handleRamDamage(rider, dx, dz);
            } else {
                applyGravityAndMove();
            }
        } else if (this.m_6109_() && this.m_6688_() instanceof Player player) {
            controlSuitcase(player);
        }

        // Recomputed after this tick's movement with a threshold of 1.0E-4, meaning 0.01 blocks
        // per tick, on both sides because it drives the animation.
        this.moving = (this.m_20185_() - this.lastTickX) * (this.m_20185_() - this.lastTickX)
                + (this.m_20189_() - this.lastTickZ) * (this.m_20189_() - this.lastTickZ) > 1.0E-4D;
        this.lastTickX = this.m_20185_();
        this.lastTickZ = this.m_20189_();
    }

    private void controlSuitcase(Player player) {
        // Input is clamped to -1..1, and the suitcase turns toward the rider's yaw by at most
        // TURN_SPEED degrees per tick, only while forward or back is held.
        float forward = Mth.m_14036_(player.f_20902_, -1.0F, 1.0F);
        if (Math.abs(forward) > 0.01F) {
            this.m_146922_(Mth.m_14148_(this.m_146908_(), player.m_146908_(), TURN_SPEED));
        }
        this.m_5618_(this.m_146908_());
        this.m_5616_(this.m_146908_());

        boolean inWater = this.m_20069_() || this.m_9236_().m_6425_(this.m_20183_()).m_205070_(FluidTags.f_13131_);
        // Worked example on the ground at full forward: each tick adds 0.035 and then multiplies
        // by 0.86, which settles at 0.035*0.86/0.14, about 0.215, so the 0.34 cap mainly matters
        // in the air, where friction is 0.97.
        double accel = inWater ? 0.020D : forward >= 0.0F ? MOVE_ACCEL : REVERSE_ACCEL;
        double maxSpeed = inWater ? WATER_MAX_SPEED : forward >= 0.0F ? MAX_SPEED : MAX_REVERSE_SPEED;
        double yawRad = this.m_146908_() * 0.017453292F;
        // Yaw 0 points along +Z and yaw 90 along -X; applyGravityAndMove and summonCannons use the
        // same convention with atan2(-x, z).
        Vec3 direction = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        Vec3 movement = this.m_20184_();
        movement = movement.m_82520_(direction.f_82479_ * forward * accel, 0.0D, direction.f_82481_ * forward * accel);

        double horizontal = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
        // The cap is applied before friction, so the speed after this tick ends slightly below
        // maxSpeed.
        if (horizontal > maxSpeed) {
            movement = new Vec3(movement.f_82479_ / horizontal * maxSpeed, movement.f_82480_, movement.f_82481_ / horizontal * maxSpeed);
        }

        double friction = inWater ? 0.90D : this.m_20096_() ? 0.86D : 0.97D;
        movement = new Vec3(movement.f_82479_ * friction, movement.f_82480_, movement.f_82481_ * friction);

        if (inWater) {
            // In water each tick maps vy to (vy + 0.04) * 0.8, which converges to +0.16, so the
            // suitcase floats upward instead of sinking.
            movement = new Vec3(movement.f_82479_, (movement.f_82480_ + 0.12D - GRAVITY) * 0.80D, movement.f_82481_);
        } else if (!this.m_20096_()) {
            // Airborne fall speed grows by GRAVITY per tick and never exceeds 1.20 downward.
            movement = new Vec3(movement.f_82479_, Math.max(movement.f_82480_ - GRAVITY, -1.20D), movement.f_82481_);
        } else if (movement.f_82480_ < 0.0D) {
            movement = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
        }

        this.m_20256_(movement);
        this.m_6478_(MoverType.SELF, movement);
        // Downward velocity left after landing is cleared so gravity does not build up while
        // resting on the ground.
        if (this.m_20096_() && this.m_20184_().f_82480_ < 0.0D) {
            Vec3 current = this.m_20184_();
            this.m_20334_(current.f_82479_, 0.0D, current.f_82481_);
        }
    }

    /**
     * Unridden motion loses 30% of its horizontal speed each tick (0.1 becomes 0.07, then 0.049),
     * uses the same water and gravity rules as driving, and is capped at MAX_PUSH_SPEED.
     */
    private void applyGravityAndMove() {
        Vec3 movement = this.m_20184_();
        boolean inWater = this.m_20069_() || this.m_9236_().m_6425_(this.m_20183_()).m_205070_(FluidTags.f_13131_);
        if (inWater) {
            movement = new Vec3(movement.f_82479_ * IDLE_HORIZONTAL_DRAG, (movement.f_82480_ + 0.12D - GRAVITY) * 0.80D, movement.f_82481_ * IDLE_HORIZONTAL_DRAG);
        } else {
            movement = new Vec3(movement.f_82479_ * IDLE_HORIZONTAL_DRAG, Math.max(movement.f_82480_ - GRAVITY, -1.20D), movement.f_82481_ * IDLE_HORIZONTAL_DRAG);
        }
        double horizontal = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
        if (horizontal > MAX_PUSH_SPEED) {
            movement = new Vec3(movement.f_82479_ / horizontal * MAX_PUSH_SPEED, movement.f_82480_, movement.f_82481_ / horizontal * MAX_PUSH_SPEED);
            horizontal = MAX_PUSH_SPEED;
        }
        // Turn to face the direction it is being pushed
        if (horizontal > 0.02D) {
            // The suitcase only turns once the speed is above 0.02, so nearly stopped motion does
            // not spin it toward a noisy direction.
            float targetYaw = (float) Math.toDegrees(Math.atan2(-movement.f_82479_, movement.f_82481_));
            this.m_146922_(Mth.m_14148_(this.m_146908_(), targetYaw, PUSH_TURN_SPEED));
            this.m_5618_(this.m_146908_());
            this.m_5616_(this.m_146908_());
        }
        this.m_20256_(movement);
        this.m_6478_(MoverType.SELF, movement);
        if (this.m_20096_() && this.m_20184_().f_82480_ < 0.0D) {
            Vec3 current = this.m_20184_();
            this.m_20334_(current.f_82479_, 0.0D, current.f_82481_);
        }
    }

    private void handleRamDamage(Player rider, double dx, double dz) {
        double speedSqr = dx * dx + dz * dz;
        // Rams only count between 0.06 and 1 block per tick of displacement.
        if (speedSqr < RAM_SPEED_SQR || speedSqr > 1.0D) {
            return;
        }
        // Targets are searched in the bounding box stretched by this tick's motion and widened by
        // 0.25 horizontally and 0.20 vertically; the rider, dead entities, players, passengers of
        // this suitcase and tamed animals are excluded.
        AABB area = this.m_20191_().m_82363_(dx, 0.0D, dz).m_82377_(0.25D, 0.20D, 0.25D);
        long now = this.m_9236_().m_46467_();
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != rider && !(entity instanceof Player))) {
            if (target.m_20202_() == this || (target instanceof TamableAnimal tamable && tamable.m_21824_())) {
                continue;
            }
            Long lastHit = this.ramHitTimes.get(target.m_20148_());
            // The hit time is stored before damage is attempted, so a hit the target rejects still
            // starts its 10-tick cooldown.
            if (lastHit != null && now - lastHit < RAM_HIT_COOLDOWN_TICKS) {
                continue;
            }
            this.ramHitTimes.put(target.m_20148_(), now);
            // Damage is credited to the rider, and knockback is only applied when the damage
            // actually lands: 0.7 horizontally away from the suitcase, plus 0.35 upward.
            if (target.m_6469_(this.m_269291_().m_269075_(rider), RAM_DAMAGE)) {
                Vec3 push = target.m_20182_().m_82546_(this.m_20182_());
                // When the target sits on top of the suitcase's position the direction is
                // undefined, so the suitcase's facing is used instead.
                if (push.m_165925_() < 0.0001D) {
                    float yawRad = this.m_146908_() * 0.017453292F;
                    push = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
                }
                push = push.m_82541_().m_82490_(0.7D);
                target.m_5997_(push.f_82479_, 0.35D, push.f_82481_);
            }
        }
        // Pruning only runs past 64 entries and removes targets not hit for over 200 ticks, which
        // are long past their cooldown.
        if (this.ramHitTimes.size() > 64) {
            this.ramHitTimes.entrySet().removeIf(entry -> now - entry.getValue() > RAM_HIT_COOLDOWN_TICKS * 20L);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits are processed on the server only, and never after removal or from an invulnerable
        // source such as its own cannon balls.
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.m_6673_(source)) {
            return false;
        }
        // Sneaking with an empty hand on an unoccupied suitcase breaks it instantly
        if (source.m_7639_() instanceof Player player
                && source.m_7640_() == player
                && player.m_6144_()
                && player.m_21205_().m_41619_()
                && this.m_20197_().isEmpty()) {
            destroySuitcase();
            return true;
        }
        // With 30 health, five ram-sized hits of 6 break it; event byte 2 is sent so clients play
        // the hit effect in m_7822_.
        this.health -= amount;
        this.m_5834_();
        this.m_9236_().m_7605_(this, (byte) 2);
        if (this.health <= 0.0F) {
            destroySuitcase();
        }
        return true;
    }

    private void destroySuitcase() {
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return;
        }
        // Passengers are ejected before the card drop and the removal so no rider is left mounted
        // on a removed entity.
        this.m_20153_();
        dropCard();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 20, 0.6D, 0.6D, 0.6D, 0.02D);
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12630_, SoundSource.NEUTRAL, 1.0F, 0.8F);
        this.m_146870_();
    }

    private void dropCard() {
        // Drops at most one card per suitcase.
        if (this.droppedCard) {
            return;
        }
        this.droppedCard = true;
        this.m_19983_(new ItemStack(ItemInit.CARD_BEARD_CAT.get()));
    }

    @Override
    public void m_6074_() {
        // The card drop and ejection are repeated here for removal paths that skip
        // destroySuitcase; droppedCard prevents a second card.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_20153_();
            dropCard();
        }
        super.m_6074_();
    }

    @Override
    public void m_7822_(byte id) {
        // Client-side reaction to the byte-2 event sent from m_6469_: eight particles spread
        // across the hitbox and a sound with a randomized pitch between 0.8 and 1.0.
        if (id == 2) {
            for (int i = 0; i < 8; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123797_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_(), this.m_20186_() + this.f_19796_.m_188500_() * this.m_20206_(), this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_(), 0.0D, 0.0D, 0.0D);
            }
            this.m_5496_(SoundEvents.f_12634_, 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
        } else {
            super.m_7822_(id);
        }
    }

    public void trySummonCannons(Player player, Vec3 target) {
        // Only the riding, controlling player with an empty main hand can summon, and only on the
        // server.
        if (this.m_9236_().f_46443_ || this.m_213877_() || player.m_20202_() != this || this.m_6688_() != player || !player.m_21205_().m_41619_()) {
            return;
        }
        if (target == null || !Double.isFinite(target.f_82479_) || !Double.isFinite(target.f_82480_) || !Double.isFinite(target.f_82481_)) {
            return;
        }
        // The target must be within 34 blocks of the player's eyes, since 34 squared is 1156.
        if (player.m_146892_().m_82557_(target) > 1156.0D) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        long lastUse = player.getPersistentData().m_128454_(CANNON_COOLDOWN_KEY);
        // A stored time of 0 counts as never used; the cooldown is only written when at least one
        // cannon spawned, so a fully failed attempt can be retried at once.
        if (lastUse != 0L && now - lastUse < CANNON_COOLDOWN_TICKS) {
            return;
        }
        int spawned = summonCannons(player, target);
        if (spawned > 0) {
            player.getPersistentData().m_128356_(CANNON_COOLDOWN_KEY, now);
        }
    }

    // Places up to three cannons behind the suitcase, fanned 30 degrees apart, each aimed near the target
    private int summonCannons(Player player, Vec3 target) {
        // baseAngle is the yaw from the suitcase to the target; adding 180 and -30, 0, +30 fans
        // the cannons behind it, so a target straight along +Z puts them at yaws 150, 180 and 210,
        // on the -Z side.
        double baseAngle = Math.toDegrees(Math.atan2(-(target.f_82479_ - this.m_20185_()), target.f_82481_ - this.m_20189_()));
        int spawned = 0;
        for (int i = 0; i < 3; i++) {
            double angle = baseAngle + 180.0D + (i - 1) * 30.0D;
            double angleRad = Math.toRadians(angle);
            BlockPos spawn = null;
            // Distances are tried in the order 4, 3, 5, 2.5, 5.5 and the first one with a valid
            // spot wins; a direction with none is skipped.
            for (double radius : new double[]{4.0D, 3.0D, 5.0D, 2.5D, 5.5D}) {
                double x = this.m_20185_() - Math.sin(angleRad) * radius;
                double z = this.m_20189_() + Math.cos(angleRad) * radius;
                spawn = findCannonSpawn(this.m_9236_(), x, this.m_20186_(), z);
                if (spawn != null) {
                    break;
                }
            }
            if (spawn == null) {
                continue;
            }

            // Each cannon aims at the target shifted by -1, 0 or +1 blocks on x and z
            // independently, so the three shots spread out.
            int offsetX = this.f_19796_.m_188503_(3) - 1;
            int offsetZ = this.f_19796_.m_188503_(3) - 1;
            Vec3 cannonTarget = target.m_82520_(offsetX, 0.0D, offsetZ);
            double cannonX = spawn.m_123341_() + 0.5D;
            double cannonZ = spawn.m_123343_() + 0.5D;
            // Yaw is measured from the cannon's block centre to its own shifted target, not to the
            // shared target.
            float yaw = (float) Math.toDegrees(Math.atan2(-(cannonTarget.f_82479_ - cannonX), cannonTarget.f_82481_ - cannonZ));
            CannonEntity cannon = new CannonEntity(EntityRegister.CANNON_ENTITY.get(), this.m_9236_());
            cannon.m_6034_(cannonX, spawn.m_123342_(), cannonZ);
            cannon.m_146922_(yaw);
            cannon.m_5618_(yaw);
            cannon.m_5616_(yaw);
            cannon.setTarget(cannonTarget);
            cannon.setSummoner(player);
            cannon.setSourceSuitcase(this);
            // Only cannons the level accepts are counted and get the light particles.
            if (this.m_9236_().m_7967_(cannon)) {
                spawned++;
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(
                            ParticleInit.LIGHT_PARTICLE.get(),
                            cannonX,
                            spawn.m_123342_() + 1.2D,
                            cannonZ,
                            10,
                            0.4D,
                            0.8D,
                            0.4D,
                            0.02D
                    );
                }
            }
        }
        if (spawned > 0) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11874_, SoundSource.NEUTRAL, 1.0F, 0.65F);
        }
        return spawned;
    }

    // Searches up to 6 blocks up, then up to 12 blocks down, for a valid cannon position
    @Nullable
    private BlockPos findCannonSpawn(Level level, double x, double y, double z) {
        // Checks the starting height and up to six blocks above, then one to twelve blocks below,
        // and returns an immutable copy because the mutable position is reused between checks.
        int baseY = Mth.m_14107_(y);
        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy <= 6; dy++) {
            pos.m_122178_(blockX, baseY + dy, blockZ);
            if (isCannonSpawnPosition(level, pos)) {
                return pos.m_7949_();
            }
        }
        for (int dy = 1; dy <= 12; dy++) {
            pos.m_122178_(blockX, baseY - dy, blockZ);
            if (isCannonSpawnPosition(level, pos)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    private boolean isCannonSpawnPosition(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        FluidState fluid = level.m_6425_(pos);
        BlockState below = level.m_8055_(pos.m_7495_());
        // The block must be empty, replaceable or fluid and stand on something m_280296_ accepts
        // or on fluid; then a 1.5-block box spanning the block plus 0.25 on each side must pass
        // level.m_45772_.
        boolean space = state.m_60795_() || state.m_247087_() || !fluid.m_76178_();
        boolean support = below.m_280296_() || !level.m_6425_(pos.m_7495_()).m_76178_();
        if (!space || !support) {
            return false;
        }
        AABB box = new AABB(pos.m_123341_() - 0.25D, pos.m_123342_(), pos.m_123343_() - 0.25D, pos.m_123341_() + 1.25D, pos.m_123342_() + 1.5D, pos.m_123343_() + 1.25D);
        return level.m_45772_(box);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller blends between move and idle over 4 ticks based on the moving flag
        // updated every tick.
        controllers.add(new AnimationController<>(this, "movement", 4, state -> state.setAndContinue(this.moving ? MOVE_ANIM : IDLE_ANIM)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
