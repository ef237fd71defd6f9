/*
 * On the server side, for a NeonBugEntity, passes the result of m_21133_ for the NEON_AFFINITY
 * attribute to the tag under "Affinity"; NeonBugComponentProvider reads this value back on the
 * client.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonBugEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

public enum NeonBugDataProvider implements IServerDataProvider<EntityAccessor> {
    INSTANCE;

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor accessor) {
        if (accessor.getEntity() instanceof NeonBugEntity neonBug) {
            // The key must match the string NeonBugComponentProvider reads; other entity types add
            // nothing to the tag.
            data.m_128347_("Affinity", neonBug.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return NeonBugPlugin.NEON_BUG_INFO;
    }
}
