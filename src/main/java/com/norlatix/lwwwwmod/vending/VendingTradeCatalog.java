/*
 * Holds the vending catalog as tiers of offers, builds a built-in default, looks offers up by id
 * and checks a loaded catalog for errors. Gson fills the public fields from a data pack, and
 * validate() returns human-readable problems; only an empty list means lookups can rely on unique
 * offer ids. defaultValue() builds fresh objects on each call, so changing one copy never alters
 * another.
 */
package com.norlatix.lwwwwmod.vending;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 售货机交易数据的根对象。
 *
 * <pre>{@code
 * {
 *   "version": 1,
 *   "tiers": []
 * }
 * }</pre>
 */
public class VendingTradeCatalog {
    public int version = 1;
    public List<VendingTradeTier> tiers = new ArrayList<>();

    /** 数据包缺失或解析失败时的内置默认目录。 */
    public static VendingTradeCatalog defaultValue() {
        VendingTradeCatalog catalog = new VendingTradeCatalog();

        VendingTradeTier daily = new VendingTradeTier("daily", "日常补给");
        daily.offers.add(simpleOffer("neon_biscuit", "lwwwwmod:neon_biscuit", 1, 20, 3, 60));
        daily.offers.add(simpleOffer("resin_bud", "lwwwwmod:resin_bud", 2, 35, 4, 90));
        catalog.tiers.add(daily);

        VendingTradeTier rare = new VendingTradeTier("rare", "稀有材料");
        rare.offers.add(simpleOffer("magic_crystal", "lwwwwmod:magic_crystal", 1, 50, 2, 120));
        rare.offers.add(simpleOffer("nightmare_stone", "lwwwwmod:nightmare_stone", 1, 80, 1, 180));
        catalog.tiers.add(rare);

        VendingTradeTier variants = new VendingTradeTier("variants", "变体货架");
        VendingTradeOffer crystal = new VendingTradeOffer();
        crystal.id = "crystal_variants";
        crystal.xpCost = 60;
        crystal.maxStock = 2;
        crystal.restockSeconds = 150;
        crystal.variants.add(new VendingTradeVariant(
                "normal",
                "lwwwwmod:magic_crystal",
                1
        ));
        crystal.variants.add(new VendingTradeVariant(
                "advanced",
                "lwwwwmod:advanced_magic_crystal",
                1
        ));
        variants.offers.add(crystal);
        catalog.tiers.add(variants);

        return catalog;
    }

    /**
     * Builds a plain offer: variants stays empty, so hasVariants() is false and validate() checks
     * item and count instead.
     */
    private static VendingTradeOffer simpleOffer(String id, String item, int count,
                                                 int xpCost, int maxStock, int restockSeconds) {
        VendingTradeOffer offer = new VendingTradeOffer();
        offer.id = id;
        offer.item = item;
        offer.count = count;
        offer.xpCost = xpCost;
        offer.maxStock = maxStock;
        offer.restockSeconds = restockSeconds;
        return offer;
    }

    /**
     * Scans tiers in order and returns the first offer whose id equals offerId, skipping null
     * tiers, null offer lists and null offers; returns null when nothing matches. Once validate()
     * passes, ids are unique, so the first match is the only one.
     */
    public VendingTradeOffer findOffer(String offerId) {
        if (offerId == null || tiers == null) return null;
        for (VendingTradeTier tier : tiers) {
            if (tier == null || tier.offers == null) continue;
            for (VendingTradeOffer offer : tier.offers) {
                if (offer != null && offerId.equals(offer.id)) return offer;
            }
        }
        return null;
    }

    /**
     * Uses the same traversal as findOffer but returns the tier holding the match, so both calls
     * agree on which offer an id refers to.
     */
    public VendingTradeTier findTierForOffer(String offerId) {
        if (offerId == null || tiers == null) return null;
        for (VendingTradeTier tier : tiers) {
            if (tier == null || tier.offers == null) continue;
            for (VendingTradeOffer offer : tier.offers) {
                if (offer != null && offerId.equals(offer.id)) return tier;
            }
        }
        return null;
    }

