/*
 * Holds five values for the neon data HUD in static fields, written together by update and read
 * one by one through the getters; until update runs, the defaults below are what the overlay
 * shows.
 */
package com.norlatix.lwwwwmod.client.renderer.hud;

public final class NeonDataDisplayClientData {
    /**
     * With these defaults the damage bonus caps at 10, attack speed at 1, and a reduction of 0
     * leaves backlash equal to the full negative affinity.
     */
    private static double damageBonusCap = 10.0;
    private static double attackSpeedBonusCap = 1.0;
    private static int damageReduction = 0;
    private static boolean luckPenaltySuppressed = false;
    private static boolean twistedSurroundActive = false;

    private NeonDataDisplayClientData() {}

    /**
     * Replaces every field in one call with no checks, so a caller must pass all five values even
     * when only one changed.
     */
    public static void update(double damageBonusCap, double attackSpeedBonusCap, int damageReduction,
                              boolean luckPenaltySuppressed, boolean twistedSurroundActive) {
        NeonDataDisplayClientData.damageBonusCap = damageBonusCap;
        NeonDataDisplayClientData.attackSpeedBonusCap = attackSpeedBonusCap;
        NeonDataDisplayClientData.damageReduction = damageReduction;
        NeonDataDisplayClientData.luckPenaltySuppressed = luckPenaltySuppressed;
        NeonDataDisplayClientData.twistedSurroundActive = twistedSurroundActive;
    }

    public static double getDamageBonusCap() { return damageBonusCap; }
    public static double getAttackSpeedBonusCap() { return attackSpeedBonusCap; }
    public static int getDamageReduction() { return damageReduction; }
    public static boolean isLuckPenaltySuppressed() { return luckPenaltySuppressed; }
    public static boolean isTwistedSurroundActive() { return twistedSurroundActive; }
}
