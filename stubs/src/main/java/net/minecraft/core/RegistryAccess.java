// Stand-in for Minecraft's RegistryAccess (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

    @Override default <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) { return m_175515_(registry); }

    class Mapped implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

        @SuppressWarnings("unchecked")
        @Override public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            // An unknown key yields a new empty registry here, where Minecraft's registryOrThrow
            // throws.
            return (Registry<E>) registries.computeIfAbsent(key, k -> {
                Registry<?> builtIn = net.minecraft.core.registries.BuiltInRegistries.byKey(k);
                return builtIn != null ? builtIn : new MappedRegistry<>((ResourceKey) k);
            });
        }
    }
}
