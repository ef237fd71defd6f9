package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.EternalEntity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For an eternal entity, the three getters below return null unless the call-stack check finds a
 * caller from this mod or from net.minecraft. Entities that are not eternal are never affected.
 */
@Mixin(LivingEntity.class)
public abstract class EternalEntityDamageSourceProtectionMixin {

    // Mod 包名
    @Unique
    private static final String MOD_PACKAGE = "com.norlatix.lwwwwmod";
    @Unique
    private static final String ENTITY_PACKAGE = "com.norlatix.lwwwwmod.entity";

    @Shadow
    public abstract DamageSource m_21225_();
    @Unique
    private boolean lwmod$isFromOwnMod() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The scan starts past the LivingEntity frames and those of the entity's own class (an
        // override such as its hurt calling through), so the first frame looked at is the real
        // caller. The first matching frame decides. A frame from the entity package returns false
        // before any later mod frame is looked at.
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
        // As above, a frame from the entity package ends the search with false, even if a
        // net.minecraft frame sits further up.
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
            // Only the direct caller decides; game frames further down do not count.
            return false;
        }
        return false;
    }

    // 拦截获取最后伤害源的方法
    @Inject(method = "getLastDamageSource", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectLastDamageSource(CallbackInfoReturnable<DamageSource> cir) {
        Entity self = (Entity) (Object) this;

        // 检查实体是否已实现 EternalEntity 并且处于永恒状态
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            // 判断调用来源是否来自自身模组或原版
            if (!lwmod$isFromOwnMod() && !lwmod$isFromVanilla()) {
                // Returning null cancels the original getter, so the stored damage source itself
                // is left unchanged.
                cir.setReturnValue(null); // 修改返回值为 null
            }
        }
    }

    // 拦截获取最后伤害该实体的敌人的方法
    @Inject(method = "getLastHurtByMob", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectLastHurtByMob(CallbackInfoReturnable<LivingEntity> cir) {
        Entity self = (Entity) (Object) this;

        // 检查实体是否已实现 EternalEntity 并且处于永恒状态
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            // 判断调用来源是否来自自身模组或原版
            if (!lwmod$isFromOwnMod() && !lwmod$isFromVanilla()) {
                cir.setReturnValue(null); // 修改返回值为 null
            }
        }
    }

    // 拦截获取该实体最后伤害的生物的方法
    @Inject(method = "getLastHurtMob", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectLastHurtMob(CallbackInfoReturnable<LivingEntity> cir) {
        Entity self = (Entity) (Object) this;

        // 检查实体是否已实现 EternalEntity 并且处于永恒状态
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            // 判断调用来源是否来自自身模组或原版
            if (!lwmod$isFromOwnMod() && !lwmod$isFromVanilla()) {
                cir.setReturnValue(null); // 修改返回值为 null
            }
        }
    }
}
