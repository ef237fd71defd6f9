// Stand-in for Minecraft's SpawnEggItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
}
