/*
 * Converts a dying EntityType.f_20558_ mob with a NEON_AFFINITY value of at least 1.0 into the
 * type that NeonInfectedConversionRegistry maps it to. The new mob is placed where the old one
 * stood, and CHANGE_PARTICLE particles and a sound are emitted there. onLivingDeath performs the
 * level, type, effect and affinity checks, then hands off to spawnConvertedCreeper. That method is
 * public and guards only the type and the SPAWNED_FLAG marker itself, so any other caller must run
 * the remaining checks first.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonInfectedCreeperSpawnHandler {
    /**
     * Key of a boolean in the dying mob's persistent data; once it is true, spawnConvertedCreeper
     * returns before spawning anything.
     */
    public static final String SPAWNED_FLAG = "lwwwwmod:neon_infected_creeper_spawned";

    /**
     * Runs after the other listeners and also receives deaths that one of them canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        var living = event.getEntity();
        if (living.m_9236_().m_5776_()) {
            return;
        }
        if (living.m_6095_() != EntityType.f_20558_) {
            return;
        }
        if (NeonConversionEffects.hasAny(living)) {
            return;
        }

        AttributeInstance neonAffinity = living.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity == null || neonAffinity.m_22135_() < 1.0D) {
            return;
        }

        if (living.m_9236_() instanceof ServerLevel serverLevel) {
            spawnConvertedCreeper(living, serverLevel);
        }
    }

    public static void spawnConvertedCreeper(LivingEntity livingEntity, ServerLevel serverLevel) {
        // Repeats the type check because this public method can be reached without going through
        // onLivingDeath.
        if (livingEntity.m_6095_() != EntityType.f_20558_) {
            return;
        }
        CompoundTag persistentData = livingEntity.getPersistentData();
        if (persistentData.m_128471_(SPAWNED_FLAG)) {
            return;
        }

        EntityType<? extends Mob> entityType = NeonInfectedConversionRegistry.getConversionTarget(livingEntity);
        if (entityType == null) {
            return;
        }

        Mob infected = entityType.m_20615_(serverLevel);
        if (infected == null) {
            return;
        }

        // Set only after m_20615_ has returned a mob, so a null result leaves the flag unset. The
        // zombie handlers instead set it first and clear it on failure.
        persistentData.m_128379_(SPAWNED_FLAG, true);

        double x = livingEntity.m_20185_();
        double y = livingEntity.m_20186_();
        double z = livingEntity.m_20189_();
        float yRot = livingEntity.m_146908_();
        float xRot = livingEntity.m_146909_();
        float yBodyRot = livingEntity.f_20883_;
        float yHeadRot = livingEntity.f_20885_;

        infected.m_7678_(x, y, z, yRot, xRot);
        infected.m_146922_(yRot);
        infected.m_5618_(yBodyRot);
        infected.m_5616_(yHeadRot);
        infected.m_146926_(xRot);
        infected.f_19859_ = yRot;
        infected.f_20884_ = yBodyRot;
        infected.f_20886_ = yHeadRot;
        infected.f_19860_ = xRot;
        infected.m_20256_(Vec3.f_82478_);

        serverLevel.m_7967_(infected);
        // Particles are centred half of m_20206_ above y, e.g. 1.7 gives y + 0.85. The count of 20
        // and spreads of 0.4/0.7/0.4 match the skeleton and slime handlers.
        serverLevel.m_8767_(
                ParticleInit.CHANGE_PARTICLE.get(),
                x,
                y + livingEntity.m_20206_() * 0.5D,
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
