// Stand-in for Minecraft's SoundType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

/**
 * Each instance here is empty, unlike Minecraft's, which carries volume, pitch and sound events.
 */
public class SoundType {
    public static final SoundType f_56724_ = new SoundType();
    public static final SoundType f_56740_ = new SoundType();
    public static final SoundType f_56742_ = new SoundType();
    public static final SoundType f_56743_ = new SoundType();
    public static final SoundType f_56744_ = new SoundType();
    public static final SoundType f_56745_ = new SoundType();
    public static final SoundType f_56758_ = new SoundType();
    public static final SoundType f_154654_ = new SoundType();
    public static final SoundType f_154660_ = new SoundType();
    public static final SoundType f_222469_ = new SoundType();
    public static final SoundType f_279557_ = new SoundType();
    private SoundType() {}
}
