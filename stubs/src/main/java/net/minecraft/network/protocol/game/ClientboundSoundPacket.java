// Stand-in for Minecraft's ClientboundSoundPacket (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
}
