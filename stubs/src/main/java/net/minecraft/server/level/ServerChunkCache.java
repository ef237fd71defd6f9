// Stand-in for Minecraft's ServerChunkCache (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final RandomState randomState = new RandomState();
    private ChunkGenerator generator = new ChunkGenerator() {};
    private final Set<ChunkPos> generated = new HashSet<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ChunkGenerator m_8481_() { return generator; }
    public void setGenerator(ChunkGenerator generator) { this.generator = generator; }
    public RandomState m_214994_() { return randomState; }

    /** Generates a chunk on its first request: the flat ground is already there, so only the decoration step runs. */
    LevelChunk generate(LevelChunk chunk) {
        if (generated.add(chunk.m_7697_())) generator.m_213609_(level, chunk, new StructureManager());
        return chunk;
    }
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {}
    public void m_8445_(Entity entity, Packet<?> packet) {}
}
