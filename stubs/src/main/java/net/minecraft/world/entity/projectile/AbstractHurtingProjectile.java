// Stand-in for Minecraft's AbstractHurtingProjectile (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, level);
        // This keeps its own rotation, whereas Minecraft copies the shooter's.
        m_7678_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), m_146908_(), m_146909_());
        m_5602_(shooter);
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d != 0.0) {
            f_36813_ = dx / d * 0.1;
            f_36814_ = dy / d * 0.1;
            f_36815_ = dz / d * 0.1;
        }
    }

    /**
     * Unlike Minecraft, this never discards the projectile when its owner is removed or its chunk
     * is unloaded.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        hitUnlessCancelled(ProjectileUtil.m_278158_(this, this::m_5603_));
        if (m_213877_()) return;
        Vec3 m = m_20184_();
        m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
        m_37283_();
        m_20256_(m.m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(m_20069_() ? 0.8 : 0.95));
    }
}
