// Stand-in for Minecraft's TagParser (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public class TagParser {
}
