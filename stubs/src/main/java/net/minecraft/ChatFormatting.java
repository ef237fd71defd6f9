// Stand-in for Minecraft's ChatFormatting (not the game's code): only the members lwwwwmod uses.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public static String m_126649_(String text) { return text == null ? null : CODES.matcher(text).replaceAll(""); }

    @Override
    public String toString() { return "\u00a7" + code; }
}
