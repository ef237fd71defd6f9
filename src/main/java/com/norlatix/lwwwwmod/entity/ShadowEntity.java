/*
 * Runs a tamable shadow creature that fights, can be ridden, fed and given a timed circling skill,
 * with GeckoLib animations chosen on the client from synced data flags. The server side of m_8107_
 * counts down feed and skill cooldowns, may start the skill, recomputes combat state and the
 * movement-speed attribute, and advances the swing timer that the attack animation controller
 * reads. The player interaction in m_6071_ toggles sitting, mounts or dismounts, or feeds for a
 * chance-based item drop. The nested goals tie a shadow to a QueenPhase2Entity summoner: follow
 * it, teleport near it, and copy its target. Most state lives in synced entity data, and
 * m_7380_/m_7378_ write and read it.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * State that the animation controllers need is kept in synced accessors rather than plain fields,
 * so the client can read what the server sets; the plain fields below (timers, riding speed, queen
 * reference) only matter on the side that writes them.
 */
public class ShadowEntity extends TamableAnimal implements GeoEntity {
    /**
     * Built once per instance from this entity and handed to GeckoLib through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ========== 动画定义 ==========
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("dive");
    /**
     * mainAnimController picks WALK at or above ANIMATION_SPEED_THRESHOLD and STEP below it while
     * moving; IDLE ("dive") is used when still, or when ridden slowly.
     */
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation STEP_ANIMATION = RawAnimation.begin().thenLoop("step");
    private static final RawAnimation SIT_ANIMATION = RawAnimation.begin().thenLoop("sit");
    /**
     * The only clip built with thenPlay instead of thenLoop, so it runs once; attackAnimController
     * forces a reset when the swing ends so the next swing starts it from the beginning.
     */
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().thenLoop("skill"); // 技能动画

    // ========== 同步数据 ==========
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Countdown set to ATTACK_ANIMATION_DURATION by triggerAttackAnimation and lowered by one per
     * server tick in m_8107_; DATA_ATTACKING is cleared on the tick it reaches zero.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Gates canUseSkill and the COMBAT_SPEED branch of updateMovementSpeed; m_8107_ recomputes it
     * from the current target every server tick.
     */
    private static final EntityDataAccessor<Boolean> DATA_IN_COMBAT = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set by the random roll in setContractSummoned or restored from the "IsSpecial" tag; nothing
     * in this class reads it besides the getter and the save code.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_SPECIAL = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts as a reason to stay alive in m_8107_, alongside a living owner or a living queen
     * summoner.
     */
    private static final EntityDataAccessor<Boolean> DATA_CONTRACT_SUMMONED = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Drives attackAnimController; setSwinging also copies the value into f_20911_.
     */
    private static final EntityDataAccessor<Boolean> DATA_SWINGING = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Becomes true once the swing timer reaches ATTACK_DAMAGE_FRAME and is cleared when the swing
     * ends, so it marks the second half of each swing.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACK_DELIVERED = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Counts up by one per server tick while swinging; the swing ends once it passes
     * ATTACK_ANIMATION_DURATION.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Kept separately from the passenger list: it is set when the owner mounts, and m_8107_ clears
     * it when m_20160_ reports false, which covers dismounts that skip the interaction code.
     */
    private static final EntityDataAccessor<Boolean> DATA_RIDING = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Held only in memory; m_7380_ writes the boolean flag but not this reference, so after a
     * reload getQueenSummoner returns null while isSummonedByQueen can still be true.
     */
    private QueenPhase2Entity queenSummoner = null;
    /**
     * Synced so the client can tell a queen summon apart; setSummonedByQueen derives it from
     * whether the queen passed in is non-null.
     */
    private static final EntityDataAccessor<Boolean> DATA_SUMMONED_BY_QUEEN = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Each call to setContractSummoned(true) on the server rolls once against this, so about one
     * in five contract summons becomes special.
     */
    private static final double SPECIAL_SHADOW_CHANCE = 0.2;

    /**
     * Raised by one on every successful server-side feeding; it is the only input to
     * getCurrentDropChance.
     */
    private static final EntityDataAccessor<Integer> DATA_FEED_COUNT = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Chance at zero feedings; the chance climbs linearly from here to MAX_DROP_CHANCE.
     */
    private static final double BASE_DROP_CHANCE = 0.0001; // 0.01%
    private static final double MAX_DROP_CHANCE = 0.05;    // 5%
    /**
     * After this many feedings progress is capped at 1.0, so more feeding no longer raises the
     * chance.
     */
    private static final int FEED_COUNT_FOR_MAX_CHANCE = 100; // 达到最大概率所需的喂食次数
    /**
     * The chance message is sent only when the count is strictly above this, i.e. from the 11th
     * feeding onward.
     */
    private static final int SHOW_PROBABILITY_THRESHOLD = 10; // 喂食10次后才显示概率

    /**
     * Counted down one per server tick in m_8107_; while above zero both feed checks in m_6071_
     * refuse the feed item.
     */
    private static final EntityDataAccessor<Integer> DATA_FEED_COOLDOWN = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Applied only after a drop succeeds; feedings that drop nothing set no cooldown.
     */
    private static final int FEED_COOLDOWN_TICKS = 600; // 30秒冷却

