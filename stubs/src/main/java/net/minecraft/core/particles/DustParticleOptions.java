// Stand-in for Minecraft's DustParticleOptions (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01F, Math.min(4.0F, scale)); }

    @Override public ParticleType<?> m_6012_() { return ParticleTypes.DUST; }
    /**
     * Writes nothing here; Minecraft writes the three color floats and the scale.
     */
    @Override public void m_7711_(FriendlyByteBuf buf) {}
    @Override public String m_5942_() { return "dust " + color.x() + " " + color.y() + " " + color.z() + " " + scale; }
}
