// Stand-in for Minecraft's Holder (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public interface Holder<T> {
}
