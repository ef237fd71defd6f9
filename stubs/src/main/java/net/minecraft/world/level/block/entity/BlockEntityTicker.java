// Stand-in for Minecraft's BlockEntityTicker (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T> {
}
