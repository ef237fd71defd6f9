/*
 * Shows the AFFINITY_STORED property of a NeonCrimeBlock's state out of MAX_CRIME, as a title line
 * followed by a 20-segment text bar. Everything comes from the block state, so no server data is
 * involved.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.blocks.NeonCrimeBlock;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum NeonCrimeComponentProvider implements IBlockComponentProvider {
    INSTANCE;

    /**
     * Denominator for the title and the bar, fixed here rather than read from the block property.
     */
    private static final int MAX_CRIME = 6;

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        BlockState state = accessor.getBlockState();
        if (!(state.m_60734_() instanceof NeonCrimeBlock)) {
            return;
        }

        int currentAffinity = state.m_61143_(NeonCrimeBlock.AFFINITY_STORED);
        float progress = (float) currentAffinity / MAX_CRIME;

        tooltip.add(Component.m_237110_("jade.lwwwwmod.neon_crime_progress.title", currentAffinity, MAX_CRIME));

        tooltip.add(Component.m_237113_(getProgressBar(progress)));
    }

    private String getProgressBar(float progress) {
        int barLength = 20;
        // The filled count is rounded: a stored value of 1 gives 20/6 ≈ 3.33, which rounds to 3,
        // and a value of 3 gives 10; a value above 6 simply fills all 20 because the loop stops at
        // barLength.
        int filled = Math.round(progress * barLength);
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                // Each segment is a section-sign color code followed by a block character: red
                // when filled and gray when empty.
                bar.append("§c█");
            } else {
                bar.append("§7█");
            }
        }
        return bar.toString();
    }

    @Override
    public ResourceLocation getUid() {
        return NeonCrimeJadePlugin.NEON_CRIME_PROGRESS;
    }
}
