// Stand-in for Minecraft's Items (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class Items {
}
