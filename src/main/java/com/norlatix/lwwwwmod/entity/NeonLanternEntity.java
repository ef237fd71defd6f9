/*
 * Implements a hovering, GeckoLib-animated monster that drifts around a point 15 blocks above the
 * ground under it, pulls other mobs' targeting onto itself, and periodically casts a fire burst on
 * entities in range. m_8119_ drives the state: past the f_46443_ check it updates the
 * block-passing state, pulls aggro every AGGRO_INTERVAL calls while its NEON_AFFINITY attribute is
 * positive, advances the skill timer, refreshes the hover and wander targets, pushes vertical
 * motion toward the hover height and turns toward its motion. NeonLanternMoveControl steers toward
 * currentTarget, while the three goals refresh the same targets and the idle facing on their own
 * counters. Clients learn of a cast only through DATA_IS_CASTING_SKILL, which animationController
 * reads, and the skill and phasing counters are carried across saves by the two tag methods at the
 * end.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The private counters below change only on the m_8119_ path past the f_46443_ check and in the
 * load method; the two synced accessors carry just the casting and block-passing flags.
 */
public class NeonLanternEntity extends Monster implements GeoEntity {
    /**
     * Holds GeckoLib's animation state for this instance and is handed out by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 动画状态同步数据
    private static final EntityDataAccessor<Boolean> DATA_IS_CASTING_SKILL =
            SynchedEntityData.m_135353_(NeonLanternEntity.class, EntityDataSerializers.f_135035_);

    // 是否处于穿透方块状态
    private static final EntityDataAccessor<Boolean> DATA_IS_PHASING =
            SynchedEntityData.m_135353_(NeonLanternEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Added to the y returned by findGroundBelow; a ground block at y 63 returns 64, giving a
     * hover y of 79.
     */
    private static final double FLIGHT_HEIGHT = 15.0;
    /**
     * Amount the bounding box grows on every side when pullAggro searches for mobs.
     */
    private static final double AGGRO_RANGE = 25.0;
    /**
     * Number of m_8119_ calls between aggro pulls while affinity is positive.
     */
    private static final int AGGRO_INTERVAL = 200;

    /**
     * Upper bound of the horizontal offset of a wander target from baseHoverTarget.
     */
    private static final double WANDER_RADIUS = 8.0;
    /**
     * Half the vertical spread of wander targets around the hover height.
     */
    private static final double FLOAT_AMPLITUDE = 2.0;

    /**
     * Dead zone for correctHeightIfNeeded: no vertical push is added while the entity stays within
     * this distance of the hover height.
     */
    private static final double ALLOWED_HEIGHT_RANGE = 3.5;

    // 高度校正参数
    private static final double HEIGHT_CORRECTION_FACTOR = 0.02;
    /**
     * Cap on the push per call; with a factor of 0.02 the cap is reached once the excess beyond
     * the dead zone hits 5, i.e. 8.5 blocks off target.
     */
    private static final double MAX_CORRECTION_SPEED = 0.1;

    // 穿透方块状态触发条件
    private static final int PHASE_TIMEOUT = 400; // 20秒
    /**
     * Set by finishSkill; in the affinity branch it only counts down while some Mob targets this
     * entity, in the other branch on every call.
     */
    private static final int SKILL_COOLDOWN = 400; // 技能冷却（20秒）
    private static final int SKILL_DURATION = 80; // 技能动画持续时间（4秒）
    /**
     * Compared with skillAnimationTimer, which is already 1 when the starting call ends, so the
     * hit lands on the 70th call of a cast and the cast ends on the 80th.
     */
    private static final int SKILL_DAMAGE_TRIGGER = 70; // 技能触发伤害的时间点
    private static final double SKILL_RANGE = 10.0; // 技能生效范围（20x20x20 AABB）

    /**
     * Counts down to the next aggro pull; starting at 0 makes the first pull happen on the first
     * qualifying call.
     */
    private int aggroCooldown = 0;
    private int skillCooldown = 0; // 技能冷却时间
    /**
     * Minus one means no cast is running; from 0 upward it counts calls since startSkill, and
     * m_8119_ lowers the synced casting flag whenever it finds this negative.
     */
    private int skillAnimationTimer = -1; // 技能动画计时器
    /**
     * Needed because the timer stays at or above SKILL_DAMAGE_TRIGGER for the rest of the cast, so
     * without it targets would be hit on every remaining call.
     */
    private boolean skillDamageTriggered = false; // 技能伤害是否已触发

    /**
     * Point at hover height straight above the entity, or null when findGroundBelow found no
     * ground; wander targets are offset from it.
     */
    @Nullable
    private Vec3 baseHoverTarget = null;
    /**
     * Destination for the move control; it keeps its last value while baseHoverTarget is null.
     */
    @Nullable
    private Vec3 currentTarget = null;
    private int wanderCooldown = 0;
    // 转向冷却时间
    private int turnCooldown = 0;
    /**
     * Facing the entity turns toward while it has no horizontal motion; picked at random here, in
     * updateRotationFromMovement and in setRandomTargetYaw.
     */
    private float targetYaw = 0;

