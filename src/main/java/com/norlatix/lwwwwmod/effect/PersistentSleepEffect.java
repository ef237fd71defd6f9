/*
 * Player-only effect with two ways to end. Once m_5803_ is true, the effect removes itself and
 * gives a 50% chance of SLEEPY for 600 ticks. Otherwise the same 50% roll happens when 1 or fewer
 * ticks remain. Non-players only reach the superclass tick.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.Random;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;

public class PersistentSleepEffect extends MobEffect {

    /**
     * Per-instance generator used for both 50% rolls.
     */
    private final Random random = new Random();

    public PersistentSleepEffect() {
        super(MobEffectCategory.NEUTRAL, 0x4B0082); // 使用深紫色
    }

    @Override
    public void m_6742_(@NotNull LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            // 玩家已入睡时结束该效果
            if (player.m_5803_()) {
                // 立即移除效果
                player.m_21195_(this);
                
                // 有50%概率获得"困倦"效果
                if (random.nextFloat() < 0.5f) {
                    player.m_7292_(new MobEffectInstance(EffectInit.SLEEPY.get(), 600, 0, false, true, true));
                }
                // The return skips the superclass tick after the effect has already been removed.
                return; // 直接返回，避免执行super.applyEffectTick
            } else {
                // 检查效果是否即将结束
                MobEffectInstance effectInstance = player.m_21124_(this);
                // Requires m_6584_ to return true so that this check runs on every tick, including
                // the last one.
                if (effectInstance != null && effectInstance.m_19557_() <= 1) {
                    // 有50%概率获得"困倦"效果
                    if (random.nextFloat() < 0.5f) {
                        player.m_7292_(new MobEffectInstance(EffectInit.SLEEPY.get(), 600, 0, false, true, true));
                    }
                }
            }
        }
        super.m_6742_(entity, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean m_19486_() {
        // 不视为有益效果
        return false;
    }

    public boolean m_8093_() {
        return false;
    }
}
