/*
 * A beneficial mob effect that strips effects from the entity by namespace and category on each
 * tick while another effect is also present; it never removes itself. Matching effects are first
 * gathered into a 16-slot array and removed after the scan. At most 16 go per tick, and the rest
 * wait for a later tick.
 */
package com.norlatix.lwwwwmod.effect;

import java.util.Iterator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 虹彩肃清效果：
 * 1. 当生物拥有除自身以外的其它效果时生效
 * 2. 生效期间: 清除所有有害效果, 以及不属于 minecraft 或 lwwwwmod(neon_ 前缀) 的效果
 * 3. 自身为正面效果
 */
public class NeonCleanseEffect extends MobEffect {

    private static final ResourceLocation NEON_CLEANSE_ID = new ResourceLocation("lwwwwmod", "neon_cleanse");
    private static final String MINECRAFT_NAMESPACE = "minecraft";
    private static final String LWWWWMOD_NAMESPACE = "lwwwwmod";
    private static final String NEON_PREFIX = "neon_";
    
    private static final int MAX_EFFECTS_TO_REMOVE = 16;

    public NeonCleanseEffect() {
    // Category: BENEFICIAL, Color: 65535 (0x00FFFF 青色)
    super(MobEffectCategory.BENEFICIAL, 65535);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) { // applyEffectTick
        super.m_6742_(entity, amplifier);
        // 若存在其它效果，就尝试清除应被肃清的效果
        if (hasOtherEffects(entity)) {
            removeNonNeonEffects(entity);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // 每 tick 都执行效果
        return true;
    }

    private boolean hasOtherEffects(LivingEntity entity) {
        // 只有一个效果时，检查它是否就是自身；否则判断已有效果数量 > 1
        int activeEffectCount = entity.m_21221_().size();
        if (activeEffectCount == 1) {
            Iterator<MobEffectInstance> iterator = entity.m_21220_().iterator();
            if (iterator.hasNext()) {
                MobEffectInstance effect = iterator.next();
                ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
                return effectId == null || !effectId.equals(NEON_CLEANSE_ID);
            }
        }
        return activeEffectCount > 1;
    }

    private void removeNonNeonEffects(LivingEntity entity) {
        // 一次性遍历，先缓存再移除
        // 限制每个 tick 最多移除一定数量
        MobEffect[] effectsToRemove = new MobEffect[MAX_EFFECTS_TO_REMOVE];
        int removeCount = 0;

        for (MobEffectInstance effectInstance : entity.m_21220_()) {
            MobEffect effect = effectInstance.m_19544_();
            ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(effect);
            if (effectId != null && effectId.equals(NEON_CLEANSE_ID)) {
                continue; // 跳过自身
            }
            if (shouldRemoveEffect(effect, effectId)) {
                // For example, with 20 removable effects, 16 go this tick, the scan stops at the
                // 17th, and the other 4 go on a later tick.
                if (removeCount < MAX_EFFECTS_TO_REMOVE) {
                    effectsToRemove[removeCount++] = effect;
                } else {
                    // 本 tick 达到上限，其余留到下次检测
                    break;
                }
            }
        }
        // 批量移除先缓存的效果
        for (int i = 0; i < removeCount; i++) {
            entity.m_21195_(effectsToRemove[i]);
        }
    }

    private boolean shouldRemoveEffect(MobEffect effect, ResourceLocation effectId) {
        // An effect without a registry key is kept.
        if (effectId == null) return false;

        String namespace = effectId.m_135827_();
        String path = effectId.m_135815_();

        // 任何坏效果（剧毒/凋零）都清除
        if (effect.m_19483_() == MobEffectCategory.HARMFUL) {
            return true;
        }
        // 原版：保留
        if (namespace.equals(MINECRAFT_NAMESPACE)) return false;

        // lwwwwmod：仅 neon_ 前缀保留，其余清除
        if (namespace.equals(LWWWWMOD_NAMESPACE)) {
            // For example, lwwwwmod:neon_chain is kept, while a non-harmful lwwwwmod effect whose
            // path lacks the neon_ prefix is removed.
            return !path.startsWith(NEON_PREFIX);
        }
        // 其它模组：清除
        return true;
    }
}
