/*
 * Shows a client-side panel of trade offers grouped into collapsible tiers, and handles buying
 * through two modal overlays: a variant picker and a purchase confirmation. Server state comes in
 * through handleState, which either updates the open screen in place or opens a new one. The
 * screen asks the server for fresh state every 20 ticks. Layout, row building and scroll clamping
 * share the viewport bounds, contentHeight and scrollOffset, so they must run in that order:
 * layout, then buildRows, then clampScroll. At most one overlay receives clicks, scroll and key
 * 256 at a time, and the confirmation overlay takes priority.
 */
package com.norlatix.lwwwwmod.client.screen;

import com.norlatix.lwwwwmod.network.VendingTradeBuyPacket;
import com.norlatix.lwwwwmod.network.VendingTradeRefreshPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.vending.VendingTradeEntry;
import com.norlatix.lwwwwmod.vending.VendingTradeTierEntry;
import com.norlatix.lwwwwmod.vending.VendingTradeVariantEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All geometry is in pixels. Rows are placed in content coordinates that start at 0, and are
 * shifted by scrollOffset when they are drawn or hit-tested.
 */
public class VendingTradeScreen extends Screen {
	/**
	 * Upper caps on the main panel size. layout() also sets lower floors of 260 by 140.
	 */
	private static final int PANEL_MAX_WIDTH = 400;
	private static final int PANEL_MAX_HEIGHT = 320;
	/**
	 * Pixels kept above and below the scrolling viewport for the title line and the footer
	 * message.
	 */
	private static final int HEADER = 34;
	private static final int FOOTER = 26;
	/**
	 * Every row is followed by ROW_GAP, so contentHeight includes one trailing gap after the last
	 * row.
	 */
	private static final int TIER_HEIGHT = 24;
	private static final int OFFER_HEIGHT = 34;
	private static final int ROW_GAP = 2;
	/**
	 * Pixels scrolled for each unit of wheel delta, in both the main list and the variant picker.
	 */
	private static final int SCROLL_STEP = 20;
	private static final int PANEL_BG = 0xF00E141C;
	private static final int PANEL_BORDER = 0xFF55AACC;
	private static final int ROW_BG = 0xFF151D26;
	private static final int ROW_HOVER = 0xFF223244;
	private static final int ROW_DISABLED = 0xFF10151C;
	private static final int TIER_BG = 0xFF1B2834;
	private static final int TIER_HOVER = 0xFF294154;
	private static final int TEXT_MAIN = 0xFFFFFFFF;
	private static final int TEXT_MUTED = 0xFF8A9AA8;
	private static final int TEXT_TITLE = 0xFF9FE8FF;
	private static final int TEXT_GOLD = 0xFFFFD27A;
	private static final int TEXT_GREEN = 0xFF7CFC9A;
	private static final int TEXT_RED = 0xFFFF7777;

	/**
	 * Immutable copy that each state update replaces whole. Overlays hold records from it, so they
	 * are re-resolved by id after every update.
	 */
	private List<VendingTradeTierEntry> tiers;
	private int playerXp;
	/**
	 * A message is shown in the footer only while messageTicks is positive. It counts down once
	 * per tick from 80, and an empty messageKey means there is no message.
	 */
	private String messageKey = "";
	private String messageArg = "";
	private boolean messageSuccess;
	private int messageTicks;
	/**
	 * Counts ticks up to 20. At 20 it sends a refresh packet and resets.
	 */
	private int refreshTicks;
	/**
	 * Drives the cycling of variant icons; the shown variant changes every 20 ticks.
	 */
	private int iconTicks;
	/**
	 * Tier ids, not records, so a tier stays expanded across state updates as long as its id stays
	 * the same.
	 */
	private final Set<String> expandedTiers = new HashSet<>();
	/**
	 * Kept within 0 to contentHeight minus the viewport height by clampScroll and by the wheel
	 * handler.
	 */
	private int scrollOffset;
	/**
	 * Written only by buildRows; it is the summed height of all current rows plus their gaps.
	 */
	private int contentHeight;

	/**
	 * Panel and viewport bounds in screen coordinates, recomputed by layout().
	 */
	private int imageWidth;
	private int imageHeight;
	private int leftPos;
	private int topPos;
	private int viewportLeft;
	private int viewportTop;
	private int viewportRight;
	private int viewportBottom;

	/**
	 * A non-null variantOffer means the variant picker is open. A non-null confirmOffer means the
	 * confirmation is open. confirmVariant stays null for offers without variants.
	 */
	private VendingTradeEntry variantOffer;
	private int variantScroll;
	private VendingTradeEntry confirmOffer;
	private VendingTradeVariantEntry confirmVariant;
	/**
	 * Keyed by "itemId|count". Lookups that fail are cached as the empty stack too.
	 */
	private final Map<String, ItemStack> stackCache = new HashMap<>();

	/**
	 * Null lists and null strings become empty values. The message countdown starts only when a
	 * non-blank key is given.
	 */
	public VendingTradeScreen(List<VendingTradeTierEntry> tiers, int playerXp,
			String messageKey, String messageArg, boolean success) {
		super(Component.m_237115_("gui.lwwwwmod.vending.title"));
		this.tiers = tiers != null ? List.copyOf(tiers) : List.of();
		this.playerXp = playerXp;
		this.messageKey = messageKey != null ? messageKey : "";
		this.messageArg = messageArg != null ? messageArg : "";
		this.messageSuccess = success;
		this.messageTicks = this.messageKey.isBlank() ? 0 : 80;
	}

