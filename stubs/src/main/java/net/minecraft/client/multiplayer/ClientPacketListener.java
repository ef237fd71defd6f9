// Stand-in for Minecraft's ClientPacketListener (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
