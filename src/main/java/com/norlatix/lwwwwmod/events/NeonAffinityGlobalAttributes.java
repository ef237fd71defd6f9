/*
 * Registered on the mod bus, where it attaches attributes while entity attributes are being built.
 * EntityType.f_20532_ gets SECRET_CACHE_LIMIT with a value of 1, and every living type in the
 * event gets NEON_AFFINITY with a default that depends on its registry id. An attribute a type
 * already has is left untouched.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.attributes.SecretCacheAttribute;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class NeonAffinityGlobalAttributes {

    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        // 为玩家添加秘密洞穴上限属性
        if (!event.has(EntityType.f_20532_, SecretCacheAttribute.SECRET_CACHE_LIMIT.get())) {
            // The has check keeps an existing setting of the attribute from being replaced by this
            // default of 1.
            event.add(EntityType.f_20532_, SecretCacheAttribute.SECRET_CACHE_LIMIT.get(), 1);
        }

        // The loop covers every type listed by event.getTypes(). Types that already declare
        // NEON_AFFINITY keep their own value.
        for (EntityType<? extends LivingEntity> entityType : event.getTypes()) {
            if (!event.has(entityType, NeonAffinityAttribute.NEON_AFFINITY.get())) {
                double defaultValue = getDefaultNeonAffinity(entityType);
                event.add(entityType, NeonAffinityAttribute.NEON_AFFINITY.get(), defaultValue);
            }
        }

    }
    
    private static double getDefaultNeonAffinity(EntityType<? extends LivingEntity> entityType) {
        // A type with no registry key falls back to 0.
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        if (entityId == null) {
            return 0.0;
        }
        
        String path = entityId.m_135815_();
        String namespace = entityId.m_135827_();
        
        // Only ids in the "lwwwwmod" namespace get special values. A "minecraft" id whose path
        // starts with "neon_" still gets 0.
        if (namespace.equals("lwwwwmod")) {
            // The prefix tests run in order. "lwwwwmod:hunter_x" gives −255, "lwwwwmod:neon_x"
            // gives 1, and any other path in the namespace gives 0.
            if (path.startsWith("hunter_")) {
                return -255.0;
            } else if (path.startsWith("neon_")) {
                return 1.0;
            }
        }
        
        return 0.0; // 其他情况默认为0
    }
}
