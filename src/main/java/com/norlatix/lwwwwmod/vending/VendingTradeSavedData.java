/*
 * Keeps per-offer stock and restock timers for the vending catalog in world saved data, keyed by
 * offer id. get fetches the single shared instance through m_164861_, with load rebuilding it from
 * NBT and the no-arg constructor as the empty fallback. snapshot and tryBuy both pass each offer
 * through tickState, which creates, clamps, schedules or refills its state against the current
 * game time before anything reads it. Restock scheduling, refills and purchases call m_77762_, and
 * m_7176_ writes the map back in the layout read expects.
 */
package com.norlatix.lwwwwmod.vending;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public class VendingTradeSavedData extends SavedData {
    public static final String DATA_NAME = "vending_machine_trades";

    /**
     * Offer id to live state; entries are created lazily at maxStock and never removed here, so
     * states of offers dropped from the catalog remain and are still saved.
     */
    private final Map<String, OfferState> states = new HashMap<>();

    public static VendingTradeSavedData load(CompoundTag tag) {
        VendingTradeSavedData data = new VendingTradeSavedData();
        data.read(tag);
        return data;
    }

    /**
     * Looks up the instance under DATA_NAME via m_164861_, passing load as the reader and the
     * no-arg constructor as the fallback when nothing is stored.
     */
    public static VendingTradeSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(VendingTradeSavedData::load, VendingTradeSavedData::new, DATA_NAME);
    }

    /**
     * Builds the client view of every tier in catalog order, skipping null tiers and offers; a
     * null catalog or tier list yields an empty list.
     */
    public List<VendingTradeTierEntry> snapshot(VendingTradeCatalog catalog, long gameTime) {
        List<VendingTradeTierEntry> result = new ArrayList<>();
        if (catalog == null || catalog.tiers == null) {
            return result;
        }
        // Gives each non-null offer a state at its maxStock if it has none yet; unlike tickState
        // this sets no restock timer.
        ensureStates(catalog);
        for (VendingTradeTier tier : catalog.tiers) {
            if (tier == null) {
                continue;
            }
            List<VendingTradeEntry> offers = new ArrayList<>();
            if (tier.offers != null) {
                for (VendingTradeOffer offer : tier.offers) {
                    if (offer == null) {
                        continue;
                    }
                    OfferState state = tickState(offer, gameTime);
                    int restockSeconds = 0;
                    // A countdown is shown only while sold out with a refill pending; e.g.
                    // restockAt - gameTime = 45 gives ceil(45 / 20.0) = 3 seconds.
                    if (state.stock <= 0 && state.restockAt > gameTime) {
                        restockSeconds = (int) Math.ceil((state.restockAt - gameTime) / 20.0D);
                    }
                    List<VendingTradeVariantEntry> variants = new ArrayList<>();
                    if (offer.hasVariants()) {
                        for (VendingTradeVariant variant : offer.variants) {
                            if (variant != null) {
                                variants.add(new VendingTradeVariantEntry(variant.id, variant.item, variant.count));
                            }
                        }
                    }
                    // With variants, the tile shows the first non-null variant's item and count
                    // instead of the offer's own fields.
                    String displayItem = offer.item;
                    int displayCount = offer.count;
                    if (!variants.isEmpty()) {
                        VendingTradeVariantEntry first = variants.get(0);
                        displayItem = first.itemId();
                        displayCount = first.count();
                    }
                    offers.add(new VendingTradeEntry(
                            offer.id,
                            displayItem,
                            displayCount,
                            offer.xpCost,
                            state.stock,
                            offer.maxStock,
                            Math.max(0, restockSeconds),
                            variants));
                }
            }
            result.add(new VendingTradeTierEntry(tier.id, tier.name, offers));
        }
        return result;
    }

    /**
     * Runs every check that can fail before changing anything: offer lookup, server, stock, XP,
     * variant choice, item id and inventory space; only then is XP charged, the stack given and
     * stock decremented. Failures return a message key with an empty argument, success carries the
     * item id.
     */
    public BuyResult tryBuy(ServerPlayer player, VendingTradeCatalog catalog, String offerId, String variantId) {
        VendingTradeOffer offer = catalog == null ? null : catalog.findOffer(offerId);
        if (offer == null) {
            return new BuyResult(false, "gui.lwwwwmod.vending.invalid", "");
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return new BuyResult(false, "gui.lwwwwmod.vending.invalid", "");
        }
        long gameTime = server.m_129783_().m_46467_();
        // tickState may refill stock whose restock time has passed, so the check below sees the
        // current amount.
        OfferState state = tickState(offer, gameTime);
        if (state.stock <= 0) {
            return new BuyResult(false, "gui.lwwwwmod.vending.sold_out", "");
        }
        // Compares total points from currentXp, not the level, with xpCost.
        if (currentXp(player) < offer.xpCost) {
            return new BuyResult(false, "gui.lwwwwmod.vending.not_enough_xp", "");
        }
        String itemId;
        int count;
        if (offer.hasVariants()) {
            // An offer with variants needs a matching variantId; a null or unknown id fails as
            // invalid rather than falling back to the first variant.
            VendingTradeVariant variant = findVariant(offer, variantId);
            if (variant == null) {
                return new BuyResult(false, "gui.lwwwwmod.vending.invalid", "");
            }
            itemId = variant.item;
            count = variant.count;
        } else {
            itemId = offer.item;
            count = offer.count;
        }
        Item item;
        // new ResourceLocation throws on a malformed id; the catch maps that to the same invalid
        // result as an unknown item.
        try {
            item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        } catch (RuntimeException exception) {
            item = null;
        }
        if (item == null) {
            return new BuyResult(false, "gui.lwwwwmod.vending.invalid", "");
        }
        ItemStack stack = new ItemStack(item, count);
        if (!canFit(player, stack)) {
            return new BuyResult(false, "gui.lwwwwmod.vending.no_space", "");
        }
        // XP is charged only after canFit passed; if m_36054_ still returns false, the stack is
        // handed to m_36176_ instead.
        player.m_6756_(-offer.xpCost);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        state.stock--;
        // Selling the last unit starts the timer; restockSeconds below 1 counts as 1, e.g. 0 gives
        // restockAt = gameTime + 20.
        if (state.stock <= 0) {
            state.restockAt = gameTime + Math.max(1, offer.restockSeconds) * 20L;
        }
        m_77762_();
        return new BuyResult(true, "gui.lwwwwmod.vending.success", itemId);
    }

    /**
     * Turns the level into total points with a three-piece formula, adds f_36080_ times
     * m_36323_(), then rounds; e.g. level 10 gives 100 + 60 = 160 and level 20 gives 1000 - 810 +
     * 360 = 550 before that addition.
     */
    private static long currentXp(Player player) {
        int level = player.f_36078_;
        double base = level <= 16 ? (double) level * level + 6.0D * level
                : level <= 31 ? 2.5D * level * level - 40.5D * level + 360.0D
                : 4.5D * level * level - 162.5D * level + 2220.0D;
        return Math.round(base + player.f_36080_ * player.m_36323_());
    }

    /**
     * Matches by exact, case-sensitive id; if ids repeat, the first match wins.
     */
    private VendingTradeVariant findVariant(VendingTradeOffer offer, String variantId) {
        if (variantId == null) {
            return null;
        }
        for (VendingTradeVariant variant : offer.variantsOrEmpty()) {
            if (variant != null && variantId.equals(variant.id)) {
                return variant;
            }
        }
        return null;
    }

    private void ensureStates(VendingTradeCatalog catalog) {
        if (catalog == null || catalog.tiers == null) {
            return;
        }
        for (VendingTradeTier tier : catalog.tiers) {
            if (tier == null || tier.offers == null) {
                continue;
            }
            for (VendingTradeOffer offer : tier.offers) {
                if (offer == null) {
                    continue;
                }
                states.computeIfAbsent(offer.id, id -> new OfferState(offer.maxStock));
            }
        }
    }

    /**
     * Brings one offer's state up to gameTime: stock is clamped to 0..maxStock so a lowered
     * maxStock takes effect, an empty offer without a timer gets one, an empty offer whose timer
     * has passed refills, and a stocked offer drops any leftover timer. restockAt of 0 or less
     * means no timer is set.
     */
    private OfferState tickState(VendingTradeOffer offer, long gameTime) {
        OfferState state = states.computeIfAbsent(offer.id, id -> new OfferState(offer.maxStock));
        state.stock = Math.max(0, Math.min(offer.maxStock, state.stock));
        if (state.stock <= 0) {
            if (state.restockAt <= 0L) {
                state.restockAt = gameTime + Math.max(1, offer.restockSeconds) * 20L;
                m_77762_();
            } else if (gameTime >= state.restockAt) {
                state.stock = offer.maxStock;
                state.restockAt = 0L;
                m_77762_();
            }
        } else if (state.restockAt != 0L) {
            state.restockAt = 0L;
            m_77762_();
        }
        return state;
    }

    /**
     * Rebuilds one state per entry of type 10 (compound) and skips other entry types; the 1 passed
     * to the constructor is overwritten, and negative stock is raised to 0.
     */
    private void read(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            if (!tag.m_128425_(key, 10)) {
                continue;
            }
            CompoundTag stateTag = tag.m_128469_(key);
            OfferState state = new OfferState(1);
            state.stock = Math.max(0, stateTag.m_128451_("stock"));
            state.restockAt = stateTag.m_128454_("restockAt");
            states.put(key, state);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Map.Entry<String, OfferState> entry : states.entrySet()) {
            OfferState state = entry.getValue();
            CompoundTag stateTag = new CompoundTag();
            stateTag.m_128405_("stock", state.stock);
            stateTag.m_128356_("restockAt", state.restockAt);
            tag.m_128365_(entry.getKey(), stateTag);
        }
        return tag;
    }

    /**
     * Checks slots 0 to 35: the first empty slot reached returns true at once, otherwise free room
     * in stacks matched by m_150942_ is subtracted; e.g. 10 needed with max 64 and matching stacks
     * of 60 and 58 uses 4 then 6 and fits.
     */
    private static boolean canFit(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return true;
        }
        int needed = stack.m_41613_();
        int maxStackSize = stack.m_41741_();
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < 36; slot++) {
            ItemStack existing = inventory.m_8020_(slot);
            if (existing.m_41619_()) {
                return true;
            }
            if (ItemStack.m_150942_(existing, stack)) {
                int room = maxStackSize - existing.m_41613_();
                if (room > 0) {
                    needed -= Math.min(needed, room);
                    if (needed <= 0) {
                        return true;
                    }
                }
            }
        }
        return needed <= 0;
    }

    /**
     * Mutable per-offer counters; restockAt is in game-time units, with 0 meaning no timer
     * pending.
     */
    private static final class OfferState {
        private int stock;
        private long restockAt;

        private OfferState(int stock) {
            this.stock = stock;
        }
    }

    /**
     * messageKey is a translation key under gui.lwwwwmod.vending; messageArg is the bought item id
     * on success and empty otherwise.
     */
    public record BuyResult(boolean success, String messageKey, String messageArg) {
    }
}
