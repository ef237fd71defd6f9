/*
 * Copies the SECRET_CACHE_LIMIT attribute's m_22115_ value from the original player onto the new
 * player through m_22100_ on each PlayerEvent.Clone.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 处理玩家死亡时的枢匣额度同步。
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class SecretCacheDeathHandler {

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // 当玩家死亡复制实体时，将旧玩家的枢匣额度值传递给新玩家
        AttributeInstance oldLimit = event.getOriginal().m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());
        AttributeInstance newLimit = event.getEntity().m_21051_(SecretCacheAttribute.SECRET_CACHE_LIMIT.get());

        // Nothing is copied when either player lacks the attribute. The handler doesn't check
        // whether the clone came from a death, so it runs for every Clone event.
        if (oldLimit != null && newLimit != null) {
            // 同步基础值到新实体
            newLimit.m_22100_(oldLimit.m_22115_());
        }
    }
}
