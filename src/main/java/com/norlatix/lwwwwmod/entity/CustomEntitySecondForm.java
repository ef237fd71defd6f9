/*
 * Defines a stationary boss mob whose per-tick method counts down a set of cooldowns and timers.
 * After a 70-tick appear phase ends, the same method picks among melee, teleport, dash,
 * clone-summon and laser skills. Skill flags, cooldowns and animation counters live in synced
 * entity data, so the animation controller can choose a clip from them; the other timers are plain
 * fields. The damage handler feeds back into the tick loop. It absorbs incoming projectiles and
 * stores them as orbiting copies that are later fired back, counters weakened attackers, counts
 * hits toward the clone skill and can start the laser. A full laser halves health and enters a
 * berserk state that doubles outgoing damage. Save and load carry most of this state through named
 * NBT keys.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.projectile.DarkProjectileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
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

/**
 * The tick-driven triggers for dash, teleport, melee and clone summon each start only when none of
 * IS_DASHING, IS_LASERING and IS_SKILL3 is set, so those skills do not overlap when started from
 * the tick.
 */
public class CustomEntitySecondForm extends Monster implements GeoEntity, RangedAttackMob {
    // ========== 定时器变量 ==========
    private int ambientSoundTimer = 0;      // 提示音效计时器
    /**
     * Gates both the dash and the full laser. The dash trigger needs this at 2 or more, and
     * startLaserSkill fires a real beam only at 2 or more; below that it just arms a one-hit
     * block. It is not incremented while this mob has neon affinity, so from zero such a mob
     * cannot reach 2.
     */
    private int dashTriggerCount = 0;        // 冲刺计数（技能3触发时累加，激光发动时清零）
    // ==============================
    
    // ========== 昏厥状态相关变量 ==========
    private int consecutiveHits = 0; // 连续受击次数
    /**
     * Set to 900 by triggerBerserkState and decremented every tick without a side check. Reaching
     * zero calls endBerserkState, while melee, ranged volleys and every dash tick end the state
     * early through the same method.
     */
    private int berserkTicks = 0; // 昏厥状态剩余时间（ticks）
    /**
     * Drives the extra regen in the tick: every 10 ticks the mob heals 0.5 times this level. Level
     * 3 gives 1.5 per 10 ticks, 3 per second, on top of the 1 per 40 ticks of the active state.
     * Only endBerserkState raises it, capped at 3, and only loading changes it otherwise.
     */
    private int regenerationLevel = 0; // 回血等级（0-3级，每次昏厥结束提升1级）
    /**
     * While true, applyBerserkDamage doubles each damage figure routed through it, and
     * applyBerserkWeakness adds 200 ticks of weakness to valid targets.
     */
    private boolean isBerserk = false; // 是否处于昏厥状态
    /**
     * Blocks both regen paths in the tick. It clears when noHealingTicks runs out, which is 300
     * ticks after a 900-tick berserk state would end on its own.
     */
    private boolean noHealing = false; // 无法回血
    private int noHealingTicks = 0; // 无法回血持续时间
    // ========== 技能4相关变量 ==========
    private int noHurtTimer = 0; // 无受击持续时间计数器
    /**
     * Plain, unsynced field. The tick decrements it on both sides, but only the server branch of
     * triggerSkill4 sets it.
     */
    private int skill4Cooldown = 0; // 技能4冷却计时器
    private int skill4Timer = 0; // 技能4持续时间计时器
    private static final int SKILL4_COOLDOWN_TICKS = 200; // 技能4冷却时间（200 ticks = 10秒）
    /**
     * Compared with noHurtTimer, which the tick raises each targeted active tick and the damage
     * handler resets once a hit passes its early returns. Skill 4 therefore fires after 10 seconds
     * of targeting without such a hit.
     */
    private static final int SKILL4_NO_HURT_TICKS = 200; // 需要无受击的持续时间（200 ticks = 10秒）
    // ========== 延迟克隆生成变量 ==========
    private final List<DelayedCloneSpawn> delayedClones = new ArrayList<>(); // 延迟生成的克隆队列
    // SynchedEntityData params
    private static final EntityDataAccessor<Boolean> IS_ACTIVE = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135035_);
    /**
     * Each synced cooldown is decremented by one per tick while positive, without a side check,
     * and a trigger waits for zero. SKILL_COOLDOWN is set to 400 only by doSkillExplosion and
     * startLaserSkill.
     */
    private static final EntityDataAccessor<Integer> SKILL_COOLDOWN = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Gates the three special projectiles added by a counterattack in the damage handler. Every
     * counterattack resets it to 400, whether or not projectiles were added.
     */
    private static final EntityDataAccessor<Integer> SPECIAL_COOLDOWN = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SKILL2_COOLDOWN = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * True from triggerSkill2 until endSkill2Dash at dash tick 128. CustomMoveControl also reads
     * it to stop zeroing horizontal velocity.
     */
    private static final EntityDataAccessor<Boolean> IS_DASHING = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135035_);
        
    /**
     * Set together with LASER_TICKS by startLaserSkill. The tick clears it once the counter is
     * read at 1 or less.
     */
    private static final EntityDataAccessor<Boolean> IS_LASERING =
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down from LASER_TOTAL_DURATION. Damage, beam particles and the particle color are all
     * keyed to its value rather than to elapsed time.
     */
    private static final EntityDataAccessor<Integer> LASER_TICKS =
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 400 by each melee and by the laser. Every hit that reaches the end of the damage
     * handler takes 60 off, so seven such hits clear a full 400 (six leave 40, the seventh drops
     * it to 0).
     */
    private static final EntityDataAccessor<Integer> MELEE_COOLDOWN = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 400 per teleport. Each counterattack in the damage handler cuts 60 off while it is
     * positive, never below zero.
     */
    private static final EntityDataAccessor<Integer> SKILL3_COOLDOWN = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * True for SKILL3_DURATION ticks after a teleport, measured by skill3Timer.
     */
    private static final EntityDataAccessor<Boolean> IS_SKILL3 = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135035_);
    // 动画状态跟踪
    private static final EntityDataAccessor<Integer> ATTACK_ANIM_TICKS = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 20 by the melee trigger, by triggerSkill, and by a counterattack when not already
     * running. The skill1 clip plays while it is positive.
     */
    private static final EntityDataAccessor<Integer> SKILL1_ANIM_TICKS = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to DASH_TICKS at dash start, so the clip spans the whole 128-tick dash.
     */
    private static final EntityDataAccessor<Integer> SKILL2_ANIM_TICKS = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to SKILL3_DURATION on teleport, matching the 70-tick skill window.
     */
    private static final EntityDataAccessor<Integer> SKILL3_ANIM_TICKS = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 20 when clones are queued. handleAnimations checks it after the dash and teleport
     * clips, so those take precedence over it.
     */
    private static final EntityDataAccessor<Integer> SKILL4_ANIM_TICKS = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 10 on a hit that actually lowers health while no other action counter or skill flag
     * is active. It is the last clip checked before idle.
     */
    private static final EntityDataAccessor<Integer> HURT_ANIM_TICKS = 
        SynchedEntityData.m_135353_(CustomEntitySecondForm.class, EntityDataSerializers.f_135028_);
    /**
     * GeckoLib's per-instance animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The clip names must match the entity's animation resource. Only idle loops; the appear and
     * action clips each play once.
     */
    private static final RawAnimation APPEAR_ANIM = RawAnimation.begin().thenPlay("TX2_appear");
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("TX2_idle");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("TX2_attack");
    private static final RawAnimation SKILL_ANIM = RawAnimation.begin().thenPlay("TX2_skill1");
    private static final RawAnimation SKILL2_ANIM = RawAnimation.begin().thenPlay("TX2_skill2");
    private static final RawAnimation SKILL3_ANIM = RawAnimation.begin().thenPlay("TX2_skill3");
    private static final RawAnimation SKILL4_ANIM = RawAnimation.begin().thenPlay("TX2_skill4"); // 技能4动画
    private static final RawAnimation CLONE_ANIM = RawAnimation.begin().thenPlay("TX2_copy_1"); // 分身动画
    private static final RawAnimation HURT_ANIM = RawAnimation.begin().thenPlay("TX2_hurt");
    /**
     * Counts the appear phase on both sides while inactive. At 10 fangs spawn, and at 70 the mob
     * activates and heals to full. Being saved, a reload mid-appear resumes where it stopped.
     */
    private int appearTicks = 0;
    private AnimationController<CustomEntitySecondForm> mainController;

    // Internal counters
    private int skillTriggerDelay = 0;
    /**
     * Rolls over every 200 active ticks. Each rollover gives a 40% chance of a weakness cloud if
     * the target is within 5 blocks (squared distance 25).
     */
    private int weaknessCloudTimer = 0;
    /**
     * Set to 10 by a counterattack; createRandomFangs runs on the tick it counts down to exactly
     * zero.
     */
    private int specialSkillDelay = 0;
    /**
     * Server-only counter; every 30 ticks spawnProjectileParticles marks the orbiting display
     * copies.
     */
    private int particleTimer = 0;
    // 魂火粒子计时器（用于第一次攻击格挡时的视觉特效）
    private int soulFireParticleTicks = 0;
    private int laserDelayTicks = 0;
    /**
     * Reset to 0 at each laser start, so the first damage pulse lands on the sixth unblocked tick.
     */
    private int laserDamageTicks = 0;
    /**
     * Fixed for the whole beam, captured once in startLaserSkill at 1.5 blocks ahead along the
     * look vector's horizontal parts and 2 blocks above the feet. Only the far end moves.
     */
    private Vec3 laserStartPos;
    /**
     * Re-aimed every server tick by updateLaserPosition at the target's position, 1 block up, plus
     * up to 0.75 blocks of horizontal jitter.
     */
    private Vec3 laserTargetPos;
    /**
     * Once a shield blocks one pulse this stays true until the beam ends. That stops further
     * damage pulses and beam particles for the rest of that laser, while aiming continues.
     */
    private boolean laserBlocked = false;
    
    /**
     * The tick ends the beam when the counter is read at 1, so a beam lasts 210 ticks. Damage
     * applies only while the post-decrement value is from 208 down to 71.
     */
    private static final int LASER_TOTAL_DURATION = 210;
    private static final int LASER_DAMAGE_DURATION = 150;
    /**
     * Captured projectiles waiting to be fired back, each with a display copy orbiting the mob.
     * The damage handler records only while fewer than 3 are held, and the special path adds 3
     * only when the list is empty, so these paths keep it at 3 or fewer. The tick, m_6504_,
     * particles, save/load and removal cleanup all share it.
     */
    private final List<ProjectileData> storedProjectiles = new ArrayList<>();
    /**
     * Set to 100 when m_6504_ starts a volley; until it is back at zero, m_6504_ does nothing.
     */
    private int projectileAttackCooldown = 0;
    /**
     * Every 300 active ticks, a mob that still has no target widens its search from players to any
     * living entity.
     */
    private int targetUpdateTimer = 0;
    // 弹射物队列和延迟相关
    private final Queue<ProjectileData> projectileQueue = new LinkedList<>();
    private int projectileLaunchDelay = 0;
    /**
     * One captured projectile: its type and cleaned NBT, a lifetime counter, the orbiting display
     * entity and its firing progress. isSpecialPearl picks 1 shot per activation instead of 3, and
     * shots are 10 ticks apart.
     */
    private static class ProjectileData {
        public final EntityType<?> type;
        public final CompoundTag nbtData;
        /**
         * Lifetime, starting at 1000. updateStoredProjectiles drops the entry and discards its
         * display copy when it reaches zero.
         */
        public int remainingTicks;
        public Entity displayEntity;
        public boolean isSpecialPearl;
        /**
         * UUID of the captured projectile; recordProjectile uses it to ignore a second hit from
         * the same projectile.
         */
        public final UUID projectileUUID;
        public int remainingShots = 0;
        public int shotDelay = 0;
        public boolean isFiring = false;

        
        public ProjectileData(EntityType<?> type, CompoundTag nbt, int ticks, boolean isSpecial, UUID uuid) {
            this.type = type;
            this.nbtData = nbt;
            this.remainingTicks = ticks;
            this.isSpecialPearl = isSpecial;
            this.projectileUUID = uuid;
        }
    }
    /**
     * Set while a counterattack runs, so a hurt call arriving during it does not start a second
     * counterattack.
     */
    private boolean isApplyingThorns = false;
    /**
     * Tick of the last accepted hit; the damage handler refuses any hit less than 10 ticks later.
     * The -100 start lets the very first hit through.
     */
    private int lastHurtTime = -100;  // 受伤冷却计时
    // 近战攻击相关变量
    private int meleeAttackDelay = 0;
    private int lastMeleeTime = -100;
    /**
     * Armed by startLaserSkill when dashTriggerCount is below 2. The next damage-handler call
     * consumes it and rejects that hit outright, before the hurt cooldown or any other check.
     */
    private boolean blockNextDamage = false;
    // 特殊珍珠效果跟踪
    private final List<SpecialPearlEffect> specialPearlEffects = new ArrayList<>();
    /**
     * Ticks since dash start. handleSkill2Dash keys its phases to it: charge for 1 to 29, the
     * moving hit window for 30 to 89, landing at 90 and the shockwave at 118. The tick ends the
     * dash at DASH_TICKS.
     */
    private int skill2Timer = 0;
    /**
     * Unit vector giving the dash velocity's direction; dashSpeed scales it.
     */
    private Vec3 dashDirection = Vec3.f_82478_;
    /**
     * Grows by 0.1 per moving tick up to 2.0, so from 0 it reaches about 2.0 after some 20 moving
     * ticks.
     */
    private double dashSpeed = 0.0;
    /**
     * Once this reaches 10 the dash re-aims at the target with a random offset, and the counter
     * restarts.
     */
    private int directionUpdateTimer = 0;
    private static final int DASH_TICKS = 128;
    private static final int SKILL2_COOLDOWN_TICKS = 400;
    private boolean hasTriggeredDashEffect = false; // 跟踪虚弱和黑暗效果是否已触发
    /**
     * Maps each victim's UUID to the dash tick it was last hit, so one entity takes a dash hit at
     * most once every 5 ticks. It is cleared at each dash start.
     */
    private final Map<UUID, Integer> dashHitCooldownMap = new HashMap<>();
    // 技能3相关变量
    private int skill3Timer = 0;
    private static final int SKILL3_COOLDOWN_TICKS = 400; // 20秒冷却
    private static final int SKILL3_DURATION = 70; // 3.5秒持续时间
    /**
     * Position before the teleport. It is used for the departure particles and written to the
     * save.
     */
    private Vec3 skill3StartPos;

    // 特殊珍珠效果类
    private static class SpecialPearlEffect {
        /**
         * Pairs a thrown pearl with a countdown. updateSpecialPearlEffects fires
         * triggerPearlEffect when the countdown reaches zero and then drops the entry.
         */
        public final ThrownEnderpearl pearl;
        public int delayTicks;
        
        public SpecialPearlEffect(ThrownEnderpearl pearl, int delay) {
            this.pearl = pearl;
            this.delayTicks = delay;
        }
    }
    // ========== 延迟生成克隆的内部类 ==========
    private static class DelayedCloneSpawn {
        /**
         * A queued clone spawn with a fixed position and delay. The server tick advances
         * currentTicks until it reaches delayTicks.
         */
        public final Vec3 position;
        public final int delayTicks;
        public int currentTicks = 0;
        
        public DelayedCloneSpawn(Vec3 pos, int delay) {
            this.position = pos;
            this.delayTicks = delay;
        }
    }

    
    
    /**
     * Installs CustomMoveControl in place of the default move control, which keeps the mob still
     * except while dashing or lasering.
     */
    public CustomEntitySecondForm(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.f_21364_ = 100;
        this.m_20242_(false);
        this.f_21342_ = new CustomMoveControl(this);
    }

    /**
     * Attribute base values used when the entity type is registered: the monster defaults extended
     * with seven overrides.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 120.0)
            .m_22268_(Attributes.f_22279_, 0.0)
            .m_22268_(Attributes.f_22281_, 12.0)
            .m_22268_(Attributes.f_22284_, 20.0)
            .m_22268_(Attributes.f_22285_, 8.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22268_(Attributes.f_22277_, 32.0);
    }
    
    /**
     * Filter used by most offensive effects. It excludes creative and spectator players. When this
     * mob itself has neon affinity of at least 1, it also excludes any entity with affinity of at
     * least 1, so affinity-bearing mobs spare each other.
     */
    private boolean isValidTarget(LivingEntity entity) {
        // 排除创造和旁观模式玩家
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }

        // 检测神经亲和：自身与目标都具有亲和属性且值不小于1时，视为非有效目标
        if (this.hasNeonAffinity()) {
            // The attribute instance is tested first, so an entity without the attribute stays a
            // valid target.
            AttributeInstance affinityAttribute = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinityAttribute != null && entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0) {
                return false;
            }
        }

        return true;
    }
    
    // 辅助方法：检查实体是否有神经亲和特性
    private boolean hasNeonAffinity() {
        AttributeInstance affinityAttribute = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return affinityAttribute != null && this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) >= 1.0;
    }

    /**
     * Gives each synced key its starting value: every flag false and every counter 0.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_ACTIVE, false);
        this.f_19804_.m_135372_(SKILL_COOLDOWN, 0);
        this.f_19804_.m_135372_(SPECIAL_COOLDOWN, 0);
        this.f_19804_.m_135372_(SKILL2_COOLDOWN, 0);
        this.f_19804_.m_135372_(IS_DASHING, false);
        this.f_19804_.m_135372_(MELEE_COOLDOWN, 0);
        this.f_19804_.m_135372_(IS_LASERING, false);
        this.f_19804_.m_135372_(LASER_TICKS, 0);
        this.f_19804_.m_135372_(SKILL3_COOLDOWN, 0);
        this.f_19804_.m_135372_(IS_SKILL3, false);
        // 初始化动画状态
        this.f_19804_.m_135372_(ATTACK_ANIM_TICKS, 0);
        this.f_19804_.m_135372_(SKILL1_ANIM_TICKS, 0);
        this.f_19804_.m_135372_(SKILL2_ANIM_TICKS, 0);
        this.f_19804_.m_135372_(SKILL3_ANIM_TICKS, 0);
        this.f_19804_.m_135372_(SKILL4_ANIM_TICKS, 0);
        this.f_19804_.m_135372_(HURT_ANIM_TICKS, 0);
    }

    /**
     * RangedAttackGoal at priority 1 drives m_6504_ on a 20-tick interval within 15 blocks. The
     * target selector first retaliates against attackers, then picks non-creative players that are
     * not clones.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new RangedAttackGoal(this, 1.0, 20, 15.0f));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, 
            entity -> !((Player)entity).m_7500_() && !(entity instanceof CustomEntitySecondFormClone)));
    }

    /**
     * Returns false for weakness and one other effect type; every other effect defers to the
     * parent check.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        if (effect.m_19544_() == MobEffects.f_19613_ || effect.m_19544_() == MobEffects.f_19619_) {
            return false;
        }
        return super.m_7301_(effect);
    }

/**
 * Per-tick driver, run on both sides. Order matters: timers and synced animation counters are
 * decremented before the laser trigger check, so a counter set to 100 is tested at 40 sixty ticks
 * later. Delayed actions (explosion, fangs, melee) fire on the tick their delay reaches exactly
 * zero. Then either the inactive appear phase or the active targeting, regen and skill selection
 * runs. Most world-changing work is server-only, but counters without a side check also advance on
 * the client.
 */
