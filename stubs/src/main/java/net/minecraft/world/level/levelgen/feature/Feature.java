// Stand-in for Minecraft's Feature (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature;

public abstract class Feature<FC> {
}
