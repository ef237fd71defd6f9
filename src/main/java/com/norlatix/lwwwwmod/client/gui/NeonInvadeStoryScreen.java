/*
 * Shows story lines as tabs, and lays out each line's stages as a pannable graph of nodes. Read
 * state comes from the story_progress tag of the item in the player's hand. Setup computes the
 * layout, builds the tabs, sends StoryRequestPacket and builds the graph; applyUnlockedLines later
 * fills the static server sets and rebuilds the open screen. Each frame draws the panel, tabs,
 * clipped graph and contact button, and whatever is under the cursor leaves text in hoverText,
 * which is drawn last. Press, drag and release work together: a press in the frame starts a drag,
 * and a release that never passed the threshold sends StoryStageRequestPacket for the node under
 * the cursor.
 */
package com.norlatix.lwwwwmod.client.gui;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.dialogue.story.StoryLines;
import com.norlatix.lwwwwmod.dialogue.story.StoryProgress;
import com.norlatix.lwwwwmod.network.StoryRequestPacket;
import com.norlatix.lwwwwmod.network.StoryStageRequestPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * 故事系统界面：按故事线分页展示各阶段场景节点。
 * 玩家可在框内上下左右拖动查看节点，点击已开启的节点即向服务端请求进入该场景。
 */
public class NeonInvadeStoryScreen extends Screen {
    /**
     * Colour constants are ARGB ints passed directly to the rectangle fills and text draws below.
     */
    private static final int PANEL_BG = 0xF0121418, PANEL_BORDER = 0xFF3A4450;
    private static final int FRAME_BG = 0xFF0B0E12, FRAME_BORDER = 0xFF4A5666, FRAME_INNER = 0xFF151A20;
    private static final int SEPARATOR = 0xFF262E38;
    private static final int HINT_BG = 0xF010131A, HINT_BORDER = 0xFF6E8BA8, HINT_TEXT_COLOR = 0xFFE8E0CC;
    private static final int TITLE_COLOR = 0xFFE8C87A, SUBTITLE_COLOR = 0xFF8A8578;
    private static final int TAB_BG = 0xFF1B2027, TAB_BG_ACTIVE = 0xFF262B33, TAB_BG_HOVER = 0xFF2A3340;
    private static final int TAB_BORDER = 0xFF38424E, TAB_BORDER_ACTIVE = 0xFFE8C87A;
    private static final int TAB_TEXT = 0xFF9C9384, TAB_TEXT_ACTIVE = 0xFFE8C87A;
    private static final int NEW_DOT_COLOR = 0xFFFFD75E;

    /**
     * drawNode picks node fills and borders per NodeStatus; the hover variants apply only in the
     * switch branches that test hover.
     */
    private static final int NODE_BG_DONE = 0xFF1E2A22;
    private static final int NODE_BG_OPEN = 0xFF243040;
    private static final int NODE_BG_HOVER_OPEN = 0xFF35485F;
    private static final int NODE_BG_OPEN_NEW = 0xFF3A3520;
    private static final int NODE_BG_LOCKED = 0xFF16191D;
    private static final int NODE_BG_LOCKED_VIEW = 0xFF1C1F24;
    private static final int NODE_BG_HOVER_LOCKED = 0xFF262B33;
    private static final int NODE_BORDER_DONE = 0xFF4A7A58;
    private static final int NODE_BORDER_OPEN = 0xFF6E8BA8;
    private static final int NODE_BORDER_OPEN_NEW = 0xFFE8C87A;
    private static final int NODE_BORDER_LOCKED = 0xFF2A2F35;
    private static final int NODE_BORDER_LOCKED_VIEW = 0xFF3E4650;
    private static final int NODE_BORDER_LOCKED_HOVER = 0xFF6E8BA8;
    private static final int NODE_TEXT_DONE = 0xFFA8C8A8;
    private static final int NODE_TEXT_OPEN = 0xFFFFFFFF;
    private static final int NODE_TEXT_LOCKED = 0xFF6A6459;
    private static final int NODE_TEXT_VIEW = 0xFFB8C4D0;

    /**
     * An edge counts as done when its parent is read and its child is open. Done edges are thicker
     * and drawn in a later pass, so they sit on top.
     */
    private static final int EDGE_DONE = 0xFF4A7A58, EDGE_OPEN = 0xFFB08A5A, EDGE_LOCKED = 0xFF2A2F35;
    private static final int EDGE_THICKNESS_DONE = 3, EDGE_THICKNESS = 2;

    private static final int DOT_DONE = 0xFF6CE07A, DOT_OPEN = 0xFFE8C87A;
    private static final int DOT_LOCKED = 0xFF2A2F35, DOT_VIEW = 0xFF8A9BB0;
    private static final int LABEL_DONE_COLOR = 0xFF5A8A66, LABEL_NEW_COLOR = 0xFFFFD75E;
    private static final int LABEL_LOCK_COLOR = 0xFF9A5A5A, LABEL_VIEW_COLOR = 0xFF8A9BB0;
    private static final int BUTTON_BG = 0xFF243040;
    private static final int BUTTON_BG_HOVER = 0xFF35485F;
    private static final int BUTTON_BG_DISABLED = 0xFF171A1E;
    private static final int BUTTON_BORDER = 0xFF4A6A8A;
    private static final int BUTTON_BORDER_DISABLED = 0xFF2A2F35;
    private static final int BUTTON_TEXT = 0xFFDCE6F0, BUTTON_TEXT_DISABLED = 0xFF5A544B;

    /**
     * Layout sizes in GUI pixels. Setup and computeContentHeight add these up to size the panel
     * and frame, so changing one moves every element below it.
     */
    private static final int PADDING = 12, SIDE_MARGIN = 10, PANEL_MAX_WIDTH = 600, TITLE_BLOCK_HEIGHT = 26;
    private static final int TAB_HEIGHT = 18, TAB_GAP = 4;
    /**
     * Together these set the grid pitch: columns are NODE_WIDTH + COLUMN_GAP = 130 px apart and
     * rows NODE_HEIGHT + NODE_GAP_Y = 46 px apart.
     */
    private static final int NODE_WIDTH = 96, NODE_HEIGHT = 32;
    private static final int NODE_GAP_Y = 14, COLUMN_GAP = 34;
    private static final int CONTENT_MARGIN = 10, CONTACT_BUTTON_HEIGHT = 20, BOTTOM_PADDING = 8;
    private static final int DOT_SIZE = 8;
    /**
     * A press becomes a drag once the cursor has moved more than this many pixels from the press
     * point on either axis.
     */
    private static final int DRAG_THRESHOLD = 3;
    /**
     * The number of pixels of the graph's bounding box that must stay inside the frame after
     * panning; applyPanLimits caps it at half the frame size.
     */
    private static final int MIN_VISIBLE = 18;

