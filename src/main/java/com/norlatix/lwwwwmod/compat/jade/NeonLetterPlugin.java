/*
 * Jade entry point that pairs NeonLetterDataProvider on the common side with
 * NeonLetterComponentProvider on the client, both for NeonLetterEntity, so the growth level
 * travels from the server to the tooltip.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonLetterEntity;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class NeonLetterPlugin implements IWailaPlugin {

    /**
     * Returned by getUid in both neon letter providers.
     */
    public static final ResourceLocation NEON_LETTER_INFO = new ResourceLocation("lwwwwmod", "neon_letter_info");

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(NeonLetterDataProvider.INSTANCE, NeonLetterEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(NeonLetterComponentProvider.INSTANCE, NeonLetterEntity.class);
    }
}
