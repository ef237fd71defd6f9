/*
 * Defines a hostile GeckoLib-animated monster whose melee hit is a timed swing.
 * CustomMeleeAttackGoal calls startAttack when the target is in reach. The entity's own update
 * then advances a synced timer, applies damage when the timer reads 10, and ends the swing at 15
 * with a 20-update cooldown. The attacking flag and timer live in synched entity data, so the
 * animation controller reads the same flag the server sets. On the first server update, and again
 * on death, it spawns a lightning bolt whose getDamage returns 0. setSpecialBehavior binds it to
 * one target: its target goals are replaced, and it discards itself once that target is gone, with
 * the binding kept across save and load as a UUID.
 */
package com.norlatix.lwwwwmod.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonRevengeEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * IDLE and WALK loop, while ATTACK plays once and holds its last frame, so the pose stays
     * until the update clears the attacking flag at timer 15.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle_3");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("move_3");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlayAndHold("attack_3");

    /**
     * Synced so the client-side animation controller sees the swing the server starts and ends.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING =
            SynchedEntityData.m_135353_(NeonRevengeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts updates within the current swing; it is set to 0 by startAttack and again when the
     * swing ends.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER =
            SynchedEntityData.m_135353_(NeonRevengeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Kept only in this field (not synced or written to the tag); it drops by one per server
     * update and blocks startAttack while positive.
     */
    private int attackCooldown = 0;
    /**
     * Written to the tag, so a reloaded entity does not repeat the spawn effects.
     */
    private boolean hasSpawned = false; // 记录是否已经执行过生成效果

    /**
     * Live reference, not saved itself; after loading it is rebuilt from specificTargetUUID in the
     * update.
     */
    private LivingEntity specificTarget;
    /**
     * When true, a null or dead specificTarget makes the entity discard itself on the server.
     */
    private boolean isSpecialSummon = false;
    // 读档后的目标UUID，在服务端tick中重新解析为specificTarget
    private UUID specificTargetUUID;

    public NeonRevengeEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.m_274367_(1.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced defaults: not attacking, timer 0.
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("HasSpawned", this.hasSpawned);
        // Prefers the live target's UUID and falls back to the one loaded but not yet resolved, so
        // saving before rebinding keeps the link; nothing is written for ordinary spawns.
        UUID targetUUID = this.specificTarget != null ? this.specificTarget.m_20148_() : this.specificTargetUUID;
        if (this.isSpecialSummon && targetUUID != null) {
            tag.m_128362_("SpecificTargetUUID", targetUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.hasSpawned = tag.m_128471_("HasSpawned");
        // The key's presence alone marks a special summon; specificTarget stays null until the
        // update finds the entity.
        if (tag.m_128403_("SpecificTargetUUID")) {
            this.specificTargetUUID = tag.m_128342_("SpecificTargetUUID");
            this.isSpecialSummon = true;
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.55D)
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22277_, 16.0D) // 添加追踪范围
                .m_22268_(Attributes.f_22284_, 20.0D);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win: floating beats the melee chase, which beats strolling and looking
        // around.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new CustomMeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));

        // Retaliation outranks hunting the nearest player; setSpecialBehavior removes both.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The attack flag is tested first, so a swing overrides the walk clip even while moving; 3
        // is the transition length.
        controllers.add(new AnimationController<>(this, "controller", 3, state -> {
            if (this.isAttacking()) {
                return state.setAndContinue(ATTACK_ANIMATION);
            }
            if (state.isMoving()) {
                return state.setAndContinue(WALK_ANIMATION);
            }
            return state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // 读档后重新绑定目标（恢复特殊目标Goal）；找不到时由下面的检查移除
        if (specificTarget == null && specificTargetUUID != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(specificTargetUUID) instanceof LivingEntity target) {
            setSpecialBehavior(target);
        }

        // 如果是特殊召唤物，检查目标是否存在
        if (!m_9236_().m_5776_() && isSpecialSummon) {
            if (specificTarget == null || !specificTarget.m_6084_()) {
                // 目标死亡，移除召唤物
                this.m_142687_(RemovalReason.DISCARDED);
                // Returning stops a discarded entity from running spawn effects or advancing its
                // swing.
                return;
            }
        }

        if (!this.m_9236_().m_5776_()) {
            // 只在第一次执行生成效果
            if (!hasSpawned) {
                // The flag is set after the effects, and because it is saved, each entity plays
                // them once.
                performSpawnEffects();
                hasSpawned = true;
            }

            if (attackCooldown > 0) {
                attackCooldown--;
            }

            // 处理攻击动画（基于服务端timer，防止重复攻击）
            if (this.isAttacking()) {
                // The value read is the old one: startAttack sets 0, so the hit lands on the 11th
                // update after start (read 10) and the swing ends on the 16th (read 15), for 16
                // updates in all.
                int currentTimer = this.getAttackTimer();
                this.setAttackTimer(currentTimer + 1);

                // 实际伤害判定
                if (currentTimer == 10) {
                    // Reach is rechecked at this moment, so a target that stepped away during the
                    // wind-up is not hit.
                    performAttack();
                }

                // 攻击动画结束（动画时长0.75秒）
                if (currentTimer >= 15) {
                    this.setAttacking(false);
                    this.setAttackTimer(0);
                    // Counted down from the next update; a new swing can start only once it
                    // reaches 0.
                    attackCooldown = 20;
                }
            }
        }
    }

    private void performSpawnEffects() {
        // A box around the entity's block position grown by 16 on every side; each player inside
        // gets a 200-tick, amplifier 0 effect.
        AABB area = new AABB(this.m_20183_()).m_82400_(16.0);
        for (Player player : this.m_9236_().m_45976_(Player.class, area)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0));
        }

        // Anonymous subclass whose getDamage returns 0.
        LightningBolt lightning = new LightningBolt(EntityType.f_20465_, this.m_9236_()) {
            @Override
            public float getDamage() {
                return 0.0F;
            }
        };
        lightning.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        lightning.m_20874_(true);
        this.m_9236_().m_7967_(lightning);
    }

    /**
     * Calls during a swing or while cooling down are ignored, so the goal may call this repeatedly
     * without restarting the timer.
     */
    public void startAttack() {
        if (!isAttacking() && attackCooldown <= 0) {
            this.setAttacking(true);
            this.setAttackTimer(0);
        }
    }

    private void performAttack() {
        // Requires a current target within a distance of 3.0; this is looser than the squared
        // reach the goal uses to start the swing.
        if (this.m_5448_() != null && this.m_20270_(this.m_5448_()) <= 3.0) {
            LivingEntity target = this.m_5448_();
            // Deals 20 damage from this mob's damage source, then adds two 100-tick effects at
            // amplifier 0.
            target.m_6469_(this.m_269291_().m_269333_(this), 20.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 100, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
        }
    }

    @Override
    public void m_6667_(DamageSource damageSource) {
        // Only the non-client side spawns the bolt, so it is added once.
        if (!this.m_9236_().m_5776_()) {
            LightningBolt lightning = new LightningBolt(EntityType.f_20465_, this.m_9236_()) {
                @Override
                public float getDamage() {
                    return 0.0F;
                }
            };
            lightning.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            lightning.m_20874_(true);
            this.m_9236_().m_7967_(lightning);
        }

        super.m_6667_(damageSource);
        // Removal happens after the superclass death handling has run with the same damage source.
        this.m_142687_(RemovalReason.KILLED);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    private void setAttacking(boolean attacking) {
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    private int getAttackTimer() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TIMER);
    }

    private void setAttackTimer(int timer) {
        this.f_19804_.m_135381_(DATA_ATTACK_TIMER, timer);
    }

    /**
     * Chases the target by pathfinding but never deals damage itself: in reach it calls
     * startAttack, and the entity's update decides when the hit lands.
     */
    static class CustomMeleeAttackGoal extends Goal {
        protected final NeonRevengeEntity mob;
        private final double speedModifier;
        private final boolean followingTargetEvenIfNotSeen;
        private Path pathfindResult;
        private int ticksUntilNextPathRecalculation;
        /**
         * A goal-side gate separate from the entity's attackCooldown; both must allow before a new
         * swing begins.
         */
        private int ticksUntilNextAttack;

        public CustomMeleeAttackGoal(NeonRevengeEntity mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
            // Holding MOVE and LOOK blocks other goals needing those flags while the chase runs.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity livingEntity = this.mob.m_5448_();
            if (livingEntity == null) {
                return false;
            } else if (!livingEntity.m_6084_()) {
                return false;
            } else {
                // The path found here is reused by m_8056_ instead of being computed again.
                this.pathfindResult = this.mob.m_21573_().m_6570_(livingEntity, 0);
                return this.pathfindResult != null;
            }
        }

        @Override
        public boolean m_8045_() {
            LivingEntity livingEntity = this.mob.m_5448_();
            if (livingEntity == null) {
                return false;
            } else if (!livingEntity.m_6084_()) {
                return false;
            } else if (!this.followingTargetEvenIfNotSeen) {
                return !this.mob.m_21573_().m_26571_();
            } else {
                return this.mob.m_21444_(livingEntity.m_20183_());
            }
        }

        @Override
        public void m_8056_() {
            this.mob.m_21573_().m_26536_(this.pathfindResult, this.speedModifier);
            this.mob.m_21561_(true);
            this.ticksUntilNextPathRecalculation = 0;
            this.ticksUntilNextAttack = 0;
        }

        @Override
        public void m_8041_() {
            LivingEntity livingEntity = this.mob.m_5448_();
            // A target that fails the EntitySelector predicate is cleared so the goal does not
            // restart on it.
            if (!EntitySelector.f_20406_.test(livingEntity)) {
                this.mob.m_6710_(null);
            }
            // Undoes the true set when the goal started, then stops navigation.
            this.mob.m_21561_(false);
            this.mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity livingEntity = this.mob.m_5448_();
            if (livingEntity == null) {
                return;
            }
            // Turns the head toward the target with 30.0 as both rotation limits.
            this.mob.m_21563_().m_24960_(livingEntity, 30.0F, 30.0F);
            double squaredDistance = this.mob.m_20275_(livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_());
            this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);
            // With followingTargetEvenIfNotSeen true the sight test is skipped; a repath needs the
            // countdown at 0 and either no path or finished navigation.
            if ((this.followingTargetEvenIfNotSeen || this.mob.m_21574_().m_148306_(livingEntity)) &&
                    this.ticksUntilNextPathRecalculation <= 0 &&
                    (this.pathfindResult == null
                            || this.mob.m_21573_().m_26571_()
                    )) {
                this.pathfindResult = this.mob.m_21573_().m_6570_(livingEntity, 0);
                // The next recalculation waits 4 plus a random 0–6, so 4 to 10 updates.
                this.ticksUntilNextPathRecalculation = 4 + this.mob.m_217043_().m_188503_(7);
                if (this.pathfindResult != null) {
                    this.mob.m_21573_().m_26536_(this.pathfindResult, this.speedModifier);
                }
            }

            // Decremented before the check, so a reset to 20 gives 20 updates before the next
            // attempt.
            this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
            this.checkAndPerformAttack(livingEntity, squaredDistance);
        }

        protected void checkAndPerformAttack(LivingEntity target, double squaredDistance) {
            double attackRange = this.getAttackReachSqr(target);
            // Example: if m_20205_ is 0.6 for both, reach is (1.2)² + 0.6 = 2.04 squared, about
            // 1.43 blocks.
            if (squaredDistance <= attackRange && this.ticksUntilNextAttack <= 0) {
                if (!this.mob.isAttacking()) {
                    this.mob.startAttack();
                }
                // Reset even when startAttack refused because of the cooldown, so retries are
                // spaced 20 updates apart.
                this.ticksUntilNextAttack = 20;
            }
        }

        protected double getAttackReachSqr(LivingEntity target) {
            return (double)(this.mob.m_20205_() * 2.0F * this.mob.m_20205_() * 2.0F + target.m_20205_());
        }
    }

    /**
     * Clearing every target goal first means repeated calls replace the special goals instead of
     * stacking them. The new selector accepts only the exact entity passed in, and the priority-0
     * goal discards this mob once that target is null or dead, backing up the same check in the
     * update.
     */
    public void setSpecialBehavior(LivingEntity specificTarget) {
        this.specificTarget = specificTarget;
        this.isSpecialSummon = true;

        // 清除所有目标选择目标
        this.f_21346_.m_262460_(goal -> true);

        // 只攻击指定目标
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (entity) -> entity == specificTarget));

        // 添加死亡检测Goal
        this.f_21346_.m_25352_(0, new Goal() {
            @Override
            public boolean m_8036_() {
                // Becomes usable only for a special summon whose target is missing or dead;
                // starting it discards the mob.
                return isSpecialSummon && (specificTarget == null || !specificTarget.m_6084_());
            }

            @Override
            public void m_8056_() {
                NeonRevengeEntity.this.m_142687_(RemovalReason.DISCARDED);
            }
        });
    }
}
