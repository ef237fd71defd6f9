// Stand-in for Minecraft's ShieldItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class ShieldItem extends Item {
}
