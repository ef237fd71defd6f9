// Stand-in for Minecraft's AbstractFurnaceBlockEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
}
