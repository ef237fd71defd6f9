/*
 * Frost-type sword enchantment with three levels that gives the freeze time the hit handler
 * applies. frozenTicksForLevel clamps the level to 1..3, giving 200, 400 or 600 ticks; 0 or less
 * counts as level 1. The minimum cost is 12, 19 or 26 and the maximum is 22 above that.
 * checkCompatibility also rejects one further built-in enchantment.
 */
package com.norlatix.lwwwwmod.enchantment;

import net.minecraft.util.Mth;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class FrostErosionEnchantment extends ElementalSwordEnchantment {
    public static final int MAX_LEVEL = 3;

    private static final int BASE_FROZEN_TICKS = 200;
    private static final int FROZEN_TICKS_PER_LEVEL = 200;

    public FrostErosionEnchantment() {
        super(Rarity.RARE);
    }

    public static int frozenTicksForLevel(int level) {
        return BASE_FROZEN_TICKS + (Mth.m_14045_(level, 1, MAX_LEVEL) - 1) * FROZEN_TICKS_PER_LEVEL;
    }

    @Override
    public int m_6586_() {
        return MAX_LEVEL;
    }

    @Override
    public int m_6183_(int level) {
        return 12 + (Math.max(1, level) - 1) * 7;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 22;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (other == Enchantments.f_44981_) {
            return false;
        }
        return super.m_5975_(other);
    }
}
