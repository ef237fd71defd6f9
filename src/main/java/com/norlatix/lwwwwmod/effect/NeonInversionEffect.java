/*
 * Neutral effect that each tick turns a positive neon affinity into its negative. It does this by
 * re-adding one modifier worth minus twice the value read; values at or below zero are left alone.
 * Removal drops that modifier.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class NeonInversionEffect extends MobEffect {
    // 固定 UUID，用于区分并移除该效果添加的 modifier
    private static final UUID INVERSION_MODIFIER_UUID = UUID.fromString("c6f1a3e8-0721-4222-8e5f-1b7a0d3c9e2f");

    public NeonInversionEffect() {
        // NEUTRAL 明确为中立效果（非正面非负面）
        super(MobEffectCategory.NEUTRAL, 0xAA00FF);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // 表示每刻调用 applyEffectTick
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        AttributeInstance attr = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (attr == null) return;
        // 先移除旧的修饰符，避免堆叠
        AttributeModifier existing = attr.m_22111_(INVERSION_MODIFIER_UUID);
        // Removing first makes m_22135_ read the value without this effect's own modifier, so the
        // inversion is recomputed each tick. Example: a value of 3 gives a modifier of -6 and a
        // total of -3. Next tick the removal restores 3 and the same modifier is added again.
        if (existing != null) {
            attr.m_22120_(INVERSION_MODIFIER_UUID);
        }
        double baseValue = attr.m_22135_();
        if (baseValue > 0.0) {
            // 反转计算：最终结果 = base - 2*base
            AttributeModifier modifier = new AttributeModifier(INVERSION_MODIFIER_UUID, "neon_inversion", -2.0 * baseValue, AttributeModifier.Operation.ADDITION);
            attr.m_22125_(modifier);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributeMap, int amplifier) {
        // 效果结束时移除修饰符
        var attr = attributeMap.m_22146_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Removal goes through the attributeMap passed in and drops only the modifier under
        // INVERSION_MODIFIER_UUID.
        if (attr != null) {
            attr.m_22120_(INVERSION_MODIFIER_UUID);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
