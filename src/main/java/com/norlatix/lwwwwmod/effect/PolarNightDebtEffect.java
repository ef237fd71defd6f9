/*
 * Defines an effect that lowers an entity's NEON_AFFINITY by amplifier + 1 while it lasts, through
 * an ADDITION modifier under one fixed UUID, and removes that modifier when the effect ends.
 * Example: affinity 1.0 at amplifier 0 drops to 0.0, below the 1.0 threshold the other effect
 * classes test.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class PolarNightDebtEffect extends MobEffect {
    /**
     * A name-based UUID is the same on every run, so the remove calls always find the modifier
     * that was added.
     */
    private static final UUID AFFINITY_MODIFIER_UUID =
            UUID.nameUUIDFromBytes("polar_night_debt_affinity_penalty".getBytes(StandardCharsets.UTF_8));

    public PolarNightDebtEffect() {
        super(MobEffectCategory.HARMFUL, 0x3B1C5A);
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        AttributeInstance affinity = entity.m_21051_(
                NeonAffinityAttribute.NEON_AFFINITY.get()
        );

        // Entities without the attribute are left alone.
        if (affinity == null) return;

        // Removing any earlier copy first lets the effect be applied again, for example at a new
        // amplifier, without two modifiers sharing this UUID.
        affinity.m_22120_(AFFINITY_MODIFIER_UUID);

        affinity.m_22125_(new AttributeModifier(
                AFFINITY_MODIFIER_UUID,
                "Polar Night Debt Affinity Penalty",
                -(amplifier + 1),
                AttributeModifier.Operation.ADDITION
        ));
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        AttributeInstance affinity = entity.m_21051_(
                NeonAffinityAttribute.NEON_AFFINITY.get()
        );

        if (affinity != null) {
            affinity.m_22120_(AFFINITY_MODIFIER_UUID);
        }
    }
}
