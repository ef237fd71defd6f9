/*
 * Holds entities back from Universe 41 until its starting island has been generated. The first
 * entry attempt, or a call to ensureBuilding, creates a Universe41IslandGenerator, and tick, which
 * has to be called regularly with the server, advances it one batch per call. Meanwhile
 * requestEntry returns false and queues the entity in waiting. When generation finishes, the saved
 * flag is set, the portal is ensured, and queued entities still standing in an active
 * RedPortalBlock are sent across. builder, builderLevel and waiting are static state shared by all
 * of these calls, and only one build runs at a time.
 */
package com.norlatix.lwwwwmod.dimension;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.world.gen.Universe41IslandData;
import com.norlatix.lwwwwmod.world.gen.Universe41IslandGenerator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public final class Universe41Bootstrap {
    /**
     * Saved-data name for the flag that records whether the island exists; because the flag is
     * saved with the level, generation is not repeated once it has completed.
     */
    private static final String ISLAND_DATA_NAME = "universe41_island";

    /**
     * Non-null exactly while a build is in progress; builderLevel is the level that build writes
     * into.
     */
    private static Universe41IslandGenerator builder;
    private static ServerLevel builderLevel;
    private static final List<Entity> waiting = new ArrayList<>();

    private Universe41Bootstrap() {
    }

    public static boolean isInitialized(ServerLevel level) {
        if (level == null || !level.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return false;
        }
        return islandData(level).isGenerated();
    }

    public static boolean isBuilding() {
        return builder != null;
    }

    public static boolean requestEntry(Entity entity, ServerLevel target) {
        if (target == null || !target.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            // true means the caller may go ahead: other dimensions and an already generated
            // Universe 41 are never held back.
            return true;
        }
        if (isInitialized(target)) {
            return true;
        }

        startBuilding(target);

        // Each entity is queued once, even if it asks on every tick; the log message fires only
        // for the first entity added to an empty queue.
        if (entity != null && !entity.m_213877_() && !waiting.contains(entity)) {
            waiting.add(entity);
            if (waiting.size() == 1) {
                LwwwwMod.LOGGER.info("41 号维度还在生成，先把 {} 留在门外等待（共 {} 个）",
                        entity.m_7755_().getString(), waiting.size());
            }
        }

        // false tells the caller to keep the entity where it is for now.
        return false;
    }

    public static void ensureBuilding(ServerLevel level) {
        if (level == null || !level.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return;
        }

        if (!isInitialized(level)) {
            startBuilding(level);
        }
    }

    private static void startBuilding(ServerLevel level) {
        // A second call while a build is running is ignored, even for a different level.
        if (builder != null) {
            return;
        }
        builder = new Universe41IslandGenerator(level);
        builderLevel = level;
        LwwwwMod.LOGGER.info(
                "41 号维度首次加载：开始分帧生成原点周围的主岛、桥与装饰（每 tick 只做一小批工作）"
        );
    }

    public static void tick(MinecraftServer server) {
        Universe41IslandGenerator current = builder;
        if (current == null) {
            return;
        }
        ServerLevel level = server == null ? null : server.m_129880_(ModDimensions.UNIVERSE_41);
        // If the dimension is gone or has been replaced, the build is abandoned without setting
        // the flag and queued entities are dropped, not moved; the next entry request starts a
        // fresh generator.
        if (level == null || level != builderLevel) {
            builder = null;
            builderLevel = null;
            waiting.clear();
            return;
        }
        boolean done;
        try {
            done = current.tick();
        } catch (RuntimeException e) {
            // State is cleared before rethrowing, so a failing generator is not run again on the
            // next tick.
            builder = null;
            builderLevel = null;
            waiting.clear();
            throw e;
        }
        if (!done) {
            return;
        }
        // The builder is cleared and the flag set before any teleport, so requestEntry returns
        // true from here on.
        builder = null;
        builderLevel = null;
        islandData(level).setGenerated(true);
        Universe41TimeData.get(level);
        Portal41Utils.ensurePortalExists(level);
        releaseWaiting(level);
    }

    private static void releaseWaiting(ServerLevel level) {
        if (waiting.isEmpty()) {
            return;
        }

        // Works on a copy and empties waiting first, so the list is already clear before any
        // teleport runs.
        List<Entity> queue = new ArrayList<>(waiting);
        waiting.clear();

        int moved = 0;
        for (Entity entity : queue) {
            if (entity == null || entity.m_213877_()) {
                continue;
            }
            // Entities that left the portal while waiting are dropped instead of being teleported.
            if (!stillInsidePortal(entity)) {
                continue;
            }

            entity.changeDimension(level, new Portal41Teleporter());
            moved++;
        }

        LwwwwMod.LOGGER.info(
                "41 号维度初始化完成，放行 {} 个等待中的实体",
                moved
        );
    }

    /**
     * Checks the block state at the entity's position and the one held as below, and counts the
     * entity as inside if either is an active portal.
     */
    private static boolean stillInsidePortal(Entity entity) {
        BlockState at = entity.m_9236_().m_8055_(entity.m_20183_());
        if (isActivePortal(at)) {
            return true;
        }
        BlockState below = entity.m_9236_().m_8055_(entity.m_20183_().m_7495_());
        return isActivePortal(below);
    }

    private static boolean isActivePortal(BlockState state) {
        return state.m_60734_() instanceof RedPortalBlock
                && state.m_61143_(RedPortalBlock.ACTIVE);
    }

    private static Universe41IslandData islandData(ServerLevel level) {
        return level.m_8895_().m_164861_(
                Universe41IslandData::load,
                Universe41IslandData::create,
                ISLAND_DATA_NAME
        );
    }
}
