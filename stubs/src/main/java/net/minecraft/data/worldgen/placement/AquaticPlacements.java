// Stand-in for Minecraft's AquaticPlacements (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen.placement;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class AquaticPlacements {
    public static final ResourceKey<PlacedFeature> f_195222_ = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("seagrass_simple"));
}
