// Stand-in for Minecraft's ChangeDimensionTrigger (not the game's code): "minecraft:changed_dimension", fired when a
// player changes dimension; the optional "from" and "to" conditions name the levels left and entered.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class ChangeDimensionTrigger {
    public void trigger(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
        player.m_8960_().trigger(player, "minecraft:changed_dimension", c -> names(c, "from", from) && names(c, "to", to));
    }

    private static boolean names(JsonObject conditions, String key, ResourceKey<Level> level) {
        return !conditions.has(key) || new ResourceLocation(conditions.get(key).getAsString()).equals(level.m_135782_());
    }
}
