/*
 * Holds the text, RGB color, scale and optional language key that TextParticle.Provider reads to
 * build a TextParticle, registered as TEXT_PARTICLE. CODEC, the command-string reader and the
 * buffer reader all end in the four-argument constructor, directly or through the three-argument
 * one, so text length, scale range and key length are checked in one place. m_7711_ and the buffer
 * reader in DESERIALIZER must agree field for field. The TranslatedText methods expose the key and
 * text for TranslatedText.resolve.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.util.TranslatedText;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * 文本粒子选项
 * 
 * 粒子参数:
 * - text: 要显示的文本
 * - color: 文本颜色 (RGB int，16777215为白色)
 * - scale: 缩放大小 (0.5-3.0)
 * 
 * 支持多语言显示：
 * - 使用 ofLangKey() 创建支持多语言的粒子
 * - langKey 为空时使用 text 作为静态文本
 * - 渲染时通过 TranslatedText 解析显示文本
 * 
 * 使用方式：
 * 1. 使用构造函数创建静态文本粒子（不跟随语言）
 * 2. 使用静态工厂方法创建多语言粒子（跟随语言）
 * 
 * 结构体文件路径：com.norlatix.lwwwwmod.client.particle.TextParticleOptions
 */
public class TextParticleOptions implements ParticleOptions, TranslatedText {

    // Deserializer 编码版本号：1 表示包含可空 langKey 字段。
    private static final int NET_VERSION = 1;

    /**
     * Length cap shared by the buffer writer and reader for text and key; text never exceeds 50
     * characters, and the constructor discards any longer key.
     */
    private static final int MAX_LANG_KEY = 64;

    private final String text;
    private final int color;
    private final float scale;

    // 多语言支持：如果非空，则在渲染时按语言键翻译
    @Nullable
    private final String langKey;
    
    /**
     * lang_key is optional and defaults to ""; a null key is encoded as "", and the constructor
     * maps "" back to null.
     */
    public static final Codec<TextParticleOptions> CODEC = RecordCodecBuilder.create(instance -> 
            instance.group(
                    Codec.STRING.fieldOf("text").forGetter(p -> p.text),
                    Codec.INT.fieldOf("color").forGetter(p -> p.color),
                    Codec.FLOAT.fieldOf("scale").forGetter(p -> p.scale),
                    Codec.STRING.optionalFieldOf("lang_key", "").forGetter(p -> p.langKey == null ? "" : p.langKey)
            ).apply(instance, (text, color, scale, langKey) -> new TextParticleOptions(text, color, scale, langKey))
    );
    
    public static final ParticleOptions.Deserializer<TextParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        public TextParticleOptions m_5739_(ParticleType<TextParticleOptions> type, StringReader reader) throws CommandSyntaxException {
            // Accepts a space and the text, then optionally a space and color, then a space and
            // scale; missing values stay white and 1.0.
            reader.expect(' ');
            String text = reader.readString();
            int color = 0xFFFFFF;
            float scale = 1.0f;
            if (reader.canRead()) {
                reader.expect(' ');
                color = reader.readInt();
                if (reader.canRead()) {
                    reader.expect(' ');
                    scale = reader.readFloat();
                }
            }
            // The text itself becomes the key when looksLikeLangKey accepts it, and also stays as
            // the fallback.
            String langKey = com.norlatix.lwwwwmod.util.TranslatedText.looksLikeLangKey(text) ? text : null;
            return new TextParticleOptions(text, color, scale, langKey);
        }

        public TextParticleOptions m_6507_(ParticleType<TextParticleOptions> type, FriendlyByteBuf buffer) {
            // Same order as m_7711_: text, color, scale, then the optional version, flag and key.
            String text = buffer.m_130136_(MAX_LANG_KEY);
            int color = buffer.readInt();
            float scale = buffer.readFloat();
            // A buffer that ends after scale decodes as static text with no key.
            if (!buffer.isReadable()) {
                return new TextParticleOptions(text, color, scale);
            }

            int version = buffer.m_130242_();
            // Version below 1, a false flag, or no bytes left all lead to the result without a
            // key.
            if (version >= 1 && buffer.isReadable()) {
                boolean hasLangKey = buffer.readBoolean();
                if (hasLangKey && buffer.isReadable()) {
                    return new TextParticleOptions(text, color, scale, buffer.m_130136_(MAX_LANG_KEY));
                }
            }
            return new TextParticleOptions(text, color, scale);
        }
    };
    
    /**
     * 不带语言键的静态文本粒子。
     */
    public TextParticleOptions(String text, int color, float scale) {
        this(text, color, scale, null);
    }

    /**
     * 带可选语言键的文本粒子。
     */
    public TextParticleOptions(String text, int color, float scale, @Nullable String langKey) {
        // Null text becomes "" and is then cut to 50 characters. Scale is clamped to 0.5–3.0 (4.0
        // becomes 3.0, 0.2 becomes 0.5). An empty key, or one longer than MAX_LANG_KEY that
        // m_7711_ could not write, becomes null.
        String safeText = text == null ? "" : text;
        // 限制文本长度。
        this.text = safeText.length() > 50 ? safeText.substring(0, 50) : safeText;
        this.color = color;
        this.scale = Math.max(0.5f, Math.min(3.0f, scale));
        this.langKey = langKey != null && !langKey.isEmpty() && langKey.length() <= MAX_LANG_KEY ? langKey : null;
    }

    /**
     * 多语言版本的静态工厂方法
     *
     * 构造时固定语言键，渲染时由客户端按当前语言解析显示。
     */
    public static TextParticleOptions ofLangKey(String langKey, String zhFallback, int color, float scale) {
        // zhFallback 作为兜底文本。
        return new TextParticleOptions(zhFallback, color, scale, langKey);
    }

    /**
     * Getters return the values as normalized by the constructor, e.g. scale 4.0 reads back as
     * 3.0.
     */
    public String getText() { return text; }
    public int getColor() { return color; }
    public float getScale() { return scale; }

    /**
     * 获取语言键（可能为 null）
     */
    @Nullable
    public String getLangKey() { return langKey; }
    
    /**
     * 是否使用多语言
     */
    public boolean hasLangKey() { return langKey != null; }

    /**
     * Null unless a non-empty key of at most MAX_LANG_KEY characters was given.
     */
    @Override
    public String langKey() {
        return this.langKey;
    }

    /**
     * fallback() and literal() both hand back the shortened text.
     */
    @Override
    public String fallback() {
        return this.text;
    }

    @Override
    public String literal() {
        return this.text;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleInit.TEXT_PARTICLE.get();
    }
    
    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        // Writing order must stay in step with the buffer reader in DESERIALIZER.
        buffer.m_130072_(this.text, MAX_LANG_KEY);
        buffer.writeInt(this.color);
        buffer.writeFloat(this.scale);
        // The version and flag let the reader skip the key when it is null.
        buffer.m_130130_(NET_VERSION);
        buffer.writeBoolean(this.langKey != null);
        if (this.langKey != null) {
            buffer.m_130072_(this.langKey, MAX_LANG_KEY);
        }
    }
    
    @Override
    public String m_5942_() {
        // Example: text "ok", color 255, scale 0.5 and key "a.b" give "<type> ok 255 0.50 a.b".
        return String.format("%s %s %d %.2f %s",
            ParticleInit.TEXT_PARTICLE.get().toString(),
            this.text, this.color, this.scale,
            this.langKey == null ? "-" : this.langKey);
    }
}
