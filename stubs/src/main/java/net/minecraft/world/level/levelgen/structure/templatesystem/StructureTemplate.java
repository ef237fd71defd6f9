// Stand-in for Minecraft's StructureTemplate (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
