package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A server-side handler that respawns NeonSerpent entities
 * which were removed unexpectedly.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonSerpentEventHandler {
    
    /**
     * Single data structure containing all serpent information
     */
    private static class SerpentData {
        /**
         * The UUID and dimension never change; a serpent seen in another dimension gets dropped
         * rather than updated.
         */
        public final UUID entityId;
        public final ResourceKey<Level> dimension;
        /**
         * Last known pose and health, overwritten in place by updateData; a respawn copies these
         * values.
         */
        public double x, y, z;
        public float yRot, xRot;
        public float health;
        public long lastUpdateTime;
        /**
         * These flags are volatile because the tick check reads them while event handlers write
         * them.
         */
        public volatile boolean isDead = false;
        public volatile boolean handlerActive = false;
        public volatile boolean isBeingRespawned = false;
        
        public SerpentData(UUID entityId, ResourceKey<Level> dimension, 
                          double x, double y, double z, 
                          float yRot, float xRot, float health) {
            this.entityId = entityId;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
            this.health = health;
            this.lastUpdateTime = System.currentTimeMillis();
        }
        
        public void updateData(double x, double y, double z, float yRot, float xRot, float health) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
            this.health = health;
            this.lastUpdateTime = System.currentTimeMillis();
        }
        
        /**
         * Measured in wall-clock time, not ticks. At 20 ticks per second, 300 ms is 6 ticks; on a
         * server slowed to 10 ticks per second it is only 3 ticks. Dead or mid-respawn entries
         * never count as inactive.
         */
        public boolean isInactive() {
            return !isDead && !isBeingRespawned && 
                   System.currentTimeMillis() - lastUpdateTime > 300L; // 6 ticks = 300ms
        }
    }
    
    // Single list containing all serpent data
    private static final List<SerpentData> SERPENT_DATA_LIST = new CopyOnWriteArrayList<>();
    
    // Fast lookup map for entity data by UUID
    private static final Map<UUID, SerpentData> SERPENT_DATA_MAP = new ConcurrentHashMap<>();
    
    // Handler ID tracking for debugging
    private static final Map<UUID, Integer> SERPENT_HANDLER_IDS = new ConcurrentHashMap<>();
    private static int nextHandlerId = 0;
    
    // Inactivity threshold in ticks
    private static final int INACTIVITY_THRESHOLD_TICKS = 6;
    /**
     * INACTIVITY_THRESHOLD_TICKS × TICK_TO_MS = 6 × 50 = 300 ms, the same limit written directly
     * into isInactive.
     */
    private static final long TICK_TO_MS = 50L; // 50ms per tick at normal speed
    
    // Radius to check for overlapping spawned entities
    private static final int RESPAWN_RADIUS = 50;
    
    /**
     * Starts tracking a NeonSerpent entity
     */
    public static void startHandlerForEntity(NeonSerpentEntity entity) {
        UUID entityId = entity.m_20148_();
        
        // Check if we already have a handler for this entity
        if (SERPENT_HANDLER_IDS.containsKey(entityId)) {
            // If an id is already registered, this returns before the stored data is refreshed.
            return;
        }
        
        // Check if we have existing data for this entity
        SerpentData existingData = SERPENT_DATA_MAP.get(entityId);
        // A live entry is reused in place, so it keeps its original dimension and its position in
        // SERPENT_DATA_LIST.
        if (existingData != null && !existingData.isDead) {
            // Update existing data
            existingData.updateData(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                                   entity.m_146908_(), entity.m_146909_(), entity.m_21223_());
            existingData.handlerActive = true;
            existingData.isBeingRespawned = false;
            
            // Start a new handler for this update
            int handlerId = SERPENT_HANDLER_IDS.getOrDefault(entityId, nextHandlerId++);
            SERPENT_HANDLER_IDS.put(entityId, handlerId);
            
            LwwwwMod.LOGGER.info("Re-activated NeonSerpent handler #{} for entity {} (health: {})", 
                handlerId, entityId, entity.m_21223_());
            return;
        }
        
        // Create new data entry
        SerpentData data = new SerpentData(
            entityId,
            entity.m_9236_().m_46472_(),
            entity.m_20185_(),
            entity.m_20186_(),
            entity.m_20189_(),
            entity.m_146908_(),
            entity.m_146909_(),
            entity.m_21223_()
        );
        
        data.handlerActive = true;
        // The entry must go into both the list and the map. stopHandlerForEntity removes it from
        // both, and the tick check only walks the list.
        SERPENT_DATA_LIST.add(data);
        SERPENT_DATA_MAP.put(entityId, data);
        
        int handlerId = nextHandlerId++;
        SERPENT_HANDLER_IDS.put(entityId, handlerId);
        
        LwwwwMod.LOGGER.info("Started NeonSerpent handler #{} for entity {} (health: {})", 
            handlerId, entityId, entity.m_21223_());
    }
    
    /**
     * Stop the handler for an entity and clean up internal tracking
     */
    public static void stopHandlerForEntity(UUID entityId) {
        // Remove from the map first, then remove the same object from the list. An unknown UUID
        // does nothing.
        SerpentData data = SERPENT_DATA_MAP.remove(entityId);
        if (data != null) {
            SERPENT_DATA_LIST.remove(data);
        }
        SERPENT_HANDLER_IDS.remove(entityId);
    }
    
    /**
     * Update entity data when entity is active
     */
    public static void updateEntityData(UUID entityId, double x, double y, double z,
                                      float yRot, float xRot, float health,
                                      ResourceKey<Level> dimension) {
        SerpentData data = SERPENT_DATA_MAP.get(entityId);
        
        // Updates to dead entries or entries being respawned are ignored, so a respawn in progress
        // keeps the pose it started from.
        if (data != null && !data.isDead && !data.isBeingRespawned) {
            data.updateData(x, y, z, yRot, xRot, health);
            
            // Stop tracking if the dimension changed
            if (!data.dimension.equals(dimension)) {
                // Dimension changed, remove old handler
                stopHandlerForEntity(entityId);
            }
        }
    }
    
    /**
     * Mark an entity as legitimately dead
     */
    public static void markEntityDead(UUID entityId) {
        SerpentData data = SERPENT_DATA_MAP.get(entityId);
        if (data != null && !data.isDead) {
            // A running check may still hold this entry in its snapshot after it leaves the list.
            // The isDead flag makes that check skip it.
            data.isDead = true;
            data.handlerActive = false;
            stopHandlerForEntity(entityId);
            LwwwwMod.LOGGER.info("NeonSerpent entity {} marked as legitimately dead (health: {})", 
                entityId, data.health);
        }
    }
    
    /**
     * Check and respawn entities that have become unresponsive
     */
    private static void checkAndRespawnEntities(ServerLevel level) {
        // Get a snapshot of the list to avoid concurrent modification
        List<SerpentData> snapshot = new ArrayList<>(SERPENT_DATA_LIST);
        
        // Track entities we've processed in this batch to avoid duplicates
        Set<UUID> processedEntities = new HashSet<>();
        
        for (SerpentData data : snapshot) {
            // Skip if already processed in this batch
            if (processedEntities.contains(data.entityId)) {
                continue;
            }
            
            // Skip if entity is marked as dead
            if (data.isDead) {
                continue;
            }
            
            // Skip if already being respawned
            if (data.isBeingRespawned) {
                continue;
            }
            
            // Only check entities in the current level
            if (!level.m_46472_().equals(data.dimension)) {
                continue;
            }
            
            // Check if entity has become inactive
            if (data.isInactive()) {
                // Check again if we're the one who should handle this
                synchronized (data) {
                    if (data.isDead || data.isBeingRespawned) {
                        // The continue releases the monitor before moving to the next entry.
                        continue;
                    }
                    // Mark as being respawned to prevent others from trying
                    data.isBeingRespawned = true;
                }
                
                boolean respawned = attemptRespawnEntity(level, data);
                if (respawned) {
                    processedEntities.add(data.entityId);
                } else {
                    // If respawn failed, allow another attempt
                    data.isBeingRespawned = false;
                }
            }
        }
    }
    
    /**
     * Attempt to respawn an inactive entity
     */
    private static boolean attemptRespawnEntity(ServerLevel level, SerpentData data) {
        // Check if any players are near the serpent's position
        boolean hasNearbyPlayer = false;
        for (Player player : level.m_6907_()) {
            // The distance is squared and compared against 50² = 2500.
            double distance = player.m_20275_(data.x, data.y, data.z);
            // Check within 50 blocks radius (2500 distance squared)
            if (distance <= 2500) {
                hasNearbyPlayer = true;
                break;
            }
        }
        
        // If no players are nearby, don't respawn
        if (!hasNearbyPlayer) {
            LwwwwMod.LOGGER.info("No nearby players, not respawning NeonSerpent at ({}, {}, {}) with health {}", 
                data.x, data.y, data.z, data.health);
            // Clean up this entity
            stopHandlerForEntity(data.entityId);
            // Returns true even though nothing is spawned. The entry is already removed, so the
            // caller must not clear isBeingRespawned.
            return true;
        }
        
        // Check if there are any nearby spawned NeonSerpent entities
        BlockPos respawnPos = new BlockPos((int)Math.floor(data.x), (int)Math.floor(data.y), (int)Math.floor(data.z));
        List<NeonSerpentEntity> nearbySerpents = level.m_45976_(NeonSerpentEntity.class, 
            new AABB(
                respawnPos.m_123341_() - RESPAWN_RADIUS, 
                respawnPos.m_123342_() - RESPAWN_RADIUS, 
                respawnPos.m_123343_() - RESPAWN_RADIUS,
                respawnPos.m_123341_() + RESPAWN_RADIUS, 
                respawnPos.m_123342_() + RESPAWN_RADIUS, 
                respawnPos.m_123343_() + RESPAWN_RADIUS
            )
        );
        
        // If there are nearby spawned entities, don't respawn
        if (!nearbySerpents.isEmpty()) {
            LwwwwMod.LOGGER.info("Found {} nearby NeonSerpent(s), not respawning duplicate at ({}, {}, {})", 
                nearbySerpents.size(), data.x, data.y, data.z);
            // Stop handler since we found an existing entity
            stopHandlerForEntity(data.entityId);
            // Any serpent in the box, of any UUID, counts as a duplicate.
            return true;
        }
        
        // Create new entity
        NeonSerpentEntity newEntity = (NeonSerpentEntity) ((EntityType) EntityRegister.NEON_SERPENT_ENTITY.get()).m_20615_(level);
        if (newEntity != null) {
            // Stop our handler for the old UUID before creating new entity
            stopHandlerForEntity(data.entityId);
            
            // Prepare the entity for respawning
            newEntity.resetForRespawn();
            
            // Set position, rotation and health
            newEntity.allowPositionChangeOnce(() -> {
                newEntity.m_6034_(data.x, data.y, data.z);
                newEntity.m_146922_(data.yRot);
                newEntity.m_146926_(data.xRot);
                
                // Set health directly to preserve it
                newEntity.allowHealthModificationOnce(() -> {
                    newEntity.m_21153_(data.health);
                });
            });
            
            // Spawn the new entity
            level.m_7967_(newEntity);
            
            // Start handler for new entity
            startHandlerForEntity(newEntity);
            
            LwwwwMod.LOGGER.info("Respawned NeonSerpent at ({}, {}, {}) with health {} due to illegal removal", 
                data.x, data.y, data.z, data.health);
            return true;
        }
        
        return false;
    }
    
    /**
     * Handle entity removal events
     * This is where we catch unauthorized removals
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        
        if (entity instanceof NeonSerpentEntity serpent) {
            UUID entityId = serpent.m_20148_();
            
            // Always update entity data before determining removal type
            updateEntityData(entityId, serpent.m_20185_(), serpent.m_20186_(), serpent.m_20189_(),
                           serpent.m_146908_(), serpent.m_146909_(), serpent.m_21223_(),
                           serpent.m_9236_().m_46472_());
            
            // Check if entity died completely (health is 0 or less)
            if (serpent.m_21223_() <= 0) {
                markEntityDead(entityId);
            } else if (event.getLevel() instanceof ServerLevel serverLevel) {
                // Check if entity was removed due to distance from all players
                // Get the nearest player to check distance
                Player nearestPlayer = serverLevel.m_45930_(serpent, -1.0);
                // With no player at all, this falls through and the entry stays tracked. The tick
                // check then drops it because no player is near.
                if (nearestPlayer != null) {
                    double distance = serpent.m_20270_(nearestPlayer);
                    // If no players within reasonable distance (128 blocks), it's natural chunk unload
                    if (distance > 128) {
                        LwwwwMod.LOGGER.info("NeonSerpent entity {} unloaded due to distance ({} blocks from nearest player), no respawn needed", 
                            entityId, Math.round(distance));
                        stopHandlerForEntity(entityId);
                        return;
                    }
                }
            }
            
            // Log the removal and let the respawn mechanism handle it
            LwwwwMod.LOGGER.warn("NeonSerpent entity {} removed unexpectedly (health: {}, position: {},{},{}) - will attempt respawn", 
                entityId, serpent.m_21223_(), serpent.m_20185_(), serpent.m_20186_(), serpent.m_20189_());
        }
    }
    
    /**
     * Server tick handler - checks for inactive entities
     * Only runs on the server
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both phases. Without this filter the check would run twice per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        // Only check every 7 ticks
        if (event.getServer().m_129921_() % 7 != 0) {
            return;
        }
        
        // Errors in one level are logged without affecting the others
        for (ServerLevel level : event.getServer().m_129785_()) {
            try {
                checkAndRespawnEntities(level);
            } catch (Exception e) {
                LwwwwMod.LOGGER.error("Error in NeonSerpent respawn check", e);
            }
        }
    }
    
    /**
     * Handle dimension unloading - stop handlers for entities in unloaded dimensions
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        
        ServerLevel level = (ServerLevel) event.getLevel();
        ResourceKey<Level> dimension = level.m_46472_();
        
        // Remove all handlers for this dimension
        List<SerpentData> toRemove = new ArrayList<>();
        
        for (SerpentData data : SERPENT_DATA_LIST) {
            if (data.dimension.equals(dimension)) {
                toRemove.add(data);
            }
        }
        
        for (SerpentData data : toRemove) {
            stopHandlerForEntity(data.entityId);
        }
    }
}
