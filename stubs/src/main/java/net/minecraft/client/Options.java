// Stand-in for Minecraft's Options (not the real library): only the members lwwwwmod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

/**
 * Volumes read 1.0 for any source until setVolume stores another value.
 */
public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92096_ = new KeyMapping("key.use", null, InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    public void setVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
