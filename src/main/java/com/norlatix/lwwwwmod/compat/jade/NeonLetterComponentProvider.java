/*
 * Adds a growth-level line tagged with ChatFormatting.AQUA to Jade tooltips for NeonLetterEntity,
 * reading the int that NeonLetterDataProvider wrote under "GrowthLevel" on the server.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonLetterEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum NeonLetterComponentProvider implements IEntityComponentProvider {
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        if (!(accessor.getEntity() instanceof NeonLetterEntity)) {
            return;
        }

        CompoundTag serverData = accessor.getServerData();
        // The key string must stay identical to the one NeonLetterDataProvider writes.
        int growthLevel = serverData.m_128451_("GrowthLevel");

        tooltip.add(Component.m_237110_("jade.lwwwwmod.growth_level", growthLevel)
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public ResourceLocation getUid() {
        return NeonLetterPlugin.NEON_LETTER_INFO;
    }
}
