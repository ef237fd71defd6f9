// Stand-in for Minecraft's PickaxeItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
}
