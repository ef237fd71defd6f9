/*
 * A tamable GeckoLib mob that fights with a timed ranged volley and a long area skill, and follows
 * and sits for its owner. Each tick, m_8119_ first runs updateSkillLogic; while no skill is active
 * it advances the attack started by RangedAttackGoal: a snowball at tick 10, a fireball at tick
 * 20, and a reset at tick 28. A skill starts either from the owner right-clicking with one of two
 * items or at random against a current target. It then holds the mob still for 146 ticks, pulsing
 * damage and cleaning up configured blocks in growing shells. Server-side state is copied into six
 * synced data entries that the client reads for rotation smoothing and for choosing animations in
 * registerControllers.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.config.InfectCleanupConfig;
import com.norlatix.lwwwwmod.util.ModDamageSources;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 夜光火冰兽实体 - 驯服后会跟随玩家
 * 主人手持火棒/冰棒右键可触发技能
 */
public class NeonFireIceEntity extends TamableAnimal implements GeoEntity {
    
    // 同步坐下状态
    private static final EntityDataAccessor<Boolean> DATA_SITTING =
            SynchedEntityData.m_135353_(NeonFireIceEntity.class, EntityDataSerializers.f_135035_);
    /**
     * One GeckoLib animation cache per instance, handed back unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts ticks since startAttack; m_8119_ fires the snowball at 10 and the fireball at 20, and
     * clears the attack at 28.
     */
    private int attackTick = 0;
    private boolean isAttacking = false;
    /**
     * Aim source for both projectiles and for server-side rotation; if it is null while attacking,
     * m_8119_ fills it from the current target.
     */
    private LivingEntity attackTarget = null;
    
    // 技能系统相关
    private int skillCooldown = 0;
    /**
     * Set by stopSkill, decremented once per tick at the top of updateSkillLogic, and written to
     * and read from NBT, so a reload keeps the remaining wait.
     */
    private static final int SKILL_COOLDOWN_TICKS = 600; // 30秒冷却
    private int skillTick = 0;
    private boolean isUsingSkill = false;
    /**
     * Timeline in skillTick: damage pulses run from 20 to 120 inclusive every 10 ticks, which is
     * 11 pulses; stopSkill runs when skillTick reaches 146.
     */
    private static final int SKILL_DURATION_TICKS = 146; // 技能持续时间
    private static final int SKILL_FIRE_START_TICK = 20; // 开始放火时间
    private static final int SKILL_FIRE_END_TICK = 120; // 结束放火时间
    /**
     * Used twice: to inflate the bounding box that collects candidates, then as a true sphere test
     * against the squared distance, 20 squared being 400.
     */
    private static final double SKILL_FIRE_RADIUS = 20.0; // 放火/放冰范围半径（20格）
    private static final double SKILL_FIRE_DAMAGE = 2.0; // 持续伤害
    /**
     * Rolled once per eligible tick, not once per fight, so a valid target in range usually
     * triggers the skill within a few ticks; the expected wait at 0.3 per tick is about 3.3 ticks.
     */
    private static final float SKILL_TRIGGER_CHANCE = 0.3f; // 自动触发概率（30%）
    private boolean isIceSkill = false; // 当前技能是否为冰属性
    private static final float ICE_SKILL_CHANCE = 0.5f; // 冰属性技能概率（50%）
    /**
     * Set true by cleanSporeBlocks once the shell reaches the configured radius; after that,
     * updateSkillLogic stops calling it for the rest of this cast.
     */
    private boolean hasCleanedSpores = false; // 是否已经清理过孢子
    /**
     * Outer edge of the shell already processed; each cleanup call handles only blocks between the
     * old value and the new one, so no block is checked twice within one cast.
     */
    private int currentCleanupRadius = 0; // 当前清理进度半径（渐进式清理）
    private int cleanupTicks = 0; // 清理持续时间（ticks）
    /**
     * Zero means "not yet computed for this cast"; cleanSporeBlocks derives it on its first call,
     * and stopSkill zeroes it so the next cast recomputes from the current config.
     */
    private int cleanupSpeed = 0; // 清理速度（每次增加的半径）
    
    // 技能触发源信息（用于技能结束后回到战斗状态）
    private LivingEntity skillTriggerTarget = null; // 触发技能的目标（自动触发时使用，玩家触发时为null）
    
