/*
 * Static-charge sword enchantment with three levels. The handler triggers an explosion 14 ticks
 * after the hit, with a 3-block reach. damageFractionForLevel clamps the level to 1..3 and returns
 * 0.5, 0.6 or 0.7, the share of the attacker's attack damage it deals. The minimum cost is 14, 21
 * or 28, and the maximum is 25 above that.
 */
package com.norlatix.lwwwwmod.enchantment;

import net.minecraft.util.Mth;

public class StaticChargeEnchantment extends ElementalSwordEnchantment {
    public static final int MAX_LEVEL = 3;
    public static final int DELAY_TICKS = 14;
    public static final double EXPLOSION_RADIUS = 3.0D;

    private static final float BASE_DAMAGE_FRACTION = 0.5F;
    private static final float DAMAGE_FRACTION_PER_LEVEL = 0.1F;

    public StaticChargeEnchantment() {
        super(Rarity.RARE);
    }

    public static float damageFractionForLevel(int level) {
        return BASE_DAMAGE_FRACTION + (Mth.m_14045_(level, 1, MAX_LEVEL) - 1) * DAMAGE_FRACTION_PER_LEVEL;
    }

    @Override
    public int m_6586_() {
        return MAX_LEVEL;
    }

    @Override
    public int m_6183_(int level) {
        return 14 + (Math.max(1, level) - 1) * 7;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 25;
    }
}
