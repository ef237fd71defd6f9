/*
 * Holds one journal page, with a title, an optional subtitle and a list of paragraphs. Gson fills
 * it from the page objects of a journal JSON file, and callers read it through the getters and the
 * two has-checks.
 */
package com.norlatix.lwwwwmod.journal;

import java.util.List;

public class JournalEntryData {
    private String title;
    private String subtitle;
    private List<JournalParagraphData> paragraphs;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<JournalParagraphData> getParagraphs() {
        return paragraphs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setParagraphs(List<JournalParagraphData> paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * A subtitle made only of whitespace counts as absent, so "   " gives false just as null does.
     */
    public boolean hasSubtitle() {
        return subtitle != null && !subtitle.trim().isEmpty();
    }

    public boolean hasParagraphs() {
        return paragraphs != null && !paragraphs.isEmpty();
    }
}
