// Stand-in for Minecraft's HeightProvider (not the real library): only the members lwwwwmod uses.
// Holds the height as read from data.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;

public class HeightProvider {
    public static final Codec<HeightProvider> f_161970_ = Codec.of(h -> h.plain, HeightProvider::new);
    private final Object plain;

    private HeightProvider(Object plain) { this.plain = plain; }
}
