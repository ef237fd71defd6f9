// Stand-in for Minecraft's ProfilerFiller (not the real library): only the members lwwwwmod uses.
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
