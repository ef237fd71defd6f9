// Stand-in for Minecraft's MappedRegistry (not the real library): the registry kept by the stand-ins (ids to objects).
package net.minecraft.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registering the same id or value again silently overwrites here; Minecraft's registry throws
     * on duplicates.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        Holder.Reference<T> ref = holders.computeIfAbsent(id, k -> new Holder.Reference<>(ResourceKey.m_135785_(key, k), null));
        ref.bind(value);
        return ref;
    }

    public void bindTag(TagKey<T> tag, Collection<T> values) {
        for (Holder.Reference<T> ref : holders.values()) ref.tags.remove(tag);
        for (T v : values) if (ids.get(v) != null) m_246971_(ResourceKey.m_135785_(key, ids.get(v))).tags.add(tag);
    }

    @Override public ResourceLocation m_7981_(T value) { return ids.get(value); }
    @Override public T m_7745_(ResourceLocation id) { return byId.get(id); }
    @Override public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * A key that was never registered gives a new unbound reference here, where Minecraft throws.
     */
    @Override public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        return holders.computeIfAbsent(k.m_135782_(), id -> new Holder.Reference<>(k, byId.get(id)));
    }
    @Override public Holder<T> m_263177_(T value) {
        ResourceLocation id = ids.get(value);
        return id == null ? Holder.m_205709_(value) : holders.get(id);
    }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
