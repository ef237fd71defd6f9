/*
 * Registers one global loot modifier codec under lwwwwmod:chest_magic_infusion, so loot modifier
 * data naming that type is decoded with ChestMagicInfusionModifier's codec.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.loot.ChestMagicInfusionModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LootModifierInit {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "lwwwwmod");

    /**
     * The supplier returns the existing static CODEC, so the registry holds that same codec object
     * rather than a new one.
     */
    public static final RegistryObject<Codec<ChestMagicInfusionModifier>> CHEST_MAGIC_INFUSION =
            LOOT_MODIFIER_SERIALIZERS.register("chest_magic_infusion", () -> ChestMagicInfusionModifier.CODEC);

    private LootModifierInit() {
    }
}
