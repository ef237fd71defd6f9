// Stand-in for Minecraft's SculkSpreader (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class SculkSpreader {
}
