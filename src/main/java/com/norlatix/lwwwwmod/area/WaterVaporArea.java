/*
 * Models a timed spherical water vapor region in one server level that emits vapor particles on
 * every second live tick and can be enlarged or extended after creation. An owner calls tick once
 * per server tick and discards the area when tick returns false. resetDuration and setRadius only
 * ever raise the remaining time or the size. The containment checks and the entity query read the
 * current radius, so any growth widens them at once.
 */
package com.norlatix.lwwwwmod.area;

import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * 水汽范围实例
 */
public class WaterVaporArea {

    private final ServerLevel level;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    /**
     * Not final, because setRadius can enlarge it, and every sphere check and query uses the
     * latest value.
     */
    private int radius;
    private final int durationTicks;
    /**
     * tick decrements before it tests, so a duration of N gives N-1 live ticks.
     */
    private int remainingTicks;

    /**
     * 粒子效果计时
     */
    private int particleTickCounter;
    /**
     * The counter reaches 2 on every second live tick, so batches of three particles appear on
     * alternate ticks.
     */
    private static final int PARTICLE_INTERVAL = 2;
    private static final int PARTICLES_PER_BATCH = 3;

    public WaterVaporArea(ServerLevel level, double x, double y, double z,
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
     *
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
            spawnVaporParticles();
        }

        return true;
    }

    /**
     * 重置持续时间（仅当新时长更长时）
     */
    public void resetDuration(int newDurationTicks) {
        // Only extends the remaining time. With 30 ticks left, 50 sets 50 while 20 leaves 30. The
        // new value replaces the remaining count rather than adding to it.
        if (newDurationTicks > remainingTicks) {
            this.remainingTicks = newDurationTicks;
        }
    }

    public void setRadius(int newRadius) {
        // Smaller values are ignored, so the area never shrinks.
        if (newRadius > this.radius) {
            this.radius = newRadius;
        }
    }


    /**
     * 生成水汽粒子效果
     */
    private void spawnVaporParticles() {
        SimpleParticleType particleType = ParticleInit.WATER_VAPOR_PARTICLE.get();

        for (int i = 0; i < PARTICLES_PER_BATCH; i++) {
            // 随机球坐标
            double angle1 = level.f_46441_.m_188500_() * 2 * Math.PI;
            double angle2 = level.f_46441_.m_188500_() * 2 * Math.PI;
            double r = level.f_46441_.m_188500_() * radius;

            double offsetX = r * Math.sin(angle1) * Math.cos(angle2);
            // The vertical spread is squashed to 0.8 of the radius before the 0.1 lift.
            double offsetY = r * Math.sin(angle1) * Math.sin(angle2) * 0.8;
            double offsetZ = r * Math.cos(angle1);

            double px = centerX + offsetX;
            double py = centerY + offsetY + 0.1;
            double pz = centerZ + offsetZ;

            // 缓慢上浮的水汽效果
            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.02;
            double vy = 0.02 + level.f_46441_.m_188500_() * 0.03; // 向上飘动
            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.02;

            level.m_8767_(particleType, px, py, pz, 0, vx, vy, vz, 1.0);
        }
    }

    /**
     * 检查实体是否在水汽范围内
     */
    public boolean containsEntity(Entity entity) {
        // Accepts any Entity, not only living ones, which also lets it serve as the filter in
        // getEntitiesInArea.
        double dx = entity.m_20185_() - centerX;
        double dy = entity.m_20186_() - centerY;
        double dz = entity.m_20189_() - centerZ;
        double distSq = dx * dx + dy * dy + dz * dz;
        return distSq <= radius * radius;
    }

    /**
     * The same inclusive sphere test applied to an arbitrary point. With radius 3, an offset of
     * (2,2,1) gives 9, which is on the boundary and counts as inside.
     */
    public boolean containsPoint(double x, double y, double z) {
        double dx = x - centerX;
        double dy = y - centerY;
        double dz = z - centerZ;
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * 获取领域内所有实体
     */
    public List<LivingEntity> getEntitiesInArea() {
        AABB aabb = new AABB(
                centerX - radius, centerY - radius, centerZ - radius,
                centerX + radius, centerY + radius, centerZ + radius
        );
        // The bounding cube narrows the query and containsEntity trims the result to the sphere;
        // both use the current radius.
        return level.m_6443_(LivingEntity.class, aabb, this::containsEntity);
    }


    // Getters
    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public int getRadius() {
        return radius;
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
