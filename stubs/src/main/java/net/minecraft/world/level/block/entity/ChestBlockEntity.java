// Stand-in for Minecraft's ChestBlockEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public class ChestBlockEntity extends BlockEntity implements Container {
}
