/*
 * Defines a netherite-tier pickaxe that counts as the right tool for every block, has damage
 * turned off, and mines harder blocks faster. Mining speed starts from the superclass value and
 * adds twice the block hardness; hardness of zero or less adds nothing. Enchanting-table
 * eligibility is limited to four enchantments, each compared by identity. On each tooltip build,
 * the state of both shift keys picks one of two four-line sets, and the superclass lines are added
 * after that set.
 */
package com.norlatix.lwwwwmod.item;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class VoidPickaxeItem extends PickaxeItem {
    /**
     * The tier supplies the material values passed to the superclass constructor.
     */
    private static final Tier VOID_TIER = Tiers.NETHERITE;
    // 每点硬度加 2 点速度
    private static final float HARDNESS_MULTIPLIER = 2.0F;

    public VoidPickaxeItem() {
        // The 20 and -3.5F are passed as the attack damage and attack speed modifiers of the
        // pickaxe constructor.
        super(VOID_TIER,
                20,
                -3.5F,
                new Properties()
                        .m_41497_(Rarity.EPIC)
                        .m_41486_()
        );
    }

    @Override
    public boolean isCorrectToolForDrops(@NotNull ItemStack stack, @NotNull BlockState state) {
        // Ignores the block state, so any block's drops count as correctly harvested.
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Only these four pass; any other enchantment is rejected at the table, whatever the
        // stack.
        return enchantment == Enchantments.f_44984_ // 效率
                || enchantment == Enchantments.f_44987_ // 耐久
                || enchantment == Enchantments.f_44985_ // 时运
                || enchantment == Enchantments.f_44963_; // 精准采集
    }

    // 允许附魔
    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public float m_8102_(@NotNull ItemStack stack, @NotNull BlockState state) {
        // 获取原版挖掘速度作为基础
        float baseSpeed = super.m_8102_(stack, state);

        // 获取方块硬度
        float blockHardness = state.m_60800_(null, null);

        // 如果方块硬度不大于0，返回基础速度
        if (blockHardness <= 0.0F) {
            // Skipping the bonus here keeps a zero or negative hardness from lowering the base
            // speed.
            return baseSpeed;
        }

        // 计算硬度加成：硬度每增加1点，速度增加 HARDNESS_MULTIPLIER
        float bonusSpeed = blockHardness * HARDNESS_MULTIPLIER;

        // 返回总速度（基础速度 + 硬度加成）
        return baseSpeed + bonusSpeed;
    }

    // 无限耐久
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    // 适用所有矿镐类型的工具动作
    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        // Forge tool actions are limited to the default pickaxe set.
        return ToolActions.DEFAULT_PICKAXE_ACTIONS.contains(toolAction);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // 检查Shift按下状态
        boolean isShiftDown = InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_KEY_RIGHT_SHIFT);

        if (isShiftDown) {
            // 按下Shift时显示的四行详细信息
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.desc.line1"));
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.desc.line2"));
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.desc.line3"));
            // The shift view ends with the no_shift key, and the plain view ends with hold_shift.
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.no_shift"));
        } else {
            // 未按Shift时显示的基础信息
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.tooltip"));
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.tooltip2"));
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.tooltip3"));
            tooltip.add(Component.m_237115_("item.lwwwwmod.void_pickaxe.hold_shift"));
        }

        // Superclass lines follow whichever four lines were chosen.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
