// Stand-in for Minecraft's RandomSource (not the game's code): only the members lwwwwmod uses.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new Impl(new Random()); }
    static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }

    /**
     * The game's RandomSource has no such accessor; here every call goes to this java.util.Random.
     */
    Random random();

    default void m_188584_(long seed) { random().setSeed(seed); }
    default boolean m_188499_() { return random().nextBoolean(); }
    default double m_188500_() { return random().nextDouble(); }
    default float m_188501_() { return random().nextFloat(); }
    default int m_188503_(int bound) { return random().nextInt(bound); }
    default long m_188505_() { return random().nextLong(); }
    default double m_188583_() { return random().nextGaussian(); }
    default int m_216339_(int min, int max) { return min + random().nextInt(max - min); }

    record Impl(Random random) implements RandomSource {}
}
