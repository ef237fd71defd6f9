// Stand-in for Minecraft's BowItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class BowItem extends Item {
}
