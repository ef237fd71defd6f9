/*
 * Tells each player's client whether the neon affinity penalty modifier is present, on login and
 * again on respawn. Both handlers narrow the entity to ServerPlayer and call syncPenaltyStatus.
 * That method looks the modifier up by a fixed UUID on the player's affinity attribute instance
 * and sends a single-boolean NeonPenaltyStatusPacket to that one player.
 */
package com.norlatix.lwwwwmod.events.player;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.network.NeonPenaltyStatusPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 玩家惩罚同步处理器
 * 监听玩家登录和重生事件，同步惩罚状态到客户端
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class PlayerPenaltySyncHandler {

    /**
     * nameUUIDFromBytes is deterministic, so this string gives the same UUID on every run, which
     * lets the lookup find a modifier stored under it.
     */
    private static final UUID NEON_AFFINITY_PENALTY_UUID =
        UUID.nameUUIDFromBytes("neon_glimmer_affinity_penalty".getBytes());

    /**
     * 玩家登录时同步惩罚状态
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncPenaltyStatus(player);
        }
    }

    /**
     * 玩家重生时同步惩罚状态
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncPenaltyStatus(player);
        }
    }

    /**
     * 同步惩罚状态到客户端
     */
    private static void syncPenaltyStatus(ServerPlayer player) {
        // If the player has no instance for this attribute, the result is null and no packet is
        // sent at all.
        AttributeInstance affinity = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (affinity != null) {
            AttributeModifier penalty = affinity.m_22111_(NEON_AFFINITY_PENALTY_UUID);
            boolean hasPenalty = (penalty != null);

            // 发送到客户端
            NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NeonPenaltyStatusPacket(hasPenalty)
            );
        }
    }
}
