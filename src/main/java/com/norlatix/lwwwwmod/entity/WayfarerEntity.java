/*
 * Runs a Monster subclass with GeckoLib animation as a set of timer-driven states: greeting,
 * anger, pursuit, fade-and-teleport, attack swing and dying. Each state advances once per call of
 * the m_8119_ override. Several states are kept both in plain fields used by the server logic and
 * in synched accessors such as DATA_IS_ANGRY, DATA_IS_HELLO, DATA_IS_FADING and DATA_IS_DYING,
 * which the animation predicates and public getters read. Light at the entity's block sets how
 * much damage gets through and how often in m_6469_, scales outgoing damage in
 * calculateRectDamage, and, with health and the isDaytime test, decides when
 * checkSpecialDeathConditions ends its life. Lethal hits, m_6667_, die and dieSpecialNoDrops all
 * go through startDeathAnimation, which clears the goals and hands off to a 60-tick timer before
 * removal. The nested WayfarerMeleeAttackGoal starts swings through startAttack, and the hit lands
 * later in m_8119_ via deliverRectAttack.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.WebBlock;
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
 * The three controllers in registerControllers read the synched accessors declared below rather
 * than the plain fields, and the animatableInstanceCache field at the end of the class backs
 * getAnimatableInstanceCache.
 */
public class WayfarerEntity extends Monster implements GeoEntity {

    // 动画定义
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    /**
     * The three attack animations use thenPlay, so each plays once per trigger; the names
     * "attack", "attack2" and "attack3" given to them in registerControllers are the strings
     * startAttack passes to triggerAnim.
     */
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation ATTACK2_ANIM = RawAnimation.begin().thenPlay("attack2");
    private static final RawAnimation ATTACK3_ANIM = RawAnimation.begin().thenPlay("attack3");
    private static final RawAnimation HELLO_ANIM = RawAnimation.begin().thenPlay("hello");
    private static final RawAnimation DIE_ANIM = RawAnimation.begin().thenPlay("die"); // 死亡动画
    
    // 同步数据
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds 0, 1 or 2 as chosen by startAttack, so attackPredicate can pick the same one of the
     * three attack animations that triggerAnim was given.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_FADING = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Written on every tick of a fade by handleFading and read through getBaseLayerAlpha; it is
     * 1.0 outside a fade.
     */
    private static final EntityDataAccessor<Float> DATA_BASE_LAYER_ALPHA = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ANGRY = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_HELLO = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_PURSUING = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set true by startDeathAnimation and read by isDying; handleDeathAnimation clears it again
     * only on the path that keeps drops, just before super.m_6667_.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_DYING = 
            SynchedEntityData.m_135353_(WayfarerEntity.class, EntityDataSerializers.f_135035_); // 死亡状态

    // 声音相关
    private int ambientSoundTime;
    /**
     * ambientSoundTime and moodSoundCooldown are counted down once per server tick in m_8119_ and
     * re-rolled when they reach zero; the constructor gives them their first values.
     */
    private int moodSoundCooldown;
    /**
     * wasMoving lets handleMovementSounds play on the first moving tick; moveHurtSoundTimer spaces
     * the later random sound rolls while movement continues.
     */
    private boolean wasMoving = false;
    private int moveHurtSoundTimer = 0;

    // 玩家追踪相关
    private Player targetPlayer;
    /**
     * lookAtCooldown delays choosing a new targetPlayer for 40 calls after one is dropped;
     * angerCheckTimer spaces the eye-contact rolls in handlePlayerTracking to one per 21 calls.
     */
    private int lookAtCooldown = 0;
    private int angerCheckTimer = 0;

    // 攻击系统相关 - 矩形攻击
    private boolean swinging = false;
    /**
     * attackDelivered makes deliverRectAttack deal damage at most once per swing; swinging and
     * attackTimer advance in m_8119_, and attackCooldown counts the 20 ticks before the melee goal
     * may start another swing.
     */
    private boolean attackDelivered = false;
    private int attackTimer = 0;
    private int attackCooldown = 0;
    private int currentAttackAnim = 0;

    // 方块破坏相关
    private int blockBreakTimer = 0;
    /**
     * With the reload to 5 and the count-down in handleBlockBreaking, breakNearbyBlocks runs on
     * one call in every six.
     */
    private static final int BLOCK_BREAK_INTERVAL = 5;

    // 透明与传送相关
    private boolean isFading = false;
    private int fadeTimer = 0;
    /**
     * A fade runs FADE_OUT_DURATION, then TELEPORT_DELAY, then FADE_IN_DURATION ticks, 50 in
     * total; handleFading picks each phase by comparing fadeTimer with sums of these constants.
     */
    private static final int FADE_OUT_DURATION = 20;
    private static final int FADE_IN_DURATION = 20;
    private static final int TELEPORT_DELAY = 10;
    private float baseLayerAlpha = 1.0f;
    /**
     * Both are set by startTeleportSequence and used once, when fadeTimer reaches 21; both are
     * reset when the fade ends.
     */
    private LivingEntity teleportTarget;
    private boolean shouldTeleportAfterFade = false;

    // 打招呼动画相关
    private boolean isHello = false;
    /**
     * helloTimer counts up to HELLO_ANIMATION_DURATION while isHello holds; helloTarget is the
     * player who becomes the target when the greeting ends.
     */
    private int helloTimer = 0;
    private static final int HELLO_ANIMATION_DURATION = 80;
    private Player helloTarget;

    // 愤怒超时相关
    private int angerTimeoutTimer = 0;
    /**
     * Sixty consecutive server ticks without a live valid target make handleAngerTimeout drop
     * anger.
     */
    private static final int ANGER_TIMEOUT_DURATION = 60;

    // 追踪状态
    private boolean isPursuing = false;
    private int pursuitTimer = 0;
    /**
     * startPursuit loads pursuitTimer with this value; handlePursuitState then breaks blocks on 59
     * ticks before the pursuit flag clears.
     */
    private static final int PURSUIT_DURATION = 60;

    // 跟随系统相关
    private int followCooldown = 0;
    private static final int FOLLOW_COOLDOWN = 20; // 1秒冷却
    /**
     * The block position the follow logic walks toward. It is set by findHidingPosition or
     * moveAwayFromPlayer, and cleared when no player is found, when the player is looking, after a
     * follow teleport or when anger times out.
     */
    private BlockPos currentFollowPos = null;
    private int hideBehindTimer = 0; // 躲藏行为计时器
    /**
     * hideBehindTimer only counts down on follow runs, which come once per 21 ticks, so a hiding
     * spot is kept for up to 60 such runs unless it is reached first.
     */
    private static final int HIDE_BEHIND_COOLDOWN = 60; // 躲藏行为冷却

    // 伤害限制机制
    private long lastHurtTimestamp = 0;
    /**
     * Cooldown by light band: DAMAGE_COOLDOWN_LIGHT_7 applies to light 4-6,
     * DAMAGE_COOLDOWN_LIGHT_4 to light 1-3 and DAMAGE_COOLDOWN_LIGHT_0 to light 0; light 7 and
     * above gets 0.
     */
    private static final int DAMAGE_COOLDOWN_LIGHT_7 = 10;
    private static final int DAMAGE_COOLDOWN_LIGHT_4 = 30;
    private static final int DAMAGE_COOLDOWN_LIGHT_0 = 60;

    // 攻击参数 - 矩形攻击
    private static final int ATTACK_DAMAGE_FRAME = 10;
    private static final int ATTACK_ANIMATION_DURATION = 20;
    
    // 攻击范围参数（未使用）
    private static final double ATTACK_RANGE_XZ = 3.0;
    private static final double ATTACK_RANGE_FRONT = 4.0;
    private static final double ATTACK_RANGE_BACK = 1.0;
    private static final double ATTACK_RANGE_UP = 5.0;

    // 传送参数
    private static final double TELEPORT_DISTANCE = 20.0;

    // 矩形攻击参数
    private static final double RECT_ATTACK_WIDTH = 3.0; // 3格宽
    private static final double RECT_ATTACK_DEPTH = 5.0; // 5格深
    private static final double RECT_ATTACK_HEIGHT_MIN = -1.0; // 下1格
    private static final double RECT_ATTACK_HEIGHT_MAX = 3.0;  // 上3格

    // 跟随距离参数
    private static final double MIN_FOLLOW_DISTANCE = 20.0; // 最小20格
    private static final double MAX_FOLLOW_DISTANCE = 40.0; // 最大40格
    /**
     * findFollowTeleportPosition places candidates around this radius, shifted by minus 2 plus
     * four times the m_188500_ draw.
     */
    private static final double TELEPORT_FOLLOW_DISTANCE = 40.0; // 传送到玩家附近的距离

    // 死亡动画相关参数
    private static final int DEATH_ANIMATION_DURATION = 60; // 3秒 = 60 ticks
    private static final int GLOW_DISABLE_TICK = 25; // 1.25秒 = 25 ticks，取消发光层
    private int deathTimer = 0;
    private boolean glowLayersDisabled = false;
    /**
     * specialDeathNoDrops selects the removal path at the end of the death timer. hasStartedDying
     * is only ever set true, so once the sequence starts it cannot start again, even after
     * handleDeathAnimation clears DATA_IS_DYING.
     */
    private boolean specialDeathNoDrops = false; // 标记是否为特殊死亡（无掉落）
    private boolean hasStartedDying = false; // 是否已经开始死亡流程

