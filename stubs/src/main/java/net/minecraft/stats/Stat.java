// Stand-in for Minecraft's Stat (not the game's code): only the members lwwwwmod uses.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) { this.type = type; this.value = value; }
}
