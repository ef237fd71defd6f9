/*
 * When the level's dimension key is ModDimensions.UNIVERSE_41 and TimeLockManager reports the time
 * lock enabled for it, getDayTime returns TimeLockManager's locked time. Every other dimension, or
 * UNIVERSE_41 with the lock off, gets the vanilla value.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.dimension.TimeLockManager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 世界 Mixin，用于实现时间锁定功能
 */
@Mixin(Level.class)
public abstract class LevelMixin {

    /**
     * 获取世界数据
     */
    @Shadow
    public abstract LevelData m_6106_();

    /**
     * 获取维度
     */
    @Shadow
    public abstract ResourceKey<Level> m_46472_();

    /**
     * 获取维度类型
     */
    @Shadow
    public abstract DimensionType m_6042_();

    /**
     * 在获取白天时间时检查时间锁定
     * 只在 UNIVERSE_41 维度时生效
     *
     * @param cir 回调信息
     */
    @Inject(method = "getDayTime", at = @At("HEAD"), cancellable = true)
    public void onGetDayTime(CallbackInfoReturnable<Long> cir) {
        ResourceKey<Level> dim = m_46472_();
        
        // The dimension is compared by reference. A key that is equal but not the same instance
        // would not match.
        if (dim != ModDimensions.UNIVERSE_41) {
            return;
        }

        Level self = (Level) (Object) this;

        if (!TimeLockManager.isTimeLockEnabled(self)) {
            return;
        }

        long lockedTime = TimeLockManager.getLockedTime(self);
        // Setting the return value cancels vanilla getDayTime, so the stored day time is not read
        // while the lock holds.
        cir.setReturnValue(lockedTime);
    }
}
