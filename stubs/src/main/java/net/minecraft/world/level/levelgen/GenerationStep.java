// Stand-in for Minecraft's GenerationStep (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
}
