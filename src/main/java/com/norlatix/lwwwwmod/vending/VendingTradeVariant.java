/*
 * Mutable catalog choice within an offer: an id sent back when buying, an item id and a count
 * defaulting to one.
 */
package com.norlatix.lwwwwmod.vending;

public class VendingTradeVariant {
    public String id = "";
    public String item = "";
    public int count = 1;

    public VendingTradeVariant() {
    }

    public VendingTradeVariant(String id, String item, int count) {
        this.id = id;
        this.item = item;
        this.count = count;
    }
}
