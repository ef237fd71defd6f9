package com.norlatix.lwwwwmod.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 霓虹罪证方块接口
 * 霓虹虫在方块旁自尽时调用
 */
public interface INeonCrimeBlock {
    /**
     * @param affinityLevel 自尽虫子的霓虹亲和力等级（取整）
     */
    void onNeonBugSuicide(ServerLevel level, BlockPos pos, BlockState state, int affinityLevel);
}
