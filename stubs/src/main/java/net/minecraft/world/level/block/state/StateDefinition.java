// Stand-in for Minecraft's StateDefinition (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();
    private final StateFactory<O, S> factory;

    StateDefinition(O owner, List<Property<?>> properties, StateFactory<O, S> factory) {
        this.owner = owner; this.properties = Collections.unmodifiableList(properties); this.factory = factory;
    }

    public List<Property<?>> m_61092_() { return properties; }

    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        return state(values);
    }

    /**
     * States are made lazily for any map, even with unknown properties; the game builds every
     * combination up front.
     */
    public S state(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) {
            Map<Property<?>, Comparable<?>> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            s = factory.create(owner, copy);
            states.put(copy, s);
        }
        return s;
    }

    public interface StateFactory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> m_61104_(Property<?>... props) {
            // Repeats are skipped silently; the game throws on a duplicate name.
            for (Property<?> p : props) if (!properties.contains(p)) properties.add(p);
            return this;
        }

        public StateDefinition<O, S> m_61101_(StateFactory<O, S> factory) { return new StateDefinition<>(owner, new ArrayList<>(properties), factory); }
    }
}
