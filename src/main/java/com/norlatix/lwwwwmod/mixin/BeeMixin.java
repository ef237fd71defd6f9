/*
 * Changes the sting of bees whose NEON_AFFINITY attribute is 1.0 or more; other bees, including
 * those without the attribute, use the original doHurtTarget. For those bees the sting is redone
 * here: it deals attack damage, applies m_19970_, raises the target's m_21235_ count, adds effect
 * f_19614_ by difficulty and plays a sound, all without running the original method. A successful
 * sting also starts a 500-tick timer that tick advances; when it expires, tick calls
 * m_27925_(true) and zeroes f_27709_. hurt stops the timer when incoming damage is at least
 * m_21223_().
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Bee.class)
public abstract class BeeMixin {

    @Shadow
    private int f_27709_;

    @Shadow
    private void m_27925_(boolean hasStung) {}

    @Shadow
    private boolean m_27857_() { return false; }

    /**
     * Counts ticks since the timer started; it only advances while lwwwwmod$isTimerRunning is
     * true.
     */
    @Unique
    private int lwwwwmod$stingDelayTicks = 0; // 当前运行刻

    /**
     * Guards the timer so later stings while it runs do not restart the count.
     */
    @Unique
    private boolean lwwwwmod$isTimerRunning = false;  

    @Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true)
    private void onDoHurtTarget(Entity target, CallbackInfoReturnable<Boolean> cir) {
        Bee bee = (Bee) (Object) this;
        
        // 检查蜜蜂是否有虹毒亲和度属性
        if (!bee.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            // Checking m_22171_ first means bees whose attribute map lacks NEON_AFFINITY never
            // reach m_21133_ for it.
            return; // 没有虹毒亲和度属性，使用原版行为
        }
        
        // 获取虹毒亲和度值
        double neonAffinity = bee.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        
        // 检查是否达到最大等级（1.0为满级）
        if (neonAffinity >= 1.0) {
            // 满级虹毒亲和度：攻击后不立即死亡，延迟退场
            boolean flag = target.m_6469_(bee.m_269291_().m_269396_(bee), (int)bee.m_21133_(Attributes.f_22281_));
            
            if (flag) {
                // 继承原版效果
                bee.m_19970_(bee, target);
                if (target instanceof LivingEntity livingTarget) {
                    livingTarget.m_21321_(livingTarget.m_21235_() + 1);
                    // i is a duration in seconds: 0 on other difficulties, 10 on NORMAL and 18 on
                    // HARD. Times 20 this gives 200 or 360 ticks, and no effect is added when i is
                    // 0.
                    int i = 0;
                    if (bee.m_9236_().m_46791_() == Difficulty.NORMAL) {
                        i = 10;
                    } else if (bee.m_9236_().m_46791_() == Difficulty.HARD) {
                        i = 18;
                    }
                    
                    if (i > 0) {
                        livingTarget.m_147207_(new MobEffectInstance(MobEffects.f_19614_, i * 20, 0), bee);
                    }
                }

                // A second sting at, say, tick 300 leaves the count untouched, so the 500-tick
                // limit runs from the first successful sting.
                if (!lwwwwmod$isTimerRunning) {
                    lwwwwmod$stingDelayTicks  =0;  
                    lwwwwmod$isTimerRunning = true;
                }
                
                bee.m_5496_(SoundEvents.f_11692_, 1.0F, 1.0F);
            }
            
            // Returning the hit result and cancelling replaces the original doHurtTarget entirely;
            // a failed hit returns false and starts no timer.
            cir.setReturnValue(flag);
            cir.cancel();
            return; // 处理完满级虹毒亲和度后直接返回
        }
    
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        Bee bee = (Bee) (Object) this;
        
        // 只有当定时器运行时才处理
        if (lwwwwmod$isTimerRunning) {
            lwwwwmod$stingDelayTicks++; // 每刻加1
            
            // 500 ticks is 25 seconds at 20 ticks per second.
            if (lwwwwmod$stingDelayTicks >= 500) {
                // 触发蜜蜂退场逻辑
                m_27925_(true);
                f_27709_ = 0;
                
                // Clearing both fields lets a later sting start a fresh timer.
                lwwwwmod$stingDelayTicks = 0;
                lwwwwmod$isTimerRunning = false;
            }
            
        }
    }

    @Inject(method = "hurt", at = @At("HEAD"))
    private void onHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        Bee bee = (Bee) (Object) this;
        
        // Runs at the head of hurt, so it compares the raw amount with m_21223_(). For example, 10
        // against 8 stops the timer.
        if (amount >= bee.m_21223_()) {
            lwwwwmod$stingDelayTicks  = 0;  
            lwwwwmod$isTimerRunning = false;  
        }
    }
}
