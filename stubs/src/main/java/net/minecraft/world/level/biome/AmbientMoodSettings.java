// Stand-in for Minecraft's AmbientMoodSettings (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.biome;

public class AmbientMoodSettings {
    public static final AmbientMoodSettings f_47387_ = new AmbientMoodSettings(6000, 8, 2.0);
    public final int tickDelay, blockSearchExtent;
    public final double soundPositionOffset;

    public AmbientMoodSettings(int tickDelay, int blockSearchExtent, double soundPositionOffset) {
        this.tickDelay = tickDelay; this.blockSearchExtent = blockSearchExtent; this.soundPositionOffset = soundPositionOffset;
    }
}
