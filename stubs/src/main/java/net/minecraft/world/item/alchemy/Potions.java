// Stand-in for Minecraft's Potions (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.alchemy;

public class Potions {
}
