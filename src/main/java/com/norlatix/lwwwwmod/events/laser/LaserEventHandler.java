/*
 * Keeps a registry of active laser beams on the server, deals their damage every server tick and
 * tells clients when each beam starts and ends. When a LaserAttackEvent passes the level check,
 * onLaserAttack stores an ActiveLaserServer under a fresh UUID, sends that UUID to all players in
 * a LaserSyncPacket and shakes screens along the beam. On the END phase of each server tick,
 * tickServer first drops the lasers queued in LASERS_TO_REMOVE. It then counts down each remaining
 * laser and damages entities along its line. When a counter reaches zero it sends the id-only
 * packet and queues that laser for removal on the next tick.
 */
package com.norlatix.lwwwwmod.events.laser;

import com.norlatix.lwwwwmod.entity.MurderGodEntity;
import com.norlatix.lwwwwmod.entity.MurderUavEntity;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.network.laser.LaserSyncPacket;
import com.norlatix.lwwwwmod.util.ScreenShakeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 激光事件服务端处理器
 * 负责激光攻击事件的伤害判定及同步包发送（服务端侧）
 *
 * @see LaserAttackEvent 激光攻击事件
 * @see LaserSyncPacket 激光同步数据包
 * @see ActiveLaserServer 服务端激光数据
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LaserEventHandler {
    /**
     * Active beams keyed by the same UUID that is sent to clients, so the later end packet can
     * name the beam to stop.
     */
    private static final Map<UUID, ActiveLaserServer> ACTIVE_LASERS_SERVER = new ConcurrentHashMap<>();
    /**
     * Any count modulo 1 is 0, so with this value every laser deals damage on every tick.
     */
    private static final int DAMAGE_INTERVAL = 1;
    /**
     * Length of beam covered by each entity query box, so one long beam is not searched with a
     * single huge box.
     */
    private static final double BEAM_QUERY_SEGMENT = 16.0;
    private static final double SHAKE_RADIUS = 40.0;
    private static final float SHAKE_MAX_INTENSITY = 1.0f;
    private static final int SHAKE_DURATION = 16;
    private static final float SHAKE_FREQUENCY = 0.4f;
    /**
     * Lasers whose counter reached zero; they stay in the map until the start of the next
     * tickServer, which removes them before taking its snapshot, so they are not ticked again.
     */
    private static final List<UUID> LASERS_TO_REMOVE = new CopyOnWriteArrayList<>();

    /**
     * 服务端激光攻击事件处理
     */
    @SubscribeEvent
    public static void onLaserAttack(LaserAttackEvent event) {
        // The beam is registered, synced and shaken only when the f_46443_ flag of the source's
        // level is false.
        if (!event.getSource().m_9236_().f_46443_) {
            UUID laserId = UUID.randomUUID();
            ACTIVE_LASERS_SERVER.put(laserId, new ActiveLaserServer(event, event.getDuration(), laserId));
            // Sent to every connected player, whatever their distance or level.
            NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new LaserSyncPacket(event, laserId));
            sendLaserScreenShake(event);
        }
    }

    private static void sendLaserScreenShake(LaserAttackEvent event) {
        ScreenShakeHelper.shakeAlongBeam(
                event.getSource().m_9236_(),
                event.getStartPos(),
                ScreenShakeHelper.beamEnd(event.getStartPos(), event.getDirection(), event.getRange()),
                SHAKE_RADIUS,
                SHAKE_MAX_INTENSITY,
                SHAKE_DURATION,
                SHAKE_FREQUENCY);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires for both phases; filtering to END makes lasers advance exactly
        // once per server tick.
        if (event.phase == TickEvent.Phase.END) tickServer();
    }

    /**
     * 服务端Tick更新
     */
    public static void tickServer() {
        processPendingRemovals();
        List<UUID> expired = new ArrayList<>();
        // Work on a snapshot of the values so the loop below runs over a fixed list.
        List<ActiveLaserServer> toProcess = new ArrayList<>();
        for (Map.Entry<UUID, ActiveLaserServer> entry : ACTIVE_LASERS_SERVER.entrySet()) {
            toProcess.add(entry.getValue());
        }
        for (ActiveLaserServer laser : toProcess) {
            // Decrementing before the checks means a duration of 20 yields counts 19 down to 0: 20
            // damage passes, with the end packet sent on the last one.
            laser.ticksRemaining--;
            if (laser.ticksRemaining % DAMAGE_INTERVAL == 0) {
                performDamage(laser.event);
            }
            if (laser.ticksRemaining <= 0) {
                NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                        new LaserSyncPacket(laser.laserId));
                LASERS_TO_REMOVE.add(laser.laserId);
            }
        }
    }

    /**
     * 处理待移除的激光
     */
    private static void processPendingRemovals() {
        if (LASERS_TO_REMOVE.isEmpty()) {
            return;
        }
        for (UUID laserId : LASERS_TO_REMOVE) {
            ACTIVE_LASERS_SERVER.remove(laserId);
        }
        LASERS_TO_REMOVE.clear();
    }

    /**
     * 执行激光伤害
     */
    private static void performDamage(LaserAttackEvent event) {
        Vec3 start = event.getStartPos();
        Vec3 direction = event.getDirection();
        double range = event.getRange();
        double beamWidth = event.getBeamWidth();
        LivingEntity source = event.getSource();
        // A missing source, or one failing m_6084_, deals no damage this tick, but the laser keeps
        // counting down and still expires normally.
        if (source == null || !source.m_6084_()) {
            return;
        }
        Level level = source.m_9236_();
        // The query padding and the hit test both use 2.5 times the beam width, e.g. width 0.4
        // gives 1.0.
        double damageRadius = beamWidth * 2.5;
        List<LivingEntity> entities = new ArrayList<>();
        // Range 40 gives ceil(40/16) = 3, and the loop runs i = 0..3: boxes cover 0–16, 16–32 and
        // 32–40, and the last pass spans 48 back to 40.
        int segments = (int) Math.ceil(range / BEAM_QUERY_SEGMENT);
        for (int i = 0; i <= segments; i++) {
            double from = i * BEAM_QUERY_SEGMENT;
            double to = Math.min(range, from + BEAM_QUERY_SEGMENT);
            Vec3 p1 = start.m_82549_(direction.m_82490_(from));
            Vec3 p2 = start.m_82549_(direction.m_82490_(to));
            AABB segmentBox = new AABB(
                    Math.min(p1.f_82479_, p2.f_82479_) - damageRadius, Math.min(p1.f_82480_, p2.f_82480_) - damageRadius,
                    Math.min(p1.f_82481_, p2.f_82481_) - damageRadius, Math.max(p1.f_82479_, p2.f_82479_) + damageRadius,
                    Math.max(p1.f_82480_, p2.f_82480_) + damageRadius, Math.max(p1.f_82481_, p2.f_82481_) + damageRadius);
            for (LivingEntity candidate : level.m_6443_(LivingEntity.class, segmentBox,
                    entity -> entity.m_6084_() && entity != source)) {
                // Neighbouring boxes overlap at their ends and by the padding, so the same entity
                // can come back more than once. This check keeps each target to one hit per tick.
                if (!entities.contains(candidate)) {
                    entities.add(candidate);
                }
            }
        }
        for (LivingEntity target : entities) {
            // Players are skipped when m_7500_ or m_5833_ returns true.
            if (target instanceof Player && (((Player) target).m_7500_() || target.m_5833_())) {
                continue;
            }
            // Drones whose summoner is the god entity firing this beam are never hit by it.
            if (source instanceof MurderGodEntity god && target instanceof MurderUavEntity uav
                    && uav.getSummoner() == god) {
                continue;
            }
            // The boxes only narrow the candidates; this test decides the hit against the real
            // line.
            if (isEntityHitByBeam(start, direction, range, damageRadius, target)) {
                // 重置无敌帧，确保每个 tick 都能造成伤害
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269104_(source, source), 3.0F);
                // 额外追加最大生命值 0.5% 的真实伤害（直接扣血，无视护甲）
                float currentHealth = target.m_21223_();
                float maxHealth = target.m_21233_();
                float reduction = maxHealth * 0.005F;
                float newHealth = Math.max(0.0F, currentHealth - reduction);
                target.m_21153_(newHealth);
                // currentHealth is read after the 3.0 damage, so this path runs only when that hit
                // left the target above zero and the extra reduction brought it to the state
                // m_21224_ reports.
                if (currentHealth > 0.0F && target.m_21224_()) {
                    target.m_6667_(level.m_269111_().m_269104_(source, source));
                }
            }
        }
    }

    /**
     * 检查实体是否被激光光束击中
     */
    private static boolean isEntityHitByBeam(Vec3 start, Vec3 direction, double range,
            double beamWidth, LivingEntity target) {
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0f, 0);
        Vec3 toTarget = targetPos.m_82546_(start);
        // The dot product is used as distance along the beam, which holds when direction has unit
        // length.
        double projectionLength = toTarget.m_82526_(direction);
        // Targets behind the start point or past the range are missed even if they sit inside a
        // query box.
        if (projectionLength < 0 || projectionLength > range) {
            return false;
        }
        Vec3 projectionPoint = start.m_82549_(direction.m_82490_(projectionLength));
        double distance = targetPos.m_82554_(projectionPoint);
        // A 0.6 by 1.8 entity gives radius 0.9, so with a damage radius of 1.0 it is hit within
        // 1.9 of the beam axis.
        double entityRadius = Math.max(target.m_20205_(), target.m_20206_()) / 2.0f;
        return distance <= beamWidth + entityRadius;
    }

    /**
     * 服务端激光数据结构
     */
    private static class ActiveLaserServer {

        final LaserAttackEvent event;
        final UUID laserId;
        /**
         * Counts down once per tick; reaching zero or below ends the laser.
         */
        int ticksRemaining;

        ActiveLaserServer(LaserAttackEvent event, int ticksRemaining, UUID laserId) {
            this.event = event;
            this.ticksRemaining = ticksRemaining;
            this.laserId = laserId;
        }
    }
}
