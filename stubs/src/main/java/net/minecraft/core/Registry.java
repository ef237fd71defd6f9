// Stand-in for Minecraft's Registry (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public interface Registry<T> {
}
