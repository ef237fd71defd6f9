// Stand-in for Forge's ITagManager (not the real library): the tags of one registry, by key. Binding a tag here also
// binds it on the registry's holders, so both ways of asking for a tag agree.
package net.minecraftforge.registries.tags;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.tags.TagKey;

public class ITagManager<V> {
    private final MappedRegistry<V> registry;
    private final Map<TagKey<V>, ITag<V>> tags = new ConcurrentHashMap<>();

    public ITagManager(MappedRegistry<V> registry) {
        this.registry = registry;
    }

    public ITag<V> getTag(TagKey<V> key) {
        return tags.computeIfAbsent(key, k -> new ITag<>());
    }

    /** Host hook: the tag's contents as loaded from the tag data. */
    public void bindTag(TagKey<V> key, Collection<V> values) {
        getTag(key).bind(values);
        registry.bindTag(key, values);
    }
}
