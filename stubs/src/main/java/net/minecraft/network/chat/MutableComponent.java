// Stand-in for Minecraft's MutableComponent (not the real library): only the members lwwwwmod uses. A literal or a
// translation key with arguments, a style and appended siblings; translations come from the host (setLanguage).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static volatile Map<String, String> language = new HashMap<>();
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Host hook: the translations used by getString. */
    public static void setLanguage(Map<String, String> translations) {
        language = new HashMap<>(translations);
    }

    private String own() {
        if (literal != null) {
            return literal;
        }
        String pattern = language.getOrDefault(key, key);
        if (args.length == 0) {
            return pattern;
        }
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            // Java's String.format fills the pattern here, so specifiers such as %d work; the
            // game's translations take only %s, %1$s and %%, and show the raw text for anything
            // else.
            return String.format(pattern, plain);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(own());
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(literal, key, args.clone());
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
