/*
 * Keeps an eternal LivingEntity's health from being set from outside. A setHealth call is
 * cancelled unless it arrives while hurt or heal is running on that entity, or a mod frame outside
 * the entity package is on the stack. The hurt and heal hooks raise a per-instance flag at HEAD
 * and lower it at RETURN. They do this only when the entity is eternal, so for other entities
 * setHealth passes straight through.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.EternalEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class EternalEntityLifeValueProtectionMixin {

    // 标志位，标识是否在生命值变更处理过程中
    @Unique
    private boolean lwmod$isInHealthChangeProcessing = false;

    // Mod 包名
    @Unique
    private static final String MOD_PACKAGE = "com.norlatix.lwwwwmod";
    @Unique
    private static final String ENTITY_PACKAGE = "com.norlatix.lwwwwmod.entity";
    // 通用方法：判断调用来源是否为本模组，排除本模组的实体包名
    @Unique
    private boolean lwmod$isFromOwnMod() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // 从索引3开始遍历调用栈，以跳过当前方法和相关的调用层级
        for (int i = 3; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();
            // 排除本模组的实体包名
            if (className.startsWith(ENTITY_PACKAGE)) {
                continue;
            }
            if (className.startsWith(MOD_PACKAGE)) {
                return true;
            }
        }
        return false;
    }
    // 注入 hurt 方法的头部，标记处理开始
    @Inject(method = "hurt", at = @At("HEAD"))
    private void onHurtHead(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity && ((EternalEntity) self).lwmod$isEternal()) {
            // The flag is one boolean, not a counter, so any hurt or heal return lowers it
            // regardless of nesting.
            lwmod$isInHealthChangeProcessing = true;
        }
    }

    // 注入 hurt 方法的返回处，标记处理结束
    @Inject(method = "hurt", at = @At("RETURN"))
    private void onHurtReturn(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity && ((EternalEntity) self).lwmod$isEternal()) {
            lwmod$isInHealthChangeProcessing = false;
        }
    }

    // 注入 heal 方法的头部，标记处理开始
    @Inject(method = "heal", at = @At("HEAD"))
    private void onHealHead(float amount, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity && ((EternalEntity) self).lwmod$isEternal()) {
            lwmod$isInHealthChangeProcessing = true;
        }
    }

    // 注入 heal 方法的返回处，标记处理结束
    @Inject(method = "heal", at = @At("RETURN"))
    private void onHealReturn(float amount, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity && ((EternalEntity) self).lwmod$isEternal()) {
            lwmod$isInHealthChangeProcessing = false;
        }
    }

    // 拦截 setHealth 方法，防止血量被外部修改
    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void onSetHealth(float health, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity && ((EternalEntity) self).lwmod$isEternal()) {
            // 如果不是通过 hurt 或 heal 方法调用，并且调用不是来自本模组，取消修改
            if (!lwmod$isInHealthChangeProcessing && !lwmod$isFromOwnMod()) {
                ci.cancel(); // 防止外部修改血量
            }
        }
    }
}