    /* 故事线分页按钮。 */
    private record LineTab(StoryLines.StoryLine line, int x, int y, int width, int height, boolean hasNew, boolean active) {}

    /* 故事图中的一个阶段节点。 */
    private static final class StageNode {
        final StoryLines.StoryLine line;
        final int stageIndex, column, row;
        final List<Integer> children = new ArrayList<>();
        /**
         * Layout position before panning; screenX and screenY add panX and panY to it.
         */
        int x, y;
        /**
         * read comes from the progress tag, placeholder from an unimplemented stage, and open
         * caches isStageEnterable at rebuild time.
         */
        boolean read, open, placeholder;

        StageNode(StoryLines.StoryLine line, int stageIndex, int column, int row) {
            this.line = line; this.stageIndex = stageIndex; this.column = column; this.row = row;
        }

        int centerY() { return y + NODE_HEIGHT / 2; }
    }

    /**
     * Holds immutable records, so the tabs are changed by building new records and replacing the
     * whole list.
     */
    private final List<LineTab> tabs = new ArrayList<>();
    /**
     * Index into tabs of the line being shown. Setup does not reset it, so the same line stays
     * selected when setup runs again.
     */
    private int activeTab = 0;
    /**
     * rebuildNodes replaces this list whole rather than editing it.
     */
    private List<StageNode> nodes = new ArrayList<>();

    /**
     * Screen-space layout computed in setup; every draw and hit test reads these values.
     */
    private int panelX, panelY, panelWidth, panelHeight, contentLeft, contentWidth, frameTop, frameHeight, tabY, contactButtonY;

    /**
     * Current pan offset, kept within the min/max bounds by clamp.
     */
    private int panX, panY;
    private int minPanX, maxPanX, minPanY, maxPanY;
    /**
     * A press inside the frame sets dragging. dragMoved records that the threshold was crossed,
     * which stops hover hints and cancels the click on release.
     */
    private boolean dragging, dragMoved;
    private double dragLastX, dragLastY, dragStartX, dragStartY;
    /**
     * Text for the hint box. It is cleared at the start of each frame and set by whichever element
     * lies under the cursor.
     */
    private String hoverText;

    /**
     * NodeStatus is derived per frame by statusOf and chooses the fill, border, label, dot colour
     * and hint text.
     */
    private enum NodeStatus { DONE, OPEN_NEW, OPEN_READ, PLACEHOLDER, LOCKED_VIEW, LOCKED }
    /**
     * Because this set is static, a line's new-marker dot stays hidden after its tab is clicked,
     * even in later openings of the screen; this class never clears it.
     */
    private static final Set<String> viewedLines = new HashSet<>();
    /* 服务端判定为可进入的场景 id。 */
    private static final Set<String> serverEnterable = new HashSet<>();
    /* 服务端下发的各场景锁条件编码，如 title:<称号>。 */
    private static final Map<String, String> serverRequirements = new HashMap<>();
    /* 记录服务端是否已下发判定；未下发时按本地前置规则判断。 */
    private static boolean serverRequirementsKnown = false;

    public NeonInvadeStoryScreen() { super(Component.m_237115_("gui.lwwwwmod.story.title")); }

    /**
     * Resets pan and server state and sizes the panel from the screen. It then places the tabs,
     * frame and contact button before asking the server for fresh unlock data.
     */
    protected void m_7856_() {
        super.m_7856_();
        // The server sets are static and are cleared here so results from an earlier opening are
        // not reused; until a reply arrives, isStageEnterable uses its local rules.
        tabs.clear(); panX = 0; panY = 0; serverEnterable.clear(); serverRequirements.clear();
        serverRequirementsKnown = false;
        // Example: a 400 px wide screen gives min(600, max(220, 380)) = 380 px, centred at x = 10,
        // with a content area 356 px wide.
        panelWidth = Math.min(PANEL_MAX_WIDTH, Math.max(220, f_96543_ - 20));
        panelX = (f_96543_ - panelWidth) / 2;
        contentLeft = panelX + PADDING; contentWidth = panelWidth - PADDING * 2;

        // Tabs split the content width evenly: with three lines, each gets (356 - 2 * 4) / 3 = 116
        // px, and never less than 48.
        int tabWidth = Math.max(48, (contentWidth - TAB_GAP * (StoryLines.ALL.size() - 1)) / StoryLines.ALL.size());
        // Without a progress tag no tab gets the new dot, because read state cannot be checked.
        CompoundTag tag = progressTag(); boolean ready = tag != null;
        StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        for (StoryLines.StoryLine line : StoryLines.ALL)
            tabs.add(new LineTab(line, 0, 0, tabWidth, TAB_HEIGHT, ready && firstNewScene(line, read) != null, false));

        int contentHeight = computeContentHeight();
        // The panel is as tall as the deepest line needs plus padding, capped at the screen height
        // minus 16, but never below 100 px.
        panelHeight = Math.min(contentHeight + PADDING * 2, Math.max(100, f_96544_ - 16));
        panelY = Math.max(6, (f_96544_ - panelHeight) / 2);

        // Stacks title block, tabs, gap, frame, gap, contact button and bottom padding. The frame
        // gets the remaining height: unclamped, frameHeight = panelHeight - 100, so a 144 px chart
        // gives panelHeight 256 and frameHeight 156.
        tabY = panelY + PADDING + TITLE_BLOCK_HEIGHT;
        frameTop = tabY + TAB_HEIGHT + BOTTOM_PADDING;
        int bottom = panelY + panelHeight - BOTTOM_PADDING;
        contactButtonY = bottom - CONTACT_BUTTON_HEIGHT;
        frameHeight = Math.max(48, contactButtonY - BOTTOM_PADDING - frameTop);

        // Tabs are recreated with their final coordinates and active flag, since a record cannot
        // be changed in place.
        List<LineTab> placed = new ArrayList<>(); int tabX = contentLeft;
        for (int index = 0; index < tabs.size(); index++) {
            LineTab tab = tabs.get(index);
            placed.add(new LineTab(tab.line(), tabX, tabY, tab.width(), tab.height(), tab.hasNew(), index == activeTab));
            tabX += tab.width() + TAB_GAP;
        }
        tabs.clear(); tabs.addAll(placed);

        // The request goes out before rebuildNodes. The reply arrives later through
        // applyUnlockedLines, which rebuilds the graph again.
        NetworkHandler.sendToServer(new StoryRequestPacket());
        rebuildNodes();
    }

    /**
     * Sizes the panel for the tallest line across all tabs, so switching tabs never resizes it: 88
     * px of fixed rows plus the deepest chart.
     */
    private int computeContentHeight() {
        int deepest = 1;
        for (StoryLines.StoryLine line : StoryLines.ALL) deepest = Math.max(deepest, chartHeightOf(line));
        return TITLE_BLOCK_HEIGHT + TAB_HEIGHT + BOTTOM_PADDING + deepest + BOTTOM_PADDING + CONTACT_BUTTON_HEIGHT + BOTTOM_PADDING;
    }

