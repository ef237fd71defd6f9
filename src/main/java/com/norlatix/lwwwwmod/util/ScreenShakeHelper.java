package com.norlatix.lwwwwmod.util;

import com.norlatix.lwwwwmod.network.ScreenShakePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * 服务端通知客户端屏幕震动的统一入口。
 *
 * 用法：
 *   <ol>
 *     <li>使用 {@link #shakePlayer(ServerPlayer, float, int, float)} 可以直接对某个玩家施加一次震动。</li>
 *     <li>光束型效果走 {@link #shakeAlongBeam} ——
 *         枚举所有玩家，按到光束线段的距离衰减震动强度。</li>
 *     <li>以点为中心的效果走 {@link #shakeNear} —— 按到中心的距离衰减震动强度。</li>
 *   </ol>
 *
 * 强度由调用方决定，本类只负责距离衰减与发包。
 */
public final class ScreenShakeHelper {

    private ScreenShakeHelper() {}

    /**
     * 直接对特定玩家施加一次屏幕震动。服务端主动调用。
     */
    public static void shakePlayer(ServerPlayer player, float intensity, int durationTicks, float frequency) {
        // Non-positive intensity sends nothing. Duration and frequency pass through unchecked.
        if (player == null || intensity <= 0.0F) return;
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new ScreenShakePacket(intensity, durationTicks, frequency));
    }

    /**
     * 在 center 周围 baseRange 格内发送一次屏幕震动。服务端主动调用。
     *
     * @param level       当前 Level，非服务端 Level 时不做任何事
     * @param center      震动中心
     * @param baseRange   震动范围（格）
     * @param intensity   最大震动强度，玩家越靠近震动越强
     * @param ticks       震动持续时间（tick）
     * @param freq        震动频率
     */
    public static void shakeNear(Level level, Vec3 center, double baseRange, float intensity, int ticks, float freq) {
        shakeNearAny(level, Collections.singletonList(center), baseRange, intensity, ticks, freq);
    }

    /**
     * 多个震动源的版本。
     * 对每名玩家取距离最近的震动源，按该距离计算衰减后的强度。
     *
     * @param level     当前 Level，非服务端 Level 时不做任何事
     * @param sources   震动源列表
     * @param baseRange 震动范围（格），从玩家中心算起
     * @param intensity 最大震动强度
     * @param ticks     震动持续 tick
     * @param freq      震动频率
     */
    public static void shakeNearAny(Level level, List<Vec3> sources, double baseRange,
                                    float intensity, int ticks, float freq) {
        // Non-server levels, no sources or a non-positive range make the call a no-op, so no
        // player is visited.
        if (!(level instanceof ServerLevel sl) || sources == null || sources.isEmpty()
                || baseRange <= 0) return;
        for (ServerPlayer player : sl.m_6907_()) {
            double dist = nearestDistance(player, sources);
            float scaled = falloff(dist, baseRange, intensity);
            // Players at or beyond baseRange get 0 from falloff and receive no packet.
            if (scaled > 0.0F) {
                shakePlayer(player, scaled, ticks, freq);
            }
        }
    }

    /** 沿 start → end 线段震动，按玩家到线段的最短距离衰减。 */
    public static void shakeAlongBeam(Level level, Vec3 start, Vec3 end, double baseRange,
                                      float intensity, int ticks, float freq) {
        if (!(level instanceof ServerLevel sl) || start == null || end == null || baseRange <= 0) return;
        for (ServerPlayer player : sl.m_6907_()) {
            double dist = distanceToSegment(playerCenter(player), start, end);
            float scaled = falloff(dist, baseRange, intensity);
            if (scaled > 0.0F) {
                shakePlayer(player, scaled, ticks, freq);
            }
        }
    }

    /**
     * An empty list yields Double.MAX_VALUE, which falloff maps to 0 for any finite range.
     */
    public static double nearestDistance(ServerPlayer player, List<Vec3> sources) {
        Vec3 c = playerCenter(player);
        double nearest = Double.MAX_VALUE;
        for (Vec3 s : sources) {
            nearest = Math.min(nearest, c.m_82554_(s));
        }
        return nearest;
    }

    /**
     * 玩家中心位置 = 脚下位置向上偏移碰撞箱高度的一半。
     */
    public static Vec3 playerCenter(ServerPlayer player) {
        Vec3 basePos = player.m_20182_();
        return basePos.m_82520_(0.0, player.m_20206_() * 0.5, 0.0);
    }

    /** 点到 segment 最短距离。 */
    public static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 seg = end.m_82546_(start);
        double lenSq = seg.m_82556_();
        // A segment with lenSq under 1e-6 is treated as the single point start, which avoids
        // dividing by a near-zero length.
        if (lenSq < 1e-6) return point.m_82554_(start);
        double t = point.m_82546_(start).m_82526_(segment(seg)) / lenSq;
        // Clamping keeps the nearest point on the segment. Example: start (0,0,0), end (10,0,0)
        // and point (-3,4,0) give t = -0.3, clamped to 0, so the distance is 5, measured to start.
        t = Math.max(0.0, Math.min(1.0, t));
        Vec3 proj = start.m_82549_(seg.m_82490_(t));
        return point.m_82554_(proj);
    }

    /**
     * Returns its argument unchanged, so the projection above is taken against seg itself.
     */
    private static Vec3 segment(Vec3 seg) {
        return seg;
    }

    /** 从 start 沿 dir 前进 distance 倍得到的端点；dir 为单位向量时即为 distance 格。 */
    public static Vec3 beamEnd(Vec3 start, Vec3 dir, double distance) {
        return start.m_82549_(dir.m_82490_(distance));
    }

    /**
     * 统一的线性距离衰减。
     *
     * <pre>
     *   full 范围：
     *     distance == 0  →  max
     *     distance == range → 0
     * </pre>
     *
     * @param distance 与 source 点的距离（格）
     * @param range    震动传播范围（格）
     * @param max      距离为 0 时的震动强度
     */
    public static float falloff(double distance, double range, float max) {
        if (distance >= range) return 0.0F;
        // Example: range 10, max 2 and distance 4 give 2 * (1 - 0.4) = 1.2.
        return (float) (max * (1.0 - distance / range));
    }

    /** 多个震动源的数组版本。 */
    public static void shakeNearAny(Level level, Vec3[] sources, double baseRange,
                                    float intensity, int ticks, float freq) {
        // Arrays.asList wraps the array, so an empty array reaches the empty-list no-op.
        shakeNearAny(level, Arrays.asList(sources), baseRange, intensity, ticks, freq);
    }
}
