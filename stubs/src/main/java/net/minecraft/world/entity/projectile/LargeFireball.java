// Stand-in for Minecraft's LargeFireball (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends AbstractHurtingProjectile {
    private int f_37197_ = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.f_20463_, shooter, dx, dy, dz, level);
        this.f_37197_ = explosionPower;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) {
            // The game passes whether mob griefing is allowed for the owner as the fire flag; this
            // stub always passes false.
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), f_37197_, false, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (!m_9236_().f_46443_) result.m_82443_().m_6469_(m_269291_().m_269036_(this, m_19749_()), 6.0F);
    }
}
