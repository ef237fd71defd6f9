// Stand-in for Minecraft's ParticleEngine (not the real library): only the members lwwwwmod uses.
// Keeps the particle providers by type, creates particles through them and ticks the live ones.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    public ClientLevel level;

    public <T extends ParticleOptions> void m_107381_(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // The new sprite set stays empty, whereas the game fills it from the particle's sprite
        // list on resource reload.
        providers.put(type, registration.m_107419_(new MutableSpriteSet()));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        if (provider == null || level == null) return null;
        Particle p = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (p != null) m_107344_(p);
        return p;
    }

    /**
     * Adds at once, whereas the game queues new particles and caps them per render type.
     */
    public void m_107344_(Particle particle) {
        particles.add(particle);
    }

    public void m_107388_() {
        for (Particle p : List.copyOf(particles)) p.m_5989_();
        particles.removeIf(p -> !p.m_107276_());
    }

    public List<Particle> particles() {
        return particles;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    public static class MutableSpriteSet implements SpriteSet {
        public final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.isEmpty() ? null : sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprites.isEmpty() ? null : sprites.get(random.m_188503_(sprites.size()));
        }
    }
}
