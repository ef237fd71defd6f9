// Stand-in for Minecraft's AbstractArrow (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean f_36703_;
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private int piercedCount;
    private int inGroundTime;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    public void m_36781_(double damage) {
        baseDamage = damage;
    }

    public void m_36767_(byte pierceLevel) {
        this.pierceLevel = pierceLevel;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            if (++inGroundTime >= 1200 && !m_9236_().f_46443_) m_146870_();
            return;
        }
        hitUnlessCancelled(ProjectileUtil.m_278158_(this, this::m_5603_));
        if (m_213877_() || f_36703_) return;
        Vec3 m = m_20184_();
        m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
        m_37283_();
        m_20256_(m.m_82490_(m_20069_() ? 0.6 : 0.99));
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.05, 0.0));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        // Speed 3 with base damage 2 gives ceil(6) = 6; the game adds a random bonus for critical
        // arrows, which this stub lacks.
        int damage = (int) Math.ceil(Math.min(m_20184_().m_82553_() * baseDamage, Integer.MAX_VALUE));
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().m_269299_(this, owner == null ? this : owner), damage)) {
            if (target instanceof LivingEntity && ++piercedCount <= pierceLevel) return;
            if (!m_9236_().f_46443_) m_146870_();
        } else {
            // A refused hit only bounces the arrow here; the game also removes the arrow once it
            // has almost stopped.
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        Vec3 at = result.m_82450_();
        Vec3 back = m_20184_().m_82541_().m_82490_(0.05);
        m_6034_(at.f_82479_ - back.f_82479_, at.f_82480_ - back.f_82480_, at.f_82481_ - back.f_82481_);
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
    }

    public enum Pickup {
        DISALLOWED
    }
}
