/*
 * One segment of a chained worm. Each segment keeps its parent and child UUIDs in synced data and,
 * on the server, looks them up through the ServerLevel so it can follow its parent, spread damage
 * along the chain and find the head (a BloodMoonWormEntity) by walking parents. Each m_8119_ call
 * runs an attack timer that fires a BloodBubbleEntity at the head's target, rotates the idle
 * animation read by the GeckoLib controller, and moves the segment toward a point around its
 * parent, with a lag that grows with body index. When a segment dies it sets a marker on its
 * child. A marked segment whose parent is gone spawns a new head and attaches to it, while an
 * unmarked orphan is discarded.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.projectile.BloodBubbleEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BloodMoonWormPartEntity extends Monster implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Position of the segment in the chain. m_8119_ uses it only to size the follow lag; it
     * defaults to 0.
     */
    private static final EntityDataAccessor<Integer> BODYINDEX = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> WORM_SCALE = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> WORM_ANGLE = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Parent and child links are stored as Optional so they can be empty. getParent and getChild
     * turn them into entities only on the server.
     */
    private static final EntityDataAccessor<Optional<UUID>> PARENT_UUID = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> CHILD_UUID = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135041_);
    /**
     * While this is above 1, m_8119_ skips setting position and rotation. It counts down by one at
     * the end of every m_8119_ call.
     */
    private static final EntityDataAccessor<Integer> PORTAL_TICKS = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> WORM_PITCH = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> IS_HEAD = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set on the child by m_6667_ when this segment dies. m_8119_ reads it to choose between
     * building a new head and discarding an orphan.
     */
    private static final EntityDataAccessor<Boolean> PARENT_DIED_MARKER = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_IDLE_ANIM = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Synced, so the client-side animation controller sees it and plays "attack" instead of the
     * idle loop.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down once per server m_8119_ call and is set to 1200 when an attack finishes.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135028_);

    /**
     * radius, angleYaw (radians after the parent constructor) and offsetY place this segment
     * around its parent in setInitialPartPos and m_8119_.
     */
    public float radius;
    public float angleYaw;
    public float offsetY;
    /**
     * Holds WORM_ANGLE as it was at the start of this update. Children copy it, so each segment
     * runs one update behind its parent and the angle moves down the chain.
     */
    public float prevWormAngle;

    /**
     * Stays null until the first follow step, which sets it straight to the target so the first
     * blend does not start from some unrelated point.
     */
    private Vec3 smoothedPosition = null;
    /**
     * Guard that keeps createHeadAsParent from running twice at once. It is reset in its finally
     * block.
     */
    private boolean attemptingToCreateHead = false;
    private boolean hasReceivedParentDeathMarker = false;

    /**
     * Counts down to the next idle switch. currentAnimDuration keeps the length it was last reset
     * to, so both can be saved.
     */
    private int animSwitchTimer = 0;
    private int currentAnimDuration = 0;

    /**
     * Counts server updates since startAttack. The bubble fires at 90 and the attack ends at 110.
     */
    private int attackAnimTimer = 0;
    private static final int ATTACK_ANIM_DURATION = 110;

    private static final int BUBBLE_SPAWN_TICK = 90;

    private boolean hasSpawnedBubbleThisAttack = false;

    /**
     * Per-thread flag shared by every segment. While it is true, a nested m_6469_ on another
     * segment skips spreading, so one hit fans out once instead of bouncing along the chain.
     */
    private static final ThreadLocal<Boolean> isProcessingDamage = ThreadLocal.withInitial(() -> false);

    /**
     * True only for the length of a hurtFromHead call. It sends m_6469_ down its direct path.
     */
    private static final EntityDataAccessor<Boolean> IS_DAMAGE_FROM_HEAD = SynchedEntityData.m_135353_(BloodMoonWormPartEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Passed as names to thenLoop. initRandomIdleAnim and switchToRandomIdleAnim pick from them by
     * index.
     */
    private static final String[] IDLE_ANIMATIONS = {
            "idle_1", "idle_2", "idle_3"
    };

    /**
     * Constructor with no parent. A parent link comes later from saved NBT or setParent.
     */
    public BloodMoonWormPartEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.m_21557_(true);
        initRandomIdleAnim();
        resetAnimSwitchTimer();
    }

    /**
     * Adds 90 to angleYaw and turns degrees into radians, e.g. 0 gives 90° = 1.5708 rad. That
     * stored value is what m_8119_ and the NBT keys use.
     */
    public BloodMoonWormPartEntity(EntityType<? extends Monster> entityType, LivingEntity parent, float radius, float angleYaw, float offsetY) {
        super(entityType, parent.m_9236_());
        this.setParent(parent);
        this.radius = radius;
        this.angleYaw = (angleYaw + 90f) * 0.017453292F;
        this.offsetY = offsetY;
        this.m_21557_(true);
        initRandomIdleAnim();
        resetAnimSwitchTimer();
    }

    /**
     * Writes a random entry from IDLE_ANIMATIONS into the synced idle name, making a new Random on
     * each call.
     */
    private void initRandomIdleAnim() {
        Random rand = new Random();
        int idleAnimChoice = rand.nextInt(IDLE_ANIMATIONS.length);
        this.f_19804_.m_135381_(DATA_IDLE_ANIM, IDLE_ANIMATIONS[idleAnimChoice]);
    }

    /**
     * Draws again until the name differs from the current one. The length check keeps a one-entry
     * array from looping forever.
     */
    private void switchToRandomIdleAnim() {
        String currentAnim = getIdleAnim();
        String newAnim;

        do {
            Random rand = new Random();
            int newIndex = rand.nextInt(IDLE_ANIMATIONS.length);
            newAnim = IDLE_ANIMATIONS[newIndex];
        } while (newAnim.equals(currentAnim) && IDLE_ANIMATIONS.length > 1);

        this.f_19804_.m_135381_(DATA_IDLE_ANIM, newAnim);
    }

    /**
     * 100 + nextInt(201) gives a duration from 100 to 300 inclusive.
     */
    private void resetAnimSwitchTimer() {
        Random rand = new Random();
        currentAnimDuration = 100 + rand.nextInt(201); // 100~300 ticks (5秒~15秒)
        animSwitchTimer = currentAnimDuration;
    }

    public String getIdleAnim() {
        return this.f_19804_.m_135370_(DATA_IDLE_ANIM);
    }

    public void setIdleAnim(String anim) {
        this.f_19804_.m_135381_(DATA_IDLE_ANIM, anim);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(IS_ATTACKING);
    }

    public void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(IS_ATTACKING, attacking);
    }

    public int getAttackCooldown() {
        return this.f_19804_.m_135370_(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int cooldown) {
        this.f_19804_.m_135381_(ATTACK_COOLDOWN, cooldown);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.15000000596046448D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length 5. Attack wins over idle: the attack uses thenPlay, which plays once,
        // while the idle name from DATA_IDLE_ANIM uses thenLoop.
        controllers.add(new AnimationController<>(this, "idle_controller", 5, state -> {
            if (isAttacking()) {
                RawAnimation attackAnim = RawAnimation.begin().thenPlay("attack");
                return state.setAndContinue(attackAnim);
            }

            String animName = getIdleAnim();
            RawAnimation animation = RawAnimation.begin().thenLoop(animName);
            return state.setAndContinue(animation);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Empty body, so any call has no effect on this segment.
     */
    @Override
    public void m_7334_(Entity entityIn) {
    }

    /**
     * Returns true for the five listed damage types and anything in the tag; everything else goes
     * to the superclass.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        if (source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268722_) ||
                source.m_276093_(DamageTypes.f_268724_) ||
                source.m_276093_(DamageTypes.f_268612_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_269533_(DamageTypeTags.f_268745_)) {
            return true;
        }
        return super.m_6673_(source);
    }

    /**
     * Registers a default for every accessor above. get or set on an accessor that was not
     * registered here would fail.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PARENT_UUID, Optional.empty());
        this.f_19804_.m_135372_(CHILD_UUID, Optional.empty());
        this.f_19804_.m_135372_(BODYINDEX, 0);
        this.f_19804_.m_135372_(WORM_SCALE, 1.0f);
        this.f_19804_.m_135372_(WORM_ANGLE, 0f);
        this.f_19804_.m_135372_(PORTAL_TICKS, 0);
        this.f_19804_.m_135372_(WORM_PITCH, 0f);
        this.f_19804_.m_135372_(IS_HEAD, false);
        this.f_19804_.m_135372_(PARENT_DIED_MARKER, false);
        this.f_19804_.m_135372_(DATA_IDLE_ANIM, "idle_1");
        this.f_19804_.m_135372_(IS_DAMAGE_FROM_HEAD, false);
        this.f_19804_.m_135372_(IS_ATTACKING, false);
        this.f_19804_.m_135372_(ATTACK_COOLDOWN, 0);
    }

    public boolean isDamageFromHead() {
        return this.f_19804_.m_135370_(IS_DAMAGE_FROM_HEAD);
    }

    public void setDamageFromHead(boolean fromHead) {
        this.f_19804_.m_135381_(IS_DAMAGE_FROM_HEAD, fromHead);
    }

    /**
     * Does nothing on the client or when m_6084_ is false. The flag is set around the m_6469_ call
     * so this segment takes the damage directly and passes none to the head or other segments.
     */
    public void hurtFromHead(DamageSource source, float amount) {
        if (!this.m_6084_() || this.m_9236_().f_46443_) return;
        setDamageFromHead(true);
        this.m_6469_(source, amount);
        setDamageFromHead(false);
    }

    public float getWormPitch() {
        return this.f_19804_.m_135370_(WORM_PITCH);
    }

    public void setWormPitch(float pitch) {
        this.f_19804_.m_135381_(WORM_PITCH, pitch);
    }

    @Nullable
    public UUID getParentId() {
        return this.f_19804_.m_135370_(PARENT_UUID).orElse(null);
    }

    public void setParentId(@Nullable UUID uniqueId) {
        this.f_19804_.m_135381_(PARENT_UUID, Optional.ofNullable(uniqueId));
    }

    @Nullable
    public UUID getChildId() {
        return this.f_19804_.m_135370_(CHILD_UUID).orElse(null);
    }

    public void setChildId(@Nullable UUID uniqueId) {
        this.f_19804_.m_135381_(CHILD_UUID, Optional.ofNullable(uniqueId));
    }

    /**
     * Stores only the UUID; the entity is looked up again each time getParent runs.
     */
    public void setParent(Entity entity) {
        this.setParentId(entity.m_20148_());
    }

    /**
     * Returns null on the client even when an id is set, because the cast to ServerLevel is made
     * only when f_46443_ is false.
     */
    public Entity getParent() {
        UUID id = getParentId();
        if (id != null && !this.m_9236_().f_46443_) {
            return ((ServerLevel) this.m_9236_()).m_8791_(id);
        } else {
            return null;
        }
    }

    public Entity getChild() {
        UUID id = getChildId();
        if (id != null && !this.m_9236_().f_46443_) {
            return ((ServerLevel) this.m_9236_()).m_8791_(id);
        } else {
            return null;
        }
    }

    public int getBodyIndex() {
        return this.f_19804_.m_135370_(BODYINDEX);
    }

    public void setBodyIndex(int index) {
        this.f_19804_.m_135381_(BODYINDEX, index);
    }

    public float getWormScale() {
        return this.f_19804_.m_135370_(WORM_SCALE);
    }

    public void setWormScale(float scale) {
        this.f_19804_.m_135381_(WORM_SCALE, scale);
    }

    public float getWormAngle() {
        return this.f_19804_.m_135370_(WORM_ANGLE);
    }

    public void setWormAngle(float progress) {
        this.f_19804_.m_135381_(WORM_ANGLE, progress);
    }

    public int getPortalTicks() {
        return this.f_19804_.m_135370_(PORTAL_TICKS);
    }

    public void setPortalTicks(int ticks) {
        this.f_19804_.m_135381_(PORTAL_TICKS, ticks);
    }

    public boolean isHead() {
        return this.f_19804_.m_135370_(IS_HEAD);
    }

    public void setHead(boolean head) {
        this.f_19804_.m_135381_(IS_HEAD, head);
    }

    public boolean hasParentDiedMarker() {
        return this.f_19804_.m_135370_(PARENT_DIED_MARKER);
    }

    public void setParentDiedMarker(boolean marker) {
        this.f_19804_.m_135381_(PARENT_DIED_MARKER, marker);
    }

    /**
     * The offset angle is the parent's yaw in radians plus angleYaw. Example: radius 2, parent yaw
     * 0, angleYaw π/2 gives cos 0 and sin 1, so x stays the same and z moves by +2.
     */
    public void setInitialPartPos(Entity parent) {
        this.m_6034_(parent.f_19854_ + radius * Math.cos(parent.m_146908_() * (Math.PI / 180) + angleYaw),
                parent.f_19855_ + offsetY,
                parent.f_19856_ + radius * Math.sin(parent.m_146908_() * (Math.PI / 180) + angleYaw));
    }

    /**
     * angleYaw is saved in radians, so loading restores it without converting it again. The parent
     * and child keys are written only when set.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        if (this.getParentId() != null) {
            compound.m_128362_("ParentUUID", this.getParentId());
        }
        if (this.getChildId() != null) {
            compound.m_128362_("ChildUUID", this.getChildId());
        }
        compound.m_128405_("BodyIndex", this.getBodyIndex());
        compound.m_128405_("PortalTicks", this.getPortalTicks());
        compound.m_128350_("PartAngle", this.angleYaw);
        compound.m_128350_("WormScale", this.getWormScale());
        compound.m_128350_("PartRadius", this.radius);
        compound.m_128350_("PartYOffset", this.offsetY);
        compound.m_128379_("IsHead", this.isHead());
        compound.m_128379_("ParentDiedMarker", this.hasParentDiedMarker());
        compound.m_128359_("IdleAnim", this.getIdleAnim());
        compound.m_128405_("AnimSwitchTimer", this.animSwitchTimer);
        compound.m_128405_("CurrentAnimDuration", this.currentAnimDuration);
    }

    /**
     * Missing ParentUUID or ChildUUID keys leave those links unchanged. Missing IdleAnim or
     * AnimSwitchTimer fall back to a random pick, and CurrentAnimDuration is read only when
     * AnimSwitchTimer exists.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128403_("ParentUUID")) {
            this.setParentId(compound.m_128342_("ParentUUID"));
        }
        if (compound.m_128403_("ChildUUID")) {
            this.setChildId(compound.m_128342_("ChildUUID"));
        }
        this.setBodyIndex(compound.m_128451_("BodyIndex"));
        this.setPortalTicks(compound.m_128451_("PortalTicks"));
        this.angleYaw = compound.m_128457_("PartAngle");
        this.setWormScale(compound.m_128457_("WormScale"));
        this.radius = compound.m_128457_("PartRadius");
        this.offsetY = compound.m_128457_("PartYOffset");
        this.setHead(compound.m_128471_("IsHead"));
        this.setParentDiedMarker(compound.m_128471_("ParentDiedMarker"));

        if (compound.m_128441_("IdleAnim")) {
            setIdleAnim(compound.m_128461_("IdleAnim"));
        } else {
            initRandomIdleAnim();
        }

        if (compound.m_128441_("AnimSwitchTimer")) {
            this.animSwitchTimer = compound.m_128451_("AnimSwitchTimer");
            this.currentAnimDuration = compound.m_128451_("CurrentAnimDuration");
        } else {
            resetAnimSwitchTimer();
        }
    }

    @Override
    public void m_8119_() {
        this.f_19817_ = false;
        this.prevWormAngle = this.getWormAngle();

        this.m_20256_(Vec3.f_82478_);

        if (!this.m_9236_().f_46443_) {
            // The value read here, not the decremented one, is what the later check uses. A
            // cooldown of 1 therefore still blocks a start on this update.
            int cooldown = getAttackCooldown();
            if (cooldown > 0) {
                setAttackCooldown(cooldown - 1);
            }

            // The counter runs 1..110. Bubble spawning needs the exact value 90, and the flag
            // makes sure it happens once per attack.
            if (isAttacking()) {
                attackAnimTimer++;

                if (attackAnimTimer == BUBBLE_SPAWN_TICK && !hasSpawnedBubbleThisAttack) {
                    spawnBloodBubble();
                    hasSpawnedBubbleThisAttack = true;
                }

                // Ends the attack at 110, clears its state and starts the 1200 cooldown.
                if (attackAnimTimer >= ATTACK_ANIM_DURATION) {
                    setAttacking(false);
                    attackAnimTimer = 0;
                    hasSpawnedBubbleThisAttack = false;
                    setAttackCooldown(1200);
                }
            }

            // The head's target must be alive. Attacks are tried only when f_19797_ is a multiple
            // of 40, with a 0.1 chance each time, which averages one start per 400 updates once
            // ready.
            if (cooldown <= 0 && !isAttacking()) {
                Entity head = getHeadEntity();
                if (head instanceof BloodMoonWormEntity bloodMoonWorm) {
                    LivingEntity target = bloodMoonWorm.m_5448_();

                    if (target != null && target.m_6084_()) {
                        if (this.f_19797_ % 40 == 0 && this.m_9236_().f_46441_.m_188501_() < 0.1f) {
                            startAttack();
                        }
                    }
                }
            }
        }

        // The idle switch countdown pauses during an attack. When it reaches 0, a new idle name is
        // chosen and a new duration drawn.
        if (!this.m_9236_().f_46443_) {
            if (animSwitchTimer <= 0 && !isAttacking()) {
                switchToRandomIdleAnim();
                resetAnimSwitchTimer();
            } else if (!isAttacking()) {
                animSwitchTimer--;
            }
        }

        // Link handling waits until f_19797_ is past 3.
        if (this.f_19797_ > 3) {
            Entity parent = this.getParent();
            boolean parentExists = parent != null;
            boolean parentIsDead = false;
            boolean parentIsHead = false;
            boolean hasMarker = this.hasParentDiedMarker();

            // parentIsHead counts both a BloodMoonWormEntity and a segment flagged as head.
            if (parentExists) {
                parentIsDead = !parent.m_6084_() || parent.m_213877_();
                parentIsHead = parent instanceof BloodMoonWormEntity ||
                        (parent instanceof BloodMoonWormPartEntity && ((BloodMoonWormPartEntity) parent).isHead());
            }

            // Marker path: a non-head segment whose parent is missing or dead builds a head,
            // clears the marker and then looks up the new parent so the follow code below uses it.
            if (hasMarker) {
                if (!this.isHead()) {
                    if (!attemptingToCreateHead && (parent == null || parentIsDead)) {
                        createHeadAsParent();
                        if (!this.m_9236_().f_46443_) {
                            this.setParentDiedMarker(false);
                        }
                        parent = this.getParent();
                        parentExists = parent != null;
                        parentIsDead = false;
                    }
                }
            } else {
                // No marker: with no parent, or a dead parent that is not a head, the segment is
                // discarded once f_19797_ passes 20. The return skips super.m_8119_. A dead head
                // parent does not lead to discarding here.
                if (!parentExists || (parentIsDead && !parentIsHead)) {
                    if (this.f_19797_ > 20 && !this.m_9236_().f_46443_) {
                        this.m_142687_(RemovalReason.DISCARDED);
                        return;
                    }
                }
            }

            // Follow step, server only. The target is the circle point around the parent's current
            // position, with offsetY scaled by the worm scale.
            if (parentExists && !parentIsDead && !this.m_9236_().f_46443_) {
                this.m_20242_(true);
                double targetX = parent.m_20185_() + radius * Math.cos(parent.m_146908_() * (Math.PI / 180) + angleYaw);
                double targetY = parent.m_20186_() + offsetY * this.getWormScale();
                double targetZ = parent.m_20189_() + radius * Math.sin(parent.m_146908_() * (Math.PI / 180) + angleYaw);
                Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                if (this.smoothedPosition == null) this.smoothedPosition = targetPos;
                Vec3 parentVelocity = parent.m_20184_();
                int index = this.getBodyIndex();
                // delayFactor = 1 - e^(-0.15·index), capped at 0.85. Index 0 gives 0, speed 0.55
                // and no velocity lead. Index 4 gives about 0.451, speed about 0.415 and a lead of
                // 0.676× the parent velocity. The cap applies from index 13 on, where speed is
                // 0.295.
                float delayFactor = 1.0f - (float) Math.exp(-index * 0.15f);
                delayFactor = Math.min(0.85f, delayFactor);
                float smoothSpeed = 0.25f + (1.0f - delayFactor) * 0.3f;
                Vec3 targetWithOffset = targetPos.m_82549_(parentVelocity.m_82490_(delayFactor * 1.5));
                // smoothSpeed is the weight passed to m_165921_, so front segments, which have
                // higher weights, track the target more tightly.
                this.smoothedPosition = this.smoothedPosition.m_165921_(targetWithOffset, smoothSpeed);
                if (this.getPortalTicks() <= 1) {
                    this.m_6034_(this.smoothedPosition.f_82479_, this.smoothedPosition.f_82480_, this.smoothedPosition.f_82481_);
                }
                // 57.2957763671875 is 180/π, so yaw is in degrees and faces the parent's
                // f_19854_/f_19856_ point, offset by -90.
                double dx = parent.f_19854_ - this.m_20185_();
                double dy = parent.f_19855_ - this.m_20186_();
                double dz = parent.f_19856_ - this.m_20189_();
                float yaw = (float) (Math.atan2(dz, dx) * 57.2957763671875) - 90.0F;
                float pitch = parent.m_146909_();
                if (this.getPortalTicks() <= 1) {
                    double horizontalDist = Math.sqrt(dx * dx + dz * dz);
                    float extraPitch = -(float) (Math.atan2(dy, horizontalDist) * 57.2957763671875);
                    // Pitch toward the parent may change by at most 5 degrees per update.
                    float finalPitch = this.limitAngle(this.m_146909_(), extraPitch, 5.0F);
                    this.m_146926_(finalPitch);
                    this.m_146922_(yaw);
                }
                // These four fields get this segment's yaw and the parent's pitch, so each pair
                // holds matching values.
                this.f_20885_ = this.m_146908_();
                this.f_20883_ = pitch;
                this.f_20886_ = this.f_20885_;
                this.f_20884_ = this.f_20883_;
                // Taking the parent's prevWormAngle rather than its live value is what delays the
                // angle by one update per segment.
                if (parent instanceof BloodMoonWormEntity parentWorm) {
                    this.setWormAngle(parentWorm.prevWormAngle);
                } else if (parent instanceof BloodMoonWormPartEntity parentPart) {
                    this.setWormAngle(parentPart.prevWormAngle);
                }
                // When the parent's f_20916_ or f_20919_ is positive, both values are copied to
                // this segment.
                if (parent instanceof LivingEntity livingParent && !this.m_9236_().f_46443_ && (livingParent.f_20916_ > 0 || livingParent.f_20919_ > 0)) {
                    this.f_20916_ = livingParent.f_20916_;
                    this.f_20919_ = livingParent.f_20919_;
                }
                // Calls the m_6138_ override below directly on every follow step.
                this.m_6138_();
                if (parent.m_213877_() && !this.m_9236_().f_46443_) {
                    this.m_142687_(RemovalReason.DISCARDED);
                }
            }
        }
        // m_5634_(1.0F) runs once every 400 updates.
        if (this.f_19797_ % 400 == 0) {
            this.m_5634_(1.0F);
        }
        // The superclass runs after the custom logic. Portal ticks count down after it, so a value
        // of 2 blocks movement for this update and the next.
        super.m_8119_();
        if (this.getPortalTicks() > 0) {
            this.setPortalTicks(this.getPortalTicks() - 1);
        }
    }

    /**
     * Resets the timer and bubble flag so every attack starts its countdown from 0.
     */
    private void startAttack() {
        if (this.m_9236_().f_46443_) return;

        setAttacking(true);
        attackAnimTimer = 0;
        hasSpawnedBubbleThisAttack = false;
    }

    /**
     * Returns early unless the head is a BloodMoonWormEntity with a living target. The target at
     * the time of spawning is used, not the one from when the attack started.
     */
    private void spawnBloodBubble() {
        if (this.m_9236_().f_46443_) return; // Client side check

        Entity head = getHeadEntity();
        if (!(head instanceof BloodMoonWormEntity bloodMoonWorm)) return;

        LivingEntity target = bloodMoonWorm.m_5448_();
        if (target == null || !target.m_6084_()) return;

        // Spawns one block below the segment and aims at the target's position raised by half its
        // m_20206_ value.
        Vec3 spawnPos = this.m_20182_().m_82520_(0, -1.0, 0);

        BloodBubbleEntity bubble = new BloodBubbleEntity(this.m_9236_(), this, 8.0f, 3.0f);
        bubble.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 direction = targetPos.m_82546_(spawnPos).m_82541_();
        double speed = 1.2;

        // The unit direction is scaled by 1.2, with 0.1 added upward. Yaw uses the same
        // atan2-minus-90 form as segment facing.
        bubble.m_20334_(direction.f_82479_ * speed, direction.f_82480_ * speed + 0.1, direction.f_82481_ * speed);

        float yaw = (float)(Math.atan2(direction.f_82481_, direction.f_82479_) * 180.0 / Math.PI) - 90.0f;
        bubble.m_146922_(yaw);

        this.m_9236_().m_7967_(bubble);
    }

    /**
     * Clamps the wrapped difference to ±maximumChange, then folds the result back into 0..360.
     * Example: source 358 with change +5 gives 363, which becomes 3.
     */
    private float limitAngle(float sourceAngle, float targetAngle, float maximumChange) {
        float change = Mth.m_14177_(targetAngle - sourceAngle);
        if (change > maximumChange) change = maximumChange;
        if (change < -maximumChange) change = -maximumChange;
        float result = sourceAngle + change;
        if (result < 0.0F) result += 360.0F;
        else if (result > 360.0F) result -= 360.0F;
        return result;
    }

    /**
     * If the current parent already counts as a head, this segment discards itself instead.
     * Otherwise the new head goes 2.5 blocks ahead along this segment's yaw.
     */
    private void createHeadAsParent() {
        if (attemptingToCreateHead || this.m_9236_().f_46443_) return;

        attemptingToCreateHead = true;

        try {
            Entity currentParent = this.getParent();
            if (currentParent != null) {
                boolean parentIsHead = currentParent instanceof BloodMoonWormEntity ||
                        (currentParent instanceof BloodMoonWormPartEntity &&
                                ((BloodMoonWormPartEntity) currentParent).isHead());
                if (parentIsHead) {
                    this.m_142687_(RemovalReason.DISCARDED);
                    return;
                }
            }
            Vec3 currentPos = this.m_20182_();
            float yaw = this.m_146908_();
            double radYaw = Math.toRadians(yaw);
            double headDistance = 2.5;
            double headX = currentPos.f_82479_ + Math.cos(radYaw) * headDistance;
            double headZ = currentPos.f_82481_ + Math.sin(radYaw) * headDistance;
            double headY = currentPos.f_82480_;
            BloodMoonWormEntity head = new BloodMoonWormEntity(
                    EntityRegister.BLOOD_MOON_WORM.get(),
                    this.m_9236_()
            );
            head.m_6034_(headX, headY, headZ);
            // The head gets 300 for both the attribute base and m_21153_. It is flagged as
            // part-generated, and its spawn position is this segment's floored block.
            head.m_21051_(Attributes.f_22276_).m_22100_(300.0D);
            head.m_21153_(300.0f);
            head.m_146922_(yaw);
            head.m_146926_(this.m_146909_());
            head.m_20242_(true);

            head.setPartGeneratedHead(true);

            // The coordinates are floored, so -2.7 becomes -3.
            BlockPos spawnPos = new BlockPos((int)Math.floor(currentPos.f_82479_),
                    (int)Math.floor(currentPos.f_82480_),
                    (int)Math.floor(currentPos.f_82481_));
            head.setSpawnPosition(spawnPos);

            // The head is added to the level before the two-way link is made. The parent link uses
            // this segment's UUID so the new head and this segment point at each other.
            this.m_9236_().m_7967_(head);
            this.setParent(head);
            head.setChildId(this.m_20148_());
            this.m_5496_(SoundEvents.f_11852_, 1.0f, 1.0f);
        } catch (Exception e) {
            System.err.println("Error creating head for worm part: " + e.getMessage());
        } finally {
            attemptingToCreateHead = false;
        }
    }

    /**
     * Damage spreading. Reentrant calls, made while isProcessingDamage is set, and head-sourced
     * damage go straight to the superclass.
     */
    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        if (isProcessingDamage.get()) return super.m_6469_(source, damage);
        boolean isFromHead = isDamageFromHead();
        if (isFromHead) return super.m_6469_(source, damage);
        isProcessingDamage.set(true);
        try {
            List<BloodMoonWormPartEntity> allSegments = getAllConnectedSegments();
            // With only this segment in the list and a parent present, the head takes the full
            // amount and no other segment is hit.
            boolean isOnlyOneSegment = allSegments.size() == 1 && this.getParent() != null;
            if (isOnlyOneSegment) {
                Entity head = getHeadEntity();
                if (head instanceof LivingEntity livingHead && head.m_6084_()) {
                    livingHead.m_6469_(source, damage);
                }
                return super.m_6469_(source, damage);
            }
            Entity head = getHeadEntity();
            if (head instanceof LivingEntity livingHead && head.m_6084_()) {
                // Otherwise the head takes half, and every other living segment takes a fixed 0.5.
                // Those nested calls land on the early return because the flag is set.
                float damageToHead = damage * 0.5f;
                livingHead.m_6469_(source, damageToHead);
            }
            if (allSegments.size() > 1) {
                float damageToOthers = 0.5f;
                for (BloodMoonWormPartEntity segment : allSegments) {
                    if (segment != this && segment.m_6084_()) {
                        segment.m_6469_(source, damageToOthers);
                    }
                }
            }
        } finally {
            isProcessingDamage.set(false);
        }

        // After spreading, this segment always takes the full original amount.
        return super.m_6469_(source, damage);
    }

    /**
     * Collects this segment and its child chain, then the parent chain, stopping at the first
     * entity that is not a BloodMoonWormPartEntity. The head is not in the list unless it is also
     * a BloodMoonWormPartEntity.
     */
    private List<BloodMoonWormPartEntity> getAllConnectedSegments() {
        List<BloodMoonWormPartEntity> segments = new ArrayList<>();
        Entity current = this;
        while (current instanceof BloodMoonWormPartEntity) {
            BloodMoonWormPartEntity part = (BloodMoonWormPartEntity) current;
            segments.add(part);
            Entity child = part.getChild();
            if (child instanceof BloodMoonWormPartEntity) current = child;
            else break;
        }
        current = this.getParent();
        while (current instanceof BloodMoonWormPartEntity) {
            BloodMoonWormPartEntity part = (BloodMoonWormPartEntity) current;
            segments.add(part);
            Entity parent = part.getParent();
            if (parent instanceof BloodMoonWormPartEntity) current = parent;
            else break;
        }

        return segments;
    }

    /**
     * Walks parents for at most 100 steps. Returns null if the chain ends in null or in another
     * type, or if the limit is reached.
     */
    @Nullable
    private Entity getHeadEntity() {
        int maxDepth = 100;
        int depth = 0;
        Entity current = this;
        while (current != null && depth < maxDepth) {
            if (current instanceof BloodMoonWormEntity) return current;
            if (current instanceof BloodMoonWormPartEntity) {
                current = ((BloodMoonWormPartEntity) current).getParent();
                depth++;
            } else {
                break;
            }
        }

        return null;
    }

    /**
     * Grows the box by 0.2 on x and z. Every nearby entity except the parent and other segments
     * that passes m_6094_ gets m_7334_ called with the parent, not with this segment.
     */
    @Override
    protected void m_6138_() {
        List<Entity> entities = this.m_9236_().m_45933_(this, this.m_20191_().m_82363_(0.2F, 0.0D, 0.2F));
        Entity parent = this.getParent();
        if (parent != null) {
            entities.stream()
                    .filter((entity) -> {
                        return !entity.m_7306_(parent) && !(entity instanceof BloodMoonWormPartEntity) && entity.m_6094_();
                    })
                    .forEach((entity) -> {
                        entity.m_7334_(parent);
                    });
        }
    }

    /**
     * Equipment stubs: no items are listed, every slot reports ItemStack.f_41583_, and setting a
     * slot is ignored.
     */
    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slotIn) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slotIn, ItemStack stack) {}

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /**
     * Builds the spawn packet with Forge's NetworkHooks.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Marks the child before the superclass runs, so on its next update the child takes the
     * head-building path. Removal with KILLED follows on the server.
     */
    @Override
    public void m_6667_(DamageSource source) {
        this.setAttacking(false);
        this.setAttackCooldown(0);
        if (!this.m_9236_().f_46443_) {
            Entity child = this.getChild();
            if (child instanceof BloodMoonWormPartEntity) {
                ((BloodMoonWormPartEntity) child).setParentDiedMarker(true);
            }
        }
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_) {
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    /**
     * Always returns false, whatever the distance.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Both fire-time setters pass 0 on, whatever they are given. m_20095_ also resets the value to
     * 0 after its superclass call.
     */
    @Override
    public void m_20254_(int seconds) {
        this.m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        // 防止火焰伤害
        super.m_7311_(0);
    }

    /**
     * Fixed return values: false here, false for m_6051_ and 0 for m_20094_.
     */
    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        this.m_7311_(0);
    }

    @Override
    public int m_20094_() {
        return 0;
    }
}
