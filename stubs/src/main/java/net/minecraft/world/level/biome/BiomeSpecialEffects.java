// Stand-in for Minecraft's BiomeSpecialEffects (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

import java.util.Optional;
import net.minecraft.sounds.Music;

public class BiomeSpecialEffects {
    public final int fogColor, waterColor, waterFogColor, skyColor;
    public final Optional<Integer> foliageColor, grassColor;
    public final Optional<AmbientMoodSettings> moodSound;
    public final Optional<AmbientParticleSettings> particles;
    public final Optional<Music> music;

    BiomeSpecialEffects(Builder b) {
        fogColor = b.fogColor; waterColor = b.waterColor; waterFogColor = b.waterFogColor; skyColor = b.skyColor;
        foliageColor = Optional.ofNullable(b.foliageColor); grassColor = Optional.ofNullable(b.grassColor);
        moodSound = Optional.ofNullable(b.moodSound); particles = Optional.ofNullable(b.particles); music = Optional.ofNullable(b.music);
    }

    public static class Builder {
        private int fogColor = -1, waterColor = -1, waterFogColor = -1, skyColor = -1;
        private Integer foliageColor, grassColor;
        private AmbientMoodSettings moodSound;
        private AmbientParticleSettings particles;
        private Music music;

        public Builder m_48019_(int c) { fogColor = c; return this; }
        public Builder m_48034_(int c) { waterColor = c; return this; }
        public Builder m_48037_(int c) { waterFogColor = c; return this; }
        public Builder m_48040_(int c) { skyColor = c; return this; }
        public Builder m_48043_(int c) { foliageColor = c; return this; }
        public Builder m_48045_(int c) { grassColor = c; return this; }
        public Builder m_48027_(AmbientMoodSettings s) { moodSound = s; return this; }
        public Builder m_48029_(AmbientParticleSettings s) { particles = s; return this; }
        public Builder m_48021_(Music m) { music = m; return this; }
        public BiomeSpecialEffects m_48018_() {
            // Unset colors are marked by -1, so passing -1 as a real color also throws here;
            // Minecraft tracks unset colors separately and names the missing one.
            if (fogColor == -1 || waterColor == -1 || waterFogColor == -1 || skyColor == -1) throw new IllegalStateException("Missing biome colors");
            return new BiomeSpecialEffects(this);
        }
    }
}
