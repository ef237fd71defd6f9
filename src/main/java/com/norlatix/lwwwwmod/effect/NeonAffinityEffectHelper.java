/*
 * applyZombieEffect and applySlimeEffect pick the effect an attack puts on its target, based on
 * the NEON_AFFINITY of both sides. An attacker with affinity of at least 1 gives a non-affine
 * target the neon virus or 200 ticks of STARLIGHT_ENVELOPMENT. An attacker without affinity, or no
 * attacker, gives a 100-tick vanilla effect. When both sides have affinity, nothing is applied.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class NeonAffinityEffectHelper {
    private static final int POISON_DURATION = 100;

    private static final int SLOWNESS_DURATION = 100;

    private NeonAffinityEffectHelper() {
    }

    public static boolean hasAffinity(LivingEntity entity) {
        AttributeInstance attribute = entity.m_21051_(
                NeonAffinityAttribute.NEON_AFFINITY.get()
        );
        // A missing attribute counts as no affinity, and the 1.0 threshold is inclusive.
        return attribute != null && attribute.m_22135_() >= 1.0;
    }

    private static boolean canApplyEffect(LivingEntity source, LivingEntity target) {
        // False only when source and target both have affinity; a null source always passes.
        return source == null || !hasAffinity(source) || !hasAffinity(target);
    }

    public static void applyZombieEffect(LivingEntity source, LivingEntity target) {
        if (!canApplyEffect(source, target))
            return;

        // Here the target never has affinity when the source does, because canApplyEffect has
        // already filtered out the case where both do.
        if (source != null && hasAffinity(source)) {
            NeonVirusHelper.infect(target);
        }
        else {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19614_,
                    POISON_DURATION,
                    0
            ));
        }
    }

    public static void applySlimeEffect(LivingEntity source, LivingEntity target) {
        if (!canApplyEffect(source, target))
            return;

        if (source != null && hasAffinity(source)) {
            target.m_7292_(new MobEffectInstance(
                    EffectInit.STARLIGHT_ENVELOPMENT.get(),
                    200,
                    0
            ));
        }
        else {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    SLOWNESS_DURATION,
                    0
            ));
        }
    }
}
