// Stand-in for Minecraft's ChatFormatting (not the real library): only the members lwwwwmod uses.
package net.minecraft;

public enum ChatFormatting {
}
