// Stand-in for Minecraft's AttributeMap (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, supplier::m_22250_);
    }

    /** Host hook: the instances made so far (those the client's copy is sent). */
    public Collection<AttributeInstance> instances() {
        return instances.values();
    }

    public boolean m_22171_(Attribute attribute) {
        return instances.get(attribute) != null || supplier.m_22258_(attribute);
    }
}
