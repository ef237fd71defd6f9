package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.IGlowColor;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Monster that holds its target inside a vertical cylinder around itself (radius cylinderRadius,
 * height cylinderHeight) and keeps references to the ghost, fires, tree and shadows it summons, so
 * it can tell when it has no minions left.
 */
public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    /**
     * Synced data keys are registered once for this class and shared by every instance.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_TARGET_TRAPPED = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);

    private boolean isLowHealthState = false;            // 低血量状态
    private int fieldDuration = 0;                       // 场地持续时间
    private boolean isFieldActive = false;               // 场地是否激活
    private boolean isTargetTrappedInField = false;      // 目标是否在场地内
    private int noMinionCooldown = 0;                    // 无小弟冷却计时
    private TreeEntity activeTree = null;                // 当前召唤的树

    private List<ShadowEntity> activeShadowEntities = new ArrayList<>();
    private boolean hasSummonedShadows = false;


    private List<FireEntity> activeFires = new ArrayList<>();
    private GhostEntity activeGhost = null;                 // ghost实例

    private boolean isUsingSkill = false;           // 是否正在使用技能
    private int skillDuration = 0;                  // 技能持续时间

    private int cylinderRadius = 10;               // 圆柱半径
    private int cylinderHeight = 5;                // 圆柱高度

    private boolean disengagedEffect = false;              // 是否显示脱离效果
    private int disengagedEffectTimer = 0;
    private boolean waitingForNextShadow = false;      // 等待下一个shadow生成

    /**
     * When f_46443_ is set, this reads the synced DATA_IS_TARGET_TRAPPED value. Otherwise it reads
     * the local isTargetTrappedInField field.
     */
    public boolean isTargetTrappedForClient() {
        if (this.m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_IS_TARGET_TRAPPED);
        } else {
            return this.isTargetTrappedInField;
        }
    }

    private void handleTargetContainment() {
        LivingEntity target = this.m_5448_();
        // A missing or dead target releases the trap and glow. This happens only when f_46443_ is
        // not set, so the flags are reset from one side.
        if (target == null || !target.m_6084_()) {
            if (!this.m_9236_().f_46443_) {
                this.isTargetTrappedInField = false;
                this.setTargetTrapped(false);
                this.setQueenGlowing(false);
            }
            return;
        }

        double targetBottomY = target.m_20186_();

        double fieldBottomY = this.m_20186_();
        // With the default height of 5, the field top is 5 above this entity's Y. The field bottom
        // is its Y.
        double fieldTopY = this.m_20186_() + cylinderHeight;

        // A target above the top is moved back down to the field bottom, not to the top. Its
        // vertical motion is zeroed so it does not rise again at once.
        if (targetBottomY > fieldTopY) {
            target.m_6021_(target.m_20185_(), fieldBottomY, target.m_20189_());

            Vec3 currentMotion = target.m_20184_();
            target.m_20334_(currentMotion.f_82479_, 0, currentMotion.f_82481_);

            // The warning sound plays only when f_19797_ is a multiple of 20, so it does not
            // repeat on every call.
            if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
                this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.5F, 1.2F);
            }
        }

        double centerX = this.m_20185_();
        double centerZ = this.m_20189_();
        double dx = target.m_20185_() - centerX;
        double dz = target.m_20189_() - centerZ;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

        // The target is pulled back past 60% of the radius. With radius 10 that is 6 blocks, well
        // inside the drawn cylinder.
        double maxHorizontalDistance = cylinderRadius * 0.6;

        if (horizontalDistance > maxHorizontalDistance) {
            // 将目标拉回场地中心
            double pullStrength = 0.3;

            Vec3 targetPos = new Vec3(target.m_20185_(), 0, target.m_20189_());
            Vec3 centerPos = new Vec3(centerX, 0, centerZ);
            // Y is zeroed on both points, so the pull is horizontal only. The distance is over 6
            // here, so the vector is never zero before normalizing.
            Vec3 toCenter = centerPos.m_82546_(targetPos).m_82541_();

            Vec3 currentMotion = target.m_20184_();
            Vec3 correction = toCenter.m_82490_(pullStrength);
            Vec3 newMotion = currentMotion.m_82549_(correction);

            // 限制最大速度，防止过快
            double horizontalSpeed = Math.sqrt(newMotion.f_82479_ * newMotion.f_82479_ + newMotion.f_82481_ * newMotion.f_82481_);
            // The pull adds 0.3 toward the center. The resulting horizontal speed is then capped
            // at 0.2 so the target drifts back instead of being flung.
            if (horizontalSpeed > 0.2) {
                newMotion = newMotion.m_82541_().m_82490_(0.2);
            }

            // Vertical motion is forced to 0 on every call while contained.
            target.m_20334_(newMotion.f_82479_, 0, newMotion.f_82481_);
        } else {
            // 在场地内时平滑减速，而不是突然停止
            Vec3 currentMotion = target.m_20184_();
            // Each call keeps 70% of horizontal motion, so 0.5 becomes 0.35, then 0.245, rather
            // than stopping dead.
            target.m_20334_(currentMotion.f_82479_ * 0.7, 0, currentMotion.f_82481_ * 0.7);
        }

        // 处理飞行目标的特殊逻辑
        handleFlyingEntityContainment(target);

        // 添加额外的位置检查，防止玩家通过其他方式逃脱
        preventEscapeAbilities(target);
    }

    private void preventEscapeAbilities(LivingEntity target) {
        // Runs only when f_46443_ is not set, and only when f_19797_ is a multiple of 20.
        if (this.m_9236_().f_46443_ || this.f_19797_ % 20 != 0) return;

        // 移除漂浮效果
        if (target.m_21023_(MobEffects.f_19620_)) {
            target.m_21195_(MobEffects.f_19620_);
        }

        if (target instanceof Player player) {
        }

        double distanceToCenter = target.m_20270_(this);
        // Hard fallback for targets that got far out. With radius 10, past 12 blocks the target is
        // placed 8 blocks from this entity on its own side, at this entity's Y.
        if (distanceToCenter > cylinderRadius * 1.2) {
            Vec3 toCenter = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            double pullBackDistance = cylinderRadius * 0.8;
            // toCenter points from the target to this entity. Scaling it by -8 and adding it to
            // this entity's position lands on the target's side.
            Vec3 pullBackPos = this.m_20182_().m_82549_(toCenter.m_82490_(-pullBackDistance));
            target.m_6021_(pullBackPos.f_82479_, this.m_20186_(), pullBackPos.f_82481_);
        }
    }

    private void handleFlyingEntityContainment(LivingEntity target) {
        double fieldTopY = this.m_20186_() + cylinderHeight;

        // 检查是否在飞行或试图飞行
        if (target.m_20186_() > fieldTopY - 1.5) {
            Vec3 currentMotion = target.m_20184_();

            // 减弱向上的运动分量
            if (currentMotion.f_82480_ > 0) {
                // Upward speed loses 0.1 per call and horizontal speed keeps 90%. Downward motion
                // is left alone.
                target.m_20334_(currentMotion.f_82479_ * 0.9, currentMotion.f_82480_ - 0.1, currentMotion.f_82481_ * 0.9);
            }

            // 如果已经超出顶部，直接限制位置
            if (target.m_20186_() > fieldTopY) {
                target.m_6021_(target.m_20185_(), this.m_20186_(), target.m_20189_());
                target.m_20334_(target.m_20184_().f_82479_, 0, target.m_20184_().f_82481_);
            }
        }

        // 移除漂浮效果并限制速度
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 10 == 0) {
            if (target.m_21023_(MobEffects.f_19620_)) {
                target.m_21195_(MobEffects.f_19620_);
            }

            Vec3 motion = target.m_20184_();
            double speed = motion.m_82553_();
            // This caps full 3D speed at 0.3, including vertical motion.
            if (speed > 0.3) {
                target.m_20256_(motion.m_82541_().m_82490_(0.3));
            }
        }
    }

    private void triggerFieldDisengage() {
        // 立即停止技能使用状态
        if (isUsingSkill) {
            isUsingSkill = false;
            setUsingSkill(false);
            skillDuration = 0;
            setSkillDuration(0);
        }

        disengagedEffect = true;
        setDisengagedEffect(true);
        // The timer restarts at 0, and the flag marks that a new shadow is awaited after the
        // disengage.
        waitingForNextShadow = true;
        disengagedEffectTimer = 0;

        endFieldCompletely();

        this.f_19804_.m_135381_(IS_ATTACKING, false);
        // -1 is written as the attack state after a disengage.
        this.f_19804_.m_135381_(ATTACK_STATE, -1);
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    private void endField() {
        isFieldActive = false;
        fieldDuration = 0;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 0.8f, 1.2f);
        }
    }

    private void endFieldWithoutReleasing() {
        isFieldActive = false;
        fieldDuration = 0;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 0.8f, 1.2f);
        }
    }

    private void releaseTargetOnly() {
        if (!this.m_9236_().f_46443_) {
            isTargetTrappedInField = false;
            this.setTargetTrapped(false);
        }

        // Glow is cleared only while this entity is alive.
        if (this.m_6084_()) {
            this.setQueenGlowing(false);
        }
    }

    /**
     * The field is ended first and the target released after it.
     */
    private void endFieldCompletely() {
        endFieldWithoutReleasing();
        releaseTargetOnly();
    }

    public void activateField() {
        // The field never starts while isLowHealthState is set.
        if (isLowHealthState) {
            return;
        }
        isFieldActive = true;
        fieldDuration = 200;
        // The trap flag starts false each time. Only containment logic sets it afterwards.
        isTargetTrappedInField = false;
        this.setTargetTrapped(false);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.HOSTILE, 1.0f, 1.0f);
        }
    }

    private void updateActiveGhost() {
        if (activeGhost != null && !activeGhost.m_6084_()) {
            activeGhost = null;
        }
    }

    private void summonGhost() {
        if (this.m_5448_() == null) return;

        GhostEntity ghost = new GhostEntity(EntityRegister.GHOST_ENTITY.get(), this.m_9236_());
        ghost.setSummoner(this);

        // Spawns on a random ring 2 to 4 blocks from this entity, at its Y.
        double angle = f_19796_.m_188500_() * Math.PI * 2;
        double distance = 2.0 + f_19796_.m_188500_() * 2.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = this.findSafeSpawnPosition(x, y, z);
        // If no spot is found, the minion spawns in this entity's own block.
        if (spawnPos == null) {
            spawnPos = new BlockPos((int)this.m_20185_(), (int)this.m_20186_(), (int)this.m_20189_());
        }

        // +0.5 centers the entity in the block on X and Z.
        ghost.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
        ghost.m_6710_(this.m_5448_());

        this.m_9236_().m_7967_(ghost);
        this.activeGhost = ghost;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11919_, SoundSource.HOSTILE, 0.7f, 1.5f);
        }

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123746_,
                        spawnPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        spawnPos.m_123342_() + 1.0 + f_19796_.m_188500_() * 2,
                        spawnPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        (f_19796_.m_188500_() - 0.5) * 0.1, 0.1, (f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    /**
     * activeGhost must be non-null before this is called. It is dereferenced without a check.
     */
    private void controlGhostEntity() {
        if (!activeGhost.m_6084_()) {
            return;
        }

        LivingEntity queenTarget = this.m_5448_();

        if (queenTarget == null || !queenTarget.m_6084_()) {
            return;
        }

        // Retargets only when the ghost's target differs from this entity's target.
        if (activeGhost.m_5448_() != queenTarget) {
            activeGhost.m_6710_(queenTarget);
        }

        // Past the 36.0 threshold, the ghost is sent back toward this entity at speed factor 1.0.
        if (activeGhost.m_20280_(this) > 36.0) {
            activeGhost.m_21573_().m_5624_(this, 1.0);
        }
    }


    public void onGhostDied(GhostEntity ghost) {

        // The reference is cleared only for the same instance, so a report from an older ghost
        // does not drop a newer one.
        if (this.activeGhost == ghost) {
            this.activeGhost = null;
        }
    }

    private boolean hasNoMinions() {
        // Tree, shadows and fires are checked through held references. Spores are found by a world
        // query instead.
        if (activeTree != null && activeTree.m_6084_()) return false;
        if (!activeShadowEntities.isEmpty()) {
            for (ShadowEntity shadow : activeShadowEntities) {
                if (shadow.m_6084_()) {
                    return false;
                }
            }
        }

        if (!activeFires.isEmpty()) {
            for (FireEntity fire : activeFires) {
                if (fire.m_6084_()) {
                    return false;
                }
            }
        }

        // The box reaches 16 blocks in each direction, 32 wide in all. Spores outside it are not
        // counted.
        AABB area = new AABB(
                this.m_20185_() - 16, this.m_20186_() - 16, this.m_20189_() - 16,
                this.m_20185_() + 16, this.m_20186_() + 16, this.m_20189_() + 16
        );

        List<SporeEntity> nearbySpores = this.m_9236_().m_6443_(SporeEntity.class, area,
                spore -> spore.getSummoner() == this && spore.m_6084_());

        return nearbySpores.isEmpty();
    }

    public int getNoMinionCooldown() {
        return noMinionCooldown;
    }

    public boolean isInNoMinionCooldown() {
        return noMinionCooldown > 0;
    }

    private void teleportToTarget() {
        if (this.m_5448_() == null || !this.m_5448_().m_6084_()) return;

        LivingEntity target = this.m_5448_();

        Vec3 targetLookVec = target.m_20154_();
        // Distance is 2 to 3 blocks.
        double teleportDistance = 2.0 + this.f_19796_.m_188500_(); // 2-3 格距离

        // The look vector is scaled with Y set to 0 but not renormalized, so a steep look shrinks
        // the offset. A look of (0.5, -0.866, 0) at distance 2 moves only 1 block. Subtracting
        // places the spot behind the target.
        Vec3 teleportPos = target.m_20182_().m_82546_(
                targetLookVec.m_82542_(teleportDistance, 0, teleportDistance)
        );

        BlockPos safePos = findSafeTeleportPosition(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

        // With no safe spot, this entity stays where it is.
        if (safePos != null) {
            double oldX = this.m_20185_();
            double oldY = this.m_20186_();
            double oldZ = this.m_20189_();

            this.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);

            // 转身面向目标
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);

            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null, oldX, oldY, oldZ,
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.0F);
                this.m_9236_().m_6263_(null, safePos.m_123341_(), safePos.m_123342_(), safePos.m_123343_(),
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }

            if (this.m_9236_().f_46443_) {
                spawnTeleportParticles(oldX, oldY, oldZ);
                spawnTeleportParticles(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
            }
        }
    }

    private BlockPos findSafeTeleportPosition(double x, double y, double z) {
        // Casting with (int) truncates toward zero, so -2.7 becomes -2, not -3.
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);

        // Scans 3x3 columns from dy -1 to 2 and returns the first match in dx, dz, dy order. It
        // needs m_280296_ on the block below and m_46859_ on the spot and the one above.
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

        // Falls back to 10 random tries within ±2 blocks on X and Z at the same Y.
        for (int i = 0; i < 10; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 4;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 4;
            BlockPos randomPos = new BlockPos((int)(x + offsetX), (int)y, (int)(z + offsetZ));

            if (this.m_9236_().m_46859_(randomPos) &&
                    this.m_9236_().m_46859_(randomPos.m_7494_()) &&
                    this.m_9236_().m_8055_(randomPos.m_7495_()).m_280296_()) {
                return randomPos;
            }
        }

        // Returns null if all checks fail.
        return null;
    }

    private void spawnTeleportParticles(double x, double y, double z) {
        for (int i = 0; i < 20; i++) {
            this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                    x + (f_19796_.m_188500_() - 0.5) * 2.0,
                    y + f_19796_.m_188500_() * 2.0,
                    z + (f_19796_.m_188500_() - 0.5) * 2.0,
                    (f_19796_.m_188500_() - 0.5) * 0.2,
                    f_19796_.m_188500_() * 0.2,
                    (f_19796_.m_188500_() - 0.5) * 0.2);
        }

        // RGB (0.5, 0, 1) gives purple dust at size 1.5.
        DustParticleOptions purpleDust = new DustParticleOptions(new Vector3f(0.5f, 0.0f, 1.0f), 1.5f);
        for (int i = 0; i < 10; i++) {
            this.m_9236_().m_7106_(purpleDust,
                    x + (f_19796_.m_188500_() - 0.5) * 1.5,
                    y + f_19796_.m_188500_() * 1.5,
                    z + (f_19796_.m_188500_() - 0.5) * 1.5,
                    0, 0, 0);
        }
    }

    private void updateActiveFires() {
        // Removes fires that are dead or flagged removed, so the count from getActiveFireCount
        // stays current.
        activeFires.removeIf(fire -> !fire.m_6084_() || fire.m_213877_());
    }

    private void summonFire() {
        if (this.m_5448_() == null) return;

        FireEntity fire = new FireEntity(EntityRegister.FIRE_ENTITY.get(), this.m_9236_());
        fire.setSummoner(this);

        double angle = f_19796_.m_188500_() * Math.PI * 2;
        double distance = 2.0 + f_19796_.m_188500_() * 2.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = this.findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            spawnPos = new BlockPos((int)this.m_20185_(), (int)this.m_20186_(), (int)this.m_20189_());
        }

        fire.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        this.m_9236_().m_7967_(fire);
        this.activeFires.add(fire);

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.HOSTILE, 0.7f, 1.2f);
        }

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        spawnPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        spawnPos.m_123342_() + 1.0 + f_19796_.m_188500_() * 2,
                        spawnPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        (f_19796_.m_188500_() - 0.5) * 0.1, 0.1, (f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    public void onFireDied(FireEntity fire) {
        // Removes by reference. If the fire is not in the list, nothing happens.
        this.activeFires.remove(fire);
    }

    public int getActiveFireCount() {
        return this.activeFires.size();
    }

    private void summonTree() {
        if (this.m_5448_() == null) return;

        TreeEntity tree = new TreeEntity(EntityRegister.TREE_ENTITY.get(), this.m_9236_());
        tree.setSummoner(this);

        double angle = f_19796_.m_188500_() * Math.PI * 2;
        // The tree spawns farther out than the ghost and fire, 5 to 8 blocks from this entity.
        double distance = 5.0 + f_19796_.m_188500_() * 3.0;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos spawnPos = this.findSafeSpawnPosition(x, y, z);
        if (spawnPos == null) {
            spawnPos = new BlockPos((int)this.m_20185_(), (int)this.m_20186_(), (int)this.m_20189_());
        }

        tree.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        this.m_9236_().m_7967_(tree);
        this.activeTree = tree;

        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12635_, SoundSource.HOSTILE, 1.0f, 0.7f);
        }

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_175832_,
                        spawnPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        spawnPos.m_123342_() + 2.0 + f_19796_.m_188500_() * 2,
                        spawnPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 2,
                        (f_19796_.m_188500_() - 0.5) * 0.1, 0.1, (f_19796_.m_188500_() - 0.5) * 0.1);
            }
        }
    }

    public void onTreeDied(TreeEntity tree) {
        // Clears only when it matches the current tree, so an older tree's death does not drop a
        // newer one.
        if (this.activeTree == tree) {
            this.activeTree = null;
        }
    }

    public boolean hasActiveTree() {
        return this.activeTree != null && this.activeTree.m_6084_();
    }


    private void updateActiveShadowEntities() {
        // Once no shadow remains, hasSummonedShadows resets so shadows can be summoned again.
        activeShadowEntities.removeIf(shadow -> !shadow.m_6084_() || shadow.m_213877_());
        if (activeShadowEntities.isEmpty()) {
            hasSummonedShadows = false;
        }
    }
}
