/*
 * Adds one line to the Jade tooltip of a RedPortalBlock saying whether it is active, read straight
 * from the block state on the client with no server data.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.blocks.RedPortalBlock;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * 血色传送门Jade组件提供者
 * 显示传送门激活状态
 */
public enum RedPortalComponentProvider implements IBlockComponentProvider {

    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // The PORTAL_STATUS toggle that RedPortalJadePlugin adds, on by default, suppresses the
        // whole line when false.
        if (!config.get(RedPortalJadePlugin.PORTAL_STATUS)) {
            return;
        }

        BlockState state = accessor.getBlockState();

        if (!(state.m_60734_() instanceof RedPortalBlock)) {
            return;
        }

        // ACTIVE picks which of the two translation keys is shown.
        boolean isActive = state.m_61143_(RedPortalBlock.ACTIVE);

        Component statusText;
        if (isActive) {

            statusText = Component.m_237115_("jade.lwwwwmod.red_portal.active");
        } else {
            statusText = Component.m_237115_("jade.lwwwwmod.red_portal.inactive");
        }

        tooltip.add(statusText);
    }

    @Override
    public ResourceLocation getUid() {
        return RedPortalJadePlugin.PORTAL_STATUS;
    }
}
