// Stand-in for Minecraft's BlockGetter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public interface BlockGetter {
}
