/*
 * Adds a neon affinity line to Jade tooltips for NeonBugEntity, using the value that
 * NeonBugDataProvider placed in the server data under "Affinity". It then adds a second line whose
 * key depends on whether that value is at least 3.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonBugEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum NeonBugComponentProvider implements IEntityComponentProvider {
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        if (!(accessor.getEntity() instanceof NeonBugEntity)) {
            return;
        }

        CompoundTag serverData = accessor.getServerData();
        // The int cast drops any fractional part, so a stored 2.9 displays as 2 and takes the else
        // branch below.
        int affinity = (int) serverData.m_128459_("Affinity");

        tooltip.add(Component.m_237110_("jade.lwwwwmod.neon_affinity", affinity)
                .m_130940_(ChatFormatting.AQUA));

        // Only values of 3 or more select the ritual key; anything lower, including a missing or
        // zero value, selects the sacrifice key.
        if (affinity >= 3) {
            tooltip.add(Component.m_237115_("jade.lwwwwmod.can_initiate_ritual")
                    .m_130940_(ChatFormatting.DARK_RED));
        } else {
            tooltip.add(Component.m_237115_("jade.lwwwwmod.only_sacrifice")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return NeonBugPlugin.NEON_BUG_INFO;
    }
}
