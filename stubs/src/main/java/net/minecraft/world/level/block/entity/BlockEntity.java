// Stand-in for Minecraft's BlockEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
