/*
 * Reads block states from a level to find a ground block beneath a position, reuse that block's
 * properties, test a spot for placing an entity, and map hardness onto an even scale from 2 to 10.
 * The methods share no state and can be called in any order.
 */
package com.norlatix.lwwwwmod.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 方块工具类
 * 用于从破坏的方块中提取属性
 */
public class BlockUtils {

    /**
     * 获取破坏方块位置下方的非空气方块
     * @param level 世界
     * @param breakPos 被破坏的位置
     * @return 地面方块的状态，如果找不到则返回草方块
     */
    public static BlockState getGroundBlock(Level level, BlockPos breakPos) {
        // 向下搜索10格
        var mutablePos = new BlockPos.MutableBlockPos();
        // The scan starts one block below breakPos and steps down one block per loop, covering y-1
        // to y-10. For example, breakPos at y=64 checks y=63 down to y=54 before it falls back to
        // the default.
        mutablePos.m_122178_(breakPos.m_123341_(), breakPos.m_123342_() - 1, breakPos.m_123343_());

        for (int i = 0; i < 10; i++) {
            BlockState state = level.m_8055_(mutablePos);
            if (!state.m_60795_()) {
                return state;
            }
            mutablePos.m_122184_(0, -1, 0);
        }

        // 默认返回草方块
        return Blocks.f_50440_.m_49966_();
    }

    /**
     * 复制方块的属性
     */
    public static BlockBehaviour.Properties getBlockProperties(BlockState groundBlock) {
        return BlockBehaviour.Properties.m_60926_(groundBlock.m_60734_());
    }

    /**
     * 检查是否可以在该位置放置实体
     */
    public static boolean canPlaceEntity(Level level, BlockPos pos) {
        // The states at pos and at the position above must both pass the same test. Only then is
        // the level asked about a unit box centred on pos, with a null entity argument.
        return level.m_8055_(pos).m_60795_() &&
                level.m_8055_(pos.m_7494_()).m_60795_() &&
                level.m_45756_(null,
                        AABB.m_165882_(
                                new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5),
                                1.0, 1.0, 1.0
                        ));
    }

    /**
     * 获取方块硬度等级（2-10）
     */
    public static float getBlockHardnessLevel(BlockState state) {
        // Hardness is read with null level and position arguments. Worked mapping: 1.5 gives 4,
        // 3.0 gives 6, 7.0 gives 8, 50.0 gives 10, and any negative value also gives 10.
        float hardness = state.m_60800_(null, null);
        if (hardness < 0) return 10f; // 无法破坏 = 最高级
        if (hardness == 0) return 2f; // 瞬间破坏 = 最低级
        if (hardness < 2f) return 4f;
        if (hardness < 5f) return 6f;
        if (hardness < 10f) return 8f;
        return 10f;
    }
}
