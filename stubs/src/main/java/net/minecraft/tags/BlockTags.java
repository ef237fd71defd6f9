// Stand-in for Minecraft's BlockTags (not the game's code): only the members lwwwwmod uses.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13041_ = tag("ice");
    public static final TagKey<Block> f_13106_ = tag("logs");
    public static final TagKey<Block> f_144283_ = tag("mineable/pickaxe");

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name)); }
}
