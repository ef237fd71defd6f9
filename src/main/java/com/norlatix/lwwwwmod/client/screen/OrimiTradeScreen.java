/*
 * Client screen for a two-row trade panel matching its sibling, except that row 1's product is a
 * dark cloak icon and row 2 reads the gui.lwwwwmod.orimi.trade_tame key. m_181908_ recomputes
 * trade1Active and trade2Active from the menu's owner, input and tamed checks. Clicks in m_6375_
 * and colours in m_7286_ depend on those flags. A left click inside an active row sends f_38840_
 * with index 0 or 1 through f_91072_.m_105208_. After the base rendering, m_88315_ draws tooltips
 * for the cost and product icons.
 */
package com.norlatix.lwwwwmod.client.screen;

import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.menu.OrimiTradeMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class OrimiTradeScreen extends AbstractContainerScreen<OrimiTradeMenu> {

    private static final ResourceLocation SLOT_TEXTURE =
        new ResourceLocation("textures/gui/container/generic_54.png");

    // 按钮布局（面板内）
    private static final int TRADE_X = 50;
    /**
     * Rows span panel x 50 to 167 and are 22 tall: row 1 y 20 to 41, row 2 y 46 to 67.
     */
    private static final int TRADE_W = 118;
    private static final int TRADE_H = 22;
    private static final int TRADE1_Y = 20;
    private static final int TRADE2_Y = 46;
    /**
     * Cost icon at row x + 8, arrow at + 36, product right-aligned to row right - 8, i.e. panel x
     * 160.
     */
    private static final int COST_OFFSET_X = 8;
    private static final int ARROW_OFFSET_X = 36;
    private static final int RIGHT_PADDING = 8;

    // 按钮颜色（ARGB）
    private static final int BTN_BG = 0xFF9E9E9E;
    private static final int BTN_BG_HOVER = 0xFFBDBDFF;
    private static final int BTN_BG_DISABLED = 0xFF3A3A3A;
    private static final int BTN_HIGHLIGHT = 0xFFD8D8D8;
    private static final int BTN_SHADOW = 0xFF4A4A4A;

    /**
     * False until the first m_181908_ call, so both rows start disabled and unclickable.
     */
    private boolean trade1Active;
    private boolean trade2Active;
    /**
     * Created once and reused for drawing and tooltips.
     */
    private final ItemStack resinBudIcon;
    private final ItemStack darkCloakIcon;

    public OrimiTradeScreen(OrimiTradeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // 166 - 94 gives 72.
        this.f_97731_ = this.f_97727_ - 94;
        this.resinBudIcon = new ItemStack(ItemInit.RESIN_BUD.get());
        this.darkCloakIcon = new ItemStack(ItemInit.DARK_CLOAK.get());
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

        // Row 1 needs only the resin bud input. Row 2 further needs a non-owner player, no owner
        // on the menu and an untamed entity; a null player counts as not owner.
        this.trade1Active = hasInput;
        this.trade2Active = !isOwner && !hasOwner && hasInput && !this.f_97732_.isEntityTamed();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Non-left buttons and clicks outside active rows go to super.
        if (button == 0) {
            // The cast truncates fractions before the shift into panel terms: panel at 100 and
            // mouseX 217.9 gives relX 117.
            int relX = (int) mouseX - this.f_97735_;
            int relY = (int) mouseY - this.f_97736_;
            // Disabled rows are skipped here too, so a click on one reaches super.
            if (this.trade1Active && isInside(relX, relY, TRADE_X, TRADE1_Y, TRADE_W, TRADE_H)) {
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
     * Half-open bounds: the pixel at rx + rw or ry + rh is outside.
     */
    private static boolean isInside(int x, int y, int rx, int ry, int rw, int rh) {
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    /**
     * Same half-open test for a 16 by 16 icon at (ix, iy).
     */
    private static boolean isOverItem(int x, int y, int ix, int iy) {
        return x >= ix && x < ix + 16 && y >= iy && y < iy + 16;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // 绘制面板背景
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFFC6C6C6);
        // 绘制简单边框
        g.m_280509_(x, y, x + this.f_97726_, y + 2, 0xFF373737); // 上边框
        g.m_280509_(x, y + this.f_97727_ - 2, x + this.f_97726_, y + this.f_97727_, 0xFFFFFFFF); // 下边框
        g.m_280509_(x, y, x + 2, y + this.f_97727_, 0xFF373737); // 左边框
        g.m_280509_(x + this.f_97726_ - 2, y, x + this.f_97726_, y + this.f_97727_, 0xFFFFFFFF); // 右边框

        // 绘制槽位
        for (Slot slot : this.f_97732_.f_38839_) {
            // Each 18 by 18 frame from texture point (7, 17) is drawn one pixel up and left of the
            // slot.
            g.m_280218_(SLOT_TEXTURE, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, 7, 17, 18, 18);
        }

        int mx = mouseX - x;
        int my = mouseY - y;
        // Hover only counts on active rows, so a disabled row never gets the hover colour.
        boolean hover1 = this.trade1Active && isInside(mx, my, TRADE_X, TRADE1_Y, TRADE_W, TRADE_H);
        boolean hover2 = this.trade2Active && isInside(mx, my, TRADE_X, TRADE2_Y, TRADE_W, TRADE_H);

        // 第一行：暗披风 [图标]
        drawTradeRow(g, x, y, TRADE1_Y, resinBudIcon, darkCloakIcon, null, this.trade1Active, hover1);

        // 第二行：驯服 [文本]
        Component text2 = Component.m_237115_("gui.lwwwwmod.orimi.trade_tame");
        drawTradeRow(g, x, y, TRADE2_Y, resinBudIcon, null, text2, this.trade2Active, hover2);
    }

    private void drawTradeRow(GuiGraphics g, int x, int y, int rowY, ItemStack cost, ItemStack productIcon, Component productText, boolean active, boolean hover) {
        int bx = x + TRADE_X;
        int by = y + rowY;
        // Inactive maps to BTN_BG_DISABLED, else hover picks BTN_BG_HOVER over BTN_BG.
        int bg = !active ? BTN_BG_DISABLED : (hover ? BTN_BG_HOVER : BTN_BG);
        g.m_280509_(bx, by, bx + TRADE_W, by + TRADE_H, bg);
        // Bevel only on active rows; disabled rows stay flat.
        if (active) {
            g.m_280509_(bx, by, bx + TRADE_W, by + 1, BTN_HIGHLIGHT);
            g.m_280509_(bx, by, bx + 1, by + TRADE_H, BTN_HIGHLIGHT);
            g.m_280509_(bx, by + TRADE_H - 1, bx + TRADE_W, by + TRADE_H, BTN_SHADOW);
            g.m_280509_(bx + TRADE_W - 1, by, bx + TRADE_W, by + TRADE_H, BTN_SHADOW);
        }

        // Icons sit 3 pixels and text 7 pixels below the row top: row 2 gives panel y 49 and 53.
        int itemY = by + 3;
        int textY = by + 7;
        int contentRight = bx + TRADE_W - RIGHT_PADDING;
        g.m_280480_(cost, bx + COST_OFFSET_X, itemY);
        // Arrow is white when active and grey otherwise.
        g.m_280056_(this.f_96547_, "\u2192", bx + ARROW_OFFSET_X, textY, active ? 0xFFFFFF : 0x808080, false);

        if (productIcon != null) {
            int iconX = contentRight - 16;
            g.m_280480_(productIcon, iconX, itemY);
        } else if (productText != null) {
            int color = active ? 0xFFFFFF : 0x808080;
            // Right-aligns by subtracting the text's width: a 40-pixel label starts at panel x
            // 120.
            int textX = contentRight - this.f_96547_.m_92852_(productText);
            g.m_280614_(this.f_96547_, productText, textX, textY, color, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, delta);
        // Runs last so the tooltip is drawn over what super draws.
        renderCustomItemTooltip(g, mouseX, mouseY);
    }

    /**
     * Active flags are not checked, so disabled rows still show tooltips. The first hit returns,
     * so at most one is drawn. Row 2 has no product icon, so only its cost gets a tooltip.
     */
    private void renderCustomItemTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int relX = mouseX - this.f_97735_;
        int relY = mouseY - this.f_97736_;
        int row1ItemY = TRADE1_Y + 3;
        int row2ItemY = TRADE2_Y + 3;
        int contentRight1 = TRADE_X + TRADE_W - RIGHT_PADDING;

        if (isOverItem(relX, relY, TRADE_X + COST_OFFSET_X, row1ItemY)) {
            g.m_280153_(this.f_96547_, resinBudIcon, mouseX, mouseY);
            return;
        }
        if (isOverItem(relX, relY, contentRight1 - 16, row1ItemY)) {
            g.m_280153_(this.f_96547_, darkCloakIcon, mouseX, mouseY);
            return;
        }
        if (isOverItem(relX, relY, TRADE_X + COST_OFFSET_X, row2ItemY)) {
            g.m_280153_(this.f_96547_, resinBudIcon, mouseX, mouseY);
        }
    }
}
