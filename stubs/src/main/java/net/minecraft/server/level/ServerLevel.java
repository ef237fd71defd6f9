// Stand-in for Minecraft's ServerLevel (not the real library): only the members lwwwwmod uses.
// Ticks its entities, block-entity tickers and scheduled block ticks; keeps saved data by name.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.PhantomSpawner;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final PhantomSpawner phantoms;
    private BlockPos sharedSpawn = new BlockPos(0, GROUND_TOP + 1, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, false, registryAccess);
        this.server = server;
        this.phantoms = dimension == Level.f_46428_ ? new PhantomSpawner() : null;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public LevelChunk m_6325_(int x, int z) { return chunkSource.generate(super.m_6325_(x, z)); }
    public StructureTemplateManager m_215082_() { return structureTemplates; }
    public BlockPos m_220360_() { return sharedSpawn; }
    /**
     * The angle is ignored in this stub; the game stores it with the position and sends both to
     * the players.
     */
    public void m_8733_(BlockPos pos, float angle) { sharedSpawn = pos.m_7949_(); }
    public void m_46465_() {}
    /**
     * Chunk inhabited time and moon brightness are fixed at 0 here; the game takes them from the
     * chunk and the moon phase.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), m_46467_(), 0L, 0.0F); }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p && present(p)) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID id) {
        if (id == null) return null;
        for (Entity e : entities.values()) if (present(e) && id.equals(e.m_20148_())) return e;
        return null;
    }

    /** Sends the particle to each player of this level within 32 blocks and returns how many; the client of this process
     *  (the player's own) shows it as the game's client does: count particles spread by a gaussian of (dx, dy, dz) with
     *  gaussian speeds, or with count 0 one particle moving by (dx, dy, dz) times speed. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        for (ServerPlayer p : m_6907_()) {
            if (p.m_20275_(x, y, z) >= 32 * 32) continue;
            reached++;
            if (client.f_91073_ == null || client.f_91074_ == null || !client.f_91074_.m_20148_().equals(p.m_20148_())) continue;
            if (count == 0) client.f_91073_.m_7106_(particle, x, y, z, dx * speed, dy * speed, dz * speed);
            for (int i = 0; i < count; i++)
                client.f_91073_.m_7106_(particle, x + f_46441_.m_188583_() * dx, y + f_46441_.m_188583_() * dy, z + f_46441_.m_188583_() * dz,
                        f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed);
        }
        return reached;
    }

    /** Sends the entity event to the players tracking the entity: the client of this process, if it shows this level, hands
     *  it to its copy of the entity at its next tick (to the copy it makes at that tick if the entity was just added). */
    @Override public void m_7605_(Entity entity, byte event) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        if (client.f_91073_ == null || client.f_91073_.shown != this) return;
        Entity copy = client.f_91073_.m_6815_(entity.m_19879_());
        client.execute(() -> {
            Entity to = copy != null ? copy : client.f_91073_.m_6815_(entity.m_19879_());
            if (to != null) to.m_7822_(event);
        });
    }

    @Override public void m_186460_(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.m_7949_();
        if (scheduledTicks.stream().noneMatch(t -> t.pos.equals(at) && t.block == block))
            scheduledTicks.add(new ScheduledTick(at, block, m_46467_() + Math.max(delay, 0)));
    }

    public void m_8793_(java.util.function.BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        levelData.gameTime++;
        // Day time advances on every tick here; the game skips this step when the doDaylightCycle
        // rule is off.
        levelData.dayTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.time <= m_46467_()) { due.add(t); it.remove(); }
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60734_() == t.block) state.m_222963_(this, t.pos, f_46441_);
        }
        if (phantoms != null) phantoms.m_7995_(this, m_46791_() != net.minecraft.world.Difficulty.PEACEFUL, true);
        // Each registered random-ticking position gets a 3 in 4096 chance per tick, about the
        // game's rate at randomTickSpeed 3, where instead each chunk section picks three random
        // positions.
        for (BlockPos pos : List.copyOf(randomTicking))
            if (f_46441_.m_188503_(4096) < 3) m_8055_(pos).m_222954_(this, pos, f_46441_);
        // Block entities tick before entities in this stub; the game's server level ticks its
        // entities first.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockEntityTicker<BlockEntity> ticker = ticker(be);
            if (ticker != null) ticker.m_155252_(this, be.m_58899_(), be.m_58900_(), be);
        }
        for (Entity e : allEntities()) if (present(e) && !e.m_20159_()) {
            e.m_8119_();
            tickPassengers(e);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : List.copyOf(vehicle.m_20197_())) if (!p.m_213877_() && p.m_20202_() == vehicle) {
            p.m_6083_();
            tickPassengers(p);
        }
    }

    @SuppressWarnings("unchecked")
    private BlockEntityTicker<BlockEntity> ticker(BlockEntity be) {
        return be.m_58900_().m_155944_(this, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.m_58903_());
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {}
}
