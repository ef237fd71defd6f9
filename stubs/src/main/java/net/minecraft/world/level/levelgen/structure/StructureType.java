// Stand-in for Minecraft's StructureType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> m_226880_();
}
