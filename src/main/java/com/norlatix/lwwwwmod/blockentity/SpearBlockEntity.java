/*
 * Holds up to 16 items, each with an integer X/Y offset, for one block. It saves them under a
 * "Spears" list and mirrors them to clients. addSpear and markForUpdate mark the entity changed
 * and, on the server, send a block update. Clients receive the data through getUpdatePacket,
 * handleUpdateTag or onDataPacket, and each of these feeds m_142466_, which replaces the whole
 * list. setItemNBT and getItemNBT are a single-item path that works only on the first entry.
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
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SpearBlockEntity extends BlockEntity {
    // 支持多个物品的列表
    private final List<SpearData> spearList = new ArrayList<>();
    // 最大可放置的物品数量
    private static final int MAX_SPEARS = 16;

    public SpearBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.SPEAR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * 添加物品到指定的偏移位置
     * @param itemStack 要添加的物品
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     * @return 是否成功添加
     */
    public boolean addSpear(ItemStack itemStack, int offsetX, int offsetY) {
        // With 16 entries stored, every further add is refused, even at a free spot.
        if (spearList.size() >= MAX_SPEARS) {
            return false; // 已达到最大数量
        }

        // 检查该位置是否已有物品
        if (isPositionOccupied(offsetX, offsetY)) {
            // A rejected add leaves the list unchanged and sends no update.
            return false;
        }

        spearList.add(new SpearData(itemStack, offsetX, offsetY));
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // The block update runs only on the server, and only after the new entry is in the
            // list, so the packet built from the saved data includes it.
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
        return true;
    }

    /**
     * 检查指定位置是否已有物品
     */
    public boolean isPositionOccupied(int offsetX, int offsetY) {
        for (SpearData spear : spearList) {
            // 允许一定范围内的误差
            if (Math.abs(spear.offsetX - offsetX) < 2 && Math.abs(spear.offsetY - offsetY) < 2) {
                // Spots clash when they are within 1 on both axes; an entry at (8,5) blocks (9,6)
                // but not (10,5).
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有物品数据
     */
    public List<SpearData> getSpears() {
        // The caller gets a new list, so adding or removing from it leaves this entity untouched,
        // but the SpearData objects inside are the stored ones.
        return new ArrayList<>(spearList);
    }

    /**
     * 获取物品数量
     */
    public int getSpearCount() {
        return spearList.size();
    }

    /**
     * 清空所有物品
     */
    public void clearSpears() {
        spearList.clear();
        this.m_6596_();
    }

    public void setItemNBT(CompoundTag nbt, int offsetX, int offsetY) {
        // The existing entries are discarded first, so after this call the list holds at most one
        // entry, and none if the tag is empty.
        spearList.clear();
        if (!nbt.m_128456_()) {
            ItemStack stack = ItemStack.m_41712_(nbt);
            stack.m_41764_(1); // 确保只有一个物品
            spearList.add(new SpearData(stack, offsetX, offsetY));
        }
        this.m_6596_();
    }

    public void setItemNBT(CompoundTag nbt) {
        // (8,5) is the offset used when no position is given.
        setItemNBT(nbt, 8, 5); // 默认偏移位置
    }

    public CompoundTag getItemNBT() {
        if (!spearList.isEmpty()) {
            // Only the first entry is written; any later entries are not included.
            return spearList.get(0).getItemStack().m_41739_(new CompoundTag());
        }
        return new CompoundTag();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        // 保存物品列表
        ListTag spearListTag = new ListTag();
        for (SpearData spear : spearList) {
            spearListTag.add(spear.save());
        }
        // Each list element is a compound with "Item", "OffsetX" and "OffsetY", matching
        // SpearData.save and load.
        tag.m_128365_("Spears", spearListTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // The list is cleared so that loading replaces the contents rather than adding duplicates.
        spearList.clear();

        // 读取物品列表
        if (tag.m_128441_("Spears")) {
            // Without a "Spears" key the list stays empty; only compound elements (type 10) are
            // read.
            ListTag spearListTag = tag.m_128437_("Spears", 10); // 10是CompoundTag的类型ID
            for (int i = 0; i < spearListTag.size(); i++) {
                CompoundTag spearTag = spearListTag.m_128728_(i);
                spearList.add(SpearData.load(spearTag));
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The client's initial data is the same tag written by m_183515_, and handleUpdateTag
        // reads it back through m_142466_.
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
        // A packet with no tag leaves the current list as it is.
        if (pkt.m_131708_() != null) {
            this.m_142466_(pkt.m_131708_());
        }
    }

    /**
     * This does the same as the tail of addSpear, for callers that change entries some other way.
     */
    public void markForUpdate() {
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Nullable
    public Packet m_58483_() {
        return (Packet) this.getUpdatePacket();
    }

    /**
     * 用于存储单个物品及其偏移量的内部类
     */
    public static class SpearData {
        private ItemStack itemStack;
        private int offsetX;
        private int offsetY;

        public SpearData(ItemStack itemStack, int offsetX, int offsetY) {
            this.itemStack = itemStack.m_41777_();
            // Each stored entry holds a count of 1, whatever count the given stack had.
            this.itemStack.m_41764_(1);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Item", itemStack.m_41739_(new CompoundTag()));
            tag.m_128405_("OffsetX", offsetX);
            tag.m_128405_("OffsetY", offsetY);
            return tag;
        }

        /**
         * This reads the same three keys that save writes, and the constructor applies the count
         * of 1 again.
         */
        public static SpearData load(CompoundTag tag) {
            ItemStack stack = ItemStack.m_41712_(tag.m_128469_("Item"));
            int offsetX = tag.m_128451_("OffsetX");
            int offsetY = tag.m_128451_("OffsetY");
            return new SpearData(stack, offsetX, offsetY);
        }
    }
}
