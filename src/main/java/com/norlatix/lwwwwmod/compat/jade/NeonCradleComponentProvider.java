/*
 * Builds a Jade tooltip for NeonCradleEntity directly from the client-side entity: its stage,
 * whether it is rooted and, at stage 3, either rebuild details or whether a head can be summoned.
 * No server data is read, and NeonCradleJadePlugin registers no data provider for cradles, so the
 * lines reflect whatever the client's copy of the entity reports.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonCradleEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum NeonCradleComponentProvider implements IEntityComponentProvider {
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        if (accessor.getEntity() instanceof NeonCradleEntity cradle) {
            int stage = cradle.getCurrentStage();
            boolean isRooted = cradle.isRooted();

            tooltip.add(Component.m_237110_("jade.neoncradle.stage",
                    Component.m_237113_(String.valueOf(stage)).m_130940_(ChatFormatting.AQUA)));

            tooltip.add(Component.m_237115_(isRooted ? "jade.neoncradle.rooted.yes" : "jade.neoncradle.rooted.no"));

            // The extra lines appear only when the stage is exactly 3; at any other stage the
            // tooltip shows just the stage and rooted lines.
            if (stage == 3) {
                boolean isCollectionFull = cradle.isCollectionFull();
                if (isCollectionFull) {
                    tooltip.add(Component.m_237115_("jade.neoncradle.waiting_rebuild")
                            .m_130940_(ChatFormatting.GOLD));
                    double rebuildProbability = cradle.getRebuildProbability();
                    // The probability is scaled to a percent and truncated by the cast, so 0.456
                    // shows as 45% and 0.999 as 99%.
                    int percent = (int) (rebuildProbability * 100);
                    tooltip.add(Component.m_237110_("jade.neoncradle.rebuild_probability",
                            Component.m_237113_(percent + "%").m_130940_(ChatFormatting.LIGHT_PURPLE)));
                } else {
                    boolean canSummonHead = cradle.canSummonHead();
                    tooltip.add(Component.m_237115_(canSummonHead ?
                            "jade.neoncradle.can_summon.yes" : "jade.neoncradle.can_summon.no"));
                }
            }
        }
    }

    @Override
    public ResourceLocation getUid() {
        return NeonCradleJadePlugin.UID;
    }
}
