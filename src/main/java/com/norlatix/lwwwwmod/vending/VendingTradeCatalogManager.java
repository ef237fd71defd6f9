/*
 * Holds the single catalog the game reads, starting from the built-in default. set and
 * resetToDefault swap it whole, and set(null) falls back to the default.
 */
package com.norlatix.lwwwwmod.vending;

/** 当前生效的售货机交易目录的全局缓存。 */
public final class VendingTradeCatalogManager {
    private static volatile VendingTradeCatalog catalog = VendingTradeCatalog.defaultValue();

    public static VendingTradeCatalog get() {
        return catalog;
    }

    public static void set(VendingTradeCatalog newCatalog) {
        catalog = newCatalog != null ? newCatalog : VendingTradeCatalog.defaultValue();
    }

    public static void resetToDefault() {
        catalog = VendingTradeCatalog.defaultValue();
    }

    private VendingTradeCatalogManager() {}
}
