/*
 * Forge teleporter for the two trips between the Overworld and the UNIVERSE_41 level; every other
 * move is left to the default reposition callback. Going in, it has Portal41Utils rebuild the
 * portal platform and then places the entity at the centre of the stored safe block. Coming out, a
 * player goes to a validated respawn point when there is one, and anything else goes to the world
 * spawn surface. After a player lands in the Overworld, red portal blocks within 8 blocks of the
 * landing block are switched to inactive.
 */
package com.norlatix.lwwwwmod.dimension;

import com.norlatix.lwwwwmod.blocks.RedPortalBlock;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public class Portal41Teleporter implements ITeleporter {

    /**
     * Routing uses only the pair of level keys. Any pair other than Overworld to UNIVERSE_41 or
     * the reverse, including UNIVERSE_41 to itself, falls through to the callback with no custom
     * position.
     */
    @Override
    public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
                              Function<Boolean, Entity> repositionEntity) {

        if (currentWorld.m_46472_().equals(Level.f_46428_)
                && destWorld.m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return teleportToUniverse(entity, destWorld, repositionEntity);
        }

        // 从 41 宇宙 → Overworld
        if (currentWorld.m_46472_().equals(ModDimensions.UNIVERSE_41)
                && destWorld.m_46472_().equals(Level.f_46428_)) {
            return teleportToOverworld(entity, destWorld, repositionEntity);
        }

        return repositionEntity.apply(false);
    }

    /**
     * The platform is built before the position is read, because ensurePortalExists is what stores
     * the portal height on the first visit. With a stored height of 70, findSafeTeleportPosition
     * gives (2, 71, 2) and the entity lands at (2.5, 71, 2.5). The move is applied to the entity
     * the callback returns.
     */
    private Entity teleportToUniverse(Entity entity, ServerLevel destWorld, Function<Boolean, Entity> repositionEntity) {
        // 生成传送门平台
        Portal41Utils.ensurePortalExists(destWorld);

        BlockPos safePos = Portal41Utils.findSafeTeleportPosition(destWorld);
        Vec3 targetPos = new Vec3(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);

        Entity newEntity = repositionEntity.apply(false);
        newEntity.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        return newEntity;
    }

    /**
     * The target is worked out from the entity as it was before the callback, then applied to the
     * entity the callback returns. Only a ServerPlayer sets off the portal shutdown; other
     * entities arrive without changing nearby blocks.
     */
    private Entity teleportToOverworld(Entity entity, ServerLevel destWorld, Function<Boolean, Entity> repositionEntity) {
        Vec3 targetPosition = calculateOverworldPosition(entity, destWorld);

        Entity newEntity = repositionEntity.apply(false);
        newEntity.m_6021_(targetPosition.f_82479_, targetPosition.f_82480_, targetPosition.f_82481_);

        // 如果是玩家，停用附近的传送门方块
        if (newEntity instanceof ServerPlayer player) {
            // Math.floor keeps negative coordinates in the right block. A target of (10.5, 71.0,
            // -3.5) becomes block (10, 71, -4), where a plain int cast would give -3.
            BlockPos targetBlockPos = new BlockPos(
                    (int) Math.floor(targetPosition.f_82479_),
                    (int) Math.floor(targetPosition.f_82480_),
                    (int) Math.floor(targetPosition.f_82481_)
            );
            deactivateNearbyPortalBlocks(destWorld, targetBlockPos);
        }

        return newEntity;
    }

    /**
     * Scans a cube from -8 to +8 on each axis around centerPos, which is 17 × 17 × 17 = 4913
     * positions. It rewrites only RedPortalBlock instances, writing back their existing state with
     * ACTIVE changed to false.
     */
    private void deactivateNearbyPortalBlocks(ServerLevel level, BlockPos centerPos) {
        int radius = 8; // 搜索半径

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = centerPos.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(checkPos);

                    // 检查是否是传送门方块
                    if (state.m_60734_() instanceof RedPortalBlock) {
                        level.m_7731_(checkPos, state.m_61124_(RedPortalBlock.ACTIVE, false), 3);
                    }
                }
            }
        }
    }

    /**
     * Players take the respawn path; any other entity goes straight to the world spawn.
     */
    private Vec3 calculateOverworldPosition(Entity entity, ServerLevel destWorld) {
        if (entity instanceof ServerPlayer) {
            return calculatePlayerRespawn((ServerPlayer) entity, destWorld);
        } else {
            return calculateWorldSpawn(destWorld);
        }
    }

    private Vec3 calculatePlayerRespawn(ServerPlayer player, ServerLevel destWorld) {
        BlockPos respawnPos = player.m_8961_();
        float respawnAngle = player.m_8962_();
        boolean forcedRespawn = player.m_8964_();
        ResourceKey<Level> respawnDimension = player.m_8963_();

        // The saved respawn point is used only when both the position and its dimension are set
        // and that dimension is the destination level. A point set in another dimension falls back
        // to the world spawn.
        if (respawnPos != null && respawnDimension != null && respawnDimension.equals(destWorld.m_46472_())) {
            // The ticket on the respawn chunk is placed before ServerPlayer.m_36130_ checks the
            // point, so that chunk is held while it is read. An empty Optional from the check also
            // ends in the world spawn fallback.
            destWorld.m_7726_().m_8387_(
                    TicketType.f_9447_,
                    new ChunkPos(respawnPos),
                    3,
                    respawnPos
            );

            Optional<Vec3> optionalRespawn = ServerPlayer.m_36130_(
                    destWorld,
                    respawnPos,
                    respawnAngle,
                    forcedRespawn,
                    true
            );

            if (optionalRespawn.isPresent()) {
                return optionalRespawn.get();
            }
        }

        // 如果玩家没有有效的重生点或重生点无效，则使用世界重生点
        return calculateWorldSpawn(destWorld);
    }

    /**
     * Takes the spawn's x and z but reads the height from the MOTION_BLOCKING heightmap of that
     * column, after putting a ticket on the spawn chunk. The result is centred in the block and
     * sits one above the heightmap value: spawn (8, 64, -20) with a height of 70 gives (8.5, 71,
     * -19.5).
     */
    private Vec3 calculateWorldSpawn(ServerLevel destWorld) {
        BlockPos spawn = destWorld.m_220360_();

        destWorld.m_7726_().m_8387_(
                TicketType.f_9447_,
                new ChunkPos(spawn),
                3,
                spawn
        );

        int surfaceY = destWorld.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                spawn.m_123341_(), spawn.m_123343_());

        return new Vec3(spawn.m_123341_() + 0.5, surfaceY + 1, spawn.m_123343_() + 0.5);
    }
}
