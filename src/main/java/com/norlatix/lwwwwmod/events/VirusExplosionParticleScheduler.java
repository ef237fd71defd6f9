/*
 * Spreads the virus explosion particles over several server ticks. schedule queues four bursts in
 * a static list, and the end-of-server-tick handler sends each burst through its own level once
 * that level's m_46467_ value reaches the burst's tick, then drops it. The list is shared by every
 * level and explosion, so bursts from different explosions wait side by side.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 将魔蜥病毒爆炸粒子拆分为多个波次，分批生成。
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public final class VirusExplosionParticleScheduler {
    private static final int TOTAL_PARTICLES = 20;
    private static final int BATCHES = 4;
    private static final int BATCH_INTERVAL_TICKS = 2;
    private static final double BASE_SPREAD = 1.2D;
    private static final List<PendingBurst> PENDING = new ArrayList<>();

    private VirusExplosionParticleScheduler() {
    }

    public static void schedule(ServerLevel level, double x, double y, double z) {
        // 20 / 4 = 5 particles per burst; the max keeps at least 1 if the constants change.
        int perBatch = Math.max(1, TOTAL_PARTICLES / BATCHES);
        long now = level.m_46467_();
        for (int batch = 0; batch < BATCHES; batch++) {
            // The bursts run at now, now + 2, now + 4 and now + 6.
            long executeTick = now + (long) batch * BATCH_INTERVAL_TICKS;
            // The spread grows with each batch: 0.66, 0.96, 1.26 and 1.56.
            double spread = BASE_SPREAD * (0.55D + batch * 0.25D);
            PENDING.add(new PendingBurst(level, x, y, z, executeTick, perBatch, spread));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        Iterator<PendingBurst> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingBurst burst = iterator.next();
            // Each burst is checked on its own, so a burst that isn't due never holds back one
            // that is.
            if (burst.level().m_46467_() < burst.executeAt()) {
                continue;
            }
            // Particles appear 0.2 above the stored centre, with the same spread on all three axes
            // and 0.0 as the last argument.
            burst.level().m_8767_(
                    ParticleInit.VIRUS_EXPLOSION_PARTICLE.get(),
                    burst.x(),
                    burst.y() + 0.2D,
                    burst.z(),
                    burst.count(),
                    burst.spread(),
                    burst.spread(),
                    burst.spread(),
                    0.0D
            );
            // Removing through the iterator lets entries be dropped while the list is being
            // walked.
            iterator.remove();
        }
    }

    /**
     * Keeps the level so each burst is timed and shown in the level it came from.
     */
    private record PendingBurst(ServerLevel level, double x, double y, double z, long executeAt, int count, double spread) {
    }
}
