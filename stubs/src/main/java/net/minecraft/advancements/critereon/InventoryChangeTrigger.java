// Stand-in for Minecraft's InventoryChangeTrigger (not the real library): only the members lwwwwmod uses.
// Its trigger is "minecraft:inventory_changed", fired when a player's inventory changes; each predicate under the
// "items" condition must be met by some stack, a predicate's "items" listing the item ids it accepts.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class InventoryChangeTrigger {
    public record TriggerInstance(List<ItemLike> items) implements CriterionTriggerInstance {
    }

    public void trigger(ServerPlayer player, Inventory inventory) {
        player.m_8960_().trigger(player, "minecraft:inventory_changed", c -> {
            if (c.has("items")) for (JsonElement predicate : c.getAsJsonArray("items")) if (!held(inventory, predicate.getAsJsonObject())) return false;
            return true;
        });
    }

    private static boolean held(Inventory inventory, JsonObject predicate) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (!predicate.has("items")) return true;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            for (JsonElement item : predicate.getAsJsonArray("items")) if (new ResourceLocation(item.getAsString()).equals(id)) return true;
        }
        return false;
    }
}