    /**
     * A line's chart height follows its fullest column. For example, three stages in one column
     * give 3 * 32 + 2 * 14 + 20 = 144 px.
     */
    private static int chartHeightOf(StoryLines.StoryLine line) {
        int columns = columnCount(line);
        int[] counts = new int[columns];
        for (int index = 0; index < line.stageCount(); index++) counts[columnOf(line, index)]++;
        int rows = 1;
        for (int column = 0; column < columns; column++) rows = Math.max(rows, counts[column]);
        return rows * NODE_HEIGHT + (rows - 1) * NODE_GAP_Y + 20;
    }

    /**
     * groupIndexes maps each stage index to a column; indexes outside the array fall back to
     * column 0.
     */
    private static int columnOf(StoryLines.StoryLine line, int index) {
        int[] map = line.groupIndexes();
        return index >= 0 && index < map.length ? map[index] : 0;
    }

    /**
     * Column count is the last stage's column plus one, so no earlier stage may sit in a higher
     * column, or the count arrays sized from it would be too short. An empty line still reports
     * one column.
     */
    private static int columnCount(StoryLines.StoryLine line) {
        return line.stageCount() == 0 ? 1 : columnOf(line, line.stageCount() - 1) + 1;
    }

    /**
     * Builds the active line's graph in this order: create nodes with row numbers, link parents to
     * children, assign positions, hide trailing stages that cannot be reached yet, then recompute
     * the pan limits.
     */
    private void rebuildNodes() {
        nodes = new ArrayList<>(); minPanX = minPanY = maxPanX = maxPanY = 0;
        if (activeTab < 0 || activeTab >= tabs.size()) return;
        StoryLines.StoryLine line = tabs.get(activeTab).line();
        CompoundTag tag = progressTag(); StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        int columns = columnCount(line); int[] counts = new int[columns];
        for (int index = 0; index < line.stageCount(); index++) {
            int column = columnOf(line, index);
            // counts[column]++ gives rows 0, 1, 2 and so on within each column, in stage order.
            StageNode node = new StageNode(line, index, column, counts[column]++);
            node.read = read.hasRead(line.stage(index).scene());
            node.placeholder = !line.stage(index).implemented();
            // open is captured once here, while statusOf checks isStageEnterable again every
            // frame.
            node.open = isStageEnterable(node);
            nodes.add(node);
        }
        /* 每个节点挂到其前面最近一列中的节点之下。 */
        for (int index = 0; index < nodes.size(); index++) {
            // The scan below walks backwards. It skips entries in the same or a later column,
            // takes the first earlier column it finds as the parent column, and stops at any other
            // earlier column.
            int column = nodes.get(index).column;
            if (column == 0) continue;
            // Example with columns [0,1,1,2]: stages 1 and 2 each get stage 0 as parent, and stage
            // 3 gets both stage 2 and stage 1; stage 0 is not reached because its column differs
            // from the one found.
            int found = -1;
            for (int previous = index - 1; previous >= 0; previous--) {
                int candidate = nodes.get(previous).column;
                if (candidate >= column) continue;
                if (found < 0) found = candidate; if (candidate != found) break;
                nodes.get(previous).children.add(index);
            }
        }
        // Columns sit 130 px apart from an inset origin, and x does not depend on row.
        int originX = contentLeft + CONTENT_MARGIN, originY = frameTop + CONTENT_MARGIN;
        for (StageNode node : nodes) node.x = originX + node.column * (NODE_WIDTH + COLUMN_GAP);
        // Every non-empty column has a row-0 node, so each offset equals the previous column's and
        // all stay 0. y therefore depends on row alone: row 2 lands at originY + 92.
        int[] offsets = new int[columns]; offsets[0] = 0;
        for (int column = 1; column < columns; column++) {
            int offset = Integer.MAX_VALUE;
            for (StageNode node : nodes) if (node.column == column - 1) offset = Math.min(offset, offsets[column - 1] + node.row);
            offsets[column] = offset == Integer.MAX_VALUE ? offsets[column - 1] : offset;
        }
        for (StageNode node : nodes) node.y = originY + (offsets[node.column] + node.row) * (NODE_HEIGHT + NODE_GAP_Y);
        /* 只显示到最后一个已读、可进入或前置已满足的节点为止，其后的节点隐藏。 */
        int visible = 0;
        // visible ends as one past the last shown index, so hidden stages before it stay listed.
        // If stages 0 and 2 of five are shown, stages 0 to 2 are kept and 3 and 4 are dropped.
        for (int index = 0; index < nodes.size(); index++) {
            StageNode node = nodes.get(index);
            boolean show = index == 0 || node.read || isStageEnterable(node)
                || prerequisiteSatisfied(node.line, node.stageIndex, StoryProgress.readChecker(progressTag()));
            if (show) visible = index + 1;
        }
        // At least the first node is kept. For an empty line visible becomes 1, but the trim below
        // is skipped because there are 0 nodes.
        visible = Math.max(1, Math.min(visible, nodes.size()));
        if (visible < nodes.size()) {
            // Child indexes point into the old list, so any index at or beyond the kept size is
            // removed before the list is swapped.
            List<StageNode> kept = new ArrayList<>(nodes.subList(0, visible));
            for (StageNode node : kept) {
                List<Integer> childs = new ArrayList<>();
                for (int child : node.children) if (child >= 0 && child < kept.size()) childs.add(child);
                node.children.clear(); node.children.addAll(childs);
            }
            nodes = kept;
        }
        // Positions and the node set have just changed, so the pan bounds must be recomputed.
        applyPanLimits();
    }

