// Stand-in for Minecraft's HolderGetter (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Holder.Reference<T> m_255043_(ResourceKey<T> key);
}
