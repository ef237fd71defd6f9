// Stand-in for Minecraft's DifficultyInstance (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final long dayTime;

    public DifficultyInstance(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        this.base = base;
        this.dayTime = dayTime;
    }
}
