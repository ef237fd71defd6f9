/*
 * Models one server-side steam area: a centre point with a horizontal radius and a tick countdown,
 * which the owner must tick every game tick and drop once tick returns false. While it lives it
 * spawns steam at a random ground spot every fourth tick. Each reported reaction adds to a damage
 * pool, and every fifth one releases half the pool as a burst around the reacting entity. Owners
 * can also grow it with tryExpand, fold a neighbour in with mergeWith after overlapsWith, and
 * query who stands inside. All limits depend on AreaType: NORMAL caps at radius 10 and 200 ticks,
 * SKILL_SPECIAL at 20 and 600.
 */
package com.norlatix.lwwwwmod.area;

import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * 沸腾领域类
 * 管理一个独立的沸腾领域，包括范围、持续时间、反应计数和伤害累积
 */
public class BoilingArea {
    private final ServerLevel level;
    /**
     * The centre fields are not final because mergeWith moves the centre to a weighted average.
     */
    private double centerX;
    private double centerY;
    private double centerZ;
    private int radius;
    /**
     * durationTicks is the current full length, which tryExpand and mergeWith compare against the
     * caps. remainingTicks is the live countdown.
     */
    private int durationTicks;
    private int remainingTicks;
    private int particleTickCounter;
    /**
     * Pool filled by onReactionTriggered and emptied whenever a burst is attempted.
     */
    private float accumulatedDamage;
    private int reactionCount;
    private boolean isMagic;
    private AreaType areaType;
    
    // 粒子效果间隔（每4 tick生成一次粒子，减少粒子效果）
    private static final int PARTICLE_INTERVAL = 4;
    
    // 每次生成粒子的数量（每次生成1个）
    private static final int PARTICLES_PER_BATCH = 1;

    // 反应触发阈值（5次反应触发蒸汽爆炸）
    private static final int TRIGGER_THRESHOLD = 5;

    // 普通领域最大范围和持续时间
    private static final int MAX_RADIUS_NORMAL = 10;
    /**
     * Caps apply only from above: the constructor never raises a small or negative radius or
     * duration.
     */
    private static final int MAX_DURATION_NORMAL = 200;


    // 技能特殊领域最大范围和持续时间
    private static final int MAX_RADIUS_SPECIAL = 20;
    private static final int MAX_DURATION_SPECIAL = 600;

    // 每次反应扩展的范围和持续时间（普通）
    private static final int RADIUS_INCREMENT_NORMAL = 1;
    /**
     * These per-type growth steps are selected by getRadiusIncrement and getDurationIncrement.
     */
    private static final int DURATION_INCREMENT_NORMAL = 20;

    // 每次反应扩展的范围和持续时间（特殊）
    private static final int RADIUS_INCREMENT_SPECIAL = 3;
    private static final int DURATION_INCREMENT_SPECIAL = 60;

    /**
     * 领域类型枚举
     */
    public enum AreaType {
        /**
         * 普通
         */
        NORMAL,
        /**
         * 技能特殊
         */
        SKILL_SPECIAL
    }
    
    /**
     * Shorthand for a NORMAL area.
     */
    public BoilingArea(ServerLevel level, double x, double y, double z, int radius, int durationTicks, boolean isMagic) {
        this(level, x, y, z, radius, durationTicks, isMagic, AreaType.NORMAL);
    }
    
    public BoilingArea(ServerLevel level, double x, double y, double z, int radius, int durationTicks, boolean isMagic, AreaType areaType) {
        this.level = level;
        this.centerX = x;
        this.centerY = y;
        this.centerZ = z;
        // areaType must be set before the two Math.min calls, because getMaxRadius and
        // getMaxDuration read it. If it were still null they would fall back to the NORMAL caps.
        this.areaType = areaType;
        // Example: a requested radius of 15 stays 15 for SKILL_SPECIAL but becomes 10 for NORMAL.
        this.radius = Math.min(radius, getMaxRadius());
        this.durationTicks = Math.min(durationTicks, getMaxDuration());
        // With a duration of zero or less, the very first tick returns false.
        this.remainingTicks = this.durationTicks;
        this.particleTickCounter = 0;
        this.accumulatedDamage = 0.0f;
        this.reactionCount = 0;
        this.isMagic = isMagic;
    }

