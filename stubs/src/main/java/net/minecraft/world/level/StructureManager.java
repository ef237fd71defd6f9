// Stand-in for Minecraft's StructureManager (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public class StructureManager {
}
