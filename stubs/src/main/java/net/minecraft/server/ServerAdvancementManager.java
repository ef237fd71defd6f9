// Stand-in for Minecraft's ServerAdvancementManager (not the game's code): the loaded advancements by id.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
    public void add(Advancement advancement) { advancements.put(advancement.m_138327_(), advancement); }
    public Collection<Advancement> all() { return advancements.values(); }
}
