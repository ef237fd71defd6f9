/*
 * Splits a hit taken by a living entity that has the NEON_CHAIN effect evenly between that entity
 * and up to 30 other live NEON_CHAIN carriers near it, then draws particle lines along a minimum
 * spanning tree of them. onLivingHurt lowers the original event's amount to one share and deals
 * the same share to each partner itself. PROCESSING_DAMAGE marks every participant while that
 * happens, so nested onLivingHurt calls for them return without starting new chains.
 * LAST_PROCESS_TICK limits each entity to one chain per value of its tick counter, and
 * onEntityLeaveLevel removes its entries.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.effect.NeonChainEffect;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 霓光链锁效果事件处理器
 * 处理伤害的链式传播逻辑，确保不会导致逻辑锁死
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonChainEventHandler {

    // 防止无限递归的标记
    private static final Set<UUID> PROCESSING_DAMAGE = ConcurrentHashMap.newKeySet();
    /**
     * Maps an entity id to the f_19797_ value at which that entity last started a chain.
     */
    private static final Map<UUID, Integer> LAST_PROCESS_TICK = new ConcurrentHashMap<>();

    /**
     * Grows the target's bounding box on every side for the partner search, and is also the
     * longest line renderParticleLine will draw.
     */
    private static final double MAX_CHAIN_RANGE = 48.0;
    /**
     * Caps the partners besides the target, so at most 31 entities share one hit.
     */
    private static final int MAX_CHAINED_ENTITIES = 30;
    /**
     * Hits of 0.001 or less are passed through unchanged.
     */
    private static final float MIN_DAMAGE_THRESHOLD = 0.001F;

    /**
     * Each chain takes 200 ticks off the target's NEON_CHAIN duration.
     */
    private static final int DURATION_REDUCTION_TICKS = 200;

    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Returns when m_5776_ is true for the entity's level; onEntityLeaveLevel uses the same
        // test.
        if (event.getEntity().m_9236_().m_5776_()) return;

        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();

        if (!target.m_6084_() || !target.m_21023_(EffectInit.NEON_CHAIN.get())) return;

        float originalDamage = event.getAmount();
        if (originalDamage <= MIN_DAMAGE_THRESHOLD) return;

        UUID targetId = target.m_20148_();
        // add returns false when the id is already present, either because this entity is starting
        // a chain further up the call stack or because it is being hit as a partner in the loop
        // below, so the nested event keeps the amount it was given.
        if (!PROCESSING_DAMAGE.add(targetId)) return;

        try {
            int currentTick = target.f_19797_;
            Integer lastTick = LAST_PROCESS_TICK.get(targetId);
            // The same target starts at most one chain per value of its tick counter. Entries are
            // removed when the entity leaves the level.
            if (lastTick != null && lastTick == currentTick) return;
            // Recorded before the partner search, so a chain that later ends early still counts
            // for this tick.
            LAST_PROCESS_TICK.put(targetId, currentTick);

            List<LivingEntity> chainedEntities = getChainedEntitiesInRange(target);

            if (chainedEntities.isEmpty()) return;

            if (chainedEntities.size() > MAX_CHAINED_ENTITIES) {
                chainedEntities = chainedEntities.subList(0, MAX_CHAINED_ENTITIES);
            }

            // Example: a 12-point hit with 3 partners gives totalCount 4, and the target and each
            // partner take 3.
            int totalCount = chainedEntities.size() + 1;
            float sharedDamage = originalDamage / totalCount;

            // The original hit is lowered to the target's share; the others take theirs through the
            // loop below.
            event.setAmount(sharedDamage);
            // Only the target's effect is shortened; the partners keep their durations.
            reduceEffectDuration(target);

            List<LivingEntity> allAffected = new ArrayList<>(chainedEntities.size() + 1);
            allAffected.add(target);
            allAffected.addAll(chainedEntities);
            // Partners may have died since the search; sharedDamage was already computed from the
            // count before this filter and is not recomputed.
            allAffected.removeIf(living -> !living.m_6084_());

            // With one or no live entities left, no partner is hit, but the target's amount stays
            // lowered.
            if (allAffected.size() <= 1) return;

            DamageSource damageSource = event.getSource();

            Set<UUID> affectedIds = new HashSet<>(allAffected.size());
            // Every participant is marked before any damage is dealt, so the hurt events raised
            // for partners inside the loop find their ids present and return.
            for (LivingEntity entity : allAffected) {
                affectedIds.add(entity.m_20148_());
                PROCESSING_DAMAGE.add(entity.m_20148_());
            }

            try {
                for (LivingEntity entity : allAffected) {
                    if (entity.m_6084_()) {
                        // The target is not hit again here because the current event already
                        // carries its share through setAmount; it only gets the field particles.
                        if (entity == target) {
                            spawnPurpleFieldParticles(level, entity.m_20182_());
                        } else {
                            // Each partner takes the same share through the original damage
                            // source.
                            applyDamageWithoutKnockback(entity, damageSource, sharedDamage);
                        }
                    }
                }

                if (allAffected.size() >= 2) {
                    renderChainParticles(level, allAffected);
                }
            } finally {
                // 清除标记
                for (UUID id : affectedIds) {
                    PROCESSING_DAMAGE.remove(id);
                }
            }

        } catch (Exception e) {
            // The exception is logged and swallowed, so the triggering hit goes on with whatever
            // amount had been set.
            LwwwwMod.LOGGER.error("NeonChain effect processing error for entity: {}", targetId, e);
        } finally {
            // Runs on every exit path after the add above succeeded, including the early returns
            // inside the try.
            PROCESSING_DAMAGE.remove(targetId);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Keeps LAST_PROCESS_TICK limited to entities that have not left a level.
        LAST_PROCESS_TICK.remove(event.getEntity().m_20148_());
    }

    private static void reduceEffectDuration(LivingEntity entity) {
        MobEffectInstance currentEffect = entity.m_21124_(EffectInit.NEON_CHAIN.get());
        if (currentEffect == null) return;

        int currentDuration = currentEffect.m_19557_();
        if (currentDuration <= 0) return;

        // Example: 500 ticks left become 300; 150 ticks left give max(0, -50) = 0 and the effect
        // is simply removed.
        int newDuration = Math.max(0, currentDuration - DURATION_REDUCTION_TICKS);

        if (newDuration > 0) {
            // The removal and re-add run inside NeonChainEffect.withTemporaryUpdateSuppression;
            // the new instance copies the amplifier and the three flags and changes only the
            // duration.
            NeonChainEffect.withTemporaryUpdateSuppression(() -> {
                entity.m_21195_(EffectInit.NEON_CHAIN.get());
                entity.m_7292_(new MobEffectInstance(
                        EffectInit.NEON_CHAIN.get(),
                        newDuration,
                        currentEffect.m_19564_(),
                        currentEffect.m_19571_(),
                        currentEffect.m_19572_(),
                        currentEffect.m_19575_()
                ));
            });
        } else {
            entity.m_21195_(EffectInit.NEON_CHAIN.get());
        }
    }

    private static void applyDamageWithoutKnockback(LivingEntity entity, DamageSource source, float amount) {
        Vec3 originalMotion = entity.m_20184_();
        entity.m_6469_(source, amount);
        // The first and third components of the saved motion are multiplied by 0.0 and the second
        // is kept, so after m_6469_ the entity ends with zero in those two components and its
        // pre-hit value in the other.
        entity.m_20334_(originalMotion.f_82479_ * 0.0, originalMotion.f_82480_, originalMotion.f_82481_ * 0.0);
    }

    private static List<LivingEntity> getChainedEntitiesInRange(LivingEntity center) {
        Level level = center.m_9236_();
        if (level == null) return Collections.emptyList();

        // The box extends 48 past each face, so a partner near a corner can be farther than 48 in
        // straight-line distance; renderParticleLine skips such lines.
        AABB boundingBox = center.m_20191_().m_82400_(MAX_CHAIN_RANGE);

        List<LivingEntity> result = level.m_6443_(
                LivingEntity.class,
                boundingBox,
                entity -> entity != center && entity.m_6084_() && entity.m_21023_(EffectInit.NEON_CHAIN.get())
        );

        // Example: 45 matches are sorted by m_20238_ against the center position and cut to the 30
        // with the smallest values.
        if (result.size() > MAX_CHAINED_ENTITIES) {
            Vec3 centerPos = center.m_20182_();
            result.sort((first, second) -> Double.compare(
                    first.m_20238_(centerPos),
                    second.m_20238_(centerPos)
            ));
            result = result.subList(0, MAX_CHAINED_ENTITIES);
        }

        return result;
    }

    private static void spawnPurpleFieldParticles(Level level, Vec3 pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        for (int i = 0; i < 5; i++) {
            // Each of the 5 particles is offset within ±0.5 on every axis, with the second offset
            // raised by 0.5 so it falls between 0 and 1.
            double offsetX = (RANDOM.nextDouble() - 0.5) * 1.0;
            double offsetY = (RANDOM.nextDouble() - 0.5) * 1.0 + 0.5;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * 1.0;
            serverLevel.m_8767_(
                    ParticleInit.PURPLE_FIELD_PARTICLE.get(),
                    pos.f_82479_ + offsetX,
                    pos.f_82480_ + offsetY,
                    pos.f_82481_ + offsetZ,
                    1, 0, 0, 0, 0
            );
        }
    }

    private static void renderChainParticles(Level level, List<LivingEntity> entities) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        if (entities.size() < 2) return;

        List<LivingEntity> aliveEntities = new ArrayList<>(entities.size());
        for (LivingEntity entity : entities) {
            if (entity.m_6084_()) {
                aliveEntities.add(entity);
            }
        }

        // Lines need at least two live ends.
        if (aliveEntities.size() < 2) return;

        // A spanning tree over n entities has n−1 edges, so every entity is joined without drawing
        // a line for every pair.
        List<Edge> edges = buildConnectionGraph(aliveEntities);

        for (Edge edge : edges) {
            renderParticleLine(serverLevel, edge.from.m_20182_(), edge.to.m_20182_());
        }
    }

    private static void renderParticleLine(ServerLevel level, Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Lines longer than 48 or shorter than 0.5 draw nothing; the lower bound also keeps
        // invDist finite.
        if (distance > MAX_CHAIN_RANGE || distance < 0.5) return;

        // Example: distance 10 gives 15 + 3 = 18 particles, distance 1 gives 4 raised to the
        // minimum of 5, and distance 30 gives 48 capped at 40.
        int particleCount = Math.min(Math.max((int)(distance * 1.5) + 3, 5), 40);

        double invDist = 1.0 / distance;
        double dirX = dx * invDist;
        double dirY = dy * invDist;
        double dirZ = dz * invDist;

        double baseY = 0.5;

        SimpleParticleType particle = ParticleInit.DIGITAL_WAVE_PARTICLE.get();

        for (int i = 0; i < particleCount; i++) {
            // t runs from 0 to 1 inclusive, so the first and last particles sit at the endpoints;
            // particleCount is at least 5, so the divisor is never zero.
            double t = (double) i / (particleCount - 1);

            double jitter = 0.04;
            double offsetX = (RANDOM.nextDouble() - 0.5) * jitter;
            double offsetY = (RANDOM.nextDouble() - 0.5) * jitter + baseY;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * jitter;

            double x = from.f_82479_ + dx * t + offsetX;
            double y = from.f_82480_ + dy * t + offsetY;
            double z = from.f_82481_ + dz * t + offsetZ;

            level.m_8767_(particle, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * One drawn line, from the entity already in the tree to the entity it connected.
     */
    private static class Edge {
        final LivingEntity from;
        final LivingEntity to;

        Edge(LivingEntity from, LivingEntity to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Prim's algorithm over distances from m_82557_: minDist holds each unconnected entity's
     * closest distance to the tree and parent holds which tree entity gave it. Each round picks
     * the nearest unconnected entity, adds its edge to its parent, then updates the others.
     * Example: entities at 0, 1 and 5 on a line give edges 0–1 and then 1–5.
     */
    private static List<Edge> buildConnectionGraph(List<LivingEntity> entities) {
        int n = entities.size();
        if (n <= 1) return Collections.emptyList();

        Vec3[] positions = new Vec3[n];
        for (int i = 0; i < n; i++) {
            positions[i] = entities.get(i).m_20182_();
        }

        List<Edge> edges = new ArrayList<>(n - 1);

        boolean[] connected = new boolean[n];
        double[] minDist = new double[n];
        int[] parent = new int[n];

        Arrays.fill(minDist, Double.MAX_VALUE);
        Arrays.fill(parent, -1);
        // Entity 0 is the root: distance 0 makes it the first pick, and its parent stays -1, so it
        // adds no edge.
        minDist[0] = 0;

        for (int i = 0; i < n; i++) {
            int u = -1;
            double min = Double.MAX_VALUE;
            for (int v = 0; v < n; v++) {
                if (!connected[v] && minDist[v] < min) {
                    min = minDist[v];
                    u = v;
                }
            }

            // u stays -1 only when every remaining minDist is still MAX_VALUE; the break ends the
            // loop in that case.
            if (u == -1) break;

            connected[u] = true;

            if (parent[u] != -1) {
                edges.add(new Edge(entities.get(parent[u]), entities.get(u)));
            }

            Vec3 posU = positions[u];
            for (int v = 0; v < n; v++) {
                if (!connected[v]) {
                    double dist = posU.m_82557_(positions[v]);
                    if (dist < minDist[v]) {
                        minDist[v] = dist;
                        parent[v] = u;
                    }
                }
            }
        }

        return edges;
    }
}
