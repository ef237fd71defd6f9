/*
 * Gives a target the neon virus at amplifier 0 for NeonVirusEffect.DEFAULT_DURATION ticks,
 * skipping null targets and any for which m_6084_ is false.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class NeonVirusHelper {
    private NeonVirusHelper() {
    }

    public static void infect(LivingEntity target) {
        if (target == null || !target.m_6084_())
            return;

        target.m_7292_(new MobEffectInstance(
                EffectInit.NEON_VIRUS.get(),
                NeonVirusEffect.DEFAULT_DURATION,
                0
        ));
    }
}
