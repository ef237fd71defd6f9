/*
 * Defines a harmful effect that makes its bearer take more damage and get hit again sooner. The
 * static onLivingHurt listener multiplies incoming damage by getDamageMultiplier and lowers the
 * bearer's invulnerability timer to at most 3 ticks. amplifyDamage applies the same multiplier for
 * callers working outside that event. Because m_6584_ always returns true, m_6742_ runs every tick
 * and strips the effect from any entity whose NEON_AFFINITY value is at least 1.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CelebrateJoyouslyEffect extends MobEffect {
    private static final float BASE_DAMAGE_BONUS = 0.3F;

    private static final float DAMAGE_INCREMENT_PER_LEVEL = 0.1F;

    /**
     * Upper bound for the bearer's invulnerability timer after each hurt event.
     */
    private static final int INVULNERABLE_TIME_THRESHOLD = 3;

    public CelebrateJoyouslyEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFD700);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().m_5776_())
            return;

        AttributeInstance affinity = entity.m_21051_(
                NeonAffinityAttribute.NEON_AFFINITY.get()
        );
        // An affinity of exactly 1.0 already clears the effect, while entities without the
        // attribute keep it.
        if (affinity != null && affinity.m_22135_() >= 1.0) {
            entity.m_21195_(EffectInit.CELEBRATE_JOYOUSLY.get());
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * 获取伤害加成倍率
     * <p>
     * 基础 130%，每级效果增加 10%。
     * 计算公式：1.3 + 0.1 * amplifier
     *
     * @param amplifier 效果等级（0 为 I 级，1 为 II 级，以此类推）
     * @return 伤害加成倍率（例如 1.3 表示 +30% 伤害）
     */
    public static float getDamageMultiplier(int amplifier) {
        // Examples: amplifier 0 gives 1.3, and amplifier 2 gives 1.0 + 0.3 + 0.2 = 1.5.
        return (1.0F + BASE_DAMAGE_BONUS) + DAMAGE_INCREMENT_PER_LEVEL * amplifier;
    }

    /**
     * 应用伤害加成到指定实体（如需主动调用）
     * <p>
     * 此方法通常不需要手动调用，因为 {@link #onLivingHurt(LivingHurtEvent)} 已处理。
     * 但提供此方法以备特殊场景使用。
     *
     * @param entity 拥有欢天喜地效果的实体
     * @param damage 原始伤害值
     * @return 应用加成后的伤害值
     */
    public static float amplifyDamage(LivingEntity entity, float damage) {
        MobEffectInstance effect = entity.m_21124_(
                EffectInit.CELEBRATE_JOYOUSLY.get()
        );
        // Without the effect the damage passes through unchanged; calling this on an amount the
        // listener has already scaled would multiply it twice.
        if (effect != null) {
            int amplifier = effect.m_19564_();
            float multiplier = getDamageMultiplier(amplifier);
            return damage * multiplier;
        }
        return damage;
    }

    /**
     * 实体受伤事件监听器
     * <p>
     * 当实体受伤时，如果该实体拥有欢天喜地效果，则：
     * <ul>
     *   <li>按效果等级放大该实体受到的伤害。</li>
     *   <li>把该实体的无敌时间压到不超过 3 tick。</li>
     * </ul>
     * <p>
     * <p><b>注意：</b>此监听器处理的是<strong>实体受到的伤害</strong>，而非该实体造成的伤害。
     * 这意味着不会影响该实体对其他目标造成的输出伤害</p>
     *
     * @param event 实体受伤事件
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();

        MobEffectInstance effect = entity.m_21124_(
                EffectInit.CELEBRATE_JOYOUSLY.get()
        );
        if (effect != null) {
            int amplifier = effect.m_19564_();

            float originalDamage = event.getAmount();
            float multiplier = getDamageMultiplier(amplifier);
            // Example: 10 damage at amplifier 1 becomes 10 * 1.4 = 14.
            event.setAmount(originalDamage * multiplier);

            int currentInvulnerableTime = entity.f_19802_;
            // Only ever lowers the timer: 10 becomes 3, while 2 stays 2.
            if (currentInvulnerableTime > INVULNERABLE_TIME_THRESHOLD) {
                entity.f_19802_ = INVULNERABLE_TIME_THRESHOLD;
            }
        }
    }
}
