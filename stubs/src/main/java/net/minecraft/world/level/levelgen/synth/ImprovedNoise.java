// Stand-in for Minecraft's ImprovedNoise (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.synth;

public class ImprovedNoise {
}
