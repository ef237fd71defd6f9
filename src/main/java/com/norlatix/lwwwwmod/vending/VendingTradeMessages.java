/*
 * Keeps the translation keys for the vending screen and its feedback messages in one place. Each
 * key follows gui.lwwwwmod.vending.<name>, and a language file must define each key for readable
 * text to appear.
 */
package com.norlatix.lwwwwmod.vending;

/** 售货机交易界面与消息使用的本地化文本键。 */
public final class VendingTradeMessages {
    /**
     * The string values themselves are the lookup keys. Renaming a value breaks it for every
     * language file still using the old key, while renaming a constant changes nothing in game.
     */
    public static final String TITLE = "gui.lwwwwmod.vending.title";
    public static final String XP = "gui.lwwwwmod.vending.xp";
    public static final String COST = "gui.lwwwwmod.vending.cost";
    public static final String STOCK = "gui.lwwwwmod.vending.stock";
    public static final String RESTOCK = "gui.lwwwwmod.vending.restock";
    public static final String SOLD_OUT = "gui.lwwwwmod.vending.sold_out";
    public static final String BUY = "gui.lwwwwmod.vending.buy";
    public static final String HINT = "gui.lwwwwmod.vending.hint";
    public static final String NOT_ENOUGH_XP = "gui.lwwwwmod.vending.not_enough_xp";
    public static final String NO_SPACE = "gui.lwwwwmod.vending.no_space";
    public static final String SUCCESS = "gui.lwwwwmod.vending.success";
    public static final String INVALID = "gui.lwwwwmod.vending.invalid";
    public static final String EMPTY = "gui.lwwwwmod.vending.empty";
    public static final String TIER_OFFERS = "gui.lwwwwmod.vending.tier_offers";
    public static final String MULTI = "gui.lwwwwmod.vending.multi";
    public static final String VARIANT_TITLE = "gui.lwwwwmod.vending.variant_title";
    public static final String VARIANT_HINT = "gui.lwwwwmod.vending.variant_hint";
    public static final String CONFIRM_TITLE = "gui.lwwwwmod.vending.confirm_title";
    public static final String CONFIRM_TEXT = "gui.lwwwwmod.vending.confirm_text";
    public static final String CONFIRM_BUY = "gui.lwwwwmod.vending.confirm_buy";
    public static final String CANCEL = "gui.lwwwwmod.vending.cancel";

    /**
     * No instances are created; the class only holds constants.
     */
    private VendingTradeMessages() {}
}
