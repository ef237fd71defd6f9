// Stand-in for Minecraft's TagParser (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        StringReader r = new StringReader(text);
        r.skipWhitespace();
        if (!(value(r) instanceof CompoundTag c)) {
            throw new CommandSyntaxException("Expected compound tag: " + text);
        }
        r.skipWhitespace();
        if (r.canRead()) {
            throw new CommandSyntaxException("Trailing data: " + r.getRemaining());
        }
        return c;
    }

    private static Tag value(StringReader r) throws CommandSyntaxException {
        r.skipWhitespace();
        if (!r.canRead()) {
            throw new CommandSyntaxException("Expected value: " + r.getString());
        }
        char c = r.peek();
        if (c == '{') {
            r.skip();
            CompoundTag tag = new CompoundTag();
            r.skipWhitespace();
            while (r.canRead() && r.peek() != '}') {
                // An empty key, as in {:1}, is kept here as the empty string; the game throws for
                // an empty key.
                String key = r.readString();
                r.skipWhitespace();
                r.expect(':');
                tag.m_128365_(key, value(r));
                if (!sep(r, '}')) {
                    break;
                }
            }
            r.expect('}');
            return tag;
        }
        if (c == '[') {
            r.skip();
            String s = r.getRemaining();
            if (s.length() > 1 && s.charAt(1) == ';' && "BIL".indexOf(s.charAt(0)) >= 0) {
                char kind = r.read();
                r.skip();
                java.util.List<Long> vals = new java.util.ArrayList<>();
                r.skipWhitespace();
                while (r.canRead() && r.peek() != ']') {
                    vals.add(((ValueTag) value(r)).num().longValue());
                    if (!sep(r, ']')) {
                        break;
                    }
                }
                r.expect(']');
                return switch (kind) {
                    // Elements are not checked against the array kind here, so any number is
                    // narrowed: [B;300] keeps byte 44. The game rejects an element whose tag type
                    // differs from the array's.
                    case 'B' -> { byte[] a = new byte[vals.size()]; for (int i = 0; i < a.length; i++) a[i] = vals.get(i).byteValue(); yield new ValueTag(7, a); }
                    case 'I' -> new ValueTag(11, vals.stream().mapToInt(Long::intValue).toArray());
                    default -> new ValueTag(12, vals.stream().mapToLong(Long::longValue).toArray());
                };
            }
            ListTag list = new ListTag();
            r.skipWhitespace();
            while (r.canRead() && r.peek() != ']') {
                // Elements of different tag types all go into one list here; the game refuses a
                // list whose elements differ in type.
                list.add(value(r));
                if (!sep(r, ']')) {
                    break;
                }
            }
            r.expect(']');
            return list;
        }
        if (c == '"' || c == '\'') {
            return StringTag.m_129297_(r.readQuotedString());
        }
        String s = r.readUnquotedString();
        if (s.isEmpty()) {
            throw new CommandSyntaxException("Expected value at " + r.getCursor() + ": " + r.getString());
        }
        return primitive(s);
    }

    private static boolean sep(StringReader r, char end) throws CommandSyntaxException {
        r.skipWhitespace();
        if (r.canRead() && r.peek() == ',') {
            r.skip();
            r.skipWhitespace();
            return true;
        }
        if (!r.canRead() || r.peek() != end) {
            throw new CommandSyntaxException("Expected '" + end + "' at " + r.getCursor() + ": " + r.getString());
        }
        return false;
    }

    private static Tag primitive(String s) {
        if (s.equals("true") || s.equals("false")) {
            return new ValueTag(1, (byte) (s.equals("true") ? 1 : 0));
        }
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            switch (last) {
                case 'b': return new ValueTag(1, Byte.parseByte(body));
                case 's': return new ValueTag(2, Short.parseShort(body));
                case 'l': return new ValueTag(4, Long.parseLong(body));
                case 'f': return new ValueTag(5, Float.parseFloat(body));
                case 'd': return new ValueTag(6, Double.parseDouble(body));
                default:
            }
            if (s.matches("[-+]?\\d+")) {
                return new ValueTag(3, Integer.parseInt(s));
            }
            // Any text Double.parseDouble accepts becomes a double here, such as 1e5 or NaN; the
            // game makes a double only of decimal forms with a dot and keeps the rest as a string.
            return new ValueTag(6, Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return StringTag.m_129297_(s);
        }
    }
}
