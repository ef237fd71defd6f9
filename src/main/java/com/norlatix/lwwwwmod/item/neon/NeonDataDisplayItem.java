/*
 * Curios item that, while worn, adds 1.0 to Forge's entity reach and block reach attributes and
 * one extra "head" Curios slot, each under a fixed UUID. An "Upgraded" boolean in stack NBT,
 * written by createUpgraded, changes the display name, forces m_5812_ to true and adds a tooltip
 * line. isEquipped and isUpgradedEquipped let other code search any living entity's Curios
 * inventory for a worn copy. Equipping is refused when CurioEquipRules reports the same curio
 * already worn.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.client.NeonDataDisplayToggle;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.util.CurioEquipRules;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 霓狮数据显示器。
 * <p>
 * 提供实体/方块交互距离 +1，头部饰品栏数量 +1。
 * 可通过 NBT 标记为升级版。
 */
public class NeonDataDisplayItem extends Item implements ICurioItem
{
    /**
     * Public so other code can name the same slot whose count this item raises.
     */
    public static final String HEAD_SLOT = "head";

    private static final String TAG_UPGRADED = "Upgraded";

    private static final double REACH_BONUS = 1.0D;
    private static final int HEAD_SLOT_BONUS = 1;

    /**
     * Fixed UUIDs, unlike the uuid argument used by the other items, so each reach modifier has
     * the same id whichever slot holds the item.
     */
    private static final UUID ENTITY_REACH_MODIFIER_UUID = UUID.fromString("f6a7b8c9-0007-0721-f012-345678901234");
    private static final UUID BLOCK_REACH_MODIFIER_UUID = UUID.fromString("a7b8c9d0-0008-0721-0123-456789012345");
    /**
     * Public so code outside this class can pick out the head slot modifier by its id.
     */
    public static final UUID HEAD_SLOT_MODIFIER_UUID = UUID.fromString("b8c9d0e1-0009-0721-1234-567890123456");

    public NeonDataDisplayItem()
    {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack)
    {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        // 交互距离加成：实体与方块
        modifiers.put(ForgeMod.ENTITY_REACH.get(),
                new AttributeModifier(ENTITY_REACH_MODIFIER_UUID, "Neon Data Display Entity Reach",
                        REACH_BONUS, AttributeModifier.Operation.ADDITION));
        modifiers.put(ForgeMod.BLOCK_REACH.get(),
                new AttributeModifier(BLOCK_REACH_MODIFIER_UUID, "Neon Data Display Block Reach",
                        REACH_BONUS, AttributeModifier.Operation.ADDITION));
        // Curio 头部槽位数量 +1
        CuriosApi.addSlotModifier(modifiers, HEAD_SLOT, HEAD_SLOT_MODIFIER_UUID,
                HEAD_SLOT_BONUS, AttributeModifier.Operation.ADDITION);
        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack)
    {
        // 逻辑：不能穿相同的两个装备
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }

    // ========== 静态工具方法 ==========

    /** 检查实体是否在任意 Curio 槽位装备了霓狮数据显示器 */
    public static boolean isEquipped(@Nullable LivingEntity entity)
    {
        if (entity == null) return false;
        // An entity without a Curios inventory gives an empty Optional, which maps to false; a
        // stack of this item matches whether or not it is upgraded.
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.findFirstCurio(stack -> stack.m_41720_() instanceof NeonDataDisplayItem).isPresent())
                .orElse(false);
    }

    /** 检查是否装备了升级版霓狮数据显示器 */
    public static boolean isUpgradedEquipped(@Nullable LivingEntity entity)
    {
        if (entity == null) return false;
        // Same search, but the predicate also requires the Upgraded flag, so a worn plain copy
        // alone returns false.
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.findFirstCurio(stack ->
                        stack.m_41720_() instanceof NeonDataDisplayItem && NeonDataDisplayItem.isUpgraded(stack)
                ).isPresent()).orElse(false);
    }

    /** 升级版 NBT 判定 */
    public static boolean isUpgraded(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag is never upgraded.
        return tag != null && tag.m_128471_(TAG_UPGRADED);
    }

    /** 创建升级版物品 */
    public static ItemStack createUpgraded()
    {
        ItemStack stack = new ItemStack(ItemInit.NEON_DATA_DISPLAY.get());
        // The flag is written into the tag of the brand-new stack, so every stack this returns is
        // upgraded.
        stack.m_41784_().m_128379_(TAG_UPGRADED, true);
        return stack;
    }

    // ========== 物品表现 ==========

    @Override
    public boolean m_5812_(ItemStack stack)
    {
        // Upgraded stacks return true whatever the superclass would answer.
        return isUpgraded(stack) || super.m_5812_(stack);
    }

    @Override
    public Component m_7626_(ItemStack stack)
    {
        return isUpgraded(stack)
                ? Component.m_237115_("item.lwwwwmod.neon_data_display.upgraded")
                : super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_data_display.desc")
                .m_130940_(ChatFormatting.GRAY));
        if (isUpgraded(stack))
        {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_data_display.upgraded")
                    .m_130940_(ChatFormatting.AQUA));
        }
        // 客户端显示切换按键提示
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                tooltip.add(Component.m_237110_("tooltip.lwwwwmod.neon_data_display.toggle",
                        NeonDataDisplayToggle.getKeyName()).m_130940_(ChatFormatting.DARK_GRAY)));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
    }
}
