// Stand-in for Minecraft's ParticleTypes (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

import java.util.IdentityHashMap;
import java.util.Map;
import com.mojang.serialization.Codec;

public class ParticleTypes {
    private static final Map<ParticleType<?>, String> NAMES = new IdentityHashMap<>();
    public static final SimpleParticleType f_123744_ = simple("f_123744_");
    public static final SimpleParticleType f_123745_ = simple("f_123745_");
    public static final SimpleParticleType f_123746_ = simple("f_123746_");
    public static final SimpleParticleType f_123748_ = simple("f_123748_");
    public static final SimpleParticleType f_123750_ = simple("f_123750_");
    public static final SimpleParticleType f_123753_ = simple("f_123753_");
    public static final SimpleParticleType f_123755_ = simple("f_123755_");
    public static final SimpleParticleType f_123756_ = simple("f_123756_");
    public static final SimpleParticleType f_123759_ = simple("f_123759_");
    public static final SimpleParticleType f_123760_ = simple("f_123760_");
    public static final SimpleParticleType f_123762_ = simple("f_123762_");
    public static final SimpleParticleType f_123765_ = simple("f_123765_");
    public static final SimpleParticleType f_123766_ = simple("f_123766_");
    public static final SimpleParticleType f_123767_ = simple("f_123767_");
    public static final SimpleParticleType f_123771_ = simple("f_123771_");
    public static final SimpleParticleType f_123772_ = simple("f_123772_");
    public static final SimpleParticleType f_123775_ = simple("f_123775_");
    public static final SimpleParticleType f_123777_ = simple("f_123777_");
    public static final SimpleParticleType f_123779_ = simple("f_123779_");
    public static final SimpleParticleType f_123783_ = simple("f_123783_");
    public static final SimpleParticleType f_123786_ = simple("f_123786_");
    public static final SimpleParticleType f_123789_ = simple("f_123789_");
    public static final SimpleParticleType f_123795_ = simple("f_123795_");
    public static final SimpleParticleType f_123796_ = simple("f_123796_");
    public static final SimpleParticleType f_123797_ = simple("f_123797_");
    public static final SimpleParticleType f_123798_ = simple("f_123798_");
    public static final SimpleParticleType f_123799_ = simple("f_123799_");
    public static final SimpleParticleType f_123809_ = simple("f_123809_");
    public static final SimpleParticleType f_123810_ = simple("f_123810_");
    public static final SimpleParticleType f_123811_ = simple("f_123811_");
    public static final SimpleParticleType f_123812_ = simple("f_123812_");
    public static final SimpleParticleType f_123813_ = simple("f_123813_");
    public static final SimpleParticleType f_175821_ = simple("f_175821_");
    public static final SimpleParticleType f_175826_ = simple("f_175826_");
    public static final SimpleParticleType f_175827_ = simple("f_175827_");
    public static final SimpleParticleType f_175828_ = simple("f_175828_");
    public static final SimpleParticleType f_175829_ = simple("f_175829_");
    public static final SimpleParticleType f_175830_ = simple("f_175830_");
    public static final SimpleParticleType f_175832_ = simple("f_175832_");
    public static final SimpleParticleType f_235898_ = simple("f_235898_");
    public static final SimpleParticleType f_235900_ = simple("f_235900_");
    public static final SimpleParticleType f_276452_ = simple("f_276452_");
    public static final ParticleType<BlockParticleOption> f_123794_ = complex("f_123794_");
    public static final ParticleType<ItemParticleOption> f_123752_ = complex("f_123752_");
    static final ParticleType<DustParticleOptions> DUST = complex("dust");

    private static SimpleParticleType simple(String name) {
        // Every simple type here is built with overrideLimiter false, though Minecraft sets it
        // true for some types.
        SimpleParticleType t = new SimpleParticleType(false);
        NAMES.put(t, name);
        return t;
    }

    private static <T extends ParticleOptions> ParticleType<T> complex(String name) {
        // Complex types here carry no deserializer and a null codec, so reading or encoding their
        // options through the type does not work; Minecraft's types supply both.
        ParticleType<T> t = new ParticleType<>(false, null) {
            @Override public Codec<T> m_7652_() { return null; }
        };
        NAMES.put(t, name);
        return t;
    }

    /**
     * Names are the field-name strings passed above, or "particle" for an unknown type; Minecraft
     * names a particle by its registry id instead.
     */
    static String nameOf(ParticleType<?> type) { return NAMES.getOrDefault(type, "particle"); }
}
