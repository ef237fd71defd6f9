/*
 * Registers the block-state progress tooltip for NeonCrimeBlock on the client only, since the
 * tooltip needs nothing beyond the block state the client already has.
 */
package com.norlatix.lwwwwmod.compat.jade;

import com.norlatix.lwwwwmod.blocks.NeonCrimeBlock;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class NeonCrimeJadePlugin implements IWailaPlugin {

    /**
     * Returned by NeonCrimeComponentProvider.getUid.
     */
    public static final ResourceLocation NEON_CRIME_PROGRESS = new ResourceLocation("lwwwwmod", "neon_crime_progress");

    @Override
    public void register(IWailaCommonRegistration registration) {
        // 没有需要从服务器传递到客户端的数据，所以这个方法是空的。
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // 为 NeonCrimeBlock 注册这个组件提供者
        registration.registerBlockComponent(NeonCrimeComponentProvider.INSTANCE, NeonCrimeBlock.class);
    }
}
