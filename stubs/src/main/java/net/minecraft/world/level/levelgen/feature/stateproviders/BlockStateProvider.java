// Stand-in for Minecraft's BlockStateProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature.stateproviders;

public class BlockStateProvider {
}
