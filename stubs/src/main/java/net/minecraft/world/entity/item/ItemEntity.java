// Stand-in for Minecraft's ItemEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}
