// Stand-in for Minecraft's Stat (not the real library): only the members lwwwwmod uses.
package net.minecraft.stats;

public class Stat<T> {
}
