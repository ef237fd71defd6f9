package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.IGlowColor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    private static final EntityDataAccessor<Boolean> IS_ATTACKING =
            SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_STATE =
            SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    private boolean isLowHealthState = false;

    // 召唤物相关的字段
    private List<ShadowEntity> activeShadowEntities = new ArrayList<>();
    private boolean hasSummonedShadows = false; // 技能是否已召唤过影
    private List<GrassEntity> activeGrasses = new ArrayList<>();

    // 技能相关的字段
    private boolean isUsingSkill = false;
    private int skillDuration = 0;
    private int skillCooldown = 0;
    private int skill1DamageTimer = 0;
    private boolean disengagedEffect = false;

    // 技能2相关的字段
    private boolean isUsingSkill2 = false;
    private int skill2Duration = 0;
    private int skill2Cooldown = 0;
    /**
     * Keyed by entity. It keeps references to every entity struck until a cast of skill 2 starts
     * or ends, which clears it.
     */
    private Map<LivingEntity, Integer> skill2DamageMap = new HashMap<>();
    private boolean hasTeleportedInSkill2 = false; // 是否已经传送过

    // 召唤影
    private void summonShadowEntities() {
        if (this.m_5448_() == null) {
            return;
        }

        // Caps live shadows at two. With two or more tracked this is zero or negative, so the loop
        // summons nothing, yet the flag below is still set.
        int shadowsToSummon = Math.min(2, 2 - activeShadowEntities.size());

        for (int i = 0; i < shadowsToSummon; i++) {

            ShadowEntity shadow = new ShadowEntity((EntityType<ShadowEntity>) EntityRegister.SHADOW_ENTITY.get(),
                    this.m_9236_());

            // A random point on a ring 2 to 4 blocks from the queen. For example, angle 0 and
            // distance 3 give x + 3 on the same z.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 2.0 + this.f_19796_.m_188500_() * 2.0;

            double x = this.m_20185_() + Math.cos(angle) * distance;
            double y = this.m_20186_();
            double z = this.m_20189_() + Math.sin(angle) * distance;

            BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
            if (spawnPos == null) {
                // The fallback is the unchecked ring point itself, not the queen's position.
                spawnPos = new BlockPos((int)x, (int)y, (int)z);
            }

            // The +0.5 centres the entity in its block column.
            shadow.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

            shadow.setSummonedByQueen(this);

            shadow.m_6710_(this.m_5448_()); // 主动锁定目标

            this.m_9236_().m_7967_(shadow);

            activeShadowEntities.add(shadow);

            // These two branches exclude each other, so one call plays the sound or spawns
            // particles, never both.
            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12049_, SoundSource.HOSTILE, 0.7F, 1.0F);
            }

            if (this.m_9236_().f_46443_) {
                for (int j = 0; j < 8; j++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                            spawnPos.m_123341_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                            spawnPos.m_123342_() + 1.0,
                            spawnPos.m_123343_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                            (this.f_19796_.m_188500_() - 0.5) * 0.1,
                            0.2,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
            }
        }

        // Set even when no shadow was spawned. Only onShadowEntityDied clears it, and only once
        // the list is empty.
        hasSummonedShadows = true;
    }

    private void controlShadowEntities() {
        LivingEntity queenTarget = this.m_5448_();

        for (ShadowEntity shadow : activeShadowEntities) {

            // A shadow is steered only while it and the queen's target are both alive. Otherwise
            // it is left alone.
            if (shadow.m_6084_() && queenTarget != null && queenTarget.m_6084_()) {
                if (shadow.m_5448_() != queenTarget) {
                    shadow.m_6710_(queenTarget);
                }

                double distanceToQueen = shadow.m_20280_(this);
                if (distanceToQueen > 25.0) { // 超过5格
                    shadow.m_21573_().m_5624_(this, 1.0);
                }
            }
        }
    }

    @Override
    public void m_6667_(DamageSource pCause) {
        this.removeGlowingEffects();
        this.lwmod$clearGlowColor();
        if (!this.m_9236_().f_46443_) {
            // Shadows are discarded and the list is emptied before the super call, and only on the
            // f_46443_-false side.
            handleShadowEntitiesOnDeath(pCause);
        }

        super.m_6667_(pCause);
    }

    private void handleShadowEntitiesOnDeath(DamageSource cause) {
        for (ShadowEntity shadow : activeShadowEntities) {
            if (shadow.m_6084_()) {
                shadow.m_142687_(Entity.RemovalReason.DISCARDED); // 强制移除
            }
        }
        activeShadowEntities.clear();
    }

    public void onShadowEntityDied(ShadowEntity shadow) {
        activeShadowEntities.remove(shadow);
        // 如果现在没有活着的影了，就可以重新召唤了
        if (activeShadowEntities.isEmpty()) {
            hasSummonedShadows = false;
        }
    }

    // 附属实体：苔草
    private void updateActiveGrasses() {
        // Drops grasses that are dead or already removed, so getActiveGrassCount counts only live
        // ones.
        activeGrasses.removeIf(grass -> !grass.m_6084_() || grass.m_213877_());
    }

    private void summonGrass() {
        if (this.m_5448_() == null) {
            return;
        }

        GrassEntity grass = new GrassEntity(
                (EntityType<GrassEntity>) EntityRegister.GRASS_ENTITY.get(),
                this.m_9236_()
        );

        grass.setSummoner(this);

        LivingEntity target = this.m_5448_();
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        // Grass is placed 3 to 6 blocks from the target, not from the queen.
        double distance = 3.0 + this.f_19796_.m_188500_() * 3.0;

        double x = target.m_20185_() + Math.cos(angle) * distance;
        double y = target.m_20186_();
        double z = target.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            // Unlike shadows, the fallback here is the target's own block.
            spawnPos = new BlockPos((int)target.m_20185_(), (int)target.m_20186_(), (int)target.m_20189_());
        }

        grass.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        this.m_9236_().m_7967_(grass);

        activeGrasses.add(grass);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11991_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }


        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 10; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123748_,
                        spawnPos.m_123341_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                        spawnPos.m_123342_() + 1.0,
                        spawnPos.m_123343_() + 0.5 + (this.f_19796_.m_188500_() - 0.5),
                        (this.f_19796_.m_188500_() - 0.5) * 0.1,
                        0.2,
                        (this.f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    /**
     * Scans a 3x3 column area around the point, with dy from -1 to 2, for a cell whose block below
     * passes the first check and where the cell and the one above it pass the second. The first
     * match in dx, dz, dy order wins, so lower cells in a column come before higher ones. Returns
     * null if none of the 36 cells fit.
     */
    private BlockPos findSafeSpawnPosition(double x, double y, double z) {
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos checkPos = center.m_7918_(dx, dy, dz);
                    BlockPos belowPos = checkPos.m_7495_();

                    if (this.m_9236_().m_8055_(belowPos).m_280296_() &&
                            this.m_9236_().m_46859_(checkPos) &&
                            this.m_9236_().m_46859_(checkPos.m_7494_())) {
                        return checkPos;
                    }
                }
            }
        }

        return null;
    }

    public void onGrassDied(GrassEntity grass) {
        activeGrasses.remove(grass);
    }

    public int getActiveGrassCount() {
        return activeGrasses.size();
    }

    // 附属实体：孢子
    private boolean checkForNearbySpores() {
        // A 32-block cube centred on the queen. Spores outside it on any axis, or spores summoned
        // by another entity, do not count.
        AABB area = new AABB(
                this.m_20185_() - 16, this.m_20186_() - 16, this.m_20189_() - 16,
                this.m_20185_() + 16, this.m_20186_() + 16, this.m_20189_() + 16
        );

        List<SporeEntity> nearbySpores = this.m_9236_().m_6443_(
                SporeEntity.class,
                area,
                spore -> spore.getSummoner() == this && spore.m_6084_()
        );

        return !nearbySpores.isEmpty();
    }

    private void summonSpores() {

        // One or two spores, with equal odds.
        int count = f_19796_.m_188499_() ? 1 : 2;

        for (int i = 0; i < count; i++) {
            SporeEntity spore = new SporeEntity(
                    (EntityType<SporeEntity>) EntityRegister.SPORE_ENTITY.get(),
                    this.m_9236_()
            );

            spore.setSummoner(this);

            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 2.0 + this.f_19796_.m_188500_() * 2.0;

            double x = this.m_20185_() + Math.cos(angle) * distance;
            double y = this.m_20186_();
            double z = this.m_20189_() + Math.sin(angle) * distance;

            BlockPos pos = new BlockPos((int)x, (int)y, (int)z);
            // When the ring point fails this block check, the spore goes 2 blocks above the queen
            // instead. Spores are not snapped to block centres.
            if (!this.m_9236_().m_8055_(pos).m_60795_()) {
                x = this.m_20185_();
                z = this.m_20189_();
                y = this.m_20186_() + 2.0;
            }

            spore.m_6034_(x, y, z);

            this.m_9236_().m_7967_(spore);

            // One sound per call, however many spores spawn.
            if (i == 0) {
                this.m_9236_().m_6263_(null,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12049_, SoundSource.HOSTILE, 0.7F, 1.2F);
            }

            if (this.m_9236_().f_46443_) {
                for (int j = 0; j < 5; j++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123746_,
                            x + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            y + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            z + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1,
                            0.1,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
            }
        }
    }

    // 大范围长线尾巴攻击
    private void performTailWhip() {
        float bodyYawRadians = this.f_20883_ * ((float)Math.PI / 180F);
        // Facing vector from body yaw: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). The y
        // part is always 0, so the tail stays level with the body.
        Vec3 lookVec = new Vec3(-Math.sin(bodyYawRadians), 0, Math.cos(bodyYawRadians));

        // 尾巴起点在身后3.5格
        Vec3 tailStart = this.m_20182_().m_82549_(lookVec.m_82490_(-3.5));
        // 尾巴终点在身后8格
        Vec3 tailEnd = this.m_20182_().m_82549_(lookVec.m_82490_(-8.0));

        Vec3 tailDirection = tailEnd.m_82546_(tailStart).m_82541_();
        // The tail spans 3.5 to 8 blocks behind the body, so its length is 4.5. Twenty segments
        // give steps of 0.225 over 21 sample points including both ends. Boxes of half-size 0.6
        // overlap, so the line has no gaps.
        double tailLength = tailStart.m_82554_(tailEnd);
        int segments = 20;
        double segmentLength = tailLength / segments;
        double segmentRadius = 0.6;

        List<Vec3> tailSegments = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            Vec3 segmentPos = tailStart.m_82549_(tailDirection.m_82490_(i * segmentLength));
            tailSegments.add(segmentPos);
        }

        // A set, so an entity that lies in several overlapping boxes is damaged and knocked back
        // once.
        Set<LivingEntity> hitEntities = new HashSet<>();

        for (Vec3 segment : tailSegments) {
            AABB hitBox = new AABB(
                    segment.f_82479_ - segmentRadius,
                    segment.f_82480_ - segmentRadius,
                    segment.f_82481_ - segmentRadius,
                    segment.f_82479_ + segmentRadius,
                    segment.f_82480_ + segmentRadius,
                    segment.f_82481_ + segmentRadius
            );

            List<LivingEntity> entitiesInSegment = this.m_9236_().m_6443_(
                    LivingEntity.class, hitBox,
                    hit -> hit != this && !(hit instanceof QueenShadowEntity) && hit.m_6084_()
            );

            hitEntities.addAll(entitiesInSegment);
        }

        for (LivingEntity entity : hitEntities) {
            // 造成伤害
            Vec3 knockbackDir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            entity.m_6469_(this.m_269291_().m_269333_(this), 8.0F);

            // 击飞效果
            entity.m_5997_(knockbackDir.f_82479_ * 1.5, 0.4, knockbackDir.f_82481_ * 1.5);

            // 音效
            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null,
                        entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }

        // 粒子效果
        if (this.m_9236_().f_46443_ && !hitEntities.isEmpty()) {
            for (Vec3 segment : tailSegments) {
                for (int i = 0; i < 3; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123766_,
                            segment.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            segment.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            segment.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1,
                            0.1,
                            (this.f_19796_.m_188500_() - 0.5) * 0.1);
                }
            }
        }
    }

    //检查攻击是否触发
    private boolean isInAttackTriggerRange(LivingEntity target) {
        Vec3 look = this.m_20154_();
        // The box centre is one horizontal look step ahead of the body, with the look y dropped,
        // raised by m_20192_. It is a 3x3x3 cube, and any overlap with the target's box counts.
        Vec3 center = this.m_20182_().m_82520_(look.f_82479_, 0, look.f_82481_)
                .m_82520_(0, this.m_20192_(), 0);

        AABB damageArea = new AABB(
                center.f_82479_ - 1.5, center.f_82480_ - 1.5, center.f_82481_ - 1.5,
                center.f_82479_ + 1.5, center.f_82480_ + 1.5, center.f_82481_ + 1.5
        );

        return damageArea.m_82381_(target.m_20191_());
    }

    private void useSkill2() {
        // Skill 2 cannot start over either skill. The cooldown is not checked here, so callers
        // must gate on skill2Cooldown.
        if (isUsingSkill || isUsingSkill2 || this.m_5448_() == null) {
            return;
        }

        isUsingSkill2 = true;
        skill2Duration = 110; // 持续110 tick
        skill2Cooldown = 600;
        // Clearing here restarts the falloff at 10 for every cast.
        skill2DamageMap.clear();
        hasTeleportedInSkill2 = false; // 重置传送标志

        // 停止寻路移动
        this.m_21573_().m_26573_();
        this.triggerAnim("baseController", "skill_3_2");
        this.f_19804_.m_135381_(IS_ATTACKING, true);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }

    private void endSkill2() {
        isUsingSkill2 = false;
        skill2DamageMap.clear();
        hasTeleportedInSkill2 = false;
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        // Both synced flags are reset here, so the end of skill 2 is visible on both sides.
        this.f_19804_.m_135381_(ATTACK_STATE, -1);
    }

    private void applySkill2Damage() {
        List<LivingEntity> entitiesInRange = getEntitiesInDamageRange();

        for (LivingEntity entity : entitiesInRange) {
            int hitCount = skill2DamageMap.getOrDefault(entity, 0);
            // Damage falls by one per landed hit and bottoms out at 1: the first hit deals 10, the
            // tenth deals 1, and every later hit also deals 1.
            int damage = Math.max(1, 10 - hitCount); // 每次伤害比上次少1，最低1点

            // f_19802_ is set to 0 on both sides of the damage call, so this method never leaves
            // it at anything but 0 on an entity it touches, whether or not the hit lands.
            entity.f_19802_ = 0;


            boolean hit = entity.m_6469_(this.m_269291_().m_269333_(this), damage);


            entity.f_19802_ = 0;

            // Only landed hits count toward the falloff, so a rejected hit does not lower the next
            // one.
            if (hit) {
                skill2DamageMap.put(entity, hitCount + 1);
            }

            if (this.m_9236_().f_46443_) {
                this.m_9236_().m_7106_(ParticleTypes.f_123798_,
                        entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
                        entity.m_20189_(),
                        0, 0.1, 0);
            } else {
                this.m_9236_().m_6263_(null,
                        entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        SoundEvents.f_12313_, SoundSource.HOSTILE, 0.5F, 1.2F);
            }
        }
    }

    private boolean isInFrontSector(LivingEntity target, double range, double angleDeg) {
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());

        // 检查距离
        double distance = toTarget.m_82553_();
        if (distance > range) {
            return false;
        }

        // 计算角度
        toTarget = toTarget.m_82541_();
        Vec3 look = this.m_20154_();
        double dot = toTarget.m_82526_(look);

        // 计算角度差（度）
        double angleRad = Math.acos(dot);
        double angleDegFromDot = Math.toDegrees(angleRad);

        // 检查是否在角度范围内
        return angleDegFromDot <= angleDeg / 2;
    }

    private void useQuickSkill() {

        if (isLowHealthState) {
            return;
        }

        if (this.m_21223_() <= 10) { // 10点血量
            return;
        }

        if (isUsingSkill || isUsingSkill2 || disengagedEffect) {
            return;
        }

        isUsingSkill = true;
        this.setUsingSkill(true);
        skillDuration = 120;
        this.setSkillDuration(skillDuration);
        // The quick cast sets a 200 cooldown, half of useSkill's 400. It does not set
        // skill1DamageTimer and does not need a target.
        skillCooldown = 200;

        this.triggerAnim("baseController", "skill_3_1");
        this.f_19804_.m_135381_(IS_ATTACKING, true);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }


    private void tryUseSkill() {

        if (isLowHealthState) {
            return;
        }

        if (this.m_21223_() <= 10) { // 10点血量
            return;
        }

        if (this.m_5448_() == null || disengagedEffect) return;

        if (!this.m_9236_().f_46443_ && !isUsingSkill && !isUsingSkill2 &&
                skillCooldown <= 0 && f_19796_.m_188501_() < 0.02f) {
            useSkill();
        }
    }

    private void useSkill() {
        if (isLowHealthState) return;

        if (this.m_21223_() <= 10) {
            return;
        }

        // activateField runs before the busy check, so it also fires while a skill is already
        // running. The low-health and 10-HP checks above still block it.
        activateField();

        if (isUsingSkill || isUsingSkill2 || disengagedEffect) return;

        isUsingSkill = true;
        this.setUsingSkill(true);
        skillDuration = 120;
        this.setSkillDuration(skillDuration);
        skillCooldown = 400;
        skill1DamageTimer = 10;


        this.triggerAnim("baseController", "skill_3_1");
        this.f_19804_.m_135381_(IS_ATTACKING, true);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }

    private void generateCylinderParticles() {

        boolean shouldGenerateParticles = (this.isUsingSkill() && this.getSkillDuration() > 0)
                || this.isDisengagedEffect();

        if (!shouldGenerateParticles) {
            return;
        }

        // The trapped-target particles replace the normal cylinder, never add to it.
        if (this.isTargetTrappedForClient() && this.getClientTarget() != null) {
            this.generateTrappedTargetParticles();
            return;
        }
        this.generateNormalCylinderParticles();
    }
}
