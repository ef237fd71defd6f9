// Stand-in for Minecraft's GroundPathNavigation (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    /**
     * Both flags are stored but never read, while Minecraft's path search uses them.
     */
    private boolean canWalkOverFences;
    private boolean canPathToTargetsBelowSurface;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void m_26477_(boolean canOpenDoors) {
        m_26575_().m_77351_(canOpenDoors);
    }

    public void m_148214_(boolean canWalkOverFences) {
        this.canWalkOverFences = canWalkOverFences;
    }

    public void m_255224_(boolean canPathToTargetsBelowSurface) {
        this.canPathToTargetsBelowSurface = canPathToTargetsBelowSurface;
    }

    @Override
    protected boolean m_7632_() {
        return f_26494_.m_20096_() || !f_26495_.m_8055_(f_26494_.m_20097_()).m_60795_() || f_26494_.m_20069_() || f_26494_.m_20077_() || f_26494_.m_20159_();
    }
}
