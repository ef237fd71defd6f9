/*
 * Handles a dying EntityType.f_20524_ mob that has a NEON_AFFINITY value of at least 1.0 and for
 * which NeonConversionEffects.hasAny is false. It spawns the type NeonInfectedConversionRegistry
 * gives for that mob, using the same position and angles, then emits CHANGE_PARTICLE particles and
 * a sound. A SPAWNED_FLAG boolean in the mob's persistent data is checked before creation and
 * written after a successful one, so each mob yields at most one replacement.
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonInfectedSkeletonSpawnHandler {
    private static final String SPAWNED_FLAG = "lwwwwmod:neon_infected_skeleton_spawned";

    /**
     * LOWEST priority with receiveCanceled=true, so this listener sees the death after the other
     * listeners, including deaths they canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        var living = event.getEntity();
        if (living.m_9236_().m_5776_()) {
            return;
        }
        if (living.m_6095_() != EntityType.f_20524_) {
            return;
        }
        // Returns when NeonConversionEffects.hasAny is true, even though
        // NeonInfectedConversionRegistry.isConversionConditionMet counts that alone as meeting the
        // condition.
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
            // The registry row for f_20524_ accepts any entity, so this lookup resolves to
            // NEON_INFECTED_SKELETON.
            EntityType<? extends Mob> entityType = NeonInfectedConversionRegistry.getConversionTarget(living);
            if (entityType == null) {
                return;
            }

            Mob infectedSkeleton = entityType.m_20615_(serverLevel);
            if (infectedSkeleton == null) {
                return;
            }

            // Written only once a mob exists, so a null from m_20615_ leaves the dying mob
            // unflagged.
            persistentData.m_128379_(SPAWNED_FLAG, true);

            double x = living.m_20185_();
            double y = living.m_20186_();
            double z = living.m_20189_();
            float yRot = living.m_146908_();
            float xRot = living.m_146909_();
            float yBodyRot = living.f_20883_;
            float yHeadRot = living.f_20885_;

            // Coordinates and the four angles read above are copied onto the new mob through the
            // setters and also through the fields f_19859_, f_20884_, f_20886_ and f_19860_.
            infectedSkeleton.m_7678_(x, y, z, yRot, xRot);
            infectedSkeleton.m_146922_(yRot);
            infectedSkeleton.m_5618_(yBodyRot);
            infectedSkeleton.m_5616_(yHeadRot);
            infectedSkeleton.m_146926_(xRot);
            infectedSkeleton.f_19859_ = yRot;
            infectedSkeleton.f_20884_ = yBodyRot;
            infectedSkeleton.f_20886_ = yHeadRot;
            infectedSkeleton.f_19860_ = xRot;
            infectedSkeleton.m_20256_(Vec3.f_82478_);

            serverLevel.m_7967_(infectedSkeleton);
            // Particle origin is y plus half of m_20206_, e.g. 2.0 gives y + 1.0.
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
