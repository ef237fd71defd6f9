/*
 * Runs a server-side link beam effect. A LinkBeamEvent registers one ActiveLinkBeam per caster
 * UUID, and that beam scatters MAX_TARGETS two-point links on its first trigger and every
 * TRIGGER_INTERVAL ticks after. spawnOriginPoints adds single links directly. onServerTick
 * advances beams first and then every ActiveTargetLink. Each link moves through a point phase, a
 * link phase that deals damage along its segment and bursts at its origins, a fade or hold phase,
 * and removal, sending its phase to clients each step. RANDOM, the two sound budgets and the shake
 * cooldown map are shared by every beam and link.
 */
package com.norlatix.lwwwwmod.events.linkbeam;

import com.norlatix.lwwwwmod.entity.MurderUavEntity;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.network.linkbeam.LinkBeamSyncPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LinkBeamEventHandler {
    
    /**
     * Holds at most one running beam per caster UUID; a new trigger for the same caster replaces
     * the entry.
     */
    private static final Map<UUID, ActiveLinkBeam> ACTIVE_BEAMS = new ConcurrentHashMap<>();
    /**
     * Holds every live link from all casters. It is only changed from the server tick and from
     * creation calls, and links are added here before they send their first packet.
     */
    private static final List<ActiveTargetLink> ACTIVE_LINKS = new ArrayList<>();
    private static final Random RANDOM = new Random();
    /**
     * Interval in ticks between repeat scatters of a running beam.
     */
    private static final int TRIGGER_INTERVAL = 30;
    private static final double SEARCH_RADIUS = 50.0;
    /**
     * Exact number of links each trigger creates. Real targets come first, and random links fill
     * the rest.
     */
    private static final int MAX_TARGETS = 10;
    private static final int POINT_TO_LINK_TIME = 20;
    private static final int LINK_DURATION = 60;
    private static final int FADE_OUT_DURATION = 10;

    /**
     * Ticks a single-origin link stays in phase 4 after its link phase, in place of the fade
     * phase.
     */
    private static final int BURST_HOLD_DURATION = 25;
    /**
     * 20 + 60 + 10 = 90 ticks. This is passed as totalDuration for scattered links; the phase
     * timings in tick() decide when a link actually ends.
     */
    private static final int POINT_TOTAL_DURATION = POINT_TO_LINK_TIME + LINK_DURATION + FADE_OUT_DURATION;
    /**
     * Damage per hit from the one-time initial hit and from each five-tick continuous hit.
     */
    private static final float LINK_DAMAGE = 10.0f;

    public static final float ORIGIN_BURST_DAMAGE = 10.0f;
    /**
     * Half-width of the cube around each origin point that the burst searches, so each cube is 6
     * blocks on a side.
     */
    private static final double ORIGIN_BURST_RADIUS = 3.0;

    //origin burst screen shake tuning
    private static final double ORIGIN_SHAKE_RADIUS = 30.0;
    private static final float ORIGIN_SHAKE_INTENSITY = 0.45f;
    private static final int ORIGIN_SHAKE_DURATION = 12;
    private static final float ORIGIN_SHAKE_FREQUENCY = 0.35f;
    //per-player cooldown between origin burst shakes, in ticks
    private static final int ORIGIN_SHAKE_COOLDOWN = 8;
    /**
     * Game time of each player's last burst shake, keyed by player UUID and shared by all links so
     * overlapping bursts still respect the cooldown.
     */
    private static final Map<UUID, Long> LAST_ORIGIN_SHAKE_TICK = new ConcurrentHashMap<>();
    private static final int POINT_VERTICAL_SEARCH = 5;
    /**
     * Floor for every computed height. Preferred heights are kept at or above -63, and final
     * points at or above -63.5.
     */
    private static final int WORLD_BOTTOM = -64;

    // origin sound pitch range and per-tick sound budget
    private static final float ORIGIN_PITCH_MIN = 0.85f;
    private static final float ORIGIN_PITCH_MAX = 1.20f;
    private static final int MAX_ORIGIN_SOUNDS_PER_TICK = 6;
    /**
     * Separate budgets keep appear sounds and burst sounds from using up each other's per-tick
     * allowance.
     */
    private static final OriginSoundBudget APPEAR_SOUND_BUDGET = new OriginSoundBudget();
    private static final OriginSoundBudget BURST_SOUND_BUDGET = new OriginSoundBudget();

    /**
     * Counts sounds played within a single game tick and refuses the call after
     * MAX_ORIGIN_SOUNDS_PER_TICK of them.
     */
    private static final class OriginSoundBudget {
        private long tick = Long.MIN_VALUE;
        private int used = 0;

        /**
         * A different tick value resets the count, and the Long.MIN_VALUE start makes the first
         * call reset it. Example: with a limit of 6, calls one to six at time 500 return true, the
         * seventh returns false, and the first call at 501 returns true again.
         */
        boolean tryConsume(long now) {
            if (now != tick) {
                tick = now;
                used = 0;
            }
            if (used >= MAX_ORIGIN_SOUNDS_PER_TICK) return false;
            used++;
            return true;
        }
    }
    
    /**
     * Spawns origin points for the given caster.
     * One point creates a single-origin link that is removed after its burst; two points create a two-origin beam.
     */
    public static boolean spawnOriginPoints(LivingEntity caster, List<Vec3> origins, int pointDuration) {
        // Returns false, creating nothing, when the caster is null, when its level's f_46443_ flag
        // is set, or when origins is null or empty.
        if (caster == null || caster.m_9236_().f_46443_) return false;
        if (origins == null || origins.isEmpty()) return false;

        Vec3 point1 = origins.get(0);
        // With one origin both ends are the same point, so the burst in dealOriginBurstDamage runs
        // once. Entries after the second are ignored.
        Vec3 point2 = origins.size() > 1 ? origins.get(1) : point1;
        boolean singleOrigin = origins.size() < 2;
        int fadeDuration = 10;
        int totalDuration = pointDuration + LINK_DURATION + fadeDuration;

        // pointDuration becomes this link's point-phase length, clamped to at least 1 in the
        // constructor. A single origin sets removeAfterBurst, so the link goes to the phase 4 hold
        // instead of fading.
        ActiveTargetLink link = new ActiveTargetLink(caster, point1, point2, totalDuration, pointDuration, true, ORIGIN_BURST_DAMAGE, singleOrigin);
        ACTIVE_LINKS.add(link);
        // Sends phase 0 with progress 0 right away, so clients get the link before its first tick.
        link.sendSyncPacket(0, 0);

        // Unlike scattered links, this call skips APPEAR_SOUND_BUDGET and plays a sound on every
        // call.
        playOriginAppearSoundUnlimited(caster.m_9236_(), point1, point2);
        return true;
    }

    /**
     * Ignores a null caster and any caster whose level has the f_46443_ flag set.
     */
    @SubscribeEvent
    public static void onLinkBeamTrigger(LinkBeamEvent event) {
        LivingEntity caster = event.getCaster();
        if (caster == null || caster.m_9236_().f_46443_) {
            return;
        }
        
        UUID casterId = caster.m_20148_();
        
        // Removing before putting drops any older beam for this caster. Links that beam already
        // created stay in ACTIVE_LINKS and finish on their own.
        ACTIVE_BEAMS.remove(casterId);
        
        ActiveLinkBeam beam = new ActiveLinkBeam(caster, event.getDuration());
        ACTIVE_BEAMS.put(casterId, beam);
        
        // Fires the first scatter at once; the tick loop only fires again after TRIGGER_INTERVAL
        // more ticks.
        triggerLinkBeam(beam);
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs the work once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        // Process active link beams
        Iterator<Map.Entry<UUID, ActiveLinkBeam>> beamIterator = ACTIVE_BEAMS.entrySet().iterator();
        while (beamIterator.hasNext()) {
            Map.Entry<UUID, ActiveLinkBeam> entry = beamIterator.next();
            ActiveLinkBeam beam = entry.getValue();
            
            // Dead or expired beams are removed through the iterator, which the ConcurrentHashMap
            // entry set supports during iteration.
            if (!beam.tick()) {
                beamIterator.remove();
                continue;
            }
            
            // Trigger links if the interval is reached
            if (beam.ticksSinceLastTrigger >= TRIGGER_INTERVAL) {
                triggerLinkBeam(beam);
                beam.ticksSinceLastTrigger = 0;
            }
        }
        
        // Update active target links and remove finished ones
        Iterator<ActiveTargetLink> linkIterator = ACTIVE_LINKS.iterator();
        while (linkIterator.hasNext()) {
            ActiveTargetLink link = linkIterator.next();
            if (!link.tick()) {
                linkIterator.remove();
            }
        }
    }
    
    /**
     * Does nothing if the caster is null, fails m_6084_, or has a level with the f_46443_ flag
     * set.
     */
    private static void triggerLinkBeam(ActiveLinkBeam beam) {
        if (beam.caster == null || !beam.caster.m_6084_() || beam.caster.m_9236_().f_46443_) {
            return;
        }
        
        // search targets near caster
        AABB searchBox = new AABB(
                beam.caster.m_20185_() - SEARCH_RADIUS,
                beam.caster.m_20186_() - SEARCH_RADIUS,
                beam.caster.m_20189_() - SEARCH_RADIUS,
                beam.caster.m_20185_() + SEARCH_RADIUS,
                beam.caster.m_20186_() + SEARCH_RADIUS,
                beam.caster.m_20189_() + SEARCH_RADIUS
        );
        
        // Collects living entities in a 100-block cube centred on the caster, leaving out the
        // caster, entities failing m_6084_, and players passing m_7500_.
        List<LivingEntity> nearbyEntities = beam.caster.m_9236_().m_6443_(
                LivingEntity.class,
                searchBox,
                entity -> entity != beam.caster && entity.m_6084_() && !(entity instanceof Player && ((Player) entity).m_7500_())
        );
        
        // Randomly shuffle the targets
        Collections.shuffle(nearbyEntities, RANDOM);
        
        // Take at most MAX_TARGETS targets
        List<LivingEntity> targets = nearbyEntities.size() > MAX_TARGETS 
                ? nearbyEntities.subList(0, MAX_TARGETS)
                : nearbyEntities;
        
        //Create a target link relationship for each target
        for (LivingEntity target : targets) {
            // Each chosen target gets one link whose line crosses over that target's column.
            createLinkBeamForTarget(beam.caster, target);
        }
        
        // Fill up to MAX_TARGETS with random links near existing targets, or near the caster if there are none
        if (targets.size() < MAX_TARGETS) {
            // Example: 3 real targets leave 7 extra links, each placed near a target picked at
            // random with repeats allowed. With no targets, all 10 are placed around the caster.
            int remainingTargets = MAX_TARGETS - targets.size();
            if (!targets.isEmpty()) {
                for (int i = 0; i < remainingTargets; i++) {
                    // Randomly select an existing target as a reference point
                    LivingEntity referenceTarget = targets.get(RANDOM.nextInt(targets.size()));
                    createRandomLinkBeamNearTarget(beam.caster, referenceTarget);
                }
            } else {
                for (int i = 0; i < remainingTargets; i++) {
                    createRandomLinkBeamNearCaster(beam.caster);
                }
            }
        }
    }
    
    private static void createRandomLinkBeamNearTarget(LivingEntity caster, LivingEntity referenceTarget) {
        if (caster.m_9236_().f_46443_) {
            return;
        }
        
        net.minecraft.world.level.Level level = caster.m_9236_();
        
        Vec3 targetPos = referenceTarget.m_20182_();
        // The centre lies on a random bearing 2 to 20 blocks away horizontally from the reference
        // target.
        double angleRad = RANDOM.nextDouble() * Math.PI * 2;
        double distance = 2 + RANDOM.nextDouble() * 18; // 2-20 blocks
        double centerX = targetPos.f_82479_ + Math.cos(angleRad) * distance;
        double centerZ = targetPos.f_82481_ + Math.sin(angleRad) * distance;
        // Height varies by up to 2 blocks either way from the target's Y and never drops below
        // -63.
        double centerY = Math.max(WORLD_BOTTOM + 1.0, targetPos.f_82480_ + (RANDOM.nextDouble() - 0.5) * 4);
        
        createLinkBeamAtPosition(level, caster, centerX, centerY, centerZ);
    }
    
    private static void createRandomLinkBeamNearCaster(LivingEntity caster) {
        if (caster.m_9236_().f_46443_) {
            return;
        }
        
        net.minecraft.world.level.Level level = caster.m_9236_();
        
        //Pick a random center near the caster
        double angleRad = RANDOM.nextDouble() * Math.PI * 2;
        // Here the centre is 5 to 15 blocks from the caster, and its height varies by up to 3
        // blocks either way.
        double distance = 5 + RANDOM.nextDouble() * 10; // 5-15 blocks
        double centerX = caster.m_20185_() + Math.cos(angleRad) * distance;
        double centerZ = caster.m_20189_() + Math.sin(angleRad) * distance;
        double centerY = Math.max(WORLD_BOTTOM + 1.0, caster.m_20186_() + (RANDOM.nextDouble() - 0.5) * 6);
        
        createLinkBeamAtPosition(level, caster, centerX, centerY, centerZ);
    }
    
    private static void createLinkBeamAtPosition(net.minecraft.world.level.Level level, LivingEntity caster, 
                                                   double centerX, double centerY, double centerZ) {
        Vec3 centerPos = new Vec3(centerX, centerY, centerZ);
        
        // angle2 points roughly opposite angle1, differing from a straight half turn by at most
        // 0.25 radians.
        double angle1 = RANDOM.nextDouble() * Math.PI * 2;
        double angle2 = angle1 + Math.PI + (RANDOM.nextDouble() - 0.5) * 0.5;
        // Each end starts 3 to 8 blocks from the centre horizontally.
        double radius1 = 3 + RANDOM.nextDouble() * 5;
        double radius2 = 3 + RANDOM.nextDouble() * 5;
        
        double x1 = centerPos.f_82479_ + Math.cos(angle1) * radius1;
        double z1 = centerPos.f_82481_ + Math.sin(angle1) * radius1;
        double x2 = centerPos.f_82479_ + Math.cos(angle2) * radius2;
        double z2 = centerPos.f_82481_ + Math.sin(angle2) * radius2;
        
        // Each end gets its own preferred height within 2 blocks of the centre's Y, which
        // findAirPosition then adjusts.
        double preferredY1 = Math.max(WORLD_BOTTOM + 1.0, centerPos.f_82480_ + (RANDOM.nextDouble() - 0.5) * 4);
        double preferredY2 = Math.max(WORLD_BOTTOM + 1.0, centerPos.f_82480_ + (RANDOM.nextDouble() - 0.5) * 4);
        // Only the X and Z of these base vectors are read by findAirPosition; the 0 Y is ignored.
        Vec3 point1 = findAirPosition(level, new Vec3(x1, 0, z1), preferredY1);
        Vec3 point2 = findAirPosition(level, new Vec3(x2, 0, z2), preferredY2);
        point1 = clampToWorldBottom(point1);
        point2 = clampToWorldBottom(point2);
        
        Vec3 centerHorizontal = new Vec3(centerPos.f_82479_, 0, centerPos.f_82481_);
        Vec3 point1Horizontal = new Vec3(point1.f_82479_, 0, point1.f_82481_);
        // Unit horizontal direction from point1 toward the centre.
        Vec3 direction = centerHorizontal.m_82546_(point1Horizontal).m_82541_();
        double distanceToCenter = point1Horizontal.m_82554_(centerHorizontal);
        // Mirrors point1 through the centre horizontally. Example: centre (0, 0), point1 (3, 4)
        // gives distance 5, direction (-0.6, -0.8), and a result at (-3, -4).
        Vec3 point2HorizontalTarget = point1Horizontal.m_82549_(direction.m_82490_(distanceToCenter * 2.0));
        // point2 keeps the height chosen at (x2, z2); no new search is run at the mirrored spot,
        // and only the world-bottom clamp is applied again.
        point2 = new Vec3(point2HorizontalTarget.f_82479_, point2.f_82480_, point2HorizontalTarget.f_82481_);
        point2 = clampToWorldBottom(point2);
        
        List<Vec3> linePoints = Arrays.asList(point1, point2);
        
        // Create and add an active link relationship
        ActiveTargetLink link = new ActiveTargetLink(caster, point1, point2, POINT_TOTAL_DURATION);
        ACTIVE_LINKS.add(link);
        link.sendSyncPacket(0, 0);

        playOriginAppearSound(level, point1, point2);
    }
    
    private static Vec3 findAirPosition(net.minecraft.world.level.Level level, Vec3 basePos, double preferredY) {
        // The preferred height is raised to at least -63 before any block is checked.
        preferredY = Math.max(WORLD_BOTTOM + 1.0, preferredY);
        BlockPos blockPos = BlockPos.m_274561_(basePos.f_82479_, preferredY, basePos.f_82481_);
        
        // If the block at the preferred height passes m_46859_, the exact preferred Y is returned,
        // not rounded to a block.
        if (level.m_46859_(blockPos)) {
            return new Vec3(basePos.f_82479_, preferredY, basePos.f_82481_);
        }
        
        // Checks alternate from near to far, up to 5 blocks: the m_6630_(offset) position, then
        // the m_6625_(offset) position. The first one that passes is used.
        for (int offset = 1; offset <= POINT_VERTICAL_SEARCH; offset++) {
            BlockPos upPos = blockPos.m_6630_(offset);
            if (level.m_46859_(upPos) && upPos.m_123342_() > WORLD_BOTTOM) {
                // Search hits return the block's integer Y plus 0.5. Example: preferred Y 70.3
                // fails, and block 71 passes, so Y becomes 71.5.
                return new Vec3(basePos.f_82479_, upPos.m_123342_() + 0.5, basePos.f_82481_);
            }

            BlockPos downPos = blockPos.m_6625_(offset);
            if (downPos.m_123342_() > WORLD_BOTTOM && level.m_46859_(downPos)) {
                return new Vec3(basePos.f_82479_, downPos.m_123342_() + 0.5, basePos.f_82481_);
            }
        }
        
        // If no block within 5 passes, the preferred height is returned after the world-bottom
        // clamp.
        return clampToWorldBottom(new Vec3(basePos.f_82479_, preferredY, basePos.f_82481_));
    }

    private static Vec3 clampToWorldBottom(Vec3 pos) {
        // Any Y below -63.5 is lifted to exactly -63.5; X and Z are unchanged.
        if (pos.f_82480_ < WORLD_BOTTOM + 0.5) {
            return new Vec3(pos.f_82479_, WORLD_BOTTOM + 0.5, pos.f_82481_);
        }
        return pos;
    }
    
    private static void createLinkBeamForTarget(LivingEntity caster, LivingEntity target) {
        if (caster.m_9236_().f_46443_) {
            return;
        }
        
        net.minecraft.world.level.Level level = caster.m_9236_();
        
        Vec3 targetPos = target.m_20182_();
        
        // Same layout as createLinkBeamAtPosition but wider: ends start 5 to 15 blocks from the
        // target, and heights vary by up to 3 blocks from the target's Y.
        double angle1 = RANDOM.nextDouble() * Math.PI * 2;
        double angle2 = angle1 + Math.PI + (RANDOM.nextDouble() - 0.5) * 0.5;
        double radius1 = 5 + RANDOM.nextDouble() * 10;
        double radius2 = 5 + RANDOM.nextDouble() * 10;
        
        double x1 = targetPos.f_82479_ + Math.cos(angle1) * radius1;
        double z1 = targetPos.f_82481_ + Math.sin(angle1) * radius1;
        double x2 = targetPos.f_82479_ + Math.cos(angle2) * radius2;
        double z2 = targetPos.f_82481_ + Math.sin(angle2) * radius2;
        
        double preferredY1 = Math.max(WORLD_BOTTOM + 1.0, targetPos.f_82480_ + (RANDOM.nextDouble() - 0.5) * 6);
        double preferredY2 = Math.max(WORLD_BOTTOM + 1.0, targetPos.f_82480_ + (RANDOM.nextDouble() - 0.5) * 6);
        Vec3 point1 = findAirPosition(level, new Vec3(x1, 0, z1), preferredY1);
        Vec3 point2 = findAirPosition(level, new Vec3(x2, 0, z2), preferredY2);
        point1 = clampToWorldBottom(point1);
        point2 = clampToWorldBottom(point2);
        
        // Mirrors point1 through the target's horizontal position, so the segment passes over the
        // target's column. point2 keeps its own searched height.
        Vec3 targetHorizontal = new Vec3(targetPos.f_82479_, 0, targetPos.f_82481_);
        Vec3 point1Horizontal = new Vec3(point1.f_82479_, 0, point1.f_82481_);
        Vec3 direction = targetHorizontal.m_82546_(point1Horizontal).m_82541_();
        double distanceToTarget = point1Horizontal.m_82554_(targetHorizontal);
        Vec3 point2HorizontalTarget = point1Horizontal.m_82549_(direction.m_82490_(distanceToTarget * 2.0));
        point2 = new Vec3(point2HorizontalTarget.f_82479_, point2.f_82480_, point2HorizontalTarget.f_82481_);
        point2 = clampToWorldBottom(point2);
        
        List<Vec3> linePoints = Arrays.asList(point1, point2);
        
        // This link records the target, so its sync packets carry the target's m_19879_ id.
        ActiveTargetLink link = new ActiveTargetLink(caster, target, point1, point2, POINT_TOTAL_DURATION);
        ACTIVE_LINKS.add(link);
        link.sendSyncPacket(0, 0);

        playOriginAppearSound(level, point1, point2);
    }

    /**
     * Returns false without playing anything if the level is not a ServerLevel or this tick's
     * appear-sound budget is used up.
     */
    private static boolean playOriginAppearSound(net.minecraft.world.level.Level level, Vec3 point1, Vec3 point2) {
        if (!(level instanceof ServerLevel serverLevel)) return false;
        if (!APPEAR_SOUND_BUDGET.tryConsume(serverLevel.m_46467_())) return false;
        playOriginAppearSoundUnlimited(level, point1, point2);
        return true;
    }

    private static void playOriginAppearSoundUnlimited(net.minecraft.world.level.Level level, Vec3 point1, Vec3 point2) {
        // Plays at the midpoint of the two ends; for a single origin that is the origin itself.
        Vec3 soundPos = point1.m_82549_(point2).m_82490_(0.5);
        level.m_6263_(null,
                soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_,
                SoundInit.MURDER_GOD_ORIGIN.get(), SoundSource.HOSTILE,
                1.40f, randomPitch());
    }

    private static float randomPitch() {
        // Uniform pitch between 0.85 and 1.20. Example: nextFloat 0.5 gives 0.85 + 0.5 × 0.35 =
        // 1.025.
        return ORIGIN_PITCH_MIN + RANDOM.nextFloat() * (ORIGIN_PITCH_MAX - ORIGIN_PITCH_MIN);
    }
    
    /**
     * Tracks how long a caster's beam keeps re-triggering and how many ticks have passed since its
     * last scatter.
     */
    private static class ActiveLinkBeam {
        final LivingEntity caster;
        final int totalDuration;
        int ticksRemaining;
        int ticksSinceLastTrigger;
        
        ActiveLinkBeam(LivingEntity caster, int duration) {
            this.caster = caster;
            this.totalDuration = duration;
            this.ticksRemaining = duration;
            this.ticksSinceLastTrigger = 0;
        }
        
        /**
         * Returns false to request removal when the caster is null or fails m_6084_, or once the
         * countdown reaches zero. Example: duration 1 ends on the first tick.
         */
        boolean tick() {
            if (caster == null || !caster.m_6084_()) {
                return false;
            }
            
            ticksRemaining--;
            ticksSinceLastTrigger++;
            
            return ticksRemaining > 0;
        }
    }
    
    /**
     * One two-point link with its own phase clock, damage flags and client sync state. target may
     * be null.
     */
    private static class ActiveTargetLink {
        final LivingEntity caster;
        final LivingEntity target;
        final Vec3 point1;
        final Vec3 point2;
        final int totalDuration;
        /**
         * Counts ticks from 1 on the first tick() call; all phase bounds compare against it.
         */
        int ticksExisted;
        /**
         * Set at the end of the first tick past the point phase, so link-phase damage starts one
         * tick after phase 1 is first sent.
         */
        boolean linkActive;
        /**
         * Keeps the initial hit to a single application per link.
         */
        boolean initialDamageDealt;

        //if true: deal burst damage around the origin points once when the link phase begins
        final boolean burstAtLink;
        final float burstDamage;
        /**
         * When true the link holds in phase 4 for BURST_HOLD_DURATION ticks instead of fading in
         * phase 2.
         */
        final boolean removeAfterBurst;
        //burstAtLink only once
        private boolean burstDone;
        //last sent state
        private int lastSentPhase = -1;
        /**
         * Start at -1 so the first tick always differs and sends a packet.
         */
        private int lastSentPhaseProgress = -1;
        //phase timings in ticks
        private final int pointToLinkTime;
        private final int linkDuration;
        private final int fadeOutDuration;
        
        ActiveTargetLink(LivingEntity caster, LivingEntity target, Vec3 point1, Vec3 point2, int totalDuration) {
            this(caster, target, point1, point2, totalDuration, POINT_TO_LINK_TIME, true, ORIGIN_BURST_DAMAGE, false);
        }
        
        ActiveTargetLink(LivingEntity caster, Vec3 point1, Vec3 point2, int totalDuration) {
            this(caster, null, point1, point2, totalDuration, POINT_TO_LINK_TIME, true, ORIGIN_BURST_DAMAGE, false);
        }

        ActiveTargetLink(LivingEntity caster, Vec3 point1, Vec3 point2, int totalDuration,
                         int pointDuration, boolean burstAtLink, float burstDamage, boolean removeAfterBurst) {
            this(caster, null, point1, point2, totalDuration, pointDuration, burstAtLink, burstDamage, removeAfterBurst);
        }

        ActiveTargetLink(LivingEntity caster, LivingEntity target, Vec3 point1, Vec3 point2,
                         int totalDuration, int pointDuration, boolean burstAtLink, float burstDamage, boolean removeAfterBurst) {
            this.caster = caster;
            this.target = target;
            this.point1 = point1;
            this.point2 = point2;
            this.totalDuration = totalDuration;
            this.ticksExisted = 0;
            this.linkActive = false;
            this.initialDamageDealt = false;
            this.burstAtLink = burstAtLink;
            this.burstDamage = burstDamage;
            this.removeAfterBurst = removeAfterBurst;
            this.burstDone = false;
            // A pointDuration of 0 or less becomes 1, keeping the point phase at least one tick
            // long.
            this.pointToLinkTime = Math.max(1, pointDuration);
            this.linkDuration = LINK_DURATION;
            this.fadeOutDuration = FADE_OUT_DURATION;
        }
        
        /**
         * Sends the current phase to players tracking the caster and to the caster itself, using
         * PacketDistributor.TRACKING_ENTITY_AND_SELF. It skips a null caster or one whose level
         * has the f_46443_ flag set.
         */
        void sendSyncPacket(int phase, int phaseProgress) {
            if (caster == null || caster.m_9236_().f_46443_) {
                return;
            }
            
            List<Vec3> linePoints = Arrays.asList(point1, point2);
            
            // The target id list is a single element when the link has a target, and empty
            // otherwise.
            List<Integer> targetIds = target != null 
                    ? Collections.singletonList(target.m_19879_())
                    : Collections.emptyList();
            
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                    new LinkBeamSyncPacket(
                            caster.m_19879_(),
                            targetIds,
                            phase,
                            phaseProgress,
                            linePoints,
                            burstAtLink,
                            pointToLinkTime
                    )
            );
        }
        
        /**
         * Sends phase 3 with progress 0 and the same points, using the shorter packet constructor
         * without the burst flag or point time.
         */
        void sendRemovePacket() {
            if (caster == null || caster.m_9236_().f_46443_) {
                return;
            }
            
            List<Vec3> linePoints = Arrays.asList(point1, point2);
            
            List<Integer> targetIds = target != null 
                    ? Collections.singletonList(target.m_19879_())
                    : Collections.emptyList();
            
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                    new LinkBeamSyncPacket(
                            caster.m_19879_(),
                            targetIds,
                            3,
                            0,
                            linePoints
                    )
            );
        }
        
        boolean tick() {
            // A caster that is null, fails m_6084_, passes m_213877_, or is in a level with the
            // f_46443_ flag set ends the link at once with a phase 3 packet.
            if (caster == null || !caster.m_6084_() || caster.m_213877_() || caster.m_9236_().f_46443_) {
                sendRemovePacket();
                return false;
            }
            
            ticksExisted++;
            
            boolean shouldSendUpdate = false;
            int currentPhase;
            int phaseProgress;
            
            // With pointToLinkTime 20, ticks 1 to 20 are phase 0 and ticks 21 to 80 are phase 1.
            // Ticks 81 to 90 are phase 2 for normal links, or 81 to 105 are phase 4 for
            // single-origin links. The next tick sends phase 3 and returns false.
            if (ticksExisted <= pointToLinkTime) {
                currentPhase = 0;
                phaseProgress = ticksExisted;
                shouldSendUpdate = true;
            } else if (ticksExisted <= pointToLinkTime + linkDuration) {
                currentPhase = 1;
                phaseProgress = ticksExisted - pointToLinkTime;
                shouldSendUpdate = true;
            } else if (removeAfterBurst && ticksExisted <= pointToLinkTime + linkDuration + BURST_HOLD_DURATION) {
                //single-origin links hold briefly after the link phase, then are removed
                currentPhase = 4;
                // Progress restarts at 1 on the first tick after the link phase.
                phaseProgress = ticksExisted - (pointToLinkTime + linkDuration);
                shouldSendUpdate = true;
            } else if (!removeAfterBurst && ticksExisted <= pointToLinkTime + linkDuration + fadeOutDuration) {
                // Reached only by links without removeAfterBurst; single-origin links skip to
                // removal after phase 4.
                currentPhase = 2;
                phaseProgress = ticksExisted - (pointToLinkTime + linkDuration);
                shouldSendUpdate = true;
            } else {
                sendRemovePacket();
                return false;
            }
            
            //send when the phase or progress changes, and at least every 5 ticks
            if (shouldSendUpdate && (currentPhase != lastSentPhase || phaseProgress != lastSentPhaseProgress || ticksExisted % 5 == 0)) {
                // Within each phase phaseProgress rises by one per tick, so this test passes on
                // every tick the link is alive.
                sendSyncPacket(currentPhase, phaseProgress);
                lastSentPhase = currentPhase;
                lastSentPhaseProgress = phaseProgress;
            }
            
            // Check if the link phase is entered
            if (linkActive && currentPhase == 1) {
                // Deal with initial damage (one-time)
                if (!initialDamageDealt) {
                    // With pointToLinkTime 20 this runs on tick 22, since linkActive only becomes
                    // true at the end of tick 21.
                    dealInitialDamage();
                    initialDamageDealt = true;
                }
                
                // Damage every 5 ticks
                if (ticksExisted % 5 == 0) {
                    // With pointToLinkTime 20, this hits on ticks 25, 30 and so on up to 80:
                    // twelve times after the initial hit.
                    dealContinuousDamage();
                }

                // Burst once when the link phase begins
                if (burstAtLink && !burstDone) {
                    // burstDone is set before the damage check, so a zero burstDamage still uses
                    // up the single burst.
                    burstDone = true;
                    if (burstDamage > 0.0f) {
                        dealOriginBurstDamage();
                    }
                }
            }
            
            // This runs after the damage block, which is why damage lags the phase change by one
            // tick.
            if (!linkActive && ticksExisted > pointToLinkTime) {
                linkActive = true;
            }
            
            return true;
        }

        /**
         * Damages entities around each origin, then plays a sound under BURST_SOUND_BUDGET and
         * shakes nearby players. The shake does not depend on the sound budget.
         */
        private void dealOriginBurstDamage() {
            if (caster == null || caster.m_9236_().f_46443_) {
                return;
            }

            Level level = caster.m_9236_();

            applyBurstAt(level, point1);
            // Ends closer than 0.01 blocks, a squared distance of 0.0001, count as one origin, so
            // a single-origin link bursts only once.
            boolean twoOrigins = point2.m_82557_(point1) > 0.0001;
            if (twoOrigins) {
                applyBurstAt(level, point2);
            }

            //burst sound (limited per tick) and screen shake
            if (level instanceof ServerLevel serverLevel && BURST_SOUND_BUDGET.tryConsume(serverLevel.m_46467_())) {
                // The burst sound plays at the midpoint for two origins and at point1 otherwise,
                // at volume 1.60.
                Vec3 burstSoundPos = twoOrigins ? point1.m_82549_(point2).m_82490_(0.5) : point1;
                level.m_6263_(null,
                        burstSoundPos.f_82479_, burstSoundPos.f_82480_, burstSoundPos.f_82481_,
                        SoundInit.MURDER_GOD_EXPLOSION.get(),
                        SoundSource.HOSTILE,
                        1.60f, randomPitch());
            }
            // Passes one centre per burst origin, so the shake distance is measured to whichever
            // origin is nearest.
            sendOriginBurstShake(level, twoOrigins
                    ? Arrays.asList(point1, point2)
                    : Collections.singletonList(point1));
        }

        /**
         * Shakes each player's screen based on the distance to the nearest burst center, falling off over the radius.
         * A per-player cooldown limits repeated shakes.
         */
        private void sendOriginBurstShake(Level level, List<Vec3> centers) {
            // Uses the level's game time for the cooldown, so the same units as
            // ORIGIN_SHAKE_COOLDOWN apply.
            if (!(level instanceof ServerLevel serverLevel)) return;
            long now = serverLevel.m_46467_();

            for (ServerPlayer player : serverLevel.m_6907_()) {
                //intensity falls off with distance; out of range means no shake
                double nearest = com.norlatix.lwwwwmod.util.ScreenShakeHelper.nearestDistance(player, centers);
                float intensity = com.norlatix.lwwwwmod.util.ScreenShakeHelper.falloff(
                        nearest, ORIGIN_SHAKE_RADIUS, ORIGIN_SHAKE_INTENSITY);
                if (intensity <= 0.0f) continue;

                //max one kick per player for each ORIGIN_SHAKE_COOLDOWN
                Long last = LAST_ORIGIN_SHAKE_TICK.get(player.m_20148_());
                // Example: a player shaken at time 100 is skipped at 105, since 5 is less than 8,
                // and shaken again at 108. Skipped players keep their old timestamp.
                if (last != null && now - last < ORIGIN_SHAKE_COOLDOWN) continue;
                LAST_ORIGIN_SHAKE_TICK.put(player.m_20148_(), now);

                com.norlatix.lwwwwmod.util.ScreenShakeHelper.shakePlayer(
                        player, intensity, ORIGIN_SHAKE_DURATION, ORIGIN_SHAKE_FREQUENCY);
            }
        }

        /**
         * Searches a cube of ORIGIN_BURST_RADIUS around the centre. An entity inside both origins'
         * cubes is hit once per cube.
         */
        private void applyBurstAt(Level level, Vec3 center) {
            AABB area = new AABB(
                    center.f_82479_ - ORIGIN_BURST_RADIUS, center.f_82480_ - ORIGIN_BURST_RADIUS, center.f_82481_ - ORIGIN_BURST_RADIUS,
                    center.f_82479_ + ORIGIN_BURST_RADIUS, center.f_82480_ + ORIGIN_BURST_RADIUS, center.f_82481_ + ORIGIN_BURST_RADIUS
            );
            List<LivingEntity> victims = level.m_6443_(
                    LivingEntity.class, area, this::isDamageableTarget);
            for (LivingEntity victim : victims) {
                // Clear invulnerability frames so the burst always lands.
                victim.f_19802_ = 0;
                // The damage source is built from the caster, given as both arguments to
                // m_269104_.
                victim.m_6469_(caster.m_269291_().m_269104_(caster, caster), burstDamage);
            }
        }
        
        /**
         * Applies the hit to every damageable entity on the segment, using a box padded by 2
         * blocks to narrow the search before isEntityOnLine.
         */
        private void dealInitialDamage() {
            if (caster == null || caster.m_9236_().f_46443_) {
                return;
            }
            
            AABB lineBox = getLineBoundingBox(point1, point2, 2.0);
            
            List<LivingEntity> entities = caster.m_9236_().m_6443_(
                    LivingEntity.class,
                    lineBox,
                    entity -> isDamageableTarget(entity) && isEntityOnLine(entity, point1, point2)
            );
            
            for (LivingEntity entity : entities) {
                // The LINK_DAMAGE hit goes through m_6469_ first; the health cut below reads
                // health after that hit.
                entity.m_6469_(entity.m_269291_().m_269425_(), LINK_DAMAGE);

                float maxHealth = entity.m_21233_();
                float currentHealth = entity.m_21223_();
                float tenPercentMaxHealth = maxHealth * 0.1f;
                // Example: max health 20 with 12 left after the hit gives 12 - 2 = 10. Results
                // under zero are set to 0.
                float newHealth = currentHealth - tenPercentMaxHealth;

                if (newHealth < 0) {
                    newHealth = 0;
                }

                // Health is set directly, so this cut does not pass through m_6469_.
                entity.m_21153_(newHealth);
                // m_6667_ runs only when health was above zero before the cut and the entity
                // passes m_21224_ after it.
                if (currentHealth > 0.0F && entity.m_21224_()) {
                    entity.m_6667_(entity.m_269291_().m_269425_());
                }
            }
        }
        
        /**
         * Uses a wider 2.5-block padding than the initial hit, and does not cut health by a share
         * of the maximum.
         */
        private void dealContinuousDamage() {
            if (caster == null || caster.m_9236_().f_46443_) {
                return;
            }
            
            // The padding covers entities whose box reaches the segment while their position lies
            // just outside its extent.
            AABB lineBox = getLineBoundingBox(point1, point2, 2.5);
            
            List<LivingEntity> entities = caster.m_9236_().m_6443_(
                    LivingEntity.class,
                    lineBox,
                    entity -> isDamageableTarget(entity) && isEntityOnLine(entity, point1, point2)
            );
            
            for (LivingEntity entity : entities) {
                entity.m_6469_(entity.m_269291_().m_269425_(), LINK_DAMAGE);
            }
        }
        
        private boolean isDamageableTarget(LivingEntity entity) {
            if (entity == null || !entity.m_6084_()) {
                return false;
            }
            if (entity == caster) {
                return false;
            }
            if (entity instanceof MurderUavEntity) {
                return false;
            }
            // Excludes entities failing m_6084_, the caster, MurderUavEntity and players passing
            // m_7500_ or m_5833_.
            if (entity instanceof Player && (((Player) entity).m_7500_() || entity.m_5833_())) {
                return false;
            }
            return true;
        }
        
        /**
         * Returns true if any of 16 evenly spaced points from p1 to p2, ends included, lies inside
         * the entity's m_20191_ box. Otherwise it falls back to a distance test.
         */
        private boolean isEntityOnLine(LivingEntity entity, Vec3 p1, Vec3 p2) {
            Vec3 entityPos = entity.m_20182_();
            AABB entityBB = entity.m_20191_();
            
            int numSamples = 15;
            for (int i = 0; i <= numSamples; i++) {
                double t = (double) i / numSamples;
                Vec3 pointOnLine = p1.m_82549_(p2.m_82546_(p1).m_82490_(t));
                
                if (pointOnLine.f_82479_ >= entityBB.f_82288_ && pointOnLine.f_82479_ <= entityBB.f_82291_ &&
                    pointOnLine.f_82480_ >= entityBB.f_82289_ && pointOnLine.f_82480_ <= entityBB.f_82292_ &&
                    pointOnLine.f_82481_ >= entityBB.f_82290_ && pointOnLine.f_82481_ <= entityBB.f_82293_) {
                    return true;
                }
            }
            
            // The fallback projects the entity's m_20182_ position onto the segment, clamps to the
            // ends, and measures the distance. If p1 equals p2 the division gives NaN, the
            // comparison fails, and only the sampled points can match.
            Vec3 p1p2 = p2.m_82546_(p1);
            Vec3 p1e = entityPos.m_82546_(p1);
            double t = p1e.m_82526_(p1p2) / p1p2.m_82556_();
            t = Math.max(0, Math.min(1, t));
            
            Vec3 projection = p1.m_82549_(p1p2.m_82490_(t));
            double distance = projection.m_82554_(entityPos);
            
            // The threshold is 0.75 times the largest of m_82362_, m_82376_ and m_82385_. Example:
            // a 0.6 by 1.8 by 0.6 box allows a distance under 1.35.
            double entitySize = Math.max(entityBB.m_82362_(), Math.max(entityBB.m_82376_(), entityBB.m_82385_()));
            return distance < entitySize * 0.75;
        }
        
        /**
         * Smallest box containing both points, grown by padding on every side.
         */
        private AABB getLineBoundingBox(Vec3 p1, Vec3 p2, double padding) {
            double minX = Math.min(p1.f_82479_, p2.f_82479_) - padding;
            double minY = Math.min(p1.f_82480_, p2.f_82480_) - padding;
            double minZ = Math.min(p1.f_82481_, p2.f_82481_) - padding;
            double maxX = Math.max(p1.f_82479_, p2.f_82479_) + padding;
            double maxY = Math.max(p1.f_82480_, p2.f_82480_) + padding;
            double maxZ = Math.max(p1.f_82481_, p2.f_82481_) + padding;
            
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }
}
