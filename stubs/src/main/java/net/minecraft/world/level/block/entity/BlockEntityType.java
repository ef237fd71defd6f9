// Stand-in for Minecraft's BlockEntityType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
