/*
 * A short-lived, GeckoLib-animated mob that hurts nearby living entities and cannot itself be
 * attacked. create builds and places an instance, and createAttributes supplies its attribute set.
 * Each m_8119_ call, on the side where f_46443_ is false, counts lifeTicks down, then scans an
 * enlarged box for targets to damage and apply an effect to. The static onLivingAttack handler,
 * registered through the class annotation, cancels attack events aimed at any SlimeEntity. The
 * boolean overrides further down return fixed values.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mod.EventBusSubscriber
public class SlimeEntity extends Mob implements GeoEntity {
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Drops by one per m_8119_ call on the branch where f_46443_ is false; starting at 200,
     * m_146870_ runs on the 200th such call regardless of health.
     */
    private int lifeTicks = 200;

    public SlimeEntity(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
        // 设置一些基本属性
        this.m_21557_(true); // 关闭AI
    }

    public static SlimeEntity create(Level level, double x, double y, double z) {
        SlimeEntity slime = new SlimeEntity(EntityRegister.SLIME_ENTITY.get(), level);
        slime.m_6034_(x, y, z);  // 设置位置
        slime.m_20334_(0, 0, 0); // 设置速度
        // 设置随机朝向
        slime.m_146922_(level.m_213780_().m_188501_() * 360.0F);
        // m_5618_ and m_5616_ both take the value just set through m_146922_ and read back via
        // m_146908_, so all three angles match; the random float is scaled by 360.
        slime.m_5618_(slime.m_146908_());
        slime.m_5616_(slime.m_146908_());

        return slime;
    }

    /**
     * Starts from Mob.m_21552_ and overrides four attributes with fixed values, leaving the rest
     * at that builder's defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0)      // 最大生命值
                .m_22268_(Attributes.f_22281_, 4.0)      // 攻击伤害
                .m_22268_(Attributes.f_22279_, 0.0)       // 移动速度
                .m_22268_(Attributes.f_22278_, 1.0);      // 击退抗性
    }
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().f_46443_) {
            // 处理生命倒计时
            if (--this.lifeTicks <= 0) {
                // 200ticks后自然消失，不管血量如何
                this.m_146870_();
                // Returning here skips the collision scan on the same call that invokes m_146870_.
                return;
            }

            // 检查与实体的碰撞和伤害
            this.checkEntityCollisions();
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();

    }
    /**
     * 下面都是怪物在场上存在基本行为的取消
     */
    @Override
    public boolean m_20068_() {return true;}   //无重力
    @Override
    public boolean m_7301_(MobEffectInstance effect) {return false;} //药水效果
    private void checkEntityCollisions() {
        // 获取碰撞箱范围内的实体
        AABB collisionBox = this.m_20191_().m_82400_(0.5); // 稍微扩大碰撞箱检测范围

        // The filter drops this instance, entities failing m_6084_, every other SlimeEntity and
        // QueenPhase2Entity, so slimes never hit each other or that entity.
        List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class,
                collisionBox,
                target ->
                        target != this &&
                                target.m_6084_() &&
                                !(target instanceof SlimeEntity) &&  // 排除史莱姆实体
                                !(target instanceof QueenPhase2Entity)        // 排除女王实体（避免误伤）
        );

        // This runs on every qualifying tick, so an entity staying in the box is hit for 0.5 each
        // time and has its 30-tick, amplifier-2 effect renewed; overlapping several slimes repeats
        // the hits.
        for (LivingEntity entity : entities) {
            // 对实体造成伤害
            entity.m_6469_(this.m_269291_().m_269425_(), 0.5f);
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2)); // 1.5秒减速
        }

    }
    @Override
    public boolean m_6094_() {return false;} // 不可被推动
    @Override
    public boolean m_6063_() {return false;} // 不受流体推动
    @Override
    public boolean m_5829_() {return false;} // 不可被碰撞
    @Override
    public boolean m_7337_(Entity entity) {return false;} // 不与其他实体碰撞

    //动画
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches to the looping idle animation at once, and
        // setAndContinue keeps the controller playing it.
        controllers.add(new AnimationController<>(this, "IdleController", 0, state ->
                state.setAndContinue(IDLE_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the one cache built for this instance when its field was initialised, which
        // GeckoLib uses to hold animation state.
        return cache;
    }
    /**
     * 取消所有针对史莱姆实体的攻击
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Only the attacked entity is checked, so a SlimeEntity can still deal damage while every
        // attack against it is cancelled, whatever its source.
        if (event.getEntity() instanceof SlimeEntity) {
            event.setCanceled(true);
        }
    }

}