    /**
     * 获取当前类型的最大范围
     */
    private int getMaxRadius() {
        return areaType == AreaType.SKILL_SPECIAL ? MAX_RADIUS_SPECIAL : MAX_RADIUS_NORMAL;
    }

    /**
     * 获取当前类型的最大持续时间
     */
    private int getMaxDuration() {
        return areaType == AreaType.SKILL_SPECIAL ? MAX_DURATION_SPECIAL : MAX_DURATION_NORMAL;
    }

    /**
     * 获取当前类型的范围增量
     */
    private int getRadiusIncrement() {
        return areaType == AreaType.SKILL_SPECIAL ? RADIUS_INCREMENT_SPECIAL : RADIUS_INCREMENT_NORMAL;
    }

    /**
     * 获取当前类型的持续时间增量
     */
    private int getDurationIncrement() {
        return areaType == AreaType.SKILL_SPECIAL ? DURATION_INCREMENT_SPECIAL : DURATION_INCREMENT_NORMAL;
    }
    
    /**
     * 每 tick 更新领域状态
     * @return 如果返回 true，领域仍然活跃；如果返回 false，领域应该被移除
     */
    public boolean tick() {
        // 减少剩余持续时间
        remainingTicks--;

        // 如果持续时间用完，领域应该被移除
        if (remainingTicks <= 0) {
            // The decrement comes before this check, so a duration of 200 yields 199 calls that
            // return true; the 200th returns false.
            return false;
        }

        // 更新粒子计时器
        particleTickCounter++;

        // 如果达到粒子生成间隔，生成粒子效果
        if (particleTickCounter >= PARTICLE_INTERVAL) {
            // The counter reaches 4 on ticks 4, 8, 12 and so on, giving one particle batch per
            // four ticks.
            particleTickCounter = 0;

            // 生成水蒸气粒子效果
            spawnSteamParticles();
        }

        return true;
    }
    
    /**
     * 在领域范围内生成水蒸气粒子效果
     */
    private void spawnSteamParticles() {
        // 获取水蒸气粒子类型
        SimpleParticleType particleType = ParticleInit.STEAM_X_PARTICLE.get();

        // 生成1个粒子
        for (int i = 0; i < PARTICLES_PER_BATCH; i++) {
            // 在领域范围内随机生成粒子位置
            double angle = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            // The distance is uniform in length rather than in area, so spawn points fall more
            // often near the centre than near the rim.
            double distance = level.f_46441_.m_188500_() * radius;
            double offsetX = distance * Math.cos(angle);
            double offsetZ = distance * Math.sin(angle);

            double particleX = centerX + offsetX;
            double particleZ = centerZ + offsetZ;

            // 查找地面位置
            BlockPos groundPos = findGroundPos(particleX, particleZ);
            // If the column has no ground, this particle is skipped, so a batch can produce
            // nothing.
            if (groundPos == null) continue;

            // 在地面上方生成粒子
            double particleY = groundPos.m_123342_() + 0.1 + level.f_46441_.m_188500_() * 0.3;

            // 向上飘散的速度
            double velocityX = (level.f_46441_.m_188500_() - 0.5) * 0.02;
            // Vertical speed is 0.02 to 0.05, while horizontal drift stays within plus or minus
            // 0.01.
            double velocityY = 0.02 + level.f_46441_.m_188500_() * 0.03;  // 向上
            double velocityZ = (level.f_46441_.m_188500_() - 0.5) * 0.02;

            // 生成粒子
            level.m_8767_(
                particleType,
                particleX, particleY, particleZ,
                0,
                velocityX, velocityY, velocityZ,
                1.0
            );
        }
    }
    
