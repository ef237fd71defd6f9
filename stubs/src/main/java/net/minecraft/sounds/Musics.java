// Stand-in for Minecraft's Musics (not the game's code): only the members lwwwwmod uses.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Musics {
    public static Music m_263184_(Holder<SoundEvent> event) { return new Music(event); }
}