    /**
     * After super, m_135372_ is called once for each of the eight accessors with its starting
     * value; every later m_135381_ and m_135370_ call in this class uses one of them. The first
     * ambient delay is the m_188503_(600) draw plus 600, longer than the later re-rolls in
     * m_8119_.
     */
    public WayfarerEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.ambientSoundTime = this.f_19796_.m_188503_(600) + 600;
        this.moodSoundCooldown = this.f_19796_.m_188503_(100) + 100;
        
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
        this.f_19804_.m_135372_(DATA_IS_FADING, false);
        this.f_19804_.m_135372_(DATA_BASE_LAYER_ALPHA, 1.0f);
        this.f_19804_.m_135372_(DATA_IS_ANGRY, false);
        this.f_19804_.m_135372_(DATA_IS_HELLO, false);
        this.f_19804_.m_135372_(DATA_IS_PURSUING, false);
        this.f_19804_.m_135372_(DATA_IS_DYING, false); // 死亡状态初始化
    }

    /**
     * Builds on Mob.m_21552_ and sets five attribute values; the f_22281_ value of 13.0 is what
     * deliverRectAttack later reads as baseDamage through m_21133_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 666.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                // 攻击伤害
                .m_22268_(Attributes.f_22281_, 13.0D);
    }

    // 免疫所有药水效果
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false; // 拒绝所有效果
    }

    /**
     * Registers four goals on f_21345_ and two targeting goals on f_21346_. Both targeting goals
     * are anonymous subclasses that add the isAngry, not isHello and not isDying gates on top of
     * the superclass checks, so they choose nothing while calm, greeting or dying.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new WayfarerMeleeAttackGoal(this, 1.0D, true));
        // 普通随机移动（当没有目标时）
        this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // The filter is the LivingEntity overload of isValidPlayerTarget, which requires a Player
        // and then applies the player checks.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false, this::isValidPlayerTarget) {
            @Override
            public boolean m_8036_() {
                return ((WayfarerEntity) this.f_26135_).isAngry() && 
                       !((WayfarerEntity) this.f_26135_).isHello() && 
                       !((WayfarerEntity) this.f_26135_).isDying() && // 死亡时不寻找目标
                       super.m_8036_();
            }
            
            @Override
            public boolean m_8045_() {
                return ((WayfarerEntity) this.f_26135_).isAngry() && 
                       !((WayfarerEntity) this.f_26135_).isHello() && 
                       !((WayfarerEntity) this.f_26135_).isDying() && // 死亡时不继续追踪
                       super.m_8045_();
            }
        });

        // This goal only starts when m_5448_ is null, so it never replaces an existing target;
        // once started, it continues under the same gates as the player goal.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10, true, false, this::isValidNonPlayerTarget) {
            @Override
            public boolean m_8036_() {
                WayfarerEntity wayfarer = (WayfarerEntity) this.f_26135_;
                return wayfarer.isAngry() &&
                        !wayfarer.isHello() &&
                        !wayfarer.isDying() && // 死亡时不寻找目标
                        wayfarer.m_5448_() == null &&
                        super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                WayfarerEntity wayfarer = (WayfarerEntity) this.f_26135_;
                return wayfarer.isAngry() &&
                        !wayfarer.isHello() &&
                        !wayfarer.isDying() && // 死亡时不继续追踪
                        super.m_8045_();
            }
        });
    }

    /**
     * Used as the goal predicate; the pattern match makes any non-Player fail before the player
     * checks run.
     */
    private boolean isValidPlayerTarget(LivingEntity target) {
        return target instanceof Player player && isValidPlayerTarget(player);
    }

    /**
     * Players always fail here, so they are only picked up by the player goal and by the first
     * pass of handleAngerLogic.
     */
    private boolean isValidNonPlayerTarget(LivingEntity target) {
        if (target == this) return false;
        if (!target.m_6084_()) return false;
        if (target instanceof Player) return false;
        return true;
    }

    /**
     * A player qualifies only when it is non-null, m_6084_ is true, and both m_7500_ and m_5833_
     * are false. isValidTarget, tracking, following and the eye-contact checks all depend on this
     * test.
     */
    private boolean isValidPlayerTarget(Player player) {
        return player != null && 
               player.m_6084_() && 
               !player.m_7500_() && 
               !player.m_5833_();
    }

    /**
     * While dying, greeting or fading, the travel vector is thrown away and the entity is halted
     * instead of calling super. This repeats each tick the halt done once in startHelloAnimation,
     * startTeleportSequence and startDeathAnimation.
     */
    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 travelVector) {
        if (isDying() || isHello() || isFading()) {
            if (this.m_21573_().m_26572_()) {
                this.m_21573_().m_26573_();
            }
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        } else {
            super.m_7023_(travelVector);
        }
    }

    /**
     * Every change is refused while greeting or dying, including clearing to null, which is why
     * startDeathAnimation calls super.m_6710_ directly. A non-null target must pass isValidTarget;
     * the first live target taken while calm turns anger on, and a Player target also triggers the
     * hurt sound.
     */
    @Override
    public void m_6710_(LivingEntity target) {
        if (isHello() || isDying()) return;

        if (target != null) {
            if (!isValidTarget(target)) return;
        }

        super.m_6710_(target);

        if (target != null && target.m_6084_() && !isAngry()) {
            setAngry(true);
            if (target instanceof Player) {
                this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
            }
        }
    }

    /**
     * Once DATA_IS_DYING is set, only handleDeathAnimation and super run. Otherwise the
     * special-death check runs before super on every 20th f_19797_. The server handlers then
     * follow in a fixed order: sounds, greeting, tracking, anger, block breaking, teleport, swing,
     * fade, anger timeout, pursuit, following and target revalidation.
     */
    @Override
    public void m_8119_() {
        // 如果正在死亡，处理死亡动画
        if (isDying()) {
            // This branch has no side test, so every side that runs m_8119_ advances its own
            // deathTimer while isDying reads true; shouldRenderGlowLayers reads that local count.
            handleDeathAnimation();
            super.m_8119_();
            return; // 死亡时不执行其他逻辑
        }

        // 每20tick检查一次是否应该触发特殊死亡条件
        if (!this.m_9236_().f_46443_ && !isDying() && this.f_19797_ % 20 == 0) {
            checkSpecialDeathConditions();
        }

        super.m_8119_();

        // After the first expiry, the ambient timer re-rolls to the m_188503_(300) draw plus 200
        // and the mood timer to the m_188503_(200) draw plus 200.
        if (!this.m_9236_().f_46443_ && this.m_6084_() && !isDying()) {
            // 声音处理
            if (--this.ambientSoundTime <= 0) {
                this.ambientSoundTime = this.f_19796_.m_188503_(300) + 200;
                this.m_8032_();
            }

            if (--this.moodSoundCooldown <= 0) {
                this.moodSoundCooldown = this.f_19796_.m_188503_(200) + 200;
                playMoodSoundToNearbyPlayers();
            }

            // 移动声音处理
            handleMovementSounds();
        }

        // 服务器端逻辑
        if (!this.m_9236_().f_46443_ && !isDying()) {
            // 打招呼动画处理
            handleHelloAnimation();
        }

        // Block breaking needs anger, no greeting and hasNeonAffinity false; the teleport check is
        // skipped during a greeting.
        if (!this.m_9236_().f_46443_ && !isDying()) {
            // 玩家追踪处理
            handlePlayerTracking();

            // 愤怒逻辑处理
            handleAngerLogic();

            // 方块破坏处理
            if (isAngry() && !isHello() && !hasNeonAffinity()) {
                handleBlockBreaking();
            }

            // 传送逻辑
            if (!isHello()) {
                handleTeleportLogic();
            }
        }

        // 攻击逻辑处理
        if (!this.m_9236_().f_46443_ && !isHello() && !isDying()) {
            if (attackCooldown > 0) {
                attackCooldown--;
            }

            // Each tick of a swing re-aims the yaw at the live target. Damage lands once
            // attackTimer reaches ATTACK_DAMAGE_FRAME, and after ATTACK_ANIMATION_DURATION the
            // swing resets with a 20-tick cooldown and DATA_IS_ATTACKING cleared, so
            // attackPredicate stops.
            if (swinging) {
                attackTimer++;

                if (m_5448_() != null && m_5448_().m_6084_()) {
                    LivingEntity target = m_5448_();
                    double dx = target.m_20185_() - m_20185_();
                    double dz = target.m_20189_() - m_20189_();
                    // atan2 gives the angle from +x in radians, and 57.29577951308232 is degrees
                    // per radian. Subtracting 90 gives a target straight along +z yaw 0: dx 0 and
                    // dz 5 give 90 - 90 = 0. isInRectAttackRange relies on the same convention.
                    float targetYaw = (float) (Math.atan2(dz, dx) * 57.29577951308232) - 90.0F;
                    m_146922_(targetYaw);
                    this.f_20883_ = targetYaw;
                }

                if (attackTimer >= ATTACK_DAMAGE_FRAME && !attackDelivered) {
                    deliverRectAttack();
                }

                if (attackTimer > ATTACK_ANIMATION_DURATION) {
                    swinging = false;
                    attackTimer = 0;
                    attackDelivered = false;
                    attackCooldown = 20;
                    this.f_19804_.m_135381_(DATA_IS_ATTACKING, false);
                }
            }
        }

        // 透明处理
        if (!isHello() && !isDying()) {
            // No side test here: isFading is only set by startTeleportSequence, which is reached
            // from the server-only teleport branch.
            handleFading();
        }

        // 愤怒超时处理
        if (!this.m_9236_().f_46443_ && !isDying()) {
            handleAngerTimeout();
        }

        // 追踪状态处理
        if (!this.m_9236_().f_46443_ && !isDying()) {
            handlePursuitState();
        }

        // 非愤怒时跟随玩家
        if (!this.m_9236_().f_46443_ && !isAngry() && !isHello() && !isFading() && !isDying()) {
            // Following only runs while calm and not greeting, fading or dying; handleFollowPlayer
            // adds its own 21-tick spacing.
            handleFollowPlayer();
        }

        // 持续检查目标是否有效
        if (!this.m_9236_().f_46443_ && isAngry() && !isDying()) {
            // A target that has stopped passing isValidTarget, such as a player who no longer
            // passes isValidPlayerTarget, is dropped; passing null skips the override's validity
            // test.
            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget != null && !isValidTarget(currentTarget)) {
                this.m_6710_(null);
            }
        }
    }

    /**
     * 开始死亡动画流程
     */
    private void startDeathAnimation(boolean specialNoDrops) {
        // Both guards are needed: isDying covers the synched flag, and hasStartedDying covers the
        // window after handleDeathAnimation has cleared that flag.
        if (isDying() || hasStartedDying) return;
        
        hasStartedDying = true;
        this.specialDeathNoDrops = specialNoDrops;
        this.deathTimer = 0;
        this.glowLayersDisabled = false;
        
        // 设置死亡状态
        this.f_19804_.m_135381_(DATA_IS_DYING, true);
        
        // 停止所有AI行为
        this.f_21345_.m_25386_().forEach(goal -> goal.m_8041_());
        this.f_21346_.m_25386_().forEach(goal -> goal.m_8041_());
        
        // 清除所有AI目标
        this.f_21345_.m_148105_().clear();
        // The m_8041_ pass runs before the two clear calls, so every goal returned by m_25386_
        // receives that call; nothing in this class adds goals again afterwards.
        this.f_21346_.m_148105_().clear();
        
        // 停止移动
        if (this.m_21573_().m_26572_()) {
            this.m_21573_().m_26573_();
        }
        this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        
        // 清除攻击状态
        this.swinging = false;
        this.attackTimer = 0;
        this.attackDelivered = false;
        // This goes to super because the m_6710_ override returns early once isDying is true,
        // which the DATA_IS_DYING write above has already made so.
        super.m_6710_(null);
        
        // 播放死亡声音
        this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.6F + this.f_19796_.m_188501_() * 0.4F);
        
        // 开始死亡动画
        triggerAnim("death_controller", "die");
    }

    /**
     * 处理死亡动画计时器和效果
     */
    private void handleDeathAnimation() {
        // Once dying, glowLayersDisabled is set at deathTimer 25. At 60 the entity is removed: on
        // the no-drop path by m_142687_ with DISCARDED, otherwise by super.m_6667_ with the
        // m_269291_().m_269264_() source followed by removal with KILLED.
        deathTimer++;
        
        // 在1.25秒时取消发光层
        if (!glowLayersDisabled && deathTimer >= GLOW_DISABLE_TICK) {
            glowLayersDisabled = true;
        }
        
        // 3秒后最终死亡
        if (deathTimer >= DEATH_ANIMATION_DURATION) {
            if (specialDeathNoDrops) {
                // 特殊死亡：不掉落物品，直接移除
                this.m_142687_(Entity.RemovalReason.DISCARDED);
            } else {
                // 正常死亡：清除死亡状态后调用死亡方法
                this.f_19804_.m_135381_(DATA_IS_DYING, false);
                // DATA_IS_DYING is already cleared here, so isDying reads false during
                // super.m_6667_; the call goes to super because this class's m_6667_ returns early
                // once hasStartedDying is set.
                super.m_6667_(this.m_269291_().m_269264_());
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
        }
    }

    /**
     * 检查特殊死亡条件并触发
     */
    private void checkSpecialDeathConditions() {
        // isNight is just the negation of isDaytime, and isDaytime needs the dimension to equal
        // Level.f_46428_, so every other dimension counts as night. Example: at night, light 9
        // with a health ratio of 0.45 calls die() with drops; when isDaytime holds, light 7 or
        // more takes the no-drop path whatever the health.
        if (isDying() || isHello()) return;
        
        // 获取当前世界信息
        net.minecraft.world.level.Level level = this.m_9236_();
        if (level == null || level.f_46443_) return;

        boolean isOverworld = level.m_46472_() == net.minecraft.world.level.Level.f_46428_;
        int lightLevel = level.m_46803_(this.m_20183_());
        boolean isDaytime = isOverworld && level.m_46461_();
        float healthPercent = this.m_21223_() / this.m_21233_();
        boolean isNight = !isDaytime; // 包括地狱和末地的所有夜晚情况

        // 夜晚条件：生命值<50% 且 光照≥7
        if (isNight && healthPercent < 0.5f && lightLevel >= 7) {
            die();
            return;
        }

        // 白天条件：主世界 且 光照≥7
        if (isDaytime && lightLevel >= 7) {
            dieSpecialNoDrops();
            return;
        }
    }

    /**
     * This never calls super itself; it only starts the animated sequence, and the real
     * super.m_6667_ call happens later in handleDeathAnimation. Calls made while the sequence is
     * running, or when m_6084_ is false, do nothing.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (isDying() || hasStartedDying) return;
        
        if (this.m_6084_()) {
            // 开始死亡动画流程
            startDeathAnimation(false);
        }
    }

    /**
     * Same guards as m_6667_, with drops kept; checkSpecialDeathConditions uses it for the night
     * case.
     */
    public void die() {
        if (isDying() || hasStartedDying) return;
        
        if (this.m_6084_()) {
            // 开始死亡动画流程
            startDeathAnimation(false);
        }
    }

    /**
     * The only entry point that passes true, which makes handleDeathAnimation discard the entity
     * without calling super.m_6667_; used for the isDaytime case.
     */
    public void dieSpecialNoDrops() {
        if (isDying() || hasStartedDying) return;
        
        if (this.m_6084_()) {
            // 开始特殊死亡动画流程（无掉落）
            startDeathAnimation(true);
        }
    }

    /**
     * 获取死亡状态
     */
    public boolean isDying() {
        return this.f_19804_.m_135370_(DATA_IS_DYING);
    }

    /**
     * 检查是否应该渲染发光层（用于渲染器）
     */
    public boolean shouldRenderGlowLayers() {
        // Reads the local deathTimer, not a synched value, so the result depends on
        // handleDeathAnimation having run on the same side.
        return !isDying() || deathTimer < GLOW_DISABLE_TICK;
    }

    /**
     * 检查是否有霓虹特攻属性
     */
    private boolean hasNeonAffinity() {
        // m_21133_ is only read when m_21051_ returns non-null; a value of 1.0 or more turns off
        // both block-breaking routines.
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double affinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return affinity >= 1.0;
        }
        return false;
    }

    /**
     * 跟随系统
     */
    private void handleFollowPlayer() {
        // Runs once per 21 calls: the call that finds followCooldown at 0 reloads it to 20, and
        // the next 20 calls only count it down. The order of the branches matters: beyond
        // MAX_FOLLOW_DISTANCE it teleports even when watched, a watching player then freezes it,
        // 20-40 uses hiding spots, and under 20 it backs away.
        if (isHello() || isDying()) return;
        
        // 冷却检查
        if (followCooldown > 0) {
            followCooldown--;
            return;
        }
        followCooldown = FOLLOW_COOLDOWN;

        // 查找最近的有效玩家
        Player closestPlayer = findClosestValidPlayer();
        if (closestPlayer == null) {
            currentFollowPos = null;
            return;
        }

        // 计算到玩家的距离
        double distanceToPlayer = this.m_20270_(closestPlayer);
        
        // 传送AI - 如果距离超过40格，瞬移到玩家附近
        if (distanceToPlayer > MAX_FOLLOW_DISTANCE) {
            teleportToPlayer(closestPlayer);
            return;
        }

        // 朝向敏感 - 如果玩家正在看着自己，停止移动
        if (isPlayerLookingAtMe(closestPlayer)) {
            if (this.m_21573_().m_26572_()) {
                this.m_21573_().m_26573_();
            }
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            currentFollowPos = null;
            return;
        }

        // 跟随距离逻辑 - 在20-40格范围内寻找安全躲藏位置
        if (distanceToPlayer >= MIN_FOLLOW_DISTANCE && distanceToPlayer <= MAX_FOLLOW_DISTANCE) {
            // 如果已经有目标位置、尚未到达且在躲藏行为冷却中，继续移动到目标位置
            if (currentFollowPos != null && hideBehindTimer > 0 &&
                !(this.m_20275_(currentFollowPos.m_123341_(), currentFollowPos.m_123342_(), currentFollowPos.m_123343_()) < 4.0)) {
                // An existing spot is kept while hideBehindTimer is positive and the m_20275_
                // value to it is not below 4.0. Otherwise a new search runs and the timer reloads
                // to 60, even if the search found nothing and currentFollowPos stayed as it was.
                hideBehindTimer--;
            } else {
                // 寻找新的躲藏位置
                findHidingPosition(closestPlayer);
                hideBehindTimer = HIDE_BEHIND_COOLDOWN; // 设置躲藏冷却
            }
            
            // 移动到目标位置
            if (currentFollowPos != null) {
                // The path is re-issued on every follow run, once per 21 ticks, whether or not the
                // spot changed.
                this.m_21573_().m_26519_(currentFollowPos.m_123341_(), currentFollowPos.m_123342_(), currentFollowPos.m_123343_(), 1.0D);
            }
        } 
        // 距离小于20格，远离玩家
        else if (distanceToPlayer < MIN_FOLLOW_DISTANCE) {
            moveAwayFromPlayer(closestPlayer);
        }
    }

    /**
     * 判断玩家是否正在看着自己
     */
    private boolean isPlayerLookingAtMe(Player player) {
        // Compares the player's m_20252_ vector with the normalized direction from the player's
        // m_20188_ position to this entity's; a dot product above 0.5 counts as looking. With a
        // unit view vector, facing straight at the entity gives 1.0 and facing sideways gives 0.
        if (player == null || !player.m_6084_() || !isValidPlayerTarget(player)) return false;
        
        // 获取玩家的视线方向
        Vec3 playerViewVec = player.m_20252_(1.0F);
        // 计算从玩家到自己的方向
        Vec3 toEntityVec = new Vec3(
            this.m_20185_() - player.m_20185_(),
            this.m_20188_() - player.m_20188_(),
            this.m_20189_() - player.m_20189_()
        ).m_82541_();
        
        // 计算点积，如果接近1，说明玩家正在看着自己
        double playerDot = playerViewVec.m_82526_(toEntityVec);
        return playerDot > 0.5; // 约60度视野范围
    }

    /**
     * 查找最近的有效玩家
     */
    private Player findClosestValidPlayer() {
        // Searches a box grown by 60 on each side; because the comparison is strict, a tie keeps
        // the earlier list entry.
        AABB searchArea = this.m_20191_().m_82400_(60.0);
        List<Player> nearbyPlayers = this.m_9236_().m_45976_(Player.class, searchArea);
        
        Player closestPlayer = null;
        double closestDistance = Double.MAX_VALUE;
        
        for (Player player : nearbyPlayers) {
            if (isValidPlayerTarget(player)) {
                double distance = this.m_20280_(player);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestPlayer = player;
                }
            }
        }
        
        return closestPlayer;
    }

    /**
     * 传送到玩家附近
     */
    private void teleportToPlayer(Player player) {
        // When findFollowTeleportPosition finds no spot, nothing moves and currentFollowPos is
        // kept, so the next follow run 21 ticks later tries again.
        if (this.m_9236_().f_46443_) return;
        
        Vec3 playerPos = player.m_20182_();
        Vec3 teleportPos = findFollowTeleportPosition(playerPos);
        
        if (teleportPos != null) {
            this.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
            currentFollowPos = null;
        }
    }

    /**
     * 寻找适合跟随的传送位置
     */
    private Vec3 findFollowTeleportPosition(Vec3 center) {
        // Tries 20 random angles, each at seven heights from -3 to +3, for up to 140
        // isSafeTeleportLocation checks. The first success is returned with its unrounded
        // coordinates, although the check used the floored BlockPos. Example: angle 0 and radius
        // 40 with the player at x 100 give x 140 and an unchanged z. Returns null when every check
        // fails.
        Level level = this.m_9236_();
        
        for (int i = 0; i < 20; i++) {
            double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
            double distance = TELEPORT_FOLLOW_DISTANCE - 2.0 + this.f_19796_.m_188500_() * 4.0; // 38-42格范围
            double x = center.f_82479_ + Math.cos(angle) * distance;
            double z = center.f_82481_ + Math.sin(angle) * distance;
            
            // 检查多个高度
            for (int yOffset = -3; yOffset <= 3; yOffset++) {
                double y = center.f_82480_ + yOffset;
                BlockPos pos = new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
                
                if (isSafeTeleportLocation(pos)) {
                    return new Vec3(x, y, z);
                }
            }
        }
        
        return null;
    }

    /**
     * 寻找躲藏位置
     */
    private void findHidingPosition(Player player) {
        // Twelve fixed bearings 30 degrees apart, each with one random radius, at five heights
        // give up to 60 standing checks; the best calculateHidingScore wins, and the earlier spot
        // is kept on a tie. Every score is at least 0 and bestScore starts at -1, so the first
        // safe spot is always accepted; if none is safe, currentFollowPos keeps its old value.
        Vec3 playerPos = player.m_20182_();
        Vec3 bestHidingSpot = null;
        double bestScore = -1.0;
        
        // 尝试多个方向寻找躲藏位置
        for (int i = 0; i < 12; i++) {
            double angle = (i * 30) * Math.PI / 180.0; // 每30度一个方向
            double distance = MIN_FOLLOW_DISTANCE + this.f_19796_.m_188500_() * (MAX_FOLLOW_DISTANCE - MIN_FOLLOW_DISTANCE);
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;
            
            // 检查不同高度
            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                double y = playerPos.f_82480_ + yOffset;
                BlockPos pos = new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
                
                if (isSafeStandingPosition(pos)) {
                    double score = calculateHidingScore(playerPos, new Vec3(x, y, z));
                    if (score > bestScore) {
                        bestScore = score;
                        bestHidingSpot = new Vec3(x, y, z);
                    }
                }
            }
        }
        
        if (bestHidingSpot != null) {
            currentFollowPos = new BlockPos((int)Math.floor(bestHidingSpot.f_82479_), (int)Math.floor(bestHidingSpot.f_82480_), (int)Math.floor(bestHidingSpot.f_82481_));
        }
    }
    
    /**
     * 计算躲藏位置评分
     */
    private double calculateHidingScore(Vec3 playerPos, Vec3 hidingSpot) {
        // A blocked line adds 2, and distance adds up to 1, peaking at 30 and falling by 0.1 per
        // unit: 30 gives 1.0, 25 gives 0.5, 20 or 40 gives 0. So any covered spot outranks any
        // uncovered one. The distance is the full 3D one, including the height offset.
        double score = 0.0;
        
        // 1. 障碍物加分（隐蔽性）
        if (hasObstructionBetween(playerPos, hidingSpot)) {
            score += 2.0;
        }
        
        // 2. 距离合适度（30格最佳）
        double distance = playerPos.m_82554_(hidingSpot);
        double distanceScore = 1.0 - Math.abs(distance - 30.0) / 10.0;
        score += Math.max(0.0, distanceScore);
        
        return score;
    }
    
    /**
     * 检查两点之间是否有障碍物
     */
    private boolean hasObstructionBetween(Vec3 start, Vec3 end) {
        // Samples one position per 1.0 along the line, from d = 1 up to but not including the full
        // distance, so points 1 or less apart sample nothing and return false. A position counts
        // when m_280296_ is true and its block is not a LeavesBlock.
        Vec3 direction = end.m_82546_(start).m_82541_();
        double distance = start.m_82554_(end);
        
        // 简化的射线检测
        for (double d = 1.0; d < distance; d += 1.0) {
            BlockPos checkPos = new BlockPos(
                (int)Math.floor(start.f_82479_ + direction.f_82479_ * d),
                (int)Math.floor(start.f_82480_ + direction.f_82480_ * d),
                (int)Math.floor(start.f_82481_ + direction.f_82481_ * d)
            );
            BlockState state = this.m_9236_().m_8055_(checkPos);
            if (state.m_280296_() && !(state.m_60734_() instanceof LeavesBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否是安全的站立位置
     */
    private boolean isSafeStandingPosition(BlockPos pos) {
        Level level = this.m_9236_();
        
        // Needs m_280296_ true for the block below, and m_60795_ true for the position and the one
        // above it: a two-block column. isSafeTeleportLocation checks a three-block column with
        // extra tests.
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) return false;
        
        return level.m_8055_(pos).m_60795_() && 
               level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * 远离玩家移动
     */
    private void moveAwayFromPlayer(Player player) {
        // The away vector is normalized in 3D and only its x and z parts are used, so the step is
        // shorter than 5 when the heights differ. At equal height with the player due +x, the
        // target lies 5 toward -x. currentFollowPos only changes when findSafePositionNear finds a
        // spot.
        Vec3 awayDirection = this.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        double targetX = this.m_20185_() + awayDirection.f_82479_ * 5.0;
        double targetZ = this.m_20189_() + awayDirection.f_82481_ * 5.0;
        
        // 寻找安全位置
        BlockPos targetPos = findSafePositionNear(new BlockPos((int)targetX, (int)this.m_20186_(), (int)targetZ));
        if (targetPos != null) {
            this.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), 1.0D);
            currentFollowPos = targetPos;
        }
    }

    /**
     * 在指定位置附近寻找安全位置
     */
    private BlockPos findSafePositionNear(BlockPos center) {
        // Scans 7 by 7 by 5 = 245 positions and returns the first safe one in loop order (lowest x
        // offset first, then z, then y), not the one closest to center; returns null if none is
        // safe.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = -2; y <= 2; y++) {
                    BlockPos checkPos = center.m_7918_(x, y, z);
                    if (isSafeStandingPosition(checkPos)) {
                        return checkPos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 处理追踪状态
     */
    private void handlePursuitState() {
        // The timer is decremented before the test, so from startPursuit's 60, block breaking runs
        // on 59 ticks and the flag clears on the 60th. Calling startPursuit again partway through
        // reloads the full 60.
        if (isPursuing) {
            pursuitTimer--;
            
            if (pursuitTimer > 0) {
                breakObstructingBlocks();
            } else {
                isPursuing = false;
                pursuitTimer = 0;
                this.f_19804_.m_135381_(DATA_IS_PURSUING, false);
            }
        }
    }

    /**
     * 开始追踪
     */
    private void startPursuit() {
        this.isPursuing = true;
        this.pursuitTimer = PURSUIT_DURATION;
        this.f_19804_.m_135381_(DATA_IS_PURSUING, true);
    }

    /**
     * 破坏阻挡的方块
     */
    private void breakObstructingBlocks() {
        // Called on each pursuit tick, but does nothing on a client, with neon affinity, or
        // without a valid current target.
        if (this.m_9236_().f_46443_) return;
        if (hasNeonAffinity()) return;
        
        LivingEntity target = this.m_5448_();
        if (target == null || !isValidTarget(target)) return;
        
        BlockPos center = this.m_20183_();
        
        // The box follows the dominant horizontal axis toward the target: x is the sideways offset
        // -1..1, y 0..5, z the distance +1..+3 ahead of the entity's block.
        // The break exits only the z loop, so each tick at most one block per x/y pair is broken,
        // the one with the lowest z.
        double tdx = target.m_20185_() - this.m_20185_();
        double tdz = target.m_20189_() - this.m_20189_();
        int fx = Math.abs(tdx) > Math.abs(tdz) ? (tdx < 0 ? -1 : 1) : 0;
        int fz = fx == 0 ? (tdz < 0 ? -1 : 1) : 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 5; y++) {
                for (int z = 1; z <= 3; z++) {
                    // Example: a target 5 toward -x and 2 toward -z gives tdx -5 and tdz -2, so fx
                    // = -1 and fz = 0, and the offset becomes (-z, y, -x): the three blocks toward
                    // -x, spread across z -1..1. When |tdx| equals |tdz|, the z axis is used.
                    BlockPos checkPos = center.m_7918_(x * fz + z * fx, y, x * fx + z * fz);
                    BlockState blockState = this.m_9236_().m_8055_(checkPos);
                    
                    // A block is left alone when m_60795_ or m_278721_ is true, when m_280296_ is
                    // false, or when m_60800_ is negative.
                    if (!blockState.m_60795_() && !blockState.m_278721_() && 
                        blockState.m_280296_() && !(blockState.m_60800_(this.m_9236_(), checkPos) < 0)) {
                        this.m_9236_().m_46953_(checkPos, true, this);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 处理愤怒超时
     */
    private void handleAngerTimeout() {
        // The counter resets to 0 whenever a live valid target exists, so only 60 consecutive
        // ticks without one calm the entity. Calming clears target, pursuit and currentFollowPos,
        // then calls m_8032_.
        if (isAngry()) {
            LivingEntity target = this.m_5448_();
            
            if (target != null && target.m_6084_() && isValidTarget(target)) {
                angerTimeoutTimer = 0;
            } else {
                angerTimeoutTimer++;
                
                if (angerTimeoutTimer >= ANGER_TIMEOUT_DURATION) {
                    setAngry(false);
                    angerTimeoutTimer = 0;
                    this.m_6710_(null);
                    isPursuing = false;
                    pursuitTimer = 0;
                    this.f_19804_.m_135381_(DATA_IS_PURSUING, false);
                    currentFollowPos = null; // 重置跟随目标
                    
                    this.m_8032_();
                }
            }
        } else {
            angerTimeoutTimer = 0;
        }
    }

    /**
     * 处理打招呼动画
     */
    private void handleHelloAnimation() {
        // Each tick of a greeting halts movement again and keeps facing helloTarget; after 80
        // ticks finishHelloAnimation runs. A hit cuts this short through m_6469_.
        if (isHello) {
            helloTimer++;
            
            if (this.m_21573_().m_26572_()) {
                this.m_21573_().m_26573_();
            }
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            
            if (helloTarget != null && helloTarget.m_6084_()) {
                this.m_21563_().m_24960_(helloTarget, 30.0F, 30.0F);
            }
            
            if (helloTimer >= HELLO_ANIMATION_DURATION) {
                finishHelloAnimation();
            }
        }
    }

    /**
     * 开始打招呼动画
     */
    private void startHelloAnimation(Player player) {
        // Nothing is triggered here: basePredicate switches to HELLO_ANIM because DATA_IS_HELLO is
        // now true. A greeting is refused while already greeting, angry or dying.
        if (isHello || isAngry() || isDying()) return;
        
        isHello = true;
        helloTimer = 0;
        helloTarget = player;
        this.f_19804_.m_135381_(DATA_IS_HELLO, true);
        
        if (this.m_21573_().m_26572_()) {
            this.m_21573_().m_26573_();
        }
        this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        
        this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.6F + this.f_19796_.m_188501_() * 0.4F);
    }

    /**
     * 完成打招呼动画
     */
    private void finishHelloAnimation() {
        // A finished greeting turns into anger at the greeted player if that player still passes
        // the checks. super.m_6710_ skips the override, whose anger change and sound are done here
        // explicitly instead.
        isHello = false;
        helloTimer = 0;
        this.f_19804_.m_135381_(DATA_IS_HELLO, false);
        
        if (helloTarget != null && helloTarget.m_6084_() && isValidPlayerTarget(helloTarget)) {
            setAngry(true);
            super.m_6710_(helloTarget);
            this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
        
        helloTarget = null;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits are ignored while m_6673_ is true or the entity is dying, and dropped inside the
        // light-based cooldown. The amount is then capped, and if the capped amount would bring
        // m_21223_ to 0 or below, the death sequence starts instead of passing damage on. Example:
        // m_21223_ 15 at light 5, hit for 60, is capped to 50; 15 - 50 <= 0, so
        // startDeathAnimation runs and true is returned without calling super.
        if (this.m_6673_(source) || isDying()) return false;

        long currentTime = this.m_9236_().m_46467_();
        int lightLevel = this.m_9236_().m_46803_(this.m_20183_());
        long damageCooldown = getDamageCooldown(lightLevel);

        // At light 7 or above the cooldown is 0, so this test never rejects while m_46467_ does
        // not decrease.
        if (currentTime - lastHurtTimestamp < damageCooldown) {
            return false;
        }

        float limitedAmount = getLimitedDamage(amount, lightLevel);
        
        // 检查是否会致死 - 如果会致死立即触发死亡动画
        boolean willDie = this.m_21223_() - limitedAmount <= 0;
        
        if (willDie) {
            // 致死攻击：立即开始死亡动画，不执行伤害逻辑
            lastHurtTimestamp = currentTime;
            
            if (isHello()) {
                finishHelloAnimation();
            }
            
            startDeathAnimation(false);
            return true;
        } else {
            // 非致死攻击：正常处理伤害
            boolean result = super.m_6469_(source, limitedAmount);
            
            // lastHurtTimestamp only moves when super accepted the hit, so a rejected hit starts
            // no cooldown. If already angry, a valid living attacker becomes the target and
            // pursuit restarts; any valid current target also restarts pursuit; if calm, anger is
            // set, the attacker targeted and the hurt sound played.
            if (result) {
                lastHurtTimestamp = currentTime;

                // finishHelloAnimation runs first, so isHello is false by the time m_6710_ is
                // reached below; otherwise its guard would reject the attacker.
                if (isHello()) {
                    finishHelloAnimation();
                }

                Entity attacker = source.m_7639_();

                // 如果已经是愤怒状态，增加追踪并设置目标
                if (isAngry() && attacker instanceof LivingEntity) {
                    LivingEntity livingAttacker = (LivingEntity) attacker;
                    if (livingAttacker.m_6084_() && isValidTarget(livingAttacker)) {
                        this.m_6710_(livingAttacker);
                        startPursuit(); // 重新开始追踪
                    }
                }

                // 即使没有设置特定目标，也要开始追踪当前目标
                if (this.m_5448_() != null && isValidTarget(this.m_5448_())) {
                    startPursuit(); // 开始追踪当前目标
                }

                // 如果不是愤怒状态，设置为愤怒
                if (!isAngry()) {
                    setAngry(true);

                    if (attacker instanceof LivingEntity) {
                        LivingEntity livingAttacker = (LivingEntity) attacker;
                        if (livingAttacker.m_6084_() && isValidTarget(livingAttacker)) {
                            this.m_6710_(livingAttacker);
                            startPursuit();
                        }
                    }

                    this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
                }
            }

            return result;
        }
    }

    /**
     * Light 0 gives 60, 1-3 give 30, 4-6 give 10 and 7 or more give 0, so fewer hits land in
     * darker places.
     */
    private long getDamageCooldown(int lightLevel) {
        if (lightLevel == 0) {
            return DAMAGE_COOLDOWN_LIGHT_0;
        } else if (lightLevel < 4) {
            return DAMAGE_COOLDOWN_LIGHT_4;
        } else if (lightLevel < 7) {
            return DAMAGE_COOLDOWN_LIGHT_7;
        } else {
            return 0;
        }
    }

    /**
     * Caps per band: 5 at light 0, 20 at 1-3, 50 at 4-6, none at 7 or more. A 30-point hit becomes
     * 20 at light 2 and stays 30 at light 8.
     */
    private float getLimitedDamage(float originalDamage, int lightLevel) {
        if (lightLevel == 0) {
            return Math.min(originalDamage, 5.0F);
        } else if (lightLevel < 4) {
            return Math.min(originalDamage, 20.0F);
        } else if (lightLevel < 7) {
            return Math.min(originalDamage, 50.0F);
        }
        return originalDamage;
    }

    /**
     * Callers test for null before calling this. It excludes the entity itself and anything with
     * m_6084_ false, sends players through isValidPlayerTarget, and lets every other LivingEntity
     * pass.
     */
    private boolean isValidTarget(LivingEntity target) {
        if (target == this) return false;
        if (!target.m_6084_()) return false;
        
        if (target instanceof Player player) {
            return isValidPlayerTarget(player);
        }
        
        return true;
    }

    /**
     * 处理透明逻辑
     */
    private void handleFading() {
        // Ticks 1-20 set alpha to 1 - t/20 (t 10 gives 0.5, t 20 gives 0). Tick 21 teleports if
        // one is pending, ticks 22-30 keep alpha at 0, ticks 31-50 raise it as (t - 30)/20, and at
        // 50 everything resets to 1.0.
        if (isFading) {
            fadeTimer++;
            
            if (this.m_21573_().m_26572_()) {
                this.m_21573_().m_26573_();
            }
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            
            // 处理基础层透明渐变
            if (fadeTimer <= FADE_OUT_DURATION) {
                float progress = (float) fadeTimer / FADE_OUT_DURATION;
                baseLayerAlpha = 1.0f - progress;
            } 
            else if (fadeTimer == FADE_OUT_DURATION + 1 && shouldTeleportAfterFade && teleportTarget != null) {
                performTeleport(teleportTarget);
                shouldTeleportAfterFade = false;
            }
            else if (fadeTimer > FADE_OUT_DURATION + TELEPORT_DELAY) {
                float fadeInProgress = (float) (fadeTimer - FADE_OUT_DURATION - TELEPORT_DELAY) / FADE_IN_DURATION;
                baseLayerAlpha = Math.min(fadeInProgress, 1.0f);
            }
            
            this.f_19804_.m_135381_(DATA_BASE_LAYER_ALPHA, baseLayerAlpha);
            
            int totalFadeDuration = FADE_OUT_DURATION + TELEPORT_DELAY + FADE_IN_DURATION;
            if (fadeTimer >= totalFadeDuration) {
                isFading = false;
                fadeTimer = 0;
                teleportTarget = null;
                shouldTeleportAfterFade = false;
                this.f_19804_.m_135381_(DATA_IS_FADING, false);
                baseLayerAlpha = 1.0f;
                this.f_19804_.m_135381_(DATA_BASE_LAYER_ALPHA, 1.0f);
            }
        }
    }

    /**
     * 处理传送逻辑
     */
    private void handleTeleportLogic() {
        // A fade only starts when angry, not already fading, and the m_20280_ value to a valid
        // target exceeds 400.
        if (!isAngry() || isFading || isDying()) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !isValidTarget(target)) return;

        double distanceToTarget = this.m_20280_(target);

        if (distanceToTarget <= 400D) {
            return;
        }

        startTeleportSequence(target);
    }

    /**
     * 开始传送序列
     */
    private void startTeleportSequence(LivingEntity target) {
        // The target is recorded now, and performTeleport aims 21 ticks later at that target's
        // position at that time.
        if (isFading || isDying()) return;
        
        isFading = true;
        fadeTimer = 0;
        teleportTarget = target;
        shouldTeleportAfterFade = true;
        this.f_19804_.m_135381_(DATA_IS_FADING, true);
        
        if (this.m_21573_().m_26572_()) {
            this.m_21573_().m_26573_();
        }
        this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        
        this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.6F + this.f_19796_.m_188501_() * 0.4F);
    }

    /**
     * 执行传送到目标附近
     */
    private void performTeleport(LivingEntity target) {
        // findTeleportPositionNear always returns a position, falling back to the target's own
        // coordinates. The target passed in is only adopted if the current one is missing or
        // invalid.
        if (this.m_9236_().f_46443_) return;
        
        Vec3 targetPos = target.m_20182_();
        Vec3 teleportPos = findTeleportPositionNear(targetPos);
        
        if (teleportPos != null) {
            this.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
            
            if (this.m_5448_() == null || !isValidTarget(this.m_5448_())) {
                this.m_6710_(target);
            }
            
            this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    /**
     * 在目标附近寻找安全的传送位置
     */
    private Vec3 findTeleportPositionNear(Vec3 center) {
        // Up to 30 random angles at a radius of 3 plus up to 5, each at seven heights from -2 to
        // +4, give at most 210 checks before the fallback.
        Level level = this.m_9236_();
        
        for (int i = 0; i < 30; i++) {
            double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
            double distance = 3.0 + this.f_19796_.m_188500_() * 5.0;
            double x = center.f_82479_ + Math.cos(angle) * distance;
            double z = center.f_82481_ + Math.sin(angle) * distance;
            
            for (int yOffset = -2; yOffset <= 4; yOffset++) {
                double y = center.f_82480_ + yOffset;
                BlockPos pos = new BlockPos((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
                
                if (isSafeTeleportLocation(pos)) {
                    return new Vec3(x, y, z);
                }
            }
        }
        
        return new Vec3(center.f_82479_, center.f_82480_, center.f_82481_);
    }

    /**
     * Needs m_280296_ for the block below; the position and the two above it must each have
     * m_60795_ true and m_278721_ false.
     */
    private boolean isSafeTeleportLocation(BlockPos pos) {
        Level level = this.m_9236_();
        
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) {
            return false;
        }
        
        if (!level.m_8055_(pos).m_60795_() || 
            !level.m_8055_(pos.m_7494_()).m_60795_() ||
            !level.m_8055_(pos.m_6630_(2)).m_60795_()) {
            return false;
        }
        
        if (level.m_8055_(pos).m_278721_() || 
            level.m_8055_(pos.m_7494_()).m_278721_() ||
            level.m_8055_(pos.m_6630_(2)).m_278721_()) {
            return false;
        }
        
        return true;
    }

    /**
     * 处理方块破坏逻辑
     */
    private void handleBlockBreaking() {
        // Breaks on the call that finds the timer at 0, then skips five calls while counting 5
        // down to 0, giving one sweep per six angry ticks.
        if (blockBreakTimer <= 0) {
            breakNearbyBlocks();
            blockBreakTimer = BLOCK_BREAK_INTERVAL;
        } else {
            blockBreakTimer--;
        }
    }

    /**
     * 破坏附近的树叶和蜘蛛网
     */
    private void breakNearbyBlocks() {
        // Sweeps 7 by 13 by 7 = 637 positions around m_20183_ and calls m_46953_ on every
        // LeavesBlock or WebBlock found, with no per-sweep limit.
        if (this.m_9236_().f_46443_) return;
        if (hasNeonAffinity()) return;
        
        BlockPos center = this.m_20183_();
        int rangeXZ = 3;
        int rangeY = 6;
        
        for (int x = -rangeXZ; x <= rangeXZ; x++) {
            for (int y = -rangeY; y <= rangeY; y++) {
                for (int z = -rangeXZ; z <= rangeXZ; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    Block block = this.m_9236_().m_8055_(pos).m_60734_();
                    
                    if (block instanceof LeavesBlock || block instanceof WebBlock) {
                        this.m_9236_().m_46953_(pos, true, this);
                    }
                }
            }
        }
    }

    /**
     * 处理玩家追踪和打招呼
     */
    private void handlePlayerTracking() {
        // lookAtCooldown counts down before the early return, so it also runs out while angry or
        // greeting.
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
        }

        if (isAngry() || isHello() || isDying()) return;

        AABB searchArea = this.m_20191_().m_82400_(20.0);
        List<Player> nearbyPlayers = this.m_9236_().m_45976_(Player.class, searchArea);

        // A stored targetPlayer is dropped when it fails m_6084_ or the player checks, or when its
        // m_20280_ value exceeds 400; dropping starts the 40-call wait. New candidates come from a
        // box grown by 20 and must pass m_142582_.
        if (targetPlayer != null && (!targetPlayer.m_6084_() || !isValidPlayerTarget(targetPlayer) || this.m_20280_(targetPlayer) > 400.0)) {
            targetPlayer = null;
            lookAtCooldown = 40;
        }

        if (targetPlayer == null && lookAtCooldown <= 0 && !nearbyPlayers.isEmpty()) {
            Player closestPlayer = null;
            double closestDistance = Double.MAX_VALUE;

            for (Player player : nearbyPlayers) {
                if (isValidPlayerTarget(player) && this.m_142582_(player)) {
                    double distance = this.m_20280_(player);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestPlayer = player;
                    }
                }
            }

            if (closestPlayer != null) {
                targetPlayer = closestPlayer;
            }
        }

        if (targetPlayer != null && this.m_142582_(targetPlayer) && !isAngry()) {
            // Eye contact is rolled once per 21 calls: when angerCheckTimer is 0 it reloads to 20,
            // and isMakingEyeContact together with an m_188501_ draw below 0.3 starts a greeting,
            // which turns into anger after 80 ticks.
            if (angerCheckTimer <= 0) {
                angerCheckTimer = 20;

                if (isMakingEyeContact(targetPlayer) && this.f_19796_.m_188501_() < 0.3F) {
                    startHelloAnimation(targetPlayer);
                }
            } else {
                angerCheckTimer--;
            }
        }

        if (targetPlayer != null && this.m_142582_(targetPlayer)) {
            this.m_21563_().m_24960_(targetPlayer, 30.0F, 30.0F);
        }
    }

    public boolean isHello() {
        return this.f_19804_.m_135370_(DATA_IS_HELLO);
    }

    /**
     * Anger is held only in DATA_IS_ANGRY, with no field copy, so setAngry is the only place it is
     * written.
     */
    public boolean isAngry() {
        return this.f_19804_.m_135370_(DATA_IS_ANGRY);
    }

    public void setAngry(boolean angry) {
        this.f_19804_.m_135381_(DATA_IS_ANGRY, angry);
    }

    public boolean isPursuing() {
        return this.f_19804_.m_135370_(DATA_IS_PURSUING);
    }

    /**
     * Both directions must pass the same 0.5 dot test used by isPlayerLookingAtMe: this entity's
     * m_20252_ toward the player, and the player's toward this entity.
     */
    private boolean isMakingEyeContact(Player player) {
        if (player == null || !player.m_6084_() || !isValidPlayerTarget(player)) return false;
        
        Vec3 entityViewVec = this.m_20252_(1.0F);
        Vec3 toPlayerVec = new Vec3(
            player.m_20185_() - this.m_20185_(),
            player.m_20188_() - this.m_20188_(),
            player.m_20189_() - this.m_20189_()
        ).m_82541_();
        
        double entityDot = entityViewVec.m_82526_(toPlayerVec);
        
        Vec3 playerViewVec = player.m_20252_(1.0F);
        Vec3 toEntityVec = new Vec3(
            this.m_20185_() - player.m_20185_(),
            this.m_20188_() - player.m_20188_(),
            this.m_20189_() - player.m_20189_()
        ).m_82541_();
        
        double playerDot = playerViewVec.m_82526_(toEntityVec);
        
        return entityDot > 0.5 && playerDot > 0.5;
    }

    /**
     * 矩形攻击判定
     */
    private boolean isInRectAttackRange(LivingEntity target) {
        // Rotates the horizontal offset by the yaw so rotatedZ measures distance ahead and
        // rotatedX distance sideways. Example: yaw 0 with dx 0, dz 4, dy 0 gives rotatedX 0 and
        // rotatedZ 4, so the target is inside; dx 2 gives |rotatedX| 2 > 1.5, so it is outside. dy
        // is the plain m_20186_ difference and is not rotated.
        if (target == null) return false;

        // 获取自身朝向
        float yaw = this.m_146908_();
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20186_() - this.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();

        // 旋转坐标到自身坐标系
        double radYaw = Math.toRadians(yaw);
        double rotatedX = dx * Math.cos(radYaw) + dz * Math.sin(radYaw);
        double rotatedZ = -dx * Math.sin(radYaw) + dz * Math.cos(radYaw);

        // 检查是否在矩形范围内
        return Math.abs(rotatedX) <= RECT_ATTACK_WIDTH / 2.0 && // 左右共3格
               rotatedZ >= 0 && rotatedZ <= RECT_ATTACK_DEPTH && // 前方5格
               dy >= RECT_ATTACK_HEIGHT_MIN && dy <= RECT_ATTACK_HEIGHT_MAX; // 上下范围
    }

    /**
     * 造成矩形范围伤害
     */
    private void deliverRectAttack() {
        // The AABB query is only a coarse filter, m_20191_ grown by 5, 2 and 3 and shifted along
        // m_20156_ by 5; isInRectAttackRange then applies the exact shape.
        if (attackDelivered || this.m_9236_().f_46443_) {
            return;
        }

        int lightLevel = this.m_9236_().m_46803_(this.m_20183_());
        float baseDamage = (float) this.m_21133_(Attributes.f_22281_);

        // 获取攻击范围内的所有实体
        AABB attackArea = this.m_20191_().m_82377_(RECT_ATTACK_DEPTH, 2.0, RECT_ATTACK_WIDTH)
                .m_82369_(this.m_20156_().m_82490_(RECT_ATTACK_DEPTH));

        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, attackArea);

        int hitCount = 0;
        for (LivingEntity target : targets) {
            if (target == this || !target.m_6084_()) continue;
            
            // 检查是否在矩形范围内
            if (!isInRectAttackRange(target)) continue;

            float finalDamage = calculateRectDamage(target, baseDamage, lightLevel);

            // Each target that accepts the hit gets the effect with duration 100, then m_147240_
            // with strength 0.5 and the x and z of the vector pointing from it to this entity. At
            // light 0, a hit on a non-player also gives this entity 5 through m_5634_.
            if (finalDamage > 0) {
                boolean hurt = target.m_6469_(
                    this.m_269291_().m_269333_(this),
                    finalDamage
                );

                if (hurt) {
                    hitCount++;
                    
                    // 黑暗效果
                    target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0)); // 持续5秒
                    
                    // 击退效果
                    Vec3 knockbackDir = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                    target.m_147240_(0.5, knockbackDir.f_82479_, knockbackDir.f_82481_);

                    // 0级光照下命中非玩家目标时恢复血量
                    if (!(target instanceof Player) && lightLevel == 0) {
                        this.m_5634_(5.0F);
                    }
                }
            }
        }

        // 播放攻击音效
        if (hitCount > 0) {
            // Volume rises 0.2 per hit from 0.8 and stops at 2.0: one hit gives 1.0, three give
            // 1.4, six or more give 2.0. Three or more hits add the attack sound.
            float volume = Math.min(2.0f, 0.8f + hitCount * 0.2f);
            this.m_5496_(SoundInit.WAYFARER_HURT.get(), volume, 0.6f + this.f_19796_.m_188501_() * 0.4f);
            
            // 如果攻击到3个或以上目标，额外播放攻击声音
            if (hitCount >= 3) {
                this.m_5496_(SoundInit.WAYFARER_ATTACK.get(), 1.5f, 0.5f + this.f_19796_.m_188501_() * 0.2f);
            }
        }

        // Set even when nothing was hit, so each swing tries to deal damage once.
        attackDelivered = true;
    }

    /**
     * 矩形攻击伤害计算
     */
    private float calculateRectDamage(LivingEntity target, float baseDamage, int lightLevel) {
        // For players, light below 7 doubles the base, and at light 0 the result is at least twice
        // the player's m_21233_. For others, light below 7 adds a share of current health, 50%
        // under light 4 and 20% at 4-6, plus the full m_21233_ at light 0. With base 13: a
        // non-player at 20 of 20 in light 0 takes 13 + 10 + 20 = 43, a player at light 5 takes 26,
        // and as the current target these become 47.3 and 28.6.
        float finalDamage = baseDamage;

        if (target instanceof Player) {
            if (lightLevel < 7) {
                finalDamage = baseDamage * 2.0f;
            }

            if (lightLevel == 0) {
                finalDamage = Math.max(finalDamage, target.m_21233_() * 2.0f);
            }
        } else {
            if (lightLevel < 7) {
                float currentHealth = target.m_21223_();

                if (lightLevel < 4) {
                    float extraDamage = currentHealth * 0.5F;
                    finalDamage += extraDamage;
                } else {
                    float extraDamage = currentHealth * 0.2F;
                    finalDamage += extraDamage;
                }

                if (lightLevel == 0) {
                    finalDamage += target.m_21233_();
                }
            }
        }

        LivingEntity mainTarget = this.m_5448_();
        // equals is called on the non-null target, so a null mainTarget never matches.
        if (target.equals(mainTarget)) {
            finalDamage *= 1.1f;
        }

        return finalDamage;
    }

    /**
     * 开始攻击
     */
    private void startAttack() {
        // At light 0, starting a swing on a non-player calls m_21153_ with m_21233_ first. The
        // m_188503_(3) draw picks one of three variants, passed both to triggerAnim and to
        // DATA_ATTACK_TYPE so attackPredicate follows the same choice.
        if (this.m_5448_() == null || attackCooldown > 0 || !isValidTarget(this.m_5448_()) || isDying()) return;

        LivingEntity target = this.m_5448_();
        
        if (!(target instanceof Player)) {
            int lightLevel = this.m_9236_().m_46803_(this.m_20183_());
            if (lightLevel == 0) {
                this.m_21153_(this.m_21233_());
                this.m_5496_(SoundInit.WAYFARER_HURT.get(), 1.0F, 0.4F + this.f_19796_.m_188501_() * 0.2F);
            }
        }

        // Always true, since the guard above returns on a null target; the yaw uses the same
        // formula as the per-tick re-aim in m_8119_.
        if (target != null) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            float targetYaw = (float) (Math.atan2(dz, dx) * 57.29577951308232) - 90.0F;
            this.m_146922_(targetYaw);
            this.f_20883_ = targetYaw;
        }

        currentAttackAnim = this.f_19796_.m_188503_(3);
        swinging = true;
        attackTimer = 0;
        attackDelivered = false;

        this.f_19804_.m_135381_(DATA_IS_ATTACKING, true);
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, currentAttackAnim);

        switch (currentAttackAnim) {
            case 0:
                triggerAnim("attack_controller", "attack");
                break;
            case 1:
                triggerAnim("attack_controller", "attack2");
                break;
            case 2:
                triggerAnim("attack_controller", "attack3");
                break;
        }

        playAttackSound();
        this.m_5496_(SoundInit.WAYFARER_HURT.get(), 0.7F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
    }

    private void playAttackSound() {
        SoundEvent attackSound = SoundInit.WAYFARER_ATTACK.get();
        if (attackSound != null) {
            float randomPitch = 0.8F + this.f_19796_.m_188501_() * 0.4F;
            this.m_5496_(attackSound, 2.0F, randomPitch);
        }
    }

    // 声音和移动相关方法
    private void handleMovementSounds() {
        // Counts as moving when m_165925_ of m_20184_ exceeds 1.0E-6 and f_19862_ or m_20096_
        // holds. The first moving tick always plays, and the timed roll runs on that same tick;
        // after that, every sixth moving tick rolls against 0.3. Stopping resets the timer, so the
        // next start rolls at once.
        boolean isMoving = this.m_20184_().m_165925_() > 1.0E-6 && (this.f_19862_ || this.m_20096_());
        
        if (isMoving && !wasMoving) {
            playHurtSound();
        }
        
        if (isMoving) {
            if (moveHurtSoundTimer <= 0) {
                if (this.f_19796_.m_188501_() < 0.3f) {
                    playHurtSound();
                }
                moveHurtSoundTimer = 5;
            } else {
                moveHurtSoundTimer--;
            }
        } else {
            moveHurtSoundTimer = 0;
        }
        
        wasMoving = isMoving;
    }
    
    private void playHurtSound() {
        SoundEvent hurtSound = SoundInit.WAYFARER_HURT.get();
        if (hurtSound != null) {
            float randomPitch = 0.8F + this.f_19796_.m_188501_() * 0.4F;
            this.m_5496_(hurtSound, this.m_6121_(), randomPitch);
        }
    }

    /**
     * The empty body means a call to it on this entity has no effect; deliverRectAttack calls it
     * on its targets.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
        // 免疫击退
    }

    /**
     * Sends a ClientboundSoundPacket through f_8906_ to each ServerPlayer in a box grown by 50,
     * placed at this entity, in SoundSource.AMBIENT with volume and pitch 1 and a seed from
     * m_188505_.
     */
    private void playMoodSoundToNearbyPlayers() {
        AABB area = this.m_20191_().m_82400_(50.0D);
        for (ServerPlayer player : this.m_9236_().m_45976_(ServerPlayer.class, area)) {
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    BuiltInRegistries.f_256894_.m_263177_(SoundInit.WAYFARER_MOOD.get()),
                    SoundSource.AMBIENT,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1.0F, 1.0F, this.f_19796_.m_188505_()
            ));
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundInit.WAYFARER_AMBIENT.get();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundInit.WAYFARER_HURT.get();
    }

    /**
     * Uses m_6121_ as volume and 0.8 plus 0.4 times the m_188501_ draw as pitch, the same spread
     * as playHurtSound.
     */
    public void m_6677_(DamageSource damageSource) {
        SoundEvent hurtSound = this.m_7975_(damageSource);
        if (hurtSound != null) {
            float randomPitch = 0.8F + this.f_19796_.m_188501_() * 0.4F;
            this.m_5496_(hurtSound, this.m_6121_(), randomPitch);
        }
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundInit.WAYFARER_HURT.get();
    }

    /**
     * Server-only; plays WAYFARER_MOOD through m_5496_ rather than the per-player packet used by
     * playMoodSoundToNearbyPlayers.
     */
    public void playMoodSound() {
        if (!this.m_9236_().f_46443_) {
            this.m_5496_(SoundInit.WAYFARER_MOOD.get(), 1.0F, 1.0F);
        }
    }

    /**
     * Reads the synched value, so any side sees what handleFading last wrote.
     */
    public float getBaseLayerAlpha() {
        return this.f_19804_.m_135370_(DATA_BASE_LAYER_ALPHA);
    }

    public boolean isFading() {
        return this.f_19804_.m_135370_(DATA_IS_FADING);
    }

    // 动画控制器
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 基础动画控制器
        controllers.add(new AnimationController<>(this, "base_controller", 5, this::basePredicate)
                .triggerableAnim("hello", HELLO_ANIM));

        // 攻击动画控制器
        controllers.add(new AnimationController<>(this, "attack_controller", 5, this::attackPredicate)
                .triggerableAnim("attack", ATTACK_ANIM)
                .triggerableAnim("attack2", ATTACK2_ANIM)
                .triggerableAnim("attack3", ATTACK3_ANIM));
        
        // 死亡动画控制器
        controllers.add(new AnimationController<>(this, "death_controller", 0, this::deathPredicate)
                .triggerableAnim("die", DIE_ANIM));
    }

    /**
     * Checked in order: dying stops this controller, a greeting plays HELLO_ANIM, a fade holds
     * IDLE_ANIM, movement plays MOVE_ANIM, and anything else plays IDLE_ANIM.
     */
    protected <E extends GeoAnimatable> PlayState basePredicate(AnimationState<E> event) {
        // 死亡时停止基础动画控制器
        if (isDying()) {
            return PlayState.STOP;
        }

        if (this.isHello()) {
            return event.setAndContinue(HELLO_ANIM);
        }

        if (this.isFading()) {
            return event.setAndContinue(IDLE_ANIM);
        }

        if (event.isMoving()) {
            return event.setAndContinue(MOVE_ANIM);
        }

        return event.setAndContinue(IDLE_ANIM);
    }

    /**
     * Driven by the synched DATA_IS_ATTACKING and DATA_ATTACK_TYPE, which startAttack sets and
     * m_8119_ clears at the end of a swing. A type outside 0-2 leaves the current animation
     * unchanged but still returns CONTINUE.
     */
    protected <E extends GeoAnimatable> PlayState attackPredicate(AnimationState<E> event) {
        // 死亡时停止攻击动画控制器
        if (isDying()) {
            return PlayState.STOP;
        }
        
        boolean isAttacking = this.f_19804_.m_135370_(DATA_IS_ATTACKING);
        int attackType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);

        if (isAttacking) {
            switch (attackType) {
                case 0:
                    event.getController().setAnimation(ATTACK_ANIM);
                    break;
                case 1:
                    event.getController().setAnimation(ATTACK2_ANIM);
                    break;
                case 2:
                    event.getController().setAnimation(ATTACK3_ANIM);
                    break;
            }
            return PlayState.CONTINUE;
        }

        return PlayState.STOP;
    }

    /**
     * 死亡动画控制器
     */
    protected <E extends GeoAnimatable> PlayState deathPredicate(AnimationState<E> event) {
        // Sets DIE_ANIM for as long as DATA_IS_DYING reads true, on top of the one-off triggerAnim
        // call in startDeathAnimation.
        if (isDying()) {
            // 播放死亡动画
            event.getController().setAnimation(DIE_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableInstanceCache;
    }

    /**
     * Built by the field initializer, which runs during construction after super returns and
     * before the constructor body.
     */
    private final AnimatableInstanceCache animatableInstanceCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * 处理愤怒逻辑 - 确保怪物始终追踪最近的有效目标
     */
    private void handleAngerLogic() {
        // Only acts when angry without a live valid target. Players in a box grown by 20 are tried
        // first, and any valid one wins over all non-players; each pass picks the smallest
        // m_20280_. The chosen target still goes through the m_6710_ override's checks.
        if (!isAngry() || (this.m_5448_() != null && this.m_5448_().m_6084_() && isValidTarget(this.m_5448_()))) {
            return;
        }
        
        AABB searchArea = this.m_20191_().m_82400_(20.0);
        List<Player> nearbyPlayers = this.m_9236_().m_45976_(Player.class, searchArea);
        Player closestPlayer = null;
        double closestPlayerDistance = Double.MAX_VALUE;
        
        for (Player player : nearbyPlayers) {
            if (isValidPlayerTarget(player)) {
                double distance = this.m_20280_(player);
                if (distance < closestPlayerDistance) {
                    closestPlayerDistance = distance;
                    closestPlayer = player;
                }
            }
        }
        
        if (closestPlayer != null) {
            this.m_6710_(closestPlayer);
            return;
        }
        
        List<LivingEntity> nearbyEntities = this.m_9236_().m_45976_(LivingEntity.class, searchArea);
        LivingEntity closestEntity = null;
        double closestEntityDistance = Double.MAX_VALUE;
        
        for (LivingEntity entity : nearbyEntities) {
            if (isValidNonPlayerTarget(entity)) {
                double distance = this.m_20280_(entity);
                if (distance < closestEntityDistance) {
                    closestEntityDistance = distance;
                    closestEntity = entity;
                }
            }
        }
        
        if (closestEntity != null) {
            this.m_6710_(closestEntity);
        }
    }

    /**
     * 近战攻击AI - 只在攻击开始时锁定目标方向
     */
    static class WayfarerMeleeAttackGoal extends MeleeAttackGoal {
        /**
         * Being nested lets this read the outer instance's private swinging and attackCooldown;
         * wayfarer is the same object as f_25540_, kept with its WayfarerEntity type.
         */
        private final WayfarerEntity wayfarer;

        public WayfarerMeleeAttackGoal(WayfarerEntity mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.wayfarer = mob;
        }

        /**
         * Both m_8036_ and m_8045_ require dying false, anger, no greeting and a live valid
         * m_5448_ before deferring to MeleeAttackGoal.
         */
        @Override
        public boolean m_8036_() {
            // 死亡时不执行攻击AI
            if (wayfarer.isDying()) return false;
            
            if (!wayfarer.isAngry() || wayfarer.isHello()) return false;

            LivingEntity target = this.f_25540_.m_5448_();
            return target != null && 
                   target.m_6084_() && 
                   wayfarer.isValidTarget(target) &&
                   super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            // 死亡时停止攻击AI
            if (wayfarer.isDying()) return false;
            
            if (!wayfarer.isAngry() || wayfarer.isHello()) return false;

            LivingEntity target = this.f_25540_.m_5448_();
            return target != null && 
                   target.m_6084_() && 
                   wayfarer.isValidTarget(target) &&
                   super.m_8045_();
        }

        /**
         * A swing starts only when distance is at most 25, m_25565_ is at most 0, no swing is
         * running and attackCooldown has run out. m_25563_ runs after startAttack even if
         * startAttack returned early on its own guards.
         */
        @Override
        protected void m_6739_(LivingEntity target, double distance) {
            if (target == null || !wayfarer.isValidTarget(target)) return;

            // distance 为距离平方，25.0 即 5 格
            if (distance <= 25.0 && 
                this.m_25565_() <= 0 && 
                !wayfarer.swinging && 
                wayfarer.attackCooldown <= 0) {
                
                // 在攻击开始时瞬间锁定目标方向（通过startAttack()方法中的逻辑实现）
                wayfarer.startAttack();
                this.m_25563_();
            }
        }

        /**
         * Returns 25.0 for every target, the same figure m_6739_ compares distance against.
         */
        @Override
        protected double m_6639_(LivingEntity target) {
            return 25.0;
        }
    }

    /**
     * These last four overrides return constants regardless of state.
     */
    @Override
    public boolean m_142391_() {
        return true;
    }

    @Override
    public boolean m_21532_() {
        return true;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