    // 转向速度
    private float rotationSpeed = 2.0f;

    // 方块碰撞检测相关字段
    private int forcedAscendCounter = 0; // 上方被遮挡的计时器
    /**
     * Plain field that enterPhasingState, exitPhasingState, resetPhasingState and the load method
     * keep in step with DATA_IS_PHASING.
     */
    private boolean isPhasing = false; // 是否处于穿透状态

    @Nullable
    private Vec3 lastPosition = null;
    private int stuckCheckTimer = 0;

    /**
     * Installs the custom move control and a random initial facing, then computes hover and wander
     * targets from the position held at construction so currentTarget can be set before the first
     * m_8119_ call.
     */
    public NeonLanternEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
        this.f_21342_ = new NeonLanternMoveControl(this);
        this.targetYaw = this.m_217043_().m_188501_() * 360.0f;
        this.turnCooldown = 20 + this.m_217043_().m_188503_(40);
        this.wanderCooldown = 0;
        updateBaseHoverTarget();
        updateWanderTarget();
        this.lastPosition = this.m_20182_();
    }

    /**
     * The 0.3 given for f_22279_ is the base value that NeonLanternMoveControl halves and scales
     * by distance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    /**
     * Registers three goals at priorities 0 to 2; the hover and wander goals both claim the MOVE
     * flag, the turn goal the LOOK flag.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(0, new HoverGoal(this));
        this.f_21345_.m_25352_(1, new WanderGoal(this));
        this.f_21345_.m_25352_(2, new RandomTurnGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // 处理技能动画结束后的状态重置
        if (!this.m_9236_().f_46443_ && this.m_20088_().m_135370_(DATA_IS_CASTING_SKILL) && skillAnimationTimer < 0) {
            // This check sits before the early return, so a cast cut short by resetSkillState,
            // which sets the timer to -1 without finishSkill, gets its synced flag cleared on the
            // following call.
            this.m_20088_().m_135381_(DATA_IS_CASTING_SKILL, false);
            skillDamageTriggered = false;
        }

        // Everything below runs only when f_46443_ is false, and this is the only place the
        // phasing, aggro and skill counters advance.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // 更新穿透方块状态
        updatePhasingState();

        // The attribute is read on every call, so a change in affinity switches both the aggro
        // behavior and the branch taken in updateSkill on the very next call.
        double selfAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // 仅当实体的接纳度值大于0时才拉仇恨
        if (selfAffinity > 0) {
            // A non-positive affinity holds the counter at 0, so the first call with positive
            // affinity pulls at once, then every AGGRO_INTERVAL calls.
            if (aggroCooldown > 0) aggroCooldown--;
            if (aggroCooldown <= 0) {
                pullAggro();
                aggroCooldown = AGGRO_INTERVAL;
            }
        } else {
            aggroCooldown = 0;
        }

        updateSkill(selfAffinity);

        // These refreshes run on multiples of f_19797_, independent of HoverGoal and WanderGoal,
        // which perform the same refreshes on their own counters.
        if (this.f_19797_ % 60 == 0) {
            updateBaseHoverTarget();
        }

        if (this.f_19797_ % 100 == 0) {
            updateWanderTarget();
        }

        // While no ground has been found, currentTarget can stay null, and both refreshes are then
        // retried on every call.
        if (currentTarget == null) {
            updateBaseHoverTarget();
            updateWanderTarget();
        }

        // Height correction uses the baseHoverTarget just settled above, and the rotation step
        // then reads motion that already includes the vertical push.
        correctHeightIfNeeded();
        updateRotationFromMovement();

        lastPosition = this.m_20182_();
    }

    /**
     * 更新穿透方块状态
     */
    private void updatePhasingState() {
        // 检查上方是否有方块遮挡
        boolean isBlockedAbove = isBlockedAbove();

        // The counter rises once per blocked call and keeps rising while phasing; entry happens on
        // the call where it reaches PHASE_TIMEOUT.
        if (isBlockedAbove) {
            forcedAscendCounter++;

            // 如果连续被遮挡20秒以上且未处于穿透状态，则进入穿透状态
            if (forcedAscendCounter >= PHASE_TIMEOUT && !isPhasing) {
                enterPhasingState();
            }
        } else {
            // 如果上方没有方块遮挡，且之前处于遮挡状态，则重置计时器并退出穿透状态
            if (forcedAscendCounter > 0 || isPhasing) {
                // Any single clear call resets the whole streak, so a gap in cover before 400
                // blocked calls starts the count again from zero.
                resetPhasingState();
            }
        }

        // 如果处于穿透状态，生成粒子效果
        if (isPhasing) {
            spawnPhasingParticles();
        }
    }

    /**
     * 检查上方是否有方块遮挡
     */
    private boolean isBlockedAbove() {
        // Tests two cells above the entity: the one holding m_20186_ plus m_20206_ plus 0.1, and
        // the one over it. With m_20186_ at 70.3 and m_20206_ at 1.5, floor(71.9) gives 71, so
        // cells 71 and 72 are tested.
        Level level = this.m_9236_();
        // Math.floor before the cast keeps negative coordinates in the right cell; a plain cast of
        // -0.5 would give 0 instead of -1.
        int x = (int) Math.floor(this.m_20185_());
        int z = (int) Math.floor(this.m_20189_());
        int y = (int) Math.floor(this.m_20186_() + this.m_20206_() + 0.1);

        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.m_8055_(pos);

        // 检查该位置是否是固体方块
        if (state.m_280296_()) {
            return true;
        }

        // 额外检查：检查更上方一格
        pos = pos.m_7494_(); // 往上挪一格
        state = level.m_8055_(pos);
        if (state.m_280296_()) {
            return true;
        }

        return false;
    }

    /**
     * 进入穿透状态
     */
    private void enterPhasingState() {
        // Sets the plain field, the synced flag and f_19794_ together; exitPhasingState and
        // resetPhasingState put all three back.
        isPhasing = true;
        this.m_20088_().m_135381_(DATA_IS_PHASING, true);
        // 关闭碰撞以允许穿过方块
        this.f_19794_ = true;
    }

    /**
     * 退出穿透状态
     */
    private void exitPhasingState() {
        isPhasing = false;
        this.m_20088_().m_135381_(DATA_IS_PHASING, false);
        // 恢复碰撞
        this.f_19794_ = false;
    }

    /**
     * 重置穿透状态和计时器
     */
    private void resetPhasingState() {
        // Clears the counter as well as the state, so re-entry needs another full PHASE_TIMEOUT
        // run of blocked calls; the assignments after the call give the same end state whether or
        // not the entity was phasing.
        if (isPhasing) {
            exitPhasingState();
        }
        forcedAscendCounter = 0;
        isPhasing = false;
        this.m_20088_().m_135381_(DATA_IS_PHASING, false);
        this.f_19794_ = false;
    }

    /**
     * 生成穿透状态的粒子效果
     */
    private void spawnPhasingParticles() {
        // Emits 5 particles only on calls where f_19797_ is a multiple of 10, and only when the
        // level is a ServerLevel.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 生成一些粒子效果表示穿透状态
            if (this.f_19797_ % 10 == 0) { // 每10tick生成一次粒子，避免过于频繁
                serverLevel.m_8767_(ParticleTypes.f_123744_,
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                        5, 0.3, 0.3, 0.3, 0.05);
            }
        }
    }

    /**
     * 公开方法，允许其他类检查该实体的穿透状态
     */
    public boolean isPhasing() {
        // Returns the plain field, not the synced DATA_IS_PHASING value; animationController calls
        // it too.
        return isPhasing;
    }

    /**
     * 更新技能状态
     */
    private void updateSkill(double selfAffinity) {
        // Both branches share the same timing; they differ in what allows a cast: with positive
        // affinity some Mob must target this entity, otherwise any other living entity in range
        // will do except players for which m_7500_ or m_5833_ is true.
        boolean hasAffinity = selfAffinity > 0;

        if (hasAffinity) {
            // 有接纳度：需要有以自身为目标的实体
            boolean hasEntityTargetingMe = hasEntityTargetingMe();

            // 如果没有任何存活实体以该生物为目标，则不释放技能
            if (!hasEntityTargetingMe) {
                // Losing every attacker mid-cast drops the timer to -1 without starting a
                // cooldown, so a new cast can begin as soon as something targets this entity
                // again.
                resetSkillState();
                return;
            }

            // 如果处于冷却中，则不释放技能
            if (skillCooldown > 0) {
                // The target check returns first, so this cooldown is frozen while nothing targets
                // the entity.
                skillCooldown--;
                return;
            }

            // 开始技能动画（如果尚未开始）
            if (skillAnimationTimer < 0) {
                // Start and first increment happen in the same call; a full cast then runs 80
                // calls (hit at 70, finishSkill at 80), followed by 400 cooldown calls.
                startSkill();
            }

            // 处理技能动画计时
            if (skillAnimationTimer >= 0) {
                skillAnimationTimer++;

                // 在特定时间点触发伤害（带目标检查）
                if (!skillDamageTriggered && skillAnimationTimer >= SKILL_DAMAGE_TRIGGER) {
                    // The guard is raised after the hit, so later calls of the same cast skip it
                    // even though the timer is still at or above 70.
                    triggerSkillDamageWithTargetCheck();
                    skillDamageTriggered = true;
                }

                // 技能动画结束
                if (skillAnimationTimer >= SKILL_DURATION) {
                    finishSkill();
                }
            }
        } else {
            // 无接纳度：需要20x20x20范围内有其他有效实体
            if (skillCooldown > 0) {
                // Here the cooldown counts down before the target check, so it expires even with
                // nobody in range.
                skillCooldown--;
                return;
            }

            // 检查20x20x20范围内是否有其他有效实体
            if (!hasValidTargetsForNoAffinity()) {
                // No valid entity in range cancels a running cast the same way the affinity branch
                // does.
                resetSkillState();
                return;
            }

            // 开始技能动画（如果尚未开始）
            if (skillAnimationTimer < 0) {
                startSkill();
            }

            // 处理技能动画计时
            if (skillAnimationTimer >= 0) {
                skillAnimationTimer++;

                // 在特定时间点触发伤害（无接纳度实体点火所有实体）
                if (!skillDamageTriggered && skillAnimationTimer >= SKILL_DAMAGE_TRIGGER) {
                    triggerSkillDamageAll();
                    skillDamageTriggered = true;
                }

                // 技能动画结束
                if (skillAnimationTimer >= SKILL_DURATION) {
                    finishSkill();
                }
            }
        }
    }

    /**
     * 检查无接纳度实体技能影响范围内是否有有效目标
     */
    private boolean hasValidTargetsForNoAffinity() {
        // Returns true on the first entity that is not a player skipped by m_7500_ or m_5833_; an
        // empty box gives false.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // 查找20x20x20范围内的实体（以自身为中心，±10格）
        AABB skillRange = this.m_20191_().m_82400_(SKILL_RANGE); // 以自身为中心，向各方向扩展10格
        // The predicate already drops this entity and those failing m_6084_, so the loop only has
        // to filter players.
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, skillRange,
                entity -> entity != this && entity.m_6084_());

        // 除创造/观察者模式玩家外，任意存活实体都算有效目标
        for (LivingEntity entity : nearbyEntities) {
            if (entity instanceof Player player) {
                // 跳过创造模式或观察者模式的玩家
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 检查是否有实体以该实体为目标
     */
    private boolean hasEntityTargetingMe() {
        // The search box matches the skill box, so a Mob targeting this entity from outside it
        // does not count.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // 查找周围的实体，检查是否有Mob以该生物为目标，排除死亡实体
        AABB searchBox = this.m_20191_().m_82400_(SKILL_RANGE); // 搜索范围与技能范围一致
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, searchBox,
                entity -> entity != this && entity.m_6084_()); // 只包含存活的实体

        for (LivingEntity entity : nearbyEntities) {
            // Only Mob instances carry a target to compare; other living entities are ignored.
            if (entity instanceof net.minecraft.world.entity.Mob mob) {
                net.minecraft.world.entity.LivingEntity target = mob.m_5448_();
                if (target == this) {
                    return true; // 找到以该生物为目标的存活实体
                }
            }
        }

        return false; // 没有找到以该生物为目标的存活实体
    }

    /**
     * 开始技能动画
     */
    private void startSkill() {
        // Clears the per-cast hit guard and raises the synced flag; updateSkill increments the
        // timer in this same call.
        skillAnimationTimer = 0;
        skillDamageTriggered = false;
        this.m_20088_().m_135381_(DATA_IS_CASTING_SKILL, true); // 同步到客户端以播放动画
    }

    /**
     * 触发技能伤害效果（仅对以本生物为目标的Mob造成效果）
     */
    private void triggerSkillDamageWithTargetCheck() {
        // Affects only Mobs whose current target is this entity and whose NEON_AFFINITY is not
        // positive; each gets m_20254_(10) and 4.0 via m_6469_ with the source from
        // m_269291_().m_269425_().
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 查找20x20x20范围内的所有实体（以自身为中心，±10格）
        AABB skillRange = this.m_20191_().m_82400_(SKILL_RANGE); // 向各方向扩展10格
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, skillRange,
                entity -> entity != this && entity.m_6084_());

        int ignitedCount = 0;
        for (LivingEntity target : nearbyEntities) {
            // 检查目标是否是Mobs且以我为目标
            if (target instanceof net.minecraft.world.entity.Mob mob) {
                LivingEntity currentTarget = mob.m_5448_();
                if (currentTarget != this) {
                    continue; // 只对以我为目标的Mob释放技能
                }

                // 检查该生物是否有接纳度，如果有则跳过（不攻击有接纳度的生物）
                double affinity = target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (affinity > 0) {
                    continue;
                }

                // 点燃目标
                target.m_20254_(10); // 点燃10秒
                ignitedCount++;

                // 直接造成魔法伤害，无视盔甲
                target.m_6469_(this.m_269291_().m_269425_(), 4.0f); // 魔法伤害
            }
        }

        // Particles and sound play once per trigger and only when at least one Mob was hit, so a
        // sweep that finds nothing stays silent.
        if (ignitedCount > 0) {
            // 生成火焰粒子效果
            spawnFireParticles(serverLevel);

            // 播放火焰音效
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1.5f, 0.8f);
        }
    }

    /**
     * 触发技能伤害效果（无接纳度实体使用，点燃所有实体）
     */
    private void triggerSkillDamageAll() {
        // Same sweep as triggerSkillDamageWithTargetCheck without the target and affinity filters;
        // there is no player check here, so every entity the predicate returns is hit.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 查找20x20x20范围内的所有实体（以自身为中心，±10格）
        AABB skillRange = this.m_20191_().m_82400_(SKILL_RANGE); // 向各方向扩展10格
        List<LivingEntity> nearbyEntities = serverLevel.m_6443_(LivingEntity.class, skillRange,
                entity -> entity != this && entity.m_6084_());

        int ignitedCount = 0;
        for (LivingEntity target : nearbyEntities) {
            // 无接纳度实体技能：点燃所有实体（不管是否以我为目标）
            target.m_20254_(10); // 点燃10秒
            ignitedCount++;

            // 直接造成魔法伤害，无视盔甲
            target.m_6469_(this.m_269291_().m_269425_(), 4.0f); // 魔法伤害
        }

        // ignitedCount equals the list size here, so the effects play whenever any entity was in
        // range.
        if (ignitedCount > 0) {
            // 生成火焰粒子效果
            spawnFireParticles(serverLevel);

            // 播放火焰音效
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1.5f, 0.8f);
        }
    }

    /**
     * 生成火焰粒子效果
     */
    private void spawnFireParticles(ServerLevel serverLevel) {
        // 在自身位置周围生成火焰粒子
        serverLevel.m_8767_(ParticleTypes.f_123744_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                30, 5.0, 3.0, 5.0, 0.1);
    }

    /**
     * 完成技能动画
     */
    private void finishSkill() {
        // Beyond what resetSkillState does, this starts SKILL_COOLDOWN and lowers the synced flag
        // in this call instead of leaving it to m_8119_.
        resetSkillState();
        skillCooldown = SKILL_COOLDOWN; // 设置技能冷却
        this.m_20088_().m_135381_(DATA_IS_CASTING_SKILL, false); // 同步到客户端以停止动画
    }

    /**
     * 重置技能状态
     */
    private void resetSkillState() {
        // Leaves skillCooldown and the synced flag untouched; callers that need those changed set
        // them themselves.
        skillAnimationTimer = -1;
        skillDamageTriggered = false;
    }

    /**
     * Reads the synced flag, so it reflects the cast state on both sides.
     */
    public boolean isCastingSkill() {
        return this.m_20088_().m_135370_(DATA_IS_CASTING_SKILL);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 动画切换过渡时间为5 tick
        controllers.add(new AnimationController<>(this, "controller", 5, this::animationController));
    }

    /**
     * Polled by GeckoLib on each animation update: a raised casting flag plays skill_1 once,
     * anything else loops idle.
     */
    private <T extends GeoAnimatable> PlayState animationController(final AnimationState<T> animationState) {
        // 根据生物当前状态播放对应动画
        if (isCastingSkill()) {
            // 播放技能动画
            animationState.setAnimation(RawAnimation.begin().thenPlay("skill_1"));
            return PlayState.CONTINUE;
        } else if (isPhasing()) {
            // 穿透方块状态使用空闲动画
            animationState.setAnimation(RawAnimation.begin().thenLoop("idle"));
            return PlayState.CONTINUE;
        } else {
            // 播放空闲动画
            animationState.setAnimation(RawAnimation.begin().thenLoop("idle"));
            return PlayState.CONTINUE;
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Registers both synced flags with false defaults; every setter in this class relies on these
     * entries existing.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_IS_CASTING_SKILL, false);
        this.m_20088_().m_135372_(DATA_IS_PHASING, false);
    }

    /**
     * Adds a vertical push only outside the ALLOWED_HEIGHT_RANGE band. Example: 6 below target
     * gives an excess of 2.5 and a push of +0.05; 10 above gives 6.5 * 0.02 = 0.13, capped to
     * -0.1.
     */
    private void correctHeightIfNeeded() {
        // Without a hover target there is no reference height, so vertical motion is left to the
        // move control.
        if (baseHoverTarget == null) {
            return;
        }

        double currentY = this.m_20186_();
        double targetY = baseHoverTarget.f_82480_;
        double deltaY = targetY - currentY;

        // 高度校正逻辑
        if (Math.abs(deltaY) > ALLOWED_HEIGHT_RANGE) {
            Vec3 motion = this.m_20184_();
            double excess = Math.abs(deltaY) - ALLOWED_HEIGHT_RANGE;
            // 限制校正强度，使移动更平滑
            double correction = Math.signum(deltaY) * Math.min(excess * HEIGHT_CORRECTION_FACTOR, MAX_CORRECTION_SPEED);
            // Horizontal motion is kept; the push adds to the existing vertical motion, so over
            // several calls it builds on whatever the move control set.
            this.m_20334_(motion.f_82479_, motion.f_82480_ + correction, motion.f_82481_);
        }
    }

    // 旋转逻辑，使转向平缓
    private void updateRotationFromMovement() {
        // A moving entity turns toward its direction of travel, while a still one drifts toward
        // targetYaw after a cooldown.
        Vec3 motion = this.m_20184_();
        double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);

        if (horizontalSpeed > 0.02) {
            // 计算目标面向角度，面朝移动方向
            float targetAngle = (float) (Math.atan2(motion.f_82481_, motion.f_82479_) * 180.0 / Math.PI) - 90.0f;

            // 当前面向角度
            float currentYaw = this.m_146908_();

            // 计算角度差（考虑360度循环）
            float angleDiff = targetAngle - currentYaw;
            while (angleDiff > 180) angleDiff -= 360;
            while (angleDiff < -180) angleDiff += 360;

            // 限制最大转向速度，平缓转向
            float maxTurnSpeed = 4.0f; // 每 tick 最大转向角度
            // atan2 gives 0 degrees for motion along +x, so the target angle is -90, and motion
            // along +z gives 0. Wrapping keeps the difference within -180 to 180: target 170 from
            // -170 is -20, capped to -4, giving -174.
            float turnAmount = Math.signum(angleDiff) * Math.min(Math.abs(angleDiff), maxTurnSpeed);

            // 应用转向（平滑过渡）
            float newYaw = currentYaw + turnAmount;

            // 设置新的面向角度
            this.m_146922_(newYaw);
            this.f_19859_ = newYaw; // 保持同步

            // 重置转向冷却
            turnCooldown = 10; // 短暂冷却，避免频繁调整
        } else {
            // 静止时，平滑过渡到随机面向
            if (turnCooldown > 0) {
                // Each moving call resets turnCooldown to 10, so idle turning resumes only after
                // 10 still calls.
                turnCooldown--;
            } else {
                // On a 0.005 draw a new facing and speed are chosen and the cooldown lengthened,
                // but smoothRotateToTarget still runs in this same call.
                if (this.m_217043_().m_188501_() < 0.005f) { // 较低的随机转向频率
                    targetYaw = this.m_217043_().m_188501_() * 360.0f;
                    rotationSpeed = 1.0f + this.m_217043_().m_188501_() * 2.0f;
                    turnCooldown = 80 + this.m_217043_().m_188503_(120); // 较长的转向间隔
                }
                smoothRotateToTarget();
            }
        }
    }

    /**
     * Steps the yaw toward targetYaw by at most rotationSpeed degrees per call and snaps once
     * within 0.5 degrees; with rotationSpeed 2 a 45 degree gap closes in 23 calls (22 steps of 2,
     * one of 1).
     */
    private void smoothRotateToTarget() {
        float currentYaw = this.m_146908_();
        float angleDiff = targetYaw - currentYaw;
        while (angleDiff > 180) angleDiff -= 360;
        while (angleDiff < -180) angleDiff += 360;

        if (Math.abs(angleDiff) < 0.5f) {
            this.m_146922_(targetYaw);
            this.f_19859_ = targetYaw;
            return;
        }

        // 限制最大转向速度
        float maxRotation = rotationSpeed;
        float rotation = Math.signum(angleDiff) * Math.min(Math.abs(angleDiff), maxRotation);
        float newYaw = currentYaw + rotation;

        this.m_146922_(newYaw);
        this.f_19859_ = newYaw; // 保持同步
    }

    /**
     * Only sets the goal yaw and speed; the turn itself happens in smoothRotateToTarget, and only
     * while updateRotationFromMovement sees the entity as still with its own cooldown expired.
     */
    public void setRandomTargetYaw() {
        this.targetYaw = this.m_217043_().m_188501_() * 360.0f;
        this.rotationSpeed = 1.0f + this.m_217043_().m_188501_() * 2.0f;
    }

    /**
     * Scans the column under the entity's block position but keeps the exact x and z, so the hover
     * point sits straight above the entity.
     */
    private void updateBaseHoverTarget() {
        Level level = this.m_9236_();
        BlockPos currentPos = this.m_20183_();

        BlockPos groundPos = findGroundBelow(level, currentPos);
        if (groundPos != null) {
            double hoverY = groundPos.m_123342_() + FLIGHT_HEIGHT;
            baseHoverTarget = new Vec3(this.m_20185_(), hoverY, this.m_20189_());
        } else {
            // A null here also stops updateWanderTarget from replacing currentTarget.
            baseHoverTarget = null;
        }
    }

    private void updateWanderTarget() {
        if (baseHoverTarget == null) {
            return;
        }

        // Offsets are drawn in polar form around baseHoverTarget; a distance draw of 0.5 gives 4
        // blocks.
        double angle = this.m_217043_().m_188500_() * 2 * Math.PI;
        double distance = this.m_217043_().m_188500_() * WANDER_RADIUS;
        double xOffset = Math.cos(angle) * distance;
        double zOffset = Math.sin(angle) * distance;
        // Maps a draw d to (d - 0.5) * 4: 0 gives -2, 0.75 gives +1.
        double yOffset = (this.m_217043_().m_188500_() - 0.5) * 2 * FLOAT_AMPLITUDE;

        currentTarget = new Vec3(
                baseHoverTarget.f_82479_ + xOffset,
                baseHoverTarget.f_82480_ + yOffset,
                baseHoverTarget.f_82481_ + zOffset
        );

        wanderCooldown = 0;
    }

    @Nullable
    private BlockPos findGroundBelow(Level level, BlockPos startPos) {
        // Scans at most 65 cells, from startY down to startY - 64 inclusive, clamped to m_141937_
        // at the bottom, with startY capped one below m_151558_.
        int searchRange = 64;
        int startY = Math.min(startPos.m_123342_(), level.m_151558_() - 1);
        int endY = Math.max(startY - searchRange, level.m_141937_());

        for (int y = startY; y >= endY; y--) {
            BlockPos checkPos = new BlockPos(startPos.m_123341_(), y, startPos.m_123343_());
            BlockState state = level.m_8055_(checkPos);

            // The first cell where m_60795_ is false and m_60804_ is true counts as ground, and
            // m_7494_ returns the cell above it, so a ground block at y 63 yields 64.
            if (!state.m_60795_() && state.m_60804_(level, checkPos)) {
                return checkPos.m_7494_();
            }
        }
        // No such cell in range gives null, which in turn clears baseHoverTarget.
        return null;
    }

    /**
     * Read by NeonLanternMoveControl on each update; null makes it leave motion unchanged.
     */
    @Nullable
    public Vec3 getCurrentTarget() {
        return currentTarget;
    }

    // pullAggro方法只在自身有接纳度时发动
    private void pullAggro() {
        // Forces every eligible Mob in a box grown by 25 to target this entity and gives it the
        // effect.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            AABB searchBox = this.m_20191_().m_82400_(AGGRO_RANGE);
            List<LivingEntity> nearbyEntities = serverLevel.m_6443_(
                    LivingEntity.class,
                    searchBox,
                    entity -> entity != this && entity.m_6084_()
            );

            for (LivingEntity target : nearbyEntities) {
                if (target instanceof net.minecraft.world.entity.Mob mob) {
                    // 检测目标是否有接纳度，如果有则不仇恨
                    double affinity = target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                    if (affinity > 0) {
                        // 不仇恨有接纳度的生物
                        continue;
                    }

                    net.minecraft.world.entity.LivingEntity currentTarget = mob.m_5448_();
                    // Mobs already targeting any NeonLanternEntity, this one or another, are left
                    // alone, so a Mob is neither re-targeted nor re-buffed while it keeps that
                    // target.
                    if (currentTarget instanceof NeonLanternEntity) {
                        continue;
                    }

                    mob.m_6710_(this);
                    applyOrUpgradeCelebrateJoyously(target);
                }
            }
        }
    }

    // 应用或提升"欢欣鼓舞"效果，并刷新效果时间
    private void applyOrUpgradeCelebrateJoyously(LivingEntity target) {
        // 检查目标是否已有欢欣鼓舞效果
        MobEffectInstance existingEffect = target.m_21124_(EffectInit.CELEBRATE_JOYOUSLY.get());

        // 持续时间60秒 (1200 ticks)
        int newDuration = 1200; // 60秒
        int newAmplifier;

        // Each application resets the duration to 1200 and raises the amplifier by one up to 2
        // (none to 0, 0 to 1, 1 to 2, 2 stays 2); since pullAggro skips Mobs still targeting a
        // lantern, a raise needs the Mob to have switched targets in between.
        if (existingEffect != null) {
            // 如果已有效果，提升等级并刷新时间
            newAmplifier = Math.min(existingEffect.m_19564_() + 1, 2); // 最高等级3（0,1,2）
        } else {
            // 如果没有效果，应用初始效果
            newAmplifier = 0;
        }

        // 应用效果
        target.m_7292_(new MobEffectInstance(
                EffectInit.CELEBRATE_JOYOUSLY.get(),
                newDuration,
                newAmplifier
        ));
    }

    /**
     * Each update drives velocity toward currentTarget, slowing inside 8 blocks and damping to a
     * stop inside 1 block.
     */
    private static class NeonLanternMoveControl extends MoveControl {
        private final NeonLanternEntity entity;

        public NeonLanternMoveControl(NeonLanternEntity entity) {
            super(entity);
            this.entity = entity;
        }

        @Override
        public void m_8126_() {
            Vec3 target = entity.getCurrentTarget();
            if (target == null) {
                return;
            }

            Vec3 currentPos = entity.m_20182_();
            double dx = target.f_82479_ - currentPos.f_82479_;
            double dy = target.f_82480_ - currentPos.f_82480_;
            double dz = target.f_82481_ - currentPos.f_82481_;

            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Within 1 block the motion is scaled by 0.9 per call, and once m_82553_ of it falls
            // below 0.005 it is replaced with Vec3.f_82478_.
            if (distance < 1.0) {
                Vec3 motion = entity.m_20184_();
                entity.m_20334_(motion.f_82479_ * 0.9, motion.f_82480_ * 0.9, motion.f_82481_ * 0.9);
                if (entity.m_20184_().m_82553_() < 0.005) {
                    entity.m_20256_(Vec3.f_82478_);
                }
                return;
            }

            // Speed is the attribute times 0.5 times min(1, distance / 8); with the 0.3 base, 16
            // blocks away gives 0.15 and 4 blocks gives 0.075.
            double baseSpeed = entity.m_21133_(Attributes.f_22279_);
            // 移动速度为基础速度的一半，靠近目标时减速
            double speedMultiplier = Math.min(1.0, distance / 8.0);
            double speed = baseSpeed * 0.5 * speedMultiplier;

            // distance is at least 1.0 here, so the division is never by zero.
            double moveX = (dx / distance) * speed;
            double moveY = (dy / distance) * speed;
            double moveZ = (dz / distance) * speed;

            Vec3 desiredMotion = new Vec3(moveX, moveY, moveZ);
            Vec3 currentMotion = entity.m_20184_();
            // 与当前动量插值，使移动更顺滑
            Vec3 smoothedMotion = currentMotion.m_165921_(desiredMotion, 0.2);
            entity.m_20256_(smoothedMotion);
        }
    }

    /**
     * m_8036_ returns true unconditionally, so the goal can always run; it refreshes
     * baseHoverTarget on its own counter.
     */
    private static class HoverGoal extends Goal {
        private final NeonLanternEntity entity;
        private int updateTimer = 0;

        public HoverGoal(NeonLanternEntity entity) {
            this.entity = entity;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // The post-decrement fires on the first call since updateTimer starts at 0, then every
            // 61 calls, as the test passes only when the value read is 0.
            if (updateTimer-- <= 0) {
                entity.updateBaseHoverTarget();
                updateTimer = 60;
            }
        }
    }

    /**
     * Same pattern as HoverGoal for currentTarget: it fires on its first call, then every 101
     * calls because of the post-decrement test.
     */
    private static class WanderGoal extends Goal {
        private final NeonLanternEntity entity;
        private int wanderTimer = 0;

        public WanderGoal(NeonLanternEntity entity) {
            this.entity = entity;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (wanderTimer-- <= 0) {
                entity.updateWanderTarget();
                wanderTimer = 100;
            }
        }
    }

    // 静止时偶尔随机转向
    private static class RandomTurnGoal extends Goal {
        /**
         * Separate from the entity's own turnCooldown field of the same name.
         */
        private final NeonLanternEntity entity;
        private int turnCooldown = 0;

        public RandomTurnGoal(NeonLanternEntity entity) {
            this.entity = entity;
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            Vec3 motion = entity.m_20184_();
            double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
            // Runs only while horizontal speed is under 0.03, a slightly looser limit than the
            // 0.02 that updateRotationFromMovement uses.
            return horizontalSpeed < 0.03;
        }

        @Override
        public void m_8037_() {
            if (turnCooldown > 0) {
                turnCooldown--;
                return;
            }

            // A 0.01 draw picks a new target yaw, after which a cooldown of 100 plus
            // m_188503_(140) calls blocks further picks.
            if (entity.m_217043_().m_188501_() < 0.01f) {
                entity.setRandomTargetYaw();
                turnCooldown = 100 + entity.m_217043_().m_188503_(140);
            }
        }
    }

    /**
     * Returns false for every input and does nothing else.
     */
    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    /**
     * Restores the five values written by the save method and rebuilds the synced flags from them,
     * since these methods do not store the synced data.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.skillCooldown = compound.m_128451_("SkillCooldown");
        this.skillAnimationTimer = compound.m_128451_("SkillAnimationTimer");
        this.skillDamageTriggered = compound.m_128471_("SkillDamageTriggered");
        this.isPhasing = compound.m_128471_("IsPhasing");
        this.forcedAscendCounter = compound.m_128451_("ForcedAscendCounter");

        // 如果读取到穿透状态，则恢复
        if (this.isPhasing) {
            // Reapplies f_19794_ and DATA_IS_PHASING as enterPhasingState would, leaving the
            // counter just read untouched.
            this.f_19794_ = true;
            this.m_20088_().m_135381_(DATA_IS_PHASING, true);
        }

        // 确保技能动画状态与计时器同步
        if (this.skillAnimationTimer < 0) {
            // A saved timer of 0 or more means a cast was running, so the flag is raised again and
            // the cast resumes from the saved count.
            this.m_20088_().m_135381_(DATA_IS_CASTING_SKILL, false);
        } else {
            this.m_20088_().m_135381_(DATA_IS_CASTING_SKILL, true);
        }
    }

    /**
     * Writes the same five keys the load method reads; target positions and facing state are not
     * stored here.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("SkillCooldown", this.skillCooldown);
        compound.m_128405_("SkillAnimationTimer", this.skillAnimationTimer);
        compound.m_128379_("SkillDamageTriggered", this.skillDamageTriggered);
        compound.m_128379_("IsPhasing", this.isPhasing);
        compound.m_128405_("ForcedAscendCounter", this.forcedAscendCounter);
    }
}
