/*
 * Registers the Orimi data provider for common setup and the Orimi tooltip provider for the
 * client, both for HunterKamiyoOrimiEntity only.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class OrimiPlugin implements IWailaPlugin
{
    /**
     * Id returned by both Orimi providers, so Jade pairs the server data with the tooltip.
     */
    public static final ResourceLocation ORIMI_INFO = new ResourceLocation("lwwwwmod", "orimi_info");

    @Override
    public void register(IWailaCommonRegistration registration)
    {
        registration.registerEntityDataProvider(OrimiDataProvider.INSTANCE, HunterKamiyoOrimiEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration)
    {
        registration.registerEntityComponent(OrimiComponentProvider.INSTANCE, HunterKamiyoOrimiEntity.class);
    }
}
