/*
 * Runs a hovering monster whose server-side tick drives two combat phases, a timed
 * area-and-missile skill, and animation flags synchronised to clients. Damage reaching the hurt
 * handler is capped per hit and added up until the entity switches to phase 2; after that, each
 * successful hit starts a short immunity window. On each server tick a running skill takes
 * precedence over a running attack, and a new one may start only when neither runs. Every attack
 * and skill is a counter advanced once per tick, with missiles spawned at fixed counter values. An
 * idle wander goal and an orbiting combat goal feed target points to a flight move controller that
 * smooths heading and caps speed.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.area.BoilingAreaManager;
import com.norlatix.lwwwwmod.area.ResonanceAreaManager;
import com.norlatix.lwwwwmod.area.WaterVaporAreaManager;
import com.norlatix.lwwwwmod.entity.ai.DirectPathNavigator;
import com.norlatix.lwwwwmod.entity.projectile.ElementalMissileEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Server-only counters and flags in this class pair with four synchronised booleans; the booleans
 * exist so that client-side animation can follow phase, attack and skill state.
 */
public class NeonMnemesisMachineryEntity extends Monster implements GeoAnimatable {

    // ==================== 动画定义 ====================
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().then("idle", Animation.LoopType.LOOP);
    /**
     * Idle poses loop for as long as they are selected. The attack and skill clips play once, and
     * the controller reselects them on every frame while their flag stays set.
     */
    private static final RawAnimation IDLE_2_ANIMATION = RawAnimation.begin().then("idle_2", Animation.LoopType.LOOP);
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ATTACK_2_ANIMATION = RawAnimation.begin().then("attack_2", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SKILL_2_ANIMATION = RawAnimation.begin().then("skill_2", Animation.LoopType.PLAY_ONCE);

    // ==================== 动画缓存 ====================
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ==================== SynchedEntityData ====================
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(NeonMnemesisMachineryEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Each flag is written only through its private setter on the server and read through its
     * public getter, which is what the animation controller sees on the client.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_PHASE_2 =
            SynchedEntityData.m_135353_(NeonMnemesisMachineryEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_SKILL_2 =
            SynchedEntityData.m_135353_(NeonMnemesisMachineryEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_VARIANT_ATTACK =
            SynchedEntityData.m_135353_(NeonMnemesisMachineryEntity.class, EntityDataSerializers.f_135035_);

    // ==================== 生命值相关 ====================
    private static final float PHASE_2_DAMAGE_THRESHOLD = 20.0f;
    /**
     * Holds the sum of capped damage from successful hits taken in phase 1. It is compared with
     * PHASE_2_DAMAGE_THRESHOLD and saved, so progress toward phase 2 survives a reload.
     */
    private float accumulatedDamage = 0.0f;
    /**
     * Kept equal to the synchronised phase flag by setPhase2Sync. This field, not the synced
     * value, is what gets written to the save data.
     */
    private boolean isPhase2 = false;

    // 单次攻击伤害上限
    private static final float MAX_DAMAGE_PER_HIT = 20.0f;

    // 二阶段无敌时间（刻）
    private static final int PHASE_2_INVINCIBILITY_DURATION = 30; // 1.5秒无敌
    /**
     * Counts down once per server tick. The hurt handler rejects all damage while it is above zero
     * in phase 2.
     */
    private int phase2InvincibilityTicks = 0;

    // ==================== 一阶段攻击：三发散射弹幕 ====================
    private static final int ATTACK_DURATION = 40;
    /**
     * In phase 1 the missiles fire at tick 20 and the attack ends at tick 40, followed by 40 ticks
     * of cooldown, so one volley goes out about every 80 ticks.
     */
    private static final int ATTACK_COOLDOWN = 40;
    /**
     * The value is compared with ==, so the volley can only fire when the attack counter passes
     * exactly this value.
     */
    private static final int ATTACK_SPAWN_TICK = 20;

    private static final int MISSILE_COUNT = 3;
    private static final float MISSILE_SPEED = 1.2f;
    /**
     * This is the full fan width: the two side missiles sit at half of it, 15 degrees on each side
     * of the centre line.
     */
    private static final float SPREAD_ANGLE = 30.0f;

    // ==================== 二阶段版本1：扇环状弹幕（不追踪） ====================
    private static final int ATTACK_2_DURATION = 37;
    /**
     * The normal phase-2 pattern actually ends at ATTACK_2_FINISH_TICK (30), and this cooldown
     * follows it.
     */
    private static final int ATTACK_2_COOLDOWN = 20;
    /**
     * Trace of the normal pattern. The first handler call sees attackTick 2 and sub-tick 0, so the
     * sub-tick is always attackTick minus 2. Single shots fire on even sub-ticks for attackTick
     * 15–24, which gives ticks 16, 18, 20, 22 and 24. Fans fire when the sub-tick is a multiple of
     * 3 for attackTick 25–29, which gives ticks 26 and 29.
     */
    private static final int ATTACK_2_START_TICK = 15;
    private static final int ATTACK_2_END_TICK = 25;
    private static final int ATTACK_2_FINISH_TICK = 30;
    private static final int ATTACK_2_INTERVAL = 2;
    private static final int ATTACK_2_BURST_INTERVAL = 3;
    /**
     * Each fan has 10 missiles spaced 20 degrees apart, running from 90 degrees on one side of the
     * target line to 90 degrees on the other.
     */
    private static final int ATTACK_2_BURST_COUNT = 10;
    private static final float ATTACK_2_MISSILE_SPEED = 1.5f;

    // ==================== 二阶段版本2：散射多发矢状弹幕（追踪） ====================
    private static final int VARIANT_SALVO_DURATION = 35;
    private static final int VARIANT_SALVO_COOLDOWN = 35;
    /**
     * With the sub-tick offset of 2, a salvo fires when the sub-tick is a multiple of 5 inside
     * attackTick 15–27, that is at attackTick 17, 22 and 27. This gives three salvos of three
     * homing missiles.
     */
    private static final int VARIANT_SALVO_START_TICK = 15;
    private static final int VARIANT_SALVO_END_TICK = 28;
    private static final int VARIANT_SALVO_INTERVAL = 5;
    private static final int VARIANT_SALVO_COUNT = 3;
    private static final float VARIANT_SALVO_SPEED = 1.3f;
    /**
     * The side missiles of a salvo sit at 22.5 degrees on either side of the aimed direction.
     */
    private static final float VARIANT_SALVO_SPREAD_ANGLE = 45.0f;

    // ==================== 二阶段版本3：扩散齐发螺旋弹幕（追踪） ====================
    private static final int VARIANT_BURST_DURATION = 35;
    private static final int VARIANT_BURST_COOLDOWN = 45;
    private static final int VARIANT_BURST_START_TICK = 15;
    private static final int VARIANT_BURST_END_TICK = 28;
    /**
     * A burst fires when the sub-tick is a multiple of 6 inside attackTick 15–27, that is at
     * attackTick 20 and 26. This gives two bursts of five homing missiles.
     */
    private static final int VARIANT_BURST_INTERVAL = 6;
    private static final int VARIANT_BURST_COUNT = 5;
    private static final float VARIANT_BURST_SPEED = 1.4f;
    /**
     * The 90 degrees is spread evenly over the five missiles, tilting them from straight up: -45,
     * -22.5, 0, 22.5 and 45 degrees.
     */
    private static final float VARIANT_BURST_SPREAD_ANGLE = 90.0f;

    // ==================== 技能2 ====================
    private static final int SKILL_2_DURATION = 75;
    /**
     * The cooldown is applied only when the skill ends, and the server tick counts it down. It
     * keeps counting during attacks, so the skill can start again 600 ticks after it last
     * finished.
     */
    private static final int SKILL_2_COOLDOWN = 600;

    private static final int SKILL_2_BOILING_START_TICK = 2;
    private static final int SKILL_2_VAPOR_START_TICK = 25;
    private static final int SKILL_2_RESONANCE_START_TICK = 45;
    /**
     * Missile bursts fire when skill2Tick is 50, 52 and 54. Tick 56 is past the end tick, so that
     * makes three bursts of 70 missiles, or 210 in all.
     */
    private static final int SKILL_2_MISSILE_START_TICK = 50;
    private static final int SKILL_2_MISSILE_END_TICK = 55;
    private static final int SKILL_2_MISSILE_INTERVAL = 2;
    /**
     * Each missile in a burst picks its own element, and each pick differs from the one before it.
     */
    private static final int SKILL_2_MISSILE_PER_BURST = 70;
    private static final float SKILL_2_MISSILE_SPEED = 1.8f;

    private static final int AREA_DURATION = 400;

    /**
     * Zero means the skill is idle. startSkill2 sets it to 1, and the handler increments it before
     * checking any timings, so the first handled tick is already 2.
     */
    private int skill2Tick = 0;
    private int skill2Cooldown = 0;
    /**
     * These latches make each area spawn exactly once per cast, even though the condition on
     * skill2Tick stays true for the rest of the cast.
     */
    private boolean skill2BoilingSpawned = false;
    private boolean skill2VaporSpawned = false;
    private boolean skill2ResonanceSpawned = false;

    // ==================== 原始位置 ====================
    @Nullable
    private BlockPos spawnPosition = null;

    // ==================== 目标位置延迟 ====================
    private Vec3 delayedTargetPosition = null;
    /**
     * Counts ticks since the delayed target position was last refreshed. AIAttack orbits this
     * lagged position, so the orbit centre jumps every 20 ticks instead of sliding with the
     * target.
     */
    private int targetUpdateDelay = 0;
    private static final int TARGET_UPDATE_INTERVAL = 20;

    // ==================== 攻击状态 ====================
    private int attackTick = 0;
    private int attackCooldown = 0;
    /**
     * Guards the single phase-1 volley. startAttack and endAttack both reset it.
     */
    private boolean damageDealt = false;

    // 二阶段攻击状态跟踪
    private int attack2SubTick = 0;
    /**
     * These two booleans together pick the phase-2 pattern: both true means the burst variant,
     * only isVariantAttack true means the salvo, and both false means the normal pattern.
     */
    private boolean isVariantAttack = false;
    private boolean isBurstVariant = false;

    // 元素类型选择跟踪
    private ElementalMissileEntity.ElementalType lastElementalType = null;

    // 自定义环顾左右Goal引用
    private CustomRandomLookAroundGoal customLookGoal;

    /**
     * Installs the custom flight controller with a default speed of 0.5. That default is used only
     * when a move request has no positive speed.
     */
    public NeonMnemesisMachineryEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21342_ = new NeonFlightMoveController(this, 0.5f);
        this.m_20242_(true);
    }

    /**
     * Every flag starts false, so a newly created entity shows the phase-1 idle animation until
     * the server says otherwise.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_IS_PHASE_2, false);
        this.f_19804_.m_135372_(DATA_IS_SKILL_2, false);
        this.f_19804_.m_135372_(DATA_IS_VARIANT_ATTACK, false);
    }

    /**
     * The idle goal and the combat goal both claim MOVE. Their start conditions are opposites (no
     * living target versus a living target), so at most one of them can pass its start check at a
     * time.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();

        // 优先级1: 受伤反击
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));

        // 优先级2: 自由空中飞行
        this.f_21345_.m_25352_(2, new AIFlyIdle());

        // 优先级3: 攻击
        this.f_21345_.m_25352_(3, new AIAttack());

        // 优先级4: 自定义环顾左右（非攻击状态才生效）
        customLookGoal = new CustomRandomLookAroundGoal(this);
        // The look goal is registered disabled. Only the idle goal's rest state turns it on,
        // through setLookAroundEnabled.
        this.f_21345_.m_25352_(4, customLookGoal);
        customLookGoal.setEnabled(false);
    }

    /**
     * Movement comes from DirectPathNavigator in place of the default navigation for this level.
     */
    @Override
    protected PathNavigation m_6037_(Level worldIn) {
        return new DirectPathNavigator(this, this.m_9236_());
    }

    /**
     * Five base attribute values are layered on top of the parent monster's defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 115.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 5.0);
    }

    // ==================== Getter/Setter ====================
    public boolean isSkill2() {
        // This reads the synchronised value, so it answers correctly on both client and server.
        return this.f_19804_.m_135370_(DATA_IS_SKILL_2);
    }

    private void setSkill2Sync(boolean skill2) {
        this.f_19804_.m_135381_(DATA_IS_SKILL_2, skill2);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    private void setAttackingSync(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    public boolean isPhase2() {
        return this.f_19804_.m_135370_(DATA_IS_PHASE_2);
    }

    /**
     * Writes both the synced flag and the plain field, so the saved value and the client-visible
     * value stay equal.
     */
    private void setPhase2Sync(boolean phase2) {
        this.f_19804_.m_135381_(DATA_IS_PHASE_2, phase2);
        this.isPhase2 = phase2;
    }

    public boolean isVariantAttack() {
        return this.f_19804_.m_135370_(DATA_IS_VARIANT_ATTACK);
    }

    private void setVariantAttackSync(boolean variant) {
        this.f_19804_.m_135381_(DATA_IS_VARIANT_ATTACK, variant);
    }

    /**
     * Returns the fraction of the current attack that has elapsed. For example, phase-1 tick 20
     * gives 20/40 = 0.5. In phase 2 the divisor is always ATTACK_2_DURATION (37), whichever
     * pattern is running.
     */
    public float getAttackProgress() {
        if (!isAttacking()) return 0.0F;
        return (float) attackTick / (isPhase2() ? ATTACK_2_DURATION : ATTACK_DURATION);
    }

    // ==================== 伤害处理 ====================
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the client the call goes straight to the parent, so the cap, the phase counting and
        // the immunity below run only on the server.
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }

        // 二阶段无敌期间免疫伤害
        if (isPhase2() && phase2InvincibilityTicks > 0) {
            // While phase-2 immunity lasts, the hit is rejected before the parent handler runs at
            // all.
            return false;
        }

        // 单次攻击伤害不超过上限
        float actualAmount = Math.min(amount, MAX_DAMAGE_PER_HIT);

        // The parent receives the capped amount; for example, a 35-point hit is passed on as 20.
        boolean result = super.m_6469_(source, actualAmount);

        if (result) {
            // Only successful hits count, and they stop counting once phase 2 has begun. Because
            // the cap equals the threshold, any single hit of 20 or more switches the phase at
            // once. Hits of 8, 8 and 6 add up to 22 and switch it on the third.
            if (!isPhase2()) {
                accumulatedDamage += actualAmount;
                if (accumulatedDamage >= PHASE_2_DAMAGE_THRESHOLD) {
                    enterPhase2();
                }
            }

            // 受到伤害后启动无敌时间
            if (isPhase2()) {
                // Every successful phase-2 hit restarts the 30-tick window, including the hit that
                // caused the switch.
                phase2InvincibilityTicks = PHASE_2_INVINCIBILITY_DURATION;
            }
        }

        return result;
    }

    /**
     * The guard makes repeat calls do nothing. A phase-1 attack in progress is cut short without
     * its cooldown. attackCooldown is zeroed so a phase-2 attack can start on the next eligible
     * tick.
     */
    private void enterPhase2() {
        if (isPhase2()) return;
        setPhase2Sync(true);
        attackCooldown = 0;
        if (attackTick > 0) {
            attackTick = 0;
            setAttackingSync(false);
        }
        // 进入二阶段时也启动无敌时间
        phase2InvincibilityTicks = PHASE_2_INVINCIBILITY_DURATION;
    }

    // ==================== 动画控制 ====================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Priority is skill, then attack, then idle, each chosen by phase. All three phase-2
        // attack patterns share one attack clip. The 5 passed here is the transition length
        // between clips.
        controllers.add(new AnimationController<>(this, "idle_controller", 5, state -> {
            if (isSkill2()) {
                state.setAnimation(SKILL_2_ANIMATION);
                return PlayState.CONTINUE;
            }
            if (isAttacking()) {
                if (isPhase2()) {
                    state.setAnimation(ATTACK_2_ANIMATION);
                } else {
                    state.setAnimation(ATTACK_ANIMATION);
                }
                return PlayState.CONTINUE;
            }
            if (isPhase2()) {
                state.setAnimation(IDLE_2_ANIMATION);
            } else {
                state.setAnimation(IDLE_ANIMATION);
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ==================== GeoAnimatable实现 ====================
    @Override
    public double getTick(Object item) {
        // Animation time follows the entity's own tick counter, the same counter that gates
        // recording of the spawn position.
        return this.f_19797_;
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_7334_(Entity entityIn) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * The listed damage types are refused in addition to whatever the parent already refuses.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268722_) ||
                source.m_276093_(DamageTypes.f_268612_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268724_) ||
                super.m_6673_(source);
    }

    // ==================== 主Tick ====================
    @Override
    public void m_8119_() {
        // The parent tick runs first, so by the first check below the tick counter is already past
        // zero on the entity's first tick.
        super.m_8119_();

        // 初始化原始位置
        if (spawnPosition == null && this.f_19797_ > 0) {
            // The spawn point is recorded once, from the block the entity occupies. It is skipped
            // if a saved or externally set position already exists, and it becomes the centre for
            // idle wandering.
            spawnPosition = this.m_20183_();
        }

        // 目标位置延迟更新
        LivingEntity target = this.m_5448_();
        // This block runs on both sides. The first time a living target is seen, its position is
        // taken at once; after that it is refreshed every 20 ticks. Losing the target clears both
        // values.
        if (target != null && target.m_6084_()) {
            targetUpdateDelay++;
            if (targetUpdateDelay >= TARGET_UPDATE_INTERVAL) {
                delayedTargetPosition = target.m_20182_();
                targetUpdateDelay = 0;
            }
            if (delayedTargetPosition == null) {
                delayedTargetPosition = target.m_20182_();
            }
        } else {
            delayedTargetPosition = null;
            targetUpdateDelay = 0;
        }

        // Only the server advances cooldowns and combat state; the client just reads the synced
        // flags.
        if (!this.m_9236_().f_46443_) {
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (skill2Cooldown > 0) {
                skill2Cooldown--;
            }
            // 更新二阶段无敌时间
            if (phase2InvincibilityTicks > 0) {
                phase2InvincibilityTicks--;
            }

            // At most one action advances per tick. While a skill runs, any attack counter is
            // frozen.
            if (skill2Tick > 0) {
                handleSkill2Tick((ServerLevel) this.m_9236_());
            } else if (attackTick > 0) {
                if (isPhase2()) {
                    handleAttack2Tick((ServerLevel) this.m_9236_());
                } else {
                    handleAttackTick((ServerLevel) this.m_9236_());
                }
            } else {
                // If the skill roll fails, an attack can still start on the same tick. While
                // attacks are cooling down, the skill roll is still taken every tick.
                if (isPhase2() && skill2Cooldown <= 0 && shouldStartSkill2()) {
                    startSkill2();
                } else if (attackCooldown <= 0 && shouldStartAttack()) {
                    startAttack();
                }
            }
        }
    }

    // ==================== 技能2逻辑 ====================
    private boolean shouldStartSkill2() {
        if (!isPhase2()) return false;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        // Gives a 30% chance on each eligible tick, so once the skill cooldown is over it usually
        // starts within a few ticks.
        if (this.f_19796_.m_188501_() > 0.3f) return false;
        return true;
    }

    /**
     * Resets the latches, raises the synced flag, stops navigation, sets a move target at the
     * entity's current position with speed 0, and zeroes its motion, so the skill is cast in
     * place. The movement goals stay idle while the flag is set.
     */
    private void startSkill2() {
        skill2Tick = 1;
        skill2BoilingSpawned = false;
        skill2VaporSpawned = false;
        skill2ResonanceSpawned = false;
        setSkill2Sync(true);
        // Navigation is stopped before the move controller is pointed at the current position, so
        // nothing left from the previous path pulls the entity away.
        this.m_21573_().m_26573_();
        this.m_21566_().m_6849_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D);
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * The areas are anchored to the entity's position at the tick each one spawns. The explosion
     * calls follow the entity's position on every call.
     */
    private void handleSkill2Tick(ServerLevel serverLevel) {
        skill2Tick++;

        // With the counter starting at 1 and incremented first, this fires on the first handled
        // tick.
        if (skill2Tick >= SKILL_2_BOILING_START_TICK && !skill2BoilingSpawned) {
            skill2BoilingSpawned = true;

            BoilingAreaManager.addSkillSpecialArea(
                    serverLevel,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10,
                    400,
                    true,
                    this,
                    2.0f
            );
        }

        // Explosions are triggered at ticks 5, 10, … 70, which is 14 times. Tick 75 is excluded by
        // the < check, and the skill ends on that tick.
        if (skill2Tick % 5 == 0 && skill2Tick < SKILL_2_DURATION) {
            BoilingAreaManager.triggerExplosionNear(
                    serverLevel,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    12.0,
                    this
            );
        }

        if (skill2Tick >= SKILL_2_VAPOR_START_TICK && !skill2VaporSpawned) {
            skill2VaporSpawned = true;
            WaterVaporAreaManager.addOrUpdateArea(
                    serverLevel,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10, 400
            );
        }

        if (skill2Tick >= SKILL_2_RESONANCE_START_TICK && !skill2ResonanceSpawned) {
            skill2ResonanceSpawned = true;
            ResonanceAreaManager.addArea(
                    serverLevel,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10, 400
            );
        }

        // Bursts are two ticks apart inside the window 50–55, so they land on 50, 52 and 54.
        if (skill2Tick >= SKILL_2_MISSILE_START_TICK &&
                skill2Tick <= SKILL_2_MISSILE_END_TICK &&
                (skill2Tick - SKILL_2_MISSILE_START_TICK) % SKILL_2_MISSILE_INTERVAL == 0) {
            spawnSphereMissilesTracking(serverLevel);
        }

        // Ending clears the skill state and starts the 600-tick cooldown. It also zeroes the
        // attack cooldown, so an attack can follow on the next tick.
        if (skill2Tick >= SKILL_2_DURATION) {
            endSkill2();
        }
    }

    /**
     * Spreads 70 homing missiles in random directions around a point 1 block above the entity's
     * head. If there is no living target, it delegates to the non-homing version.
     */
    private void spawnSphereMissilesTracking(ServerLevel serverLevel) {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            spawnSphereMissiles(serverLevel);
            return;
        }

        Vec3 center = this.m_20182_().m_82520_(0.0, this.m_20206_() + 1.0, 0.0);
        float radius = 2.0f;

        // Rejection sampling picks (u1, u2) inside the unit disc, then maps it onto the unit
        // sphere, which gives directions spread evenly over the sphere. For example, u1 = 0.5 and
        // u2 = 0 give S = 0.25 and s ≈ 0.866, so the direction is (0.866, 0, 0.5), which has
        // length 1.
        for (int i = 0; i < SKILL_2_MISSILE_PER_BURST; i++) {
            double u1, u2;
            do {
                u1 = this.f_19796_.m_188500_() * 2.0 - 1.0;
                u2 = this.f_19796_.m_188500_() * 2.0 - 1.0;
            } while (u1 * u1 + u2 * u2 >= 1.0);

            // S = u1² + u2² is below 1 here, so the square root always has a non-negative
            // argument.
            double s = Math.sqrt(1.0 - u1 * u1 - u2 * u2);

            double x = 2.0 * u1 * s;
            double y = 2.0 * u2 * s;
            double z = 1.0 - 2.0 * (u1 * u1 + u2 * u2);

            Vec3 direction = new Vec3(x, y, z).m_82541_();

            ElementalMissileEntity.ElementalType type = getRandomElementalType();
            lastElementalType = type;

            Vec3 spawnPos = center.m_82549_(direction.m_82490_(radius));

            ElementalMissileEntity missile = new ElementalMissileEntity(
                    EntityRegister.ELEMENTAL_MISSILE.get(),
                    serverLevel
            );

            missile.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            missile.setElementalType(type, this);

            // Each missile gets its own speed, from 1.8 up to but not including 2.3, so the shell
            // spreads outward unevenly.
            Vec3 velocity = direction.m_82490_(SKILL_2_MISSILE_SPEED + this.f_19796_.m_188500_() * 0.5);
            missile.m_20256_(velocity);

            // Yaw and pitch come from the velocity; because the velocity is the direction scaled
            // up, the angles match the direction. Pitch is negative for missiles heading upward.
            float yaw = (float) (Math.atan2(velocity.f_82479_, velocity.f_82481_) * (180.0 / Math.PI));
            float pitch = (float) (-Math.asin(velocity.f_82480_ / velocity.m_82553_()) * (180.0 / Math.PI));
            missile.m_146922_(yaw);
            missile.m_146926_(pitch);

            // 设置追踪目标
            missile.setTrackingTarget(target, this);

            serverLevel.m_7967_(missile);
        }
    }

    /**
     * Does the same sphere spread as the homing version, but with no tracking target. Pitch uses
     * asin of the direction's y component directly, which relies on that direction having unit
     * length.
     */
    private void spawnSphereMissiles(ServerLevel serverLevel) {
        Vec3 center = this.m_20182_().m_82520_(0.0, this.m_20206_() + 1.0, 0.0);
        float radius = 2.0f;

        for (int i = 0; i < SKILL_2_MISSILE_PER_BURST; i++) {
            double u1, u2;
            do {
                u1 = this.f_19796_.m_188500_() * 2.0 - 1.0;
                u2 = this.f_19796_.m_188500_() * 2.0 - 1.0;
            } while (u1 * u1 + u2 * u2 >= 1.0);

            double s = Math.sqrt(1.0 - u1 * u1 - u2 * u2);

            double x = 2.0 * u1 * s;
            double y = 2.0 * u2 * s;
            double z = 1.0 - 2.0 * (u1 * u1 + u2 * u2);

            Vec3 direction = new Vec3(x, y, z).m_82541_();

            ElementalMissileEntity.ElementalType type = getRandomElementalType();
            lastElementalType = type;

            Vec3 spawnPos = center.m_82549_(direction.m_82490_(radius));

            ElementalMissileEntity missile = new ElementalMissileEntity(
                    EntityRegister.ELEMENTAL_MISSILE.get(),
                    serverLevel
            );

            missile.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            missile.setElementalType(type, this);

            Vec3 velocity = direction.m_82490_(SKILL_2_MISSILE_SPEED + this.f_19796_.m_188500_() * 0.5);
            missile.m_20256_(velocity);

            float yaw = (float) (Math.atan2(direction.f_82479_, direction.f_82481_) * (180.0 / Math.PI));
            float pitch = (float) (-Math.asin(direction.f_82480_) * (180.0 / Math.PI));
            missile.m_146922_(yaw);
            missile.m_146926_(pitch);

            serverLevel.m_7967_(missile);
        }
    }

    /**
     * The three latches are reset here as well as in startSkill2, so a cast cut short by other
     * code still starts clean next time.
     */
    private void endSkill2() {
        skill2Tick = 0;
        skill2BoilingSpawned = false;
        skill2VaporSpawned = false;
        skill2ResonanceSpawned = false;
        skill2Cooldown = SKILL_2_COOLDOWN;
        setSkill2Sync(false);
        // Clearing the attacking flag here drops any leftover attack animation when the skill
        // finishes.
        attackCooldown = 0;
        setAttackingSync(false);
    }

    // ==================== 攻击逻辑 ====================
    private boolean shouldStartAttack() {
        // The only condition is a living target; distance and line of sight are not checked.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        return true;
    }

    /**
     * Attacks start at tick 1, and the handlers increment before acting. In phase 2 the variant
     * choice is written to the synced flag when the attack starts.
     */
    private void startAttack() {
        attackTick = 1;
        damageDealt = false;
        attack2SubTick = 0;

        if (isPhase2()) {
            // Rolls below 0.30 pick the burst (30%), rolls from 0.30 to below 0.65 pick the salvo
            // (35%), and anything higher picks the normal pattern (35%).
            float roll = this.f_19796_.m_188501_();
            if (roll < 0.30f) {
                isVariantAttack = true;
                isBurstVariant = true;
            } else if (roll < 0.65f) {
                isVariantAttack = true;
                isBurstVariant = false;
            } else {
                isVariantAttack = false;
                isBurstVariant = false;
            }
            setVariantAttackSync(isVariantAttack);
        } else {
            isVariantAttack = false;
            isBurstVariant = false;
            setVariantAttackSync(false);
        }

        setAttackingSync(true);
    }

    /**
     * A phase-1 attack runs for its full 40 ticks even if the target dies. Only the volley itself
     * checks for a target.
     */
    private void handleAttackTick(ServerLevel serverLevel) {
        attackTick++;

        if (attackTick == ATTACK_SPAWN_TICK && !damageDealt) {
            performAttack(serverLevel);
            damageDealt = true;
        }

        if (attackTick >= ATTACK_DURATION) {
            endAttack();
        }
    }

    /**
     * All three missiles share one element. Aim runs from the entity's mid-height to the target's
     * mid-height.
     */
    private void performAttack(ServerLevel serverLevel) {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        ElementalMissileEntity.ElementalType chosenType = getRandomElementalType();
        lastElementalType = chosenType;

        Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        Vec3 direction = targetPos.m_82546_(this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0)).m_82541_();

        for (int i = 0; i < MISSILE_COUNT; i++) {
            Vec3 spreadDir;

            // Index 1 flies straight at the target. Index 0 is turned by -15 degrees and index 2
            // by +15 degrees around the vertical axis, and each side missile gets up to ±0.05 rad
            // of random yaw and tilt.
            if (i == 1) {
                spreadDir = direction;
            } else {
                double spreadRad = Math.toRadians(SPREAD_ANGLE);
                double angleOffset = (i == 0) ? -spreadRad / 2.0 : spreadRad / 2.0;

                spreadDir = rotateVector(direction, angleOffset);

                double randomPitch = (this.f_19796_.m_188500_() - 0.5) * 0.1;
                double randomYaw = (this.f_19796_.m_188500_() - 0.5) * 0.1;
                spreadDir = rotateVector(spreadDir, randomYaw);
                spreadDir = rotatePitch(spreadDir, randomPitch);
            }

            ElementalMissileEntity missile = spawnMissile(serverLevel, spreadDir, MISSILE_SPEED, chosenType, false, null);
            // spawnMissile returns the missile so it can be set not to return after it has been
            // added.
            missile.setAllowReturn(false);
        }
    }

    /**
     * Unlike phase 1, losing the target ends the attack at once, and the normal cooldown follows.
     */
    private void handleAttack2Tick(ServerLevel serverLevel) {
        attackTick++;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            endAttack();
            return;
        }

        if (isVariantAttack) {
            if (isBurstVariant) {
                handleVariantBurstAttack(serverLevel, target);
            } else {
                handleVariantSalvoAttack(serverLevel, target);
            }
        } else {
            handleNormalAttack2(serverLevel, target);
        }

        // The sub-tick is incremented only after the pattern handler has run, which is why it lags
        // attackTick by 2 inside the handlers.
        attack2SubTick++;

        // The normal pattern ends at tick 30 instead of ATTACK_2_DURATION. Both variants end at
        // tick 35.
        int duration = isVariantAttack ?
                (isBurstVariant ? VARIANT_BURST_DURATION : VARIANT_SALVO_DURATION) :
                ATTACK_2_FINISH_TICK;

        if (attackTick >= duration) {
            endAttack();
        }
    }

    /**
     * A stream of single aimed shots is followed by two wide fans. Each shot or fan re-aims at the
     * target's current position.
     */
    private void handleNormalAttack2(ServerLevel serverLevel, LivingEntity target) {
        if (attackTick >= ATTACK_2_START_TICK && attackTick < ATTACK_2_END_TICK) {
            if (attack2SubTick % ATTACK_2_INTERVAL == 0) {
                ElementalMissileEntity.ElementalType type = getRandomElementalType();
                lastElementalType = type;

                Vec3 direction = getDirectionToTarget(target);
                spawnMissile(serverLevel, direction, ATTACK_2_MISSILE_SPEED, type, false, null);
            }
        }

        if (attackTick >= ATTACK_2_END_TICK && attackTick < ATTACK_2_FINISH_TICK) {
            if (attack2SubTick % ATTACK_2_BURST_INTERVAL == 0) {
                ElementalMissileEntity.ElementalType type = getRandomElementalType();
                lastElementalType = type;

                Vec3 baseDirection = getDirectionToTarget(target);
                for (int i = 0; i < ATTACK_2_BURST_COUNT; i++) {
                    // The angle of missile i is i·20° − 90°: missile 0 is at −90°, missile 4 at
                    // −10°, and missile 9 at +90°.
                    double angleStep = Math.PI / 9.0;
                    double angle = (i * angleStep) - (Math.PI / 2.0);

                    Vec3 spreadDir = rotateVector(baseDirection, angle);
                    double randomPitch = (this.f_19796_.m_188500_() - 0.5) * 0.2;
                    spreadDir = rotatePitch(spreadDir, randomPitch);

                    spawnMissile(serverLevel, spreadDir, ATTACK_2_MISSILE_SPEED, type, false, null);
                }
            }
        }
    }

    private void handleVariantSalvoAttack(ServerLevel serverLevel, LivingEntity target) {
        if (attackTick >= VARIANT_SALVO_START_TICK && attackTick < VARIANT_SALVO_END_TICK) {
            // Aim is taken once per salvo; the homing missiles correct course after they are
            // spawned.
            if (attack2SubTick % VARIANT_SALVO_INTERVAL == 0) {
                ElementalMissileEntity.ElementalType chosenType = getRandomElementalType();
                lastElementalType = chosenType;

                Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                Vec3 direction = targetPos.m_82546_(this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0)).m_82541_();

                for (int i = 0; i < VARIANT_SALVO_COUNT; i++) {
                    Vec3 spreadDir;

                    if (i == 1) {
                        spreadDir = direction;
                    } else {
                        double spreadRad = Math.toRadians(VARIANT_SALVO_SPREAD_ANGLE);
                        // Half of the 45-degree spread places the side missiles at ±22.5 degrees.
                        double angleOffset = (i == 0) ? -spreadRad / 2.0 : spreadRad / 2.0;

                        spreadDir = rotateVector(direction, angleOffset);

                        double randomPitch = (this.f_19796_.m_188500_() - 0.5) * 0.15;
                        double randomYaw = (this.f_19796_.m_188500_() - 0.5) * 0.15;
                        spreadDir = rotateVector(spreadDir, randomYaw);
                        spreadDir = rotatePitch(spreadDir, randomPitch);
                    }

                    // 追踪弹幕
                    spawnMissile(serverLevel, spreadDir, VARIANT_SALVO_SPEED, chosenType, true, target);
                }
            }
        }
    }

