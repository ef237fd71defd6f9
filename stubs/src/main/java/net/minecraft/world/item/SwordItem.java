// Stand-in for Minecraft's SwordItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class SwordItem extends Item {
}
