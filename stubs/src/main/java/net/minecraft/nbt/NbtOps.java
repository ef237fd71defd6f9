// Stand-in for Minecraft's NbtOps (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public class NbtOps {
}
