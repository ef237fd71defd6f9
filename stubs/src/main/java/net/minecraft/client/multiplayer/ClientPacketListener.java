// Stand-in for Minecraft's ClientPacketListener (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientAdvancements m_105145_() {
        return advancements;
    }
}
