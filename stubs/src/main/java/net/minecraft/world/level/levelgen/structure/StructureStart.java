// Stand-in for Minecraft's StructureStart (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
}
