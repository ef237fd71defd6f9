package com.norlatix.lwwwwmod.dialogue.voice;

/**
 * A named voice: the resolved {@link Voice} the synth engine renders with, plus the
 * sparse {@link VoiceDef} that produced it. {@link #builtin} marks the built-in
 * defaults.
 */
public final class VoicePreset {
    public final String id;
    public final String label;
    public final Voice voice;
    public final boolean builtin;

    /** The override def this preset was resolved from (null for the inlined built-ins). */
    public final VoiceDef definition;

    public VoicePreset(String id, String label, Voice voice, boolean builtin, VoiceDef definition) {
        this.id = id;
        this.label = label;
        this.voice = voice;
        this.builtin = builtin;
        this.definition = definition;
    }

    /** The concrete {@link Voice} the engine synthesises with for this preset. */
    public Voice voice() { return voice; }

    @Override
    public String toString() {
        return label + " (" + id + ")";
    }

    /** A copy with a different resolved voice, label and definition. */
    public VoicePreset with(Voice newVoice, String newLabel, VoiceDef newDefinition) {
        // The id and builtin flag are kept, so an edited built-in stays marked builtin.
        return new VoicePreset(id, newLabel, newVoice, builtin, newDefinition);
    }

    // ------------------------------------------------------------ built-in defaults

    /** The built-in voices, inlined as resolved {@link Voice}s on the default timbre. */
    public static final VoicePreset EXIS = builtin("exis", "埃克西斯", new int[] { 57, 59, 62, 64 },
            0.85, 0.22, 0.72, 0.00, -1.5, 0.17, 0.17, 0.008, 5.0);
    public static final VoicePreset KOHARU = builtin("koharu", "神山小春", new int[] { 67, 69, 72, 74 },
            1.08, 0.16, 0.78, 0.60, 0.50, 0.15, 0.12, 0.014, 6.0);
    public static final VoicePreset XIAOKE = builtin("xiaoke", "小柯", new int[] { 72, 74, 76, 79 },
            1.32, 0.12, 0.85, 1.80, 0.80, 0.14, 0.10, 0.016, 6.5);
    /**
     * DialogueVoices and VoiceDef fall back to NARRATOR as the last resort, so it must remain a
     * built-in here.
     */
    public static final VoicePreset NARRATOR = builtin("narrator", "旁白", new int[] { 60, 62, 64, 67 },
            1.00, 0.18, 0.70, 0.00, -1.0, 0.15, 0.14, 0.006, 5.0);

    /**
     * The numeric arguments follow the order of Voice's fields: formant, maxDur, hold, chirp,
     * fall, gain, step, vibrato, vibratoHz.
     */
    private static VoicePreset builtin(String id, String label, int[] scale, double formant, double maxDur,
            double hold, double chirp, double fall, double gain, double step, double vibrato, double vibratoHz) {
        // Built-ins use the BIBIBOBO timbre with no texture, and all punctuation deliveries are
        // on.
        Voice voice = new Voice(id, label, scale, formant, maxDur, hold, chirp, fall, gain, step, vibrato, vibratoHz);
        return new VoicePreset(id, label, voice, true, null);
    }
}
