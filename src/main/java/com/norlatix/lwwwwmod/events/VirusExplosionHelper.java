/*
 * Applies the virus burst to each living entity within 2.5 blocks of the centre, skipping the
 * source, targets whose m_6084_ is false, and players for whom m_7500_ or m_5833_ is true. Each
 * remaining target first gets NeonAffinityEffectHelper.applyZombieEffect, then damage and
 * horizontal knockback that shrink linearly with distance. A sound then plays and
 * VirusExplosionParticleScheduler takes over the particles, whether or not anything was hit.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.effect.NeonAffinityEffectHelper;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 魔蜥病毒爆炸逻辑的集中实现。
 */
public final class VirusExplosionHelper {
    private static final double RADIUS = 2.5D;
    private static final float MAX_DAMAGE = 10.0F;
    private static final double KNOCKBACK = 0.6D;

    private VirusExplosionHelper() {
    }

    public static void explode(ServerLevel level, double x, double y, double z, Entity source, Entity owner) {
        DamageSource damageSource = level.m_269111_().m_269036_(source, owner);
        // The cube is only a coarse search: its corners lie up to about 4.33 from the centre, so
        // the distance check below removes them.
        AABB area = new AABB(x - RADIUS, y - RADIUS, z - RADIUS, x + RADIUS, y + RADIUS, z + RADIUS);
        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, area);
        // A non-living owner becomes null for applyZombieEffect, while the DamageSource still
        // carries the owner as given.
        LivingEntity livingOwner = owner instanceof LivingEntity ? (LivingEntity) owner : null;
        for (LivingEntity target : entities) {
            if (!target.m_6084_() || target == source) {
                continue;
            }
            if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                continue;
            }
            double distance = Math.sqrt(target.m_20275_(x, y, z));
            if (distance > RADIUS) {
                continue;
            }
            // 伤害与击退随距离线性衰减
            double falloff = 1.0D - (distance / RADIUS);
            if (falloff <= 0.0D) {
                continue;
            }
            // Set to 0 on each target right before the damage call.
            target.f_19802_ = 0;
            float damage = (float) (MAX_DAMAGE * falloff);
            NeonAffinityEffectHelper.applyZombieEffect(livingOwner, target);
            target.m_6469_(damageSource, damage);

            Vec3 direction = new Vec3(target.m_20185_() - x, 0.0D, target.m_20189_() - z);
            // A target almost on the centre gets a fixed +z direction, so the following m_82541_
            // call has a usable vector.
            if (direction.m_82556_() < 0.0001D) {
                direction = new Vec3(0.0D, 0.0D, 1.0D);
            }
            direction = direction.m_82541_();
            // The negated x and z components are passed as the knockback direction arguments.
            target.m_147240_(KNOCKBACK * falloff, -direction.f_82479_, -direction.f_82481_);
        }

        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.2F);
        VirusExplosionParticleScheduler.schedule(level, x, y, z);
    }
}
