// Stand-in for Minecraft's Tag (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public interface Tag {
}
