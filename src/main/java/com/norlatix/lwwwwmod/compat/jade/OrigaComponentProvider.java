/*
 * Turns the tag that OrigaDataProvider fills on the server into client tooltip lines for a
 * HunterKamishiroOrigaEntity, so each key read here must match a key written there; rank lines
 * come first, then either a wild line or an owner line.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum OrigaComponentProvider implements IEntityComponentProvider{
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip,EntityAccessor accessor,IPluginConfig config) {
        if(!(accessor.getEntity()instanceof HunterKamishiroOrigaEntity))return;

        CompoundTag serverData=accessor.getServerData();

        int holyRank=serverData.m_128451_("HolyRank");
        int darkRank=serverData.m_128451_("DarkRank");

        // Each rank line appears only when the rank is above zero; the rank and a fixed second
        // number (255 or 10) fill the translation's arguments.
        if(holyRank>0){
            tooltip.add(Component.m_237110_("jade.lwwwwmod.origa.holy_rank",holyRank,255).m_130940_(ChatFormatting.AQUA));
        }
        if(darkRank>0){
            tooltip.add(Component.m_237110_("jade.lwwwwmod.origa.dark_rank",darkRank,10).m_130940_(ChatFormatting.DARK_RED));
        }

        boolean tamed=serverData.m_128471_("Tamed");
        // An untamed Origa gets the wild line and returns before the owner name is read.
        if(!tamed){
            tooltip.add(Component.m_237115_("jade.lwwwwmod.origa.wild").m_130940_(ChatFormatting.GRAY));
            return;
        }

        String ownerName=serverData.m_128461_("OrigaOwnerName");
        // The server writes an empty name when the owner is not online, and an empty name falls
        // through to owner_offline.
        if(ownerName!=null&&!ownerName.isEmpty()){
            tooltip.add(Component.m_237110_("jade.lwwwwmod.origa.owner",ownerName).m_130940_(ChatFormatting.DARK_PURPLE));
        }else{
            tooltip.add(Component.m_237115_("jade.lwwwwmod.origa.owner_offline").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return OrigaPlugin.ORIGA_INFO;
    }
}
