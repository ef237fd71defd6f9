// Stand-in for Minecraft's LootTableSubProvider (not the real library): only the members lwwwwmod uses. Tables are
// handed out as their JSON, since no loot table classes are stood in.
package net.minecraft.data.loot;

import com.google.gson.JsonElement;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;

public interface LootTableSubProvider {
    void m_245126_(BiConsumer<ResourceLocation, JsonElement> output);
}
