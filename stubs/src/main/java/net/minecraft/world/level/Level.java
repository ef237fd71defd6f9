// Stand-in for Minecraft's Level (not the real library): only the members lwwwwmod uses.
// Keeps block states by position (flat ground below y=64 where nothing was set), block entities, entities, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final int GROUND_TOP = 63;

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType = new DimensionType();
    protected final Data levelData;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final GameRules gameRules = new GameRules();
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private int maxSetY = Integer.MIN_VALUE;
    private final Set<Long> touchedSections = new HashSet<>();
    protected final Set<BlockPos> randomTicking = new HashSet<>();
    protected boolean raining;
    protected Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.registryAccess = registryAccess;
        this.levelData = new Data();
        if (registryAccess != null) this.damageSources = new DamageSources(registryAccess);
    }

    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public DimensionType m_6042_() { return dimensionType; }
    @Override public LevelData m_6106_() { return levelData; }
    public long m_46467_() { return m_6106_().m_6793_(); }
    public long m_46468_() { return m_6106_().m_6792_(); }
    /**
     * Day is judged from the day-time window alone, so a day time of 24500 gives 500 and counts as
     * day; Minecraft's isDay instead tests sky darkening, which rain and thunder also raise.
     */
    public boolean m_46461_() { long t = m_46468_() % 24000L; return t < 12300L || t > 23850L; }
    public int m_46941_() { return (int) (m_46468_() / 24000L % 8L + 8L) % 8; }
    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos); }
    public Difficulty m_46791_() { return difficulty; }
    public GameRules m_46469_() { return gameRules; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public DamageSources m_269111_() { if (damageSources == null) damageSources = new DamageSources(registryAccess); return damageSources; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public int m_5736_() { return GROUND_TOP; }
    /**
     * Sky darkening is 0 by day and 11 by night, with no dusk steps or weather, where Minecraft's
     * value moves through that range as time passes.
     */
    public int m_46803_(BlockPos pos) { return m_45524_(pos, m_46461_() ? 0 : 11); }
    public boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000; }

    // ---- blocks ----
    public BlockState groundState(int y) {
        if (y < m_141937_()) return Blocks.f_50016_.m_49966_();
        if (y == m_141937_()) return Blocks.f_50752_.m_49966_();
        if (y < GROUND_TOP - 3) return Blocks.f_50069_.m_49966_();
        if (y < GROUND_TOP) return Blocks.f_50493_.m_49966_();
        if (y == GROUND_TOP) return Blocks.f_50440_.m_49966_();
        return Blocks.f_50016_.m_49966_();
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = states.get(pos);
        return s != null ? s : groundState(pos.m_123342_());
    }

    /**
     * Only flag bit 1 is read here, making m_46672_ tell the neighbours; there are no shape
     * updates, client sync or light changes, which Minecraft ties to the other bits.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        states.put(pos, state);
        maxSetY = Math.max(maxSetY, pos.m_123342_());
        touchedSections.add(sectionKey(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4));
        if (state.m_60823_()) randomTicking.add(pos); else randomTicking.remove(pos);
        Block oldBlock = old.m_60734_(), newBlock = state.m_60734_();
        if (!f_46443_) old.m_60753_(this, pos, state, false);
        else if (oldBlock != newBlock && old.m_155947_()) m_46747_(pos);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                BlockEntity created = ((EntityBlock) newBlock).m_142194_(pos, state);
                if (created != null) m_151523_(created);
            } else {
                be.m_155250_(state);
            }
        }
        if (!f_46443_) state.m_60696_(this, pos, old, false);
        if (!f_46443_ && (flags & 1) != 0) m_46672_(pos, newBlock);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    @Override public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3); }

    @Override public boolean m_46953_(BlockPos pos, boolean drop, Entity entity) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_) Block.m_49892_(state, this, pos, m_7702_(pos), entity);
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    private static long sectionKey(int sx, int sy, int sz) { return ((long) sx & 0x3FFFFFL) << 42 | ((long) sz & 0x3FFFFFL) << 20 | (long) sy & 0xFFFFFL; }

    public boolean sectionTouched(int sx, int sy, int sz) { return touchedSections.contains(sectionKey(sx, sy, sz)); }

    public void m_46672_(BlockPos pos, Block from) {
        // Neighbours are told in Direction.values() order, not in Minecraft's west, east, down,
        // up, north, south order.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            m_8055_(n).m_60690_(this, n, from, pos, false);
        }
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /** Whether a neighbour gives a redstone signal towards pos, read through its block's signal method. */
    public boolean m_276867_(BlockPos pos) {
        // Only each neighbour block's own signal counts, whereas Minecraft also passes on power
        // conducted through a solid neighbour from the blocks around it.
        for (Direction d : Direction.values()) if (m_8055_(pos.m_121945_(d)).m_60746_(this, pos.m_121945_(d), d) > 0) return true;
        return false;
    }
    public void m_46796_(int type, BlockPos pos, int data) {}
    /**
     * Scheduled ticks are dropped, so a block that queues one never gets its tick.
     */
    @Override public void m_186460_(BlockPos pos, Block block, int delay) {}

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.max(GROUND_TOP, Math.min(maxSetY, m_151558_() - 1)); y >= m_141937_(); y--)
            if (type.test(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        return m_141937_();
    }

    /**
     * Status and load are ignored and each call builds a new LevelChunk, so it never gives null;
     * Minecraft may give null when load is false, and otherwise returns the loaded chunk itself.
     */
    @Override public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) { return m_6325_(x, z); }
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    public LevelChunk m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    // ---- block entities ----
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    // ---- entities ----
    @Override public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // Entries are keyed by the int id with no UUID check, so an entity whose id is taken
        // replaces the old entry, whereas Minecraft turns away a duplicate UUID.
        entities.put(entity.m_19879_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e != null && present(e) ? e : null;
    }

    protected boolean present(Entity e) { return !e.m_213877_() && e.m_9236_() == this; }

    public List<Entity> allEntities() {
        // Removed entities leave, and EntityLeaveLevelEvent fires, only in this sweep, not at the
        // moment of removal as in Minecraft.
        for (Entity gone : entities.values().stream().filter(e -> !present(e)).toList()) {
            entities.remove(gone.m_19879_());
            gone.onRemovedFromWorld();
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(gone, this));
        }
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (present(e) && type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    @Override public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    public <T extends LivingEntity> List<T> m_45971_(Class<T> type, TargetingConditions conditions, LivingEntity source, AABB box) {
        return m_6443_(type, box, e -> conditions.m_26885_(source, e));
    }

    public abstract List<? extends Player> m_6907_();

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public Player m_45930_(Entity from, double maxDist) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_()) continue;
            double d = p.m_20280_(from);
            if ((maxDist < 0 || d < maxDist * maxDist) && d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    public void m_7605_(Entity entity, byte event) {}

    // ---- effects (no-ops: nothing is drawn or heard) ----
    @Override public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    // ---- explosions ----
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Any interaction but NONE breaks blocks; in Minecraft the MOB mode first checks the
        // mobGriefing game rule.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction != ExplosionInteraction.NONE);
        explosion.explode();
        return explosion;
    }

    @Override public void close() {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    protected static class Data implements LevelData {
        public long gameTime, dayTime;

        @Override public long m_6793_() { return gameTime; }
        @Override public long m_6792_() { return dayTime; }
    }
}
