/*
 * Network form of a variant, written as id, item id, then count.
 */
package com.norlatix.lwwwwmod.vending;

import net.minecraft.network.FriendlyByteBuf;

public record VendingTradeVariantEntry(String id, String itemId, int count) {
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(id);
        buffer.m_130070_(itemId);
        buffer.m_130130_(count);
    }

    public static VendingTradeVariantEntry read(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the fields are read in the order write puts
        // them.
        return new VendingTradeVariantEntry(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130242_());
    }
}
