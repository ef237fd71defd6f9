/*
 * Advances a server-wide erosion stage by counting grass spreads against the configured
 * stageCounts thresholds. Stage and progress are kept in the saved record and mirrored in two
 * static fields that other code reads without a server; onServerStarted fills the mirror, and
 * onGrassSpread reloads it before each count. On reaching a threshold, advanceStage zeroes
 * progress, stores the new stage, posts NeonErosionStageEvent and broadcasts a stage message,
 * while reset and setStage overwrite both copies without any event or message.
 */
package com.norlatix.lwwwwmod.events.neonerosion;

import com.norlatix.lwwwwmod.config.NeonErosionConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 进度管理器：按配置累计草方块蔓延次数推进阶段。
 * <p>
 * 服务器启动时从 SavedData 读取阶段与进度到静态缓存。
 * </p>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeonErosionManager {

    // 阶段通知消息的本地化键
    public static final String LANG_STAGE_1 =
            "message.lwwwwmod.neon_erosion.stage_1";
    public static final String LANG_STAGE_2 =
            "message.lwwwwmod.neon_erosion.stage_2";
    public static final String LANG_STAGE_3 =
            "message.lwwwwmod.neon_erosion.stage_3";
    public static final String LANG_STAGE_ADVANCED =
            "message.lwwwwmod.neon_erosion.stage_advanced";

    // 静态缓存（从SavedData读取）
    private static int currentStage         = 0;
    private static int currentStageProgress = 0;

    private NeonErosionManager() {}

    private static NeonErosionSavedData getData(MinecraftServer server) {
        return server.m_129783_()
                .m_8895_()
                .m_164861_(
                        NeonErosionSavedData::load,
                        NeonErosionSavedData::new,
                        NeonErosionSavedData.DATA_NAME
                );
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        NeonErosionSavedData data = getData(event.getServer());
        currentStage         = data.currentStage;
        currentStageProgress = data.currentStageProgress;
    }

    public static void onGrassSpread(ServerLevel level, BlockPos pos) {
        if (!NeonErosionConfig.INSTANCE.isEnabled) return;

        // stageCounts 未配置时跳过
        int[] thresholds = NeonErosionConfig.INSTANCE.stageCounts;
        if (thresholds.length == 0) return;

        MinecraftServer server = level.m_7654_();
        NeonErosionSavedData data = getData(server);
        // Reloaded on every spread, because every level, reset and setStage all write the same
        // record; counting from a stale mirror would lose those writes.
        currentStage         = data.currentStage;
        currentStageProgress = data.currentStageProgress;

        // 已达最终阶段，不再累计
        if (currentStage >= thresholds.length) return;

        // 本次蔓延累计 +1
        currentStageProgress++;
        // Stored before the threshold test; when the stage advances, advanceStage then overwrites
        // this count with 0.
        data.currentStageProgress = currentStageProgress;
        data.m_77762_();

        // 进度达到阈值时推进阶段
        if (currentStageProgress >= thresholds[currentStage]) {
            // With stageCounts {10, 20}: at stage 0 the tenth spread gives 10 ≥ 10 and moves to
            // stage 1; twenty more reach stage 2, which equals the array length, so later spreads
            // return early. A threshold of 0 or less advances on the next spread.
            advanceStage(level, pos, data);
        }
    }

    private static void advanceStage(ServerLevel level, BlockPos triggerPos, NeonErosionSavedData data) {
        currentStage++;
        currentStageProgress = 0;   // 重置进度

        // 更新全局SavedData
        data.currentStage         = currentStage;
        data.currentStageProgress = 0;
        data.m_77762_();

        // 发出阶段事件
        NeonErosionStageEvent stageEvent = new NeonErosionStageEvent(level, currentStage, triggerPos);
        // Listeners run after both the static field and the record hold the new stage.
        MinecraftForge.EVENT_BUS.post(stageEvent);

        // 广播阶段通知消息
        broadcastStageMessage(level, currentStage);
    }

    private static void broadcastStageMessage(ServerLevel level, int stage) {
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        Component message;
        // advanceStage only passes 1 or more, so the default branch covers stage 4 and up, with
        // the number filled into the advanced text.
        switch (stage) {
            case 1 -> message = Component.m_237115_(LANG_STAGE_1);
            case 2 -> message = Component.m_237115_(LANG_STAGE_2);
            case 3 -> message = Component.m_237115_(LANG_STAGE_3);
            default -> message = Component.m_237110_(LANG_STAGE_ADVANCED, stage);
        }

        // 使用紫色高亮提示
        message = message.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE);
        server.m_6846_().m_240416_(message, false);
    }

    public static int getCurrentStage() { return currentStage; }

    public static int getCurrentStageProgress() { return currentStageProgress; }

    /**
     * With a null server only the mirror is cleared, and the next spread or server start loads the
     * old values back from the record.
     */
    public static void reset(MinecraftServer server) {
        currentStage         = 0;
        currentStageProgress = 0;

        if (server != null) {
            NeonErosionSavedData data = getData(server);
            data.currentStage         = 0;
            data.currentStageProgress = 0;
            data.m_77762_();
        }
    }

    /**
     * Negative input becomes 0, with no upper bound; a stage at or past the threshold count halts
     * counting in onGrassSpread.
     */
    public static void setStage(MinecraftServer server, int stage) {
        currentStage         = Math.max(0, stage);
        currentStageProgress = 0;

        if (server != null) {
            NeonErosionSavedData data = getData(server);
            data.currentStage         = currentStage;
            data.currentStageProgress = 0;
            data.m_77762_();
        }
    }
}
