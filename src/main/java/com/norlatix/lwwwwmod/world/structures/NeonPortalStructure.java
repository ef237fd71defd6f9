/*
 * Defines a jigsaw-built structure that may start only near four fixed spots, each 600 blocks from
 * the world origin along the x or z axis. The codec maps the common structure settings plus seven
 * jigsaw parameters onto the constructor, which stores them unchanged. On each generation attempt,
 * a position built from the chunk at height 64 is tested against the four target squares. Outside
 * them the attempt yields nothing; inside them the stored parameters go to JigsawPlacement with
 * that position as the start.
 */
package com.norlatix.lwwwwmod.world.structures;

import com.norlatix.lwwwwmod.init.ModStructures;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class NeonPortalStructure extends Structure {
    /**
     * The codec field names are the keys read from data. Size must lie in 0 to 30 and
     * max_distance_from_center in 1 to 128, so out-of-range values fail decoding. The group order
     * must match the constructor's parameter order, because apply passes the decoded values
     * positionally.
     */
    public static final Codec<NeonPortalStructure> CODEC = RecordCodecBuilder.<NeonPortalStructure>mapCodec(instance ->
            instance.group(
                    Structure.m_226567_(instance),
                    StructureTemplatePool.f_210555_.fieldOf("start_pool").forGetter((structure) -> {
                        return structure.startPool;
                    }),
                    ResourceLocation.f_135803_.optionalFieldOf("start_jigsaw_name").forGetter((structure) -> {
                        return structure.startJigsawName;
                    }),
                    Codec.intRange(0, 30).fieldOf("size").forGetter((structure) -> {
                        return structure.size;
                    }),
                    HeightProvider.f_161970_.fieldOf("start_height").forGetter((structure) -> {
                        return structure.startHeight;
                    }),
                    Codec.BOOL.fieldOf("use_expansion_hack").forGetter((structure) -> {
                        return structure.useExpansionHack;
                    }),
                    Heightmap.Types.f_64274_.optionalFieldOf("project_start_to_heightmap").forGetter((structure) -> {
                        return structure.projectStartToHeightmap;
                    }),
                    Codec.intRange(1, 128).fieldOf("max_distance_from_center").forGetter((structure) -> {
                        return structure.maxDistanceFromCenter;
                    })
            ).apply(instance, NeonPortalStructure::new)).codec();

    private final Holder<StructureTemplatePool> startPool;
    /**
     * This is empty when the data omits start_jigsaw_name, and it is passed through to
     * JigsawPlacement as is.
     */
    private final Optional<ResourceLocation> startJigsawName;
    private final int size;
    private final HeightProvider startHeight;
    private final boolean useExpansionHack;
    private final Optional<Heightmap.Types> projectStartToHeightmap;
    private final int maxDistanceFromCenter;

    /**
     * No range checks happen here, so the bounds on size and max distance apply only to decoded
     * instances.
     */
    public NeonPortalStructure(Structure.StructureSettings settings,
                      Holder<StructureTemplatePool> startPool,
                      Optional<ResourceLocation> startJigsawName,
                      int size,
                      HeightProvider startHeight,
                      boolean useExpansionHack,
                      Optional<Heightmap.Types> projectStartToHeightmap,
                      int maxDistanceFromCenter) {
        super(settings);
        this.startPool = startPool;
        this.startJigsawName = startJigsawName;
        this.size = size;
        this.startHeight = startHeight;
        this.useExpansionHack = useExpansionHack;
        this.projectStartToHeightmap = projectStartToHeightmap;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
    }

    @Override
    public Optional<GenerationStub> m_214086_(Structure.GenerationContext context) {
        // 获取区块中心位置
        ChunkPos chunkpos = context.f_226628_();
        // The height is fixed at 64 regardless of terrain; only x and z come from the chunk
        // position.
        BlockPos blockpos = new BlockPos(chunkpos.m_45604_(), 64, chunkpos.m_45605_());

        int x = blockpos.m_123341_();
        int z = blockpos.m_123343_();
        // Each target is a 63-block square centred on (600, 0), (-600, 0), (0, 600) or (0, -600).
        // A coordinate passes when it is strictly less than 32 away on both axes, so x = 631, z =
        // 8 passes while x = 632 fails.
        boolean isValidLocation = false;

        // 检查4个目标区域
        if (Math.abs(x - 600) < 32 && Math.abs(z - 0) < 32) isValidLocation = true;
        else if (Math.abs(x + 600) < 32 && Math.abs(z - 0) < 32) isValidLocation = true;
        else if (Math.abs(x - 0) < 32 && Math.abs(z - 600) < 32) isValidLocation = true;
        else if (Math.abs(x - 0) < 32 && Math.abs(z + 600) < 32) isValidLocation = true;

        // 如果不是以上任何一个指定的坐标区域，则不生成
        if (!isValidLocation) {
            // An empty result means no structure starts in this chunk. Otherwise every stored
            // field, including the optional heightmap projection, is forwarded to JigsawPlacement
            // unchanged.
            return Optional.empty();
        }

        // 使用JigsawPlacement来生成结构
        return JigsawPlacement.m_227238_(
                context,
                this.startPool,
                this.startJigsawName,
                this.size,
                blockpos,
                this.useExpansionHack,
                this.projectStartToHeightmap,
                this.maxDistanceFromCenter
        );
    }

    /**
     * Returns the type held by ModStructures.NEON_PORTAL, resolved through get() on each call.
     */
    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.NEON_PORTAL.get();
    }
}
