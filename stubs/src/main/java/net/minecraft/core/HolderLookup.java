// Stand-in for Minecraft's HolderLookup (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** Registries by key, as the data run looks entries up in them. */
    interface Provider {
        <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry);
    }
}