    // 动画同步数据
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING = 
            SynchedEntityData.m_135353_(NeonFireIceEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Yaw and pitch are written on the server by updateTargetRotation; the client reads them in
     * m_8119_ and turns toward them at most 15 degrees per tick.
     */
    private static final EntityDataAccessor<Float> DATA_TARGET_Y_ROT = 
            SynchedEntityData.m_135353_(NeonFireIceEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TARGET_X_ROT = 
            SynchedEntityData.m_135353_(NeonFireIceEntity.class, EntityDataSerializers.f_135029_);
    /**
     * isUsingSkill() reads this entry rather than the field, so the goal and the animation
     * controller see the value the server last pushed.
     */
    private static final EntityDataAccessor<Boolean> DATA_USING_SKILL = 
            SynchedEntityData.m_135353_(NeonFireIceEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ICE_SKILL = 
            SynchedEntityData.m_135353_(NeonFireIceEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * The raw cast hands the wildcard type to the TamableAnimal constructor unchanged.
     */
    public NeonFireIceEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super((EntityType)type, level);
    }
    
    /**
     * Gives a default to every accessor declared above; each one needs a value registered here
     * before the get and set calls elsewhere in the class can use it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_TARGET_Y_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_TARGET_X_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_USING_SKILL, false);
        this.f_19804_.m_135372_(DATA_ICE_SKILL, false);
        this.f_19804_.m_135372_(DATA_SITTING, false);  // 同步坐下状态
    }
    
    /**
     * Chains five attribute values onto Mob's base builder; whatever registers this entity type is
     * expected to call this.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 30.0).m_22268_(Attributes.f_22279_, (double)0.25f).m_22268_(Attributes.f_22281_, (double)0.0f).m_22268_(Attributes.f_22284_, (double)5.0f).m_22268_(Attributes.f_22277_, (double)32.0f);
    }
    
    /**
     * Lower numbers take priority. Sitting at 1 comes before the ranged attack at 2, and the
     * attack comes before following the owner and wandering. The target selectors put the owner's
     * attackers and the owner's targets ahead of retaliation.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, (Goal)new FloatGoal((Mob)this));
        this.f_21345_.m_25352_(1, (Goal)new SitWhenOrderedToGoal((TamableAnimal)this));
        this.f_21345_.m_25352_(2, (Goal)new RangedAttackGoal(this));
        this.f_21345_.m_25352_(3, (Goal)new FollowOwnerGoal((TamableAnimal)this, 1.0, 10.0f, 2.0f, false));
        this.f_21345_.m_25352_(4, (Goal)new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(5, (Goal)new LookAtPlayerGoal((Mob)this, Player.class, 6.0f));
        this.f_21345_.m_25352_(6, (Goal)new RandomLookAroundGoal((Mob)this));
        this.f_21346_.m_25352_(1, (Goal)new OwnerHurtByTargetGoal((TamableAnimal)this));
        this.f_21346_.m_25352_(2, (Goal)new OwnerHurtTargetGoal((TamableAnimal)this));
        this.f_21346_.m_25352_(3, (Goal)new HurtByTargetGoal(this, new Class[0]));
    }
    
    /**
     * 玩家手动触发技能（手持火棒/冰棒右键）
     */
    public boolean triggerSkillByPlayer(Player player, ItemStack itemStack) {
        // Checks run in this order: cooldown, skill already running, owner, then held item. Only a
        // call that passes all four consumes an item.
        if (this.skillCooldown > 0) {
            return false; // 技能在冷却中
        }
        
        if (this.isUsingSkill) {
            return false; // 技能正在使用中
        }
        
        if (!this.m_21824_() || !this.m_21830_(player)) {
            return false; // 只有驯服者可以控制
        }
        
        // 根据手持物品判断技能类型
        boolean isIce = false;
        // Only these two items are accepted; the chosen flag is stored in isIceSkill before
        // startSkill, which keeps it because isPlayerTriggered is true.
        if (itemStack.m_41720_() == Items.f_42363_) { // 冰棒
            isIce = true;
        } else if (itemStack.m_41720_() == Items.f_42258_) { // 火棒
            isIce = false;
        } else {
            return false; // 手持物品不匹配
        }
        
        // 消耗物品（创造模式除外）
        if (!player.m_150110_().f_35937_) {
            // One item is taken before the skill starts, unless the player's abilities flag
            // checked above is set.
            itemStack.m_41774_(1);
        }
        
        // 设置技能类型
        this.isIceSkill = isIce;
        
        // 启动技能（不设置触发目标，避免技能结束后自动攻击）
        this.startSkill(null, true);
        
        // 发送消息
        if (!player.m_9236_().f_46443_) {
            // The translation key follows the item that was used; the message is sent only where
            // the level is not client side.
            String translationKey = isIce ? 
                "entity.lwwwwmod.neon_fire_ice.ice_skill_triggered" : 
                "entity.lwwwwmod.neon_fire_ice.fire_skill_triggered";
            player.m_5661_(Component.m_237115_(translationKey), true);
        }
        
        return true;
    }
    
    /**
     * 更新技能逻辑
     */
    private void updateSkillLogic() {
        // 更新技能冷却
        if (this.skillCooldown > 0) {
            // During a cast this is normally already 0, so the countdown effectively begins when
            // stopSkill sets 600.
            this.skillCooldown--;
        }
        
        // 如果正在使用技能
        if (this.isUsingSkill) {
            // Incremented before any check, so the first tick after startSkill sees skillTick 1
            // and the first pulse happens 20 ticks after the start.
            this.skillTick++;
            
            // 施法期间禁止移动
            this.m_21573_().m_26573_();
            
            // 在放火/放冰阶段，每10tick对范围内生物造成伤害和效果，并清理孢子方块
            if (this.skillTick >= SKILL_FIRE_START_TICK && this.skillTick <= SKILL_FIRE_END_TICK) {
                // With the window 20..120 and modulo 10, pulses land on 20, 30, ..., 120;
                // performSkillDamage and cleanSporeBlocks both return immediately on the client.
                if (this.skillTick % 10 == 0) {
                    this.performSkillDamage();
                    // 在放火阶段逐渐清理孢子方块（渐进式清理效果）
                    if (!this.hasCleanedSpores) {
                        // Only called until hasCleanedSpores flips; with 11 pulses and at most 10
                        // growth steps, the last pulse is enough to reach the configured radius.
                        this.cleanSporeBlocks();
                    }
                }
                
                // 生成技能粒子效果（客户端）
                if (this.m_9236_().f_46443_ && this.skillTick % 5 == 0) {
                    // Client-only visual: every 5 ticks, three particles in a 1.5-block-wide box
                    // starting one block above eye height, with the type picked by isIceSkill.
                    Vec3 centerPos = this.m_20182_().m_82520_(0, this.m_20192_() + 1.0, 0);
                    if (this.isIceSkill) {
                        // 冰属性粒子效果
                        for (int i = 0; i < 3; i++) {
                            double offsetX = (this.m_217043_().m_188500_() - 0.5) * 1.5;
                            double offsetY = this.m_217043_().m_188500_() * 1.0;
                            double offsetZ = (this.m_217043_().m_188500_() - 0.5) * 1.5;
                            this.m_9236_().m_7106_(ParticleTypes.f_123745_,
                                    centerPos.f_82479_ + offsetX,
                                    centerPos.f_82480_ + offsetY,
                                    centerPos.f_82481_ + offsetZ,
                                    0.0, 0.05, 0.0);
                        }
                    } else {
                        // 火属性粒子效果
                        for (int i = 0; i < 3; i++) {
                            double offsetX = (this.m_217043_().m_188500_() - 0.5) * 1.5;
                            double offsetY = this.m_217043_().m_188500_() * 1.0;
                            double offsetZ = (this.m_217043_().m_188500_() - 0.5) * 1.5;
                            this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                                    centerPos.f_82479_ + offsetX,
                                    centerPos.f_82480_ + offsetY,
                                    centerPos.f_82481_ + offsetZ,
                                    0.0, 0.05, 0.0);
                        }
                    }
                }
            }
            
            // 技能结束
            if (this.skillTick >= SKILL_DURATION_TICKS) {
                // Ends the cast on tick 146, which also starts the 600-tick cooldown.
                this.stopSkill();
            }
        } else {
            // 检查是否应该自动触发技能
            if (this.skillCooldown <= 0 && !this.m_21827_() && !this.isAttacking) {
                // Auto-trigger needs no cooldown, not sitting, no attack volley in progress, and a
                // live target within 20 blocks, compared as a squared distance against 400.
                LivingEntity target = this.m_5448_();
                if (target != null && target.m_6084_()) {
                    double distance = this.m_20280_(target);
                    double attackRange = 20.0; // 技能触发范围：20格
                    if (distance <= attackRange * attackRange && this.m_217043_().m_188501_() < SKILL_TRIGGER_CHANCE) {
                        // 30%概率自动触发技能（随机决定火或冰属性）
                        this.startSkill(target, false);
                    }
                }
            }
        }
    }
    
    /**
     * 自定义攻击Goal：攻击距离时发射雪球/火球，太近时后退，太远时靠近
     */
    private class RangedAttackGoal extends Goal {
        /**
         * Holds the owning entity directly because the goal reads its synced skill flag and calls
         * startAttack on it.
         */
        private final NeonFireIceEntity mob;
        private int attackCooldown = 0;
        private final int maxCooldown = 60; // 攻击CD：3秒（60 tick）
        private final double attackDistance = 12.0; // 攻击距离：12格
        private final double minDistance = 8.0; // 最小攻击距离：8格
        private final double retreatDistance = 6.0; // 后退距离：6格
        private LivingEntity lastTarget = null; // 上一次的目标，用于在目标暂时丢失时恢复
        
        public RangedAttackGoal(NeonFireIceEntity mob) {
            this.mob = mob;
            // Claiming MOVE and LOOK stops other goals that use those flags from steering while
            // this goal runs.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        
        /**
         * Can start only when the mob is not sitting, has a live target, and has no skill running;
         * m_8045_ reuses this check, so any of these changing ends the goal.
         */
        @Override
        public boolean m_8036_() {
            // 如果被坐下，不执行攻击
            if (this.mob.m_21827_()) {
                return false;
            }
            
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }
            
            // 如果正在使用技能，不攻击
            return !this.mob.isUsingSkill();
        }
        
        @Override
        public boolean m_8045_() {
            // 继续条件与开始条件相同
            return this.m_8036_();
        }
        
        @Override
        public void m_8056_() {
            // A fresh start clears the cooldown, so the first tick with a target in the band fires
            // at once; lastTarget is captured only here.
            this.attackCooldown = 0;
            this.lastTarget = this.mob.m_5448_();
        }
        
        @Override
        public void m_8041_() {
            // Clears the remembered target and halts pathing so the mob does not keep walking
            // after the goal ends.
            this.lastTarget = null;
            this.mob.m_21573_().m_26573_();
        }
        
        /**
         * Per-tick order: freeze during a skill, then count down the cooldown, then pick a target,
         * then choose between attacking, retreating and approaching by squared distance.
         */
        @Override
        public void m_8037_() {
            // 如果正在使用技能，不攻击
            if (this.mob.isUsingSkill()) {
                this.mob.m_21573_().m_26573_();
                return;
            }
            
            // 更新攻击冷却（无论目标是否存在都会递减）
            if (this.attackCooldown > 0) {
                // Returns early, so no retreat or approach happens while the 60-tick cooldown runs
                // down.
                this.attackCooldown--;
                return;
            }
            
            // 尝试获取目标，如果目标暂时丢失，使用上一次的目标
            LivingEntity target = this.mob.m_5448_();
            // Falls back to the target captured in m_8056_ if it is still alive and writes it back
            // as the mob's target; otherwise navigation stops.
            if (target == null) {
                // 目标丢失时，尝试恢复上一次的目标（短暂丢失时继续工作）
                if (this.lastTarget != null && this.lastTarget.m_6084_()) {
                    target = this.lastTarget;
                    // 重新设置目标，确保行为一致
                    this.mob.m_6710_(target);
                } else {
                    // 真正没有目标时才停止
                    this.mob.m_21573_().m_26573_();
                    return;
                }
            }
            
            // Everything compares squared distances: 144 for 12 blocks and 36 for 6 blocks.
            double distance = this.mob.m_20280_(target);
            double attackRange = attackDistance * attackDistance; // 12格的平方
            double minRange = minDistance * minDistance; // 8格的平方
            double retreatRange = retreatDistance * retreatDistance; // 6格的平方
            
            // 在 retreatDistance 到 attackDistance 之间攻击
            boolean inAttackRange = distance <= attackRange && distance >= retreatRange;
            
            if (inAttackRange) {
                // 攻击距离内，停止移动并攻击
                this.mob.m_21573_().m_26573_();
                this.mob.m_21563_().m_24960_(target, 30.0f, 30.0f);
                this.mob.startAttack(target);
                // Sixty ticks is longer than the 28-tick volley in m_8119_, so at most one
                // snowball-and-fireball pair starts every 60 ticks.
                this.attackCooldown = this.maxCooldown;
            } else if (distance < retreatRange) {
                // 太近了，主动后退
                Vec3 awayFromTarget = this.mob.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                // The retreat point lies 5 blocks from the mob along the unit vector pointing away
                // from the target.
                Vec3 retreatPos = this.mob.m_20182_().m_82549_(awayFromTarget.m_82490_(5.0));
                
                // 让实体移动到远离目标的位置
                BlockPos targetPos = BlockPos.m_274446_(retreatPos);
                // 简单检查：不是空气时向上寻找空位置
                int attempts = 0;
                // Climbs at most 10 blocks until it finds an air block; if none is found, the last
                // position checked is used anyway.
                while (attempts < 10 && !this.mob.m_9236_().m_8055_(targetPos).m_60795_()) {
                    targetPos = targetPos.m_7494_(); // 向上移动寻找空位置
                    attempts++;
                }
                
                // Pathing goes to the block's integer corner at speed 1.0.
                this.mob.m_21573_().m_26519_(
                    targetPos.m_123341_(),
                    targetPos.m_123342_(),
                    targetPos.m_123343_(),
                    1.0
                );
            } else if (distance > attackRange) {
                // 超出最大攻击距离，移动到目标附近
                Vec3 toTarget = target.m_20182_().m_82546_(this.mob.m_20182_()).m_82541_();
                // The approach point lies 10 blocks from the target on the mob's side, which is
                // inside the 6 to 12 block attack band once it is reached.
                Vec3 approachPos = target.m_20182_().m_82546_(toTarget.m_82490_(10.0));
                
                this.mob.m_21573_().m_26519_(
                    approachPos.f_82479_,
                    approachPos.f_82480_,
                    approachPos.f_82481_,
                    1.0
                );
            } else {
                // 其他情况，停止移动并注视目标
                this.mob.m_21573_().m_26573_();
                this.mob.m_21563_().m_24960_(target, 30.0f, 30.0f);
            }
        }
    }
    
    /**
     * 启动技能
     */
    public void startSkill(LivingEntity triggerTarget, boolean isPlayerTriggered) {
        // Resets all per-cast progress, so a new cast starts its cleanup shells from radius 0
        // around the mob's current position.
        this.isUsingSkill = true;
        this.skillTick = 0;
        this.hasCleanedSpores = false;
        this.currentCleanupRadius = 0; // 重置清理进度
        this.cleanupTicks = 0; // 重置清理进度
        
        // 玩家手动触发时，已经在triggerSkillByPlayer中设置了isIceSkill，不需要随机决定
        // 自动触发时，随机决定是火属性还是冰属性技能
        if (isPlayerTriggered) {
            // 玩家触发：使用已设置的isIceSkill值
            this.skillTriggerTarget = null; // 玩家触发不设置目标，避免技能结束后自动攻击
        } else {
            // 自动触发：随机决定
            this.isIceSkill = this.m_217043_().m_188501_() < ICE_SKILL_CHANCE;
            // Only an auto-triggered cast remembers its target; stopSkill uses it to resume combat
            // afterwards.
            this.skillTriggerTarget = triggerTarget; // 记录触发技能的目标
        }
        
        // Pushes both flags so client animation and goal checks switch to the skill.
        this.f_19804_.m_135381_(DATA_USING_SKILL, true);
        this.f_19804_.m_135381_(DATA_ICE_SKILL, this.isIceSkill);
        
        // 施法期间禁止移动
        this.m_21573_().m_26573_();
    }
    
    /**
     * 停止技能
     */
    public void stopSkill() {
        // Clears the cast, starts the 600-tick cooldown, and re-targets the remembered entity only
        // if it is still alive; player-triggered casts leave it null, so the mob stays idle.
        this.isUsingSkill = false;
        this.isIceSkill = false;
        this.skillTick = 0;
        this.f_19804_.m_135381_(DATA_USING_SKILL, false);
        this.f_19804_.m_135381_(DATA_ICE_SKILL, false);
        this.skillCooldown = SKILL_COOLDOWN_TICKS;
        this.hasCleanedSpores = false;
        this.currentCleanupRadius = 0; // 重置清理进度
        this.cleanupTicks = 0; // 重置清理进度
        this.cleanupSpeed = 0; // 重置清理速度
        
        // 技能结束后，如果是自动触发的（有目标），设置攻击目标
        // 如果是玩家触发的（无目标），不设置攻击目标，不进入战斗状态
        if (this.skillTriggerTarget != null && this.skillTriggerTarget.m_6084_()) {
            // 自动触发的技能结束后，设置攻击目标
            this.m_6710_(this.skillTriggerTarget);
        }
        // 注意：不重置 sitState，保持驯服后的坐下状态
        // 玩家触发的技能结束后，不设置攻击目标，保持待机状态
        
        this.skillTriggerTarget = null;
    }
    
    /**
     * 检查是否正在使用技能
     */
    public boolean isUsingSkill() {
        // Reads the synced entry, which can differ from the private field on the client, where
        // startSkill is not run by the server code path.
        return this.f_19804_.m_135370_(DATA_USING_SKILL);
    }
    
    /**
     * 检查当前技能是否为冰属性
     */
    public boolean isIceSkill() {
        // Read by the client-side animation and effect code; it goes false as soon as stopSkill
        // runs.
        return this.f_19804_.m_135370_(DATA_ICE_SKILL);
    }
    
    /**
     * 判断实体是否应该被技能伤害
     * 保护主人、已被驯服的实体、同类（亲和属性）实体
     */
    private boolean shouldDamageEntity(LivingEntity entity) {
        // 不伤害自己
        if (entity == this) {
            // Exclusions in order: itself, its owner, any tamed animal with an owner, then any
            // entity with a matching affinity.
            return false;
        }
        
        // 不伤害主人
        if (entity == this.m_269323_()) {
            return false;
        }
        
        // 不伤害任何已被驯服的实体
        if (entity instanceof TamableAnimal tamable && tamable.m_269323_() != null) {
            return false;
        }
        
        // 检查是否是同类实体
        double selfAffinity = 0.0;
        // An entity without the affinity attribute counts as 0 here, so it never qualifies for the
        // same-kind exemption.
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            selfAffinity = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        }
        
        // Both sides must reach 1.0; for example 1.0 and 0.5 still gets damaged.
        if (selfAffinity >= 1.0 && entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double targetAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (targetAffinity >= 1.0) {
                // 同属性实体不伤害
                return false;
            }
        }
        
        // 其他情况可以伤害
        return true;
    }
    
    
    /**
     * 清理孢子方块（渐进式清理）
     * 根据火/冰技能清理对应的方块，清理范围随时间逐渐增加
     */
    private void cleanSporeBlocks() {
        // Block edits and the cleanup state are handled on the server only.
        if (this.m_9236_().f_46443_) return;
        
        // 从配置文件读取清理半径（最大清理范围）
        int maxRadius = this.isIceSkill ? 
                                InfectCleanupConfig.INSTANCE.getIceCleanupRadius() : 
                                InfectCleanupConfig.INSTANCE.getFireCleanupRadius();
        
        // 如果这是第一次进入函数，计算清理速度
        if (this.cleanupSpeed == 0 && maxRadius > 0) {
            // 清理持续时间：100ticks（5秒），每10ticks执行一次，总共10次
            int cleanupDuration = 100;
            // cleanupSpeed is the ceiling of the radius divided by 10; for example, radius 25
            // gives ceil(2.5) = 3 and radius 200 gives 20, so the full radius is reached in at
            // most 10 growth calls.
            int cleanupTimes = cleanupDuration / 10; // 10次
            this.cleanupSpeed = (int) Math.ceil((float) maxRadius / cleanupTimes); // 每次增加的半径
            
            LOGGER.info("计算清理参数: 配置半径={}, 清理持续时间={}ticks, 清理次数={}, 每次增加半径={}", 
                    maxRadius, cleanupDuration, cleanupTimes, cleanupSpeed);
            
            // 如果大半径但速度很慢，可以适当加快
            if (maxRadius > 30 && this.cleanupSpeed < 3) {
                this.cleanupSpeed = 3; // 至少每次增加3格
                LOGGER.info("调整大半径清理速度: {} -> {}", 
                        (int) Math.ceil((float) maxRadius / cleanupTimes), this.cleanupSpeed);
            }
        }
        
        // 从配置文件读取粒子配置
        boolean enableParticles = this.isIceSkill ? 
                InfectCleanupConfig.INSTANCE.isIceParticlesEnabled() : 
                InfectCleanupConfig.INSTANCE.isFireParticlesEnabled();
        int particleCount = this.isIceSkill ? 
                InfectCleanupConfig.INSTANCE.getIceParticleCount() : 
                InfectCleanupConfig.INSTANCE.getFireParticleCount();
        
        // 从配置文件读取转化映射表
        Map<String, String> conversionMap = this.isIceSkill ? 
                InfectCleanupConfig.INSTANCE.getIceConversionMap() : 
                InfectCleanupConfig.INSTANCE.getFireConversionMap();
        
        // 从配置文件读取要清理的标签和直接删除的方块
        Set<String> tagSet = this.isIceSkill ? 
                InfectCleanupConfig.INSTANCE.getIceTagSet() : 
                InfectCleanupConfig.INSTANCE.getFireTagSet();
        Set<String> directRemovalSet = this.isIceSkill ? 
                InfectCleanupConfig.INSTANCE.getIceDirectRemovalSet() : 
                InfectCleanupConfig.INSTANCE.getFireDirectRemovalSet();
        
        // The center is re-read on every call; during a cast navigation is stopped each tick, so
        // the shells normally share one center.
        BlockPos centerPos = this.m_20183_();
        
        // 如果已经清理完成，直接返回
        if (this.currentCleanupRadius >= maxRadius) {
            // A configured radius of 0 leaves cleanupSpeed at 0 and lands here on the first call,
            // so nothing is cleaned.
            this.hasCleanedSpores = true;
            LOGGER.info("孢子清理完成！最终半径: {}（配置: {}）", this.currentCleanupRadius, maxRadius);
            return;
        }
        
        // 直接逐步增加清理半径
        int oldRadius = this.currentCleanupRadius;
        // Trace with max 25 and speed 3: the radius goes 0→3, 3→6, …, 21→24, then 24→27 is clamped
        // to 25; the next call takes the completion branch above.
        this.currentCleanupRadius += this.cleanupSpeed;
        
        // 确保不超过最大半径
        if (this.currentCleanupRadius > maxRadius) {
            this.currentCleanupRadius = maxRadius;
        }
        
        LOGGER.info("清理进度: {} -> {} (每次+{}, 目标:{})", oldRadius, this.currentCleanupRadius, this.cleanupSpeed, maxRadius);
        
        // 清理当前半径范围内的方块（新增加的部分）
        // 遍历范围
        int cleanupCount = 0;
        // Scans the full cube of side 2r+1 even though only the newest shell is changed; at r = 24
        // that is 49³ = 117,649 positions in a single call.
        for (int x = -this.currentCleanupRadius; x <= this.currentCleanupRadius; x++) {
            for (int y = -this.currentCleanupRadius; y <= this.currentCleanupRadius; y++) {
                for (int z = -this.currentCleanupRadius; z <= this.currentCleanupRadius; z++) {
                    BlockPos checkPos = centerPos.m_7918_(x, y, z);
                    // 计算距离（使用欧几里得距离）
                    double distance = Math.sqrt(centerPos.m_123331_(checkPos));
                    
                    // 只清理在旧半径和新半径之间的方块（新增加的部分），避免重复处理
                    if (distance >= oldRadius && distance < this.currentCleanupRadius) {
                        // The shell includes its inner edge and excludes its outer edge, so the
                        // first call also takes the center block (distance 0) and a block exactly
                        // at the configured radius is never taken.
                        BlockState blockState = this.m_9236_().m_8055_(checkPos);
                        Block block = blockState.m_60734_();
                        
                        // Blocks with no registry key are skipped.
                        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
                        if (blockId == null) {
                            continue;
                        }
                        
                        String blockIdStr = blockId.toString();
                        boolean isSporeBlock = false;
                        Block targetBlock = null;
                        
                        // 1. 检查是否在转化映射表中
                        if (conversionMap.containsKey(blockIdStr)) {
                            // A conversion entry wins over direct removal and tags; the
                            // replacement is looked up by its ID string.
                            isSporeBlock = true;
                            String targetBlockId = conversionMap.get(blockIdStr);
                            targetBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(targetBlockId));
                        }
                        // 2. 检查是否在直接删除清单中
                        else if (directRemovalSet.contains(blockIdStr)) {
                            // Direct-removal entries are removed without being converted, even if
                            // they also match a tag.
                            isSporeBlock = true;
                            targetBlock = null; // 直接删除，不转化
                        }
                        // 3. 检查是否匹配标签
                        else {
                            for (String tagName : tagSet) {
                                try {
                                    // Each tag name is parsed again for every candidate block; a
                                    // name that throws is logged as a warning and the remaining
                                    // tags are still tried.
                                    TagKey<Block> tagKey = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(tagName));
                                    if (blockState.m_204336_(tagKey)) {
                                        isSporeBlock = true;
                                        targetBlock = null; // 标签匹配的默认直接删除
                                        break;
                                    }
                                } catch (Exception e) {
                                    LOGGER.warn("无效的标签: {}", tagName);
                                }
                            }
                        }
                        
                        // A conversion places the target's default state; otherwise the block is
                        // removed without drops, which covers both direct removal and tag matches.
                        if (isSporeBlock) {
                            cleanupCount++;
                            // 执行清理：转化为目标方块或删除
                            if (targetBlock != null) {
                                // 转化为指定方块
                                this.m_9236_().m_46597_(checkPos, targetBlock.m_49966_());
                            } else {
                                // 直接删除（不掉落物品）
                                this.m_9236_().m_46961_(checkPos, false);
                            }
                            
                            // 生成清理粒子效果
                            if (enableParticles && this.m_9236_() instanceof ServerLevel serverLevel) {
                                // Server-side particles, one burst per cleaned block; the count
                                // comes from config and the particle type and speed depend on
                                // isIceSkill.
                                if (this.isIceSkill) {
                                    // 冰属性清理粒子
                                    serverLevel.m_8767_(
                                            ParticleTypes.f_175821_,
                                            checkPos.m_123341_() + 0.5,
                                            checkPos.m_123342_() + 0.5,
                                            checkPos.m_123343_() + 0.5,
                                            particleCount,
                                            0.2, 0.2, 0.2, // 扩散范围
                                            0.1 // 速度
                                    );
                                } else {
                                    // 火属性清理粒子
                                    serverLevel.m_8767_(
                                            ParticleTypes.f_123744_,
                                            checkPos.m_123341_() + 0.5,
                                            checkPos.m_123342_() + 0.5,
                                            checkPos.m_123343_() + 0.5,
                                            particleCount,
                                            0.2, 0.2, 0.2, // 扩散范围
                                            0.01 // 速度
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // 每次调用都会增加半径，清理范围随时间逐渐扩大
    }
    
    /**
     * A single logger shared by all instances; the cleanup code logs its parameters and progress
     * at info level on every call.
     */
    private static final Logger LOGGER = LogManager.getLogger(NeonFireIceEntity.class);
    
    /**
     * 执行技能伤害（在放火阶段调用）
     */
    private void performSkillDamage() {
        // Damage and effects are applied on the server only.
        if (this.m_9236_().f_46443_) return;
        
        // Distances are measured from one block above eye height, not from the feet.
        Vec3 centerPos = this.m_20182_().m_82520_(0, this.m_20192_() + 1.0, 0); // 从眼部位置上方开始
        
        // 对范围内的所有生物造成伤害和效果
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, 
                this.m_20191_().m_82400_(SKILL_FIRE_RADIUS))) {
            
            // 检查距离
            if (entity.m_20275_(centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_) > SKILL_FIRE_RADIUS * SKILL_FIRE_RADIUS) {
                // The bounding box also includes corners outside the sphere; this check keeps only
                // entities within 20 blocks of the center point.
                continue;
            }
            
            // 跳过创造模式和旁观模式玩家
            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                // Players for whom either of these two checks is true are never hit.
                continue;
            }
            
            // 检查是否应该伤害该实体
            if (!this.shouldDamageEntity(entity)) {
                // Owner, tamed animals and same-affinity entities are filtered out here.
                continue;
            }
            
            // 根据技能类型应用不同的伤害和效果
            if (this.isIceSkill) {
                // 冰属性伤害：冻结效果
                entity.m_6469_(ModDamageSources.entityFrost(this), (float) SKILL_FIRE_DAMAGE);
                // 冰属性效果：明显的减速效果
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1)); // 减速II，2秒（40ticks）
                // 冻结效果：直接冻结实体（300 ticks = 15秒，会逐渐解冻）
                entity.m_146917_(300);
                // Ice hit: 2.0 frost damage, a 40-tick effect at amplifier 1, and the 300-tick
                // value passed to m_146917_, followed by the flag set here.
                entity.m_146924_(true);
            } else {
                // 火属性伤害：燃烧效果
                entity.m_6469_(ModDamageSources.entityFire(this), (float) SKILL_FIRE_DAMAGE);
                // Fire hit: 2.0 fire damage and an m_20254_(2) call.
                entity.m_20254_(2); // 点燃2秒
            }
            
            // 击退效果（从中心向外）
            Vec3 knockbackDir = entity.m_20182_().m_82546_(centerPos).m_82541_();
            // Horizontal push of 0.3 times the unit vector away from the center, plus a fixed 0.2
            // upward.
            entity.m_5997_(
                    knockbackDir.f_82479_ * 0.3,
                    0.2,
                    knockbackDir.f_82481_ * 0.3
            );
        }
        
        // 生成粒子效果（服务器端）
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Ten single particles per pulse, scattered in a 2-block-wide box above the center
            // point.
            for (int i = 0; i < 10; i++) {
                double offsetX = (this.m_217043_().m_188500_() - 0.5) * 2.0;
                double offsetY = this.m_217043_().m_188500_() * 2.0;
                double offsetZ = (this.m_217043_().m_188500_() - 0.5) * 2.0;
                if (this.isIceSkill) {
                    // 冰属性粒子效果
                    serverLevel.m_8767_(
                            ParticleTypes.f_123745_,
                            centerPos.f_82479_ + offsetX,
                            centerPos.f_82480_ + offsetY,
                            centerPos.f_82481_ + offsetZ,
                            1,
                            0.0, 0.0, 0.0,
                            0.01
                    );
                } else {
                    // 火属性粒子效果
                    serverLevel.m_8767_(
                            ParticleTypes.f_123744_,
                            centerPos.f_82479_ + offsetX,
                            centerPos.f_82480_ + offsetY,
                            centerPos.f_82481_ + offsetZ,
                            1,
                            0.0, 0.0, 0.0,
                            0.01
                    );
                }
            }
        }
    }
    
    /**
     * 开始攻击
     */
    public void startAttack(LivingEntity target) {
        // The attack state starts on both sides; m_8119_ advances attackTick and clears
        // DATA_ATTACKING at tick 28.
        this.isAttacking = true;
        this.attackTick = 0;
        this.attackTarget = target;
        this.f_19804_.m_135381_(DATA_ATTACKING, true);
        
        // Only the server computes the angles and writes them into synced data for the client.
        if (!this.m_9236_().f_46443_) {
            this.updateTargetRotation(target);
        }
    }
    
    /**
     * 更新目标旋转角度（水平和垂直）
     */
    private void updateTargetRotation(LivingEntity target) {
        if (target == null) return;
        
        Vec3 vecToTarget = target.m_20182_().m_82546_(this.m_20182_());
        double horizontalDistance = Math.sqrt(vecToTarget.f_82479_ * vecToTarget.f_82479_ + vecToTarget.f_82481_ * vecToTarget.f_82481_);
        
        // atan2(z, x) in degrees minus 90 gives the yaw: a target due +x gives -90, and a target
        // due +z gives 0.
        float yRot = (float)(Math.atan2(vecToTarget.f_82481_, vecToTarget.f_82479_) * 57.29577951308232) - 90.0f;
        // Pitch is negated: a target 1 block up at 1 block horizontal distance gives -45.
        float xRot = (float)(-(Math.atan2(vecToTarget.f_82480_, horizontalDistance) * 57.29577951308232));
        
        this.f_19804_.m_135381_(DATA_TARGET_Y_ROT, yRot);
        this.f_19804_.m_135381_(DATA_TARGET_X_ROT, xRot);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        // The body and head yaw are set to the same value so the whole model faces the target at
        // once.
        this.f_20883_ = yRot;
        this.f_20885_ = yRot;
    }
    
    /**
     * 是否在攻击中
     */
    public boolean isAttacking() {
        // Reads the synced flag, which the client uses for the animation and to decide whether to
        // smooth its rotation.
        return this.f_19804_.m_135370_(DATA_ATTACKING);
    }
    
    /**
     * 重写tick方法，处理攻击逻辑和坐下状态同步
     */
    @Override
    public void m_8119_() {
        // The super tick runs first; then sit sync, then skill logic, and only when no skill is
        // active does the attack advance.
        super.m_8119_();
        
        // 同步坐下状态到客户端
        if (!this.m_9236_().f_46443_) {
            // Writes only when the values differ, which covers changes to the sit state that do
            // not go through the m_21839_ override below.
            boolean currentSitting = this.m_21827_();
            boolean syncedSitting = this.f_19804_.m_135370_(DATA_SITTING);
            if (currentSitting != syncedSitting) {
                this.f_19804_.m_135381_(DATA_SITTING, currentSitting);
            }
        }
        
        // 更新技能逻辑（无论服务器端还是客户端都需要更新）
        this.updateSkillLogic();
        
        // 攻击逻辑主要在服务器端处理，但客户端需要更新旋转角度
        if (this.isAttacking && !this.isUsingSkill) {
            // The attack is paused during a skill: attackTick does not advance until the skill
            // ends.
            this.attackTick++;
            
            // 更新旋转角度
            if (this.attackTarget == null) {
                this.attackTarget = this.m_5448_();
            }
            
            // 服务器端根据目标更新旋转角度并写入SyncedEntityData，确保客户端同步
            if (!this.m_9236_().f_46443_ && this.attackTarget != null && this.attackTarget.m_6084_()) {
                // Server branch: the mob keeps facing a live target every tick of the volley.
                this.updateTargetRotation(this.attackTarget);
            } else if (this.m_9236_().f_46443_ && this.isAttacking()) {
                // 客户端从SyncedEntityData读取旋转角度，并平滑更新
                float targetYRot = this.f_19804_.m_135370_(DATA_TARGET_Y_ROT);
                float targetXRot = this.f_19804_.m_135370_(DATA_TARGET_X_ROT);
                float currentYRot = this.m_146908_();
                float currentXRot = this.m_146909_();
                
                // 平滑插值旋转角度
                float yRotDiff = targetYRot - currentYRot;
                // Each difference is wrapped into [-180, 180) so the mob takes the short way
                // around.
                float xRotDiff = targetXRot - currentXRot;
                
                // 处理角度环绕
                while (yRotDiff < -180.0F) yRotDiff += 360.0F;
                while (yRotDiff >= 180.0F) yRotDiff -= 360.0F;
                while (xRotDiff < -180.0F) xRotDiff += 360.0F;
                while (xRotDiff >= 180.0F) xRotDiff -= 360.0F;
                
                // 平滑旋转（每tick最多旋转一定角度）
                float rotateSpeed = 15.0f; // 每tick旋转15度
                // Clamped to ±15 per tick; for example, current 170 and target -170 give a raw
                // diff of -340, which wraps to +20, so the new yaw is 185.
                float newYRot = currentYRot + Math.max(-rotateSpeed, Math.min(rotateSpeed, yRotDiff));
                float newXRot = currentXRot + Math.max(-rotateSpeed, Math.min(rotateSpeed, xRotDiff));
                
                this.m_146922_(newYRot);
                this.m_146926_(newXRot);
                this.f_20883_ = newYRot;
                this.f_20885_ = newYRot;
            }
            
            // 攻击逻辑只在服务器端执行
            if (!this.m_9236_().f_46443_) {
                // 在第10tick发射第一个球（雪球）
                if (this.attackTick == 10) {
                    // Each projectile checks for a live target itself, so a dead target skips that
                    // shot without ending the volley.
                    this.shootSnowball();
                }
                
                // 在第20tick发射第二个球（火球）
                if (this.attackTick == 20) {
                    this.shootFireball();
                }
            }
            
            // 攻击动画时长28 ticks（1.4秒），结束后重置攻击状态
            if (this.attackTick >= 28) {
                // Clears the state on both sides; because the check is >= 28, an attack that was
                // paused by a skill still ends on resume.
                this.isAttacking = false;
                this.attackTick = 0;
                this.f_19804_.m_135381_(DATA_ATTACKING, false);
            }
        }
    }
    
    /**
     * 发射火球（第二个球）
     */
    private void shootFireball() {
        // Aims from the mob's m_146892_ position to the target's, using the normalized direction.
        if (this.attackTarget == null || !this.attackTarget.m_6084_()) {
            return;
        }
        
        Vec3 targetPos = this.attackTarget.m_146892_();
        Vec3 mobPos = this.m_146892_();
        Vec3 dir = targetPos.m_82546_(mobPos).m_82541_();
        
        SmallFireball fireball = new SmallFireball(this.m_9236_(), (LivingEntity)this, dir.f_82479_, dir.f_82480_, dir.f_82481_);
        fireball.m_6034_(mobPos.f_82479_, mobPos.f_82480_, mobPos.f_82481_);
        // Sets an initial velocity of 0.8 times the direction and a per-tick acceleration of 0.1
        // times the direction.
        fireball.m_20256_(dir.m_82490_(0.8));
        fireball.f_36813_ = dir.f_82479_ * 0.1;
        fireball.f_36814_ = dir.f_82480_ * 0.1;
        fireball.f_36815_ = dir.f_82481_ * 0.1;
        
        this.m_9236_().m_7967_((Entity)fireball);
        // 播放发射音效
        if (!this.m_9236_().f_46443_) {
            // The server plays a sound with a null player argument; the else branch runs only when
            // called on a client. Pitch is 1.0 plus 0.2 times the difference of two random floats,
            // so it ranges from 0.8 to 1.2.
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 1.0F, (this.m_217043_().m_188501_() - this.m_217043_().m_188501_()) * 0.2F + 1.0F);
        } else {
            this.m_9236_().m_7785_(this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 1.0F, (this.m_217043_().m_188501_() - this.m_217043_().m_188501_()) * 0.2F + 1.0F, false);
        }
    }
    
