/*
 * Registers a particle type for SimpleTextParticleOptions, passing false and its DESERIALIZER to
 * ParticleType and returning its CODEC from m_7652_.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;

public class SimpleTextParticleCustomType extends ParticleType<SimpleTextParticleOptions> {
    
    public SimpleTextParticleCustomType() {
        super(false, SimpleTextParticleOptions.DESERIALIZER);
    }

    @Override
    public Codec<SimpleTextParticleOptions> m_7652_() {
        return SimpleTextParticleOptions.CODEC;
    }
}
