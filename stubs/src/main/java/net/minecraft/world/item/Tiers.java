// Stand-in for Minecraft's Tiers (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum Tiers implements Tier {
}
