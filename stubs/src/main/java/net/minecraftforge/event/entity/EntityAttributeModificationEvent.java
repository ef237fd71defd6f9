// Stand-in for Forge's EntityAttributeModificationEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityAttributeModificationEvent extends Event {
    public boolean has(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        return DefaultAttributes.m_22301_(entityType) && DefaultAttributes.m_22297_(entityType).m_22258_(attribute);
    }

    /**
     * Each call copies the type's current supplier, adds the value and stores the rebuilt supplier
     * at once, rather than gathering changes in per-type builders applied after the event as Forge
     * does.
     */
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        AttributeSupplier.Builder b = DefaultAttributes.m_22301_(entityType)
                ? new AttributeSupplier.Builder(DefaultAttributes.m_22297_(entityType)) : new AttributeSupplier.Builder();
        DefaultAttributes.put(entityType, b.m_22268_(attribute, value).m_22265_());
    }

    @SuppressWarnings("unchecked")
    public List<EntityType<? extends LivingEntity>> getTypes() {
        List<EntityType<? extends LivingEntity>> types = new ArrayList<>();
        for (EntityType<?> t : ForgeRegistries.ENTITY_TYPES) {
            if (DefaultAttributes.m_22301_(t)) {
                types.add((EntityType<? extends LivingEntity>) t);
            }
        }
        return types;
    }
}
