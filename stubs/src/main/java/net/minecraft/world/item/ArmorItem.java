// Stand-in for Minecraft's ArmorItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class ArmorItem extends Item {
}
