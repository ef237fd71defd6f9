/*
 * Holds the fixed set of four effects that mark an entity for neon conversion, and reports whether
 * an entity has any of them. The death handlers use this test to decide whether a death is
 * intercepted or converted.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

public final class NeonConversionEffects {
    /**
     * List.of makes the set immutable. The RegistryObject wrappers are stored here, and each is
     * resolved with get() only when it is checked.
     */
    private static final List<RegistryObject<MobEffect>> EFFECTS = List.of(
            EffectInit.NEON_GLITCH,
            EffectInit.NEON_VIRUS,
            EffectInit.STARLIGHT_ENVELOPMENT,
            EffectInit.CELEBRATE_JOYOUSLY
    );

    private NeonConversionEffects() {
    }

    public static boolean hasAny(LivingEntity entity) {
        for (RegistryObject<MobEffect> effect : EFFECTS) {
            // The loop returns on the first effect found, so only entities with none of the four
            // reach the false return.
            if (entity.m_21023_(effect.get())) {
                return true;
            }
        }
        return false;
    }

}
