/*
 * Server-side half of the Orimi tooltip: it writes Tamed and IsCopy for every Orimi, plus
 * OwnerUUID and OrimiOwnerName when an owner UUID is present, for OrimiComponentProvider to read.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

public enum OrimiDataProvider implements IServerDataProvider<EntityAccessor> {
    INSTANCE;

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor accessor) {
        if (accessor.getEntity() instanceof HunterKamiyoOrimiEntity orimi) {
            data.m_128379_("Tamed", orimi.isTamed());
            data.m_128379_("IsCopy", orimi.isCopy());

            // Without an owner UUID no owner keys are written at all.
            orimi.getOwnerUUID().ifPresent(ownerUuid -> {
                data.m_128362_("OwnerUUID", ownerUuid);

                // The name is filled only if the owner is found online through the level's server;
                // an offline owner or a null first call leaves it empty.
                ServerPlayer owner = orimi.m_9236_().m_7654_() != null
                        ? orimi.m_9236_().m_7654_().m_6846_().m_11259_(ownerUuid)
                        : null;

                if (owner != null) {
                    String ownerName = owner.m_36316_().getName();
                    data.m_128359_("OrimiOwnerName", ownerName);
                } else {
                    data.m_128359_("OrimiOwnerName", "");
                }
            });
        }
    }

    @Override
    public ResourceLocation getUid() {
        return OrimiPlugin.ORIMI_INFO;
    }
}
