/*
 * Immutable pairing of a magic type, its quality tier and its rolled value, together with the
 * compound form stored in MagicData's slot list and the text used for names and tooltips. save
 * writes type and quality as id strings and the value as a double, and load resolves them back
 * through MagicRegistry and MagicQuality.
 */
package com.norlatix.lwwwwmod.magic;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public record MagicInstance(MagicType type, MagicQuality quality, double value) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.getId());
        // m_7912_ returns the quality's id, which MagicQuality.byId matches on load.
        tag.m_128359_("quality", quality.m_7912_());
        tag.m_128347_("value", value);
        return tag;
    }

    @Nullable
    public static MagicInstance load(CompoundTag tag) {
        MagicType type = MagicRegistry.byId(tag.m_128461_("type"));
        MagicQuality quality = MagicQuality.byId(tag.m_128461_("quality"));
        if (type == null) {
            return null;
        }
        // Exclusive types tolerate a missing or unknown quality and default to EXCLUSIVE, whereas
        // a basic type with no readable quality is dropped as null.
        if (quality == null && type.isExclusive()) {
            quality = MagicQuality.EXCLUSIVE;
        }
        if (quality == null) {
            return null;
        }
        // The type is checked first, so an unknown id returns null even when the quality is valid.
        return new MagicInstance(type, quality, tag.m_128459_("value"));
    }

    public Component getDisplayName() {
        // Exclusive types show only their name in dark purple, with no quality prefix.
        if (type.isExclusive()) {
            return type.getDisplayName().m_6881_().m_130940_(ChatFormatting.DARK_PURPLE);
        }
        return Component.m_237119_()
            .m_7220_(quality.getDisplayName())
            .m_7220_(Component.m_237113_(" "))
            .m_7220_(type.getDisplayName());
    }

    /**
     * Slots are shown 1-based, so slotIndex 0 renders as "[1] "; exclusive types stop after the
     * purple name, while basic types add quality, a white name and a green "+value" formatted by
     * the type.
     */
    public MutableComponent getTooltipLine(int slotIndex) {
        MutableComponent line = Component.m_237113_("[" + (slotIndex + 1) + "] ").m_130940_(ChatFormatting.DARK_GRAY);
        if (type.isExclusive()) {
            line.m_7220_(type.getDisplayName().m_6881_().m_130940_(ChatFormatting.DARK_PURPLE));
            return line;
        }
        line.m_7220_(quality.getDisplayName());
        line.m_7220_(Component.m_237113_(" "));
        line.m_7220_(type.getDisplayName().m_6881_().m_130940_(ChatFormatting.WHITE));
        line.m_7220_(Component.m_237113_(" +" + type.formatValue(value)).m_130940_(ChatFormatting.GREEN));
        return line;
    }
}
