/*
 * Listens on the Forge bus for two cases. When an effect is being removed, it cancels the removal
 * of NeonGlitchEffect, SLEEPY or PERSISTENT_SLEEP while the entity is using Items.f_42455_, and it
 * clears the root state whenever STARLIGHT_ENVELOPMENT is removed. When an entity carrying
 * STARLIGHT_ENVELOPMENT takes positive damage off the client, it scatters light-spot particles
 * around the entity and locks its movement again for StarlightEnvelopmentEffect.getRootDuration().
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.effect.NeonGlitchEffect;
import com.norlatix.lwwwwmod.effect.StarlightEnvelopmentEffect;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 通用效果事件处理器
 */

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EffectEventHandler {

    
    // 移除效果时的处理
    
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // The handler runs at HIGHEST priority, so it can cancel before normal-priority listeners
        // see the removal.
        LivingEntity p = event.getEntity();
        MobEffectInstance effectInstance = event.getEffectInstance();
        
        // 添加空检查
        if (effectInstance == null) {
            // A Remove event can arrive without an instance. Every check below reads the
            // instance's effect, so the handler stops here.
            return;
        }
        
        // 检查霓虹故障效果和睡眠类效果
        if (effectInstance.m_19544_() instanceof NeonGlitchEffect) {
            // 检查玩家是否正在右键点击（使用物品）
            if (p.m_6117_()) { // 即 this.isUsingItem()
                ItemStack activeItem = p.m_21211_(); // 获取激活手的物品
                // The check compares the item type only, so any stack of Items.f_42455_ counts,
                // whatever its count or data.
                if (activeItem.m_41720_() == Items.f_42455_) { // 快速检查 (Item)
                    // Cancelling keeps the effect on the entity for as long as this condition
                    // holds each time a removal is attempted.
                    event.setCanceled(true); // 取消移除事件
                }
            }
        }else if(effectInstance.m_19544_()== EffectInit.SLEEPY.get() || effectInstance.m_19544_()== EffectInit.PERSISTENT_SLEEP.get()){
            // 检查玩家是否正在右键点击（使用物品）
            if (p.m_6117_()) { // 即 this.isUsingItem()
                ItemStack activeItem = p.m_21211_(); // 获取激活手的物品
                // This branch applies the same item test as the NeonGlitchEffect branch, but to
                // the two sleep effects compared by registry identity.
                if (activeItem.m_41720_() == Items.f_42455_) { // 快速检查 (Item)
                    event.setCanceled(true); // 取消移除事件
                }
            }
        }
        
        // 当星辉包裹效果被移除时，清除束缚状态
        if (effectInstance.m_19544_() == EffectInit.STARLIGHT_ENVELOPMENT.get()) {
            // This is an independent if, so clearRoot is called on every removal event for this
            // effect, including ones that come back with no cancel set.
            StarlightEnvelopmentEffect.clearRoot(p);
        }
        
    }
    
    
    // 当星辉包裹效果的实体受击时，锁定移动
    
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        
        // 只在服务端处理
        if (entity.m_9236_().m_5776_()) {
            // Roots and particles are applied only on the non-client side, where the particles
            // below are sent from a ServerLevel.
            return;
        }
        
        // 检查实体是否受到了真正的伤害（而不是简单的触发攻击行为）
        if (event.getAmount() <= 0) {
            // If the damage is zero or negative, for example because it was fully absorbed before
            // this event, nothing happens, so hits with no real effect do not refresh the root.
            return; // 如果真正的伤害为0，则不触发效果
        }
        
        // 检查实体是否拥有星辉包裹效果
        if (entity.m_21023_(EffectInit.STARLIGHT_ENVELOPMENT.get())) {
            // 播放光斑粒子效果
            if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                Vec3 center = entity.m_20191_().m_82399_();
                // Each of the 36 particles is placed at its own random angle, radius and height
                // around the bounding-box centre.
                int count = 36;
                for (int i = 0; i < count; i++) {
                    double angle = entity.m_217043_().m_188500_() * Math.PI * 2;
                    // The radius ranges from 0.4 to 1.8. With a random value of 0.5, it works out
                    // to 0.4 + 0.7 = 1.1 blocks from the centre.
                    double radius = 0.4 + entity.m_217043_().m_188500_() * 1.4;
                    double x = center.f_82479_ + Math.cos(angle) * radius;
                    double z = center.f_82481_ + Math.sin(angle) * radius;
                    // The height offset lies within ±0.6 of the centre, since (r − 0.5) × 1.2
                    // spans −0.6 to 0.6.
                    double y = center.f_82480_ + (entity.m_217043_().m_188500_() - 0.5) * 1.2;
                    // Each call sends exactly one particle with zero spread and zero speed, so it
                    // appears exactly at the computed point.
                    serverLevel.m_8767_(
                            ParticleInit.LIGHT_SPOT_PARTICLE.get(),
                            x, y, z,
                            1,
                            0.0D, 0.0D, 0.0D,
                            0.0D
                    );
                }
            }

            // 锁定实体移动
            StarlightEnvelopmentEffect.lockMovement(entity, StarlightEnvelopmentEffect.getRootDuration());
        }
    }
}
