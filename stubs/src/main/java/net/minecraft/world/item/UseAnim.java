// Stand-in for Minecraft's UseAnim (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum UseAnim {
}
