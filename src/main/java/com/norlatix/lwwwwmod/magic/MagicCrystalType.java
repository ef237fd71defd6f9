/*
 * Enumerates the two crystal tiers used for infusion and maps each to its item, while every
 * balance number (per-attempt cap, success chance, success permille, quality roll) is delegated to
 * MagicInfusionConfig with the tier as key. from() turns a held stack into a tier, and maxForStack
 * clamps how many crystals from that stack one attempt may use.
 */
package com.norlatix.lwwwwmod.magic;

import com.norlatix.lwwwwmod.config.MagicInfusionConfig;
import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public enum MagicCrystalType {
    NORMAL("magic_crystal"),
    ADVANCED("advanced_magic_crystal");

    /**
     * Exposed only through getItemId; getItem does not use it.
     */
    private final String itemId;

    MagicCrystalType(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Maps NORMAL to MAGIC_CRYSTAL and every other constant to ADVANCED_MAGIC_CRYSTAL.
     */
    public Item getItem() {
        return this == NORMAL ? ItemInit.MAGIC_CRYSTAL.get() : ItemInit.ADVANCED_MAGIC_CRYSTAL.get();
    }

    public int getMaxPerAttempt() {
        return MagicInfusionConfig.maxPerAttempt(this);
    }

    public double getSuccessPerCrystal() {
        return MagicInfusionConfig.successPerCrystal(this);
    }

    public double getSuccessChance(int count) {
        return MagicInfusionConfig.successChance(this, count);
    }

    public int getSuccessPermille(int count) {
        return MagicInfusionConfig.successPermille(this, count);
    }

    /**
     * Built from the constant name with Locale.ROOT, so ADVANCED always gives
     * crystal.lwwwwmod.advanced whatever the default locale's casing rules are.
     */
    public String getTranslationKey() {
        return "crystal.lwwwwmod." + name().toLowerCase(Locale.ROOT);
    }

    public MagicQuality rollQuality(RandomSource random) {
        return MagicInfusionConfig.rollCrystalQuality(this, random);
    }

    /**
     * Clamps between zero and the configured cap: with a cap of 8, a stack of 20 gives 8, a stack
     * of 3 gives 3 and a negative count gives 0.
     */
    public int maxForStack(int stackCount) {
        return Math.max(0, Math.min(getMaxPerAttempt(), stackCount));
    }

    @Nullable
    public static MagicCrystalType from(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        if (stack.m_150930_(ItemInit.MAGIC_CRYSTAL.get())) {
            return NORMAL;
        }
        if (stack.m_150930_(ItemInit.ADVANCED_MAGIC_CRYSTAL.get())) {
            return ADVANCED;
        }
        return null;
    }

    @Nullable
    public static MagicCrystalType byName(String name) {
        for (MagicCrystalType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