@Override
public void m_8119_() {
    super.m_8119_();

    // On the logical client, once the five action counters add up to zero and no skill flag is
    // set, each counter is written back to zero.
    if (m_9236_().f_46443_) {
        int animTicks = this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) + 
                       this.f_19804_.m_135370_(SKILL1_ANIM_TICKS) +
                       this.f_19804_.m_135370_(SKILL2_ANIM_TICKS) +
                       this.f_19804_.m_135370_(SKILL3_ANIM_TICKS) +
                       this.f_19804_.m_135370_(SKILL4_ANIM_TICKS);
        
        if (animTicks == 0 && !isDashing() && !isLasering() && !isSkill3()) {
            this.f_19804_.m_135381_(ATTACK_ANIM_TICKS, 0);
            this.f_19804_.m_135381_(SKILL1_ANIM_TICKS, 0);
            this.f_19804_.m_135381_(SKILL2_ANIM_TICKS, 0);
            this.f_19804_.m_135381_(SKILL3_ANIM_TICKS, 0);
            this.f_19804_.m_135381_(SKILL4_ANIM_TICKS, 0);
        }
    }

    // startLaserSkill arms this to 100. A ring spawns whenever the remaining count is a multiple
    // of 5, about 20 rings over 5 seconds.
    if (soulFireParticleTicks > 0) {
        soulFireParticleTicks--;
        // 每隔5 tick生成一次，避免过于密集
        if (soulFireParticleTicks % 5 == 0 && !m_9236_().f_46443_) {
            spawnCircleSoulFireParticles();
        }
    }

    // 每 5~8 秒随机播放提示音效（100~160 ticks）
    if (isActive() && !m_9236_().f_46443_) {
        if (ambientSoundTimer <= 0) {
            ambientSoundTimer = 100 + f_19796_.m_188503_(60);
            // 随机播放两种音效之一
            if (f_19796_.m_188499_()) {
                m_5496_(SoundEvents.f_11954_.m_203334_(), 1.2f, 1f);
            } else {
                m_5496_(SoundEvents.f_12431_.m_203334_(), 1.2f, 1f);
            }
        } else {
            ambientSoundTimer--;
        }
    }

    // 检测技能4触发条件
    if (isActive() && this.m_5448_() != null) {
        // Any tick without a target, or while inactive, resets the count, so skill 4 needs 200
        // consecutive targeted ticks.
        noHurtTimer++;
    } else {
        noHurtTimer = 0;
    }
    // 技能4冷却计时
    if (skill4Cooldown > 0) {
        skill4Cooldown--;
    }
    // 处理延迟克隆生成
    if (!delayedClones.isEmpty() && !m_9236_().f_46443_) {
        // Server only: advances each queued clone and spawns it once its own delay has elapsed.
        // Removing through the iterator lets several clones leave the queue on the same tick.
        Iterator<DelayedCloneSpawn> it = delayedClones.iterator();
        while (it.hasNext()) {
            DelayedCloneSpawn delayedClone = it.next();
            delayedClone.currentTicks++;
            if (delayedClone.currentTicks >= delayedClone.delayTicks) {
                spawnClone(delayedClone.position);
                it.remove();
            }
        }
    }
    // 处理昏厥状态
    if (noHealingTicks > 0) {
        noHealingTicks--;
        if (noHealingTicks <= 0) {
            noHealing = false;
        }
    }
    
    if (berserkTicks > 0) {
        berserkTicks--;
        if (berserkTicks <= 0) {
            endBerserkState(true); // 自然结束
        }
    }
    
    // 按回血等级回血
    if (regenerationLevel > 0 && f_19797_ % 10 == 0 && !noHealing && m_21223_() > 0) {
        // Example: at level 2 this heals 1.0 every 10 ticks. The health check keeps a dead mob
        // from healing.
        m_5634_(0.5f * regenerationLevel);
    }
 
    // 处理动画计时器
    if (this.f_19804_.m_135370_(HURT_ANIM_TICKS) > 0) {
        // Action counters count down by one per tick while positive, so they never go negative;
        // handleAnimations reads them to pick clips.
        this.f_19804_.m_135381_(HURT_ANIM_TICKS, this.f_19804_.m_135370_(HURT_ANIM_TICKS) - 1);
    }

    if (this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) > 0) {
        this.f_19804_.m_135381_(ATTACK_ANIM_TICKS, this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) - 1);
    }
    if (this.f_19804_.m_135370_(SKILL1_ANIM_TICKS) > 0) {
        this.f_19804_.m_135381_(SKILL1_ANIM_TICKS, this.f_19804_.m_135370_(SKILL1_ANIM_TICKS) - 1);
    }
    if (this.f_19804_.m_135370_(SKILL2_ANIM_TICKS) > 0) {
        this.f_19804_.m_135381_(SKILL2_ANIM_TICKS, this.f_19804_.m_135370_(SKILL2_ANIM_TICKS) - 1);
    }
    if (this.f_19804_.m_135370_(SKILL3_ANIM_TICKS) > 0) {
        this.f_19804_.m_135381_(SKILL3_ANIM_TICKS, this.f_19804_.m_135370_(SKILL3_ANIM_TICKS) - 1);
    }
    if (this.f_19804_.m_135370_(SKILL4_ANIM_TICKS) > 0) {
        this.f_19804_.m_135381_(SKILL4_ANIM_TICKS, this.f_19804_.m_135370_(SKILL4_ANIM_TICKS) - 1);
    }
    // Repositions the display copies every tick so they stay on the ring as the mob turns.
    if (!storedProjectiles.isEmpty()) {
        updateProjectilePositions();
    }
    if (!m_9236_().f_46443_) {
        particleTimer++;
        if (particleTimer >= 30) {
            particleTimer = 0;
            spawnProjectileParticles();
        }
    }
        
    // 处理射弹发射
        if (!storedProjectiles.isEmpty() && this.m_5448_() != null) {
            // Fires active entries. An entry shoots when its shotDelay is zero, then waits 10
            // ticks, so a normal capture fires at 0, 10 and 20 ticks after activation and a
            // special one fires once. After its last shot the entry is removed along with its
            // display copy. Nothing here runs without a target, so volleys pause while the mob has
            // none.
            for (Iterator<ProjectileData> iterator = storedProjectiles.iterator(); iterator.hasNext(); ) {
                ProjectileData data = iterator.next();
                
                if (data.isFiring) {
                    if (data.shotDelay > 0) {
                        data.shotDelay--;
                    }
                    
                    if (data.shotDelay <= 0 && data.remainingShots > 0) {
                        launchProjectile(data, this.m_5448_());
                        data.remainingShots--;
                        data.shotDelay = 10;
                        
                        if (data.remainingShots <= 0) {
                            if (data.displayEntity != null) {
                                data.displayEntity.m_146870_();
                            }
                            iterator.remove();
                        }
                    }
                }
            }
            
            // 每秒激活一个尚未发射的射弹
            if (f_19797_ % 20 == 0 && !storedProjectiles.isEmpty()) {
                // Activates only the first idle entry in list order at each 20-tick boundary, so
                // three captures start one second apart.
                for (ProjectileData data : storedProjectiles) {
                    if (!data.isFiring) {
                        data.isFiring = true;
                        if (data.isSpecialPearl) {
                            data.remainingShots = 1;
                        } else {
                            data.remainingShots = 3;
                        }
                        data.shotDelay = 0;
                        break; // 每次只激活一个射弹
                    }
                }
            }
        }
        
    // These countdowns run on both sides.
    if (this.projectileAttackCooldown > 0) projectileAttackCooldown--;
    if (this.getSkillCooldown() > 0) setSkillCooldown(getSkillCooldown() - 1);
    if (this.getSpecialCooldown() > 0) setSpecialCooldown(getSpecialCooldown() - 1);
    if (this.getSkill2Cooldown() > 0) setSkill2Cooldown(getSkill2Cooldown() - 1);
    if (this.getMeleeCooldown() > 0) setMeleeCooldown(getMeleeCooldown() - 1);
    if (this.getSkill3Cooldown() > 0) setSkill3Cooldown(getSkill3Cooldown() - 1);
    
    // Only triggerSkill sets this, to 10; reaching zero runs doSkillExplosion.
    if (this.skillTriggerDelay > 0) {
        skillTriggerDelay--;
        if (skillTriggerDelay == 0) {
            doSkillExplosion();
        }
    }
    
    if (this.specialSkillDelay > 0) {
        specialSkillDelay--;
        if (specialSkillDelay == 0) {
            createRandomFangs();
        }
    }
    
    // 处理近战攻击延迟
    if (meleeAttackDelay > 0) {
        // The hit lands 10 ticks after triggerMeleeAttack, so a target that leaves the 2-block box
        // in that time is missed.
        meleeAttackDelay--;
        if (meleeAttackDelay == 0) {
            performMeleeAttack();
        }
    }
    
    // 处理技能2冲刺逻辑
    if (this.isDashing()) {
        // Both dash counters advance before handleSkill2Dash runs, so its first call sees
        // skill2Timer at 1 and the charge phase covers calls 1 to 29.
        skill2Timer++;
        directionUpdateTimer++;
        handleSkill2Dash();
        if (skill2Timer >= DASH_TICKS) {
            endSkill2Dash();
        }
    }
    
    // 处理技能3
    if (this.isSkill3()) {
        skill3Timer++;
        // 在第57 tick触发冲击效果
        if (skill3Timer == 57) {
            triggerDashEffects();
        }
        if (skill3Timer >= SKILL3_DURATION) {
            this.setIsSkill3(false);
        }
    }
    
    // 处理特殊珍珠效果
    if (!specialPearlEffects.isEmpty()) {
        updateSpecialPearlEffects();
    }

    // 更新存储的射弹剩余时间
    updateStoredProjectiles();
    
    // The full laser path sets ATTACK_ANIM_TICKS to 100, so 60 ticks later this check calls
    // startLaserSkill again. The full path has already reset dashTriggerCount to 0, so that second
    // call takes the short branch and arms the one-hit block and soul-fire rings. The short
    // branch's 20 cannot reach 40 again.
    if (this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) > 0 && this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) == 40 && !m_9236_().f_46443_) {
        startLaserSkill();
    }
    
    // 激光效果处理与伤害应用
    if (this.isLasering()) {
        // laserTicks holds the value before this tick's decrement, so a beam set to 210 ends on
        // its 210th tick. The client only counts down; aiming and damage happen on the server.
        int laserTicks = this.getLaserTicks();
        this.setLaserTicks(laserTicks - 1);
        
        // 激光结束时取消阻挡状态
        if (laserTicks <= 1) {
            this.setIsLasering(false);
            this.laserBlocked = false;
        } else if (!m_9236_().f_46443_) {
            // 服务端激光逻辑
            updateLaserPosition();
            if (!this.laserBlocked) {
                laserDamageTicks++;
                if (laserDamageTicks >= 6) { // 每0.3秒应用一次伤害
                    laserDamageTicks = 0;
                    applyLaserDamage();
                }
                // 添加激光粒子效果
                if (laserTicks > 70) {
                    // Beam particles appear only while more than 70 ticks remain, the same lower
                    // bound as the damage window.
                    spawnLaserParticles();
                }
            }
        }
    }
    
    if (!this.isActive()) {
        // Appear phase: horizontal motion is cut to a tenth each tick and vertical motion is kept,
        // so the mob can fall but barely drifts.
        m_20334_(m_20184_().f_82479_ * 0.1, m_20184_().f_82480_, m_20184_().f_82481_ * 0.1);
        
        if (appearTicks < 70) {
            appearTicks++;
            
            if (appearTicks == 10 && !m_9236_().f_46443_) {
                spawnFangs();
                m_5496_(SoundEvents.f_11868_, 1.0f, 1.0f);
            }
            
            if (appearTicks >= 70) {
                // Activation heals to full only if the mob is still alive; from the next tick the
                // active branch below takes over.
                this.setActive(true);
                // 激活后回满血量
                if (this.m_21223_() > 0) {
                    this.m_21153_(this.m_21233_());
                }
            }
        }
    } else {
        // 激活状态逻辑
        if (this.m_5448_() == null) {
            // Initial target search: players within a 16-block expansion of the bounding box who
            // are not in creative, pass the check against this mob, and stand no more than 3
            // blocks below it. The nearest by squared distance wins.
            List<Player> players = m_9236_().m_6443_(Player.class, 
                m_20191_().m_82400_(16), 
                (player) -> !player.m_7500_() && player.m_142582_(this) &&
                            player.m_20186_() >= m_20186_() - 3.0);
            
            Player closestPlayer = null;
            double closestDistance = Double.MAX_VALUE;
            
            for (Player player : players) {
                double distance = this.m_20280_(player);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestPlayer = player;
                }
            }
            
            if (closestPlayer != null) {
                this.m_6710_(closestPlayer);
                m_5496_(SoundEvents.f_12404_, 1.0f, 1.0f);
            }
        }
        
        // Every 300 active ticks, a mob still without a target takes the nearest living entity in
        // range instead, excluding clones and creative players.
        targetUpdateTimer++;
        if (targetUpdateTimer >= 300) {
            targetUpdateTimer = 0;
            
            if (this.m_5448_() == null) {
                List<LivingEntity> entities = m_9236_().m_6443_(
                    LivingEntity.class, 
                    m_20191_().m_82400_(16), 
                    e -> e != this && e.m_6084_() && 
                        !(e instanceof Player && ((Player)e).m_7500_()) &&
                        !(e instanceof CustomEntitySecondFormClone) &&
                        e.m_20186_() >= m_20186_() - 3.0);
                
                LivingEntity newTarget = null;
                double closestDistance = Double.MAX_VALUE;
                
                for (LivingEntity entity : entities) {
                    double distance = this.m_20280_(entity);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        newTarget = entity;
                    }
                }
                
                if (newTarget != null) {
                    this.m_6710_(newTarget);
                    m_5496_(SoundEvents.f_12404_, 1.0f, 1.0f);
                }
            }
        }
        
        // 普通状态下回血
        if (f_19797_ % 40 == 0 && this.m_21223_() < this.m_21233_() && !noHealing && m_21223_() > 0) {
            // Base regen of 1 health every 40 ticks while below max; it stacks with the
            // level-based regen above.
            this.m_5634_(1.0f);
        }
        
        weaknessCloudTimer++;
        if (weaknessCloudTimer >= 200) {
            weaknessCloudTimer = 0;
            LivingEntity target = this.m_5448_();
            if (target != null && this.m_20280_(target) <= 25.0 && f_19796_.m_188501_() < 0.4f) {
                createWeaknessCloud();
            }
        }
        
        // 随机触发技能2
        if (!isLasering() && !isSkill3() && !isDashing() && isActive() && storedProjectiles.isEmpty() && m_5448_() != null && this.m_20280_(m_5448_()) > 100.0) {
            // 检查冲刺计数
            if (dashTriggerCount >= 2 && f_19797_ % 60 == 0 && f_19796_.m_188501_() < 0.1f) {
                // Together these require at least 2 teleports since the last laser, no stored
                // projectiles, and a target farther than 10 blocks (squared 100). On top of that
                // comes a 10% roll on ticks where f_19797_ is a multiple of 60, about one attempt
                // every 3 seconds.
                triggerSkill2();
            }
        }
    
        // Teleport roll: once SKILL3_COOLDOWN is zero, a 20% chance on ticks where f_19797_ is a
        // multiple of 100, so about every 5 seconds.
        if (!isLasering() && !isDashing() && !isSkill3() && isActive() && m_5448_() != null) {
            if (this.getSkill3Cooldown() == 0) {
                // 有几率触发闪现
                if (f_19797_ % 100 == 0 && f_19796_.m_188501_() < 0.2f) {
                    triggerSkill3();
                }
            }
        }
        // 普通近战攻击检测
        if (this.m_5448_() != null && !isDashing() && !isLasering() && !isSkill3() && this.getMeleeCooldown() == 0) {
            double distanceSqr = this.m_20280_(m_5448_());
            // Melee triggers within 3 blocks of the target (squared distance 9), and only when
            // MELEE_COOLDOWN is zero.
            if (distanceSqr <= 9.0) {
                triggerMeleeAttack();
            }
        }
        // ========== 技能4触发检测（与技能3互斥）==========
        if (!isDashing() && !isLasering() && !isSkill3() && m_5448_() != null && 
            skill4Cooldown == 0 && noHurtTimer >= SKILL4_NO_HURT_TICKS) {
            // 检查范围内是否有虚弱效果的实体
            boolean hasWeaknessEntity = false;
            // The box grows the bounding box by 6 blocks; the list collects other entities that
            // already carry weakness.
            AABB checkArea = m_20191_().m_82400_(6.0);
            List<LivingEntity> entitiesInArea = m_9236_().m_6443_(
                LivingEntity.class, checkArea, 
                e -> e != this && e.m_21023_(MobEffects.f_19613_));
            
            // Only an empty list starts skill 4, so any weakened entity nearby holds it back,
            // while noHurtTimer keeps climbing.
            if (entitiesInArea.isEmpty()) {
                triggerSkill4();
            }
        }
    }
}
    
    /**
     * Places 12 particles evenly on a 2.5-block ring at body height plus 1, 30 degrees apart
     * (2π/12). Each is jittered by up to ±0.15 per axis. ServerLevel is needed to send them to
     * clients.
     */
    private void spawnCircleSoulFireParticles() {
    if (m_9236_() instanceof ServerLevel serverLevel) {
        double centerX = this.m_20185_();
        double centerY = this.m_20186_() + 1.0;
        double centerZ = this.m_20189_();
        double radius = 2.5; // 圆的半径
        int points = 12;     // 圆周上的粒子点数
        
        // 生成圆周上的粒子
        for (int i = 0; i < points; i++) {
            double angle = (2 * Math.PI / points) * i;
            double x = centerX + Math.sin(angle) * radius;
            double z = centerZ + Math.cos(angle) * radius;
            
            // 添加微小的随机偏移
            double offsetX = (f_19796_.m_188500_() - 0.5) * 0.3;
            double offsetY = (f_19796_.m_188500_() - 0.5) * 0.3;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 0.3;
            
            serverLevel.m_8767_(ParticleTypes.f_123745_, 
                x + offsetX, centerY + offsetY, z + offsetZ, 
                1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
    
    // 在目标身边生成魂火粒子
private void spawnSoulParticlesAroundTarget(LivingEntity target) {
    // 15 particles in a 3 by 2 by 3 box starting at the target's feet.
    if (m_9236_() instanceof ServerLevel serverLevel) {
        for (int i = 0; i < 15; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 3.0;
            double offsetY = f_19796_.m_188500_() * 2.0;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 3.0;
            
            serverLevel.m_8767_(ParticleTypes.f_123746_, 
                target.m_20185_() + offsetX, 
                target.m_20186_() + offsetY, 
                target.m_20189_() + offsetZ, 
                1, 
                0.0, 0.0, 0.0,
                0.0);
        }
    }
}

    // ========== 触发技能4（召唤克隆）==========
private void triggerSkill4() {
    // Queues up to 10 clones in two passes, each with a 20 to 59 tick delay instead of spawning
    // them at once. Pass one tries 30 random points 4 to 7 blocks from this mob. Pass two, run
    // only when valid targets are within 16 blocks, tries 20 points 0 to 3 blocks from randomly
    // chosen targets. A candidate is rejected if its ground height is more than 2 above this mob,
    // the block under it is air, or it lies within 4 blocks of a known clone spot; it must also
    // pass isPositionValidForClone.
    if (!m_9236_().f_46443_) {
        skill4Cooldown = SKILL4_COOLDOWN_TICKS;
        noHurtTimer = 0; // 重置无受击计时器
        f_19804_.m_135381_(SKILL4_ANIM_TICKS, 20);
        m_5496_(SoundEvents.f_11868_, 1.0f, 0.8f);
        
        // 1. 先收集当前场上所有分身的位置，避免位置重叠
        List<CustomEntitySecondFormClone> existingClones = m_9236_().m_45976_(
            CustomEntitySecondFormClone.class, 
            m_20191_().m_82400_(32.0));
        // Block positions of live clones within a 32-block expansion. Every accepted spot is added
        // as well, so later candidates keep the 4-block spacing from newly queued ones.
        Set<BlockPos> clonePositions = new HashSet<>();
        for (CustomEntitySecondFormClone clone : existingClones) {
            clonePositions.add(clone.m_20183_());
        }
        
        int clonesSpawned = 0;
        int attempts = 0;
        
        // 2. 优先在BOSS自身周围 4-7 格随机生成5个分身
        while (clonesSpawned < 5 && attempts < 30) {
            attempts++;
            
            // 随机角度 (0 到 360 度) 和距离 (4 到 7 格)
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double distance = 4.0 + f_19796_.m_188500_() * 3.0; 
            double x = m_20185_() + Math.sin(angle) * distance;
            double z = m_20189_() + Math.cos(angle) * distance;
            
            // 获取地面以上的有效 Y 坐标（防止悬空）
            int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
            
            // 地面高度不能比 BOSS 高出 2 格以上
            if (y > m_20186_() + 2.0) continue;
            
            BlockPos spawnPos = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
            
            // 检查脚下是否真实存在可站立的地面
            BlockState belowState = m_9236_().m_8055_(spawnPos.m_7495_());
            if (belowState.m_60795_()) continue;
            
            // 检查是否与已生成的分身或现存分身过近（防止卡在一堆）
            boolean tooClose = false;
            for (BlockPos existingPos : clonePositions) {
                // Squared distance under 16 means closer than 4 blocks.
                if (spawnPos.m_123331_(existingPos) < 16.0) { // 至少保持4格间距
                    tooClose = true; break;
                }
            }
            if (tooClose) continue;
            
            // 通过判定后，加入队列延迟生成
            if (isPositionValidForClone(new Vec3(x, y, z))) {
                // 20 plus 0 to 39 gives 20 to 59 ticks, from 1 to just under 3 seconds.
                int delay = 20 + f_19796_.m_188503_(40); // 延迟 1到 3 秒生成
                delayedClones.add(new DelayedCloneSpawn(new Vec3(x, y, z), delay));
                clonePositions.add(spawnPos);
                clonesSpawned++;
            }
        }
        
        // 3. 另外最多 5 个分身在附近目标周围生成
        AABB area = m_20191_().m_82400_(16.0);
        List<LivingEntity> nearbyEntities = m_9236_().m_6443_(LivingEntity.class, area, 
            e -> e != this && e.m_6084_() && isValidTarget(e));
        
        if (!nearbyEntities.isEmpty()) {
            // 重置计数，使目标周围也能生成 5 个
            clonesSpawned = 0;
            attempts = 0;
            
            while (clonesSpawned < 5 && attempts < 20) {
                attempts++;
                // Targets are drawn with replacement, so one entity can receive several clones.
                LivingEntity target = nearbyEntities.get(f_19796_.m_188503_(nearbyEntities.size()));
                
                // 在目标周围 0-3 格生成
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                double distance = f_19796_.m_188500_() * 3.0;
                double x = target.m_20185_() + Math.sin(angle) * distance;
                double z = target.m_20189_() + Math.cos(angle) * distance;
                
                // 获取地面高度，严禁空中生成
                int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
                // The height limit is measured against this mob, not the chosen target, so a
                // target standing more than 2 blocks higher gets no clones here.
                if (y > m_20186_() + 2.0) continue;
                
                BlockPos spawnPos = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
                
                // 检查脚下真实存在方块
                BlockState belowState = m_9236_().m_8055_(spawnPos.m_7495_());
                if (belowState.m_60795_()) continue;
                
                boolean tooClose = false;
                for (BlockPos existingPos : clonePositions) {
                    if (spawnPos.m_123331_(existingPos) < 16.0) {
                        tooClose = true; break;
                    }
                }
                if (tooClose) continue;
                
                // isPositionValidForClone also demands 4 blocks from this mob, so a target
                // standing close to it may get fewer clones.
                if (isPositionValidForClone(new Vec3(x, y, z))) {
                    int delay = 20 + f_19796_.m_188503_(40);
                    delayedClones.add(new DelayedCloneSpawn(new Vec3(x, y, z), delay));
                    clonePositions.add(spawnPos);
                    clonesSpawned++;
                }
            }
        }
    }
}

    
    /**
     * Creates the clone at the queued position, links this mob as its owner, sets its health to 50
     * and gives body and head the same random facing. It then adds the clone to the level and
     * plays a sound and 20 particles. Only the server tick's queue calls it.
     */
    private void spawnClone(Vec3 position) {
        CustomEntitySecondFormClone clone = new CustomEntitySecondFormClone(
            (EntityType<? extends CustomEntitySecondFormClone>) EntityRegister.CUSTOM_ENTITY_SECOND_FORM_CLONE.get(), 
            m_9236_()
        );
        clone.m_146884_(position);
        clone.setOwner(this);
        clone.m_21153_(50.0f); // 分身血量
        clone.m_20331_(false);
        clone.m_20242_(false);
        clone.m_146922_(f_19796_.m_188501_() * 360.0f);
        clone.m_5618_(clone.m_146908_());
        clone.m_5616_(clone.m_146908_());
        
        m_9236_().m_7967_(clone);
        m_5496_(SoundEvents.f_12052_, 1.0f, 1.0f);
        
        // 生成粒子效果
        if (m_9236_() instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 20; i++) {
                double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetY = f_19796_.m_188500_() * 2.0;
                double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;
                
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                    position.f_82479_ + offsetX, position.f_82480_ + offsetY, position.f_82481_ + offsetZ,
                    1, 0, 0, 0, 0);
            }
        }
    }
 
    // ========== 昏厥状态相关方法 ==========
private void endBerserkState(boolean naturalEnd) {
    // Does anything only while berserk, so repeated calls do nothing. It removes the two effect
    // types, raises regenerationLevel by one up to 3, clears the timer and plays a cue. Callers
    // are the tick at timeout, performMeleeAttack, every dash tick and m_6504_.
    if (isBerserk) {
        // 移除昏厥期间的状态效果
        this.m_21195_(MobEffects.f_19606_);
        this.m_21195_(MobEffects.f_19619_);
        // 提升1级回血（最多3级）
        if (regenerationLevel < 3) {
            regenerationLevel++;
        }
        berserkTicks = 0;
        isBerserk = false;
        
        // 播放提示音
        m_5496_(SoundEvents.f_12461_, 1.2f, 1.5f);
    }
}

/**
 * Entered only from the full laser start: 900 ticks of berserk, 1200 ticks without healing, and a
 * 900-tick effect at amplifier 2. noHealing outlasts berserk by 300 ticks, so the regen level
 * earned when berserk ends cannot heal until then.
 */
private void triggerBerserkState() {
    isBerserk = true;
    berserkTicks = 900; // 45秒 = 900 ticks
    noHealing = true;
    noHealingTicks = 1200; // 60秒无法回血
    
    // 添加状态效果
    this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 900, 2));
    
    // 播放昏厥音效
    m_5496_(SoundEvents.f_215775_, 1.0f, 1.2f);
}

