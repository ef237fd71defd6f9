/*
 * At LOWEST priority, handles the deaths of vanilla Mob entities that carry any neon conversion
 * effect. It marks the mob for split prevention and sets a persistent flag so it is processed only
 * once. It then spawns the registered infected type in the same place and pose, with particles and
 * a sound, puffs smoke and queues the dead mob's removal as KILLED. The death event itself is not
 * cancelled.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonGlitchDeathHandler {

    private static final String CONVERTED_FLAG = "lwwwwmod:conversion_effect_death_converted";

    /**
     * Running last lets higher-priority listeners cancel first. A cancelled event is not delivered
     * to this listener.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().m_5776_()) {
            return;
        }
        if (living instanceof Player) {
            return;
        }
        // 只处理 Mob 实体
        if (!(living instanceof Mob mob)) {
            return;
        }
        
        // 检查是否为原版实体
        if (!isVanillaEntity(mob)) {
            return;
        }
        
        if (!NeonConversionEffects.hasAny(mob)) {
            return;
        }

        // The marking happens before the flag check, so even a repeated death event for an already
        // converted mob marks it again.
        NeonSlimeSplitPrevention.markForConversion(mob);
        
        CompoundTag data = mob.getPersistentData();
        // Because the flag lives in persistent data, a second death event on the same mob returns
        // here, so only one infected mob is spawned.
        if (data.m_128471_(CONVERTED_FLAG)) {
            return;
        }
        data.m_128379_(CONVERTED_FLAG, true);
        if (mob.m_9236_() instanceof ServerLevel level) {
            trySpawnConversion(mob, level);
            spawnDisappearSmoke(mob, level);
            // Removal is queued as a task instead of run inline. The m_213877_ check skips it if
            // the mob was already removed by the time the task runs.
            level.m_7654_().execute(() -> {
                if (!mob.m_213877_()) {
                    mob.m_142687_(Entity.RemovalReason.KILLED);
                }
            });
        }
    }

    private static void spawnDisappearSmoke(Mob dead, ServerLevel level) {
        Vec3 center = dead.m_20191_().m_82399_();
        level.m_8767_(
                ParticleTypes.f_123755_,
                center.f_82479_, center.f_82480_, center.f_82481_,
                20,
                0.4D, 0.5D, 0.4D,
                0.02D
        );
    }

    private static boolean isVanillaEntity(Mob mob) {
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return entityId != null && "minecraft".equals(entityId.m_135827_());
    }

    private static void trySpawnConversion(Mob dead, ServerLevel level) {
        // A null target means the registry has no infected form for this mob. No conversion
        // happens then, but smoke and removal still follow in the caller.
        EntityType<? extends Mob> targetType = NeonInfectedConversionRegistry.getConversionTarget(dead);
        if (targetType == null) {
            return;
        }
        // If creating the entity returns null, the method exits before any particles or sound are
        // produced.
        Mob infected = targetType.m_20615_(level);
        if (infected == null) {
            return;
        }

        double x = dead.m_20185_();
        double y = dead.m_20186_();
        double z = dead.m_20189_();

        float yaw = dead.m_146908_();
        float pitch = dead.m_146909_();
        float yBodyRot = dead.f_20883_;
        float yHeadRot = dead.f_20885_;

        // Position and every rotation field, both current and previous, are copied from the dead
        // mob, so the infected mob appears facing the same way from its first frame.
        infected.m_7678_(x, y, z, yaw, pitch);
        infected.m_146922_(yaw);
        infected.m_5618_(yBodyRot);
        infected.m_5616_(yHeadRot);
        infected.m_146926_(pitch);
        infected.f_19859_ = yaw;
        infected.f_20884_ = yBodyRot;
        infected.f_20886_ = yHeadRot;
        infected.f_19860_ = pitch;
        // Motion is set to zero, so the new mob does not keep any velocity it started with.
        infected.m_20256_(Vec3.f_82478_);

        level.m_7967_(infected);

        // Eighteen change particles are centred at half the dead mob's height. A mob 2.0 tall, for
        // example, gets them at y + 1.0.
        level.m_8767_(
                ParticleInit.CHANGE_PARTICLE.get(),
                x, y + dead.m_20206_() * 0.5D, z,
                18,
                0.35D, 0.55D, 0.35D,
                0.02D
        );
        // The sound plays at the mob's feet position with a volume of 0.9 and a pitch of 0.8. A
        // null first argument leaves no player out of hearing it.
        level.m_6263_(null, x, y, z, SoundEvents.f_12609_, SoundSource.HOSTILE, 0.9F, 0.8F);
    }

}
