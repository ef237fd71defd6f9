// Stand-in for Minecraft's AdvancementList (not the real library): only the members lwwwwmod uses.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class AdvancementList {
    public final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Iterable<Advancement> m_139344_() {
        return advancements.values();
    }
}
