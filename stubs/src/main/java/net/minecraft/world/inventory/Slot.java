// Stand-in for Minecraft's Slot (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

public class Slot {
}
