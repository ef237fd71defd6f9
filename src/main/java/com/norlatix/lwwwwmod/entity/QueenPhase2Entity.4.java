package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ParticleInit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    /**
     * ATTACK_STATE uses -1 for no attack, as set on disengage.
     */
    private static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);

    private int fieldDuration = 0;
    private boolean isFieldActive = false;
    private boolean isTargetTrappedInField = false;
    private int fieldPullCooldown = 0;
    private List<QueenShadowEntity> activeShadows = new ArrayList<>();
    private static final UUID NEON_AFFINITY_MODIFIER_UUID = UUID.fromString("13223140-0405-1162-9487-7e6f5a4b3c2d");
    private int neonAffinityBoostTimer = 0;
    private int neonAffinityBoostLevel = 0;

    private TreeEntity activeTree = null;
    private List<ShadowEntity> activeShadowEntities = new ArrayList<>();
    private List<GrassEntity> activeGrasses = new ArrayList<>();
    private List<FireEntity> activeFires = new ArrayList<>();
    private GhostEntity activeGhost = null;

    private boolean isUsingSkill = false;
    private int skillDuration = 0;
    private int cylinderRadius = 10;
    private int cylinderHeight = 5;

    private boolean disengagedEffect = false;
    private int disengagedEffectTimer = 0;
    private boolean waitingForNextShadow = false;

    private void applyNeonInversionToNearbyPlayers() {
        AABB area = this.m_20191_().m_82400_(16.0D);
        List<Player> nearbyPlayers = this.m_9236_().m_6443_(Player.class, area,
                player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());

        if (!nearbyPlayers.isEmpty()) {
            // The effect lasts 1200 ticks. The target is handled separately because it may be
            // outside the 16-block box or not a player, and creative and spectator targets are
            // left alone.
            MobEffectInstance neonInversionEffect = new MobEffectInstance(
                    EffectInit.NEON_INVERSION.get(), 1200, 0, false, true);
            for (Player player : nearbyPlayers) {
                player.m_7292_(neonInversionEffect);
            }
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                return;
            }
            MobEffectInstance targetEffect = new MobEffectInstance(
                    EffectInit.NEON_INVERSION.get(), 1200, 0, false, true);
            target.m_7292_(targetEffect);
        }
    }

    private void triggerPunishmentMechanism() {
        if (this.m_21223_() <= 0.0f) return;
        // Punishment is skipped when the field or disengaged effect is up with nobody else inside.
        // With neither active, isOnlyQueenInField returns false and punishment still runs.
        if (isOnlyQueenInField()) return;

        this.m_21153_(this.m_21233_());
        punishmentSummonAllMinions();
        applyNeonAffinityBoost();

        // The sound and particle bursts are sent from the server side. The loop sends 20 bursts of
        // 10, so 200 particles, and the client branch below only draws local particles.
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5f, 0.8f);

            for (int i = 0; i < 20; i++) {
                ((ServerLevel)this.m_9236_()).m_8767_(
                        (SimpleParticleType) ParticleInit.CHANGE_PARTICLE.get(),
                        this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                        10, this.m_20205_() * 0.5, this.m_20206_() * 0.5, this.m_20205_() * 0.5, 0.1
                );
            }
        }

        if (this.m_9236_().f_46443_) {
            spawnPunishmentParticles();
        }
    }

    // True when the field (or disengaged effect) is up and no other living entity, except creative or spectator players, is inside it.
    private boolean isOnlyQueenInField() {
        if (!isFieldActive && !disengagedEffect) {
            return false;
        }
        // The field is tested as a box, not a cylinder. With radius 10 and height 5 it covers 20
        // by 5 by 20 blocks from the queen's feet up, so corners outside the circle also count.
        AABB fieldArea = new AABB(
                this.m_20185_() - cylinderRadius,
                this.m_20186_(),
                this.m_20189_() - cylinderRadius,
                this.m_20185_() + cylinderRadius,
                this.m_20186_() + cylinderHeight,
                this.m_20189_() + cylinderRadius
        );
        List<LivingEntity> entitiesInField = this.m_9236_().m_6443_(LivingEntity.class, fieldArea,
                entity -> {
                    if (entity == this) return false;
                    if (entity instanceof Player player) {
                        return !player.m_7500_() && !player.m_5833_();
                    }
                    return true;
                });
        return entitiesInField.isEmpty();
    }

    private void punishmentSummonAllMinions() {
        // All summons need a target, because grass is placed around it and shadows and the ghost
        // are aimed at it.
        if (this.m_5448_() == null) return;

        if (activeTree == null || !activeTree.m_6084_()) {
            summonTreeForPunishment();
        }
        updateActiveShadowEntities();
        // Each call adds at most one of each minion kind. The caps are reached over several
        // punishments: trees 1, shadows 2, grasses 3, fires 2, ghost 1.
        if (activeShadowEntities.size() < 2) {
            summonShadowEntityForPunishment();
        }
        updateActiveGrasses();
        if (activeGrasses.size() < 3) {
            summonGrassForPunishment();
        }
        updateActiveFires();
        if (activeFires.size() < 2) {
            summonFireForPunishment();
        }
        if (activeGhost == null || !activeGhost.m_6084_()) {
            summonGhostForPunishment();
        }
        if (!checkForNearbySpores()) {
            summonSporesForPunishment();
        }
    }

    private void summonTreeForPunishment() {
        TreeEntity tree = new TreeEntity(EntityRegister.TREE_ENTITY.get(), this.m_9236_());
        tree.setSummoner(this);
        // The angle is uniform over a full circle and the distance is 4 to 6 blocks from the
        // queen.
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 4.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        // If no safe position is found the tree is dropped and never tracked, so the next
        // punishment tries again.
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            tree.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            this.m_9236_().m_7967_(tree);
            activeTree = tree;
        }
    }

    private void summonShadowEntityForPunishment() {
        ShadowEntity shadow = new ShadowEntity(EntityRegister.SHADOW_ENTITY.get(), this.m_9236_());
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            shadow.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            shadow.setSummonedByQueen(this);
            shadow.m_6710_(this.m_5448_());
            this.m_9236_().m_7967_(shadow);
            activeShadowEntities.add(shadow);
        }
    }

    private void summonGrassForPunishment() {
        GrassEntity grass = new GrassEntity(EntityRegister.GRASS_ENTITY.get(), this.m_9236_());
        grass.setSummoner(this);
        LivingEntity target = this.m_5448_();
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 4.0D + this.f_19796_.m_188500_() * 2.0D;
        // Grass rings the target, 4 to 6 blocks away, rather than the queen.
        double x = target.m_20185_() + Math.cos(angle) * distance;
        double y = target.m_20186_();
        double z = target.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            grass.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            this.m_9236_().m_7967_(grass);
            activeGrasses.add(grass);
        }
    }

    private void summonFireForPunishment() {
        FireEntity fire = new FireEntity(EntityRegister.FIRE_ENTITY.get(), this.m_9236_());
        fire.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            fire.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            this.m_9236_().m_7967_(fire);
            activeFires.add(fire);
        }
    }

    private void summonGhostForPunishment() {
        GhostEntity ghost = new GhostEntity(EntityRegister.GHOST_ENTITY.get(), this.m_9236_());
        ghost.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        double y = this.m_20186_();
        double z = this.m_20189_() + Math.sin(angle) * distance;
        BlockPos spawnPos = findSafeSpawnPosition(x, y, z);
        if (spawnPos != null) {
            ghost.m_6034_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
            ghost.m_6710_(this.m_5448_());
            this.m_9236_().m_7967_(ghost);
            activeGhost = ghost;
        }
    }

    private void summonSporesForPunishment() {
        SporeEntity spore = new SporeEntity(EntityRegister.SPORE_ENTITY.get(), this.m_9236_());
        spore.setSummoner(this);
        double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
        double distance = 2.0D + this.f_19796_.m_188500_() * 2.0D;
        double x = this.m_20185_() + Math.cos(angle) * distance;
        // Spores skip the safe-position search and spawn 1 block above the queen's feet, 2 to 4
        // blocks out.
        double y = this.m_20186_() + 1.0D;
        double z = this.m_20189_() + Math.sin(angle) * distance;
        spore.m_6034_(x, y, z);
        this.m_9236_().m_7967_(spore);
    }

    private void applyNeonAffinityBoost() {
        // Each punishment raises the level by one and restarts the 200-tick timer. The bonus is
        // the level times 10, so a third punishment in a row gives +30.
        this.neonAffinityBoostLevel++;
        this.neonAffinityBoostTimer = 200;
        AttributeInstance attribute = this.m_21051_((Attribute) NeonAffinityAttribute.NEON_AFFINITY.get());
        if (attribute != null) {
            // The modifier always uses the same UUID, so removing it first keeps exactly one boost
            // modifier. Each punishment replaces the previous amount instead of stacking another
            // modifier.
            attribute.m_22120_(NEON_AFFINITY_MODIFIER_UUID);
            AttributeModifier modifier = new AttributeModifier(
                    NEON_AFFINITY_MODIFIER_UUID,
                    "Punishment neon affinity boost",
                    neonAffinityBoostLevel * 10.0D,
                    AttributeModifier.Operation.ADDITION
            );
            attribute.m_22118_(modifier);
        }
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.HOSTILE, 1.0f, 1.5f);
        }
        if (this.m_9236_().f_46443_) {
            spawnNeonAffinityParticles();
        }
    }

    private void removeNeonAffinityBoost() {
        AttributeInstance attribute = this.m_21051_((Attribute) NeonAffinityAttribute.NEON_AFFINITY.get());
        if (attribute != null) {
            attribute.m_22120_(NEON_AFFINITY_MODIFIER_UUID);
        }
        // The level returns to zero, so the next punishment starts again at +10.
        this.neonAffinityBoostLevel = 0;
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.HOSTILE, 0.8f, 1.0f);
        }
    }

    private void spawnPunishmentParticles() {
        for (int i = 0; i < 30; i++) {
            double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
            double radius = this.f_19796_.m_188500_() * this.m_20205_();
            double height = this.f_19796_.m_188500_() * this.m_20206_();
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            this.m_9236_().m_7106_(ParticleTypes.f_175827_, x, y, z, 0.0D, 0.1D + this.f_19796_.m_188500_() * 0.2D, 0.0D);
        }
        for (int i = 0; i < 20; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            double offsetY = this.f_19796_.m_188500_() * 2.0D;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
            this.m_9236_().m_7106_(ParticleTypes.f_123748_, this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ, 0.0D, 0.1D, 0.0D);
        }
    }

    private void spawnNeonAffinityParticles() {
        for (int i = 0; i < 15; i++) {
            double angle = this.f_19796_.m_188500_() * 3.141592653589793D * 2.0D;
            double radius = 1.0D + this.f_19796_.m_188500_() * 1.5D;
            double height = this.f_19796_.m_188500_() * this.m_20206_();
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            if (this.f_19796_.m_188499_()) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, x, y, z, 0.0D, 0.05D, 0.0D);
            } else {
                Vector3f pinkColor = new Vector3f(1.0F, 0.4F, 0.7F);
                DustParticleOptions pinkDust = new DustParticleOptions(pinkColor, 1.0F);
                this.m_9236_().m_7106_(pinkDust, x, y, z, 0.0D, 0.05D, 0.0D);
            }
        }
    }

    private void updateShadowInvisibility() {
        if (!this.m_9236_().f_46443_) {
            // Invisibility follows activeShadows, not activeShadowEntities. It is granted for 400
            // ticks, renewed once fewer than 100 ticks remain, and removed when the list is empty.
            boolean hasActiveShadows = !activeShadows.isEmpty();
            boolean hasInvisibility = this.m_21023_(MobEffects.f_19609_);
            if (hasActiveShadows && !hasInvisibility) {
                this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
            } else if (!hasActiveShadows && hasInvisibility) {
                this.m_21195_(MobEffects.f_19609_);
            } else if (hasActiveShadows && hasInvisibility) {
                MobEffectInstance currentEffect = this.m_21124_(MobEffects.f_19609_);
                if (currentEffect != null && currentEffect.m_19557_() < 100) {
                    this.m_21195_(MobEffects.f_19609_);
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
                }
            }
        }
    }

    private void removeGlowingEffects() {
        if (this.m_6084_()) {
            setQueenGlowing(false);
        }
        LivingEntity target = this.m_5448_();
        if (target != null) {
            // Exceptions from clearing the target's glow are swallowed so the rest of the cleanup
            // still runs.
            try {
                target.m_146915_(false);
            } catch (Exception e) {}
        }
        // The trapped state is cleared only when the target is gone or dead, so a living trapped
        // target keeps it.
        if (isTargetTrappedInField && (target == null || !target.m_6084_())) {
            isTargetTrappedInField = false;
            setTargetTrapped(false);
        }
    }

    private void updateFieldMechanic() {
        if (isFieldActive) {
            // The field timer is frozen while the disengaged effect is on, so the field cannot
            // time out during it.
            if (!disengagedEffect) {
                fieldDuration--;
            }
            if (fieldDuration <= 0) {
                endFieldCompletely();
                return;
            }
            if (fieldPullCooldown > 0) {
                fieldPullCooldown--;
            }
            // A trapped target that drops below the queen's feet is let go, while the field itself
            // keeps running.
            if (isTargetTrappedInField && this.m_5448_() != null && this.m_5448_().m_6084_()) {
                handleTargetContainment();
                if (this.m_5448_().m_20186_() < this.m_20186_()) {
                    releaseTargetOnly();
                }
            }
            // A pull happens only outside the disengaged effect and at most once every 20 ticks.
            // It needs a target inside the radius but above or below the field's height band.
            if (!disengagedEffect && !isTargetTrappedInField && this.m_5448_() != null && this.m_5448_().m_6084_()) {
                if (fieldPullCooldown <= 0) {
                    if (isTargetInFieldHorizontalRange() && !isTargetInFieldVerticalRange()) {
                        pullTargetIntoField();
                        fieldPullCooldown = 20;
                    }
                }
            }
        }
        // This runs whether or not isFieldActive is set, so a target trapped during the disengaged
        // effect stays contained after the field has ended.
        if (disengagedEffect && isTargetTrappedInField && this.m_5448_() != null && this.m_5448_().m_6084_()) {
            handleTargetContainment();
            if (this.m_5448_().m_20186_() < this.m_20186_()) {
                releaseTargetOnly();
            }
        }
    }

    private boolean isTargetInFieldHorizontalRange() {
        if (this.m_5448_() == null) return false;
        LivingEntity target = this.m_5448_();
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontalDistanceSqr = dx * dx + dz * dz;
        // Squared distances avoid a square root; with radius 10 the squared distance must be at
        // most 100.
        return horizontalDistanceSqr <= (cylinderRadius * cylinderRadius);
    }

    private boolean isTargetInFieldVerticalRange() {
        if (this.m_5448_() == null) return false;
        LivingEntity target = this.m_5448_();
        double targetY = target.m_20186_();
        double fieldBottom = this.m_20186_();
        double fieldTop = this.m_20186_() + cylinderHeight;
        // Both bounds are inclusive and use the target's feet Y, so a target exactly at the top
        // height still counts as inside.
        return targetY >= fieldBottom && targetY <= fieldTop;
    }

    private void pullTargetIntoField() {
        if (this.m_5448_() == null) return;
        LivingEntity target = this.m_5448_();
        Vec3 lookVec = this.m_20154_();
        // The destination is 3 to 5 blocks along the queen's look direction, shifted up to 1 block
        // to either side along the horizontal perpendicular of that direction.
        double forwardDistance = 3.0D + this.f_19796_.m_188500_() * 2.0D;
        double sideDistance = (this.f_19796_.m_188500_() - 0.5D) * 2.0D;
        double baseX = this.m_20185_() + lookVec.f_82479_ * forwardDistance;
        double baseZ = this.m_20189_() + lookVec.f_82481_ * forwardDistance;
        Vec3 sideVec = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();
        double pullX = baseX + sideVec.f_82479_ * sideDistance;
        double pullZ = baseZ + sideVec.f_82481_ * sideDistance;
        double pullY = this.m_20186_();
        BlockPos safePos = findSafeTeleportPosition(pullX, pullY, pullZ);
        if (safePos == null) {
            safePos = findSafeTeleportPositionInFront(pullX, pullY, pullZ, 2.0D);
        }
        if (safePos != null) {
            // The Y is clamped to at least the queen's feet because updateFieldMechanic releases a
            // trapped target as soon as it stands lower than the queen. A spot below her would
            // free the target on the next tick.
            double safeY = Math.max(this.m_20186_(), safePos.m_123342_());
            target.m_6021_(safePos.m_123341_() + 0.5d, safeY, safePos.m_123343_() + 0.5d);
            // The trapped and glowing flags are set only when not client side, while the disengage
            // below runs on both sides.
            if (!this.m_9236_().f_46443_) {
                isTargetTrappedInField = true;
                setTargetTrapped(true);
                setQueenGlowing(true);
            }
            triggerFieldDisengageWithoutReleasing();
        } else {
            // With no position found, the target is moved to the raw point at the queen's height
            // without any ground check.
            target.m_6021_(pullX, this.m_20186_(), pullZ);
            if (!this.m_9236_().f_46443_) {
                isTargetTrappedInField = true;
                setTargetTrapped(true);
                setQueenGlowing(true);
            }
            triggerFieldDisengageWithoutReleasing();
        }
    }

    private void triggerFieldDisengageWithoutReleasing() {
        if (isUsingSkill) {
            this.isUsingSkill = false;
            setUsingSkill(false);
            this.skillDuration = 0;
            setSkillDuration(0);
        }
        // Setting waitingForNextShadow and zeroing the timer start the disengaged phase from its
        // beginning.
        this.disengagedEffect = true;
        setDisengagedEffect(true);
        this.waitingForNextShadow = true;
        this.disengagedEffectTimer = 0;
        endFieldWithoutReleasing();
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        // ATTACK_STATE -1 together with IS_ATTACKING false clears any running attack.
        this.f_19804_.m_135381_(ATTACK_STATE, -1);
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    private BlockPos findSafeTeleportPositionInFront(double x, double y, double z, double searchRadius) {
        // The (int) cast rounds toward zero, so a negative coordinate like -2.5 becomes -2, not
        // -3.
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Candidates are tried in dx, dz, dy order over a 3 by 3 column from 1 below to 2
                // above. The first spot wins if the block below passes m_280296_ and the block and
                // the one above both pass m_46859_.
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
        // This falls back to the general search, whose result may still be null.
        return findSafeTeleportPosition(x, y, z);
    }

}
