// Stand-in for Minecraft's ClientboundContainerSetContentPacket (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetContentPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int stateId;
    private final List<ItemStack> items;
    private final ItemStack carried;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carried) {
        this.containerId = containerId;
        this.stateId = stateId;
        // The same stack objects are kept here; the game copies each stack, and the carried one
        // too.
        this.items = List.copyOf(items);
        this.carried = carried;
    }
}
