/*
 * Implements a GeckoLib-animated Monster whose per-tick update counts down cooldowns, kept partly
 * in synced entity data and partly in plain fields, and then picks among its skills. The skills
 * are a three-step teleport around the target, a short-range blast followed by a delayed
 * explosion, stealth orbiting that leaves clones, escape teleports, normal and three-hit combo
 * attacks, and an orbiting-pearl dodge state. Water and rain hurt it and push it toward land or
 * cover. At a tenth of m_21233_() it freezes for 200 ticks, then replaces itself with a
 * CustomEntitySecondForm. The synced flags drive handleAnimations, and most state goes through NBT
 * in m_7380_ and m_7378_.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The entity keeps two kinds of state. Values registered as EntityDataAccessor are synced and read
 * by handleAnimations. Plain fields exist only on the side that set them. Most skill logic runs
 * only when f_46443_ is false, which is the server side, as the pearl code's own comment about the
 * client shows.
 */
public class CustomEntity extends Monster implements GeoEntity {

    /**
     * Each accessor is registered against this class here and gets its default in m_8097_. A new
     * synced value needs both steps, plus a getter and setter, because handleAnimations and the
     * tick only read these through the wrappers further down.
     */
    private static final EntityDataAccessor<Boolean> IS_TRANSFORMING = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_SECOND_FORM = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_DEAD = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> TRIPLE_TELEPORT_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    /**
     * NO_TELEPORT_COOLDOWN works as a lockout rather than the cooldown of one skill. While it is
     * above zero, water escape, rain escape and random triple teleports are skipped. Stealth and
     * the timed pearl start can only begin during it, and an active pearl skill ends as soon as it
     * runs out.
     */
    private static final EntityDataAccessor<Integer> NO_TELEPORT_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SKILL_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the tick count at which triggerSkill last fired, or 0 for none. A non-zero value makes
     * the tick call handleSkillChain 100 ticks later, which sets it back to 0. handleAnimations
     * shows SKILL_ANIM for the first 20 ticks after it.
     */
    private static final EntityDataAccessor<Integer> LAST_SKILL_TICK = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Position in the teleport cycle that performTeleport reads. Steps 1 and 2 land at either side
     * of the target, and step 3 lands near its yaw direction, deals 20 damage and wraps back to 1.
     * Step 0 marks a single teleport that uses the default branch and leaves the step unchanged.
     */
    private static final EntityDataAccessor<Integer> TELEPORT_STEP = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_STUNNED = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_STEALTH = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_USING_PEARL_SKILL = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> PEARL_SKILL_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ESCAPE_SKILL_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> RANDOM_SKILL_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_TIMER = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Zero when no combo runs, otherwise the number of the next combo hit, from 1 to 3. While it
     * is non-zero the melee goal will not start or continue, and m_6094_ and m_7334_ report busy.
     * handleAnimations also picks COMBO1 to COMBO3 from it.
     */
    private static final EntityDataAccessor<Integer> COMBO_STEP = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COMBO_COOLDOWN = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COMBO_INTERVAL_TIMER = SynchedEntityData.m_135353_(CustomEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Animation names must match the entries in the model's animation resource. thenLoop repeats
     * the clip, while thenPlay plays it once and holds, so the one-shot clips are restarted
     * through forceAnimationReset or setAnimation.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");

    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation COMBO1_ANIM = RawAnimation.begin().thenPlay("combo1");
    private static final RawAnimation COMBO2_ANIM = RawAnimation.begin().thenPlay("combo2");
    private static final RawAnimation COMBO3_ANIM = RawAnimation.begin().thenPlay("combo3");
    private static final RawAnimation HURT_ANIM = RawAnimation.begin().thenPlay("hurt");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation SKILL_ANIM = RawAnimation.begin().thenPlay("skill1");
    private static final RawAnimation TRANSFORM_ANIM = RawAnimation.begin().thenPlay("TX2");
    private static final RawAnimation ESCAPE_ANIM = RawAnimation.begin().thenPlay("escape");

    private AnimationController<CustomEntity> mainController;
    /**
     * Tick count at which startTransformation ran, or -1 before any transformation. The tick swaps
     * in the second form once f_19797_ is at least TRANSFORM_DURATION past it.
     */
    private int transformStartTick = -1;
    private static final int TRANSFORM_DURATION = 200;
    /**
     * Teleports left in the current chain: 3 from triggerTripleTeleportSequence and 1 from
     * triggerSingleTeleport. performTeleport spends one per call, and the tick spaces the calls 12
     * ticks apart through teleportDelay.
     */
    private int teleportChain = 0;
    /**
     * Latches when the low-value check passes. If the mob was in the air at that moment, the
     * transformation still begins on the first tick it stands on the ground.
     */
    private boolean transformationStarted = false;
    /**
     * Lets handleAnimations set TRANSFORM_ANIM only once per transformation, so the clip is not
     * restarted on every update. It is cleared whenever a non-transforming state is shown.
     */
    private boolean transformAnimationStarted = false;
    private int teleportDelay = 0;
    private int bellSoundCooldown = 0;
    /**
     * Set by triggerSkill and cleared through the server executor or by executeDelayedExplosion.
     * While it is true the tick zeroes motion and rotation, and m_6094_ and m_7334_ report busy.
     */
    private boolean isCastingSkill = false;
    /**
     * When true, the end of the chain does not start the 700-tick teleport lockout. Only
     * triggerTripleTeleportSequence(true) sets it, and performTeleport clears it when
     * teleportChain reaches 0.
     */
    private boolean isSpecialTrigger = false;
    /**
     * Refreshed every tick before teleports run. createClone therefore places the clone where the
     * mob stood just before the jump.
     */
    private Vec3 lastPosition;
    /**
     * Set together with delayedExplosionTimer by handleSkillChain. The timer is a 30-tick fuse,
     * and -1 means nothing is pending. The tick counts it down, shows particles at the spot, and
     * calls executeDelayedExplosion when it reaches 0.
     */
    private Vec3 delayedExplosionPos;
    private int delayedExplosionTimer = -1;
    /**
     * Counts accepted hits above 5.0 damage. From the second such hit on, each has a 30% chance to
     * stun, and a stun resets the count to 0.
     */
    private int hitCounter = 0;
    private int stunTimer = 0;
    /**
     * Captured when the transformation starts and reapplied every tick while transforming, so
     * pushes or knockback cannot move the frozen mob.
     */
    private Vec3 transformationPosition;
    /**
     * UUIDs of every clone made by createCloneAt. removeAllClones looks them up in the ServerLevel
     * and empties the list. m_7380_ saves them as pairs of longs.
     */
    private final List<UUID> cloneEntities = new ArrayList<>();
    private int stealthTimer = 0;
    private int stealthCooldown = 0;
    private int caveSoundTimer = 0;
    /**
     * Orbit parameters for stealth. The angle, in radians, grows by stealthSpeed each tick, and a
     * negative speed orbits the other way. The circle has radius stealthRadius around orbitCenter,
     * the target position captured when stealth began, so the circle does not follow a moving
     * target.
     */
    private float stealthAngle = 0;
    private float stealthSpeed = 0.05F;
    private float stealthRadius = 7.0F;
    private Vec3 orbitCenter;
    /**
     * pearlCount is how many pearls are orbiting. addPearl caps it at pearlEffectCountSnapshot,
     * the number of long effects stripped when the skill started. The four maps below hold
     * per-pearl data keyed by index, from 0 up to pearlCount minus 1.
     */
    private int pearlCount = 0;
    private int pearlSpawnTimer = 0;
    /**
     * Tick at which the pearl skill started. The tick ends the skill 400 ticks later, but only
     * while this value is above 0.
     */
    private int firstPearlSpawnTick = -1;
    private int pearlEffectCountSnapshot = 0;
    private final Map<Integer, Float> pearlAngles = new HashMap<>();
    private final Map<Integer, Float> pearlHeights = new HashMap<>();
    private final Map<Integer, ParticleOptions> pearlParticleTypes = new HashMap<>();
    private final Map<Integer, Float> pearlAngularSpeeds = new HashMap<>();

    /**
     * Starts at -100 so the very first hit can never fall inside the 10-tick window in which
     * m_6469_ refuses damage.
     */
    private int lastHurtTime = -100;
    private static final int HURT_COOLDOWN = 10;

    /**
     * Counts down by one each tick. It is set to 400 by the third combo hit, to 1200 (or raised by
     * 300) by stealth, and raised by 20 after teleports and water escapes only when it is already
     * positive.
     */
    private int noBurnTime = 0;
    private int waterEscapeTimer = 0;
    private int riseTimer = 0;
    private boolean isRising = false;

    /**
     * End point of the attack box when the third combo hit connects. performComboStep spawns block
     * particles of the block there, and resetCombo clears it.
     */
    private Vec3 comboBlockBreakPos;

    /**
     * Sets f_21364_ to 50 and the pathfinding cost of DANGER_OTHER and DAMAGE_OTHER to 0, so
     * routes through those cells are not penalised. lastPosition starts at the spawn point so a
     * clone created before the first tick has a position.
     */
    public CustomEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.f_21364_ = 50;
        this.m_21441_(BlockPathTypes.DANGER_OTHER, 0.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_OTHER, 0.0F);
        this.lastPosition = this.m_20182_();
        this.m_274367_(1.0F);
    }

