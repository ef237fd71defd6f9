// Stand-in for Minecraft's NbtUtils (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public class NbtUtils {
}
