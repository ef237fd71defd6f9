// Stand-in for Minecraft's Inventory (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.player;

public class Inventory {
}
