/*
 * JournalScreen shows a list of journal entries one page at a time inside a centred panel. Each
 * page gets its title, an optional subtitle, a divider and wrapped paragraphs, with a footer
 * holding the page number and three buttons, plus an overlaid contents list. Panel geometry is
 * computed once in m_7856_ and reused by drawing and hit-testing. resolveLayout recomputes body
 * height, maxScroll and per-paragraph reveal counts on each m_7856_ call, page change and tick.
 * wrapText serves both measurement and drawing, so the measured height matches what is drawn, and
 * input handlers only change pageIndex, scrollOffset, dragging and the contents fields, which the
 * next frame reads.
 */
package com.norlatix.lwwwwmod.client.gui;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.journal.JournalEntryData;
import com.norlatix.lwwwwmod.journal.JournalParagraphData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * 日志阅读界面：纯原生书本界面，无背景图依赖。
 * <p>
 * 支持两级页面：
 * <ul>
 *   <li>目录页：显示当前日志包含的所有笔记标题，点击条目跳转到对应笔记。</li>
 *   <li>内容页：渲染标题/分割线/段落，支持翻页、上下滚动（鼠标滚轮/拖动）、目录按钮。</li>
 * </ul>
 * 暂停游戏行为交由 {@link #m_7043_()} 控制。
 * <p>
 * 字体固定为游戏原版字体；换行时测量每行可容纳的字符数，优先在空格/连字符处折断。
 */
public class JournalScreen extends Screen {

    // ---------------------------------------------------------------
    // 配色（原生样式）
    // ---------------------------------------------------------------

    private static final int BG_COLOR = 0xC0000000;          // 半透明暗色遮罩
    private static final int BOOK_BG_COLOR = 0xF01A1712;      // 书本内页背景
    private static final int BOOK_BORDER_COLOR = 0xFF8B7355;  // 书本外框边框
    private static final int TITLE_COLOR = 0xFFE8C87A;        // 笔记标题黄色
    private static final int SUBTITLE_COLOR = 0xFF9C9384;     // 副标题颜色
    private static final int TEXT_COLOR = 0xFFFFFFFF;         // 默认正文白色
    private static final int HEADER_LINE_COLOR = 0xFF4A4034;  // 标题分割线
    private static final int FOOTER_COLOR = 0xFF7A7266;       // 页码暗色
    private static final int SCROLLBAR_TRACK_COLOR = 0x40FFFFFF;
    private static final int SCROLLBAR_THUMB_COLOR = 0xFF8B7355;
    /**
     * Button fills differ only in their alpha byte, 0x30 versus 0x60, so the page stays visible
     * behind both states and hover simply brightens it.
     */
    private static final int BUTTON_BG_COLOR = 0x30FFFFFF;
    private static final int BUTTON_BG_HOVER = 0x60FFFFFF;
    private static final int BUTTON_TEXT_COLOR = 0xFFCFC6B4;
    private static final int BUTTON_TEXT_DISABLED = 0xFF5A544B;
    private static final int BUTTON_BORDER_COLOR = 0xFF6A5F4D;

    // 目录列表样式
    private static final int TOC_ROW_HOVER = 0x30FFFFFF;
    private static final int TOC_INDEX_COLOR = 0xFF9C9384;   // 目录序号
    private static final int TOC_TITLE_COLOR = 0xFFE8E0CC;   // 目录标题

    // ---------------------------------------------------------------
    // 尺寸常量
    // ---------------------------------------------------------------

    private static final int BOOK_MAX_WIDTH = 340;
    /**
     * Reserved on both sides, so the panel width is min(340, f_96543_ - 80) before the
     * narrow-screen fallback in m_7856_.
     */
    private static final int BOOK_SIDE_MARGIN = 40;
    /**
     * Applied to all four inner edges and reused when placing the footer text and buttons from the
     * bottom edge.
     */
    private static final int CONTENT_PADDING = 14;

    /**
     * Added after the title and after the subtitle both in resolveLayout and in renderBook; the
     * two places must stay in step or maxScroll will not match the drawn body.
     */
    private static final int HEADER_GAP = 8;
    private static final int PARAGRAPH_GAP = 6;

    /**
     * Width and gap are both subtracted from contentWidth to get textWidth, and the bar is drawn
     * in that strip right of the text.
     */
    private static final int SCROLLBAR_WIDTH = 3;
    private static final int SCROLLBAR_GAP = 8;

    /**
     * Used both for drawing buttons and for their click rectangles, so changing it moves both
     * together.
     */
    private static final int BUTTON_HEIGHT = 14;
    private static final int BUTTON_GAP = 4;

    /**
     * Pixels moved per wheel unit and per Up/Down key press, for the body and for the contents
     * list alike.
     */
    private static final double SCROLL_STEP = 20.0;

    // 打字机特效：每N游戏刻显示一个字符
    private static final int TYPEWRITER_CHAR_DELAY = 2;

    // ---------------------------------------------------------------
    // 构造字段与状态
    // ---------------------------------------------------------------

    private final String journalName;
    /**
     * Held by reference and only read here; a null argument is replaced by an empty list so later
     * size checks never see null.
     */
    private final List<JournalEntryData> pages;

    /**
     * 当前显示的页面索引，范围 [0, pages.size()-1]；无页面时为 0。
     */
    private int pageIndex = 0;

    /**
     * Pixels the body is shifted upward; each writer passes it through Mth.m_14008_ with 0 and
     * maxScroll, and resolveLayout re-fits it whenever maxScroll changes.
     */
    private double scrollOffset = 0.0;
    private double maxScroll = 0.0;
    /**
     * Set only by a left press on a scrollable body; drag and release use it to decide whether to
     * consume the event, and page or contents changes reset it.
     */
    private boolean dragging = false;
    private double dragStartY = 0.0;
    private double dragStartScroll = 0.0;

    // 目录状态
    private boolean tocVisible = false;
    /**
     * 目录列表滚动偏移（像素）。目录条目多时（超过可视行数）可通过
     * 鼠标滚轮滚动；与内容页滚动独立。
     */
    private double tocScrollOffset = 0.0;
    /** 目录最大滚动量，由 {@link #computeTocMaxScroll} 计算；0 表示无需滚动。 */
    private double tocMaxScroll = 0.0;

    // 打字机状态：tick 累积，由 update tick 推进；用于把当页段落渲染进度算出来
    private int typewriterTicks = 0;
    /**
     * 本次 tick 内各段落可见字符数映射，与 {@link #resolveLayout()} 一同刷新；
     * 渲染层按段落 index 取值裁剪文本。非打字机段落值为 {@link Integer#MAX_VALUE}。
     */
    private List<Integer> paragraphReveal = new ArrayList<>();

    // ---------------------------------------------------------------
    // 预计算布局（在 init 时计算，避免每帧重算）
    // ---------------------------------------------------------------

    private int bookX, bookY, bookWidth, bookHeight;
    /**
     * Inner box of the panel after CONTENT_PADDING; contentTop to contentBottom is also the wheel
     * and drag hit area.
     */
    private int contentLeft, contentRight;
    private int contentTop, contentBottom;
    private int contentWidth;
    /**
     * Width given to wrapText and used for centring headings; the scrollbar strip is excluded so
     * text never runs under the bar.
     */
    private int textWidth;

    /**
     * Baseline of the page label, nine pixels above the padding line; contentBottom is placed a
     * further nine pixels up.
     */
    private int footerY;
    private int prevButtonX, nextButtonX, tocButtonX;
    private int pageButtonY;
    private int tocButtonWidth, pageButtonWidth;

    // 目录专用面板布局（覆盖在内容上方，支持独立滚动）
    private int tocPanelX, tocPanelY;
    private int tocPanelWidth, tocPanelHeight;
    private int tocRowHeight;
    /**
     * First list row sits 24 pixels below the panel top, leaving room for the heading and its
     * divider drawn at offsets 8 and 20.
     */
    private int tocRowStartY;
    /** 目录面板一次能展示的行数（根据面板高度 / 行高计算）。 */
    private int tocVisibleRows;

    // ---------------------------------------------------------------
    // 构造
    // ---------------------------------------------------------------

    public JournalScreen(String journalName, List<JournalEntryData> pages) {
        // The screen title falls back to "Journal", but the journalName field keeps the raw value,
        // so getJournalName can return null.
        super(Component.m_237113_(journalName == null ? "Journal" : journalName));
        this.journalName = journalName;
        this.pages = pages == null ? new ArrayList<>() : pages;
    }

    public String getJournalName() {
        return journalName;
    }

    // ---------------------------------------------------------------
    //  init / 布局
    // ---------------------------------------------------------------

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Example: f_96543_ 427 gives min(340, 347) = 340; f_96543_ 180 gives 100, which is under
        // 120, so the fallback makes it max(80, 160) = 160.
        bookWidth = Math.min(BOOK_MAX_WIDTH, this.f_96543_ - BOOK_SIDE_MARGIN * 2);
        if (bookWidth < 120) {
            bookWidth = Math.max(80, this.f_96543_ - 20);
        }
        // At least 120 high, so on a very short window the panel can extend past f_96544_; bookY
        // then goes negative.
        bookHeight = Math.max(120, this.f_96544_ - 80);

        bookX = (this.f_96543_ - bookWidth) / 2;
        bookY = (this.f_96544_ - bookHeight) / 2;

        contentLeft = bookX + CONTENT_PADDING;
        contentRight = bookX + bookWidth - CONTENT_PADDING;
        contentWidth = contentRight - contentLeft;
        // With bookWidth 340, contentWidth is 312 and textWidth is 312 - 3 - 8 = 301; if that
        // drops below 40 the scrollbar strip is dropped from the calculation.
        textWidth = contentWidth - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
        if (textWidth < 40) {
            textWidth = Math.max(20, contentWidth);
        }

        footerY = bookY + bookHeight - CONTENT_PADDING - 9;
        contentTop = bookY + CONTENT_PADDING;
        // Leaves one text row between body and page label; resolveLayout uses contentBottom -
        // contentTop as the visible height.
        contentBottom = footerY - 9;

        // Buttons end at the padding line: their span is the bottom 28 to 14 pixels, while the
        // page label row starts 23 pixels up, centred between them.
        pageButtonY = bookY + bookHeight - CONTENT_PADDING - BUTTON_HEIGHT;

        tocButtonWidth = 46;
        pageButtonWidth = 26;

        tocButtonX = contentLeft;
        // Next sits flush with the right content edge and Previous one BUTTON_GAP to its left; the
        // contents button is at the left edge.
        nextButtonX = contentRight - pageButtonWidth;
        prevButtonX = nextButtonX - pageButtonWidth - BUTTON_GAP;

        // 目录面板：内嵌在书本边界内，比书本小一圈
        tocPanelWidth = Math.min(bookWidth - 28, 300);
        int tocHintHeight = 20;
        tocPanelHeight = Math.max(50, bookHeight - 28 - tocHintHeight);
        tocPanelX = (this.f_96543_ - tocPanelWidth) / 2;
        tocPanelY = (this.f_96544_ - tocPanelHeight) / 2;

        tocRowHeight = 14;
        // 预留：标题 "目录" 与分隔线 + 底部提示 (tocHintHeight)
        tocRowStartY = tocPanelY + 24;
        // Example: bookHeight 300 gives tocPanelHeight max(50, 252) = 252 and (252 - 24 - 20) / 14
        // = 14 rows, at least 1.
        tocVisibleRows = Math.max(1, (tocPanelHeight - 24 - tocHintHeight) / tocRowHeight);

        // textWidth and the body height may have changed, so maxScroll and scrollOffset must be
        // recomputed before the next frame.
        resolveLayout();
    }

    /**
     * 计算目录列表的最大滚动量：总内容高度 - 可视高度，下限 0。
     */
    private double computeTocMaxScroll() {
        // Example: 30 pages and 14 visible rows of 14 pixels give 420 - 196 = 224; with fewer
        // pages than rows the result is 0.
        double contentHeight = (double) pages.size() * tocRowHeight;
        double visibleHeight = (double) tocVisibleRows * tocRowHeight;
        return Math.max(0.0, contentHeight - visibleHeight);
    }

    /**
     * 切换目录可见性，并清除拖动状态，防止遗留拖动态导致后续输入被吞。
     * 隐藏时复位目录列表滚动。
     */
    private void setTocVisible(boolean visible) {
        this.tocVisible = visible;
        this.dragging = false;
        if (visible) {
            // 打开时尽量把当前页所在的目录行对齐到视野中
            this.tocMaxScroll = computeTocMaxScroll();
            // Example: pageIndex 20 gives rowTop 280 and rowBottom 294; with offset 0 and a
            // 196-pixel view the row is below, so offset becomes 294 - 196 = 98.
            double rowTop = (double) pageIndex * tocRowHeight;
            double rowBottom = rowTop + tocRowHeight;
            if (rowTop < tocScrollOffset) {
                tocScrollOffset = rowTop;
            } else if (rowBottom > tocScrollOffset + tocVisibleRows * (double) tocRowHeight) {
                tocScrollOffset = rowBottom - tocVisibleRows * (double) tocRowHeight;
            }
            // The row-alignment steps can produce values outside the list, so the offset is
            // re-fitted against the fresh tocMaxScroll.
            tocScrollOffset = Mth.m_14008_(tocScrollOffset, 0.0, tocMaxScroll);
        } else {
            // Closing always forgets the list position, so the next opening aligns to the current
            // page from a zero offset.
            this.tocScrollOffset = 0.0;
        }
    }

    // ---------------------------------------------------------------
    //  页面状态
    // ---------------------------------------------------------------

    private boolean hasPages() {
        return !this.pages.isEmpty();
    }

    private boolean hasPrevPage() {
        return this.pageIndex > 0;
    }

    private boolean hasNextPage() {
        // With an empty list this compares 0 < -1 and is false, so the next button renders
        // disabled.
        return this.pageIndex < this.pages.size() - 1;
    }

    /**
     * 跳转到指定页码，0 <= index < pages.size()。
     * 跳转时重置内容滚动、拖动状态与打字机进度。
     */
    private void goToPage(int index) {
        if (this.pages.isEmpty()) {
            return;
        }
        int clamped = Mth.m_14045_(index, 0, this.pages.size() - 1);
        // Selecting the already shown page returns early, keeping its scroll position and
        // typewriter progress.
        if (clamped == this.pageIndex) {
            return;
        }
        this.pageIndex = clamped;
        this.scrollOffset = 0.0;
        this.dragging = false;
        // Typewriter progress restarts so typewriter paragraphs on the new page reveal from their
        // first character.
        this.typewriterTicks = 0;
        // The new page has a different height, and the reveal list must be rebuilt for its
        // paragraph count before it is drawn.
        resolveLayout();
    }

    /** 翻到下一页，并重置内容滚动与打字机进度。 */
    private void nextPage() {
        if (hasNextPage()) {
            goToPage(pageIndex + 1);
        }
    }

    /** 翻到上一页，并重置内容滚动与打字机进度。 */
    private void prevPage() {
        if (hasPrevPage()) {
            goToPage(pageIndex - 1);
        }
    }

    private void toggleToc() {
        // With no pages the contents panel cannot be opened, matching the disabled contents
        // button.
        if (this.pages.isEmpty()) {
            return;
        }
        setTocVisible(!this.tocVisible);
    }

    // ---------------------------------------------------------------
    //  内容布局与换行
    // ---------------------------------------------------------------

    /**
     * 根据当前页面重算内容总高度、最大滚动值，以及各段落可见字符数。
     */
    private void resolveLayout() {
        int total = 0;
        // Example: 25 ticks with a delay of 2 give 12 visible characters; Math.max guards a delay
        // of 0 from dividing by zero.
        int revealLength = this.typewriterTicks / Math.max(1, TYPEWRITER_CHAR_DELAY);
        this.paragraphReveal.clear();
        if (hasPages()) {
            // Indexed the same way as renderBook so both read the same page even if pageIndex were
            // out of range.
            int index = Mth.m_14045_(this.pageIndex, 0, this.pages.size() - 1);
            JournalEntryData page = this.pages.get(index);
            // 标题 + 间距
            total += 9 + HEADER_GAP;
            if (page.hasSubtitle()) {
                total += 9 + HEADER_GAP;
            }
            total += 1 + 8; // 分割线 + 间距
            if (page.hasParagraphs()) {
                for (JournalParagraphData paragraph : page.getParagraphs()) {
                    // Null paragraphs still get an entry so list positions match the paragraph
                    // index p that renderBook uses to read this list.
                    if (paragraph == null) {
                        this.paragraphReveal.add(Integer.MAX_VALUE);
                        continue;
                    }
                    // Blank-only paragraphs add their own height with no PARAGRAPH_GAP, exactly as
                    // renderBook skips them before adding the gap.
                    if (paragraph.isBlankOnly()) {
                        this.paragraphReveal.add(Integer.MAX_VALUE);
                        total += paragraph.getBlankHeight();
                        continue;
                    }
                    this.paragraphReveal.add(paragraph.isTypewriter() ? revealLength : Integer.MAX_VALUE);
                    total += measureParagraph(paragraph, this.textWidth);
                    total += PARAGRAPH_GAP;
                }
            } else {
                // A page without paragraphs still counts ten pixels of body height, though nothing
                // is drawn there.
                total += 10;
            }
        }
        // total includes the fixed header, and so does contentBottom - contentTop, so the
        // difference equals body height minus visible body height; example total 500 with a
        // 240-pixel box gives 260.
        this.maxScroll = Math.max(0.0, total - (this.contentBottom - this.contentTop));
        this.scrollOffset = Mth.m_14008_(this.scrollOffset, 0.0, this.maxScroll);
    }

    /**
     * 计算单个段落的渲染高度（含换行后总高度）。
     * 与渲染路径使用相同的折断方式。
     */
    private int measureParagraph(JournalParagraphData paragraph, int maxWidth) {
        // Scale is the rounded paragraph scale with a floor of 1: 1.4 draws at 1, 1.6 at 2, and 0
        // or negative at 1.
        int scale = Math.max(1, Math.round(paragraph.getScaleValue()));
        int lineHeight = this.f_96547_.f_92719_ * scale;
        // A paragraph with no text still takes one line of height.
        if (!paragraph.hasText()) {
            return lineHeight;
        }
        List<Integer> lines = wrapText(paragraph.getText(), maxWidth, scale);
        // wrapText returns one end offset per drawn line, so the count times the scaled line
        // height is the paragraph height.
        return lines.size() * lineHeight;
    }

    /**
     * 测量并折断文本，返回每一行结束的字符偏移位置列表（行尾字符下标的
     * 末端，即下一行起始下标）。使用二分法定位行内容纳的最大字符数，
     * 优先在空格/连字符/斜杠处回折断。
     */
    private List<Integer> wrapText(String text, int maxWidth, int scale) {
        // Each entry is the end offset of one line and the start of the next, and a newline
        // character gets its own entry when a line begins on it.
        List<Integer> breaks = new ArrayList<>();
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return breaks;
        }
        int length = text.length();
        int lineStart = 0;
        int pos = 0;
        while (pos < length) {
            char c = text.charAt(pos);
            // A newline at the start of a line ends an empty line there; example "a\n\nb" yields
            // breaks 1, 2, 4, drawn as "a", an empty line and "b".
            if (c == '\n') {
                breaks.add(pos);
                pos++;
                lineStart = pos;
                continue;
            }

            // 二分查找本行能容纳的最大字符数
            int newline = text.indexOf('\n', pos);
            int lineLimit = newline < 0 ? length : newline;
            // pos and lineStart are equal here. The search finds the longest prefix of this line,
            // up to the next newline, whose scaled width fits, assuming width grows with length.
            int lo = pos, hi = lineLimit - 1, fitting = lineStart;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                String slice = text.substring(lineStart, mid + 1);
                if (this.f_96547_.m_92895_(slice) * scale <= maxWidth) {
                    fitting = mid + 1;
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }

            // When not even one character fits, the line takes exactly one character so the loop
            // always advances.
            if (fitting <= lineStart) {
                // 连单个字符都放不下（极窄宽度）：强制前进一个字符
                fitting = lineStart + 1;
            } else if (fitting < lineLimit) {
                // 尝试在本行范围内回退到最近的空格/连字符/斜杠，美化折断
                int breakPos = -1;
                // The loop stops above lineStart, so a break is never chosen that would leave the
                // line empty.
                for (int i = fitting - 1; i > lineStart; i--) {
                    char prev = text.charAt(i - 1);
                    // Example: "hello world" with fitting 8 scans back to index 6, whose preceding
                    // char is a space, so the line becomes "hello " and the next starts at "w".
                    if (prev == ' ' || prev == '\t' || prev == '-' || prev == '/') {
                        breakPos = i;
                        break;
                    }
                }
                if (breakPos > lineStart) {
                    fitting = breakPos;
                    // 跳过断点处的空白字符，避免下一行开头是空格
                    while (fitting < length && (text.charAt(fitting) == ' ' || text.charAt(fitting) == '\t')) {
                        fitting++;
                    }
                }
            }
            breaks.add(fitting);
            lineStart = fitting;
            pos = fitting;
            // When the line ends exactly at a newline that newline is consumed here, otherwise the
            // top of the loop would see it and add an extra empty line.
            if (fitting == newline) {
                pos++;
                lineStart = pos;
            }
        }

        if (breaks.isEmpty() && length > 0) {
            breaks.add(length);
        }
        return breaks;
    }

    // ---------------------------------------------------------------
    //  渲染
    // ---------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The full-screen overlay is drawn after m_280273_ and before the panel, so the panel
        // stays undimmed.
        this.m_280273_(guiGraphics);
        // 全屏暗色遮罩
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);

        renderBook(guiGraphics, mouseX, mouseY);

        // The contents panel is drawn after the book so it covers it.
        if (this.tocVisible) {
            renderToc(guiGraphics, mouseX, mouseY);
        }
    }

    private void renderBook(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 书本外框
        guiGraphics.m_280509_(bookX - 1, bookY - 1, bookX + bookWidth + 1, bookY + bookHeight + 1, BOOK_BORDER_COLOR);
        guiGraphics.m_280509_(bookX, bookY, bookX + bookWidth, bookY + bookHeight, BOOK_BG_COLOR);

        if (!hasPages()) {
            // With no pages the body shows a centred notice and the footer still draws, with all
            // three buttons disabled.
            String empty = "这本日志没有任何内容";
            guiGraphics.m_280056_(this.f_96547_, empty,
                    contentLeft + (contentWidth - this.f_96547_.m_92895_(empty)) / 2,
                    contentTop + 8, SUBTITLE_COLOR, false);
            renderFooter(guiGraphics, mouseX, mouseY);
            return;
        }

        int index = Mth.m_14045_(this.pageIndex, 0, this.pages.size() - 1);
        JournalEntryData page = this.pages.get(index);

        int y = contentTop;

        // --- 标题（居中 + 黄色）---
        String title = clipToWidth(displayTitle(page), textWidth);
        guiGraphics.m_280056_(this.f_96547_, title,
                contentLeft + (textWidth - this.f_96547_.m_92895_(title)) / 2,
                y, TITLE_COLOR, false);
        // These increments must equal those in resolveLayout; any mismatch makes the body scroll
        // too far or not far enough.
        y += 9 + HEADER_GAP;

        // --- 副标题（居中 + 淡色，可选）---
        if (page.hasSubtitle()) {
            String subtitle = clipToWidth(page.getSubtitle(), textWidth);
            guiGraphics.m_280056_(this.f_96547_, subtitle,
                    contentLeft + (textWidth - this.f_96547_.m_92895_(subtitle)) / 2,
                    y, SUBTITLE_COLOR, false);
            y += 9 + HEADER_GAP;
        }

        // --- 标题分割线 ---
        guiGraphics.m_280509_(contentLeft, y, contentLeft + textWidth, y + 1, HEADER_LINE_COLOR);
        y += 1 + 8;

        // --- 段落列表 ---
        int bodyTop = y;
        // Body lines start at bodyTop shifted up by the scroll offset; the header above is fixed
        // and never scrolls.
        int textY = bodyTop - (int) scrollOffset;

        if (page.hasParagraphs()) {
            // 启用裁剪矩形（正文区域，排除标题与页脚）
            guiGraphics.m_280588_(contentLeft, bodyTop - 1, contentLeft + textWidth, contentBottom);

            for (int p = 0; p < page.getParagraphs().size(); p++) {
                JournalParagraphData paragraph = page.getParagraphs().get(p);
                if (paragraph == null) {
                    continue;
                }
                if (paragraph.isBlankOnly()) {
                    textY += paragraph.getBlankHeight();
                    continue;
                }

                int scale = Math.max(1, Math.round(paragraph.getScaleValue()));
                int lineHeight = this.f_96547_.f_92719_ * scale;
                List<Integer> lineBreaks = wrapText(paragraph.getText(), textWidth, scale);
                int color = parseColor(paragraph.getColor());
                boolean typewriter = paragraph.isTypewriter();
                // Falls back to fully visible if the reveal list is shorter than the paragraph
                // list.
                int revealLength = p < this.paragraphReveal.size() ? this.paragraphReveal.get(p) : Integer.MAX_VALUE;

                // Lines are cut from the original text by the offsets from wrapText; a leading
                // newline in a slice is removed before drawing.
                String processed = paragraph.getText();
                int lineStart = 0;
                for (int i = 0; i < lineBreaks.size(); i++) {
                    int lineEnd = lineBreaks.get(i);
                    // 整行在正文区之外时跳过渲染
                    boolean visible = textY + lineHeight >= contentTop && textY <= contentBottom;
                    if (visible && lineStart < lineEnd) {
                        // 打字机段落：按已显示字符数裁剪每行可见文本；尚未显示到的行跳过
                        int visibleEnd = typewriter
                                ? Math.min(lineEnd, revealLength)
                                : lineEnd;
                        if (visibleEnd > lineStart) {
                            String line = processed.substring(lineStart, visibleEnd).replace("\n", "");
                            drawAligned(guiGraphics, line, paragraph.getTextAlign(), contentLeft, textWidth, textY, scale, color);
                        }
                    }
                    // Advances even for skipped or unrevealed lines, so the body keeps the height
                    // measureParagraph reported and does not jump while revealing.
                    textY += lineHeight;
                    lineStart = lineEnd;
                }
                textY += PARAGRAPH_GAP;
            }

            guiGraphics.m_280618_(); // 关闭裁剪
        }

        // --- 滚动条 ---
        renderScrollBar(guiGraphics, textWidth);

        // --- 页脚（页码 + 三个按钮）---
        renderFooter(guiGraphics, mouseX, mouseY);
    }

    private void renderScrollBar(GuiGraphics guiGraphics, int textWidth) {
        if (this.maxScroll <= 0.0) {
            return;
        }
        int trackX = contentLeft + textWidth + SCROLLBAR_GAP;
        int trackY = contentTop;
        int trackHeight = contentBottom - contentTop;
        if (trackHeight <= 2) {
            return;
        }
        guiGraphics.m_280509_(trackX, trackY, trackX + SCROLLBAR_WIDTH, trackY + trackHeight, SCROLLBAR_TRACK_COLOR);

        // Example: track 240 and maxScroll 260 give ratio 0.48, thumb 115 and travel 125; at
        // offset 130 the thumb sits 62 pixels down.
        float ratio = (float) (trackHeight / (trackHeight + this.maxScroll));
        int thumbHeight = Math.max(10, (int) (trackHeight * ratio));
        int travel = trackHeight - thumbHeight;
        int thumbY = trackY + (this.maxScroll <= 0 ? 0 : (int) (travel * (this.scrollOffset / this.maxScroll)));
        guiGraphics.m_280509_(trackX, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_COLOR);
    }

    private void renderFooter(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 页码居中于内容区；无页面时显示 0 / 0
        String pageLabel = hasPages()
                ? (pageIndex + 1) + " / " + pages.size()
                : "0 / 0";
        guiGraphics.m_280056_(this.f_96547_, pageLabel,
                contentLeft + (textWidth - this.f_96547_.m_92895_(pageLabel)) / 2,
                footerY, FOOTER_COLOR, false);

        // 三个按钮：目录 / 上一页 / 下一页
        drawButton(guiGraphics, tocButtonX, pageButtonY, tocButtonWidth, "目录", hasPages(), mouseX, mouseY);
        drawButton(guiGraphics, prevButtonX, pageButtonY, pageButtonWidth, "<", hasPrevPage(), mouseX, mouseY);
        drawButton(guiGraphics, nextButtonX, pageButtonY, pageButtonWidth, ">", hasNextPage(), mouseX, mouseY);
    }

    private void drawButton(GuiGraphics guiGraphics, int x, int y, int width, String label, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && isOver(mouseX, mouseY, x, y, width, BUTTON_HEIGHT);
        int bg = hovered ? BUTTON_BG_HOVER : BUTTON_BG_COLOR;
        guiGraphics.m_280509_(x, y, x + width, y + BUTTON_HEIGHT, bg);
        // 1px 边框
        if (enabled) {
            guiGraphics.m_280509_(x, y, x + width, y + 1, BUTTON_BORDER_COLOR);
            guiGraphics.m_280509_(x, y + BUTTON_HEIGHT - 1, x + width, y + BUTTON_HEIGHT, BUTTON_BORDER_COLOR);
            guiGraphics.m_280509_(x, y, x + 1, y + BUTTON_HEIGHT, BUTTON_BORDER_COLOR);
            guiGraphics.m_280509_(x + width - 1, y, x + width, y + BUTTON_HEIGHT, BUTTON_BORDER_COLOR);
        }
        int color = enabled ? BUTTON_TEXT_COLOR : BUTTON_TEXT_DISABLED;
        int labelW = this.f_96547_.m_92895_(label);
        // Label is centred horizontally and placed three pixels down in the fourteen-pixel button.
        guiGraphics.m_280056_(this.f_96547_, label, x + (width - labelW) / 2, y + 3, color, false);
    }

    // ---------------------------------------------------------------
    //  目录渲染
    // ---------------------------------------------------------------

    private void renderToc(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 抑制底层内容渲染的视觉穿透：全屏暗色遮罩
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_COLOR);

        // 目录面板背景与边框
        guiGraphics.m_280509_(tocPanelX - 1, tocPanelY - 1, tocPanelX + tocPanelWidth + 1, tocPanelY + tocPanelHeight + 1, BOOK_BORDER_COLOR);
        guiGraphics.m_280509_(tocPanelX, tocPanelY, tocPanelX + tocPanelWidth, tocPanelY + tocPanelHeight, BOOK_BG_COLOR);

        // 标题
        String heading = "目录";
        guiGraphics.m_280056_(this.f_96547_, heading,
                tocPanelX + (tocPanelWidth - this.f_96547_.m_92895_(heading)) / 2,
                tocPanelY + 8, TITLE_COLOR, false);

        // 标题下方分隔线
        guiGraphics.m_280509_(tocPanelX + 14, tocPanelY + 20, tocPanelX + tocPanelWidth - 14, tocPanelY + 21, HEADER_LINE_COLOR);

        // This state shows only the heading, since toggleToc refuses to open the panel without
        // pages.
        if (this.pages.isEmpty()) {
            return;
        }

        // 可视区列表：从 tocRowStartY 开始，共可见 tocVisibleRows 行，超出部分通过滚动查看
        int visibleHeight = tocVisibleRows * tocRowHeight;
        // Recomputed each frame so the offset stays within range even if rows or the page count
        // differ from when the panel opened.
        tocMaxScroll = computeTocMaxScroll();
        tocScrollOffset = Mth.m_14008_(tocScrollOffset, 0.0, tocMaxScroll);
        int listBottom = tocRowStartY + visibleHeight;

        // 列表区域裁剪
        guiGraphics.m_280588_(tocPanelX + 2, tocRowStartY - 2, tocPanelX + tocPanelWidth - 2, listBottom);

        for (int i = 0; i < pages.size(); i++) {
            // 已叠滚动偏移后的行y坐标
            int rowY = tocRowStartY + i * tocRowHeight - (int) tocScrollOffset;
            // 完全落在可视区之外时跳过（但保留边缘用于裁剪效果）
            if (rowY + tocRowHeight < tocRowStartY || rowY > listBottom) {
                continue;
            }
            // 悬停检测：仅当整行落在可视区内才高亮
            boolean hovered = isOver(mouseX, mouseY, tocPanelX + 4, rowY - 2, tocPanelWidth - 8, tocRowHeight)
                    && rowY >= tocRowStartY && rowY + tocRowHeight <= listBottom;
            if (hovered) {
                guiGraphics.m_280509_(tocPanelX + 4, rowY - 2, tocPanelX + tocPanelWidth - 4, rowY + tocRowHeight - 2, TOC_ROW_HOVER);
            }
            // 当前页高亮
            if (i == pageIndex) {
                // The current page gets a two-pixel bar in the title colour at the row's left
                // edge.
                guiGraphics.m_280509_(tocPanelX + 4, rowY - 2, tocPanelX + 6, rowY + tocRowHeight - 2, TITLE_COLOR);
            }
            // 序号
            String number = String.valueOf(i + 1) + ".";
            guiGraphics.m_280056_(this.f_96547_, number, tocPanelX + 14, rowY, TOC_INDEX_COLOR, false);
            // 标题（剩余宽度内截断）
            int titleX = tocPanelX + 14 + 18;
            int available = tocPanelX + tocPanelWidth - 14 - titleX;
            String title = clipToWidth(displayTitle(pages.get(i)), available);
            guiGraphics.m_280056_(this.f_96547_, title, titleX, rowY, TOC_TITLE_COLOR, false);
        }

        // 滚动条：仅当超出可视区时绘制
        if (tocMaxScroll > 0.0 && visibleHeight > 2) {
            int sbX = tocPanelX + tocPanelWidth - 8;
            guiGraphics.m_280509_(sbX, tocRowStartY, sbX + SCROLLBAR_WIDTH, listBottom, SCROLLBAR_TRACK_COLOR);
            double contentHeight = (double) pages.size() * tocRowHeight;
            // 缩略块高度 = 可视占比 * 轨道高度
            int thumbHeight = Math.max(10, (int) (visibleHeight * (visibleHeight / contentHeight)));
            int travel = visibleHeight - thumbHeight;
            int thumbY = tocRowStartY + (int) (travel * (tocScrollOffset / tocMaxScroll));
            guiGraphics.m_280509_(sbX, thumbY, sbX + SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_COLOR);
        }
        guiGraphics.m_280618_(); // 关闭裁剪

        // 底部操作提示
        String hint = "点击标题跳转 · ESC 返回";
        guiGraphics.m_280056_(this.f_96547_, hint,
                tocPanelX + (tocPanelWidth - this.f_96547_.m_92895_(hint)) / 2,
                tocPanelY + tocPanelHeight - 12, FOOTER_COLOR, false);
    }

    // ---------------------------------------------------------------
    //  渲染辅助
    // ---------------------------------------------------------------

    /**
     * 按对齐方式与缩放比例绘制一行文本。缩放通过 PoseStack 实现。
     */
    private void drawAligned(GuiGraphics guiGraphics, String text, JournalParagraphData.TextAlign align, int left, int areaWidth, int y, int scale, int color) {
        int textW = this.f_96547_.m_92895_(text) * scale;
        int drawX;
        // Alignment uses the scaled width, so RIGHT with width 40 at scale 2 starts at left +
        // areaWidth - 80; any other value falls to left alignment.
        switch (align) {
            case CENTER -> drawX = left + (areaWidth - textW) / 2;
            case RIGHT -> drawX = left + areaWidth - textW;
            default -> drawX = left;
        }
        // Scaled text is drawn at 0,0 after m_252880_ receives drawX and y and m_85841_ the scale;
        // m_85836_ before and m_85849_ after must stay paired.
        if (scale <= 1) {
            guiGraphics.m_280056_(this.f_96547_, text, drawX, y, color, false);
        } else {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(drawX, y, 0.0f);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
            guiGraphics.m_280056_(this.f_96547_, text, 0, 0, color, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    private String displayTitle(JournalEntryData page) {
        // Null, null-titled or whitespace-only titles show a fixed placeholder, in the contents
        // list and on the page alike.
        if (page == null || page.getTitle() == null || page.getTitle().trim().isEmpty()) {
            return "无题";
        }
        return page.getTitle();
    }

    /**
     * 把文本截断到 maxWidth 以内，末尾追加 "..."；保证单行不超出可用宽度。
     * 使用原版默认字体测量。
     */
    private String clipToWidth(String text, int maxWidth) {
        // A null or empty text, or a non-positive width, yields an empty string rather than an
        // ellipsis.
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return "";
        }
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisW = this.f_96547_.m_92895_(ellipsis);
        // The prefix must fit in what remains after the ellipsis; when the ellipsis alone is too
        // wide, m_92834_ handles the cut instead.
        int target = maxWidth - ellipsisW;
        if (target <= 0) {
            return this.f_96547_.m_92834_(text, maxWidth);
        }
        // 二分截断
        int lo = 0, hi = text.length(), best = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (this.f_96547_.m_92895_(text.substring(0, mid)) <= target) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return text.substring(0, best) + ellipsis;
    }

    /** 解析 "#RRGGBB"、"#AARRGGBB"、"0xRRGGBB"、"0xAARRGGBB" 或裸十六进制字符串为 ARGB int。 */
    private int parseColor(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return TEXT_COLOR;
        }
        // Both prefixes are stripped in turn, so "#0xFF8800" also parses as six digits.
        String value = hex.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }
        try {
            if (value.length() == 6) {
                // Six digits get a full alpha byte ORed in; example "8B7355" becomes 0xFF8B7355.
                return 0xFF000000 | Integer.parseInt(value, 16);
            }
            if (value.length() == 8) {
                // Eight digits are parsed as a long because values such as FF000000 exceed
                // Integer.parseInt's range; the cast keeps the alpha byte.
                return (int) Long.parseLong(value, 16);
            }
        } catch (NumberFormatException e) {
            // Only parse failures log; a value of any other length returns the default colour
            // silently.
            LwwwwMod.LOGGER.warn("日志 '{}' 中存在非法颜色值 '{}'，已回落到默认颜色", this.journalName, hex);
        }
        return TEXT_COLOR;
    }

    private static boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Rectangles are half-open: the right and bottom edges are outside, so adjacent buttons
        // never both match one point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // ---------------------------------------------------------------
    //  交互（滚动、按钮、拖动）
    // ---------------------------------------------------------------

    @Override
    public void m_86600_() {
        super.m_86600_();
        // 打字机特效：累加全局 tick 计数，由 resolveLayout 算出各段落的可见字符数，
        // 帧渲染按段落 index 取值。
        this.typewriterTicks++;
        resolveLayout();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While the contents panel is open the wheel always scrolls the list, wherever the pointer
        // is, and the event is consumed so the body never moves.
        if (this.tocVisible) {
            // 目录面板：鼠标滚轮滚动目录列表（内容列表会被限定在可视行数内）
            this.tocMaxScroll = computeTocMaxScroll();
            this.tocScrollOffset = Mth.m_14008_(
                    this.tocScrollOffset - delta * SCROLL_STEP, 0.0, this.tocMaxScroll);
            return true;
        }

        // 内容滚动
        if (this.maxScroll > 0.0 && isOver(mouseX, mouseY, contentLeft, contentTop, contentWidth, contentBottom - contentTop)) {
            this.scrollOffset = Mth.m_14008_(this.scrollOffset - delta * SCROLL_STEP, 0.0, this.maxScroll);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons go straight to the superclass.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        // 目录面板按钮/条目
        if (this.tocVisible) {
            // Same list bottom as renderToc, so clickable rows match the rows drawn highlighted.
            int listBottom = this.tocRowStartY + this.tocVisibleRows * this.tocRowHeight;
            for (int i = 0; i < pages.size(); i++) {
                int rowY = tocRowStartY + i * tocRowHeight - (int) this.tocScrollOffset;
                // 已滚出可视区的行不可点击
                if (rowY < tocRowStartY || rowY + tocRowHeight > listBottom) {
                    continue;
                }
                if (isOver(mouseX, mouseY, tocPanelX + 4, rowY - 2, tocPanelWidth - 8, tocRowHeight)) {
                    // Clicking the current page's row keeps its scroll and typewriter progress,
                    // because goToPage returns early for the same index.
                    goToPage(i);
                    setTocVisible(false);
                    return true;
                }
            }
            // 点击目录面板外部区域关闭目录
            if (!isOver(mouseX, mouseY, tocPanelX, tocPanelY, tocPanelWidth, tocPanelHeight)) {
                setTocVisible(false);
            }
            return true;
        }

        // 页脚按钮
        if (isOver(mouseX, mouseY, tocButtonX, pageButtonY, tocButtonWidth, BUTTON_HEIGHT)) {
            toggleToc();
            return true;
        }
        if (isOver(mouseX, mouseY, prevButtonX, pageButtonY, pageButtonWidth, BUTTON_HEIGHT)) {
            prevPage();
            return true;
        }
        if (isOver(mouseX, mouseY, nextButtonX, pageButtonY, pageButtonWidth, BUTTON_HEIGHT)) {
            nextPage();
            return true;
        }

        // 内容区拖动滚动
        if (this.maxScroll > 0.0 && isOver(mouseX, mouseY, contentLeft, contentTop, contentWidth, contentBottom - contentTop)) {
            dragging = true;
            dragStartY = mouseY;
            dragStartScroll = scrollOffset;
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragging) {
            // Moving the pointer down lowers the offset; example start offset 100 and a 30-pixel
            // downward drag give 70.
            double delta = mouseY - dragStartY;
            this.scrollOffset = Mth.m_14008_(this.dragStartScroll - delta, 0.0, this.maxScroll);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release ends the drag only if one was started here; otherwise the event goes to the
        // superclass.
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            // Page keys work even while the contents panel is open, and they leave it open.
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> {
                prevPage();
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> {
                nextPage();
                return true;
            }
            // With the contents panel closed, Escape is not consumed here and reaches the
            // superclass.
            case GLFW.GLFW_KEY_ESCAPE -> {
                if (this.tocVisible) {
                    setTocVisible(false);
                    return true;
                }
            }
            // Up and Down are consumed only when the body can scroll; otherwise they also reach
            // the superclass.
            case GLFW.GLFW_KEY_DOWN -> {
                if (this.maxScroll > 0.0) {
                    this.scrollOffset = Mth.m_14008_(this.scrollOffset + SCROLL_STEP, 0.0, this.maxScroll);
                    return true;
                }
            }
            case GLFW.GLFW_KEY_UP -> {
                if (this.maxScroll > 0.0) {
                    this.scrollOffset = Mth.m_14008_(this.scrollOffset - SCROLL_STEP, 0.0, this.maxScroll);
                    return true;
                }
            }
            // Home and End are always consumed, even when maxScroll is 0 and the offset does not
            // change.
            case GLFW.GLFW_KEY_HOME -> {
                this.scrollOffset = 0.0;
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                this.scrollOffset = this.maxScroll;
                return true;
            }
            default -> {}
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        // 不暂停游戏
        return false;
    }
}
