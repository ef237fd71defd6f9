// Stand-in for Minecraft's Bee (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    private int f_27709_;
    private boolean hasStung;
    private int angerTime;
    @Nullable private UUID angerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    private boolean m_27857_() { return hasStung; }
    private void m_27925_(boolean hasStung) { this.hasStung = hasStung; }
    public void m_7870_(int ticks) { angerTime = ticks; }
    public void m_6925_(@Nullable UUID target) { angerTarget = target; }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hurt = super.m_7327_(target);
        if (hurt) m_27925_(true);
        return hurt;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (angerTime > 0 && --angerTime == 0) { m_6710_(null); angerTarget = null; }
    }

    // A bee that has stung counts the ticks since; every 5 it may die, the likelier the nearer the count is to 1200.
    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (m_27857_() && ++f_27709_ % 5 == 0 && m_217043_().m_188503_(Math.max(1, 1200 - f_27709_)) == 0) m_6469_(m_269291_().m_269264_(), m_21223_());
    }
}
