// Stand-in for Minecraft's MapColor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

public class MapColor {
}
