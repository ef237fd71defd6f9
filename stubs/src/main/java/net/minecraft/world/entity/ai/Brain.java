// Stand-in for Minecraft's Brain (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private Activity activeActivity;

    public boolean m_21874_(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public void m_21936_(MemoryModuleType<?> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        m_21936_(type);
        if (value != null) memories.put(type, value);
    }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticks) {
        m_21879_(type, value);
        if (value != null) expiries.put(type, ticks);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    /**
     * Unlike Minecraft, which switches only when the activity's memory requirements are met, this
     * stub sets the activity unconditionally.
     */
    public void m_21889_(Activity activity) {
        activeActivity = activity;
    }

    /** Counts down memories set with an expiry; the owning mob calls this once a tick. */
    public void tickMemories() {
        expiries.replaceAll((type, left) -> left - 1);
        expiries.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            memories.remove(e.getKey());
            return true;
        });
    }
}
