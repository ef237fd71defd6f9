// Stand-in for Minecraft's StructureType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure;

public class StructureType<T> {
}
