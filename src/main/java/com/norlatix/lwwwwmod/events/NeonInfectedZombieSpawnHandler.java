/*
 * Replaces a dying EntityType.f_20501_ Zombie with a NEON_INFECTED_ZOMBIE when its m_6162_ is
 * false and its NEON_AFFINITY value is at least 1.0. The new mob gets the same position and
 * angles, and CHANGE_PARTICLE particles and a sound are emitted there. The target is read from
 * EntityRegister directly rather than through NeonInfectedConversionRegistry, and it matches that
 * registry's first f_20501_ row.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonInfectedZombieEntity;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonInfectedZombieSpawnHandler {
    private static final String SPAWNED_FLAG = "lwwwwmod:neon_infected_zombie_spawned";

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        var living = event.getEntity();
        if (living.m_9236_().m_5776_()) {
            return;
        }
        if (!(living instanceof Zombie zombie)) {
            return;
        }
        // Rejects other entity types and any zombie with m_6162_ true, which
        // NeonInfectedBabyZombieSpawnHandler takes instead, so only one of the two matches a given
        // zombie.
        if (zombie.m_6095_() != EntityType.f_20501_ || zombie.m_6162_()) {
            return;
        }
        if (NeonConversionEffects.hasAny(zombie)) {
            return;
        }

        AttributeInstance neonAffinity = zombie.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // For example, a NEON_AFFINITY value of 0.5 stops here, while 1.0 or more continues.
        if (neonAffinity == null || neonAffinity.m_22135_() < 1.0D) {
            return;
        }

        CompoundTag persistentData = zombie.getPersistentData();
        if (persistentData.m_128471_(SPAWNED_FLAG)) {
            return;
        }
        // Marked before creation; the null branch below clears the mark, so a failed m_20615_ call
        // does not leave the mob flagged.
        persistentData.m_128379_(SPAWNED_FLAG, true);

        if (!(zombie.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        NeonInfectedZombieEntity infectedZombie = EntityRegister.NEON_INFECTED_ZOMBIE.get().m_20615_(serverLevel);
        if (infectedZombie == null) {
            persistentData.m_128379_(SPAWNED_FLAG, false);
            return;
        }

        double x = zombie.m_20185_();
        double y = zombie.m_20186_();
        double z = zombie.m_20189_();
        float yRot = zombie.m_146908_(); float xRot = zombie.m_146909_();
        float yBodyRot = zombie.f_20883_; float yHeadRot = zombie.f_20885_;
        infectedZombie.m_7678_(x, y, z, yRot, xRot); infectedZombie.m_146922_(yRot);
        infectedZombie.m_5618_(yBodyRot); infectedZombie.m_5616_(yHeadRot); infectedZombie.m_146926_(xRot);
        infectedZombie.f_19859_ = yRot; infectedZombie.f_20884_ = yBodyRot; infectedZombie.f_20886_ = yHeadRot;
        infectedZombie.f_19860_ = xRot; infectedZombie.m_20256_(Vec3.f_82478_);

        // After the mob is added, particles are centred half of m_20206_ above y, e.g. 2.0 gives y
        // + 1.0. Their count of 24 and spreads of 0.45/0.8/0.45 are the largest of the five death
        // handlers.
        serverLevel.m_7967_(infectedZombie);

        // Visuals
        serverLevel.m_8767_(ParticleInit.CHANGE_PARTICLE.get(), x, y + zombie.m_20206_() * 0.5D, z, 24, 0.45D, 0.8D, 0.45D, 0.02D);
        // Passes 1.0F where the other death handlers pass 0.9F as the first trailing float.
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_12609_, SoundSource.HOSTILE, 1.0F, 0.7F);

    }
}
