// Stand-in for Minecraft's HolderLookup (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
    }
}
