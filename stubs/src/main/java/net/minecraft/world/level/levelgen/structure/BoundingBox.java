// Stand-in for Minecraft's BoundingBox (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
