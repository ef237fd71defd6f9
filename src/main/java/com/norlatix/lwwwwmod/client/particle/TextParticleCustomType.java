/*
 * A particle type for TextParticleOptions that hands false and TextParticleOptions.DESERIALIZER to
 * ParticleType and serves TextParticleOptions.CODEC from m_7652_.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;

public class TextParticleCustomType extends ParticleType<TextParticleOptions> {

    public TextParticleCustomType() {
        super(false, TextParticleOptions.DESERIALIZER);
    }

    @Override
    public Codec<TextParticleOptions> m_7652_() {
        return TextParticleOptions.CODEC;
    }
}
