/*
 * On the server side, copies getActualGrowthLevel of a NeonLetterEntity into Jade's server data
 * under "GrowthLevel", for NeonLetterComponentProvider to display.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonLetterEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

public enum NeonLetterDataProvider implements IServerDataProvider<EntityAccessor> {
    INSTANCE;

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor accessor) {
        if (accessor.getEntity() instanceof NeonLetterEntity neonLetter) {
            // Other entity types leave the tag unchanged.
            data.m_128405_("GrowthLevel", neonLetter.getActualGrowthLevel());
        }
    }

    @Override
    public ResourceLocation getUid() {
        return NeonLetterPlugin.NEON_LETTER_INFO;
    }
}
