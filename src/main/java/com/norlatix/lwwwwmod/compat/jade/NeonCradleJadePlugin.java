/*
 * Registers only the client tooltip component for NeonCradleEntity; the common registration is
 * left empty, so no server data is attached to cradles.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonCradleEntity;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class NeonCradleJadePlugin implements IWailaPlugin {

    /**
     * Returned by NeonCradleComponentProvider.getUid.
     */
    public static final ResourceLocation UID = new ResourceLocation("lwwwwmod", "neon_cradle_info");

    @Override
    public void register(IWailaCommonRegistration registration) {

    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(NeonCradleComponentProvider.INSTANCE, NeonCradleEntity.class);
    }
}
