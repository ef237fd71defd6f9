// Stand-in for Minecraft's NoneFeatureConfiguration (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import java.util.Map;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.of(c -> Map.of(), o -> f_67816_);
}
