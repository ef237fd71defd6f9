// Stand-in for Minecraft's ClientGamePacketListener (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
