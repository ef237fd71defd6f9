// Stand-in for Minecraft's RegistrySetBuilder (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final Map<ResourceKey<?>, Consumer<?>> bootstraps = new LinkedHashMap<>();

    public <T> RegistrySetBuilder m_254916_(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        bootstraps.put(key, (Consumer<BootstapContext<T>>) bootstrap::m_254912_);
        return this;
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void m_254912_(BootstapContext<T> context);
    }
}
