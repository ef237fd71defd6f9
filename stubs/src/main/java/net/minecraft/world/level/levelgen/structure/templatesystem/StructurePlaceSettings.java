// Stand-in for Minecraft's StructurePlaceSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    boolean ignoreEntities, keepLiquids = true;

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) { this.ignoreEntities = ignoreEntities; return this; }
    public StructurePlaceSettings m_163782_(boolean keepLiquids) { this.keepLiquids = keepLiquids; return this; }
}
