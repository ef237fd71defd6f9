package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.api.IUndyingEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * The idle state loops the animation named "dive_3", not an idle-named clip.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("dive_3");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move_3");
    private static final RawAnimation ATTACK_3_1 = RawAnimation.begin().thenPlay("attack_3_1");
    private static final RawAnimation ATTACK_3_2 = RawAnimation.begin().thenPlay("attack_3_2");
    private static final RawAnimation ATTACK_3_3 = RawAnimation.begin().thenPlay("attack_3_3");
    private static final RawAnimation ATTACK_3_4 = RawAnimation.begin().thenPlay("attack_3_4");
    private static final RawAnimation ATTACK_3_5 = RawAnimation.begin().thenPlay("attack_3_5");
    private static final RawAnimation ATTACK_3_6 = RawAnimation.begin().thenPlay("attack_3_6");
    private static final RawAnimation ATTACK_3_16 = RawAnimation.begin().thenPlay("attack_3_16");
    private static final RawAnimation ATTACK_3_24 = RawAnimation.begin().thenPlay("attack_3_24");
    private static final RawAnimation ATTACK_3_35 = RawAnimation.begin().thenPlay("attack_3_35");
    private static final RawAnimation ATTACK_3_123 = RawAnimation.begin().thenPlay("attack_3_123");
    private static final RawAnimation ATTACK_3_456 = RawAnimation.begin().thenPlay("attack_3_456");
    private static final RawAnimation ATTACK_3_154 = RawAnimation.begin().thenPlay("attack_3_154");
    private static final RawAnimation ATTACK_3_234 = RawAnimation.begin().thenPlay("attack_3_234");
    private static final RawAnimation ATTACK_3_ALL = RawAnimation.begin().thenPlay("attack_3_all");
    private static final RawAnimation SKILL_3_1 = RawAnimation.begin().thenPlay("skill_3_1");
    private static final RawAnimation SKILL_3_2 = RawAnimation.begin().thenPlay("skill_3_2");
    
    /**
     * Public so that other classes can read whether a shadow is active. The remaining synced keys
     * are private to this class.
     */
    public static final EntityDataAccessor<Boolean> HAS_ACTIVE_SHADOW = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> CURRENT_ATTACK = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_USING_SKILL = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> SKILL_DURATION = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DISENGAGED_EFFECT = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_TARGET_TRAPPED = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    
    private static final EntityDataAccessor<Vector3f> CUSTOM_GLOW_COLOR = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_268676_);
    private static final Vector3f GOLD_COLOR = new Vector3f(1.0f, 0.84f, 0.0f);
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(GOLD_COLOR, 1.0f);

    private float minHealth;
    private float lastDamageAmount = 0f;
    
    private static final float MIN_HEALTH_THRESHOLD = 10.0f;
    private boolean isLowHealthState = false;
    
    /**
     * At 20 ticks per second this is 10 seconds.
     */
    private static final int FIELD_DURATION_TICKS = 200; 
    private int fieldDuration = 0;
    private boolean isFieldActive = false;
    private boolean isTargetTrappedInField = false;
    private int fieldPullCooldown = 0;
    private static final int FIELD_PULL_COOLDOWN = 20;

    private int noMinionCooldown = 0;
    private static final int NO_MINION_COOLDOWN = 500;

    private int universalMinionCooldown = 0;
    private static final int UNIVERSAL_MINION_COOLDOWN = 100;

    private int shadowCooldown = 0;
    private static final int BASE_SHADOW_COOLDOWN = 1400;
    private static final int REDUCED_SHADOW_COOLDOWN = 600;
    private static final int TRIPLE_SHADOW_COOLDOWN = 1400;
    private List<QueenShadowEntity> activeShadows = new ArrayList<>();

    private final Deque<PoseData> poseHistory = new ArrayDeque<>();
    private static final int HISTORY_SIZE = 30;

    private boolean isTripleShadowActive = false;
    private int tripleShadowTimer = 0;

    private int neonInversionTimer = 0;
    /**
     * Within a 16-block radius, at one cycle every 40 ticks, a 1200-tick duration covers 30
     * cycles.
     */
    private static final int NEON_INVERSION_INTERVAL = 40;
    private static final int NEON_INVERSION_DURATION = 1200;
    private static final double NEON_INVERSION_RADIUS = 16.0D;

    private float lastHurtAmount = 0f;

    private static final int ATTACK_DURATION = 15;
    private static final int ATTACK_SOUND_TICK = 10;
    private static final double ATTACK_RANGE = 2.5D;
    private static final int ATTACK_COOLDOWN = 15;

    private int attackCooldown = 0;
    private int lastAttackType = -1;
    private int attackTimer = 0;
    private int currentAttackType = -1;
    private boolean isAttackComplete = true;
    
    private int healthCheckDelay = 0;
    private static final int HEALTH_CHECK_DELAY_TICKS = 10;
    
    private float recordedHealth = 0f;
    private boolean hasRecordedHealth = false;
    
    private static final UUID NEON_AFFINITY_MODIFIER_UUID = UUID.fromString("13223140-0405-1162-9487-7e6f5a4b3c2d");
    private int neonAffinityBoostTimer = 0;
    private int neonAffinityBoostLevel = 0;

    private static final double ATTACK_TRIGGER_RANGE_LENGTH = 3.0D;
    private static final double ATTACK_TRIGGER_RANGE_WIDTH = 2.0D;
    private static final double ATTACK_DAMAGE_RANGE = 3.0D;

    private int treeSummonCooldown = 0;
    private static final int TREE_SUMMON_COOLDOWN = 500;
    private static final double TREE_SUMMON_CHANCE = 0.15;
    private TreeEntity activeTree = null;
    
    private List<ShadowEntity> activeShadowEntities = new ArrayList<>();
    private static final int MAX_SHADOW_ENTITIES = 2;
    private boolean hasSummonedShadows = false;
    private static final double SHADOW_SUMMON_CHANCE = 0.3;
    
    private int sporeSummonCooldown = 0;
    private static final int SPORE_SUMMON_COOLDOWN = 1000;
    private static final int SPORE_CHECK_RADIUS = 16;
    
    private int grassSummonCooldown = 0;
    private static final int GRASS_SUMMON_COOLDOWN = 200;
    private static final int MAX_GRASS_COUNT = 3;
    private List<GrassEntity> activeGrasses = new ArrayList<>();
    
    private int fireSummonCooldown = 0;
    private static final int FIRE_SUMMON_COOLDOWN = 900;
    private static final int MAX_FIRE_COUNT = 2;
    private List<FireEntity> activeFires = new ArrayList<>();
    
    private int ghostSummonCooldown = 0;
    private static final int GHOST_SUMMON_COOLDOWN = 700;
    private static final int MAX_GHOST_COUNT = 1;
    private GhostEntity activeGhost = null;
    
    private int particleTimer = 0;
    private int hurtCooldown = 0;
    private static final int HURT_COOLDOWN_TICKS = 10;
    
    // Attack 4 specific fields
    private LivingEntity attack4Target = null;
    private Vec3 attack4Position = null; // Target position
    private int attack4DelayTimer = 0;
    
    // Tail whip system
    private float prevYBodyRot;
    private int tailWhipCooldown = 0;
    private static final int TAIL_WHIP_COOLDOWN = 20;
    /**
     * Rotation is measured in degrees, so a body turn beyond 45 degrees is what counts toward a
     * tail whip.
     */
    private static final float TAIL_WHIP_THRESHOLD = 45.0F;
    private static final double TAIL_WHIP_RANGE = 8.0D;
    private static final double TAIL_WHIP_DAMAGE = 8.0D;
    private static final double TAIL_WHIP_KNOCKBACK = 1.5D;
    private float accumulatedRotation = 0.0F;
    private static final float ROTATION_ACCUMULATION_THRESHOLD = 45.0F;
    
    private boolean isUsingSkill = false;
    private int skillDuration = 0;
    private int skillCooldown = 0;
    /**
     * At 20 ticks per second the skill lasts 6 seconds, with a 20-second cooldown, or 10 seconds
     * for the quick variant.
     */
    private static final int SKILL_DURATION_TICKS = 120;
    private static final int SKILL_COOLDOWN_TICKS = 400;
    private static final int QUICK_SKILL_COOLDOWN_TICKS = 200;
    private List<LivingEntity> entitiesInCylinder = new ArrayList<>();
    private int cylinderRadius = 10;
    private int cylinderHeight = 5;
    
    private int noShadowSkillCheckTimer = 0;
    
    private LivingEntity skill1AlternativeTarget = null;
    
    // 技能1伤害计时器
    private static final int SKILL1_DAMAGE_INTERVAL = 10;
    private int skill1DamageTimer = 0;
    
    private boolean disengagedEffect = false;
    private int disengagedEffectTimer = 0;
    
    private boolean waitingForNextShadow = false;
    
	private boolean isUsingSkill2 = false;
    private int skill2Duration = 0;
    private int skill2Cooldown = 0;
    private static final int SKILL2_DURATION_TICKS = 110;
    private static final int SKILL2_COOLDOWN_TICKS = 600;
    
    /**
     * Damage applies only inside ticks 35 to 65 of the 110-tick second skill, a 30-tick window in
     * the middle of the animation.
     */
    private static final int SKILL2_DAMAGE_START_TICK = 35;
    private static final int SKILL2_DAMAGE_END_TICK = 65;
    
    /**
     * Keyed by entity identity, so each affected entity keeps its own counter during the second
     * skill.
     */
    private Map<LivingEntity, Integer> skill2DamageMap = new HashMap<>();
    
    private static final double TELEPORT_DISTANCE_THRESHOLD = 8.0D;
    private boolean hasTeleportedInSkill2 = false; 
    
    private int damageShareCooldown = 0;
    private static final int DAMAGE_SHARE_COOLDOWN_TICKS = 5;
    private float lastSharedDamage = 0f;
    private int lastSharedTick = 0;
    private boolean isProcessingDamage = false;
    private static final int MAX_DAMAGE_CHAIN_DEPTH = 3;
    private int currentDamageDepth = 0;


    public QueenPhase2Entity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        m_274367_(1.5F);
        
        // The glow colour starts at the all-zero marker, so a new entity reports no custom glow
        // until one is set.
        this.f_19804_.m_135372_(CUSTOM_GLOW_COLOR, new Vector3f(0, 0, 0));
        
        // Summon cooldowns start at a random point below half their full length, so the summons do
        // not all fire on the same tick. For example, spores start anywhere in 0 to 499 ticks
        // against a full 1000.
        sporeSummonCooldown = f_19796_.m_188503_(500);
        grassSummonCooldown = f_19796_.m_188503_(100);
        fireSummonCooldown = f_19796_.m_188503_(450);
        treeSummonCooldown = f_19796_.m_188503_(250);
        ghostSummonCooldown = f_19796_.m_188503_(350);
        noMinionCooldown = f_19796_.m_188503_(250);
        
        // The first shadow is held back a fixed 500 ticks rather than a random delay.
        shadowCooldown = 500;
        
        this.f_19804_.m_135372_(HAS_ACTIVE_SHADOW, false);
        this.f_19804_.m_135372_(CURRENT_ATTACK, -1);
        this.f_19804_.m_135372_(IS_ATTACKING, false);
        this.f_19804_.m_135372_(ATTACK_STATE, -1);
        this.f_19804_.m_135372_(DATA_IS_USING_SKILL, false);
        this.f_19804_.m_135372_(SKILL_DURATION, 0);
        // The starting body rotation is captured here so the first tick's turn is measured from
        // the spawn pose and not from zero.
        this.prevYBodyRot = this.f_20883_;
        this.f_19804_.m_135372_(DATA_DISENGAGED_EFFECT, false);
        this.f_19804_.m_135372_(DATA_IS_TARGET_TRAPPED, false);
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
        
        m_21530_();
        m_21153_(m_21233_());
        isLowHealthState = false;
        
        if (!m_9236_().f_46443_) {
            // The cast requires IUndyingEntity to be present on this class at runtime; otherwise
            // it throws ClassCastException.
            IUndyingEntity undying = (IUndyingEntity)this;
            if (undying.lwmod$isUndying()) {
                // On the server, any inherited undying state is turned off. The minimum health is
                // set to -Float.MAX_VALUE so that no lower health bound remains in effect.
                undying.lwmod$setUndying(false);
                undying.lwmod$setMinHealth(-Float.MAX_VALUE);
            }
        }
    }
    
    @Override
    public void lwmod$setGlowColor(Vector3f color) {
        this.f_19804_.m_135381_(CUSTOM_GLOW_COLOR, color);
    }

    @Override
    public Vector3f lwmod$getGlowColor() {
        Vector3f color = this.f_19804_.m_135370_(CUSTOM_GLOW_COLOR);
        // An all-zero colour is the "no glow" marker, so this returns null for it. Pure black
        // therefore cannot be used as a real glow colour: setting (0, 0, 0) reads back the same as
        // a clear.
        return (color.x == 0 && color.y == 0 && color.z == 0) ? null : color;
    }

    @Override
    public void lwmod$clearGlowColor() {
        this.f_19804_.m_135381_(CUSTOM_GLOW_COLOR, new Vector3f(0, 0, 0));
    }

    @Override
    public boolean lwmod$hasCustomGlowColor() {
        Vector3f color = this.f_19804_.m_135370_(CUSTOM_GLOW_COLOR);
        // This must stay the exact negation of the null test in lwmod$getGlowColor, or the two
        // methods would disagree about whether a colour is set.
        return color.x != 0 || color.y != 0 || color.z != 0;
    }
    
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        LivingEntity oldTarget = this.m_5448_();
        // The old target gets this call only when the target actually changes while the field flag
        // is set. Any exception it throws is swallowed so that the retarget below always happens.
        if (oldTarget != null && oldTarget != target && isTargetTrappedInField) {
            try {
                oldTarget.m_146915_(false);
            } catch (Exception e) {
            }
        }
        super.m_6710_(target);
    }
    
    @Nullable
    public LivingEntity getClientTarget() {
        if (this.m_9236_().f_46443_) {
            // On the client the target comes from the synced id, where -1 means none. An id whose
            // entity is not loaded, or is not a living entity, yields null rather than falling
            // through to m_5448_.
            int targetId = this.f_19804_.m_135370_(DATA_TARGET_ID);
            if (targetId != -1) {
                Entity entity = ((ClientLevel)this.m_9236_()).m_6815_(targetId);
                return entity instanceof LivingEntity ? (LivingEntity)entity : null;
            }
        }
        return this.m_5448_();
    }
    
    public void setTargetTrapped(boolean trapped) {
        this.f_19804_.m_135381_(DATA_IS_TARGET_TRAPPED, trapped);
    }
    
    public boolean isTargetTrapped() {
        return this.f_19804_.m_135370_(DATA_IS_TARGET_TRAPPED);
    }
    
    public int getSkillDuration() {
        return this.f_19804_.m_135370_(SKILL_DURATION);
    }
    
    private void setSkillDuration(int duration) {
        this.f_19804_.m_135381_(SKILL_DURATION, duration);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.5D)
                .m_22268_(Attributes.f_22282_, 0.5D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 10.0D);
    }

    /**
     * An immutable snapshot of position, rotations and the tick it was taken on. poseHistory keeps
     * these, with HISTORY_SIZE set at 30.
     */
    private static class PoseData {
        public final double x, y, z;
        public final float yRot, xRot, yBodyRot, yHeadRot;
        public final int tick;

        public PoseData(double x, double y, double z, float yRot, float xRot, float yBodyRot, float yHeadRot, int tick) {
            this.x = x; this.y = y; this.z = z;
            this.yRot = yRot; this.xRot = xRot;
            this.yBodyRot = yBodyRot; this.yHeadRot = yHeadRot;
            this.tick = tick;
        }
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true) {
            @Override
            protected double m_6639_(LivingEntity attackTarget) {
                // Reach grows with the target's width. For example, a target 0.6 wide gives 4.0 +
                // 0.6 = 4.6, compared with the distance value the goal passes in.
                return 4.0D + attackTarget.m_20205_();
            }

            @Override
            protected void m_6739_(LivingEntity target, double distance) {
                // super is never called, so this goal never deals a hit itself. When the target is
                // within reach and the timer has run out, it only resets its own timer.
                if (distance <= (double)m_6639_(target) && this.m_25565_() <= 0) {
                    this.m_25563_();
                }
            }
        });
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        
        // HurtByTargetGoal
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            // Retaliation starts only when there is no current target that passes the liveness
            // checks. An ongoing fight is never interrupted by a new attacker.
            @Override
            public boolean m_8036_() {
                LivingEntity currentTarget = QueenPhase2Entity.this.m_5448_();
                if (currentTarget != null && currentTarget.m_6084_() && !currentTarget.m_213877_()) {
                    return false;
                }
                LivingEntity lastHurtBy = QueenPhase2Entity.this.m_21188_();
                if (lastHurtBy != null && lastHurtBy.m_6084_() && !lastHurtBy.m_213877_()) {
                    // Creative or spectator players and the entity's own summons are never taken
                    // as a revenge target, even if they caused the last hit.
                    if (isInvalidTarget(lastHurtBy)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            
            @Override
            public void m_8056_() {
                super.m_8056_();
                LivingEntity lastHurtBy = QueenPhase2Entity.this.m_21188_();
                if (lastHurtBy != null && lastHurtBy.m_6084_() && !lastHurtBy.m_213877_()) {
                    // super.m_8056_ may already have set a target, so the last attacker is
                    // assigned only if the target is still null.
                    if (QueenPhase2Entity.this.m_5448_() == null) {
                        QueenPhase2Entity.this.m_6710_(lastHurtBy);
                    }
                }
            }
            
            private boolean isInvalidTarget(LivingEntity entity) {
                if (entity instanceof Player player) {
                    if (player.m_7500_() || player.m_5833_()) return true;
                }
                if (QueenPhase2Entity.this.isSummonedMinion(entity)) return true;
                return false;
            }
        });
        
        // NearestAttackableTargetGoal
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10, true, false, (entity) -> {
            // The entity itself, queen shadows, other entities of this class and its own summons
            // can never be picked.
            if (entity == this) return false;
            if (entity instanceof QueenShadowEntity) return false;
            if (entity instanceof QueenPhase2Entity) return false;
            if (isSummonedMinion(entity)) return false;
            
            if (entity.m_6084_() && !entity.m_213877_()) {
                LivingEntity currentTarget = this.m_5448_();
                // While the current target passes the liveness checks, only that entity matches,
                // so this goal cannot switch targets mid-fight. A stale target is cleared here as
                // a side effect of evaluating the predicate.
                if (currentTarget != null) {
                    if (currentTarget.m_6084_() && !currentTarget.m_213877_()) {
                        return entity == currentTarget;
                    } else {
                        this.m_6710_(null);
                    }
                }
                
                // Players qualify unless they are in creative or spectator mode. Any other living
                // entity qualifies only if it is the one that last hurt this entity. Without such
                // an attacker, non-players are never chosen.
                if (entity instanceof Player player) {
                    return !player.m_7500_() && !player.m_5833_() && entity.m_6084_();
                } else {
                    LivingEntity lastHurtBy = this.m_21188_();
                    if (lastHurtBy != null && lastHurtBy.m_6084_() && !lastHurtBy.m_213877_()) {
                        return entity == lastHurtBy;
                    }
                    return false;
                }
            }
            return false;
        }));
    }
    
    private boolean isSummonedMinion(LivingEntity entity) {
        // Membership is by identity against the tracked summons. Spores are not tracked in a list,
        // so they are recognised through their recorded summoner instead.
        if (activeTree != null && activeTree == entity) return true;
        for (ShadowEntity shadow : activeShadowEntities) if (shadow == entity) return true;
        for (GrassEntity grass : activeGrasses) if (grass == entity) return true;
        for (FireEntity fire : activeFires) if (fire == entity) return true;
        if (activeGhost != null && activeGhost == entity) return true;
        if (entity instanceof SporeEntity spore) {
            return spore.getSummoner() == this;
        }
        return false;
    }

}
