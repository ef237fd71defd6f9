/*
 * Defines a stationary monster driven by three server-side timers: an appearance countdown, an
 * attack animation and a skill cast. Each timer advances once per m_8119_ call and is mirrored
 * into synced entries that the getters read when m_9236_().f_46443_ is set. During the 240-call
 * appearance it plays timed sounds and fires three knockback-and-damage bursts. Afterwards, while
 * a target from m_5448_ exists, it starts 60-call attacks that strike up to three nearby entities
 * with lightning, or with a 2% chance per call a cast that summons three waves of random mobs.
 * While any of these states is active, AI is suspended, damage is refused and head angles are
 * zeroed; otherwise a head yaw and pitch are computed and split across two neck segments and the
 * head for the GeckoLib animations.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.util.ModDamageSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonGhostEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private boolean hasAppeared = false;
    /**
     * Counts down from 240 to 0 on the server; each sound and burst in playAppearanceSounds is
     * keyed to one exact value of it.
     */
    private int appearanceTimer = 240;
    private boolean disableLookControl = true;
    /**
     * Calls left before startAttack may fire again. It is set to ATTACK_COOLDOWN_TICKS only when
     * an attack animation ends, so attack starts are about 60 + 240 = 300 calls apart while a
     * target persists.
     */
    private int attackCooldown = 0;
    private int attackAnimationTimer = 0;
    private boolean isAttacking = false;
    private static final int ATTACK_COOLDOWN_TICKS = 240;
    /**
     * The lightning strike fires when attackAnimationTimer reaches 40, which is 20 calls after the
     * attack starts.
     */
    private static final int ATTACK_ANIMATION_TICKS = 60;

    private int skillCooldown = 0;
    private int skillAnimationTimer = 0;
    private boolean isCastingSkill = false;
    /**
     * Set when a cast starts, not when it ends, so 80 of these 1200 calls elapse during the cast
     * itself.
     */
    private static final int SKILL_COOLDOWN_TICKS = 1200;
    private static final int SKILL_ANIMATION_TICKS = 80;

    /**
     * One flag per summon wave in playSkillEffects, cleared by startSkill, so each wave fires at
     * most once per cast.
     */
    private boolean[] skillSoundPlayed = new boolean[3];
    /**
     * Each of the three waves calls summonNeonMobs this many times, giving six summon attempts per
     * cast.
     */
    private static final int MOBS_PER_WAVE = 2;
    /**
     * Counts down on every server call; the effect in m_8119_ is applied only once this reaches 0,
     * and it is then reset to 1200.
     */
    private int noTargetHealCooldown = 0;
    private static final int NO_TARGET_HEAL_COOLDOWN_TICKS = 1200;

    /**
     * Each flag guards one step of playAppearanceSounds so that step runs only once.
     */
    private boolean sound1Played = false;
    private boolean sound4Played = false;
    private boolean sound65Played = false;
    private boolean sound70Played = false;
    private boolean sound75Played = false;

    private final Random random = new Random();

    /**
     * Target head angles in degrees. The server computes them in updateHeadRotation and writes
     * them to DATA_TARGET_HEAD_YAW/PITCH; the other side copies them back from those entries on
     * each call.
     */
    private float targetHeadYaw = 0f;
    private float targetHeadPitch = 0f;
    /**
     * Per-neck-segment rotations, indices 0 and 1, reached only through the neck getters and
     * setters; they are neither synced nor saved.
     */
    private float[] neckCurrentYRot = new float[2];
    private float[] neckCurrentXRot = new float[2];
    private float headCurrentYRot = 0f;
    private float headCurrentXRot = 0f;

    /**
     * True for the whole appearance. m_6469_ and m_20147_ also treat attacks and casts as
     * invulnerable through their own flags.
     */
    private boolean isInvulnerableDuringAppearance = false;

    /**
     * The neck shares add up to 35 + 45 = 80, which equals MAX_TOTAL_ANGLE, so the two necks
     * together absorb any yaw or pitch within that cap.
     */
    private static final float NECK1_MAX_ANGLE = 35f;
    private static final float NECK2_MAX_ANGLE = 45f;
    private static final float HEAD_MAX_ANGLE = 65f;
    private static final float MAX_TOTAL_ANGLE = 80f;

    /**
     * Synced copies of the state fields. The server writes them as the fields change, and the
     * other side copies them into the fields in m_8119_ or reads them in the getters.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_APPEARED =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE_TIMER =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_TARGET_HEAD_YAW =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_HEAD_PITCH =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_CURRENT_Y_ROT =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_CURRENT_X_ROT =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_DISABLE_LOOK =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_CASTING_SKILL =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_SKILL_TIMER =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_INVULNERABLE =
            SynchedEntityData.m_135353_(NeonGhostEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ten types, picked uniformly by summonNeonMobs; only the types listed in equipMobWithWeapon
     * receive gear.
     */
    private static final EntityType<?>[] SUMMONABLE_ENTITIES = {
            EntityType.f_20501_,
            EntityType.f_20530_,
            EntityType.f_20458_,
            EntityType.f_20562_,
            EntityType.f_20524_,
            EntityType.f_20481_,
            EntityType.f_20497_,
            EntityType.f_20509_,
            EntityType.f_20531_,
            EntityType.f_20500_
    };

    public NeonGhostEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        for (int i = 0; i < 2; i++) {
            neckCurrentYRot[i] = 0f;
            neckCurrentXRot[i] = 0f;
        }
    }

    /**
     * Registers every synced entry with the same default as its matching field, so both sides
     * agree before the first update; 240 and true match appearanceTimer and disableLookControl.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HAS_APPEARED, false);
        this.f_19804_.m_135372_(DATA_APPEARANCE_TIMER, 240);
        this.f_19804_.m_135372_(DATA_TARGET_HEAD_YAW, 0f);
        this.f_19804_.m_135372_(DATA_TARGET_HEAD_PITCH, 0f);
        this.f_19804_.m_135372_(DATA_HEAD_CURRENT_Y_ROT, 0f);
        this.f_19804_.m_135372_(DATA_HEAD_CURRENT_X_ROT, 0f);
        this.f_19804_.m_135372_(DATA_DISABLE_LOOK, true);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_IS_CASTING_SKILL, false);
        this.f_19804_.m_135372_(DATA_SKILL_TIMER, 0);
        this.f_19804_.m_135372_(DATA_INVULNERABLE, false);
    }

    /**
     * Writes the timers and state flags under fixed keys that m_7378_ reads back; the per-wave
     * flags are stored as SkillSoundPlayed0 to SkillSoundPlayed2.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("HasAppeared", hasAppeared);
        tag.m_128405_("AppearanceTimer", appearanceTimer);
        tag.m_128379_("DisableLookControl", disableLookControl);
        tag.m_128405_("AttackCooldown", attackCooldown);
        tag.m_128379_("IsAttacking", isAttacking);
        tag.m_128405_("AttackAnimationTimer", attackAnimationTimer);
        tag.m_128379_("Sound65Played", sound65Played);
        tag.m_128379_("Sound70Played", sound70Played);
        tag.m_128379_("Sound75Played", sound75Played);
        tag.m_128405_("SkillCooldown", skillCooldown);
        tag.m_128379_("IsCastingSkill", isCastingSkill);
        tag.m_128405_("SkillAnimationTimer", skillAnimationTimer);
        tag.m_128379_("IsInvulnerableDuringAppearance", isInvulnerableDuringAppearance);
        for (int i = 0; i < skillSoundPlayed.length; i++) {
            tag.m_128379_("SkillSoundPlayed" + i, skillSoundPlayed[i]);
        }
    }

    /**
     * Each key is read only if present, so a tag lacking a key keeps the field's current value.
     * Fields with a synced copy also push the loaded value into it, so the other side sees the
     * restored state.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("HasAppeared")) {
            hasAppeared = tag.m_128471_("HasAppeared");
            this.f_19804_.m_135381_(DATA_HAS_APPEARED, hasAppeared);
        }
        if (tag.m_128441_("AppearanceTimer")) {
            appearanceTimer = tag.m_128451_("AppearanceTimer");
            this.f_19804_.m_135381_(DATA_APPEARANCE_TIMER, appearanceTimer);
        }
        if (tag.m_128441_("DisableLookControl")) {
            disableLookControl = tag.m_128471_("DisableLookControl");
            this.f_19804_.m_135381_(DATA_DISABLE_LOOK, disableLookControl);
        }
        // attackCooldown and skillCooldown have no synced copy because only the server branch of
        // m_8119_ reads them.
        if (tag.m_128441_("AttackCooldown")) {
            attackCooldown = tag.m_128451_("AttackCooldown");
        }
        if (tag.m_128441_("IsAttacking")) {
            isAttacking = tag.m_128471_("IsAttacking");
            this.f_19804_.m_135381_(DATA_IS_ATTACKING, isAttacking);
        }
        if (tag.m_128441_("AttackAnimationTimer")) {
            attackAnimationTimer = tag.m_128451_("AttackAnimationTimer");
            this.f_19804_.m_135381_(DATA_ATTACK_TIMER, attackAnimationTimer);
        }
        if (tag.m_128441_("Sound65Played")) {
            sound65Played = tag.m_128471_("Sound65Played");
        }
        if (tag.m_128441_("Sound70Played")) {
            sound70Played = tag.m_128471_("Sound70Played");
        }
        if (tag.m_128441_("Sound75Played")) {
            sound75Played = tag.m_128471_("Sound75Played");
        }
        if (tag.m_128441_("SkillCooldown")) {
            skillCooldown = tag.m_128451_("SkillCooldown");
        }
        if (tag.m_128441_("IsCastingSkill")) {
            isCastingSkill = tag.m_128471_("IsCastingSkill");
            this.f_19804_.m_135381_(DATA_IS_CASTING_SKILL, isCastingSkill);
        }
        if (tag.m_128441_("SkillAnimationTimer")) {
            skillAnimationTimer = tag.m_128451_("SkillAnimationTimer");
            this.f_19804_.m_135381_(DATA_SKILL_TIMER, skillAnimationTimer);
        }
        if (tag.m_128441_("IsInvulnerableDuringAppearance")) {
            isInvulnerableDuringAppearance = tag.m_128471_("IsInvulnerableDuringAppearance");
            this.f_19804_.m_135381_(DATA_INVULNERABLE, isInvulnerableDuringAppearance);
        }
        for (int i = 0; i < skillSoundPlayed.length; i++) {
            if (tag.m_128441_("SkillSoundPlayed" + i)) {
                skillSoundPlayed[i] = tag.m_128471_("SkillSoundPlayed" + i);
            }
        }
    }

    /**
     * Starts from Mob.m_21552_() and sets eight Attributes values, three of them to 0.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 55.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22282_, 0.0D);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The anonymous goal applies the same gate in both m_8036_ and m_8045_, so it can neither
        // start nor keep running before the appearance ends, or while attacking or casting.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 16.0F) {
            @Override
            public boolean m_8036_() {
                return hasAppeared && !isCastingSkill && !isAttacking && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return hasAppeared && !isCastingSkill && !isAttacking && super.m_8045_();
            }
        });
        // Targeting goes to m_21346_: players at priority 1, then whoever hurts this entity at
        // priority 2. m_6469_ also sets the attacker as target directly.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    /**
     * Runs on both sides. AI is toggled around super.m_8119_(); then the server advances timers
     * and starts actions, while the other side copies synced data into the fields. Dead or removed
     * targets are dropped, and downward velocity is added until the appearance ends.
     */
    @Override
    public void m_8119_() {
        // AI is switched off for this tick while appearing, attacking or casting
        boolean originalNoAi = m_21525_();
        // Only changed when the flag was clear, so an entity that already had m_21557_ set keeps
        // it after the restore below.
        if ((!hasAppeared || isCastingSkill || isAttacking) && !originalNoAi) {
            m_21557_(true);
        }

        super.m_8119_();

        // The three flags change only later in this method, so this check sees the same values as
        // the one above and undoes exactly that change.
        if ((!hasAppeared || isCastingSkill || isAttacking) && !originalNoAi) {
            m_21557_(false);
        }

        if (!m_9236_().f_46443_) {
            // Decrements before playAppearanceSounds, so the first call leaves 239 and plays
            // nothing. The call that reaches 0 also sets hasAppeared, 240 calls after spawn.
            if (!hasAppeared && appearanceTimer > 0) {
                appearanceTimer--;
                this.f_19804_.m_135381_(DATA_APPEARANCE_TIMER, appearanceTimer);
                isInvulnerableDuringAppearance = true;
                this.f_19804_.m_135381_(DATA_INVULNERABLE, true);
                playAppearanceSounds();
                if (appearanceTimer <= 0) {
                    hasAppeared = true;
                    isInvulnerableDuringAppearance = false;
                    this.f_19804_.m_135381_(DATA_HAS_APPEARED, true);
                    this.f_19804_.m_135381_(DATA_INVULNERABLE, false);
                }
            }
            // Both cooldowns keep counting down during animations, unlike the animation timers,
            // which only move while their flag is set.
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (skillCooldown > 0) {
                skillCooldown--;
            }

            // Starting from 60, the strike at 40 lands on the 20th decrement. Reaching 0 ends the
            // attack, and only then starts the 240-call cooldown.
            if (isAttacking && attackAnimationTimer > 0) {
                attackAnimationTimer--;
                this.f_19804_.m_135381_(DATA_ATTACK_TIMER, attackAnimationTimer);
                this.f_19804_.m_135381_(DATA_INVULNERABLE, true);

                if (attackAnimationTimer == 40) {
                    performLightningAttack();
                }

                if (attackAnimationTimer <= 0) {
                    isAttacking = false;
                    attackCooldown = ATTACK_COOLDOWN_TICKS;
                    this.f_19804_.m_135381_(DATA_IS_ATTACKING, false);
                    this.f_19804_.m_135381_(DATA_INVULNERABLE, false);
                }
            }

            // playSkillEffects runs after the decrement, so the waves fire at timer values 51, 36
            // and 21, which are the 29th, 44th and 59th calls of the 80-call cast.
            if (isCastingSkill && skillAnimationTimer > 0) {
                skillAnimationTimer--;
                this.f_19804_.m_135381_(DATA_SKILL_TIMER, skillAnimationTimer);
                this.f_19804_.m_135381_(DATA_INVULNERABLE, true);
                playSkillEffects();
                if (skillAnimationTimer <= 0) {
                    isCastingSkill = false;
                    this.f_19804_.m_135381_(DATA_IS_CASTING_SKILL, false);
                    this.f_19804_.m_135381_(DATA_INVULNERABLE, false);
                }
            }

            // The attack check comes first. When it fires, isAttacking blocks the skill check
            // below in the same call, so a skill can only start while the attack is on cooldown.
            if (hasAppeared && !isAttacking && !isCastingSkill && attackCooldown <= 0 && this.m_5448_() != null) {
                startAttack();
            }

            if (hasAppeared && !isAttacking && !isCastingSkill && skillCooldown <= 0 && this.m_5448_() != null) {
                // 2 in 100 per call once the cooldown has expired and a target is present, which
                // averages about 50 calls before a cast begins.
                if (random.nextInt(100) < 2) {
                    startSkill();
                }
            }

            if (noTargetHealCooldown > 0) {
                noTargetHealCooldown--;
            }

            // With no target and no action running, applies a 400-duration effect at amplifier 0,
            // then blocks repeats for 1200 calls.
            if (hasAppeared && !isAttacking && !isCastingSkill && this.m_5448_() == null && noTargetHealCooldown <= 0) {
                this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 0));
                noTargetHealCooldown = NO_TARGET_HEAL_COOLDOWN_TICKS;
            }

            // Angles are recomputed only when idle. In any other state they and their synced
            // copies are forced to 0, so the next idle period starts with a centered head.
            if (hasAppeared && !isAttacking && !isCastingSkill) {
                updateHeadRotation();
                this.f_19804_.m_135381_(DATA_TARGET_HEAD_YAW, targetHeadYaw);
                this.f_19804_.m_135381_(DATA_TARGET_HEAD_PITCH, targetHeadPitch);
                this.f_19804_.m_135381_(DATA_HEAD_CURRENT_Y_ROT, headCurrentYRot);
                this.f_19804_.m_135381_(DATA_HEAD_CURRENT_X_ROT, headCurrentXRot);
            } else {
                targetHeadYaw = 0f;
                targetHeadPitch = 0f;
                headCurrentYRot = 0f;
                headCurrentXRot = 0f;
                this.f_19804_.m_135381_(DATA_TARGET_HEAD_YAW, 0f);
                this.f_19804_.m_135381_(DATA_TARGET_HEAD_PITCH, 0f);
                this.f_19804_.m_135381_(DATA_HEAD_CURRENT_Y_ROT, 0f);
                this.f_19804_.m_135381_(DATA_HEAD_CURRENT_X_ROT, 0f);
            }
        } else {
            // Fields are overwritten from synced data on every call here, so a local write to one
            // of them lasts only until the next call unless its synced entry is written too.
            hasAppeared = this.f_19804_.m_135370_(DATA_HAS_APPEARED);
            appearanceTimer = this.f_19804_.m_135370_(DATA_APPEARANCE_TIMER);
            targetHeadYaw = this.f_19804_.m_135370_(DATA_TARGET_HEAD_YAW);
            targetHeadPitch = this.f_19804_.m_135370_(DATA_TARGET_HEAD_PITCH);
            headCurrentYRot = this.f_19804_.m_135370_(DATA_HEAD_CURRENT_Y_ROT);
            headCurrentXRot = this.f_19804_.m_135370_(DATA_HEAD_CURRENT_X_ROT);
            isAttacking = this.f_19804_.m_135370_(DATA_IS_ATTACKING);
            attackAnimationTimer = this.f_19804_.m_135370_(DATA_ATTACK_TIMER);
            isCastingSkill = this.f_19804_.m_135370_(DATA_IS_CASTING_SKILL);
            skillAnimationTimer = this.f_19804_.m_135370_(DATA_SKILL_TIMER);
            // Takes DATA_INVULNERABLE, which the server also sets during attacks and casts, not
            // only during the appearance.
            isInvulnerableDuringAppearance = this.f_19804_.m_135370_(DATA_INVULNERABLE);
        }

        LivingEntity target = this.m_5448_();
        // A target that fails m_6084_ or passes m_213877_ is cleared with m_6710_(null). This also
        // blocks the attack and skill starts, which need a target.
        if (target != null && (!target.m_6084_() || target.m_213877_())) {
            this.m_6710_(null);
        }

        // m_20068_ is overridden to return false, so this applies on every call before the
        // appearance ends: velocity y drops by 0.04 each time.
        if (!hasAppeared && !this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }
    }

    /**
     * Each window, such as <= 51 && > 50, matches only one integer. Its skillSoundPlayed flag
     * stops a wave from firing twice in a cast, and each wave plays one sound and then summons
     * MOBS_PER_WAVE mobs.
     */
    private void playSkillEffects() {
        if (m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        if (skillAnimationTimer <= 51 && skillAnimationTimer > 50 && !skillSoundPlayed[0]) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11868_, m_5720_(), 1.0F, 0.8F);
            skillSoundPlayed[0] = true;
            for (int i = 0; i < MOBS_PER_WAVE; i++) {
                summonNeonMobs(serverLevel);
            }
        }
        if (skillAnimationTimer <= 36 && skillAnimationTimer > 35 && !skillSoundPlayed[1]) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12053_, m_5720_(), 1.0F, 1.0F);
            skillSoundPlayed[1] = true;
            for (int i = 0; i < MOBS_PER_WAVE; i++) {
                summonNeonMobs(serverLevel);
            }
        }
        if (skillAnimationTimer <= 21 && skillAnimationTimer > 20 && !skillSoundPlayed[2]) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11862_, m_5720_(), 1.0F, 1.2F);
            skillSoundPlayed[2] = true;
            for (int i = 0; i < MOBS_PER_WAVE; i++) {
                summonNeonMobs(serverLevel);
            }
        }
    }

    private void summonNeonMobs(ServerLevel level) {
        // Read once per summon; at 1.0 or more the new mob is given affinity, gear and
        // NEON_CLEANSE below.
        double ownAffinity = getOwnNeonAffinity();
        List<BlockPos> summonPositions = new ArrayList<>();
        BlockPos centerPos = m_20183_();

        // Tries all 125 offsets of a 5x5x5 cube. Starts in the same column have overlapping scan
        // windows, so one ground spot can be added several times and becomes more likely to be
        // picked.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = -2; y <= 2; y++) {
                    BlockPos checkPos = centerPos.m_7918_(x, y, z);
                    BlockPos groundPos = findGroundPosition(level, checkPos);
                    if (groundPos != null) {
                        summonPositions.add(groundPos);
                    }
                }
            }
        }

        // With no ground found, falls back to this entity's own block, so the list is never empty
        // at the pick below.
        if (summonPositions.isEmpty()) {
            summonPositions.add(centerPos);
        }

        if (!summonPositions.isEmpty()) {
            BlockPos summonPos = summonPositions.get(random.nextInt(summonPositions.size()));
            // The entity is created with m_20615_ from the chosen type; one that is not a Mob is
            // never positioned or added to the level.
            EntityType<?> entityType = SUMMONABLE_ENTITIES[random.nextInt(SUMMONABLE_ENTITIES.length)];
            Entity entity = entityType.m_20615_(level);

            if (entity instanceof Mob mob) {
                // Centers the mob on its block with +0.5 on x and z; y is the ground spot's own y,
                // which is the block above the solid one.
                mob.m_6034_(summonPos.m_123341_() + 0.5D, summonPos.m_123342_(), summonPos.m_123343_() + 0.5D);
                if (ownAffinity >= 1.0) {
                    // An exception from the attribute lookup is swallowed, so the equipment and
                    // effect below still apply.
                    try {
                        mob.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
                    } catch (Exception e) {
                        // mob has no neon affinity attribute
                    }
                    equipMobWithWeapon(mob, entityType);
                    mob.m_7292_(new MobEffectInstance(EffectInit.NEON_CLEANSE.get(), -1, 0, false, false, false));
                }
                // Ten particles are sent at the block center before the mob is added.
                level.m_8767_(ParticleTypes.f_123745_,
                        summonPos.m_123341_() + 0.5D, summonPos.m_123342_() + 0.5D, summonPos.m_123343_() + 0.5D,
                        10, 0.5D, 0.5D, 0.5D, 0.05D);
                level.m_7967_(mob);
            }
        }
    }

    /**
     * weaponChoice ranges over 0..99. For the first three types, 0-29 gives nothing, 30-69 the
     * first item and 70-99 the second, which is 30/40/30 percent; for f_20562_ the split is
     * 50/30/20. The next four types always get their item, and any other type gets nothing. Each
     * item is set with m_21409_ at 0.085 for the main hand.
     */
    private void equipMobWithWeapon(Mob mob, EntityType<?> entityType) {
        if (entityType == EntityType.f_20501_ ||
                entityType == EntityType.f_20530_ ||
                entityType == EntityType.f_20458_) {
            int weaponChoice = random.nextInt(100);
            if (weaponChoice < 30) {
                // no weapon
            } else if (weaponChoice < 70) {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
                mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);
            } else {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42384_));
                mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);
            }
        } else if (entityType == EntityType.f_20562_) {
            int weaponChoice = random.nextInt(100);
            if (weaponChoice < 50) {
                // no weapon
            } else if (weaponChoice < 80) {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
                mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);
            } else {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42523_));
                mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);
            }
        } else if (entityType == EntityType.f_20524_ ||
                entityType == EntityType.f_20481_) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
            mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);

        } else if (entityType == EntityType.f_20497_) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42425_));
            mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);

        } else if (entityType == EntityType.f_20531_) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42430_));
            mob.m_21409_(EquipmentSlot.MAINHAND, 0.085f);
        }
    }

    /**
     * Scans y from startPos + 2 down to startPos - 2. It returns the block above the highest one
     * that passes m_280296_ with the next two blocks up passing m_60795_, or null if none of the
     * five levels qualify; a result can be up to 3 above startPos.
     */
    private BlockPos findGroundPosition(Level level, BlockPos startPos) {
        for (int y = startPos.m_123342_() + 2; y >= startPos.m_123342_() - 2; y--) {
            BlockPos checkPos = new BlockPos(startPos.m_123341_(), y, startPos.m_123343_());
            BlockState blockState = level.m_8055_(checkPos);
            BlockPos abovePos = checkPos.m_7494_();
            BlockState aboveState = level.m_8055_(abovePos);
            if (blockState.m_280296_() && aboveState.m_60795_()) {
                if (level.m_8055_(abovePos.m_7494_()).m_60795_()) {
                    return abovePos;
                }
            }
        }
        return null;
    }

    /**
     * Also clears the wave flags, so each of the three waves in playSkillEffects fires once in the
     * new cast.
     */
    private void startSkill() {
        isCastingSkill = true;
        skillAnimationTimer = SKILL_ANIMATION_TICKS;
        skillCooldown = SKILL_COOLDOWN_TICKS;
        Arrays.fill(skillSoundPlayed, false);
        this.f_19804_.m_135381_(DATA_IS_CASTING_SKILL, true);
        this.f_19804_.m_135381_(DATA_SKILL_TIMER, skillAnimationTimer);
        this.f_19804_.m_135381_(DATA_INVULNERABLE, true);
    }

    /**
     * Called after each decrement, so each window such as <= 220 && > 219 matches exactly one
     * integer. The three bursts at 110, 100 and 90 each call knockbackAndDamageNearbyMobs once.
     */
    private void playAppearanceSounds() {
        if (m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        if (appearanceTimer <= 220 && appearanceTimer > 219 && !sound1Played) {
            playPitchedSound(SoundEvents.f_12500_, serverLevel, 0.5f);
            sound1Played = true;
        }
        if (appearanceTimer <= 160 && appearanceTimer > 159 && !sound4Played) {
            playPitchedSound(SoundEvents.f_12381_, serverLevel, 0.6f);
            playPitchedSound(SoundEvents.f_11860_, serverLevel, 1.5f, 0.5f);
            sound4Played = true;
        }
        if (appearanceTimer <= 110 && appearanceTimer > 109 && !sound65Played) {
            playRandomPitchSound(SoundEvents.f_215781_, serverLevel);
            sound65Played = true;
            knockbackAndDamageNearbyMobs(serverLevel);
        }
        if (appearanceTimer <= 100 && appearanceTimer > 99 && !sound70Played) {
            playRandomPitchSound(SoundEvents.f_215781_, serverLevel);
            sound70Played = true;
            knockbackAndDamageNearbyMobs(serverLevel);
        }
        if (appearanceTimer <= 90 && appearanceTimer > 89 && !sound75Played) {
            playRandomPitchSound(SoundEvents.f_215781_, serverLevel);
            sound75Played = true;
            knockbackAndDamageNearbyMobs(serverLevel);
        }
    }

    private void knockbackAndDamageNearbyMobs(ServerLevel level) {
        double ownAffinity = getOwnNeonAffinity();
        // Friendly at 1.0 or more. Here any positive affinity spares an entity, unlike the 1.0
        // threshold performLightningAttack uses for its buffs.
        boolean isFriendly = ownAffinity >= 1.0;
        AABB area = new AABB(m_20183_()).m_82400_(10.0);
        List<LivingEntity> nearbyEntities = level.m_6443_(LivingEntity.class, area,
                living -> living != this && living.m_6084_());

        for (LivingEntity entity : nearbyEntities) {
            if (isFriendly) {
                if (entity instanceof Player player) {
                    // Only in friendly mode are players skipped when m_7500_ or m_5833_ is true;
                    // when not friendly, every living entity in the box is hit.
                    if (player.m_7500_() || player.m_5833_()) {
                        continue;
                    }
                }
                double targetAffinity = getNeonAffinity(entity);
                if (targetAffinity > 0) {
                    continue;
                }
            }
            // Unit vector from this entity to the other one; m_147240_ receives its negated x and
            // z with strength 1.5.
            Vec3 direction = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            entity.m_147240_(1.5, -direction.f_82479_, -direction.f_82481_);
            // 5.0 damage from the level's m_269111_().m_269425_() source, followed by a sound and
            // five particles at the entity's mid-height.
            entity.m_6469_(level.m_269111_().m_269425_(), 5.0F);
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12314_,
                    entity.m_5720_(), 0.8f, 1.0f);
            level.m_8767_(ParticleTypes.f_123745_,
                    entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2, entity.m_20189_(),
                    5, 0.3D, 0.3D, 0.3D, 0.02D);
        }
    }

    /**
     * The three-argument form plays at volume 1.0.
     */
    private void playPitchedSound(SoundEvent sound, ServerLevel level, float pitch) {
        playPitchedSound(sound, level, pitch, 1.0f);
    }

    private void playPitchedSound(SoundEvent sound, ServerLevel level, float pitch, float volume) {
        level.m_5594_(null, m_20183_(), sound, m_5720_(), volume, pitch);
    }

    private void playRandomPitchSound(SoundEvent sound, ServerLevel level) {
        // nextFloat is in [0, 1), so the pitch falls in [0.5, 1.5); the volume is fixed at 0.5.
        float pitch = 0.5f + random.nextFloat();
        level.m_5594_(null, m_20183_(), sound, m_5720_(), 0.5f, pitch);
    }

    /**
     * Leaves attackCooldown alone; m_8119_ sets it when the 60-call animation finishes.
     */
    private void startAttack() {
        isAttacking = true;
        attackAnimationTimer = ATTACK_ANIMATION_TICKS;
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, true);
        this.f_19804_.m_135381_(DATA_ATTACK_TIMER, attackAnimationTimer);
        this.f_19804_.m_135381_(DATA_INVULNERABLE, true);
    }

    /**
     * Any exception during the lookup yields 0.0, which every caller treats as below the 1.0
     * friendly threshold.
     */
    private double getOwnNeonAffinity() {
        try {
            return this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
        } catch (Exception e) {
            return 0.0;
        }
    }

    private void performLightningAttack() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        double ownAffinity = getOwnNeonAffinity();
        boolean isFriendly = ownAffinity >= 1.0;

        // Strikes this entity's own position first, then gives itself two effects: 200 at
        // amplifier 2 and 1000 at amplifier 0.
        spawnVisualLightning(serverLevel, this.m_20182_());

        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1000, 0));

        AABB searchArea = new AABB(m_20183_()).m_82400_(16.0);
        List<LivingEntity> nearbyEntities = this.m_9236_().m_6443_(LivingEntity.class, searchArea,
                living -> living != this && living.m_6084_());

        LivingEntity currentTarget = this.m_5448_();
        List<LivingEntity> selectedEntities = new ArrayList<>();

        // A living current target inside the 16.0 box takes the first slot and leaves the pool, so
        // it can't be picked twice; it also bypasses the player check below.
        if (currentTarget != null && currentTarget.m_6084_() && nearbyEntities.contains(currentTarget)) {
            selectedEntities.add(currentTarget);
            nearbyEntities.remove(currentTarget);
        }

        List<LivingEntity> candidates = new ArrayList<>();
        for (LivingEntity entity : nearbyEntities) {
            if (entity instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }
            candidates.add(entity);
        }

        // Sorted ascending by m_20280_ to this entity, so the nearest candidates fill the
        // remaining slots.
        candidates.sort((first, second) -> {
            double distFirst = first.m_20280_(this);
            double distSecond = second.m_20280_(this);
            return Double.compare(distFirst, distSecond);
        });

        // Three strikes at most. For example, a target plus 5 candidates gives remainingSlots 2,
        // so the target and the 2 nearest are struck; no target and 1 candidate strikes just that
        // one.
        int remainingSlots = 3 - selectedEntities.size();
        for (int i = 0; i < Math.min(remainingSlots, candidates.size()); i++) {
            selectedEntities.add(candidates.get(i));
        }

        for (LivingEntity entity : selectedEntities) {
            // In friendly mode, an entity at affinity 1.0 or more gets a bolt and four effects
            // instead of damage. Any other entity, and every entity when not friendly, goes to
            // spawnCustomDamageLightning.
            if (isFriendly) {
                double targetAffinity = getNeonAffinity(entity);
                if (targetAffinity >= 1.0) {
                    spawnVisualLightning(serverLevel, entity.m_20182_());
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 2));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 2));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1000, 0));
                } else {
                    spawnCustomDamageLightning(serverLevel, entity);
                }
            } else {
                spawnCustomDamageLightning(serverLevel, entity);
            }
        }

        // Reached only when nothing was selected yet the target is alive, which means it lies
        // outside the 16.0 box. The allied branch here uses 200-long durations and a different
        // effect set from the one above.
        if (selectedEntities.isEmpty() && currentTarget != null && currentTarget.m_6084_()) {
            if (isFriendly) {
                double targetAffinity = getNeonAffinity(currentTarget);
                if (targetAffinity >= 1.0) {
                    spawnVisualLightning(serverLevel, currentTarget.m_20182_());
                    currentTarget.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 1));
                    currentTarget.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
                    currentTarget.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1000, 0));
                } else {
                    spawnCustomDamageLightning(serverLevel, currentTarget);
                }
            } else {
                spawnCustomDamageLightning(serverLevel, currentTarget);
            }
        }
    }

    /**
     * Same pattern as getOwnNeonAffinity: any exception gives 0.0, which fails both the > 0 and
     * the >= 1.0 checks.
     */
    private double getNeonAffinity(LivingEntity entity) {
        try {
            return entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Places a bolt at the given point with m_20874_(true) and m_20879_(null); damage in this
     * class comes separately from spawnCustomDamageLightning.
     */
    private void spawnVisualLightning(ServerLevel level, Vec3 position) {
        LightningBolt lightning = new LightningBolt(EntityType.f_20465_, level);
        lightning.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        lightning.m_20874_(true);
        lightning.m_20879_(null);
        level.m_7967_(lightning);
    }

    /**
     * Pairs a bolt at the target with 15.0 damage from ModDamageSources.entityLightning(this) and
     * m_20254_(10). On another NeonGhostEntity, that call ends in m_7311_(0) through its
     * overrides.
     */
    private void spawnCustomDamageLightning(ServerLevel level, LivingEntity target) {
        spawnVisualLightning(level, target.m_20182_());
        DamageSource lightningSource = ModDamageSources.entityLightning(this);
        target.m_6469_(lightningSource, 15.0F);
        target.m_20254_(10);
    }

    @Override
    public boolean m_213814_() {
        // Same gate as the look goal: false until the appearance ends, and while attacking or
        // casting.
        return hasAppeared && !isCastingSkill && !isAttacking && super.m_213814_();
    }

    /**
     * Returns false without calling super while appearing, attacking or casting, so no damage or
     * its side effects happen then. When damage is accepted, a LivingEntity from source.m_7639_()
     * becomes the target, replacing any current one.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isInvulnerableDuringAppearance || isAttacking || isCastingSkill) {
            return false;
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            if (source.m_7639_() instanceof LivingEntity) {
                LivingEntity attacker = (LivingEntity) source.m_7639_();
                this.m_6710_(attacker);
            }
            return true;
        }
        return false;
    }

    private void updateHeadRotation() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            // Points m_21563_() at the target with 30.0 and 30.0, then takes the yaw need as the
            // wrapped difference between m_146908_() and f_20885_.
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            float totalYawDifference = calculateYawDifference(this.m_146908_(), this.f_20885_);
            float totalPitchDifference = calculatePitchDifference(this.m_146909_(), this.m_146909_());
            float totalYawNeed = clampYaw(totalYawDifference);
            float totalPitchNeed = Mth.m_14036_(totalPitchDifference, -45.0f, 45.0f);

            targetHeadYaw = totalYawNeed;
            targetHeadPitch = totalPitchNeed;

            // Caps |yaw| + |pitch| at 80 while keeping their ratio. For example, yaw 100 and pitch
            // 20 give a total of 120 and a scale of 0.667, so yaw becomes 66.7 and pitch 13.3.
            float totalAngle = Math.abs(targetHeadYaw) + Math.abs(targetHeadPitch);
            if (totalAngle > MAX_TOTAL_ANGLE) {
                float scale = MAX_TOTAL_ANGLE / totalAngle;
                targetHeadYaw *= scale;
                targetHeadPitch *= scale;
            }
        } else {
            // Without a live target, both angles ease 10% of the way toward 0 per call, e.g. 50,
            // then 45, then 40.5, and lerp snaps them to 0 once within 0.001.
            targetHeadYaw = lerp(targetHeadYaw, 0f, 0.1f);
            targetHeadPitch = lerp(targetHeadPitch, 0f, 0.1f);
        }
    }

    /**
     * Wraps into [-180, 180). For example, current 170 and target -170 give -340, and adding 360
     * gives 20.
     */
    private float calculateYawDifference(float currentYaw, float targetYaw) {
        float diff = targetYaw - currentYaw;
        while (diff < -180f) diff += 360f;
        while (diff >= 180f) diff -= 360f;
        return diff;
    }

    private float calculatePitchDifference(float currentPitch, float targetPitch) {
        return targetPitch - currentPitch;
    }

    /**
     * Wraps into [-180, 180) by adding or subtracting 360 until in range.
     */
    private float clampYaw(float yaw) {
        while (yaw < -180f) yaw += 360f;
        while (yaw >= 180f) yaw -= 360f;
        return yaw;
    }

    /**
     * Moves current by the fraction speed of the remaining gap.
     */
    private float lerp(float current, float target, float speed) {
        if (Math.abs(target - current) < 0.001f) return target;
        return current + (target - current) * speed;
    }

    /**
     * Returns [neck1 yaw, neck1 pitch, neck2 yaw, neck2 pitch], all 0 before the appearance ends
     * or while busy. After the same 80 cap as updateHeadRotation, neck 1 takes 35/80 and neck 2
     * takes 45/80 of each angle; yaw 40 gives 17.5 and 22.5.
     */
    public float[] calculateNeckAngles() {
        float[] angles = new float[4];
        if (!hasAppeared || isAttacking || isCastingSkill) return angles;

        float totalYaw = targetHeadYaw;
        float totalPitch = targetHeadPitch;
        float totalMaxAngle = MAX_TOTAL_ANGLE;
        float totalCurrentAngle = Math.abs(totalYaw) + Math.abs(totalPitch);

        if (totalCurrentAngle > totalMaxAngle) {
            float scale = totalMaxAngle / totalCurrentAngle;
            totalYaw *= scale;
            totalPitch *= scale;
        }

        angles[0] = totalYaw * (NECK1_MAX_ANGLE / totalMaxAngle);
        angles[1] = totalPitch * (NECK1_MAX_ANGLE / totalMaxAngle);
        angles[2] = totalYaw * (NECK2_MAX_ANGLE / totalMaxAngle);
        angles[3] = totalPitch * (NECK2_MAX_ANGLE / totalMaxAngle);
        return angles;
    }

    /**
     * The head gets what the necks leave, clamped to ±65. Because the two shares add to 80/80, any
     * pair within the cap leaves 0 for the head: yaw 40 gives 40 - (17.5 + 22.5) = 0. A pair above
     * the cap leaves the excess: yaw 100 with pitch 0 scales to 80 for the necks, so the head gets
     * 20.
     */
    public float[] calculateHeadAngles() {
        float[] angles = new float[2];
        if (!hasAppeared || isAttacking || isCastingSkill) return angles;

        float[] neckAngles = calculateNeckAngles();
        angles[0] = targetHeadYaw - (neckAngles[0] + neckAngles[2]);
        angles[1] = targetHeadPitch - (neckAngles[1] + neckAngles[3]);
        angles[0] = Mth.m_14036_(angles[0], -HEAD_MAX_ANGLE, HEAD_MAX_ANGLE);
        angles[1] = Mth.m_14036_(angles[1], -HEAD_MAX_ANGLE, HEAD_MAX_ANGLE);
        return angles;
    }

    /**
     * This getter and the ones like it return the synced entry when m_9236_().f_46443_ is set, and
     * the server-side field otherwise.
     */
    public float getTargetHeadYaw() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_TARGET_HEAD_YAW);
        }
        return targetHeadYaw;
    }

    public float getTargetHeadPitch() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_TARGET_HEAD_PITCH);
        }
        return targetHeadPitch;
    }

    /**
     * Returns a copy, so callers can't change the stored array through it.
     */
    public float[] getNeckCurrentYRot() {
        return neckCurrentYRot.clone();
    }

    public float[] getNeckCurrentXRot() {
        return neckCurrentXRot.clone();
    }

    public float getHeadCurrentYRot() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_HEAD_CURRENT_Y_ROT);
        }
        return headCurrentYRot;
    }

    public float getHeadCurrentXRot() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_HEAD_CURRENT_X_ROT);
        }
        return headCurrentXRot;
    }

    /**
     * Copies min(values.length, 2) entries: extra entries are ignored, and a shorter array leaves
     * the rest unchanged.
     */
    public void setNeckCurrentYRot(float[] values) {
        System.arraycopy(values, 0, neckCurrentYRot, 0, Math.min(values.length, neckCurrentYRot.length));
    }

    public void setNeckCurrentXRot(float[] values) {
        System.arraycopy(values, 0, neckCurrentXRot, 0, Math.min(values.length, neckCurrentXRot.length));
    }

    /**
     * Also writes the synced entry when the flag is set, so the copy-back in m_8119_ on that side
     * keeps this value instead of restoring the old one.
     */
    public void setHeadCurrentYRot(float value) {
        headCurrentYRot = value;
        if (m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_HEAD_CURRENT_Y_ROT, value);
        }
    }

    public void setHeadCurrentXRot(float value) {
        headCurrentXRot = value;
        if (m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_HEAD_CURRENT_X_ROT, value);
        }
    }

    public boolean hasAppeared() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_HAS_APPEARED);
        }
        return hasAppeared;
    }

    public int getAppearanceTimer() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_APPEARANCE_TIMER);
        }
        return appearanceTimer;
    }

    public boolean isAttacking() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
        }
        return isAttacking;
    }

    public int getAttackAnimationTimer() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_ATTACK_TIMER);
        }
        return attackAnimationTimer;
    }

    public boolean isCastingSkill() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_IS_CASTING_SKILL);
        }
        return isCastingSkill;
    }

    public int getSkillAnimationTimer() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_SKILL_TIMER);
        }
        return skillAnimationTimer;
    }

    /**
     * With the flag set it reads DATA_INVULNERABLE. Otherwise it is true while appearing,
     * attacking or casting, the same states in which m_6469_ refuses damage.
     */
    @Override
    public boolean m_20147_() {
        if (m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_INVULNERABLE);
        }
        return isInvulnerableDuringAppearance || isAttacking || isCastingSkill;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a transition of 5. Checks run in the order appear, attack, skill, so
        // if states overlap the earlier one plays; otherwise idle loops.
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            if (!hasAppeared && getAppearanceTimer() > 0) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("appear"));
            }
            if (isAttacking()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("attack"));
            }
            if (isCastingSkill()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("skill"));
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // horizontal travel is dropped while the AI drives movement
        if (this.m_21515_()) {
            super.m_7023_(new Vec3(0.0D, travelVector.f_82480_, 0.0D));
        } else {
            super.m_7023_(travelVector);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return true;
    }

    public boolean m_6063_() {
        return false;
    }

    /**
     * Always false, which keeps the velocity step for the appearance in m_8119_ active.
     */
    @Override
    public boolean m_20068_() {
        return false;
    }

    @Override
    public void m_6710_(LivingEntity target) {
        super.m_6710_(target);
    }

    /**
     * Ignores seconds and ends in m_7311_(0), which passes 0 to super whatever ticks it receives.
     * m_20095_ also resets it to 0 after super, and m_20094_ reports 0.
     */
    @Override
    public void m_20254_(int seconds) {
        this.m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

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

    public boolean m_142391_() {
        return true;
    }

    public boolean m_21532_() {
        return true;
    }

    /**
     * False for any distance passed in.
     */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public boolean m_8023_() {
        return true;
    }
}
