// Stand-in for Minecraft's Tier (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public interface Tier {
}