    private void handleVariantBurstAttack(ServerLevel serverLevel, LivingEntity target) {
        if (attackTick >= VARIANT_BURST_START_TICK && attackTick < VARIANT_BURST_END_TICK) {
            // A burst does not aim at the target. It launches upward in a random compass direction
            // and relies on homing to bring the missiles down onto the target.
            if (attack2SubTick % VARIANT_BURST_INTERVAL == 0) {
                ElementalMissileEntity.ElementalType chosenType = getRandomElementalType();
                lastElementalType = chosenType;

                Vec3 upDirection = new Vec3(0.0, 1.0, 0.0);
                double baseYaw = this.f_19796_.m_188500_() * Math.PI * 2.0;

                for (int i = 0; i < VARIANT_BURST_COUNT; i++) {
                    double angleRad = Math.toRadians(VARIANT_BURST_SPREAD_ANGLE);
                    // For i = 0..4 this gives -45, -22.5, 0, 22.5 and 45 degrees, as i/4 of the
                    // spread minus half the spread.
                    double angleOffset = (i / (double)(VARIANT_BURST_COUNT - 1)) * angleRad - angleRad / 2.0;

                    // rotatePitch turns (0, 1, 0) by angle a into (0, cos a, sin a), tilting it
                    // toward +Z. The later yaw turn then swings that tilt around the vertical
                    // axis.
                    Vec3 spreadDir = rotatePitch(upDirection, angleOffset);

                    // COUNT/2 is an integer division giving 2, so the yaw offsets are -0.6, -0.3,
                    // 0, 0.3 and 0.6 rad around the random base yaw.
                    double horizontalAngle = baseYaw + (i - VARIANT_BURST_COUNT / 2) * 0.3;
                    spreadDir = rotateVector(spreadDir, horizontalAngle);

                    double randomPitch = (this.f_19796_.m_188500_() - 0.5) * 0.1;
                    double randomYaw = (this.f_19796_.m_188500_() - 0.5) * 0.1;
                    spreadDir = rotateVector(spreadDir, randomYaw);
                    spreadDir = rotatePitch(spreadDir, randomPitch);

                    // Re-normalising keeps the launch speed at exactly VARIANT_BURST_SPEED after
                    // the jitter rotations.
                    spreadDir = spreadDir.m_82541_();

                    // 追踪弹幕
                    spawnMissile(serverLevel, spreadDir, VARIANT_BURST_SPEED, chosenType, true, target);
                }
            }
        }
    }

