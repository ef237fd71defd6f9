// Stand-in for Minecraft's NonNullList (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public class NonNullList<T> {
}
