/*
 * Immutable network form of one tier: write puts id, name, offer count and each VendingTradeEntry
 * in that order, and read takes them back in the same order.
 */
package com.norlatix.lwwwwmod.vending;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record VendingTradeTierEntry(String id, String name, List<VendingTradeEntry> offers) {
    public VendingTradeTierEntry {
        // Null becomes an empty list and other lists are copied, so later changes to the source
        // list do not reach the record.
        offers = offers == null ? List.of() : List.copyOf(offers);
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(id);
        buffer.m_130070_(name);
        buffer.m_130130_(offers.size());
        for (VendingTradeEntry offer : offers) {
            offer.write(buffer);
        }
    }

    public static VendingTradeTierEntry read(FriendlyByteBuf buffer) {
        String id = buffer.m_130277_();
        String name = buffer.m_130277_();
        // The received count is clamped to 0..128, e.g. a count of 500 reads only 128 entries.
        int count = Math.min(Math.max(0, buffer.m_130242_()), 128);
        List<VendingTradeEntry> offers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            offers.add(VendingTradeEntry.read(buffer));
        }
        return new VendingTradeTierEntry(id, name, offers);
    }
}
