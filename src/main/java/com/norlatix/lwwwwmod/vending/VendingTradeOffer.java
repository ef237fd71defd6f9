/*
 * Describes one trade as a data-pack JSON object. A plain offer uses item and count, and an offer
 * with any variants uses those instead. Field initializers serve as defaults for omitted keys.
 */
package com.norlatix.lwwwwmod.vending;

import java.util.ArrayList;
import java.util.List;

/**
 * 一项售货机交易。普通交易直接配置 item 与 count；变种货架配置 variants。
 */
public class VendingTradeOffer {
    public String id = "";
    public int xpCost = 20;
    public int maxStock = 3;
    public int restockSeconds = 60;

    public String item = "";
    public int count = 1;
    public List<VendingTradeVariant> variants = new ArrayList<>();

    public boolean hasVariants() {
        return variants != null && !variants.isEmpty();
    }

    public List<VendingTradeVariant> variantsOrEmpty() {
        return variants != null ? variants : List.of();
    }
}
