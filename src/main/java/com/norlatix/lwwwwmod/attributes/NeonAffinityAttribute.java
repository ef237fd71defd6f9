/*
 * Registers one ranged attribute under the lwwwwmod namespace through a Forge deferred register,
 * so the entry only exists after ATTRIBUTES is hooked to the mod event bus.
 */
package com.norlatix.lwwwwmod.attributes;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class NeonAffinityAttribute {
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "lwwwwmod");

    /**
     * The value defaults to 0 and stays within -255 to 255; the first constructor argument is the
     * translation key.
     */
    public static final RegistryObject<Attribute> NEON_AFFINITY = ATTRIBUTES.register("neon_affinity",
            () -> (new RangedAttribute("attribute.lwwwwmod.neon_affinity", 0.0D, -255.0D, 255.0D)).m_22084_(true)); // 设置最大值为255
}
