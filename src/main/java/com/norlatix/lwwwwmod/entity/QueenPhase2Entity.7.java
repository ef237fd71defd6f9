package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.init.ParticleInit;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Second-phase entity. It keeps an attack state and a disengaged flag in synced data, tracks
 * living entities inside a vertical cylinder around itself, and spawns particles for the field,
 * for its target and for each attack state.
 */
public class QueenPhase2Entity extends Monster implements GeoEntity , IGlowColor{

    // 同步数据
    private static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    /**
     * The flag is synced entity data. It is written only through the private setter below and read
     * through isDisengagedEffect().
     */
    private static final EntityDataAccessor<Boolean> DATA_DISENGAGED_EFFECT = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    

    // 圆柱形区域相关属性
    private List<LivingEntity> entitiesInCylinder = new ArrayList<>();
    /**
     * cylinderRadius sets both the size of the particle ring and the horizontal reach of the
     * entity scan. Changing it moves the visuals and the scan together.
     */
    private int cylinderRadius = 10;
    /**
     * cylinderHeight is measured upward from m_20186_(). It bounds both the scan box and the
     * heights where particles are spawned.
     */
    private int cylinderHeight = 5;

    /**
     * 生成普通圆柱形区域的紫色粒子效果
     */
    private void generateNormalCylinderParticles() {
        // 获取紫色粒子类型
        SimpleParticleType purpleFieldParticle = (SimpleParticleType) ParticleInit.PURPLE_FIELD_PARTICLE.get();
        
        // 计算旋转角度（缓慢旋转）
        double rotationAngle = (this.f_19797_ * 0.1) % (Math.PI * 2);
        
        // 生成旋转的紫色粒子（螺旋上升效果）
        int rotatingParticles = 8;
        // Eight particles sit 2π/8 = 45° apart, all shifted by rotationAngle. That angle advances
        // 0.1 rad per unit of f_19797_, so one full turn takes about 63 units (2π / 0.1 ≈ 62.8).
        for (int i = 0; i < rotatingParticles; i++) {
            double particleAngle = (Math.PI * 2 * i / rotatingParticles) + rotationAngle;
            double x = this.m_20185_() + cylinderRadius * Math.cos(particleAngle);
            double z = this.m_20189_() + cylinderRadius * Math.sin(particleAngle);
            
            // 螺旋上升效果
            double verticalOffset = Math.sin(this.f_19797_ * 0.2 + i * 0.5) * (cylinderHeight * 0.3);
            // The centre height is half of cylinderHeight, with the bob scaled to 0.3 of it. With
            // the default height of 5 that is 2.5 ± 1.5, so y stays between 1.0 and 4.0 above
            // m_20186_() before jitter.
            double y = this.m_20186_() + cylinderHeight * 0.5 + verticalOffset;
            
            // 添加随机偏移，使效果更自然
            double randomOffset = 0.1;
            // Subtracting 0.5 centres each jitter on zero. The same randomOffset scale is applied
            // to x, z and y below.
            x += (this.f_19796_.m_188500_() - 0.5) * randomOffset;
            z += (this.f_19796_.m_188500_() - 0.5) * randomOffset;
            y += (this.f_19796_.m_188500_() - 0.5) * randomOffset;
            
            // 给粒子添加螺旋运动
            double velocityX = -Math.sin(particleAngle) * 0.15;
            // Together with velocityX, (-sin, cos) times 0.15 is the tangent of the circle at
            // particleAngle. Each particle moves along the ring in the direction of increasing
            // angle rather than outward.
            double velocityZ = Math.cos(particleAngle) * 0.15;
            // This is the cosine of the same phase used by the sine in verticalOffset, its rate of
            // change. The vertical drift therefore follows the direction in which the bobbing is
            // heading.
            double velocityY = Math.cos(this.f_19797_ * 0.2 + i * 0.5) * 0.05;
            
            this.m_9236_().m_7106_(purpleFieldParticle, x, y, z, velocityX, velocityY, velocityZ);
        }
        
        // 生成随机方向的紫色粒子（增加动态感）
        int crossParticles = 3;
        // Three chord particles are spawned per call in addition to the eight on the ring.
        for (int i = 0; i < crossParticles; i++) {
            // 在圆柱体边缘随机选择一个起点
            double startAngle = this.f_19796_.m_188500_() * 2 * Math.PI;
            // The start points lie on the rim at a random angle. Start and end heights are drawn
            // independently across the full cylinderHeight, so chords can slope up or down.
            double startX = this.m_20185_() + cylinderRadius * Math.cos(startAngle);
            double startZ = this.m_20189_() + cylinderRadius * Math.sin(startAngle);
            double startY = this.m_20186_() + this.f_19796_.m_188500_() * cylinderHeight;
            
            // 计算相反方向的角度
            double endAngle = startAngle + Math.PI;
            // The end point is diametrically opposite the start, endAngle = startAngle + π, so
            // each particle crosses the full diameter of the field.
            double endX = this.m_20185_() + cylinderRadius * Math.cos(endAngle);
            double endZ = this.m_20189_() + cylinderRadius * Math.sin(endAngle);
            double endY = this.m_20186_() + this.f_19796_.m_188500_() * cylinderHeight;
            
            // 计算方向向量
            double dirX = endX - startX;
            double dirY = endY - startY;
            double dirZ = endZ - startZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            // The horizontal gap between start and end is always 2 * cylinderRadius, 20 with the
            // default. So length is zero only when the radius is 0 and both heights match, and
            // then the velocity stays a zero vector instead of dividing by zero.
            if (length > 0) {
                dirX /= length;
                dirY /= length;
                dirZ /= length;
            }
            
            // 随机速度
            double speed = 0.4 + this.f_19796_.m_188500_() * 0.2;
            
            // 在起点生成粒子
            this.m_9236_().m_7106_(purpleFieldParticle, startX, startY, startZ, dirX * speed, dirY * speed, dirZ * speed);
            
            // 有概率在终点也生成粒子
            if (this.f_19796_.m_188501_() < 0.2f) {
                // The mirrored particle gets the reversed velocity, so the pair travel toward each
                // other along the same chord. This happens only when the float draw is below 0.2.
                this.m_9236_().m_7106_(purpleFieldParticle, endX, endY, endZ, -dirX * speed, -dirY * speed, -dirZ * speed);
            }
        }
        
        // 生成飘散的紫色粒子（增加丰富度）
        int floatingParticles = 2;
        for (int i = 0; i < floatingParticles; i++) {
            // The radius is drawn uniformly, not by area, so floating particles gather more
            // densely toward the centre than near the rim.
            double radius = this.f_19796_.m_188500_() * cylinderRadius;
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double x = this.m_20185_() + radius * Math.cos(angle);
            double z = this.m_20189_() + radius * Math.sin(angle);
            double y = this.m_20186_() + this.f_19796_.m_188500_() * cylinderHeight;
            
            // 随机速度，创造飘散效果
            double velX = (this.f_19796_.m_188500_() - 0.5) * 0.2;
            double velY = (this.f_19796_.m_188500_() - 0.5) * 0.12;
            double velZ = (this.f_19796_.m_188500_() - 0.5) * 0.2;
            
            this.m_9236_().m_7106_(purpleFieldParticle, x, y, z, velX, velY, velZ);
        }
    }
    
