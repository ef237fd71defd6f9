/*
 * Runs a stationary boss mob whose server tick drives one action at a time: three attacks, a skill
 * that scatters MemoryCardEntity instances near its target, a one-time skill that carves fissures
 * and spawns a BloodMoonWormEntity, and a healing phase. Each action keeps local flags and
 * counters for server logic and mirrors them into synched data, which the GeckoLib controller and
 * the public getters read. Health writes pass only while allowHealthModification is set, and the
 * position overrides hold the mob in place unless a spawn or allowPositionChangeOnce opens them.
 * Aim is computed on the server and eased on both sides, and NeonSerpentEventHandler gets start,
 * state and death reports.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.entity.projectile.TwistHandProjectileEntity;
import com.norlatix.lwwwwmod.events.NeonSerpentEventHandler;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Server logic runs off the plain fields below. Every value a client must see (action flags,
 * action ticks, aim targets, position lock) is copied into the synched accessors through the
 * private setters.
 */
public class NeonSerpentEntity extends Mob implements GeoEntity, EternalEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The health setter override checks this gate, and a health write takes effect only while it
     * is true. It is raised just around the super damage call, the heal override, loading from a
     * tag and allowHealthModificationOnce, and is lowered again right after each of them.
     */
    private boolean allowHealthModification = false;
    /**
     * Set only for the duration of allowPositionChangeOnce. While it is true,
     * shouldPreventTeleport returns false, so moves, teleports and velocity pass through.
     */
    private boolean allowPositionChange = false;
    /**
     * While true, the position guards let any move through, so the spawn placement is not undone.
     * The tick-1 setup and onAddedToWorld clear it on the server, and resetInitialSpawn sets it
     * again.
     */
    private boolean isInitialSpawn = true;
    /**
     * The tick-1 setup block runs only while this is false. Any write accepted by the health
     * setter also sets it.
     */
    private boolean healthInitialized = false;
    /**
     * Once true, the tick-1 setup skips topping health up to the maximum. Loading from a tag sets
     * it so that the saved health is kept.
     */
    private boolean hasPerformedFirstHeal = false;

    /**
     * Stored and returned through the EternalEntity methods; nothing in this class branches on
     * either flag.
     */
    private boolean lwmod$eternal = true;
    private boolean lwmod$aggressiveEternal = true;

    /**
     * Counts server ticks. On reaching PASSIVE_EFFECT_INTERVAL it resets and the current target
     * gets NEON_INVERSION for 1200 ticks, so a held target has the effect refreshed every 20
     * ticks, long before it runs out.
     */
    private int passiveEffectTimer = 0;
    private static final int PASSIVE_EFFECT_INTERVAL = 20;
    private static final int NEON_INVERSION_DURATION = 1200;

    private boolean isCastingSkill = false;
    private int skillCastTick = 0;
    /**
     * Skill 1 timeline in ticks: 1 to 20 blend head and neck back to zero, and tick 20 fires
     * performKnockback. Card waves come on multiples of CARD_SPAWN_INTERVAL from 20 up to but not
     * including SKILL_EFFECT_STOP_TICK, which gives 40, 80, 120 and 160, and the skill ends at
     * 220. The damage override refuses all damage for the whole cast.
     */
    private static final int SKILL_DURATION = 220;
    private static final int SKILL_START_INVUL_TIME = 20;
    private static final int SKILL_EFFECT_INTERVAL = 40;
    private static final int SKILL_EFFECT_STOP_TICK = 190;

    /**
     * Captured at skill start and cleared by endSkill. Card waves read skillTarget's live position
     * each time, so the cards follow a target that moves during the cast.
     */
    private Vec3 skillTargetPos = null;
    private LivingEntity skillTarget = null;

    /**
     * Card candidates fall within 15 blocks horizontally and 5 vertically of the target. They are
     * rejected if closer than 7 blocks to the serpent or 3 to the target, or if a live card sits
     * in a box reaching 5 blocks around. Each wave stops after 2 cards or 300 tries.
     */
    private static final int CARD_SPAWN_INTERVAL = 40;
    private static final int CARD_SPAWN_RADIUS = 15;
    private static final int CARD_EXCLUSION_RADIUS_SELF = 7;
    private static final int CARD_EXCLUSION_RADIUS_TARGET = 3;
    private static final int CARD_CHECK_RADIUS = 5;
    private static final int CARDS_PER_SPAWN = 2;

    private boolean isCastingSkill2 = false;
    private int skill2CastTick = 0;
    /**
     * Skill 2 timeline: fissure waves on multiples of FISSURE_INTERVAL between ticks 30 and 220
     * (40, 80, 120, 160 and 200), one worm at tick 180, and the end at 240, followed by a 600-tick
     * cooldown. It starts only below half health and, through hasTriggeredSkill2, once per life.
     */
    private static final int SKILL2_DURATION = 240;
    private static final int SKILL2_WORM_SPAWN_TICK = 180;
    private boolean hasSpawnedWorm = false;
    private static final int SKILL2_COOLDOWN = 600;
    private int skill2CooldownTimer = 0;

    /**
     * Body yaw at the start of skill 2. The tick pins rotation to it for the whole cast, so the
     * serpent cannot turn while the fissures form.
     */
    private float skill2StartBodyYaw = 0;
    private float skill2StartHeadYaw = 0;
    private float skill2StartHeadPitch = 0;

    private static final int FISSURE_INTERVAL = 40;
    /**
     * Each fissure wave sends 8 main cracks out at 45-degree spacing (2π/8) with up to ±0.3
     * radians of jitter. Each crack starts 4 to 7 blocks from the serpent and walks 44 to 48
     * blocks.
     */
    private static final int FISSURE_MAIN_COUNT = 8;
    private static final int FISSURE_LENGTH = 44;
    private static final float FISSURE_BRANCH_CHANCE = 0.4f;
    private static final int FISSURE_BRANCH_LENGTH = 10;
    private static final int FISSURE_START_MIN_DIST = 4;
    private static final int FISSURE_START_MAX_DIST = 7;
    private static final int FISSURE_START_TICK = 30;
    private static final int FISSURE_END_TICK = 220;

    private boolean isCastingFix = false;
    private int fixCastTick = 0;
    /**
     * The healing phase heals on every 20th tick up to 260 (ticks 20, 40, up to 260). That is
     * thirteen heals of 10, for at most 130 health, followed by a 1200-tick cooldown.
     */
    private static final int FIX_DURATION = 260;
    private static final int FIX_HEAL_INTERVAL = 20;
    private static final int FIX_COOLDOWN = 1200;
    private int fixCooldownTimer = 0;

    /**
     * While healing, incoming damage is halved and then capped at 10: 30 becomes 15 and then 10,
     * while 6 becomes 3.
     */
    private static final float FIX_DAMAGE_REDUCTION = 0.5f;
    private static final float FIX_MAX_DAMAGE = 10.0f;

    /**
     * Set when skill 2 starts; only resetForRespawn clears it.
     */
    private boolean hasTriggeredSkill2 = false;

    /**
     * Counts down in updateFix. Each hit taken during the healing phase sets it to 30, and while
     * it is above zero the damage override refuses further hits.
     */
    private int fixDamageImmunityTimer = 0;
    private static final int FIX_DAMAGE_IMMUNITY_DURATION = 30;

    private boolean isAttacking = false;
    private int attackTick = 0;
    /**
     * Attack 1: the hit lands on tick 15 of 40, then 200 ticks of cooldown follow.
     */
    private static final int ATTACK_DURATION = 40;
    private static final int ATTACK_HIT_TIME = 15;
    private static final int ATTACK_COOLDOWN = 200;
    private int attackCooldownTimer = 0;

    private boolean isAttacking2 = false;
    private int attack2Tick = 0;
    /**
     * Attack 2 fires a projectile volley on each multiple of 10 from tick 60 to 100, five volleys
     * in all, inside a 160-tick animation, then 240 ticks of cooldown follow.
     */
    private static final int ATTACK2_DURATION = 160;
    private static final int ATTACK2_DAMAGE_START_TICK = 60;
    private static final int ATTACK2_DAMAGE_END_TICK = 100;
    private static final int ATTACK2_COOLDOWN = 240;
    private int attack2CooldownTimer = 0;

    /**
     * Volley size is MIN plus nextInt(MAX - MIN + 1), so 5 to 15 shots with both ends included.
     */
    private static final int ATTACK2_SHOTS_PER_BURST_MIN = 5;
    private static final int ATTACK2_SHOTS_PER_BURST_MAX = 15;
    private static final int ATTACK2_SHOT_INTERVAL = 10;
    private static final float PROJECTILE_SPEED = 1.5f;

    private boolean isAttacking3 = false;
    private int attack3Tick = 0;
    /**
     * Attack 3: identical hits on ticks 10 and 45 of 67, then 200 ticks of cooldown follow.
     */
    private static final int ATTACK3_DURATION = 67;
    private static final int ATTACK3_HIT_TIME = 10;
    private static final int ATTACK3_HIT_TIME_2 = 45;
    private static final int ATTACK3_COOLDOWN = 200;
    private int attack3CooldownTimer = 0;

    /**
     * Set in endSkill; tryCastSkill waits for it to reach zero.
     */
    private static final int SKILL_COOLDOWN = 300;
    private int skillCooldownTimer = 0;

    /**
     * Mirrors of the aim targets and action state for clients. The server writes them through the
     * private setters, the GeckoLib controller and the public getters read them, and every
     * accessor gets its default in the data-definition override below.
     */
    private static final EntityDataAccessor<Float> DATA_TARGET_HEAD_YAW =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_HEAD_PITCH =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_BODY_YAW =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_IS_CASTING =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_SKILL_TICK =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_POSITION_LOCKED =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_CASTING_SKILL2 =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_SKILL2_TICK =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_CASTING_FIX =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FIX_TICK =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING2 =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK2_TICK =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING3 =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK3_TICK =
            SynchedEntityData.m_135353_(NeonSerpentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The current values are eased each tick toward the target values. The server computes the
     * targets and publishes them, and updateHeadRotation and updateBodyRotation read them back
     * through the synched getters, so both sides ease toward the same aim.
     */
    private float currentHeadYaw = 0;
    private float currentHeadPitch = 0;
    private float targetHeadYaw = 0;
    private float targetHeadPitch = 0;
    private float targetBodyYaw = 0;
    private float currentBodyYaw = 0;

    private float bodyYawVelocity = 0;

    /**
     * Five neck segments. Skills zero or blend them, and the getters hand out copies so callers
     * cannot change them in place.
     */
    private float[] neckCurrentYRot = new float[5];
    private float[] neckCurrentXRot = new float[5];

    private float headCurrentYRot = 0;
    private float headCurrentXRot = 0;

    /**
     * Snapshot taken by saveRotationState when skill 1, attack 2 or attack 3 starts; updateSkill
     * blends from these values to zero.
     */
    private float skillStartHeadYaw = 0;
    private float skillStartHeadPitch = 0;
    private float[] skillStartNeckYRot = new float[5];
    private float[] skillStartNeckXRot = new float[5];

    /**
     * Lerp factor per tick: the head closes 20% of the remaining gap, so from 0 toward 50 it
     * reaches 10, then 18, then 24.4.
     */
    private static final float HEAD_ROTATION_SPEED = 0.2f;
    private static final float BODY_ROTATION_SPEED = 0.02f;
    private static final float BODY_SMOOTH_TIME = 0.3f;
    /**
     * Targets farther than this are not aimed at, and the idle check every 10 ticks drops them.
     */
    private static final float TARGET_RANGE = 100f;
    /**
     * Height above the feet used as the head's origin when pitch toward the target's eyes is
     * computed.
     */
    private static final float HEAD_HEIGHT_OFFSET = 28f;
    /**
     * Head yaw relative to the body and head pitch are clamped to these values.
     */
    private static final float MAX_HEAD_YAW = 60f;
    private static final float MAX_HEAD_PITCH = 45f;

    /**
     * Head yaw beyond this, relative to the body, builds up headOverThresholdTime, which decides
     * when the body turns.
     */
    private static final float HEAD_ROTATION_THRESHOLD = 40f;
    /**
     * The most degrees the body may turn in one tick, so a 90-degree turn takes 45 ticks.
     */
    private static final float BODY_ROTATION_MAX_SPEED = 2f;

    /**
     * Hit box for attacks 1 and 3: it reaches 40 blocks forward from 1.75 above the feet, is
     * widened by 4 on x and z, and is 32 high. Attack 1 deals 50 and attack 3 deals 1.2 times
     * that.
     */
    private static final float ATTACK_RANGE = 40f;
    private static final float ATTACK_WIDTH = 4f;
    private static final float ATTACK_HEIGHT = 32f;
    private static final float ATTACK_DAMAGE = 50f;
    private static final float ATTACK_KNOCKBACK = 1.5f;
    private static final float ATTACK_VERTICAL_KNOCKBACK = 0.8f;

    /**
     * Net count of ticks with the head beyond HEAD_ROTATION_THRESHOLD. It gains 1 per tick beyond
     * it and loses 2 per tick within it or without a target, never going below 0. The body turns
     * only once it exceeds 20.
     */
    private int headOverThresholdTime = 0;

    /**
     * Every action animation plays once and holds its last frame until the controller picks
     * another; only idle loops.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().thenPlayAndHold("skill_1");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack_1");
    private static final RawAnimation SKILL2_ANIMATION = RawAnimation.begin().thenPlayAndHold("skill_2");
    private static final RawAnimation FIX_ANIMATION = RawAnimation.begin().thenPlayAndHold("fix");
    private static final RawAnimation ATTACK2_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack_2");
    private static final RawAnimation ATTACK3_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack_3");

    /**
     * Source for the per-tick action chances and for all placement jitter.
     */
    private final Random random = new Random();

    /**
     * New Java float arrays already hold zeros, so the loop only restates that; the eternal flag
     * starts true.
     */
    public NeonSerpentEntity(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false;
        this.m_21557_(false);
        for (int i = 0; i < 5; i++) {
            neckCurrentYRot[i] = 0;
            neckCurrentXRot[i] = 0;
            skillStartNeckYRot[i] = 0;
            skillStartNeckXRot[i] = 0;
        }
        this.lwmod$setEternal(true);
    }

    /**
     * Every synched accessor declared above gets its starting value here, before any getter or
     * setter touches it, so a new accessor needs a line here too.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TARGET_HEAD_YAW, 0f);
        this.f_19804_.m_135372_(DATA_TARGET_HEAD_PITCH, 0f);
        this.f_19804_.m_135372_(DATA_TARGET_BODY_YAW, 0f);
        this.f_19804_.m_135372_(DATA_IS_CASTING, false);
        this.f_19804_.m_135372_(DATA_SKILL_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TICK, 0);
        this.f_19804_.m_135372_(DATA_POSITION_LOCKED, false);
        this.f_19804_.m_135372_(DATA_IS_CASTING_SKILL2, false);
        this.f_19804_.m_135372_(DATA_SKILL2_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_CASTING_FIX, false);
        this.f_19804_.m_135372_(DATA_FIX_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING2, false);
        this.f_19804_.m_135372_(DATA_ATTACK2_TICK, 0);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING3, false);
        this.f_19804_.m_135372_(DATA_ATTACK3_TICK, 0);
    }

    @Override
    public void lwmod$setEternal(boolean eternal) {
        this.lwmod$eternal = eternal;
    }

    @Override
    public boolean lwmod$isEternal() {
        return this.lwmod$eternal;
    }

    @Override
    public void lwmod$setAggressiveEternal(boolean aggressive) {
        this.lwmod$aggressiveEternal = aggressive;
    }

    @Override
    public boolean lwmod$isAggressiveEternal() {
        return this.lwmod$aggressiveEternal;
    }

    /**
     * The public getters read the synched copies, so they work on the client; the private setters
     * are called only from server-side action code.
     */
    public boolean isCastingSkill() {
        return this.f_19804_.m_135370_(DATA_IS_CASTING);
    }

    private void setCastingSkill(boolean casting) {
        this.f_19804_.m_135381_(DATA_IS_CASTING, casting);
    }

    public int getSkillCastTick() {
        return this.f_19804_.m_135370_(DATA_SKILL_TICK);
    }

    private void setSkillCastTick(int tick) {
        this.f_19804_.m_135381_(DATA_SKILL_TICK, tick);
    }

    public boolean isCastingSkill2() {
        return this.f_19804_.m_135370_(DATA_IS_CASTING_SKILL2);
    }

    private void setCastingSkill2(boolean casting) {
        this.f_19804_.m_135381_(DATA_IS_CASTING_SKILL2, casting);
    }

    public int getSkill2CastTick() {
        return this.f_19804_.m_135370_(DATA_SKILL2_TICK);
    }

    private void setSkill2CastTick(int tick) {
        this.f_19804_.m_135381_(DATA_SKILL2_TICK, tick);
    }

    public boolean isCastingFix() {
        return this.f_19804_.m_135370_(DATA_IS_CASTING_FIX);
    }

    private void setCastingFix(boolean casting) {
        this.f_19804_.m_135381_(DATA_IS_CASTING_FIX, casting);
    }

    public int getFixCastTick() {
        return this.f_19804_.m_135370_(DATA_FIX_TICK);
    }

    private void setFixCastTick(int tick) {
        this.f_19804_.m_135381_(DATA_FIX_TICK, tick);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    public int getAttackTick() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TICK);
    }

    private void setAttackTick(int tick) {
        this.f_19804_.m_135381_(DATA_ATTACK_TICK, tick);
    }

    public boolean isAttacking2() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING2);
    }

    private void setAttacking2(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING2, attacking);
    }

    public int getAttack2Tick() {
        return this.f_19804_.m_135370_(DATA_ATTACK2_TICK);
    }

    private void setAttack2Tick(int tick) {
        this.f_19804_.m_135381_(DATA_ATTACK2_TICK, tick);
    }

    public boolean isAttacking3() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING3);
    }

    private void setAttacking3(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING3, attacking);
    }

    public int getAttack3Tick() {
        return this.f_19804_.m_135370_(DATA_ATTACK3_TICK);
    }

    private void setAttack3Tick(int tick) {
        this.f_19804_.m_135381_(DATA_ATTACK3_TICK, tick);
    }

    public boolean isPositionLocked() {
        return this.f_19804_.m_135370_(DATA_POSITION_LOCKED);
    }

    private void setPositionLocked(boolean locked) {
        this.f_19804_.m_135381_(DATA_POSITION_LOCKED, locked);
    }

    /**
     * Runs every tick on both sides and counts each cooldown down to a floor of 0. For example,
     * after endAttack sets 200, tryAttack can start again 200 ticks later.
     */
    private void updateCooldowns() {
        if (attackCooldownTimer > 0) attackCooldownTimer--;
        if (attack2CooldownTimer > 0) attack2CooldownTimer--;
        if (attack3CooldownTimer > 0) attack3CooldownTimer--;
        if (skillCooldownTimer > 0) skillCooldownTimer--;
        if (skill2CooldownTimer > 0) skill2CooldownTimer--;
        if (fixCooldownTimer > 0) fixCooldownTimer--;
    }

    /**
     * Filter for every area effect and for the passive effect. It excludes null, self, dead
     * entities, worms and their parts, memory cards, any type for which isNeonEntity is true, and
     * players for which m_7500_ or m_5833_ returns true.
     */
    private boolean shouldAffectEntity(Entity target) {
        if (target == null || target == this) return false;
        if (!target.m_6084_()) return false;
        if (target instanceof BloodMoonWormEntity) return false;
        if (target instanceof BloodMoonWormPartEntity) return false;
        if (target instanceof MemoryCardEntity) return false;
        if (target instanceof LivingEntity livingTarget) {
            if (isNeonEntity(livingTarget)) return false;
        }
        if (target instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
        }
        return true;
    }

    /**
     * Applied after each level query. The query predicate already drops self and dead entities;
     * this step adds the ally and player checks.
     */
    private List<LivingEntity> filterAffectedEntities(List<LivingEntity> entities) {
        return entities.stream()
                .filter(this::shouldAffectEntity)
                .collect(Collectors.toList());
    }

    /**
     * Starts skill 2 once health falls below half of maximum; for example, 499 of 1000 gives
     * 0.499. The serpent must be idle, off cooldown and not yet triggered, and hasTriggeredSkill2
     * is set after startSkill2 so the skill does not fire again.
     */
    private void checkAndTriggerSkill2() {
        if (hasTriggeredSkill2) return;
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3) return;
        if (skill2CooldownTimer > 0) return;

        float maxHealth = this.m_21233_();
        float currentHealth = this.m_21223_();
        float healthPercentage = currentHealth / maxHealth;

        if (healthPercentage < 0.5f) {
            startSkill2();
            hasTriggeredSkill2 = true;
        }
    }

    /**
     * Uses an absolute threshold of 100 health, not a share of maximum. The tick calls this right
     * after checkAndTriggerSkill2, and because startSkill2 sets isCastingSkill2, the busy check
     * here returns when skill 2 began in the same tick.
     */
    private void checkAndTriggerFix() {
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3) return;
        if (fixCooldownTimer > 0) return;

        float currentHealth = this.m_21223_();

        if (currentHealth < 100) {
            startFix();
        }
    }

    /**
     * With a target, while idle and off cooldown, starts skill 1 with a 1% chance per tick, about
     * once every 100 eligible ticks on average.
     */
    private void tryCastSkill() {
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3 ||
                skillCooldownTimer > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        if (random.nextFloat() > 0.01f) return;
        startSkill();
    }

    /**
     * Same gating as tryCastSkill, with a 0.5% chance per tick. The three attack tries share this
     * shape and differ only in their cooldown and start method.
     */
    private void tryAttack() {
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3 ||
                attackCooldownTimer > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        if (random.nextFloat() > 0.005f) return;
        startAttack();
    }

    private void tryAttack2() {
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3 ||
                attack2CooldownTimer > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        if (random.nextFloat() > 0.005f) return;
        startAttack2();
    }

    private void tryAttack3() {
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3 ||
                attack3CooldownTimer > 0) return;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        if (random.nextFloat() > 0.005f) return;
        startAttack3();
    }

    /**
     * Unlike attacks 2 and 3, attack 1 leaves the head free, so performAttackHit aims along body
     * yaw plus the current head yaw.
     */
    private void startAttack() {
        this.isAttacking = true;
        this.setAttacking(true);
        this.attackTick = 0;
        this.setAttackTick(0);
        this.m_5496_(SoundEvents.f_11894_, 1.0F, 0.8F);
    }

    /**
     * Saves rotation and zeroes the head aim so the burst lines up with the body; updateAttack2
     * zeroes the head again every tick.
     */
    private void startAttack2() {
        this.isAttacking2 = true;
        this.setAttacking2(true);
        this.attack2Tick = 0;
        this.setAttack2Tick(0);
        saveRotationState();
        this.targetHeadYaw = 0;
        this.targetHeadPitch = 0;
        this.currentHeadYaw = 0;
        this.currentHeadPitch = 0;
        this.m_5496_(SoundEvents.f_11894_, 1.2F, 0.6F);
    }

    private void startAttack3() {
        this.isAttacking3 = true;
        this.setAttacking3(true);
        this.attack3Tick = 0;
        this.setAttack3Tick(0);
        saveRotationState();
        this.targetHeadYaw = 0;
        this.targetHeadPitch = 0;
        this.currentHeadYaw = 0;
        this.currentHeadPitch = 0;
        this.m_5496_(SoundEvents.f_11894_, 1.5F, 0.9F);
    }

    /**
     * Advances the local and synched tick together. The hit fires once because it matches a single
     * tick value, and reaching 40 ends the attack and starts its cooldown.
     */
    private void updateAttack() {
        if (!isAttacking) return;
        attackTick++;
        this.setAttackTick(attackTick);
        if (attackTick == ATTACK_HIT_TIME) {
            performAttackHit();
        }
        if (attackTick >= ATTACK_DURATION) {
            endAttack();
        }
    }

    /**
     * Shots fire when the tick is a multiple of 10 within 60 to 100 inclusive: 60, 70, 80, 90 and
     * 100.
     */
    private void updateAttack2() {
        if (!isAttacking2) return;
        attack2Tick++;
        this.setAttack2Tick(attack2Tick);
        if (attack2Tick >= ATTACK2_DAMAGE_START_TICK && attack2Tick <= ATTACK2_DAMAGE_END_TICK) {
            if (attack2Tick % ATTACK2_SHOT_INTERVAL == 0) {
                performAttack2Shots();
            }
        }
        this.currentHeadYaw = 0;
        this.currentHeadPitch = 0;
        if (attack2Tick >= ATTACK2_DURATION) {
            endAttack2();
        }
    }

    /**
     * Two separate equality checks give exactly two hits, on ticks 10 and 45.
     */
    private void updateAttack3() {
        if (!isAttacking3) return;
        attack3Tick++;
        this.setAttack3Tick(attack3Tick);
        if (attack3Tick == ATTACK3_HIT_TIME) {
            performAttack3Hit();
        }
        if (attack3Tick == ATTACK3_HIT_TIME_2) {
            performAttack3Hit();
        }
        this.currentHeadYaw = 0;
        this.currentHeadPitch = 0;
        if (attack3Tick >= ATTACK3_DURATION) {
            endAttack3();
        }
    }

    /**
     * Runs on the server only. Yaw becomes the flat direction (-sin, 0, cos), so yaw 0 points to
     * +z and yaw -90 to +x. Each affected entity in the box takes 50 damage from this mob. It is
     * then pushed along its horizontal direction from the serpent times 1.5, with 0.8 upward; for
     * an entity offset (3, 0, 4) that is (0.9, 0.8, 1.2). The sound plays only if something was
     * hit.
     */
    private void performAttackHit() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        float yawRad = (this.f_20883_ + currentHeadYaw) * (float) Math.PI / 180;
        Vec3 lookVec = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).m_82541_();
        Vec3 startPos = this.m_20182_().m_82520_(0, 1.75, 0);
        Vec3 endPos = startPos.m_82549_(lookVec.m_82490_(ATTACK_RANGE));
        AABB attackArea = createAttackAABB(startPos, endPos, lookVec);
        List<LivingEntity> entities = serverLevel.m_6443_(LivingEntity.class, attackArea, e -> e != this && e.m_6084_());
        entities = filterAffectedEntities(entities);
        for (LivingEntity entity : entities) {
            entity.m_6469_(this.m_269291_().m_269333_(this), ATTACK_DAMAGE);
            Vec3 knockbackDir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            entity.m_20334_(knockbackDir.f_82479_ * ATTACK_KNOCKBACK, ATTACK_VERTICAL_KNOCKBACK, knockbackDir.f_82481_ * ATTACK_KNOCKBACK);
            entity.f_19864_ = true;
            serverLevel.m_8767_(ParticleTypes.f_123799_,
                    entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(),
                    10, 0.5, 0.5, 0.5, 0.05);
        }
        if (!entities.isEmpty()) {
            this.m_5496_(SoundEvents.f_11893_, 1.5F, 0.7F);
        }
    }

    /**
     * Rains projectiles over a strip that starts 20 blocks ahead of the body at 28.75 above the
     * feet, runs 40 further forward and is 8 blocks wide. Each shot gets a random spot in the
     * strip and a height jitter of ±1. Its direction is mostly downward: x and z drift by at most
     * 0.15 and y lies between -1 and -1.2, normalized before launch, so spread 0 with y -1.1
     * becomes (0, -1, 0).
     */
    private void performAttack2Shots() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        float yawRad = this.f_20883_ * (float) Math.PI / 180;
        Vec3 lookVec = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).m_82541_();
        double heightOffset = 28.75;
        Vec3 topCenter = this.m_20182_().m_82520_(0, heightOffset, 0);
        topCenter = topCenter.m_82549_(lookVec.m_82490_(20));
        Vec3 rightVec = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();
        double width = 4.0;
        int shotCount = ATTACK2_SHOTS_PER_BURST_MIN + random.nextInt(ATTACK2_SHOTS_PER_BURST_MAX - ATTACK2_SHOTS_PER_BURST_MIN + 1);
        LivingEntity owner = this;
        for (int i = 0; i < shotCount; i++) {
            double forwardOffset = random.nextDouble() * ATTACK_RANGE;
            double horizontalOffset = (random.nextDouble() - 0.5) * width * 2;
            Vec3 posVec = topCenter.m_82549_(lookVec.m_82490_(forwardOffset))
                    .m_82549_(rightVec.m_82490_(horizontalOffset));
            double posY = posVec.f_82480_ + (random.nextDouble() - 0.5) * 2;
            TwistHandProjectileEntity projectile = new TwistHandProjectileEntity(
                    EntityRegister.TWIST_HAND_PROJECTILE.get(),
                    serverLevel,
                    owner
            );
            projectile.m_6034_(posVec.f_82479_, posY, posVec.f_82481_);
            double spreadX = (random.nextDouble() - 0.5) * 0.3;
            double spreadZ = (random.nextDouble() - 0.5) * 0.3;
            double dirX = spreadX;
            double dirY = -1.0 - random.nextDouble() * 0.2;
            double dirZ = spreadZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            dirX /= length;
            dirY /= length;
            dirZ /= length;
            projectile.m_6686_(dirX, dirY, dirZ, PROJECTILE_SPEED, 0.3F);
            projectile.m_5602_(owner);
            projectile.setShouldRedirect(false);
            serverLevel.m_7967_(projectile);
        }
    }

    /**
     * Uses the same box as attack 1, but along body yaw alone. Hits deal 60 (50 × 1.2) with a push
     * of 2.25 horizontally and 0.96 up. Then 10 lightning bolts land at random x and z in the box,
     * at a height from the bottom 30% of it (up to 9.6 above its base).
     */
    private void performAttack3Hit() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        float yawRad = this.f_20883_ * (float) Math.PI / 180;
        Vec3 lookVec = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).m_82541_();
        Vec3 startPos = this.m_20182_().m_82520_(0, 1.75, 0);
        Vec3 endPos = startPos.m_82549_(lookVec.m_82490_(ATTACK_RANGE));
        AABB attackArea = createAttackAABB(startPos, endPos, lookVec);
        List<LivingEntity> entities = serverLevel.m_6443_(LivingEntity.class, attackArea, e -> e != this && e.m_6084_());
        entities = filterAffectedEntities(entities);
        for (LivingEntity entity : entities) {
            entity.m_6469_(this.m_269291_().m_269333_(this), ATTACK_DAMAGE * 1.2f);
            Vec3 knockbackDir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            entity.m_20334_(knockbackDir.f_82479_ * ATTACK_KNOCKBACK * 1.5, ATTACK_VERTICAL_KNOCKBACK * 1.2, knockbackDir.f_82481_ * ATTACK_KNOCKBACK * 1.5);
            entity.f_19864_ = true;
            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(),
                    15, 0.8, 0.8, 0.8, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_123799_,
                    entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(),
                    12, 0.5, 0.5, 0.5, 0.05);
        }
        for (int i = 0; i < 10; i++) {
            double randomX = attackArea.f_82288_ + random.nextDouble() * (attackArea.f_82291_ - attackArea.f_82288_);
            double randomZ = attackArea.f_82290_ + random.nextDouble() * (attackArea.f_82293_ - attackArea.f_82290_);
            double randomY = attackArea.f_82289_ + random.nextDouble() * (attackArea.f_82292_ - attackArea.f_82289_) * 0.3;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            pos.m_122169_(randomX, randomY, randomZ);
            // The ground search starts at the sampled height and steps down up to 15 blocks,
            // stopping at the world bottom. It places the bolt on top of the first block passing
            // m_280296_; if there is none, it keeps the sampled height.
            int groundY = (int) randomY;
            boolean foundGround = false;
            for (int dy = 0; dy < 15; dy++) {
                int checkY = (int) randomY - dy;
                if (checkY < serverLevel.m_141937_()) break;
                pos.m_122169_(randomX, checkY, randomZ);
                if (serverLevel.m_8055_(pos).m_280296_()) {
                    groundY = checkY + 1;
                    foundGround = true;
                    break;
                }
            }
            if (!foundGround) groundY = (int) randomY;
            LightningBolt lightning = EntityType.f_20465_.m_20615_(serverLevel);
            if (lightning != null) {
                lightning.m_6027_(randomX, groundY, randomZ);
                serverLevel.m_7967_(lightning);
            }
        }
    }

    /**
     * Builds an axis-aligned box, so its footprint depends on facing. Facing +z, it is 8 wide on x
     * and 48 long on z, but at 45 degrees the 40-block reach spans about 28.3 on each axis and the
     * box grows to about 36.3 by 36.3. Height runs from the start point up 32, with no padding
     * below.
     */
    private AABB createAttackAABB(Vec3 startPos, Vec3 endPos, Vec3 direction) {
        new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();
        double minX = Math.min(startPos.f_82479_, endPos.f_82479_) - ATTACK_WIDTH;
        double maxX = Math.max(startPos.f_82479_, endPos.f_82479_) + ATTACK_WIDTH;
        double minY = startPos.f_82480_;
        double maxY = startPos.f_82480_ + ATTACK_HEIGHT;
        double minZ = Math.min(startPos.f_82481_, endPos.f_82481_) - ATTACK_WIDTH;
        double maxZ = Math.max(startPos.f_82481_, endPos.f_82481_) + ATTACK_WIDTH;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Each end method clears the local and synched flag and tick together, then starts that
     * action's cooldown. Clearing only one of them would leave the server logic and the client
     * animation out of step.
     */
    private void endAttack() {
        isAttacking = false;
        setAttacking(false);
        attackTick = 0;
        setAttackTick(0);
        attackCooldownTimer = ATTACK_COOLDOWN;
    }

    private void endAttack2() {
        isAttacking2 = false;
        setAttacking2(false);
        attack2Tick = 0;
        setAttack2Tick(0);
        attack2CooldownTimer = ATTACK2_COOLDOWN;
    }

    private void endAttack3() {
        isAttacking3 = false;
        setAttacking3(false);
        attack3Tick = 0;
        setAttack3Tick(0);
        attack3CooldownTimer = ATTACK3_COOLDOWN;
    }

    /**
     * Needs a target. It keeps the target in skillTarget, snapshots rotation for the blend, and
     * publishes zero head targets so clients aim straight as well.
     */
    private void startSkill() {
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        this.isCastingSkill = true;
        this.setCastingSkill(true);
        this.skillCastTick = 0;
        this.setSkillCastTick(0);
        this.skillTarget = target;
        this.skillTargetPos = target.m_20182_();
        saveRotationState();
        this.targetHeadYaw = 0;
        this.targetHeadPitch = 0;
        setTargetHeadYaw(0);
        setTargetHeadPitch(0);
        this.m_5496_(SoundEvents.f_11868_, 2.0F, 0.8F);
    }

    /**
     * Copies the current head and neck angles into the skillStart fields that updateSkill blends
     * from.
     */
    private void saveRotationState() {
        skillStartHeadYaw = currentHeadYaw;
        skillStartHeadPitch = currentHeadPitch;
        for (int i = 0; i < 5; i++) {
            skillStartNeckYRot[i] = neckCurrentYRot[i];
            skillStartNeckXRot[i] = neckCurrentXRot[i];
        }
    }

    /**
     * For the first 20 ticks, progress runs from 1/20 to 1 and each angle is lerped from its
     * snapshot toward 0; a start yaw of 30 gives 22.5 at tick 5. headCurrentYRot and
     * headCurrentXRot lerp from their own current values instead, so they shrink by a growing
     * share each tick. After tick 20, every angle is held at 0.
     */
    private void updateSkill() {
        if (!isCastingSkill) return;
        skillCastTick++;
        this.setSkillCastTick(skillCastTick);
        if (skillCastTick <= SKILL_START_INVUL_TIME) {
            float progress = (float) skillCastTick / SKILL_START_INVUL_TIME;
            currentHeadYaw = Mth.m_14179_(progress, skillStartHeadYaw, 0);
            currentHeadPitch = Mth.m_14179_(progress, skillStartHeadPitch, 0);
            for (int i = 0; i < 5; i++) {
                neckCurrentYRot[i] = Mth.m_14179_(progress, skillStartNeckYRot[i], 0);
                neckCurrentXRot[i] = Mth.m_14179_(progress, skillStartNeckXRot[i], 0);
            }
            headCurrentYRot = Mth.m_14179_(progress, headCurrentYRot, 0);
            headCurrentXRot = Mth.m_14179_(progress, headCurrentXRot, 0);
        } else {
            currentHeadYaw = 0;
            currentHeadPitch = 0;
            for (int i = 0; i < 5; i++) {
                neckCurrentYRot[i] = 0;
                neckCurrentXRot[i] = 0;
            }
            headCurrentYRot = 0;
            headCurrentXRot = 0;
        }
        if (skillCastTick == 20) {
            performKnockback();
        }
        if (skillCastTick >= 20 && skillCastTick < SKILL_EFFECT_STOP_TICK && skillCastTick % CARD_SPAWN_INTERVAL == 0) {
            spawnMemoryCards();
        }
        if (skillCastTick >= SKILL_DURATION) {
            endSkill();
        }
    }

    /**
     * Freezes body yaw at its current value, zeroes the head and neck, and publishes matching
     * targets. Both sides then render a still pose while the fissures and the worm appear.
     */
    private void startSkill2() {
        this.isCastingSkill2 = true;
        this.setCastingSkill2(true);
        this.skill2CastTick = 0;
        this.setSkill2CastTick(0);
        this.hasSpawnedWorm = false;
        this.skill2StartBodyYaw = this.currentBodyYaw;
        this.skill2StartHeadYaw = this.currentHeadYaw;
        this.skill2StartHeadPitch = this.currentHeadPitch;
        this.targetBodyYaw = skill2StartBodyYaw;
        this.targetHeadYaw = 0;
        this.targetHeadPitch = 0;
        setTargetBodyYaw(skill2StartBodyYaw);
        setTargetHeadYaw(0);
        setTargetHeadPitch(0);
        this.currentHeadYaw = 0;
        this.currentHeadPitch = 0;
        for (int i = 0; i < 5; i++) {
            neckCurrentYRot[i] = 0;
            neckCurrentXRot[i] = 0;
        }
        headCurrentYRot = 0;
        headCurrentXRot = 0;
        this.m_5496_(SoundEvents.f_12563_, 2.0F, 0.7F);
    }

    /**
     * Spaces the cracks 2π/8 apart (45 degrees) and jitters each by up to ±0.3 radians. Each crack
     * starts 4 to 7 blocks out from the center, at the center's height.
     */
    private void createFissure(ServerLevel level, Vec3 center) {
        int numMain = FISSURE_MAIN_COUNT;
        double angleStep = 2 * Math.PI / numMain;
        Random rand = this.random;
        for (int i = 0; i < numMain; i++) {
            double baseAngle = i * angleStep + (rand.nextDouble() - 0.5) * 0.6;
            double startDist = FISSURE_START_MIN_DIST + rand.nextDouble() * (FISSURE_START_MAX_DIST - FISSURE_START_MIN_DIST);
            double startX = center.f_82479_ + Math.cos(baseAngle) * startDist;
            double startZ = center.f_82481_ + Math.sin(baseAngle) * startDist;
            Vec3 startPos = new Vec3(startX, center.f_82480_, startZ);
            generateCrack(level, startPos, baseAngle, FISSURE_LENGTH + rand.nextInt(5), true, rand);
        }
    }

    /**
     * A random walk of one block per step, with heading drift of up to ±0.2 radians, placing a
     * block at the start and after each step, so it places length blocks in all. Main cracks may
     * fork. On even steps before length-3, there is a 40% chance of a 10 to 13 block branch turned
     * up to ±0.6 radians. On multiples of 4 before length-2, there is a 20% chance of a 3 to 6
     * block sub-crack turned up to ±0.75. Forks pass canBranch false, so recursion stops at one
     * level.
     */
    private void generateCrack(ServerLevel level, Vec3 startPos, double angle, int length, boolean canBranch, Random rand) {
        double x = startPos.f_82479_;
        double z = startPos.f_82481_;
        double currentAngle = angle;
        placeFissureBlock(level, x, z);
        for (int step = 1; step < length; step++) {
            currentAngle += (rand.nextDouble() - 0.5) * 0.4;
            x += Math.cos(currentAngle);
            z += Math.sin(currentAngle);
            placeFissureBlock(level, x, z);
            if (canBranch && rand.nextFloat() < FISSURE_BRANCH_CHANCE && step % 2 == 0 && step < length - 3) {
                double branchAngle = currentAngle + (rand.nextDouble() - 0.5) * 1.2;
                int branchLen = FISSURE_BRANCH_LENGTH + rand.nextInt(4);
                generateCrack(level, new Vec3(x, startPos.f_82480_, z), branchAngle, branchLen, false, rand);
            }
            if (canBranch && rand.nextFloat() < 0.2f && step % 4 == 0 && step < length - 2) {
                double subAngle = currentAngle + (rand.nextDouble() - 0.5) * 1.5;
                int subLen = 3 + rand.nextInt(4);
                generateCrack(level, new Vec3(x, startPos.f_82480_, z), subAngle, subLen, false, rand);
            }
        }
    }

    /**
     * Picks the column at the floored x and z and searches from the serpent's own feet height, not
     * the crack's. It looks first 0 to 5 blocks down, then 1 to 5 up, for a block that fails
     * m_60795_ and m_278721_ and passes m_280296_. From that surface, or from the feet height when
     * none is found, up to 3 blocks downward become VOID_WATER_BLOCK. Blocks with a negative
     * m_60800_ value or passing m_278721_ are skipped, and the replacement stops at the world
     * bottom.
     */
    private void placeFissureBlock(ServerLevel level, double x, double z) {
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        int baseY = Mth.m_14107_(this.m_20186_());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int surfaceY = baseY;
        boolean foundSurface = false;
        for (int dy = 0; dy >= -5; dy--) {
            int checkY = baseY + dy;
            if (checkY < level.m_141937_()) break;
            pos.m_122178_(bx, checkY, bz);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && !state.m_278721_() && state.m_280296_()) {
                surfaceY = checkY;
                foundSurface = true;
                break;
            }
        }
        if (!foundSurface) {
            for (int dy = 1; dy <= 5; dy++) {
                int checkY = baseY + dy;
                if (checkY > level.m_151558_()) break;
                pos.m_122178_(bx, checkY, bz);
                BlockState state = level.m_8055_(pos);
                if (!state.m_60795_() && !state.m_278721_() && state.m_280296_()) {
                    surfaceY = checkY;
                    foundSurface = true;
                    break;
                }
            }
        }
        if (!foundSurface) surfaceY = baseY;
        for (int dy = 0; dy < 3; dy++) {
            int by = surfaceY - dy;
            if (by < level.m_141937_()) break;
            pos.m_122178_(bx, by, bz);
            BlockState state = level.m_8055_(pos);
            if (state.m_60800_(level, pos) >= 0f && !state.m_278721_()) {
                double particleX = bx + 0.5;
                double particleY = by + 0.5;
                double particleZ = bz + 0.5;
                level.m_8767_(ParticleTypes.f_123746_, particleX, particleY, particleZ, 3, 0.3, 0.3, 0.3, 0.02);
                level.m_7731_(pos, BlockInit.VOID_WATER_BLOCK.get().m_49966_(), 3);
            }
        }
    }

    /**
     * Re-pins body yaw and zeroes the head each tick. Fissure waves come on ticks 40 to 200 in
     * steps of 40, each with a particle burst at the serpent. The worm spawns once, when the tick
     * first reaches 180, guarded by hasSpawnedWorm.
     */
    private void updateSkill2() {
        if (!isCastingSkill2) return;
        skill2CastTick++;
        this.setSkill2CastTick(skill2CastTick);
        this.currentBodyYaw = skill2StartBodyYaw;
        this.currentHeadYaw = 0;
        this.currentHeadPitch = 0;
        if (skill2CastTick >= FISSURE_START_TICK && skill2CastTick <= FISSURE_END_TICK &&
                skill2CastTick % FISSURE_INTERVAL == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
            createFissure(serverLevel, this.m_20182_());
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    this.m_20185_(), this.m_20186_() + 1, this.m_20189_(),
                    20, 2.0, 2.0, 2.0, 0.1);
        }
        if (!hasSpawnedWorm && skill2CastTick >= SKILL2_WORM_SPAWN_TICK) {
            spawnBloodMoonWorm();
            hasSpawnedWorm = true;
        }
        if (skill2CastTick >= SKILL2_DURATION) {
            endSkill2();
        }
    }

    /**
     * Server only. The worm is created at this mob's x and z, at its y plus m_20206_() plus 2.
     */
    private void spawnBloodMoonWorm() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        double spawnY = this.m_20186_() + this.m_20206_() + 2;
        double spawnX = this.m_20185_();
        double spawnZ = this.m_20189_();
        EntityType<?> wormType = EntityRegister.BLOOD_MOON_WORM.get();
        BloodMoonWormEntity worm = (BloodMoonWormEntity) wormType.m_20615_(serverLevel);
        if (worm != null) {
            worm.m_6034_(spawnX, spawnY, spawnZ);
            worm.m_21557_(false);
            serverLevel.m_7967_(worm);
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    spawnX, spawnY, spawnZ,
                    50, 2.0, 2.0, 2.0, 0.1);
            this.m_5496_(SoundEvents.f_12556_, 2.0F, 0.8F);
        }
    }

    /**
     * On the server, applies VOID_EROSION to the serpent itself with duration -1 and amplifier 0
     * as skill 2 finishes.
     */
    private void endSkill2() {
        isCastingSkill2 = false;
        setCastingSkill2(false);
        skill2CastTick = 0;
        setSkill2CastTick(0);
        skill2CooldownTimer = SKILL2_COOLDOWN;
        if (!this.m_9236_().f_46443_) {
            MobEffectInstance voidErosion = new MobEffectInstance(EffectInit.VOID_EROSION.get(), -1, 0, false, true);
            this.m_7292_(voidErosion);
        }
    }

    /**
     * Clears the damage immunity timer so the first hit in the phase is taken, scaled down, and
     * zeroes all head and neck angles.
     */
    private void startFix() {
        isCastingFix = true;
        setCastingFix(true);
        fixCastTick = 0;
        setFixCastTick(0);
        fixDamageImmunityTimer = 0;
        currentHeadYaw = 0;
        currentHeadPitch = 0;
        targetHeadYaw = 0;
        targetHeadPitch = 0;
        for (int i = 0; i < 5; i++) {
            neckCurrentYRot[i] = 0;
            neckCurrentXRot[i] = 0;
        }
        headCurrentYRot = 0;
        headCurrentXRot = 0;
        this.m_5496_(SoundEvents.f_11736_, 1.5F, 0.8F);
    }

    /**
     * Heals on every 20th tick up to 260 and keeps the head targets at zero. It ends at 260, in
     * the same tick as the last heal.
     */
    private void updateFix() {
        if (!isCastingFix) return;
        fixCastTick++;
        this.setFixCastTick(fixCastTick);
        if (fixDamageImmunityTimer > 0) {
            fixDamageImmunityTimer--;
        }
        if (fixCastTick % FIX_HEAL_INTERVAL == 0 && fixCastTick <= FIX_DURATION) {
            performHeal();
        }
        currentHeadYaw = 0;
        currentHeadPitch = 0;
        targetHeadYaw = 0;
        targetHeadPitch = 0;
        if (fixCastTick >= FIX_DURATION) {
            endFix();
        }
    }

    /**
     * Heals 10 through the heal override, which opens the health gate for that call; at full
     * health it does nothing.
     */
    private void performHeal() {
        if (this.m_9236_().f_46443_) return;
        float currentHealth = this.m_21223_();
        float maxHealth = this.m_21233_();
        if (currentHealth < maxHealth) {
            this.m_5634_(10f);
        }
    }

    private void endFix() {
        isCastingFix = false;
        setCastingFix(false);
        fixCastTick = 0;
        setFixCastTick(0);
        fixCooldownTimer = FIX_COOLDOWN;
    }

    /**
     * Some damage is refused outright, in this order: sources matching m_269548_ or having a
     * LightningBolt as their direct entity, any hit during skill 1 or skill 2, and hits inside the
     * healing phase's immunity window. Otherwise the amount is capped at 20, or halved and capped
     * at 10 while healing. Any positive amount under 1 is raised to 1, so 100 becomes 20 and 0.3
     * becomes 1.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source == this.m_269291_().m_269548_() || source.m_7640_() instanceof LightningBolt) {
            return false;
        }
        if (isCastingSkill) {
            return false;
        }
        if (isCastingSkill2) {
            return false;
        }
        if (isCastingFix && fixDamageImmunityTimer > 0) {
            return false;
        }
        if (this.m_6673_(source)) return false;

        float finalAmount = amount;
        if (isCastingFix) {
            finalAmount = Math.min(amount * FIX_DAMAGE_REDUCTION, FIX_MAX_DAMAGE);
            fixDamageImmunityTimer = FIX_DAMAGE_IMMUNITY_DURATION;
        } else {
            finalAmount = Math.min(amount, 20.0f);
        }

        if (amount > 0 && finalAmount < 1.0f) {
            finalAmount = 1.0f;
        }

        // The health gate is open only around the super call, so the resulting health change is
        // accepted.
        this.allowHealthModification = true;
        boolean result = super.m_6469_(source, finalAmount);
        this.allowHealthModification = false;

        // A living source entity becomes the target only when none is set, and the target override
        // still refuses it during an action.
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity livingAttacker) {
            if (this.m_5448_() == null) {
                this.m_6710_(livingAttacker);
            }
        }
        // After a landed hit below half health, with everything idle and the healing cooldown
        // over, a 10% roll can start the healing phase early.
        if (!this.m_9236_().f_46443_ && result) {
            float maxHealth = this.m_21233_();
            float currentHealth = this.m_21223_();
            float healthPercentage = currentHealth / maxHealth;
            if (healthPercentage < 0.5f && !isCastingSkill && !isCastingSkill2 &&
                    !isCastingFix && !isAttacking && !isAttacking2 && !isAttacking3 &&
                    fixCooldownTimer <= 0) {
                if (random.nextFloat() < 0.1f) {
                    startFix();
                }
            }
        }
        // Tells the event handler this entity is dead; the removal override can report the same
        // death again.
        if (this.m_21223_() <= 0 && result && !this.m_9236_().f_46443_) {
            NeonSerpentEventHandler.markEntityDead(this.m_20148_());
        }
        return result;
    }

    /**
     * Pushes every affected entity in a 40×20×40 box around the serpent away from it, at 2.0 along
     * its horizontal direction and 1.5 up, without damage.
     */
    private void performKnockback() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        AABB area = new AABB(
                this.m_20185_() - 20, this.m_20186_() - 10, this.m_20189_() - 20,
                this.m_20185_() + 20, this.m_20186_() + 10, this.m_20189_() + 20
        );
        List<LivingEntity> entities = serverLevel.m_6443_(LivingEntity.class, area, e -> e != this && e.m_6084_());
        entities = filterAffectedEntities(entities);
        for (LivingEntity entity : entities) {
            Vec3 dir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            double strength = 2.0;
            entity.m_20334_(dir.f_82479_ * strength, 1.5, dir.f_82481_ * strength);
            entity.f_19864_ = true;
            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(),
                    5, 0.5, 0.5, 0.5, 0.1);
        }
        this.m_5496_(SoundEvents.f_11913_, 2.0F, 0.8F);
    }

    /**
     * Rejection sampling around the skill target. Each try picks a random angle and a distance of
     * 15·sqrt(u), which spreads points evenly over the disc (u = 0.25 gives 7.5 blocks), plus up
     * to ±5 in height. A try is dropped when no surface is found within 15 blocks below, when the
     * surface lies within 7 blocks of the serpent or 3 of the target, or when a card is already
     * nearby.
     */
    private void spawnMemoryCards() {
        if (this.m_9236_().f_46443_ || skillTarget == null) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        Vec3 targetPos = skillTarget.m_20182_();
        Vec3 selfPos = this.m_20182_();
        int spawned = 0;
        int attempts = 0;
        int maxAttempts = 300;
        while (spawned < CARDS_PER_SPAWN && attempts < maxAttempts) {
            attempts++;
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = CARD_SPAWN_RADIUS * Math.sqrt(random.nextDouble());
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;
            double offsetY = (random.nextDouble() - 0.5) * 10;
            double checkX = targetPos.f_82479_ + offsetX;
            double checkY = targetPos.f_82480_ + offsetY;
            double checkZ = targetPos.f_82481_ + offsetZ;
            if (!isValidCardPosition(serverLevel, checkX, checkY, checkZ, selfPos, targetPos)) {
                continue;
            }
            BlockPos surfacePos = findSurfaceWithAirAbove(serverLevel, checkX, checkY, checkZ);
            if (surfacePos == null) {
                continue;
            }
            double distToSelf = Math.sqrt(
                    Math.pow(surfacePos.m_123341_() + 0.5 - selfPos.f_82479_, 2) +
                            Math.pow(surfacePos.m_123342_() + 0.5 - selfPos.f_82480_, 2) +
                            Math.pow(surfacePos.m_123343_() + 0.5 - selfPos.f_82481_, 2)
            );
            if (distToSelf < CARD_EXCLUSION_RADIUS_SELF) {
                continue;
            }
            double distToTarget = Math.sqrt(
                    Math.pow(surfacePos.m_123341_() + 0.5 - targetPos.f_82479_, 2) +
                            Math.pow(surfacePos.m_123342_() + 0.5 - targetPos.f_82480_, 2) +
                            Math.pow(surfacePos.m_123343_() + 0.5 - targetPos.f_82481_, 2)
            );
            if (distToTarget < CARD_EXCLUSION_RADIUS_TARGET) {
                continue;
            }
            if (hasNearbyMemoryCard(serverLevel, surfacePos)) {
                continue;
            }
            // The card stands centered on the block above the surface, with a random facing and
            // pitch 0.
            double spawnX = surfacePos.m_123341_() + 0.5;
            double spawnY = surfacePos.m_123342_() + 1.0;
            double spawnZ = surfacePos.m_123343_() + 0.5;
            float randomYaw = random.nextFloat() * 360f;
            EntityType<?> cardType = EntityRegister.MEMORY_CARD_ENTITY.get();
            MemoryCardEntity card = (MemoryCardEntity) cardType.m_20615_(serverLevel);
            if (card != null) {
                card.m_6034_(spawnX, spawnY, spawnZ);
                card.m_146922_(randomYaw);
                card.f_20883_ = randomYaw;
                card.f_20885_ = randomYaw;
                card.m_146926_(0.0F);
                card.m_21557_(false);
                serverLevel.m_7967_(card);
                spawned++;
            }
        }
    }

    private boolean isValidCardPosition(ServerLevel level, double x, double y, double z,
                                        Vec3 selfPos, Vec3 targetPos) {
        double horizontalDist = Math.sqrt(
                Math.pow(x - targetPos.f_82479_, 2) +
                        Math.pow(z - targetPos.f_82481_, 2)
        );
        if (horizontalDist > CARD_SPAWN_RADIUS) {
            return false;
        }
        return true;
    }

    /**
     * Scans down at most 16 positions from the candidate height, clamped to m_151558_() - 1 at the
     * top and m_141937_() at the bottom. It returns the first block that passes m_280296_ and
     * fails m_60795_ and m_278721_, where the block above passes m_60795_. The (int) cast
     * truncates toward zero, so y = -3.5 starts at -3, not -4. A null result means no such block
     * was found.
     */
    private BlockPos findSurfaceWithAirAbove(ServerLevel level, double x, double y, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int startY = (int) Math.min(y, level.m_151558_() - 1);
        int endY = Math.max(startY - 15, level.m_141937_());
        for (int searchY = startY; searchY >= endY; searchY--) {
            pos.m_122169_(x, searchY, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_280296_() && !state.m_60795_() && !state.m_278721_()) {
                BlockPos abovePos = pos.m_7494_();
                BlockState aboveState = level.m_8055_(abovePos);
                if (aboveState.m_60795_()) {
                    return pos.m_7949_();
                }
            }
        }
        return null;
    }

    /**
     * The box spans pos-5 to pos+6 on each axis, 11 blocks, so it covers the whole 5-block reach
     * around the block's cell.
     */
    private boolean hasNearbyMemoryCard(ServerLevel level, BlockPos pos) {
        double radius = CARD_CHECK_RADIUS;
        AABB checkBox = new AABB(
                pos.m_123341_() - radius, pos.m_123342_() - radius, pos.m_123343_() - radius,
                pos.m_123341_() + radius + 1, pos.m_123342_() + radius + 1, pos.m_123343_() + radius + 1
        );
        List<MemoryCardEntity> cards = level.m_6443_(MemoryCardEntity.class, checkBox,
                entity -> entity.m_6084_());
        return !cards.isEmpty();
    }

    /**
     * Clears the captured target so that nothing reads it after the skill.
     */
    private void endSkill() {
        isCastingSkill = false;
        setCastingSkill(false);
        skillCastTick = 0;
        setSkillCastTick(0);
        skillTarget = null;
        skillTargetPos = null;
        skillCooldownTimer = SKILL_COOLDOWN;
    }

    /**
     * The getters return copies, and the setters copy in only arrays of the same length (5),
     * silently ignoring any other.
     */
    public float[] getNeckCurrentYRot() {
        return neckCurrentYRot.clone();
    }

    public void setNeckCurrentYRot(float[] neckCurrentYRot) {
        if (neckCurrentYRot.length == this.neckCurrentYRot.length) {
            System.arraycopy(neckCurrentYRot, 0, this.neckCurrentYRot, 0, neckCurrentYRot.length);
        }
    }

    public float[] getNeckCurrentXRot() {
        return neckCurrentXRot.clone();
    }

    public void setNeckCurrentXRot(float[] neckCurrentXRot) {
        if (neckCurrentXRot.length == this.neckCurrentXRot.length) {
            System.arraycopy(neckCurrentXRot, 0, this.neckCurrentXRot, 0, neckCurrentXRot.length);
        }
    }

    public float getHeadCurrentYRot() {
        return headCurrentYRot;
    }

    public void setHeadCurrentYRot(float headCurrentYRot) {
        this.headCurrentYRot = headCurrentYRot;
    }

    public float getHeadCurrentXRot() {
        return headCurrentXRot;
    }

    public void setHeadCurrentXRot(float headCurrentXRot) {
        this.headCurrentXRot = headCurrentXRot;
    }

    public float getCurrentHeadYaw() {
        return currentHeadYaw;
    }

    public float getCurrentHeadPitch() {
        return currentHeadPitch;
    }

    /**
     * The target aim getters read the synched values, so a client sees the aim the server
     * computed.
     */
    public float getTargetHeadYaw() {
        return this.f_19804_.m_135370_(DATA_TARGET_HEAD_YAW);
    }

    public float getTargetHeadPitch() {
        return this.f_19804_.m_135370_(DATA_TARGET_HEAD_PITCH);
    }

    public float getCurrentBodyYaw() {
        return currentBodyYaw;
    }

    private void setTargetHeadYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_TARGET_HEAD_YAW, yaw);
    }

    private void setTargetHeadPitch(float pitch) {
        this.f_19804_.m_135381_(DATA_TARGET_HEAD_PITCH, pitch);
    }

    private void setTargetBodyYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_TARGET_BODY_YAW, yaw);
    }

    public float getTargetBodyYaw() {
        return this.f_19804_.m_135370_(DATA_TARGET_BODY_YAW);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1 looks for players and priority 2 for any living entity. Both start only while
        // no target is set, and both reject worms, worm parts, memory cards and neon types. On
        // start, the found entity f_26050_ is passed through this class's target override so its
        // filters and worm notification run.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                if (NeonSerpentEntity.this.m_5448_() == null) {
                    return super.m_8036_();
                }
                return false;
            }

            @Override
            public void m_8056_() {
                super.m_8056_();
                if (this.f_26050_ != null) {
                    NeonSerpentEntity.this.m_6710_(this.f_26050_);
                }
            }

            // Returns 100.0, the same value as TARGET_RANGE.
            @Override
            protected double m_7623_() {
                return 100.0D;
            }

            @Override
            protected boolean m_26150_(@Nullable LivingEntity target, TargetingConditions condition) {
                if (target == null) return false;
                if (target instanceof BloodMoonWormEntity || target instanceof BloodMoonWormPartEntity) return false;
                if (target instanceof MemoryCardEntity) return false;
                if (NeonSerpentEntity.this.isNeonEntity(target)) return false;
                return super.m_26150_(target, condition);
            }
        });
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, true) {
            @Override
            public boolean m_8036_() {
                if (NeonSerpentEntity.this.m_5448_() != null) {
                    return false;
                }
                return super.m_8036_();
            }

            @Override
            protected boolean m_26150_(@Nullable LivingEntity target, TargetingConditions condition) {
                if (target == null) return false;
                if (target instanceof BloodMoonWormEntity || target instanceof BloodMoonWormPartEntity) return false;
                if (target instanceof MemoryCardEntity) return false;
                if (NeonSerpentEntity.this.isNeonEntity(target)) return false;
                if (target == NeonSerpentEntity.this) return false;
                return super.m_26150_(target, condition);
            }
        });
    }

    /**
     * True when the type's registry id has the namespace lwwwwmod and a path starting with neon_,
     * as in lwwwwmod:neon_x; a null id counts as not neon.
     */
    private boolean isNeonEntity(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entityId != null && "lwwwwmod".equals(entityId.m_135827_()) && entityId.m_135815_().startsWith("neon_");
    }

    /**
     * Whatever movement input arrives, the super method gets a zero vector, so the mob never
     * walks.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        super.m_7023_(Vec3.f_82478_);
    }

    public int m_8085_() {
        return 60;
    }

    public int m_8132_() {
        return 45;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs once, on the first tick while health is not yet initialized, and fills health up to
        // the maximum unless it was loaded from saved data. The heal call clears
        // allowHealthModification itself, so the flag set just above only covers that call. The
        // serpent is then locked at its spawn position, and its body yaw is seeded from the
        // current yaw so it doesn't swing from 0.
        if (this.f_19797_ == 1 && !healthInitialized) {
            this.allowHealthModification = true;
            float maxHealth = this.m_21233_();
            float currentHealth = this.m_21223_();
            if (currentHealth < maxHealth && !hasPerformedFirstHeal) {
                this.m_5634_(maxHealth - currentHealth);
            }
            this.allowHealthModification = false;
            healthInitialized = true;
            hasPerformedFirstHeal = true;

            if (!this.m_9236_().f_46443_) {
                NeonSerpentEventHandler.startHandlerForEntity(this);
            }

            this.isInitialSpawn = false;
            this.targetBodyYaw = this.m_146908_();
            this.currentBodyYaw = this.targetBodyYaw;
            this.setPositionLocked(true);
            if (!this.m_9236_().f_46443_) {
                this.forceSyncPosition();
            }
        }
        // Cooldowns fall before any try method runs, so an action whose cooldown reaches 0 this
        // tick may start this tick.
        this.updateCooldowns();
        if (!this.m_9236_().f_46443_) {
            // Every 20 server ticks, the current target, if alive and affected, gets a fresh
            // 1200-tick NEON_INVERSION.
            passiveEffectTimer++;
            if (passiveEffectTimer >= PASSIVE_EFFECT_INTERVAL) {
                passiveEffectTimer = 0;
                LivingEntity target = this.m_5448_();
                if (target != null && target.m_6084_() && shouldAffectEntity(target)) {
                    MobEffectInstance neonInversion = new MobEffectInstance(
                            EffectInit.NEON_INVERSION.get(),
                            NEON_INVERSION_DURATION,
                            0,
                            false,
                            true
                    );
                    target.m_7292_(neonInversion);
                }
            }
            // The threshold checks run only while idle. Skill 2 is checked first, so when both
            // qualify it wins and the healing check sees the serpent busy.
            if (!isCastingSkill && !isCastingSkill2 && !isCastingFix &&
                    !isAttacking && !isAttacking2 && !isAttacking3) {
                checkAndTriggerSkill2();
                checkAndTriggerFix();
            }
            // Exactly one running action advances per tick, in the priority skill 2, skill 1,
            // healing, attack 3, attack 2, attack 1. The try methods run only when none is active.
            if (this.isCastingSkill2) {
                this.updateSkill2();
            } else if (this.isCastingSkill) {
                this.updateSkill();
            } else if (this.isCastingFix) {
                this.updateFix();
            } else if (this.isAttacking3) {
                this.updateAttack3();
            } else if (this.isAttacking2) {
                this.updateAttack2();
            } else if (this.isAttacking) {
                this.updateAttack();
            } else {
                // Each try rechecks the busy flags, so once one starts the rest return at once;
                // attack 3 gets the first roll.
                tryAttack3();
                tryAttack2();
                tryAttack();
                tryCastSkill();
            }

            // Every 100 ticks, worms near the serpent that lack a live target are pointed at the
            // current one again.
            if (this.f_19797_ % 100 == 0) {
                LivingEntity currentTarget = this.m_5448_();
                if (currentTarget != null && currentTarget.m_6084_()) {
                    notifyNearbyWorms(currentTarget);
                }
            }
        }

        // Every 10 ticks while idle, a missing or dead target, or one farther than 100 by
        // m_20270_, makes the serpent call m_25373_ on its target selector.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 10 == 0) {
            if (!isCastingSkill && !isCastingSkill2 && !isCastingFix &&
                    !isAttacking && !isAttacking2 && !isAttacking3) {
                LivingEntity currentTarget = this.m_5448_();
                if (currentTarget == null || !currentTarget.m_6084_() ||
                        this.m_20270_(currentTarget) > TARGET_RANGE) {
                    this.f_21346_.m_25373_();
                }
            }
        }

        // During skills the published targets are not recomputed, so they keep the values the
        // skill set at its start.
        if (!this.m_9236_().f_46443_) {
            if (!isCastingSkill && !isCastingSkill2 && !isCastingFix) {
                updateHeadTargetRotation();
                updateBodyTargetRotation();
                setTargetHeadYaw(targetHeadYaw);
                setTargetHeadPitch(targetHeadPitch);
                setTargetBodyYaw(targetBodyYaw);
            }
        }

        // Runs on both sides. Outside skills, the head and body ease toward the synched targets;
        // skill 2 pins every yaw to its start value; skill 1 and healing hold the body at
        // currentBodyYaw with the head offset from it.
        if (!isCastingSkill && !isCastingSkill2 && !isCastingFix) {
            updateHeadRotation();
            updateBodyRotation();
        } else if (isCastingSkill2) {
            this.m_146922_(skill2StartBodyYaw);
            this.f_20883_ = skill2StartBodyYaw;
            this.f_20885_ = skill2StartBodyYaw;
        } else {
            this.f_20885_ = this.f_20883_ + currentHeadYaw;
            this.m_146922_(currentBodyYaw);
            this.f_20883_ = currentBodyYaw;
        }

        // Every 5 server ticks, position, rotation, health and dimension go to
        // NeonSerpentEventHandler.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 5 == 0) {
            NeonSerpentEventHandler.updateEntityData(this.m_20148_(),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    this.m_146908_(), this.m_146909_(), this.m_21223_(), this.m_9236_().m_46472_());
        }
    }

    /**
     * Yaw to the target is atan2(dz, dx) in degrees minus 90, so a target at (0, 10) along +z
     * gives 90 - 90 = 0, matching the look vector for yaw 0. Pitch compares the target's eye
     * height with a head 28 above the feet. On the same ground with eyes 1.62 up and 20 away, dy
     * is -26.38, giving about 52.8 degrees, clamped to 45. Yaw is taken relative to the body and
     * clamped to ±60. Without a target, both ease to 0 by 3 degrees a tick.
     */
    private void updateHeadTargetRotation() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_() && this.m_20270_(target) <= TARGET_RANGE) {
            double dx = target.m_20185_() - this.m_20185_();
            double dy = (target.m_20186_() + target.m_20192_()) - (this.m_20186_() + HEAD_HEIGHT_OFFSET);
            double dz = target.m_20189_() - this.m_20189_();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            double yawRad = Math.atan2(dz, dx);
            float targetGlobalYaw = (float) (yawRad * (180 / Math.PI)) - 90.0F;
            double pitchRad = -Math.atan2(dy, horizontalDistance);
            float targetPitch = (float) (pitchRad * (180 / Math.PI));
            float relativeYaw = Mth.m_14177_(targetGlobalYaw - currentBodyYaw);
            targetHeadYaw = Mth.m_14036_(relativeYaw, -MAX_HEAD_YAW, MAX_HEAD_YAW);
            targetHeadPitch = Mth.m_14036_(targetPitch, -MAX_HEAD_PITCH, MAX_HEAD_PITCH);
            if (Math.abs(targetHeadYaw) > HEAD_ROTATION_THRESHOLD) {
                headOverThresholdTime++;
            } else {
                headOverThresholdTime = Math.max(0, headOverThresholdTime - 2);
            }
        } else {
            targetHeadYaw = smoothAngleChange(0.0F, targetHeadYaw, 3.0F);
            targetHeadPitch = smoothAngleChange(0.0F, targetHeadPitch, 3.0F);
            headOverThresholdTime = Math.max(0, headOverThresholdTime - 2);
        }
    }

    /**
     * With a target in range, the body target swings to face it only after headOverThresholdTime
     * exceeds 20; until then it keeps its last value. Without a target it takes the current body
     * yaw, which stops any turn in progress.
     */
    private void updateBodyTargetRotation() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_() && this.m_20270_(target) <= TARGET_RANGE) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double yawRad = Math.atan2(dz, dx);
            float targetGlobalYaw = (float) (yawRad * (180 / Math.PI)) - 90.0F;
            if (headOverThresholdTime > 20) {
                targetBodyYaw = Mth.m_14177_(targetGlobalYaw);
            }
        } else {
            targetBodyYaw = currentBodyYaw;
        }
    }

    /**
     * Moves current toward target by at most maxStep, snapping when within it: from 10 toward 0
     * with step 3 gives 7, and from 2 gives 0.
     */
    private float smoothAngleChange(float target, float current, float maxStep) {
        float diff = target - current;
        if (Math.abs(diff) > maxStep) {
            return current + (diff > 0 ? maxStep : -maxStep);
        } else {
            return target;
        }
    }

    /**
     * Eases toward the synched targets by 20% of the gap and sets f_20885_ to f_20883_ plus the
     * yaw offset.
     */
    private void updateHeadRotation() {
        float targetYaw = getTargetHeadYaw();
        float targetPitch = getTargetHeadPitch();
        currentHeadYaw = Mth.m_14179_(HEAD_ROTATION_SPEED, currentHeadYaw, targetYaw);
        currentHeadPitch = Mth.m_14179_(HEAD_ROTATION_SPEED, currentHeadPitch, targetPitch);
        this.f_20885_ = this.f_20883_ + currentHeadYaw;
    }

    /**
     * Mth.m_14177_ keeps the difference within one turn, so the body turns the short way, capped
     * at 2 degrees per tick. From 170 toward -170, the difference becomes 20 and the body moves to
     * 172 rather than swinging 340 degrees back.
     */
    private void updateBodyRotation() {
        float targetYaw = getTargetBodyYaw();
        float deltaYaw = Mth.m_14177_(targetYaw - currentBodyYaw);
        float maxRotationPerFrame = BODY_ROTATION_MAX_SPEED;
        if (Math.abs(deltaYaw) > maxRotationPerFrame) {
            deltaYaw = deltaYaw > 0 ? maxRotationPerFrame : -maxRotationPerFrame;
        }
        currentBodyYaw += deltaYaw;
        currentBodyYaw = Mth.m_14177_(currentBodyYaw);
        this.m_146922_(currentBodyYaw);
        this.f_20883_ = currentBodyYaw;
        this.f_20885_ = this.f_20883_ + currentHeadYaw;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 1000.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 10.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 100.0D)
                .m_22268_(Attributes.f_22281_, 50.0D);
    }

    /**
     * Reads the synched getters, so it works on the client. The check order puts healing before
     * skill 1, unlike the tick's order, and transitions take 5 ticks.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            if (this.isCastingSkill2()) {
                return state.setAndContinue(SKILL2_ANIMATION);
            }
            if (this.isCastingFix()) {
                return state.setAndContinue(FIX_ANIMATION);
            }
            if (this.isCastingSkill()) {
                return state.setAndContinue(SKILL_ANIMATION);
            }
            if (this.isAttacking3()) {
                return state.setAndContinue(ATTACK3_ANIMATION);
            }
            if (this.isAttacking2()) {
                return state.setAndContinue(ATTACK2_ANIMATION);
            }
            if (this.isAttacking()) {
                return state.setAndContinue(ATTACK_ANIMATION);
            }
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Refuses any change, even clearing, while an action runs, and ignores worms, memory cards and
     * neon types. It sets the target when that target is alive and not self, or clears it on null;
     * a dead non-null target changes nothing. On the server, a new live target is passed on to
     * nearby worms.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        if (isCastingSkill || isCastingSkill2 || isCastingFix ||
                isAttacking || isAttacking2 || isAttacking3) return;
        if (target != null) {
            if (target instanceof BloodMoonWormEntity || target instanceof BloodMoonWormPartEntity) return;
            if (target instanceof MemoryCardEntity) return;
            if (isNeonEntity(target)) return;
        }
        LivingEntity oldTarget = this.m_5448_();
        if (target != null && target != this && target.m_6084_()) {
            super.m_6710_(target);
        } else if (target == null) {
            super.m_6710_(null);
        }
        if (!this.m_9236_().f_46443_) {
            if (target != null && target.m_6084_() &&
                    (oldTarget != target || oldTarget == null)) {
                notifyNearbyWorms(target);
            }
        }
    }

    /**
     * Looks for live worms within 100 blocks of this mob's bounding box and gives the target only
     * to those with no live target of their own.
     */
    private void notifyNearbyWorms(LivingEntity target) {
        if (this.m_9236_().f_46443_) return;
        if (target == null || !target.m_6084_()) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        double searchRadius = 100.0;
        List<BloodMoonWormEntity> worms = serverLevel.m_6443_(
                BloodMoonWormEntity.class,
                this.m_20191_().m_82400_(searchRadius),
                worm -> worm != null && worm.m_6084_()
        );
        for (BloodMoonWormEntity worm : worms) {
            LivingEntity wormTarget = worm.m_5448_();
            if (wormTarget == null || !wormTarget.m_6084_()) {
                worm.m_6710_(target);
            }
        }
    }

    /**
     * Public entry that re-sends the current live target to nearby worms.
     */
    public void notifyWormsToAttackCurrentTarget() {
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null && currentTarget.m_6084_()) {
            notifyNearbyWorms(currentTarget);
        }
    }

    public boolean m_20068_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_7998_(Entity entity, boolean force) {
        return false;
    }

    public boolean m_7310_(Entity passenger) {
        return false;
    }

    /**
     * Only KILLED and DISCARDED removals reach super; any other reason is ignored and the entity
     * stays. A KILLED removal at zero health on the server also marks the entity dead.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) {
            if (reason == Entity.RemovalReason.KILLED && this.m_21223_() <= 0 && !this.m_9236_().f_46443_) {
                NeonSerpentEventHandler.markEntityDead(this.m_20148_());
            }
            super.m_142687_(reason);
        }
    }

    public void m_6043_() {
        this.f_20891_ = 0;
    }

    /**
     * Drops every health write unless the gate is open, and an accepted write also marks health as
     * set.
     */
    @Override
    public void m_21153_(float health) {
        if (allowHealthModification) {
            super.m_21153_(health);
            healthInitialized = true;
        }
    }

    /**
     * Opens the gate only for this heal and then closes it unconditionally, so a caller that
     * already had the gate open loses it after healing.
     */
    @Override
    public void m_5634_(float amount) {
        this.allowHealthModification = true;
        super.m_5634_(amount);
        this.allowHealthModification = false;
    }

    /**
     * Opens the gate so that the saved health is applied, and the finally block closes it even if
     * reading fails.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        this.allowHealthModification = true;
        try {
            super.m_7378_(tag);
        } finally {
            this.allowHealthModification = false;
        }
        // The loaded health stands in for the first heal; the rest of the tick-1 setup still runs.
        this.healthInitialized = false;
        this.hasPerformedFirstHeal = true;
    }

    public void m_7911_(float amount) {}

    /**
     * Lets other code change health inside action. A heal call inside action closes the gate when
     * it returns, so later health writes in the same action are dropped.
     */
    public void allowHealthModificationOnce(Runnable action) {
        this.allowHealthModification = true;
        try {
            action.run();
        } finally {
            this.allowHealthModification = false;
        }
    }

    /**
     * Always returns null without moving, so this override never carries the serpent to another
     * dimension.
     */
    @Override
    @Nullable
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        return null;
    }

    /**
     * While locked, the requested coordinates are ignored and the current position is re-sent to
     * clients.
     */
    @Override
    public void m_6021_(double x, double y, double z) {
        if (shouldPreventTeleport()) {
            forceSyncPosition();
        } else {
            super.m_6021_(x, y, z);
        }
    }

    /**
     * On the server while locked, moves of at most 1 block are still allowed. An offset of (0.5,
     * 0.5, 0.5) squares to 0.75 and passes, while (1, 0, 1) squares to 2 and is refused. A refused
     * move keeps the position but still takes the new rotation.
     */
    @Override
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        if (shouldPreventMovement(x, y, z)) {
            forceSyncPosition();
            super.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), yRot, xRot);
            return;
        }
        super.m_7678_(x, y, z, yRot, xRot);
    }

    /**
     * Routes through the guarded five-argument method above, so block-position moves obey the same
     * lock.
     */
    @Override
    public void m_20035_(BlockPos pos, float yRot, float xRot) {
        this.m_7678_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), yRot, xRot);
    }

    /**
     * Same rule as the five-argument move: short moves pass, and longer ones keep the current
     * position after a resync.
     */
    @Override
    public void m_6034_(double x, double y, double z) {
        if (shouldPreventMovement(x, y, z)) {
            forceSyncPosition();
            super.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            return;
        }
        super.m_6034_(x, y, z);
    }

    /**
     * While locked, any motion is replaced by zero, so pushes from other sources cannot move the
     * serpent.
     */
    @Override
    public void m_20256_(Vec3 deltaMovement) {
        if (shouldPreventMovement()) {
            super.m_20256_(Vec3.f_82478_);
        } else {
            super.m_20256_(deltaMovement);
        }
    }

    /**
     * The three-component form gets the same zeroing.
     */
    @Override
    public void m_20334_(double x, double y, double z) {
        if (shouldPreventMovement()) {
            super.m_20334_(0D, 0D, 0D);
        } else {
            super.m_20334_(x, y, z);
        }
    }

    /**
     * On the server, moves are blocked unless a one-off change or the initial spawn is in
     * progress. On the client the synched lock flag must also be set, so a client allows moves
     * until the server has published the lock.
     */
    private boolean shouldPreventTeleport() {
        if (this.m_9236_().f_46443_) {
            return isPositionLocked() && !allowPositionChange && !isInitialSpawn;
        }
        return !allowPositionChange && !isInitialSpawn;
    }

    private boolean shouldPreventMovement() {
        return shouldPreventTeleport();
    }

    /**
     * On the server, a lock still permits moves whose squared distance is at most 1; on the client
     * this is the plain lock check.
     */
    private boolean shouldPreventMovement(double x, double y, double z) {
        if (!this.m_9236_().f_46443_ && shouldPreventTeleport()) {
            double dx = x - this.m_20185_();
            double dy = y - this.m_20186_();
            double dz = z - this.m_20189_();
            double distanceSq = dx * dx + dy * dy + dz * dz;
            return distanceSq > 1.0;
        }
        return shouldPreventTeleport();
    }

    /**
     * Re-applies the current position through super, bypassing the guard, sets the lock, and sends
     * clients a teleport packet plus a relative move. Move deltas from f_19854_, f_19855_ and
     * f_19856_ are scaled by 32 × 128 = 4096 and cut to short. Angles use 256 steps per turn, so
     * 90 degrees becomes 64.
     */
    private void forceSyncPosition() {
        if (!this.m_9236_().f_46443_) {
            double currentX = this.m_20185_();
            double currentY = this.m_20186_();
            double currentZ = this.m_20189_();
            float currentYRot = this.m_146908_();
            float currentXRot = this.m_146909_();
            super.m_6034_(currentX, currentY, currentZ);
            this.m_19915_(currentYRot, currentXRot);
            this.setPositionLocked(true);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                ClientboundTeleportEntityPacket packet = new ClientboundTeleportEntityPacket(this);
                serverLevel.m_7726_().m_8445_(this, packet);
                ClientboundMoveEntityPacket.PosRot posRotPacket = new ClientboundMoveEntityPacket.PosRot(
                        this.m_19879_(),
                        (short) (int)((currentX * 32.0D - this.f_19854_ * 32.0D) * 128.0D),
                        (short) (int)((currentY * 32.0D - this.f_19855_ * 32.0D) * 128.0D),
                        (short) (int)((currentZ * 32.0D - this.f_19856_ * 32.0D) * 128.0D),
                        (byte) (int)(currentYRot * 256.0F / 360.0F),
                        (byte) (int)(currentXRot * 256.0F / 360.0F),
                        this.m_20096_()
                );
                serverLevel.m_7726_().m_8445_(this, posRotPacket);
            }
            this.m_6210_();
        }
    }

    /**
     * Unlocks for the duration of action. The finally block restores the lock when it was set
     * before and always resyncs, even if action throws.
     */
    public void allowPositionChangeOnce(Runnable action) {
        boolean wasLocked = isPositionLocked();
        this.allowPositionChange = true;
        setPositionLocked(false);
        try {
            action.run();
        } finally {
            this.allowPositionChange = false;
            if (wasLocked) {
                setPositionLocked(true);
            }
            forceSyncPosition();
        }
    }

    /**
     * Lets skill 2 fire again, clears healthInitialized, and locks the serpent at its current
     * position.
     */
    public void resetForRespawn() {
        this.isInitialSpawn = false;
        this.allowPositionChange = false;
        this.setPositionLocked(true);
        this.hasTriggeredSkill2 = false;
        this.healthInitialized = false;
        this.f_19794_ = false;
        this.m_21557_(false);
        this.forceSyncPosition();
        LwwwwMod.LOGGER.info("NeonSerpent {} reset for respawn, position locked", this.m_20148_());
    }

    /**
     * Reopens movement for placement; the next onAddedToWorld on the server closes it again.
     */
    public void resetInitialSpawn() {
        this.isInitialSpawn = true;
        this.setPositionLocked(false);
    }

    /**
     * On the server only, ends the initial spawn and locks the serpent where it was added.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.m_9236_().f_46443_) {
            this.isInitialSpawn = false;
            this.setPositionLocked(true);
            this.forceSyncPosition();
            LwwwwMod.LOGGER.info("NeonSerpent {} added to world, position locked at ({}, {}, {})",
                    this.m_20148_(), this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
    }

    public boolean m_6783_(double distance) { return true; }

    /**
     * Whatever value arrives, super receives false.
     */
    @Override
    public void m_6842_(boolean invisible) { super.m_6842_(false); }

    public boolean m_20177_(Player player) { return false; }

    /**
     * Both overrides drop the incoming value and pass 0 on, and the override below makes the same
     * 0 call after its super call.
     */
    @Override
    public void m_20254_(int seconds) { this.m_7311_(0); }

    @Override
    public void m_7311_(int ticks) { super.m_7311_(0); }

    @Override
    public boolean m_6060_() { return false; }

    public boolean m_6051_() { return false; }

    @Override
    public void m_20095_() {
        super.m_20095_();
        this.m_7311_(0);
    }

    public int m_20094_() { return 0; }

    @Override
    public int m_146888_() { return 0; }

    @Override
    public boolean m_146890_() { return false; }
}
