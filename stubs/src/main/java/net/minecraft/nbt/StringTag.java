// Stand-in for Minecraft's StringTag (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public class StringTag implements Tag {
}
