// Stand-in for Minecraft's ParticleRenderType (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107430_ = new Named("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType f_107431_ = new Named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType f_107432_ = new Named("PARTICLE_SHEET_LIT");
    ParticleRenderType f_107433_ = new Named("CUSTOM");

    record Named(String name) implements ParticleRenderType {
    }
}
