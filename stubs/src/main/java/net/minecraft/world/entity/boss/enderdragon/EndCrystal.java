// Stand-in for Minecraft's EndCrystal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    @Nullable private BlockPos beamTarget;
    private boolean showBottom = true;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    public void m_31052_(@Nullable BlockPos target) { beamTarget = target; }
    public void m_31056_(boolean show) { showBottom = show; }
    @Override public boolean m_6087_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        // The crystal is only removed here; the game's crystal also explodes when the hit is
        // anything but an explosion.
        if (!m_213877_() && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
        return true;
    }
}
