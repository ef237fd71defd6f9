// Stand-in for Minecraft's RegistrySetBuilder (not the real library): only the members lwwwwmod uses. The data run builds it:
// each bootstrap runs in the order added, with a context that records what it registers and hands out references by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final Map<ResourceKey<?>, RegistryBootstrap<?>> bootstraps = new LinkedHashMap<>();

    public <T> RegistrySetBuilder m_254916_(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        bootstraps.put(key, bootstrap);
        return this;
    }

    /**
     * Runs every bootstrap; returns what each registered, by registry key, in registration order. A reference to an entry
     * of a bootstrapped registry is bound once the entry is registered (one never registered keeps only its key); other
     * registries are looked up in {@code lookup}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<ResourceKey<?>, Map<ResourceKey<?>, Object>> build(HolderLookup.Provider lookup) {
        Map<ResourceKey<?>, Map<ResourceKey<?>, Object>> entries = new LinkedHashMap<>();
        Map<ResourceKey<?>, Holder.Reference<Object>> references = new HashMap<>();
        bootstraps.keySet().forEach(registry -> entries.put(registry, new LinkedHashMap<>()));
        bootstraps.forEach((registry, bootstrap) -> ((RegistryBootstrap<Object>) bootstrap).m_254912_(new BootstapContext<>() {
            @Override
            public Holder.Reference<Object> m_255272_(ResourceKey<Object> key, Object value) {
                if (entries.get(registry).putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration for " + key);
                Holder.Reference<Object> reference = references.computeIfAbsent(key, k -> new Holder.Reference<>(key, null));
                reference.bind(value);
                return reference;
            }

            @Override
            public <S> HolderGetter<S> m_255420_(ResourceKey<? extends Registry<? extends S>> other) {
                if (!entries.containsKey(other)) return lookup.lookupOrThrow(other);
                return key -> references.computeIfAbsent(key, k -> new Holder.Reference<>((ResourceKey) k, entries.get(other).get(k)));
            }
        }));
        return entries;
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void m_254912_(BootstapContext<T> context);
    }
}
