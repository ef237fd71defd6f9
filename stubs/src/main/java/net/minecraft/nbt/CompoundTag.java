// Stand-in for Minecraft's CompoundTag (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
