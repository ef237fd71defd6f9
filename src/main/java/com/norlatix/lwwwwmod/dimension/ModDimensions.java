/*
 * Holds the registry keys for the lwwwwmod "41_universe" level and its "41_universe_type"
 * dimension type. The level key is what the teleporter, the portal helpers and the time lock
 * compare levels against.
 */
package com.norlatix.lwwwwmod.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ModDimensions {

    // 定义 41 宇宙世界
    public static final ResourceKey<Level> UNIVERSE_41 = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("lwwwwmod", "41_universe")
    );

    // 定义 41 宇宙的维度类型
    public static final ResourceKey<DimensionType> UNIVERSE_41_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("lwwwwmod", "41_universe_type")
    );

    public static void register() {
    }
}
