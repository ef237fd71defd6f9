/*
 * Wearable Curios item that adds a flat 1.0 to the NEON_AFFINITY attribute and can hold a list of
 * potion effects in its stack NBT. Callers check a potion with isEngravablePotion or
 * getEngravableEffects, then hand its effects to engraveEffects, which stores each effect's
 * registry id and amplifier in a list and sets a boolean flag. While the badge is worn, curioTick
 * reads that list back through getStoredEffects every 100 game ticks and reapplies each effect for
 * 1200 ticks to a Player wearer. clearStoredEffect drops the list and resets the flag, which
 * hasStoredEffect and the tooltip both test.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 霓狮的徽章：提供 1 点新霓乱亲和力加成
 * <p>
 * 可将药水效果刻印到徽章上，穿戴后每 100 tick 刷新一次药水效果（持续 1200 tick），
 * 脱下徽章后效果到期自然消失。
 */
public class NeonBadgeItem extends Item implements ICurioItem
{
    /**
     * Flat amount applied with ADDITION, so it sums with any other neon affinity modifiers on the
     * wearer.
     */
    private static final double NEON_AFFINITY_BONUS = 1.0D;

    // NBT 键名
    private static final String TAG_STORED_EFFECTS = "StoredEffects";  // 存储多个药水效果的列表
    private static final String TAG_EFFECT_ID = "EffectId";           // 单个效果的ID
    private static final String TAG_EFFECT_AMPLIFIER = "EffectAmplifier"; // 单个效果的等级
    /**
     * Both readers test this flag before touching the list; storePotionEffects sets it true even
     * when the stored list ends up empty, so an empty engraving still counts as engraved.
     */
    private static final String TAG_HAS_STORED_EFFECT = "HasStoredEffect"; // 是否有已存储的效果

