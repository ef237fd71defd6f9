/*
 * A hostile mob that, once it has a live target, walks to a point set by the target's look
 * direction, stands still through a 30-tick transform, then enters a shield phase. In that phase
 * it is immobile and ignores damage behind four spawned blocking entities lined up across its
 * facing. Server-side tick logic drives a three-value state that is synced to clients along with
 * transforming, invulnerable and moving flags, and the GeckoLib controller picks animations from
 * those flags. Losing the target, letting it get past 16 blocks away, or three spaced push reports
 * returns the mob to normal and removes the blocking entities.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonCheckEntity extends Monster implements GeoEntity {
    /**
     * Per-instance animation state that GeckoLib reads through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation IDLE_2_ANIMATION = RawAnimation.begin().thenLoop("idle_2");
    /**
     * Played once rather than looped, unlike the other three animations.
     */
    private static final RawAnimation CHANGE_ANIMATION = RawAnimation.begin().thenPlay("change");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("move");

    /**
     * Synced accessors: values set on the server reach the client, where the animation controller
     * reads them.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(NeonCheckEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_TRANSFORMING = SynchedEntityData.m_135353_(NeonCheckEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BLOCKING_INVULNERABLE = SynchedEntityData.m_135353_(NeonCheckEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MOVING = SynchedEntityData.m_135353_(NeonCheckEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Codes stored in DATA_STATE and dispatched by the tick switch.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_TRANSFORMING = 1;
    private static final int STATE_BLOCKING = 2;

    /**
     * Counted down once per server tick, so 30 ticks is 1.5 seconds at 20 ticks per second.
     */
    private static final int TRANSFORM_DURATION = 30;
    /**
     * Compared against squared distance, so the limit is 16 * 16 = 256.
     */
    private static final double MAX_TARGET_DISTANCE = 16.0;

    private static final int BLOCKING_ENTITY_COUNT = 4;
    private static final double BLOCKING_DISTANCE = 2.0;
    /**
     * Slots sit at (index - 1.5) * 1.0, giving offsets -1.5, -0.5, 0.5 and 1.5 for four entities.
     */
    private static final double BLOCKING_SPACING = 1.0;

    /**
     * The third accepted push report schedules the end of the shield phase.
     */
    private static final int SHIELD_MAX_PUSH_WAVES = 3;

    private int transformTimer = 0;
    /**
     * Throttles checkTargetDistance: set to 10 after each check and decremented on each later
     * tick, so checks run every 11th tick.
     */
    private int checkTargetDistanceTimer = 0;

    private int shieldPushWaves = 0;
    /**
     * Game time of the last accepted push report; -1 means none yet in this phase.
     */
    private long lastShieldPushGameTime = -1L;

    /**
     * -1 means no end is scheduled; otherwise the shield phase ends on the first tick whose game
     * time reaches this value.
     */
    private long shieldEndGameTime = -1L;

    /**
     * Entity ids already reported to markShieldBurn within the current 5-tick wave, paired with
     * the wave's start time below.
     */
    private final Set<Integer> shieldBurnThisWave = new HashSet<>();
    private long shieldBurnWaveTime = -1L;

    private LivingEntity blockingTarget = null;

    /**
     * Blocking entities owned by this mob; each one's list index picks its slot along the line.
     */
    private final List<BlockingEntity> blockingEntities = new ArrayList<>();

    public NeonCheckEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        
    }

    /**
     * Registers a default for each of the four synced values after the inherited entries, so later
     * reads always find an entry.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, STATE_NORMAL);
        this.f_19804_.m_135372_(DATA_TRANSFORMING, false);
        this.f_19804_.m_135372_(DATA_BLOCKING_INVULNERABLE, false);
        this.f_19804_.m_135372_(DATA_MOVING, false);
    }

    /**
     * Starts from the base mob attribute set and overrides five attributes with fixed values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.55)
                .m_22268_(Attributes.f_22277_, 25.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8099_() {
        // Both goals at priority 1 can share it because one needs the normal state and the other
        // the blocking state. The move goal claims MOVE and LOOK, so while it runs the stroll and
        // look goals yield.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(1, new MoveToTargetAndTransformGoal(this));

        this.f_21345_.m_25352_(1, new BlockingFaceTargetGoal(this));

        // Target goals: retaliate against an attacker first, otherwise pick the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Runs on both sides, while the state machine and distance check below run only when the
        // level is not client side.
        updateMovingState();

        if (!this.m_9236_().m_5776_()) {
            switch (getState()) {
                case STATE_NORMAL -> handleNormalState();
                case STATE_TRANSFORMING -> handleTransformingState();
                case STATE_BLOCKING -> handleBlockingState();
            }

            if (this.checkTargetDistanceTimer > 0) {
                this.checkTargetDistanceTimer--;
            } else {
                checkTargetDistance();
                this.checkTargetDistanceTimer = 10;
            }
        }
    }

    /**
     * Either test alone sets the flag: motion above a tiny threshold, or the navigator reporting
     * true.
     */
    private void updateMovingState() {
        boolean isMoving = false;
        
        if (this.m_20184_().m_165925_() > 1e-6) {
            isMoving = true;
        } else if (this.f_21344_.m_26572_()) {
            isMoving = true;
        }
        
        setMoving(isMoving);
    }

    private void handleNormalState() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
        }
    }

    /**
     * Each counting tick stops navigation and zeroes horizontal velocity while keeping the
     * vertical part, so the mob can still fall while transforming.
     */
    private void handleTransformingState() {
        if (this.transformTimer > 0) {
            this.transformTimer--;

            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            setMoving(false);

            // With a timer of 30, this branch runs on the 30th tick, in the same tick the count
            // reaches zero.
            if (this.transformTimer <= 0) {
                setState(STATE_BLOCKING);
                setTransforming(false);
                setBlockingInvulnerable(true);
                this.blockingTarget = this.m_5448_();

                this.m_21573_().m_26573_();
                setMoving(false);

                // Resets the shield counters so each phase starts with zero waves and no scheduled
                // end.
                this.shieldPushWaves = 0;
                this.lastShieldPushGameTime = -1L;
                this.shieldEndGameTime = -1L;
                this.shieldBurnThisWave.clear();
                this.shieldBurnWaveTime = -1L;

                createBlockingEntities();
            }
        }
    }

    private void handleBlockingState() {
        // An end scheduled at now + 1 by a push report takes effect on the following tick, before
        // any pinning happens.
        if (this.shieldEndGameTime >= 0L && this.m_9236_().m_46467_() >= this.shieldEndGameTime) {
            this.shieldEndGameTime = -1L;
            revertToNormal();
            return;
        }

        // Stops navigation, horizontal motion and the moving flag on every tick, then turns to the
        // target and drags the blockers to their slots.
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        setMoving(false);

        forceFaceTarget();

        updateBlockingEntities();
    }

    /**
     * Returns true only for the first report of a given target within a wave. A wave starts at a
     * call and lasts 5 game ticks: calls at 100 and 103 share one wave, while a call at 105 starts
     * a new one.
     */
    public boolean markShieldBurn(LivingEntity target) {
        long now = this.m_9236_().m_46467_();
        if (this.shieldBurnWaveTime < 0L || now - this.shieldBurnWaveTime >= 5L) {
            this.shieldBurnWaveTime = now;
            this.shieldBurnThisWave.clear();
        }
        return this.shieldBurnThisWave.add(target.m_19879_());
    }

    /**
     * Ignores reports outside the blocking state, after an end is scheduled, or within 5 ticks of
     * the last accepted one. For example, reports accepted at 200, 205 and 210 set the end to 211.
     */
    public void onShieldPushReported() {
        if (getState() != STATE_BLOCKING) {
            return;
        }

        if (this.shieldEndGameTime >= 0L) {
            return;
        }

        long now = this.m_9236_().m_46467_();
        if (this.lastShieldPushGameTime >= 0L && now - this.lastShieldPushGameTime < 5L) {
            return;
        }

        this.lastShieldPushGameTime = now;
        this.shieldPushWaves++;

        if (this.shieldPushWaves >= SHIELD_MAX_PUSH_WAVES) {
            this.shieldEndGameTime = now + 1L;
        }
    }

    private void createBlockingEntities() {
        // Runs only on a server level, and removes any existing blockers first so a repeated call
        // does not double the line.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            removeBlockingEntities();

            for (int i = 0; i < BLOCKING_ENTITY_COUNT; i++) {
                BlockingEntity blockingEntity = new BlockingEntity(EntityRegister.BLOCKING_ENTITY.get(), serverLevel);
                blockingEntity.setSummoner(this);

                Vec3 position = calculateBlockingEntityPosition(i);
                blockingEntity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);

                serverLevel.m_7967_(blockingEntity);
                this.blockingEntities.add(blockingEntity);
            }
        }
    }

    /**
     * Converts the yaw field from degrees to radians and builds the facing vector (-sin, 0, cos),
     * then takes the horizontal perpendicular (-z, 0, x). At yaw 0 the facing is (0,0,1) and the
     * perpendicular is (-1,0,0), so index 0 lands at x + 1.5 and index 3 at x - 1.5. The line
     * passes through the mob's own position, not ahead of it.
     */
    private Vec3 calculateBlockingEntityPosition(int index) {
        float yaw = this.f_20883_ * ((float) Math.PI / 180F);
        Vec3 lookVec = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));

        Vec3 perpendicular = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();

        double offset = (index - 1.5) * BLOCKING_SPACING;

        return this.m_20182_().m_82520_(perpendicular.f_82479_ * offset, 0, perpendicular.f_82481_ * offset);
    }

    /**
     * Repositions and rotates each blocker every tick so the line follows the mob's turns. Dead
     * entries keep their index, so survivors do not shift slots.
     */
    private void updateBlockingEntities() {
        if (this.blockingEntities.isEmpty()) return;

        for (int i = 0; i < this.blockingEntities.size(); i++) {
            BlockingEntity blockingEntity = this.blockingEntities.get(i);
            if (blockingEntity != null && blockingEntity.m_6084_()) {
                Vec3 position = calculateBlockingEntityPosition(i);
                blockingEntity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
                blockingEntity.m_146922_(this.f_20883_);
                blockingEntity.m_5618_(this.f_20883_);
            }
        }
    }

    /**
     * Discards live blockers, then clears the list, including dead references.
     */
    private void removeBlockingEntities() {
        for (BlockingEntity blockingEntity : this.blockingEntities) {
            if (blockingEntity != null && blockingEntity.m_6084_()) {
                blockingEntity.m_146870_();
            }
        }
        this.blockingEntities.clear();
    }

    /**
     * Sets four rotation fields together so body and head agree. atan2 gives degrees from +x, and
     * subtracting 90 converts to the yaw used above. A target at +z gives 90 - 90 = 0, and a
     * target at +x gives -90, whose facing vector (1, 0, 0) points at it.
     */
    private void forceFaceTarget() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();

            float targetYRot = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;

            this.m_146922_(targetYRot);
            this.m_5618_(targetYRot);
            this.f_20885_ = targetYRot;
            this.f_20886_ = targetYRot;
        }
    }

    /**
     * Also runs in the normal state, where reverting only resets fields that are already at rest.
     */
    private void checkTargetDistance() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            double distanceToTarget = this.m_20280_(target);
            if (distanceToTarget > (MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE)) {
                revertToNormal();
            }
        } else {
            revertToNormal();
        }
    }

    /**
     * Acts only from the normal state, so repeated calls from the goal's tick do not restart the
     * 30-tick timer.
     */
    public void startMoveAndTransform(LivingEntity target) {
        if (getState() == STATE_NORMAL) {
            this.setState(STATE_TRANSFORMING);
            this.setTransforming(true);
            this.transformTimer = TRANSFORM_DURATION;

            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Clears every piece of phase state and removes the blockers, whichever state the mob was in.
     */
    private void revertToNormal() {
        setState(STATE_NORMAL);
        setTransforming(false);
        setBlockingInvulnerable(false);
        this.transformTimer = 0;
        this.blockingTarget = null;
        this.shieldPushWaves = 0;
        this.lastShieldPushGameTime = -1L;
        this.shieldEndGameTime = -1L;
        this.shieldBurnThisWave.clear();
        this.shieldBurnWaveTime = -1L;

        removeBlockingEntities();
    }

    /**
     * Rejects all damage while the invulnerable flag is set, before any retaliation. Otherwise, on
     * the server, a living attacker becomes the target.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isBlockingInvulnerable()) {
            return false;
        }

        if (!this.m_9236_().m_5776_() && source.m_7639_() instanceof LivingEntity) {
            this.m_6710_((LivingEntity) source.m_7639_());
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Removes the blockers before the mob itself goes, so they do not outlive it.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        removeBlockingEntities();
        super.m_142687_(reason);
    }

    /**
     * While blocking this returns false, and the two overrides below skip their inherited
     * handling, so the mob holds its place.
     */
    @Override
    public boolean m_6094_() {
        return getState() != STATE_BLOCKING && super.m_6094_();
    }

    @Override
    public void m_7334_(Entity entity) {
        if (getState() != STATE_BLOCKING) {
            super.m_7334_(entity);
        }
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        if (getState() != STATE_BLOCKING) {
            super.m_5997_(x, y, z);
        }
    }

    /**
     * Public so the nested goals can test the phase.
     */
    public int getState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void setState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    private boolean isTransforming() {
        return this.f_19804_.m_135370_(DATA_TRANSFORMING);
    }

    private void setTransforming(boolean transforming) {
        this.f_19804_.m_135381_(DATA_TRANSFORMING, transforming);
    }

    private boolean isBlockingInvulnerable() {
        return this.f_19804_.m_135370_(DATA_BLOCKING_INVULNERABLE);
    }

    private void setBlockingInvulnerable(boolean invulnerable) {
        this.f_19804_.m_135381_(DATA_BLOCKING_INVULNERABLE, invulnerable);
    }

    private boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_MOVING);
    }

    private void setMoving(boolean moving) {
        this.f_19804_.m_135381_(DATA_MOVING, moving);
    }

    /**
     * Checks run in a fixed order: the transform flag wins over the blocking state, which wins
     * over moving, and idle is the fallback. The 2 is the transition length in ticks.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 2, state -> {
            if (isTransforming()) {
                return state.setAndContinue(CHANGE_ANIMATION);
            }

            if (getState() == STATE_BLOCKING) {
                return state.setAndContinue(IDLE_2_ANIMATION);
            }

            if (isMoving()) {
                return state.setAndContinue(WALK_ANIMATION);
            }

            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Saves the synced values and counters; the game-time fields and burn wave are not written.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("State", getState());
        compound.m_128379_("Transforming", isTransforming());
        compound.m_128379_("BlockingInvulnerable", isBlockingInvulnerable());
        compound.m_128379_("Moving", isMoving());
        compound.m_128405_("TransformTimer", this.transformTimer);
        compound.m_128405_("CheckTargetDistanceTimer", this.checkTargetDistanceTimer);
        compound.m_128405_("ShieldPushWaves", this.shieldPushWaves);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        setState(compound.m_128451_("State"));
        setTransforming(compound.m_128471_("Transforming"));
        setBlockingInvulnerable(compound.m_128471_("BlockingInvulnerable"));
        setMoving(compound.m_128471_("Moving"));
        this.transformTimer = compound.m_128451_("TransformTimer");
        this.checkTargetDistanceTimer = compound.m_128451_("CheckTargetDistanceTimer");
        // Clamps the loaded wave count to 0..3. A mob saved at 3 gets an end scheduled one tick
        // after load, so a spent shield ends instead of lingering. Clearing the last push time
        // lets the next report count at once.
        this.shieldPushWaves = Math.max(0, Math.min(compound.m_128451_("ShieldPushWaves"), SHIELD_MAX_PUSH_WAVES));
        this.lastShieldPushGameTime = -1L;
        this.shieldEndGameTime = this.shieldPushWaves >= SHIELD_MAX_PUSH_WAVES
                ? (this.m_9236_().m_46467_() + 1L)
                : -1L;
    }

    /**
     * Drives the approach in the normal state and hands off to startMoveAndTransform once close.
     */
    static class MoveToTargetAndTransformGoal extends Goal {
        private final NeonCheckEntity neonCheck;
        @Nullable
        private LivingEntity target;

        public MoveToTargetAndTransformGoal(NeonCheckEntity neonCheck) {
            this.neonCheck = neonCheck;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Caches the mob's current target, which later ticks use even if the mob's own target
         * changes.
         */
        @Override
        public boolean m_8036_() {
            if (neonCheck.getState() != STATE_NORMAL) {
                return false;
            }

            this.target = neonCheck.m_5448_();
            return this.target != null && this.target.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return this.target != null &&
                    this.target.m_6084_() &&
                    neonCheck.getState() == STATE_NORMAL;
        }

        @Override
        public void m_8056_() {
            if (this.target != null) {
                moveToTargetFront();
            }
        }

        /**
         * Stops navigation so the mob does not keep walking after the goal ends.
         */
        @Override
        public void m_8041_() {
            this.target = null;
            this.neonCheck.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (this.target != null && this.target.m_6084_()) {
                // Compares squared distances: 3 blocks is 9. Outside that, the path is recomputed
                // on every tick so the destination tracks the target's movement and facing.
                double distanceToTarget = neonCheck.m_20280_(this.target);

                // 判断是否已在目标3格范围内
                if (distanceToTarget <= (3.0 * 3.0)) {
                    // 已到达目标附近，面向目标
                    neonCheck.m_21563_().m_24960_(this.target, 30.0F, 30.0F);

                    neonCheck.startMoveAndTransform(this.target);
                } else {
                    moveToTargetFront();
                }
            }
        }

        /**
         * Uses only the horizontal parts of the target's look vector, scaled by 2, so the
         * destination keeps the target's height.
         */
        private void moveToTargetFront() {
            if (this.target == null) return;

            Vec3 targetLookVec = this.target.m_20154_();

            // 位置：沿目标视线反方向偏移2格
            Vec3 frontPosition = this.target.m_20182_()
                    .m_82492_(targetLookVec.f_82479_ * 2, 0, targetLookVec.f_82481_ * 2);

            neonCheck.m_21573_().m_26519_(frontPosition.f_82479_, frontPosition.f_82480_, frontPosition.f_82481_, 1.0);
        }
    }

    /**
     * Holds the LOOK flag during the blocking phase so the priority 2 and 3 look goals cannot turn
     * the head. The actual facing comes from forceFaceTarget.
     */
    static class BlockingFaceTargetGoal extends Goal {
        private final NeonCheckEntity neonCheck;

        public BlockingFaceTargetGoal(NeonCheckEntity neonCheck) {
            this.neonCheck = neonCheck;
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return neonCheck.getState() == STATE_BLOCKING &&
                    neonCheck.m_5448_() != null &&
                    neonCheck.m_5448_().m_6084_();
        }

        @Override
        public boolean m_8045_() {
            // Continues under exactly the conditions needed to start.
            return m_8036_();
        }

        @Override
        public void m_8037_() {
        }
    }

    /**
     * Lets the mob step up full one-block ledges while walking.
     */
    @Override
    public float getStepHeight() {
        return 1.0f;
    }
}