    /** 返回人类可读的错误列表；空列表表示目录可用。 */
    public List<String> validate() {
        // Collects every problem rather than stopping at the first; the only early return is for a
        // null or empty tier list.
        List<String> errors = new ArrayList<>();
        if (tiers == null || tiers.isEmpty()) {
            errors.add("目录至少需要一个层级");
            return errors;
        }

        // Both sets span the whole catalog: tier ids must be unique among tiers and offer ids
        // among all offers in all tiers, while variant ids are only checked within one offer.
        Set<String> tierIds = new HashSet<>();
        Set<String> offerIds = new HashSet<>();
        for (int tierIndex = 0; tierIndex < tiers.size(); tierIndex++) {
            VendingTradeTier tier = tiers.get(tierIndex);
            // Positions are 1-based, so the second tier is reported as 第 2 层.
            String tierPath = "第 " + (tierIndex + 1) + " 层";
            if (tier == null) {
                errors.add(tierPath + "是 null");
                continue;
            }
            if (tier.id == null || tier.id.isBlank()) {
                errors.add(tierPath + "缺少 id");
            } else if (!tierIds.add(tier.id)) {
                errors.add(tierPath + "的 id 重复: " + tier.id);
            }
            if (tier.name == null || tier.name.isBlank()) {
                errors.add(tierPath + "缺少显示名称");
            }
            if (tier.offers == null) {
                errors.add(tierPath + "的 offers 为 null");
                // A null offer list ends the checks for this tier, but later tiers are still
                // checked.
                continue;
            }

            for (int offerIndex = 0; offerIndex < tier.offers.size(); offerIndex++) {
                VendingTradeOffer offer = tier.offers.get(offerIndex);
                String offerPath = tierPath + "第 " + (offerIndex + 1) + " 项";
                if (offer == null) {
                    errors.add(offerPath + "是 null");
                    continue;
                }
                if (offer.id == null || offer.id.isBlank()) {
                    errors.add(offerPath + "缺少 id");
                } else if (!offerIds.add(offer.id)) {
                    errors.add(offerPath + "的 id 重复: " + offer.id);
                }
                if (offer.xpCost < 0) errors.add(offerPath + "的经验价格不能为负数");
                if (offer.maxStock <= 0) errors.add(offerPath + "的最大库存必须大于 0");
                if (offer.restockSeconds < 0) errors.add(offerPath + "的补货时间不能为负数");

                // An offer with any variants is judged only by its variants, and its own item and
                // count are not checked, as in the default variants shelf where item is empty.
                if (offer.hasVariants()) {
                    Set<String> variantIds = new HashSet<>();
                    for (int variantIndex = 0; variantIndex < offer.variants.size(); variantIndex++) {
                        VendingTradeVariant variant = offer.variants.get(variantIndex);
                        String variantPath = offerPath + "变种 " + (variantIndex + 1);
                        if (variant == null) {
                            errors.add(variantPath + "是 null");
                            continue;
                        }
                        if (variant.id == null || variant.id.isBlank()) {
                            errors.add(variantPath + "缺少 id");
                        } else if (!variantIds.add(variant.id)) {
                            errors.add(variantPath + "的 id 重复: " + variant.id);
                        }
                        if (!isValidItemId(variant.item)) {
                            errors.add(variantPath + "的物品 ID 无效: " + variant.item);
                        }
                        // Counts must be 1 to 64, so both 0 and 65 are reported.
                        if (variant.count <= 0 || variant.count > 64) {
                            errors.add(variantPath + "的数量必须在 1–64 之间");
                        }
                    }
                } else {
                    if (!isValidItemId(offer.item)) {
                        errors.add(offerPath + "的物品 ID 无效: " + offer.item);
                    }
                    if (offer.count <= 0 || offer.count > 64) {
                        errors.add(offerPath + "的数量必须在 1–64 之间");
                    }
                }
            }
        }
        return errors;
    }

    /**
     * Requires a lowercase namespace and path joined by one colon, and the path may also hold
     * slashes. lwwwwmod:magic_crystal passes, while stone (no colon) and Lwwwwmod:x (uppercase)
     * fail.
     */
    private static boolean isValidItemId(String itemId) {
        return itemId != null && itemId.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    }
}
