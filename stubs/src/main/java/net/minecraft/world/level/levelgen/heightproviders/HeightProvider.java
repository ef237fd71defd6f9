// Stand-in for Minecraft's HeightProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.heightproviders;

public class HeightProvider {
}
