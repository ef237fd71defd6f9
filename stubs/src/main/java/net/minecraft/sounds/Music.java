// Stand-in for Minecraft's Music (not the game's code): the value Musics builds for biome effects.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Music {
    public final Holder<SoundEvent> event;

    public Music(Holder<SoundEvent> event) { this.event = event; }
}
