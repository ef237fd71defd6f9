// Stand-in for Minecraft's DyeColor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum DyeColor {
}
