/*
 * Declares the mod's attribute register and one ranged attribute, secret_cache_limit, which
 * defaults to 1.0 and is kept within 1.0 to 100.0, so a value of 150 would be clamped to 100.
 */
package com.norlatix.lwwwwmod.attributes;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SecretCacheAttribute {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "lwwwwmod");

    /**
     * The entry exists only once ATTRIBUTES is registered on the mod event bus; the supplier
     * builds the attribute at that time.
     */
    public static final RegistryObject<Attribute> SECRET_CACHE_LIMIT =
            ATTRIBUTES.register("secret_cache_limit",
                    () -> new RangedAttribute(
                            "attribute.lwwwwmod.secret_cache_limit",
                            1.0,//default
                            1.0,//min
                            100.0//max
                    ).m_22084_(true));
}
