/*
 * Describes one paragraph of a journal page as loaded from JSON, with every field optional. The
 * raw fields are boxed, so keys left out of the JSON stay null. The derived accessors turn them
 * into usable values: a default blank height, a clamped scale, typewriter off unless set to true,
 * and an alignment parsed leniently by name.
 */
package com.norlatix.lwwwwmod.journal;

import net.minecraft.util.Mth;

public class JournalParagraphData {
    private String text;
    private String color;
    private String align;
    private Float scale;
    private Boolean typewriter;
    private Number blank;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public Float getScale() {
        return scale;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public Boolean getTypewriter() {
        return typewriter;
    }

    public void setTypewriter(Boolean typewriter) {
        this.typewriter = typewriter;
    }

    public Number getBlank() {
        return blank;
    }

    public void setBlank(Number blank) {
        this.blank = blank;
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }

    /**
     * Null or empty text makes the paragraph act as a blank spacer whose height comes from
     * getBlankHeight.
     */
    public boolean isBlankOnly() {
        return !hasText();
    }

    /**
     * A missing blank gives 8; otherwise the number is truncated to an int and clamped to 1..200,
     * so 0 gives 1 and 250.7 gives 200.
     */
    public int getBlankHeight() {
        if (blank == null) {
            return 8;
        }
        return Mth.m_14045_(blank.intValue(), 1, 200);
    }

    /**
     * A missing scale gives 1.0; otherwise it is clamped to 0.5..3.0, so 0.2 becomes 0.5.
     */
    public float getScaleValue() {
        if (scale == null) {
            return 1.0F;
        }
        return Mth.m_14036_(scale, 0.5F, 3.0F);
    }

    public boolean isTypewriter() {
        return typewriter != null && typewriter;
    }

    public TextAlign getTextAlign() {
        return TextAlign.byName(align);
    }

    public enum TextAlign {
        LEFT,
        CENTER,
        RIGHT;

        /**
         * Matching ignores case and surrounding spaces. "middle" is an alias for CENTER, and null
         * or any unknown name falls back to LEFT.
         */
        public static TextAlign byName(String name) {
            if (name == null) {
                return LEFT;
            }
            return switch (name.trim().toLowerCase()) {
                case "center", "middle" -> CENTER;
                case "right" -> RIGHT;
                default -> LEFT;
            };
        }
    }
}
