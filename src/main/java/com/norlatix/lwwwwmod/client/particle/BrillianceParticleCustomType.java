/*
 * Registers the particle type that reads its text and buffer forms through
 * BrillianceParticleOptions.DESERIALIZER and its codec form through
 * BrillianceParticleOptions.CODEC.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;

public class BrillianceParticleCustomType extends ParticleType<BrillianceParticleOptions> {
    public BrillianceParticleCustomType() {
        super(false, BrillianceParticleOptions.DESERIALIZER);
    }

    @Override
    public Codec<BrillianceParticleOptions> m_7652_() {
        return BrillianceParticleOptions.CODEC;
    }
}
