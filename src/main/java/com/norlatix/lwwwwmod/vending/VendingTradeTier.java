/*
 * Mutable catalog tier with an id, display name and ordered offers, each defaulting to empty for
 * the no-arg constructor.
 */
package com.norlatix.lwwwwmod.vending;

import java.util.ArrayList;
import java.util.List;

public class VendingTradeTier {
    public String id = "";
    public String name = "";
    public List<VendingTradeOffer> offers = new ArrayList<>();

    public VendingTradeTier() {
    }

    public VendingTradeTier(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
