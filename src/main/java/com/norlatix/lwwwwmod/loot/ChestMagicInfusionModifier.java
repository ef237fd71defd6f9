/*
 * Adds random magic to weapons that appear in chest loot. doApply leaves the loot untouched unless
 * chest infusion is enabled and the queried table's path starts with "chests/". In that case, each
 * non-empty stack that has no magic yet and is infusable gets its own chance roll, and stacks that
 * pass go to applyRandomMagics. That method rolls a slot count, then a quality and a type for each
 * slot, and writes each result into the stack's magic data. Stacks are therefore changed in place,
 * and the same list is returned.
 */
package com.norlatix.lwwwwmod.loot;

import com.norlatix.lwwwwmod.config.MagicInfusionConfig;
import com.norlatix.lwwwwmod.magic.InfusableWeapons;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicQuality;
import com.norlatix.lwwwwmod.magic.MagicRegistry;
import com.norlatix.lwwwwmod.magic.MagicType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class ChestMagicInfusionModifier extends LootModifier {

    /**
     * The codec reads only the standard loot conditions, so this modifier's JSON carries no extra
     * fields.
     */
    public static final Codec<ChestMagicInfusionModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, ChestMagicInfusionModifier::new));

    private static final String CHEST_TABLE_PREFIX = "chests/";

    public ChestMagicInfusionModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!MagicInfusionConfig.isChestInfusionEnabled()) {
            return generatedLoot;
        }

        ResourceLocation tableId = context.getQueriedLootTableId();
        if (tableId == null || !tableId.m_135815_().startsWith(CHEST_TABLE_PREFIX)) {
            return generatedLoot;
        }

        RandomSource random = context.m_230907_();
        for (ItemStack stack : generatedLoot) {
            if (stack.m_41619_() || MagicData.hasAnyMagic(stack)
                    || !InfusableWeapons.isInfusable(stack)) {
                continue;
            }
            // The draw lies in [0,1), so a chance of 0.25 infuses about a quarter of eligible
            // stacks; a chance of 0 never infuses and 1 always does.
            if (random.m_188500_() >= MagicInfusionConfig.chestInfusionChance()) {
                continue;
            }
            applyRandomMagics(stack, random);
        }
        return generatedLoot;
    }

    private void applyRandomMagics(ItemStack stack, RandomSource random) {
        int count = MagicInfusionConfig.rollChestCount(random);
        // At most three magic slots per item
        for (int i = 0; i < count && i < 3; i++) {
            MagicQuality quality = MagicInfusionConfig.rollChestQuality(random);

            MagicType type;
            if (quality == MagicQuality.EXCLUSIVE) {
                // If rollExclusive returns null, the slot falls back to a configured quality and a
                // basic magic instead.
                type = MagicRegistry.rollExclusive(stack, random);
                if (type == null) {
                    quality = MagicInfusionConfig.exclusiveFallbackQuality();
                    type = MagicRegistry.rollBasicMagic(random);
                }
            } else {
                type = MagicRegistry.rollBasicMagic(random);
            }

            MagicInstance instance;
            // Exclusive types ignore the rolled quality and are stored as EXCLUSIVE with value
            // 0.0; other types roll their value from the chosen quality.
            if (type.isExclusive()) {
                instance = new MagicInstance(type, MagicQuality.EXCLUSIVE, 0.0);
            } else {
                double value = type.rollValue(quality, random);
                instance = new MagicInstance(type, quality, value);
            }
            // The slot index follows the loop counter, so slots are filled from 0 upward.
            MagicData.setSlot(stack, i, instance);
        }
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
