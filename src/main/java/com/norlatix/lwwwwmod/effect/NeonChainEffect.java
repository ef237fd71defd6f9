/*
 * A mob effect that, while active, adds a fixed +1.0 ADDITION modifier to the entity's neon
 * affinity attribute under one constant UUID, and removes it in m_6386_.
 * withTemporaryUpdateSuppression sets two thread-local flags together. While a given action runs
 * on the same thread, those flags turn both the adding and the removing into no-ops.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class NeonChainEffect extends MobEffect {
    
    // 固定的UUID用于属性修饰符，确保每次都使用相同的UUID
    private static final UUID NEON_AFFINITY_MODIFIER_UUID = 
        UUID.nameUUIDFromBytes("neon_chain_affinity_bonus".getBytes());
    
    // 静态变量用于防止递归调用
    private static final ThreadLocal<Boolean> IS_UPDATING_BY_HANDLER = ThreadLocal.withInitial(() -> false);
    
    // 静态变量用于临时抑制removeAttributeModifiers
    private static final ThreadLocal<Boolean> SUPPRESS_REMOVE_MODIFIER = ThreadLocal.withInitial(() -> false);
    
    public NeonChainEffect() {
        super(MobEffectCategory.NEUTRAL, 0xD8B3EF);
    }

    /**
     * Returns true for every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public String m_19481_() {
        return "effect.lwwwwmod.neon_chain";
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // 检查是否正在被处理器更新
        if (IS_UPDATING_BY_HANDLER.get()) {
            // 如果正在被handler更新，不执行任何属性修改操作
            return;
        }
        
        // 为星痕链状态增加虹彩·临的属性值
        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            // 先检查是否已经有这个修饰符，避免重复应用
            AttributeModifier existingModifier = neonAffinity.m_22111_(NEON_AFFINITY_MODIFIER_UUID);
            if (existingModifier == null) {
                // The amplifier is not used, so every level gives the same 1.0 bonus.
                AttributeModifier modifier = new AttributeModifier(
                    NEON_AFFINITY_MODIFIER_UUID, // 使用固定的UUID
                    "Neon Chain Affinity Bonus", 
                    1.0, 
                    AttributeModifier.Operation.ADDITION
                );
                neonAffinity.m_22118_(modifier);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // 检查是否需要抑制移除属性修饰符的操作
        if (SUPPRESS_REMOVE_MODIFIER.get()) {
            return;
        }
        
        // Super runs before the UUID removal, and the removal then drops the bonus added in
        // m_6742_ if it is still present.
        super.m_6386_(entity, attributeMap, amplifier);
        
        // 移除星痕链状态的属性值加成
        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            neonAffinity.m_22120_(NEON_AFFINITY_MODIFIER_UUID); // 使用固定的UUID移除修饰符
        }
    }
    
    /**
     * 临时抑制移除属性修饰符的静态方法
     * @param action 在临时状态下执行的操作
     */
    public static void withTemporaryUpdateSuppression(Runnable action) {
        // Saving and restoring the previous values lets calls nest: an inner call restores true,
        // and only the outermost call puts the flags back to false. The finally block restores
        // them even if the action throws.
        boolean previousUpdateFlag = IS_UPDATING_BY_HANDLER.get();
        boolean previousSuppressFlag = SUPPRESS_REMOVE_MODIFIER.get();
        
        IS_UPDATING_BY_HANDLER.set(true);
        SUPPRESS_REMOVE_MODIFIER.set(true);
        try {
            action.run();
        } finally {
            IS_UPDATING_BY_HANDLER.set(previousUpdateFlag);
            SUPPRESS_REMOVE_MODIFIER.set(previousSuppressFlag);
        }
    }
}
