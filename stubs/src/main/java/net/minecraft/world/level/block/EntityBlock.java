// Stand-in for Minecraft's EntityBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
