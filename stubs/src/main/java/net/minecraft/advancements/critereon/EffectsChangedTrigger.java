// Stand-in for Minecraft's EffectsChangedTrigger (not the game's code): "minecraft:effects_changed", fired when a
// player's effects change; each effect id under the "effects" condition must be active on the player.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;

public class EffectsChangedTrigger {
    public void trigger(ServerPlayer player) {
        player.m_8960_().trigger(player, "minecraft:effects_changed", c -> !c.has("effects") || c.getAsJsonObject("effects").keySet().stream()
                .allMatch(id -> player.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id)))));
    }
}
