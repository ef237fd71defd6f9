// Stand-in for Minecraft's ItemCooldowns (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public boolean m_41519_(Item item) { return ends.getOrDefault(item, 0) > tick; }
    public void m_41524_(Item item, int ticks) { ends.put(item, tick + ticks); }

    public void m_41518_() {
        tick++;
        ends.values().removeIf(end -> end <= tick);
    }
}