    /**
     * 查找地面位置
     */
    private BlockPos findGroundPos(double x, double z) {
        // Example: x = -2.3 floors to block -3. A plain int cast would give -2, so floor is needed
        // first.
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        
        // 从中心Y坐标上方3格开始向下搜索
        int startY = (int) Math.floor(centerY) + 3; // 稍微向上偏移
        int endY = (int) Math.floor(centerY) - 10;  // 向下搜索10格
        
        for (int y = startY; y >= endY; y--) {
            BlockPos pos = new BlockPos(blockX, y, blockZ);
            BlockPos abovePos = pos.m_7494_();
            
            BlockState state = level.m_8055_(pos);
            BlockState aboveState = level.m_8055_(abovePos);
            
            // 方块不是空气也不是液体，且上方是空气、非遮挡方块或液体
            if (!state.m_60795_() && !state.m_278721_()
                    && (aboveState.m_60795_() || !aboveState.m_60815_() || aboveState.m_278721_())) {
                return pos;
            }
        }
        
        // Null means no position in the 14-block column qualified.
        return null;
    }
    
    /**
     * 在领域内随机地面位置触发蒸汽爆炸（用于跟随脚下沸腾）
     * @param excludeEntity 要排除的实体（不会对其造成伤害）
     */
    public void triggerSteamExplosionAtRandomGround(@Nullable LivingEntity excludeEntity) {
        // This burst is independent of the reaction pool: it neither reads nor resets
        // accumulatedDamage or reactionCount.
        if (level == null) return;
        
        // 在领域内随机选择一个位置
        double angle = level.f_46441_.m_188500_() * 2.0 * Math.PI;
        double distance = level.f_46441_.m_188500_() * radius;
        double px = centerX + Math.cos(angle) * distance;
        double pz = centerZ + Math.sin(angle) * distance;
        
        // 查找地面位置
        BlockPos groundPos = findGroundPos(px, pz);
        
        double py;
        if (groundPos != null) {
            // 如果找到地面，在地面上方生成
            py = groundPos.m_123342_() + 0.5;
        } else {
            // 如果没有找到地面，在随机高度生成（可能是空中或地下）
            double yOffset = (level.f_46441_.m_188500_() - 0.5) * 8.0;  // 随机高度偏移
            // Without ground, the burst sits within 4 blocks above or below the centre, then is
            // clamped between -60 and 10 below the value returned by m_151558_.
            py = centerY + yOffset;
            // 限制高度范围
            py = Math.max(-60.0, Math.min(level.m_151558_() - 10, py));
        }
        
        // 使用领域范围控制数量（15 + 半径*2）
        int particleCount = 15 + radius * 2;
        
        // 生成强烈的蒸汽爆炸效果
        spawnSteamBurst(px, py, pz, particleCount);
        
        // 对附近实体造成伤害
        double damageRadius = 2.0;
        AABB aabb = new AABB(px - damageRadius, py - damageRadius, pz - damageRadius,
                            px + damageRadius, py + damageRadius, pz + damageRadius);
        
        // Every living entity in the 4-block cube around the point takes 3 damage. A null
        // excludeEntity excludes nobody.
        float damage = 3.0f;  // 固定伤害，不叠加

        // This single source object is reused for every hit in this burst.
        DamageSource steamSource = createSteamDamageSource();
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, aabb,
            entity -> entity.m_6084_() && entity != excludeEntity);
        
