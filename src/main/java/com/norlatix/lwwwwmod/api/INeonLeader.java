package com.norlatix.lwwwwmod.api;

import net.minecraft.world.entity.animal.IronGolem;

/**
 * 霓虹傀儡队长接口
 * 用于记录所属的队长
 */
public interface INeonLeader {
    /**
     * 获取所属队长
     * @return 队长引用
     */
    IronGolem lwmod$getNeonLeader();
    
    /**
     * 设置所属队长
     * @param leader 队长引用
     */
    void lwmod$setNeonLeader(IronGolem leader);
}
