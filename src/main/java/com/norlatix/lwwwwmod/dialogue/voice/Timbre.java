package com.norlatix.lwwwwmod.dialogue.voice;

import java.util.List;
import java.util.Map;

/**
 * The sound engine of a voice — the shape of the little sound a speaker chirps.
 *
 * <p>Each shape has a small fixed set of knobs (see {@link #knobs}). A {@link VoiceDef}
 * carries an open-ended map of knob values; a key a shape does not declare reads
 * as 0 unless the map sets it.
 */
public enum Timbre {

    /** 哔哔啵啵 — the fallback for unknown ids. Has no knobs. */
    BIBIBOBO("bibibobo", "哔哔啵啵", List.of()),

    /**
     * Knob arguments are key, label, default, min, max.
     */
    CHIP("chip", "8-bit 芯片音",
         List.of(new Knob("duty", "占空比", 0.25, 0.05, 0.5),
                 new Knob("decay", "衰减", 8.0, 0.5, 30.0))),

    BELL("bell", "铃铛",
         List.of(new Knob("ratio", "泛音比例", 2.0, 1.0, 5.0),
                 new Knob("decay", "余韵", 6.0, 0.5, 16.0))),

    WHISTLE("whistle", "口哨",
            List.of(new Knob("breath", "气声", 0.06, 0.0, 0.5),
                    new Knob("attack", "起音（秒）", 0.02, 0.002, 0.12))),

    CREATURE("creature", "电子兽",
             List.of(new Knob("noise", "噪声比例", 0.55, 0.0, 1.0),
                     new Knob("wobble", "抖动（Hz）", 9.0, 0.0, 20.0))),

    GLITCH("glitch", "故障",
           List.of(new Knob("grit", "位压碎", 0.6, 0.0, 1.0),
                   new Knob("burst", "爆音", 0.25, 0.0, 1.0))),

    RUMBLE("rumble", "低沉轰鸣",
           List.of(new Knob("sub", "次低频", 0.6, 0.0, 1.0),
                   new Knob("attack", "起音（秒）", 0.06, 0.005, 0.25)));

    /** Stable id written into scene files. */
    public final String id;

    /** Human-readable display name. */
    public final String label;

    /** The editable knobs of this shape. */
    public final List<Knob> knobs;

    Timbre(String id, String label, List<Knob> knobs) {
        this.id = id;
        this.label = label;
        this.knobs = knobs;
    }

    /** One tunable parameter of a timbre, with the range {@link #clamp} limits it to. */
    public record Knob(String key, String label, double defaultValue, double min, double max) {}

    /** Resolves a timbre from its id, label or name; falls back to {@link #BIBIBOBO}. */
    public static Timbre byId(String id) {
        // Null or blank ids give the fallback, the same as unknown ones.
        if (id == null || id.isBlank()) return BIBIBOBO;
        String trimmed = id.trim();
        for (Timbre timbre : values()) {
            // Ids and enum names match in any case; labels only match exactly. "CHIP", "chip" or
            // "8-bit 芯片音" all give CHIP.
            if (timbre.id.equalsIgnoreCase(trimmed)
                    || timbre.label.equals(trimmed)
                    || timbre.name().equalsIgnoreCase(trimmed)) {
                return timbre;
            }
        }
        return BIBIBOBO;
    }

    /**
     * Reads one knob from the texture, falling back to the knob's default, or 0
     * for a key this timbre does not declare.
     */
    public double knob(Map<String, Double> texture, String key) {
        if (texture != null) {
            Double value = texture.get(key);
            // A stored value is returned as is, without clamping. CHIP duty 0.9 reads 0.9 until
            // passed through clamp.
            if (value != null) return value;
        }
        for (Knob knob : knobs) {
            if (knob.key().equals(key)) return knob.defaultValue();
        }
        // A key the timbre does not declare reads 0 when the texture map lacks it.
        return 0;
    }

    /** Clamps a knob value to this timbre's declared range. */
    public double clamp(String key, double value) {
        for (Knob knob : knobs) {
            if (knob.key().equals(key)) {
                // For CHIP, duty 0.9 becomes 0.5 and duty 0.01 becomes 0.05. Undeclared keys pass
                // through unchanged.
                return Math.max(knob.min(), Math.min(knob.max(), value));
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
