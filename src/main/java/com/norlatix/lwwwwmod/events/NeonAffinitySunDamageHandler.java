/*
 * Cancels a burning-type hit on a Mob, and calls m_20095_ on it, when isSunDamage accepts the hit,
 * m_21222_ is true for the mob and its NEON_AFFINITY value is 1.0 or more. onLivingAttack runs the
 * damage-source and position tests in isSunDamage first, then the Mob check, then the attribute
 * read.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 处理霓虹亲和属性对阳光伤害的减免
 * 当亡灵生物的霓虹亲和属性值达到或超过1时，阳光伤害将被完全免疫
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonAffinitySunDamageHandler {

    /**
     * 监听实体受到攻击事件
     * 检查并处理阳光伤害的免疫
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource source = event.getSource();

        // 只处理阳光直射伤害
        if (!isSunDamage(entity, source)) {
            return;
        }

        // 只处理亡灵类生物
        if (!(entity instanceof Mob mob) || !mob.m_21222_()) {
            return;
        }

        // 检查是否拥有霓虹亲和属性并且属性值达到或超过1
        if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            // m_21133_ is only called after m_21051_ returns non-null for the attribute; a value
            // of exactly 1.0 qualifies and 0.99 does not.
            double neonAffinityValue = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (neonAffinityValue >= 1.0) {
                // 完全取消阳光伤害
                event.setCanceled(true);
                
                // 熄灭身上的火焰
                entity.m_20095_();
            }
        }
    }

    /**
     * 判断是否为阳光伤害
     * 阳光伤害的特点：
     * 1. 伤害类型为火焰燃烧类
     * 2. 实体暴露在阳光直射下
     */
    private static boolean isSunDamage(LivingEntity entity, DamageSource source) {
        Level level = entity.m_9236_();
        
        // 检查是否为燃烧相关的伤害类型
        if (!source.m_276093_(DamageTypes.f_268631_) && !source.m_276093_(DamageTypes.f_268468_)) {
            return false;
        }

        // 检查是否在白天
        if (!level.m_46461_()) {
            return false;
        }

        // 检查实体是否处于水中或雨中
        if (entity.m_20071_()) {
            return false;
        }

        // 检查实体的位置是否暴露在阳光下
        if (!level.m_45527_(entity.m_20183_())) {
            return false;
        }

        // Reached only when all four checks pass; each failed check returns false, so the order of
        // the checks changes only how much work is done.
        return true;
    }
}