/**
 * Doubles damage only while berserk: the 8-point melee becomes 16, a laser pulse goes from 5 to
 * 10, and a dash hit from 3 to 6.
 */
private float applyBerserkDamage(float damage) {
    if (isBerserk) {
        return damage * 2.0f; // 昏厥状态下伤害翻倍
    }
    return damage;
}

/**
 * While berserk, adds 200 ticks of weakness and a 20-particle burst at mid-height to valid
 * targets; otherwise it does nothing.
 */
private void applyBerserkWeakness(LivingEntity target) {
    if (!isValidTarget(target)) return;
    if (isBerserk) {
        // 昏厥状态下所有攻击都会造成虚弱效果
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0));
        
        // 添加虚弱粒子效果
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20186_() + target.m_20206_()/2,
                target.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        }
    }
}

    // ========== 技能3相关方法 ==========
    private void triggerSkill3() {
    // Moves straight onto the target's exact position and starts the 400-tick cooldown and the
    // 70-tick skill window. Each use without neon affinity adds one to dashTriggerCount, so two
    // teleports unlock both the dash and the full laser.
    if (isDashing() || isLasering()) return;
    
    LivingEntity target = this.m_5448_();
    if (target == null) return;
    
    if (!m_9236_().f_46443_) {
        // 设置技能冷却和状态
        setSkill3Cooldown(SKILL3_COOLDOWN_TICKS);
        setIsSkill3(true);
        skill3Timer = 0;
        
        // 播放动画（3.5秒）
        f_19804_.m_135381_(SKILL3_ANIM_TICKS, SKILL3_DURATION);
        
        // 记录起始位置
        skill3StartPos = this.m_20182_();
        
        // 播放音效
        m_5496_(SoundEvents.f_11689_.m_203334_(), 1.2f, 0.8f);
        
        // 传送到目标所在位置
        this.m_6021_(
            target.m_20185_(),      // x坐标
            target.m_20186_(),  // y坐标
            target.m_20189_()       // z坐标
        );
        
        // 在冲刺开始时生成魂火粒子
        spawnSoulFireParticles(skill3StartPos);
        
        // 在新位置也生成魂火粒子
        spawnSoulFireParticles(this.m_20182_());

        // 冲刺计数
        if (!hasNeonAffinity()) {
            dashTriggerCount++;
        }
    }
}
// 在指定位置生成魂火粒子
private void spawnSoulFireParticles(Vec3 pos) {
    // Emits 30 particles from one point with count 0, so each uses its vector as motion. That
    // gives a random horizontal direction at speed 0.5 to 1.0 and a vertical part of ±0.25.
    if (m_9236_() instanceof ServerLevel serverLevel) {
        for (int i = 0; i < 30; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double speed = 0.5 + f_19796_.m_188500_() * 0.5;
            
            double vx = Math.sin(angle) * speed;
            double vz = Math.cos(angle) * speed;
            double vy = (f_19796_.m_188500_() - 0.5) * 0.5;
            
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                0,
                vx, vy, vz,
                1.0);
        }
    }
}

    // ========== 近战攻击相关方法 ==========
