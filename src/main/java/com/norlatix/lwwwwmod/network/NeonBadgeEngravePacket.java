/*
 * Asks the server to engrave a potion's effects onto a neon badge in a given inventory slot. The
 * constructor copies the client's potion, and encode writes the slot and then the stack, which the
 * buffer constructor reads back in that order. On the server, tryEngrave checks the slot, the open
 * menu and the badge. It uses the cursor stack the server holds, falling back to the client-sent
 * potion only in creative mode. It then writes an engraved copy back into the slot.
 */
package com.norlatix.lwwwwmod.network;

import com.norlatix.lwwwwmod.item.neon.NeonBadgeItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public class NeonBadgeEngravePacket {
    private final int inventorySlotIndex;
    private final ItemStack potion;

    public NeonBadgeEngravePacket(int inventorySlotIndex, ItemStack potion) {
        this.inventorySlotIndex = inventorySlotIndex;
        // Copies the stack so that later changes to the caller's stack do not alter what gets
        // sent.
        this.potion = potion.m_41777_();
    }

    public NeonBadgeEngravePacket(FriendlyByteBuf buf) {
        this.inventorySlotIndex = buf.m_130242_();
        this.potion = buf.m_130267_();
    }

    public static void encode(NeonBadgeEngravePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.inventorySlotIndex);
        buf.m_130055_(msg.potion);
    }

    public static void handle(NeonBadgeEngravePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context context = ctxSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                tryEngrave(player, msg.inventorySlotIndex, msg.potion);
            }
        });
        context.setPacketHandled(true);
    }

    private static void tryEngrave(ServerPlayer player, int slotIndex, ItemStack clientPotion) {
        Inventory inventory = player.m_150109_();
        // An out-of-range index, negative or at least the inventory size, ends the request
        // silently.
        if (slotIndex < 0 || slotIndex >= inventory.m_6643_()) {
            return;
        }
        AbstractContainerMenu menu = player.f_36096_;
        boolean creative = player.m_7500_();
        // Outside creative, the player's own inventory menu must be the open one. In creative, any
        // open menu passes.
        if (!creative && !(menu instanceof InventoryMenu)) {
            return;
        }

        ItemStack badgeStack = inventory.m_8020_(slotIndex);
        if (!(badgeStack.m_41720_() instanceof NeonBadgeItem badge)) {
            return;
        }

        ItemStack potion = menu.m_142621_();
        boolean serverKnowsCursor = NeonBadgeItem.isEngravablePotion(potion);
        // serverKnowsCursor decides two things: which potion is used, and whether the cursor is
        // later replaced with a bottle.
        if (!serverKnowsCursor) {
            // Creative-mode cursor stacks may only be known to the client.
            if (!creative || !NeonBadgeItem.isEngravablePotion(clientPotion)) {
                return;
            }
            potion = clientPotion;
        }

        List<MobEffectInstance> effects = NeonBadgeItem.getEngravableEffects(potion);
        if (effects.isEmpty()) {
            return;
        }

        // The badge is engraved on a copy, which is then stored back into the same slot before the
        // inventory is marked changed.
        ItemStack engraved = badgeStack.m_41777_();
        badge.engraveEffects(engraved, effects);
        inventory.m_6836_(slotIndex, engraved);
        inventory.m_6596_();

        // Only a potion taken from the server-side cursor is consumed. The creative fallback
        // leaves the cursor as it is.
        if (serverKnowsCursor) {
            // The consumed potion leaves a glass bottle on the cursor.
            menu.m_142503_(new ItemStack(Items.f_42590_));
            menu.m_38946_();
            if (player.f_8906_ != null) {
                // Sends this player the container id, a new state id, all slot items and the
                // carried stack, so their cursor shows the bottle.
                player.f_8906_.m_9829_(new ClientboundContainerSetContentPacket(
                        menu.f_38840_,
                        menu.m_182425_(),
                        menu.m_38927_(),
                        menu.m_142621_()
                ));
            }
        } else {
            menu.m_38946_();
        }
        // The true flag shows the success message above the hotbar rather than in chat.
        player.m_5661_(Component.m_237115_("message.lwwwwmod.neon_badge.engrave_success"), true);
    }
}
