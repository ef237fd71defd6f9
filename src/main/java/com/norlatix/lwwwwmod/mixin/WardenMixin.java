/*
 * Changes a warden's behaviour when its own NEON_AFFINITY attribute is present and at least 1.0.
 * In that state its targeting, anger, push, damage response and roar hooks refuse entities that
 * also have the attribute at 1.0 or more, and some refusals widen to callers found by scanning the
 * stack. Synced-data updates are cut down to the f_19806_ key. Each server AI step refreshes
 * memory f_217770_ and clears affinity targets from f_217782_. Darkness from such a warden reaches
 * only players without the attribute.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Extending LivingEntity lets the hooks call inherited members such as m_21204_ and m_21133_ on
 * this; the constructor only satisfies that superclass.
 */
@Mixin(Warden.class)
public abstract class WardenMixin extends LivingEntity {

    protected WardenMixin(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Shadowed so the hooks can reach the warden's Brain<Warden> through m_6274_.
     */
    @Shadow
    public abstract @NotNull Brain<Warden> m_6274_();


    // 霓虹亲和时只处理姿态的同步数据更新
    @Inject(method = "onSyncedDataUpdated", at = @At("HEAD"), cancellable = true)
    private void onSyncedDataUpdated(EntityDataAccessor<?> pKey, CallbackInfo ci) {
        // A warden without affinity keeps the original handling for every key.
        if (!this.lwmod$hasNeonAffinity()) {
            return;
        }
        // With affinity, every key other than f_19806_ is dropped; for f_19806_ the original runs
        // and onPoseUpdateToRoaring gets its chance inside it.
        if (!f_19806_.equals(pKey)) {
            ci.cancel();
        }
    }

    // 过滤攻击目标
    @Inject(method = "setAttackTarget", at = @At("HEAD"), cancellable = true)
    private void onSetAttackTarget(@Nullable LivingEntity pAttackTarget, CallbackInfo ci) {
        // A null target passes through, so clearing the target still works.
        if (!this.lwmod$hasNeonAffinity() || pAttackTarget == null) {
            return;
        }
        // Targets that have affinity themselves are refused whatever the caller.
        if (lwmod$entityHasNeonAffinity(pAttackTarget)) {
            ci.cancel();
        } else {
            // Other targets are refused only when a class name on the current stack contains
            // WardenAi, or contains warden together with Ai or Brain; matching is by substring, so
            // a package named warden counts. A caller class matching none of these sets the target
            // normally. The stack is captured on every such call.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            boolean isFromWardenAi = Arrays.stream(stackTrace)
                    .map(StackTraceElement::getClassName)
                    .anyMatch(name -> name.contains("WardenAi") ||
                            (name.contains("warden") && (name.contains("Ai") || name.contains("Brain"))));
            if (isFromWardenAi) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "increaseAngerAt*", at = @At("HEAD"), cancellable = true)
    private void onIncreaseAngerAt(Entity pTarget, CallbackInfo ci) {
        // A warden aimed at itself passes through unchanged.
        if (!this.lwmod$hasNeonAffinity() || pTarget == this) {
            return;
        }
        // A non-living target can't carry the attribute and falls to the stack test.
        if (pTarget instanceof LivingEntity livingTarget && lwmod$entityHasNeonAffinity(livingTarget)) {
            ci.cancel();
        } else {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Here method names, not class names, are searched, and only the substrings vibration
            // or Vibration count; anger from any other path still applies.
            boolean isFromVibration = Arrays.stream(stackTrace)
                    .map(StackTraceElement::getMethodName)
                    .anyMatch(method -> method.contains("vibration") || method.contains("Vibration"));
            if (isFromVibration) {
                ci.cancel();
            }
        }
    }

    // 防止挤退
    @Inject(method = "doPush", at = @At("HEAD"), cancellable = true)
    private void onDoPush(Entity entity, CallbackInfo ci) {
        if (!this.lwmod$hasNeonAffinity()) {
            return;
        }
        // Any affinity warden skips doPush entirely, whatever entity it is called with.
        ci.cancel();
    }

    // 玩家不在愤怒列表
    @Inject(method = "canTargetEntity", at = @At("HEAD"), cancellable = true)
    private void onCanTargetEntity(@Nullable Entity pEntity, CallbackInfoReturnable<Boolean> cir) {
        // Only players are refused here; a non-player with affinity, or a null entity, goes
        // through the original check.
        if (this.lwmod$hasNeonAffinity() && pEntity instanceof LivingEntity livingEntity) {
            if (livingEntity instanceof Player && lwmod$entityHasNeonAffinity(livingEntity)) {
                cir.setReturnValue(false);
            }
        }
    }

    // 只对无霓虹亲和的玩家给予黑暗效果
    @Inject(method = "applyDarknessAround", at = @At("HEAD"), cancellable = true)
    private static void onApplyDarknessAround(ServerLevel pLevel, Vec3 pPos, @Nullable Entity pSourceEntity, int pRange, CallbackInfo ci) {
        // Being static, this hook uses lwmod$wardenHasNeonAffinity on the source; any source that
        // is not such a warden keeps the original behaviour.
        if (!(pSourceEntity instanceof Warden warden) || !lwmod$wardenHasNeonAffinity(warden)) {
            return;
        }
        ci.cancel();

        // One template with duration 260 and amplifier 0 is copied per player, so each receives
        // its own MobEffectInstance.
        MobEffectInstance darknessEffect = new MobEffectInstance(MobEffects.f_216964_, 260, 0, false, false);
        pLevel.m_6907_().forEach(player -> {
            // Distance is compared in squared form; e.g. pRange 20 gives 400, so a player whose
            // m_20238_ value is 401 is skipped, as is any player with affinity.
            if (player.m_20238_(pPos) <= (double) (pRange * pRange) && !lwmod$playerHasNeonAffinity(player)) {
                player.m_7292_(new MobEffectInstance(darknessEffect));
            }
        });
    }


    // 被霓虹亲和者伤害时不设置攻击目标
    @Inject(method = "hurt",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/monster/warden/Warden;setAttackTarget(Lnet/minecraft/world/entity/LivingEntity;)V",
                    shift = At.Shift.BEFORE
            ),
            cancellable = true,
            locals = LocalCapture.CAPTURE_FAILHARD)
    private void onHurtSetAttackTarget(DamageSource pSource, float pAmount, CallbackInfoReturnable<Boolean> cir, boolean flag) {
        // Fires just before the original hurt calls setAttackTarget; flag is a captured local, and
        // CAPTURE_FAILHARD makes loading fail if the method's locals no longer match this
        // signature.
        if (!this.lwmod$hasNeonAffinity()) {
            return;
        }
        // A missing or non-living attacker from m_7639_ lets the original reach setAttackTarget,
        // where onSetAttackTarget still filters it.
        Entity source = pSource.m_7639_();
        if (source instanceof LivingEntity livingEntity && lwmod$entityHasNeonAffinity(livingEntity)) {
            // Returning the result of the damage already dealt skips the attack target.
            cir.setReturnValue(flag);
        }
    }

    @Inject(method = "customServerAiStep", at = @At("HEAD"))
    private void lwmod$refreshNeonWardenDigCooldown(CallbackInfo ci) {
        if (!this.lwmod$hasNeonAffinity()) {
            return;
        }

        // Each AI step of an affinity warden calls m_21882_ for memory f_217770_ with
        // Unit.INSTANCE and 1200, before the rest of the step runs.
        this.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 1200L);
    }

