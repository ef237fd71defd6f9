// Stand-in for Minecraft's BlockAndTintGetter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
