/*
 * Places three fixed structure templates in the lwwwwmod:41_universe dimension when that server
 * level loads, and does it only once per saved flag. onWorldLoad filters by dimension key and by
 * the flag, then queues generateAllStructures on m_7654_(). That task loads the three templates
 * and runs one placement method per structure. Each placement method requests the target chunk,
 * takes a height from findNearestGrass (or from m_5736_() when none is found), fills a base under
 * the footprint with generateBase, then places the template. PortalGenerationData, obtained from
 * the level, holds the per-dimension flag, which is set only when all templates exist and every
 * placement returns without an exception.
 */
package com.norlatix.lwwwwmod.world.feature;

import com.norlatix.lwwwwmod.LwwwwMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class FixedNeonPortalPlacer {
    private static final ResourceLocation NEON_PORTAL_STRUCTURE =
            new ResourceLocation("lwwwwmod", "neon_portal");

    private static final ResourceLocation TWISTED_FIELD_STRUCTURE =
            new ResourceLocation("lwwwwmod", "twisted_field");

    private static final ResourceLocation BROKEN_CULTURE_POD_STRUCTURE =
            new ResourceLocation("lwwwwmod", "broken_culture_pod");

    /**
     * The Y of every entry is ignored, and only X and Z are used, because the height is recomputed
     * at placement time. Adding entries places extra copies, each inside its own try block.
     */
    private static final BlockPos[] NEON_PORTAL_POSITIONS = {
            new BlockPos(0, 0, 600)
    };

    private static final BlockPos[] BROKEN_CULTURE_POD_POSITIONS = {
            new BlockPos(0, 0, -600)
    };

    private static final BlockPos[] TWISTED_FIELD_POSITIONS = {
            new BlockPos(600, 0, 0)
    };

    /**
     * Block state that generateBase writes into the qualifying cells beneath each structure.
     */
    private static final BlockState BASE_STATE = Blocks.f_50222_.m_49966_();
    private static final int BASE_MARGIN = 1;  // 底座缓冲距离
    private static final int MAX_BASE_DEPTH = 16;  // 底座最大填充深度
    private static final int SEARCH_RADIUS = 32;  // 草方块搜索半径
    private static final int TWISTED_FIELD_Y_OFFSET = -6;  // 扭曲之地高度偏移（草方块高度 - 6）

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // Levels that are not ServerLevel instances are skipped, since the saved data and
        // placement below need a ServerLevel.
        if (event.getLevel() instanceof ServerLevel level) {
            // 检查是否在41号宇宙维度
            String dimensionKey = level.m_46472_().m_135782_().toString();
            // Exact string match on the level's dimension key; every other level returns here.
            if (!dimensionKey.equals("lwwwwmod:41_universe")) {
                return;
            }

            PortalGenerationData data = PortalGenerationData.get(level);
            if (data.hasGenerated(dimensionKey)) {
                LwwwwMod.LOGGER.debug("41号宇宙维度的结构已生成过，跳过");
                return;
            }

            LwwwwMod.LOGGER.info("开始生成41号宇宙结构...");

            // Placement does not run inside the load event; it is queued as a task on m_7654_(),
            // so the flag is checked again when the task runs.
            level.m_7654_().execute(() -> generateAllStructures(level));
        }
    }

    private static void generateAllStructures(ServerLevel level) {
        String dimensionKey = level.m_46472_().m_135782_().toString();
        PortalGenerationData data = PortalGenerationData.get(level);

        // This second check matters when two load events arrive before the first queued task
        // finishes: each one queues a task, and a later task returns here once an earlier one has
        // set the flag.
        if (data.hasGenerated(dimensionKey)) {
            return;
        }

        LwwwwMod.LOGGER.info("开始生成41号宇宙结构...");
        StructureTemplateManager structureManager = level.m_215082_();

        StructureTemplate neonPortalTemplate = structureManager.m_230407_(NEON_PORTAL_STRUCTURE).orElse(null);
        StructureTemplate twistedFieldTemplate = structureManager.m_230407_(TWISTED_FIELD_STRUCTURE).orElse(null);
        StructureTemplate brokenCulturePodTemplate = structureManager.m_230407_(BROKEN_CULTURE_POD_STRUCTURE).orElse(null);

        // A missing template aborts before anything is placed and before the flag is set, so the
        // next load of the dimension tries all of it again.
        if (neonPortalTemplate == null) {
            LwwwwMod.LOGGER.error("无法找到结构文件: {}", NEON_PORTAL_STRUCTURE);
            return;
        }
        if (twistedFieldTemplate == null) {
            LwwwwMod.LOGGER.error("无法找到结构文件: {}", TWISTED_FIELD_STRUCTURE);
            return;
        }
        if (brokenCulturePodTemplate == null) {
            LwwwwMod.LOGGER.error("无法找到结构文件: {}", BROKEN_CULTURE_POD_STRUCTURE);
            return;
        }

        // The boolean `&=` always evaluates its right side, so all three placement methods run
        // even after an earlier one fails. Any false leaves the flag unset, and the next load
        // repeats all three placements, including those that succeeded.
        boolean success = true;

        // 生成霓虹门
        success &= generateNeonPortalStructures(level, neonPortalTemplate);

        // 生成扭曲之地
        success &= generateTwistedFieldStructures(level, twistedFieldTemplate);

        // 生成破损培养仓
        success &= generateBrokenCulturePodStructures(level, brokenCulturePodTemplate);

        if (success) {
            data.markGenerated(dimensionKey);
            data.m_77762_();
            LwwwwMod.LOGGER.info("41号宇宙结构生成完成");
        } else {
            LwwwwMod.LOGGER.warn("部分结构生成失败");
        }
    }

    private static boolean generateNeonPortalStructures(ServerLevel level, StructureTemplate template) {
        boolean allSuccess = true;

        for (BlockPos basePos : NEON_PORTAL_POSITIONS) {
            try {
                // Chunk coordinates come from an arithmetic shift right by 4, which divides by 16
                // rounding toward negative infinity. (0, 600) gives chunk (0, 37), while the
                // culture pod's z of -600 gives -38, not -37.
                ChunkPos chunkPos = new ChunkPos(basePos.m_123341_() >> 4, basePos.m_123343_() >> 4);
                // The chunk containing basePos is requested from the level with
                // ChunkStatus.f_62326_ and true before the height search reads any blocks.
                level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);

                // 搜索草方块，获取放置高度
                BlockPos grassPos = findNearestGrass(level, basePos, SEARCH_RADIUS);
                int placeY;

                if (grassPos != null) {
                    // 直接使用草方块高度
                    placeY = grassPos.m_123342_();
                    LwwwwMod.LOGGER.info("霓虹门: 找到草方块在 ({}, {}, {})，使用此高度 Y={}",
                        grassPos.m_123341_(), grassPos.m_123342_(), grassPos.m_123343_(), placeY);
                } else {
                    // With no grass within the search area, the Y comes from level.m_5736_(),
                    // which the log message reports as sea level.
                    placeY = level.m_5736_();
                    LwwwwMod.LOGGER.warn("霓虹门: 在 {} 周围 {} 半径内未找到草方块，使用海平面高度 Y={}",
                        basePos, SEARCH_RADIUS, placeY);
                }

                // generateBase treats placePos as the minimum X/Z corner of the footprint; X and Z
                // come from the fixed position and Y from the search.
                BlockPos placePos = new BlockPos(basePos.m_123341_(), placeY, basePos.m_123343_());

                // 生成底座
                generateBase(level, placePos, template);

                // 生成结构
                StructurePlaceSettings settings = new StructurePlaceSettings()
                        .m_74392_(false)
                        .m_163782_(false);

                // placePos is passed as both position arguments, with the level's f_46441_ and
                // flag 2.
                template.m_230328_(level, placePos, placePos, settings, level.f_46441_, 2);

                LwwwwMod.LOGGER.info("成功生成霓虹门在 {}", placePos);

            } catch (Exception e) {
                LwwwwMod.LOGGER.error("生成霓虹门在 {} 失败: ", basePos, e);
                allSuccess = false;
            }
        }

        return allSuccess;
    }

    private static boolean generateTwistedFieldStructures(ServerLevel level, StructureTemplate template) {
        boolean allSuccess = true;

        for (BlockPos basePos : TWISTED_FIELD_POSITIONS) {
            try {
                ChunkPos chunkPos = new ChunkPos(basePos.m_123341_() >> 4, basePos.m_123343_() >> 4);
                level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);

                // 搜索草方块，获取放置高度
                BlockPos grassPos = findNearestGrass(level, basePos, SEARCH_RADIUS);
                int placeY;

                if (grassPos != null) {
                    // 草方块高度加上偏移量
                    placeY = grassPos.m_123342_() + TWISTED_FIELD_Y_OFFSET;
                    LwwwwMod.LOGGER.info("扭曲之地: 找到草方块在 ({}, {}, {})，计算放置高度 Y={} (草方块高度 {} {})",
                        grassPos.m_123341_(), grassPos.m_123342_(), grassPos.m_123343_(), placeY,
                        grassPos.m_123342_(), TWISTED_FIELD_Y_OFFSET);
                } else {
                    // The same -6 offset is applied to the fallback height, so both branches sink
                    // the template equally.
                    placeY = level.m_5736_() + TWISTED_FIELD_Y_OFFSET;
                    LwwwwMod.LOGGER.warn("扭曲之地: 在 {} 周围 {} 半径内未找到草方块，使用海平面高度 Y={} (海平面 {} + {})",
                        basePos, SEARCH_RADIUS, placeY, level.m_5736_(), TWISTED_FIELD_Y_OFFSET);
                }

                BlockPos placePos = new BlockPos(basePos.m_123341_(), placeY, basePos.m_123343_());

                // 生成底座
                generateBase(level, placePos, template);

                // 生成结构
                StructurePlaceSettings settings = new StructurePlaceSettings()
                        .m_74392_(false)
                        .m_163782_(false);

                template.m_230328_(level, placePos, placePos, settings, level.f_46441_, 2);

                LwwwwMod.LOGGER.info("成功生成扭曲之地在 {}", placePos);

            } catch (Exception e) {
                LwwwwMod.LOGGER.error("生成扭曲之地在 {} 失败: ", basePos, e);
                allSuccess = false;
            }
        }

        return allSuccess;
    }

    private static boolean generateBrokenCulturePodStructures(ServerLevel level, StructureTemplate template) {
        boolean allSuccess = true;

        for (BlockPos basePos : BROKEN_CULTURE_POD_POSITIONS) {
            try {
                ChunkPos chunkPos = new ChunkPos(basePos.m_123341_() >> 4, basePos.m_123343_() >> 4);
                level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);

                // 搜索草方块，获取放置高度
                BlockPos grassPos = findNearestGrass(level, basePos, SEARCH_RADIUS);
                int placeY;

                // Same height rule as the neon portal, but without the per-branch log lines.
                if (grassPos != null) {
                    // 直接使用草方块高度
                    placeY = grassPos.m_123342_();
                } else {
                    placeY = level.m_5736_();
                }

                BlockPos placePos = new BlockPos(basePos.m_123341_(), placeY, basePos.m_123343_());

                // 生成底座
                generateBase(level, placePos, template);

                // 生成结构
                StructurePlaceSettings settings = new StructurePlaceSettings()
                        .m_74392_(false)
                        .m_163782_(false);

                template.m_230328_(level, placePos, placePos, settings, level.f_46441_, 2);

                LwwwwMod.LOGGER.info("成功生成破损培养仓在 {}", placePos);

            } catch (Exception e) {
                LwwwwMod.LOGGER.error("生成破损培养仓在 {} 失败: ", basePos, e);
                allSuccess = false;
            }
        }

        return allSuccess;
    }

    private static void generateBase(ServerLevel level, BlockPos placePos, StructureTemplate template) {
        // Only the X and Z extents of the size are used. The footprint grows by BASE_MARGIN on
        // each side: a template 5 wide at x=0 gives minX=-1 and maxX=0+5-1+1=5, so 7 columns.
        Vec3i size = template.m_163801_();

        int minX = placePos.m_123341_() - BASE_MARGIN;
        int maxX = placePos.m_123341_() + size.m_123341_() - 1 + BASE_MARGIN;
        int minZ = placePos.m_123343_() - BASE_MARGIN;
        int maxZ = placePos.m_123343_() + size.m_123343_() - 1 + BASE_MARGIN;

        // The base occupies the layer directly under the template and everything below it.
        int baseY = placePos.m_123342_() - 1;

        // 遍历底座区域下方的所有方块，直到地面
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // 从空气开始向下搜索地面
                int groundY = findGroundY(level, x, z, baseY);

                // 填充从底座到地面的方块，最多 MAX_BASE_DEPTH 格
                for (int y = baseY; y >= Math.max(groundY, baseY - MAX_BASE_DEPTH); y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);

                    // 只填充空气或可替换的方块，不破坏其他材质
                    if (state.m_60795_() || state.m_278721_() || state.m_247087_()) {
                        // Only cells passing one of the three checks above are overwritten, so
                        // existing blocks inside the column range stay.
                        level.m_7731_(pos, BASE_STATE, 2);
                    }
                }
            }
        }
    }

    /**
     * Scans down from startY to level.m_141937_() and returns one above the first block whose
     * m_60795_() is false, so a non-qualifying block at startY gives startY+1. If every cell down
     * to m_141937_() qualifies, it returns startY-3, which makes generateBase fill four cells.
     */
    private static int findGroundY(ServerLevel level, int x, int z, int startY) {
        for (int y = startY; y >= level.m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.m_8055_(pos).m_60795_()) {
                return y + 1;
            }
        }
        return startY - 3;
    }

    /**
     * Returns the first match in scan order, not the closest one. It checks 16 points on a circle
     * of the given radius first, then every column of the full square; null means neither pass
     * matched.
     */
    private static BlockPos findNearestGrass(ServerLevel level, BlockPos center, int radius) {
        // 先在搜索半径的圆周上取16个点查找草方块
        for (int i = 0; i < 16; i++) {
            // Example with radius 32: i=1 gives angle π/8, dx=round(32·0.924)=30 and
            // dz=round(32·0.383)=12; i=4 gives dx=0 and dz=32. The center column is not among the
            // circle points.
            double angle = 2 * Math.PI * i / 16;
            int dx = (int) Math.round(radius * Math.cos(angle));
            int dz = (int) Math.round(radius * Math.sin(angle));

            int x = center.m_123341_() + dx;
            int z = center.m_123343_() + dz;

            // 获取该位置的地表高度
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);

            // 检查该位置及其周围是否有草方块
            BlockPos surfacePos = new BlockPos(x, y, z);

            // 检查表面
            if (level.m_8055_(surfacePos).m_60713_(Blocks.f_50440_)) {
                return surfacePos;
            }

            // 检查表面下1-3格
            for (int offset = 1; offset <= 3; offset++) {
                BlockPos belowPos = surfacePos.m_6625_(offset);
                if (level.m_8055_(belowPos).m_60713_(Blocks.f_50440_)) {
                    return belowPos;
                }
            }

            // 检查表面上1格
            BlockPos abovePos = surfacePos.m_7494_();
            if (level.m_8055_(abovePos).m_60713_(Blocks.f_50440_)) {
                return abovePos;
            }
        }

        // 如果圆周搜索失败，进行完整搜索
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;

                int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                BlockPos surfacePos = new BlockPos(x, y, z);

                // 检查表面
                if (level.m_8055_(surfacePos).m_60713_(Blocks.f_50440_)) {
                    return surfacePos;
                }

                // 检查表面下1-3格
                for (int offset = 1; offset <= 3; offset++) {
                    BlockPos belowPos = surfacePos.m_6625_(offset);
                    if (level.m_8055_(belowPos).m_60713_(Blocks.f_50440_)) {
                        return belowPos;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Per-level saved data that maps dimension key strings to a generated flag, stored under
     * DATA_NAME.
     */
    public static class PortalGenerationData extends SavedData {
        private static final String DATA_NAME = "lwwwwmod_portal_generation";
        /**
         * generateAllStructures keys this map by the full dimension key, such as
         * "lwwwwmod:41_universe". This class only ever writes true into it.
         */
        private final Map<String, Boolean> generatedDimensions = new HashMap<>();

        public PortalGenerationData() {}

        /**
         * Loading constructor: reads every key of the "generatedDimensions" subtag as a boolean,
         * the inverse of m_7176_.
         */
        public PortalGenerationData(CompoundTag tag) {
            CompoundTag dimensionsTag = tag.m_128469_("generatedDimensions");
            for (String key : dimensionsTag.m_128431_()) {
                generatedDimensions.put(key, dimensionsTag.m_128471_(key));
            }
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag dimensionsTag = new CompoundTag();
            for (Map.Entry<String, Boolean> entry : generatedDimensions.entrySet()) {
                dimensionsTag.m_128379_(entry.getKey(), entry.getValue());
            }
            tag.m_128365_("generatedDimensions", dimensionsTag);
            return tag;
        }

        public boolean hasGenerated(String dimensionKey) {
            // An unknown key counts as not generated, so a fresh level starts with every dimension
            // unplaced.
            return generatedDimensions.getOrDefault(dimensionKey, false);
        }

        public void markGenerated(String dimensionKey) {
            generatedDimensions.put(dimensionKey, true);
            // Calls m_77762_() right after the change, so callers need no separate call.
            m_77762_();
        }

        /**
         * Passes both constructor references together with DATA_NAME to the level's m_8895_(); the
         * CompoundTag constructor matches the layout written by m_7176_.
         */
        public static PortalGenerationData get(ServerLevel level) {
            return level.m_8895_().m_164861_(
                    PortalGenerationData::new,
                    PortalGenerationData::new,
                    DATA_NAME
            );
        }
    }
}
