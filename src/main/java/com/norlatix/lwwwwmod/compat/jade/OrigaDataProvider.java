/*
 * Runs on the server for each Origa being looked at and writes Tamed, DarkRank and HolyRank into
 * the tag. When an owner UUID exists it also writes OwnerUUID and OrigaOwnerName, and
 * OrigaComponentProvider reads this tag on the client.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

public enum OrigaDataProvider implements IServerDataProvider<EntityAccessor> {
    INSTANCE;

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor accessor) {
        if (accessor.getEntity() instanceof HunterKamishiroOrigaEntity origa) {
            data.m_128379_("Tamed", origa.isTamed());
            data.m_128405_("DarkRank", origa.getDarkRank());
            data.m_128405_("HolyRank", origa.getHolyRank());

            // Owner keys are written only when the entity has an owner UUID; without one the tag
            // holds no OrigaOwnerName.
            origa.getOwnerUUID().ifPresent(ownerUuid -> {
                data.m_128362_("OwnerUUID", ownerUuid);

                // The player lookup runs only when the level's first call returns non-null;
                // otherwise owner stays null and an empty name is written.
                ServerPlayer owner = origa.m_9236_().m_7654_() != null
                        ? origa.m_9236_().m_7654_().m_6846_().m_11259_(ownerUuid)
                        : null;

                if (owner != null) {
                    String ownerName = owner.m_36316_().getName();
                    data.m_128359_("OrigaOwnerName", ownerName);
                } else {
                    data.m_128359_("OrigaOwnerName", "");
                }
            });
        }
    }

    @Override
    public ResourceLocation getUid() {
        return OrigaPlugin.ORIGA_INFO;
    }
}
