// Stand-in for Minecraft's ServerStatsCounter (not the real library): only the members lwwwwmod uses.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int m_13015_(Stat<?> stat) { return values.getOrDefault(stat, 0); }
    public void m_6085_(Player player, Stat<?> stat, int value) { values.put(stat, value); }
}
