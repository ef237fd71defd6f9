// Stand-in for Minecraft's StructureTemplatePool (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
}