private void triggerMeleeAttack() {
    // Starts the melee with a 400-tick cooldown, a 20-tick skill1 clip and a 10-tick wind-up. The
    // hit itself is performMeleeAttack, run when meleeAttackDelay reaches zero.
    if (isDashing() || isLasering() || isSkill3()) return;
    
    if (!m_9236_().f_46443_) {
        this.setMeleeCooldown(400);
        f_19804_.m_135381_(SKILL1_ANIM_TICKS, 20); // 使用技能1动画
        m_5496_(SoundEvents.f_11868_, 1.0f, 0.8f);
        // 10 tick后执行攻击
        meleeAttackDelay = 10;
    }
}
// 执行近战攻击（10 tick后）
private void performMeleeAttack() {
    // The hit box is a 4-block cube centered 1 block ahead at eye height; only the look vector's
    // horizontal parts move it forward. Each valid entity takes 8 damage (16 while berserk), 20
    // ticks of weakness, berserk weakness, and a push of 0.8 away plus 0.2 up. Berserk ends
    // afterwards.
    if (m_9236_().f_46443_) return;
    
    // 计算攻击范围（前方1格，眼睛高度）
    Vec3 lookVec = m_20154_();
    double centerX = m_20185_() + lookVec.f_82479_ * 1.0;
    double centerY = m_20186_() + m_20192_();
    double centerZ = m_20189_() + lookVec.f_82481_ * 1.0;
    Vec3 attackCenter = new Vec3(centerX, centerY, centerZ);
    
    // 创建攻击范围盒
    double radius = 2.0;
    AABB attackArea = new AABB(
        centerX - radius, centerY - radius, centerZ - radius,
        centerX + radius, centerY + radius, centerZ + radius
    );
    
    // 查找攻击范围内的实体
    List<LivingEntity> entities = m_9236_().m_6443_(
        LivingEntity.class, 
        attackArea, 
        e -> e != this && e.m_6084_()
    );

    // 对每个实体造成伤害
for (LivingEntity entity : entities) {
    if (!isValidTarget(entity)) continue;
    
    // 造成伤害
    float damage = applyBerserkDamage(8.0f);
    entity.m_6469_(m_269291_().m_269333_(this), damage);
    
    // 施加短时间虚弱效果
    if (isValidTarget(entity)) {
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20, 0));
    }

    // 昏厥状态下的额外效果
    applyBerserkWeakness(entity);
    
    // 击退效果
    Vec3 knockback = entity.m_20182_().m_82546_(m_20182_()).m_82541_()
        .m_82490_(0.8).m_82520_(0, 0.2, 0);
    // The velocity is replaced, not added to, and the flag below marks it as changed.
    entity.m_20256_(knockback);
    entity.f_19864_ = true;
}
    
    // 生成攻击粒子效果
    if (m_9236_() instanceof ServerLevel serverLevel) {
        // Pure red dust of size 1 scattered through a 4-block cube around the hit center.
        Vector3f redColor = new Vector3f(1.0f, 0.0f, 0.0f);
        DustParticleOptions redDust = new DustParticleOptions(redColor, 1.0f);
        
        // 生成大量粒子，创造爆炸扩散效果
        for (int i = 0; i < 30; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 4.0;
            double offsetY = (f_19796_.m_188500_() - 0.5) * 4.0;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 4.0;
            
            serverLevel.m_8767_(redDust,
                centerX + offsetX, centerY + offsetY, centerZ + offsetZ,
                1,
                0.0, 0.0, 0.0,
                0.0);
        }
    }
    
    // 播放攻击音效
    m_5496_(SoundEvents.f_215777_, 1.0f, 1.0f);
    
    // 攻击后结束昏厥状态
    if (isBerserk) {
        endBerserkState(false);
    }
}

    /**
     * Two branches keyed on dashTriggerCount. Below 2 it only arms blockNextDamage, 100 ticks of
     * soul-fire rings and a 20-tick attack clip. At 2 or more, with a target, it fixes the beam
     * start, aims 1 block above the target's feet and runs LASER_TOTAL_DURATION. On the server it
     * also resets the count, sets all five synced cooldowns to 400, halves current health and
     * enters berserk. Example: at 80 health the laser leaves 40.
     */
    private void startLaserSkill() {
        if (dashTriggerCount < 2) {
        blockNextDamage = true;
        soulFireParticleTicks = 100; // 5秒魂火
        // 播放动画
            this.f_19804_.m_135381_(ATTACK_ANIM_TICKS, 20);
            m_5496_(SoundEvents.f_12346_, 1.0f, 1.0f);
            if (!this.m_9236_().f_46443_) {
                // 在自身周围生成魂火粒子（俯视圆形）
                spawnCircleSoulFireParticles();
            }
            return;
        }
        LivingEntity target = m_5448_();
        if (target == null) return;
        
        Vec3 lookVec = m_20154_();
        laserStartPos = new Vec3(
            m_20185_() + lookVec.f_82479_ * 1.5,
            m_20186_() + 2.0,
            m_20189_() + lookVec.f_82481_ * 1.5
        );
        
        laserTargetPos = target.m_20182_().m_82520_(0, 1.0, 0);
        this.setIsLasering(true);
        this.setLaserTicks(LASER_TOTAL_DURATION);
        this.laserDamageTicks = 0;
        this.laserBlocked = false;  // 重置阻挡状态
        
        f_19804_.m_135381_(ATTACK_ANIM_TICKS, 100);
        m_5496_(SoundEvents.f_11736_, 1.0f, 0.5f);
        if (!this.m_9236_().f_46443_) {
            dashTriggerCount = 0;
            // 所有技能进入400tick的CD
            setSkillCooldown(400);
            setSpecialCooldown(400);
            setSkill2Cooldown(400);
            setMeleeCooldown(400);
            setSkill3Cooldown(400);
            // 当前生命值减半
            this.m_21153_(this.m_21223_() * 0.5f);
            // 触发昏厥状态
            triggerBerserkState();
        }
    }
    
    /**
     * Only the far end tracks the target; each horizontal offset is (r − 0.5) × 1.5, within ±0.75
     * blocks. With no target the previous end point stays.
     */
    private void updateLaserPosition() {
        LivingEntity target = m_5448_();
        if (target != null) {
            double randomOffsetX = (f_19796_.m_188500_() - 0.5) * 1.5;
            double randomOffsetZ = (f_19796_.m_188500_() - 0.5) * 1.5;
            
            laserTargetPos = target.m_20182_().m_82520_(
                randomOffsetX, 
                1.0, 
                randomOffsetZ
            );
        }
    }
    
    /**
     * Draws 2 particles around the body, 30 dust particles at random points along the segment from
     * start to end, and 10 at the end point. The dust is dark while more than 38 ticks remain and
     * red after that.
     */
    private void spawnLaserParticles() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // 充能阶段使用黑色激光粒子
            int laserTicks = this.getLaserTicks();
            boolean isPreparationPhase = laserTicks > 38;
            
            // 1. 生成身体周围的粒子（充能效果）
            for (int i = 0; i < 2; i++) {
                double offsetX = (f_19796_.m_188500_() - 0.5) * 3.0;
                double offsetY = f_19796_.m_188500_() * 3.0;
                double offsetZ = (f_19796_.m_188500_() - 0.5) * 3.0;
                
                serverLevel.m_8767_(ParticleTypes.f_123756_,
                    m_20185_() + offsetX, m_20186_() + offsetY, m_20189_() + offsetZ,
                    1,
                    0, 0, 0,
                    0.1);
            }
            
            // 2. 生成从自身到目标位置的直线粒子（激光射线）
            Vec3 direction = laserTargetPos.m_82546_(laserStartPos).m_82541_();
            double distance = laserStartPos.m_82554_(laserTargetPos);
            
            // 根据充能阶段改变粒子颜色
            ParticleOptions laserParticle;
            if (isPreparationPhase) {
                // 充能阶段：黑色粒子
                laserParticle = new DustParticleOptions(new Vector3f(0.1f, 0.1f, 0.1f), 1.0f);
            } else {
                // 正常阶段：红色粒子
                laserParticle = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
            }
            
            // 沿线生成粒子
            for (int i = 0; i < 30; i++) {
                double progress = f_19796_.m_188500_() * distance;
                Vec3 point = laserStartPos.m_82549_(direction.m_82490_(progress));
                
                serverLevel.m_8767_(laserParticle,
                    point.f_82479_, point.f_82480_, point.f_82481_,
                    1,
                    0, 0, 0,
                    0.2);
            }
            
            // 3. 目标位置粒子效果
            serverLevel.m_8767_(ParticleTypes.f_175830_,
                laserTargetPos.f_82479_, laserTargetPos.f_82480_, laserTargetPos.f_82481_,
                10,
                0.5, 0.5, 0.5,
                0.5);
        }
    }
    
    /**
     * Collects entities in the segment's bounding box grown by 1, then projects each entity's
     * mid-height point onto the segment. t is the fraction along it, and only 0 ≤ t ≤ 1 with a
     * squared distance to the nearest point of at most 1 counts. Example: on a beam 10 long, an
     * entity 4 along and 0.8 off gives t 0.4 and 0.64 squared, a hit; 1.2 off gives 1.44, a miss.
     */
    private void applyLaserDamage() {
        if (this.m_9236_().f_46443_) return;
        
        // 只在激光伤害阶段应用伤害
        if (getLaserTicks() <= 208 && getLaserTicks() > 70) {
            Vec3 direction = laserTargetPos.m_82546_(laserStartPos).m_82541_();
            double distance = laserStartPos.m_82554_(laserTargetPos);
            
            // 激光所在的包围盒
            AABB laserBox = new AABB(
                Math.min(laserStartPos.f_82479_, laserTargetPos.f_82479_),
                Math.min(laserStartPos.f_82480_, laserTargetPos.f_82480_),
                Math.min(laserStartPos.f_82481_, laserTargetPos.f_82481_),
                Math.max(laserStartPos.f_82479_, laserTargetPos.f_82479_),
                Math.max(laserStartPos.f_82480_, laserTargetPos.f_82480_),
                Math.max(laserStartPos.f_82481_, laserTargetPos.f_82481_)
            ).m_82400_(1.0);
            
            List<LivingEntity> entities = m_9236_().m_6443_(
                LivingEntity.class, 
                laserBox, 
                e -> e != this && e.m_6084_()
            );
            
            for (LivingEntity entity : entities) {
                Vec3 entityPos = entity.m_20182_().m_82520_(0, entity.m_20206_()/2, 0);
                double t = direction.m_82526_(entityPos.m_82546_(laserStartPos)) / distance;
                
                if (t >= 0 && t <= 1) {
                    Vec3 closestPoint = laserStartPos.m_82549_(direction.m_82490_(t * distance));
                    
                    if (entityPos.m_82557_(closestPoint) <= 1.0) {
                        if (entity instanceof Player player) {
                            // 排除创造和旁观模式玩家
                            if (player.m_7500_() || player.m_5833_()) continue;
                            
                            // A player whose use item is a shield and who passes the blocking
                            // check stops the pulse. laserBlocked is set for the rest of the beam,
                            // and the shield loses a sixth of its stack's maximum damage value, by
                            // integer division, so 300 gives 50. The player gets two 40-tick
                            // effects, and the early return spares every entity after this one in
                            // the list from this pulse.
                            if (player.m_21254_() && player.m_21211_().m_41720_() instanceof ShieldItem) {
                                this.laserBlocked = true;
                                
                                ItemStack shield = player.m_21211_();
                                int damageToShield = shield.m_41776_() / 6;
                                shield.m_41622_(damageToShield, player, p -> p.m_21190_(p.m_7655_()));
                                
                                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
                                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                                
                                player.m_9236_().m_6263_(null, player.m_20185_(), 
                                    player.m_20186_(), player.m_20189_(), 
                                    SoundEvents.f_12346_, player.m_5720_(), 1.0f, 1.0f);
                                return;
                            }
                        }
                        
                        // 造成伤害
                        float damage = applyBerserkDamage(5.0f);
                        // Base pulse damage of 5, doubled while berserk.
                        entity.m_6469_(m_269291_().m_269425_(), damage);
                        
                        // 昏厥状态下的额外虚弱效果
                        if (isValidTarget(entity)) {
                            applyBerserkWeakness(entity);
                        }

                        // 缩短目标的虚弱时间
                        if (!isValidTarget(entity)) continue;
                        // Weakness is then cut by 1200 ticks: 1500 becomes 300 at the same
                        // amplifier, and 1200 or less is removed entirely.
                        if (entity.m_21023_(MobEffects.f_19613_)) {
                            damage += 1.0f;
                            // 获取虚弱效果并减少1分钟（1200 ticks）
                            MobEffectInstance weaknessEffect = entity.m_21124_(MobEffects.f_19613_);
                            if (weaknessEffect != null) {
                                int newDuration = weaknessEffect.m_19557_() - 1200;
                                if (newDuration > 0) {
                                    // 减少虚弱时间
                                    entity.m_7292_(new MobEffectInstance(
                                        MobEffects.f_19613_, 
                                        newDuration,
                                        weaknessEffect.m_19564_(),
                                        false, false
                                    ));
                                } else {
                                    // 如果减少后时间小于等于0，移除虚弱效果
                                    entity.m_21195_(MobEffects.f_19613_);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Puts 8 particles just above each live display copy, using one particle type for special
     * entries and another for captured ones.
     */
    private void spawnProjectileParticles() {
        if (storedProjectiles.isEmpty()) {
            return;
        }
        
        for (ProjectileData data : storedProjectiles) {
            if (data.displayEntity != null && !data.displayEntity.m_213877_()) {
                Vec3 pos = data.displayEntity.m_20182_();
                
                // 根据射弹类型选择粒子
                ParticleOptions particle;
                if (data.isSpecialPearl) {
                    particle = ParticleTypes.f_123760_; // 特殊珍珠效果
                } else {
                    particle = ParticleTypes.f_123810_; // 普通射弹效果
                }
                
                // 生成粒子
                for (int i = 0; i < 8; i++) {
                    double offsetX = (f_19796_.m_188500_() - 0.5) * 0.5;
                    double offsetY = (f_19796_.m_188500_() - 0.5) * 0.5;
                    double offsetZ = (f_19796_.m_188500_() - 0.5) * 0.5;
                    
                    if (m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(particle,
                            pos.f_82479_ + offsetX, pos.f_82480_ + 0.5 + offsetY, pos.f_82481_ + offsetZ,
                            1,
                            0, 0, 0,
                            0.0);
                    }
                }
            }
        }
    }
    
    /**
     * For each valid entity within 8 blocks, places 1 or 2 fangs 1.5 to 3 blocks around it. Each
     * fang is raised to the heightmap top but never above the entity's block Y plus 2. Every fang
     * also calls applyWeaknessToTarget, so two fangs extend the weakness twice.
     */
    private void spawnFangs() {
        if (m_9236_().f_46443_) return;
    
    List<LivingEntity> entities = m_9236_().m_6443_(
        LivingEntity.class, 
        m_20191_().m_82400_(8), 
        e -> e != this && isValidTarget(e)
    );
        
        for (LivingEntity entity : entities) {
            int count = f_19796_.m_188503_(2) + 1;
            
            for (int i = 0; i < count; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                double distance = 1.5 + f_19796_.m_188500_() * 1.5;
                double x = entity.m_20185_() + Math.sin(angle) * distance;
                double z = entity.m_20189_() + Math.cos(angle) * distance;
                
                int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(x), (int)Math.floor(z));
                y = Math.min(y, entity.m_146904_() + 2);
                
                EvokerFangs fangs = new EvokerFangs(m_9236_(), x, y, z, m_146908_(), 0, entity);
                m_9236_().m_7967_(fangs);
                
                applyWeaknessToTarget(entity);
            }
        }
    }
    
    
    /**
     * Extends the weakness rather than replacing it: none present gives 140 ticks, and existing
     * weakness of d ticks gives d + 200 at amplifier 0. Example: 100 ticks left becomes 300, and a
     * second call makes 500.
     */
    private void applyWeaknessToTarget(LivingEntity target) {
        if (!isValidTarget(target)) return;
        MobEffectInstance existingEffect = target.m_21124_(MobEffects.f_19613_);
        int duration = 140;
        
        if (existingEffect != null) {
            duration = existingEffect.m_19557_() + 200;
        }
        
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 0, false, false));
    }
    
    /**
     * Applies weakness and darkness for durationSeconds × 20 ticks each, so 3 seconds gives 60
     * ticks.
     */
    private void applyWeaknessAndDarkness(LivingEntity target, int durationSeconds) {
        if (!isValidTarget(target)) return;
        int ticks = durationSeconds * 20;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 0, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, ticks, 0, false, false));
    }
    
    /**
     * Arms the explosion with a 20-tick skill1 clip and a 10-tick delay, after which the tick
     * calls doSkillExplosion.
     */
    private void triggerSkill() {
        if (!m_9236_().f_46443_) {
            // 播放技能1动画
            f_19804_.m_135381_(SKILL1_ANIM_TICKS, 20);
            m_5496_(SoundEvents.f_11868_, 1.0f, 0.8f);
            skillTriggerDelay = 10;
        }
    }
    
    /**
     * Starts the 128-tick dash on the server. It resets speed, both dash timers and the per-victim
     * hit records, points dashDirection at the target, and sets the two flags that tick 90 and
     * endSkill2Dash clear. Neon affinity, an active laser or teleport, or a missing target stops
     * it.
     */
    private void triggerSkill2() {
        // 自身具有神经亲和时不触发冲刺
        if (this.hasNeonAffinity()) {
            return;
        }
        if (isLasering() || isSkill3()) return;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        
        if (!this.m_9236_().f_46443_) {
            this.setDashing(true);
            this.setSkill2Cooldown(400);
            skill2Timer = 0;
            dashSpeed = 0.0;
            f_19804_.m_135381_(SKILL2_ANIM_TICKS, DASH_TICKS);
            directionUpdateTimer = 0;
            hasTriggeredDashEffect = false;
            dashHitCooldownMap.clear();
            
            if (m_5448_() != null) {
                dashDirection = m_5448_().m_20182_().m_82546_(m_20182_()).m_82541_();
            } else {
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                dashDirection = new Vec3(Math.sin(angle), 0, Math.cos(angle));
            }
            
            if (dashDirection == null) {
                dashDirection = Vec3.f_82478_;
            }
            
            this.m_20242_(true);
            this.f_19794_ = true;
            
            m_5496_(SoundEvents.f_11867_, 1.0f, 0.8f);
            
            if (m_9236_() instanceof ServerLevel serverLevel) {
                for (int i = 0; i < 30; i++) {
                    double offsetX = (f_19796_.m_188500_() - 0.5) * 3.0;
                    double offsetY = f_19796_.m_188500_() * 2.0;
                    double offsetZ = (f_19796_.m_188500_() - 0.5) * 3.0;
                    
                    serverLevel.m_8767_(ParticleTypes.f_123762_,
                        m_20185_() + offsetX, m_20186_() + offsetY, m_20189_() + offsetZ,
                        1, 0, 0, 0, 0.05);
                }
            }
        }
    }
    
    /**
     * Accepts a point only if it is at least 4 blocks from this mob and from every clone in the
     * 32-block box, with a non-air block under it. All distances compare squared values against
     * 16.
     */
    private boolean isPositionValidForClone(Vec3 position) {
        if (position.m_82557_(m_20182_()) < 16.0) { // 至少4格远
            return false;
        }
        
        List<CustomEntitySecondFormClone> existingClones = m_9236_().m_45976_(
            CustomEntitySecondFormClone.class, 
            m_20191_().m_82400_(32.0));
        
        for (CustomEntitySecondFormClone clone : existingClones) {
            if (position.m_82557_(clone.m_20182_()) < 16.0) { // 至少4格间距
                return false;
            }
        }
        
        BlockPos pos = new BlockPos((int)Math.floor(position.f_82479_), (int)position.f_82480_, (int)Math.floor(position.f_82481_));
        BlockState belowState = m_9236_().m_8055_(pos.m_7495_());
        return !belowState.m_60795_();
    }
    
    // 验证站立位置是否安全（供传送使用）
private boolean isPositionOpenAndSafe(BlockPos pos) {
    // 脚下不能是空气（防止传送到空中掉落）
    if (m_9236_().m_8055_(pos.m_7495_()).m_60795_()) {
        return false;
    }
    
    // 上方连续3格不能有会遮挡的实心方块（树叶除外）
    for (int y = 1; y <= 3; y++) {
        // Leaves never count as blocking, so a spot under a canopy passes. Any other non-air block
        // within 3 above that the state reports as occluding fails it.
        BlockPos checkPos = pos.m_6630_(y);
        BlockState state = m_9236_().m_8055_(checkPos);
        if (!(state.m_60734_() instanceof LeavesBlock)) {
            if (!state.m_60795_() && state.m_60815_()) {
                return false;
            }
        }
    }
    
    return true;
}

// 在源方块附近搜索一个合法的传送点（纵向搜索 + 横向逐圈扩展）
private BlockPos findOpenPositionNearby(BlockPos center) {
    // Search order starts with the same column, alternating up then down for offsets 0 to 15. Then
    // come square rings of radius 1 to 15, visiting only perimeter cells where |dx| or |dz| equals
    // r, each scanned from 15 below to 15 above. The first position passing isPositionOpenAndSafe
    // wins, and null means none was found. In the worst case the rings cover 960 columns of 31
    // heights each.
    int verticalRange = 15; // 纵向搜索高度
    int horizontalRange = 15; // 横向搜索半径
 
// 第一步：纵向搜索（上方 → 下方）
    for (int dy = 0; dy <= verticalRange; dy++) {
        BlockPos upPos = center.m_6630_(dy);
        if (isPositionOpenAndSafe(upPos)) return upPos;
        
        if (dy > 0) {
            BlockPos downPos = center.m_6625_(dy);
            if (isPositionOpenAndSafe(downPos)) return downPos;
        } 
    }
 
// 第二步：横向逐圈搜索
    for (int r = 1; r <= horizontalRange; r++) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (Math.abs(dx) == r || Math.abs(dz) == r) {
                    BlockPos candidate = center.m_7918_(dx, 0, dz);
                    for (int dy = -verticalRange; dy <= verticalRange; dy++) {
                        BlockPos withY = candidate.m_7918_(0, dy, 0);
                        if (isPositionOpenAndSafe(withY)) return withY;
                    }
                }
            }
        }
    }
 return null;
}

