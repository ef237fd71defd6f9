package com.norlatix.lwwwwmod.util;

import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;

/**
 * TranslatedText —— 可翻译文本的统一接口。
 * <p>
 * 解析优先级：
 *   <ol>
 *     <li>有 lang KEY 且当前语言有对应翻译 → 用翻译</li>
 *     <li>没翻译 → 用 {@link #fallback()}，没有 fallback 时返回 KEY 本身</li>
 *     <li>没有 KEY → 用 {@link #fallback()}，再没有则用 {@link #literal()}</li>
 *   </ol>
 */
public interface TranslatedText {

    String KEY_PREFIX = "lwwwwmod.";
    /**
     * The pattern is anchored and needs two or more dot-separated segments of lowercase letters,
     * digits and underscores. "lwwwwmod.foo" matches, while "Foo.bar", "a..b" and "foo." do not.
     */
    Pattern LANG_KEY_PATTERN = Pattern.compile("^[a-z0-9_]+(\\.[a-z0-9_]+)+$");

    /** 语言文件 KEY。 */
    String langKey();

    /** 没有翻译时使用的文本。 */
    String fallback();

    /** 没有 KEY 和 fallback 时使用的原文。 */
    String literal();

    /**
     * 判断字符串是否像 lang KEY。
     * 判定：不为空、只含小写字母/数字/下划线/点、至少两段、
     * 含点且至少有一个字母。
     */
    static boolean looksLikeLangKey(String value) {
        if (value == null || value.isEmpty()) return false;
        if (!LANG_KEY_PATTERN.matcher(value).matches()) return false;
        if (!value.contains(".")) return false;
        boolean hasAlpha = false;
        // The pattern also accepts digit-only values such as "1.20". Requiring a letter rejects
        // them.
        for (int i = 0; i < value.length(); i++) {
            if (Character.isLetter(value.charAt(i))) {
                hasAlpha = true;
                break;
            }
        }
        return hasAlpha;
    }

    /**
     * 按上述优先级解析文本；translatable 为 null 时返回空串。
     * <p>
     * I18n 找不到翻译时会返回 KEY 本身，此时改用 fallback。
     */
    static String resolve(TranslatedText translatable) {
        if (translatable == null) return "";
        String key = translatable.langKey();
        String fallback = translatable.fallback();
        // 有 LangKey 时尝试用 I18n 翻译
        if (key != null && !key.isEmpty()) {
            String resolved = I18n.m_118938_(key);
            // 返回值等于 KEY 说明没有翻译，此时退回 fallback
            if (resolved != null && !resolved.equals(key) && !resolved.isEmpty()) return resolved;
            if (fallback != null && !fallback.isEmpty()) return fallback;
            // When a key exists, literal is never consulted, and the key itself is the last
            // resort.
            return key;
        }
        if (fallback != null && !fallback.isEmpty()) return fallback;
        String literal = translatable.literal();
        return literal == null ? "" : literal;
    }

    /**
     * 便捷解析：fallback 同时用作 literal。
     */
    static String resolve(String langKey, String fallback) {
        // Example: resolve(null, "Hi") gives "Hi", and resolve("lwwwwmod.x", null) with no
        // translation gives "lwwwwmod.x".
        return resolve(new Simple(langKey, fallback, fallback));
    }

    /** 简单的不可变实现；空串的 KEY 与 fallback 存为 null，literal 为 null 时存为空串。 */
    final class Simple implements TranslatedText {

        private final String langKey;
        private final String fallback;
        private final String literal;

        public Simple(String langKey, String fallback, String literal) {
            this.langKey = (langKey == null || langKey.isEmpty()) ? null : langKey;
            this.fallback = (fallback == null || fallback.isEmpty()) ? null : fallback;
            this.literal = literal == null ? "" : literal;
        }

        @Override
        public String langKey() {
            return langKey;
        }

        @Override
        public String fallback() {
            return fallback;
        }

        @Override
        public String literal() {
            return literal;
        }
    }
}