    /**
     * 生成被困目标周围的紫色粒子效果
     */
    private void generateTrappedTargetParticles() {
        // With no target, nothing is spawned for this call.
        LivingEntity target = this.getClientTarget();
        if (target == null) {
            return;
        }
        
        // 获取紫色粒子类型
        SimpleParticleType purpleFieldParticle = (SimpleParticleType) ParticleInit.PURPLE_FIELD_PARTICLE.get();
        
        // 在目标周围生成集中的紫色粒子
        int particlesPerTick = 2;
        for (int i = 0; i < particlesPerTick; i++) {
            // 围绕目标的随机位置
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 1.5;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.5;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.5;
            
            double x = target.m_20185_() + offsetX;
            // The cloud is centred half of target.m_20206_() above target.m_20186_(), with offsets
            // spread over a 1.5-wide cube around that point.
            double y = target.m_20186_() + target.m_20206_() * 0.5 + offsetY;
            double z = target.m_20189_() + offsetZ;
            
            // 给粒子添加从目标向外扩散的运动
            double dirX = offsetX;
            // The offset itself is used as the direction, so each particle moves away from the
            // cloud centre.
            double dirY = offsetY;
            double dirZ = offsetZ;
            double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
            // The offset vector is zero only if all three draws hit exactly 0.5. In that case the
            // particle spawns with no velocity.
            if (length > 0) {
                dirX /= length;
                dirY /= length;
                dirZ /= length;
            }
            
            // 随机速度
            double speed = 0.05 + this.f_19796_.m_188500_() * 0.05;
            
            this.m_9236_().m_7106_(purpleFieldParticle, x, y, z, dirX * speed, dirY * speed, dirZ * speed);
        }
        
        // 有概率在目标脚下生成额外的紫色粒子
        if (this.f_19796_.m_188501_() < 0.25f) {
            // This extra particle appears only when the float draw is below 0.25. It rises
            // straight up from target.m_20186_() with no sideways speed.
            double footX = target.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8;
            double footY = target.m_20186_();
            double footZ = target.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8;
            this.m_9236_().m_7106_(purpleFieldParticle, footX, footY, footZ, 0, 0.08 + this.f_19796_.m_188500_() * 0.04, 0);
        }
    }

