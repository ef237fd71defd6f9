/*
 * Defines a GeckoLib-animated pathfinding mob that is linked to a summoner by UUID and moves
 * through a passive state machine before turning permanently hostile. Each server tick, m_8119_
 * counts down glow timers, sprays particles, then runs exactly one of transformingTick,
 * knockedTick, castingTick or normalTick, or aggressiveTick once the aggression flag is set.
 * Normal clones count their lifetime down, circle the summoner's target, and at 80 ticks left
 * start a charge that ends in explode. An explosion buffs the summoner and knocks nearby passive
 * clones, whose knock leads to transforming and then startAggressiveMode. Most state lives in
 * synched entity data, so handleAnimations on the client reads the same flags the server writes.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.IGlowColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CustomEntityClone extends PathfinderMob implements GeoEntity, IGlowColor {
    /**
     * Holds a packed 0xRRGGBB color; 0 is read everywhere as "no custom glow", so pure black
     * cannot be stored as a glow.
     */
    private static final EntityDataAccessor<Integer> GLOW_COLOR = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135028_);
    /**
     * Static, so one map is shared by every clone in the running game; entries are added by
     * explode and counted down and removed only on the server side of m_8119_.
     */
    private static final Map<UUID, Integer> glowTimers = new HashMap<>();

    /**
     * Counts down once per tick in normalTick and transformingTick, and is parked at
     * Integer.MAX_VALUE once the clone is aggressive.
     */
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_CASTING = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_DEAD = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_KNOCKED = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_TRANSFORMING = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_AGGRESSIVE = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SHOULD_MOVE = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);

    /**
     * Selects the attack animation; set by jumpAttack and cleared by aggressiveTick when
     * attackCooldown reaches 0.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(CustomEntityClone.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SKILL_ANIM = RawAnimation.begin().thenPlay("skill1");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("walk");
    /**
     * Assigned in registerControllers and null before that, which is why startCharge and
     * startTransforming check it before use.
     */
    private AnimationController<CustomEntityClone> mainController;


    /**
     * Latched by m_21561_(true); once true the aggression flag can no longer be switched off.
     */
    private boolean permanentlyAggressive = false;
    private UUID summonerUUID;
    private int explosionCount = 0;
    private int chargeDelay = 0;
    /**
     * Separate from the mob's own target; normalTick and aggressiveTick copy it from the
     * summoner's target when one exists.
     */
    private LivingEntity target;
    private int lookAtCooldown = 0;
    private boolean exploded = false;
    private int knockbackTime = 0;
    /**
     * Re-applied as velocity on every knocked tick, so the push lasts for the whole knockbackTime
     * rather than decaying.
     */
    private Vec3 knockbackVelocity;
    private boolean hasExplodedOnce = false;
    private int moveCooldown = 0;
    private double moveAngle = 0;
    private boolean initialMoveAngleSet = false;

    private int attackCooldown = 0;
    private int healTimer = 0;
    private boolean isJumping = false;
    private int jumpCooldown = 0;
    /**
     * Set to 200 by startAggressiveMode; while above 0, aggressiveTick skips healing and m_6469_
     * ignores some damage types.
     */
    private int invincibleTime = 0;


    /**
     * Lifetime is 300 plus m_188503_(41) minus 60, so 240 to 280 ticks, e.g. a roll of 25 gives
     * 265; about 60% of clones get the circling behaviour. The synched entries registered by
     * m_8097_ already exist when the body runs, so the setters are valid here.
     */
    public CustomEntityClone(EntityType<? extends PathfinderMob> type, Level world) {
        super(type, world);
        this.m_20331_(true);
        this.m_21153_(1.0F);
        int baseLifetime = 300;
        int randomOffset = this.f_19796_.m_188503_(41) - 60;
        setLifetime(baseLifetime + randomOffset);
        setShouldMove(this.f_19796_.m_188501_() < 0.6F);
        initializeAIGoals();
    }

    /**
     * Builds the hostile goals once so that addAggressiveGoals and removeAggressiveGoals can refer
     * to the same instances; none are registered yet.
     */
    private void initializeAIGoals() {
        this.meleeAttackGoal = new MeleeAttackGoal(this, 1.0, true);
        this.randomStrollGoal = new WaterAvoidingRandomStrollGoal(this, 1.0);
        this.lookAtGoal = new LookAtPlayerGoal(this, Player.class, 8.0F);
        this.randomLookGoal = new RandomLookAroundGoal(this);

        this.aggressiveGoals.add(meleeAttackGoal);
        this.aggressiveGoals.add(randomStrollGoal);
        this.aggressiveGoals.add(lookAtGoal);
        this.aggressiveGoals.add(randomLookGoal);
    }
    /**
     * Health starts at 50, which is also the cap used by aggressiveTick healing; the f_22279_
     * attribute starts at 0 and is raised to 0.5 by startAggressiveMode.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22288_, 0.5D)
                ;
    }

    @Override public float m_274421_() {
        return 1.0F;
    }
    /**
     * LIFETIME's default of 300 is overwritten by the constructor's randomised value straight
     * after.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(LIFETIME, 300);
        this.f_19804_.m_135372_(IS_CASTING, false);
        this.f_19804_.m_135372_(IS_DEAD, false);
        this.f_19804_.m_135372_(IS_KNOCKED, false);
        this.f_19804_.m_135372_(IS_TRANSFORMING, false);
        this.f_19804_.m_135372_(IS_AGGRESSIVE, false);
        this.f_19804_.m_135372_(SHOULD_MOVE, false);
        this.f_19804_.m_135372_(IS_ATTACKING, false);
        this.f_19804_.m_135372_(GLOW_COLOR, 0);
    }

    /**
     * Each component is scaled to 0..255 and masked, so inputs should lie in 0..1; e.g. (1.0, 0.5,
     * 0.0) gives 255, 127, 0 and packs to 0xFF7F00. A value of 1.2 becomes 306 and masks to 50,
     * wrapping instead of clamping.
     */
    @Override
    public void lwmod$setGlowColor(Vector3f color) {
        int r = (int)(color.x * 255) & 0xFF;
        int g = (int)(color.y * 255) & 0xFF;
        int b = (int)(color.z * 255) & 0xFF;
        int rgb = (r << 16) | (g << 8) | b;
        this.f_19804_.m_135381_(GLOW_COLOR, rgb);
        this.m_146915_(true);
    }

    @Override
    public Vector3f lwmod$getGlowColor() {
        int rgb = this.f_19804_.m_135370_(GLOW_COLOR);
        if (rgb == 0) return null;
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        return new Vector3f(r, g, b);
    }

    @Override
    public void lwmod$clearGlowColor() {
        this.f_19804_.m_135381_(GLOW_COLOR, 0);
        this.m_146915_(false);
    }

    @Override
    public boolean lwmod$hasCustomGlowColor() {
        return this.f_19804_.m_135370_(GLOW_COLOR) != 0;
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(IS_ATTACKING);
    }

    public void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(IS_ATTACKING, attacking);
    }
    private final List<Goal> aggressiveGoals = new ArrayList<>();
    private MeleeAttackGoal meleeAttackGoal;
    private WaterAvoidingRandomStrollGoal randomStrollGoal;
    private LookAtPlayerGoal lookAtGoal;
    private RandomLookAroundGoal randomLookGoal;

    /**
     * Only passive looking and one player target selector are registered at construction; the
     * hostile goals join at priority 3 through addAggressiveGoals.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    /**
     * Registers the prebuilt goals at movement priority 3, plus retaliation and a target selector
     * that admits only players for which m_7500_ and m_5833_ are both false.
     */
    private void addAggressiveGoals() {
        for (Goal goal : aggressiveGoals) {
            this.f_21345_.m_25352_(3, goal);
        }
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                e -> e instanceof Player && !((Player)e).m_7500_() && !((Player)e).m_5833_()
        ));
    }

    /**
     * Called by disappear just before the clone is removed from the world.
     */
    private void removeAggressiveGoals() {
        for (Goal goal : aggressiveGoals) {
            this.f_21345_.m_25363_(goal);
        }
        this.f_21346_.m_25363_(new HurtByTargetGoal(this));
        this.f_21346_.m_25363_(new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                e -> e instanceof Player
        ));
    }

    /**
     * Runs the shared per-tick work first, then hands off to exactly one state method, so the
     * order of the checks below sets which state wins.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // A timer of 200 set by explode clears the glow after 200 server ticks; the client never
        // touches the map.
        if (!this.m_9236_().f_46443_ && glowTimers.containsKey(this.m_20148_())) {
            int timeLeft = glowTimers.get(this.m_20148_()) - 1;
            if (timeLeft <= 0) {
                glowTimers.remove(this.m_20148_());
                this.lwmod$clearGlowColor();
            } else {
                glowTimers.put(this.m_20148_(), timeLeft);
            }
        }
        // Re-asserts the aggression flag each tick, in case a loaded or external value disagrees
        // with the latch.
        if (this.permanentlyAggressive && !this.m_5912_()) {
            this.m_21561_(true);
        }
        // Every 20 ticks, two random points within 2 blocks on each axis get a burst of dust in a
        // random color plus two other particle types.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            ServerLevel serverWorld = (ServerLevel) this.m_9236_();
            Vec3 pos = this.m_20182_();

            Random rand = new Random();
            float r = rand.nextFloat();
            float g = rand.nextFloat();
            float b = rand.nextFloat();

            DustParticleOptions particleData = new DustParticleOptions(new Vector3f(r, g, b), 1.0F);
            for (int i = 0; i < 2; i++) {
                double offsetX = (rand.nextDouble() - 0.5D) * 4.0D;
                double offsetY = (rand.nextDouble() - 0.5D) * 4.0D;
                double offsetZ = (rand.nextDouble() - 0.5D) * 4.0D;
                serverWorld.m_8767_(particleData, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, 10, 0, 0, 0, 0.2D);
                serverWorld.m_8767_(ParticleTypes.f_175827_, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, 1, 0, 2, 0, 0.5D);
                serverWorld.m_8767_(ParticleTypes.f_175830_, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, 2, 0.1D, 2, 0.1D, 0.02D);
            }
        }
        // Transforming beats knocked, knocked beats casting, and each branch returns, so a clone
        // that is both knocked and casting only runs knockedTick.
        if (!permanentlyAggressive && !m_5912_()) {
            if (this.isTransforming()) {
                transformingTick();
                return;
            }
            if (this.isKnocked()) {
                knockedTick();
                return;
            }
            if (this.isCasting()) {
                castingTick();
                return;
            }
            normalTick();
        } else {
            if (!this.m_5912_()) {
                this.m_21561_(true);
            }
            aggressiveTick();
        }
    }

    /**
     * startTransforming sets lifetime to 120; the check comes before the decrement, so lightning
     * strikes on the 111th tick and startAggressiveMode runs on the 120th.
     */
    private void transformingTick() {
        if (this.getLifetime() == 10 && !this.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            LightningBolt lightning = EntityType.f_20465_.m_20615_(serverLevel);
            if (lightning != null) {
                lightning.m_6027_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                lightning.m_20874_(true);
                serverLevel.m_7967_(lightning);
            }
        }
        if (this.getLifetime() > 0) {
            this.setLifetime(this.getLifetime() - 1);
        }
        if (this.getLifetime() <= 0) {
            startAggressiveMode();
        }
    }

    /**
     * applyKnockback sets knockbackTime to 20, so the velocity is forced for 20 ticks and
     * startTransforming runs on the 21st.
     */
    private void knockedTick() {
        if (knockbackVelocity != null) {
            this.m_20256_(knockbackVelocity);
        }
        if (knockbackTime > 0) {
            knockbackTime--;
        } else {
            startTransforming();
        }
    }

    /**
     * Homing dash: horizontal speed is twice the unit direction, and vertical is doubled only when
     * rising, so a direction (0.6, 0.8, 0) gives (1.2, 1.7, 0) and (0.6, -0.8, 0) gives (1.2,
     * -0.7, 0).
     */
    private void castingTick() {
        if (target != null && target.m_6084_()) {
            Vec3 direction = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            double verticalBoost = 0.1D;
            this.m_20256_(new Vec3(direction.f_82479_ * 2.0D, direction.f_82480_ > 0 ? direction.f_82480_ * 2.0D + verticalBoost : direction.f_82480_ + verticalBoost, direction.f_82481_ * 2.0D));

            if (lookAtCooldown <= 0) {
                lookAtPlayer(target);
                lookAtCooldown = 5;
            } else {
                lookAtCooldown--;
            }
            // m_20280_ returns a squared distance, so 16 means within 4 blocks of the target.
            if (this.m_20280_(target) < 16.0D) {
                explode();
            }
        } else if (randomChargeDirection != null) {
            this.m_20256_(randomChargeDirection);
            if (chargeDelay <= 0) {
                explode();
            } else {
                chargeDelay--;
            }
        } else {
            explode();
        }
    }

    /**
     * Passive behaviour: counts lifetime down, vanishes at 0, and follows the summoner's target.
     * The summoner is looked up by UUID only on a server level, so elsewhere it stays null and
     * only the charge check runs.
     */
    private void normalTick() {
        if (m_5912_()) return;
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            spawnParticles();
        }
        if (this.getLifetime() > 0) {
            this.setLifetime(this.getLifetime() - 1);
        }

        if (this.getLifetime() <= 0) {
            disappear();
            return;
        }
        if (this.chargeDelay > 0) {
            this.chargeDelay--;
        }

        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
        }
        if (this.moveCooldown > 0) {
            this.moveCooldown--;
        }
        Entity summoner = null;
        if (this.summonerUUID != null && this.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            summoner = serverLevel.m_8791_(this.summonerUUID);
        }

        if (summoner instanceof CustomEntity) {
            CustomEntity customEntity = (CustomEntity) summoner;
            this.target = customEntity.m_5448_();
            // moveCooldown of 5 limits circling to one velocity update every 5 ticks; the cooldown
            // resets even when there is no target to circle.
            if (this.shouldMove() && !this.isCasting() && this.moveCooldown <= 0 && !m_5912_()) {
                if (this.target != null) {
                    moveAroundTarget();
                }
                this.moveCooldown = 5;
            }
            // With a 265-tick lifetime, the charge starts after 185 ticks, when 80 remain;
            // castingTick takes over from the next tick.
            if (this.getLifetime() <= 80 && !this.isCasting() && this.chargeDelay <= 0 && !m_5912_()) {
                startCharge();
            }
        } else {
            if (this.getLifetime() <= 80 && !this.isCasting() && this.chargeDelay <= 0 && !m_5912_()) {
                startCharge();
            }
        }
    }

    /**
     * Same particle burst as in m_8119_, using a fresh java.util.Random on each call rather than
     * the entity's own random source.
     */
    private void spawnParticles() {
        ServerLevel serverWorld = (ServerLevel) this.m_9236_();
        Vec3 pos = this.m_20182_();

        Random rand = new Random();
        float r = rand.nextFloat();
        float g = rand.nextFloat();
        float b = rand.nextFloat();

        DustParticleOptions particleData = new DustParticleOptions(new org.joml.Vector3f(r, g, b), 1.0F);

        for (int i = 0; i < 2; i++) {
            double offsetX = (rand.nextDouble() - 0.5D) * 4.0D;
            double offsetY = (rand.nextDouble() - 0.5D) * 4.0D;
            double offsetZ = (rand.nextDouble() - 0.5D) * 4.0D;

            serverWorld.m_8767_(particleData, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, 10, 0, 0, 0, 0.2D);
            serverWorld.m_8767_(ParticleTypes.f_175827_, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, 1, 0, 2, 0, 0.5D);
            serverWorld.m_8767_(ParticleTypes.f_175830_, pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, 2, 0.1D, 2, 0.1D, 0.02D);
        }
    }

    /**
     * Server-only hostile loop. It first wipes every passive-state field and flag each tick, so
     * none of the passive states can resume, then handles healing, cooldowns, staying near the
     * summoner, jump attacks and turning towards the target.
     */
    private void aggressiveTick() {
        if (!this.m_9236_().f_46443_) {
            moveCooldown = 0;
            initialMoveAngleSet = false;
            moveAngle = 0;
            this.m_21561_(true);
            this.setTransforming(false);
            this.setKnocked(false);
            this.setCasting(false);
            this.setLifetime(Integer.MAX_VALUE);
            chargeDelay = 0;
            randomChargeDirection = null;
            exploded = false;
            hasExplodedOnce = false;
            knockbackTime = 0;
            knockbackVelocity = null;
            this.m_20242_(false);
            // Healing waits for invincibleTime to run out, then adds 5 health every 20 ticks up to
            // 50; starting from the 1 health set by startAggressiveMode, full health comes 200
            // ticks after invincibility ends.
            if (invincibleTime > 0) {
                invincibleTime--;
            } else {
                healTimer++;
                if (healTimer >= 20) {
                    healTimer = 0;
                    if (this.m_6084_() && this.m_21223_() > 0 && this.m_21223_() < 50.0F) {
                        float newHealth = Math.min(this.m_21223_() + 5.0F, 50.0F);
                        this.m_21153_(newHealth);
                    }
                }
            }
            if (jumpCooldown > 0) {
                jumpCooldown--;
            }
            // Reaching 0 here is the only place the attack flag and isJumping are cleared by a
            // cooldown, which ends the attack animation 10 ticks after jumpAttack.
            if (attackCooldown > 0) {
                attackCooldown--;
                if (attackCooldown <= 0) {
                    this.setAttacking(false);
                    this.isJumping = false;
                }
            }
            Entity summoner = null;
            if (summonerUUID != null && this.m_9236_() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) this.m_9236_();
                summoner = serverLevel.m_8791_(summonerUUID);
            }
            // The summoner's target takes priority; the clone's own target is used only when the
            // summoner has none or cannot be resolved.
            if (summoner instanceof CustomEntity && ((CustomEntity) summoner).m_5448_() != null) {
                CustomEntity customSummoner = (CustomEntity) summoner;
                target = customSummoner.m_5448_();
            } else {
                target = this.m_5448_();
            }
            this.m_6710_(target);
            if (summoner != null) {
                double distanceToSummoner = this.m_20280_(summoner);
                // Beyond 24 blocks (squared compare), the clone teleports to a random point 3
                // blocks from the summoner at the summoner's height, with particles and a sound.
                if (distanceToSummoner > 24.0D * 24.0D) {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                    double offsetX = Math.cos(angle) * 3.0D;
                    double offsetZ = Math.sin(angle) * 3.0D;
                    this.m_6021_(summoner.m_20185_() + offsetX, summoner.m_20186_(), summoner.m_20189_() + offsetZ);
                    for (int i = 0; i < 20; i++) {
                        double dx = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                        double dy = this.f_19796_.m_188500_() * 2.0D;
                        double dz = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                        ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 10, dx, dy, dz, 0.5D);
                    }
                    this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.0F);
                }
                // Band-keeping around the summoner: farther than 10 blocks it is pulled in at 0.5,
                // closer than 4 it is pushed out at 0.3, and otherwise there is a 2% chance per
                // tick to drift towards a random point 6 blocks away.
                if (distanceToSummoner > 10.0D * 10.0D) {
                    Vec3 moveDirection = summoner.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20256_(moveDirection.m_82490_(0.5D));
                    lookAtPlayer(summoner);
                } else if (distanceToSummoner < 4.0D * 4.0D) {
                    Vec3 moveDirection = this.m_20182_().m_82546_(summoner.m_20182_()).m_82541_();
                    this.m_20256_(moveDirection.m_82490_(0.3D));
                    lookAtPlayer(summoner);
                } else if (this.f_19796_.m_188501_() < 0.02F) {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                    double targetX = summoner.m_20185_() + Math.cos(angle) * 6.0D;
                    double targetZ = summoner.m_20189_() + Math.sin(angle) * 6.0D;
                    Vec3 moveDirection = new Vec3(targetX - this.m_20185_(), 0, targetZ - this.m_20189_()).m_82541_();
                    this.m_20256_(moveDirection.m_82490_(0.3D));
                    lookAtPlayer(summoner);
                }
                if (this.f_19797_ % 20 == 0) {
                    lookAtPlayer(summoner);
                }
            }
            if (target != null && target.m_6084_() && attackCooldown <= 0) {
                // Jump attacks need the target within 4 blocks (squared distance below 16),
                // jumpCooldown at 0 and m_20096_ true, on top of the attack cooldown checked
                // above.
                if (this.m_20280_(target) < 16.0D && jumpCooldown <= 0 && this.m_20096_()) {
                    jumpAttack();
                }
            }
            if (isAttacking() && target != null && target.m_6084_()) {
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                // atan2 gives the angle from +X in degrees and 90 is subtracted; e.g. a target
                // straight along +Z (dx 0, dz 1) gives 90 - 90 = 0.
                float yaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;
                float currentYaw = this.m_146908_();
                float newYaw = yaw;
                float yawDiff = Math.abs(newYaw - currentYaw);
                // Unwraps across the 0/360 seam before blending; current 350 and target 10 differ
                // by 340, so newYaw becomes 370 and the blend gives 350 + 20 * 0.3 = 356.
                if (yawDiff > 180.0F) {
                    if (newYaw > currentYaw) {
                        currentYaw += 360.0F;
                    } else {
                        newYaw += 360.0F;
                    }
                }
                // Moves 30% of the way each tick, then folds back into 0..360; current 10 and
                // target 350 become 370 and 350, giving 364, which folds to 4.
                float smoothYaw = currentYaw + (newYaw - currentYaw) * 0.3F;
                smoothYaw %= 360.0F;
                if (smoothYaw < 0) {
                    smoothYaw += 360.0F;
                }
                this.m_146922_(smoothYaw);
                this.f_20883_ = smoothYaw;
                this.f_20885_ = smoothYaw;
            }
        }
    }

    /**
     * Fires one lunge. jumpCooldown of 20 and attackCooldown of 10 are both counted down in
     * aggressiveTick. The direction is normalised in three dimensions, so a target well above the
     * clone shrinks the horizontal 0.8, while the vertical part is always a fixed 0.5.
     */
    private void jumpAttack() {
        if (this.m_9236_().f_46443_ || target == null) return;
        isJumping = true;
        jumpCooldown = 20;
        attackCooldown = 10;
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_146926_(0.0F);
        this.m_19915_(yaw, 0.0F);
        this.setAttacking(true);
        Vec3 jumpDirection = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        double jumpPower = 0.8D;
        this.m_20256_(new Vec3(jumpDirection.f_82479_ * jumpPower, 0.5D, jumpDirection.f_82481_ * jumpPower));
        this.m_5496_(SoundEvents.f_12624_, 1.0F, 1.0F);
    }

    /**
     * Each call advances the orbit angle by 0.05 radians; at one call per 5 ticks, a full circle
     * takes about 126 calls, roughly 628 ticks. Radius (6 to 12), height offset (-0.5 to 1.0) and
     * speed (0.1 to 0.25) are rerolled on every call, so the path jitters rather than tracing a
     * clean circle.
     */
    private void moveAroundTarget() {
        if (m_5912_()) return;
        if (target == null) return;
        if (!initialMoveAngleSet) {
            moveAngle = this.f_19796_.m_188500_() * 2 * Math.PI;
            initialMoveAngleSet = true;
        }
        moveAngle += 0.05D;
        if (moveAngle > 2 * Math.PI) {
            moveAngle -= 2 * Math.PI;
        } else if (moveAngle < 0) {
            moveAngle += 2 * Math.PI;
        }
        double distance = 6.0D + this.f_19796_.m_188500_() * 6.0D;
        double heightOffset = -0.5D + this.f_19796_.m_188500_() * 1.5D;
        double targetX = target.m_20185_() + Math.cos(moveAngle) * distance;
        double targetZ = target.m_20189_() + Math.sin(moveAngle) * distance;
        double targetY = target.m_20186_() + heightOffset;
        Vec3 direction = new Vec3(
                targetX - this.m_20185_(),
                targetY - this.m_20186_(),
                targetZ - this.m_20189_()
        ).m_82541_();
        double speed = 0.1D + this.f_19796_.m_188500_() * 0.15D;
        this.m_20256_(direction.m_82490_(speed));
        lookAtPlayer(target);
    }

    /**
     * Sets body and head yaw to the same value as the facing, so the whole model turns at once.
     * Pitch is negative when the target is above: dy 1 over a horizontal distance of 1 gives -45.
     */
    private void lookAtPlayer(Entity target) {
        if (target == null) return;
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20186_() - this.m_20186_();
        float yaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        float pitch = (float)(-Math.atan2(dy, horizontalDistance) * (180 / Math.PI));
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.m_146926_(pitch);
        this.f_20885_ = yaw;
    }

    /**
     * Only set when a charge starts with no target; its horizontal length is 2 with a 0.1 lift,
     * and it is applied unchanged on every casting tick.
     */
    private Vec3 randomChargeDirection;

    /**
     * chargeDelay of 20 is read by castingTick only in the no-target branch. The m_20242_ flag
     * raised here is lowered again by startTransforming and aggressiveTick.
     */
    private void startCharge() {
        if (target == null) {
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double x = Math.cos(angle) * 2.0D;
            double z = Math.sin(angle) * 2.0D;
            randomChargeDirection = new Vec3(x, 0.1D, z);
        }
        this.setCasting(true);
        this.chargeDelay = 20;
        if (mainController != null) {
            mainController.setAnimation(SKILL_ANIM);
        }
        this.m_20242_(true);
    }

    /**
     * Deals 10 damage and applies two effects for 100 ticks, but skips clones that are already
     * aggressive.
     */
    private void meleeAttack() {
        if (this.m_9236_().f_46443_ || target == null) return;
        if (target instanceof CustomEntityClone && ((CustomEntityClone)target).m_5912_()) return;
        target.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
        this.m_5496_(SoundEvents.f_11849_, 1.0F, 1.0F);
        this.exploded = false;
    }

    /**
     * Setting exploded first makes the later disappear call skip the lingering cloud, and the
     * explosion has zero power with no block interaction. Within 3 blocks, the summoner is buffed
     * instead of pushed, and every other living entity is pushed 1 block-per-tick horizontally
     * with 0.3 up. Aggressive clones get tinted with a 200-tick glow timer and an effect, while
     * passive, non-dead clones are knocked, starting their path to transforming.
     */
    private void explode() {
        if (this.m_9236_().f_46443_) return;
        if (m_5912_()) return;
        this.setCasting(true);
        exploded = true;
        hasExplodedOnce = true;
        this.m_9236_().m_255391_(this, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 0.0F, false, Level.ExplosionInteraction.NONE);
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(3.0D))) {
            if (entity == this) continue;
            boolean isSummoner = false;
            if (entity instanceof CustomEntity) {
                CustomEntity customEntity = (CustomEntity) entity;
                // The summoner is matched by UUID, so only the CustomEntity that owns this clone
                // is buffed; other CustomEntity instances are pushed like anything else.
                isSummoner = customEntity.m_20148_().equals(this.summonerUUID);
            }
            if (isSummoner) {
                applySummonerEffects(entity);
                continue;
            }
            Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(1.0D);
            entity.m_20334_(knockback.f_82479_, 0.3D, knockback.f_82481_);
            if (entity instanceof CustomEntityClone) {
                CustomEntityClone clone = (CustomEntityClone) entity;
                if (clone.m_5912_()) {
                    clone.lwmod$setGlowColor(IGlowColor.fromInt(0x00AA00FF));
                    if (!m_9236_().f_46443_) {
                        UUID cloneId = clone.m_20148_();
                        glowTimers.put(cloneId, 10 * 20);
                    }
                    clone.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2));
                    for (int i = 0; i < 10; i++) {
                        double dx = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                        double dy = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                        double dz = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                        this.m_9236_().m_7106_(ParticleTypes.f_175827_, clone.m_20185_(), clone.m_20186_() + 1.0D, clone.m_20189_(), dx, dy, dz);
                    }
                } else if (!clone.isDead() && !clone.m_5912_()) {
                    clone.applyKnockback(knockback);
                }
            }
        }
        this.m_5496_(SoundEvents.f_11913_, 1.0F, 1.0F);
        setDead(true);
        disappear();
    }

    /**
     * Heals 10 capped at max health. Both effects take their duration and amplifier from any
     * existing f_19596_ effect: none gives 300 * 2 = 600 ticks at amplifier 0, and an existing 100
     * ticks at amplifier 0 gives (100 + 200) * 2 = 600 ticks at amplifier 1, so repeated
     * explosions stack the amplifier.
     */
    private void applySummonerEffects(LivingEntity summoner) {
        float health = summoner.m_21223_();
        float maxHealth = summoner.m_21233_();
        summoner.m_21153_(Math.min(health + 10.0F, maxHealth));
        MobEffectInstance speedEffect = summoner.m_21124_(MobEffects.f_19596_);
        summoner.m_21124_(MobEffects.f_19603_);

        int duration = 300;
        int amplifier = 0;
        if (speedEffect != null) {
            duration = speedEffect.m_19557_() + 200;
            amplifier = speedEffect.m_19564_() + 1;
        }
        summoner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration * 2, amplifier));
        summoner.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration * 2, amplifier));
        this.m_5496_(SoundEvents.f_12563_, 1.0F, 1.0F);
        for (int i = 0; i < 20; i++) {
            double dx = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            double dy = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            double dz = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            this.m_9236_().m_7106_(ParticleTypes.f_123745_, summoner.m_20185_(), summoner.m_20186_() + 1.0D, summoner.m_20189_(), dx, dy, dz);
        }
    }

    /**
     * Ignored while transforming or aggressive, so a clone can be knocked only once on its way to
     * transforming. Clearing casting aborts any charge in progress; the stored velocity is 1.5
     * times the input, e.g. 1.5 from explode and 1.2 from specialExplode.
     */
    public void applyKnockback(Vec3 velocity) {
        if (isTransforming() || m_5912_()) return;
        this.setKnocked(true);
        this.knockbackVelocity = velocity.m_82490_(1.5D);
        this.knockbackTime = 20;
        this.setCasting(false);
        this.m_20242_(true);
    }

    /**
     * Reuses LIFETIME as the 120-tick transformation countdown read by transformingTick, and stops
     * all motion so the clone stays put during the animation.
     */
    public void startTransforming() {
        this.setTransforming(true);
        this.setKnocked(false);
        this.setLifetime(120);
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
        if (mainController != null) {
            mainController.setAnimation(SKILL_ANIM);
        }
    }

    /**
     * Resets every timer and passive field, reverses the constructor's m_20331_(true), and sets
     * health to 1 with 200 ticks of invincibleTime. Setting the aggression flag through m_21561_
     * also latches permanentlyAggressive, so this transition is one-way.
     */
    public void startAggressiveMode() {
        this.setTransforming(false);
        this.permanentlyAggressive = true;
        this.m_21561_(true);
        this.m_20331_(false);
        this.setLifetime(Integer.MAX_VALUE);
        this.setCasting(false);
        this.setKnocked(false);
        chargeDelay = 0;
        randomChargeDirection = null;
        exploded = false;
        hasExplodedOnce = false;
        moveCooldown = 0;
        initialMoveAngleSet = false;
        moveAngle = 0;
        knockbackTime = 0;
        knockbackVelocity = null;
        attackCooldown = 0;
        healTimer = 0;
        jumpCooldown = 0;
        isJumping = false;
        invincibleTime = 200;
        this.m_21051_(Attributes.f_22279_).m_22100_(0.5D);
        this.m_21153_(1.0F);
        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2));
        addAggressiveGoals();
    }

    /**
     * Does nothing for aggressive, transforming, knocked or already removed clones. A clone that
     * ran out of lifetime without exploding leaves a 2-radius cloud lasting 100 ticks and has a
     * 20% chance of a specialExplode before it is removed.
     */
    private void disappear() {
        if (m_5912_() || this.isTransforming() || m_213877_() || isKnocked()) return;
        if (!this.m_9236_().f_46443_) {
            if (!exploded) {
                AreaEffectCloud cloud = new AreaEffectCloud(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_());
                cloud.m_19712_(2.0F);
                cloud.m_19734_(100);
                cloud.m_19716_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
                cloud.m_19714_(9849600);
                this.m_9236_().m_7967_(cloud);
                if (this.f_19796_.m_188501_() < 0.2F) {
                    specialExplode();
                }
            }
            this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.0F);
            removeAggressiveGoals();
            this.m_146870_();
        }
    }

    /**
     * A weaker, side-effect-free version of explode: a 0.8 push with no summoner buff, no tinting
     * and no removal, though passive clones caught in it are still knocked.
     */
    private void specialExplode() {
        if (this.m_9236_().f_46443_) return;
        if (m_5912_()) return;
        this.m_9236_().m_255391_(this, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 0.0F, false, Level.ExplosionInteraction.NONE);
        this.m_5496_(SoundEvents.f_11913_, 1.0F, 1.0F);
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(3.0D))) {
            if (entity == this) continue;
            Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(0.8D);
            entity.m_20334_(knockback.f_82479_, 0.3D, knockback.f_82481_);
            if (entity instanceof CustomEntityClone) {
                CustomEntityClone clone = (CustomEntityClone) entity;
                if (!clone.isDead() && !clone.m_5912_()) {
                    clone.applyKnockback(knockback);
                }
            }
        }
    }

    /**
     * An aggressive clone with no summoner is replaced by a new CustomEntity at the same position
     * and rotation and removed without calling super, so the normal death handling never runs for
     * it. An aggressive clone with a resolvable living summoner heals it by 10 before dying
     * normally.
     */
    @Override
    public void m_6667_(DamageSource cause) {
        if (this.m_5912_() && this.summonerUUID == null) {
            if (!this.m_9236_().f_46443_) {
                CustomEntity newEntity = new CustomEntity(
                        EntityRegister.CUSTOM_ENTITY.get(),
                        this.m_9236_()
                );
                newEntity.m_7678_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(),
                        this.m_146908_(),
                        this.m_146909_()
                );
                this.m_9236_().m_7967_(newEntity);
                this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            this.m_146870_();
            return;
        }
        if (this.m_5912_()) {
            Entity summoner = null;
            if (this.m_9236_() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) this.m_9236_();
                summoner = serverLevel.m_8791_(summonerUUID);
            }

            if (summoner instanceof LivingEntity) {
                LivingEntity livingSummoner = (LivingEntity) summoner;
                livingSummoner.m_5634_(10.0F);
                this.m_5496_(SoundEvents.f_12275_, 1.0F, 1.0F);
                for (int i = 0; i < 10; i++) {
                    double dx = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                    double dy = this.f_19796_.m_188500_() * 2.0D;
                    double dz = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
                    this.m_9236_().m_7106_(ParticleTypes.f_123750_, livingSummoner.m_20185_(), livingSummoner.m_20186_() + 1.0D, livingSummoner.m_20189_(), dx, dy, dz);
                }
            }
            super.m_6667_(cause);
        } else {
            super.m_6667_(cause);
        }
    }

    /**
     * The summoner is stored only as a UUID and resolved through the server level each tick, so it
     * may be null if that entity is unloaded or gone.
     */
    public void setSummoner(UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }

    public UUID getSummonerUUID() {
        return this.summonerUUID;
    }

    public int getLifetime() {
        return this.f_19804_.m_135370_(LIFETIME);
    }

    public void setLifetime(int lifetime) {
        this.f_19804_.m_135381_(LIFETIME, lifetime);
    }

    public boolean isCasting() {
        return this.f_19804_.m_135370_(IS_CASTING);
    }

    public void setCasting(boolean casting) {
        this.f_19804_.m_135381_(IS_CASTING, casting);
    }

    public boolean isDead() {
        return this.f_19804_.m_135370_(IS_DEAD);
    }

    public void setDead(boolean dead) {
        this.f_19804_.m_135381_(IS_DEAD, dead);
    }

    public boolean isKnocked() {
        return this.f_19804_.m_135370_(IS_KNOCKED);
    }

    public void setKnocked(boolean knocked) {
        this.f_19804_.m_135381_(IS_KNOCKED, knocked);
    }

    public boolean isTransforming() {
        return this.f_19804_.m_135370_(IS_TRANSFORMING);
    }

    public void setTransforming(boolean transforming) {
        this.f_19804_.m_135381_(IS_TRANSFORMING, transforming);
    }

    /**
     * Backed by synched data so the client-side animation handler sees the same aggression state
     * as the server.
     */
    @Override
    public boolean m_5912_() {
        return this.f_19804_.m_135370_(IS_AGGRESSIVE);
    }

    /**
     * One-way latch: passing true also sets permanentlyAggressive, and after that any request for
     * false is ignored.
     */
    @Override
    public void m_21561_(boolean aggressive) {
        if (this.permanentlyAggressive && !aggressive) {
            return;
        }
        if (aggressive) {
            this.permanentlyAggressive = true;
        }
        this.f_19804_.m_135381_(IS_AGGRESSIVE, aggressive);
    }

    public boolean shouldMove() {
        return this.f_19804_.m_135370_(SHOULD_MOVE);
    }

    public void setShouldMove(boolean shouldMove) {
        this.f_19804_.m_135381_(SHOULD_MOVE, shouldMove);
    }

    /**
     * Passive clones take health damage only from projectiles. Aggressive clones ignore two damage
     * types entirely, and during invincibleTime they also ignore two more types and one tag.
     * Transforming and knocked clones take no damage at all.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_5912_() || this.isTransforming() || this.isKnocked()) {
            if (m_5912_()) {
                if (source.m_276093_(DamageTypes.f_268565_) || source.m_276093_(DamageTypes.f_268493_)) {
                    return false;
                }
                if (invincibleTime > 0 && (source.m_276093_(DamageTypes.f_268566_) ||
                        source.m_276093_(DamageTypes.f_268464_) ||
                        source.m_269533_(DamageTypeTags.f_268524_))) {
                    return false;
                }
                return super.m_6469_(source, amount);
            }
            if (source.m_7640_() instanceof CustomEntityClone) {
                return false;
            }

            if (source.m_7640_() instanceof Projectile) {
                return false;
            }
            return false;
        }
        // Lowers the m_20331_ flag set in the constructor just for this call so super can apply
        // the hit, then raises it again.
        if (source.m_7640_() instanceof Projectile) {
            this.m_20331_(false);
            boolean hurt = super.m_6469_(source, amount);
            this.m_20331_(true);
            return hurt;
        }
        // Damage of this type becomes a push away from the source with no health loss. With no
        // source entity, a random horizontal direction with a 0.4 upward part is normalised. The
        // direction is scaled by 1.5 here and again in applyKnockback, giving a speed of 2.25.
        if (source.m_276093_(DamageTypes.f_268565_)) {
            Entity sourceEntity = source.m_7640_();
            Vec3 knockbackDirection;
            if (sourceEntity != null) {
                knockbackDirection = this.m_20182_().m_82546_(sourceEntity.m_20182_()).m_82541_();
            } else {
                knockbackDirection = new Vec3(
                        this.f_19796_.m_188500_() - 0.5D,
                        0.4D,
                        this.f_19796_.m_188500_() - 0.5D
                ).m_82541_();
            }
            this.applyKnockback(knockbackDirection.m_82490_(1.5D));
            return false;
        }
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Vectors are split into three doubles and written only when non-null, so their presence on
     * load is detected through the X key alone.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("lifetime", this.getLifetime());
        tag.m_128379_("isCasting", this.isCasting());
        tag.m_128379_("isDead", this.isDead());
        tag.m_128379_("isKnocked", this.isKnocked());
        tag.m_128379_("isTransforming", this.isTransforming());
        tag.m_128379_("isAggressive", this.m_5912_());
        tag.m_128379_("shouldMove", this.shouldMove());
        tag.m_128379_("permanentlyAggressive", this.permanentlyAggressive);
        if (this.summonerUUID != null) {
            tag.m_128362_("summoner", this.summonerUUID);
        }
        tag.m_128405_("explosionCount", this.explosionCount);
        tag.m_128405_("chargeDelay", this.chargeDelay);
        tag.m_128405_("lookAtCooldown", this.lookAtCooldown);
        tag.m_128379_("exploded", this.exploded);
        tag.m_128379_("hasExplodedOnce", this.hasExplodedOnce);
        tag.m_128405_("knockbackTime", this.knockbackTime);
        tag.m_128405_("moveCooldown", this.moveCooldown);
        tag.m_128347_("moveAngle", this.moveAngle);
        tag.m_128379_("initialMoveAngleSet", this.initialMoveAngleSet);
        tag.m_128405_("attackCooldown", this.attackCooldown);
        tag.m_128405_("healTimer", this.healTimer);
        tag.m_128405_("jumpCooldown", this.jumpCooldown);
        tag.m_128379_("isJumping", this.isJumping);
        tag.m_128405_("invincibleTime", this.invincibleTime);

        if (knockbackVelocity != null) {
            tag.m_128347_("knockbackX", knockbackVelocity.f_82479_);
            tag.m_128347_("knockbackY", knockbackVelocity.f_82480_);
            tag.m_128347_("knockbackZ", knockbackVelocity.f_82481_);
        }

        if (randomChargeDirection != null) {
            tag.m_128347_("randomChargeX", randomChargeDirection.f_82479_);
            tag.m_128347_("randomChargeY", randomChargeDirection.f_82480_);
            tag.m_128347_("randomChargeZ", randomChargeDirection.f_82481_);
        }
    }

    /**
     * m_21561_ runs before permanentlyAggressive is read, so a saved aggressive flag latches it
     * first, and then the stored value, when present, overwrites it.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setLifetime(tag.m_128451_("lifetime"));
        this.setCasting(tag.m_128471_("isCasting"));
        this.setDead(tag.m_128471_("isDead"));
        this.setKnocked(tag.m_128471_("isKnocked"));
        this.setTransforming(tag.m_128471_("isTransforming"));
        this.m_21561_(tag.m_128471_("isAggressive"));
        this.setShouldMove(tag.m_128471_("shouldMove"));
        if (tag.m_128441_("permanentlyAggressive")) {
            this.permanentlyAggressive = tag.m_128471_("permanentlyAggressive");
        }
        // A save without a summoner UUID marks the clone dead, which stops its animations.
        if (tag.m_128403_("summoner")) {
            this.summonerUUID = tag.m_128342_("summoner");
        } else {
            this.setDead(true);
        }
        this.explosionCount = tag.m_128451_("explosionCount");
        this.chargeDelay = tag.m_128451_("chargeDelay");
        this.lookAtCooldown = tag.m_128451_("lookAtCooldown");
        this.exploded = tag.m_128471_("exploded");
        this.hasExplodedOnce = tag.m_128471_("hasExplodedOnce");
        this.knockbackTime = tag.m_128451_("knockbackTime");
        this.moveCooldown = tag.m_128451_("moveCooldown");
        this.moveAngle = tag.m_128459_("moveAngle");
        this.initialMoveAngleSet = tag.m_128471_("initialMoveAngleSet");
        this.attackCooldown = tag.m_128451_("attackCooldown");
        this.healTimer = tag.m_128451_("healTimer");
        this.jumpCooldown = tag.m_128451_("jumpCooldown");
        this.isJumping = tag.m_128471_("isJumping");
        this.invincibleTime = tag.m_128451_("invincibleTime");

        if (tag.m_128441_("knockbackX")) {
            double x = tag.m_128459_("knockbackX");
            double y = tag.m_128459_("knockbackY");
            double z = tag.m_128459_("knockbackZ");
            this.knockbackVelocity = new Vec3(x, y, z);
        }

        if (tag.m_128441_("randomChargeX")) {
            double x = tag.m_128459_("randomChargeX");
            double y = tag.m_128459_("randomChargeY");
            double z = tag.m_128459_("randomChargeZ");
            this.randomChargeDirection = new Vec3(x, y, z);
        }
        // Goals are not saved, so a reloaded aggressive clone needs its hostile goals registered
        // again.
        if (this.m_5912_()) {
            addAggressiveGoals();
        }
    }
    /**
     * The controller blends over 5 ticks between animations; keeping a reference lets startCharge
     * and startTransforming force the skill animation directly.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        mainController = new AnimationController<>(this, "main", 5, this::handleAnimations);
        controllers.add(mainController);
    }
    /**
     * Priority order is dead, then transforming, aggressive, casting, idle. Aggressive clones pick
     * attack, then walk when the m_165925_ value of their motion exceeds 0.001, and otherwise
     * idle.
     */
    private PlayState handleAnimations(AnimationState<CustomEntityClone> state) {
        if (isDead()) return PlayState.STOP;
        if (isTransforming()) {
            state.getController().setAnimation(SKILL_ANIM);
            return PlayState.CONTINUE;
        }

        if (m_5912_()) {
            if (isAttacking()) {
                state.getController().setAnimation(ATTACK_ANIM);
            } else if (this.m_20184_().m_165925_() > 0.001D) {
                state.getController().setAnimation(WALK_ANIM);
            } else {
                state.getController().setAnimation(IDLE_ANIM);
            }
            return PlayState.CONTINUE;
        }
        if (isCasting()) {
            state.getController().setAnimation(SKILL_ANIM);
            return PlayState.CONTINUE;
        }

        state.getController().setAnimation(IDLE_ANIM);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Nonnull
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }
    @Nonnull
    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource source) {
        return SoundEvents.f_11849_;
    }
    @Nonnull
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11900_;
    }

    /**
     * While a jump attack is airborne, 0.05 of extra downward speed is added on each travel call,
     * shortening the lunge; touching the ground clears isJumping.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (isJumping && !m_20096_()) {
            this.m_20256_(this.m_20184_().m_82520_(0, -0.05D, 0));
        } else {
            isJumping = false;
        }
        super.m_7023_(travelVector);
    }
}
