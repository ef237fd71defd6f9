package com.norlatix.lwwwwmod.dialogue.voice;

import java.util.Map;

/**
 * The fully-resolved synthesis parameters of one speaker.
 *
 * <p>A {@link #timbre} and its {@link #texture} knobs name the engine's sound,
 * while the three {@code punctuationX} booleans say which punctuation deliveries
 * are enabled.
 */
public final class Voice {
    public final String id;
    public final String label;

    /** The sound engine — see {@link Timbre}. Defaults to BIBIBOBO. */
    public final Timbre timbre;

    /**
     * Shape-specific knob values for {@link #timbre}. Missing keys take the
     * timbre's declared default when read through {@link #texture(String)}.
     */
    public final Map<String, Double> texture;

    public final int[] scale;
    public final double formant, maxDur, hold, chirp, fall;
    public final double gain, step, vibrato, vibratoHz;

    /** Question delivery. */
    public final boolean punctuationAsk;

    /** Exclamation delivery. */
    public final boolean punctuationShout;

    /** Sad delivery. */
    public final boolean punctuationSad;

    /** A voice on the default 哔哔啵啵 engine with no texture knobs. */
    public Voice(String id, String label, int[] scale, double formant, double maxDur, double hold,
                 double chirp, double fall, double gain, double step, double vibrato, double vibratoHz) {
        // Uses BIBIBOBO with an empty texture, and all three punctuation deliveries enabled.
        this(id, label, Timbre.BIBIBOBO, Map.of(), scale, formant, maxDur, hold, chirp, fall, gain, step, vibrato, vibratoHz);
    }

    /** A voice that keeps every punctuation delivery enabled. */
    public Voice(String id, String label, Timbre timbre, Map<String, Double> texture,
                 int[] scale, double formant, double maxDur, double hold,
                 double chirp, double fall, double gain, double step, double vibrato, double vibratoHz) {
        this(id, label, timbre, texture, scale, formant, maxDur, hold, chirp, fall,
                gain, step, vibrato, vibratoHz, true, true, true);
    }

    /** The full constructor — every voice, built-in or authored, flows through here. */
    public Voice(String id, String label, Timbre timbre, Map<String, Double> texture,
                 int[] scale, double formant, double maxDur, double hold,
                 double chirp, double fall, double gain, double step, double vibrato, double vibratoHz,
                 boolean punctuationAsk, boolean punctuationShout, boolean punctuationSad) {
        this.id = id;
        this.label = label;
        // A null timbre is normalised so texture(key) can always delegate.
        this.timbre = timbre != null ? timbre : Timbre.BIBIBOBO;
        // The copy is immutable and independent of the caller's map. Map.copyOf throws on null
        // keys or values.
        this.texture = texture != null ? Map.copyOf(texture) : Map.of();
        // scale must not be null. The clone keeps the caller's array from being shared.
        this.scale = scale.clone();
        this.formant = formant;
        this.maxDur = maxDur;
        this.hold = hold;
        this.chirp = chirp;
        this.fall = fall;
        this.gain = gain;
        this.step = step;
        this.vibrato = vibrato;
        this.vibratoHz = vibratoHz;
        this.punctuationAsk = punctuationAsk;
        this.punctuationShout = punctuationShout;
        this.punctuationSad = punctuationSad;
    }

    /** The texture value for one knob, falling back to the timbre's default. */
    public double texture(String key) {
        // A missing key falls back to the timbre's default, or 0 if the timbre lacks that knob.
        return timbre.knob(texture, key);
    }

    @Override
    public String toString() {
        return label + "(" + id + ")";
    }
}