    /**
     * 获取是否被驱散效果
     */
    public boolean isDisengagedEffect() {
        // Returns the synced value, so any side that holds the entity's data sees the same flag.
        return this.f_19804_.m_135370_(DATA_DISENGAGED_EFFECT);
    }

    /**
     * 设置被驱散效果状态
     */
    private void setDisengagedEffect(boolean disengaged) {
        // The write goes into synced data instead of a plain field, so the value is shared
        // wherever that data is synced.
        this.f_19804_.m_135381_(DATA_DISENGAGED_EFFECT, disengaged);
    }


    /**
     * 更新圆柱形区域内的实体
     */
    private void updateEntitiesInCylinder() {
        // The list is rebuilt from scratch on each call, so it holds only the latest scan's
        // results and never keeps entities from an earlier call.
        entitiesInCylinder.clear();
        
        // This box is the square prism around the cylinder. It runs from m_20186_() up to
        // m_20186_() + cylinderHeight, so the vertical limit comes only from the box, and the loop
        // below trims the corners with a horizontal distance check.
        List<LivingEntity> allEntities = this.m_9236_().m_45976_(LivingEntity.class, 
            new AABB(this.m_20185_() - cylinderRadius, this.m_20186_(), this.m_20189_() - cylinderRadius,
                     this.m_20185_() + cylinderRadius, this.m_20186_() + cylinderHeight, this.m_20189_() + cylinderRadius));
        
        for (LivingEntity entity : allEntities) {
            // 排除本体和分身
            if (entity instanceof QueenShadowEntity || entity instanceof QueenPhase2Entity) {
                continue;
            }
            
            // 检查实体是否在圆柱形区域内
            double dx = entity.m_20185_() - this.m_20185_();
            double dz = entity.m_20189_() - this.m_20189_();
            double distanceSqr = dx * dx + dz * dz;
            
            // cylinderRadius * cylinderRadius is int arithmetic, 100 with the default radius, so
            // squared distances are compared and no square root is taken. The boundary is
            // inclusive. Only each entity's m_20185_()/m_20189_() point is tested, so an entity
            // whose box reaches into the box query but whose point lies past the rim is left out.
            if (distanceSqr <= cylinderRadius * cylinderRadius) {
                entitiesInCylinder.add(entity);
            }
        }
        
    }
    /**
     * 根据攻击状态生成对应的粒子效果
     */
    private void generateAttackParticles() {
        // ATTACK_STATE is synced data, so this reads whatever value was last set for the entity.
        // Values 0 to 13 have their own case, and any other value falls to default.
        int attackState = this.f_19804_.m_135370_(ATTACK_STATE);
        
        // States 6 to 13 reuse the particle sets of states 0 to 5 in combinations. For example, 6
        // is two of state 0's particles plus one of state 5's, and 13 uses all six sets. A change
        // to a base set should be copied into every combined state that repeats it.
        switch (attackState) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                break;
                
            case 1:
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                break;
                
            case 2:
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                break;
                
            case 3:
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 4:
                for (int i = 0; i < 4; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 5:
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                // 偶尔生成更多下坠粒子
                if (this.f_19796_.m_188501_() < 0.25f) {
                    // A second falling particle is added only when the float draw is below 0.25.
                    this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        this.m_20186_() + 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        0, -0.1, 0);
                }
                break;
                
            case 6:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                break;
                
            case 7:
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 8:
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 9:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                break;
                
            case 10:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                break;
                
            case 11:
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 12:
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                break;
                
            case 13:
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0.05, 0);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0 + this.f_19796_.m_188500_(),
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    (this.f_19796_.m_188500_()-0.5)*0.1, 0.1, (this.f_19796_.m_188500_()-0.5)*0.1);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0, 0.2, 0);
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.05,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                for (int i = 0; i < 2; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        this.m_20186_() + 1.0 + this.f_19796_.m_188500_() * 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.1 + this.f_19796_.m_188500_() * 0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123779_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.m_20186_() + 1.0,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                    0, -0.1, 0);
                break;
                
            default: // 默认粒子
                // Without a recognised attack state, a particle appears only when the float draw
                // is below 0.3.
                if (this.f_19796_.m_188501_() < 0.3f) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        (this.f_19796_.m_188500_()-0.5)*0.1, 0.2, (this.f_19796_.m_188500_()-0.5)*0.1);
                }
                break;
        }
    }

}
