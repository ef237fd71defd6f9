/*
 * Hooks the Origa providers into Jade, with the server-side data provider in common registration
 * and the tooltip provider in client registration, both bound to HunterKamishiroOrigaEntity.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class OrigaPlugin implements IWailaPlugin
{
    /**
     * Shared id returned by both Origa providers' getUid, pairing the server data with its
     * tooltip.
     */
    public static final ResourceLocation ORIGA_INFO = new ResourceLocation("lwwwwmod", "origa_info");

    @Override
    public void register(IWailaCommonRegistration registration)
    {
        registration.registerEntityDataProvider(OrigaDataProvider.INSTANCE, HunterKamishiroOrigaEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration)
    {
        registration.registerEntityComponent(OrigaComponentProvider.INSTANCE, HunterKamishiroOrigaEntity.class);
    }
}
