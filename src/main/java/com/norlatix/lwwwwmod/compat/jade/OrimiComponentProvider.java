/*
 * Client tooltip for a HunterKamiyoOrimiEntity, read from the tag that OrimiDataProvider writes:
 * copies show nothing, wild ones get one wild line, and tamed ones get an owner or owner_offline
 * line.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum OrimiComponentProvider implements IEntityComponentProvider{
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip,EntityAccessor accessor,IPluginConfig config) {
        // Any other entity type adds nothing.
        if(!(accessor.getEntity()instanceof HunterKamiyoOrimiEntity))return;

        CompoundTag serverData=accessor.getServerData();

        // A copy returns before any line is added, even when it is tamed.
        if(serverData.m_128471_("IsCopy"))return;

        boolean tamed=serverData.m_128471_("Tamed");
        if(!tamed){
            tooltip.add(Component.m_237115_("jade.lwwwwmod.orimi.wild").m_130940_(ChatFormatting.GRAY));
            return;
        }

        String ownerName=serverData.m_128461_("OrimiOwnerName");
        // An empty name, which the server writes when the owner is not online, falls through to
        // owner_offline.
        if(ownerName!=null&&!ownerName.isEmpty()){
            tooltip.add(Component.m_237110_("jade.lwwwwmod.orimi.owner",ownerName).m_130940_(ChatFormatting.DARK_PURPLE));
        }else{
            tooltip.add(Component.m_237115_("jade.lwwwwmod.orimi.owner_offline").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return OrimiPlugin.ORIMI_INFO;
    }
}
