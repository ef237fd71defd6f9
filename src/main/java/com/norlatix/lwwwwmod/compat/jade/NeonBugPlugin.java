/*
 * Jade entry point for the neon bug tooltip. register attaches NeonBugDataProvider for server
 * data, and registerClient attaches NeonBugComponentProvider to render that data, both bound to
 * NeonBugEntity.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.entity.NeonBugEntity;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class NeonBugPlugin implements IWailaPlugin {

    /**
     * Returned by getUid in both neon bug providers, so the two share one identifier.
     */
    public static final ResourceLocation NEON_BUG_INFO = new ResourceLocation("lwwwwmod", "neon_bug_info");

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(NeonBugDataProvider.INSTANCE, NeonBugEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(NeonBugComponentProvider.INSTANCE, NeonBugEntity.class);
    }
}
