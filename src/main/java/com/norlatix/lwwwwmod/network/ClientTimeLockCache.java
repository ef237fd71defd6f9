/*
 * Static holder for the time-lock values that TimeLockSyncPacket writes, starting enabled at 16000
 * until a sync arrives.
 */
package com.norlatix.lwwwwmod.network;

public class ClientTimeLockCache {
    private static long lockedTime = 16000L;
    private static boolean enabled = true;

    public static long getLockedTime() { return lockedTime; }
    public static void setLockedTime(long time) { lockedTime = time; }
    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean e) { enabled = e; }
}
