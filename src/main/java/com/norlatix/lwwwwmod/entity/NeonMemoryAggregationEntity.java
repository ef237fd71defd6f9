/*
 * Runs a two-form hostile GeckoLib mob in which every melee attack and skill follows a fixed
 * timeline of server ticks, kept in synced entity data. Each server tick counts down the cooldowns
 * and applies any form toggle that the damage override queued. It then advances whichever timeline
 * is active: the skill-1 missile volleys, the skill-2 area pulses and teleports, or the
 * form-specific melee combo. An inner goal chooses which move to start from the form, the
 * cooldowns, the distance and a random roll. While a move runs, the wander and look goals stand
 * down and the movement override holds the mob in place horizontally. The animation controller
 * reads only the synced flags, and save/load keeps form and skill state but always clears melee
 * state.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.projectile.PoisonousMissileEntity;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Synced keys hold what the animation controller needs on both sides: the form, the move flags,
 * the tick counters and the skill yaw. Plain fields hold server-side bookkeeping such as
 * cooldowns, per-move flags and damage indices, which the tick method and the attack goal read and
 * write directly.
 */
public class NeonMemoryAggregationEntity extends PathfinderMob implements GeoEntity {
    
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 动画定义
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    /**
     * Idle and move clips loop, while attack and skill clips are built with thenPlay and run once
     * each; the controller keeps choosing them only while the matching synced flag stays set.
     */
    private static final RawAnimation IDLE_2_ANIM = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation MOVE_1_ANIM = RawAnimation.begin().thenLoop("move_1");
    private static final RawAnimation ATTACK_1_ANIM = RawAnimation.begin().thenPlay("attack_1");
    private static final RawAnimation ATTACK_2_ANIM = RawAnimation.begin().thenPlay("attack_2");
    private static final RawAnimation SKILL_1_ANIM = RawAnimation.begin().thenPlay("skill_1");
    private static final RawAnimation SKILL_2_ANIM = RawAnimation.begin().thenPlay("skill_2");
    
