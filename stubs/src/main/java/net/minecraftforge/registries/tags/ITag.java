// Stand-in for Forge's ITag (not the real library): only the members lwwwwmod uses. The host binds its contents when
// it loads the tag data.
package net.minecraftforge.registries.tags;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class ITag<V> {
    private final Set<V> values = new LinkedHashSet<>();

    void bind(Collection<? extends V> contents) {
        values.clear();
        values.addAll(contents);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(V value) {
        return values.contains(value);
    }

    public Stream<V> stream() {
        return values.stream();
    }
}
