package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.EternalEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For an eternal entity, getKillCredit returns null unless the stack walk finds a caller from this
 * mod or from net.minecraft. Entities that are not eternal are never affected.
 */
@Mixin(LivingEntity.class)
public abstract class EternalEntityKillerProtectionMixin {

    // Mod 包名
    @Unique
    private static final String MOD_PACKAGE = "com.norlatix.lwwwwmod";
    @Unique
    private static final String ENTITY_PACKAGE = "com.norlatix.lwwwwmod.entity";

    @Shadow
    public abstract LivingEntity m_21232_();

    // 检查调用来源的包名，判断是否来自自身模组（排除实体包）
    @Unique
    private boolean lwmod$isFromOwnMod() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The scan starts past the LivingEntity frames and those of the entity's own class (an
        // override such as its hurt calling through), so the first frame looked at is the real
        // caller. The first matching frame decides. A frame from the entity package returns false
        // before any later mod or net.minecraft frame counts.
        int i = 1;
        while (i < stackTrace.length && (stackTrace[i].getClassName().equals(LivingEntity.class.getName())
                || stackTrace[i].getClassName().equals(getClass().getName()))) i++;
        for (; i < stackTrace.length; i++) {
            String className = stackTrace[i].getClassName();
            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }
            if (className.startsWith(MOD_PACKAGE)) {
                return true;
            }
        }
        return false;
    }

    // 原版调用判断
    @Unique
    private boolean lwmod$isFromVanilla() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int i = 1;
        while (i < stackTrace.length && (stackTrace[i].getClassName().equals(LivingEntity.class.getName())
                || stackTrace[i].getClassName().equals(getClass().getName()))) i++;
        for (; i < stackTrace.length; i++) {
            String className = stackTrace[i].getClassName();
            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }
            if (className.startsWith("net.minecraft.") && !className.startsWith("net.minecraftforge.")) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Inject(method = "getKillCredit", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectKillCredit(CallbackInfoReturnable<LivingEntity> cir) {
        Entity self = (Entity) (Object) this;

        // 检查实体是否已实现 EternalEntity 并且处于永恒状态
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            // 判断调用来源是否来自自身模组或原版
            if (!lwmod$isFromOwnMod() && !lwmod$isFromVanilla()) {
                // Only the returned value is replaced; the entity's own records are not touched.
                cir.setReturnValue(null); // 如果既不是自身模组也不是原版调用，设置返回值为 null
            }
        }
    }


}
