/*
 * Registers the mod's three enchantments in Forge's enchantment registry under lwwwwmod, each
 * built lazily from its class constructor; the creative tab reads them back through these handles
 * to build its enchanted books.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.enchantment.FrostErosionEnchantment;
import com.norlatix.lwwwwmod.enchantment.MistVeilEnchantment;
import com.norlatix.lwwwwmod.enchantment.StaticChargeEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 注册所有付魔
 */
public final class EnchantmentInit {
    /**
     * The private constructor keeps this holder from being instantiated; only its static fields
     * are used.
     */
    private EnchantmentInit() {
    }

    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "lwwwwmod");

    public static final RegistryObject<Enchantment> MIST_VEIL =
            ENCHANTMENTS.register("mist_veil", MistVeilEnchantment::new);

    public static final RegistryObject<Enchantment> FROST_EROSION =
            ENCHANTMENTS.register("frost_erosion", FrostErosionEnchantment::new);

    public static final RegistryObject<Enchantment> STATIC_CHARGE =
            ENCHANTMENTS.register("static_charge", StaticChargeEnchantment::new);
}
