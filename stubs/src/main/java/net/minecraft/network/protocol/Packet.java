// Stand-in for Minecraft's Packet (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
