// Stand-in for Minecraft's Feature (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<RandomPatchConfiguration> f_65763_ = vanilla("random_patch", new Feature<>(null) {
        @Override public boolean m_142674_(FeaturePlaceContext<RandomPatchConfiguration> ctx) {
            RandomPatchConfiguration c = ctx.m_159778_();
            BlockPos origin = ctx.m_159777_();
            RandomSource r = ctx.m_225041_();
            int placed = 0, xz = c.f_191302_() + 1, y = c.f_191303_() + 1;
            for (int i = 0; i < c.f_191301_(); i++) {
                BlockPos p = origin.m_7918_(r.m_188503_(xz) - r.m_188503_(xz), r.m_188503_(y) - r.m_188503_(y), r.m_188503_(xz) - r.m_188503_(xz));
                if (c.f_191304_().m_203334_().m_226357_(ctx.m_159774_(), ctx.m_159775_(), r, p)) placed++;
            }
            return placed > 0;
        }
    });
    /**
     * The game places only if the state can survive there and handles double plants; this stub
     * requires an empty block and returns the set result.
     */
    public static final Feature<SimpleBlockConfiguration> f_65741_ = vanilla("simple_block", new Feature<>(null) {
        @Override public boolean m_142674_(FeaturePlaceContext<SimpleBlockConfiguration> ctx) {
            WorldGenLevel level = ctx.m_159774_();
            BlockPos pos = ctx.m_159777_();
            if (!level.m_46859_(pos)) return false;
            return level.m_7731_(pos, ctx.m_159778_().f_68069_().m_213972_(ctx.m_225041_(), pos), 2);
        }
    });

    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) { this.codec = codec; }

    /** The codec of this feature's configuration (none for the game's own features here). */
    public Codec<FC> codec() { return codec; }

    private static <C extends FeatureConfiguration> Feature<C> vanilla(String name, Feature<C> feature) {
        ForgeRegistries.FEATURES.register(new ResourceLocation(name), feature);
        return feature;
    }

    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

    /**
     * The game first checks that the level can write at pos and returns false if not; this stub
     * always places.
     */
    public boolean m_225028_(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return m_142674_(new FeaturePlaceContext<>(level, generator, random, pos, config));
    }
}
