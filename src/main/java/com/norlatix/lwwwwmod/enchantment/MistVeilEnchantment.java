/*
 * Mist-type sword enchantment with three levels. radiusForLevel clamps the level to 1..3 and
 * returns a vapor radius of 2, 3 or 4. wetDamageBonusForLevel clamps to 0..3 and returns the extra
 * damage against wet targets. The minimum cost is 10, 17 or 24, and the maximum cost is 24 above
 * it.
 */
package com.norlatix.lwwwwmod.enchantment;

import net.minecraft.util.Mth;

public class MistVeilEnchantment extends ElementalSwordEnchantment {
    public static final int MAX_LEVEL = 3;
    public static final int DURATION_TICKS = 200;

    private static final int BASE_RADIUS = 2;

    public MistVeilEnchantment() {
        super(Rarity.UNCOMMON);
    }

    public static int radiusForLevel(int level) {
        return BASE_RADIUS + Mth.m_14045_(level, 1, MAX_LEVEL) - 1;
    }

    public static int wetDamageBonusForLevel(int level) {
        return Mth.m_14045_(level, 0, MAX_LEVEL);
    }

    @Override
    public int m_6586_() {
        return MAX_LEVEL;
    }

    @Override
    public int m_6183_(int level) {
        return 10 + (Math.max(1, level) - 1) * 7;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 24;
    }
}
