package com.norlatix.lwwwwmod.api;

import net.minecraft.world.level.block.Block;

/**
 * 复制方块属性接口
 */
public interface ICopiedBlockProperties {
    /**
     * 获取被复制的原始方块
     * @return 被复制的方块，如果未复制则返回null
     */
    Block lwmod$getBaseBlock();
    
    /**
     * 设置被复制的方块
     * @param block 要复制的方块
     */
    void lwmod$setBaseBlock(Block block);
    
    /**
     * 检查是否已复制方块
     * @return 是否已复制方块
     */
    default boolean hasBaseBlock() {
        // Only a null base block counts as not copied; any non-null block returns true.
        return lwmod$getBaseBlock() != null;
    }

    /**
     * 获取上升速度
     * @return 上升速度
     */
    double lwmod$getRiseSpeed();

    /**
     * 设置上升速度
     * @param speed 上升速度
     */
    void lwmod$setRiseSpeed(double speed);
    /**
     * 获取悬浮高度
     * @return 悬浮高度
     */
    double lwmod$getHoverHeight();

    /**
     * 设置悬浮高度
     * @param height 悬浮高度
     */
    void lwmod$setHoverHeight(double height);
}
