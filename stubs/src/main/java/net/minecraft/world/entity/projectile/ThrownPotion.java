// Stand-in for Minecraft's ThrownPotion (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.f_20486_, shooter, level);
    }

    @Override
    protected float m_7139_() {
        return 0.05F;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_) return;
        // Unlike the game, water and lingering potions are not special-cased.
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(4.0, 2.0, 4.0))) {
            double d = m_20280_(e);
            if (d >= 16.0) continue;
            // Unlike the game, the entity hit directly is scaled by distance too.
            double scale = 1.0 - Math.sqrt(d) / 4.0;
            for (MobEffectInstance effect : PotionUtils.m_43547_(m_37454_())) {
                int duration = (int) (scale * effect.m_19557_() + 0.5);
                if (duration > 20) e.m_147207_(new MobEffectInstance(effect.m_19544_(), duration, effect.m_19564_()), m_19749_());
            }
        }
        m_146870_();
    }
}
