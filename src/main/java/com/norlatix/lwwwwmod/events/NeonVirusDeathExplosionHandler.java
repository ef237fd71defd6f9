/*
 * Sets off a virus explosion at a dying entity's mid-height when the entity carries the NEON_VIRUS
 * effect, handing the work to VirusExplosionHelper on the server side. Non-player entities get a
 * persistent flag so they explode at most once, while players can explode on each death.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 监听生物死亡事件，当生物携带魔蜥病毒时触发额外爆炸效果。
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonVirusDeathExplosionHandler {

    private static final String EXPLODED_FLAG = "lwwwwmod:neon_virus_death_exploded";

    /**
     * HIGH priority runs this before death listeners at normal priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        if (!entity.m_21023_(EffectInit.NEON_VIRUS.get())) {
            return;
        }
        // 非玩家实体只爆炸一次
        if (!(entity instanceof Player)) {
            CompoundTag data = entity.getPersistentData();
            if (data.m_128471_(EXPLODED_FLAG)) {
                return;
            }
            data.m_128379_(EXPLODED_FLAG, true);
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double x = entity.m_20185_();
        // The centre is raised by half of m_20206_; for a value of 1.8 the explosion sits 0.9
        // above m_20186_.
        double y = entity.m_20186_() + entity.m_20206_() * 0.5D;
        double z = entity.m_20189_();
        // The dying entity is passed as both source and owner, so the helper skips it as a target.
        VirusExplosionHelper.explode(level, x, y, z, entity, entity);
    }
}
