// Stand-in for Minecraft's CrossbowItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
}