/**
 * Runs once per dash tick, after the timers advance. Ticks 1 to 29 hold still. Ticks 30 to 89 move
 * along dashDirection while accelerating, and hit valid entities in the box grown by 0.5 for 3
 * damage (6 berserk), each at most every 5 ticks. Tick 90 lands: it clears the flags, keeps only
 * vertical velocity, and teleports to findOpenPositionNearby if the spot fails
 * isPositionOpenAndSafe. Tick 118 runs the shockwave once.
 */
private void handleSkill2Dash() {
    if (dashDirection == null) {
        if (m_5448_() != null) {
            dashDirection = m_5448_().m_20182_().m_82546_(m_20182_()).m_82541_();
        } else {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            dashDirection = new Vec3(Math.sin(angle), 0, Math.cos(angle));
        }
        
        if (dashDirection == null) {
            dashDirection = Vec3.f_82478_;
        }
    }
    
    // 每10 tick重新检测一次目标并修正方向
    if (directionUpdateTimer >= 10) {
        directionUpdateTimer = 0;
        if (m_5448_() != null) {
            Vec3 targetPos = m_5448_().m_20182_().m_82520_(0, 1.0, 0);
            
            // 使用随机坐标偏移，让冲刺方向有变化
            double offsetX = (f_19796_.m_188500_() - 0.5) * 8.0;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 8.0;
            targetPos = targetPos.m_82520_(offsetX, 0, offsetZ);
            
            dashDirection = targetPos.m_82546_(m_20182_()).m_82541_();
        }
    }
    
    // 在第118 tick触发虚弱和黑暗效果
    if (skill2Timer == 118 && !hasTriggeredDashEffect) {
        triggerDashEffects();
        hasTriggeredDashEffect = true;
    }
    
    if (skill2Timer >= 30 && skill2Timer < 90) {
        AABB hitBox = this.m_20191_().m_82400_(0.5);
        List<LivingEntity> entities = this.m_9236_().m_6443_(
            LivingEntity.class, 
            hitBox, 
            e -> e != this && e.m_6084_()
        );
        
        for (LivingEntity entity : entities) {
            if (!isValidTarget(entity)) continue;
            // An entity not yet hit defaults to -10, so its first contact always counts; after
            // that it needs a gap of 5 dash ticks.
            int lastHit = dashHitCooldownMap.getOrDefault(entity.m_20148_(), -10);
            if (skill2Timer - lastHit >= 5) {
                // 造成伤害
                float damage = applyBerserkDamage(3.0f);
                entity.m_6469_(this.m_269291_().m_269333_(this), damage);
                dashHitCooldownMap.put(entity.m_20148_(), skill2Timer);
                
                // 昏厥状态下的虚弱效果
                applyBerserkWeakness(entity);
                
                // 生成击中粒子效果
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123797_,
                        entity.m_20185_(), entity.m_20186_() + entity.m_20206_()/2, entity.m_20189_(),
                        10, 0.5, 0.5, 0.5, 0.1);
                }
            }
        }
    }
    
    // 加速冲刺
    if (skill2Timer >= 30 && skill2Timer < 90) {
        if (dashSpeed < 2.0) {
            dashSpeed += 0.1;
        }
        this.m_20334_(dashDirection.f_82479_ * dashSpeed, dashDirection.f_82480_ * dashSpeed, dashDirection.f_82481_ * dashSpeed);
    } 
    // 冲刺前30 tick原地蓄力
    else if (skill2Timer < 30) {
        this.m_20334_(0, 0, 0);
    } 
    else if (skill2Timer == 90) {
        this.m_20242_(false);
        this.f_19794_ = false;
        
        this.m_20334_(0, m_20184_().f_82480_, 0); // 强制水平速度清零，启用重力下落
        
        // 解卡：若落点被方块包围，传送到附近的空旷位置
        BlockPos currentPos = this.m_20183_();
        // Only a landing spot that fails isPositionOpenAndSafe triggers the search. If nothing is
        // found within range, the mob stays where it is.
        if (!isPositionOpenAndSafe(currentPos)) {
            BlockPos safePos = findOpenPositionNearby(currentPos);
            if (safePos != null) {
                Vec3 oldPos = this.m_20182_();
                // 强制传送至合法空旷点
                this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
                spawnSoulFireParticles(oldPos);
                spawnSoulFireParticles(this.m_20182_());
            }
        }
    }
    
    if (this.m_9236_() instanceof ServerLevel serverLevel) {
        serverLevel.m_8767_(ParticleTypes.f_123762_,
            m_20185_(), m_20186_() + 1, m_20189_(),
            5, 0.5, 0.5, 0.5, 0.1);
    }
    // 结束昏厥状态
    if (isBerserk) {
        // Called on every dash tick, so any berserk state ends on the first dash tick that sees
        // it.
        endBerserkState(false);
    }
}
    
    /**
     * Shockwave shared by dash tick 118 and teleport tick 57. It breaks blocks around the feet
     * unless this mob has neon affinity, then spawns fangs and gives valid entities within 8
     * blocks 3 seconds of weakness and darkness. Last it knocks back everything within 5 blocks.
     */
    private void triggerDashEffects() {
        boolean shouldBreakBlocks = !hasNeonAffinity();
        if (!this.m_9236_().f_46443_) {
            if (shouldBreakBlocks) {
                breakBlocksAround();
            }
            spawnFangs();
            
            List<LivingEntity> entities = this.m_9236_().m_6443_(
    LivingEntity.class, 
    this.m_20191_().m_82400_(8), 
    e -> e != this && isValidTarget(e)
);
            for (LivingEntity entity : entities) {
                applyWeaknessAndDarkness(entity, 3);
            }
            
            // 增强击退效果
            knockbackNearbyEntitiesEnhanced();
            
            m_5496_(SoundEvents.f_11862_, 1.0f, 1.0f);
            m_5496_(SoundEvents.f_12558_, 1.0f, 0.5f);
            
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123756_,
                    m_20185_(), m_20186_() + 1, m_20189_(),
                    30, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }
    
    /**
     * Clears a 3 by 3 column from the feet up 2 blocks, 27 positions, skipping air and four listed
     * block types. The affinity check repeats the caller's own check.
     */
    private void breakBlocksAround() {
        if (this.m_9236_().f_46443_) return;
    if (hasNeonAffinity()) return;
        BlockPos center = this.m_20183_();
        
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = this.m_9236_().m_8055_(pos);
                    
                    if (!state.m_60795_() && 
                        state.m_60734_() != Blocks.f_50752_ && 
                        state.m_60734_() != Blocks.f_50258_ &&
                        state.m_60734_() != Blocks.f_50257_ &&
                        state.m_60734_() != Blocks.f_50142_) {
                        this.m_9236_().m_46953_(pos, true, this);
                    }
                }
            }
        }
    }
    
    /**
     * Stops all motion, clears the dash flag and the two flags set at dash start, and re-arms
     * hasTriggeredDashEffect for the next dash.
     */
    private void endSkill2Dash() {
        this.m_20334_(0, 0, 0);
        
        this.setDashing(false);
        this.f_19794_ = false;
        this.m_20242_(false);
        hasTriggeredDashEffect = false;
    }
    
    /**
     * Sets the velocity of every living entity within 5 blocks, other than this mob, to 1.5 along
     * the horizontal parts of the unit vector pointing away, plus 0.5 up. No isValidTarget check
     * is made here.
     */
    private void knockbackNearbyEntitiesEnhanced() {
        if (this.m_9236_().f_46443_) return;
    
    AABB area = this.m_20191_().m_82400_(5.0);
    List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, area);
    
    for (LivingEntity entity : entities) {
        if (entity != this) {
            Vec3 direction = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            double force = 1.5; // 增强击退力量
            Vec3 knockback = new Vec3(
                direction.f_82479_ * force,
                0.5,  // 增强垂直方向效果
                direction.f_82481_ * force
            );

            entity.m_20256_(knockback);  // 直接设置速度，而不是增加
            entity.f_19864_ = true; // 标记速度已改变
        }
    }
}
    
/**
 * Counts each pending pearl down and fires triggerPearlEffect when its count reaches zero,
 * removing the entry in the same pass.
 */
private void updateSpecialPearlEffects() {
    Iterator<SpecialPearlEffect> iterator = specialPearlEffects.iterator();
    while (iterator.hasNext()) {
        SpecialPearlEffect effect = iterator.next();
        effect.delayTicks--;
        
        if (effect.delayTicks <= 0) {
            triggerPearlEffect(effect.pearl);
            iterator.remove();
        }
    }
}
/**
 * Skips pearls that are already removed. Every valid entity within 5 blocks horizontally and 3
 * vertically, other than this mob and the pearl's owner, is moved to a random point 3 to 8 blocks
 * from the pearl at heightmap height. It then takes 3 damage and gets 60 ticks of darkness if
 * already weakened, or weakness otherwise.
 */
