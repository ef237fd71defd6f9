/*
 * Spawns server-side particles around nearby living entities whose neon affinity attribute is
 * above zero, and sends them only to the player they surround. Each server player tick,
 * onEntityTick sends that player's queued particle batches, requests a rebuild of a per-player
 * entity cache sorted into 4-block zones once it is five ticks old, then reads that cache to
 * decide whether to queue a new batch. Per-player state lives in two maps keyed by the player
 * object, filled lazily and cleared on logout or clone. A weak map remembers, per entity, whether
 * its type id marks it as one of the mod's own neon entities, which are never counted.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonAffinityParticleSpawnHandler {

    // ===== 配置参数 =====
    private static final int BASE_PARTICLE_SPAWN_INTERVAL = 10;
    /**
     * At or below this many qualifying entities the player keeps the 10-tick interval and 2 to 4
     * particles per entity; above it the interval doubles and per-entity counts shrink.
     */
    private static final int MAX_ENTITY_THRESHOLD = 2;
    /**
     * Lower bound of the per-entity particle range, lowered by half the excess over the threshold.
     */
    private static final int MIN_BASE_PARTICLES = 2;
    /**
     * Upper bound of the per-entity particle range, lowered by the full excess over the threshold.
     */
    private static final int MAX_BASE_PARTICLES = 4;
    /**
     * Blocks added on every side of the player's bounding box to form the scanned area.
     */
    private static final double CHECK_RADIUS = 8.0;
    /**
     * Minimum ticks between full recounts of qualifying entities; between recounts the last count
     * is reused.
     */
    private static final int COOLDOWN_TICKS = 20;
    /**
     * Edge length of the cubic zones, and also the margin added around the area when the cache is
     * rebuilt.
     */
    private static final double SUB_ZONE_SIZE = 4.0;
    /**
     * A cache older than this many ticks is never read; generation waits for a rebuild.
     */
    private static final int ENTITY_CACHE_TTL = 5;
    private static final long ASYNC_TIMEOUT_MS = 2;

    // ===== 数据缓存 =====
    private static final Map<LivingEntity, Boolean> neonEntityCache = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Cooldown, last count and batch queue for each player, created on that player's first server
     * tick.
     */
    private static final Map<Player, PlayerCheckData> playerDataMap = new ConcurrentHashMap<>();
    private static final Map<Player, ZoneBasedEntityCache> zoneCacheMap = new ConcurrentHashMap<>();
    /**
     * A single daemon thread that does not keep the JVM alive. Cache rebuilds are queued on the
     * server thread, since they read the level's entity lists.
     */
    private static final ExecutorService PARTICLE_CALC_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NeonAffinity-Particle-Calculator");
        t.setDaemon(true);
        return t;
    });

    private static class PlayerCheckData {
        int lastCheckTick = 0;
        int lastValidEntityCount = 0;
        boolean lastHadNeonEntities = false;
        /**
         * Batches queued here during generation are sent at the start of the next tick, since
         * sending runs before generation.
         */
        final Queue<ParticleBatch> pendingParticleBatches = new LinkedList<>();

        /**
         * lastCheckTick starts at 0, so a player whose tick counter reads 15 is first recounted at
         * tick 20.
         */
        boolean shouldCheck(int currentTick) {
            return currentTick - lastCheckTick >= COOLDOWN_TICKS;
        }
    }

    private static class ZoneBasedEntityCache {
        /**
         * Zone key to the entities found in that zone at rebuild time; cleared on every rebuild.
         */
        private final Map<Long, List<LivingEntity>> zoneEntities = new HashMap<>();
        /**
         * volatile makes writes from the rebuild and the zeroing in onEntityTick visible to every
         * thread that reads it.
         */
        private volatile int cachedTick = 0;
        /**
         * The rebuilt area grown by SUB_ZONE_SIZE; null until the first rebuild, which forces a
         * rebuild on first use.
         */
        private AABB lastCheckArea = null;

        // Packs the zone coordinates into one long, 21 bits per axis
        private long getZoneKey(double x, double y, double z) {
            // floor puts negative coordinates in the lower zone: x = -1 gives zone -1, x = 10
            // gives zone 2.
            int zoneX = (int)Math.floor(x / SUB_ZONE_SIZE);
            int zoneY = (int)Math.floor(y / SUB_ZONE_SIZE);
            int zoneZ = (int)Math.floor(z / SUB_ZONE_SIZE);
            return ((long)zoneX << 42) | ((long)zoneY << 21) | (zoneZ & 0x1FFFFF);
        }

        public List<LivingEntity> getEntitiesInArea(ServerLevel level, AABB area, int currentTick) {
            // A hit needs a cache within the TTL and both corners of the requested box inside the
            // last rebuilt area.
            if (currentTick - cachedTick < ENTITY_CACHE_TTL &&
                    lastCheckArea != null &&
                    lastCheckArea.m_82393_(area.f_82288_, area.f_82289_, area.f_82290_) &&
                    lastCheckArea.m_82393_(area.f_82291_, area.f_82292_, area.f_82293_)) {
                return collectEntitiesFromZones(area);
            }

            // A miss rebuilds on the calling thread before reading, so the result is never empty
            // for lack of data.
            updateCache(level, area, currentTick);
            return collectEntitiesFromZones(area);
        }

        /**
         * Synchronized together with collectEntitiesFromZones so a read never sees a half-filled
         * zone map.
         */
        private synchronized void updateCache(ServerLevel level, AABB area, int currentTick) {
            zoneEntities.clear();
            // The 4-block margin lets a box shifted by up to 4 blocks on later ticks still fall
            // inside and count as a hit.
            lastCheckArea = area.m_82400_(SUB_ZONE_SIZE);

            // Every living entity is accepted, including the player itself; callers filter it out.
            List<LivingEntity> allEntities = level.m_6443_(
                    LivingEntity.class,
                    lastCheckArea,
                    e -> true
            );

            for (LivingEntity entity : allEntities) {
                long zoneKey = getZoneKey(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                zoneEntities.computeIfAbsent(zoneKey, k -> new ArrayList<>()).add(entity);
            }

            cachedTick = currentTick;
        }

        private synchronized List<LivingEntity> collectEntitiesFromZones(AABB area) {
            // A set drops duplicates; the returned order follows hashing, not distance.
            Set<LivingEntity> result = new HashSet<>();
            // Zones spanning the area: an x range from 10 to 27 covers zones 2 through 6.
            int minZoneX = (int)Math.floor(area.f_82288_ / SUB_ZONE_SIZE);
            int maxZoneX = (int)Math.floor(area.f_82291_ / SUB_ZONE_SIZE);
            int minZoneY = (int)Math.floor(area.f_82289_ / SUB_ZONE_SIZE);
            int maxZoneY = (int)Math.floor(area.f_82292_ / SUB_ZONE_SIZE);
            int minZoneZ = (int)Math.floor(area.f_82290_ / SUB_ZONE_SIZE);
            int maxZoneZ = (int)Math.floor(area.f_82293_ / SUB_ZONE_SIZE);

            for (int x = minZoneX; x <= maxZoneX; x++) {
                for (int y = minZoneY; y <= maxZoneY; y++) {
                    for (int z = minZoneZ; z <= maxZoneZ; z++) {
                        // Must pack the key exactly as getZoneKey does, or lookups miss every
                        // zone.
                        long zoneKey = ((long)x << 42) | ((long)y << 21) | (z & 0x1FFFFF);
                        List<LivingEntity> entities = zoneEntities.get(zoneKey);
                        if (entities != null) {
                            for (LivingEntity entity : entities) {
                                // Edge zones reach past the area, so each entity is rechecked
                                // against the exact box.
                                if (area.m_82393_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())) {
                                    result.add(entity);
                                }
                            }
                        }
                    }
                }
            }

            return new ArrayList<>(result);
        }
    }

    /**
     * Particles meant for one recipient, built in one tick and sent in a later one.
     */
    private static class ParticleBatch {
        final ServerPlayer targetPlayer;
        final List<ParticleData> particles = new ArrayList<>();

        ParticleBatch(ServerPlayer player) {
            this.targetPlayer = player;
        }

        void addParticle(ParticleOptions type, double x, double y, double z) {
            particles.add(new ParticleData(type, x, y, z));
        }

        /**
         * One packet per particle, sent only to targetPlayer, so other players never see these
         * particles.
         */
        void send() {
            if (particles.isEmpty()) return;

            for (ParticleData data : particles) {
                // Zero offsets and a count of 1 place each particle exactly at its stored
                // coordinates.
                ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(
                        data.type,
                        false,
                        data.x, data.y, data.z,
                        0, 0, 0,
                        0.1f,
                        1
                );
                targetPlayer.f_8906_.m_9829_(packet);
            }
        }
    }

    private static class ParticleData {
        final ParticleOptions type;
        final double x, y, z;

        ParticleData(ParticleOptions type, double x, double y, double z) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
        }

    }

    @SubscribeEvent
    public static void onEntityTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the work happens once per tick after the player's own
        // update.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players fail this test, so particles are produced only on the logical
        // server.
        if (!(event.player.m_9236_() instanceof ServerLevel serverLevel)) return;

        ServerPlayer player = (ServerPlayer) event.player;
        // The player's own tick counter drives every cooldown and interval, so timing differs per
        // player.
        int currentTick = player.f_19797_;

        PlayerCheckData data = playerDataMap.computeIfAbsent(player, p -> new PlayerCheckData());

        processPendingParticles(data);

        if (shouldUpdateCache(player, currentTick)) {
            updateEntityCache(player, serverLevel, currentTick);
        }

        generateParticlesFromCache(player, data, currentTick);

        // Every 100 ticks cachedTick is zeroed. On the next tick this forces a rebuild before
        // generation.
        if (currentTick % 100 == 0) {
            // Only an existing cache is reset; none is created here.
            ZoneBasedEntityCache cache = zoneCacheMap.get(player);
            if (cache != null) {
                cache.cachedTick = 0;
            }
        }
    }

    // Sends queued batches within a time budget of 0.5 ms per tick
    private static void processPendingParticles(PlayerCheckData data) {
        // The time check runs after each send, so at least one queued batch goes out whenever the
        // queue is not empty.
        long startTime = System.nanoTime();
        ParticleBatch batch;
        while ((batch = data.pendingParticleBatches.poll()) != null) {
            batch.send();
            if (System.nanoTime() - startTime > 500_000) {
                break;
            }
        }
    }

    private static boolean shouldUpdateCache(Player player, int currentTick) {
        ZoneBasedEntityCache cache = zoneCacheMap.get(player);
        // True when no cache exists yet or the current one has reached the TTL.
        return cache == null || currentTick - cache.cachedTick >= ENTITY_CACHE_TTL;
    }

    private static void updateEntityCache(ServerPlayer player, ServerLevel level, int currentTick) {
        level.m_7654_().execute(() -> {
            try {
                // Skips players removed by logout or clone after the rebuild was requested.
                if (!playerDataMap.containsKey(player)) return;
                long startTime = System.currentTimeMillis();
                // Grows the bounding box by 8 on every side: a 0.6-wide player gives an area 16.6
                // blocks wide.
                AABB checkArea = player.m_20191_().m_82400_(CHECK_RADIUS);

                ZoneBasedEntityCache cache = zoneCacheMap.computeIfAbsent(player, p -> new ZoneBasedEntityCache());
                cache.updateCache(level, checkArea, currentTick);

                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed > ASYNC_TIMEOUT_MS) {
                }
            } catch (Exception e) {
            }
        });
    }

    private static void generateParticlesFromCache(ServerPlayer player, PlayerCheckData data, int currentTick) {
        ZoneBasedEntityCache cache = zoneCacheMap.get(player);
        // Nothing is drawn unless a cache was filled within the TTL.
        if (cache == null || currentTick - cache.cachedTick >= ENTITY_CACHE_TTL) {
            return;
        }

        // Same area as the rebuild uses, so within the TTL this normally reads the cache without
        // rebuilding.
        AABB checkArea = player.m_20191_().m_82400_(CHECK_RADIUS);
        List<LivingEntity> nearbyEntities = cache.getEntitiesInArea((ServerLevel) player.m_9236_(), checkArea, currentTick);

        // Clearing the flag stops the replay branch until a recount finds entities again.
        if (nearbyEntities.isEmpty()) {
            data.lastHadNeonEntities = false;
            data.lastValidEntityCount = 0;
            return;
        }

        if (!data.shouldCheck(currentTick)) {
            // Between recounts the last count is replayed every 10 ticks, whatever the adjusted
            // interval.
            if (data.lastHadNeonEntities && currentTick % BASE_PARTICLE_SPAWN_INTERVAL == 0) {
                generateParticlesFromCacheCount(player, data.lastValidEntityCount, nearbyEntities);
            }
            return;
        }

        data.lastCheckTick = currentTick;

        int validEntityCount = 0;
        for (LivingEntity entity : nearbyEntities) {
            // The player, entities without affinity and the mod's neon entities are all excluded.
            if (entity != player && hasNeonAffinity(entity) && !isNeonEntity(entity)) {
                validEntityCount++;
            }
        }

        data.lastValidEntityCount = validEntityCount;
        data.lastHadNeonEntities = validEntityCount > 0;

        if (validEntityCount > 0) {
            int adjustedInterval = getAdjustedInterval(validEntityCount);
            // With 3 entities the interval is 20, so a recount spawns only on a tick divisible by
            // 20.
            if (currentTick % adjustedInterval == 0) {
                generateParticleBatches(player, data, validEntityCount, nearbyEntities);
            }
        }
    }

    private static void generateParticlesFromCacheCount(ServerPlayer player, int cachedCount,
                                                        List<LivingEntity> nearbyEntities) {
        if (cachedCount <= 0) return;

        ParticleBatch batch = new ParticleBatch(player);
        int remaining = cachedCount;
        for (LivingEntity entity : nearbyEntities) {
            // Caps the replay at the last counted number, even if more entities qualify now.
            if (remaining <= 0) break;
            if (entity != player && hasNeonAffinity(entity) && !isNeonEntity(entity)) {
                // Passing the cached count keeps per-entity particle numbers consistent with the
                // last recount.
                addEntityParticlesToBatch(entity, cachedCount, batch);
                remaining--;
            }
        }

        if (!batch.particles.isEmpty()) {
            // The state is looked up again because it is not passed in; a missing entry drops the
            // batch.
            PlayerCheckData data = playerDataMap.get(player);
            if (data != null) {
                data.pendingParticleBatches.offer(batch);
            }
        }
    }

    private static void generateParticleBatches(ServerPlayer player, PlayerCheckData data,
                                                int validEntityCount, List<LivingEntity> nearbyEntities) {
        ParticleBatch batch = new ParticleBatch(player);

        for (LivingEntity entity : nearbyEntities) {
            if (entity != player && hasNeonAffinity(entity) && !isNeonEntity(entity)) {
                addEntityParticlesToBatch(entity, validEntityCount, batch);
            }
        }

        if (!batch.particles.isEmpty()) {
            data.pendingParticleBatches.offer(batch);
        }
    }

    private static void addEntityParticlesToBatch(LivingEntity entity, int entityCount, ParticleBatch batch) {
        int particleCount = getAdjustedParticleCount(entity, entityCount);
        double width = entity.m_20205_();
        double height = entity.m_20206_();
        RandomSource random = entity.m_217043_();

        for (int i = 0; i < particleCount; i++) {
            // x and z spread across the entity's width centered on it; y runs from its feet up to
            // its full height.
            double x = entity.m_20185_() + (random.m_188500_() - 0.5) * width;
            double y = entity.m_20186_() + random.m_188500_() * height;
            double z = entity.m_20189_() + (random.m_188500_() - 0.5) * width;

            batch.addParticle(ParticleInit.CHANGE_PARTICLE.get(), x, y, z);
        }
    }

    private static int getAdjustedInterval(int entityCount) {
        return entityCount <= MAX_ENTITY_THRESHOLD ? BASE_PARTICLE_SPAWN_INTERVAL : BASE_PARTICLE_SPAWN_INTERVAL * 2;
    }

    private static boolean hasNeonAffinity(LivingEntity entity) {
        // A missing attribute instance gives false without reading any value.
        return entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null &&
                entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) > 0;
    }

    private static boolean isNeonEntity(LivingEntity entity) {
        // Evaluated once per entity object, then reused until the entity is collected.
        return neonEntityCache.computeIfAbsent(entity, e -> {
            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            return entityId != null &&
                    entityId.m_135827_().equals("lwwwwmod") &&
                    entityId.m_135815_().startsWith("neon_");
        });
    }

    private static int getAdjustedParticleCount(LivingEntity entity, int entityCount) {
        RandomSource random = entity.m_217043_();
        if (entityCount <= MAX_ENTITY_THRESHOLD) {
            // nextInt(3) + 2 gives 2, 3 or 4 particles.
            return random.m_188503_(MAX_BASE_PARTICLES - MIN_BASE_PARTICLES + 1) + MIN_BASE_PARTICLES;
        }

        // With 3 entities the range is 2..3, with 4 it is 1..2, and from 5 on both bounds clamp to
        // 1.
        int reduction = entityCount - MAX_ENTITY_THRESHOLD;
        int reducedMax = Math.max(1, MAX_BASE_PARTICLES - reduction);
        int reducedMin = Math.max(1, MIN_BASE_PARTICLES - (reduction / 2));

        // Equal clamped bounds return that value directly, since a bound of zero is not valid for
        // nextInt.
        if (reducedMin >= reducedMax) {
            return reducedMin;
        }
        return random.m_188503_(reducedMax - reducedMin + 1) + reducedMin;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        // Removing both entries also makes any pending rebuild for this player return early.
        playerDataMap.remove(player);
        zoneCacheMap.remove(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // The old player object's state is dropped; the new object starts fresh on its first tick.
        playerDataMap.remove(original);
        zoneCacheMap.remove(original);
    }

    public static void shutdown() {
        // Waits up to one second for queued work, then interrupts it; an interrupt while waiting
        // forces the same.
        PARTICLE_CALC_EXECUTOR.shutdown();
        try {
            if (!PARTICLE_CALC_EXECUTOR.awaitTermination(1, TimeUnit.SECONDS)) {
                PARTICLE_CALC_EXECUTOR.shutdownNow();
            }
        } catch (InterruptedException e) {
            PARTICLE_CALC_EXECUTOR.shutdownNow();
        }
    }
}
