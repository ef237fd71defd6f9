/*
 * Changes the amount of each hurt event in two stages and writes the result back to the event.
 * First, when the attacker is a living entity other than the victim and has the cloak effect
 * active, a bonus from the victim's armor, toughness and health is added. Then, when the victim
 * has the effect active, the total is cut by a reduction computed from that already boosted total.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.item.anti_neon.DarkCloakItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class DarkCloakEventHandler {

    // 减伤常数（仅装备者）
    public static final float BASE_REDUCTION = 0.15f;          // 基础减伤 15%
    public static final float EXTRA_REDUCTION_PER_POINT = 0.03f; // 每1点伤害额外+3%减伤
    /**
     * The cap is reached at 16 damage, since 0.15 + 15 × 0.03 = 0.60; a 6-damage hit gets 0.15 + 5
     * × 0.03 = 0.30 and keeps 4.2, while any hit of 16 or more keeps 40%.
     */
    public static final float MAX_TOTAL_REDUCTION = 0.60f;     // 减伤上限 60%

    // 加伤上限
    public static final float MAX_BONUS_DAMAGE = 20.0f;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        float originalDamage = event.getAmount();
        if (originalDamage <= 0) return;

        // 1. 攻击者加伤（攻击者处于斗篷效果时）
        Entity attackerEntity = event.getSource().m_7639_();
        if (attackerEntity instanceof LivingEntity attacker) {
            if (attacker != victim && DarkCloakItem.isEffectActive(attacker)) {
                float bonus = calculateBonusDamage(victim);
                originalDamage += bonus;
            }
        }

        // 2. 受害者减伤（仅穿戴者自己）
        if (DarkCloakItem.isEffectActive(victim)) {
            float effectiveReduction = calculateDamageReduction(originalDamage);
            originalDamage *= (1.0f - effectiveReduction);
        }

        event.setAmount(originalDamage);
    }

    public static float calculateBonusDamage(LivingEntity target) {
        double armor = target.m_21133_(Attributes.f_22284_);
        double armorToughness = target.m_21133_(Attributes.f_22285_);
        float health = target.m_21223_();

        // Example: armor 20 and toughness 8 give 10 + 4 = 14, and a target at 40 health adds (40 −
        // 20) × 0.1 = 2, for 16 in total, under the 20 cap.
        float bonus = (float) (armor * 0.5) + (float) (armorToughness * 0.5);

        // 血量超过20.0时也有增幅效果
        if (health > 20.0f) {
            bonus += (health - 20.0f) * 0.1f; // 超出部分每点血量加伤0.1
        }

        return Math.min(bonus, MAX_BONUS_DAMAGE);
    }

    public static float calculateDamageReduction(float incomingDamage) {
        float dynamicBonus = Math.max(0, incomingDamage - 1.0f) * EXTRA_REDUCTION_PER_POINT;
        return Math.min(BASE_REDUCTION + dynamicBonus, MAX_TOTAL_REDUCTION);
    }
}
