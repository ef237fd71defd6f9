// Stand-in for Minecraft's SynchedEntityData (not the real library): only the members lwwwwmod uses. Values are kept
// by accessor; a changed value is reported to the entity's m_7350_. The host reads the changes (packDirty) and
// hands them to the client's copy of the entity (assignValues), as the game's entity data packets do.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();
    private final Map<EntityDataAccessor<?>, Object> defaults = new HashMap<>();
    private final Set<EntityDataAccessor<?>> dirty = new HashSet<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    /** Same as m_135353_ (called under this name by some of the mod's files). */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return m_135353_(owner, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        }
        values.put(key, value);
        defaults.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Data value id not found: " + key.m_135015_());
        }
        return (T) values.get(key);
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        if (!Objects.equals(values.get(key), value)) {
            values.put(key, value);
            dirty.add(key);
            entity.m_7350_(key);
        }
    }

    /** Host hook: copies of the values set since the last call, or with {@code all} of those that differ from their default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<EntityDataAccessor<?>, Object> packDirty(boolean all) {
        Map<EntityDataAccessor<?>, Object> out = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (all ? !Objects.equals(value, defaults.get(key)) : dirty.contains(key))
                out.put(key, value == null ? null : ((EntityDataSerializer) key.serializer()).m_7020_(value));
        });
        dirty.clear();
        return out;
    }

    /** Host hook: sets the values this entity defines, each change reported as m_135381_ does. */
    public void assignValues(Map<EntityDataAccessor<?>, Object> received) {
        received.forEach((key, value) -> {
            if (values.containsKey(key) && !Objects.equals(values.get(key), value)) {
                values.put(key, value);
                entity.m_7350_(key);
            }
        });
    }
}
