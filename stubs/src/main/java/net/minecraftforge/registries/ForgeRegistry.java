// Stand-in for Forge's ForgeRegistry (not the real library): ids to objects, kept in the stand-in MappedRegistry.
package net.minecraftforge.registries;

import java.util.Iterator;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final MappedRegistry<V> vanilla;
    private final ITagManager<V> tags;

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
        this.vanilla = new MappedRegistry<>(key);
        this.tags = new ITagManager<>(vanilla);
    }

    /** The vanilla view of this registry (BuiltInRegistries can hand this out). */
    public MappedRegistry<V> vanilla() {
        return vanilla;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        // No lock is checked, so this accepts registration at any time, while Forge refuses to
        // register into a locked registry.
        if (vanilla.m_7745_(id) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        }
        vanilla.register(id, value);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return vanilla.m_7981_(value);
    }

    @Override
    public V getValue(ResourceLocation id) {
        return vanilla.m_7745_(id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return vanilla.m_7745_(id) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Holder.Reference<V> getDelegateOrThrow(V value) {
        if (vanilla.m_263177_(value) instanceof Holder.Reference<V> ref) {
            return ref;
        }
        throw new IllegalArgumentException("Value not registered in " + key.m_135782_() + ": " + value);
    }

    @Override
    public ITagManager<V> tags() {
        return tags;
    }

    @Override
    public Iterator<V> iterator() {
        return vanilla.iterator();
    }
}
