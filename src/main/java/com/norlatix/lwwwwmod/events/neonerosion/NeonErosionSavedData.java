/*
 * Holds the erosion stage and in-stage progress for the whole server under DATA_NAME, read back by
 * load and written by the override below under the same two tag keys.
 */
package com.norlatix.lwwwwmod.events.neonerosion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界级持久化数据：保存当前阶段与阶段进度。
 */
public class NeonErosionSavedData extends SavedData {

    /** 存档数据名 */
    public static final String DATA_NAME = "lwwwwmod_neon_erosion";

    /** 当前阶段，0 = 未激活 */
    public int currentStage = 0;

    /** 当前阶段内已完成操作次数 */
    public int currentStageProgress = 0;

    /** 从 NBT 加载 */
    public static NeonErosionSavedData load(CompoundTag tag) {
        NeonErosionSavedData data = new NeonErosionSavedData();
        data.currentStage         = tag.m_128451_("CurrentStage");
        data.currentStageProgress = tag.m_128451_("CurrentStageProgress");
        return data;
    }

    /**
     * These key strings must match the ones read in load.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("CurrentStage",          this.currentStage);
        tag.m_128405_("CurrentStageProgress",  this.currentStageProgress);
        return tag;
    }
}
