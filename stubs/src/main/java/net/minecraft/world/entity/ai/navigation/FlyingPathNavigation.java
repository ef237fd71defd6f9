// Stand-in for Minecraft's FlyingPathNavigation (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    boolean reachesByHeight() {
        return true;
    }

    public void m_26440_(boolean canOpenDoors) {
        m_26575_().m_77351_(canOpenDoors);
    }

    public void m_26443_(boolean canPassDoors) {
        m_26575_().m_77355_(canPassDoors);
    }
}
