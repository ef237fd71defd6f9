/*
 * Models a timed spherical area in one server level that shows rune particles on every live tick
 * and tests whether living entities lie within its radius. A manager calls tick once per server
 * tick and drops the area when tick returns false. Center, radius and level are fixed at
 * construction.
 */
package com.norlatix.lwwwwmod.area;

import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * 共振领域实例
 */
public class ResonanceArea {

    private final ServerLevel level;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    private final int radius;
    private final int durationTicks;
    /**
     * Counts down from durationTicks. Because tick decrements before it tests, a duration of N
     * gives N-1 live ticks, and a duration of 0 or less expires on the first tick.
     */
    private int remainingTicks;

    /** 粒子效果计时 */
    private int particleTickCounter;
    /**
     * With an interval of 1 the counter reaches the threshold on every live tick, so each live
     * tick spawns a batch of four particles.
     */
    private static final int PARTICLE_INTERVAL = 1;
    private static final int PARTICLES_PER_BATCH = 4;

    public ResonanceArea(ServerLevel level, double x, double y, double z,
                         int radius, int durationTicks) {
        this.level = level;
        this.centerX = x;
        this.centerY = y;
        this.centerZ = z;
        this.radius = radius;
        this.durationTicks = durationTicks;
        this.remainingTicks = durationTicks;
        this.particleTickCounter = 0;
    }

    /**
     * 每tick更新
     * @return true 继续存在，false 应被移除
     */
    public boolean tick() {
        remainingTicks--;
        if (remainingTicks <= 0) {
            return false;
        }

        particleTickCounter++;

        if (particleTickCounter >= PARTICLE_INTERVAL) {
            particleTickCounter = 0;
            spawnRuneParticles();
        }

        return true;
    }

    /**
     * 生成符文粒子
     */
    private void spawnRuneParticles() {
        SimpleParticleType particleType = ParticleInit.RUNE_PARTICLE.get();

        for (int i = 0; i < PARTICLES_PER_BATCH; i++) {
            // 随机球坐标
            double angle1 = level.f_46441_.m_188500_() * 2 * Math.PI;
            double angle2 = level.f_46441_.m_188500_() * 2 * Math.PI;
            // r scales with radius, so the points stay inside the sphere. The vertical offset is
            // squashed by 0.6 and then lifted by 0.1, which gives a flattened cloud around the
            // center.
            double r = level.f_46441_.m_188500_() * radius;

            double offsetX = r * Math.sin(angle1) * Math.cos(angle2);
            double offsetY = r * Math.sin(angle1) * Math.sin(angle2) * 0.6;
            double offsetZ = r * Math.cos(angle1);

            double px = centerX + offsetX;
            double py = centerY + offsetY + 0.1;
            double pz = centerZ + offsetZ;

            // 缓慢上浮 + 微弱侧飘，营造符文漂浮感
            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.015;
            double vy = 0.01 + level.f_46441_.m_188500_() * 0.02;
            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.015;

            level.m_8767_(particleType, px, py, pz, 0, vx, vy, vz, 1.0);
        }
    }

    /**
     * 检查实体是否在领域范围内
     */
    public boolean containsEntity(LivingEntity entity) {
        double dx = entity.m_20185_() - centerX;
        double dy = entity.m_20186_() - centerY;
        double dz = entity.m_20189_() - centerZ;
        double distSq = dx * dx + dy * dy + dz * dz;
        // Inclusive sphere test over all three axes. With radius 4, an offset of (3,0,3) gives 18,
        // which is above 16, so it is outside; (2,2,2) gives 12, which is inside.
        return distSq <= radius * radius;
    }

    public List<LivingEntity> getEntitiesInArea() {
        AABB aabb = new AABB(
            centerX - radius, centerY - radius, centerZ - radius,
            centerX + radius, centerY + radius, centerZ + radius
        );
        // The cube that bounds the sphere narrows the level query, and containsEntity then
        // discards the corners that lie outside the sphere.
        return level.m_6443_(LivingEntity.class, aabb, this::containsEntity);
    }

    // Getters
    public double getCenterX() { return centerX; }
    public double getCenterY() { return centerY; }
    public double getCenterZ() { return centerZ; }
    public int getRadius() { return radius; }
    public int getRemainingTicks() { return remainingTicks; }
    public ServerLevel getLevel() { return level; }
}
