// Stand-in for Minecraft's EnderMan (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    @Override public boolean m_6126_() { return true; }
    /**
     * Empty here, so the enderman has no goals; the game's enderman registers its wandering and
     * attack goals.
     */
    @Override protected void m_8099_() {}

    @Override
    protected void m_8024_() {
        if (m_6126_() && m_20069_()) {
            RandomSource random = m_217043_();
            m_32543_(m_20185_() + (random.m_188500_() - 0.5) * 64.0, m_20186_() + random.m_188503_(16) - 8, m_20189_() + (random.m_188500_() - 0.5) * 64.0);
        }
        super.m_8024_();
    }

    private boolean m_32543_(double x, double y, double z) { return m_20984_(x, y, z, true); }
}
