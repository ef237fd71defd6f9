/*
 * Short-lived cannon mob that runs a fixed script on its own tickCount. At count 25 the server
 * fires one CannonBallEntity. From 60 to 99 the client emits light particles and whiteFactor ramps
 * up, and at 100 the server spawns a MemoryButterflyEntity aimed at the summoner and removes the
 * cannon. The shot goes 45 degrees upward along m_146908_ or, when a target was set, at an
 * elevation found by simulating arcs in solveElevation. Summoner and source suitcase travel as
 * UUIDs and are handed to the ball; the summoner entity is resolved lazily and cached.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.projectile.CannonBallEntity;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CannonEntity extends Mob implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Drives the whole script; neither it nor hasFired is written to NBT, so a reloaded cannon
     * starts its script again from zero.
     */
    private int tickCount = 0;
    private boolean hasFired = false;
    private boolean isDiscarding = false;
    @Nullable
    private UUID summonerUUID;
    /**
     * Filled by setSummoner or lazily by getSummoner, and never cleared once set.
     */
    @Nullable
    private LivingEntity summoner;
    @Nullable
    private Vec3 target;
    @Nullable
    private UUID sourceSuitcaseUUID;

    // 变白效果
    private float whiteFactor = 0.0F;
    /**
     * whiteFactor is read through getWhiteFactor, capped at 0.6 in m_8119_ and saved with the
     * entity.
     */
    private boolean isTurningWhite = false;

    // 动画
    private static final RawAnimation APPEAR_ANIM = RawAnimation.begin()
            .thenPlayAndHold("appear");

    public CannonEntity(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
    }

    /**
     * A null summoner is ignored, leaving any earlier UUID and cached entity in place.
     */
    public void setSummoner(LivingEntity summoner) {
        if (summoner != null) {
            this.summonerUUID = summoner.m_20148_();
            this.summoner = summoner;
        }
    }

    public void setTarget(@Nullable Vec3 target) {
        this.target = target;
    }

    @Nullable
    public Vec3 getCannonTarget() {
        return this.target;
    }

    public void setSourceSuitcase(@Nullable Entity suitcase) {
        this.sourceSuitcaseUUID = suitcase == null ? null : suitcase.m_20148_();
    }

    @Nullable
    public UUID getSourceSuitcaseUUID() {
        return this.sourceSuitcaseUUID;
    }

    @Nullable
    public UUID getSummonerUUID() {
        return this.summonerUUID;
    }

    @Nullable
    public LivingEntity getSummoner() {
        // The lookup runs only when nothing is cached and m_5776_ is false; with only a UUID and
        // m_5776_ true this returns null.
        if (this.summoner == null && this.summonerUUID != null && !this.m_9236_().m_5776_()) {
            this.summoner = this.m_9236_().m_46003_(this.summonerUUID);
        }
        return this.summoner;
    }

    public float getWhiteFactor() {
        return whiteFactor;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays and holds "appear" while tickCount is below 100, then stops; the transition time
        // passed is 0.
        controllers.add(new AnimationController<>(this, "Controller", 0, (state) -> {
            if (this.tickCount < 100) {
                return state.setAndContinue(APPEAR_ANIM);
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.tickCount++;

        // 第1.25秒发射炮弹
        if (!this.m_9236_().f_46443_ && this.tickCount == 25 && !this.hasFired) {
            // The exact match on 25 together with hasFired lets one script run fire exactly once,
            // and only when f_46443_ is false.
            this.fireCannonBall();
            this.hasFired = true;
        }

        // 第3秒到5秒产生粒子效果
        if (this.tickCount >= 60 && this.tickCount < 100) {
            this.spawnParticles();
        }

        // 第3秒开始变白
        if (this.tickCount >= 60 && this.tickCount < 100 && !this.isTurningWhite) {
            this.isTurningWhite = true;
        }

        // 逐步变白
        if (this.isTurningWhite && this.tickCount >= 60 && this.tickCount < 100) {
            // Example: tickCount 70 gives 0.25 and 84 gives 0.6, after which the 0.6 cap holds
            // until 99; outside 60 to 99 whiteFactor keeps its last value.
            float progress = (this.tickCount - 60) / 40.0F;
            this.whiteFactor = Math.min(0.6F, progress);

            if (this.m_9236_().f_46443_) {
            }
        }

        // 第5秒降临记忆蝴蝶并消失（服务端逻辑）
        if (!this.m_9236_().f_46443_ && this.tickCount >= 100 && !this.isDiscarding) {
            // isDiscarding keeps this block from running again if m_8119_ is called after
            // m_146870_.
            this.spawnMemoryButterfly();
            this.m_146870_();
            this.isDiscarding = true;
        }
    }

    private void fireCannonBall() {
        if (this.target != null) {
            this.fireTargetedCannonBall(this.target);
            return;
        }

        // 计算炮弹发射方向（45度向上）
        double yawRadians = Math.toRadians(this.m_146908_());
        double pitchRadians = Math.toRadians(-45.0F);

        double velY = -Math.sin(pitchRadians);
        double velX = -Math.sin(yawRadians) * Math.cos(pitchRadians);
        // velX and velZ also serve as the spawn offset, about 0.707 blocks ahead, with the ball
        // 1.5 above the cannon's y and 1.5 passed as the speed.
        double velZ = Math.cos(yawRadians) * Math.cos(pitchRadians);

        // 创建炮弹实体
        CannonBallEntity cannonBall = new CannonBallEntity(this.m_9236_(), this, 2.0F);

        // 设置召唤者
        if (this.summonerUUID != null) {
            LivingEntity owner = this.getSummoner();
            if (owner != null) {
                cannonBall.m_5602_(owner);
            }
        }

        if (this.sourceSuitcaseUUID != null) {
            cannonBall.setSourceSuitcase(this.sourceSuitcaseUUID);
        }

        // 设置位置（从炮管末端）
        cannonBall.m_6034_(
                this.m_20185_() + velX,
                this.m_20186_() + 1.5D,
                this.m_20189_() + velZ
        );

        // 设置速度
        cannonBall.m_6686_(velX, velY, velZ, 1.5F, 0.0F);

        // 生成炮弹
        this.m_9236_().m_7967_(cannonBall);
    }

    private void fireTargetedCannonBall(Vec3 target) {
        Vec3 start = new Vec3(this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_());
        double dx = target.f_82479_ - start.f_82479_;
        double dz = target.f_82481_ - start.f_82481_;
        double dy = target.f_82480_ - start.f_82480_;
        // dy is measured from start, 1.5 above the cannon, the same height the ball spawns at.
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        float speed = 2.5F;
        float elevation = solveElevation(horizontal, dy, speed);

        // atan2(-dx, dz) inverts the -sin/cos mapping below: for dx = 10, dz = 0 the yaw is -π/2,
        // giving velX = cos(elevation) and velZ = 0, so the shot heads toward positive x like the
        // target.
        double yawRadians = Math.atan2(-dx, dz);
        double pitchRadians = Math.toRadians(elevation);

        double velX = -Math.sin(yawRadians) * Math.cos(pitchRadians);
        double velY = Math.sin(pitchRadians);
        double velZ = Math.cos(yawRadians) * Math.cos(pitchRadians);

        CannonBallEntity cannonBall = new CannonBallEntity(this.m_9236_(), this, 2.0F);
        if (this.summonerUUID != null) {
            LivingEntity owner = this.getSummoner();
            if (owner != null) {
                cannonBall.m_5602_(owner);
            }
        }

        if (this.sourceSuitcaseUUID != null) {
            cannonBall.setSourceSuitcase(this.sourceSuitcaseUUID);
        }

        cannonBall.m_6034_(
            start.f_82479_ + velX,
            start.f_82480_,
            start.f_82481_ + velZ
        );
        // Passes the same speed 2.5 that solveElevation assumed when choosing the angle.
        cannonBall.m_6686_(velX, velY, velZ, speed, 0.0F);
        this.m_9236_().m_7967_(cannonBall);
    }

    // 模拟弹道，找出落点最接近目标水平距离的仰角
    private static float solveElevation(double horizontal, double vertical, float speed) {
        // The default 45 is returned only when no angle from -35 to 88 comes down to the target
        // height within 240 steps.
        float bestAngle = 45.0F;
        double bestError = Double.MAX_VALUE;

        for (int angleInt = -35; angleInt <= 88; angleInt++) {
            double angleRad = Math.toRadians(angleInt);
            double velX = speed * Math.cos(angleRad);
            double velY = speed * Math.sin(angleRad);

            double x = 0.0D;
            double y = 0.0D;

            // Each step moves by the velocity, then scales it by 0.99 and subtracts 0.1 from velY;
            // a landing is the first step after step 0 where y is at or below the target height
            // while falling.
            for (int tick = 0; tick < 240; tick++) {
                x += velX;
                y += velY;

                if (tick > 0 && y <= vertical && velY < 0.0D) {
                    double error = Math.abs(x - horizontal);
                    if (error < 0.75D) {
                        // Angles are scanned upward, so the flattest one within 0.75 wins: for
                        // horizontal 5, vertical 0 and speed 2.5, angles -35 to -32 miss by about
                        // 0.93 to 0.78, while -31 lands at x ≈ 4.26 on step 1 (error 0.74) and is
                        // returned.
                        return angleInt;
                    }
                    if (error < bestError) {
                        bestError = error;
                        bestAngle = angleInt;
                    }
                    // Only the first landing of each angle is scored; the rest of that arc is
                    // ignored.
                    break;
                }

                velX *= 0.99D;
                velY *= 0.99D;
                velY -= 0.1D;
            }
        }

        return bestAngle;
    }

    private void spawnParticles() {
        // Runs only when f_46443_ is true, the opposite case from the firing and butterfly code.
        if (!this.m_9236_().f_46443_) return;

        // One particle per call, offset randomly within ±1 on x and z and 0 to 1.5 up, drifting
        // upward at 0.02 to 0.03 with small sideways jitter.
        for (int i = 0; i < 1; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetY = this.f_19796_.m_188500_() * 1.5;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;

            double posX = this.m_20185_() + offsetX;
            double posY = this.m_20186_() + offsetY;
            double posZ = this.m_20189_() + offsetZ;

            double velX = (this.f_19796_.m_188500_() - 0.5) * 0.02;
            double velY = 0.02 + this.f_19796_.m_188500_() * 0.01;
            double velZ = (this.f_19796_.m_188500_() - 0.5) * 0.02;

            this.m_9236_().m_7106_(
                    ParticleInit.LIGHT_PARTICLE.get(),
                    posX, posY, posZ,
                    velX, velY, velZ
            );
        }
    }

    private void spawnMemoryButterfly() {
        if (this.m_9236_().f_46443_) return;

        // 获取原召唤者
        LivingEntity originalSummoner = this.getSummoner();

        // No butterfly when the summoner cannot be resolved or m_6084_ is false for it; m_8119_
        // removes the cannon either way.
        if (originalSummoner != null && originalSummoner.m_6084_()) {
            // 创建记忆蝴蝶
            MemoryButterflyEntity butterfly = new MemoryButterflyEntity(
                    EntityRegister.MEMORY_BUTTERFLY.get(),
                    this.m_9236_()
            );
            butterfly.m_6034_(this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_());

            // 设置治疗目标为原召唤者
            butterfly.setHealingTarget(originalSummoner);

            // 生成蝴蝶
            this.m_9236_().m_7967_(butterfly);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount without calling super.
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    public boolean m_5825_() {
        return true;
    }

    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6084_() {
        // Ties the result to the script: false from tickCount 100, the same count at which the
        // server removes the cannon.
        return this.tickCount < 100;
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        if (this.summonerUUID != null) {
            compound.m_128362_("SummonerUUID", this.summonerUUID);
        }
        compound.m_128350_("WhiteFactor", this.whiteFactor);
        compound.m_128379_("IsTurningWhite", this.isTurningWhite);
        // The target is written as three doubles only when one is set.
        if (this.target != null) {
            compound.m_128347_("TargetX", this.target.f_82479_);
            compound.m_128347_("TargetY", this.target.f_82480_);
            compound.m_128347_("TargetZ", this.target.f_82481_);
        }
        if (this.sourceSuitcaseUUID != null) {
            compound.m_128362_("SourceSuitcaseUUID", this.sourceSuitcaseUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128403_("SummonerUUID")) {
            this.summonerUUID = compound.m_128342_("SummonerUUID");
        }
        if (compound.m_128441_("WhiteFactor")) {
            this.whiteFactor = compound.m_128457_("WhiteFactor");
        }
        if (compound.m_128441_("IsTurningWhite")) {
            this.isTurningWhite = compound.m_128471_("IsTurningWhite");
        }
        // The target is restored only when all three coordinates are present; otherwise it stays
        // null and the cannon fires the 45-degree shot.
        if (compound.m_128441_("TargetX") && compound.m_128441_("TargetY") && compound.m_128441_("TargetZ")) {
            this.target = new Vec3(compound.m_128459_("TargetX"), compound.m_128459_("TargetY"), compound.m_128459_("TargetZ"));
        }
        if (compound.m_128403_("SourceSuitcaseUUID")) {
            this.sourceSuitcaseUUID = compound.m_128342_("SourceSuitcaseUUID");
        }
    }
}