private void triggerPearlEffect(ThrownEnderpearl pearl) {
    if (pearl == null || pearl.m_213877_()) return;
    
    Vec3 pearlPos = pearl.m_20182_();
    
    // 效果范围：水平5格，垂直3格
    AABB area = new AABB(
        pearlPos.f_82479_ - 5.0, pearlPos.f_82480_ - 3.0, pearlPos.f_82481_ - 5.0,
        pearlPos.f_82479_ + 5.0, pearlPos.f_82480_ + 3.0, pearlPos.f_82481_ + 5.0
    );
    
    List<LivingEntity> entities = m_9236_().m_6443_(
        LivingEntity.class, 
        area,
        e -> e != this && e != pearl.m_19749_()
    );
        
        for (LivingEntity entity : entities) {
            if (!isValidTarget(entity)) continue;
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double distance = 3.0 + f_19796_.m_188500_() * 5.0;
            double newX = pearlPos.f_82479_ + Math.sin(angle) * distance;
            double newZ = pearlPos.f_82481_ + Math.cos(angle) * distance;
            double newY = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(newX), (int)Math.floor(newZ));
            
            entity.m_6021_(newX, newY, newZ);
            // 基础伤害3点
            entity.m_6469_(m_269291_().m_269425_(), 3.0f);
            // 已有虚弱时施加3秒黑暗，否则施加3秒虚弱
            if (entity.m_21023_(MobEffects.f_19613_)) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false));
        } else {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, false));
        }
        
        }
        
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                pearlPos.f_82479_, pearlPos.f_82480_, pearlPos.f_82481_,
                30, 1.0, 1.0, 1.0, 0.5);
        }
        
        m_5496_(SoundEvents.f_11852_, 1.0f, 1.0f);
    }
    
    /**
     * Centers on the target, or on this mob without one, and sets off a zero-power explosion that
     * does not touch blocks. Each living entity within 4 blocks of this mob, not of the blast
     * center, is thrown 1.2 away from the center horizontally with 0.6 upward velocity. Each also
     * gets 100 ticks of darkness and another effect at amplifier 1.
     */
    private void doSkillExplosion() {
        if (!this.m_6084_()) return;
        
        LivingEntity target = this.m_5448_();
        double centerX, centerY, centerZ;
        
        if (target != null) {
            centerX = target.m_20185_();
            centerY = target.m_20186_();
            centerZ = target.m_20189_();
        } else {
            centerX = this.m_20185_();
            centerY = this.m_20186_();
            centerZ = this.m_20189_();
        }
        
        this.m_9236_().m_255391_(this, centerX, centerY, centerZ, 0.0f, false, Level.ExplosionInteraction.NONE);
        
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(4.0))) {
            if (entity != this) {
                Vec3 center = new Vec3(centerX, centerY, centerZ);
                Vec3 knockback = entity.m_20182_().m_82546_(center).m_82541_().m_82490_(1.2);
                entity.m_20334_(knockback.f_82479_, 0.6, knockback.f_82481_);
                
                // 施加负面效果
                entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1));
            }
        }
        
        this.setSkillCooldown(400);
    }
    
    /**
     * Damage handler, applied in order. Damage is capped at 20; a consumed blockNextDamage rejects
     * the hit; hits within 10 ticks of the last accepted one are rejected; while inactive the raw
     * amount goes to the parent. Once active, noHurtTimer resets, DarkProjectileEntity hits are
     * absorbed, and other projectiles are stored while fewer than 3 are held. A living attacker
     * that is not a creative or spectator player is countered if weakened, or else counts toward
     * the 6 consecutive hits that summon clones.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        float healthBefore = this.m_21223_();
        // 单次伤害上限为20
        float cappedAmount = Math.min(amount, 20.0f);

        // 第一次攻击格挡逻辑
    if (blockNextDamage) {
        blockNextDamage = false; // 消耗格挡状态
        // 生成格挡粒子效果
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_, 
                m_20185_(), m_20186_() + 1, m_20189_(), 
                30, 1.0, 1.0, 1.0, 0.1);
        }
        return false; // 完全免疫这次伤害
    }
        
        // 受伤冷却检测（防止连续受伤）
        if (f_19797_ - lastHurtTime < 10) {
            return false;
        }
        
        // 如果未激活，直接处理伤害
        if (!isActive()) {
            // Before activation the 20-point cap is not applied.
            return super.m_6469_(source, amount);
        }
        // 受到伤害时重置无受击计时器
        noHurtTimer = 0;
        
        Entity projectile = source.m_7640_();
        if (projectile instanceof Projectile) {
            // 自身的 DarkProjectileEntity 弹射物不造成伤害
            if (projectile instanceof DarkProjectileEntity) {
                // Returning true without calling the parent leaves health unchanged while still
                // reporting the hit as taken. lastHurtTime is set, so the 10-tick window applies.
                lastHurtTime = f_19797_;
                return true;
            }
            // 记录其他弹射物并免疫此次伤害
            if (storedProjectiles.size() < 3) {
                // Once three are held, a further projectile hit falls through to normal attacker
                // handling.
                recordProjectile((Projectile) projectile);
                lastHurtTime = f_19797_;
                return true;
            }
        }
        
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity livingAttacker && livingAttacker != this && !isApplyingThorns) {
            boolean shouldSkipCounter = false;
            
            if (livingAttacker instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) {
                    shouldSkipCounter = true;
                }
            }
            
            if (!shouldSkipCounter) {
                boolean triggeredCounter = false;

                // Counterattack path. With a 10% chance the laser starts instead and the hit is
                // ignored, without updating lastHurtTime. During a dash, laser or teleport the hit
                // is taken normally with no counterattack. Otherwise the attacker takes 5 damage
                // (10 while berserk) and a 120-tick effect, nearby entities are knocked back, and
                // fangs follow 10 ticks later.
                if (livingAttacker.m_21023_(MobEffects.f_19613_)) {
                    // 10%概率直接发射激光
                    if (f_19796_.m_188501_() < 0.1f) {
                        startLaserSkill();
                        consecutiveHits = 0; // 重置计数
                        return true; // 完全免疫伤害
                    }
                    if (isDashing() || isLasering() || isSkill3()) {
                        return super.m_6469_(source, cappedAmount);
                    }
                    
                    isApplyingThorns = true;
                    float damage = applyBerserkDamage(5.0f);
                    livingAttacker.m_6469_(m_269291_().m_269333_(this), damage);
                    livingAttacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1));
                    knockbackNearbyEntities();
                    specialSkillDelay = 10;
                    
                    // Special projectiles come only when the special cooldown is zero and nothing
                    // is stored; the cooldown is then reset to 400 either way.
                    if (this.getSpecialCooldown() == 0 && storedProjectiles.isEmpty()) {
                        addSpecialEnderPearls();
                    }
                    
                    this.setSpecialCooldown(400);
                    isApplyingThorns = false;
                    
                    if (this.f_19804_.m_135370_(SKILL1_ANIM_TICKS) <= 0) {
                        this.f_19804_.m_135381_(SKILL1_ANIM_TICKS, 20);
                        m_5496_(SoundEvents.f_11867_, 1.0f, 0.8f);
                    }
                    // 施加虚弱
                    applyBerserkWeakness(livingAttacker);
                    triggeredCounter = true;
                    // 重置计数
                    consecutiveHits = 0;
                }

                // 如果没有触发反击，增加连续受击计数
                if (!triggeredCounter) {
                    // Only hits without a counterattack count. Example: six hits from an attacker
                    // without weakness summon clones on the sixth and restart the count, while a
                    // counterattack in between resets it to zero.
                    consecutiveHits++;
                    // 当连续受击6次时，触发技能4
                    if (consecutiveHits >= 6) {
                        // 立即触发技能4
                        if (!m_9236_().f_46443_) {
                            triggerSkill4();
                        }
                        consecutiveHits = 0; // 重置计数
                    }
                }

                // Example: a cooldown of 50 becomes 0 rather than -10.
                if (triggeredCounter && this.getSkill3Cooldown() > 0) {
                    int reduction = 60; // 3秒 = 60 tick
                    int newCooldown = this.getSkill3Cooldown() - reduction;
                    if (newCooldown < 0) {
                        newCooldown = 0;
                    }
                    this.setSkill3Cooldown(newCooldown);
                }
            } else {
                // 如果攻击者是创造或旁观模式玩家，增加连续受击计数
                consecutiveHits++;
            }
        }

        // 受击时缩短近战冷却
        if (this.getMeleeCooldown() > 60) {
            this.setMeleeCooldown(this.getMeleeCooldown() - 60);
        } else {
            this.setMeleeCooldown(0);
        }
        
        // lastHurtTime is set before the parent call, so the 10-tick window starts even if the
        // parent rejects the hit.
        lastHurtTime = f_19797_;
        boolean result = super.m_6469_(source, cappedAmount);
        
        // 检查是否受到伤害并触发Hurt动画
        float healthAfter = this.m_21223_();
        // The hurt clip needs an actual drop in health and no other action clip or skill running;
        // it lasts 10 ticks.
        if (result && healthAfter < healthBefore && isActive()) {
            if (this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) <= 0 && 
                this.f_19804_.m_135370_(SKILL1_ANIM_TICKS) <= 0 &&
                this.f_19804_.m_135370_(SKILL2_ANIM_TICKS) <= 0 &&
                this.f_19804_.m_135370_(SKILL3_ANIM_TICKS) <= 0 &&
                this.f_19804_.m_135370_(SKILL4_ANIM_TICKS) <= 0 &&
                !isDashing() && !isLasering() && !isSkill3()) {
            this.f_19804_.m_135381_(HURT_ANIM_TICKS, 10);
            }
        }
        return result;
    }
    
    // 普通击退效果
    private void knockbackNearbyEntities() {
        // Sets the velocity of every living entity within 5 blocks, other than this mob, to 1.0
        // along the full unit vector pointing away, plus 0.3 up.
        if (this.m_9236_().f_46443_) return;
        
        AABB area = this.m_20191_().m_82400_(5.0);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, area);
        
        for (LivingEntity entity : entities) {
            if (entity != this) {
                Vec3 direction = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                entity.m_20256_(direction.m_82490_(1.0).m_82520_(0, 0.3, 0));
            }
        }
    }
    
    private void createRandomFangs() {
        // Picks one weakened valid entity within 24 blocks at random and places 3 fangs 1 to 3
        // blocks around it. Each fang extends its weakness by 200, so 100 ticks left becomes 700.
        if (this.m_9236_().f_46443_) return;
        
        List<LivingEntity> entities = this.m_9236_().m_6443_(
            LivingEntity.class, 
            this.m_20191_().m_82400_(24), 
            e -> e != this && e.m_21023_(MobEffects.f_19613_) && isValidTarget(e)
        );
        
        if (entities.isEmpty()) return;
        
        LivingEntity target = entities.get(f_19796_.m_188503_(entities.size()));
        
        for (int i = 0; i < 3; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double distance = 1 + f_19796_.m_188500_() * 2;
            double x = target.m_20185_() + Math.sin(angle) * distance;
            double z = target.m_20189_() + Math.cos(angle) * distance;
            
            int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(x), (int)Math.floor(z));
            y = Math.min(y, target.m_146904_() + 2);
            
            EvokerFangs fangs = new EvokerFangs(m_9236_(), x, y, z, m_146908_(), 0, target);
            m_9236_().m_7967_(fangs);
            
            applyWeaknessToTarget(target);
        }
    }
    
private void addSpecialEnderPearls() {
    // Adds three special entries of the dark projectile type, each with a 1000-tick lifetime, a
    // marker tag and its own display copy, then lays out the ring. The counterattack calls it only
    // when the list is empty.
    if (this.m_9236_().f_46443_) return;
    
    for (int i = 0; i < 3; i++) {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128379_("SpecialProjectile", true);
        ProjectileData data = new ProjectileData(
            (EntityType<? extends Projectile>) EntityRegister.DARK_PROJECTILE.get(),
            nbt,
            1000,
            true,
            UUID.randomUUID()
        );
        data.remainingShots = 1;
        data.shotDelay = 0;
        data.isFiring = false;

        Entity displayEntity = EntityRegister.DARK_PROJECTILE.get().m_20615_(this.m_9236_());
        if (displayEntity != null) {
            displayEntity.m_20242_(true);
            displayEntity.m_20331_(true);
            displayEntity.m_20225_(true);
            displayEntity.m_20256_(Vec3.f_82478_);
            this.m_9236_().m_7967_(displayEntity);
            data.displayEntity = displayEntity;
        }
        storedProjectiles.add(data);
    }
    updateProjectilePositions();
}
    
    private void createWeaknessCloud() {
        // Spawns a cloud 1 block above the feet carrying 600 ticks of weakness, then plays a
        // sound.
        if (this.m_9236_().f_46443_) return;
        
        AreaEffectCloud cloud = new AreaEffectCloud(this.m_9236_(), m_20185_(), m_20186_() + 1, m_20189_());
        cloud.m_19712_(5.0f);
        cloud.m_19732_(-0.5f);
        cloud.m_19740_(10);
        cloud.m_19734_(600);
        cloud.m_19716_(new MobEffectInstance(MobEffects.f_19613_, 600, 0));
        cloud.m_19724_(ParticleTypes.f_123811_);
        cloud.m_19714_(0x964B00);
        
        this.m_9236_().m_7967_(cloud);
        m_5496_(SoundEvents.f_12091_, 1.0f, 0.8f);
    }
    
    /**
     * Captures a hit projectile, ignoring removed ones and duplicates by UUID. It copies the
     * projectile's NBT, using an empty tag if saving throws, and strips the identity, position,
     * motion, rotation and owner keys. A fresh entity of the same type becomes the orbiting
     * display copy. The entry is stored only if that copy is created and added; otherwise nothing
     * is kept.
     */
    private void recordProjectile(Projectile projectile) {
        if (projectile == null || projectile.m_213877_()) return;

        EntityType<?> projectileType = projectile.m_6095_();
        UUID uuid = projectile.m_20148_();

        // 检查是否已经存储了此弹射物
        for (ProjectileData data : storedProjectiles) {
            if (uuid.equals(data.projectileUUID)) return;
        }

        // NBT数据收集
        CompoundTag nbt = new CompoundTag();
        try {
            projectile.m_20223_(nbt);
        } catch (Throwable t) {
            // 自定义实体可能抛出异常，使用空NBT
            nbt = new CompoundTag();
        }

        nbt.m_128473_("UUID");
        nbt.m_128473_("Pos");
        nbt.m_128473_("Motion");
        nbt.m_128473_("Rotation");
        nbt.m_128473_("Owner");
        nbt.m_128473_("OwnerUUID");

        // 创建新的数据对象
        ProjectileData data = new ProjectileData(projectileType, nbt, 1000, false, uuid);

        // 处理实体创建
        Entity displayEntity = null;
        try {
            displayEntity = projectileType.m_20615_(this.m_9236_());
            if (displayEntity != null) {
                displayEntity.m_20242_(true);
                displayEntity.m_20331_(true);
                displayEntity.m_20225_(true);
                displayEntity.m_20256_(Vec3.f_82478_);

                // 尝试将实体添加到世界
                try {
                    this.m_9236_().m_7967_(displayEntity);
                    data.displayEntity = displayEntity;
                    storedProjectiles.add(data);
                    updateProjectilePositions();
                } catch (Throwable t) {
                    // 添加到世界失败时清理实体
                    if (displayEntity != null) {
                        displayEntity.m_146870_();
                    }
                }
            }
        } catch (Throwable e) {
            // 实体创建失败时不添加数据
        }
    }
    
    /**
     * Called every tick on both sides. A capture not fired within 1000 ticks, about 50 seconds,
     * expires along with its display copy.
     */
    private void updateStoredProjectiles() {
        Iterator<ProjectileData> iterator = storedProjectiles.iterator();
        while (iterator.hasNext()) {
            ProjectileData data = iterator.next();
            data.remainingTicks--;
            
            if (data.remainingTicks <= 0) {
                if (data.displayEntity != null) {
                    data.displayEntity.m_146870_();
                }
                iterator.remove();
            }
        }
    }
    
    /**
     * Spaces the copies evenly on a 2-block ring at body height plus 0.2, starting at this mob's
     * yaw. With three entries they sit at yaw, yaw + 120 and yaw + 240 degrees. Spacing divides by
     * the full list size, including entries whose copy is gone.
     */
    private void updateProjectilePositions() {
    float baseAngle = m_146908_();
        float radius = 2.0f;
        float height = m_20206_() + 0.2f;
        
        for (int i = 0; i < storedProjectiles.size(); i++) {
            ProjectileData data = storedProjectiles.get(i);
            if (data.displayEntity != null && !data.displayEntity.m_213877_()) {
                float angle = baseAngle + (360.0f / storedProjectiles.size()) * i;
                double rad = Math.toRadians(angle);
                
                double x = m_20185_() + Math.sin(rad) * radius;
                double z = m_20189_() + Math.cos(rad) * radius;
                double y = m_20186_() + height;
                
                data.displayEntity.m_6034_(x, y, z);
                data.displayEntity.m_146922_(angle - 90);
            }
        }
    }
    
    /**
     * Called by the ranged attack goal. When the 100-tick volley cooldown is free and something is
     * stored, it resets every entry to idle and starts the first at once, with 3 shots or 1 for a
     * special entry. It then weakens the target if berserk and ends berserk. The tick activates
     * the remaining entries one per second, and calls between volleys do nothing.
     */
    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        if (projectileAttackCooldown == 0 && !storedProjectiles.isEmpty()) {
            // 重置所有射弹状态
            for (ProjectileData data : storedProjectiles) {
                data.isFiring = false;
                data.remainingShots = 0;
                data.shotDelay = 0;
            }
            
            // 立即让第一个射弹开始发射
            if (!storedProjectiles.isEmpty()) {
                ProjectileData firstData = storedProjectiles.get(0);
                firstData.isFiring = true;
                if (firstData.isSpecialPearl) {
                    firstData.remainingShots = 1;
                } else {
                    firstData.remainingShots = 3;
                }
                firstData.shotDelay = 0;
            }
            
            projectileAttackCooldown = 100;
            applyBerserkWeakness(target);
            
            // 结束昏厥状态
            if (isBerserk) {
                endBerserkState(false);
            }
        }
    }
    
    /**
     * Spawns a new entity of the stored type at the display copy's position, owned by this mob. It
     * aims at the target's feet plus a random offset of ±1.5 horizontally and 0 to 2 up, at speed
     * 1.5. Special dark projectiles also get damage 8, doubled while berserk. Only Projectile
     * instances are added to the level, and any error prints a message and drops the shot.
     */
    private void launchProjectile(ProjectileData data, Entity target) {
        if (data.displayEntity == null || data.displayEntity.m_213877_()) {
            return;
        }
        
        if (target == null) {
            return;
        }
        
        Vec3 launchPos = data.displayEntity.m_20182_();
        
        // 计算随机偏移的目标位置
        double offsetX = (f_19796_.m_188500_() - 0.5) * 3.0; // ±1.5格偏移
        double offsetY = f_19796_.m_188500_() * 2.0;         // 0-2格高度偏移
        double offsetZ = (f_19796_.m_188500_() - 0.5) * 3.0; // ±1.5格偏移
        
        Vec3 targetPos = target.m_20182_().m_82520_(offsetX, offsetY, offsetZ);
        Vec3 direction = targetPos.m_82546_(launchPos).m_82541_();
        
        // 创建弹射物
        Entity projectile = null;
        try {
            projectile = data.type.m_20615_(this.m_9236_());
        } catch (Throwable t) {
            System.out.println("[\u8c03\u8bd5] \u521b\u5efa\u5f39\u5c04\u7269\u65f6\u53d1\u751f\u9519\u8bef: " + t.getMessage());
            return;
        }
        
        if (projectile != null) {
        try {
            projectile.m_146884_(launchPos);
            if (data.isSpecialPearl && projectile instanceof DarkProjectileEntity darkProjectile) {
                darkProjectile.m_5602_(this);
                // 设置伤害
                darkProjectile.setDamage(applyBerserkDamage(8.0f));
            }
            if (projectile instanceof Projectile proj) {
                proj.m_5602_(this);
                proj.m_20256_(direction.m_82490_(1.5));
                this.m_9236_().m_7967_(proj);
                
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    for (int i = 0; i < 8; i++) {
                        serverLevel.m_8767_(ParticleTypes.f_123762_,
                            launchPos.f_82479_, launchPos.f_82480_, launchPos.f_82481_,
                            1,
                            f_19796_.m_188583_() * 0.05,
                            f_19796_.m_188500_() * 0.2,
                            f_19796_.m_188583_() * 0.05,
                            0.0);
                    }
                }
            }
        } catch (Throwable t) {
            System.out.println("[\u8c03\u8bd5] \u5904\u7406\u5f39\u5c04\u7269\u65f6\u53d1\u751f\u9519\u8bef: " + t.getMessage());
        }
    }
    }
    
    // Getters and Setters
    public boolean isActive() { return this.f_19804_.m_135370_(IS_ACTIVE); }
    /**
     * The setters write synced data, so values set on the server reach the client.
     */
    public void setActive(boolean active) { this.f_19804_.m_135381_(IS_ACTIVE, active); }
    
    public int getSkillCooldown() { return this.f_19804_.m_135370_(SKILL_COOLDOWN); }
    public void setSkillCooldown(int cooldown) { this.f_19804_.m_135381_(SKILL_COOLDOWN, cooldown); }
    
    public int getSkill2Cooldown() { return this.f_19804_.m_135370_(SKILL2_COOLDOWN); }
    public void setSkill2Cooldown(int cooldown) { this.f_19804_.m_135381_(SKILL2_COOLDOWN, cooldown); }
    
     public int getMeleeCooldown() { return this.f_19804_.m_135370_(MELEE_COOLDOWN); }
    public void setMeleeCooldown(int cooldown) { this.f_19804_.m_135381_(MELEE_COOLDOWN, cooldown); }

    public int getSpecialCooldown() { return this.f_19804_.m_135370_(SPECIAL_COOLDOWN); }
    public void setSpecialCooldown(int cooldown) { this.f_19804_.m_135381_(SPECIAL_COOLDOWN, cooldown); }

    public boolean isDashing() { return this.f_19804_.m_135370_(IS_DASHING); }
    public void setDashing(boolean dashing) { this.f_19804_.m_135381_(IS_DASHING, dashing); }
    
    public boolean isLasering() { return this.f_19804_.m_135370_(IS_LASERING); }
    public void setIsLasering(boolean lasering) { this.f_19804_.m_135381_(IS_LASERING, lasering); }
    
    public int getLaserTicks() { return this.f_19804_.m_135370_(LASER_TICKS); }
    public void setLaserTicks(int ticks) { this.f_19804_.m_135381_(LASER_TICKS, ticks); }
 
    public int getSkill3Cooldown() { return this.f_19804_.m_135370_(SKILL3_COOLDOWN); }
    public void setSkill3Cooldown(int cooldown) { this.f_19804_.m_135381_(SKILL3_COOLDOWN, cooldown); }
    public boolean isSkill3() { return this.f_19804_.m_135370_(IS_SKILL3); } 
    public void setIsSkill3(boolean value) { this.f_19804_.m_135381_(IS_SKILL3, value); }

    /**
     * Writes most timers, flags, cooldowns and positions under named keys. It adds lists for
     * stored projectiles, the queue, pending pearl effects whose pearl still exists, and queued
     * clones. Projectile entries keep their type id, remaining lifetime, cleaned NBT, special flag
     * and UUID, but not firing progress or display copies.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // 保存动画状态
        tag.m_128405_("hurtAnimTicks", this.f_19804_.m_135370_(HURT_ANIM_TICKS));
        tag.m_128379_("isActive", isActive());
        tag.m_128405_("skillCooldown", getSkillCooldown());
        tag.m_128405_("specialCooldown", getSpecialCooldown());
        tag.m_128405_("skill2Cooldown", getSkill2Cooldown());
        tag.m_128405_("meleeCooldown", getMeleeCooldown());
        tag.m_128379_("isDashing", isDashing());
        tag.m_128405_("appearTicks", appearTicks);
        tag.m_128405_("projectileAttackCooldown", projectileAttackCooldown);
        tag.m_128405_("targetUpdateTimer", targetUpdateTimer);
        tag.m_128405_("skillTriggerDelay", skillTriggerDelay);
        tag.m_128405_("weaknessCloudTimer", weaknessCloudTimer);
        tag.m_128405_("specialSkillDelay", specialSkillDelay);
        tag.m_128405_("particleTimer", particleTimer);
        tag.m_128405_("laserDelayTicks", laserDelayTicks);
        tag.m_128405_("laserDamageTicks", laserDamageTicks);
        tag.m_128379_("isLasering", isLasering());
        tag.m_128405_("laserTicks", getLaserTicks());
        tag.m_128405_("meleeAttackDelay", meleeAttackDelay);
        tag.m_128405_("lastMeleeTime", lastMeleeTime);
        tag.m_128405_("skill2Timer", skill2Timer);
        tag.m_128347_("dashDirectionX", this.dashDirection != null ? this.dashDirection.f_82479_ : 0);
        tag.m_128347_("dashDirectionY", this.dashDirection != null ? this.dashDirection.f_82480_ : 0);
        tag.m_128347_("dashDirectionZ", this.dashDirection != null ? this.dashDirection.f_82481_ : 0);
        tag.m_128347_("dashSpeed", this.dashSpeed);
        tag.m_128405_("directionUpdateTimer", directionUpdateTimer);
        tag.m_128379_("hasTriggeredDashEffect", hasTriggeredDashEffect);
        tag.m_128405_("dashTriggerCount", dashTriggerCount);
        tag.m_128405_("skill3Cooldown", getSkill3Cooldown());
        tag.m_128379_("isSkill3", isSkill3());
        tag.m_128405_("skill3Timer", skill3Timer);
        // 攻击动画和其他动画状态的保存
        tag.m_128405_("attackAnimTicks", this.f_19804_.m_135370_(ATTACK_ANIM_TICKS));
        tag.m_128405_("skill1AnimTicks", this.f_19804_.m_135370_(SKILL1_ANIM_TICKS));
        tag.m_128405_("skill2AnimTicks", this.f_19804_.m_135370_(SKILL2_ANIM_TICKS));
        tag.m_128405_("skill3AnimTicks", this.f_19804_.m_135370_(SKILL3_ANIM_TICKS));
        // 昏厥状态相关变量
        tag.m_128379_("noHealing", noHealing);
        tag.m_128405_("noHealingTicks", noHealingTicks);
        // 技能4相关变量
        tag.m_128405_("noHurtTimer", noHurtTimer);
        tag.m_128405_("skill4Cooldown", skill4Cooldown);
        tag.m_128405_("skill4Timer", skill4Timer);
        tag.m_128379_("isBerserk", isBerserk);
        tag.m_128405_("berserkTicks", berserkTicks);
        tag.m_128405_("regenerationLevel", regenerationLevel);
        if (this.laserStartPos != null) {
            tag.m_128347_("laserStartX", this.laserStartPos.f_82479_);
            tag.m_128347_("laserStartY", this.laserStartPos.f_82480_);
            tag.m_128347_("laserStartZ", this.laserStartPos.f_82481_);
        }
        if (this.laserTargetPos != null) {
            tag.m_128347_("laserTargetX", this.laserTargetPos.f_82479_);
            tag.m_128347_("laserTargetY", this.laserTargetPos.f_82480_);
            tag.m_128347_("laserTargetZ", this.laserTargetPos.f_82481_);
        }
        if (this.skill3StartPos != null) {
            tag.m_128347_("skill3StartX", this.skill3StartPos.f_82479_);
            tag.m_128347_("skill3StartY", this.skill3StartPos.f_82480_);
            tag.m_128347_("skill3StartZ", this.skill3StartPos.f_82481_);
        }
        // 保存储存的弹射物
        ListTag projectilesTag = new ListTag();
        for (ProjectileData data : storedProjectiles) {
            CompoundTag projTag = new CompoundTag();
            projTag.m_128359_("type", EntityType.m_20613_(data.type).toString());
            projTag.m_128405_("ticks", data.remainingTicks);
            projTag.m_128365_("nbt", data.nbtData);
            projTag.m_128379_("isSpecial", data.isSpecialPearl);
            projTag.m_128362_("uuid", data.projectileUUID);
            projectilesTag.add(projTag);
        }
        tag.m_128365_("storedProjectiles", projectilesTag);
        
        ListTag queueTag = new ListTag();
        for (ProjectileData data : projectileQueue) {
            CompoundTag projTag = new CompoundTag();
            projTag.m_128359_("type", EntityType.m_20613_(data.type).toString());
            projTag.m_128405_("ticks", data.remainingTicks);
            projTag.m_128365_("nbt", data.nbtData);
            projTag.m_128379_("isSpecial", data.isSpecialPearl);
            projTag.m_128362_("uuid", data.projectileUUID);
            queueTag.add(projTag);
        }
        tag.m_128365_("projectileQueue", queueTag);
        tag.m_128405_("projectileLaunchDelay", projectileLaunchDelay);
        // 保存特殊珍珠效果
        ListTag pearlEffectsTag = new ListTag();
        for (SpecialPearlEffect effect : specialPearlEffects) {
            // Only pearls still present are written; the loader resolves them again by this UUID.
            if (effect.pearl != null && !effect.pearl.m_213877_()) {
                CompoundTag effectTag = new CompoundTag();
                effectTag.m_128362_("pearlUUID", effect.pearl.m_20148_());
                effectTag.m_128405_("delay", effect.delayTicks);
                pearlEffectsTag.add(effectTag);
            }
        }
        tag.m_128365_("specialPearlEffects", pearlEffectsTag);
        // 保存延迟克隆
        ListTag delayedClonesTag = new ListTag();
        for (DelayedCloneSpawn delayedClone : delayedClones) {
            CompoundTag cloneTag = new CompoundTag();
            cloneTag.m_128347_("posX", delayedClone.position.f_82479_);
            cloneTag.m_128347_("posY", delayedClone.position.f_82480_);
            cloneTag.m_128347_("posZ", delayedClone.position.f_82481_);
            cloneTag.m_128405_("delay", delayedClone.delayTicks);
            cloneTag.m_128405_("current", delayedClone.currentTicks);
            delayedClonesTag.add(cloneTag);
        }
        tag.m_128365_("delayedClones", delayedClonesTag);
        tag.m_128379_("blockNextDamage", blockNextDamage);
        tag.m_128405_("soulFireParticleTicks", soulFireParticleTicks);
    }
    
    /**
     * Restores the saved state, falling back to defaults for absent keys so tags lacking a key
     * still load. On the server, stored projectiles and queued entries each get a fresh display
     * copy before the ring is laid out. Pending pearl effects are looked up by UUID in the server
     * level and dropped if the pearl is not found.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // 恢复动画状态
        this.f_19804_.m_135381_(HURT_ANIM_TICKS, tag.m_128441_("hurtAnimTicks") ? tag.m_128451_("hurtAnimTicks") : 0);
        setActive(tag.m_128471_("isActive"));
        setSkillCooldown(tag.m_128451_("skillCooldown"));
        setSpecialCooldown(tag.m_128441_("specialCooldown") ? tag.m_128451_("specialCooldown") : 0);
        setSkill2Cooldown(tag.m_128441_("skill2Cooldown") ? tag.m_128451_("skill2Cooldown") : 0);
        setMeleeCooldown(tag.m_128441_("meleeCooldown") ? tag.m_128451_("meleeCooldown") : 0);
        setDashing(tag.m_128441_("isDashing") && tag.m_128471_("isDashing"));
        this.appearTicks = tag.m_128451_("appearTicks");
        this.projectileAttackCooldown = tag.m_128451_("projectileAttackCooldown");
        this.targetUpdateTimer = tag.m_128441_("targetUpdateTimer") ? tag.m_128451_("targetUpdateTimer") : 0;
        this.skillTriggerDelay = tag.m_128441_("skillTriggerDelay") ? tag.m_128451_("skillTriggerDelay") : 0;
        this.weaknessCloudTimer = tag.m_128441_("weaknessCloudTimer") ? tag.m_128451_("weaknessCloudTimer") : 0;
        this.specialSkillDelay = tag.m_128441_("specialSkillDelay") ? tag.m_128451_("specialSkillDelay") : 0;
        this.particleTimer = tag.m_128441_("particleTimer") ? tag.m_128451_("particleTimer") : 0;
        this.laserDelayTicks = tag.m_128441_("laserDelayTicks") ? tag.m_128451_("laserDelayTicks") : 0;
        this.laserDamageTicks = tag.m_128441_("laserDamageTicks") ? tag.m_128451_("laserDamageTicks") : 0;
        setIsLasering(tag.m_128441_("isLasering") && tag.m_128471_("isLasering"));
        setLaserTicks(tag.m_128441_("laserTicks") ? tag.m_128451_("laserTicks") : 0);
        this.lastHurtTime = tag.m_128441_("lastHurtTime") ? tag.m_128451_("lastHurtTime") : -100;
        this.meleeAttackDelay = tag.m_128441_("meleeAttackDelay") ? tag.m_128451_("meleeAttackDelay") : 0;
        this.lastMeleeTime = tag.m_128441_("lastMeleeTime") ? tag.m_128451_("lastMeleeTime") : -100;
        this.hasTriggeredDashEffect = tag.m_128441_("hasTriggeredDashEffect") && tag.m_128471_("hasTriggeredDashEffect");
        setSkill3Cooldown(tag.m_128441_("skill3Cooldown") ? tag.m_128451_("skill3Cooldown") : 0);
        setIsSkill3(tag.m_128441_("isSkill3") && tag.m_128471_("isSkill3"));
        this.skill3Timer = tag.m_128441_("skill3Timer") ? tag.m_128451_("skill3Timer") : 0;
        this.dashTriggerCount = tag.m_128441_("dashTriggerCount") ? tag.m_128451_("dashTriggerCount") : 0;
        // 昏厥状态相关变量
        this.noHealing = tag.m_128441_("noHealing") && tag.m_128471_("noHealing");
        this.noHealingTicks = tag.m_128441_("noHealingTicks") ? tag.m_128451_("noHealingTicks") : 0;
        // 技能4相关变量
        this.noHurtTimer = tag.m_128441_("noHurtTimer") ? tag.m_128451_("noHurtTimer") : 0;
        this.skill4Cooldown = tag.m_128441_("skill4Cooldown") ? tag.m_128451_("skill4Cooldown") : 0;
        this.skill4Timer = tag.m_128441_("skill4Timer") ? tag.m_128451_("skill4Timer") : 0;
        this.isBerserk = tag.m_128441_("isBerserk") && tag.m_128471_("isBerserk");
        this.berserkTicks = tag.m_128441_("berserkTicks") ? tag.m_128451_("berserkTicks") : 0;
        this.regenerationLevel = tag.m_128441_("regenerationLevel") ? tag.m_128451_("regenerationLevel") : 0;
        this.f_19804_.m_135381_(ATTACK_ANIM_TICKS, tag.m_128441_("attackAnimTicks") ? tag.m_128451_("attackAnimTicks") : 0);
        this.f_19804_.m_135381_(SKILL1_ANIM_TICKS, tag.m_128441_("skill1AnimTicks") ? tag.m_128451_("skill1AnimTicks") : 0);
        this.f_19804_.m_135381_(SKILL2_ANIM_TICKS, tag.m_128441_("skill2AnimTicks") ? tag.m_128451_("skill2AnimTicks") : 0);
        this.f_19804_.m_135381_(SKILL3_ANIM_TICKS, tag.m_128441_("skill3AnimTicks") ? tag.m_128451_("skill3AnimTicks") : 0);
        this.f_19804_.m_135381_(SKILL4_ANIM_TICKS, tag.m_128441_("skill4AnimTicks") ? tag.m_128451_("skill4AnimTicks") : 0);
        this.blockNextDamage = tag.m_128471_("blockNextDamage");
        this.soulFireParticleTicks = tag.m_128451_("soulFireParticleTicks");
        this.skill2Timer = tag.m_128441_("skill2Timer") ? tag.m_128451_("skill2Timer") : 0;
        if (tag.m_128441_("dashDirectionX")) {
            this.dashDirection = new Vec3(tag.m_128459_("dashDirectionX"), tag.m_128459_("dashDirectionY"), tag.m_128459_("dashDirectionZ"));
        } else {
            this.dashDirection = Vec3.f_82478_;
        }
        this.dashSpeed = tag.m_128441_("dashSpeed") ? tag.m_128459_("dashSpeed") : 0.0;
        this.directionUpdateTimer = tag.m_128441_("directionUpdateTimer") ? tag.m_128451_("directionUpdateTimer") : 0;
        if (tag.m_128441_("laserStartX")) {
            this.laserStartPos = new Vec3(tag.m_128459_("laserStartX"), tag.m_128459_("laserStartY"), tag.m_128459_("laserStartZ"));
        }
        if (tag.m_128441_("laserTargetX")) {
            this.laserTargetPos = new Vec3(tag.m_128459_("laserTargetX"), tag.m_128459_("laserTargetY"), tag.m_128459_("laserTargetZ"));
        }
        if (tag.m_128441_("skill3StartX")) {
            this.skill3StartPos = new Vec3(tag.m_128459_("skill3StartX"), tag.m_128459_("skill3StartY"), tag.m_128459_("skill3StartZ"));
        }
        // 恢复储存的弹射物
        storedProjectiles.clear();
        if (tag.m_128441_("storedProjectiles")) {
            // 10 is the compound tag type id, so only compound entries are read.
            ListTag projectilesTag = tag.m_128437_("storedProjectiles", 10);
            for (int i = 0; i < projectilesTag.size(); i++) {
                try {
                    CompoundTag projTag = projectilesTag.m_128728_(i);
                    
                    Optional<EntityType<?>> optionalType = EntityType.m_20632_(projTag.m_128461_("type"));
                    if (optionalType.isPresent()) {
                        EntityType<?> type = optionalType.get();
                        
                        CompoundTag nbt = projTag.m_128469_("nbt");
                        boolean isSpecial = projTag.m_128441_("isSpecial") && projTag.m_128471_("isSpecial");
                        // A missing UUID gets a random one, so that entry can never match a later
                        // hit as a duplicate.
                        UUID uuid = projTag.m_128403_("uuid") ? projTag.m_128342_("uuid") : UUID.randomUUID();
                        
                        ProjectileData data = new ProjectileData(type, nbt, projTag.m_128451_("ticks"), isSpecial, uuid);
                        // The writer stores none of these three keys, so restored entries start
                        // idle and the tick activates them again one per second.
                        data.remainingShots = projTag.m_128441_("remainingShots") ? projTag.m_128451_("remainingShots") : 0;
                        data.shotDelay = projTag.m_128441_("shotDelay") ? projTag.m_128451_("shotDelay") : 0;
                        data.isFiring = projTag.m_128441_("isFiring") && projTag.m_128471_("isFiring");
                        storedProjectiles.add(data);
                    }
                } catch (Exception e) {
                    System.out.println("[\u8c03\u8bd5] \u8bfb\u53d6\u5f39\u5c04\u7269\u6570\u636e\u5931\u8d25: " + e.getMessage());
                }
            }
        }
        
        // 恢复弹射物队列
        projectileQueue.clear();
        if (tag.m_128441_("projectileQueue")) {
            ListTag queueTag = tag.m_128437_("projectileQueue", 10);
            for (int i = 0; i < queueTag.size(); i++) {
                CompoundTag projTag = queueTag.m_128728_(i);
                EntityType<?> type = EntityType.m_20632_(projTag.m_128461_("type")).orElse(null);
                if (type != null) {
                    CompoundTag nbt = projTag.m_128469_("nbt");
                    boolean isSpecial = projTag.m_128441_("isSpecial") && projTag.m_128471_("isSpecial");
                    UUID uuid = projTag.m_128403_("uuid") ? projTag.m_128342_("uuid") : UUID.randomUUID();
                    
                    ProjectileData data = new ProjectileData(type, nbt, projTag.m_128451_("ticks"), isSpecial, uuid);
                    projectileQueue.add(data);
                }
            }
        }
        
        this.projectileLaunchDelay = tag.m_128441_("projectileLaunchDelay") ? tag.m_128451_("projectileLaunchDelay") : 0;
        // 恢复特殊珍珠效果
        specialPearlEffects.clear();
        if (tag.m_128441_("specialPearlEffects")) {
            ListTag effectsTag = tag.m_128437_("specialPearlEffects", 10);
            for (int i = 0; i < effectsTag.size(); i++) {
                CompoundTag effectTag = effectsTag.m_128728_(i);
                UUID pearlUUID = effectTag.m_128342_("pearlUUID");
                int delay = effectTag.m_128451_("delay");
                
                // 尝试找到对应的珍珠实体
                Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(pearlUUID);
                if (entity instanceof ThrownEnderpearl pearl) {
                    specialPearlEffects.add(new SpecialPearlEffect(pearl, delay));
                }
            }
        }
        // 恢复延迟克隆
        delayedClones.clear();
        if (tag.m_128441_("delayedClones")) {
            ListTag clonesTag = tag.m_128437_("delayedClones", 10);
            for (int i = 0; i < clonesTag.size(); i++) {
                CompoundTag cloneTag = clonesTag.m_128728_(i);
                double x = cloneTag.m_128459_("posX");
                double y = cloneTag.m_128459_("posY");
                double z = cloneTag.m_128459_("posZ");
                int delay = cloneTag.m_128451_("delay");
                int current = cloneTag.m_128451_("current");
                
                DelayedCloneSpawn delayedClone = new DelayedCloneSpawn(
                    new Vec3(x, y, z), delay);
                delayedClone.currentTicks = current;
                delayedClones.add(delayedClone);
            }
        }
        // 当实体从世界加载时，恢复显示实体
        if (!this.storedProjectiles.isEmpty() || !this.projectileQueue.isEmpty()) {
            if (!m_9236_().f_46443_) {
                // 恢复显示实体
                for (ProjectileData data : this.storedProjectiles) {
                    if (data.displayEntity == null) {
                        try {
                            Entity entity = data.type.m_20615_(this.m_9236_());
                            if (entity != null) {
                                entity.m_20242_(true);
                                entity.m_20331_(true);
                                entity.m_20225_(true);
                                this.m_9236_().m_7967_(entity);
                                data.displayEntity = entity;
                            }
                        } catch (Throwable t) {
                            // 创建失败时忽略错误
                        }
                    }
                }
                
                // 恢复队列中的显示实体
                for (ProjectileData data : this.projectileQueue) {
                    if (data.displayEntity == null) {
                        try {
                            Entity entity = data.type.m_20615_(this.m_9236_());
                            if (entity != null) {
                                entity.m_20242_(true);
                                entity.m_20331_(true);
                                entity.m_20225_(true);
                                this.m_9236_().m_7967_(entity);
                                data.displayEntity = entity;
                            }
                        } catch (Throwable t) {
                            // 创建失败时忽略错误
                        }
                    }
                }
                
                updateProjectilePositions();
            }
        }
    }
    
    /**
     * Creates a display entity of the given type with the three flags set, without adding it to
     * the level. An exception or a null result yields null.
     */
    private Entity safeCreateDisplayEntity(EntityType<?> type) {
        try {
            Entity entity = type.m_20615_(this.m_9236_());
            if (entity == null) return null;
            
            entity.m_20242_(true);
            entity.m_20331_(true);
            entity.m_20225_(true);
            return entity;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * On removal, discards every display copy so no orbiting projectiles remain; the lists
     * themselves are kept.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
        
        for (ProjectileData data : storedProjectiles) {
            if (data.displayEntity != null) data.displayEntity.m_146870_();
        }
        for (ProjectileData data : projectileQueue) {
            if (data.displayEntity != null) data.displayEntity.m_146870_();
        }
    }

    /**
     * Registers one controller with a 5-tick transition, and handleAnimations picks the clip
     * whenever GeckoLib polls it.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        this.mainController = new AnimationController<>(this, "main", 5, this::handleAnimations);
        controllers.add(this.mainController);
    }
    
    /**
     * Priority order is dash, teleport, clone summon, appear while inactive, melee clip, laser or
     * attack clip, hurt, then idle. The flag checks let the dash, teleport and laser clips keep
     * playing after their counters reach zero.
     */
    private PlayState handleAnimations(AnimationState<CustomEntitySecondForm> state) {
        if (isDashing() || this.f_19804_.m_135370_(SKILL2_ANIM_TICKS) > 0) {
            state.getController().setAnimation(SKILL2_ANIM);
            return PlayState.CONTINUE;
        }
        
        if (isSkill3() || this.f_19804_.m_135370_(SKILL3_ANIM_TICKS) > 0) {
            state.getController().setAnimation(SKILL3_ANIM);
            return PlayState.CONTINUE;
        }
        
        // 技能4动画
        if (this.f_19804_.m_135370_(SKILL4_ANIM_TICKS) > 0) {
            state.getController().setAnimation(SKILL4_ANIM);
            return PlayState.CONTINUE;
        }
        
        if (!isActive()) {
            state.getController().setAnimation(APPEAR_ANIM);
            return PlayState.CONTINUE;
        }
        
        if (this.f_19804_.m_135370_(SKILL1_ANIM_TICKS) > 0) {
            state.getController().setAnimation(SKILL_ANIM);
            return PlayState.CONTINUE;
        }
        
        if (isLasering()) {
            state.getController().setAnimation(ATTACK_ANIM);
            return PlayState.CONTINUE;
        }
        
        if (this.f_19804_.m_135370_(ATTACK_ANIM_TICKS) > 0) {
            state.getController().setAnimation(ATTACK_ANIM);
            return PlayState.CONTINUE;
        }
        
        if (this.f_19804_.m_135370_(HURT_ANIM_TICKS) > 0) {
            state.getController().setAnimation(HURT_ANIM);
            return PlayState.CONTINUE;
        }
        
        state.getController().setAnimation(IDLE_ANIM);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean m_6094_() { return false; }
    /**
     * Follows the active flag, so this returns false during the appear phase.
     */
    public boolean m_5829_() { return isActive(); }
    /**
     * Discards the display copies and clears both lists when the entity leaves the world.
     */
    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        cleanupAllDisplayEntities();
    }
    
    private void cleanupAllDisplayEntities() {
        for (ProjectileData data : storedProjectiles) {
            if (data.displayEntity != null && !data.displayEntity.m_213877_()) {
                data.displayEntity.m_146870_();
            }
        }
        
        for (ProjectileData data : projectileQueue) {
            if (data.displayEntity != null && !data.displayEntity.m_213877_()) {
                data.displayEntity.m_146870_();
            }
        }
        
        storedProjectiles.clear();
        projectileQueue.clear();
    }
    
    // 声音系统
    @Nonnull
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11688_;
    }
    
    @Nonnull
    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource source) {
        return SoundEvents.f_12515_;
    }
    
    @Nonnull
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12515_;
    }
    
    @Nonnull
    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }
    
    /**
     * Replaces navigation movement. While dashing it reports MOVE_TO and leaves velocity to the
     * dash code; while lasering it does nothing. Otherwise it reports WAIT and zeroes horizontal
     * velocity every tick, so the mob holds position outside those skills.
     */
    static class CustomMoveControl extends MoveControl {
        private final CustomEntitySecondForm entity;
        
        public CustomMoveControl(CustomEntitySecondForm entity) {
            super(entity);
            this.entity = entity;
        }
        
        @Override
        public void m_8126_() {
            if (entity.isDashing()) {
                this.f_24981_ = Operation.MOVE_TO;
                return;
            }
            
            // 在激光技能期间完全禁用移动控制
            if (entity.isLasering()) {
                return; // 什么也不做，保持当前状态
            }
            
            this.f_24981_ = Operation.WAIT;
            entity.m_20334_(0, entity.m_20184_().f_82480_, 0);
        }
    }
}