    public NeonBadgeItem()
    {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack)
    {
        // A new map is built on every call, and the modifier id is the uuid argument rather than a
        // fixed constant.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        modifiers.put(NeonAffinityAttribute.NEON_AFFINITY.get(),
                new AttributeModifier(uuid, "NeonBadgeNeonAffinity", NEON_AFFINITY_BONUS, AttributeModifier.Operation.ADDITION));
        return modifiers;
    }

    // ========== 药水刻印相关方法 ==========

    /**
     * 判断物品是否为可刻印药水（药水、喷溅药水或滞留药水）
     */
    public static boolean isEngravablePotion(ItemStack stack)
    {
        // Three checks in order: an empty stack is rejected, then any item outside the three
        // listed types, and last a potion that carries no effects at all.
        if (stack.m_41619_()) return false;
        if (!stack.m_150930_(Items.f_42589_) && !stack.m_150930_(Items.f_42736_) && !stack.m_150930_(Items.f_42739_))
        {
            return false;
        }
        return !PotionUtils.m_43547_(stack).isEmpty();
    }

    /**
     * 获取药水物品包含的药水效果列表
     */
    public static List<MobEffectInstance> getEngravableEffects(ItemStack stack)
    {
        // Anything not engravable gets an immutable empty list, so callers can loop over the
        // result without a null check.
        if (!isEngravablePotion(stack)) return List.of();
        return PotionUtils.m_43547_(stack);
    }

    /**
     * 刻印药水效果到徽章（存储多个效果）
     */
    public void engraveEffects(ItemStack badgeStack, List<MobEffectInstance> effects)
    {
        storePotionEffects(badgeStack, effects);
    }

    /**
     * 存储多个药水效果到徽章NBT中
     */
    private void storePotionEffects(ItemStack badgeStack, List<MobEffectInstance> effects)
    {
        CompoundTag tag = badgeStack.m_41784_();

        // The list is rebuilt from scratch on each call; nothing from an earlier engraving is
        // merged in, so engraving twice keeps only the second set.
        ListTag effectList = new ListTag();
        for (MobEffectInstance effect : effects)
        {
            CompoundTag effectTag = new CompoundTag();
            // Only id and amplifier are kept; the source duration and other flags are dropped.
            // Effects whose id lookup returns null are skipped, so the stored list can be shorter
            // than the input.
            ResourceLocation effectId = BuiltInRegistries.f_256974_.m_7981_(effect.m_19544_());
            if (effectId != null)
            {
                effectTag.m_128359_(TAG_EFFECT_ID, effectId.toString());
                // 存储原始等级（0 = I, 1 = II, 2 = III...）
                effectTag.m_128405_(TAG_EFFECT_AMPLIFIER, effect.m_19564_());
                effectList.add(effectTag);
            }
        }

        tag.m_128365_(TAG_STORED_EFFECTS, effectList);
        // Set after the list is written, even if the input was empty or every effect was skipped.
        tag.m_128379_(TAG_HAS_STORED_EFFECT, true);
    }

    /**
     * 获取徽章中存储的多个药水效果列表
     */
    public List<MobEffectInstance> getStoredEffects(ItemStack badgeStack)
    {
        List<MobEffectInstance> effects = new ArrayList<>();
        CompoundTag tag = badgeStack.m_41783_();

        // No tag or a false flag gives a fresh, mutable, empty list.
        if (tag == null || !tag.m_128471_(TAG_HAS_STORED_EFFECT))
        {
            return effects;
        }

        // 10 is the NBT compound type id, so this read only returns compound entries.
        ListTag effectList = tag.m_128437_(TAG_STORED_EFFECTS, 10);

        for (int i = 0; i < effectList.size(); i++)
        {
            CompoundTag effectTag = effectList.m_128728_(i);
            String effectId = effectTag.m_128461_(TAG_EFFECT_ID);
            int amplifier = effectTag.m_128451_(TAG_EFFECT_AMPLIFIER);

            ResourceLocation location = new ResourceLocation(effectId);
            // An id that no longer resolves yields null and that single entry is skipped instead
            // of failing the whole read.
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(location);
            if (effect != null)
            {
                // 创建无限时长的效果实例
                effects.add(new MobEffectInstance(effect, -1, amplifier, false, true));
            }
        }

        return effects;
    }

    /**
     * 检查徽章是否有已存储的效果
     */
    public boolean hasStoredEffect(ItemStack badgeStack)
    {
        CompoundTag tag = badgeStack.m_41783_();
        return tag != null && tag.m_128471_(TAG_HAS_STORED_EFFECT);
    }

    /**
     * 清除徽章中存储的效果
     */
    public void clearStoredEffect(ItemStack badgeStack)
    {
        // Does nothing when the stack has no tag; otherwise the flag turns false, so
        // hasStoredEffect returns false and the tooltip shows the empty line.
        CompoundTag tag = badgeStack.m_41783_();
        if (tag != null)
        {
            tag.m_128473_(TAG_STORED_EFFECTS);
            tag.m_128379_(TAG_HAS_STORED_EFFECT, false);
        }
    }

    // ========== Curio 相关方法 ==========

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack)
    {
        LivingEntity entity = slotContext.entity();
        if (entity.m_9236_().m_5776_()) return;

        // Only Player wearers receive effects; any other living entity wearing the badge gets
        // nothing.
        if (entity instanceof Player player)
        {
            // 每 100 tick 刷新一次效果，持续 1200 tick（足够覆盖刷新间隔）
            // 脱下后效果最多持续 1200 tick 自然消失
            long gameTime = entity.m_9236_().m_46467_();
            // Example: at gameTime 2400 the remainder is 0 and effects are reapplied; from 2401 to
            // 2499 nothing happens. With 1200-tick durations there are 12 refreshes per duration,
            // so effects never lapse while worn.
            if (gameTime % 100L != 0L) return;

            if (hasStoredEffect(stack))
            {
                applyBadgeEffect(player, stack);
            }
        }
    }

    private void applyBadgeEffect(Player player, ItemStack badgeStack)
    {
        List<MobEffectInstance> effects = getStoredEffects(badgeStack);
        // Covers a set flag whose list is empty, for instance when no stored id resolved.
        if (effects.isEmpty()) return;

        for (MobEffectInstance effect : effects)
        {
            // 刷新效果，duration=1200 tick (1分钟)，脱下后最多持续这么久
            MobEffectInstance infiniteEffect = new MobEffectInstance(
                    effect.m_19544_(),
                    1200,
                    effect.m_19564_(),
                    effect.m_19571_(),
                    effect.m_19572_(),
                    effect.m_19575_()
            );
            player.m_7292_(infiniteEffect);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        super.m_7373_(stack, level, tooltip, flag);

        if (hasStoredEffect(stack))
        {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_badge.engraved"));

            List<MobEffectInstance> effects = getStoredEffects(stack);
            for (MobEffectInstance effect : effects)
            {
                String effectName = effect.m_19544_().m_19482_().getString();
                // The amplifier is zero-based: stored 0 shows as I, 3 as IV, and 4 or more falls
                // through to plain digits, so amplifier 4 shows as 5.
                int amp = effect.m_19564_() + 1; // 转换为显示用的等级（1-based）
                String potency = "";
                if (amp == 1) {
                    potency = "I";
                } else if (amp == 2) {
                    potency = "II";
                } else if (amp == 3) {
                    potency = "III";
                } else if (amp == 4) {
                    potency = "IV";
                } else {
                    potency = String.valueOf(amp);
                }
                // 使用效果对应的颜色
                int color = effect.m_19544_().m_19484_();
                // The colour comes from the effect via m_19484_ and is applied to the style of the
                // whole line.
                Component effectText = Component.m_237113_("  ✦ " + effectName + " " + potency)
                        .m_130938_(style -> style.m_178520_(color));
                tooltip.add(effectText);
            }
        }
        else
        {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_badge.empty"));
        }

        // Always added after the engraved or empty section, just before SecretCache.appendTooltip
        // runs.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_badge.base_info"));
        SecretCache.appendTooltip(tooltip);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack)
    {
        // Equip permission is left entirely to SecretCache.canEquip, while canUnequip below allows
        // removal unconditionally.
        return SecretCache.canEquip(slotContext, stack);
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack)
    {
        return true;
    }
}
