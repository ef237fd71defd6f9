/*
 * Defines a tamable flying GeckoLib entity that drifts through a 100-update swell phase, then
 * copies targets from its master and applies a stacking effect to living entities it touches. Its
 * state lives in seven synched data keys, which the animation predicates read: DATA_SWELLING
 * decides whether the swell or the move controller plays, and the two string keys pick one of
 * three loop variants each. getSummoner finds the master from the cached field, the synched
 * summoner id or m_269323_, and m_8119_ calls m_146870_ and stops early once none is alive.
 * m_6667_ spawns two new swelling spores when at most ten same-master spores are nearby.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.goal.FlyingWanderGoal;
import com.norlatix.lwwwwmod.entity.goal.FollowOwnerFlyingGoal;
import com.norlatix.lwwwwmod.entity.goal.SporeAttackGoal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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

public class SporeEntity extends TamableAnimal implements GeoEntity {

    /**
     * Each key gets its default in m_8097_ and is read with m_135370_ and written with m_135381_
     * throughout the class.
     */
    private static final EntityDataAccessor<Boolean> DATA_SWELLING = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The two string keys hold names from "move1".."move3" and "dive1".."dive3"; movePredicate
     * plays the "1" variant for any other string, so a value passed to setMoveAnim or setIdleAnim
     * outside that set shows as move1 or dive1.
     */
    private static final EntityDataAccessor<String> DATA_MOVE_ANIM = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_IDLE_ANIM = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_INITIALIZED = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the summoner's m_19879_ value, or -1 for none, so getSummoner can look the summoner up
     * again while the cached field is null.
     */
    private static final EntityDataAccessor<Integer> DATA_SUMMONER_ID = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Drives m_6000_, m_20177_ and m_20145_; it is set to true in the constructor, the defaults,
     * the one-time init, the client branch of m_8119_ and m_141965_, and only setClientVisible can
     * make it false.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIENT_VISIBLE = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HIT = SynchedEntityData.m_135353_(SporeEntity.class, EntityDataSerializers.f_135035_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private LivingEntity summoner;
    /**
     * Counts calls of m_8119_ made while swelling; randomDirection is chosen when it reaches 1 and
     * the swell ends when it reaches 100.
     */
    private int swellTime = 0;
    private Vec3 randomDirection;
    /**
     * Nothing in this class changes this flag, so isFlying and m_142039_ return true for every
     * spore.
     */
    private boolean shouldFly = true;
    private BlockPos targetPosition;
    private int hitAnimationTime = 0;
    /**
     * Counts swell updates; every 20 it resets and nudges targetYRot by a random amount in [-30,
     * 30) and targetXRot by one in [-20, 20), clamped to [-90, 90].
     */
    private int rotationChangeTimer = 0;
    private float targetYRot = 0;
    private float targetXRot = 0;
    /**
     * Set to 10 after each contact scan in m_8119_ and decremented once per call, so a scan runs
     * on every tenth call after the previous one.
     */
    private int witherCooldown = 0;
    /**
     * Remembers the last duration applied to each target, keyed by UUID; entries stay for the
     * spore's life, so repeated contacts keep building toward the cap of 200.
     */
    private final Map<UUID, Integer> targetWitherDurations = new HashMap<>();
    /**
     * Records the player master's target each time it is newly copied onto this spore.
     */
    private LivingEntity lastOwnerAttackTarget = null;

    /**
     * Resolution order: fill the cache from DATA_SUMMONER_ID, return a QueenPhase2Entity if it is
     * cached or if the id maps to one, otherwise return m_269323_ if non-null, and fall back to
     * the cached summoner, which may be null. The id lookups need a ServerLevel, so off the server
     * this returns only the cached field or m_269323_.
     */
    public LivingEntity getSummoner() {
        // The lookup runs only while the cache is empty and the id is not -1; a miss or a
        // non-living entity leaves the cache null, and the lookup is tried again on the next call.
        if (summoner == null && m_9236_() instanceof ServerLevel serverLevel) {
            int summonerId = this.f_19804_.m_135370_(DATA_SUMMONER_ID);
            if (summonerId != -1) {
                Entity entity = serverLevel.m_6815_(summonerId);
                if (entity instanceof LivingEntity) {
                    summoner = (LivingEntity) entity;
                }
            }
        }
        
        // 优先返回女王实体
        if (summoner instanceof QueenPhase2Entity) {
            return summoner;
        }
        
        // 如果 summoner 是其他实体，但 summonerId 对应的是女王，优先返回女王
        if (summoner == null || !(summoner instanceof QueenPhase2Entity)) {
            int summonerId = this.f_19804_.m_135370_(DATA_SUMMONER_ID);
            if (summonerId != -1 && m_9236_() instanceof ServerLevel serverLevel) {
                Entity entity = serverLevel.m_6815_(summonerId);
                if (entity instanceof QueenPhase2Entity) {
                    summoner = (QueenPhase2Entity) entity;
                    return summoner;
                }
            }
        }
        
        // 如果没有找到女王，尝试获取 TamableAnimal 的 owner
        if (this.m_269323_() != null) {
            return this.m_269323_();
        }
        return summoner;
    }

    // 获取有效的主人：
    // 1. 如果召唤者是女王，无论当前主人是什么，都使用女王作为主人
    // 2. 否则使用当前的主人
    private LivingEntity getEffectiveMaster() {
        LivingEntity summoner = getSummoner();
        if (summoner instanceof QueenPhase2Entity) {
            // 如果召唤者是女王，无论当前主人是什么，都使用女王作为主人
            return summoner;
        } else {
            // 如果召唤者不是女王，使用当前的主人
            return this.m_269323_();
        }
    }

    /**
     * Each construction rolls its own animation variants (nextInt(3) + 1 gives 1 to 3) and starts
     * the spore swelling with no summoner id; m_8119_ rolls the variants again when the swell
     * ends.
     */
    public SporeEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        Random rand = new Random();
        int moveAnimChoice = rand.nextInt(3);
        int idleAnimChoice = rand.nextInt(3);
        this.f_19804_.m_135381_(DATA_MOVE_ANIM, "move" + (moveAnimChoice + 1));
        this.f_19804_.m_135381_(DATA_IDLE_ANIM, "dive" + (idleAnimChoice + 1));
        this.f_19804_.m_135381_(DATA_SWELLING, true);
        this.f_19804_.m_135381_(DATA_INITIALIZED, false);
        this.f_19804_.m_135381_(DATA_SUMMONER_ID, -1);
        this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
        this.f_19804_.m_135381_(DATA_HIT, false);
        this.f_19811_ = true;
        this.m_20242_(true);
        
        // 初始化方向
        targetYRot = rand.nextFloat() * 360;
        // nextFloat is in [0, 1), so the pitch falls in [-90, 90); for example 0.25 gives -45.
        targetXRot = rand.nextFloat() * 180 - 90;
        this.m_146922_(targetYRot);
        this.m_146926_(targetXRot);
    }

    /**
     * These fixed defaults, move1 and dive1, are overwritten by the constructor's random picks.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SWELLING, true);
        this.f_19804_.m_135372_(DATA_MOVE_ANIM, "move1");
        this.f_19804_.m_135372_(DATA_IDLE_ANIM, "dive1");
        this.f_19804_.m_135372_(DATA_INITIALIZED, false);
        this.f_19804_.m_135372_(DATA_SUMMONER_ID, -1);
        this.f_19804_.m_135372_(DATA_CLIENT_VISIBLE, true);
        this.f_19804_.m_135372_(DATA_HIT, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22280_, 0.4D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    public void setSummoner(LivingEntity summoner) {
        this.summoner = summoner;
        this.f_19804_.m_135381_(DATA_SUMMONER_ID, summoner.m_19879_());
        if (summoner instanceof Player) {
            this.m_21828_((Player) summoner);
        }
    }

    /**
     * The GoalSelector runs lower numbers first, so SporeAttackGoal at 1 takes precedence over
     * following at 2 and wandering at 5.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(1, new SporeAttackGoal(this));
        this.f_21345_.m_25352_(2, new FollowOwnerFlyingGoal(this, 1.0, 10.0F, 2.0F));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(5, new FlyingWanderGoal(this));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The three controllers run side by side with a 5-tick transition; swell and move never
        // play together because both predicates test DATA_SWELLING, and hit plays "shrink" only
        // when triggered by name.
        controllers.add(new AnimationController<>(this, "swell_controller", 5, this::swellPredicate));
        controllers.add(new AnimationController<>(this, "move_controller", 5, this::movePredicate));
        controllers.add(new AnimationController<>(this, "hit_controller", 5, this::hitPredicate)
                .triggerableAnim("hit", RawAnimation.begin().thenPlay("shrink")));
    }

    /**
     * thenPlay runs "swell" once instead of looping; the controller stops as soon as DATA_SWELLING
     * turns false.
     */
    private <E extends GeoEntity> PlayState swellPredicate(AnimationState<E> event) {
        if (this.f_19804_.m_135370_(DATA_SWELLING)) {
            event.getController().setAnimation(RawAnimation.begin().thenPlay("swell"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private <E extends GeoEntity> PlayState movePredicate(AnimationState<E> event) {
        // 如果正在膨胀，停止在此控制器中播放动画
        if (this.f_19804_.m_135370_(DATA_SWELLING)) {
            return PlayState.STOP;
        }

        // A moving spore loops its move variant and a still one loops its dive variant; both names
        // come from synched data, so every client plays the variant the server picked.
        if (event.isMoving()) {
            String anim = this.f_19804_.m_135370_(DATA_MOVE_ANIM);
            switch (anim) {
                case "move1" -> event.getController().setAnimation(RawAnimation.begin().thenLoop("move1"));
                case "move2" -> event.getController().setAnimation(RawAnimation.begin().thenLoop("move2"));
                case "move3" -> event.getController().setAnimation(RawAnimation.begin().thenLoop("move3"));
                default -> event.getController().setAnimation(RawAnimation.begin().thenLoop("move1"));
            }
        } else {
            String anim = this.f_19804_.m_135370_(DATA_IDLE_ANIM);
            switch (anim) {
                case "dive1" -> event.getController().setAnimation(RawAnimation.begin().thenLoop("dive1"));
                case "dive2" -> event.getController().setAnimation(RawAnimation.begin().thenLoop("dive2"));
                case "dive3" -> event.getController().setAnimation(RawAnimation.begin().thenLoop("dive3"));
                default -> event.getController().setAnimation(RawAnimation.begin().thenLoop("dive1"));
            }
        }

        return PlayState.CONTINUE;
    }

    /**
     * Always STOP, because "shrink" plays only through triggerAnim("hit_controller", "hit") in
     * m_6469_.
     */
    private <E extends GeoEntity> PlayState hitPredicate(AnimationState<E> event) {
        // 动画通过 triggerableAnim 触发
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Returns false for f_19615_, the effect the contact scan in m_8119_ applies, so spores that
     * brush against each other are not affected by it; every other effect goes to super.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        if (effect.m_19544_() == MobEffects.f_19615_) {
            return false;
        }
        return super.m_7301_(effect);
    }

    /**
     * Each early false return skips super, so damage from the two listed types and from the owner
     * or summoner never reaches the base logic or the hit animation.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // SporeEntity 不会受到此类伤害
        if (source.m_276093_(DamageTypes.f_268671_)) {
            return false;
        }

        // SporeEntity 不会受到此类伤害
        if (source.m_276093_(DamageTypes.f_268493_)) {
            return false;
        }

        // 如果攻击者是主人或召唤者，不造成伤害
        Entity sourceEntity = source.m_7639_();
        // Both the owner and getSummoner are checked because they can differ, for example a queen
        // summoner next to a null or player owner.
        if (sourceEntity instanceof LivingEntity attacker) {
            LivingEntity summoner = getSummoner();
            if (attacker == this.m_269323_() || attacker == summoner) {
                return false;
            }
        }

        // The hit animation fires only after the swell and only in the branch m_8119_ labels as
        // server-side; the damage itself is still passed to super either way.
        if (!this.f_19804_.m_135370_(DATA_SWELLING) && !m_9236_().f_46443_) {
            // 触发 hit 动画
            this.triggerAnim("hit_controller", "hit");
            // 重置动画计时器
            hitAnimationTime = 0;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Order per call: counters, one-time init, server targeting (which can end the call early),
     * then either swell motion or post-swell height keeping and contact effects, then the client
     * visibility reset.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // 更新 hit 动画计时器
        if (hitAnimationTime > 0) {
            hitAnimationTime++;
            // 达到 10 tick 时重置计时器
            if (hitAnimationTime >= 10) {
                hitAnimationTime = 0;
            }
        }

        // 更新凋零效果冷却
        if (witherCooldown > 0) {
            witherCooldown--;
        }

        // 确保孢子在生成后正确初始化
        if (!this.f_19804_.m_135370_(DATA_INITIALIZED)) {
            this.f_19804_.m_135381_(DATA_INITIALIZED, true);
            if (m_9236_().f_46443_) {
                this.m_6034_(m_20185_(), m_20186_(), m_20189_());
                this.f_19854_ = m_20185_();
                this.f_19855_ = m_20186_();
                this.f_19856_ = m_20189_();
                this.m_6034_(m_20185_() + 0.0001, m_20186_(), m_20189_());
                this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
            }
        }

        // 服务端逻辑
        if (!m_9236_().f_46443_) {
            // 检查目标是否死亡
            if (this.m_5448_() != null && !this.m_5448_().m_6084_()) {
                this.m_6710_(null);
            }

            // 检查召唤者是否死亡
            if (getSummoner() == null || !getSummoner().m_6084_()) {
                this.m_146870_();
                return;
            }

            // 检查并设置目标
            if (!this.f_19804_.m_135370_(DATA_SWELLING)) {
                LivingEntity master = getEffectiveMaster();
                if (master != null) {
                    if (master instanceof Player) {
                        LivingEntity masterCurrentTarget = ((Player) master).m_21214_();
                        if (masterCurrentTarget != null && masterCurrentTarget.m_6084_()) {
                            double distanceSqr = masterCurrentTarget.m_20280_(master);
                            // 1024 is 32 squared, so a distanceSqr of 900 passes and 1089 does
                            // not; a player's target beyond that is ignored and the spore keeps
                            // its current one.
                            if (!(distanceSqr > 1024.0)) {
                                LivingEntity currentTarget = this.m_5448_();
                                // The copy happens only when the target changes, and each time it
                                // does, every SporeAttackGoal entry gets m_8041_; an unchanged
                                // target leaves the goal running.
                                if (currentTarget == null || !currentTarget.equals(masterCurrentTarget)) {
                                    this.m_6710_(masterCurrentTarget);
                                    lastOwnerAttackTarget = masterCurrentTarget;
                                    if (this.f_21345_.m_25386_().anyMatch(goal -> goal.m_26015_() instanceof SporeAttackGoal)) {
                                        this.f_21345_.m_25386_()
                                                .filter(goal -> goal.m_26015_() instanceof SporeAttackGoal)
                                                .forEach(goal -> goal.m_8041_());
                                    }
                                }
                            }
                        }
                    } else {
                        // 如果没有目标，尝试获取主人的目标
                        if (this.m_5448_() == null) {
                            LivingEntity potentialTarget = null;
                            
                            // 首先尝试从 Mob 的 target 获取
                            if (master instanceof Mob) {
                                LivingEntity masterTarget = ((Mob) master).m_5448_();
                                if (masterTarget != null && masterTarget.m_6084_()) {
                                    potentialTarget = masterTarget;
                                }
                            }
                            
                            // 如果 Mob 的 target 为空，再从 LivingEntity 的 lastHurtMob 获取
                            if (potentialTarget == null) {
                                LivingEntity lastHurt = master.m_21214_();
                                if (lastHurt != null && lastHurt.m_6084_()) {
                                    potentialTarget = lastHurt;
                                }
                            }
                            
                            if (potentialTarget != null) {
                                this.m_6710_(potentialTarget);
                            }
                        }
                    }
                }
            }
        }

        // 膨胀逻辑
        if (this.f_19804_.m_135370_(DATA_SWELLING)) {
            swellTime++;
            // The drift vector is chosen once per swell; its vertical part is height * 0.06 with
            // height in [0.5, 1.0), so the spore always rises by between 0.03 and 0.06, and the
            // two trigonometric terms share the 0.06 scale.
            if (swellTime == 1) {
                Random rand = new Random();
                float angle = rand.nextFloat() * 2.0F * (float) Math.PI;
                float height = rand.nextFloat() * 0.5F + 0.5F;
                randomDirection = new Vec3(
                        Mth.m_14031_(angle) * 0.06F,
                        height * 0.06F,
                        Mth.m_14089_(angle) * 0.06F
                );
                targetYRot = rand.nextFloat() * 360;
                targetXRot = rand.nextFloat() * 180 - 90;
            }
            // The same vector is reapplied on every swell update, so the drift stays constant for
            // all 100 calls.
            this.m_20256_(randomDirection);

            rotationChangeTimer++;
            if (rotationChangeTimer >= 20) {
                rotationChangeTimer = 0;
                Random rand = new Random();
                targetYRot += rand.nextFloat() * 60 - 30;
                targetXRot += rand.nextFloat() * 40 - 20;
                targetXRot = Mth.m_14036_(targetXRot, -90, 90);
            }

            this.m_146922_(Mth.m_14179_(0.1F, this.m_146908_(), targetYRot));
            this.m_146926_(Mth.m_14179_(0.1F, this.m_146909_(), targetXRot));

            // When the swell ends, DATA_SWELLING turns false, which switches animation from
            // swellPredicate to movePredicate and lets the targeting block run on later calls; the
            // variants are rolled again independently of the constructor's picks.
            if (swellTime >= 100) {
                this.f_19804_.m_135381_(DATA_SWELLING, false);

                Random rand = new Random();
                int moveAnimChoice = rand.nextInt(3);
                int idleAnimChoice = rand.nextInt(3);
                this.f_19804_.m_135381_(DATA_MOVE_ANIM, "move" + (moveAnimChoice + 1));
                this.f_19804_.m_135381_(DATA_IDLE_ANIM, "dive" + (idleAnimChoice + 1));

                this.m_20256_(this.m_20184_().m_82490_(0.5));
                this.m_20242_(true);
            }
        } else {
            if (!this.f_19804_.m_135370_(DATA_SWELLING)) {
                maintainFlyingHeight();
            }

            // 凋零效果逻辑
            if (!m_9236_().f_46443_ && witherCooldown <= 0) {
                AABB collisionBox = this.m_20191_().m_82400_(0.2);
                List<Entity> entities = m_9236_().m_45933_(this, collisionBox);
                for (Entity entity : entities) {
                    if (entity instanceof LivingEntity livingEntity && entity != this) {
                        LivingEntity summoner = getSummoner();
                        // 如果碰撞体是孢子的主人或召唤者，不造成效果
                        if (livingEntity == this.m_269323_() || livingEntity == summoner) {
                            continue;
                        }

                        // 检查是否满足无敌条件
                        boolean shouldApplyWither = true;

                        // 与孢子同一主人的驯服生物不受影响
                        if (livingEntity instanceof TamableAnimal tamable && tamable.m_269323_() != null && tamable.m_269323_() == this.m_269323_()) {
                            shouldApplyWither = false;
                        }

                        // 召唤者为玩家时，玩家不受影响
                        if (summoner != null) {
                            if (summoner instanceof Player) {
                                if (livingEntity instanceof Player) {
                                    shouldApplyWither = false;
                                }
                            } else {
                                // 召唤者非玩家时，同一召唤者的其他孢子不受影响
                                if (livingEntity instanceof SporeEntity otherSpore &&
                                    otherSpore.getSummoner() == summoner) {
                                    shouldApplyWither = false;
                                }
                            }
                        }

                        if (shouldApplyWither) {
                            UUID targetUUID = livingEntity.m_20148_();
                            int currentDuration = targetWitherDurations.getOrDefault(targetUUID, 0);
                            // Each scan adds 20 to the remembered duration, capped at 200:
                            // contacts give 20, 40, 60 and so on, and reach the cap on the tenth
                            // scan, about 100 calls at one scan per 10.
                            int newDuration = Math.min(currentDuration + 20, 200);
                            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, newDuration, 0, false, true));
                            targetWitherDurations.put(targetUUID, newDuration);
                        }
                    }
                }
                witherCooldown = 10; // 设置0.5秒(10 ticks)冷却
            }
        }

        // 客户端逻辑
        if (m_9236_().f_46443_) {
            if (!this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE)) {
                this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
            }
        }
    }

    /**
     * The height band is measured from m_269323_ only, so a queen master that is not also the
     * owner gets no band correction, only the push from below.
     */
    private void maintainFlyingHeight() {
        if (this.f_19804_.m_135370_(DATA_SWELLING)) return;

        // 只在服务端处理移动
        if (!m_9236_().f_46443_) {
            // 保持在主人上方一定高度范围内
            LivingEntity owner = this.m_269323_();
            if (owner != null) {
                double targetMinY = owner.m_20186_() + 1.5;
                double targetMaxY = owner.m_20186_() + 3.5;
                double currentY = this.m_20186_();

                if (currentY < targetMinY) {
                    // Climbing adds 0.02 but sinking subtracts only 0.01; inside the band between
                    // 1.5 and 3.5 above the owner nothing is added.
                    this.m_20256_(this.m_20184_().m_82520_(0, 0.02, 0));
                } else if (currentY > targetMaxY) {
                    this.m_20256_(this.m_20184_().m_82520_(0, -0.01, 0));
                }
            }

            // 检查下方是否为实心方块
            BlockPos posBelow = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 1, this.m_20189_());
            // This push adds to the band correction, so below the band over such a block the spore
            // gains 0.06 in one call.
            if (m_9236_().m_8055_(posBelow).m_280296_()) {
                this.m_20256_(this.m_20184_().m_82520_(0, 0.04, 0));
            }
        }
    }

    /**
     * These accessors read and write the synched keys with no checks; setInitialized(false), for
     * example, makes m_8119_ run its one-time init again.
     */
    public boolean isSwelling() {
        return this.f_19804_.m_135370_(DATA_SWELLING);
    }

    public String getMoveAnim() {
        return this.f_19804_.m_135370_(DATA_MOVE_ANIM);
    }

    public void setMoveAnim(String anim) {
        this.f_19804_.m_135381_(DATA_MOVE_ANIM, anim);
    }

    public String getIdleAnim() {
        return this.f_19804_.m_135370_(DATA_IDLE_ANIM);
    }

    public void setIdleAnim(String anim) {
        this.f_19804_.m_135381_(DATA_IDLE_ANIM, anim);
    }

    public boolean isInitialized() {
        return this.f_19804_.m_135370_(DATA_INITIALIZED);
    }

    public void setInitialized(boolean initialized) {
        this.f_19804_.m_135381_(DATA_INITIALIZED, initialized);
    }

    /**
     * Returns -1 when no summoner has been set.
     */
    public int getSummonerId() {
        return this.f_19804_.m_135370_(DATA_SUMMONER_ID);
    }

    public boolean isClientVisible() {
        return this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    public void setClientVisible(boolean visible) {
        this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, visible);
    }

    public boolean isHit() {
        return this.f_19804_.m_135370_(DATA_HIT);
    }

    public void setHit(boolean hit) {
        this.f_19804_.m_135381_(DATA_HIT, hit);
    }

    @Override
    protected boolean m_142039_() {
        return isFlying();
    }

    public boolean isFlying() {
        return shouldFly;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The base is ten times the box's m_82309_, or 1 when that is NaN; for example 0.5 gives
        // 5, then 5 * 64 = 320 times m_20150_, and the distance is compared with that value
        // squared (102400 when m_20150_ is 1).
        double d0 = this.m_20191_().m_82309_() * 10.0D;
        if (Double.isNaN(d0)) {
            d0 = 1.0D;
        }
        d0 = d0 * 64.0D * m_20150_();
        return distance < d0 * d0;
    }

    @Override
    public boolean m_6000_(double x, double y, double z) {
        // The coordinates are ignored; only the visibility flag decides the result.
        return this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    @Override
    public boolean m_20177_(net.minecraft.world.entity.player.Player player) {
        // Both this and m_20145_ return the inverse of the visibility flag, so a visible spore
        // gives false from both.
        return !this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    @Override
    public boolean m_20145_() {
        return !this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public void m_141965_(ClientboundAddEntityPacket packet) {
        // Sets the visibility flag again after super handles the packet.
        super.m_141965_(packet);
        this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // Spores split only after the swell and only in the server branch; the new spores start
        // swelling, so a spore removed during its own swell never splits.
        if (!this.m_9236_().f_46443_ && !this.f_19804_.m_135370_(DATA_SWELLING)) {
            int sporeCount = countNearbySpores();
            // countNearbySpores excludes this spore, so with 10 others nearby two more spawn, and
            // with 11 none do.
            if (sporeCount <= 10) {
                for (int i = 0; i < 2; i++) {
                    SporeEntity newSpore = new SporeEntity((EntityType<? extends TamableAnimal>) this.m_6095_(), this.m_9236_());
                    newSpore.setSummoner(getSummoner());
                    newSpore.m_6027_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                    this.m_9236_().m_7967_(newSpore);
                }
            }
        }
        // Runs in every case, including on the client and during the swell, after any new spores
        // have been added.
        this.m_146870_();
    }

    private int countNearbySpores() {
        AABB area = new AABB(
                this.m_20185_() - 16, this.m_20186_() - 16, this.m_20189_() - 16,
                this.m_20185_() + 16, this.m_20186_() + 16, this.m_20189_() + 16
        );
        // The cube is 32 wide around this spore, and matching uses getSummoner equality, which can
        // be the owner fallback and not a stored summoner.
        List<SporeEntity> nearbySpores = this.m_9236_().m_6443_(SporeEntity.class, area,
                spore -> spore != this && spore.getSummoner() != null && spore.getSummoner().equals(this.getSummoner()));
        return nearbySpores.size();
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }
    
    public boolean m_35506_() {
        return false;
    }
}
