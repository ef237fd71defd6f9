// Stand-in for Minecraft's Fluid (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
