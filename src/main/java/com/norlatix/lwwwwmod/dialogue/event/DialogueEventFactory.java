/*
 * Static registry that maps event names to DialogueEvent handlers. The built-in entries are added
 * once, when the class loads. Callers then look handlers up by name.
 */
package com.norlatix.lwwwwmod.dialogue.event;

import com.norlatix.lwwwwmod.events.NeonDataDisplayRewardHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 对话事件工厂
 * 管理所有已注册的对话事件
 */
public class DialogueEventFactory {
    private static final Map<String, DialogueEvent> EVENTS = new HashMap<>();

    static {
        // 注册所有对话交互事件
        registerEvent("neon_cradle_toggle", new NeonCradleToggleEvent());
        registerEvent("give_item", new GiveItemEvent());
        registerEvent("complete_achievement", new CompleteAchievementEvent());
        registerEvent("give_neon_data_display", new NeonDataDisplayRewardHandler());
        registerEvent("open_vending_trade", new OpenVendingTradeEvent());
    }

    /**
     * 注册一个对话事件
     */
    public static void registerEvent(String eventName, DialogueEvent event) {
        // A repeated name replaces the earlier handler, so the last registration wins, including
        // over the built-ins.
        EVENTS.put(eventName, event);
    }

    /**
     * 获取一个对话事件
     */
    public static DialogueEvent getEvent(String eventName) {
        // Returns null for a name that was never registered.
        return EVENTS.get(eventName);
    }

    /**
     * 检查事件是否已注册
     */
    public static boolean hasEvent(String eventName) {
        return EVENTS.containsKey(eventName);
    }
}
