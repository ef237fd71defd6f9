/*
 * Declares one damage type in the lwwwwmod namespace: NEON_AFFINITY names it, and bootstrap binds
 * that key to a DamageType value in the supplied context.
 */
package com.norlatix.lwwwwmod.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeInit {

    public static final ResourceKey<DamageType> NEON_AFFINITY = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("lwwwwmod", "neon_affinity")
    );

    public static void bootstrap(BootstapContext<DamageType> context) {
        // Message id neon_affinity, no difficulty scaling, 0.1 exhaustion per hit and the standard
        // hurt effect.
        context.m_255272_(NEON_AFFINITY, new DamageType(
                "neon_affinity",
                DamageScaling.NEVER,
                0.1F,
                DamageEffects.HURT
        ));
    }
}
