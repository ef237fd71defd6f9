/*
 * On a LivingEntity that implements EternalEntity and reports lwmod$isEternal, four effect queries
 * are answered at HEAD with empty or absent results: getActiveEffects, getActiveEffectsMap,
 * hasEffect and getEffect. The substitute is returned only when a stack scan finds a MobEffect or
 * MobEffectInstance frame and a second scan finds no mod-package caller. Otherwise the vanilla
 * method runs unchanged. Both scans stop at the first frame from the mod's entity package and then
 * report false, so queries routed through that package are always left alone.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.EternalEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 永恒实体无敌状态药水效果保护 Mixin
 * 当永恒实体处于无敌状态时，保护其免受药水效果影响
 * 通过检查调用堆栈来源，允许本模组的调用正常工作，阻止来自药水效果类的查询
 *
 */
@Mixin(LivingEntity.class)
public abstract class EternalEntityPotionEffectProtectionMixin {

    @Unique
    private static final String MOD_PACKAGE = "com.norlatix.lwwwwmod";

    @Unique
    private static final String ENTITY_PACKAGE = "com.norlatix.lwwwwmod.entity";

    @Shadow
    public abstract java.util.Collection<MobEffectInstance> m_21220_();

    @Shadow
    public abstract java.util.Map<MobEffect, MobEffectInstance> m_21221_();

    @Shadow
    public abstract boolean m_21023_(MobEffect effect);

    @Shadow
    public abstract MobEffectInstance m_21124_(MobEffect effect);

    /**
     * 检查当前调用是否来自本模组（实体包以外）的代码
     * 如果先遇到实体包中的调用，则返回 false
     *
     * @return true 如果来自本模组实体包以外的代码
     */
    @Unique
    private boolean lwmod$isFromOwnMod() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 3 skips Thread.getStackTrace, this helper and the injected handler. Scanning
        // starts near the queried method's caller.
        for (int i = 3; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();
            
            // This is checked before MOD_PACKAGE because ENTITY_PACKAGE is a prefix of it. The
            // nearest frame matching either prefix decides the result.
            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }

            if (className.startsWith(MOD_PACKAGE)) {
                return true;
            }
        }
        // A stack with no frame from either package counts as not from the mod.
        return false;
    }

    /**
     * 检查当前调用是否来自药水效果相关的类
     *
     * @return true 如果调用来自药水效果类，false 否则
     */
    @Unique
    private boolean lwmod$isFromEffectClass() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        
        for (int i = 3; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();
            if (className.startsWith(ENTITY_PACKAGE)) {
                return false;
            }
            // This matches the two effect classes and their nested or anonymous classes (names
            // containing $), but not subclasses declared elsewhere.
            if (className.equals("net.minecraft.world.effect.MobEffect") ||
                    className.equals("net.minecraft.world.effect.MobEffectInstance") ||
                    className.startsWith("net.minecraft.world.effect.MobEffect$") ||
                    className.startsWith("net.minecraft.world.effect.MobEffectInstance$")) {
                return true;
            }
        }
        return false;
    }

    @Inject(method = "getActiveEffects", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectActiveEffects(CallbackInfoReturnable<java.util.Collection<MobEffectInstance>> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            // Both scans must agree. For example, a stack with a MobEffectInstance frame and no
            // mod frame gives true and !false, so the substitute is returned. If a
            // com.norlatix.lwwwwmod frame outside the entity package sits above the effect frame,
            // the own-mod check turns true and the real effects come back.
            if (lwmod$isFromEffectClass() && !lwmod$isFromOwnMod()) {
                // Setting a return value at HEAD cancels the original method. Callers then get an
                // immutable empty list instead of the entity's live collection.
                cir.setReturnValue(Collections.emptyList());
            }
        }
    }

    @Inject(method = "getActiveEffectsMap", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectActiveEffectsMap(CallbackInfoReturnable<java.util.Map<MobEffect, MobEffectInstance>> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            if (lwmod$isFromEffectClass() && !lwmod$isFromOwnMod()) {
                cir.setReturnValue(Collections.emptyMap());
            }
        }
    }

    @Inject(method = "hasEffect", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectHasEffect(MobEffect effect, CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            if (lwmod$isFromEffectClass() && !lwmod$isFromOwnMod()) {
                // False and null match what these methods give when the effect is absent, so
                // callers treat the entity as unaffected.
                cir.setReturnValue(false);
            }
        }
    }

    @Inject(method = "getEffect", at = @At("HEAD"), cancellable = true)
    private void lwmod$protectGetEffect(MobEffect effect, CallbackInfoReturnable<MobEffectInstance> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof EternalEntity eternal && eternal.lwmod$isEternal()) {
            if (lwmod$isFromEffectClass() && !lwmod$isFromOwnMod()) {
                cir.setReturnValue(null);
            }
        }
    }
}
