// Stand-in for Minecraft's AreaEffectCloud (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private ParticleOptions particle;
    private float radius = 3.0F, radiusPerTick;
    private int duration = 600, waitTime = 20, color;
    @Nullable private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.f_20476_, level);
        m_6034_(x, y, z);
    }

    public void m_19712_(float radius) { this.radius = radius; }
    public void m_19732_(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    public void m_19734_(int duration) { this.duration = duration; }
    public void m_19740_(int waitTime) { this.waitTime = waitTime; }
    public void m_19714_(int color) { this.color = color; }
    public void m_19724_(ParticleOptions particle) { this.particle = particle; }
    public void m_19716_(MobEffectInstance effect) { effects.add(effect); }
    public void m_19718_(@Nullable LivingEntity owner) { this.owner = owner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (this.f_19797_ >= waitTime + duration) { m_146870_(); return; }
        radius += radiusPerTick;
        if (radius < 0.5F) { m_146870_(); return; }
        if (this.f_19797_ < waitTime || this.f_19797_ % 5 != 0) return;
        AABB area = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius, m_20185_() + radius, m_20186_() + 3, m_20189_() + radius);
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, area)) {
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > radius * radius) continue;
            // Every entity in range is dosed again on each fifth tick; the game keeps a per-entity
            // reapplication delay before hitting the same entity again.
            for (MobEffectInstance eff : effects) {
                e.m_147207_(new MobEffectInstance(eff.m_19544_(), eff.m_19557_() / 4, eff.m_19564_()), owner);
            }
        }
    }
}
