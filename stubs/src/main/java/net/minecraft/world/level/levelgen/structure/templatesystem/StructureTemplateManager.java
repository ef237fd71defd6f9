// Stand-in for Minecraft's StructureTemplateManager (not the real library): only the members lwwwwmod uses. A template is read
// once, from the gzipped structure file data/<namespace>/structures/<path>.nbt on the class path (none when it is missing or
// unreadable).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return Optional.ofNullable(templates.computeIfAbsent(id, StructureTemplateManager::load)); }
    public StructureTemplate m_230359_(ResourceLocation id) { return templates.computeIfAbsent(id, k -> new StructureTemplate()); }

    private static StructureTemplate load(ResourceLocation id) {
        String file = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return null;
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(in));
            return template;
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] could not read structure " + file + ": " + e);
            return null;
        }
    }
}
