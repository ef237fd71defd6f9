/*
 * Adds a timed disorder state to every LivingEntity, kept in three synced data entries plus
 * per-instance counters. The tick hook calls lwmod$tickDisorder, which counts the synced duration
 * down by one per call and spawns particles on every third call. While both the magic flag and the
 * stun flag are set, it also pulls the value from m_146909_ toward 45 and turns mob AI off.
 * lwmod$setDisorder(false) and lwmod$setMagicDisorder(false) clear the stun. They turn AI back on
 * only when lwmod$aiDisabledByStun shows that this class turned it off. A positive duration also
 * raises the disorder flag.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.IDisorderEntity;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class DisorderMixin implements IDisorderEntity {
    // 同步混乱状态的 DataParameter
    @Unique
    private static final EntityDataAccessor<Boolean> lwmod$DISORDERED =
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135035_);

    // 同步混乱持续时间的 DataParameter（tick）
    @Unique
    private static final EntityDataAccessor<Integer> lwmod$DISORDER_DURATION =
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135028_);

    // 同步魔力混乱状态的 DataParameter
    @Unique
    private static final EntityDataAccessor<Boolean> lwmod$MAGIC_DISORDER =
        SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135035_);

    // 混乱持续计时器
    @Unique
    private int lwmod$disorderTicks = 0;

    // 粒子生成计时器
    @Unique
    private int lwmod$particleTickCounter = 0;

    // 眩晕状态
    @Unique
    private boolean lwmod$isStunned = false;

    // 由眩晕禁用的 AI
    @Unique
    private boolean lwmod$aiDisabledByStun = false;

    // 使用 @Shadow 访问 Brain
    @Shadow
    public abstract Brain<?> m_6274_();

    // 使用 @Unique 声明的抽象方法
    @Unique
    public abstract void lwmod$setXRot(float xRot);

    @Unique
    public abstract void lwmod$setYRot(float yRot);

    @Unique
    public abstract float lwmod$getXRot();

    @Unique
    public abstract float lwmod$getYRot();

    @Unique
    public abstract void lwmod$setDeltaMovement(Vec3 movement);

    @Unique
    public abstract Vec3 lwmod$getDeltaMovement();

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void defineDisorderData(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not statically a LivingEntity; at
        // run time this is the target entity.
        LivingEntity self = (LivingEntity) (Object) this;
        // Every get and set on these three accessors in this class depends on their being defined
        // here first, with defaults false, 0 and false.
        self.m_20088_().m_135372_(lwmod$DISORDERED, false);
        self.m_20088_().m_135372_(lwmod$DISORDER_DURATION, 0);
        self.m_20088_().m_135372_(lwmod$MAGIC_DISORDER, false);
    }

    /**
     * Only false resets anything. It clears the duration, the magic flag, the stun flag and the
     * particle counter, and turns AI back on for mobs whose AI the stun turned off. True sets
     * just the flag, so with a duration of 0 the next tick clears it again.
     */
    @Override
    public void lwmod$setDisorder(boolean disordered) {
        LivingEntity self = (LivingEntity) (Object) this;
        self.m_20088_().m_135381_(lwmod$DISORDERED, disordered);
        if (!disordered) {
            // 取消混乱时，重置持续时间和其他状态
            self.m_20088_().m_135381_(lwmod$DISORDER_DURATION, 0);
            self.m_20088_().m_135381_(lwmod$MAGIC_DISORDER, false);
            lwmod$disorderTicks = 0;
            lwmod$particleTickCounter = 0;
            lwmod$isStunned = false;
            // Checking lwmod$aiDisabledByStun means AI that was turned off by other code is left
            // off.
            if (self instanceof Mob mob && lwmod$aiDisabledByStun) {
                // 恢复 AI
                mob.m_21557_(false);
                lwmod$aiDisabledByStun = false;
            }
        }
    }

    @Override
    public boolean lwmod$isDisordered() {
        LivingEntity self = (LivingEntity) (Object) this;
        return self.m_20088_().m_135370_(lwmod$DISORDERED);
    }

    @Override
    public void lwmod$setDisorderDuration(int ticks) {
        LivingEntity self = (LivingEntity) (Object) this;
        // 确保 ticks 为非负数
        self.m_20088_().m_135381_(lwmod$DISORDER_DURATION, Math.max(ticks, 0));
        // This field mirrors the synced value, but lwmod$tickDisorder reads the synced duration
        // rather than this field.
        lwmod$disorderTicks = Math.max(ticks, 0);
        // The raw argument is tested, so 0 or a negative value never clears an existing disorder
        // flag; it only sets the duration to 0, and the next tick clears the flag.
        if (ticks > 0) {
            // 如果持续时间大于0，则自动设为混乱
            self.m_20088_().m_135381_(lwmod$DISORDERED, true);
        }
    }

    @Override
    public int lwmod$getDisorderDuration() {
        LivingEntity self = (LivingEntity) (Object) this;
        return self.m_20088_().m_135370_(lwmod$DISORDER_DURATION);
    }

    @Override
    public void lwmod$setMagicDisorder(boolean magic) {
        LivingEntity self = (LivingEntity) (Object) this;
        self.m_20088_().m_135381_(lwmod$MAGIC_DISORDER, magic);
        // Unlike lwmod$setDisorder(false), this leaves the duration and the disorder flag as they
        // are.
        if (!magic) {
            lwmod$isStunned = false; // 取消魔力混乱时，重置眩晕状态
            if (self instanceof Mob mob && lwmod$aiDisabledByStun) {
                // 恢复 AI
                mob.m_21557_(false);
                lwmod$aiDisabledByStun = false;
            }
        }
    }

    @Override
    public boolean lwmod$isMagicDisorder() {
        LivingEntity self = (LivingEntity) (Object) this;
        return self.m_20088_().m_135370_(lwmod$MAGIC_DISORDER);
    }

    @Override
    public void lwmod$applyStun(LivingEntity entity) {
        // 在魔力混乱下应用晕眩效果
        if (lwmod$isMagicDisorder()) {
            // Once set, the stun stays until lwmod$setMagicDisorder(false) or
            // lwmod$setDisorder(false) clears it, so it needs no renewal each tick.
            lwmod$isStunned = true;
        }
    }

    @Override
    public void lwmod$tickDisorder() {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!lwmod$isDisordered()) {
            return; // 如果没有处于混乱状态，直接返回
        }

        // Example: a duration of 2 becomes 1 on the first tick and 0 on the second, and the third
        // tick sees 0 and clears everything. N ticks of effect are therefore followed by one
        // clearing tick.
        int duration = lwmod$getDisorderDuration();
        if (duration <= 0) {
            // 如果持续时间到，则取消混乱
            lwmod$setDisorder(false);
            return;
        }

        // 减少持续时间
        lwmod$disorderTicks = duration - 1;
        self.m_20088_().m_135381_(lwmod$DISORDER_DURATION, lwmod$disorderTicks);

        // 每 3 tick 生成一次粒子
        lwmod$particleTickCounter++;
        // The counter resets in lwmod$setDisorder(false) as well, so each new disorder starts a
        // fresh three-tick cycle.
        if (lwmod$particleTickCounter >= 3) {
            lwmod$particleTickCounter = 0;
            // 调用粒子生成方法
            lwmod$spawnElectrodeSnowflakeParticles(self);
        }

        if (lwmod$isMagicDisorder() && lwmod$isStunned) {
            // 魔力混乱且眩晕时，俯仰角趋向 45 度
            float targetPitch = 45.0f;
            float currentPitch = self.m_146909_(); // 获取当前俯仰角
            // Each tick closes 10% of the remaining gap, so the value moves from 0 to 4.5 to 8.55
            // and so on. It approaches 45 but never lands on it exactly.
            float newPitch = currentPitch + (targetPitch - currentPitch) * 0.1f; // 平滑过渡
            self.m_146926_(newPitch);

            if (self instanceof Mob mob) {
                // 禁用 AI
                if (!mob.m_21525_()) {
                    mob.m_21557_(true);
                    lwmod$aiDisabledByStun = true;
                }
                // 使用 mob.m_21573_() 停止路径导航
                if (self instanceof PathfinderMob pathfinderMob) {
                    // This runs on every stunned tick, not just the first, so any path set in
                    // between is dropped again.
                    pathfinderMob.m_21573_().m_26573_(); // 停止导航
                }
            }
        } else {
            // This runs on every disordered tick without a stun. Only a no-AI state set by the
            // stun is cleared here.
            if (self instanceof Mob mob && lwmod$aiDisabledByStun) {
                // 启用 AI
                mob.m_21557_(false);
                lwmod$aiDisabledByStun = false;
            }
        }
    }

    /**
     * 生成类似电极雪花的粒子效果。
     * @param self 实体
     */
    @Unique
    private void lwmod$spawnElectrodeSnowflakeParticles(LivingEntity self) {
        // On any level that is not a ServerLevel, no particles are produced.
        if (self.m_9236_() instanceof ServerLevel serverLevel) {
            SimpleParticleType particleType = ParticleInit.ELECTRODE_SNOWFLAKE_PARTICLE.get(); // 获取粒子类型

            // 生成粒子群模拟雪花
            Vec3 pos = self.m_20182_().m_82520_(0, self.m_20206_() / 2, 0);
            int count = self.m_217043_().m_188503_(3); // 每次生成 0~2 个粒子

            for (int i = 0; i < count; i++) {
                double angle = self.m_217043_().m_188500_() * 2.0D * Math.PI; // 随机角度
                // For draws in [0,1), the horizontal radius lies in [0.3, 1.1) and the vertical
                // offset in [-0.5, 0.5) around the mid-height point.
                double radius = 0.3D + self.m_217043_().m_188500_() * 0.8D; // 随机范围
                double height = (self.m_217043_().m_188500_() - 0.5D); // 高度偏移

                double targetX = pos.f_82479_ + radius * Math.cos(angle);
                double targetY = pos.f_82480_ + height;
                double targetZ = pos.f_82481_ + radius * Math.sin(angle);

                // 直接生成粒子
                 serverLevel.m_8767_(particleType, targetX, targetY, targetZ, 1, 0, 0, 0, 0);
            }
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Running at HEAD updates the disorder state before the rest of tick runs, and only when
        // m_5776_ returns false.
        if (!self.m_9236_().m_5776_()) {
            // 在服务端每 tick 调用一次 tickDisorder
            lwmod$tickDisorder();
        }
    }
}
