/*
 * Carries one offer's definition and current stock across the network as an immutable record.
 * write() emits the fields, then a variant count, then each variant. read() must consume them in
 * exactly the same order, or every later field is misread.
 */
package com.norlatix.lwwwwmod.vending;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * 交易条目的网络同步数据。
 */
public record VendingTradeEntry(String id,
                                String itemId,
                                int count,
                                int xpCost,
                                int stock,
                                int maxStock,
                                int restockSeconds,
                                List<VendingTradeVariantEntry> variants) {
    /**
     * List.copyOf gives an unmodifiable copy, so later changes to the caller's list do not reach
     * the record. A null list becomes an empty list, and a null element inside makes the copy
     * throw.
     */
    public VendingTradeEntry {
        variants = variants != null ? List.copyOf(variants) : List.of();
    }

    public boolean hasVariants() {
        return !variants.isEmpty();
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(id);
        buffer.m_130070_(itemId);
        buffer.m_130130_(count);
        buffer.m_130130_(xpCost);
        buffer.m_130130_(stock);
        buffer.m_130130_(maxStock);
        buffer.m_130130_(restockSeconds);
        buffer.m_130130_(variants.size());
        for (VendingTradeVariantEntry variant : variants) {
            variant.write(buffer);
        }
    }

    public static VendingTradeEntry read(FriendlyByteBuf buffer) {
        String id = buffer.m_130277_();
        String itemId = buffer.m_130277_();
        int count = buffer.m_130242_();
        int xpCost = buffer.m_130242_();
        int stock = buffer.m_130242_();
        int maxStock = buffer.m_130242_();
        int restockSeconds = buffer.m_130242_();
        // 限制变种数量，避免异常数据包导致过量读取
        int variantCount = Math.min(
                Math.max(0, buffer.m_130242_()),
                64
        );
        // variantCount is the sent count clamped to 0..64, so -3 reads no variants and 200 reads
        // 64, which also bounds this list's initial capacity.
        List<VendingTradeVariantEntry> variants = new ArrayList<>(variantCount);
        for (int i = 0; i < variantCount; i++) {
            variants.add(VendingTradeVariantEntry.read(buffer));
        }
        return new VendingTradeEntry(
                id,
                itemId,
                count,
                xpCost,
                stock,
                maxStock,
                restockSeconds,
                variants
        );
    }
}