    // 清除咆哮目标中的霓虹目标
    @Inject(method = "customServerAiStep", at = @At("HEAD"))
    private void onCustomServerAiStep(CallbackInfo ci) {
        if (!this.lwmod$hasNeonAffinity()) {
            return;
        }

        Brain<Warden> brain = this.m_6274_();
        // If f_217782_ holds an affinity target, m_21936_ is called on that memory so the rest of
        // the step no longer sees it.
        brain.m_21952_(MemoryModuleType.f_217782_).ifPresent(target -> {
            if (lwmod$entityHasNeonAffinity(target)) {
                brain.m_21936_(MemoryModuleType.f_217782_);
            }
        });


        brain.m_21952_(MemoryModuleType.f_26372_).ifPresent(target -> {
            if (lwmod$entityHasNeonAffinity(target)) {

            }
        });
    }

    @Inject(method = "onSyncedDataUpdated",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/monster/warden/Warden;getPose()Lnet/minecraft/world/entity/Pose;",
                    ordinal = 0),
            cancellable = true)
    private void onPoseUpdateToRoaring(EntityDataAccessor<?> pKey, CallbackInfo ci) {
        // ordinal 0 places this at the first m_20089_ call inside onSyncedDataUpdated; it acts
        // only for key f_19806_ on an affinity warden.
        if (!f_19806_.equals(pKey) || !this.lwmod$hasNeonAffinity()) {
            return;
        }
        // While ROARING, an affinity entity in f_217782_ cancels the rest and clears that memory;
        // with f_217782_ empty, an affinity entity in f_26372_ cancels without clearing. E.g.
        // empty f_217782_ and a non-affinity f_26372_ lets the original run.
        if (this.m_20089_() == Pose.ROARING) {
            Brain<Warden> brain = this.m_6274_();
            Optional<LivingEntity> roarTarget = brain.m_21952_(MemoryModuleType.f_217782_);
            if (roarTarget.isPresent() && lwmod$entityHasNeonAffinity(roarTarget.get())) {
                ci.cancel();
                brain.m_21936_(MemoryModuleType.f_217782_); // 清除目标
            } else {
                Optional<LivingEntity> attackTarget = brain.m_21952_(MemoryModuleType.f_26372_);
                if (roarTarget.isEmpty() && attackTarget.isPresent() && lwmod$entityHasNeonAffinity(attackTarget.get())) {
                    ci.cancel();
                }
            }
        }
    }



    // === 辅助方法 ===
    @Unique
    private static boolean lwmod$wardenHasNeonAffinity(Warden warden) {
        // The presence check comes first, so the value is read only when the attribute is on the
        // map.
        if (!warden.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            return false;
        }
        double value = warden.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Threshold shared by all four helpers: 0.99 fails, 1.0 passes.
        return value >= 1.0;
    }

    /**
     * Takes any LivingEntity, so the hooks use it for targets, attackers and brain memories.
     */
    @Unique
    private boolean lwmod$entityHasNeonAffinity(LivingEntity entity) {
        if (!entity.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            return false;
        }
        double value = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return value >= 1.0;
    }

    /**
     * Static so the static darkness hook can test each player.
     */
    @Unique
    private static boolean lwmod$playerHasNeonAffinity(Player player) {
        if (!player.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            return false;
        }
        double value = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return value >= 1.0;
    }


    /**
     * Every instance hook gates on this warden's own affinity.
     */
    @Unique
    private boolean lwmod$hasNeonAffinity() {
        if (!this.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            return false;
        }
        double value = this.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return value >= 1.0;
    }

}
