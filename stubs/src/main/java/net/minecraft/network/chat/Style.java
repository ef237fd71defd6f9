// Stand-in for Minecraft's Style (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null, List.of());
    private final Integer color;
    private final List<ChatFormatting> formats;

    private Style(Integer color, List<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb, formats);
    }

    public Style m_131157_(ChatFormatting format) {
        List<ChatFormatting> f = new ArrayList<>(formats);
        // A color format only joins this list; the game sets the style's color from it.
        f.add(format);
        return new Style(color, List.copyOf(f));
    }
}