    /**
     * 发射雪球（第一个球）
     */
    private void shootSnowball() {
        if (this.attackTarget == null || !this.attackTarget.m_6084_()) {
            return;
        }
        
        Vec3 targetPos = this.attackTarget.m_146892_();
        Vec3 mobPos = this.m_146892_();
        Vec3 dir = targetPos.m_82546_(mobPos).m_82541_();
        
        // Spawns at the same m_146892_ position as the fireball, with a speed of 1.2 and an
        // inaccuracy of 1.0 passed to m_6686_.
        Snowball snowball = new Snowball(this.m_9236_(), (LivingEntity)this);
        snowball.m_6034_(mobPos.f_82479_, mobPos.f_82480_, mobPos.f_82481_);
        double speed = 1.2;
        double inaccuracy = 1.0;
        snowball.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, (float)speed, (float)inaccuracy);
        
        this.m_9236_().m_7967_((Entity)snowball);
        // 播放发射音效
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12479_, SoundSource.NEUTRAL, 1.0F, (this.m_217043_().m_188501_() - this.m_217043_().m_188501_()) * 0.2F + 1.0F);
        } else {
            this.m_9236_().m_7785_(this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12479_, SoundSource.NEUTRAL, 1.0F, (this.m_217043_().m_188501_() - this.m_217043_().m_188501_()) * 0.2F + 1.0F, false);
        }
    }
    
    
    // 驯服相关
    public boolean m_6898_(ItemStack stack) {
        // A single item is accepted here; m_6071_ uses it as the taming item.
        return stack.m_41720_() == Items.f_42415_;
    }
    
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Order matters: the two skill items are handled first, so they never fall through to
        // taming, sitting or the super handler.
        ItemStack itemstack = player.m_21120_(hand);
        
        // 手持火棒或冰棒时尝试触发技能
        if (itemstack.m_41720_() == Items.f_42363_ || itemstack.m_41720_() == Items.f_42258_) {
            if (this.triggerSkillByPlayer(player, itemstack)) {
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            // Any failed trigger (cooldown, not the owner, or already casting) consumes the
            // interaction with FAIL.
            return InteractionResult.FAIL;
        }
        
        // 未驯服时，使用驯服物品驯服
        if (!this.m_21824_() && this.m_6898_(itemstack)) {
            // Taming always succeeds with no random roll, and one item is consumed unless the
            // abilities flag is set.
            if (!player.m_150110_().f_35937_) {
                itemstack.m_41774_(1);
            }
            
            // 设置主人并坐下
            this.m_21828_(player);
            this.m_21839_(true);
            // Sends entity event byte 7 to observers right after setting the owner and sitting.
            this.m_9236_().m_7605_((Entity)this, (byte)7);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // 已驯服时，主人右键切换坐下/站起
        if (this.m_21824_() && this.m_21830_(player)) {
            // Only the owner toggles sitting; other players' clicks fall to the super handler.
            boolean willSit = !this.m_21827_();
            this.m_21839_(willSit);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        return super.m_6071_(player, hand);
    }
    
    /**
     * 获取同步的坐下状态（供客户端动画使用）
     */
    public boolean isOrderedToSitSynced() {
        // Client-readable sit flag used by the animation controller.
        return this.f_19804_.m_135370_(DATA_SITTING);
    }
    
    /**
     * 重写setOrderedToSit方法，同步更新SyncedEntityData
     * 确保坐下状态同步到客户端
     */
    @Override
    public void m_21839_(boolean sitting) {
        // Every sit change through this method also writes the synced flag, including the change
        // made when loading from NBT.
        super.m_21839_(sitting);
        // 同步更新SyncedEntityData，确保客户端能看到坐下状态
        this.f_19804_.m_135381_(DATA_SITTING, sitting);
    }
    
    // 不可繁殖
    public boolean m_7848_(Animal otherAnimal) {
        // Always refuses a mate, and m_142606_ below yields no offspring.
        return false;
    }
    
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }
    
    @Override
    public boolean m_7327_(Entity entity) {
        // Returns false for every entity, so this override never reports success.
        return false;
    }
    
    // GeckoLib动画
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 5 ticks between clips; checks run in priority order, so a sitting mob
        // that starts a skill shows "skill".
        controllers.add(new AnimationController[]{new AnimationController(this, "controller", 5, state -> {
            // 优先级：技能 > 攻击 > 坐下 > 行走
            if (this.isUsingSkill()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("skill"));
            } else if (this.isAttacking()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("attack"));
            } else if (this.isOrderedToSitSynced()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("stay"));
            } else if (state.isMoving()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("move"));
            } else {
                return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
            }
        })});
    }
    
    @Override
    public void onAddedToWorld() {
        // Pushes the server fields into synced data once the entity joins a level, so new clients
        // see the current sit and skill state.
        super.onAddedToWorld();
        // 实体加入世界时同步初始数据
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_SITTING, this.m_21827_());
            this.f_19804_.m_135381_(DATA_USING_SKILL, this.isUsingSkill);
            this.f_19804_.m_135381_(DATA_ICE_SKILL, this.isIceSkill);
        }
    }
    
    // NBT保存/读取
    @Override
    public void m_7380_(CompoundTag compound) {
        // Only the sit state and the cooldown are saved; an in-progress cast is not written.
        super.m_7380_(compound);
        // 保存坐下状态
        compound.m_128379_("Sitting", this.m_21827_());
        
        // 保存技能冷却时间
        compound.m_128405_("SkillCooldown", this.skillCooldown);
    }
    
    @Override
    public void m_7378_(CompoundTag compound) {
        // Sitting is restored through the overridden m_21839_, so DATA_SITTING is updated too.
        super.m_7378_(compound);
        // 读取坐下状态
        boolean sitting = compound.m_128471_("Sitting");
        this.m_21839_(sitting);
        
        // 读取技能冷却时间
        if (compound.m_128441_("SkillCooldown")) {
            // An absent key keeps the field at its initializer value of 0.
            this.skillCooldown = compound.m_128451_("SkillCooldown");
        }
    }
    
    // GeckoLib实现
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
    
    public boolean m_5825_() {
        return true;
    }
    
    public boolean m_142079_() {
        return false;
    }
    
    @Override
    public boolean m_203117_() {
        return false;
    }
    
    // 忽略冻结时间的设置
    @Override
    public void m_146917_(int ticks) {
    }
    
    // 冻结时间始终为0
    @Override
    public int m_146888_() {
        // Together with the no-op m_146917_ above and the maximum value below, this mob cannot
        // build up frozen ticks, so the frost effects from its own kind have no freezing effect on
        // it.
        return 0;
    }
    
    
    /**
     * 所需冻结时间为最大值，永远不会被冻结
     */
    @Override
    public int m_146891_() {
        return Integer.MAX_VALUE;
    }
    
    
    /**
     * 不受坠落伤害
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Returns false for any fall.
        return false;
    }
    
    // 伤害处理：忽略特定类型的伤害
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // One damage type is ignored before the normal handling; everything else goes to the super
        // class.
        if (source.m_276093_(DamageTypes.f_268444_)) {
            return false;
        }
        
        return super.m_6469_(source, amount);
    }
    
}
