// Stand-in for Minecraft's HolderGetter (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public interface HolderGetter<T> {
}
