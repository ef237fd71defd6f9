// Stand-in for Minecraft's I18n (not the real library): only the members lwwwwmod uses.
// Translations the host loads into LANGUAGE are used; a missing key is returned as it is.
package net.minecraft.client.resources.language;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class I18n {
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    public static String m_118938_(String key, Object... args) {
        String format = LANGUAGE.getOrDefault(key, key);
        try {
            return args.length == 0 ? format : String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return "Format error: " + format;
        }
    }
}