        for (LivingEntity entity : entities) {
            entity.m_6469_(steamSource, damage);
        }

    }
    
    /**
     * 当反应被触发时调用，累积伤害并检查是否需要触发蒸汽爆炸
     * @param triggerEntity 触发反应的实体
     * @param damage 伤害值
     * @param isMagicBoiling 是否是沸腾魔法触发
     */
    public void onReactionTriggered(LivingEntity triggerEntity, float damage, boolean isMagicBoiling) {
        // This counts reactions only; the damage amount does not affect when a burst fires.
        this.reactionCount++;
        
        // 沸腾魔法累积双倍伤害
        if (isMagicBoiling) {
            // Example: a magic reaction of 4 damage adds 8 to the pool, and a plain one adds 4.
            this.accumulatedDamage += damage * 2;
        } else {
            this.accumulatedDamage += damage;
        }
        
        // 如果达到触发阈值，触发蒸汽爆炸
        if (this.reactionCount >= TRIGGER_THRESHOLD) {
            // The count resets before the burst runs, so a burst that aborts still starts a fresh
            // count of five.
            this.reactionCount = 0;  // 重置计数
            // Example: five plain reactions of 4 damage give a pool of 20, so each target takes
            // 10.
            triggerSteamExplosion(triggerEntity);
        }
    }
    
    /**
     * 触发蒸汽爆炸，在触发实体周围产生范围伤害
     * @param triggerEntity 触发反应的实体
     */
    private void triggerSteamExplosion(LivingEntity triggerEntity) {
        if (triggerEntity == null || !triggerEntity.m_6084_()) {
            // A missing or dead trigger throws away the pooled damage with no burst at all.
            this.accumulatedDamage = 0.0f;
            return;
        }
        
        // 蒸汽伤害为累积伤害的50%，最低1点
        float steamDamage = accumulatedDamage * 0.5f;
        if (steamDamage < 1.0f) {
            // Example: a pool of 1.5 halves to 0.75 and is raised to 1.
            steamDamage = 1.0f;
        }

        // The pool is cleared before any damage is dealt, so the next cycle starts from zero.
        this.accumulatedDamage = 0.0f;
        
        // 使用领域范围来控制水蒸气爆炸的数量，范围越大数量越多
        // 基础数量为20个，每增加1点半径增加3个粒子
        int particleCount = 20 + radius * 3;
        
        SimpleParticleType particleType = ParticleInit.STEAM_PARTICLE.get();

        // 在触发实体周围生成强烈的水蒸气范围特效
        spawnSteamBurst(
            triggerEntity.m_20185_(), 
            triggerEntity.m_20186_(), 
            triggerEntity.m_20189_(), 
            particleCount
        );
        
        // 对触发实体和附近实体造成伤害
        double damageRadius = 2.0;  // 固定伤害半径
        AABB aabb = new AABB(
            triggerEntity.m_20185_() - damageRadius,
            triggerEntity.m_20186_() - damageRadius,
            triggerEntity.m_20189_() - damageRadius,
            triggerEntity.m_20185_() + damageRadius,
            triggerEntity.m_20186_() + damageRadius,
            triggerEntity.m_20189_() + damageRadius
        );
        
        // The trigger is left out of this list so it is hit exactly once, by the dedicated call
        // below.
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, aabb, 
            entity -> entity.m_6084_() && entity != triggerEntity);
        
        // 对触发实体造成伤害
        if (triggerEntity.m_6084_()) {
            DamageSource steamSource = createSteamDamageSource();
            // The trigger is damaged first, then each neighbour in list order, each with its own
            // new source.
            triggerEntity.m_6469_(steamSource, steamDamage);
        }
        
        // 对附近实体造成伤害
        for (LivingEntity entity : entities) {
            if (entity.m_6084_()) {
                DamageSource steamSource = createSteamDamageSource();
                entity.m_6469_(steamSource, steamDamage);
            }
        }
    }
    
    /**
     * 创建蒸汽伤害源
     */
    private DamageSource createSteamDamageSource() {
        // 使用原版伤害类型作为基础，然后自定义消息ID
        return new DamageSource(level.m_9598_()
            .m_175515_(Registries.f_268580_)
            .m_246971_(DamageTypes.f_268631_), null, null) {
            @Override
            public String m_19385_() {
                // This override replaces the message id with steam_explosion.
                return "steam_explosion";
            }
        };
    }
    
    /**
     * 在指定位置生成强烈的蒸汽爆发粒子效果
     * @param x X坐标
     * @param y Y坐标
     * @param z Z坐标
     * @param particleCount 粒子数量（基于领域范围）
     */
    private void spawnSteamBurst(double x, double y, double z, int particleCount) {
        // 使用水蒸气粒子和水蒸气爆炸粒子
        SimpleParticleType steamParticle = ParticleInit.STEAM_PARTICLE.get();
        SimpleParticleType explosionParticle = ParticleInit.STEAM_EXPLOSION_PARTICLE.get();

        // 根据数量生成强烈的范围特效
        for (int i = 0; i < particleCount; i++) {
            // 在固定半径1.2的范围内随机生成粒子
            double angle = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            // The burst ignores the area radius: particles fall within 1.2 blocks horizontally and
            // 0.4 vertically of the given point.
            double distance = level.f_46441_.m_188500_() * 1.2;
            double heightOffset = (level.f_46441_.m_188500_() - 0.5) * 0.8;  // 垂直方向偏移

            double particleX = x + distance * Math.cos(angle);
            double particleY = y + heightOffset;
            double particleZ = z + distance * Math.sin(angle);

            // 混合使用两种粒子类型，增强视觉效果
            boolean useExplosion = level.f_46441_.m_188501_() < 0.7f;  // 70%使用爆炸粒子

            double velocityX;
            double velocityY;
            double velocityZ;
            if (useExplosion) {
                // 强烈的向外扩散和向上喷发速度
                velocityX = (level.f_46441_.m_188500_() - 0.5) * 0.3;
                // Explosion particles rise at 0.8 to 2.3 with plus or minus 0.15 sideways.
                velocityY = 0.8 + level.f_46441_.m_188500_() * 1.5;  // 强劲向上
                velocityZ = (level.f_46441_.m_188500_() - 0.5) * 0.3;
            } else {
                // 较缓和的水蒸气速度
                velocityX = (level.f_46441_.m_188500_() - 0.5) * 0.1;
                // Steam particles rise more gently, at 0.3 to 1.1 with plus or minus 0.05
                // sideways.
                velocityY = 0.3 + level.f_46441_.m_188500_() * 0.8;
                velocityZ = (level.f_46441_.m_188500_() - 0.5) * 0.1;
            }

            SimpleParticleType particleType = useExplosion ? explosionParticle : steamParticle;

            level.m_8767_(
                particleType,
                particleX, particleY, particleZ,
                0,
                velocityX, velocityY, velocityZ,
                1.0  // speed参数
            );
        }
    }
    
    /**
     * 扩大领域范围和持续时间
     * @param radiusIncrease 范围增加量
     * @param durationIncrease 持续时间增加量
     * @param isMagicSource 触发源是否是沸腾魔法
     * @return 是否成功扩大（如果已达到最大值则返回false）
     */
    public boolean tryExpand(int radiusIncrease, int durationIncrease, boolean isMagicSource) {
        // Each value is clamped to its type cap independently.
        int newRadius = this.radius + radiusIncrease;
        int newDuration = this.durationTicks + durationIncrease;
        int maxRadius = getMaxRadius();
        int maxDuration = getMaxDuration();

        if (newRadius > maxRadius) {
            newRadius = maxRadius;
        }
        if (newDuration > maxDuration) {
            newDuration = maxDuration;
        }

        // 如果范围/持续时间都没有变化，返回false
        if (newRadius <= this.radius && newDuration <= this.durationTicks) {
            // This returns false only when neither value would grow. If one grows while the
            // other's increase is negative, the other shrinks.
            return false;  // 已经是最大值，无法扩大
        }

        this.radius = newRadius;
        this.durationTicks = newDuration;
        // The countdown jumps to the full new duration rather than gaining the increase. Example:
        // NORMAL at radius 10, duration 180 and 50 ticks left, expanded by (1, 20), keeps radius
        // 10, gets duration 200, resets to 200 remaining and returns true.
        this.remainingTicks = Math.max(this.remainingTicks, newDuration);
        return true;
    }
    
    /**
     * 与另一个领域合并
     * @param other 要合并的领域
     */
    public void mergeWith(BoilingArea other) {
        // 只有相同类型的领域才能合并
        if (this.areaType != other.areaType) {
            // Areas of different types are silently left unmerged, and the caller gets no signal
            // of this.
            return;
        }

        // 合并中心点（按反应计数加权平均）
        double totalWeight = this.reactionCount + other.reactionCount+2;
        // Each side weighs reactionCount+1, so a side with zero reactions still counts. Example:
        // this at x 0 with 3 reactions and the other at x 10 with 1 reaction gives (0·4 + 10·2)/6
        // ≈ 3.33.
        this.centerX = (this.centerX * (this.reactionCount+1) + other.centerX * (other.reactionCount+1)) / totalWeight;
        this.centerY = (this.centerY * (this.reactionCount+1) + other.centerY * (other.reactionCount+1)) / totalWeight;
        this.centerZ = (this.centerZ * (this.reactionCount+1) + other.centerZ * (other.reactionCount+1)) / totalWeight;
        
        // 使用更大的范围（不超过类型最大限制）
        this.radius = Math.min(Math.max(this.radius, other.radius), getMaxRadius());
        
        // 使用更长的持续时间
        this.durationTicks = Math.max(this.durationTicks, other.durationTicks);
        // The other area is only read, never changed, so the caller must discard it.
        this.remainingTicks = Math.max(this.remainingTicks, other.remainingTicks);
        
        // 合并累积伤害和计数
        this.accumulatedDamage += other.accumulatedDamage;
        // The summed count can already be 5 or more, for example 4 + 4 = 8. Because the threshold
        // check uses >=, the very next reaction bursts; merging itself never bursts.
        this.reactionCount += other.reactionCount;
        
        // 如果任一领域是魔法触发，则设为魔法触发
        this.isMagic = this.isMagic || other.isMagic;
    }
    
    /**
     * 检查是否与另一个领域重叠
     * @param other 另一个领域
     * @return 如果两个领域部分或完全重叠，返回 true
     */
    public boolean overlapsWith(BoilingArea other) {
        double dx = this.centerX - other.centerX;
        double dz = this.centerZ - other.centerZ;
        // Only the horizontal distance is used; Y never matters.
        double distance = Math.sqrt(dx * dx + dz * dz);
        
        // 如果两个领域的中心距离小于它们的半径之和，则重叠
        return distance < (this.radius + other.radius);
    }
    
    /**
     * 检查位置是否在领域范围内（仅检查水平距离，忽略Y轴）
     * @param x X坐标
     * @param y Y坐标（不用于判断范围）
     * @param z Z坐标
     * @return 如果位置在领域范围内，返回 true
     */
    public boolean containsPosition(double x, double y, double z) {
        double dx = x - this.centerX;
        double dz = z - this.centerZ;
        // Uses the squared distance, inclusive at the rim. Example: radius 3 contains a point at
        // dx 3, dz 0.
        return (dx * dx + dz * dz <= radius * radius);
    }
    
    /**
     * 检查实体是否在领域范围内（仅检查水平距离，忽略Y轴）
     * @param entity 要检查的实体
     * @return 如果实体在领域范围内，返回 true
     */
    public boolean containsEntity(LivingEntity entity) {
        return containsPosition(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }
    
    /**
     * 获取领域范围内的所有生物实体
     * @return 在领域范围内的活跃生物实体列表
     */
    public java.util.List<LivingEntity> getEntitiesInArea() {
        // 创建 AABB 碰撞盒（使用较大的Y轴范围以覆盖可能的地形高度差）
        double verticalRange = 3.0;  // Y轴范围
        // The square box limits height to centerY-3 through centerY+5 and is then trimmed to the
        // circle by containsPosition. Entities outside that height band are therefore missed, even
        // though containsPosition alone ignores Y.
        AABB aabb = new AABB(
            centerX - radius, centerY - verticalRange, centerZ - radius,
            centerX + radius, centerY + verticalRange + 2.0, centerZ + radius
        );
        
        // 获取所有在 AABB 内的活跃生物实体
        java.util.List<LivingEntity> entities = level.m_6443_(
            LivingEntity.class, 
            aabb, 
            entity -> entity.m_6084_() && containsPosition(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
        );
        
        return entities;
    }
    
    // Getters
    
    public ServerLevel getLevel() {
        return level;
    }
    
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
    
    /**
     * This is the live countdown decremented by tick, not the full duration.
     */
    public int getRemainingTicks() {
        return remainingTicks;
    }
    
    public float getAccumulatedDamage() {
        return accumulatedDamage;
    }
    
    /**
     * This counts reactions since the last burst or reset, so under normal reporting it stays
     * below 5 unless raised by a merge.
     */
    public int getReactionCount() {
        return reactionCount;
    }
    
    public boolean isMagic() {
        return isMagic;
    }
    
    /**
     * 获取领域类型
     * @return 领域类型（NORMAL 或 SKILL_SPECIAL）
     */
    public AreaType getAreaType() {
        return areaType;
    }
    
    /**
     * 检查是否是技能特殊领域
     * @return 如果是技能特殊领域返回 true
     */
    public boolean isSkillSpecial() {
        return areaType == AreaType.SKILL_SPECIAL;
    }
}
