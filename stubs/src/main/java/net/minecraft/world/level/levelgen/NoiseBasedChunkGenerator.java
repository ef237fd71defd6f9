// Stand-in for Minecraft's NoiseBasedChunkGenerator (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(Holder<NoiseGeneratorSettings> settings) { this.settings = settings; }

    public Holder<NoiseGeneratorSettings> m_224341_() { return settings; }
}
