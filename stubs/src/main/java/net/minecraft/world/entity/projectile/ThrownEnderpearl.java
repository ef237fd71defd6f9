// Stand-in for Minecraft's ThrownEnderpearl (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_ || m_213877_()) return;
        Entity owner = m_19749_();
        // Unlike the game, any owner is hurt, with no player checks or event.
        if (owner != null) {
            owner.m_6021_(m_20185_(), m_20186_(), m_20189_());
            owner.m_6469_(m_269291_().m_269425_(), 5.0F);
        }
        m_146870_();
    }
}
