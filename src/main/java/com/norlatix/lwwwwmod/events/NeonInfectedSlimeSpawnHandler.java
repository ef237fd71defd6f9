/*
 * Converts a dying EntityType.f_20526_ Slime with a NEON_AFFINITY value of at least 1.0 into an
 * infected slime type. NeonInfectedConversionRegistry picks that type from the slime's m_33632_
 * value, which must be 1, 2 or 4. The new mob is spawned with the same position and angles, and
 * CHANGE_PARTICLE particles and a sound are emitted. Nothing is spawned if
 * NeonConversionEffects.hasAny is true, the attribute is missing, or the m_33632_ value matches no
 * row. A single SPAWNED_FLAG boolean in persistent data limits each slime to one replacement.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonInfectedSlimeSpawnHandler {
    /**
     * The same key is used whichever of the three slime targets gets spawned.
     */
    private static final String SPAWNED_FLAG = "lwwwwmod:neon_infected_slime_small_spawned";

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        var living = event.getEntity();
        if (living.m_9236_().m_5776_()) {
            return;
        }
        if (living.m_6095_() != EntityType.f_20526_) {
            return;
        }
        // Rejects f_20526_ entities that are not Slime instances; the registry's slime rows would
        // reject them as well.
        if (!(living instanceof Slime)) {
            return;
        }
        if (NeonConversionEffects.hasAny(living)) {
            return;
        }

        AttributeInstance neonAffinity = living.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity == null || neonAffinity.m_22135_() < 1.0D) {
            return;
        }

        CompoundTag persistentData = living.getPersistentData();
        if (persistentData.m_128471_(SPAWNED_FLAG)) {
            return;
        }

        if (living.m_9236_() instanceof ServerLevel serverLevel) {
            // Returns here for an m_33632_ value other than 1, 2 or 4; e.g. 4 resolves to
            // NEON_INFECTED_SLIME_LARGE, while 3 resolves to null.
            EntityType<? extends Mob> entityType = NeonInfectedConversionRegistry.getConversionTarget(living);
            if (entityType == null) {
                return;
            }

            Mob infectedSlime = entityType.m_20615_(serverLevel);
            if (infectedSlime == null) {
                return;
            }

            // Written only after a mob was created, so a failed lookup or a null from m_20615_
            // leaves the flag unset.
            persistentData.m_128379_(SPAWNED_FLAG, true);

            double x = living.m_20185_();
            double y = living.m_20186_();
            double z = living.m_20189_();
            float yRot = living.m_146908_();
            float xRot = living.m_146909_();
            float yBodyRot = living.f_20883_;
            float yHeadRot = living.f_20885_;

            // The field writes mirror the setter calls, so both hold the dying slime's angles.
            infectedSlime.m_7678_(x, y, z, yRot, xRot);
            infectedSlime.m_146922_(yRot);
            infectedSlime.m_5618_(yBodyRot);
            infectedSlime.m_5616_(yHeadRot);
            infectedSlime.m_146926_(xRot);
            infectedSlime.f_19859_ = yRot;
            infectedSlime.f_20884_ = yBodyRot;
            infectedSlime.f_20886_ = yHeadRot;
            infectedSlime.f_19860_ = xRot;
            infectedSlime.m_20256_(Vec3.f_82478_);

            serverLevel.m_7967_(infectedSlime);
            // Particles are centred half of m_20206_ above y, e.g. 0.52 gives y + 0.26; the count
            // and spreads are the same for every slime target.
            serverLevel.m_8767_(
                    ParticleInit.CHANGE_PARTICLE.get(),
                    x,
                    y + living.m_20206_() * 0.5D,
                    z,
                    20,
                    0.4D,
                    0.7D,
                    0.4D,
                    0.02D);
            serverLevel.m_6263_(
                    null,
                    x,
                    y,
                    z,
                    SoundEvents.f_12609_,
                    SoundSource.HOSTILE,
                    0.9F,
                    0.7F);
        }
    }
}