    // ========== 技能相关数据 ==========
    private static final EntityDataAccessor<Boolean> DATA_SKILL_ACTIVE = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Remaining skill ticks; updateSkill lowers it by one per call and ends the skill when it is
     * already at zero.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_DURATION = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set to SKILL_COOLDOWN when the skill starts, so it runs down during the skill itself as well
     * as after it.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_COOLDOWN = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Either 1 or -1; it multiplies the circling angle, so the sign sets which way the shadow
     * orbits the target.
     */
    private static final EntityDataAccessor<Integer> DATA_CIRCLE_DIRECTION = SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135028_);

    // ========== 移动速度控制常量 ==========
    private static final float WALK_SPEED = 0.3f;
    /**
     * Used both in combat and for a tamed shadow with an owner outside combat; WALK_SPEED is
     * reserved for shadows without one.
     */
    private static final float COMBAT_SPEED = 0.6f;
    /**
     * Cap on horizontal velocity outside combat, sitting and riding; m_8107_ rescales X and Z to
     * stay under it and leaves Y untouched.
     */
    private static final double MAX_WALK_SPEED = 0.6;
    /**
     * Starting and minimum riding speed: mounting, dismounting and releasing input all bring
     * currentRidingSpeed back toward this.
     */
    private static final float RIDING_SPEED = 0.2f; // 初始骑乘速度
    /**
     * When the client's measured horizontal speed is at or above this, the walk clip plays at rate
     * 1.3; below it the step or idle clip plays.
     */
    private static final double ANIMATION_SPEED_THRESHOLD = 0.3;

    // ========== 移动速度控制变量 ==========
    private int combatCooldown = 0;
    /**
     * Ticks of combat kept after an attack or a hit; when it runs out with no target the combat
     * flag clears.
     */
    private static final int COMBAT_COOLDOWN_TIME = 40;
    /**
     * Written only in the client branch of m_8107_ and read by mainAnimController, so on the
     * server it stays 0.0.
     */
    private double currentMovementSpeed = 0.0;

    /**
     * With the timer starting at 0 and rising by one per tick, the delivered flag turns on on the
     * tenth tick of the swing.
     */
    private static final int ATTACK_DAMAGE_FRAME = 10;
    /**
     * Serves as both the attack-tick countdown start and the swing length; a swing ends when the
     * timer reaches 16, the first value above 15.
     */
    private static final int ATTACK_ANIMATION_DURATION = 15;

    /**
     * Ramps between RIDING_SPEED and MAX_RIDING_SPEED in m_8107_ and is written into the speed
     * attribute each ridden server tick.
     */
    private float currentRidingSpeed = RIDING_SPEED;
    /**
     * Gain per tick while the rider gives forward or back input: 0.2 to 0.8 takes 60 ticks;
     * release loses twice this, so it falls back in 30.
     */
    private static final float RIDING_ACCELERATION = 0.01f; // 加速度
    private static final float MAX_RIDING_SPEED = 0.8f; // 最大骑乘速度

    // ========== 技能参数 ==========
    private static final int MIN_SKILL_DURATION = 200;     // 技能最小持续时间（10秒）
    /**
     * The duration is MIN plus a random offset bounded by MAX minus MIN, so it lands between 200
     * and 299 ticks.
     */
    private static final int MAX_SKILL_DURATION = 300;     // 技能最大持续时间（15秒）
    /**
     * Longer than the longest skill, so at least 101 ticks of cooldown remain when a full-length
     * skill ends.
     */
    private static final int SKILL_COOLDOWN = 400;         // 技能冷却时间（20秒）
    /**
     * Rolled once per server tick only while canUseSkill holds, so in steady combat the skill
     * starts after about 50 ticks on average.
     */
    private static final double SKILL_TRIGGER_CHANCE = 0.02; // 技能触发概率（每tick）
    /**
     * Distance from the target's position to each circling waypoint on the horizontal plane.
     */
    private static final float CIRCLE_RADIUS = 3.0f;       // 绕圈半径
    /**
     * The waypoint is raised by this much above the target's Y.
     */
    private static final float CIRCLE_HEIGHT = 1.0f;       // 绕圈高度
    /**
     * The waypoint is recomputed only every 10 skill ticks; in between the navigator keeps heading
     * to the last one.
     */
    private static final int CIRCLE_UPDATE_INTERVAL = 10;  // 绕圈位置更新间隔

    // ========== 技能状态变量 ==========
    private int circleUpdateTimer = 0;                     // 绕圈位置更新计时器
    /**
     * Reset to zero when the skill starts, so the first whisper lands 40 skill ticks in, not
     * immediately.
     */
    private int voidWhisperApplyTimer = 0;                 // 虚空耳语效果应用计时器
    /**
     * Shorter than the 100-tick effect duration, so the effect is reapplied before it runs out
     * while the skill lasts.
     */
    private static final int VOID_WHISPER_INTERVAL = 40;    // 每隔2秒应用一次虚空耳语

    public ShadowEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public boolean isSummonedByQueen() {
        return this.f_19804_.m_135370_(DATA_SUMMONED_BY_QUEEN);
    }

    /**
     * Passing null clears both the flag and the reference; a non-null queen sets the flag, which
     * FollowQueenGoal, AttackQueenTargetGoal and QueenTargetGoal check.
     */
    public void setSummonedByQueen(QueenPhase2Entity queen) {
        this.f_19804_.m_135381_(DATA_SUMMONED_BY_QUEEN, queen != null);
        this.queenSummoner = queen;
    }

    public QueenPhase2Entity getQueenSummoner() {
        return this.queenSummoner;
    }

    /**
     * Gives every synced accessor its starting value; each getter in this class reads one of
     * these, so a new accessor must also be registered here. Circle direction starts at 1, not 0,
     * so an un-triggered skill never multiplies the angle by zero.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TICK, 0);
        this.f_19804_.m_135372_(DATA_IN_COMBAT, false);  // 战斗状态
        this.f_19804_.m_135372_(DATA_SWINGING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_DELIVERED, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_RIDING, false); // 默认不是骑乘状态
        this.f_19804_.m_135372_(DATA_SUMMONED_BY_QUEEN, false);
        this.f_19804_.m_135372_(DATA_FEED_COUNT, 0);
        this.f_19804_.m_135372_(DATA_FEED_COOLDOWN, 0);
        this.f_19804_.m_135372_(DATA_SKILL_ACTIVE, false);
        this.f_19804_.m_135372_(DATA_SKILL_DURATION, 0);
        this.f_19804_.m_135372_(DATA_SKILL_COOLDOWN, 0);
        this.f_19804_.m_135372_(DATA_CIRCLE_DIRECTION, 1); // 1为顺时针，-1为逆时针
        this.f_19804_.m_135372_(DATA_IS_SPECIAL, false); // 特殊暗影数据
        this.f_19804_.m_135372_(DATA_CONTRACT_SUMMONED, false); // 契约召唤数据
    }

    public boolean isSpecial() {
        return this.f_19804_.m_135370_(DATA_IS_SPECIAL);
    }

    public void setSpecial(boolean special) {
        this.f_19804_.m_135381_(DATA_IS_SPECIAL, special);
    }

    // ========== 契约召唤相关方法 ==========
    public boolean isContractSummoned() {
        return this.f_19804_.m_135370_(DATA_CONTRACT_SUMMONED);
    }

    /**
     * Only a true value on the server side rolls for special, and a failed roll never clears an
     * existing special flag; m_7378_ writes the accessor directly so loading does not reroll.
     */
    public void setContractSummoned(boolean contractSummoned) {
        this.f_19804_.m_135381_(DATA_CONTRACT_SUMMONED, contractSummoned);
        // 如果是契约召唤，随机设置为特殊暗影
        if (contractSummoned && !this.m_9236_().m_5776_() && this.f_19796_.m_188500_() < SPECIAL_SHADOW_CHANCE) {
            this.setSpecial(true);
        }
    }

    // ========== 技能相关方法 ==========
    public boolean isSkillActive() {
        return this.f_19804_.m_135370_(DATA_SKILL_ACTIVE);
    }

    public void setSkillActive(boolean active) {
        this.f_19804_.m_135381_(DATA_SKILL_ACTIVE, active);
    }

    public int getSkillDuration() {
        return this.f_19804_.m_135370_(DATA_SKILL_DURATION);
    }

    public void setSkillDuration(int duration) {
        this.f_19804_.m_135381_(DATA_SKILL_DURATION, duration);
    }

    public int getSkillCooldown() {
        return this.f_19804_.m_135370_(DATA_SKILL_COOLDOWN);
    }

    public void setSkillCooldown(int cooldown) {
        this.f_19804_.m_135381_(DATA_SKILL_COOLDOWN, cooldown);
    }

    public int getCircleDirection() {
        return this.f_19804_.m_135370_(DATA_CIRCLE_DIRECTION);
    }

    public void setCircleDirection(int direction) {
        this.f_19804_.m_135381_(DATA_CIRCLE_DIRECTION, direction);
    }

    /**
     * 检查是否可以释放技能
     */
    public boolean canUseSkill() {
        return this.isInCombat() &&
                this.m_5448_() != null &&
                this.m_5448_().m_6084_() &&
                !this.isSkillActive() &&
                this.getSkillCooldown() <= 0 &&
                !this.isRiding() &&
                !this.m_21825_();
    }

    /**
     * 触发技能
     */
    public void triggerSkill() {
        // Rechecked here so a direct call cannot start a second skill or skip the cooldown.
        if (!this.canUseSkill()) {
            return;
        }

        this.setSkillActive(true);
        // Example: a random offset of 37 gives a 237-tick skill.
        this.setSkillDuration(MIN_SKILL_DURATION + this.f_19796_.m_188503_(MAX_SKILL_DURATION - MIN_SKILL_DURATION));
        // Cooldown starts together with the skill, so the two overlap instead of the cooldown
        // waiting for the skill to finish.
        this.setSkillCooldown(SKILL_COOLDOWN);
        // A fresh direction per activation, either clockwise or counterclockwise.
        this.setCircleDirection(this.f_19796_.m_188499_() ? 1 : -1); // 随机顺时针或逆时针

        // 重置计时器
        this.circleUpdateTimer = 0;
        // Both timers restart so each activation gets the same spacing of waypoint updates and
        // whisper applications.
        this.voidWhisperApplyTimer = 0;

        // 发送动画包
        if (!this.m_9236_().f_46443_) {
            // Event id 5 is broadcast from the server; m_7822_ on the receiving side returns early
            // for it, and the skill clip is instead driven by DATA_SKILL_ACTIVE in
            // skillAnimController.
            this.m_9236_().m_7605_(this, (byte)5); // 技能动画事件
        }
    }

    /**
     * 更新技能逻辑
     */
    private void updateSkill() {
        if (!this.isSkillActive()) {
            return;
        }

        int duration = this.getSkillDuration();
        // The duration is checked before it is decremented, so a skill of N ticks does N ticks of
        // work and is switched off on the call after that.
        if (duration <= 0) {
            this.setSkillActive(false);
            return;
        }

        // 减少持续时间
        this.setSkillDuration(duration - 1);

        // Losing or killing the target ends the skill early, but the full cooldown set in
        // triggerSkill still applies.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            this.setSkillActive(false);
            return;
        }

        // 保持看着目标
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // 更新绕圈位置
        this.circleUpdateTimer++;
        // Example: the counter reaches 10 on the tenth active tick, is zeroed, and a new waypoint
        // is set.
        if (this.circleUpdateTimer >= CIRCLE_UPDATE_INTERVAL) {
            this.circleUpdateTimer = 0;
            this.updateCircleMovement(target);
        }

        // 定期应用虚空耳语效果
        this.voidWhisperApplyTimer++;
        // Every 40 active ticks the effect is applied to the current target.
        if (this.voidWhisperApplyTimer >= VOID_WHISPER_INTERVAL) {
            this.voidWhisperApplyTimer = 0;
            this.applyVoidWhisperEffect(target);
        }
    }

    /**
     * 更新绕圈移动
     */
    private void updateCircleMovement(LivingEntity target) {
        // The angle comes from f_19797_ times 0.1, signed by the circle direction; example: an
        // angle of 0 puts the waypoint 3 blocks along +X from the target and 1 block above it.
        Vec3 targetPos = target.m_20182_();

        // 计算绕圈位置
        double angle = (double)this.f_19797_ * 0.1 * this.getCircleDirection();
        double circleX = targetPos.f_82479_ + CIRCLE_RADIUS * Math.cos(angle);
        double circleZ = targetPos.f_82481_ + CIRCLE_RADIUS * Math.sin(angle);
        double circleY = targetPos.f_82480_ + CIRCLE_HEIGHT;

        // 设置移动目标
        Vec3 circlePos = new Vec3(circleX, circleY, circleZ);
        // The navigator is retargeted only when updateSkill calls this, every
        // CIRCLE_UPDATE_INTERVAL ticks.
        this.m_21573_().m_26519_(circleX, circleY, circleZ, 0.72F);
    }

    /**
     * 应用虚空耳语效果
     */
    private void applyVoidWhisperEffect(LivingEntity target) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            target.m_7292_(new MobEffectInstance(
                    EffectInit.VOID_WHISPER.get(),
                    100, // 持续5秒
                    0
            ));
        }
    }

    // ========== 喂食相关方法 ==========
    public int getFeedCooldown() {
        return this.f_19804_.m_135370_(DATA_FEED_COOLDOWN);
    }

    public void setFeedCooldown(int cooldown) {
        this.f_19804_.m_135381_(DATA_FEED_COOLDOWN, cooldown);
    }

    public boolean isOnFeedCooldown() {
        return this.getFeedCooldown() > 0;
    }

    public int getFeedCount() {
        return this.f_19804_.m_135370_(DATA_FEED_COUNT);
    }

    public void setFeedCount(int count) {
        this.f_19804_.m_135381_(DATA_FEED_COUNT, count);
    }

    public void incrementFeedCount() {
        this.setFeedCount(this.getFeedCount() + 1);
    }

    /**
     * Linear interpolation on the feed count; example: 10 feedings gives progress 0.1, chance
     * 0.0001 + 0.0499 × 0.1 = 0.00509, and 100 or more gives 0.05.
     */
    public double getCurrentDropChance() {
        int feedCount = this.getFeedCount();
        double progress = Math.min((double)feedCount / FEED_COUNT_FOR_MAX_CHANCE, 1.0);
        return BASE_DROP_CHANCE + (MAX_DROP_CHANCE - BASE_DROP_CHANCE) * progress;
    }

    /**
     * Scales to a percentage with two decimals; example: a 0.00509 chance becomes "0.51%", and the
     * cap becomes "5.00%".
     */
    public String getFormattedDropChance() {
        double chance = this.getCurrentDropChance() * 100;
        return String.format("%.2f%%", chance);
    }

    public boolean isSwinging() {
        return this.f_19804_.m_135370_(DATA_SWINGING);
    }

    /**
     * Writes both the synced flag and f_20911_ so they stay in step, including when loading from a
     * tag.
     */
    public void setSwinging(boolean swinging) {
        this.f_19804_.m_135381_(DATA_SWINGING, swinging);
        this.f_20911_ = swinging;
    }

    public boolean isAttackDelivered() {
        return this.f_19804_.m_135370_(DATA_ATTACK_DELIVERED);
    }

    public void setAttackDelivered(boolean delivered) {
        this.f_19804_.m_135381_(DATA_ATTACK_DELIVERED, delivered);
    }

    public int getAttackTimer() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TIMER);
    }

    public void setAttackTimer(int timer) {
        this.f_19804_.m_135381_(DATA_ATTACK_TIMER, timer);
    }

    public boolean isRiding() {
        return this.f_19804_.m_135370_(DATA_RIDING);
    }

    public void setRiding(boolean riding) {
        this.f_19804_.m_135381_(DATA_RIDING, riding);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_ATTACKING);
    }

    public void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_ATTACKING, attacking);
    }

    public int getAttackTick() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TICK);
    }

    public void setAttackTick(int tick) {
        this.f_19804_.m_135381_(DATA_ATTACK_TICK, tick);
    }

    public boolean isInCombat() {
        return this.f_19804_.m_135370_(DATA_IN_COMBAT);
    }

    public void setInCombat(boolean inCombat) {
        this.f_19804_.m_135381_(DATA_IN_COMBAT, inCombat);
    }

    /**
     * Base attribute values of 30.0, 0.3 and 4.0; the f_22279_ entry is the one
     * updateMovementSpeed and the riding code overwrite at runtime.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.3F)
                .m_22268_(Attributes.f_22281_, 4.0D);
    }

    /**
     * Branches run in order and the first that returns wins: feed-item cooldown refusal, sneaking
     * sit toggle, mount or dismount, feeding, then the parent handler. For the owner, feeding is
     * only reached when the mount branch did not return, for example while m_21825_ is true or
     * while riding when the player's vehicle is something else.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // 检查冷却时间
        if (this.m_21824_() && this.m_21830_(player) && stack.m_150930_(Items.f_151049_) && this.isOnFeedCooldown()) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.shadow_entity.feed_cooldown"), true);
            }
            return InteractionResult.FAIL;
        }

        // 处理坐下/骑乘功能
        if (player.m_6047_()) {
            // Only the owner toggles; other sneaking players fall through to the later checks and
            // finally to the parent handler. Toggling also stops navigation, clears the target and
            // ends any running skill.
            if (this.m_21824_() && this.m_21830_(player)) {
                this.m_21839_(!this.m_21827_());
                this.f_20899_ = false;
                this.f_21344_.m_26573_();
                this.m_6710_(null);
                // 停止技能
                this.setSkillActive(false);
                return InteractionResult.SUCCESS;
            }
        } else {
            // The mount or dismount only happens on the server side; on the client the mount path
            // still returns SUCCESS without changing anything.
            if (this.m_21824_() && this.m_21830_(player) && !this.m_21825_()) {
                if (!this.isRiding()) {
                    if (!this.m_9236_().f_46443_) {
                        // The player is turned to the shadow's rotation before m_20329_ so the
                        // ride starts facing the shadow's heading.
                        player.m_146922_(this.m_146908_());
                        player.m_146926_(this.m_146909_());
                        player.m_20329_(this);
                        this.setRiding(true);
                        // 停止技能
                        this.setSkillActive(false);
                        // 重置骑乘速度
                        this.currentRidingSpeed = RIDING_SPEED;
                        // Called after setRiding(true), so updateMovementSpeed takes its riding
                        // branch and writes the reset riding speed into the attribute.
                        updateMovementSpeed();
                    }
                    return InteractionResult.SUCCESS;
                } else {
                    // Dismounts only when this shadow is the player's vehicle per m_20202_;
                    // otherwise control continues to the feeding check.
                    if (!this.m_9236_().f_46443_ && player.m_20202_() == this) {
                        this.setRiding(false);
                        this.currentRidingSpeed = RIDING_SPEED; // 重置骑乘速度
                        updateMovementSpeed();
                        player.m_8127_();
                        this.f_21344_.m_26573_();
                        this.m_6710_(null);
                        updateMovementSpeed();
                        return InteractionResult.SUCCESS;
                    }
                }
            }
        }

        // 处理食物喂食
        if (this.m_21824_() && this.m_21830_(player) && !stack.m_41619_() && stack.m_150930_(Items.f_151049_)) {
            // The second cooldown check covers feed attempts that reach here through other
            // branches; the refusal message is sent only from the server.
            if (this.isOnFeedCooldown()) {
                if (!this.m_9236_().f_46443_) {
                    player.m_5661_(Component.m_237115_("message.shadow_entity.feed_cooldown"), true);
                }
                return InteractionResult.FAIL;
            }

            // All feeding effects run on the server; the client only reports SUCCESS.
            if (!this.m_9236_().f_46443_) {
                // Health is sampled before healing, so wasFullHealth records whether this feeding
                // healed anything; below max it heals 4.0.
                boolean wasFullHealth = this.m_21223_() >= this.m_21233_();
                if (!wasFullHealth) {
                    this.m_5634_(4.0F);
                }

                // The item is used up unless the player's f_35937_ ability flag is set.
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }

                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_144050_, this.m_5720_(), 1.0F, 1.0F);

                // The count rises before the roll, so the very first feeding already uses a count
                // of 1: chance 0.0001 + 0.0499 × 0.01 = 0.000599.
                this.incrementFeedCount();

                double currentChance = this.getCurrentDropChance();
                boolean droppedBuddingAmethyst = false;
                // A single roll per feeding; only a success drops the item and starts the 600-tick
                // feed cooldown.
                if (this.f_19796_.m_188500_() < currentChance) {
                    this.m_20000_(Items.f_150999_, 1);
                    droppedBuddingAmethyst = true;
                    this.setFeedCooldown(FEED_COOLDOWN_TICKS);
                }

                // One message at most, in priority order: the drop message, else the chance once
                // past 10 feedings, else the full-health notice; past 10 feedings a full-health
                // feed shows the chance instead.
                if (droppedBuddingAmethyst) {
                    player.m_5661_(Component.m_237115_("message.shadow_entity.budding_amethyst_drop"), true);
                } else if (this.getFeedCount() > SHOW_PROBABILITY_THRESHOLD) {
                    String chanceText = this.getFormattedDropChance();
                    player.m_5661_(Component.m_237110_("message.shadow_entity.drop_chance", chanceText), true);
                } else if (wasFullHealth) {
                    player.m_5661_(Component.m_237115_("message.shadow_entity.fed_at_full_health"), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        return super.m_6071_(player, hand);
    }

    /**
     * The riding flag and riding speed are reset before the parent call; after it, navigation
     * stops, the target clears, and the MOVE, JUMP and LOOK goal flags are passed to m_25374_.
     * Both halves run only on the server side.
     */
    @Override
    public void m_8127_() {
        if (!this.m_9236_().m_5776_()) {
            this.setRiding(false);
            this.currentRidingSpeed = RIDING_SPEED; // 重置骑乘速度
            updateMovementSpeed();
        }
        super.m_8127_();
        if (!this.m_9236_().m_5776_()) {
            this.f_21344_.m_26573_();
            this.m_6710_(null);
            this.f_21345_.m_25374_(Goal.Flag.MOVE);
            this.f_21345_.m_25374_(Goal.Flag.JUMP);
            this.f_21345_.m_25374_(Goal.Flag.LOOK);
            updateMovementSpeed();
        }
    }

    private void resetEntityState() {
        if (!this.m_9236_().m_5776_()) {
            this.setRiding(false);
            this.m_21839_(false);
            this.setSkillActive(false); // 停止技能
            this.currentRidingSpeed = RIDING_SPEED; // 重置骑乘速度
            updateMovementSpeed();
            this.f_21344_.m_26573_();
            this.m_6710_(null);
            this.f_21345_.m_25374_(Goal.Flag.MOVE);
            this.f_21345_.m_25374_(Goal.Flag.JUMP);
            this.f_21345_.m_25374_(Goal.Flag.LOOK);
        }
    }

    /**
     * Lower numbers take priority in each selector, so queen following and queen targeting (2 and
     * 3) come before owner following (4) and the shadow's own melee (5). The target selector
     * starts with QueenTargetGoal for the same reason.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SitWhenOrderedToGoal(this));
        this.f_21345_.m_25352_(2, new FollowQueenGoal(this, 1.0D, 8.0F, 3.0F));
        this.f_21345_.m_25352_(3, new AttackQueenTargetGoal(this, 1.0D, true));
        // Owner following is skipped while a living queen summoner exists, so a queen summon
        // follows the queen even when it is also owned.
        this.f_21345_.m_25352_(4, new FollowOwnerGoal(this, 1.0D, 8.0F, 3.0F, false) {
            @Override
            public boolean m_8036_() {
                if (ShadowEntity.this.isSummonedByQueen() && ShadowEntity.this.getQueenSummoner() != null &&
                        ShadowEntity.this.getQueenSummoner().m_6084_()) {
                    return false;
                }
                return super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(5, new ShadowMeleeAttackGoal(this, 1.0D, true));
        // Wandering is switched off in combat and while ridden so it does not compete with
        // fighting or the rider's steering.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0D) {
            @Override
            public boolean m_8036_() {
                return !ShadowEntity.this.isInCombat() && !ShadowEntity.this.isRiding() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(0, new QueenTargetGoal(this));
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        // Only an untamed shadow picks the nearest player as a target.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                return !ShadowEntity.this.m_21824_() && super.m_8036_();
            }
        });
        // A tamed shadow ignores hits from its owner and from other tamed shadows with the same
        // owner; any other hit makes it retaliate and enter combat with a fresh combat cooldown.
        this.f_21346_.m_25352_(4, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                if (ShadowEntity.this.m_21824_()) {
                    LivingEntity owner = ShadowEntity.this.m_269323_();
                    if (owner != null && ShadowEntity.this.m_21188_() == owner) {
                        return false;
                    }
                    if (ShadowEntity.this.m_21188_() instanceof ShadowEntity) {
                        ShadowEntity attacker = (ShadowEntity) ShadowEntity.this.m_21188_();
                        if (attacker.m_21824_() && owner != null) {
                            // The other shadow's owner is cast to Player and compared by reference
                            // with this shadow's owner.
                            Player attackerOwner = (Player) attacker.m_269323_();
                            if (attackerOwner == owner) {
                                return false;
                            }
                        }
                    }
                }
                return super.m_8036_();
            }

            @Override
            public void m_8056_() {
                super.m_8056_();
                ShadowEntity.this.setInCombat(true);
                ShadowEntity.this.combatCooldown = COMBAT_COOLDOWN_TIME;
                updateMovementSpeed();
            }
        });
    }

    /**
     * Calls m_21839_(true), the same call the owner's sneak-interaction toggles.
     */
    public void onTamed(Player owner) {
        this.m_21839_(true);
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    /**
     * Returns false, so the parent handler never sees the hit, for four listed damage types,
     * anything in the DamageTypeTags.f_268745_ tag, and attacks from its own queen summoner; any
     * other QueenPhase2Entity can still damage it.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_268515_) ||
                source.m_276093_(DamageTypes.f_268530_) ||
                source.m_276093_(DamageTypes.f_268493_) ||
                source.m_276093_(DamageTypes.f_268482_)) {
            return false;
        }

        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            return false;
        }

        if (source.m_7639_() instanceof QueenPhase2Entity) {
            QueenPhase2Entity attacker = (QueenPhase2Entity) source.m_7639_();
            if (attacker == this.queenSummoner) {
                return false;
            }
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Tells a still-living queen summoner about the death before the parent death handling runs.
     */
    @Override
    public void m_6667_(DamageSource cause) {
        if (this.queenSummoner != null && this.queenSummoner.m_6084_()) {
            this.queenSummoner.onShadowEntityDied(this);
        }
        super.m_6667_(cause);
    }

    /**
     * Runs on both sides. The server half before the parent call does ownership, cooldowns and the
     * skill; the parts after it do rider checks, client speed sampling, riding acceleration,
     * combat state, speed clamping and the attack timers.
     */
    @Override
    public void m_8107_() {
        // 首先检查隶属关系
        if (!this.m_9236_().m_5776_()) {
            // The shadow is discarded with m_146870_ when it has no living owner, no living queen
            // and no contract; returning early skips the parent call and everything below for that
            // tick.
            boolean hasPlayerOwner = this.m_269323_() != null && this.m_269323_().m_6084_();
            boolean hasQueenSummoner = this.queenSummoner != null && this.queenSummoner.m_6084_();
            boolean isContractSummoned = this.isContractSummoned(); // 检查是否是契约召唤

            if (!hasPlayerOwner && !hasQueenSummoner && !isContractSummoned) {
                this.m_146870_();
                return;
            }

            // 更新喂食冷却和技能冷却
            if (this.getFeedCooldown() > 0) {
                // Both cooldowns lose one per server tick and stop at zero.
                this.setFeedCooldown(this.getFeedCooldown() - 1);
            }

            if (this.getSkillCooldown() > 0) {
                this.setSkillCooldown(this.getSkillCooldown() - 1);
            }

            // 检查是否使用技能
            if (this.canUseSkill() && this.f_19796_.m_188500_() < SKILL_TRIGGER_CHANCE) {
                // triggerSkill checks canUseSkill again, so starting here cannot bypass its
                // conditions.
                this.triggerSkill();
            }

            // 更新技能状态
            if (this.isSkillActive()) {
                // Runs on the same tick the skill starts, so the first decrement happens
                // immediately.
                updateSkill();
            }
        }

        super.m_8107_();

        // 服务器端移动状态检查
        if (!this.m_9236_().m_5776_()) {
            // 如果骑乘状态被意外清除，需要重置
            if (this.isRiding() && !this.m_20160_()) {
                // Clears a riding flag left behind after the passenger is gone and restores the
                // non-riding speed.
                this.setRiding(false);
                updateMovementSpeed();
            }
        }

        // 客户端动画控制
        if (this.m_9236_().m_5776_()) {
            // Horizontal speed only, from X and Z; example: a velocity of (0.3, y, 0.4) measures
            // 0.5 and selects the walk clip.
            Vec3 deltaMovement = this.m_20184_();
            double horizontalSpeed = Math.sqrt(deltaMovement.f_82479_ * deltaMovement.f_82479_ + deltaMovement.f_82481_ * deltaMovement.f_82481_);
            this.currentMovementSpeed = horizontalSpeed;

            if (this.isRiding() && this.m_6688_() instanceof Player) {
                Player rider = (Player) this.m_6688_();
                // f_20902_ is the same rider value m_7023_ uses as forward input; while it is
                // non-zero the sampled speed is raised to the threshold so the walk clip plays as
                // soon as the rider pushes.
                if (rider.f_20902_ != 0 && horizontalSpeed < ANIMATION_SPEED_THRESHOLD) {
                    this.currentMovementSpeed = ANIMATION_SPEED_THRESHOLD;
                }
            }
        }

        if (!this.m_9236_().m_5776_()) {
            // 骑乘加速效果
            if (this.isRiding() && this.m_6688_() instanceof Player) {
                Player rider = (Player) this.m_6688_();
                if (rider.f_20902_ != 0) {
                    // 玩家在骑乘时按前进/后退，速度逐渐增加
                    currentRidingSpeed = Math.min(currentRidingSpeed + RIDING_ACCELERATION, MAX_RIDING_SPEED);
                } else {
                    // 玩家松开移动键，速度逐渐减小
                    currentRidingSpeed = Math.max(currentRidingSpeed - RIDING_ACCELERATION * 2, RIDING_SPEED);
                }
                // 更新骑乘速度
                this.m_21051_(Attributes.f_22279_).m_22100_(currentRidingSpeed);
            }
            // 战斗冷却计时
            if (combatCooldown > 0) {
                // Clears combat early only if no target remains when the countdown ends; the block
                // below recomputes combat from the target regardless.
                combatCooldown--;
                if (combatCooldown <= 0 && this.m_5448_() == null) {
                    this.setInCombat(false);
                    updateMovementSpeed();
                }
            }

            // 更新战斗状态
            boolean hasValidTarget = this.m_5448_() != null && this.m_5448_().m_6084_();
            boolean nowInCombat = hasValidTarget && !this.m_21825_() && !this.isRiding();
            if (this.isInCombat() != nowInCombat) {
                this.setInCombat(nowInCombat);
                if (nowInCombat) {
                    // Entering combat through this check also refreshes the combat cooldown; the
                    // speed attribute is rewritten on every change.
                    combatCooldown = COMBAT_COOLDOWN_TIME;
                }
                updateMovementSpeed();
            }

            // 限制非战斗状态移动速度
            if (!this.isInCombat() && !this.m_21825_() && !this.isRiding()) {
                // Example: a velocity of (0.8, y, 0.6) has speed 1.0, so the scale is 0.6 and the
                // result is (0.48, y, 0.36).
                Vec3 deltaMovement = this.m_20184_();
                double currentSpeed = Math.sqrt(deltaMovement.f_82479_ * deltaMovement.f_82479_ + deltaMovement.f_82481_ * deltaMovement.f_82481_);
                if (currentSpeed > MAX_WALK_SPEED) {
                    double scale = MAX_WALK_SPEED / currentSpeed;
                    this.m_20334_(deltaMovement.f_82479_ * scale, deltaMovement.f_82480_, deltaMovement.f_82481_ * scale);
                }
            }

            // 处理攻击计时器和伤害传递
            if (this.isSwinging()) {
                // Timeline from triggerAttackAnimation: the timer reads 10 on the tenth ticking
                // call and the delivered flag turns on, and at 16 the swing ends and all three
                // values reset.
                this.setAttackTimer(this.getAttackTimer() + 1);

                if (this.getAttackTimer() >= ATTACK_DAMAGE_FRAME && !this.isAttackDelivered()) {
                    this.setAttackDelivered(true);
                }

                if (this.getAttackTimer() > ATTACK_ANIMATION_DURATION) {
                    this.setSwinging(false);
                    this.setAttackTimer(0);
                    this.setAttackDelivered(false);
                }
            } else {
                // Outside a swing the timer and delivered flag are forced back to their resting
                // values, so a loaded or stray value cannot linger.
                if (this.getAttackTimer() != 0) {
                    this.setAttackTimer(0);
                }
                if (this.isAttackDelivered()) {
                    this.setAttackDelivered(false);
                }
            }

            // 攻击动画计时器
            if (this.getAttackTick() > 0) {
                // A separate 15-tick countdown from the swing timer; DATA_ATTACKING turns off on
                // the tick it reaches zero.
                this.setAttackTick(this.getAttackTick() - 1);
                if (this.getAttackTick() <= 0) {
                    this.setAttacking(false);
                }
            }
        }
    }

    /**
     * Every call plays the swing and enters combat, but hits on a tamed shadow's own owner, or on
     * another tamed shadow with the same owner, return false without calling the parent, so no
     * damage is done.
     */
    @Override
    public boolean m_7327_(Entity target) {
        if (this.m_21824_() && target instanceof Player) {
            // The owner is cast to Player; a null owner never equals a Player target, so the hit
            // falls through to the checks below.
            Player owner = (Player) this.m_269323_();
            if (target == owner) {
                this.triggerAttackAnimation();
                this.setInCombat(true);
                this.combatCooldown = COMBAT_COOLDOWN_TIME;
                updateMovementSpeed();
                return false;
            }
        }

        if (this.m_21824_() && target instanceof ShadowEntity) {
            ShadowEntity otherShadow = (ShadowEntity) target;
            if (otherShadow.m_21824_()) {
                Player thisOwner = (Player) this.m_269323_();
                Player otherOwner = (Player) otherShadow.m_269323_();
                // Both owners must be non-null and the same reference for the hit to be withheld.
                if (thisOwner != null && otherOwner != null && thisOwner == otherOwner) {
                    this.triggerAttackAnimation();
                    this.setInCombat(true);
                    this.combatCooldown = COMBAT_COOLDOWN_TIME;
                    updateMovementSpeed();
                    return false;
                }
            }
        }

        this.triggerAttackAnimation();
        this.setInCombat(true);
        this.combatCooldown = COMBAT_COOLDOWN_TIME;
        updateMovementSpeed();

        return super.m_7327_(target);
    }

    /**
     * Restarts a swing from zero even if one is running, then sends event id 4 from the server,
     * which m_7822_ returns early for; the attack clip itself follows the synced swing flag.
     */
    public void triggerAttackAnimation() {
        this.setAttacking(true);
        this.setAttackTick(ATTACK_ANIMATION_DURATION);
        this.setSwinging(true);
        this.setAttackTimer(0);
        this.setAttackDelivered(false);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_7605_(this, (byte)4);
        }
    }

    // ========== 动画控制器 ==========
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 主动画控制器
        controllers.add(new AnimationController<>(this, "MainController", 5, this::mainAnimController));
        // 攻击动画控制器
        controllers.add(new AnimationController<>(this, "AttackController", 0, this::attackAnimController));
        // 技能动画控制器
        controllers.add(new AnimationController<>(this, "SkillController", 0, this::skillAnimController));
    }

    /**
     * Order of precedence: active skill stops this controller, then sitting, then riding, then
     * moving, then idle. This controller is registered with a transition value of 5, the attack
     * and skill controllers with 0.
     */
    protected PlayState mainAnimController(final AnimationState<ShadowEntity> state) {
        // 如果有技能，停止播放主动画（让技能动画接管）
        if (this.isSkillActive()) {
            return PlayState.STOP;
        }

        if (this.m_21825_()) {
            return state.setAndContinue(SIT_ANIMATION);
        }

        if (this.isRiding()) {
            // currentMovementSpeed is sampled in m_8107_ on the client, raised to the threshold
            // while the rider holds input.
            if (currentMovementSpeed >= ANIMATION_SPEED_THRESHOLD) {
                state.getController().setAnimationSpeed(1.3);
                return state.setAndContinue(WALK_ANIMATION);
            }
            state.getController().setAnimationSpeed(1.0);
            return state.setAndContinue(IDLE_ANIMATION);
        }

        // A moving state below the threshold plays the slower step clip at normal rate instead of
        // the walk clip.
        if (state.isMoving()) {
            if (currentMovementSpeed >= ANIMATION_SPEED_THRESHOLD) {
                state.getController().setAnimationSpeed(1.3);
                return state.setAndContinue(WALK_ANIMATION);
            }
            state.getController().setAnimationSpeed(1.0);
            return state.setAndContinue(STEP_ANIMATION);
        }

        return state.setAndContinue(IDLE_ANIMATION);
    }

    /**
     * Plays the once-only attack clip while the swing flag is set and the timer is still within
     * ATTACK_ANIMATION_DURATION; the skill takes precedence over it.
     */
    protected PlayState attackAnimController(final AnimationState<ShadowEntity> state) {
        // 如果有技能，停止播放攻击动画（技能优先）
        if (this.isSkillActive()) {
            return PlayState.STOP;
        }

        if (this.isSwinging() && this.getAttackTimer() <= ATTACK_ANIMATION_DURATION) {
            state.getController().setAnimationSpeed(1.0);
            return state.setAndContinue(ATTACK_ANIMATION);
        }

        // Resetting while stopped lets the next swing replay the thenPlay clip from its start.
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    // 技能动画控制器
    protected PlayState skillAnimController(final AnimationState<ShadowEntity> state) {
        // Runs independently of the other two controllers, which stop themselves while the skill
        // is active so this clip is the only one playing.
        if (this.isSkillActive()) {
            state.getController().setAnimationSpeed(1.0);
            return state.setAndContinue(SKILL_ANIMATION);
        }

        // 技能不激活时停止播放技能动画
        state.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    /**
     * Event ids 4 and 5, sent by triggerAttackAnimation and triggerSkill, return early; every
     * other id goes to the parent handler.
     */
    @Override
    public void m_7822_(byte id) {
        if (id == 4) {
            return;
        }
        if (id == 5) {
            // 技能动画事件
            return;
        }
        super.m_7822_(id);
    }

    /**
     * Writes the synced flags and counters plus currentRidingSpeed; the queen reference,
     * combatCooldown, the attack tick and the two skill timers are not written.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("SummonedByQueen", this.isSummonedByQueen());
        compound.m_128379_("Swinging", this.isSwinging());
        compound.m_128379_("AttackDelivered", this.isAttackDelivered());
        compound.m_128405_("AttackTimer", this.getAttackTimer());
        compound.m_128379_("Riding", this.isRiding());
        compound.m_128350_("CurrentRidingSpeed", this.currentRidingSpeed); // 保存骑乘速度
        compound.m_128405_("FeedCount", this.getFeedCount());
        compound.m_128405_("FeedCooldown", this.getFeedCooldown());
        compound.m_128379_("SkillActive", this.isSkillActive());
        compound.m_128405_("SkillDuration", this.getSkillDuration());
        compound.m_128405_("SkillCooldown", this.getSkillCooldown());
        compound.m_128405_("CircleDirection", this.getCircleDirection());
        compound.m_128379_("IsSpecial", this.isSpecial());
        compound.m_128379_("ContractSummoned", this.isContractSummoned()); // 保存契约召唤状态
    }

    /**
     * Keys that are missing leave the defaults from m_8097_ in place; the first five keys are read
     * unconditionally.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        boolean summoned = compound.m_128471_("SummonedByQueen");
        // Written straight into the accessor because setSummonedByQueen needs a queen instance,
        // which the tag does not hold.
        this.f_19804_.m_135381_(DATA_SUMMONED_BY_QUEEN, summoned);
        this.setSwinging(compound.m_128471_("Swinging"));
        this.setAttackDelivered(compound.m_128471_("AttackDelivered"));
        this.setAttackTimer(compound.m_128451_("AttackTimer"));
        // Restored from the tag whether or not a passenger is present; m_8107_ clears it on the
        // server when m_20160_ reports false.
        this.setRiding(compound.m_128471_("Riding"));
        // Without this key the riding speed stays at RIDING_SPEED.
        if (compound.m_128441_("CurrentRidingSpeed")) {
            this.currentRidingSpeed = compound.m_128457_("CurrentRidingSpeed");
        }
        if (compound.m_128441_("FeedCount")) {
            this.setFeedCount(compound.m_128451_("FeedCount"));
        }
        if (compound.m_128441_("FeedCooldown")) {
            this.setFeedCooldown(compound.m_128451_("FeedCooldown"));
        }
        if (compound.m_128441_("SkillActive")) {
            this.setSkillActive(compound.m_128471_("SkillActive"));
        }
        if (compound.m_128441_("SkillDuration")) {
            this.setSkillDuration(compound.m_128451_("SkillDuration"));
        }
        if (compound.m_128441_("SkillCooldown")) {
            this.setSkillCooldown(compound.m_128451_("SkillCooldown"));
        }
        if (compound.m_128441_("CircleDirection")) {
            this.setCircleDirection(compound.m_128451_("CircleDirection"));
        }
        if (compound.m_128441_("IsSpecial")) {
            this.setSpecial(compound.m_128471_("IsSpecial"));
        }
        if (compound.m_128441_("ContractSummoned")) {
            // 直接恢复状态，不重新随机特殊暗影
            this.f_19804_.m_135381_(DATA_CONTRACT_SUMMONED, compound.m_128471_("ContractSummoned"));
        }
    }

    /**
     * Moves a queen-summoned shadow toward its queen: it starts beyond startDistance, keeps going
     * until within stopDistance, and teleports near the queen when more than 20 blocks away.
     * Registered with 8 as the start distance and 3 as the stop distance.
     */
    static class FollowQueenGoal extends Goal {
        private final ShadowEntity shadow;
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        private QueenPhase2Entity queen;
        private static final double MAX_FOLLOW_DISTANCE = 20.0;
        /**
         * The square of 20 blocks, compared with the squared distance so no square root is taken.
         */
        private static final double TELEPORT_DISTANCE_SQR = 400;
        /**
         * Zero when the goal starts, so a shadow already far away can teleport on its first tick.
         */
        private int teleportCooldown = 0;
        /**
         * Set only after a successful teleport; failed attempts retry on the next tick.
         */
        private static final int TELEPORT_COOLDOWN_TICKS = 100;

        public FollowQueenGoal(ShadowEntity shadow, double speedModifier, float startDistance, float stopDistance) {
            this.shadow = shadow;
            this.speedModifier = speedModifier;
            this.startDistance = startDistance;
            this.stopDistance = stopDistance;
            // Claims MOVE and LOOK so other goals using these flags cannot run at the same time.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Sitting, riding or an active skill all keep it from starting even when the queen is
            // far.
            if (!shadow.isSummonedByQueen()) {
                return false;
            }

            if (shadow.m_21825_() || shadow.isRiding() || shadow.isSkillActive()) {
                return false;
            }

            queen = shadow.getQueenSummoner();
            // The queen is cached here for the other methods; example: with a start distance of 8
            // the squared distance must exceed 64.
            return queen != null &&
                    queen.m_6084_() &&
                    shadow.m_20280_(queen) > startDistance * startDistance;
        }

        @Override
        public boolean m_8045_() {
            // Stops when the queen is gone or not m_6084_, when m_26571_ reports true, inside the
            // stop distance, or once the skill starts.
            return queen != null &&
                    queen.m_6084_() &&
                    !shadow.m_21573_().m_26571_() &&
                    shadow.m_20280_(queen) > stopDistance * stopDistance &&
                    !shadow.isSkillActive();
        }

        @Override
        public void m_8056_() {
            shadow.m_21573_().m_5624_(queen, speedModifier);
            teleportCooldown = 0;
        }

        /**
         * Clearing the cached queen makes a later m_8037_ call return at once until m_8036_ caches
         * it again.
         */
        @Override
        public void m_8041_() {
            shadow.m_21573_().m_26573_();
            queen = null;
        }

        @Override
        public void m_8037_() {
            if (queen == null) return;

            if (teleportCooldown > 0) {
                teleportCooldown--;
            }

            // Three cases: far and off cooldown means teleport, beyond the stop distance means
            // path again, and inside it means stop navigating.
            double distanceSqr = shadow.m_20280_(queen);

            if (distanceSqr > TELEPORT_DISTANCE_SQR && teleportCooldown <= 0) {
                attemptTeleportToQueen();
            } else if (distanceSqr > stopDistance * stopDistance) {
                shadow.m_21573_().m_5624_(queen, speedModifier);
            } else {
                shadow.m_21573_().m_26573_();
            }
        }

        /**
         * Tries up to 10 random spots around the queen at her Y level and takes the first one
         * findSafeTeleportPosition accepts; the shadow lands on the block centre and its
         * navigation stops.
         */
        private void attemptTeleportToQueen() {
            if (queen == null || shadow.m_9236_().m_5776_()) {
                return;
            }

            Vec3 queenPos = queen.m_20182_();
            for (int i = 0; i < 10; i++) {
                // For a random draw r the offset is (r − 0.5) × 4; example: r = 0.75 gives +1
                // block.
                double offsetX = (shadow.m_217043_().m_188500_() - 0.5) * 4.0;
                double offsetZ = (shadow.m_217043_().m_188500_() - 0.5) * 4.0;
                double teleportX = queenPos.f_82479_ + offsetX;
                double teleportZ = queenPos.f_82481_ + offsetZ;
                double teleportY = queenPos.f_82480_;

                BlockPos teleportPos = findSafeTeleportPosition(teleportX, teleportZ, teleportY);
                if (teleportPos != null) {
                    shadow.m_6021_(teleportPos.m_123341_() + 0.5, teleportPos.m_123342_(), teleportPos.m_123343_() + 0.5);
                    shadow.m_21573_().m_26573_();
                    teleportCooldown = TELEPORT_COOLDOWN_TICKS;
                    break;
                }
            }
        }

        /**
         * Scans outward from the given height, trying y + dy and then y − dy for dy 0 to 9 (dy = 0
         * is tried twice), and returns null if no spot passes.
         */
        private BlockPos findSafeTeleportPosition(double x, double z, double y) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
            Level level = shadow.m_9236_();
            for (int dy = 0; dy < 10; dy++) {
                pos.m_122169_(x, y + dy, z);
                if (isSafeTeleportPosition(pos, level)) {
                    return pos.m_7949_();
                }
                pos.m_122169_(x, y - dy, z);
                if (isSafeTeleportPosition(pos, level)) {
                    return pos.m_7949_();
                }
            }
            return null;
        }

        /**
         * A spot passes when it and the block above satisfy m_60795_, the block below satisfies
         * m_60804_, and the block below is neither Blocks.f_49991_ nor Blocks.f_50083_.
         */
        private boolean isSafeTeleportPosition(BlockPos pos, Level level) {
            return level.m_8055_(pos).m_60795_() &&
                    level.m_8055_(pos.m_7494_()).m_60795_() &&
                    level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_()) &&
                    !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49991_) &&
                    !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50083_);
        }
    }

    /**
     * Melee goal that fights whatever the queen is targeting; it runs at priority 3, ahead of
     * ShadowMeleeAttackGoal, and uses MeleeAttackGoal's own attack handling rather than the shadow
     * subclass.
     */
    static class AttackQueenTargetGoal extends MeleeAttackGoal {
        private final ShadowEntity shadow;

        public AttackQueenTargetGoal(ShadowEntity mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.shadow = mob;
        }

        @Override
        public boolean m_8036_() {
            // An active skill blocks it, matching how the skill disables the shadow's other melee
            // goal.
            if (shadow.isSkillActive()) {
                return false;
            }

            if (shadow.isSummonedByQueen() && shadow.getQueenSummoner() != null &&
                    shadow.getQueenSummoner().m_6084_()) {

                LivingEntity queenTarget = shadow.getQueenSummoner().m_5448_();
                if (queenTarget != null && queenTarget.m_6084_()) {
                    // The start check itself retargets the shadow to the queen's target before
                    // deferring to the parent check, so the target changes even if the parent
                    // check then fails.
                    this.f_25540_.m_6710_(queenTarget);
                    return super.m_8036_();
                }
            }
            return false;
        }
    }

    /**
     * Target-selector goal at priority 0 that copies the queen's current target, only for untamed
     * queen summons; it claims the TARGET flag.
     */
    static class QueenTargetGoal extends Goal {
        private final ShadowEntity shadow;

        public QueenTargetGoal(ShadowEntity shadow) {
            this.shadow = shadow;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (shadow.m_21824_()) {
                return false;
            }

            if (shadow.isSummonedByQueen() && !shadow.m_21824_()) {
                QueenPhase2Entity queen = shadow.getQueenSummoner();
                if (queen != null && queen.m_6084_()) {
                    LivingEntity queenTarget = queen.m_5448_();
                    // Refuses targets that are this shadow or any ShadowEntity, so queen summons
                    // never turn on each other through this goal.
                    return queenTarget != null && queenTarget.m_6084_() && queenTarget != shadow && !(queenTarget instanceof ShadowEntity);
                }
            }
            return false;
        }

        @Override
        public void m_8056_() {
            // Reads the queen's target again at start; m_8036_ has just confirmed it is non-null
            // and alive.
            shadow.m_6710_(shadow.getQueenSummoner().m_5448_());
        }
    }

    /**
     * Server-only choice of the speed attribute, in priority: riding uses currentRidingSpeed,
     * combat uses COMBAT_SPEED, a tamed shadow with an owner also uses COMBAT_SPEED, otherwise
     * WALK_SPEED. When m_21825_ is true and it is not ridden, the attribute is left as it was.
     */
    private void updateMovementSpeed() {
        if (!this.m_9236_().m_5776_()) {
            if (this.isRiding()) {
                this.m_21051_(Attributes.f_22279_).m_22100_(currentRidingSpeed);
            }
            else if (this.isInCombat() && !this.m_21825_()) {
                this.m_21051_(Attributes.f_22279_).m_22100_(COMBAT_SPEED);
            }
            else if (!this.m_21825_()) {
                if (this.m_21824_() && this.m_269323_() != null) {
                    this.m_21051_(Attributes.f_22279_).m_22100_(COMBAT_SPEED);
                } else {
                    this.m_21051_(Attributes.f_22279_).m_22100_(WALK_SPEED);
                }
            }
        }
    }

    /**
     * Handles both the m_21825_ freeze and rider steering; unridden movement goes to the parent
     * with the vector it was given, zeroed while m_21825_ holds.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (this.m_21825_()) {
            if (this.m_21573_().m_26570_() != null) {
                this.m_21573_().m_26573_();
            }
            // Any path in progress is stopped and the travel input is zeroed so the shadow stays
            // in place.
            travelVector = Vec3.f_82478_;
        }

        if (this.isRiding() && this.m_6084_() && this.m_20160_()) {
            LivingEntity rider = this.m_6688_();

            if (rider != null) {
                // The shadow takes the rider's yaw, half the rider's pitch, and sets its body and
                // head yaw to match so the model faces where the rider looks.
                this.m_146922_(rider.m_146908_());
                this.f_19859_ = this.m_146908_();
                this.m_146926_(rider.m_146909_() * 0.5F);
                this.m_19915_(this.m_146908_(), this.m_146909_());
                this.f_20883_ = this.m_146908_();
                this.f_20885_ = this.f_20883_;

                // Sideways input is halved.
                float strafe = rider.f_20900_ * 0.5F;
                float forward = rider.f_20902_;

                // Backward or zero input is cut to a quarter; example: -1.0 becomes -0.25, while
                // forward input passes unchanged.
                if (forward <= 0.0F) {
                    forward *= 0.25F;
                }

                // Movement is applied only when m_6109_ is true, which for a ridden shadow needs a
                // Player rider passing m_7578_; the speed is read from the attribute m_8107_ keeps
                // updating.
                if (this.m_6109_()) {
                    this.m_7910_((float)this.m_21133_(Attributes.f_22279_));
                    super.m_7023_(new Vec3((double)strafe, travelVector.f_82480_, (double)forward));
                }

                // Returns after m_146872_ so the parent's unridden movement does not also run this
                // tick.
                this.m_146872_();
                return;
            }
        }

        super.m_7023_(travelVector);
    }

    /**
     * Returns a rider only while the riding flag is set and m_146895_ is a LivingEntity; a
     * passenger added without setting the flag yields null.
     */
    @Nullable
    public LivingEntity m_6688_() {
        if (this.isRiding()) {
            return this.m_146895_() instanceof LivingEntity ? (LivingEntity)this.m_146895_() : null;
        }
        return null;
    }

    /**
     * While ridden the result depends only on the rider being a Player that passes m_7578_;
     * otherwise the parent decides.
     */
    @Override
    public boolean m_6109_() {
        if (this.isRiding()) {
            LivingEntity rider = this.m_6688_();
            return rider instanceof Player && ((Player)rider).m_7578_();
        }
        return super.m_6109_();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public boolean m_35506_() {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    /**
     * Melee goal for the shadow's own fights: it refuses to strike the owner or same-owner tamed
     * shadows, uses a wider reach, and does not run while ridden or during the skill.
     */
    static class ShadowMeleeAttackGoal extends MeleeAttackGoal {
        private final ShadowEntity shadowEntity;

        public ShadowMeleeAttackGoal(ShadowEntity mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.shadowEntity = mob;
        }

        @Override
        protected void m_6739_(LivingEntity target, double distance) {
            // No swing while ridden or during the skill, even if the goal was already running.
            if (shadowEntity.isRiding() || shadowEntity.isSkillActive()) {
                return;
            }

            // These checks return before any swing, matching the no-damage cases in m_7327_.
            if (shadowEntity.m_21824_()) {
                Player owner = (Player) shadowEntity.m_269323_();
                if (owner != null) {
                    if (target == owner) {
                        return;
                    }
                    if (target instanceof ShadowEntity && ((ShadowEntity)target).m_21824_()) {
                        Player otherOwner = (Player) ((ShadowEntity)target).m_269323_();
                        if (otherOwner == owner) {
                            return;
                        }
                    }
                }
            }

            // The reach is 4.0 plus target.m_20205_(); example: 0.6 gives 4.6, compared directly
            // with the distance argument.
            double attackRange = this.m_6639_(target);
            // A new hit needs the parent's attack cooldown to be spent and no swing in progress,
            // so a running 15-tick swing is never restarted by this goal; m_25563_ then starts the
            // parent's cooldown.
            if (distance <= attackRange && this.m_25565_() <= 0 && !shadowEntity.isSwinging()) {
                shadowEntity.triggerAttackAnimation();
                this.f_25540_.m_7327_(target);
                this.m_25563_();
            }
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            // Example: a target with m_20205_ of 1.4 gives a reach of 5.4.
            return 4.0D + target.m_20205_();
        }

        @Override
        public boolean m_8036_() {
            // Riding and the skill block the goal from starting as well as from continuing, so a
            // mount or skill start ends a fight in progress.
            return !shadowEntity.isRiding() && !shadowEntity.isSkillActive() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !shadowEntity.isRiding() && !shadowEntity.isSkillActive() && super.m_8045_();
        }
    }
}
