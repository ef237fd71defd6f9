// Stand-in for Minecraft's GameRules (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46136_ = new Key<>("doTileDrops", true);
    private final Map<Key<?>, Boolean> values = new HashMap<>();

    /**
     * Nothing here writes values, so each rule reads as its default.
     */
    public boolean m_46207_(Key<BooleanValue> key) { return values.getOrDefault(key, key.defaultValue); }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }

        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
    }
}
