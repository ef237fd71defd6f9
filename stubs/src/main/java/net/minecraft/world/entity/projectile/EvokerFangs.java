// Stand-in for Minecraft's EvokerFangs (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private int lifeTicks = 22;
    private boolean attacked;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.f_20568_, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        m_146922_(yRot * (180.0F / (float) Math.PI));
        m_6034_(x, y, z);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // The game bites eight ticks after the warmup ends, when the fangs close; this stub bites
        // on the first tick past it.
        if (--warmupDelayTicks < 0 && !attacked) {
            attacked = true;
            for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(0.2, 0.0, 0.2))) {
                if (e.m_6084_() && !e.m_20147_() && e != owner && (owner == null || !owner.m_7307_(e))) {
                    e.m_6469_(m_269291_().m_269104_(this, owner), 6.0F);
                }
            }
        }
        if (warmupDelayTicks < 0 && --lifeTicks < 0) m_146870_();
    }
}
