// Stand-in for Minecraft's AdvancementProgress (not the game's code): only the members lwwwwmod uses.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) { this.criteria = Set.copyOf(criteria); }

    /**
     * All criteria must be done here; the game needs one done per requirement group.
     */
    public boolean m_8193_() { return !criteria.isEmpty() && done.containsAll(criteria); }

    public boolean m_8196_(String criterion) { return criteria.contains(criterion) && done.add(criterion); }

    public Iterable<String> m_8219_() {
        Set<String> left = new LinkedHashSet<>(criteria);
        left.removeAll(done);
        return left;
    }
}
