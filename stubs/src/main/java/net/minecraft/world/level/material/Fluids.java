// Stand-in for Minecraft's Fluids (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

public class Fluids {
}
