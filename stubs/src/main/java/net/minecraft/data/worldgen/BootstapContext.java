// Stand-in for Minecraft's BootstapContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen;

public class BootstapContext<T> {
}
