/*
 * Server-side access to a time lock stored in Universe41TimeData, accepted only for the
 * UNIVERSE_41 level. The setters write the locked time or the enabled flag into that level's data
 * and then broadcast a TimeLockSyncPacket to clients. The getters return fixed defaults for any
 * other level: 16000 for the time, false for the flag on a server level, and true for the flag on
 * a non-server level.
 */
package com.norlatix.lwwwwmod.dimension;

import com.norlatix.lwwwwmod.network.TimeLockSyncPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;

public class TimeLockManager {

    private static long lastSyncedTime = -1;

    public static void setLockedTime(Level level, long time) {
        if (level instanceof ServerLevel serverLevel) {
            // A level that is not UNIVERSE_41 is ignored: no data is written and nothing is
            // broadcast.
            if (serverLevel.m_46472_() != ModDimensions.UNIVERSE_41) {
                return;
            }

            Universe41TimeData data = Universe41TimeData.get(serverLevel);
            data.setLockedTime(time);

            serverLevel.m_46465_();

            syncToAllPlayers(serverLevel);
        }
    }

    public static long getLockedTime(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            if (serverLevel.m_46472_() != ModDimensions.UNIVERSE_41) {
                return 16000L;
            }

            Universe41TimeData data = Universe41TimeData.get(serverLevel);
            return data.getLockedTime();
        }
        return 16000L;
    }

    public static void setTimeLockEnabled(Level level, boolean enabled) {
        if (level instanceof ServerLevel serverLevel) {
            if (serverLevel.m_46472_() != ModDimensions.UNIVERSE_41) {
                return;
            }

            Universe41TimeData data = Universe41TimeData.get(serverLevel);
            data.setTimeLockEnabled(enabled);

            // Only enabling calls m_46465_; disabling just stores the flag and broadcasts.
            if (enabled) {
                serverLevel.m_46465_();
            }

            // 同步状态变化到所有客户端
            syncToAllPlayers(serverLevel);
        }
    }

    public static boolean isTimeLockEnabled(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            if (serverLevel.m_46472_() != ModDimensions.UNIVERSE_41) {
                return false;
            }

            Universe41TimeData data = Universe41TimeData.get(serverLevel);
            return data.isTimeLockEnabled();
        }
        return true;
    }

    private static void forceRelightLoadedChunks(ServerLevel level) {
        level.m_46465_();
    }

    /**
     * Both values are read back through the getters, so the packet carries the pair as stored
     * rather than the arguments of the setter call. It is sent PLAY_TO_CLIENT over each listed
     * player's connection. For example, after setLockedTime(level, 18000) every client receives
     * 18000 together with the current flag.
     */
    private static void syncToAllPlayers(ServerLevel level) {
        long lockedTime = getLockedTime(level);
        boolean enabled = isTimeLockEnabled(level);

        TimeLockSyncPacket packet = new TimeLockSyncPacket(lockedTime, enabled);

        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            NetworkHandler.INSTANCE.sendTo(packet, player.f_8906_.f_9742_,
                    NetworkDirection.PLAY_TO_CLIENT);
        }
    }
}
