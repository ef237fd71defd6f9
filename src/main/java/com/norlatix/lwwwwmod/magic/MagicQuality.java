/*
 * Lists the quality tiers a magic entry can have, each carrying a stable id for storage, a
 * fallback name, a chat color, a packed RGB color and a duration in ticks. Display names come from
 * translation keys built from the id, and byId is the reverse lookup MagicInstance.load uses.
 * EXCLUSIVE is the tier load assigns to exclusive types stored without a readable quality.
 */
package com.norlatix.lwwwwmod.magic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

public enum MagicQuality implements StringRepresentable {
    /**
     * Durations rise with the four ordinary tiers: 160 ticks is 8 seconds at the standard 20 ticks
     * per second, up to 1200 ticks, or 60 seconds, for LEGENDARY.
     */
    COMMON("common", "一般", ChatFormatting.WHITE, 0xFFFFFF, 160),
    RARE("rare", "稀有", ChatFormatting.BLUE, 0x55AAFF, 300),
    EPIC("epic", "史诗", ChatFormatting.LIGHT_PURPLE, 0xD07CFF, 600),
    LEGENDARY("legendary", "传说", ChatFormatting.GOLD, 0xFFB43C, 1200),
    EXCLUSIVE("exclusive", "专属", ChatFormatting.DARK_PURPLE, 0x8A4FD0, 300);

    private final String id;
    /**
     * Plain name held alongside the translation keys; nothing in this enum uses it for display.
     */
    private final String fallbackName;
    private final ChatFormatting formatting;
    /**
     * Packed 0xRRGGBB value kept apart from the ChatFormatting color, so a raw color is available
     * where a chat format does not apply.
     */
    private final int rgb;
    private final int durationTicks;

    MagicQuality(String id, String fallbackName, ChatFormatting formatting, int rgb, int durationTicks) {
        this.id = id;
        this.fallbackName = fallbackName;
        this.formatting = formatting;
        this.rgb = rgb;
        this.durationTicks = durationTicks;
    }

    /**
     * Serialized name written by MagicInstance.save; it equals getId.
     */
    @Override
    public String m_7912_() {
        return id;
    }

    public String getId() {
        return id;
    }

    public ChatFormatting getFormatting() {
        return formatting;
    }

    public int getRgb() {
        return rgb;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public String getTranslationKey() {
        return "magic.lwwwwmod.quality." + id;
    }

    /**
     * Adds a .short suffix, e.g. magic.lwwwwmod.quality.epic.short for EPIC.
     */
    public String getShortTranslationKey() {
        return "magic.lwwwwmod.quality." + id + ".short";
    }

    public Component getDisplayName() {
        return Component.m_237115_(getTranslationKey()).m_130940_(formatting);
    }

    public Component getShortDisplayName() {
        return Component.m_237115_(getShortTranslationKey()).m_130940_(formatting);
    }

    public String getFallbackName() {
        return fallbackName;
    }

    @Nullable
    public static MagicQuality byId(String id) {
        for (MagicQuality quality : values()) {
            if (quality.id.equals(id)) {
                return quality;
            }
        }
        return null;
    }
}