    /**
     * Runs from the entity's mid-height to the target's mid-height and returns a unit vector. If
     * the two points coincide, normalising leaves a zero vector.
     */
    private Vec3 getDirectionToTarget(LivingEntity target) {
        Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        return targetPos.m_82546_(this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0)).m_82541_();
    }

    /**
     * Spawns at the entity's mid-height with velocity equal to direction × speed. A direction that
     * is not a unit vector changes the speed and breaks the pitch calculation.
     */
    private ElementalMissileEntity spawnMissile(ServerLevel serverLevel, Vec3 direction, float speed,
                                                ElementalMissileEntity.ElementalType type,
                                                boolean tracking, @Nullable LivingEntity target) {
        ElementalMissileEntity missile = new ElementalMissileEntity(
                EntityRegister.ELEMENTAL_MISSILE.get(),
                serverLevel
        );

        Vec3 spawnPos = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0);
        missile.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        missile.setElementalType(type, this);
        missile.m_5602_(this);

        Vec3 velocity = direction.m_82490_(speed);
        missile.m_20256_(velocity);

        // Yaw is atan2(x, z) in degrees, so +Z gives 0 and +X gives 90. Pitch is −asin(y), which
        // assumes unit length.
        float yaw = (float) (Math.atan2(direction.f_82479_, direction.f_82481_) * (180.0 / Math.PI));
        float pitch = (float) (-Math.asin(direction.f_82480_) * (180.0 / Math.PI));
        missile.m_146922_(yaw);
        missile.m_146926_(pitch);

        // 设置追踪目标
        if (tracking && target != null && target.m_6084_()) {
            // Homing is attached only if the target is still alive at spawn time. Otherwise a
            // tracking request yields a plain missile.
            missile.setTrackingTarget(target, this);
        }

        serverLevel.m_7967_(missile);
        return missile;
    }

    /**
     * Rotates around the vertical axis in the X–Z plane and leaves y unchanged. An angle of π/2
     * turns (1, 0, 0) into (0, 0, 1).
     */
    private Vec3 rotateVector(Vec3 vec, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = vec.f_82479_ * cos - vec.f_82481_ * sin;
        double z = vec.f_82479_ * sin + vec.f_82481_ * cos;
        return new Vec3(x, vec.f_82480_, z);
    }

    /**
     * Rotates in the Y–Z plane, around the world X axis, and leaves x unchanged. It tilts a vector
     * only as far as that vector has y or z parts, so a vector along X comes back unchanged.
     */
    private Vec3 rotatePitch(Vec3 vec, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double y = vec.f_82480_ * cos - vec.f_82481_ * sin;
        double z = vec.f_82480_ * sin + vec.f_82481_ * cos;
        return new Vec3(vec.f_82479_, y, z);
    }

    /**
     * lastElementalType is shared by all the patterns, so two picks in a row, even across
     * different attacks, never repeat an element while more than one exists.
     */
    private ElementalMissileEntity.ElementalType getRandomElementalType() {
        ElementalMissileEntity.ElementalType[] types = ElementalMissileEntity.ElementalType.values();

        // With a single element the retry loop could never finish, so that case returns early.
        if (types.length == 1) {
            return types[0];
        }

        ElementalMissileEntity.ElementalType chosen;
        // The loop retries until the pick differs from the last one. With n elements each try
        // succeeds with probability (n−1)/n.
        do {
            chosen = types[this.f_19796_.m_188503_(types.length)];
        } while (chosen == lastElementalType);

        return chosen;
    }

    /**
     * The cooldown is chosen from the pattern flags before they are cleared: burst 45, salvo 35,
     * normal phase 2 20, phase 1 40.
     */
    private void endAttack() {
        if (isPhase2()) {
            if (isBurstVariant) {
                attackCooldown = VARIANT_BURST_COOLDOWN;
            } else if (isVariantAttack) {
                attackCooldown = VARIANT_SALVO_COOLDOWN;
            } else {
                attackCooldown = ATTACK_2_COOLDOWN;
            }
        } else {
            attackCooldown = ATTACK_COOLDOWN;
        }

        // Clearing every counter and flag here is what lets the tick's start branch run on later
        // ticks.
        attackTick = 0;
        damageDealt = false;
        attack2SubTick = 0;
        isVariantAttack = false;
        isBurstVariant = false;
        setVariantAttackSync(false);

        setAttackingSync(false);
    }

    // ==================== 环顾左右控制 ====================

    /**
     * 设置是否启用环顾左右行为
     */
    public void setLookAroundEnabled(boolean enabled) {
        // Enabling also calls the goal's start method directly, so a new random look begins right
        // away instead of waiting for the goal selector.
        if (customLookGoal != null) {
            customLookGoal.setEnabled(enabled);
            if (enabled) {
                // The goal's own start override does nothing while it is disabled, which is why
                // the flag is set before this call.
                customLookGoal.m_8056_();
            }
        }
    }

    /**
     * Turns a requested target point into motion. It heads along a direction smoothed over several
     * ticks, adds a pull straight toward the point, caps the result at 1.5 × speed, and turns yaw
     * and pitch at limited rates.
     */
    public class NeonFlightMoveController extends MoveControl {
        private final Mob entity;
        private final float defaultSpeed;
        /**
         * Null means there is no heading history. The next move takes the desired direction
         * directly, with no blending.
         */
        private Vec3 smoothedDirection = null;

        /**
         * Each tick the heading moves 30% of the way toward the desired direction. Turning is
         * limited to 15° of yaw and 10° of pitch per tick, and pitch is kept within ±60°.
         */
        private static final float SMOOTH_FACTOR = 0.3f;
        private static final float MAX_YAW_CHANGE = 15.0f;
        private static final float MAX_PITCH_CHANGE = 10.0f;
        private static final float MAX_PITCH_ANGLE = 60.0f;

        public NeonFlightMoveController(Mob entity, float defaultSpeed) {
            super(entity);
            this.entity = entity;
            this.defaultSpeed = defaultSpeed;
        }

        @Override
        public void m_8126_() {
            // A move request within 0.5 blocks ends movement: the operation drops to WAIT, speed
            // is halved, and smoothing is reset.
            if (this.f_24981_ == Operation.MOVE_TO) {
                Vec3 toTarget = new Vec3(
                        this.f_24975_ - entity.m_20185_(),
                        this.f_24976_ - entity.m_20186_(),
                        this.f_24977_ - entity.m_20189_()
                );

                double distance = toTarget.m_82553_();
                if (distance < 0.5) {
                    this.f_24981_ = Operation.WAIT;
                    entity.m_20256_(entity.m_20184_().m_82490_(0.5));
                    smoothedDirection = null;
                    return;
                }

                // The requested speed is scaled by 0.3. A non-positive request falls back to the
                // default of 0.5, which gives 0.15, and results are capped at 1.0. AIAttack's
                // requests of 0.5–0.65 give 0.15–0.195.
                double speed = this.f_24978_ > 0 ? this.f_24978_ * 0.3 : defaultSpeed * 0.3;
                speed = Math.min(speed, 1.0);

                Vec3 desiredDir = toTarget.m_82541_();

                // When blending opposite directions leaves a near-zero vector, normalising is
                // skipped and the heading snaps to the desired direction.
                if (smoothedDirection == null) {
                    smoothedDirection = desiredDir;
                } else {
                    smoothedDirection = smoothedDirection.m_165921_(desiredDir, SMOOTH_FACTOR);
                    if (smoothedDirection.m_82556_() > 0.0001) {
                        smoothedDirection = smoothedDirection.m_82541_();
                    } else {
                        smoothedDirection = desiredDir;
                    }
                }

                Vec3 velocity = smoothedDirection.m_82490_(speed);
                // toTarget has length equal to the distance, so beyond 1 block this extra pull has
                // length exactly equal to speed. Closer than 1 block it shrinks in proportion to
                // the distance.
                Vec3 additionalForce = toTarget.m_82490_(speed / Math.max(distance, 1.0));
                entity.m_20256_(velocity.m_82549_(additionalForce));

                Vec3 currentMotion = entity.m_20184_();
                double currentSpeed = currentMotion.m_82553_();
                // With both parts aligned the sum is 2 × speed and gets clamped. For example,
                // speed 0.15 gives a sum of 0.30, which is cut to 0.225.
                if (currentSpeed > speed * 1.5) {
                    entity.m_20256_(currentMotion.m_82490_((speed * 1.5) / currentSpeed));
                }

                // With a living target the entity keeps facing the target while moving. Otherwise
                // it faces its smoothed heading.
                LivingEntity target = entity.m_5448_();
                if (target != null && target.m_6084_()) {
                    lookAtTarget(target);
                } else if (smoothedDirection.m_82556_() > 0.0001) {
                    lookAtDirection(smoothedDirection);
                }

            } else if (this.f_24981_ == Operation.STRAFE) {
                // Strafe requests are not carried out here; they are turned into WAIT.
                this.f_24981_ = Operation.WAIT;
            } else {
                // WAIT and any other operation apply a 0.9 drag per tick, so the entity coasts to
                // a stop instead of halting at once.
                smoothedDirection = null;
                entity.m_20256_(entity.m_20184_().m_82490_(0.9));
            }
        }

        /**
         * Aims at the target's mid-height from the entity's own mid-height.
         */
        private void lookAtTarget(LivingEntity target) {
            double dx = target.m_20185_() - entity.m_20185_();
            double dz = target.m_20189_() - entity.m_20189_();
            double dy = (target.m_20186_() + target.m_20206_() * 0.5) -
                    (entity.m_20186_() + entity.m_20206_() * 0.5);

            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
            // Subtracting 90 from atan2(dz, dx) matches the atan2(−x, z) form in lookAtDirection.
            // For example, a target due +Z gives atan2(1, 0) = 90, and 90 − 90 = 0.
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            // A target above gives a negative pitch.
            float targetPitch = (float) (-Math.atan2(dy, horizontalDist) * 180.0 / Math.PI);
            targetPitch = Mth.m_14036_(targetPitch, -MAX_PITCH_ANGLE, MAX_PITCH_ANGLE);

            smoothLookAt(targetYaw, targetPitch);
        }

        /**
         * A vertical or near-vertical heading carries no usable yaw, so the look is left unchanged
         * in that case.
         */
        private void lookAtDirection(Vec3 direction) {
            double horizontalX = direction.f_82479_;
            double horizontalZ = direction.f_82481_;
            double horizontalDist = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);

            if (horizontalDist > 0.0001) {
                float targetYaw = (float) (Math.atan2(-horizontalX, horizontalZ) * 180.0 / Math.PI);
                float targetPitch = (float) (-Math.atan2(direction.f_82480_, horizontalDist) * 180.0 / Math.PI);
                targetPitch = Mth.m_14036_(targetPitch, -MAX_PITCH_ANGLE, MAX_PITCH_ANGLE);

                smoothLookAt(targetYaw, targetPitch);
            }
        }

        /**
         * Yaw steps the short way round by at most 15° per tick. For example, from −170 toward 170
         * the wrapped difference is −20, clamped to −15, giving −185. The yaw value itself is not
         * wrapped.
         */
        private void smoothLookAt(float targetYaw, float targetPitch) {
            float currentYaw = entity.m_146908_();
            float yawDelta = wrapDegrees(targetYaw - currentYaw);
            float newYaw = currentYaw + Mth.m_14036_(yawDelta, -MAX_YAW_CHANGE, MAX_YAW_CHANGE);

            // The same yaw is written to the rotation and to both fields f_20885_ and f_20883_, so
            // they all turn together.
            entity.m_146922_(newYaw);
            entity.f_20885_ = newYaw;
            entity.f_20883_ = newYaw;

            float currentPitch = entity.m_146909_();
            float pitchDelta = targetPitch - currentPitch;
            float newPitch = currentPitch + Mth.m_14036_(pitchDelta, -MAX_PITCH_CHANGE, MAX_PITCH_CHANGE);
            // The second clamp keeps the result within ±60° even when the current pitch is already
            // outside that range.
            newPitch = Mth.m_14036_(newPitch, -MAX_PITCH_ANGLE, MAX_PITCH_ANGLE);

            entity.m_146926_(newPitch);
        }

        /**
         * Java's % keeps the sign, so results land in [−180, 180]. For example, 190 becomes −170
         * and −400 becomes −40.
         */
        private float wrapDegrees(float degrees) {
            degrees %= 360.0F;
            if (degrees > 180.0F) degrees -= 360.0F;
            if (degrees < -180.0F) degrees += 360.0F;
            return degrees;
        }
    }

    // ==================== AIFlyIdle 闲时AI（移动-停留-环顾） ====================
    public class AIFlyIdle extends Goal {
        /**
         * The MOVE flag and the entity reference are set in the constructor. x, y and z hold the
         * current wander point.
         */
        protected final NeonMnemesisMachineryEntity entity;
        protected double x;
        protected double y;
        protected double z;

        /**
         * Alternates between flying to a point and hovering there, and only the rest state turns
         * on look-around.
         */
        private enum IdleState {
            MOVING,      // 移动到目标点
            RESTING      // 停留中
        }

        private IdleState state = IdleState.MOVING;
        /**
         * A rest lasts 40–160 ticks, both ends included.
         */
        private static final int REST_DURATION_MIN = 40;
        private static final int REST_DURATION_MAX = 160;
        private int restTicks = 0;
        private int restDuration = 0;
        /**
         * Arrival is tested on squared distance, so this means within 2 blocks.
         */
        private double arrivalThreshold = 2.0;

        public AIFlyIdle() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
            this.entity = NeonMnemesisMachineryEntity.this;
        }

        /**
         * The skill check comes first, so wandering never starts during the skill.
         */
        @Override
        public boolean m_8036_() {
            if (NeonMnemesisMachineryEntity.this.isSkill2()) return false;
            // 仅在无目标时生效
            return entity.m_5448_() == null || !entity.m_5448_().m_6084_();
        }

        /**
         * Each start chooses a new wander point and requests movement at once at speed 0.5.
         */
        @Override
        public void m_8056_() {
            state = IdleState.MOVING;
            restTicks = 0;
            // 关闭环顾左右，因为移动不需要看
            entity.setLookAroundEnabled(false);
            generateNewTarget();
            entity.m_21566_().m_6849_(x, y, z, 0.5D);
        }

        /**
         * The skill check here repeats the one in the continue check, so no movement is requested
         * on a tick where the skill is running.
         */
        @Override
        public void m_8037_() {
            if (NeonMnemesisMachineryEntity.this.isSkill2()) return;

            switch (state) {
                case MOVING:
                    tickMoving();
                    break;
                case RESTING:
                    tickResting();
                    break;
            }
        }

        private void tickMoving() {
            double distSq = entity.m_20275_(x, y, z);

            if (distSq <= arrivalThreshold * arrivalThreshold) {
                enterRestState();
                return;
            }

            // The move request is re-sent every tick while moving, which keeps the controller in
            // MOVE_TO even after other code changes its state.
            entity.m_21566_().m_6849_(x, y, z, 0.5D);
        }

        private void enterRestState() {
            state = IdleState.RESTING;
            restTicks = 0;
            // nextInt(121) gives 0–120, so the rest lasts 40–160 ticks.
            restDuration = REST_DURATION_MIN + entity.m_217043_().m_188503_(REST_DURATION_MAX - REST_DURATION_MIN + 1);
            entity.m_21573_().m_26573_();

            // 启动环顾左右（前后随机观察）
            entity.setLookAroundEnabled(true);
        }

        private void tickResting() {
            restTicks++;

            // At the end of a rest, 85% of the time the entity picks a new point. Otherwise it
            // rests again for 20–59 ticks with look-around still on.
            if (restTicks >= restDuration) {
                // 85%概率结束休息，重新选择目标开始移动
                if (entity.m_217043_().m_188501_() < 0.85f) {
                    entity.setLookAroundEnabled(false);
                    generateNewTarget();
                    state = IdleState.MOVING;
                    entity.m_21566_().m_6849_(x, y, z, 0.5D);
                } else {
                    // 否则原地再待一会（继续环顾）
                    restDuration = 20 + entity.m_217043_().m_188503_(40);
                    restTicks = 0;
                }
            }
        }

        /**
         * 在生成点附近生成新目标，水平距离超过25格时拉回到20格
         */
        private void generateNewTarget() {
            // If no point is produced, the fallback target is 8 blocks above the centre of the
            // spawn block, or of the current block if no spawn point is known.
            Vec3 newPos = getRandomPositionNearSpawn();

            if (newPos != null) {
                x = newPos.f_82479_;
                y = newPos.f_82480_;
                z = newPos.f_82481_;
            } else {
                // 备用方案：回到原位
                BlockPos spawn = entity.getSpawnPosition();
                if (spawn == null) {
                    spawn = entity.m_20183_();
                }
                x = spawn.m_123341_() + 0.5;
                y = spawn.m_123342_() + 8;
                z = spawn.m_123343_() + 0.5;
            }

            // 安全距离检查
            BlockPos spawn = entity.getSpawnPosition();
            // The leash is horizontal and measured from the spawn block's corner. A point 30
            // blocks east is pulled back to 20 blocks east at the same bearing, and y is kept.
            if (spawn != null) {
                double distToSpawn = Math.sqrt(Math.pow(x - spawn.m_123341_(), 2) + Math.pow(z - spawn.m_123343_(), 2));
                if (distToSpawn > 25) {
                    double angle = Math.atan2(z - spawn.m_123343_(), x - spawn.m_123341_());
                    x = spawn.m_123341_() + Math.cos(angle) * 20;
                    z = spawn.m_123343_() + Math.sin(angle) * 20;
                }
            }
        }

        /**
         * 随机位置生成：
         * - 水平距离：4-18格
         * - 垂直位置：以生成点Y + 3为基准，按6-16格的随机范围偏移
         */
        @Nullable
        private Vec3 getRandomPositionNearSpawn() {
            BlockPos spawn = entity.getSpawnPosition();
            if (spawn == null) {
                spawn = entity.m_20183_();
            }

            // 随机距离：4-18格
            double radius = 4.0 + entity.m_217043_().m_188500_() * 14.0;
            // The distance is drawn evenly between 4 and 18 blocks, at any bearing around the
            // spawn point.
            double angle = entity.m_217043_().m_188500_() * Math.PI * 2.0;

            double targetX = spawn.m_123341_() + Math.cos(angle) * radius;
            double targetZ = spawn.m_123343_() + Math.sin(angle) * radius;

            // 垂直位置：生成点Y + 3，随机偏移（偏向上方）
            double yRange = 6.0 + entity.m_217043_().m_188500_() * 10.0;
            // The offset is (r − 0.3) × range with range 6–16, so it spans −0.3 to +0.7 of the
            // range, weighted upward. For example, range 10 and r = 0.8 give spawn Y + 8. The
            // result is then clamped to −50 at the bottom and to 10 below the level's upper height
            // value at the top.
            double targetY = spawn.m_123342_() + 3 + (entity.m_217043_().m_188500_() - 0.3) * yRange;

            // 高度限制
            targetY = Math.max(-50, Math.min(NeonMnemesisMachineryEntity.this.m_9236_().m_151558_() - 10, targetY));

            return new Vec3(targetX, targetY, targetZ);
        }

        /**
         * Continuing uses the same test as starting, so gaining a living target or starting the
         * skill stops the goal on the next check.
         */
        @Override
        public boolean m_8045_() {
            if (NeonMnemesisMachineryEntity.this.isSkill2()) return false;
            return entity.m_5448_() == null || !entity.m_5448_().m_6084_();
        }

        /**
         * Stopping halts navigation and resets to MOVING with look-around off, so the next start
         * begins from a clean state.
         */
        @Override
        public void m_8041_() {
            entity.m_21573_().m_26573_();
            state = IdleState.MOVING;
            restTicks = 0;
            // 关闭环顾左右
            entity.setLookAroundEnabled(false);
        }
    }

    // ==================== AIAttack 战斗AI ====================
    public class AIAttack extends Goal {
        /**
         * These fields hold orbit state: the angle, radius and mode timer persist across ticks and
         * are re-randomised when the goal starts and when the mode timer runs out.
         */
        private Vec3 moveTo = null;
        private int modeTicks = 0;
        private int maxCircleTime = 100;
        private double currentAngle = 0.0;
        private double currentRadius = 8.0;

        // 平滑高度，减少急速上下穿梭
        private double smoothHeight = 0.0;
        /**
         * False until the first combat tick seeds the smoothed height, so the first target height
         * is taken directly instead of eased in from zero.
         */
        private boolean hasSmoothHeight = false;
        private static final double HEIGHT_SMOOTH_FACTOR = 0.05; // 极缓慢插值

        public AIAttack() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (NeonMnemesisMachineryEntity.this.isSkill2()) return false;
            return NeonMnemesisMachineryEntity.this.m_5448_() != null && NeonMnemesisMachineryEntity.this.m_5448_().m_6084_();
        }

        @Override
        public void m_8041_() {
            modeTicks = 0;
            moveTo = null;
            hasSmoothHeight = false;
        }

        /**
         * The orbit begins at a random angle with a radius of 6–12 blocks, and the first mode
         * lasts 120–299 ticks.
         */
        @Override
        public void m_8056_() {
            maxCircleTime = 120 + NeonMnemesisMachineryEntity.this.f_19796_.m_188503_(180);
            modeTicks = 0;
            moveTo = null;
            currentAngle = NeonMnemesisMachineryEntity.this.f_19796_.m_188500_() * Math.PI * 2.0;
            currentRadius = 6.0 + NeonMnemesisMachineryEntity.this.f_19796_.m_188500_() * 6.0;
            hasSmoothHeight = false;

            // 进入战斗，关闭环顾（避免与追踪视线冲突）
            NeonMnemesisMachineryEntity.this.setLookAroundEnabled(false);
        }

        @Override
        public void m_8037_() {
            if (NeonMnemesisMachineryEntity.this.isSkill2()) return;

            LivingEntity target = NeonMnemesisMachineryEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return;

            // When a mode runs out, a new one lasts 120–299 ticks, the radius is redrawn at 5–12
            // blocks, and half the time the orbit angle jumps by 0.3π (54°).
            modeTicks++;
            if (modeTicks > maxCircleTime) {
                maxCircleTime = 120 + NeonMnemesisMachineryEntity.this.f_19796_.m_188503_(180);
                modeTicks = 0;
                currentRadius = 5.0 + NeonMnemesisMachineryEntity.this.f_19796_.m_188500_() * 7.0;
                if (NeonMnemesisMachineryEntity.this.f_19796_.m_188499_()) {
                    currentAngle += Math.PI * 0.3;
                }
            }

            // 极低的绕圈速度
            currentAngle += 0.025 + NeonMnemesisMachineryEntity.this.f_19796_.m_188500_() * 0.008;

            // The orbit is centred on the lagged target position and falls back to the live
            // position before the first refresh.
            Vec3 targetPos = NeonMnemesisMachineryEntity.this.getDelayedTargetPosition();
            if (targetPos == null) {
                targetPos = target.m_20182_();
            }

            // 高度轻微波动
            double targetY = targetPos.f_82480_ + target.m_20192_() * 0.5;
            double radius = currentRadius;

            // 基础高度 + 极小的随机波动（-2 到 +4 格）
            double targetHeightOffset = -2.0 + NeonMnemesisMachineryEntity.this.f_19796_.m_188500_() * 6.0;
            // A new offset of −2 to +4 is drawn every tick. Heavy smoothing averages these draws,
            // so in practice the entity hovers about 1 block above the reference height instead of
            // jumping.
            double rawTargetHeight = targetY + targetHeightOffset;

            // 限制高度在目标上方6格、下方4格之内
            double maxHeightAbove = targetY + 6.0;  // 高于目标最多6格
            double minHeightBelow = targetY - 4.0;   // 低于目标最多4格

            // The clamp of −4 to +6 blocks is wider than the −2 to +4 random range, so with the
            // current numbers it never changes the value.
            rawTargetHeight = Math.min(maxHeightAbove, Math.max(minHeightBelow, rawTargetHeight));

            // 高度平滑插值
            if (!hasSmoothHeight) {
                smoothHeight = rawTargetHeight;
                hasSmoothHeight = true;
            } else {
                // Each tick closes 5% of the gap. For example, a smoothed height of 10 with a raw
                // value of 14 becomes 10.2.
                smoothHeight += (rawTargetHeight - smoothHeight) * HEIGHT_SMOOTH_FACTOR;
            }

            // The angle grows by 0.025–0.033 rad per tick, so one lap takes roughly 190–250 ticks.
            double xOffset = Math.cos(currentAngle) * radius;
            double zOffset = Math.sin(currentAngle) * radius;

            Vec3 newTarget = new Vec3(
                    targetPos.f_82479_ + xOffset,
                    smoothHeight,  // 使用平滑后的高度
                    targetPos.f_82481_ + zOffset
            );

            // Points more than 15 blocks from the orbit centre, measured in three dimensions, are
            // pulled in to 12 blocks. The pull scales only the horizontal offset and keeps the
            // smoothed height.
            if (newTarget.m_82557_(targetPos) > 225.0) {
                double scale = Math.sqrt(144.0 / newTarget.m_82557_(targetPos));
                newTarget = new Vec3(
                        targetPos.f_82479_ + (newTarget.f_82479_ - targetPos.f_82479_) * scale,
                        smoothHeight,  // 同时确保高度也是平滑的
                        targetPos.f_82481_ + (newTarget.f_82481_ - targetPos.f_82481_) * scale
                );
            }

            moveTo = newTarget;

            if (moveTo != null) {
                // Beyond 20 blocks (400 squared) from the live target, the point becomes 8 blocks
                // past the target along the line from the entity through it, so the entity closes
                // in and overshoots.
                double distToTarget = NeonMnemesisMachineryEntity.this.m_20280_(target);
                if (distToTarget > 400.0) {
                    Vec3 towardTarget = target.m_20182_().m_82546_(NeonMnemesisMachineryEntity.this.m_20182_()).m_82541_();
                    moveTo = target.m_20182_().m_82549_(towardTarget.m_82490_(8.0));
                    // 重新应用高度平滑
                    moveTo = new Vec3(moveTo.f_82479_, smoothHeight, moveTo.f_82481_);
                }

                // 极慢的移动速度，专注于环绕而非移动
                float speed = 0.5f + NeonMnemesisMachineryEntity.this.f_19796_.m_188501_() * 0.15f;
                // The requested speed of 0.5–0.65 is scaled by 0.3 in the flight controller.
                NeonMnemesisMachineryEntity.this.m_21566_().m_6849_(moveTo.f_82479_, moveTo.f_82480_, moveTo.f_82481_, speed);
            }
        }

        /**
         * Continuing uses the same test as starting, so losing the target hands control back to
         * the idle goal.
         */
        @Override
        public boolean m_8045_() {
            if (NeonMnemesisMachineryEntity.this.isSkill2()) return false;
            return NeonMnemesisMachineryEntity.this.m_5448_() != null && NeonMnemesisMachineryEntity.this.m_5448_().m_6084_();
        }
    }

    /**
     * 自定义环顾左右Goal - 仅在非战斗状态启用
     */
    public static class CustomRandomLookAroundGoal extends RandomLookAroundGoal {
        /**
         * Wraps the stock random-look goal so that it runs only while the enabled flag is set, the
         * mob has no living target, and no attack is active.
         */
        private final Mob mob;
        private boolean enabled = false;

        /**
         * Overriding the flags leaves only LOOK, so this goal never competes with the MOVE goals.
         */
        public CustomRandomLookAroundGoal(Mob mob) {
            super(mob);
            this.mob = mob;
            // 仅占用LOOK标志
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Each guard is checked before the parent's random chance, so a disabled goal never
         * starts.
         */
        @Override
        public boolean m_8036_() {
            if (!enabled) return false;
            // 如果有目标，不进行环顾
            if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) return false;
            // 如果正在攻击，不进行环顾
            if (mob instanceof NeonMnemesisMachineryEntity && ((NeonMnemesisMachineryEntity)mob).isAttacking()) return false;
            return super.m_8036_();
        }

        /**
         * Continuing repeats the start guards, so gaining a target or starting an attack ends a
         * look that is in progress.
         */
        @Override
        public boolean m_8045_() {
            if (!enabled) return false;
            if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) return false;
            if (mob instanceof NeonMnemesisMachineryEntity && ((NeonMnemesisMachineryEntity)mob).isAttacking()) return false;
            return super.m_8045_();
        }

        /**
         * Start and tick do nothing while disabled. This matters because setLookAroundEnabled may
         * call start directly.
         */
        @Override
        public void m_8056_() {
            if (enabled) {
                super.m_8056_();
            }
        }

        @Override
        public void m_8037_() {
            if (enabled) {
                super.m_8037_();
            }
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
        }
    }

    // ==================== 获取函数 ====================
    @Nullable
    public Vec3 getDelayedTargetPosition() {
        // Null until a living target has been seen, and reset to null when the target is lost.
        return delayedTargetPosition;
    }

    /**
     * Null until the first tick records it, or until it is loaded or set. Idle callers fall back
     * to the current block.
     */
    @Nullable
    public BlockPos getSpawnPosition() {
        return spawnPosition;
    }

    /**
     * 设置原始位置（用于闲时AI的中心点）
     */
    public void setSpawnPosition(BlockPos pos) {
        // Replaces the wander centre. The first-tick recording applies only while this value is
        // null.
        this.spawnPosition = pos;
    }

    // ==================== 保存/加载 ====================
    @Override
    public void m_7380_(CompoundTag compound) {
        // The spawn point is written only when it is known. Attack and skill counters are not
        // saved, so an attack or cast in progress is dropped on reload.
        super.m_7380_(compound);
        if (spawnPosition != null) {
            compound.m_128405_("SpawnX", spawnPosition.m_123341_());
            compound.m_128405_("SpawnY", spawnPosition.m_123342_());
            compound.m_128405_("SpawnZ", spawnPosition.m_123343_());
        }
        compound.m_128405_("AttackCooldown", attackCooldown);
        compound.m_128350_("AccumulatedDamage", accumulatedDamage);
        // The plain field is saved here, and setPhase2Sync keeps it equal to the synced flag.
        compound.m_128379_("IsPhase2", isPhase2);
        compound.m_128405_("Phase2InvincibilityTicks", phase2InvincibilityTicks);
        compound.m_128405_("Skill2Cooldown", skill2Cooldown);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The spawn point is read only when SpawnX exists; otherwise it stays null and is recorded
        // again on the next tick.
        if (compound.m_128441_("SpawnX")) {
            spawnPosition = new BlockPos(
                    compound.m_128451_("SpawnX"),
                    compound.m_128451_("SpawnY"),
                    compound.m_128451_("SpawnZ")
            );
        }
        // A missing integer key reads as 0, so older data without these keys loads with no
        // cooldown.
        attackCooldown = compound.m_128451_("AttackCooldown");
        accumulatedDamage = compound.m_128457_("AccumulatedDamage");
        // Loading can only switch phase 2 on. setPhase2Sync is used so the client flag matches the
        // saved phase.
        if (compound.m_128471_("IsPhase2")) {
            setPhase2Sync(true);
        }
        phase2InvincibilityTicks = compound.m_128451_("Phase2InvincibilityTicks");
        skill2Cooldown = compound.m_128451_("Skill2Cooldown");
        // Keeps a loaded entity that is still cooling down from being treated as mid-attack.
        if (attackCooldown > 0) {
            attackTick = 0;
        }
    }
}
