/*
 * Sends players the chat text for each warning type, with a first warning and a penalty notice per
 * type. Each notice is built once from a translation key and held in a static field. Each fixed
 * send method passes its component to the same player method. sendCustomWarning instead builds a
 * new component on every call from any key and string arguments.
 */
package com.norlatix.lwwwwmod.penalty;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * 4°律法相关警告消息
 * 集中管理所有警告文本
 */
public class PenaltyWarningMessages {
    // 效果移除警告（第一次）
    private static final MutableComponent EFFECT_REMOVED_WARNING = Component.m_237115_("warning.lwwwwmod.effect_removed.first");
    
    // 效果移除处罚
    private static final MutableComponent EFFECT_REMOVED_PENALTY = Component.m_237115_("warning.lwwwwmod.effect_removed.penalty");
    
    // 方块接触警告（第一次，包含冷却时间提示）
    private static final MutableComponent BLOCK_PROXIMITY_WARNING = Component.m_237115_("warning.lwwwwmod.block_proximity.first")
            .m_7220_(Component.m_237113_("\n⏱ "))
            .m_7220_(Component.m_237110_("warning.lwwwwmod.block_proximity.cooldown", 30));
    
    // 方块接触处罚
    private static final MutableComponent BLOCK_PROXIMITY_PENALTY = Component.m_237115_("warning.lwwwwmod.block_proximity.penalty");
    
    // 实体凝视警告（第一次）
    private static final MutableComponent ENTITY_STARE_WARNING = Component.m_237115_("warning.lwwwwmod.entity_stare.first");
    
    // 实体凝视处罚
    private static final MutableComponent ENTITY_STARE_PENALTY = Component.m_237115_("warning.lwwwwmod.entity_stare.penalty");
    
    /**
     * 发送效果移除警告消息
     */
    public static void sendEffectRemovedWarning(Player player) {
        // The same component instance is sent on every call and to every player, so it must not be
        // modified after class initialization.
        player.m_213846_(EFFECT_REMOVED_WARNING);
    }
    
    /**
     * 发送效果移除惩罚消息
     */
    public static void sendEffectRemovedPenalty(Player player) {
        player.m_213846_(EFFECT_REMOVED_PENALTY);
    }
    
    /**
     * 发送方块接触警告消息
     */
    public static void sendBlockProximityWarning(Player player) {
        // Sends the warning line, then a newline with a timer symbol, then a cooldown line
        // formatted with the literal 30. That number does not follow BLOCK_COOLDOWN_TICKS if the
        // tick count changes.
        player.m_213846_(BLOCK_PROXIMITY_WARNING);
    }
    
    /**
     * 发送方块接触惩罚消息
     */
    public static void sendBlockProximityPenalty(Player player) {
        player.m_213846_(BLOCK_PROXIMITY_PENALTY);
    }
    
    /**
     * 发送实体凝视警告消息
     */
    public static void sendEntityStareWarning(Player player) {
        player.m_213846_(ENTITY_STARE_WARNING);
    }
    
    /**
     * 发送实体凝视惩罚消息
     */
    public static void sendEntityStarePenalty(Player player) {
        player.m_213846_(ENTITY_STARE_PENALTY);
    }
    
    /**
     * 发送自定义警告消息
     */
    public static void sendCustomWarning(Player player, String titleKey, String... args) {
        // The cast passes the strings as the format arguments, one per string; with no strings, no
        // arguments are supplied.
        Component message = Component.m_237110_(titleKey, (Object[]) args);
        player.m_213846_(message);
    }
}
