/*
 * Curio that, while worn, opens one extra slot in each of eight Curios slot types by returning
 * slot modifiers instead of ordinary attribute modifiers. Like the other neon tokens, it can be
 * equipped straight from use and leaves equip permission to SecretCache. Its tooltip is built as
 * description, then base lines, then SecretCache lines.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 荧光的执念
 *
 * 核心效果：
 * 1. 为下列饰品栏各增加1个可用栏位
 */
public class NeonTokenObsessionItem extends Item implements ICurioItem {

    // 需要增加栏位的饰品栏列表
    private static final String[] SLOTS = {"back", "belt", "hands", "body", "head", "bracelet", "necklace", "ring"};

    public NeonTokenObsessionItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
        // 注册事件监听
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // CuriosApi.addSlotModifier adds one modifier per slot id, all under the caller's uuid.
        // The returned map therefore holds eight entries, each adding 1 to the count of its own
        // slot type.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        // 为每个饰品栏位增加+1栏位数量
        for (String slot : SLOTS) {
            // Each modifier uses ADDITION with an amount of 1, so a slot type with 1 slot shows 2
            // while this item is worn.
            CuriosApi.addSlotModifier(modifiers, slot, uuid, 1, AttributeModifier.Operation.ADDITION);
        }

        return modifiers;
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(top.theillusivec4.curios.api.SlotContext slotContext, ItemStack stack) {
        // There is no uniqueness check here; whether it can go in a slot is up to SecretCache
        // alone.
        return com.norlatix.lwwwwmod.util.SecretCache.canEquip(slotContext, stack);
	}

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The description key goes in before the base tooltip lines and before SecretCache's
        // lines.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_token_obsession.desc"));
        super.m_7373_(stack, level, tooltip, flag);
        // 追加秘境匹配显示
        com.norlatix.lwwwwmod.util.SecretCache.appendTooltip(tooltip);
    }
}