	/**
	 * Entry point for server state. It does nothing while minecraft.f_91074_ is null. An open
	 * instance is updated in place, which keeps its expansion, scroll and overlays. A new screen
	 * is created only when openScreen is true, so a refresh reply that arrives after the screen
	 * has closed does not reopen it.
	 */
	public static void handleState(List<VendingTradeTierEntry> tiers, int playerXp,
			boolean openScreen, String messageKey, String messageArg, boolean success) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null) {
			return;
		}
		if (minecraft.f_91080_ instanceof VendingTradeScreen screen) {
			screen.updateState(tiers, playerXp, messageKey, messageArg, success);
			return;
		}
		if (openScreen) {
			minecraft.m_91152_(new VendingTradeScreen(
					tiers, playerXp, messageKey, messageArg, success));
		}
	}

	/**
	 * Unlike the constructor, a blank message key leaves the current message and its countdown
	 * running.
	 */
	private void updateState(List<VendingTradeTierEntry> newTiers, int newXp,
			String newMessageKey, String newMessageArg, boolean success) {
		this.tiers = newTiers != null ? List.copyOf(newTiers) : List.of();
		this.playerXp = newXp;
		if (newMessageKey != null && !newMessageKey.isBlank()) {
			this.messageKey = newMessageKey;
			this.messageArg = newMessageArg != null ? newMessageArg : "";
			this.messageSuccess = success;
			this.messageTicks = 80;
		}
		// The picker is rebound to the fresh record with the same id, so its variant list reflects
		// the new state. If the offer has disappeared, the picker closes.
		if (variantOffer != null) {
			VendingTradeEntry fresh = findOffer(variantOffer.id());
			if (fresh == null) {
				variantOffer = null;
			} else {
				variantOffer = fresh;
			}
		}
		// The confirmation closes entirely if its offer is gone, or if its chosen variant no
		// longer exists on the fresh offer. It never falls back to buying the plain offer.
		if (confirmOffer != null) {
			VendingTradeEntry fresh = findOffer(confirmOffer.id());
			if (fresh == null) {
				confirmOffer = null;
				confirmVariant = null;
			} else {
				confirmOffer = fresh;
				if (confirmVariant != null) {
					VendingTradeVariantEntry matched = findVariant(fresh, confirmVariant.id());
					if (matched == null) {
						confirmOffer = null;
						confirmVariant = null;
					} else {
						confirmVariant = matched;
					}
				}
			}
		}
		// buildRows must run before clampScroll because it sets the contentHeight the clamp uses.
		// Otherwise a shrinking list could leave scrollOffset past the end of the content.
		layout();
		buildRows();
		clampScroll();
	}

	/**
	 * Recomputes geometry whenever the base class calls this hook, using the same three steps as
	 * updateState.
	 */
	@Override
	protected void m_7856_() {
		super.m_7856_();
		layout();
		buildRows();
		clampScroll();
	}

	/**
	 * Example with f_96543_ 300 and f_96544_ 200: imageWidth = min(400, max(260, 280)) = 280 and
	 * leftPos = 10, so the viewport spans x 20 to 280. imageHeight = 180 and topPos = 10, so the
	 * viewport spans y 44 to 164.
	 */
	private void layout() {
		this.imageWidth = Math.min(PANEL_MAX_WIDTH, Math.max(260, this.f_96543_ - 20));
		this.imageHeight = Math.min(PANEL_MAX_HEIGHT, Math.max(140, this.f_96544_ - 20));
		this.leftPos = (this.f_96543_ - this.imageWidth) / 2;
		this.topPos = (this.f_96544_ - this.imageHeight) / 2;
		this.viewportLeft = this.leftPos + 10;
		this.viewportRight = this.leftPos + this.imageWidth - 10;
		this.viewportTop = this.topPos + HEADER;
		this.viewportBottom = this.topPos + this.imageHeight - FOOTER;
	}

	/**
	 * Runs once per tick. It closes the screen through m_7379_ if f_96541_ or its f_91074_ is
	 * missing. Otherwise it advances the refresh, icon and message counters.
	 */
	@Override
	public void m_86600_() {
		super.m_86600_();
		if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
			m_7379_();
			return;
		}
		this.refreshTicks++;
		// At 20 ticks per refresh, the client polls roughly once per second for as long as the
		// screen stays open.
		if (this.refreshTicks >= 20) {
			this.refreshTicks = 0;
			NetworkHandler.INSTANCE.sendToServer(new VendingTradeRefreshPacket());
		}
		this.iconTicks++;
		if (this.messageTicks > 0) {
			this.messageTicks--;
		}
	}

	/**
	 * Draws in layers: panel, header, clipped rows, scrollbar, then the footer and the base class
	 * output. An overlay is drawn last so it covers everything else, and the row tooltip appears
	 * only when no overlay is open.
	 */
	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);

		int x = this.leftPos;
		int y = this.topPos;
		// The same rectangle is offset by 3 pixels and drawn first, so the panel lands on top of
		// it.
		graphics.m_280509_(x + 3, y + 3, x + this.imageWidth + 3, y + this.imageHeight + 3, 0x66000000);
		graphics.m_280509_(x, y, x + this.imageWidth, y + this.imageHeight, PANEL_BG);
		graphics.m_280509_(x, y, x + this.imageWidth, y + 1, PANEL_BORDER);
		graphics.m_280509_(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, PANEL_BORDER);
		graphics.m_280509_(x, y, x + 1, y + this.imageHeight, PANEL_BORDER);
		graphics.m_280509_(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, PANEL_BORDER);

		graphics.m_280614_(this.f_96547_, this.f_96539_, x + 14, y + 12, TEXT_TITLE, false);
		Component xpText = Component.m_237110_("gui.lwwwwmod.vending.xp", this.playerXp);
		graphics.m_280614_(this.f_96547_, xpText, x + this.imageWidth - 14 - this.f_96547_.m_92852_(xpText),
				y + 12, TEXT_GOLD, false);

		// Rows are rebuilt every frame so their positions and contentHeight always match the
		// current tiers and expansion state.
		List<Row> rows = buildRows();
		clampScroll();

		// The viewport rectangle is passed to m_280588_ before the row loop, and m_280618_ follows
		// it, so this pair brackets all row drawing.
		graphics.m_280588_(this.viewportLeft, this.viewportTop, this.viewportRight, this.viewportBottom);
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			// Converts content Y to screen Y. For example, row.y 62 with scrollOffset 40 and
			// viewportTop 44 gives rowY 66. Rows lying entirely outside the viewport are skipped.
			int rowY = this.viewportTop + row.y - this.scrollOffset;
			if (rowY + row.height < this.viewportTop || rowY > this.viewportBottom) {
				continue;
			}
			if (row.type == RowType.TIER) {
				renderTier(graphics, row.tier, rowY, row.width, mouseX, mouseY);
			} else {
				// The row index is passed so that neighbouring offers with variants show different
				// variant icons at the same moment.
				renderOffer(graphics, row.tier, row.offer, i, rowY, row.width, mouseX, mouseY);
			}
		}
		graphics.m_280618_();

		renderScrollbar(graphics);

		// rows is empty only when there are no tiers, since every tier adds a row even when
		// collapsed.
		if (rows.isEmpty()) {
			graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.vending.empty"),
					x + this.imageWidth / 2, this.topPos + HEADER + 20, TEXT_MUTED);
		}

		int footerY = y + this.imageHeight - 17;
		// The footer text is hidden while an overlay is open. A live message replaces the hint
		// until its countdown ends.
		if (this.variantOffer == null && this.confirmOffer == null) {
			if (this.messageTicks > 0 && !this.messageKey.isBlank()) {
				graphics.m_280653_(this.f_96547_, messageComponent(), x + this.imageWidth / 2,
						footerY, this.messageSuccess ? TEXT_GREEN : TEXT_RED);
			} else {
				graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.vending.hint"),
						x + this.imageWidth / 2, footerY, TEXT_MUTED);
			}
		}

		super.m_88315_(graphics, mouseX, mouseY, partialTick);

		if (this.variantOffer != null) {
			renderVariantOverlay(graphics, mouseX, mouseY);
		} else if (this.confirmOffer != null) {
			renderConfirmOverlay(graphics, mouseX, mouseY);
		} else {
			renderHoveredTooltip(graphics, mouseX, mouseY, rows);
		}
	}

	/**
	 * Shown only when the content is taller than the viewport. The thumb is proportional to the
	 * visible share, with a minimum of 18 pixels. Example: viewport 120 and content 300 give track
	 * 116, thumb max(18, 46) = 46 and maxScroll 180. At offset 90 the thumb sits 70 * 90 / 180 =
	 * 35 pixels down the track.
	 */
	private void renderScrollbar(GuiGraphics graphics) {
		int viewportH = this.viewportBottom - this.viewportTop;
		if (this.contentHeight <= viewportH || viewportH <= 0) {
			return;
		}
		int x = this.leftPos + this.imageWidth - 7;
		int top = this.viewportTop + 2;
		int bottom = this.viewportBottom - 2;
		int trackH = bottom - top;
		if (trackH <= 4) {
			return;
		}
		int thumbH = Math.max(18, trackH * viewportH / this.contentHeight);
		int maxScroll = this.contentHeight - viewportH;
		int thumbY = top + (trackH - thumbH) * this.scrollOffset / Math.max(1, maxScroll);
		graphics.m_280509_(x, top, x + 3, bottom, 0x55000000);
		graphics.m_280509_(x, thumbY, x + 3, thumbY + thumbH, 0xAA55AACC);
	}

	/**
	 * The name falls back to the tier id when it is null or blank. The name width leaves room for
	 * the right-aligned offer count, but never drops below 40 pixels.
	 */
	private void renderTier(GuiGraphics graphics, VendingTradeTierEntry tier, int rowY, int rowW,
			int mouseX, int mouseY) {
		int rowX = this.viewportLeft;
		boolean hovered = isInside(mouseX, mouseY, rowX, rowY, rowW, TIER_HEIGHT);
		boolean expanded = this.expandedTiers.contains(tier.id());
		graphics.m_280509_(rowX, rowY, rowX + rowW, rowY + TIER_HEIGHT, hovered ? TIER_HOVER : TIER_BG);
		graphics.m_280509_(rowX, rowY, rowX + rowW, rowY + 1, 0xFF31485A);

		String arrow = expanded ? "\u25bc" : "\u25b6";
		graphics.m_280056_(this.f_96547_, arrow, rowX + 8, rowY + 8, TEXT_TITLE, false);

		String name = tier.name() != null && !tier.name().isBlank() ? tier.name() : tier.id();
		Component count = Component.m_237110_("gui.lwwwwmod.vending.tier_offers", tier.offers().size());
		int countWidth = this.f_96547_.m_92852_(count);
		graphics.m_280056_(this.f_96547_, ellipsize(name, Math.max(40, rowW - 24 - countWidth - 16)),
				rowX + 24, rowY + 8, TEXT_MAIN, false);
		graphics.m_280614_(this.f_96547_, count, rowX + rowW - 8 - countWidth, rowY + 8, TEXT_MUTED, false);
	}

	/**
	 * Sold-out rows never highlight on hover. The cost is drawn red when playerXp is below xpCost,
	 * and the buy label appears only while stock remains.
	 */
	private void renderOffer(GuiGraphics graphics, VendingTradeTierEntry tier, VendingTradeEntry offer,
			int rowIndex, int rowY, int rowW, int mouseX, int mouseY) {
		int rowX = this.viewportLeft;
		boolean soldOut = offer.stock() <= 0;
		boolean affordable = this.playerXp >= offer.xpCost();
		boolean hovered = !soldOut && isInside(mouseX, mouseY, rowX, rowY, rowW, OFFER_HEIGHT);

		graphics.m_280509_(rowX, rowY, rowX + rowW, rowY + OFFER_HEIGHT,
				soldOut ? ROW_DISABLED : hovered ? ROW_HOVER : ROW_BG);
		graphics.m_280509_(rowX, rowY, rowX + rowW, rowY + 1,
				hovered ? TEXT_TITLE : soldOut ? 0xFF2A333C : 0xFF344A5A);

		ItemStack stack = iconStack(offer, rowIndex);
		int iconX = rowX + 8;
		int iconY = rowY + 9;
		graphics.m_280480_(stack, iconX, iconY);
		graphics.m_280370_(this.f_96547_, stack, iconX, iconY);

		// An item id that does not resolve produces an empty stack, so the raw id string is shown
		// instead.
		Component name = stack.m_41619_() ? Component.m_237113_(offer.itemId()) : stack.m_41786_();
		String nameText = name.getString();
		if (offer.hasVariants()) {
			nameText = nameText + "  " + Component.m_237115_("gui.lwwwwmod.vending.multi").getString();
		}

		Component stockText;
		// Sold-out rows show a restock countdown when restockSeconds is positive, or a plain
		// sold-out label when it is zero or less.
		if (soldOut) {
			stockText = offer.restockSeconds() > 0
					? Component.m_237110_("gui.lwwwwmod.vending.restock", offer.restockSeconds())
					: Component.m_237115_("gui.lwwwwmod.vending.sold_out");
		} else {
			stockText = Component.m_237110_("gui.lwwwwmod.vending.stock", offer.stock(), offer.maxStock());
		}
		int stockWidth = this.f_96547_.m_92852_(stockText);
		// Same width rule as tier rows: the name starts 30 pixels in and leaves room for the stock
		// text plus 16 pixels, with a minimum of 40.
		int nameMaxWidth = Math.max(40, rowW - (30) - stockWidth - 16);
		graphics.m_280056_(this.f_96547_, ellipsize(nameText, nameMaxWidth), rowX + 30, rowY + 6,
				soldOut ? TEXT_MUTED : TEXT_MAIN, false);

		Component costText = Component.m_237110_("gui.lwwwwmod.vending.cost", offer.xpCost());
		graphics.m_280614_(this.f_96547_, costText, rowX + 30, rowY + 20,
				affordable ? TEXT_GOLD : TEXT_RED, false);

		graphics.m_280614_(this.f_96547_, stockText, rowX + rowW - 8 - stockWidth, rowY + 6,
				soldOut ? TEXT_RED : TEXT_GREEN, false);
		if (!soldOut) {
			Component buyText = Component.m_237115_("gui.lwwwwmod.vending.buy");
			graphics.m_280614_(this.f_96547_, buyText, rowX + rowW - 8 - this.f_96547_.m_92852_(buyText),
					rowY + 20, affordable ? (hovered ? TEXT_MAIN : TEXT_TITLE) : TEXT_MUTED, false);
		}
	}

	/**
	 * Uses the same screen-to-content mapping as rowAt. A tooltip appears only over the 16-pixel
	 * icon column of an offer row, and the first row containing the cursor ends the search.
	 */
	private void renderHoveredTooltip(GuiGraphics graphics, int mouseX, int mouseY, List<Row> rows) {
		if (mouseX < this.viewportLeft || mouseX >= this.viewportRight || mouseY < this.viewportTop || mouseY >= this.viewportBottom) {
			return;
		}
		int localY = mouseY - this.viewportTop + this.scrollOffset;
		if (localY < 0 || localY >= this.contentHeight) {
			return;
		}
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			if (row.type != RowType.OFFER || localY < row.y || localY >= row.y + row.height) {
				continue;
			}
			int iconX = this.viewportLeft + 8;
			if (mouseX >= iconX && mouseX < iconX + 16) {
				ItemStack stack = iconStack(row.offer, i);
				if (!stack.m_41619_()) {
					graphics.m_280153_(this.f_96547_, stack, mouseX, mouseY);
				}
			}
			return;
		}
	}

	/**
	 * The panel is 30 pixels of title, 30 per variant and 24 of footer, capped at f_96544_ - 30.
	 * Rows scroll between panelY + 30 and the bottom minus 20. Example: 3 variants give height 144
	 * and a 94-pixel content area for 90 pixels of rows, so maxScroll is 0. handleVariantClick and
	 * m_6050_ repeat this geometry and must stay in step with it.
	 */
	private void renderVariantOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
		VendingTradeEntry offer = this.variantOffer;
		List<VendingTradeVariantEntry> variants = offer.variants();
		graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99000000);

		int panelWidth = Math.min(320, this.f_96543_ - 20);
		int rowHeight = 30;
		int maxPanelHeight = this.f_96544_ - 30;
		int panelHeight = Math.min(maxPanelHeight, 30 + variants.size() * rowHeight + 24);
		int panelX = (this.f_96543_ - panelWidth) / 2;
		int panelY = (this.f_96544_ - panelHeight) / 2;
		int contentTop = panelY + 30;
		int contentBottom = panelY + panelHeight - 20;
		int contentHeight = variants.size() * rowHeight;
		int maxScroll = Math.max(0, contentHeight - (contentBottom - contentTop));
		// variantScroll is re-clamped every frame because the variant count, and with it
		// maxScroll, can shrink after a state update.
		this.variantScroll = Mth.m_14045_(this.variantScroll, 0, maxScroll);

		drawOverlayPanel(graphics, panelX, panelY, panelWidth, panelHeight, "gui.lwwwwmod.vending.variant_title");

		graphics.m_280588_(panelX + 1, contentTop, panelX + panelWidth - 1, contentBottom);
		for (int i = 0; i < variants.size(); i++) {
			VendingTradeVariantEntry variant = variants.get(i);
			int rowY = contentTop + i * rowHeight - this.variantScroll;
			if (rowY + rowHeight < contentTop || rowY > contentBottom) {
				continue;
			}
			// Hover and background use the row inset by 8 pixels on each side and 2 pixels top and
			// bottom.
			boolean hovered = isInside(mouseX, mouseY, panelX + 8, rowY + 2, panelWidth - 16, rowHeight - 4);
			graphics.m_280509_(panelX + 8, rowY + 2, panelX + panelWidth - 8, rowY + rowHeight - 2,
					hovered ? ROW_HOVER : ROW_BG);
			ItemStack stack = stackFor(variant.itemId(), variant.count());
			graphics.m_280480_(stack, panelX + 16, rowY + 7);
			graphics.m_280370_(this.f_96547_, stack, panelX + 16, rowY + 7);
			Component name = stack.m_41619_() ? Component.m_237113_(variant.itemId()) : stack.m_41786_();
			graphics.m_280056_(this.f_96547_, ellipsize(name.getString(), panelWidth - 80),
					panelX + 40, rowY + 6, TEXT_MAIN, false);
			// A count marker is drawn only for stacks of more than one.
			if (variant.count() > 1) {
				graphics.m_280056_(this.f_96547_, "\u00d7" + variant.count(), panelX + 40, rowY + 17,
						TEXT_GOLD, false);
			}
		}
		graphics.m_280618_();

		graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.lwwwwmod.vending.variant_hint"),
				panelX + panelWidth / 2, panelY + panelHeight - 14, TEXT_MUTED);
	}

	/**
	 * The panel has a fixed height of 150, with two 90 by 20 buttons placed 30 pixels above its
	 * bottom. handleConfirmClick recomputes these exact positions for hit-testing.
	 */
	private void renderConfirmOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99000000);

		int panelWidth = Math.min(320, this.f_96543_ - 20);
		int panelHeight = 150;
		int panelX = (this.f_96543_ - panelWidth) / 2;
		int panelY = (this.f_96544_ - panelHeight) / 2;
		drawOverlayPanel(graphics, panelX, panelY, panelWidth, panelHeight, "gui.lwwwwmod.vending.confirm_title");

		ItemStack stack = confirmStack();
		int iconX = panelX + 20;
		int iconY = panelY + 38;
		graphics.m_280480_(stack, iconX, iconY);
		graphics.m_280370_(this.f_96547_, stack, iconX, iconY);
		Component name = stack.m_41619_() ? Component.m_237113_(this.confirmOffer.itemId()) : stack.m_41786_();
		graphics.m_280056_(this.f_96547_, ellipsize(name.getString(), panelWidth - 70), panelX + 44, panelY + 40, TEXT_MAIN, false);

		Component cost = Component.m_237110_("gui.lwwwwmod.vending.cost", this.confirmOffer.xpCost());
		graphics.m_280614_(this.f_96547_, cost, panelX + 44, panelY + 54,
				this.playerXp >= this.confirmOffer.xpCost() ? TEXT_GOLD : TEXT_RED, false);
		Component stock = Component.m_237110_("gui.lwwwwmod.vending.stock",
				this.confirmOffer.stock(), this.confirmOffer.maxStock());
		graphics.m_280614_(this.f_96547_, stock, panelX + 44, panelY + 68, TEXT_GREEN, false);

		// The quantity in the prompt comes from the chosen variant when there is one, and
		// otherwise from the offer itself.
		Component prompt = Component.m_237110_("gui.lwwwwmod.vending.confirm_text",
				this.confirmOffer.xpCost(), name,
				this.confirmVariant != null ? this.confirmVariant.count() : this.confirmOffer.count());
		graphics.m_280056_(this.f_96547_, ellipsize(prompt.getString(), panelWidth - 40),
				panelX + 20, panelY + 88, TEXT_MUTED, false);

		int buttonY = panelY + panelHeight - 30;
		int confirmX = panelX + 40;
		int cancelX = panelX + panelWidth - 40 - 90;
		int buttonWidth = 90;
		// The same stock and XP test gates sending in handleConfirmClick, so a greyed button also
		// ignores clicks.
		boolean canConfirm = this.confirmOffer.stock() > 0 && this.playerXp >= this.confirmOffer.xpCost();
		drawOverlayButton(graphics, confirmX, buttonY, buttonWidth, 20,
				Component.m_237115_("gui.lwwwwmod.vending.confirm_buy"),
				canConfirm, isInside(mouseX, mouseY, confirmX, buttonY, buttonWidth, 20));
		drawOverlayButton(graphics, cancelX, buttonY, buttonWidth, 20,
				Component.m_237115_("gui.lwwwwmod.vending.cancel"),
				true, isInside(mouseX, mouseY, cancelX, buttonY, buttonWidth, 20));
	}

	/**
	 * Fills the panel background, then draws four one-pixel edge strips, then centres the title 10
	 * pixels below the top.
	 */
	private void drawOverlayPanel(GuiGraphics graphics, int x, int y, int w, int h, String titleKey) {
		graphics.m_280509_(x, y, x + w, y + h, PANEL_BG);
		graphics.m_280509_(x, y, x + w, y + 1, PANEL_BORDER);
		graphics.m_280509_(x, y + h - 1, x + w, y + h, PANEL_BORDER);
		graphics.m_280509_(x, y, x + 1, y + h, PANEL_BORDER);
		graphics.m_280509_(x + w - 1, y, x + w, y + h, PANEL_BORDER);
		graphics.m_280653_(this.f_96547_, Component.m_237115_(titleKey), x + w / 2, y + 10, TEXT_TITLE);
	}

	/**
	 * Disabled buttons use grey colours. The label is vertically centred for 8-pixel text: with h
	 * 20 it sits 6 pixels down.
	 */
	private void drawOverlayButton(GuiGraphics graphics, int x, int y, int w, int h, Component text,
			boolean enabled, boolean hovered) {
		int bg = !enabled ? 0xFF2A2A30 : hovered ? 0xFF3B5568 : 0xFF223244;
		graphics.m_280509_(x, y, x + w, y + h, bg);
		graphics.m_280509_(x, y, x + w, y + 1, enabled ? 0xFF55AACC : 0xFF44444C);
		graphics.m_280509_(x, y + h - 1, x + w, y + h, enabled ? 0xFF55AACC : 0xFF44444C);
		graphics.m_280509_(x, y, x + 1, y + h, enabled ? 0xFF55AACC : 0xFF44444C);
		graphics.m_280509_(x + w - 1, y, x + w, y + h, enabled ? 0xFF55AACC : 0xFF44444C);
		int color = !enabled ? 0xFF777780 : hovered ? TEXT_MAIN : TEXT_MAIN;
		graphics.m_280653_(this.f_96547_, text, x + w / 2, y + (h - 8) / 2, color);
	}

	/**
	 * Only button 0 is handled here; every other button goes to the base class. Open overlays take
	 * all left clicks, with the confirmation checked first.
	 */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.m_6375_(mouseX, mouseY, button);
		}
		if (this.confirmOffer != null) {
			return handleConfirmClick(mouseX, mouseY);
		}
		if (this.variantOffer != null) {
			return handleVariantClick(mouseX, mouseY);
		}
		Row row = rowAt(mouseX, mouseY);
		if (row != null) {
			if (row.type == RowType.TIER) {
				// Clicking a tier row toggles whether that tier is expanded.
				if (this.expandedTiers.contains(row.tier.id())) {
					this.expandedTiers.remove(row.tier.id());
				} else {
					this.expandedTiers.add(row.tier.id());
				}
				// The rows are rebuilt immediately so that collapsing a tier shrinks contentHeight
				// before the scroll offset is clamped.
				buildRows();
				clampScroll();
				return true;
			}
			// Clicking a sold-out offer opens nothing, but the click is still consumed.
			if (row.offer.stock() > 0) {
				if (row.offer.hasVariants()) {
					this.variantOffer = row.offer;
					this.variantScroll = 0;
				} else {
					this.confirmOffer = row.offer;
					this.confirmVariant = null;
				}
			}
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	/**
	 * A click outside the panel closes the picker. Clicks in the title or footer bands do nothing.
	 * Otherwise the variant index is localY / 30; for example, contentTop 100, mouseY 145 and
	 * variantScroll 20 give localY 65, which is index 2. Every click is consumed.
	 */
	private boolean handleVariantClick(double mouseX, double mouseY) {
		int panelWidth = Math.min(320, this.f_96543_ - 20);
		int rowHeight = 30;
		int maxPanelHeight = this.f_96544_ - 30;
		int panelHeight = Math.min(maxPanelHeight, 30 + this.variantOffer.variants().size() * rowHeight + 24);
		int panelX = (this.f_96543_ - panelWidth) / 2;
		int panelY = (this.f_96544_ - panelHeight) / 2;
		int contentTop = panelY + 30;
		int contentBottom = panelY + panelHeight - 20;
		if (mouseX < panelX || mouseX >= panelX + panelWidth || mouseY < panelY || mouseY >= panelY + panelHeight) {
			this.variantOffer = null;
			return true;
		}
		if (mouseY < contentTop || mouseY >= contentBottom) {
			return true;
		}
		int localY = (int) mouseY - contentTop + this.variantScroll;
		// Keeps the index inside the variant list when the cursor is below the last row.
		if (localY >= 0 && localY < this.variantOffer.variants().size() * rowHeight) {
			int index = localY / rowHeight;
			openConfirm(this.variantOffer, this.variantOffer.variants().get(index));
		}
		return true;
	}

	/**
	 * Buying is re-checked against the last known stock and XP before the packet is sent. An offer
	 * without variants sends an empty variant id. The cancel button, or any click outside the
	 * panel, closes the overlay; other clicks inside it are swallowed.
	 */
	private boolean handleConfirmClick(double mouseX, double mouseY) {
		int panelWidth = Math.min(320, this.f_96543_ - 20);
		int panelHeight = 150;
		int panelX = (this.f_96543_ - panelWidth) / 2;
		int panelY = (this.f_96544_ - panelHeight) / 2;
		int buttonY = panelY + panelHeight - 30;
		int confirmX = panelX + 40;
		int cancelX = panelX + panelWidth - 40 - 90;
		if (isInside(mouseX, mouseY, confirmX, buttonY, 90, 20)) {
			if (this.confirmOffer.stock() > 0 && this.playerXp >= this.confirmOffer.xpCost()) {
				NetworkHandler.INSTANCE.sendToServer(new VendingTradeBuyPacket(this.confirmOffer.id(),
						this.confirmVariant != null ? this.confirmVariant.id() : ""));
				// The confirmation closes as soon as the packet is sent, without waiting for a
				// reply.
				this.confirmOffer = null;
				this.confirmVariant = null;
			}
			return true;
		}
		if (isInside(mouseX, mouseY, cancelX, buttonY, 90, 20)
				|| mouseX < panelX || mouseX >= panelX + panelWidth || mouseY < panelY || mouseY >= panelY + panelHeight) {
			this.confirmOffer = null;
			this.confirmVariant = null;
		}
		return true;
	}

	/**
	 * Closing the picker here keeps exactly one overlay open at a time.
	 */
	private void openConfirm(VendingTradeEntry offer, VendingTradeVariantEntry variant) {
		this.confirmOffer = offer;
		this.confirmVariant = variant;
		this.variantOffer = null;
	}

	/**
	 * A chosen variant's item and count take precedence over the offer's own item and count.
	 */
	private ItemStack confirmStack() {
		if (this.confirmOffer == null) {
			return ItemStack.f_41583_;
		}
		if (this.confirmVariant != null) {
			return stackFor(this.confirmVariant.itemId(), this.confirmVariant.count());
		}
		return stackFor(this.confirmOffer.itemId(), this.confirmOffer.count());
	}

	/**
	 * Uses the same viewport bounds as the clip region, so rows scrolled out of view cannot be
	 * clicked. The row list is rebuilt here, which also refreshes contentHeight.
	 */
	private Row rowAt(double mouseX, double mouseY) {
		if (mouseX < this.viewportLeft || mouseX >= this.viewportRight
				|| mouseY < this.viewportTop || mouseY >= this.viewportBottom) {
			return null;
		}
		int localY = (int) mouseY - this.viewportTop + this.scrollOffset;
		for (Row row : buildRows()) {
			if (localY < row.y || localY >= row.y + row.height) {
				continue;
			}
			return row;
		}
		return null;
	}

	/**
	 * Builds rows top-down in content coordinates. Example: two tiers, with the first expanded to
	 * two offers, give tier rows at 0 and 98, offer rows at 26 and 62, and contentHeight 124.
	 */
	private List<Row> buildRows() {
		List<Row> rows = new ArrayList<>();
		int rowW = this.viewportRight - this.viewportLeft;
		int y = 0;
		if (this.tiers != null) {
			for (VendingTradeTierEntry tier : this.tiers) {
				rows.add(new Row(RowType.TIER, tier, null, y, TIER_HEIGHT, rowW));
				y += TIER_HEIGHT + ROW_GAP;
				if (this.expandedTiers.contains(tier.id())) {
					for (VendingTradeEntry offer : tier.offers()) {
						rows.add(new Row(RowType.OFFER, tier, offer, y, OFFER_HEIGHT, rowW));
						y += OFFER_HEIGHT + ROW_GAP;
					}
				}
			}
		}
		this.contentHeight = y;
		return rows;
	}

	private void clampScroll() {
		// The floor of 0 keeps the upper bound valid when the content fits inside the viewport.
		int viewportHeight = Math.max(0, this.viewportBottom - this.viewportTop);
		this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0,
				Math.max(0, this.contentHeight - viewportHeight));
	}

	/**
	 * The variant index advances once every 20 ticks and is offset by the row index. Example:
	 * iconTicks 45, rowIndex 3 and 3 variants give floorMod(2 + 3, 3) = 2.
	 */
	private ItemStack iconStack(VendingTradeEntry offer, int rowIndex) {
		if (offer.hasVariants()) {
			List<VendingTradeVariantEntry> variants = offer.variants();
			int index = Math.floorMod(this.iconTicks / 20 + rowIndex, variants.size());
			VendingTradeVariantEntry variant = variants.get(index);
			return stackFor(variant.itemId(), variant.count());
		}
		return stackFor(offer.itemId(), offer.count());
	}

	/**
	 * A RuntimeException from parsing the id or from the lookup, or an unknown item, yields the
	 * empty stack, and that result is cached so it is not retried. Counts below 1 are raised to 1.
	 */
	private ItemStack stackFor(String itemId, int count) {
		String key = itemId + "|" + count;
		return this.stackCache.computeIfAbsent(key, ignored -> {
			try {
				Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
				if (item == null) {
					return ItemStack.f_41583_;
				}
				return new ItemStack(item, Math.max(1, count));
			} catch (RuntimeException ignoredError) {
				return ItemStack.f_41583_;
			}
		});
	}

	/**
	 * Searches the tiers in order and returns the first offer with a matching id, so duplicate ids
	 * resolve to the earliest one.
	 */
	private VendingTradeEntry findOffer(String id) {
		if (id == null || this.tiers == null) {
			return null;
		}
		for (VendingTradeTierEntry tier : this.tiers) {
			for (VendingTradeEntry offer : tier.offers()) {
				if (id.equals(offer.id())) {
					return offer;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the variant by id within this offer only, and returns null when there is no match.
	 */
	private VendingTradeVariantEntry findVariant(VendingTradeEntry offer, String variantId) {
		if (offer == null || variantId == null) {
			return null;
		}
		for (VendingTradeVariantEntry variant : offer.variants()) {
			if (variantId.equals(variant.id())) {
				return variant;
			}
		}
		return null;
	}

	/**
	 * messageArg is first tried as an item id. If it resolves, the item's display name becomes the
	 * argument; otherwise the raw string is used. A blank key yields an empty component.
	 */
	private Component messageComponent() {
		if (this.messageKey.isBlank()) {
			return Component.m_237119_();
		}
		if (!this.messageArg.isBlank()) {
			ItemStack stack = stackFor(this.messageArg, 1);
			if (!stack.m_41619_()) {
				return Component.m_237110_(this.messageKey, stack.m_41786_());
			}
			return Component.m_237110_(this.messageKey, this.messageArg);
		}
		return Component.m_237115_(this.messageKey);
	}

	/**
	 * Text is measured with f_96547_. Text that is too wide is cut to fit maxWidth minus the
	 * ellipsis width. If nothing fits, only the ellipsis is returned.
	 */
	private String ellipsize(String text, int maxWidth) {
		if (text == null) {
			return "";
		}
		if (this.f_96547_.m_92895_(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "\u2026";
		int available = Math.max(0, maxWidth - this.f_96547_.m_92895_(ellipsis));
		String cut = this.f_96547_.m_92834_(text, available);
		return cut.isEmpty() ? ellipsis : cut + ellipsis;
	}

	/**
	 * A positive delta scrolls up, for example delta 1.0 subtracts 20. Wheel input is swallowed
	 * while the confirmation is open and goes to the picker while that is open.
	 */
	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		if (this.confirmOffer != null) {
			return true;
		}
		if (this.variantOffer != null) {
			int rowHeight = 30;
			int panelHeight = Math.min(this.f_96544_ - 30, 30 + this.variantOffer.variants().size() * rowHeight + 24);
			int contentHeight = this.variantOffer.variants().size() * rowHeight;
			// panelHeight - 50 equals the content-area height in renderVariantOverlay, which is
			// panelHeight minus 30 at the top and 20 at the bottom.
			int maxScroll = Math.max(0, contentHeight - (panelHeight - 50));
			this.variantScroll = Mth.m_14045_(this.variantScroll - (int) (delta * SCROLL_STEP), 0, maxScroll);
			return true;
		}
		this.scrollOffset = Mth.m_14045_(this.scrollOffset - (int) (delta * SCROLL_STEP), 0,
				Math.max(0, this.contentHeight - (this.viewportBottom - this.viewportTop)));
		return true;
	}

	/**
	 * Key 256 closes the innermost open overlay, checking the confirmation first. When no overlay
	 * is open, it falls through to the base class.
	 */
	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			if (this.confirmOffer != null) {
				this.confirmOffer = null;
				this.confirmVariant = null;
				return true;
			}
			if (this.variantOffer != null) {
				this.variantOffer = null;
				return true;
			}
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	private static boolean isInside(double x, double y, int rx, int ry, int rw, int rh) {
		return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	private enum RowType {
		TIER,
		OFFER
	}

	/**
	 * y is the row's offset from the top of the content, and width is the viewport width. offer is
	 * null for tier rows.
	 */
	private record Row(RowType type, VendingTradeTierEntry tier, VendingTradeEntry offer,
					   int y, int height, int width) {
	}
}
