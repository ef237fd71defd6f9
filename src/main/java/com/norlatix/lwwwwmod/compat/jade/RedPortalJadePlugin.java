/*
 * Client-only Jade plugin for the red portal; common registration is empty because the tooltip
 * needs only the block state.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.blocks.RedPortalBlock;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * 血色传送门Jade插件
 * 显示传送门激活状态
 */
@WailaPlugin
public class RedPortalJadePlugin implements IWailaPlugin {

    public static final ResourceLocation PORTAL_STATUS = new ResourceLocation("lwwwwmod", "red_portal_status");

    @Override
    public void register(IWailaCommonRegistration registration) {

    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {

        registration.registerBlockComponent(RedPortalComponentProvider.INSTANCE, RedPortalBlock.class);
        // Adds the PORTAL_STATUS option, on by default, which the component checks before writing
        // anything.
        registration.addConfig(PORTAL_STATUS, true);
    }
}
