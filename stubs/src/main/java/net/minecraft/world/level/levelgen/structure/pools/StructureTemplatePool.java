// Stand-in for Minecraft's StructureTemplatePool (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplatePool {
    /**
     * Any id decodes without a registry lookup here, unlike Minecraft's codec.
     */
    public static final Codec<Holder<StructureTemplatePool>> f_210555_ = Codec.of(
            h -> h.m_203543_().map(k -> (Object) k.m_135782_().toString()).orElse(""),
            o -> new Holder.Reference<>(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.key("worldgen/template_pool"), new ResourceLocation(String.valueOf(o))), null));
}
