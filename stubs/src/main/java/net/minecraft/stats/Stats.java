// Stand-in for Minecraft's Stats (not the real library): only the members lwwwwmod uses.
package net.minecraft.stats;

public class Stats {
}