    /**
     * Lets the graph be dragged until only a margin of its bounding box remains inside the frame.
     * With one node at x 32..128, contentLeft 22 and width 356: minPanX = 40 - 128 = -88 and
     * maxPanX = 360 - 32 = 328.
     */
    private void applyPanLimits() {
        if (nodes.isEmpty()) { minPanX = minPanY = maxPanX = maxPanY = 0; panX = panY = 0; return; }
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (StageNode node : nodes) {
            left = Math.min(left, node.x); right = Math.max(right, node.x + NODE_WIDTH);
            top = Math.min(top, node.y); bottom = Math.max(bottom, node.y + NODE_HEIGHT);
        }
        int marginX = Math.min(MIN_VISIBLE, NODE_WIDTH), marginY = Math.min(MIN_VISIBLE, NODE_HEIGHT);
        marginX = Math.max(1, Math.min(marginX, Math.max(1, contentWidth / 2)));
        marginY = Math.max(1, Math.min(marginY, Math.max(1, frameHeight / 2)));
        minPanX = (contentLeft + marginX) - right; maxPanX = (contentLeft + contentWidth - marginX) - left;
        minPanY = (frameTop + marginY) - bottom; maxPanY = (frameTop + frameHeight - marginY) - top;
        // If no pan can satisfy both edges, the range collapses to its midpoint and the pan is
        // fixed on that axis.
        if (minPanX > maxPanX) minPanX = maxPanX = (minPanX + maxPanX) / 2;
        if (minPanY > maxPanY) minPanY = maxPanY = (minPanY + maxPanY) / 2;
        // Clamping again keeps an existing pan valid after a rebuild or tab switch.
        panX = clamp(panX, minPanX, maxPanX); panY = clamp(panY, minPanY, maxPanY);
    }

    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(value, max)); }
    private int screenX(StageNode node) { return node.x + panX; }
    private int screenY(StageNode node) { return node.y + panY; }

    /**
     * Draws from back to front. hoverText is cleared first, the panel parts may set it, and the
     * hint box is drawn last so it covers everything.
     */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        hoverText = null;
        g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        drawBorder(g, panelX, panelY, panelWidth, panelHeight, PANEL_BORDER);
        g.m_280653_(f_96547_, Component.m_237115_("gui.lwwwwmod.story.title"), f_96543_ / 2, panelY + PADDING, TITLE_COLOR);
        g.m_280653_(f_96547_, Component.m_237115_("gui.lwwwwmod.story.subtitle"), f_96543_ / 2, panelY + PADDING + 11, SUBTITLE_COLOR);
        renderTabs(g, mouseX, mouseY);
        renderFrame(g); renderGraph(g, mouseX, mouseY);
        renderContactButton(g, mouseX, mouseY);
        if (hoverText != null) renderHintBox(g, hoverText, mouseX, mouseY);
    }

    /**
     * Places the box 10 px right of and 12 px above the cursor. It shifts left or up to stay 2 px
     * inside the screen and never goes above y = 2.
     */
    private void renderHintBox(GuiGraphics g, String text, int mouseX, int mouseY) {
        List<String> lines = wrapText(text); int lh = 10, padX = 5, padY = 4, width = 0;
        for (String line : lines) width = Math.max(width, f_96547_.m_92895_(line));
        width += padX * 2; int height = lines.size() * lh + padY * 2;
        int x = mouseX + 10, y = mouseY - 12;
        if (x + width > f_96543_ - 2) x = Math.max(2, f_96543_ - 2 - width);
        if (y + height > f_96544_ - 2) y = Math.max(2, f_96544_ - 2 - height);
        if (y < 2) y = 2;
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, HINT_BG);
        drawBorder(g, x - 1, y - 1, width + 2, height + 2, HINT_BORDER);
        int lineY = y + padY;
        for (String line : lines) { g.m_280056_(f_96547_, line, x + padX, lineY, HINT_TEXT_COLOR, false); lineY += lh; }
    }

    /**
     * Wraps by character count, not by words or measured width. A 400 px screen gives max(90, 360)
     * / 9 = 40 characters per line, so a 50-character text becomes lines of 40 and 10.
     */
    private List<String> wrapText(String text) {
        List<String> out = new ArrayList<>(); if (text == null || text.isEmpty()) return out;
        int maxPx = Math.max(90, f_96543_ - 40); int perLine = Math.max(8, maxPx / 9);
        if (text.length() <= perLine) { out.add(text); return out; }
        StringBuilder builder = new StringBuilder(); int count = 0;
        for (char character : text.toCharArray()) {
            builder.append(character);
            if (++count >= perLine) { out.add(builder.toString()); builder.setLength(0); count = 0; }
        }
        if (builder.length() > 0) out.add(builder.toString());
        return out;
    }

    /**
     * The active tab ignores hover for its fill. The new dot shows only when hasNew is set and the
     * line has never been selected.
     */
    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        for (LineTab tab : tabs) {
            boolean hovered = isInside(mouseX, mouseY, tab.x(), tab.y(), tab.width(), tab.height());
            g.m_280509_(tab.x(), tab.y(), tab.x() + tab.width(), tab.y() + tab.height(),
                tab.active() ? TAB_BG_ACTIVE : hovered ? TAB_BG_HOVER : TAB_BG);
            drawBorder(g, tab.x(), tab.y(), tab.width(), tab.height(), tab.active() ? TAB_BORDER_ACTIVE : TAB_BORDER);
            String label = tab.line().label();
            // The label is centred by its measured width, with 8 px used as the text height for
            // vertical centring.
            g.m_280056_(f_96547_, label, tab.x() + (tab.width() - f_96547_.m_92895_(label)) / 2,
                tab.y() + (tab.height() - 8) / 2, tab.active() ? TAB_TEXT_ACTIVE : TAB_TEXT, false);
            if (tab.hasNew() && !viewedLines.contains(tab.line().id())) {
                int dotX = tab.x() + tab.width() - 6;
                g.m_280509_(dotX, tab.y() + 3, dotX + 4, tab.y() + 7, NEW_DOT_COLOR);
            }
        }
    }

    /**
     * Fills the outer rectangle first, then the inner fill over it, leaving a 2 px border, plus 1
     * px lines just inside the top and bottom.
     */
    private void renderFrame(GuiGraphics g) {
        g.m_280509_(contentLeft - 2, frameTop - 2, contentLeft + contentWidth + 2, frameTop + frameHeight + 2, FRAME_BORDER);
        g.m_280509_(contentLeft, frameTop, contentLeft + contentWidth, frameTop + frameHeight, FRAME_BG);
        g.m_280509_(contentLeft, frameTop, contentLeft + contentWidth, frameTop + 1, FRAME_INNER);
        g.m_280509_(contentLeft, frameTop + frameHeight - 1, contentLeft + contentWidth, frameTop + frameHeight, FRAME_INNER);
    }

    /**
     * The first pass draws unfinished edges and the second draws done edges, so done edges cover
     * any overlap. Nodes come last, so lines never cross a box.
     */
    private void renderGraph(GuiGraphics g, int mouseX, int mouseY) {
        // m_280588_ receives the frame rectangle and m_280618_ runs in finally, so the two calls
        // stay paired even if a draw throws.
        g.m_280588_(contentLeft, frameTop, contentLeft + contentWidth, frameTop + frameHeight);
        try {
            for (StageNode node : nodes) for (int childIndex : node.children) {
                if (childIndex < 0 || childIndex >= nodes.size() || isEdgeDone(node, nodes.get(childIndex))) continue;
                drawEdge(g, node, nodes.get(childIndex));
            }
            for (StageNode node : nodes) for (int childIndex : node.children) {
                if (childIndex < 0 || childIndex >= nodes.size() || !isEdgeDone(node, nodes.get(childIndex))) continue;
                drawEdge(g, node, nodes.get(childIndex));
            }
            for (StageNode node : nodes) drawNode(g, node, mouseX, mouseY);
        } finally { g.m_280618_(); }
    }

    /**
     * Uses the read and open flags cached on the nodes at rebuild, not the per-frame status.
     */
    private static boolean isEdgeDone(StageNode from, StageNode to) { return from.read && to.open; }

    /**
     * Draws an elbow: horizontal from the parent's right edge to a midpoint, vertical between the
     * two centre lines, then horizontal into the child's left edge. Adjacent columns are 34 px
     * apart, so midX = x1 + 17.
     */
    private void drawEdge(GuiGraphics g, StageNode from, StageNode to) {
        boolean done = isEdgeDone(from, to);
        int color = done ? EDGE_DONE : to.open ? EDGE_OPEN : EDGE_LOCKED;
        int thick = done ? EDGE_THICKNESS_DONE : EDGE_THICKNESS;
        int x1 = screenX(from) + NODE_WIDTH, y1 = screenY(from) + NODE_HEIGHT / 2;
        int x2 = screenX(to), y2 = screenY(to) + NODE_HEIGHT / 2;
        // max(1, ...) keeps the bend at least one pixel right of the start, even when the child is
        // very close or to the left.
        int midX = x1 + Math.max(1, (x2 - x1) / 2);
        drawHorizontalLine(g, x1, midX, y1, thick, color);
        // The vertical bar uses the same half-thickness offset as drawHorizontalLine, so the
        // corners meet: a thickness of 3 spans from min - 1 up to max + 2 exclusive.
        if (y1 != y2) { int half = thick / 2; int top = Math.min(y1, y2) - half, bottom = Math.max(y1, y2) + thick - half; g.m_280509_(midX, top, midX + thick, bottom, color); }
        drawHorizontalLine(g, midX, x2, y2, thick, color);
    }

    /**
     * Centres the band on y: thickness 3 covers rows y - 1 to y + 1, and thickness 2 covers y - 1
     * and y.
     */
    private void drawHorizontalLine(GuiGraphics g, int x1, int x2, int y, int thick, int color) {
        int left = Math.min(x1, x2), right = Math.max(x1, x2); int top = y - thick / 2;
        g.m_280509_(left, top, right, top + thick, color);
    }

    private void drawNode(GuiGraphics g, StageNode node, int mouseX, int mouseY) {
        int x = screenX(node), y = screenY(node);
        NodeStatus status = statusOf(node);
        // Hover also requires the cursor to be inside the frame, so parts of a node panned outside
        // the clip area do not react.
        boolean hovered = isInside(mouseX, mouseY, x, y, NODE_WIDTH, NODE_HEIGHT) && isInFrame(mouseX, mouseY);
        int fill, border;
        switch (status) {
            case DONE -> { fill = NODE_BG_DONE; border = NODE_BORDER_DONE; }
            case OPEN_NEW -> { fill = NODE_BG_OPEN_NEW; border = NODE_BORDER_OPEN_NEW; }
            case OPEN_READ -> { fill = hovered ? NODE_BG_HOVER_OPEN : NODE_BG_OPEN; border = NODE_BORDER_OPEN; }
            case LOCKED_VIEW -> { fill = hovered ? NODE_BG_HOVER_LOCKED : NODE_BG_LOCKED_VIEW; border = hovered ? NODE_BORDER_LOCKED_HOVER : NODE_BORDER_LOCKED_VIEW; }
            default -> { fill = NODE_BG_LOCKED; border = NODE_BORDER_LOCKED; }
        }
        g.m_280509_(x, y, x + NODE_WIDTH, y + NODE_HEIGHT, fill);
        drawBorder(g, x, y, NODE_WIDTH, NODE_HEIGHT, border);
        String title = node.line.stage(node.stageIndex).displayTitle();
        // The centring width is capped at the same limit used for ellipsizing, so a shortened
        // title stays centred in the box.
        int titleWidth = Math.min(f_96547_.m_92895_(title), NODE_WIDTH - 10);
        g.m_280056_(f_96547_, ellipsize(title, NODE_WIDTH - 10), x + (NODE_WIDTH - titleWidth) / 2, y + 5, titleColor(status), false);
        String stateText; int stateColor;
        switch (status) {
            case DONE -> { stateText = key("gui.lwwwwmod.story.node.done"); stateColor = LABEL_DONE_COLOR; }
            case OPEN_NEW -> { stateText = key("gui.lwwwwmod.story.node.new"); stateColor = LABEL_NEW_COLOR; }
            case OPEN_READ -> { stateText = key("gui.lwwwwmod.story.node.new"); stateColor = LABEL_DONE_COLOR; }
            case LOCKED_VIEW -> { stateText = key(hovered ? "gui.lwwwwmod.story.node.view_condition" : "gui.lwwwwmod.story.node.locked"); stateColor = LABEL_VIEW_COLOR; }
            case PLACEHOLDER -> { stateText = key("gui.lwwwwmod.story.node.placeholder"); stateColor = LABEL_LOCK_COLOR; }
            default -> { stateText = key("gui.lwwwwmod.story.node.locked"); stateColor = LABEL_LOCK_COLOR; }
        }
        // The status row sits 13 px above the node's bottom; the 4 px dot and the label are
        // centred together as one unit.
        int stateY = y + NODE_HEIGHT - 13; int innerGap = 3;
        int contentWidth2 = DOT_SIZE / 2 + innerGap + f_96547_.m_92895_(stateText);
        int startX = x + (NODE_WIDTH - contentWidth2) / 2; int dotY = stateY + 2;
        g.m_280509_(startX, dotY, startX + DOT_SIZE / 2, dotY + DOT_SIZE / 2, dotColor(status));
        g.m_280056_(f_96547_, stateText, startX + DOT_SIZE / 2 + innerGap, stateY, stateColor, false);
        // No hint is set once a drag has moved, so tooltips do not flicker while panning over
        // nodes.
        if (hovered && !dragMoved) hoverText = promptFor(node, status);
    }

    /**
     * Read, enterable and placeholder nodes get a hint that includes the title. Locked nodes show
     * their requirement text, or a generic not-open message when that text is empty.
     */
    private String promptFor(StageNode node, NodeStatus status) {
        String title = node.line.stage(node.stageIndex).displayTitle();
        return switch (status) {
            case DONE -> tr("gui.lwwwwmod.story.hint.review", title);
            case OPEN_NEW, OPEN_READ -> tr("gui.lwwwwmod.story.hint.enter", title);
            case PLACEHOLDER -> tr("gui.lwwwwmod.story.hint.placeholder", title);
            default -> { String condition = conditionFor(node); yield condition.isEmpty() ? key("gui.lwwwwmod.story.hint.not_open") : condition; }
        };
    }

    /**
     * Both helpers turn translation keys into plain strings right away, in the current language.
     */
    private static String key(String translationKey) { return Component.m_237115_(translationKey).getString(); }
    private static String tr(String translationKey, Object... arguments) { return Component.m_237110_(translationKey, arguments).getString(); }

    private String conditionFor(StageNode node) { return describeRequirement(requirementFor(node)); }

    /* 返回节点的锁条件编码或文字，编码由 describeRequirement 转为当前语言的说明。 */
    private String requirementFor(StageNode node) {
        // A server code is used only when it is non-empty; an empty one falls through to the local
        // lock label, achievement and prerequisite rules.
        String server = serverRequirements.get(node.line.stage(node.stageIndex).scene());
        if (server != null && !server.isEmpty()) return server;
        StoryLines.Stage stage = node.line.stage(node.stageIndex);
        // A lock label starting with gui. or item. is treated as a translation key and resolved;
        // any other label is shown as written.
        if (stage.lockLabel() != null)
            return !stage.lockLabel().startsWith("gui.") && !stage.lockLabel().startsWith("item.") ? stage.lockLabel() : key(stage.lockLabel());
        /* 成就条件编码：achievement:<id>;<标题键>。 */
        if (stage.achievement() != null)
            return "achievement:" + stage.achievement() + ";" + titleKeyOf(stage.achievement());
        StoryLines.ReadChecker read = StoryProgress.readChecker(progressTag());
        // An unmet prerequisite is reported as title:<prerequisite>, which describeRequirement
        // turns into the title requirement message.
        if (!prerequisiteSatisfied(node.line, node.stageIndex, read)) {
            String prerequisite = effectivePrerequisite(node.line, node.stageIndex);
            return prerequisite == null ? "prerequisite" : "title:" + prerequisite;
        }
        return server == null ? "" : server;
    }

    /* 成就 id -> 标题翻译键名。 */
    private static String titleKeyOf(String rawId) {
        // An id with no namespace uses minecraft: lwwwwmod:exis gives
        // advancement.lwwwwmod.exis.title, and a bare story gives
        // advancement.minecraft.story.title.
        if (rawId == null || rawId.isEmpty()) return "";
        int colon = rawId.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : rawId.substring(0, colon);
        String path = colon < 0 ? rawId : rawId.substring(colon + 1);
        return "advancement." + namespace + "." + path + ".title";
    }

    /**
     * Checks in priority order: read wins over everything, even placeholder. A node is locked only
     * if it was not open at rebuild and is still not enterable now.
     */
    private NodeStatus statusOf(StageNode node) {
        if (node.read) return NodeStatus.DONE;
        if (node.placeholder) return NodeStatus.PLACEHOLDER;
        if (!node.open && !isStageEnterable(node)) return NodeStatus.LOCKED_VIEW;
        return NodeStatus.OPEN_NEW;
    }

    /**
     * PLACEHOLDER and LOCKED fall to the default branch here and in titleColor.
     */
    private int dotColor(NodeStatus status) {
        return switch (status) {
            case DONE, OPEN_READ -> DOT_DONE;
            case OPEN_NEW -> DOT_OPEN;
            case LOCKED_VIEW -> DOT_VIEW;
            default -> DOT_LOCKED;
        };
    }

    private int titleColor(NodeStatus status) {
        return switch (status) {
            case DONE -> NODE_TEXT_DONE;
            case OPEN_NEW, OPEN_READ -> NODE_TEXT_OPEN;
            case LOCKED_VIEW -> NODE_TEXT_VIEW;
            default -> NODE_TEXT_LOCKED;
        };
    }

    /**
     * The button is drawn even when locked, in the disabled colours, and hovering it still sets a
     * hint that explains the lock.
     */
    private void renderContactButton(GuiGraphics g, int mouseX, int mouseY) {
        boolean unlocked = isContactUnlocked();
        boolean hovered = isInside(mouseX, mouseY, contentLeft, contactButtonY, contentWidth, CONTACT_BUTTON_HEIGHT);
        // A 1 px separator line sits 6 px above the button.
        g.m_280509_(contentLeft, contactButtonY - 6, contentLeft + contentWidth, contactButtonY - 5, SEPARATOR);
        int fill = !unlocked ? BUTTON_BG_DISABLED : hovered ? BUTTON_BG_HOVER : BUTTON_BG;
        g.m_280509_(contentLeft, contactButtonY, contentLeft + contentWidth, contactButtonY + CONTACT_BUTTON_HEIGHT, fill);
        drawBorder(g, contentLeft, contactButtonY, contentWidth, CONTACT_BUTTON_HEIGHT, unlocked ? BUTTON_BORDER : BUTTON_BORDER_DISABLED);
        String label = key("gui.lwwwwmod.story.contact.label");
        int labelWidth = f_96547_.m_92895_(label);
        int labelX = contentLeft + (contentWidth - labelWidth) / 2;
        int labelY = contactButtonY + (CONTACT_BUTTON_HEIGHT - 8) / 2;
        g.m_280056_(f_96547_, label, labelX, labelY, unlocked ? BUTTON_TEXT : BUTTON_TEXT_DISABLED, false);
        if (hovered) hoverText = key(unlocked ? "gui.lwwwwmod.story.contact.hint" : "gui.lwwwwmod.story.contact.locked");
    }

    private boolean canPan() { return !nodes.isEmpty(); }
    private boolean isInFrame(double mouseX, double mouseY) { return isInside(mouseX, mouseY, contentLeft, frameTop, contentWidth, frameHeight); }

    /**
     * Only the primary button is handled here. Without a progress tag every click is consumed and
     * does nothing, so tabs, dragging and the contact button all need the item in hand.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (progressTag() == null) return true;
        for (int index = 0; index < tabs.size(); index++) {
            LineTab tab = tabs.get(index);
            if (isInside(mouseX, mouseY, tab.x(), tab.y(), tab.width(), tab.height())) {
                // Clicking the active tab is consumed without a rebuild. Switching tabs resets the
                // pan, marks the line as viewed, rebuilds the nodes and refreshes the tabs' active
                // flags.
                if (activeTab != index) {
                    activeTab = index; panX = 0; panY = 0;
                    viewedLines.add(tab.line().id()); rebuildNodes(); refreshTabs();
                }
                return true;
            }
        }
        // A press anywhere in the frame starts a possible drag; the release decides whether it
        // counts as a click.
        if (isInFrame(mouseX, mouseY)) { dragging = true; dragMoved = false; dragLastX = mouseX; dragLastY = mouseY; dragStartX = mouseX; dragStartY = mouseY; return true; }
        if (isContactUnlocked() && isInside(mouseX, mouseY, contentLeft, contactButtonY, contentWidth, CONTACT_BUTTON_HEIGHT)) { requestContact(); return true; }
        // Clicks that miss every target are still consumed.
        return true;
    }

    /**
     * Pans by the change since the previous event, rounded to whole pixels, and clamps each axis
     * on its own.
     */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            int deltaX = (int) Math.round(mouseX - dragLastX), deltaY = (int) Math.round(mouseY - dragLastY);
            // The threshold is compared with the movement since the press. Once dragMoved is set,
            // releasing the button will not enter a stage.
            if (Math.abs(mouseX - dragStartX) > DRAG_THRESHOLD || Math.abs(mouseY - dragStartY) > DRAG_THRESHOLD) dragMoved = true;
            dragLastX = mouseX; dragLastY = mouseY;
            if (deltaX != 0 || deltaY != 0) { panX = clamp(panX + deltaX, minPanX, maxPanX); panY = clamp(panY + deltaY, minPanY, maxPanY); }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends the drag. Only a release that never crossed the threshold and lies inside the frame
     * selects a node: the first one in list order that contains the cursor.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            boolean moved = dragMoved; dragging = false; dragMoved = false;
            if (moved || !isInFrame(mouseX, mouseY)) return true;
            for (StageNode node : nodes) if (isInside(mouseX, mouseY, screenX(node), screenY(node), NODE_WIDTH, NODE_HEIGHT)) { requestStage(node); return true; }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Scrolling inside the frame pans 20 px per unit of delta; when m_96638_ returns true it pans
     * vertically, otherwise horizontally.
     */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (canPan() && isInFrame(mouseX, mouseY)) {
            int step = (int) Math.round(delta * 20);
            if (m_96638_()) panY = clamp(panY + step, minPanY, maxPanY); else panX = clamp(panX + step, minPanX, maxPanX);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Sends the line id and stage index, then calls m_7379_.
     */
    private void requestStage(StoryLines.StoryLine line, int stageIndex) {
        NetworkHandler.sendToServer(new StoryStageRequestPacket(line.id(), stageIndex));
        m_7379_();
    }

    /**
     * Only DONE and open statuses send a request; clicks on placeholder and locked nodes are
     * ignored. The scene is marked read locally first, so the tab dots update at once.
     */
    private void requestStage(StageNode node) {
        NodeStatus status = statusOf(node);
        if (status == NodeStatus.OPEN_NEW || status == NodeStatus.OPEN_READ || status == NodeStatus.DONE) {
            markReadLocally(node.line.stage(node.stageIndex).scene()); requestStage(node.line, node.stageIndex);
        }
    }

    /**
     * Writes through StoryProgress.markRead into the tag that progressTag returns; without a tag
     * nothing is recorded or refreshed.
     */
    private void markReadLocally(String scene) {
        CompoundTag tag = progressTag(); if (tag == null) return;
        StoryProgress.markRead(tag, scene); refreshTabs();
    }

    /**
     * Recomputes only hasNew and the active flag; coordinates and sizes are carried over from the
     * current tabs.
     */
    private void refreshTabs() {
        CompoundTag tag = progressTag(); StoryLines.ReadChecker read = StoryProgress.readChecker(tag);
        List<LineTab> refreshed = new ArrayList<>();
        for (int index = 0; index < tabs.size(); index++) {
            LineTab tab = tabs.get(index);
            refreshed.add(new LineTab(tab.line(), tab.x(), tab.y(), tab.width(), tab.height(),
                tag != null && firstNewScene(tab.line(), read) != null, index == activeTab));
        }
        tabs.clear(); tabs.addAll(refreshed);
    }

    /**
     * The contact request is a StoryStageRequestPacket with a null line id and index -1.
     */
    private void requestContact() {
        NetworkHandler.sendToServer(new StoryStageRequestPacket(null, -1)); m_7379_();
    }

    /**
     * 收到服务端下发的判定。enterableCsv 为逗号分隔的可进入场景 id；
     * requirementsCsv 为分号分隔的 {@code 线:场景=编码,场景=编码} 串，用于显示各场景的锁条件。
     */
    public static void applyUnlockedLines(String enterableCsv, String requirementsCsv, String debug) {
        // Example: the enterable list a, b,,c gives {a, b, c}; entries that are blank after
        // trimming are skipped.
        serverEnterable.clear();
        if (enterableCsv != null && !enterableCsv.isEmpty())
            for (String scene : enterableCsv.split(",")) { String value = scene.trim(); if (!value.isEmpty()) serverEnterable.add(value); }
        // serverRequirementsKnown becomes true even for empty input; after that, isStageEnterable
        // relies on serverEnterable alone.
        serverRequirements.clear(); serverRequirementsKnown = true;
        if (requirementsCsv != null && !requirementsCsv.isEmpty())
            for (String lineEntry : requirementsCsv.split(";")) {
                // The line id before the first colon is not used, so scenes are keyed globally.
                // Example: main:s1=title:X,s2=prerequisite stores s1 -> title:X and s2 ->
                // prerequisite; a pair without = is skipped, while an empty code is stored.
                int at = lineEntry.indexOf(':');
                if (at < 0) continue;
                for (String pair : lineEntry.substring(at + 1).split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) continue;
                    String scene = pair.substring(0, eq).trim(), code = pair.substring(eq + 1).trim();
                    if (!scene.isEmpty()) serverRequirements.put(scene, code);
                }
            }
        LwwwwMod.LOGGER.info("[StorySync] 客户端收到 需求={} 服务端判定={}", serverRequirements, debug);
        // If this screen is open, it is rebuilt at once so node states and tab dots reflect the
        // new data.
        if (Minecraft.m_91087_().f_91080_ instanceof NeonInvadeStoryScreen screen) { screen.rebuildNodes(); screen.refreshTabs(); }
    }

    /**
     * Order matters: unimplemented stages and stages with a lock label are never enterable, even
     * if the server lists them.
     */
    private boolean isStageEnterable(StageNode node) {
        StoryLines.Stage stage = node.line.stage(node.stageIndex);
        if (stage == null || !stage.implemented()) return false;
        if (stage.lockLabel() != null) return false;
        /* 服务端已下发判定时以其为准；否则按本地前置与成就规则判断。 */
        if (serverRequirementsKnown) return serverEnterable.contains(stage.scene());
        // In local mode a stage needs a met prerequisite, and any stage tied to an achievement
        // stays closed until the server answers.
        if (!prerequisiteSatisfied(node.line, node.stageIndex, StoryProgress.readChecker(progressTag()))) return false;
        return stage.achievement() == null;
    }

    /**
     * Met when some earlier stage whose title starts with the prerequisite text has been read. For
     * example, prerequisite A on a later stage is met by a read earlier stage titled A-1.
     */
    private boolean prerequisiteSatisfied(StoryLines.StoryLine line, int stageIndex, StoryLines.ReadChecker read) {
        String prerequisite = effectivePrerequisite(line, stageIndex);
        if (prerequisite == null) return true;
        for (int index = 0; index < stageIndex; index++)
            if (line.stage(index).title().startsWith(prerequisite) && read.hasRead(line.stage(index).scene())) return true;
        return false;
    }

    /* 阶段没写前置时沿用前一阶段的前置。 */
    private static String effectivePrerequisite(StoryLines.StoryLine line, int stageIndex) {
        // Recurses back one stage at a time. Stage 3 with no prerequisite of its own inherits
        // stage 1's when stage 2 also has none; reaching stage 0 without one yields null, which
        // means no requirement.
        String own = line.stage(stageIndex).prerequisite();
        return own != null ? own : (stageIndex > 0 ? effectivePrerequisite(line, stageIndex - 1) : null);
    }

    private CompoundTag progressTag() {
        // Checks the main hand first, then the off hand. Returns the stack's whole tag only when
        // it contains story_progress, otherwise null.
        Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91074_ == null) return null;
        ItemStack stack = minecraft.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_()) stack = minecraft.f_91074_.m_21120_(InteractionHand.OFF_HAND);
        if (stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("story_progress") ? tag : null;
    }

    private String firstNewScene(StoryLines.StoryLine line, StoryLines.ReadChecker read) {
        // Returns the first unread scene that isStageEnterable accepts, or null; a non-null result
        // turns on the tab's new dot.
        for (int index = 0; index < line.stageCount(); index++) {
            StoryLines.Stage stage = line.stage(index);
            if (stage == null || read.hasRead(stage.scene())) continue;
            /* 复用进入规则，只对可进入的未读场景显示提醒点。 */
            StageNode probe = new StageNode(line, index, 0, 0); probe.read = false;
            if (isStageEnterable(probe)) return stage.scene();
        }
        return null;
    }

    private boolean isContactUnlocked() {
        // The contact button unlocks once the first stage of the EXIS line has been read in the
        // held item's progress.
        CompoundTag tag = progressTag();
        return tag != null && StoryProgress.hasRead(tag, StoryLines.EXIS.stage(0).scene());
    }

    /* 把需求编码译成当前语言文字：achievement:<id>;<标题键>;<备用文>、title:<称号>、prerequisite，其余原样返回。 */
    private static String describeRequirement(String code) {
        // Splitting with limit -1 keeps empty trailing parts, so achievement:x;; gives id x with
        // an empty key and fallback. The id may itself contain a colon, such as
        // lwwwwmod:neon_head.
        if (code == null) return "";
        if (code.startsWith("achievement:")) {
            String payload = code.substring("achievement:".length());
            String[] parts = payload.split(";", -1);
            String id = parts.length > 0 ? parts[0] : payload;
            String key = parts.length > 1 ? parts[1] : "", fallback = parts.length > 2 ? parts[2] : "";
            return Component.m_237110_("gui.lwwwwmod.story.requirement.achievement", achievementName(id, key, fallback)).getString();
        }
        if (code.startsWith("title:"))
            return Component.m_237110_("gui.lwwwwmod.story.requirement.title", code.substring("title:".length())).getString();
        // Any other code, including a literal lock label, is returned unchanged.
        if ("prerequisite".equals(code)) return Component.m_237115_("gui.lwwwwmod.story.requirement.prerequisite").getString();
        return code;
    }

    /* 已知成就 id 对应的标题翻译键。 */
    private static final Map<String, String> ACHIEVEMENT_TITLE_KEYS = Map.of(
        "lwwwwmod:exis", "advancement.lwwwwmod.exis.title",
        "lwwwwmod:visit_dimension", "advancement.lwwwwmod.visit_dimension.title",
        "lwwwwmod:get_memory_influx", "advancement.lwwwwmod.get_memory_influx.title",
        "lwwwwmod:neon_head", "advancement.lwwwwmod.neon_head.title",
        "lwwwwmod:obtain_broken_log", "advancement.lwwwwmod.obtain_broken_log.title"
    );

    /* 成就显示名优先用翻译键；其次用客户端已加载的成就标题，再退到备用文或成就 id。 */
    private static Component achievementName(String id, String serverKey, String fallback) {
        // Tries the fixed map first, then the key sent by the server, then the key derived from
        // the id. A translation that comes back equal to its key is treated as missing.
        String key = ACHIEVEMENT_TITLE_KEYS.get(id);
        if (key == null || key.isEmpty()) key = serverKey != null && !serverKey.isEmpty() ? serverKey : titleKeyOf(id);
        if (key != null && !key.isEmpty()) {
            String resolved = Component.m_237115_(key).getString();
            if (!resolved.equals(key)) return Component.m_237113_(resolved);
        }
        /* 翻译键无效时，尝试用客户端已加载的成就标题。 */
        Component local = localAdvancementTitle(id);
        if (local != null) return local;
        // The last resorts, in order, are the fallback text, the raw id and an empty string.
        return fallback != null && !fallback.isEmpty() ? Component.m_237113_(fallback) : Component.m_237113_(id == null ? "" : id);
    }

    private static Component localAdvancementTitle(String rawId) {
        // Searches the advancements held by the client connection for a matching id with display
        // info; a missing connection, an unparsable id or any exception yields null.
        if (rawId == null || rawId.isEmpty()) return null;
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            ClientPacketListener connection = minecraft.m_91403_();
            if (connection == null) return null;
            ResourceLocation id = ResourceLocation.m_135820_(rawId);
            if (id == null) return null;
            for (Advancement advancement : connection.m_105145_().m_104396_().m_139344_())
                if (id.equals(advancement.m_138327_()) && advancement.m_138320_() != null)
                    return advancement.m_138320_().m_14977_();
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Half-open test: the right and bottom edges count as outside, matching the exclusive ends of
     * the fills.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Draws four 1 px strips along the inside of the rectangle, so the border covers the outermost
     * pixels of any fill of the same size.
     */
    private static void drawBorder(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.m_280509_(x, y, x + width, y + 1, color);
        g.m_280509_(x, y + height - 1, x + width, y + height, color);
        g.m_280509_(x, y, x + 1, y + height, color);
        g.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Keeps whole characters while their widths plus the ellipsis still fit, then appends the
     * ellipsis; text that already fits is returned unchanged.
     */
    private String ellipsize(String text, int maxWidth) {
        if (text == null || maxWidth <= 0) return "";
        if (f_96547_.m_92895_(text) <= maxWidth) return text;
        String suffix = "\u2026"; int suffixWidth = f_96547_.m_92895_(suffix);
        StringBuilder builder = new StringBuilder(); int width = 0;
        for (char character : text.toCharArray()) {
            int charWidth = f_96547_.m_92895_(String.valueOf(character));
            if (width + charWidth + suffixWidth > maxWidth) break;
            builder.append(character); width += charWidth;
        }
        return builder + suffix;
    }

    /**
     * Fills the whole screen with one fixed colour as the backdrop behind the panel.
     */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000); }
    public boolean m_7043_() { return true; }
}
