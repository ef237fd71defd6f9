/*
 * Carries one stage change, posted by advanceStage after the saved record holds the new stage;
 * newStage is then at least 1 and triggerPos is the spread that reached the threshold.
 */
package com.norlatix.lwwwwmod.events.neonerosion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Event;

/**
 * 新世阶段事件：当新世侵蚀进入下一个阶段时在主总线发出。
 * <p>
 * 可用于让其他模块监听阶段变化并进行响应。
 * </p>
 */
public class NeonErosionStageEvent extends Event {

    /** 事件发生的服务器世界 */
    private final ServerLevel level;

    /** 刚进入的新阶段号 */
    private final int newStage;

    /** 触发阶段转变的蔓延位置 */
    private final BlockPos triggerPos;

    public NeonErosionStageEvent(ServerLevel level, int newStage, BlockPos triggerPos) {
        this.level      = level;
        this.newStage   = newStage;
        this.triggerPos = triggerPos;
    }

    public ServerLevel getLevel()       { return level; }
    public int getNewStage()            { return newStage; }
    public BlockPos getTriggerPos()     { return triggerPos; }
}
