/*
 * Runs a GeckoLib-animated TamableAnimal that serves whoever setSummoner names, moving through
 * three synced states: stealth, where it ignores all damage and its melee goal refuses to start;
 * activating, where it stands still; and normal, where it takes its summoner's target and fights.
 * On the server, m_8119_ drives the state machine from the level's m_46467_() clock and keeps the
 * entity near the summoner by pathing or teleporting. It also calls m_146870_ when no living owner
 * or summoner remains. An attack starts in GrassMeleeAttackGoal.m_6739_ by setting the synced
 * swing flag; m_8119_ then counts the swing, deals damage at count 20 through deliverAttack and
 * ends the swing after count 35. The animation predicates read the same synced data, and
 * m_7380_/m_7378_ save it along with the summoner's UUID.
 */
package com.norlatix.lwwwwmod.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GrassEntity extends TamableAnimal implements GeoEntity {
    /**
     * One cache per instance; getAnimatableInstanceCache hands it to GeckoLib, and
     * resetAttackAnimation searches it for this entity's controllers.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The looping clips are chosen by predicate from the state and whether the entity is moving;
     * activate_1 and attack_1 are set with thenPlay rather than thenLoop, and attack_1 is driven
     * by attackPredicate.
     */
    private static final RawAnimation ANIMATION_HIDE = RawAnimation.begin().thenLoop("hide");
    private static final RawAnimation ANIMATION_HIDE_MOVE = RawAnimation.begin().thenLoop("hide_move");
    private static final RawAnimation ANIMATION_ACTIVATE = RawAnimation.begin().thenPlay("activate_1");
    private static final RawAnimation ANIMATION_IDLE = RawAnimation.begin().thenLoop("dive_1");
    private static final RawAnimation ANIMATION_MOVE = RawAnimation.begin().thenLoop("move_1");
    private static final RawAnimation ANIMATION_ATTACK = RawAnimation.begin().thenPlay("attack_1");

    /**
     * Synced keys registered against GrassEntity. Every getter in this class reads these keys
     * rather than the plain fields, so the animation predicates and the attack-timer block in
     * m_8119_ work from the same values.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_ACTIVATING = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SWINGING = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ATTACK_DELIVERED = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_COOLDOWN = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_ENHANCED = SynchedEntityData.m_135353_(GrassEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Values stored in DATA_STATE. m_7378_ restores whatever int was saved, but m_8119_ and
     * predicate act only on these three; any other value makes predicate return STOP.
     */
    private static final int STATE_STEALTH = 0;
    private static final int STATE_ACTIVATING = 1;
    public static final int STATE_NORMAL = 2;

    /**
     * Compared against differences in m_46467_(). An uninterrupted run stays 300 in stealth and
     * then 50 in activating, so STATE_NORMAL begins 350 after setSummoner.
     */
    private static final long STEALTH_DURATION = 300L;
    private static final long ACTIVATION_DURATION = 50L;

    /**
     * The swing counter starts at 0 and rises by one per m_8119_ call. Damage is dealt once it
     * reaches 20, and the swing ends when it exceeds 35, which is on the 36th count.
     */
    private static final int ATTACK_DAMAGE_FRAME = 20;
    /**
     * In stealth with a non-player summoner, darkness is applied once every 40 increments of
     * darknessTimer.
     */
    private static final int DARKNESS_INTERVAL = 40;
    private static final int ATTACK_ANIMATION_DURATION = 35;

    /**
     * These are squared distances: 256 = 16², 64 = 8² and 1024 = 32². They are compared directly
     * with m_20280_ results.
     */
    private static final double TELEPORT_DISTANCE_SQR = 256.0;
    private static final double FOLLOW_DISTANCE_SQR = 64.0;
    private static final double STEALTH_TELEPORT_DISTANCE_SQR = 1024.0;

    /**
     * These plain copies are written by the setters alongside the synced keys. deliverAttack tests
     * and sets attackDelivered directly, and setAttackDelivered(false) at the start of each swing
     * clears it again.
     */
    private boolean attackDelivered = false;
    private int attackTimer = 0;
    private int attackCooldown = 0;

    /**
     * summoner can be null after loading until m_8119_ resolves summonerUUID, which only m_7378_
     * assigns.
     */
    private LivingEntity summoner;
    private UUID summonerUUID;
    /**
     * Set by setState and overwritten from the save in m_7378_.
     */
    private long stateStartTime = 0;
    private int darknessTimer = 0;
    /**
     * Selects the follow and target branches in m_8119_, and decides in m_8099_ whether the
     * owner-based target goals are added.
     */
    private boolean isNonPlayerSummoner = false;

    public GrassEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        // The entity starts untamed; setSummoner switches this on only for a Player summoner.
        this.m_7105_(false);
    }

    @Override
    protected void m_8097_() {
        // Default synced values: stealth, not enhanced, not swinging, and all counters zero.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, STATE_STEALTH);
        this.f_19804_.m_135372_(DATA_ACTIVATING, false);
        this.f_19804_.m_135372_(DATA_SWINGING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_DELIVERED, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_COOLDOWN, 0);
        this.f_19804_.m_135372_(DATA_ENHANCED, false);
    }

    public boolean isEnhanced() {
        return this.f_19804_.m_135370_(DATA_ENHANCED);
    }

    private void setEnhanced(boolean enhanced) {
        this.f_19804_.m_135381_(DATA_ENHANCED, enhanced);
    }

    /**
     * The swing flag is also mirrored into f_20911_, so that field follows the synced value.
     */
    private void setSwinging(boolean swinging) {
        this.f_19804_.m_135381_(DATA_SWINGING, swinging);
        this.f_20911_ = swinging;
    }

    private boolean getSwinging() {
        return this.f_19804_.m_135370_(DATA_SWINGING);
    }

    private void setAttackDelivered(boolean delivered) {
        this.f_19804_.m_135381_(DATA_ATTACK_DELIVERED, delivered);
        this.attackDelivered = delivered;
    }

    private boolean getAttackDelivered() {
        return this.f_19804_.m_135370_(DATA_ATTACK_DELIVERED);
    }

    private void setAttackTimer(int timer) {
        this.f_19804_.m_135381_(DATA_ATTACK_TIMER, timer);
        this.attackTimer = timer;
    }

    private int getAttackTimer() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TIMER);
    }

    private void setAttackCooldown(int cooldown) {
        this.f_19804_.m_135381_(DATA_ATTACK_COOLDOWN, cooldown);
        this.attackCooldown = cooldown;
    }

    private int getAttackCooldown() {
        return this.f_19804_.m_135370_(DATA_ATTACK_COOLDOWN);
    }

    /**
     * A Player summoner also becomes the tamed owner through m_21816_ with its UUID; any other
     * LivingEntity is kept only in the summoner field and flagged as non-player. Each call
     * restarts stealth via setState and clears the plain attack fields, the darkness counter and
     * the enhanced flag. The synced swing keys are left as they were.
     */
    public void setSummoner(LivingEntity summoner) {
        this.summoner = summoner;
        if (summoner instanceof Player) {
            this.m_7105_(true);
            this.m_21816_(summoner.m_20148_());
            this.isNonPlayerSummoner = false;
        } else {
            this.m_7105_(false);
            this.isNonPlayerSummoner = true;
        }
        this.setState(STATE_STEALTH);
        this.attackDelivered = false;
        this.attackTimer = 0;
        this.attackCooldown = 0;
        this.darknessTimer = 0;
        this.setEnhanced(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from TamableAnimal.m_21552_() and sets four attributes to 50.0, 0.2, 0.0 and
        // 40.0.
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22279_, 0.2)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    protected void m_8099_() {
        // Movement goals registered with priorities 1 to 7. The custom melee goal sits at 3, ahead
        // of owner following at 4.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SitWhenOrderedToGoal(this));
        this.f_21345_.m_25352_(3, new GrassMeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(4, new FollowOwnerGoal(this, 1.0D, 10.0F, 2.0F, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // isNonPlayerSummoner is read only at the time m_8099_ runs. Changing it later does not
        // add or remove these two target goals.
        if (!isNonPlayerSummoner) {
            this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
            this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().m_5776_()) {
            // After loading, the summoner is looked up by UUID on every server update until a
            // LivingEntity is found.
            if (this.summoner == null && this.summonerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
                Entity entity = serverLevel.m_8791_(this.summonerUUID);
                if (entity instanceof LivingEntity) {
                    this.summoner = (LivingEntity) entity;
                }
            }
            // The two flags together decide survival. For example, a player owner who is no longer
            // m_6084_ and has no separate summoner leads to m_146870_.
            boolean hasPlayerOwner = this.m_269323_() != null && this.m_269323_().m_6084_();
            boolean hasNonPlayerSummoner = this.summoner != null && this.summoner.m_6084_();

            // With neither a living m_269323_() nor a living summoner, the entity calls
            // m_146870_() and skips the rest. A non-player summoner not found by UUID leads
            // here.
            if (!hasPlayerOwner && !hasNonPlayerSummoner) {
                this.m_146870_();
                return;
            }
        }

        // This runs on both sides. When the owner is a Player but the summoner field is empty, the
        // owner is adopted as the summoner and the entity is treated as player-summoned.
        if (this.summoner == null && this.m_269323_() instanceof Player) {
            this.summoner = this.m_269323_();
            this.isNonPlayerSummoner = false;
        }

        // Without a summoner, nothing below runs, including the attack counter block.
        if (this.summoner == null) return;

        long currentTime = this.m_9236_().m_46467_();
        // Time since the last setState. setState is stamped with the same clock, so this starts at
        // 0 on each transition.
        long timeInState = currentTime - stateStartTime;

        if (!this.m_9236_().m_5776_()) {
            switch (this.getState()) {
                case STATE_STEALTH:
                    // Darkness is applied only for non-player summoners. The stealth teleport
                    // check below applies to both kinds.
                    if (isNonPlayerSummoner) {
                        this.darknessTimer++;
                        if (this.darknessTimer >= DARKNESS_INTERVAL) {
                            applyDarknessToNearbyMobs();
                            this.darknessTimer = 0;
                        }
                    }
                    handleStealthTeleport();
                    if (timeInState >= STEALTH_DURATION) {
                        this.setState(STATE_ACTIVATING);
                    }
                    break;
                case STATE_ACTIVATING:
                    // Navigation is stopped and horizontal motion is zeroed on every update while
                    // activating, keeping the f_82480_ component of m_20184_(), so the entity
                    // holds still even if something pushes it.
                    this.m_21573_().m_26573_();
                    this.m_20334_(0, this.m_20184_().f_82480_, 0);
                    if (timeInState >= ACTIVATION_DURATION) {
                        this.setState(STATE_NORMAL);
                    }
                    break;
                case STATE_NORMAL:
                    // A target that is no longer m_6084_ is dropped before the summoner-specific
                    // logic picks a new one.
                    if (this.m_5448_() != null && !this.m_5448_().m_6084_()) {
                        this.m_6710_(null);
                    }

                    // Following runs first so that a teleport happens before the non-player target
                    // logic reads positions.
                    if (isNonPlayerSummoner) {
                        handleNonPlayerSummonerFollow();
                    }

                    if (isNonPlayerSummoner) {
                        handleNonPlayerSummonerLogic();
                    } else {
                        handlePlayerSummonerLogic();
                    }
                    break;
            }
        }

        // This block runs on both sides from synced values. deliverAttack does nothing on the
        // client, and resetAttackAnimation is called only there.
        if (this.getState() == STATE_NORMAL) {
            if (this.getAttackCooldown() > 0) {
                // The cooldown set to 20 in m_6739_ counts down one per update while the entity is
                // in the normal state.
                this.setAttackCooldown(this.getAttackCooldown() - 1);
            }

            if (this.getSwinging()) {
                this.setAttackTimer(this.getAttackTimer() + 1);

                // At count 20, deliverAttack runs; its own check on the plain attackDelivered
                // field keeps it to one hit per swing.
                if (this.getAttackTimer() >= ATTACK_DAMAGE_FRAME && !this.getAttackDelivered()) {
                    deliverAttack();
                }

                // The swing ends after count 35, and all three synced attack values return to
                // their idle values.
                if (this.getAttackTimer() > ATTACK_ANIMATION_DURATION) {
                    this.setSwinging(false);
                    this.setAttackTimer(0);
                    this.setAttackDelivered(false);
                    if (this.m_9236_().m_5776_()) {
                        resetAttackAnimation();
                    }
                }
            } else {
                // When not swinging, leftover counter or delivered values are cleared. Each setter
                // runs only when its value differs, which avoids rewriting the synced data every
                // update.
                if (this.getAttackTimer() != 0) {
                    this.setAttackTimer(0);
                }
                if (this.getAttackDelivered()) {
                    this.setAttackDelivered(false);
                }
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // This damage type is refused in every state, before the state checks.
        if (source.m_276093_(DamageTypes.f_268671_)) {
            return false;
        }

        // Stealth refuses all damage. Activating falls through to super, so it is the only window
        // besides normal in which the entity can be hurt.
        if (this.getState() == STATE_STEALTH) {
            return false;
        } else if (this.getState() == STATE_NORMAL) {
            // In normal state, hits whose m_7639_() is the summoner or owner are refused, and so
            // are four more damage types.
            if (source.m_7639_() != null && (source.m_7639_() == this.summoner || source.m_7639_() == this.m_269323_())) {
                return false;
            }
            if (source.m_276093_(DamageTypes.f_268515_) ||
                    source.m_276093_(DamageTypes.f_268530_) ||
                    source.m_276093_(DamageTypes.f_268493_) ||
                    source.m_276093_(DamageTypes.f_268482_)) {
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Returns true only when the server side actually turned the entity into its enhanced form; on
     * the client, or when canBeEnhanced fails, nothing changes.
     */
    public boolean onResinHit() {
        if (!this.m_9236_().m_5776_() && canBeEnhanced()) {
            transformToEnhanced();
            return true;
        }
        return false;
    }

    /**
     * Skips the canBeEnhanced check, so a direct call can enhance in any state. It sets the
     * enhanced flag, calls m_21153_ with m_21233_(), and spawns particles.
     */
    public void transformToEnhanced() {
        if (!this.m_9236_().m_5776_()) {
            this.setEnhanced(true);
            this.m_21153_(this.m_21233_());

            // This cast relies on the m_5776_() check above being false.
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            // 20 particles are spawned with x and z offsets scaled by 2.0 around the entity and y
            // offsets scaled by 1.5 above it.
            for (int i = 0; i < 20; i++) {
                double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double y = this.m_20186_() + this.f_19796_.m_188500_() * 1.5;
                double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2.0;
                serverLevel.m_8767_(ParticleTypes.f_123767_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.1D);
            }
        }
    }

    public boolean canBeEnhanced() {
        // All four conditions are needed: normal state, not yet enhanced, m_6084_, and a known
        // summoner.
        return this.getState() == STATE_NORMAL && !this.isEnhanced() && this.m_6084_() && this.summoner != null;
    }

    private void deliverAttack() {
        // Damage is dealt only on the server and only while the plain attackDelivered flag is
        // clear.
        if (!this.attackDelivered && !this.m_9236_().m_5776_()) {
            LivingEntity target = this.m_5448_();
            // The target must be within 3 blocks, since 9.0 = 3², at the moment of the damage
            // count, not at the start of the swing.
            if (target != null && this.m_20280_(target) < 9.0D) {
                if (target == this.summoner || target == this.m_269323_()) {
                    return;
                }
                // Damage is 3 plus a share of the target's m_21223_(): 5%, or 10% when enhanced.
                // For a target at 40, a normal hit deals 3 + 2 = 5 and an enhanced hit deals 3 + 4
                // = 7.
                float baseDamage = 3.0F;
                float extraDamagePercentage = this.isEnhanced() ? 0.10F : 0.05F;
                float extraDamage = target.m_21223_() * extraDamagePercentage;
                float totalDamage = baseDamage + extraDamage;

                target.m_6469_(this.m_269291_().m_269333_(this), totalDamage);
                applyPoisonEffect(target);
                if (this.isEnhanced()) {
                    applySlownessEffect(target);
                }
            }
            // The flag is set even when there was no target or it was out of range, so a missed
            // swing does not retry before the swing resets.
            this.attackDelivered = true;
        }
    }

    /**
     * A first application lasts 40. A refresh adds 40 to the remaining duration, capped at 200, so
     * 180 remaining becomes 200.
     */
    private void applySlownessEffect(LivingEntity target) {
        if (target == this.summoner || target == this.m_269323_()) {
            return;
        }

        MobEffectInstance currentSlowness = target.m_21124_(MobEffects.f_19597_);
        int newDuration = 40;

        if (currentSlowness != null) {
            newDuration = Math.min(currentSlowness.m_19557_() + 40, 200);
        }

        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, newDuration, 0, false, false, true));
    }

    /**
     * A first application lasts only 20, but a refresh adds 40 to what remains, capped at 200. For
     * example, a second hit with 10 left gives 50.
     */
    private void applyPoisonEffect(LivingEntity target) {
        if (target == this.summoner || target == this.m_269323_()) {
            return;
        }

        MobEffectInstance currentPoison = target.m_21124_(MobEffects.f_19614_);
        int newDuration = 20;

        if (currentPoison != null) {
            newDuration = Math.min(currentPoison.m_19557_() + 40, 200);
        }

        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, newDuration, 0, false, false, true));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Returns false for every target; in this class, damage is dealt only by deliverAttack.
        return false;
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target == this.summoner || target == this.m_269323_()) {
            return false;
        }
        return this.getState() == STATE_NORMAL && super.m_6779_(target);
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // Returns null, so no offspring is produced.
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Both controllers use a transition length of 5. The name AttackController must match the
        // string resetAttackAnimation searches for.
        controllers.add(new AnimationController<>(this, "MainController", 5, this::predicate));
        controllers.add(new AnimationController<>(this, "AttackController", 5, this::attackPredicate));
    }

    private software.bernie.geckolib.core.object.PlayState predicate(
            AnimationState<GrassEntity> event) {

        // The state comes from DATA_STATE, so this works on the client without reading the
        // server-only plain fields.
        int state = this.getState();

        if (state == STATE_ACTIVATING) {
            event.getController().setAnimation(ANIMATION_ACTIVATE);
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }

        if (state == STATE_STEALTH) {
            if (event.isMoving()) {
                event.getController().setAnimation(ANIMATION_HIDE_MOVE);
            } else {
                event.getController().setAnimation(ANIMATION_HIDE);
            }
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }

        if (state == STATE_NORMAL) {
            if (event.isMoving()) {
                event.getController().setAnimation(ANIMATION_MOVE);
            } else {
                event.getController().setAnimation(ANIMATION_IDLE);
            }
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }

        // Reached only for a state value outside the three constants, such as one restored from a
        // save.
        return software.bernie.geckolib.core.object.PlayState.STOP;
    }

    private PlayState attackPredicate(AnimationState<GrassEntity> event) {
        // The 35 here matches ATTACK_ANIMATION_DURATION, so the clip is requested for exactly the
        // counts m_8119_ treats as one swing.
        if (this.getSwinging() && this.getState() == STATE_NORMAL && this.getAttackTimer() <= 35) {
            event.getController().setAnimation(ANIMATION_ATTACK);
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }

        // Resetting whenever no swing is active makes the next swing start attack_1 from its
        // beginning.
        event.getController().forceAnimationReset();
        return software.bernie.geckolib.core.object.PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public boolean m_6898_(ItemStack itemStack) {
        // Returns false for every stack.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Plain-field values such as stateStartTime and darknessTimer are written together with
        // the synced ones, so a reload resumes mid-state rather than restarting.
        super.m_7380_(tag);
        tag.m_128405_("State", this.getState());
        tag.m_128356_("StateStartTime", this.stateStartTime);
        tag.m_128379_("IsNonPlayerSummoner", this.isNonPlayerSummoner);
        tag.m_128405_("DarknessTimer", this.darknessTimer);
        tag.m_128379_("Swinging", this.getSwinging());
        tag.m_128379_("AttackDelivered", this.getAttackDelivered());
        tag.m_128405_("AttackTimer", this.getAttackTimer());
        tag.m_128405_("AttackCooldown", this.getAttackCooldown());
        tag.m_128379_("Enhanced", this.isEnhanced());
        // The UUID is stored only when a summoner is known. A player-owned entity still has its
        // owner saved by super.
        if (this.summoner != null) {
            tag.m_128362_("Summoner", this.summoner.m_20148_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // setState stamps the current time, so the saved StateStartTime must be restored after it,
        // as the next line does, or the state's time would restart from the load.
        this.setState(tag.m_128451_("State"));
        this.stateStartTime = tag.m_128454_("StateStartTime");
        this.isNonPlayerSummoner = tag.m_128471_("IsNonPlayerSummoner");
        this.darknessTimer = tag.m_128451_("DarknessTimer");
        // Going through the setters refills both the synced keys and the plain copies.
        this.setSwinging(tag.m_128471_("Swinging"));
        this.setAttackDelivered(tag.m_128471_("AttackDelivered"));
        this.setAttackTimer(tag.m_128451_("AttackTimer"));
        this.setAttackCooldown(tag.m_128451_("AttackCooldown"));
        this.setEnhanced(tag.m_128471_("Enhanced"));
        // On a ServerLevel, the UUID is kept even when the entity cannot be found yet, so m_8119_
        // can keep retrying the lookup.
        if (tag.m_128403_("Summoner") && this.m_9236_() instanceof ServerLevel) {
            this.summonerUUID = tag.m_128342_("Summoner");
            Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(tag.m_128342_("Summoner"));
            if (entity instanceof LivingEntity) {
                this.summoner = (LivingEntity) entity;
            }
        }
    }

    public LivingEntity getSummoner() {
        return summoner;
    }

    private void setState(int newState) {
        // Every state change records the current m_46467_() value, and timeInState in m_8119_ is
        // measured from it.
        this.f_19804_.m_135381_(DATA_STATE, newState);
        this.stateStartTime = this.m_9236_().m_46467_();
        // DATA_ACTIVATING always mirrors whether the new state is STATE_ACTIVATING.
        this.f_19804_.m_135381_(DATA_ACTIVATING, newState == STATE_ACTIVATING);

        // Entering activating stops navigation and zeroes horizontal motion at once. Entering
        // normal only stops navigation, so goals can plan fresh paths.
        if (newState == STATE_ACTIVATING) {
            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
        } else if (newState == STATE_NORMAL) {
            this.m_21573_().m_26573_();
        }
    }

    public int getState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private boolean isActivating() {
        return this.f_19804_.m_135370_(DATA_ACTIVATING);
    }

    private void resetAttackAnimation() {
        // Finds the manager for m_19879_() in this entity's cache and resets only the controller
        // named AttackController, leaving the main controller's clip untouched.
        if (getAnimatableInstanceCache().getManagerForId(this.m_19879_()) != null) {
            var manager = getAnimatableInstanceCache().getManagerForId(this.m_19879_());
            if (manager != null) {
                for (var controller : manager.getAnimationControllers().values()) {
                    if ("AttackController".equals(controller.getName())) {
                        controller.forceAnimationReset();
                        break;
                    }
                }
            }
        }
    }

    private void applyDarknessToNearbyMobs() {
        // Both the client and player-summoned cases return early, so this only affects entities
        // with a non-player summoner on the server.
        if (this.m_9236_().m_5776_()) {
            return;
        }

        if (!isNonPlayerSummoner) {
            return;
        }

        // The area is this entity's bounding box passed through m_82400_(8.0).
        List<LivingEntity> nearbyEntities = this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(8.0D));

        // The entity itself, its summoner and every GrassEntity are skipped, and so are players
        // for whom m_7500_ or m_5833_ holds. All other living entities in range are darkened.
        for (LivingEntity entity : nearbyEntities) {
            if (entity == this) {
                continue;
            }

            if (entity == this.summoner) {
                continue;
            }

            if (entity instanceof GrassEntity) {
                continue;
            }

            if (entity instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }

            // A first application lasts 60. A refresh adds 40 to the remaining duration, capped at
            // 200, so 50 remaining becomes 90.
            MobEffectInstance currentDarkness = entity.m_21124_(MobEffects.f_216964_);
            int newDuration = 60;

            if (currentDarkness != null) {
                newDuration = Math.min(currentDarkness.m_19557_() + 40, 200);
            }

            entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, newDuration, 0, false, false, true));
        }
    }

    private void handleStealthTeleport() {
        // During stealth, both kinds of summoner use the 1024 threshold, which is 32 blocks. The
        // tighter 256 check in handleNonPlayerSummonerFollow applies only in the normal state.
        if (this.m_9236_().m_5776_() || this.summoner == null) {
            return;
        }

        double distanceToSummonerSqr = this.m_20280_(this.summoner);
        if (distanceToSummonerSqr > STEALTH_TELEPORT_DISTANCE_SQR) {
            teleportToSummoner();
        }
    }

    private void handleNonPlayerSummonerLogic() {
        LivingEntity summonerTarget = null;
        // Only a Mob summoner can supply a target. With any other LivingEntity, summonerTarget
        // stays null and the entity's target is cleared on every update.
        if (summoner instanceof Mob) {
            summonerTarget = ((Mob) summoner).m_5448_();
        }

        if (summonerTarget != null && summonerTarget.m_6084_()) {
            // On a new target, any swing in progress is abandoned and the cooldown is cleared, so
            // the first hit on the new target is not delayed.
            if (this.m_5448_() != summonerTarget) {
                this.m_6710_(summonerTarget);
                this.setSwinging(false);
                this.setAttackTimer(0);
                this.setAttackDelivered(false);
                this.setAttackCooldown(0);
            }

            // A new path is requested only when m_26571_() holds, so a path already in progress is
            // not replaced on every update.
            if (this.m_21573_().m_26571_()) {
                this.m_21573_().m_5624_(summonerTarget, 1.0);
            }
        } else {
            this.m_6710_(null);
        }
    }

    private void handlePlayerSummonerLogic() {
        LivingEntity master = this.m_269323_();
        if (master instanceof Player) {
            // An owner more than 32 blocks away causes the target to be dropped and a teleport.
            // The update ends there, so targeting and following wait until the next one.
            double distanceToMaster = this.m_20280_(master);
            if (distanceToMaster > STEALTH_TELEPORT_DISTANCE_SQR) {
                this.m_6710_(null);
                teleportToSummoner();
                return;
            }

            LivingEntity masterCurrentTarget = master.m_21214_();
            if (masterCurrentTarget != null && masterCurrentTarget.m_6084_()) {
                // This distance is measured from the owner's m_21214_() entity to the owner, not
                // to this entity.
                double distanceSqr = masterCurrentTarget.m_20280_(master);
                if (distanceSqr <= STEALTH_TELEPORT_DISTANCE_SQR) {
                    LivingEntity currentTarget = this.m_5448_();
                    if (currentTarget == null || !currentTarget.equals(masterCurrentTarget)) {
                        this.m_6710_(masterCurrentTarget);

                        this.setSwinging(false);
                        this.setAttackTimer(0);
                        this.setAttackDelivered(false);
                        this.setAttackCooldown(0);

                        // Any running GrassMeleeAttackGoal gets m_8041_, so the melee goal
                        // restarts its chase against the new target.
                        if (this.f_21345_.m_25386_()
                                .anyMatch(goal -> goal.m_26015_() instanceof GrassMeleeAttackGoal)) {
                            this.f_21345_.m_25386_()
                                    .filter(goal -> goal.m_26015_() instanceof GrassMeleeAttackGoal)
                                    .forEach(goal -> goal.m_26015_().m_8041_());
                        }
                    }
                } else {
                    // A target that has moved beyond 32 blocks from the owner is dropped, but only
                    // if it is still the owner's m_21214_() entity.
                    if (this.m_5448_() != null && this.m_5448_().equals(masterCurrentTarget)) {
                        this.m_6710_(null);
                    }
                }
            }

            // With no target, the entity paths toward the owner once it is more than 16 blocks
            // away and stops its navigation once within 16.
            if (this.m_5448_() == null) {
                double distanceToMasterForMovement = this.m_20280_(master);
                if (distanceToMasterForMovement > TELEPORT_DISTANCE_SQR) {
                    if (!master.m_20096_() && distanceToMasterForMovement > STEALTH_TELEPORT_DISTANCE_SQR) {
                        teleportToSummoner();
                    } else if (this.m_21573_().m_26571_()) {
                        this.m_21573_().m_5624_(master, 1.0);
                    }
                } else {
                    this.m_21573_().m_26573_();
                }
            }
        }
    }

    private void handleNonPlayerSummonerFollow() {
        if (this.m_9236_().m_5776_() || this.summoner == null) {
            return;
        }

        // Beyond 16 blocks it teleports. Between 8 and 16 with no target, it paths toward the
        // summoner. Within 8 with no target, it stops. While it has a target, only the teleport
        // rule applies.
        double distanceToSummonerSqr = this.m_20280_(this.summoner);
        if (distanceToSummonerSqr > TELEPORT_DISTANCE_SQR) {
            teleportToSummoner();
        } else if (this.m_5448_() == null && distanceToSummonerSqr > FOLLOW_DISTANCE_SQR) {
            if (this.m_21573_().m_26571_()) {
                this.m_21573_().m_5624_(this.summoner, 1.0);
            }
        } else if (this.m_5448_() == null && distanceToSummonerSqr <= FOLLOW_DISTANCE_SQR) {
            this.m_21573_().m_26573_();
        }
    }

    private void teleportToSummoner() {
        if (this.m_9236_().m_5776_() || this.summoner == null) {
            return;
        }

        // Defaults that the search below replaces; the spread factor is 6.0 around the summoner.
        double x = this.summoner.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 6.0;
        double y = this.summoner.m_20186_();
        double z = this.summoner.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 6.0;

        boolean foundPosition = false;
        int maxAttempts = 10;

        // Up to 10 random columns are tried. Each gets a ground height from findSafeGroundLevel,
        // and the first whose shifted box passes isSafeTeleportPosition is used.
        for (int i = 0; i < maxAttempts; i++) {
            double tryX = this.summoner.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 6.0;
            double tryZ = this.summoner.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 6.0;

            double tryY = findSafeGroundLevel(tryX, tryZ, this.summoner);

            if (isSafeTeleportPosition(tryX, tryY, tryZ)) {
                x = tryX;
                y = tryY;
                z = tryZ;
                foundPosition = true;
                break;
            }
        }

        // If every attempt fails, the entity lands at the summoner's own y with the spread
        // narrowed to a factor of 2.0.
        if (!foundPosition) {
            x = this.summoner.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2.0;
            y = this.summoner.m_20186_();
            z = this.summoner.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2.0;

            // Avoid landing directly inside the summoner
            if (Math.abs(x - this.summoner.m_20185_()) < 0.5 && Math.abs(z - this.summoner.m_20189_()) < 0.5) {
                x += (this.f_19796_.m_188500_() - 0.5) * 2.0;
                z += (this.f_19796_.m_188500_() - 0.5) * 2.0;
            }
        }

        // Navigation is stopped after the move so a path planned from the old position is not
        // followed.
        this.m_6021_(x, y, z);
        this.m_21573_().m_26573_();
    }

    private double findSafeGroundLevel(double x, double z, LivingEntity summoner) {
        // Only the y search varies here; x and z stay fixed for the whole call.
        int startY = (int) Math.floor(summoner.m_20186_());

        // Checks alternately down and up from the summoner's floored y, up to 19 blocks each
        // way, with the first pass checking startY twice. From 64 the order is 64, 64, 63, 65, 62,
        // 66 and so on. The result is one above the first match, or the summoner's own y if none
        // matches.
        for (int i = 0; i < 20; i++) {
            int checkY = startY - i;
            if (isSafePosition(x, checkY, z)) {
                return checkY + 1.0;
            }

            checkY = startY + i;
            if (isSafePosition(x, checkY, z)) {
                return checkY + 1.0;
            }
        }

        return summoner.m_20186_();
    }

    private boolean isSafePosition(double x, int y, double z) {
        // Math.floor rounds down, so x = -0.5 falls in column -1.
        BlockPos pos = new BlockPos((int)Math.floor(x), y, (int)Math.floor(z));
        BlockPos belowPos = pos.m_7495_();

        return this.m_9236_().m_46859_(pos) &&
                !this.m_9236_().m_46859_(belowPos) &&
                this.m_9236_().m_8055_(belowPos).m_280296_();
    }

    private boolean isSafeTeleportPosition(double x, double y, double z) {
        // The box is shifted by the offset from the current position to the candidate point,
        // so the test uses the candidate spot, not the current one.
        boolean notInsideSolid = this.m_9236_().m_45756_(this,
                this.m_20191_().m_82386_(
                        x - this.m_20185_(),
                        y - this.m_20186_(),
                        z - this.m_20189_()
                )
        );

        // The result depends only on this m_45756_ test of the shifted box; findSafeGroundLevel
        // has already chosen the height.
        return notInsideSolid;
    }

    /**
     * The melee goal gated by the entity's state and summoner. It starts swings by setting synced
     * data instead of dealing damage itself, leaving the damage to m_8119_ and deliverAttack.
     */
    static class GrassMeleeAttackGoal extends MeleeAttackGoal {
        private final GrassEntity grassEntity;

        public GrassMeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.grassEntity = (GrassEntity) mob;
        }

        @Override
        public boolean m_8036_() {
            // Refuses outside STATE_NORMAL and when the target is the summoner or owner. With a
            // non-player summoner, any m_6084_ target is enough. Under a Player owner, a target
            // more than 32 blocks from the owner is refused before super decides.
            if (grassEntity.getState() != STATE_NORMAL) return false;
            LivingEntity target = grassEntity.m_5448_();
            if (target == grassEntity.summoner || target == grassEntity.m_269323_()) {
                return false;
            }

            if (grassEntity.isNonPlayerSummoner) {
                return target != null && target.m_6084_();
            }

            LivingEntity master = grassEntity.m_269323_();
            if (master instanceof Player && target != null) {
                double distanceSqr = target.m_20280_(master);
                if (distanceSqr > STEALTH_TELEPORT_DISTANCE_SQR) {
                    return false;
                }
            }

            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (grassEntity.getState() != STATE_NORMAL) return false;
            LivingEntity target = grassEntity.m_5448_();
            if (target == grassEntity.summoner || target == grassEntity.m_269323_()) {
                return false;
            }

            if (grassEntity.isNonPlayerSummoner) {
                return target != null && target.m_6084_();
            }

            LivingEntity master = grassEntity.m_269323_();
            if (master instanceof Player && target != null) {
                double distanceSqr = target.m_20280_(master);
                if (distanceSqr > STEALTH_TELEPORT_DISTANCE_SQR) {
                    return false;
                }
            }

            return super.m_8045_();
        }

        @Override
        protected void m_6739_(LivingEntity target, double distance) {
            // A swing starts only within m_6639_ range, when m_25565_() is at most 0, and when no
            // swing is already running, so swings never overlap. The goal then calls m_6674_,
            // resets the swing values, calls m_25563_, and sets the synced cooldown to 20.
            if (target == grassEntity.summoner || target == grassEntity.m_269323_()) {
                return;
            }

            double attackRange = this.m_6639_(target);
            if (distance <= attackRange && this.m_25565_() <= 0 && !grassEntity.getSwinging()) {
                this.f_25540_.m_6674_(this.f_25540_.m_7655_());
                grassEntity.setSwinging(true);
                grassEntity.setAttackTimer(0);
                grassEntity.setAttackDelivered(false);
                this.m_25563_();
                grassEntity.setAttackCooldown(20);
            }
        }

        @Override
        public void m_8037_() {
            // The entity first turns toward the target through m_21563_ with limits of 30.0 and
            // 30.0, and the inherited logic runs after that.
            LivingEntity target = this.f_25540_.m_5448_();
            if (target != null) {
                this.f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
            super.m_8037_();
        }
    }
}
