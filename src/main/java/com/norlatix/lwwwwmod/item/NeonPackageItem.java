/*
 * An item that stores one NeonCradleEntity in its own stack tag and places it back later.
 * Interacting with a cradle writes the entity's data under CradleData, sets HasCradle, and
 * discards the entity. Using the item on a block while it is full rebuilds a cradle from that data
 * above the clicked block, then wipes the tag. The HasCradle flag drives the tooltip text and the
 * glint, and also decides which action is allowed: a full package refuses new cradles, and an
 * empty one passes on block use.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 摇篮包装物品
 * - 右键方块：释放存储的摇篮
 * - 右键实体：收集摇篮
 * - 收集后摇篮被删除，只保存数据
 */
public class NeonPackageItem extends Item {
    
    /**
     * hasCradle and releaseCradle both treat a stack with a null tag as empty.
     */
    private static final String TAG_HAS_CRADLE = "HasCradle";
    private static final String TAG_CRADLE_DATA = "CradleData";
    
    /**
     * Unlike the other items here, properties come from the caller.
     */
    public NeonPackageItem(Properties properties) {
        super(properties);
    }
    
    /**
     * 右键方块：释放摇篮
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        
        // With no player the use passes and no cradle is released.
        if (player == null) {
            return InteractionResult.PASS;
        }
        
        // 检查是否存储了摇篮
        if (hasCradle(stack)) {
            if (!level.f_46443_) {
                // 服务端：释放摇篮
                releaseCradle(level, context.m_8083_().m_7494_(), stack, player);
                // 发送物品更新包
                player.m_21008_(context.m_43724_(), stack);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.SUCCESS;
        }
        
        return InteractionResult.PASS;
    }
    
    /**
     * 右键实体：收集摇篮
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        
        // The client reports success before any check; all checks and changes happen on the
        // server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        
        // 检查是否已经有摇篮
        if (hasCradle(stack)) {
            player.m_5661_(Component.m_237115_("item.lwwwwmod.neon_package.already_has"), true);
            return InteractionResult.FAIL;
        }
        
        // 检查目标是否是摇篮
        if (target instanceof NeonCradleEntity cradle) {
            // 收集摇篮
            collectCradle(stack, cradle);
            
            // 删除摇篮实体
            cradle.m_146870_();
            
            // 发送物品更新包
            player.m_21008_(hand, stack);
            
            player.m_5661_(Component.m_237115_("item.lwwwwmod.neon_package.collect"), true);
            return InteractionResult.SUCCESS;
        }
        
        player.m_5661_(Component.m_237115_("item.lwwwwmod.neon_package.not_cradle"), true);
        return InteractionResult.FAIL;
    }
    
    /**
     * 检查物品是否存储了摇篮
     */
    private boolean hasCradle(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_HAS_CRADLE);
    }
    
    /**
     * 收集摇篮数据
     */
    private void collectCradle(ItemStack stack, NeonCradleEntity cradle) {
        // A new tag replaces the stack's whole tag, so only these two keys remain on it.
        CompoundTag tag = new CompoundTag();
        
        // 保存摇篮的NBT数据
        CompoundTag entityTag = new CompoundTag();
        cradle.m_20240_(entityTag);
        tag.m_128365_(TAG_CRADLE_DATA, entityTag);
        tag.m_128379_(TAG_HAS_CRADLE, true);
        
        stack.m_41751_(tag);
    }
    
    /**
     * 释放摇篮
     */
    private void releaseCradle(Level level, BlockPos pos, ItemStack stack, Player player) {
        CompoundTag tag = stack.m_41783_();
        // Repeats hasCradle as a guard and returns without any message.
        if (tag == null || !tag.m_128471_(TAG_HAS_CRADLE)) {
            return;
        }
        
        // 获取摇篮数据
        CompoundTag cradleData = tag.m_128469_(TAG_CRADLE_DATA);
        
        // 创建新的摇篮实体
        NeonCradleEntity cradle = new NeonCradleEntity(EntityRegister.NEON_CRADLE.get(), level);
        // Saved data is loaded first and the position set afterwards, so the stored coordinates
        // are overridden.
        cradle.m_20258_(cradleData);
        
        // 设置位置（在点击的方块上方）
        cradle.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        
        // 添加到世界
        level.m_7967_(cradle);
        
        // 清除物品数据
        stack.m_41751_(null);
        
        player.m_5661_(Component.m_237115_("item.lwwwwmod.neon_package.release"), true);
    }
    
    /**
     * 添加物品提示信息
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        
        if (hasCradle(stack)) {
            tooltip.add(Component.m_237115_("item.lwwwwmod.neon_package.has_cradle"));
        } else {
            tooltip.add(Component.m_237115_("item.lwwwwmod.neon_package.empty"));
        }
    }
    
    /**
     * 如果包含摇篮，显示附魔效果
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return hasCradle(stack);
    }
}
