/*
 * Client screen for a two-row trade panel whose rows each show a resin bud as cost, with a dark
 * cloak icon (row 1) or the translated gui.lwwwwmod.orimi.trade_tame text (row 2) as product.
 * m_181908_ turns the menu's owner, input and tamed state into trade1Active and trade2Active.
 * m_6375_ and m_7286_ both read those flags, so clicks and colours follow the most recent
 * m_181908_ call. A left click on an active row sends index 0 or 1 with the menu's f_38840_
 * through f_91072_.m_105208_. m_88315_ draws the panel and then custom tooltips for the row icons.
 */
package com.norlatix.lwwwwmod.client.screen;

import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.menu.OrigaTradeMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class OrigaTradeScreen extends AbstractContainerScreen<OrigaTradeMenu> {

    private static final ResourceLocation SLOT_TEXTURE =
        new ResourceLocation("textures/gui/container/generic_54.png");

    /**
     * Panel-relative row geometry shared by drawing, clicks and tooltips: both rows cover x 50 to
     * 167, row 1 y 20 to 41 and row 2 y 46 to 67, so y 42 to 45 belongs to neither.
     */
    private static final int TRADE_X = 50;
    private static final int TRADE_W = 118;
    private static final int TRADE_H = 22;
    private static final int TRADE1_Y = 20;
    private static final int TRADE2_Y = 46;
    /**
     * Inside a row the cost icon starts 8 pixels in and the arrow 36 pixels in; the product is
     * right-aligned 8 pixels from the right edge, which is panel x 160.
     */
    private static final int COST_OFFSET_X = 8;
    private static final int ARROW_OFFSET_X = 36;
    private static final int RIGHT_PADDING = 8;

    /**
     * Disabled colour wins over hover whenever a row is inactive.
     */
    private static final int BTN_BG = 0xFF9E9E9E;
    private static final int BTN_BG_HOVER = 0xFFBDBDFF;
    private static final int BTN_BG_DISABLED = 0xFF3A3A3A;
    private static final int BTN_HIGHLIGHT = 0xFFD8D8D8;
    private static final int BTN_SHADOW = 0xFF4A4A4A;

    /**
     * Both start false, so the rows draw disabled and ignore clicks until m_181908_ first runs.
     */
    private boolean trade1Active;
    private boolean trade2Active;
    /**
     * Built once here and reused each frame for row drawing and tooltips.
     */
    private final ItemStack resinBudIcon;
    private final ItemStack purplePetalsIcon;

    public OrigaTradeScreen(OrigaTradeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Derived from the 166 height: 166 - 94 = 72.
        this.f_97731_ = this.f_97727_ - 94;
        this.resinBudIcon = new ItemStack(ItemInit.RESIN_BUD.get());
        this.purplePetalsIcon = new ItemStack(ItemInit.PURPLE_PETALS.get());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        boolean isOwner = player != null && this.f_97732_.isOwner(player);
        boolean hasOwner = this.f_97732_.hasOwner();
        boolean hasInput = this.f_97732_.hasInputResinBud();

        // Row 2 also needs the player not to be owner, the menu to report no owner and the entity
        // not tamed; any one failing greys it out, and a null player counts as not owner.
        this.trade1Active = hasInput;
        this.trade2Active = !isOwner && !hasOwner && hasInput && !this.f_97732_.isEntityTamed();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 can trigger a trade; other buttons and misses fall through to super.
        if (button == 0) {
            // Truncate and shift into panel terms: with f_97735_ at 100, mouseX 160.7 gives relX
            // 60, inside the row's x range.
            int relX = (int) mouseX - this.f_97735_;
            int relY = (int) mouseY - this.f_97736_;
            if (this.trade1Active && isInside(relX, relY, TRADE_X, TRADE1_Y, TRADE_W, TRADE_H)) {
                // Returning true keeps super from also handling this click.
                Minecraft.m_91087_().f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
                return true;
            }
            if (this.trade2Active && isInside(relX, relY, TRADE_X, TRADE2_Y, TRADE_W, TRADE_H)) {
                Minecraft.m_91087_().f_91072_.m_105208_(this.f_97732_.f_38840_, 1);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Half-open: x = rx + rw or y = ry + rh is outside, matching the filled rectangle's extent.
     */
    private static boolean isInside(int x, int y, int rx, int ry, int rw, int rh) {
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    private static boolean isOverItem(int x, int y, int ix, int iy) {
        return x >= ix && x < ix + 16 && y >= iy && y < iy + 16;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Background first, then 2-pixel borders: dark top and left, white bottom and right.
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFFC6C6C6);
        g.m_280509_(x, y, x + this.f_97726_, y + 2, 0xFF373737);
        g.m_280509_(x, y + this.f_97727_ - 2, x + this.f_97726_, y + this.f_97727_, 0xFFFFFFFF);
        g.m_280509_(x, y, x + 2, y + this.f_97727_, 0xFF373737);
        g.m_280509_(x + this.f_97726_ - 2, y, x + this.f_97726_, y + this.f_97727_, 0xFFFFFFFF);

        for (Slot slot : this.f_97732_.f_38839_) {
            // Draws an 18 by 18 patch from (7, 17) of the texture one pixel up and left of each
            // slot, framing it.
            g.m_280218_(SLOT_TEXTURE, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, 7, 17, 18, 18);
        }

        int mx = mouseX - x;
        int my = mouseY - y;
        boolean hover1 = this.trade1Active && isInside(mx, my, TRADE_X, TRADE1_Y, TRADE_W, TRADE_H);
        boolean hover2 = this.trade2Active && isInside(mx, my, TRADE_X, TRADE2_Y, TRADE_W, TRADE_H);

        drawTradeRow(g, x, y, TRADE1_Y, resinBudIcon, purplePetalsIcon, null, this.trade1Active, hover1);

        Component text2 = Component.m_237115_("gui.lwwwwmod.origa.trade_tame");
        drawTradeRow(g, x, y, TRADE2_Y, resinBudIcon, null, text2, this.trade2Active, hover2);
    }

    private void drawTradeRow(GuiGraphics g, int x, int y, int rowY, ItemStack cost, ItemStack productIcon, Component productText, boolean active, boolean hover) {
        int bx = x + TRADE_X;
        int by = y + rowY;
        int bg = !active ? BTN_BG_DISABLED : (hover ? BTN_BG_HOVER : BTN_BG);
        g.m_280509_(bx, by, bx + TRADE_W, by + TRADE_H, bg);
        // Only active rows get 1-pixel bevel lines: highlight top and left, shadow bottom and
        // right.
        if (active) {
            g.m_280509_(bx, by, bx + TRADE_W, by + 1, BTN_HIGHLIGHT);
            g.m_280509_(bx, by, bx + 1, by + TRADE_H, BTN_HIGHLIGHT);
            g.m_280509_(bx, by + TRADE_H - 1, bx + TRADE_W, by + TRADE_H, BTN_SHADOW);
            g.m_280509_(bx + TRADE_W - 1, by, bx + TRADE_W, by + TRADE_H, BTN_SHADOW);
        }

        // For row 1 icons land at panel y 23 and text at y 27.
        int itemY = by + 3;
        int textY = by + 7;
        int contentRight = bx + TRADE_W - RIGHT_PADDING;
        g.m_280480_(cost, bx + COST_OFFSET_X, itemY);
        g.m_280056_(this.f_96547_, "\u2192", bx + ARROW_OFFSET_X, textY, active ? 0xFFFFFF : 0x808080, false);

        // An icon takes priority over text; with neither, only cost and arrow are drawn.
        if (productIcon != null) {
            int iconX = contentRight - 16;
            g.m_280480_(productIcon, iconX, itemY);
        } else if (productText != null) {
            int color = active ? 0xFFFFFF : 0x808080;
            int textX = contentRight - this.f_96547_.m_92852_(productText);
            g.m_280614_(this.f_96547_, productText, textX, textY, color, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        this.m_280273_(g);
        // Tooltip is drawn after super so it sits above everything super draws.
        super.m_88315_(g, mouseX, mouseY, delta);
        renderCustomItemTooltip(g, mouseX, mouseY);
    }

    /**
     * These hover areas ignore the active flags, so tooltips also show on disabled rows. Row 1's
     * product icon is at 160 - 16 = 144. Row 2's product is text, so only its cost icon has a
     * tooltip.
     */
    private void renderCustomItemTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int relX = mouseX - this.f_97735_;
        int relY = mouseY - this.f_97736_;
        int row1ItemY = TRADE1_Y + 3;
        int row2ItemY = TRADE2_Y + 3;
        int contentRight1 = TRADE_X + TRADE_W - RIGHT_PADDING;
        int contentRight2 = TRADE_X + TRADE_W - RIGHT_PADDING;

        if (isOverItem(relX, relY, TRADE_X + COST_OFFSET_X, row1ItemY)) {
            g.m_280153_(this.f_96547_, resinBudIcon, mouseX, mouseY);
            return;
        }
        if (isOverItem(relX, relY, contentRight1 - 16, row1ItemY)) {
            g.m_280153_(this.f_96547_, purplePetalsIcon, mouseX, mouseY);
            return;
        }
        if (isOverItem(relX, relY, TRADE_X + COST_OFFSET_X, row2ItemY)) {
            g.m_280153_(this.f_96547_, resinBudIcon, mouseX, mouseY);
        }
    }
}