    // 数据同步 - idle_2状态对应形态2，idle状态对应形态1
    private static final EntityDataAccessor<Boolean> DATA_USE_IDLE_2 = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135035_);
    
    // 攻击状态同步
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts up by one per server tick while attacking, starting from 0; the melee timeline
     * compares it against the ATTACK_* tick constants after each increment.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set to 2 or 3 when a form-2 teleport lands, and back to 0 at the damage tick that follows
     * and whenever attacking is cleared.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_PHASE = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135028_);
    
    // 技能状态同步
    private static final EntityDataAccessor<Boolean> DATA_IS_SKILL_CASTING = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts up from 0 during skill 1 and is compared against the SKILL_1_* tick constants.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_TICK = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Kept apart from the body rotation so that each volley flies along a heading captured at cast
     * start; the heading is refreshed only once, at SKILL_1_UPDATE_YAW_TICK.
     */
    private static final EntityDataAccessor<Float> DATA_SKILL_YAW = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135029_);
    
    // 第二技能状态同步
    private static final EntityDataAccessor<Boolean> DATA_IS_SKILL_2_CASTING = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts up from 0 during skill 2; the damage and teleport tick tables are matched against it.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_2_TICK = 
            SynchedEntityData.m_135353_(NeonMemoryAggregationEntity.class, EntityDataSerializers.f_135028_);
    
    // 形态切换延迟
    private boolean pendingFormSwitch = false;
    /**
     * The damage override raises pendingFormSwitch and the next server tick consumes it; this
     * 20-tick window stops further hits from queuing another toggle, so rapid hits flip the form
     * at most once per 20 ticks.
     */
    private static final int FORM_SWITCH_COOLDOWN_MAX = 20;
    /**
     * Counted down each server tick; while it is above 0 the damage override only passes damage
     * through.
     */
    private int formSwitchCooldown = 0;
    
    // 攻击冷却（独立于形态）
    private int attackCooldown = 0;
    
    // 攻击持续时间和伤害判定时机（视觉与逻辑分离）
    private static final int ATTACK_1_DURATION = 18;
    /**
     * The attack tick is incremented before it is compared, so the hit lands on the 12th server
     * tick after the start and the attack clears on the 18th.
     */
    private static final int ATTACK_1_DAMAGE_TICK = 12;
    /**
     * The cooldown is set when the attack starts and counts down during it, so these 5 ticks have
     * already run out before the 18-tick swing ends.
     */
    private static final int ATTACK_1_COOLDOWN_MAX = 5;
    
    /**
     * The form-2 combo actually ends at ATTACK_2_SAFE_TELEPORT_TICK, which has the same value.
     */
    private static final int ATTACK_2_DURATION = 65;
    // 第一阶段：伤害判定
    private static final int ATTACK_2_PHASE_1_DAMAGE_TICK = 15;
    // 第二阶段：传送到目标附近，前平砍
    private static final int ATTACK_2_TELEPORT_TICK = 25;
    /**
     * Phases two and three only run if phase one hit. Each teleport is followed by its damage
     * tick: 25 then 34, and 45 then 50.
     */
    private static final int ATTACK_2_PHASE_2_DAMAGE_TICK = 34;
    // 第三阶段：传送到目标附近，前平砍
    private static final int ATTACK_2_PHASE_3_TELEPORT_TICK = 45;
    private static final int ATTACK_2_PHASE_3_DAMAGE_TICK = 50;
    // 第四阶段：安全传送（65帧）
    private static final int ATTACK_2_COOLDOWN_MAX = 5;
    /**
     * When the attack tick reaches 65, the mob teleports to a standing spot, gravity comes back
     * and attacking is cleared, all on the same tick.
     */
    private static final int ATTACK_2_SAFE_TELEPORT_TICK = 65;
    
    // 技能释放（独立于形态）
    private static final int SKILL_1_DURATION = 55;
    /**
     * Skill-1 timeline: first volley at 25, re-aim at 35, second volley at 45, end at 55. The
     * 60-tick cooldown starts at cast time, so about 5 ticks of it remain after the cast ends.
     */
    private static final int SKILL_1_FIRST_FIRE_TICK = 25;
    private static final int SKILL_1_UPDATE_YAW_TICK = 35;   // 转向时机
    private static final int SKILL_1_SECOND_FIRE_TICK = 45;
    private static final int SKILL_1_COOLDOWN_MAX = 60;
    /**
     * Counted down every server tick. The goal starts skill 1 only at 0, and only when the attack
     * cooldown is also 0.
     */
    private int skillCooldown = 0;
    
    // 第二技能（独立于形态，仅在形态2可用）
    private static final int SKILL_2_DURATION = 85;
    // 第一阶段伤害判定帧（ticks 0-20不判伤，从21开始，每5帧一个，共5次）
    private static final int[] SKILL_2_DAMAGE_TICKS_PHASE1 = {22, 27, 32, 37, 42};
    // 第二阶段伤害判定帧（共3次）
    private static final int[] SKILL_2_DAMAGE_TICKS_PHASE2 = {55, 67, 77};
    // 传送帧
    private static final int[] SKILL_2_TELEPORT_TICKS = {50, 62, 72};
    /**
     * Set when skill 2 starts and counted down through the 85-tick cast, so it has run out by the
     * time the cast ends; from then on only the attack cooldown and the 12% roll gate the next
     * cast.
     */
    private static final int SKILL_2_COOLDOWN_MAX = 60;
    private int skill2Cooldown = 0;
    /**
     * Counts the skill-2 damage ticks already handled across both phases: it reaches 5 after the
     * phase-one ticks and 8 after the phase-two ticks. It also drives the damage ramp in
     * performSkill2Damage.
     */
    private int skill2DamageIndex = 0;  // 当前需要判定的伤害索引
    /**
     * Moves forward through SKILL_2_TELEPORT_TICKS, so each teleport tick fires once.
     */
    private int skill2TeleportIndex = 0; // 当前需要传送的索引
    /**
     * Both values are half-extents. Phase one hits a cube from -8 to +8 on each axis around the
     * mob, 16 blocks a side; phase two uses -4 to +4, 8 blocks a side.
     */
    private static final double SKILL_2_RANGE = 8.0;  // 第一阶段8格立方体范围
    private static final double SKILL_2_RANGE_CUBE = 4.0;  // 第二阶段4格立方体范围
    
    // 攻击范围参数
    // 攻击1：在ATTACK_1_DAMAGE_TICK帧判定，前方2宽x4高，深度6.5
    private static final double ATTACK_1_RANGE = 6.5;
    // 攻击2第一阶段：在ATTACK_2_PHASE_1_DAMAGE_TICK帧判定，前方2宽x4高，深度6.5
    // 第二阶段：ATTACK_2_PHASE_2_DAMAGE_TICK帧判定，前方2宽x4高，深度8
    private static final double ATTACK_2_RANGE = 8.0;
    // 宽度和高度（两种攻击相同）
    private static final double ATTACK_WIDTH = 2.0;
    private static final double ATTACK_HEIGHT = 4.0;
    /**
     * Makes the opening swing sound play once per attack; clearing attacking resets it.
     */
    private boolean hasPlayedAttackSound = false;
    /**
     * Written at tick 15 of a form-2 attack. If it is false there, the combo aborts at tick 25 and
     * the later phases never run.
     */
    private boolean phase1Hit = false; // 攻击2第一阶段是否命中
    
    // 形态2专用：传送状态
    private boolean isForm2Teleporting = false; // 是否在传送过程中
    private int form2TeleportCooldown = 0; // 形态2传送冷却
    
    // 粒子效果计时器
    private int lightParticleTimer = 0;
    /**
     * After each burst of light particles, and on every tick that form 2 is busy or not active,
     * the timer is re-rolled from this range.
     */
    private static final int LIGHT_PARTICLE_INTERVAL_MIN = 5;
    private static final int LIGHT_PARTICLE_INTERVAL_MAX = 15;
    
    // 技能释放状态跟踪
    private boolean skillFirstFireDone = false;
    /**
     * Stops the tick-35 re-aim from running twice. It must be true for the second volley at tick
     * 45, and it becomes true at 35 even when there is no target.
     */
    private boolean skillYawUpdated = false;
    private float skillYaw = 0; // 释放技能时的方向（固定，不跟随玩家）
    
    private static final double MELEE_ATTACK_RANGE = 4.0; // 近战攻击范围

    /**
     * Starts the particle timer at a random value, so mobs spawned together do not emit their
     * first light particles on the same tick.
     */
    public NeonMemoryAggregationEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // 初始化粒子计时器（随机值）
        this.lightParticleTimer = this.f_19796_.m_216339_(LIGHT_PARTICLE_INTERVAL_MIN, LIGHT_PARTICLE_INTERVAL_MAX + 1);
    }

    /**
     * Adds five attribute base values on top of the PathfinderMob default builder.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 145.0D)
                .m_22268_(Attributes.f_22279_, 0.6D)  // 提高移动速度
                .m_22268_(Attributes.f_22278_, 0.3D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(Attributes.f_22281_, 8.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_USE_IDLE_2, false);
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TICK, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_PHASE, 0);
        this.f_19804_.m_135372_(DATA_IS_SKILL_CASTING, false);
        this.f_19804_.m_135372_(DATA_SKILL_TICK, 0);
        this.f_19804_.m_135372_(DATA_SKILL_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_IS_SKILL_2_CASTING, false);
        this.f_19804_.m_135372_(DATA_SKILL_2_TICK, 0);
    }
    
    /**
     * The form is this single synced boolean, where true means form 2; isForm1 and isForm2 are
     * just its two readings.
     */
    public boolean shouldUseIdle2() {
        return this.f_19804_.m_135370_(DATA_USE_IDLE_2);
    }
    
    private void setUseIdle2(boolean useIdle2) {
        this.f_19804_.m_135381_(DATA_USE_IDLE_2, useIdle2);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    /**
     * Clearing the flag also clears the per-attack bookkeeping and the no-gravity state, so every
     * path that ends an attack restores gravity. Setting it true touches nothing else.
     */
    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
        if (!attacking) {
            hasPlayedAttackSound = false;
            phase1Hit = false;
            isForm2Teleporting = false;
            setAttackPhase(0);
            // 攻击结束时取消无重力
            this.m_20242_(false);
        }
    }
    
    public int getAttackTick() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TICK);
    }
    
    private void setAttackTick(int tick) {
        this.f_19804_.m_135381_(DATA_ATTACK_TICK, tick);
    }
    
    public int getAttackPhase() {
        return this.f_19804_.m_135370_(DATA_ATTACK_PHASE);
    }
    
    private void setAttackPhase(int phase) {
        this.f_19804_.m_135381_(DATA_ATTACK_PHASE, phase);
    }
    
    public boolean isSkillCasting() {
        return this.f_19804_.m_135370_(DATA_IS_SKILL_CASTING);
    }
    
    /**
     * Stopping the cast rewinds the tick and both volley flags, but starting it leaves the tick
     * alone. Callers therefore zero the tick separately, and load must restore the tick after this
     * call.
     */
    private void setSkillCasting(boolean casting) {
        this.f_19804_.m_135381_(DATA_IS_SKILL_CASTING, casting);
        if (!casting) {
            skillFirstFireDone = false;
            skillYawUpdated = false;
            setSkillTick(0);
        }
    }
    
    public int getSkillTick() {
        return this.f_19804_.m_135370_(DATA_SKILL_TICK);
    }
    
    private void setSkillTick(int tick) {
        this.f_19804_.m_135381_(DATA_SKILL_TICK, tick);
    }
    
    public float getSkillYaw() {
        return this.f_19804_.m_135370_(DATA_SKILL_YAW);
    }
    
    private void setSkillYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_SKILL_YAW, yaw);
    }
    
    public boolean isSkill2Casting() {
        return this.f_19804_.m_135370_(DATA_IS_SKILL_2_CASTING);
    }
    
    /**
     * Stopping also rewinds the tick and both index counters, so a new cast always begins at
     * damage and teleport index 0.
     */
    private void setSkill2Casting(boolean casting) {
        this.f_19804_.m_135381_(DATA_IS_SKILL_2_CASTING, casting);
        if (!casting) {
            setSkill2Tick(0);
            skill2DamageIndex = 0;
            skill2TeleportIndex = 0;
        }
    }
    
    public int getSkill2Tick() {
        return this.f_19804_.m_135370_(DATA_SKILL_2_TICK);
    }
    
    private void setSkill2Tick(int tick) {
        this.f_19804_.m_135381_(DATA_SKILL_2_TICK, tick);
    }
    
    public boolean isForm1() {
        return !shouldUseIdle2();
    }
    
    public boolean isForm2() {
        return shouldUseIdle2();
    }

    @Override
    protected void m_8099_() {
        // 浮水
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        
        // 攻击Goal - 实现靠近和攻击
        this.f_21345_.m_25352_(1, new ImprovedAttackGoal(this));
        
        // 随机游走
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 0.8D) {
            // Wandering is off whenever a target exists, so once the mob is provoked its movement
            // comes from the attack goal's navigation alone.
            @Override
            public boolean m_8036_() {
                // 攻击、技能释放时、或者有目标时不游走
                if (NeonMemoryAggregationEntity.this.isAttacking() || 
                    NeonMemoryAggregationEntity.this.isSkillCasting() ||
                    NeonMemoryAggregationEntity.this.isSkill2Casting() ||
                    NeonMemoryAggregationEntity.this.m_5448_() != null) {
                    return false;
                }
                return super.m_8036_();
            }
        });
        
        // 看向玩家
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            // Looking goals stay off during any move, so they cannot turn the head away from the
            // heading that faceTarget sets.
            @Override
            public boolean m_8036_() {
                return !NeonMemoryAggregationEntity.this.isAttacking() && 
                       !NeonMemoryAggregationEntity.this.isSkillCasting() &&
                       !NeonMemoryAggregationEntity.this.isSkill2Casting() &&
                       super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return !NeonMemoryAggregationEntity.this.isAttacking() &&
                       !NeonMemoryAggregationEntity.this.isSkillCasting() &&
                       !NeonMemoryAggregationEntity.this.isSkill2Casting() &&
                       super.m_8036_();
            }
        });
        
        // 攻击目标
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
    }
    
    // 改进的攻击Goal - 实现靠近和攻击
    private class ImprovedAttackGoal extends Goal {
        private final NeonMemoryAggregationEntity entity;
        /**
         * Counts consecutive in-range ticks; an attack is requested on every third one, and the
         * counter resets when the goal starts or stops.
         */
        private int attackDelay = 0;
        
        public ImprovedAttackGoal(NeonMemoryAggregationEntity entity) {
            this.entity = entity;
            // Claims the MOVE and LOOK flags, so lower-priority goals that use them cannot run at
            // the same time.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Starts only when no move is running, the target is alive and at least one of the three
         * cooldowns has reached 0. The continue check fails the same way once a move starts, so
         * the goal drops out right after launching one and is re-checked afterwards.
         */
        @Override
        public boolean m_8036_() {
            // 如果正在攻击、释放技能，不能开始新攻击
            if (entity.isAttacking() || entity.isSkillCasting() || entity.isSkill2Casting()) {
                return false;
            }
            LivingEntity target = entity.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }
            
            // 如果所有冷却都在中，不能开始新攻击
            if (entity.attackCooldown > 0 && entity.skillCooldown > 0 && entity.skill2Cooldown > 0) {
                return false;
            }
            
            return true;
        }
        
        /**
         * Mirrors the start check, so the goal keeps running only while it is idle and has
         * something it could trigger.
         */
        @Override
        public boolean m_8045_() {
            LivingEntity target = entity.m_5448_();
            return target != null && target.m_6084_() && 
                   !entity.isAttacking() && !entity.isSkillCasting() && !entity.isSkill2Casting() &&
                   ((entity.attackCooldown <= 0 || entity.skillCooldown <= 0 || entity.skill2Cooldown <= 0));
        }
        
        @Override
        public void m_8056_() {
            super.m_8056_();
            this.attackDelay = 0;
            LivingEntity target = entity.m_5448_();
            if (target != null) {
                entity.m_21573_().m_5624_(target, 1.0D);
            }
        }
        
        @Override
        public void m_8041_() {
            super.m_8041_();
            this.attackDelay = 0;
            entity.m_21573_().m_26573_();
        }
        
        @Override
        public void m_8037_() {
            LivingEntity target = entity.m_5448_();
            if (target != null && target.m_6084_()) {
                entity.m_21563_().m_24960_(target, 30.0F, 30.0F);
                
                double distance = entity.m_20280_(target);
                // The rolls happen on every goal tick while their conditions hold. At 12% per
                // tick, skill 2 starts after about 8 qualifying ticks on average; at 15%, skill 1
                // starts after about 7.
                double distToTarget = Math.sqrt(distance);
                
                // 优先判定形态2技能
                if (entity.isForm2() && entity.skill2Cooldown <= 0 && entity.attackCooldown <= 0 && 
                    distToTarget <= SKILL_2_RANGE && entity.f_19796_.m_188501_() < 0.12F) {
                    // 形态2技能2攻击，距离8以内，概率12%
                    entity.setSkill2Casting(true);
                    entity.setSkill2Tick(0);
                    entity.skill2DamageIndex = 0;
                    entity.skill2TeleportIndex = 0;
                    // Skill 2 uses its own cooldown. The attack cooldown only gates when the cast
                    // may begin; the cast does not change it.
                    entity.skill2Cooldown = SKILL_2_COOLDOWN_MAX;
                    entity.m_21573_().m_26573_();
                    return;
                }
                
                // 形态1技能攻击判定，距离玩家4格以上，概率15%
                if (entity.isForm1() && entity.skillCooldown <= 0 && entity.attackCooldown <= 0 &&
                    distToTarget > 4.0 && entity.f_19796_.m_188501_() < 0.15F) {
                    // 朝向敌对生物
                    entity.faceTarget(target);
                    // 捕获当前方向（固定）
                    entity.skillYaw = entity.m_146908_();
                    // Captured after faceTarget, so the volleys aim at where the target stood at
                    // cast start. The fire methods read the synced copy; this plain field is only
                    // written here.
                    entity.setSkillYaw(entity.skillYaw);
                    entity.setSkillCasting(true);
                    entity.setSkillTick(0);
                    entity.skillFirstFireDone = false;
                    entity.skillYawUpdated = false;
                    entity.skillCooldown = SKILL_1_COOLDOWN_MAX;
                    entity.m_21573_().m_26573_();
                    return;
                }
                
                // 如果距离太远，继续追踪
                if (distance > 16.0D) {
                    if (!entity.m_21573_().m_26572_()) {
                        entity.m_21573_().m_5624_(target, 1.0D);
                    }
                } else {
                    // 在攻击范围内，停止移动并准备攻击
                    entity.m_21573_().m_26573_();
                    
                    // 每3tick尝试攻击一次
                    attackDelay++;
                    // The first swing comes on the third in-range tick in a row. startAttack still
                    // refuses while the attack cooldown is above 0 or any move is running, and the
                    // counter resets anyway.
                    if (attackDelay >= 3) {
                        entity.startAttack(target);
                        attackDelay = 0;
                    }
                }
            }
        }
    }

    // 开始攻击方法 - 供Goal调用
    public void startAttack(LivingEntity target) {
        // Attacks start only on the server. The move faces the target once, starts the attack
        // timeline at tick and phase 0, sets the form's 5-tick cooldown and halts navigation.
        if (!this.m_9236_().f_46443_ && !isAttacking() && !isSkillCasting() && !isSkill2Casting() &&
            attackCooldown <= 0) {
            
            // 立即转向敌人
            faceTarget(target);
            
            setAttacking(true);
            setAttackTick(0);
            setAttackPhase(0);
            phase1Hit = false;
            hasPlayedAttackSound = false;
            isForm2Teleporting = false;
            // 形态2攻击开始时设置无重力
            if (isForm2()) {
                this.m_20242_(true);
            }
            
            // 设置冷却
            if (isForm1()) {
                attackCooldown = ATTACK_1_COOLDOWN_MAX;
            } else {
                attackCooldown = ATTACK_2_COOLDOWN_MAX;
            }
            
            // 停止移动以便专注攻击
            this.m_21573_().m_26573_();
        }
    }

    // 朝向目标
    private void faceTarget(LivingEntity target) {
        if (target == null) return;
        
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Turns a horizontal direction into yaw: a target due +Z (dx 0, dz 1) gives atan2 = 90°,
        // then minus 90 gives 0; a target due +X gives 0 − 90 = −90. The fire methods turn these
        // back into forward vectors (0, 1) and (1, 0).
        float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        
        // Copies the same yaw into four more rotation fields, so no stored rotation lags behind
        // the new heading.
        this.m_146922_(targetYaw);
        this.f_20883_ = targetYaw;
        this.f_20885_ = targetYaw;
        this.f_20886_ = targetYaw;
        this.f_20884_ = targetYaw;
    }

    // 技能第一次发射（使用固定方向skillYaw）
    private void performSkillFirstFire() {
        // Missiles spawn at the centre of the mob's block, half a block up, and one block along
        // the heading; at yaw 0 that is one block toward +Z.
        if (this.m_9236_().f_46443_) return;
        
        float yaw = getSkillYaw();
        BlockPos blockPos = this.m_20183_();
        double forwardX = -Math.sin(Math.toRadians(yaw));
        double forwardZ = Math.cos(Math.toRadians(yaw));
        double spawnX = blockPos.m_123341_() + 0.5 + forwardX * 1.0;
        double spawnY = blockPos.m_123342_() + 0.5;
        double spawnZ = blockPos.m_123343_() + 0.5 + forwardZ * 1.0;
        
        // Three missiles fan out 20° on each side of the captured heading, all from the same spawn
        // point.
        float[] angles = {-20.0F, 0.0F, 20.0F};
        for (float angleOffset : angles) {
            float finalYaw = yaw + angleOffset;
            float pitch = -5.0F;
            
            PoisonousMissileEntity missile = new PoisonousMissileEntity(this.m_9236_(), this);
            missile.m_6034_(spawnX, spawnY, spawnZ);
            missile.setDamage(6.0F);
            missile.setPoisonDuration(8);
            
            double velX = -Math.sin(Math.toRadians(finalYaw)) * Math.cos(Math.toRadians(pitch));
            // Pitch −5 gives velY = −sin(−5°) ≈ 0.087, a slight upward tilt. At speed 1.2 each
            // missile starts at about 1.195 horizontal and 0.105 upward velocity.
            double velY = -Math.sin(Math.toRadians(pitch));
            double velZ = Math.cos(Math.toRadians(finalYaw)) * Math.cos(Math.toRadians(pitch));
            double speed = 1.2;
            
            missile.m_20334_(velX * speed, velY * speed, velZ * speed);
            this.m_9236_().m_7967_(missile);
        }
        
        this.m_5496_(SoundEvents.f_12387_, 2.0F, 0.5F);
    }

    // 技能第二次发射（使用更新后的skillYaw）
    private void performSkillSecondFire() {
        if (this.m_9236_().f_46443_) return;
        
        float yaw = getSkillYaw();
        BlockPos blockPos = this.m_20183_();
        double forwardX = -Math.sin(Math.toRadians(yaw));
        double forwardZ = Math.cos(Math.toRadians(yaw));
        double spawnX = blockPos.m_123341_() + 0.5 + forwardX * 1.0;
        double spawnY = blockPos.m_123342_() + 0.5;
        double spawnZ = blockPos.m_123343_() + 0.5 + forwardZ * 1.0;
        
        // Four missiles at ±10° and ±30° fall between and beyond the −20/0/20 directions of the
        // first volley, now around the re-aimed heading.
        float[] angles = {-30.0F, -10.0F, 10.0F, 30.0F};
        for (float angleOffset : angles) {
            float finalYaw = yaw + angleOffset;
            float pitch = -5.0F;
            
            PoisonousMissileEntity missile = new PoisonousMissileEntity(this.m_9236_(), this);
            missile.m_6034_(spawnX, spawnY, spawnZ);
            missile.setDamage(6.0F);
            missile.setPoisonDuration(8);
            
            double velX = -Math.sin(Math.toRadians(finalYaw)) * Math.cos(Math.toRadians(pitch));
            double velY = -Math.sin(Math.toRadians(pitch));
            double velZ = Math.cos(Math.toRadians(finalYaw)) * Math.cos(Math.toRadians(pitch));
            double speed = 1.2;
            
            missile.m_20334_(velX * speed, velY * speed, velZ * speed);
            this.m_9236_().m_7967_(missile);
        }
        
        this.m_5496_(SoundEvents.f_12387_, 2.0F, 0.5F);
    }

    // 第二技能伤害判定（支持立方体范围和两阶段）
    private void performSkill2Damage() {
        if (this.m_9236_().f_46443_) return;
        
        // 确定当前阶段范围
        int currentTick = getSkill2Tick();
        // Finds the phase by checking the current tick against the phase-two table; ticks 55, 67
        // and 77 use the smaller cube, and every other call uses the larger one.
        boolean isPhase2 = false;
        for (int tick : SKILL_2_DAMAGE_TICKS_PHASE2) {
            if (currentTick == tick) {
                isPhase2 = true;
                break;
            }
        }
        
        // 范围：第一阶段8格，第二阶段4格
        double range = isPhase2 ? SKILL_2_RANGE_CUBE : SKILL_2_RANGE;
        
        // 立方体范围
        AABB damageBox = new AABB(
            this.m_20185_() - range, this.m_20186_() - range, this.m_20189_() - range,
            this.m_20185_() + range, this.m_20186_() + range, this.m_20189_() + range
        );
        
        // Collects every living entity in the cube, the mob included; the loop below drops the mob
        // itself.
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, damageBox);
        
        // 播放范围伤害音效
        this.m_5496_(SoundEvents.f_12228_, 0.8F, 1.5F);
        
        // 服务器端生成粒子效果
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Phase two packs 30 particles into its 8-block cube, while phase one spreads 20
            // across the 16-block cube. Each particle gets uniform offsets in ±range on every
            // axis, raised one block.
            int particleCount = isPhase2 ? 30 : 20;
            for (int i = 0; i < particleCount; i++) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * range * 2;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * range * 2;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * range * 2;
                
                // 在实体周围随机位置生成粒子
                serverLevel.m_8767_(
                    ParticleTypes.f_276452_,
                        this.m_20185_() + offsetX, this.m_20186_() + 1.0 + offsetY, this.m_20189_() + offsetZ,
                    1, 0.0, 0.0, 0.0, 0.0
                );
            }
        }
        
        // 对范围内所有目标应用伤害和效果（无视无敌帧）
        for (LivingEntity target : entities) {
            // Each remaining victim has f_19802_ set to 0 before the hit, so damage ticks only
            // five apart can each land in turn. Players for whom either of the two checks below is
            // true are skipped.
            if (target == this) continue;
            
            if (target instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) continue;
            }
            
            // 重置无敌帧
            target.f_19802_ = 0;
            
            // 伤害递增：每个伤害帧+0.5点伤害，随阶段提升
            int damageIndex = skill2DamageIndex;
            // Reads the index before the tick loop advances it. Phase-one hits therefore deal 6.0,
            // 6.5, 7.0, 7.5 and 8.0, and phase-two hits 8.5, 9.0 and 9.5; with these tables no hit
            // reaches the 12.0 ceiling.
            float baseDamage = 6.0F;
            float damage = baseDamage + (damageIndex * 0.5F);
            // 限制最大伤害为12点
            damage = Math.min(damage, 12.0F);
            
            // The 400-tick VOID_EROSION effect is applied only when the damage call returns true,
            // and a new hit reapplies it.
            if (target.m_6469_(this.m_269291_().m_269333_(this), damage)) {
                // 添加虚空蚀灭效果
                target.m_7292_(new MobEffectInstance(EffectInit.VOID_EROSION.get(), 400, 0));
            }
        }
    }
    
    // 第二技能传送
    private void performSkill2Teleport() {
        // Skill 2 calls this at ticks 50, 62 and 72. It returns before moving if there is no live
        // target.
        if (this.m_9236_().f_46443_) return;
        
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        
        // 找到目标附近安全位置
        BlockPos safePos = findSafeTeleportLocation(target);
        if (safePos != null) {
            this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
        } else {
            // 如果找不到安全位置，在目标周围2-4格随机位置传送
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double distance = 2.0 + this.f_19796_.m_188500_() * 2.0;
            double newX = target.m_20185_() + Math.cos(angle) * distance;
            double newZ = target.m_20189_() + Math.sin(angle) * distance;
            double newY = target.m_20186_() + 0.5;
            this.m_6021_(newX, newY, newZ);
        }
    }

    // 攻击1伤害 - 添加中毒效果
    private void performAttack1Damage() {
        // Here a cone-shaped box 6.5 deep is used; the damage itself has no side check, because
        // only the server tick path calls this.
        AABB attackBox = getAttackBoundingBox(ATTACK_1_RANGE);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, attackBox);
        
        // 播放攻击音效
        if (!this.m_9236_().f_46443_ && !hasPlayedAttackSound) {
            this.m_5496_(SoundEvents.f_12228_, 0.5F, 1.2F);
            hasPlayedAttackSound = true;
        }
        
        for (LivingEntity target : entities) {
            if (target == this) continue;
            
            if (target instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) continue;
            }
            
            float damage = 8.0F;
            if (target.m_6469_(this.m_269291_().m_269333_(this), damage)) {
                // 给予中毒效果，叠加延长时间
                MobEffectInstance existingPoison = target.m_21124_(MobEffects.f_19614_);
                // Poison stacks: with level-0 poison and 100 ticks left, a hit gives amplifier 1
                // for 300 ticks. Without poison, the hit gives 200 ticks at amplifier 0.
                if (existingPoison != null) {
                    // 如果已有中毒效果，增加等级和延长时间
                    int newAmplifier = Math.min(existingPoison.m_19564_() + 1, 255); // 中毒等级最大为255
                    int newDuration = existingPoison.m_19557_() + 200; // 每次叠加延长10秒(200 ticks)
                    target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19614_, 
                        newDuration, 
                        newAmplifier));
                } else {
                    // 如果没有中毒效果，添加10秒中毒I
                    target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19614_, 
                        200, // 10秒 * 20 ticks = 200 ticks
                        0));
                }
                
                // 击飞敌人 - 远处一点
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Normalises the horizontal direction from mob to victim and adds 0.8 of it, plus
                // 0.3 upward, to the victim's velocity. A victim within 0.001 blocks horizontally
                // is skipped, which avoids dividing by zero, and then gets no knockback.
                if (dist > 0.001) {
                    dx /= dist;
                    dz /= dist;
                    // 增加击飞效果，远处一点
                    target.m_20334_(target.m_20184_().f_82479_ + dx * 0.8D, 
                            target.m_20184_().f_82480_ + 0.3D, 
                            target.m_20184_().f_82481_ + dz * 0.8D);
                    target.f_19864_ = true;
                }
            }
        }
    }

    // 攻击2第一阶段伤害（命中后播放第二段）- 添加虚空流蚀效果
    private void performAttack2Phase1() {
        // Phase one reuses the 6.5-deep box and the 8 damage of attack 1, but it applies
        // VOID_EROSION for 600 ticks instead of poison.
        AABB attackBox = getAttackBoundingBox(ATTACK_1_RANGE);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, attackBox);
        
        // 播放攻击音效
        if (!this.m_9236_().f_46443_ && !hasPlayedAttackSound) {
            this.m_5496_(SoundEvents.f_12228_, 0.5F, 1.4F);
            hasPlayedAttackSound = true;
        }
        
        // Becomes true only when at least one damage call returns true; a swing that lands on
        // nobody, or whose damage is refused, counts as a miss and ends the combo at tick 25.
        boolean hitAny = false;
        for (LivingEntity target : entities) {
            if (target == this) continue;
            
            if (target instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) continue;
            }
            
            float damage = 8.0F;
            if (target.m_6469_(this.m_269291_().m_269333_(this), damage)) {
                // 给予虚空流蚀效果 (30秒 = 600 ticks)
                target.m_7292_(new MobEffectInstance(EffectInit.VOID_EROSION.get(), 600, 0));
                hitAny = true;
            }
        }
        
        // 记录是否命中，决定是否播放第二段
        phase1Hit = hitAny;
    }

    // 攻击2第二阶段：传到目标附近（只传位置，不攻击）
    private void performAttack2Phase2(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        
        // While this is true, the movement override feeds a zero vector, so the mob stays put
        // until the damage tick at 34 clears it.
        isForm2Teleporting = true;
        
        BlockPos safePos = findSafeTeleportLocation(target);
        if (safePos != null) {
            // Particles are spawned before the move, so they mark the spot the mob left.
            spawnTeleportParticlesInBoundingBox(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
        } else {
            // 如果找不到安全位置，在目标周围传送
            teleportToTarget(target);
        }
        
        // Faces the target after the move, so the 8-deep box built from the yaw at tick 34 points
        // at it.
        faceTarget(target);
        setAttackPhase(2);
    }
    
    // 攻击2第三阶段：再次传到目标附近（只传位置，不攻击）
    private void performAttack2Phase3(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        
        // Phase three repeats the phase-two teleport with a new random spot, and it is cleared
        // again at the damage tick 50.
        isForm2Teleporting = true;
        
        BlockPos safePos = findSafeTeleportLocation(target);
        if (safePos != null) {
            spawnTeleportParticlesInBoundingBox(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
        } else {
            teleportToTarget(target);
        }
        
        faceTarget(target);
        setAttackPhase(3);
    }
    
    // 攻击2第四阶段：安全传送
    private void performAttack2SafeTeleport(LivingEntity target) {
        // Searches near the target first, then near the mob. If both searches fail the mob stays
        // where it is, but gravity comes back either way.
        isForm2Teleporting = false;
        
        // 找到安全位置
        BlockPos safePos = null;
        if (target != null && target.m_6084_()) {
            safePos = findSafeTeleportLocation(target);
        }
        
        if (safePos == null) {
            // 如果找不到安全位置，在附近找
            safePos = findSafeTeleportLocationNearby();
        }
        
        if (safePos != null) {
            spawnTeleportParticlesInBoundingBox(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
        }
        
        // 攻击结束，恢复重力
        this.m_20242_(false);
    }
    
    // 寻找安全传送位置
    private BlockPos findSafeTeleportLocation(LivingEntity target) {
        // Returns null for a null target; every caller has its own fallback for null.
        if (target == null) return null;
        
        double targetX = target.m_20185_();
        double targetY = target.m_20186_();
        double targetZ = target.m_20189_();
        
        // 尝试在目标周围找到安全位置
        for (int attempts = 0; attempts < 20; attempts++) {
            // 在目标周围5格以内随机位置
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 10.0;
            // Offsets are uniform within ±5 horizontally and ±3 vertically around the target's
            // position, for 20 tries.
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 10.0;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 6.0;
            
            double checkX = targetX + offsetX;
            double checkY = targetY + offsetY;
            double checkZ = targetZ + offsetZ;
            
            // A spot qualifies when it and the block above both pass m_46859_, the block below
            // fails m_46859_, and the block below's state also passes m_280555_.
            BlockPos checkPos = BlockPos.m_274561_(checkX, checkY, checkZ);
            
            // 检查这个位置是否安全（有固体方块脚下，头部空间足够）
            if (this.m_9236_().m_46859_(checkPos) &&
                this.m_9236_().m_46859_(checkPos.m_7494_()) &&
                !this.m_9236_().m_46859_(checkPos.m_7495_())) {
                
                // 检查脚下是否是固体
                BlockPos below = checkPos.m_7495_();
                if (this.m_9236_().m_8055_(below).m_280555_()) {
                    return checkPos;
                }
            }
        }
        
        // 如果随机找不到，尝试在目标附近找地面
        for (int attempts = 0; attempts < 10; attempts++) {
            // In the second pass, 10 random columns within ±4 of the target are each scanned
            // downward 10 blocks from floor(targetY). So at most 20 + 100 positions are tested
            // before null is returned.
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 8.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 8.0;
            double checkX = targetX + offsetX;
            double checkZ = targetZ + offsetZ;
            
            // 从目标高度向下搜索地面
            for (int y = 0; y < 10; y++) {
                int checkY = (int)Math.floor(targetY) - y;
                BlockPos checkPos = BlockPos.m_274561_(checkX, checkY, checkZ);
                
                if (this.m_9236_().m_46859_(checkPos) &&
                    this.m_9236_().m_46859_(checkPos.m_7494_()) &&
                    !this.m_9236_().m_46859_(checkPos.m_7495_())) {
                    if (this.m_9236_().m_8055_(checkPos.m_7495_()).m_280555_()) {
                        return checkPos;
                    }
                }
            }
        }
        
        return null;
    }
    
    // 寻找附近安全位置（用于第四阶段）
    private BlockPos findSafeTeleportLocationNearby() {
        // Used only after the target-centred search fails. It makes 20 tries within ±6
        // horizontally and ±3 vertically of the mob itself.
        double currentX = this.m_20185_();
        double currentY = this.m_20186_();
        double currentZ = this.m_20189_();
        
        // 在当前位置附近6格以内寻找安全位置
        for (int attempts = 0; attempts < 20; attempts++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 12.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 12.0;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 6.0;
            
            double checkX = currentX + offsetX;
            double checkY = currentY + offsetY;
            double checkZ = currentZ + offsetZ;
            
            BlockPos checkPos = BlockPos.m_274561_(checkX, checkY, checkZ);
            
            if (this.m_9236_().m_46859_(checkPos) &&
                this.m_9236_().m_46859_(checkPos.m_7494_()) &&
                !this.m_9236_().m_46859_(checkPos.m_7495_()) &&
                this.m_9236_().m_8055_(checkPos.m_7495_()).m_280555_()) {
                return checkPos;
            }
        }
        
        // 如果找不到，就在当前位置上方几格试试
        for (int y = 1; y < 5; y++) {
            // The last resort tries 1 to 4 blocks straight above the mob and drops the m_280555_
            // test on the block below.
            BlockPos checkPos = BlockPos.m_274561_(currentX, Math.floor(currentY) + y, currentZ);
            if (this.m_9236_().m_46859_(checkPos) &&
                this.m_9236_().m_46859_(checkPos.m_7494_()) &&
                !this.m_9236_().m_46859_(checkPos.m_7495_())) {
                return checkPos;
            }
        }
        
        return null;
    }
    
    // 在整个碰撞箱范围内一次性生成传送粒子
    private void spawnTeleportParticlesInBoundingBox(double x, double y, double z) {
        if (this.m_9236_().f_46443_) return;
        
        // The cast is reached only past the side guard above. The x, y and z arguments go unused;
        // the bounding box decides the position.
        ServerLevel serverLevel = (ServerLevel)this.m_9236_();
        AABB boundingBox = this.m_20191_();
        
        // 获取碰撞箱的尺寸
        double minX = boundingBox.f_82288_;
        double maxX = boundingBox.f_82291_;
        double minY = boundingBox.f_82289_;
        double maxY = boundingBox.f_82292_;
        double minZ = boundingBox.f_82290_;
        double maxZ = boundingBox.f_82293_;
        
        double sizeX = maxX - minX;
        double sizeY = maxY - minY;
        double sizeZ = maxZ - minZ;
        
        // 向外扩大范围（稍微外边一点）
        double expandX = 1.0;
        double expandZ = 1.0;
        
        // 在整个碰撞箱范围内随机生成一次粒子
        int particleCount = 60; // 增加粒子数量，覆盖整个范围
        for (int i = 0; i < particleCount; i++) {
            // 在整个扩大的范围内随机位置
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * (sizeX + expandX * 2);
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * sizeY;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * (sizeZ + expandZ * 2);
            
            // 基于实体中心位置
            double centerX = (minX + maxX) / 2.0;
            double centerY = (minY + maxY) / 2.0;
            double centerZ = (minZ + maxZ) / 2.0;
            
            // 一次性生成
            serverLevel.m_8767_(ParticleTypes.f_276452_,
                centerX + offsetX, centerY + offsetY, centerZ + offsetZ,
                1, 0.0, 0.0, 0.0, 0.0);
        }
    }
    
    // 生成单个轻之粒子（自定义粒子，在碰撞箱中心上方半个高度以内随机位置）
    private void spawnLightParticle() {
        if (this.m_9236_().f_46443_) return;
        // Stays quiet during attacks even when the caller checks only the skill flag.
        if (!isForm2() || isAttacking()) return; // 只在形态2时生成，攻击时不生成
        
        ServerLevel serverLevel = (ServerLevel)this.m_9236_();
        AABB boundingBox = this.m_20191_();
        
        // 获取碰撞箱的尺寸
        double minX = boundingBox.f_82288_;
        double maxX = boundingBox.f_82291_;
        double minY = boundingBox.f_82289_;
        double maxY = boundingBox.f_82292_;
        double minZ = boundingBox.f_82290_;
        double maxZ = boundingBox.f_82293_;
        
        double sizeX = maxX - minX;
        double sizeY = maxY - minY;
        double sizeZ = maxZ - minZ;
        
        // 水平方向在碰撞箱内随机，高度在中心上方半个碰撞箱高度以内
        double offsetX = (this.f_19796_.m_188500_() - 0.5) * sizeX;
        // The vertical offset runs from 0 to half the box height above its centre, so the
        // particles fill the top half of the box.
        double offsetY = this.f_19796_.m_188500_() * (sizeY / 2);
        double offsetZ = (this.f_19796_.m_188500_() - 0.5) * sizeZ;
        
        // 基于实体中心位置
        double centerX = (minX + maxX) / 2.0;
        double centerY = (minY + maxY) / 2.0 + offsetY;
        double centerZ = (minZ + maxZ) / 2.0;
        
        // 使用自定义轻之粒子
        serverLevel.m_8767_(ParticleInit.LIGHT_PARTICLE.get(),
            centerX + offsetX, centerY, centerZ + offsetZ,
            1, 0.0, 0.0, 0.0, 0.0);
    }
    
    // 形态2传送到目标周围（3-5格内随机）
    private void teleportToTarget(LivingEntity target) {
        if (target == null) return;
        
        // 在目标周围随机选择位置，但不能在目标位置
        double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
        // A random angle and a radius from 3 to 5 blocks keep the mob off the target's own
        // position; the height is the target's Y + 0.5.
        double distance = 3.0 + this.f_19796_.m_188500_() * 2.0; // 3-5格距离
        double dx = Math.cos(angle) * distance;
        double dz = Math.sin(angle) * distance;
        
        double newX = target.m_20185_() + dx;
        double newZ = target.m_20189_() + dz;
        double newY = target.m_20186_() + 0.5;
        
        // Checks the block under the mob's current position, not under the destination. If that
        // test passes, the mob keeps its current height.
        if (this.m_9236_().m_8055_(this.m_20183_().m_7495_()).m_60795_()) {
            // 如果脚下是空气，保持当前高度
            newY = this.m_20186_();
        }
        
        this.m_6021_(newX, newY, newZ);
    }
    
    private void performAttack2Phase2Damage() {
        // Phase two uses the deeper 8-block box, deals 10 damage and plays its sound on every
        // call, with no once-per-attack guard.
        AABB attackBox = getAttackBoundingBox(ATTACK_2_RANGE);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, attackBox);
        
        // 播放第二段音效
        if (!this.m_9236_().f_46443_) {
            this.m_5496_(SoundEvents.f_12228_, 0.6F, 1.3F);
        }
        
        for (LivingEntity target : entities) {
            if (target == this) continue;
            if (target instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) continue;
            }
            
            float damage = 10.0F; // 除第一段外，伤害更高
            if (target.m_6469_(this.m_269291_().m_269333_(this), damage)) {
                // 给予虚空流蚀效果 (30秒 = 600 ticks)
                target.m_7292_(new MobEffectInstance(EffectInit.VOID_EROSION.get(), 600, 0));
                
                // 击飞
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 0.001) {
                    dx /= dist;
                    dz /= dist;
                    // The knockback is stronger than attack 1's: a 1.0 horizontal push and 0.4
                    // upward, along the mob-to-victim direction.
                    target.m_20334_(target.m_20184_().f_82479_ + dx * 1.0D, 
                            target.m_20184_().f_82480_ + 0.4D, 
                            target.m_20184_().f_82481_ + dz * 1.0D);
                    target.f_19864_ = true;
                }
            }
        }
    }
    
    private void performAttack2Phase3Damage() {
        // Phase three uses the 8-deep box, deals 12 damage and gives knockback of 1.2 horizontal
        // and 0.5 upward, the strongest of the combo.
        AABB attackBox = getAttackBoundingBox(ATTACK_2_RANGE);
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, attackBox);
        
        // 播放第三段音效
        if (!this.m_9236_().f_46443_) {
            this.m_5496_(SoundEvents.f_12228_, 0.6F, 1.1F);
        }
        
        for (LivingEntity target : entities) {
            if (target == this) continue;
            if (target instanceof Player player) {
                if (player.m_7500_() || player.m_5833_()) continue;
            }
            
            float damage = 12.0F; // 第三段伤害最高
            if (target.m_6469_(this.m_269291_().m_269333_(this), damage)) {
                // 给予虚空流蚀效果 (30秒 = 600 ticks)
                target.m_7292_(new MobEffectInstance(EffectInit.VOID_EROSION.get(), 600, 0));
                
                // 击飞
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 0.001) {
                    dx /= dist;
                    dz /= dist;
                    target.m_20334_(target.m_20184_().f_82479_ + dx * 1.2D, 
                            target.m_20184_().f_82480_ + 0.5D, 
                            target.m_20184_().f_82481_ + dz * 1.2D);
                    target.f_19864_ = true;
                }
            }
        }
    }

    private AABB getAttackBoundingBox(double range) {
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        // The box is built from the current yaw, which faceTarget keeps updated during attacks.
        float yaw = this.m_146908_();
        double forwardX = -Math.sin(Math.toRadians(yaw));
        double forwardZ = Math.cos(Math.toRadians(yaw));
        
        // 攻击范围从模型中心向前延伸
        double startX = x - forwardX * 0.5;
        double startZ = z - forwardZ * 0.5;
        double endX = x + forwardX * (range - 0.5);
        double endZ = z + forwardZ * (range - 0.5);
        
        // The right vector is perpendicular to forward: at yaw 0 forward is (0, 1) and right is
        // (1, 0).
        double rightX = Math.cos(Math.toRadians(yaw));
        double rightZ = Math.sin(Math.toRadians(yaw));
        
        double minX = Math.min(startX, endX) - ATTACK_WIDTH;
        double maxX = Math.max(startX, endX) + ATTACK_WIDTH;
        double minZ = Math.min(startZ, endZ) - ATTACK_WIDTH;
        double maxZ = Math.max(startZ, endZ) + ATTACK_WIDTH;
        
        // The vertical range is ATTACK_HEIGHT centred on the mob's Y, from 2 blocks below it to 2
        // above.
        double minY = y - ATTACK_HEIGHT / 2.0;
        double maxY = y + ATTACK_HEIGHT / 2.0;
        
        // The returned box is the axis-aligned hull of a rectangle centred on the mob: ±2 sideways
        // and ±range/2 along forward. At yaw 0 with range 6.5 it spans x ± 2 and z ± 3.25. At yaw
        // 45 each corner reaches (2 + 3.25) × 0.707 ≈ 3.71, so the hull grows to about 7.4 × 7.4.
        double halfWidth = ATTACK_WIDTH;
        double halfLength = range / 2.0;
        
        double[][] corners = {
            {x - halfWidth * rightX - halfLength * forwardX, z - halfWidth * rightZ - halfLength * forwardZ},
            {x - halfWidth * rightX + halfLength * forwardX, z - halfWidth * rightZ + halfLength * forwardZ},
            {x + halfWidth * rightX - halfLength * forwardX, z + halfWidth * rightZ - halfLength * forwardZ},
            {x + halfWidth * rightX + halfLength * forwardX, z + halfWidth * rightZ + halfLength * forwardZ}
        };
        
        // Starts the min and max from the first corner, then widens them over all four.
        minX = corners[0][0];
        maxX = corners[0][0];
        minZ = corners[0][1];
        maxZ = corners[0][1];
        
        for (double[] corner : corners) {
            minX = Math.min(minX, corner[0]);
            maxX = Math.max(maxX, corner[0]);
            minZ = Math.min(minZ, corner[1]);
            maxZ = Math.max(maxZ, corner[1]);
        }
        
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 攻击、技能释放时不切换形态
        if (isAttacking() || isSkillCasting() || isSkill2Casting()) {
            return super.m_6469_(source, amount);
        }

        if (formSwitchCooldown > 0) {
            return super.m_6469_(source, amount);
        }

        // 检查是否是其他生物的攻击
        if (source.m_7639_() instanceof LivingEntity && source.m_7639_() != this) {
            // The toggle is queued before the parent handles the damage, so a hit whose damage is
            // then refused still flips the form.
            pendingFormSwitch = true;
            formSwitchCooldown = FORM_SWITCH_COOLDOWN_MAX;
        }

        return super.m_6469_(source, amount);
    }
    
    // 禁用坠落伤害
    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        // 形态2禁用坠落伤害
        if (isForm2()) {
            return false;
        }
        return super.m_142535_(fallDistance, damageMultiplier, damageSource);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (!this.m_9236_().m_5776_()) {
            // 处理形态切换
            if (pendingFormSwitch) {
                // The form flips one tick after the hit that queued it, and never mid-move, since
                // the damage override refuses to queue during a move.
                boolean currentState = shouldUseIdle2();
                setUseIdle2(!currentState);
                pendingFormSwitch = false;
            }

            // 更新冷却
            if (formSwitchCooldown > 0) {
                formSwitchCooldown--;
            }
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (skillCooldown > 0) {
                skillCooldown--;
            }
            if (skill2Cooldown > 0) {
                skill2Cooldown--;
            }
            if (form2TeleportCooldown > 0) {
                form2TeleportCooldown--;
            }
            
            // 生成轻之粒子（只在形态2且没在攻击时）
            if (isForm2() && !isAttacking() && !isSkill2Casting()) {
                // The counter only runs down while form 2 is idle; an expired timer releases 1 or
                // 2 particles and then re-rolls.
                lightParticleTimer--;
                if (lightParticleTimer <= 0) {
                    // 一次性生成多个粒子
                    int count = 1 + this.f_19796_.m_188503_(2); // 生成1-2个粒子
                    for (int i = 0; i < count; i++) {
                        spawnLightParticle();
                    }
                    lightParticleTimer = this.f_19796_.m_216339_(LIGHT_PARTICLE_INTERVAL_MIN, LIGHT_PARTICLE_INTERVAL_MAX + 1);
                }
            } else {
                // 攻击时重置计时器
                lightParticleTimer = this.f_19796_.m_216339_(LIGHT_PARTICLE_INTERVAL_MIN, LIGHT_PARTICLE_INTERVAL_MAX + 1);
            }
            
            // 处理技能释放
            if (isSkillCasting()) {
                // The tick is incremented before the comparisons, so the first volley fires on the
                // 25th server tick after the cast starts.
                int tick = getSkillTick() + 1;
                setSkillTick(tick);
                
                LivingEntity target = this.m_5448_();
                
                // 发射实体（在25帧左右）
                if (tick == SKILL_1_FIRST_FIRE_TICK && !skillFirstFireDone) {
                    performSkillFirstFire();
                    skillFirstFireDone = true;
                }
                
                // 更新方向并朝向敌对生物（在35帧）- 但不跟随玩家，对着敌对生物的位置
                if (tick == SKILL_1_UPDATE_YAW_TICK && !skillYawUpdated) {
                    if (target != null && target.m_6084_()) {
                        faceTarget(target);
                        float newYaw = this.m_146908_();
                        setSkillYaw(newYaw);
                    }
                    skillYawUpdated = true;
                }
                
                // 第二次发射（使用更新后的方向）
                if (tick == SKILL_1_SECOND_FIRE_TICK && skillYawUpdated) {
                    performSkillSecondFire();
                }
                
                // 技能结束
                if (tick >= SKILL_1_DURATION) {
                    setSkillCasting(false);
                    setSkillTick(0);
                    skillFirstFireDone = false;
                    skillYawUpdated = false;
                    this.m_20242_(false);
                }
            }
            
            // 处理第二技能（形态2）
            if (isSkill2Casting()) {
                int tick = getSkill2Tick() + 1;
                setSkill2Tick(tick);
                
                // 释放技能时不能移动，无重力
                this.m_20242_(true);
                this.m_20334_(0, 0, 0);
                
                // 伤害判定（前20帧不判伤，从21开始）
                for (int i = skill2DamageIndex; i < SKILL_2_DAMAGE_TICKS_PHASE1.length; i++) {
                    if (tick == SKILL_2_DAMAGE_TICKS_PHASE1[i]) {
                        performSkill2Damage();
                        skill2DamageIndex = i + 1;
                        break;
                    }
                }
                
                // 传送判定
                for (int i = skill2TeleportIndex; i < SKILL_2_TELEPORT_TICKS.length; i++) {
                    if (tick == SKILL_2_TELEPORT_TICKS[i]) {
                        performSkill2Teleport();
                        skill2TeleportIndex = i + 1;
                        break;
                    }
                }
                
                // 第二阶段伤害判定（共3次）
                for (int i = Math.max(0, skill2DamageIndex - SKILL_2_DAMAGE_TICKS_PHASE1.length); 
                     i < SKILL_2_DAMAGE_TICKS_PHASE2.length; i++) {
                    // The start index max(0, idx − 5) skips phase-two ticks already handled. After
                    // five phase-one hits idx is 5, so tick 55 matches i = 0 and sets idx to 6;
                    // tick 67 then starts at i = 1 and sets 7, and tick 77 sets 8.
                    int actualIndex = SKILL_2_DAMAGE_TICKS_PHASE1.length + i;
                    if (skill2DamageIndex <= actualIndex && tick == SKILL_2_DAMAGE_TICKS_PHASE2[i]) {
                        performSkill2Damage();
                        skill2DamageIndex = actualIndex + 1;
                        break;
                    }
                }
                
                // 技能结束
                if (tick >= SKILL_2_DURATION) {
                    setSkill2Casting(false);
                    setSkill2Tick(0);
                    skill2DamageIndex = 0;
                    skill2TeleportIndex = 0;
                    this.m_20242_(false);
                }
            }
            
            // 处理攻击
            if (isAttacking()) {
                int attackTick = getAttackTick();
                attackTick++;
                setAttackTick(attackTick);

                if (isForm1()) {
                    // 形态1攻击
                    if (attackTick == ATTACK_1_DAMAGE_TICK) {
                        performAttack1Damage();
                    }
                    
                    if (attackTick >= ATTACK_1_DURATION) {
                        setAttacking(false);
                        setAttackTick(0);
                        setAttackPhase(0);
                        phase1Hit = false;
                        hasPlayedAttackSound = false;
                        isForm2Teleporting = false;
                        this.m_20242_(false);
                    }
                } else {
                    // 形态2攻击
                    LivingEntity target = this.m_5448_();
                    
                    // 第一阶段：判定（15帧）
                    if (attackTick == ATTACK_2_PHASE_1_DAMAGE_TICK) {
                        performAttack2Phase1();
                    }
                    
                    // 如果第一阶段没命中，直接结束攻击
                    if (!phase1Hit && attackTick >= ATTACK_2_TELEPORT_TICK) {
                        setAttacking(false);
                        setAttackTick(0);
                        setAttackPhase(0);
                        phase1Hit = false;
                        hasPlayedAttackSound = false;
                        isForm2Teleporting = false;
                        this.m_20242_(false);
                        this.m_20334_(0, 0, 0);
                        return;
                    }
                    
                    // 第二阶段：传送（25帧）和判定（34帧）
                    if (attackTick == ATTACK_2_TELEPORT_TICK && phase1Hit) {
                        performAttack2Phase2(target);
                    }
                    if (attackTick == ATTACK_2_PHASE_2_DAMAGE_TICK && phase1Hit) {
                        performAttack2Phase2Damage();
                        // After the hit the frozen-movement state is released until the next
                        // teleport at 45.
                        isForm2Teleporting = false;
                        setAttackPhase(0);
                    }
                    
                    // 第三阶段：传送（45帧）和判定（50帧）
                    if (attackTick == ATTACK_2_PHASE_3_TELEPORT_TICK && phase1Hit) {
                        performAttack2Phase3(target);
                    }
                    if (attackTick == ATTACK_2_PHASE_3_DAMAGE_TICK && phase1Hit) {
                        performAttack2Phase3Damage();
                        isForm2Teleporting = false;
                        setAttackPhase(0);
                    }
                    
                    // 第四阶段：安全传送（65帧）
                    if (attackTick >= ATTACK_2_SAFE_TELEPORT_TICK) {
                        performAttack2SafeTeleport(target);
                        setAttacking(false);
                        setAttackTick(0);
                        setAttackPhase(0);
                        phase1Hit = false;
                        hasPlayedAttackSound = false;
                        isForm2Teleporting = false;
                        this.m_20242_(false);
                    }
                }
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the blend length in ticks between clips. Priority runs from form-matched skill
        // clips to the attack clip for the current form, then form-1 walking, then the idle for
        // the form.
        controllers.add(new AnimationController<>(this, "base_controller", 5, state -> {
            // 技能优先级最高
            if (isSkill2Casting() && isForm2()) {
                return state.setAndContinue(SKILL_2_ANIM);
            }
            if (isSkillCasting() && isForm1()) {
                return state.setAndContinue(SKILL_1_ANIM);
            }
            
            if (isAttacking()) {
                if (isForm1()) {
                    return state.setAndContinue(ATTACK_1_ANIM);
                } else {
                    return state.setAndContinue(ATTACK_2_ANIM);
                }
            }

            // 形态1可以移动时播放move动画
            if (isForm1() && isEntityMoving()) {
                return state.setAndContinue(MOVE_1_ANIM);
            }

            // 根据数据中的状态播放idle
            if (shouldUseIdle2()) {
                return state.setAndContinue(IDLE_2_ANIM);
            } else {
                return state.setAndContinue(IDLE_ANIM);
            }
        }));
    }

    private boolean isEntityMoving() {
        // Compares the current X and Z with f_19854_ and f_19856_. A squared horizontal change
        // above 0.0001, meaning more than 0.01 blocks, counts as moving.
        double dx = this.m_20185_() - this.f_19854_;
        double dz = this.m_20189_() - this.f_19856_;
        return dx * dx + dz * dz > 0.0001;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // 技能释放时不能移动
        if (isSkill2Casting() && isForm2()) {
            super.m_7023_(new Vec3(0, 0, 0));
            return;
        }
        
        if (isSkillCasting() && isForm1()) {
            super.m_7023_(new Vec3(0, travelVector.f_82480_, 0));
            return;
        }
        
        if (isAttacking() && isForm2()) {
            if (isForm2Teleporting) {
                super.m_7023_(new Vec3(0, 0, 0));
            } else {
                super.m_7023_(new Vec3(0, travelVector.f_82480_, 0));
            }
            return;
        }
        
        if (isAttacking() && isForm1()) {
            super.m_7023_(new Vec3(0, travelVector.f_82480_, 0));
            return;
        }
        
        super.m_7023_(travelVector);
    }

    // 在攻击期间保持朝向目标，并在形态2攻击或技能期间保持无重力
    @Override
    public void m_8107_() {
        super.m_8107_();
        
        if (isAttacking() && this.m_5448_() != null) {
            faceTarget(this.m_5448_());
        }
        
        // 攻击或技能期间保持无重力
        if ((isAttacking() && isForm2()) || (isSkill2Casting() && isForm2())) {
            if (!this.m_9236_().f_46443_) {
                this.m_20334_(0, 0, 0);
                this.m_20242_(true);
                this.f_19789_ = 0;
            }
        }
    }

    @Override
    public float m_274421_() {
        return 1.0F;
    }

    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    public void m_6842_(boolean invisible) {
        super.m_6842_(false);
    }

    @Override
    public boolean m_20177_(Player player) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }
    
    @Override
    public boolean m_21532_() {
        return true;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
    
    @Override
    public boolean m_7341_(Entity entity) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("UseIdle2", shouldUseIdle2());
        tag.m_128405_("FormSwitchCooldown", formSwitchCooldown);
        tag.m_128379_("IsForm2Teleporting", isForm2Teleporting);
        tag.m_128405_("Form2TeleportCooldown", form2TeleportCooldown);
        tag.m_128405_("LightParticleTimer", lightParticleTimer);
        tag.m_128405_("SkillCooldown", skillCooldown);
        tag.m_128379_("IsSkillCasting", isSkillCasting());
        tag.m_128405_("SkillTick", getSkillTick());
        tag.m_128350_("SkillYaw", getSkillYaw());
        tag.m_128379_("PendingFormSwitch", pendingFormSwitch);
        tag.m_128405_("Skill2Cooldown", skill2Cooldown);
        tag.m_128379_("IsSkill2Casting", isSkill2Casting());
        tag.m_128405_("Skill2Tick", getSkill2Tick());
        tag.m_128405_("Skill2DamageIndex", skill2DamageIndex);
        tag.m_128405_("Skill2TeleportIndex", skill2TeleportIndex);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("UseIdle2")) {
            setUseIdle2(tag.m_128471_("UseIdle2"));
        }
        if (tag.m_128441_("FormSwitchCooldown")) {
            formSwitchCooldown = tag.m_128451_("FormSwitchCooldown");
        }
        if (tag.m_128441_("IsForm2Teleporting")) {
            isForm2Teleporting = tag.m_128471_("IsForm2Teleporting");
        }
        if (tag.m_128441_("Form2TeleportCooldown")) {
            form2TeleportCooldown = tag.m_128451_("Form2TeleportCooldown");
        }
        if (tag.m_128441_("LightParticleTimer")) {
            lightParticleTimer = tag.m_128451_("LightParticleTimer");
        }
        if (tag.m_128441_("SkillCooldown")) {
            skillCooldown = tag.m_128451_("SkillCooldown");
        }
        if (tag.m_128441_("IsSkillCasting")) {
            setSkillCasting(tag.m_128471_("IsSkillCasting"));
        }
        if (tag.m_128441_("SkillTick")) {
            setSkillTick(tag.m_128451_("SkillTick"));
        }
        if (tag.m_128441_("SkillYaw")) {
            setSkillYaw(tag.m_128457_("SkillYaw"));
        }
        if (tag.m_128441_("PendingFormSwitch")) {
            pendingFormSwitch = tag.m_128471_("PendingFormSwitch");
        }
        if (tag.m_128441_("Skill2Cooldown")) {
            skill2Cooldown = tag.m_128451_("Skill2Cooldown");
        }
        if (tag.m_128441_("IsSkill2Casting")) {
            // A saved false here clears the tick and both indices; the reads that follow then put
            // back the saved values.
            setSkill2Casting(tag.m_128471_("IsSkill2Casting"));
        }
        if (tag.m_128441_("Skill2Tick")) {
            setSkill2Tick(tag.m_128451_("Skill2Tick"));
        }
        if (tag.m_128441_("Skill2DamageIndex")) {
            skill2DamageIndex = tag.m_128451_("Skill2DamageIndex");
        }
        if (tag.m_128441_("Skill2TeleportIndex")) {
            skill2TeleportIndex = tag.m_128451_("Skill2TeleportIndex");
        }
        // 加载时确保所有攻击状态都被重置
        setAttacking(false);
        setAttackTick(0);
        setAttackPhase(0);
        attackCooldown = 0;
        phase1Hit = false;
        hasPlayedAttackSound = false;
        this.m_20242_(false);
    }
}
