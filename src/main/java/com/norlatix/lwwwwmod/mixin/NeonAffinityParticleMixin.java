/*
 * Adds a periodic particle effect, on the server, to non-player living entities whose
 * NEON_AFFINITY attribute reads above zero. The injected tail of the LivingEntity tick runs a
 * chain of early exits: players, non-server levels, off-interval ticks, a missing or non-positive
 * attribute, and entity types registered under "lwwwwmod" whose names start with "neon_". Entities
 * that pass every check get one or two CHANGE_PARTICLE emissions at random offsets scaled by
 * m_20205_() and m_20206_().
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class NeonAffinityParticleMixin {

    @Unique
    private static final int lwwwwmod$SPAWN_INTERVAL = 15;

    @Unique
    private static final int lwwwwmod$MIN_PARTICLES = 1;

    @Unique
    private static final int lwwwwmod$MAX_PARTICLES = 2;

    @Inject(method = "tick", at = @At("TAIL"))
    private void lwwwwmod$spawnNeonAffinityParticles(CallbackInfo ci) {
        LivingEntity self = (LivingEntity)(Object)this;

        if (self instanceof Player) {
            return;
        }

        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Adding m_19879_() to f_19797_ staggers the firing tick, so entities with different
        // m_19879_() values fire on different ticks; with an interval of 15, a sum of 30 fires and
        // a sum of 31 skips.
        if ((self.f_19797_ + self.m_19879_()) % lwwwwmod$SPAWN_INTERVAL != 0) {
            return;
        }

        // Entities that don't have this attribute get null here and emit no particles.
        AttributeInstance attr = self.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (attr == null) {
            return;
        }

        double affinity = attr.m_22135_();
        if (affinity <= 0.0) {
            return;
        }

        // A null key skips the namespace test, so entities of an unregistered type still emit
        // particles.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(self.m_6095_());
        if (id != null && "lwwwwmod".equals(id.m_135827_()) && id.m_135815_().startsWith("neon_")) {
            return;
        }

        RandomSource random = self.m_217043_();

        // Affinity is capped at 3.0 for scaling, so count = round(1 + factor): affinity 1.0 gives
        // round(1.33) = 1, 1.5 gives round(1.5) = 2, and any value of 1.5 or more gives 2.
        double strengthFactor = Math.min(1.0, affinity / 3.0);
        int count = (int) Math.round(lwwwwmod$MIN_PARTICLES + (lwwwwmod$MAX_PARTICLES - lwwwwmod$MIN_PARTICLES) * strengthFactor);

        double width = self.m_20205_();
        double height = self.m_20206_();

        // Each pass makes one m_8767_ call at its own offset point; x and z subtract 0.5 from the
        // random draw before scaling by width, while y adds the unshifted draw scaled by height.
        for (int i = 0; i < count; i++) {
            double x = self.m_20185_() + (random.m_188500_() - 0.5) * width;
            double y = self.m_20186_() + random.m_188500_() * height;
            double z = self.m_20189_() + (random.m_188500_() - 0.5) * width;
            serverLevel.m_8767_(ParticleInit.CHANGE_PARTICLE.get(), x, y, z, 1, 0, 0, 0, 0);
        }
    }
}
