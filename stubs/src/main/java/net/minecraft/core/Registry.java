// Stand-in for Minecraft's Registry (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T>, HolderGetter<T> {
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    Optional<T> m_6612_(ResourceLocation id);
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
    Holder<T> m_263177_(T value);

    @Override default Holder.Reference<T> m_255043_(ResourceKey<T> key) { return m_246971_(key); }
}