    /**
     * Builds on Monster's base attribute set. The entry set to 5.0, Attributes.f_22281_, is the
     * one performAttackDamage reads as the damage of every normal and combo hit.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 65.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22288_, 2.0);
    }

    /**
     * Two entities count as allies only if this mob's NEON_AFFINITY is at least 1.0 and the other
     * entity has that attribute at 1.0 or more. An entity without the attribute instance is never
     * an ally. For example, self 1.0 and other 0.5 gives false, and self 0.9 gives false for
     * everyone. Used to spare allies from blasts, chain targeting and combo debuffs.
     */
    private boolean isNeonAlly(LivingEntity entity) {
        double selfAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (selfAffinity < 1.0 ) {
            return false;
        }
        // The null check on the attribute instance comes first, because not every LivingEntity has
        // this custom attribute.
        if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double targetAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return targetAffinity >= 1.0;
        }
        return false;
    }

    /**
     * super runs first so the base entity's data entries exist before these are added. Every
     * accessor declared above gets its default here: false for flags and 0 for counters.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_TRANSFORMING, false);
        this.f_19804_.m_135372_(IS_SECOND_FORM, false);
        this.f_19804_.m_135372_(IS_DEAD, false);
        this.f_19804_.m_135372_(TRIPLE_TELEPORT_COOLDOWN, 0);
        this.f_19804_.m_135372_(NO_TELEPORT_COOLDOWN, 0);
        this.f_19804_.m_135372_(SKILL_COOLDOWN, 0);
        this.f_19804_.m_135372_(LAST_SKILL_TICK, 0);
        this.f_19804_.m_135372_(TELEPORT_STEP, 0);
        this.f_19804_.m_135372_(IS_STUNNED, false);
        this.f_19804_.m_135372_(IS_STEALTH, false);
        this.f_19804_.m_135372_(IS_USING_PEARL_SKILL, false);
        this.f_19804_.m_135372_(PEARL_SKILL_COOLDOWN, 0);
        this.f_19804_.m_135372_(ESCAPE_SKILL_COOLDOWN, 0);
        this.f_19804_.m_135372_(RANDOM_SKILL_COOLDOWN, 0);
        this.f_19804_.m_135372_(IS_ATTACKING, false);
        this.f_19804_.m_135372_(ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(COMBO_STEP, 0);
        this.f_19804_.m_135372_(COMBO_COOLDOWN, 0);
        this.f_19804_.m_135372_(COMBO_INTERVAL_TIMER, 0);
    }

    /**
     * Movement goals go into f_21345_ and retaliation into f_21346_. startTransformation later
     * clears both sets, which is how all AI stops during the transformation.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Chasing at 1.2 times speed is suppressed while a normal attack or combo runs, so the
        // goal neither starts nor continues mid-animation. The actual hit is resolved in m_7327_.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, false) {
            @Override
            public boolean m_8036_() {
                if (isAttacking() || getComboStep() > 0) {
                    return false;
                }
                return super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                if (isAttacking() || getComboStep() > 0) {
                    return false;
                }
                return super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // Looking at players only happens while the mob has a target or its motion's m_165925_ is
        // above 1.0E-7. An idle, unprovoked mob therefore keeps its facing instead of turning
        // toward passers-by. The random-look goal below uses the same gate.
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override
            public boolean m_8036_() {
                return f_25512_.m_5448_() != null || f_25512_.m_20184_().m_165925_() > 1.0E-7D ? super.m_8036_() : false;
            }

            @Override
            public boolean m_8045_() {
                return f_25512_.m_5448_() != null || f_25512_.m_20184_().m_165925_() > 1.0E-7D ? super.m_8045_() : false;
            }
        });
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this) {
            private final CustomEntity customEntity = CustomEntity.this;

            @Override
            public boolean m_8036_() {
                return customEntity.m_5448_() != null || customEntity.m_20184_().m_165925_() > 1.0E-7D ? super.m_8036_() : false;
            }

            @Override
            public boolean m_8045_() {
                return customEntity.m_5448_() != null || customEntity.m_20184_().m_165925_() > 1.0E-7D ? super.m_8045_() : false;
            }
        });
        // Retaliation starts only when m_21188_ returns an attacker. On start, that attacker is
        // set as the target again if it is still alive.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            public boolean m_8036_() {
                return super.m_8036_() && this.f_26135_.m_21188_() != null;
            }

            public void m_8056_() {
                super.m_8056_();
                LivingEntity attacker = this.f_26135_.m_21188_();
                if (attacker != null && attacker.m_6084_()) {
                    this.f_26135_.m_6710_(attacker);
                }
            }
        });
    }

    /**
     * Order matters in this per-tick update. The attack timer and water and rain handling come
     * first, then cooldowns and timers count down. After that the death, transform and stun early
     * returns apply, and only then are skills considered. A stunned or transforming mob therefore
     * still takes environment damage and ticks its cooldowns, but uses no skills.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // 处理攻击时间
        if (isAttacking()) {
            // A normal attack lasts 11 ticks. The timer counts from 10 down to 0, and the flag
            // clears on the tick after it reaches 0.
            int timer = getAttackTimer();
            if (timer > 0) {
                setAttackTimer(timer - 1);
            } else {
                setAttacking(false);
            }
        }

        if (noBurnTime > 0) {
            noBurnTime--;
        }

        // Environment handling runs only on the server. Water damage of 2.0 per tick goes through
        // this class's m_6469_, so the 10-tick hurt window and the pearl dodge apply to it as
        // well.
        if (!this.m_9236_().f_46443_) {
            // 水中处理逻辑
            if (this.m_20069_()) {
                // 在水中受到伤害
                this.m_6469_(this.m_269291_().m_269063_(), 2.0F);
                // 尝试逃离水中
                if (waterEscapeTimer <= 0 && !isRising) {
                    // An escape is tried at most once every 100 ticks while sinking.
                    // tryEscapeWater itself returns at once during a teleport lockout, yet
                    // waterEscapeTimer is still reset to 100.
                    tryEscapeWater();
                    waterEscapeTimer = 100;
                }
                if (waterEscapeTimer > 0) {
                    waterEscapeTimer--;
                }
                // Sinking phase. It adds downward motion and scales motion by 1.2 while m_26571_
                // reports the path finished. On ticks where f_19797_ is divisible by 100 it
                // switches to rising.
                if (!isRising) {
                    this.m_20256_(this.m_20184_().m_82520_(0, -0.05, 0));
                    if (this.m_21573_().m_26571_()) {
                        this.m_20256_(this.m_20184_().m_82490_(1.2));
                    }
                    // 每5秒开始上浮
                    if (this.f_19797_ % 100 == 0) {
                        // Rising lasts 60 ticks, adding 0.1 upward motion each tick. When
                        // riseTimer hits 0, one more escape attempt is made and the mob goes back
                        // to sinking.
                        startRising();
                    }
                } else {
                    this.m_20256_(this.m_20184_().m_82520_(0, 0.1, 0));
                    if (riseTimer > 0) {
                        riseTimer--;
                    }
                    if (riseTimer == 0) {
                        tryEscapeWater();
                        endRising();
                    }
                }
            } else {
                // Leaving water resets both the escape timer and any rise in progress, so the next
                // time in water starts with an immediate escape attempt.
                waterEscapeTimer = 0;
                endRising();
            }
        }

        // 处理雨中逻辑
        if (!this.m_9236_().f_46443_ && this.m_20285_() && !this.m_20069_()) {
            // m_20285_ here is this class's own private check of the feet and eye-height block
            // positions. During a lockout the mob walks toward cover only when it has no target.
            // Without a lockout it tries the escape skill in rain mode.
            this.m_6469_(this.m_269291_().m_269063_(), 2.0F);
            if (getNoTeleportCooldown() > 0) {
                if (this.m_5448_() == null) {
                    findCoverAndMove();
                }
            } else {
                tryEscapeRain();
            }
        }

        // 更新上一位置
        lastPosition = this.m_20182_();

        // 更新冷却
        if (getTripleTeleportCooldown() > 0) {
            // Each synced cooldown drops by one per tick and stops at 0. The setters write synced
            // data, so clients see the same countdowns, which handleAnimations relies on for the
            // escape clip.
            setTripleTeleportCooldown(getTripleTeleportCooldown() - 1);
        }
        if (getNoTeleportCooldown() > 0) {
            setNoTeleportCooldown(getNoTeleportCooldown() - 1);
        }
        if (getSkillCooldown() > 0) {
            setSkillCooldown(getSkillCooldown() - 1);
        }
        if (getPearlSkillCooldown() > 0) {
            setPearlSkillCooldown(getPearlSkillCooldown() - 1);
        }
        if (getEscapeSkillCooldown() > 0) {
            setEscapeSkillCooldown(getEscapeSkillCooldown() - 1);
        }
        if (getRandomSkillCooldown() > 0) {
            setRandomSkillCooldown(getRandomSkillCooldown() - 1);
        }
        if (getComboCooldown() > 0) {
            setComboCooldown(getComboCooldown() - 1);
        }

        // 减少计时器
        if (teleportDelay > 0) {
            teleportDelay--;
        }
        if (bellSoundCooldown > 0) {
            bellSoundCooldown--;
        }
        if (stealthCooldown > 0) {
            stealthCooldown--;
        }

        // 处理硬直计时
        if (stunTimer > 0) {
            stunTimer--;
            if (stunTimer == 0) {
                setStunned(false);
            }
        }

        // 处理潜行计时
        if (stealthTimer > 0) {
            // Stealth lasts 200 ticks. A cave sound plays every 60 to 99 ticks during it, because
            // m_188503_(40) gives 0 to 39, and only on the server.
            stealthTimer--;

            // 播放洞穴音效
            if (caveSoundTimer > 0) {
                caveSoundTimer--;
            } else {
                if (!this.m_9236_().f_46443_) {
                    playCaveSound();
                    caveSoundTimer = 60 + this.f_19796_.m_188503_(40); // 3-5秒
                }
            }

            if (stealthTimer <= 0) {
                endStealth();
            }
        }

        // 如果正在死亡，不执行技能
        if (isDead()) {
            // Once m_6667_ has set IS_DEAD, every later tick only calls m_146870_ and skips the
            // rest.
            this.m_146870_();
            return;
        }

        // 处理延时爆炸
        if (!this.m_9236_().f_46443_ && delayedExplosionTimer > 0) {
            // The fuse is only counted on the server. Particles mark the spot each tick, one block
            // above the stored position.
            delayedExplosionTimer--;
            if (delayedExplosionPos != null && this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123762_,
                        delayedExplosionPos.f_82479_, delayedExplosionPos.f_82480_ + 1.0,
                        delayedExplosionPos.f_82481_, 5, 0.5, 0.5, 0.5, 0.0);
            }
            if (delayedExplosionTimer == 0) {
                executeDelayedExplosion();
            }
        }

        // 处理变身动画状态
        if (isTransforming()) {
            // 停止移动
            this.m_20334_(0, 0, 0);
            // While transforming, motion is zeroed, rotation is held at the previous tick's values
            // and the position is pinned, so the animation plays in place.
            this.m_146922_(this.f_19859_);
            this.m_146926_(this.f_19860_);

            // 确保位置不变
            if (transformationPosition != null) {
                this.m_146884_(transformationPosition);
            }

            // 动画播放完成后销毁并召唤第二形态
            if (!this.m_9236_().f_46443_ && !isDead()) {
                // The swap needs at least 200 ticks to have passed. For example, a start at tick
                // 1000 produces the second form at tick 1200. The return below keeps every skill
                // from running meanwhile.
                if (this.f_19797_ - transformStartTick >= TRANSFORM_DURATION) {
                    transformToSecondForm();
                }
            }
            return;
        }

        // 硬直状态
        if (isStunned()) {
            // While stunned, nothing below runs. That includes teleport chains, so a pending chain
            // resumes after the 14-tick stun.
            return;
        }

        // 如果正在施放技能，停止所有移动
        if (isCastingSkill) {
            // Casting keeps the mob still, but unlike the states above it does not return, so
            // other skills may still fire this tick.
            this.m_20334_(0, 0, 0);
            this.m_146922_(this.f_19859_);
            this.m_146926_(this.f_19860_);
        }

        // 处理三连瞬移
        if (teleportChain > 0 && teleportDelay <= 0) {
            // Teleports in a chain are 12 ticks apart. A chain triggered later in this tick fires
            // its first teleport on the next tick, since the trigger sets teleportDelay to 0.
            performTeleport();
            teleportDelay = 12;
        }

        // 处理技能连锁
        if (!isStealth() && getLastSkillTick() > 0 && this.f_19797_ - getLastSkillTick() >= 100) {
            // Follows triggerSkill by 100 ticks, unless the timestamp was reset in between.
            // handleSkillChain always sets it back to 0, so it runs once per skill use.
            handleSkillChain();
        }

        // 处理定时技能触发
        if (!isStealth() && getSkillCooldown() == 0 && this.f_19797_ % 200 == 0) {
            // Fires only on ticks divisible by 200 with SKILL_COOLDOWN at 0. The cooldown is set
            // to 400 or 100, so the gap between skills is 400 ticks after a hit and 200 after a
            // miss.
            triggerSkill();
        }

        // 处理玻璃音效
        if (!isStealth() && !this.m_9236_().f_46443_ && bellSoundCooldown <= 0) {
            // There is a 1-in-300 chance per eligible tick. After it plays, 300 to 599 ticks of
            // silence follow.
            if (this.f_19796_.m_188503_(300) == 0) {
                playGlassSound();
                bellSoundCooldown = 300 + this.f_19796_.m_188503_(300);
            }
        }

        // 处理随机三连瞬移
        if (!isStealth() && !this.m_9236_().f_46443_ && this.m_5448_() != null) {
            // Requires both the triple cooldown (800) and the teleport lockout to be clear. Then
            // every 100 ticks there is a 30% roll.
            if (getTripleTeleportCooldown() <= 0 && getNoTeleportCooldown() <= 0) {
                // 每5秒有30%概率触发
                if (this.f_19797_ % 100 == 0 && this.f_19796_.m_188501_() < 0.3F) {
                    triggerTripleTeleportSequence();
                }
            }
        }

        // 处理潜行逻辑，带随机性
        if (!this.m_9236_().f_46443_ && !isStealth() && getNoTeleportCooldown() > 0 && stealthCooldown <= 0) {
            // Stealth can only start during a teleport lockout, with a target, outside the
            // 500-tick stealth cooldown, at a 5% roll once every 20 ticks.
            if (this.m_5448_() != null) {
                // 每秒检查一次，并添加5%概率
                if (this.f_19797_ % 20 == 0 && this.f_19796_.m_188501_() < 0.05F) {
                    startStealth(false);
                }
            }
        }

        // 随机技能选择
        if (!this.m_9236_().f_46443_ && !isStealth() && !isStunned() && this.m_5448_() != null) {
            // With a target and RANDOM_SKILL_COOLDOWN at 0: within 3 blocks there is a 60% chance
            // of a melee choice, split evenly between normal attack and combo, followed by a
            // 100-tick cooldown. Otherwise one of three skills is picked at equal odds, followed
            // by a 200-tick cooldown. skillType is drawn before the distance roll. The combo
            // branch does nothing while the combo cooldown runs.
            if (getRandomSkillCooldown() == 0) {
                int skillType = this.f_19796_.m_188503_(3);
                // 近身时优先攻击，而不是撕裂空间
                if (this.m_20270_(this.m_5448_()) < 3.0 && this.f_19796_.m_188501_() < 0.6F) {
                    // 攻击概率60%
                    if (this.f_19796_.m_188499_()) {
                        // 普通攻击
                        startNormalAttack();
                    } else {
                        // 连击
                        startComboAttack();
                    }
                    setRandomSkillCooldown(100);
                } else {
                    switch (skillType) {
                        case 0: // 撕裂空间（三连瞬移）
                            // Random-path triple teleports set TELEPORT_STEP to 1 even with no
                            // lockout check here, so this branch can start a chain during a
                            // lockout.
                            triggerTripleTeleportSequence();
                            break;
                        case 1: // 逃离
                            triggerEscapeSkill("random");
                            break;
                        case 2: // 随机移动
                            wanderRandomly();
                            break;
                    }
                    setRandomSkillCooldown(200);
                }
            }
        }

        // 处理潜行中的环绕移动
        if (isStealth() && this.m_5448_() != null && orbitCenter != null) {
            // 确保传送到安全位置
            if (!isSafePosition(this.m_20185_(), this.m_20186_(), this.m_20189_())) {
                // Each stealth tick first checks that the current spot passes isSafePosition. If
                // no nearby spot does either, stealth ends and the mob teleports near the target,
                // and the return skips the rest of the tick.
                Vec3 safePos = findSafePositionNearbyForStealth(this.m_20182_());
                if (safePos != null) {
                    this.m_6034_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_);
                } else {
                    endStealth();
                    // 传送到目标附近
                    if (this.m_5448_() != null) {
                        Vec3 playerPos = this.m_5448_().m_20182_();
                        Vec3 tpPos = findSafePositionNearby(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);
                        if (tpPos != null) {
                            this.m_20984_(tpPos.f_82479_, tpPos.f_82480_, tpPos.f_82481_, true);
                        }
                    }
                    return;
                }
            }

            // With stealthSpeed 0.05 a full 2π orbit takes about 126 ticks. Y is then reset to the
            // ground column at the new x and z, so the mob follows terrain along the circle.
            stealthAngle += stealthSpeed;
            double x = orbitCenter.f_82479_ + stealthRadius * Math.cos(stealthAngle);
            double z = orbitCenter.f_82481_ + stealthRadius * Math.sin(stealthAngle);
            BlockPos groundPos = findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
            double y = groundPos.m_123342_(); // 调整Y坐标到地面
            this.m_6034_(x, y, z);
            this.m_21563_().m_24960_(this.m_5448_(), 30.0F, 30.0F);

            if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
                if (this.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123786_,  // 使用黑曜石粒子
                            this.m_20185_(),
                            this.m_20186_() + 0.5,
                            this.m_20189_(),
                            5,  // 粒子数量
                            0.2, 1.2, 0.2,  // 扩散范围
                            0.01);  // 速度
                }
            }

            if (this.f_19797_ % 20 == 0) {
                this.m_5634_(10.0F);
            }
        }

        // 检查二阶段条件
        if (!isTransforming() && !isSecondForm() && !isDead() && this.m_21223_() <= this.m_21233_() * 0.1F && !this.m_9236_().f_46443_) {
            // The threshold is a tenth of m_21233_(). If the mob is airborne only the latch is
            // set, and the block below starts the transformation on the first grounded tick.
            if (this.m_20096_()) {
                startTransformation();
                transformationStarted = true;
            } else {
                if (!transformationStarted) {
                    transformationStarted = true;
                }
            }
        }

        // 等待着地后才停止移动并播放动画
        if (transformationStarted && !isTransforming()) {
            if (this.m_20096_()) {
                startTransformation();
            }
        }

        // Pearl skill start during a lockout: once every 100 ticks, with a 10% roll, when the
        // pearl cooldown is clear and no stealth or pearl skill is active.
        if (!this.m_9236_().f_46443_ && !isStealth() && !isUsingPearlSkill() && getNoTeleportCooldown() > 0) {
            // 每5秒检查一次
            if (getPearlSkillCooldown() <= 0 && this.f_19797_ % 100 == 0) {
                // 10%概率触发
                if (this.f_19796_.m_188501_() < 0.1F) {
                    startPearlSkill();
                }
            }
        }

        // 处理珍珠技能状态
        if (isUsingPearlSkill()) {
            // pearlSpawnTimer counts 40 ticks, and the next tick adds a pearl and resets it.
            // Pearls therefore appear about every 41 ticks, so the third one arrives near tick 123
            // after the start. No more are added once the snapshot count is reached.
            if (pearlSpawnTimer > 0) {
                pearlSpawnTimer--;
            } else {
                if (pearlCount < pearlEffectCountSnapshot) {
                    addPearl();
                }
                pearlSpawnTimer = 40; // 2秒
            }

            // 持续播放珍珠粒子和更新位置
            updatePearlParticles();

            // 检查是否应该结束技能
            boolean shouldEnd = false;

            // 如果撕裂空间冷却结束，结束技能
            if (getNoTeleportCooldown() <= 0) {
                shouldEnd = true;
            }

            // 技能开始20秒(400 tick)后结束技能
            if (firstPearlSpawnTick > 0 && this.f_19797_ - firstPearlSpawnTick >= 400) {
                // The skill ends 400 ticks after it started, or earlier when the teleport lockout
                // runs out. endPearlSkill then sets a 1000-tick cooldown.
                shouldEnd = true;
            }

            if (shouldEnd) {
                endPearlSkill();
            }
        }

        // 在正常状态下随机使用珍珠技能
        if (!this.m_9236_().f_46443_ && !isStealth() && !isUsingPearlSkill() && getPearlSkillCooldown() <= 0) {
            // 检查是否有长时间效果
            boolean hasLongEffect = false;
            // Any active effect with more than 24000 ticks left gives a 5% chance per tick to
            // start the pearl skill. This check has no lockout condition, unlike the timed start
            // above.
            for (MobEffectInstance effect : this.m_21220_()) {
                if (effect.m_19557_() > 24000) { // 20分钟 = 24000 ticks
                    hasLongEffect = true;
                    break;
                }
            }

            if (hasLongEffect && this.f_19796_.m_188501_() < 0.05F) {
                startPearlSkill();
            }
        }

        // 处理连击间隔计时器
        if (!this.m_9236_().f_46443_ && getComboIntervalTimer() > 0) {
            // Combo hits after the first come from this timer. performComboStep sets it to 10, so
            // hits land at t, t plus 10 and t plus 20.
            setComboIntervalTimer(getComboIntervalTimer() - 1);
            if (getComboIntervalTimer() == 0 && getComboStep() > 0) {
                // 执行下一段攻击
                performComboStep();
            }
        }
    }

    /**
     * Tries 15 random columns within 10 blocks in x and z. For each column it snaps to the surface
     * through findSafeGroundPosition and accepts the first spot whose fluid state fails m_76170_
     * and lies within 5 blocks of the current Y. It then teleports to the block's centre, and it
     * does nothing during a lockout.
     */
    private void tryEscapeWater() {
        if (getNoTeleportCooldown() > 0) {
            return;
        }

        Vec3 currentPos = this.m_20182_();
        // 在周围随机搜索可落脚的陆地
        for (int i = 0; i < 15; i++) {
            double x = currentPos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 20;
            double z = currentPos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 20;

            for (int yOffset = 0; yOffset <= 2; yOffset++) {
                double testY = currentPos.f_82480_ + yOffset;
                BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, testY, z));

                if (groundPos != null && !this.m_9236_().m_6425_(groundPos).m_76170_() &&
                        Math.abs(groundPos.m_123342_() - currentPos.f_82480_) <= 5.0) {
                    this.m_20984_((double)groundPos.m_123341_() + 0.5, groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5, true);
                    if (noBurnTime > 0) {
                        noBurnTime += 20;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Rising lasts 60 ticks. The tick adds upward motion each of them, then ends rising and
     * retries an escape.
     */
    private void startRising() {
        this.isRising = true;
        this.riseTimer = 60;
    }

    private void endRising() {
        this.isRising = false;
        this.riseTimer = 0;
    }

    /**
     * Escapes from rain only when both the teleport lockout and the escape cooldown are clear. The
     * rest of the work is in triggerEscapeSkill.
     */
    private void tryEscapeRain() {
        if (this.getNoTeleportCooldown() > 0 || this.getEscapeSkillCooldown() > 0) {
            return;
        }
        this.triggerEscapeSkill("rain");
    }

    /**
     * The 600-tick cooldown is set before any spot is found, so a failed escape still costs it.
     * handleAnimations shows ESCAPE_ANIM while the cooldown is at least 590, about the first 10
     * ticks.
     */
    private void triggerEscapeSkill(String type) {
        if (this.getEscapeSkillCooldown() > 0) {
            return;
        } else {
            this.setEscapeSkillCooldown(600);
            if (this.mainController != null) {
                this.mainController.setAnimation(ESCAPE_ANIM);
            }

            this.m_5496_(SoundEvents.f_11852_, 1.0F, 0.8F);
            int maxTries = 8;
            boolean found = false;
            Vec3 currentPos = this.m_20182_();

            // Up to 8 random columns within 10 blocks. "rain" accepts only spots that pass
            // isUnderCover, "random" accepts the first surface spot, and "sun" skips every
            // candidate.
            for (int i = 0; i < maxTries; ++i) {
                double x = currentPos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 20.0;
                double z = currentPos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 20.0;
                double y = currentPos.f_82480_;
                BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, y, z));
                if (groundPos != null) {
                    if (type.equals("sun")) {
                        continue;
                    }

                    if (type.equals("rain")) {
                        if (this.isUnderCover(groundPos)) {
                            found = true;
                            this.m_20984_((double)groundPos.m_123341_() + 0.5, groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5, true);
                            break;
                        }
                    } else if (type.equals("random")) {
                        found = true;
                        this.m_20984_((double)groundPos.m_123341_() + 0.5, groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5, true);
                        break;
                    }
                }
            }

            // When no spot is found, a 600-tick teleport lockout starts. That stops further rain
            // escapes and allows stealth and the pearl skill.
            if (!found) {
                this.setNoTeleportCooldown(600);
            }
        }
    }

    /**
     * Only acts when m_26571_ reports the current path finished, so it never cuts off a path in
     * progress. It aims at the surface of a column within 5 blocks at speed 1.0.
     */
    private void wanderRandomly() {
        if (this.m_21573_().m_26571_()) {
            double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 10.0;
            double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 10.0;
            BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
            if (groundPos != null) {
                this.m_21573_().m_26519_((double)groundPos.m_123341_() + 0.5, groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5, 1.0);
            }
        }
    }

    /**
     * Scans every block from one above pos up to m_151558_() and returns true at the first one
     * that is not m_60795_ and passes m_280555_. The cost grows with the distance to the top of
     * the world, which matters for findNearestCover's many calls.
     */
    private boolean isUnderCover(BlockPos pos) {
        for(int y = pos.m_123342_() + 1; y <= this.m_9236_().m_151558_(); ++y) {
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            BlockState state = this.m_9236_().m_8055_(checkPos);
            if (!state.m_60795_() && state.m_280555_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks, rather than teleports, to the nearest covered cell, and only when no path is in
     * progress. A null result from findNearestCover leaves the mob where it is.
     */
    private void findCoverAndMove() {
        if (this.m_21573_().m_26571_()) {
            BlockPos coverPos = this.findNearestCover();
            if (coverPos != null) {
                this.m_21573_().m_26519_((double)coverPos.m_123341_(), coverPos.m_123342_(), (double)coverPos.m_123343_(), 1.0);
            }
        }
    }

    /**
     * Checks the columns within ±16 at the current height and returns the covered one closest
     * horizontally whose cell at that height is empty. Columns with nothing above by the
     * MOTION_BLOCKING heightmap are skipped without scanning.
     */
    @Nullable
    private BlockPos findNearestCover() {
        BlockPos currentPos = BlockPos.m_274446_(this.m_20182_());
        int radius = 16;
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        int nearestDistSq = Integer.MAX_VALUE;

        // The returned value is a new BlockPos, not the shared MutableBlockPos.
        for(int dx = -radius; dx <= radius; ++dx) {
            for(int dz = -radius; dz <= radius; ++dz) {
                int distSq = dx * dx + dz * dz;
                // Cells no closer than the best found so far are skipped before any world lookup.
                // This keeps most of the 33 by 33 grid cheap and means ties keep the earlier cell
                // in dx, dz order.
                if (distSq >= nearestDistSq) {
                    continue;
                }
                mutablePos.m_122178_(currentPos.m_123341_() + dx, currentPos.m_123342_(), currentPos.m_123343_() + dz);
                // The heightmap test comes first, so columns with nothing above are dropped before
                // the costly upward scan in isUnderCover. The cell itself must also pass m_46859_.
                if (this.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING, mutablePos).m_123342_() > mutablePos.m_123342_() + 1 && this.m_9236_().m_46859_(mutablePos) && this.isUnderCover(mutablePos)) {
                    nearest = new BlockPos(mutablePos.m_123341_(), mutablePos.m_123342_(), mutablePos.m_123343_());
                    nearestDistSq = distSq;
                }
            }
        }

        return nearest;
    }

    /**
     * Private helper: true when m_46758_ holds at the feet block, otherwise it checks the block at
     * m_20188_() height. The rain branch in the tick calls this version.
     */
    private boolean m_20285_() {
        if (this.m_9236_().m_46758_(BlockPos.m_274446_(this.m_20182_()))) {
            return true;
        } else {
            BlockPos headPos = BlockPos.m_274561_(this.m_20185_(), this.m_20188_(), this.m_20189_());
            return this.m_9236_().m_46758_(headPos);
        }
    }

    /**
     * Search order: straight up 1 to 5 blocks, straight down 1 to 5 blocks, then 10 random surface
     * columns within 3 blocks. Returns null when every candidate fails isSafePosition, which makes
     * the stealth code end stealth.
     */
    private Vec3 findSafePositionNearbyForStealth(Vec3 center) {
        for(int i = 1; i <= 5; ++i) {
            double y = center.f_82480_ + (double)i;
            if (this.isSafePosition(center.f_82479_, y, center.f_82481_)) {
                return new Vec3(center.f_82479_, y, center.f_82481_);
            }
        }

        for(int i = 1; i <= 5; ++i) {
            double y = center.f_82480_ - (double)i;
            if (this.isSafePosition(center.f_82479_, y, center.f_82481_)) {
                return new Vec3(center.f_82479_, y, center.f_82481_);
            }
        }

        for(int i = 0; i < 10; ++i) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 6.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 6.0;
            double x = center.f_82479_ + offsetX;
            double z = center.f_82481_ + offsetZ;
            double y = center.f_82480_;
            BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, y, z));
            if (this.isSafePosition(x, (double)groundPos.m_123342_(), z)) {
                return new Vec3(x, (double)groundPos.m_123342_(), z);
            }
        }

        return null;
    }

    private BlockPos findSafeGroundPosition(BlockPos pos) {
        BlockPos groundPos;
        // Starts at the MOTION_BLOCKING heightmap top for pos's x and z. The Y of pos plays no
        // part, so a caller deep underground still gets the column's surface. The loop steps down
        // while the block below is a leaf block and still above m_141937_(), the world's bottom.
        for(groundPos = this.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING, pos); this.isLeafBlock(groundPos.m_7495_()) && groundPos.m_123342_() > this.m_9236_().m_141937_(); groundPos = groundPos.m_7495_()) {
        }

        // Then steps up while the current block is a leaf block, so the result is never inside
        // leaves.
        while(this.isLeafBlock(groundPos)) {
            groundPos = groundPos.m_7494_();
        }

        return groundPos;
    }

    /**
     * A block counts as leaves if it carries the f_13035_ tag or is any LeavesBlock subclass.
     * CustomNavigation.m_6342_ accepts the same tag.
     */
    private boolean isLeafBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        return state.m_204336_(BlockTags.f_13035_) || state.m_60734_() instanceof LeavesBlock;
    }

    private void updatePearlParticles() {
        // Returning early on the client keeps this state changing only on the server. The pearl
        // maps are plain fields and are not synced.
        if (this.m_9236_().f_46443_) {
            return; // 客户端不执行
        }

        // 确保有珍珠才显示粒子
        if (pearlCount == 0) {
            return;
        }

        // Each pearl advances by its stored angular speed, or by a fresh random 0.05 to 0.08 when
        // none is stored. It is drawn 1.5 blocks from the mob at 1.5 above its Y plus a bob, and
        // an extra puff appears every 5 ticks.
        for(int i = 0; i < pearlCount; ++i) {
            float angle = this.pearlAngles.getOrDefault(i, 0.0F);
            float height = this.pearlHeights.getOrDefault(i, 0.0F);
            Float angularSpeed = this.pearlAngularSpeeds.get(i);
            ParticleOptions particleType = this.pearlParticleTypes.getOrDefault(i, ParticleTypes.f_175830_);

            // 使用存储的单个珍珠角速度，如果没有则使用默认值
            if (angularSpeed != null) {
                angle += angularSpeed;
            } else {
                // 默认角速度：随机在0.05-0.08之间
                angle += 0.05F + this.f_19796_.m_188501_() * 0.03F;
            }

            // A single wrap per tick is enough, since the speeds stay far below 2π. This keeps the
            // stored angle within 0 to 2π.
            if (angle > 6.2831855F) {
                angle -= 6.2831855F;
            } else if (angle < 0.0F) {
                angle += 6.2831855F;
            }

            this.pearlAngles.put(i, angle);
            // The bob is 0.2 times sin(0.1 times the tick plus the index), so neighbouring pearls
            // move out of phase. For example, at tick 100 pearl 2 gives sin(12), about -0.537, so
            // the height is about -0.107.
            height = (float)(Math.sin((double)((float)this.f_19797_ * 0.1F + (float)i)) * 0.20000000298023224);
            this.pearlHeights.put(i, height);
            double radius = 1.5;
            double x = this.m_20185_() + radius * Math.cos((double)angle);
            double y = this.m_20186_() + 1.5 + (double)height;
            double z = this.m_20189_() + radius * Math.sin((double)angle);

            if (this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel)this.m_9236_()).m_8767_(particleType, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                if (this.f_19797_ % 5 == 0) {
                    ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123760_, x, y, z, 2, 0.1, 0.1, 0.1, 0.05);
                }
            }
        }

    }

    /**
     * Appends the pearl at index pearlCount. It gets a random start angle and a speed of 0.05 to
     * 0.08 radians per tick, whose sign is the opposite of the previous pearl's, or random for the
     * first pearl. Neighbouring pearls therefore counter-rotate.
     */
    private void addPearl() {
        if (this.pearlCount >= this.pearlEffectCountSnapshot) {
            return;
        } else {
            int newIndex = this.pearlCount;
            ++this.pearlCount;
            float angle = this.f_19796_.m_188501_() * 6.2831855F;
            float height = (float)(Math.sin((double)((float)this.f_19797_ * 0.1F)) * 0.20000000298023224);
            float angularSpeed = 0.05F + this.f_19796_.m_188501_() * 0.03F;
            if (newIndex > 0) {
                Float prevSpeed = this.pearlAngularSpeeds.get(newIndex - 1);
                if (prevSpeed != null) {
                    angularSpeed = -prevSpeed;
                } else {
                    angularSpeed = this.f_19796_.m_188499_() ? angularSpeed : -angularSpeed;
                }
            } else {
                angularSpeed = this.f_19796_.m_188499_() ? angularSpeed : -angularSpeed;
            }

            this.pearlAngles.put(newIndex, angle);
            this.pearlHeights.put(newIndex, height);
            this.pearlAngularSpeeds.put(newIndex, angularSpeed);
            ParticleOptions particleType;
            // The index modulo 5 chooses the particle. Indices 0, 2 and 4 get one type and 1 and 3
            // the other, and at most five pearls exist because startPearlSkill strips at most five
            // effects.
            switch (newIndex % 5) {
                case 0:
                    particleType = ParticleTypes.f_123744_;
                    break;
                case 1:
                    particleType = ParticleTypes.f_123745_;
                    break;
                case 2:
                    particleType = ParticleTypes.f_123744_;
                    break;
                case 3:
                    particleType = ParticleTypes.f_123745_;
                    break;
                case 4:
                    particleType = ParticleTypes.f_123744_;
                    break;
                default:
                    particleType = ParticleTypes.f_123745_;
            }

            this.pearlParticleTypes.put(newIndex, particleType);
            this.m_5496_(SoundEvents.f_11852_, 0.5F, 1.0F);
            if (this.m_9236_() instanceof ServerLevel) {
                double x = this.m_20185_();
                double y = this.m_20186_() + 1.5;
                double z = this.m_20189_();
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123760_, x, y, z, 15, 0.2, 0.2, 0.2, 0.1);
            }

        }
    }

    /**
     * Removes the highest index so the rest stay contiguous. Its map entries are left in place and
     * overwritten by the next addPearl. A puff marks the removed pearl's last angle and height.
     */
    private void removeOnePearl() {
        if (this.pearlCount <= 0) {
            return;
        } else {
            --this.pearlCount;
            this.m_5496_(SoundEvents.f_11850_, 0.3F, 1.5F);
            if (this.m_9236_() instanceof ServerLevel && this.pearlCount >= 0) {
                float angle = this.pearlAngles.getOrDefault(this.pearlCount, 0.0F);
                float height = this.pearlHeights.getOrDefault(this.pearlCount, 0.0F);
                double radius = 1.5;
                double x = this.m_20185_() + radius * Math.cos((double)angle);
                double y = this.m_20186_() + 1.5 + (double)height;
                double z = this.m_20189_() + radius * Math.sin((double)angle);
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123762_, x, y, z, 10, 0.1, 0.1, 0.1, 0.05);
            }

        }
    }

    /**
     * IS_USING_PEARL_SKILL is set before the removals, so the pearl hook in m_21195_ already sees
     * it. Qualifying effects are first copied into a list because removing them while iterating
     * m_21220_() directly would change the collection being looped over.
     */
    private void startPearlSkill() {
        this.setUsingPearlSkill(true);
        List<MobEffectInstance> effectsToRemove = new ArrayList<>();

        for (MobEffectInstance effect : this.m_21220_()) {
            if (effect.m_19557_() > 24000) {
                effectsToRemove.add(effect);
            }
        }

        // At most five effects are stripped, in m_21220_() iteration order. Their count becomes
        // the pearl cap, so three long effects give three pearls and up to a 30% dodge chance.
        int removeCount = Math.min(effectsToRemove.size(), 5);

        for(int i = 0; i < removeCount; ++i) {
            this.m_21195_(effectsToRemove.get(i).m_19544_());
        }

        // Also applies f_19613_ for 4800 ticks to this mob, starts the 40-tick spawn timer and
        // records the start tick. pearlCount and three of the maps are reset afterwards.
        this.pearlEffectCountSnapshot = removeCount;
        this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 4800, 0));
        this.pearlSpawnTimer = 40;
        this.firstPearlSpawnTick = this.f_19797_;
        this.pearlCount = 0;
        this.pearlAngles.clear();
        this.pearlHeights.clear();
        this.pearlParticleTypes.clear();
        this.m_5496_(SoundEvents.f_11852_, 1.0F, 0.8F);
    }

    /**
     * Ends the state and clears only the angular speeds. pearlCount and the other maps stay until
     * the next start resets them, and the dodge in m_6469_ ignores them once the flag is off.
     */
    private void endPearlSkill() {
        this.setUsingPearlSkill(false);
        this.pearlAngularSpeeds.clear();
        this.m_5496_(SoundEvents.f_11850_, 0.8F, 1.0F);
        if (this.m_9236_() instanceof ServerLevel) {
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        }

        this.setPearlSkillCooldown(1000);
    }

    /**
     * Every successful effect removal while the pearl skill is active costs one pearl. Clearing
     * effects from outside therefore lowers the dodge chance, and this includes removals made by
     * endStealth.
     */
    public boolean m_21195_(MobEffect effect) {
        boolean result = super.m_21195_(effect);
        if (result && this.isUsingPearlSkill() && this.pearlCount > 0) {
            this.removeOnePearl();
        }

        return result;
    }

    /**
     * Refuses the f_19619_ effect only while in stealth. Every other effect, and f_19619_ outside
     * stealth, goes through the inherited rules.
     */
    public boolean m_147207_(MobEffectInstance effectInstance, @Nullable Entity source) {
        if (effectInstance.m_19544_() == MobEffects.f_19619_ && this.isStealth()) {
            return false;
        } else {
            return super.m_147207_(effectInstance, source);
        }
    }

    /**
     * Skipped when m_20067_ holds. The volume is 0.8 to 1.2 and the pitch 0.5 to 1.0, played with
     * no excluded player.
     */
    private void playCaveSound() {
        if (!this.m_20067_()) {
            SoundEvent caveSound = SoundEvents.f_11689_.m_203334_();
            this.m_9236_().m_6263_((Player)null, this.m_20185_(), this.m_20186_(), this.m_20189_(), caveSound, this.m_5720_(), 0.8F + this.f_19796_.m_188501_() * 0.4F, 0.5F + this.f_19796_.m_188501_() * 0.5F);
        }
    }

    /**
     * fromFire bypasses the stealth cooldown and does not set a new one. Only the random path in
     * the tick calls this, with false. When m_20094_() is positive it is set to 0 with a particle
     * burst.
     */
    private void startStealth(boolean fromFire) {
        if (fromFire || this.stealthCooldown <= 0) {
            if (this.m_20094_() > 0) {
                this.m_7311_(0);
                if (this.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.0);
                }
            }

            // noBurnTime grows by 300 when it is already running and otherwise starts at 1200.
            if (this.noBurnTime > 0) {
                this.noBurnTime += 300;
            } else {
                this.noBurnTime = 1200;
            }

            this.setStealth(true);
            this.stealthTimer = 200;
            if (!fromFire) {
                this.stealthCooldown = 500;
            }

            this.caveSoundTimer = 60 + this.f_19796_.m_188503_(40);
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 420, 0, false, false));
            this.createCloneAt(this.m_20182_());
            // With a target, the mob jumps 7 to 10 blocks from it at a random bearing, then rolls
            // its orbit radius (7 to 10), start angle and speed (0.02 to 0.05, either direction)
            // separately. Without a target orbitCenter stays null, so the orbit block in the tick
            // never runs and the mob only waits out the 200 ticks.
            if (this.m_5448_() != null) {
                LivingEntity target = this.m_5448_();
                Vec3 targetPos = target.m_20182_();
                double angle = this.f_19796_.m_188500_() * 3.141592653589793 * 2.0;
                double distance = 7.0 + this.f_19796_.m_188500_() * 3.0;
                double x = targetPos.f_82479_ + Math.sin(angle) * distance;
                double z = targetPos.f_82481_ + Math.cos(angle) * distance;
                BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
                double y = groundPos.m_123342_();
                this.m_6034_(x, y, z);
                this.orbitCenter = targetPos;
                this.stealthRadius = (float)(7.0 + this.f_19796_.m_188500_() * 3.0);
                this.stealthAngle = (float)(this.f_19796_.m_188500_() * 3.141592653589793 * 2.0);
                this.stealthSpeed = (float)(0.02 + this.f_19796_.m_188500_() * 0.03);
                if (this.f_19796_.m_188499_()) {
                    this.stealthSpeed = -this.stealthSpeed;
                }
            }

            this.m_5496_(SoundEvents.f_12052_, 1.0F, 1.0F);
            if (this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 30, 0.5, 0.5, 0.5, 0.1);
            }

        }
    }

    /**
     * Always sets the 500-tick cooldown and removes f_19609_. Through m_21195_ that can also cost
     * a pearl. Clearing orbitCenter stops the orbit logic in the tick.
     */
    private void endStealth() {
        this.setStealth(false);
        this.stealthCooldown = 500;
        this.m_21195_(MobEffects.f_19609_);
        this.orbitCenter = null;
        this.m_5496_(SoundEvents.f_12053_, 1.0F, 1.0F);
        if (this.m_9236_() instanceof ServerLevel) {
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        }

    }

    /**
     * Server-only. The scanned cube runs from floor(centre minus radius) to floor(centre plus
     * radius) on each axis, so radius 3 always covers 7 by 7 by 7, which is 343 cells.
     */
    private void clearSoftBlocksAround(Vec3 center, double radius) {
        if (!this.m_9236_().f_46443_) {
            if (this.m_9236_() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel)this.m_9236_();
                int minX = Mth.m_14107_(center.f_82479_ - radius);
                int minY = Mth.m_14107_(center.f_82480_ - radius);
                int minZ = Mth.m_14107_(center.f_82481_ - radius);
                int maxX = Mth.m_14107_(center.f_82479_ + radius);
                int maxY = Mth.m_14107_(center.f_82480_ + radius);
                int maxZ = Mth.m_14107_(center.f_82481_ + radius);
                BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

                for(int x = minX; x <= maxX; ++x) {
                    for(int y = minY; y <= maxY; ++y) {
                        for(int z = minZ; z <= maxZ; ++z) {
                            mutablePos.m_122178_(x, y, z);
                            BlockState state = serverLevel.m_8055_(mutablePos);
                            // Matches the two tags, the listed blocks or any BushBlock subclass.
                            // Matching cells are passed to m_46961_ with false.
                            if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13041_) ||
                                    state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_) ||
                                    state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50360_) ||
                                    state.m_60713_(Blocks.f_50191_) || state.m_60713_(Blocks.f_152475_) ||
                                    state.m_60713_(Blocks.f_152548_) ||
                                    state.m_60734_() instanceof BushBlock) {
                                serverLevel.m_46961_(mutablePos, false);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs when the fuse reaches 0. The blast spot is cleared of soft blocks unless this mob's own
     * NEON_AFFINITY is at least 1.0. The explosion itself has power 0 and
     * ExplosionInteraction.NONE.
     */
    private void executeDelayedExplosion() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        // 检查是否为邪咒阵营，决定是否破坏方块
        double selfAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // The same affinity test as isNeonAlly's first half. A mob on the neon side never clears
        // blocks with either skill.
        boolean noBlockDamage = selfAffinity >= 1.0;

        if (!noBlockDamage) {
            // 清除软质方块
            this.clearSoftBlocksAround(this.delayedExplosionPos, 3.0);
        }

        // 不破坏地形的爆炸效果
        this.m_9236_().m_255391_(this, this.delayedExplosionPos.f_82479_, this.delayedExplosionPos.f_82480_, this.delayedExplosionPos.f_82481_, 0.0F, false, Level.ExplosionInteraction.NONE);

        // 对周围4格内的生物造成效果
        for(LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, (new AABB(this.delayedExplosionPos, this.delayedExplosionPos)).m_82400_(4.0))) {
            // Entities within 4 blocks of the blast point are hit only if m_5801_ holds. Players
            // for which m_7500_ or m_5833_ holds are skipped, and so are neon allies.
            if (entity != this && entity.m_5801_()) {
                if (!(entity instanceof Player) || !((Player)entity).m_7500_() && !((Player)entity).m_5833_()) {
                    if (isNeonAlly(entity)) {
                        continue;
                    }
                    // Push away from the blast with horizontal strength 1.5 and a fixed 0.5
                    // upward. An entity exactly at the point gets a zero vector from m_82541_, so
                    // it only receives the upward part.
                    Vec3 knockback = entity.m_20182_().m_82546_(this.delayedExplosionPos).m_82541_().m_82490_(1.5);
                    entity.m_20334_(knockback.f_82479_, 0.5, knockback.f_82481_);
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 160, 1));
                }
            }
        }

        // The mob jumps to a spot within 2 blocks of the blast that passes
        // findSafePositionNearby's checks and leaves a clone where it stood. If no spot is found
        // it stays and no clone is made here.
        Vec3 safePos = this.findSafePositionNearby(this.delayedExplosionPos.f_82479_, this.delayedExplosionPos.f_82480_, this.delayedExplosionPos.f_82481_);
        if (safePos != null) {
            Vec3 originalPosition = this.m_20182_();
            this.m_20984_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_, true);
            this.createCloneAt(originalPosition);
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_() && !isNeonAlly(target)) {
            // A second clone is placed 4 blocks from the target at the target's yaw plus 180
            // degrees, converted to radians and snapped to the surface. The sin and cos pair
            // matches calculateSidePosition.
            double angle = (target.m_146908_() + 180.0F) * 0.017453292519943295;
            double distance = 4.0;
            double x = target.m_20185_() + distance * Math.sin(angle);
            double z = target.m_20189_() + distance * Math.cos(angle);
            BlockPos groundPos = BlockPos.m_274561_(x, target.m_20186_(), z);
            groundPos = this.findSafeGroundPosition(groundPos);
            this.createCloneAt(new Vec3((double)groundPos.m_123341_() + 0.5, (double)groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5));
        }

        // With no target, a random non-ally within 16 blocks that carries f_19615_ becomes the new
        // target, which keeps the skill chain going.
        if (this.m_5448_() == null) {
            // 若无目标，寻找附近凋零的生物作为新目标
            List<LivingEntity> witheredEntities = new ArrayList<>();
            for(LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(16.0))) {
                if (entity != this && entity.m_6084_() && entity.m_21023_(MobEffects.f_19615_)) {
                    if (!(entity instanceof Player) || !((Player)entity).m_7500_() && !((Player)entity).m_5833_()) {
                        if (isNeonAlly(entity)) {
                            continue;
                        }
                        witheredEntities.add(entity);
                    }
                }
            }

            if (!witheredEntities.isEmpty()) {
                LivingEntity randomTarget = witheredEntities.get(this.f_19796_.m_188503_(witheredEntities.size()));
                this.m_6710_(randomTarget);
            }
        }

        // Entity event 46 reaches m_7822_ on the client, which spawns the 32-particle burst. The
        // state reset afterwards makes the fuse, position and casting flag idle again.
        this.m_9236_().m_7605_(this, (byte)46);
        this.m_5496_(SoundEvents.f_11699_, 1.0F, 1.0F);
        this.setLastSkillTick(0);
        this.isCastingSkill = false;
        this.delayedExplosionTimer = -1;
        this.delayedExplosionPos = null;
    }

    /**
     * Server-only. m_6034_ runs after m_20359_ copies this mob's placement, so pos decides where
     * the clone stands, while yaw and head rotation come from this mob. The clone's UUID is
     * tracked so removeAllClones and the save can find it.
     */
    private void createCloneAt(Vec3 pos) {
        if (!this.m_9236_().f_46443_) {
            CustomEntityClone clone = new CustomEntityClone(EntityRegister.CUSTOM_ENTITY_CLONE.get(), this.m_9236_());
            clone.m_21530_();
            clone.m_20359_(this);
            clone.setSummoner(this.m_20148_());
            clone.m_5618_(this.m_146908_());
            clone.m_5616_(this.m_6080_());
            clone.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            this.m_9236_().m_7967_(clone);
            this.cloneEntities.add(clone.m_20148_());

            for(int i = 0; i < 20; ++i) {
                this.m_9236_().m_7106_(ParticleTypes.f_175827_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, (this.f_19796_.m_188500_() - 0.5) * 0.5, this.f_19796_.m_188500_() * 0.5, (this.f_19796_.m_188500_() - 0.5) * 0.5);
            }

        }
    }

    /**
     * Clones that are gone or unloaded are skipped, because m_8791_ then returns nothing that is a
     * CustomEntityClone. The list is cleared either way, so they are no longer tracked.
     */
    private void removeAllClones() {
        if (!this.m_9236_().f_46443_) {
            for(UUID cloneId : this.cloneEntities) {
                Entity entity = ((ServerLevel)this.m_9236_()).m_8791_(cloneId);
                if (entity instanceof CustomEntityClone) {
                    entity.m_146870_();
                }
            }

            this.cloneEntities.clear();
        }
    }

    private void playGlassSound() {
        if (!this.m_20067_()) {
            this.m_9236_().m_6263_((Player)null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11983_, this.m_5720_(), 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    /**
     * Only starts the attack state and restarts the animation. Damage is up to the caller: m_7327_
     * follows with performAttackDamage.
     */
    private void startNormalAttack() {
        this.setAttacking(true);
        this.setAttackTimer(10);
        if (this.mainController != null) {
            this.mainController.forceAnimationReset();
        }
    }

    /**
     * Ignored while the combo cooldown runs. Otherwise the first hit lands at once and the
     * interval timer in the tick brings the later hits.
     */
    private void startComboAttack() {
        if (this.getComboCooldown() > 0) {
            return;
        } else {
            this.setComboStep(1);
            this.performComboStep();
        }
    }

    /**
     * Each step restarts the attack animation and deals area damage. Steps 1 and 2 schedule the
     * next step 10 ticks later, while step 3 finishes the combo.
     */
    private void performComboStep() {
        int step = this.getComboStep();
        this.setAttacking(true);
        this.setAttackTimer(10);
        if (this.mainController != null) {
            this.mainController.forceAnimationReset();
        }

        this.performAttackDamage();
        if (step == 3) {
            // Step 3 also applies f_19613_ for 300 ticks and m_20254_(5) to everything in front.
            // These debuffs go through getAttackTargets, which skips neon allies, while the damage
            // pass above does not filter them.
            List<LivingEntity> targets = this.getAttackTargets();

            for(LivingEntity entity : targets) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 0));
                entity.m_20254_(5);
            }

            this.noBurnTime = 400;
            // comboBlockBreakPos was filled by the performAttackDamage call above, which still saw
            // COMBO_STEP at 3. resetCombo runs only afterwards, because it clears that position.
            if (this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 30, 0.5, 0.5, 0.5, 0.05);
                // 破坏的方块粒子效果
                if (this.comboBlockBreakPos != null) {
                    BlockState blockState = ((ServerLevel)this.m_9236_()).m_8055_(BlockPos.m_274446_(this.comboBlockBreakPos));
                    ((ServerLevel)this.m_9236_()).m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, blockState),  this.comboBlockBreakPos.f_82479_, this.comboBlockBreakPos.f_82480_, this.comboBlockBreakPos.f_82481_, 20, 0.5, 0.5, 0.5, 0.05);
                }
            }

            this.m_5496_(SoundEvents.f_12558_, 1.0F, 1.0F);
            this.resetCombo();
            this.setComboCooldown(200);
        } else {
            if (this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.05);
            }

            this.m_5496_(SoundEvents.f_11705_, 1.0F, 1.0F);
            // Steps 1 and 2 schedule the next hit in 10 ticks and advance the step; hits stop only
            // through resetCombo, at step 3 or on stun.
            this.setComboIntervalTimer(10);
            this.setComboStep(step + 1);
        }

    }

    /**
     * The box runs from m_146892_() to 3 units along m_20154_() and is grown by 1.5 on every side.
     * For example, looking along +X from (0, 65, 0) gives x from -1.5 to 4.5, y from 63.5 to 66.5
     * and z from -1.5 to 1.5.
     */
    private List<LivingEntity> getAttackTargets() {
        Vec3 lookAngle = this.m_20154_();
        Vec3 startPos = this.m_146892_();
        Vec3 endPos = startPos.m_82549_(lookAngle.m_82490_(3.0));
        AABB attackArea = new AABB(Math.min(startPos.f_82479_, endPos.f_82479_) - 1.5, Math.min(startPos.f_82480_, endPos.f_82480_) - 1.5, Math.min(startPos.f_82481_, endPos.f_82481_) - 1.5, Math.max(startPos.f_82479_, endPos.f_82479_) + 1.5, Math.max(startPos.f_82480_, endPos.f_82480_) + 1.5, Math.max(startPos.f_82481_, endPos.f_82481_) + 1.5);
        return this.m_9236_().m_6443_(LivingEntity.class, attackArea, (entity) -> entity != this && !(entity instanceof CustomEntityClone) && entity.m_6084_() && entity.m_5801_() && (!(entity instanceof Player) || !((Player)entity).m_7500_() && !((Player)entity).m_5833_()) && !isNeonAlly(entity));
    }

    private void resetCombo() {
        this.setComboStep(0);
        this.setComboIntervalTimer(0);
        this.comboBlockBreakPos = null;
    }

    /**
     * Uses the same box as getAttackTargets, but without the ally filter. Clones, dead entities,
     * entities failing m_5801_, and players for which m_7500_ or m_5833_ holds are excluded.
     */
    private void performAttackDamage() {
        Vec3 lookAngle = this.m_20154_();
        Vec3 startPos = this.m_146892_();
        Vec3 endPos = startPos.m_82549_(lookAngle.m_82490_(3.0));
        AABB attackArea = new AABB(Math.min(startPos.f_82479_, endPos.f_82479_) - 1.5, Math.min(startPos.f_82480_, endPos.f_82480_) - 1.5, Math.min(startPos.f_82481_, endPos.f_82481_) - 1.5, Math.max(startPos.f_82479_, endPos.f_82479_) + 1.5, Math.max(startPos.f_82480_, endPos.f_82480_) + 1.5, Math.max(startPos.f_82481_, endPos.f_82481_) + 1.5);
        List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, attackArea, (entity) -> entity != this && !(entity instanceof CustomEntityClone) && entity.m_6084_() && entity.m_5801_() && (!(entity instanceof Player) || !((Player)entity).m_7500_() && !((Player)entity).m_5833_()));
        // Damage comes from the attribute set to 5.0 in createAttributes, so attribute modifiers
        // change the hit strength. Each entity in the box takes it once per call.
        float damage = (float)this.m_21133_(Attributes.f_22281_);

        for(LivingEntity entity : entities) {
            entity.m_6469_(this.m_269291_().m_269333_(this), damage);
        }

        // Particles, and the combo-3 block position, are recorded only when something was hit. The
        // particle type flips every 10 ticks, based on the tick count modulo 20.
        if (!entities.isEmpty() && this.m_9236_() instanceof ServerLevel) {
            ParticleOptions particleType = this.f_19797_ % 20 < 10 ? ParticleTypes.f_123744_ : ParticleTypes.f_123745_;
            ((ServerLevel)this.m_9236_()).m_8767_(particleType, endPos.f_82479_, endPos.f_82480_, endPos.f_82481_, 25, 0.7, 0.7, 0.7, 0.2);
            if (this.getComboStep() == 3) {
                this.comboBlockBreakPos = endPos;
            }
        }

    }

    /**
     * Sources tagged f_268738_ bypass every check below and do not update lastHurtTime. Any other
     * hit within 10 ticks of the last accepted one is refused. During the transformation damage
     * passes straight through.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        } else if (this.f_19797_ - this.lastHurtTime < 10) {
            // Refused hits return false without effects, so rapid multi-hits, such as water's 2.0
            // per tick, only count once every 10 ticks.
            return false;
        } else if (this.isTransforming()) {
            return super.m_6469_(source, amount);
        } else {
            if (this.isUsingPearlSkill() && this.pearlCount > 0) {
                // The dodge chance is pearlCount times 10%. For example, three pearls give a 30%
                // chance, and a dodged hit returns false with particles and a sound.
                float dodgeChance = (float)this.pearlCount * 0.1F;
                if (this.f_19796_.m_188501_() < dodgeChance) {
                    if (this.m_9236_() instanceof ServerLevel) {
                        ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
                    }

                    this.m_5496_(SoundEvents.f_12346_, 1.0F, 1.0F);
                    return false;
                }
            }

            // Only an accepted hit records lastHurtTime, retargets to a living attacker other than
            // itself, and feeds the stun counter.
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) {
                this.lastHurtTime = this.f_19797_;
                if (source.m_7639_() instanceof LivingEntity) {
                    LivingEntity attacker = (LivingEntity)source.m_7639_();
                    if (attacker != this) {
                        this.m_6710_(attacker);
                    }
                }

                // A stun needs at least two hits above 5.0 since the last stun, each from the
                // second on with a 30% chance. A stun during a combo cancels it and sets a
                // 900-tick combo cooldown.
                if (amount > 5.0F) {
                    ++this.hitCounter;
                    if (this.hitCounter >= 2 && this.f_19796_.m_188501_() < 0.3F) {
                        this.triggerStunEffect();
                        this.hitCounter = 0;
                        if (this.getComboStep() > 0) {
                            this.resetCombo();
                            this.setComboCooldown(900);
                        }
                    }
                }
            }

            return hurt;
        }
    }

    /**
     * A 14-tick stun during which the tick's early return stops all skills. It also removes every
     * tracked clone, starts the 700-tick teleport lockout and applies two effects to itself.
     */
    private void triggerStunEffect() {
        this.setStunned(true);
        this.stunTimer = 14;
        this.removeAllClones();
        this.setNoTeleportCooldown(700);
        this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4500, 1));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1));
        if (this.mainController != null) {
            this.mainController.setAnimation(HURT_ANIM);
        }

        this.m_5496_(SoundEvents.f_12008_, 1.0F, 0.5F);
    }

    /**
     * Normal triggers pass false, so the finished chain starts the teleport lockout.
     */
    private void triggerTripleTeleportSequence() {
        this.triggerTripleTeleportSequence(false);
    }

    /**
     * Three charges starting at step 1, with an 800-tick cooldown. The three performTeleport calls
     * visit steps 1, 2 and 3 and leave TELEPORT_STEP back at 1, which the end-of-chain lockout
     * check relies on.
     */
    private void triggerTripleTeleportSequence(boolean isSpecial) {
        this.teleportChain = 3;
        this.teleportDelay = 0;
        this.f_19804_.m_135381_(TELEPORT_STEP, 1);
        this.setTripleTeleportCooldown(800);
        this.isSpecialTrigger = isSpecial;
    }

    /**
     * Step 0 makes performTeleport use its default branch, skip the clone, and leave the step at
     * 0, so no lockout follows this teleport.
     */
    private void triggerSingleTeleport() {
        if (this.getNoTeleportCooldown() <= 0) {
            this.teleportChain = 1;
            this.teleportDelay = 0;
            this.f_19804_.m_135381_(TELEPORT_STEP, 0);
        }
    }

    /**
     * True when the block at the point fails m_280296_ and the block below passes it, both judged
     * by that same test.
     */
    private boolean isSafePosition(double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState blockState = this.m_9236_().m_8055_(pos);
        if (blockState.m_280296_()) {
            return false;
        } else {
            BlockState belowState = this.m_9236_().m_8055_(pos.m_7495_());
            return belowState.m_280296_();
        }
    }

    /**
     * Makes 10 random tries within 2 blocks horizontally. Each is snapped to the column surface
     * and dropped when it lies more than 3 blocks in Y from the current target, then it must pass
     * isSafePosition. After 10 failures it returns null and callers simply do not move.
     */
    private Vec3 findSafePositionNearby(double x, double y, double z) {
        // 在附近寻找可站立的位置，避免卡在方块中
        for(int i = 0; i < 10; ++i) {
            // 水平随机偏移较小
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 4.0;
            double newX = x + offsetX;
            double newZ = z + offsetZ;
            double newY = y;

            // 寻找安全的地面位置
            BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(newX, newY, newZ));
            if (groundPos != null) {
                newY = (double)groundPos.m_123342_();

                // 检查与目标高度差
                if (this.m_5448_() != null) {
                    double targetY = this.m_5448_().m_20186_();
                    if (Math.abs(newY - targetY) > 3.0) {
                        // 高度差过大，跳过此位置
                        continue;
                    }
                }

                if (this.isSafePosition(newX, newY, newZ)) {
                    return new Vec3(newX, newY, newZ);
                }
            }
        }
        return null;
    }

    /**
     * The server picks a destination from TELEPORT_STEP relative to the target, or a random
     * surface spot within 8 blocks when there is none. The spot is refined through
     * findSafePositionNearby before the jump. The charge is spent even when no spot is found.
     */
    private void performTeleport() {
        if (this.teleportChain <= 0) {
            return;
        } else {
            if (!this.m_9236_().f_46443_) {
                // Every non-zero step leaves a clone at lastPosition before moving. Single
                // teleports, step 0, leave none.
                int step = this.f_19804_.m_135370_(TELEPORT_STEP);
                if (step != 0) {
                    this.createClone();
                }

                LivingEntity target = this.m_5448_();
                Vec3 teleportPos = null;
                if (target != null) {
                    Vec3 targetPos = target.m_20182_();
                    float targetYaw = target.m_146908_();
                    switch (step) {
                        case 1:
                            teleportPos = this.calculateSidePosition(targetPos, targetYaw, 90.0F, 2.0, 6.0);
                            this.f_19804_.m_135381_(TELEPORT_STEP, 2);
                            break;
                        case 2:
                            teleportPos = this.calculateSidePosition(targetPos, targetYaw, -90.0F, 2.0, 6.0);
                            this.f_19804_.m_135381_(TELEPORT_STEP, 3);
                            break;
                        case 3:
                            teleportPos = this.calculateFrontPosition(targetPos, targetYaw, 1.0);
                            this.f_19804_.m_135381_(TELEPORT_STEP, 1);
                            // The third step deals 20 damage to a living target whether or not the
                            // teleport itself succeeds.
                            if (target.m_6084_()) {
                                target.m_6469_(this.m_269291_().m_269333_(this), 20.0F);
                            }
                            break;
                        default:
                            // The default branch is reached when the step is 0. The distance is 4
                            // to 8 blocks at the target's yaw plus 180 degrees.
                            double distance = 4.0 + this.f_19796_.m_188500_() * 4.0;
                            double angle = (targetYaw + 180.0F) * 0.017453292519943295;
                            double x = targetPos.f_82479_ + distance * Math.sin(angle);
                            double z = targetPos.f_82481_ + distance * Math.cos(angle);
                            BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
                            if (groundPos != null) {
                                teleportPos = new Vec3((double)groundPos.m_123341_() + 0.5, (double)groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5);
                            }
                    }
                } else {
                    double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 16.0;
                    double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 16.0;
                    BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
                    if (groundPos != null) {
                        teleportPos = new Vec3((double)groundPos.m_123341_() + 0.5, (double)groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5);
                    }
                }

                if (teleportPos != null) {
                    Vec3 safePos = this.findSafePositionNearby(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
                    if (safePos != null) {
                        this.m_20984_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_, true);
                        this.m_9236_().m_7605_(this, (byte)46);
                        this.m_5496_(SoundEvents.f_11699_, 1.0F, 1.0F);
                        if (this.noBurnTime > 0) {
                            this.noBurnTime += 20;
                        }
                    }
                }
            }

            --this.teleportChain;
            // The lockout starts only when a chain ends with TELEPORT_STEP at 1 and was not a
            // special trigger. A full triple chain ends that way, while a single teleport stays at
            // step 0.
            if (this.teleportChain == 0 && this.f_19804_.m_135370_(TELEPORT_STEP) == 1 && !this.isSpecialTrigger) {
                this.setNoTeleportCooldown(700);
            }

            if (this.teleportChain == 0) {
                this.isSpecialTrigger = false;
            }

        }
    }

    private void createClone() {
        this.createCloneAt(this.lastPosition);
    }

    /**
     * The distance is drawn from minDist up to maxDist. The angle is the yaw plus angleOffset in
     * degrees, converted to radians, and the point is offset by (sin, cos) times the distance. For
     * example, yaw 0, offset 90 and distance 4 give x plus 4 and z plus 0, before snapping to the
     * surface.
     */
    private Vec3 calculateSidePosition(Vec3 targetPos, float targetYaw, float angleOffset, double minDist, double maxDist) {
        double distance = minDist + (maxDist - minDist) * this.f_19796_.m_188500_();
        double angle = (targetYaw + angleOffset) * 0.017453292519943295;
        double x = targetPos.f_82479_ + distance * Math.sin(angle);
        double z = targetPos.f_82481_ + distance * Math.cos(angle);
        BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
        return groundPos != null ? new Vec3((double)groundPos.m_123341_() + 0.5, (double)groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5) : null;
    }

    /**
     * Same formula with no offset: yaw 0 and distance 1 give z plus 1. The result is snapped to
     * the column surface and centred on the block.
     */
    private Vec3 calculateFrontPosition(Vec3 targetPos, float targetYaw, double distance) {
        double angle = targetYaw * 0.017453292519943295;
        double x = targetPos.f_82479_ + distance * Math.sin(angle);
        double z = targetPos.f_82481_ + distance * Math.cos(angle);
        BlockPos groundPos = this.findSafeGroundPosition(BlockPos.m_274561_(x, this.m_20186_(), z));
        return groundPos != null ? new Vec3((double)groundPos.m_123341_() + 0.5, (double)groundPos.m_123342_(), (double)groundPos.m_123343_() + 0.5) : null;
    }

    /**
     * A blast centred on the mob. Soft blocks are cleared unless its affinity is at least 1.0, and
     * a power-0 explosion goes off 1 block up. Non-allies within 4 blocks of its box are pushed
     * and given two effects, the same pair the delayed explosion uses.
     */
    private void triggerSkill() {
        if (this.m_9236_().f_46443_) {
            return;
        } else {
            this.isCastingSkill = true;
            if (this.mainController != null) {
                this.mainController.setAnimation(SKILL_ANIM);
            }

            // 检查是否为邪咒阵营，决定是否破坏方块
            double selfAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            boolean noBlockDamage = selfAffinity >= 1.0;

            if (!noBlockDamage) {
                // 清除软质方块
                this.clearSoftBlocksAround(this.m_20182_(), 3.0);
            }

            // 不破坏地形的爆炸效果
            this.m_9236_().m_255391_(this, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 0.0F, false, Level.ExplosionInteraction.NONE);
            List<LivingEntity> affectedEntities = new ArrayList<>();

            for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(4.0))) {
                if (entity != this && entity.m_5801_()) {
                    if (!(entity instanceof Player) || !((Player)entity).m_7500_() && !((Player)entity).m_5833_()) {
                        if (isNeonAlly(entity)) {
                            continue;
                        }
                        Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(1.5);
                        entity.m_20334_(knockback.f_82479_, 0.5, knockback.f_82481_);
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 160, 1));
                        affectedEntities.add(entity);
                    }
                }
            }

            // Recording the tick makes handleSkillChain follow 100 ticks later. The cooldown is
            // 400, cut to 100 when nothing was hit.
            this.setLastSkillTick(this.f_19797_);
            this.setSkillCooldown(400);

            // 没有命中任何生物时缩短冷却
            if (affectedEntities.isEmpty()) {
                this.setSkillCooldown(100);
            }

            // The casting flag is cleared in a task passed to the server's execute, not directly
            // in this method.
            this.m_9236_().m_7654_().execute(() -> {
                this.isCastingSkill = false;
            });
        }
    }

    /**
     * Picks one random non-ally within 16 blocks of the box that carries f_19615_, the effect the
     * blast applies. The blast spot is offset by up to 3 blocks in x and z and snapped to the
     * column surface. This arms the 30-tick fuse, and LAST_SKILL_TICK returns to 0 either way.
     */
    private void handleSkillChain() {
        if (this.m_9236_().f_46443_) {
            return;
        } else {
            List<LivingEntity> witheredEntities = new ArrayList<>();

            for(LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(16.0))) {
                if (entity != this && entity.m_21023_(MobEffects.f_19615_)) {
                    if (!(entity instanceof Player) || !((Player)entity).m_7500_() && !((Player)entity).m_5833_()) {
                        if (isNeonAlly(entity)) {
                            continue;
                        }
                        witheredEntities.add(entity);
                    }
                }
            }

            if (!witheredEntities.isEmpty()) {
                LivingEntity target = witheredEntities.get(this.f_19796_.m_188503_(witheredEntities.size()));
                Vec3 explosionPos = target.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5) * 6.0, 0.0, (this.f_19796_.m_188500_() - 0.5) * 6.0);
                BlockPos groundPos = BlockPos.m_274446_(explosionPos);
                groundPos = this.findSafeGroundPosition(groundPos);
                explosionPos = new Vec3(explosionPos.f_82479_, (double)groundPos.m_123342_(), explosionPos.f_82481_);
                this.delayedExplosionPos = explosionPos;
                this.delayedExplosionTimer = 30;
                this.setLastSkillTick(0);
            } else {
                this.setLastSkillTick(0);
            }

        }
    }

    /**
     * Clearing both goal sets removes all AI for the rest of this entity's life. m_26573_ drops
     * the current path. The start tick and position drive the freeze and the swap in the tick.
     */
    private void startTransformation() {
        this.setTransforming(true);
        this.transformStartTick = this.f_19797_;
        this.transformationPosition = this.m_20182_();
        this.f_21345_.m_148105_().clear();
        this.f_21346_.m_148105_().clear();
        this.m_21573_().m_26573_();
    }

    /**
     * Thin wrappers over synced data. A client read returns the last value the server wrote, which
     * is how handleAnimations sees combo, stun and stealth states.
     */
    public boolean isStunned() {
        return this.f_19804_.m_135370_(IS_STUNNED);
    }

    public void setStunned(boolean stunned) {
        this.f_19804_.m_135381_(IS_STUNNED, stunned);
    }

    public boolean isStealth() {
        return this.f_19804_.m_135370_(IS_STEALTH);
    }

    public void setStealth(boolean stealth) {
        this.f_19804_.m_135381_(IS_STEALTH, stealth);
    }

    public boolean isUsingPearlSkill() {
        return this.f_19804_.m_135370_(IS_USING_PEARL_SKILL);
    }

    public void setUsingPearlSkill(boolean using) {
        this.f_19804_.m_135381_(IS_USING_PEARL_SKILL, using);
    }

    public int getPearlSkillCooldown() {
        return this.f_19804_.m_135370_(PEARL_SKILL_COOLDOWN);
    }

    public void setPearlSkillCooldown(int cooldown) {
        this.f_19804_.m_135381_(PEARL_SKILL_COOLDOWN, cooldown);
    }

    public int getEscapeSkillCooldown() {
        return this.f_19804_.m_135370_(ESCAPE_SKILL_COOLDOWN);
    }

    public void setEscapeSkillCooldown(int cooldown) {
        this.f_19804_.m_135381_(ESCAPE_SKILL_COOLDOWN, cooldown);
    }

    public int getRandomSkillCooldown() {
        return this.f_19804_.m_135370_(RANDOM_SKILL_COOLDOWN);
    }

    public void setRandomSkillCooldown(int cooldown) {
        this.f_19804_.m_135381_(RANDOM_SKILL_COOLDOWN, cooldown);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(IS_ATTACKING);
    }

    public void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(IS_ATTACKING, attacking);
    }

    public int getAttackTimer() {
        return this.f_19804_.m_135370_(ATTACK_TIMER);
    }

    public void setAttackTimer(int timer) {
        this.f_19804_.m_135381_(ATTACK_TIMER, timer);
    }

    public int getComboStep() {
        return this.f_19804_.m_135370_(COMBO_STEP);
    }

    public void setComboStep(int step) {
        this.f_19804_.m_135381_(COMBO_STEP, step);
    }

    public int getComboCooldown() {
        return this.f_19804_.m_135370_(COMBO_COOLDOWN);
    }

    public void setComboCooldown(int cooldown) {
        this.f_19804_.m_135381_(COMBO_COOLDOWN, cooldown);
    }

    public int getComboIntervalTimer() {
        return this.f_19804_.m_135370_(COMBO_INTERVAL_TIMER);
    }

    public void setComboIntervalTimer(int timer) {
        this.f_19804_.m_135381_(COMBO_INTERVAL_TIMER, timer);
    }

    public boolean isTransforming() {
        return this.f_19804_.m_135370_(IS_TRANSFORMING);
    }

    public void setTransforming(boolean transforming) {
        this.f_19804_.m_135381_(IS_TRANSFORMING, transforming);
    }

    public boolean isSecondForm() {
        return this.f_19804_.m_135370_(IS_SECOND_FORM);
    }

    public boolean isDead() {
        return this.f_19804_.m_135370_(IS_DEAD);
    }

    public int getTripleTeleportCooldown() {
        return this.f_19804_.m_135370_(TRIPLE_TELEPORT_COOLDOWN);
    }

    public void setTripleTeleportCooldown(int cooldown) {
        this.f_19804_.m_135381_(TRIPLE_TELEPORT_COOLDOWN, cooldown);
    }

    public int getNoTeleportCooldown() {
        return this.f_19804_.m_135370_(NO_TELEPORT_COOLDOWN);
    }

    public void setNoTeleportCooldown(int cooldown) {
        this.f_19804_.m_135381_(NO_TELEPORT_COOLDOWN, cooldown);
    }

    public int getSkillCooldown() {
        return this.f_19804_.m_135370_(SKILL_COOLDOWN);
    }

    public void setSkillCooldown(int cooldown) {
        this.f_19804_.m_135381_(SKILL_COOLDOWN, cooldown);
    }

    public int getLastSkillTick() {
        return this.f_19804_.m_135370_(LAST_SKILL_TICK);
    }

    public void setLastSkillTick(int tick) {
        this.f_19804_.m_135381_(LAST_SKILL_TICK, tick);
    }

    public int getTeleportStep() {
        return this.f_19804_.m_135370_(TELEPORT_STEP);
    }

    public void setTeleportStep(int step) {
        this.f_19804_.m_135381_(TELEPORT_STEP, step);
    }

    private void setSecondForm(boolean secondForm) {
        this.f_19804_.m_135381_(IS_SECOND_FORM, secondForm);
    }

    private void setDead(boolean dead) {
        this.f_19804_.m_135381_(IS_DEAD, dead);
    }

    /**
     * The second form is placed through m_20359_(this), then its m_21153_ is set to a tenth of its
     * own m_21233_(). When it has the NEON_AFFINITY attribute, this mob's value is passed to
     * m_22100_ on it. It is added to the world before m_146870_ removes this mob.
     */
    private void transformToSecondForm() {
        if (!this.m_9236_().f_46443_ && !this.isDead()) {
            CustomEntitySecondForm secondFormEntity = new CustomEntitySecondForm((EntityType)EntityRegister.CUSTOM_ENTITY_SECOND_FORM.get(), this.m_9236_());
            secondFormEntity.m_20359_(this);
            secondFormEntity.m_21153_(secondFormEntity.m_21233_() * 0.1F);
            double selfAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (secondFormEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                secondFormEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(selfAffinity);
            }
            this.m_9236_().m_7967_(secondFormEntity);
            this.m_146870_();
        }
    }

    /**
     * Setting IS_DEAD makes every later tick just call m_146870_. During a transformation, event
     * 46 is broadcast first for the particle burst.
     */
    public void m_6667_(DamageSource cause) {
        if (this.isTransforming() && !this.m_9236_().f_46443_) {
            this.m_9236_().m_7605_(this, (byte)46);
        }

        this.setDead(true);
        super.m_6667_(cause);
    }

    /**
     * Returns false for every fall, and super is never called.
     */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Ignores three damage types and anything whose m_7640_ is a ThrownPotion, on top of the
     * inherited rules.
     */
    public boolean m_6673_(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268565_) || source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268493_) || source.m_7640_() instanceof ThrownPotion || super.m_6673_(source);
    }

    /**
     * Nullable vectors are written only when set, and m_7378_ checks for their X key before
     * reading. The tick count is saved as well, so stored tick stamps such as transformStartTick,
     * LAST_SKILL_TICK and firstPearlSpawnTick stay comparable after a reload.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("isTransforming", this.isTransforming());
        tag.m_128379_("isSecondForm", this.isSecondForm());
        tag.m_128379_("isDead", this.isDead());
        tag.m_128405_("transformStartTick", this.transformStartTick);
        tag.m_128405_("tickCount", this.f_19797_);
        tag.m_128405_("tripleTeleportCooldown", this.getTripleTeleportCooldown());
        tag.m_128405_("noTeleportCooldown", this.getNoTeleportCooldown());
        tag.m_128405_("skillCooldown", this.getSkillCooldown());
        tag.m_128405_("lastSkillTick", this.getLastSkillTick());
        tag.m_128379_("transformationStarted", this.transformationStarted);
        tag.m_128379_("transformAnimationStarted", this.transformAnimationStarted);
        tag.m_128405_("teleportStep", this.getTeleportStep());
        tag.m_128405_("teleportDelay", this.teleportDelay);
        tag.m_128405_("bellSoundCooldown", this.bellSoundCooldown);
        tag.m_128379_("isCastingSkill", this.isCastingSkill);
        tag.m_128379_("isSpecialTrigger", this.isSpecialTrigger);
        tag.m_128347_("lastPosX", this.lastPosition.f_82479_);
        tag.m_128347_("lastPosY", this.lastPosition.f_82480_);
        tag.m_128347_("lastPosZ", this.lastPosition.f_82481_);
        tag.m_128405_("delayedExplosionTimer", this.delayedExplosionTimer);
        if (this.delayedExplosionPos != null) {
            tag.m_128347_("delayedExplosionPosX", this.delayedExplosionPos.f_82479_);
            tag.m_128347_("delayedExplosionPosY", this.delayedExplosionPos.f_82480_);
            tag.m_128347_("delayedExplosionPosZ", this.delayedExplosionPos.f_82481_);
        }

        tag.m_128405_("hitCounter", this.hitCounter);
        tag.m_128405_("stunTimer", this.stunTimer);
        tag.m_128379_("isStunned", this.isStunned());
        tag.m_128379_("isStealth", this.isStealth());
        tag.m_128405_("stealthTimer", this.stealthTimer);
        tag.m_128405_("stealthCooldown", this.stealthCooldown);
        tag.m_128405_("caveSoundTimer", this.caveSoundTimer);
        tag.m_128350_("stealthAngle", this.stealthAngle);
        tag.m_128350_("stealthSpeed", this.stealthSpeed);
        tag.m_128350_("stealthRadius", this.stealthRadius);
        if (this.orbitCenter != null) {
            tag.m_128347_("orbitCenterX", this.orbitCenter.f_82479_);
            tag.m_128347_("orbitCenterY", this.orbitCenter.f_82480_);
            tag.m_128347_("orbitCenterZ", this.orbitCenter.f_82481_);
        }

        if (this.transformationPosition != null) {
            tag.m_128347_("transformationPosX", this.transformationPosition.f_82479_);
            tag.m_128347_("transformationPosY", this.transformationPosition.f_82480_);
            tag.m_128347_("transformationPosZ", this.transformationPosition.f_82481_);
        }

        tag.m_128379_("isUsingPearlSkill", this.isUsingPearlSkill());
        tag.m_128405_("pearlSkillCooldown", this.getPearlSkillCooldown());
        tag.m_128405_("pearlSpawnTimer", this.pearlSpawnTimer);
        tag.m_128405_("firstPearlSpawnTick", this.firstPearlSpawnTick);
        tag.m_128405_("pearlEffectCountSnapshot", this.pearlEffectCountSnapshot);
        tag.m_128405_("pearlCount", this.pearlCount);
        tag.m_128405_("escapeSkillCooldown", this.getEscapeSkillCooldown());
        tag.m_128405_("randomSkillCooldown", this.getRandomSkillCooldown());
        tag.m_128405_("noBurnTime", this.noBurnTime);
        tag.m_128405_("waterEscapeTimer", this.waterEscapeTimer);
        tag.m_128405_("riseTimer", this.riseTimer);
        tag.m_128379_("isRising", this.isRising);
        tag.m_128405_("comboStep", this.getComboStep());
        tag.m_128405_("comboCooldown", this.getComboCooldown());
        tag.m_128405_("comboIntervalTimer", this.getComboIntervalTimer());
        if (this.comboBlockBreakPos != null) {
            tag.m_128347_("comboBlockBreakPosX", this.comboBlockBreakPos.f_82479_);
            tag.m_128347_("comboBlockBreakPosY", this.comboBlockBreakPos.f_82480_);
            tag.m_128347_("comboBlockBreakPosZ", this.comboBlockBreakPos.f_82481_);
        }

        // Each UUID becomes two longs, most significant bits first, so 3 clones give an array of
        // 6.
        long[] cloneIds = new long[this.cloneEntities.size() * 2];
        int idx = 0;

        for (UUID id : this.cloneEntities) {
            cloneIds[idx++] = id.getMostSignificantBits();
            cloneIds[idx++] = id.getLeastSignificantBits();
        }

        tag.m_128388_("clones", cloneIds);
        CompoundTag pearlAnglesTag = new CompoundTag();

        for(Map.Entry<Integer, Float> entry : this.pearlAngles.entrySet()) {
            pearlAnglesTag.m_128350_((entry.getKey()).toString(), entry.getValue());
        }

        tag.m_128365_("pearlAngles", pearlAnglesTag);
        CompoundTag pearlHeightsTag = new CompoundTag();

        for(Map.Entry<Integer, Float> entry : this.pearlHeights.entrySet()) {
            pearlHeightsTag.m_128350_((entry.getKey()).toString(), entry.getValue());
        }

        tag.m_128365_("pearlHeights", pearlHeightsTag);
        CompoundTag pearlParticlesTag = new CompoundTag();

        // Particle types are stored by name. A type not listed here is saved without a known name
        // and comes back as the default branch's type on load.
        for(Map.Entry<Integer, ParticleOptions> entry : this.pearlParticleTypes.entrySet()) {
            String particleName = "";
            if (entry.getValue() == ParticleTypes.f_175830_) {
                particleName = "electric";
            } else if (entry.getValue() == ParticleTypes.f_123786_) {
                particleName = "obsidian";
            } else if (entry.getValue() == ParticleTypes.f_123771_) {
                particleName = "witch";
            } else if (entry.getValue() == ParticleTypes.f_123789_) {
                particleName = "reverse_portal";
            } else if (entry.getValue() == ParticleTypes.f_123745_) {
                particleName = "soul_fire";
            } else if (entry.getValue() == ParticleTypes.f_123744_) {
                particleName = "flame";
            }

            pearlParticlesTag.m_128359_((entry.getKey()).toString(), particleName);
        }

        tag.m_128365_("pearlParticles", pearlParticlesTag);
        CompoundTag pearlAngularSpeedsTag = new CompoundTag();

        for(Map.Entry<Integer, Float> entry : this.pearlAngularSpeeds.entrySet()) {
            pearlAngularSpeedsTag.m_128350_((entry.getKey()).toString(), entry.getValue());
        }

        tag.m_128365_("pearlAngularSpeeds", pearlAngularSpeedsTag);
        tag.m_128379_("isAttacking", this.isAttacking());
        tag.m_128405_("attackTimer", this.getAttackTimer());
    }

    /**
     * Fields are restored in the same shape m_7380_ writes. Missing keys read as 0 or false
     * through the tag getters, and maps and vectors are guarded by existence checks. Map keys are
     * parsed back with Integer.parseInt, matching the toString keys written on save.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setTransforming(tag.m_128471_("isTransforming"));
        this.setSecondForm(tag.m_128471_("isSecondForm"));
        this.setDead(tag.m_128471_("isDead"));
        this.transformStartTick = tag.m_128451_("transformStartTick");
        // Restoring the tick count keeps saved stamps meaningful. For example, transformStartTick
        // 5000 with a saved tickCount of 5150 completes the transformation 50 ticks after loading.
        if (tag.m_128441_("tickCount")) {
            this.f_19797_ = tag.m_128451_("tickCount");
        }
        this.setTripleTeleportCooldown(tag.m_128451_("tripleTeleportCooldown"));
        this.setNoTeleportCooldown(tag.m_128451_("noTeleportCooldown"));
        this.setSkillCooldown(tag.m_128451_("skillCooldown"));
        this.setLastSkillTick(tag.m_128451_("lastSkillTick"));
        this.transformationStarted = tag.m_128471_("transformationStarted");
        this.transformAnimationStarted = tag.m_128471_("transformAnimationStarted");
        this.setTeleportStep(tag.m_128451_("teleportStep"));
        this.teleportDelay = tag.m_128451_("teleportDelay");
        this.bellSoundCooldown = tag.m_128451_("bellSoundCooldown");
        this.isCastingSkill = tag.m_128471_("isCastingSkill");
        this.isSpecialTrigger = tag.m_128471_("isSpecialTrigger");
        double x = tag.m_128459_("lastPosX");
        double y = tag.m_128459_("lastPosY");
        double z = tag.m_128459_("lastPosZ");
        this.lastPosition = new Vec3(x, y, z);
        this.delayedExplosionTimer = tag.m_128451_("delayedExplosionTimer");
        if (tag.m_128441_("delayedExplosionPosX")) {
            double expX = tag.m_128459_("delayedExplosionPosX");
            double expY = tag.m_128459_("delayedExplosionPosY");
            double expZ = tag.m_128459_("delayedExplosionPosZ");
            this.delayedExplosionPos = new Vec3(expX, expY, expZ);
        }

        this.hitCounter = tag.m_128451_("hitCounter");
        this.stunTimer = tag.m_128451_("stunTimer");
        this.setStunned(tag.m_128471_("isStunned"));
        this.setStealth(tag.m_128471_("isStealth"));
        this.stealthTimer = tag.m_128451_("stealthTimer");
        this.stealthCooldown = tag.m_128451_("stealthCooldown");
        this.caveSoundTimer = tag.m_128451_("caveSoundTimer");
        this.stealthAngle = tag.m_128457_("stealthAngle");
        this.stealthSpeed = tag.m_128457_("stealthSpeed");
        this.stealthRadius = tag.m_128457_("stealthRadius");
        if (tag.m_128441_("orbitCenterX")) {
            double ox = tag.m_128459_("orbitCenterX");
            double oy = tag.m_128459_("orbitCenterY");
            double oz = tag.m_128459_("orbitCenterZ");
            this.orbitCenter = new Vec3(ox, oy, oz);
        }

        if (tag.m_128441_("transformationPosX")) {
            double tx = tag.m_128459_("transformationPosX");
            double ty = tag.m_128459_("transformationPosY");
            double tz = tag.m_128459_("transformationPosZ");
            this.transformationPosition = new Vec3(tx, ty, tz);
        }

        // Angular speeds are cleared and reloaded before the flag and counts. The other three maps
        // are cleared and reloaded further down.
        this.pearlAngularSpeeds.clear();
        if (tag.m_128441_("pearlAngularSpeeds")) {
            CompoundTag angularSpeedsTag = tag.m_128469_("pearlAngularSpeeds");

            for(String key : angularSpeedsTag.m_128431_()) {
                int index = Integer.parseInt(key);
                float speed = angularSpeedsTag.m_128457_(key);
                this.pearlAngularSpeeds.put(index, speed);
            }
        }

        this.setUsingPearlSkill(tag.m_128471_("isUsingPearlSkill"));
        this.setPearlSkillCooldown(tag.m_128451_("pearlSkillCooldown"));
        this.pearlSpawnTimer = tag.m_128451_("pearlSpawnTimer");
        this.firstPearlSpawnTick = tag.m_128451_("firstPearlSpawnTick");
        this.pearlEffectCountSnapshot = tag.m_128451_("pearlEffectCountSnapshot");
        this.pearlCount = tag.m_128451_("pearlCount");
        this.setEscapeSkillCooldown(tag.m_128451_("escapeSkillCooldown"));
        this.setRandomSkillCooldown(tag.m_128451_("randomSkillCooldown"));
        this.noBurnTime = tag.m_128451_("noBurnTime");
        this.waterEscapeTimer = tag.m_128451_("waterEscapeTimer");
        this.riseTimer = tag.m_128451_("riseTimer");
        this.isRising = tag.m_128471_("isRising");
        this.setComboStep(tag.m_128451_("comboStep"));
        this.setComboCooldown(tag.m_128451_("comboCooldown"));
        this.setComboIntervalTimer(tag.m_128451_("comboIntervalTimer"));
        if (tag.m_128441_("comboBlockBreakPosX")) {
            double bx = tag.m_128459_("comboBlockBreakPosX");
            double by = tag.m_128459_("comboBlockBreakPosY");
            double bz = tag.m_128459_("comboBlockBreakPosZ");
            this.comboBlockBreakPos = new Vec3(bx, by, bz);
        }

        this.cloneEntities.clear();
        long[] cloneIds = tag.m_128467_("clones");

        // Longs are read in pairs, most significant first, rebuilding the UUIDs in their saved
        // order.
        for(int i = 0; i < cloneIds.length; i += 2) {
            UUID id = new UUID(cloneIds[i], cloneIds[i + 1]);
            this.cloneEntities.add(id);
        }

        this.pearlAngles.clear();
        this.pearlHeights.clear();
        this.pearlParticleTypes.clear();
        if (tag.m_128441_("pearlAngles")) {
            CompoundTag pearlAnglesTag = tag.m_128469_("pearlAngles");

            for(String key : pearlAnglesTag.m_128431_()) {
                int index = Integer.parseInt(key);
                float angle = pearlAnglesTag.m_128457_(key);
                this.pearlAngles.put(index, angle);
            }
        }

        if (tag.m_128441_("pearlHeights")) {
            CompoundTag pearlHeightsTag = tag.m_128469_("pearlHeights");

            for(String key : pearlHeightsTag.m_128431_()) {
                int index = Integer.parseInt(key);
                float height = pearlHeightsTag.m_128457_(key);
                this.pearlHeights.put(index, height);
            }
        }

        if (tag.m_128441_("pearlParticles")) {
            CompoundTag pearlParticlesTag = tag.m_128469_("pearlParticles");

            for(String key : pearlParticlesTag.m_128431_()) {
                int index = Integer.parseInt(key);
                String particleName = pearlParticlesTag.m_128461_(key);
                ParticleOptions particleType;
                switch (particleName) {
                    case "electric":
                        particleType = ParticleTypes.f_175830_;
                        break;
                    case "obsidian":
                        particleType = ParticleTypes.f_123786_;
                        break;
                    case "witch":
                        particleType = ParticleTypes.f_123771_;
                        break;
                    case "reverse_portal":
                        particleType = ParticleTypes.f_123789_;
                        break;
                    case "soul_fire":
                        particleType = ParticleTypes.f_123745_;
                        break;
                    case "flame":
                        particleType = ParticleTypes.f_123744_;
                        break;
                    default:
                        particleType = ParticleTypes.f_175830_;
                }

                this.pearlParticleTypes.put(index, particleType);
            }
        }

        this.setAttacking(tag.m_128471_("isAttacking"));
        this.setAttackTimer(tag.m_128451_("attackTimer"));
    }

    /**
     * One controller named main_controller with a 5-tick transition, driven by handleAnimations on
     * each animation update.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController[]{new AnimationController(this, "main_controller", 5, this::handleAnimations)});
    }

    /**
     * Priority order: combo step, normal attack, stun, stealth, transformation, the 20 ticks after
     * a skill, the escape window (cooldown at least 590), walking while moving, and finally idle.
     * Every branch returns CONTINUE, so the controller always keeps playing.
     */
    private PlayState handleAnimations(AnimationState<CustomEntity> state) {
        state.getController();
        int comboStep = this.getComboStep();
        if (comboStep > 0) {
            switch (comboStep) {
                case 1:
                    state.getController().setAnimation(COMBO1_ANIM);
                    break;
                case 2:
                    state.getController().setAnimation(COMBO2_ANIM);
                    break;
                case 3:
                    state.getController().setAnimation(COMBO3_ANIM);
            }

            return PlayState.CONTINUE;
        } else if (this.isAttacking()) {
            state.getController().setAnimation(ATTACK_ANIM);
            return PlayState.CONTINUE;
        } else if (this.isStunned()) {
            state.getController().setAnimation(HURT_ANIM);
            return PlayState.CONTINUE;
        } else if (this.isStealth()) {
            state.getController().setAnimation(IDLE_ANIM);
            return PlayState.CONTINUE;
        } else if (this.isTransforming()) {
            // Setting the clip only once keeps the one-shot transformation animation from
            // restarting on each update.
            if (!this.transformAnimationStarted) {
                state.getController().setAnimation(TRANSFORM_ANIM);
                this.transformAnimationStarted = true;
            }

            return PlayState.CONTINUE;
        } else {
            // Any non-transforming state clears the flag, so a later transformation plays its clip
            // again.
            this.transformAnimationStarted = false;
            if (this.getLastSkillTick() > 0 && this.f_19797_ - this.getLastSkillTick() < 20) {
                state.getController().setAnimation(SKILL_ANIM);
                return PlayState.CONTINUE;
            } else if (this.getEscapeSkillCooldown() >= 590) {
                state.getController().setAnimation(ESCAPE_ANIM);
                return PlayState.CONTINUE;
            } else if (state.isMoving() && !this.isTransforming()) {
                state.getController().setAnimation(WALK_ANIM);
                return PlayState.CONTINUE;
            } else {
                state.getController().setAnimation(IDLE_ANIM);
                return PlayState.CONTINUE;
            }
        }
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Nonnull
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11899_;
    }

    @Nonnull
    protected SoundEvent m_7975_(@Nonnull DamageSource source) {
        return SoundEvents.f_11849_;
    }

    @Nonnull
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11900_;
    }

    @Nonnull
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    /**
     * Returns false while transforming, dead, casting, stunned, attacking or in a combo. m_7334_
     * below applies the same list before deferring to super.
     */
    public boolean m_6094_() {
        return !this.isTransforming() && !this.isDead() && !this.isCastingSkill && !this.isStunned() && !this.isAttacking() && this.getComboStep() == 0;
    }

    public void m_7334_(Entity entity) {
        if (!this.isTransforming() && !this.isDead() && !this.isCastingSkill && !this.isStunned() && !this.isAttacking() && this.getComboStep() == 0) {
            super.m_7334_(entity);
        }
    }

    public int m_6056_() {
        return Integer.MAX_VALUE;
    }

    /**
     * Swaps in the navigation defined below in place of the default ground navigation.
     */
    protected PathNavigation m_6037_(Level level) {
        return new CustomNavigation(this, level);
    }

    /**
     * Ground navigation with m_7008_(true) set. m_7632_ also passes whenever the mob is on the
     * ground, m_6342_ accepts blocks with the leaf tag, and m_264193_ rejects three danger path
     * types.
     */
    private static class CustomNavigation extends GroundPathNavigation {
        public CustomNavigation(Mob mob, Level level) {
            super(mob, level);
            this.m_7008_(true);
        }

        protected boolean m_7632_() {
            return super.m_7632_() || this.f_26494_.m_20096_();
        }

        public boolean m_6342_(BlockPos pos) {
            BlockState state = this.f_26495_.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13035_)) {
                return true;
            } else {
                return super.m_6342_(pos);
            }
        }

        public boolean m_264193_(BlockPathTypes pathType) {
            return pathType != BlockPathTypes.DANGER_FIRE && pathType != BlockPathTypes.DANGER_OTHER && pathType != BlockPathTypes.DANGER_POWDER_SNOW;
        }
    }

    /**
     * Event 46 comes from teleports, the delayed explosion and a death during transformation. It
     * spawns 32 particles at random heights from 0 to 2, with horizontal speeds from m_188583_.
     * Other ids go to super.
     */
    public void m_7822_(byte id) {
        if (id == 46) {
            for(int i = 0; i < 32; ++i) {
                this.m_9236_().m_7106_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + this.f_19796_.m_188500_() * 2.0, this.m_20189_(), this.f_19796_.m_188583_(), 0.0, this.f_19796_.m_188583_());
            }
        } else {
            super.m_7822_(id);
        }

    }

    /**
     * Non-living targets return false. While already attacking or in a combo it also returns
     * false. Otherwise there is a 30% chance of a combo, whose first step deals damage, or else a
     * normal attack with immediate area damage. During the combo cooldown the 30% branch does
     * nothing yet still returns true.
     */
    public boolean m_7327_(Entity target) {
        if (!(target instanceof LivingEntity)) {
            return false;
        } else {
            LivingEntity livingTarget = (LivingEntity)target;
            if (!this.isAttacking() && this.getComboStep() == 0) {
                if (this.f_19796_.m_188501_() < 0.3F) {
                    this.startComboAttack();
                } else {
                    this.startNormalAttack();
                    this.performAttackDamage();
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adds 0.2 to the vertical motion after the inherited behaviour.
     */
    protected void m_6135_() {
        super.m_6135_();
        this.m_20256_(this.m_20184_().m_82520_(0, 0.2, 0));
    }
}
