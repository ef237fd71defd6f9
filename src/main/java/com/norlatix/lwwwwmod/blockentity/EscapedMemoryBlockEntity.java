/*
 * Holds up to five item stacks for a block, one list entry per accepted add, and keeps that list
 * in step between disk and clients. Changes made through addItem and extractAll both call
 * markForUpdate so the level is notified on the server. Saving writes the list under StoredItems,
 * and loading, the update tag and the data packet all read it back through the same load method,
 * which clears first and refuses entries beyond five.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.init.BlockEntityInit;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EscapedMemoryBlockEntity extends BlockEntity {
    public static final int MAX_ITEMS = 5;
    private final List<ItemStack> storedItems = new ArrayList<>();

    public EscapedMemoryBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityInit.ESCAPED_MEMORY_BLOCK_ENTITY.get(), pos, blockState);
    }

    public List<ItemStack> getStoredItems() {
        // A shallow copy: callers can change the returned list without touching the stored one,
        // but the stacks themselves are shared.
        return new ArrayList<>(this.storedItems);
    }

    public int getStoredCount() {
        return this.storedItems.size();
    }

    public boolean isFull() {
        return this.storedItems.size() >= MAX_ITEMS;
    }

    public boolean isEmpty() {
        return this.storedItems.isEmpty();
    }

    public boolean addItem(ItemStack stack) {
        // Rejects once full, so a sixth add returns false and the list stays at five.
        if (stack.m_41619_() || this.isFull()) return false;
        ItemStack toStore = stack.m_41777_();
        toStore.m_41764_(1);
        // Each accepted call adds exactly one entry, whatever the size of the given stack.
        this.storedItems.add(toStore);
        this.markForUpdate();
        return true;
    }

    public List<ItemStack> extractAll() {
        List<ItemStack> result = new ArrayList<>(this.storedItems);
        this.storedItems.clear();
        this.markForUpdate();
        return result;
    }

    public void clearItems() {
        this.storedItems.clear();
        // Unlike addItem and extractAll this skips markForUpdate, so only the dirty mark is set
        // and the level call made in markForUpdate is not issued.
        this.m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag itemList = new ListTag();
        for (ItemStack stack : storedItems) {
            itemList.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("StoredItems", itemList);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first makes loading replace rather than append, which matters because update
        // tags and packets reuse this method on an existing instance.
        storedItems.clear();
        // 10 = compound tag type
        ListTag itemList = tag.m_128437_("StoredItems", 10);
        // Stops at MAX_ITEMS even if the tag holds more; seven saved entries load as only the
        // first five that pass the check below.
        for (int i = 0; i < itemList.size() && storedItems.size() < MAX_ITEMS; i++) {
            ItemStack stack = ItemStack.m_41712_(itemList.m_128728_(i));
            if (!stack.m_41619_()) {
                storedItems.add(stack);
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    public void markForUpdate() {
        this.m_6596_();
        // The level notification is only sent when a level is attached and its f_46443_ flag is
        // false.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(),
                    this.m_58900_(), 3);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
