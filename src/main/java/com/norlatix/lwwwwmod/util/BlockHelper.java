/*
 * Classifies blocks by identity or by tag, and tests whether a position can be treated as open
 * space. hasAirOrReplaceableContact runs isAirOrReplaceable on each of the six neighbours, so any
 * change to that test changes both methods.
 */
package com.norlatix.lwwwwmod.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.Tags;

/**
 * 方块辅助工具类
 * 提供方块判断、特性检查等辅助方法
 */
public class BlockHelper {

    /**
     * 判断方块是否为"土壤"类型
     */
    public static boolean isSoilLikeBlock(Block block) {
        // True only for the eleven block instances compared here by reference; any other block
        // yields false, including variants of these that are not listed.
        return block == Blocks.f_50493_
                || block == Blocks.f_50440_
                || block == Blocks.f_49992_
                || block == Blocks.f_49993_
                || block == Blocks.f_49994_
                || block == Blocks.f_50599_
                || block == Blocks.f_50195_
                || block == Blocks.f_50546_
                || block == Blocks.f_152549_
                || block == Blocks.f_50127_
                || block == Blocks.f_50129_;
    }

    /**
     * 判断方块是否属于"矿石"类型（使用Forge标准）
     */
    public static boolean isOreLikeBlock(Block block) {
        // Only the block's default state is tested against the tag, so tag membership that differs
        // between states of one block is not seen here.
        return block.m_49966_().m_204336_(Tags.Blocks.ORES);
    }

    /**
     * 判断方块是否属于"原木/木头"类型
     */
    public static boolean isLogBlock(Block block) {
        return block.m_49966_().m_204336_(BlockTags.f_13106_);
    }

    /**
     * 判断方块是否为空气或可替换方块
     */
    public static boolean isAirOrReplaceable(ServerLevel level, BlockPos pos) {
        // Any one of the four checks returns true. The last check accepts every state that fails
        // the full-solid test at this position, so a partial block counts as replaceable even when
        // it is not in the tag.
        BlockState state = level.m_8055_(pos);
        // 1. 空气
        if (state.m_60795_()) {
            return true;
        }
        // 2. 水
        if (state.m_60819_().m_192917_(Fluids.f_76193_)) {
            return true;
        }
        // 3. 标签中的可替换方块
        if (state.m_204336_(BlockTags.f_13035_)) {
            return true;
        }
        // 4. 非完整实心方块
        if (!state.m_60838_(level, pos)) {
            return true;
        }
        return false;
    }

    /**
     * 检查方块的所有六个面是否至少有一个是空气/可替换方块
     */
    public static boolean hasAirOrReplaceableContact(ServerLevel level, BlockPos pos) {
        // Stops at the first neighbour that qualifies, so between one and six positions are looked
        // up; the order only changes how many lookups are made.
        return isAirOrReplaceable(level, pos.m_122012_())
                || isAirOrReplaceable(level, pos.m_122019_())
                || isAirOrReplaceable(level, pos.m_122029_())
                || isAirOrReplaceable(level, pos.m_122024_())
                || isAirOrReplaceable(level, pos.m_7494_())
                || isAirOrReplaceable(level, pos.m_7495_());
    }
}
