// Stand-in for Minecraft's RandomState (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
