/*
 * Holds a sparse voice description in which every null field means "inherit", and turns it into a
 * concrete Voice. resolve looks up the preset's base voice, falling back to the narrator voice,
 * and resolveOn then overlays each set field onto that base. fromVoice goes the other way: it
 * fills every field from a resolved voice, so the result overrides everything and no longer
 * depends on the preset's values. toJson writes only the fields that are set, and fromJson reads
 * them back, treating a bare string as a preset-only definition; parseAll applies fromJson to each
 * entry of a speaker-keyed table.
 */
package com.norlatix.lwwwwmod.dialogue.voice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A sparse, serialisable description of a speaker's voice — exactly what the user
 * edited. Separate from the fully-resolved {@link Voice} the synth engine needs.
 */
public final class VoiceDef {
    /** The preset id whose defaults this voice starts from (e.g. {@code "koharu"}). Null = pure field voice. */
    private String preset;
    /**
     * Kept as the raw string and parsed only inside resolveOn, so an unrecognised id resolves to
     * BIBIBOBO there but is still written back unchanged by toJson.
     */
    private String timbre;
    /**
     * Replaces the base voice's texture as a whole rather than merging key by key; a knob missing
     * from this map reads as the timbre's default through Voice.texture.
     */
    private Map<String, Double> texture;
    /**
     * A null list inherits all three flags; a non-null list sets each flag by membership, so an
     * empty list turns all three off. resolveOn matches the tokens case-sensitively, and only
     * fromJson normalises them.
     */
    private List<String> punctuation;

    // Per-preset tunable voice fields, null = inherit from the preset.
    private int[] scale;
    /**
     * These are boxed so that null can mean "inherit from the base voice".
     */
    private Double formant, maxDur, hold, chirp, fall, gain, step, vibrato, vibratoHz;

    public VoiceDef() {}

    public VoiceDef(String preset) {
        this.preset = preset;
    }

    /** Resolves this definition into a concrete {@link Voice}, applying overrides onto the preset defaults. */
    public Voice resolve() {
        // If the preset id is unknown, base is null and the narrator voice becomes the base.
        VoicePreset base = VoicePresets.byId(preset);
        Voice b = base != null ? base.voice : VoicePreset.NARRATOR.voice();
        // The preset string is kept as the id even when it matched nothing; for example, preset
        // "foo" gives a voice with id "foo" but with the narrator's label and parameters.
        String outId = preset != null && !preset.isBlank() ? preset : b.id;
        String outLabel = base != null ? base.label : b.label;
        return resolveOn(b, outId, outLabel);
    }

    /** Resolves this definition onto an explicit base voice (typically a preset's voice). */
    public Voice resolveOn(Voice b, String outId, String outLabel) {
        // Timbre.byId maps unknown or blank ids to BIBIBOBO, so a set but unrecognised timbre does
        // not inherit the base's timbre.
        Timbre timbreEngine = timbre != null ? Timbre.byId(timbre) : b.timbre;
        Map<String, Double> outTexture = texture != null ? texture : b.texture;
        // For example, the list ["ask"] gives ask=true, shout=false and sad=false, whatever the
        // base voice has.
        boolean ask = punctuation == null ? b.punctuationAsk : punctuation.contains("ask");
        boolean shout = punctuation == null ? b.punctuationShout : punctuation.contains("shout");
        boolean sad = punctuation == null ? b.punctuationSad : punctuation.contains("sad");
        // The Voice constructor copies the texture and clones the scale, so later edits to this
        // definition do not change the returned voice.
        return new Voice(
                outId,
                outLabel,
                timbreEngine,
                outTexture,
                scale != null ? scale : b.scale,
                formant != null ? formant : b.formant,
                maxDur != null ? maxDur : b.maxDur,
                hold != null ? hold : b.hold,
                chirp != null ? chirp : b.chirp,
                fall != null ? fall : b.fall,
                gain != null ? gain : b.gain,
                step != null ? step : b.step,
                vibrato != null ? vibrato : b.vibrato,
                vibratoHz != null ? vibratoHz : b.vibratoHz,
                ask,
                shout,
                sad);
    }

    /** Builds a definition from a resolved {@link Voice}, remembering the preset it extends. */
    public static VoiceDef fromVoice(String basePreset, Voice v) {
        VoiceDef d = new VoiceDef(basePreset);
        d.timbre = v.timbre.id;
        // A mutable copy, because Voice holds an immutable map and editors of this definition may
        // need to change knobs.
        d.texture = new LinkedHashMap<>(v.texture);
        // A list is always written, so each flag is set from v rather than inherited from the
        // base.
        if (!v.punctuationAsk || !v.punctuationShout || !v.punctuationSad) {
            // The tokens keep the fixed order ask, shout, sad; for example, shout off alone gives
            // ["ask", "sad"].
            List<String> tokens = new ArrayList<>();
            if (v.punctuationAsk) tokens.add("ask");
            if (v.punctuationShout) tokens.add("shout");
            if (v.punctuationSad) tokens.add("sad");
            d.punctuation = tokens;
        } else {
            // A mutable list is used here too, so both branches return an editable list.
            d.punctuation = new ArrayList<>(List.of("ask", "shout", "sad"));
        }
        // Cloned so this definition and the voice do not share one array.
        d.scale = v.scale.clone();
        d.formant = v.formant;
        d.maxDur = v.maxDur;
        d.hold = v.hold;
        d.chirp = v.chirp;
        d.fall = v.fall;
        d.gain = v.gain;
        d.step = v.step;
        d.vibrato = v.vibrato;
        d.vibratoHz = v.vibratoHz;
        return d;
    }

    /** A definition that carries nothing but the preset id — the minimal JSON form. */
    public boolean isPresetOnly() {
        // An empty texture counts as absent, as it does in toJson and fromJson, but any
        // punctuation list counts as an override, because even an empty list changes the flags.
        return timbre == null
                && (texture == null || texture.isEmpty())
                && punctuation == null
                && scale == null
                && formant == null && maxDur == null && hold == null && chirp == null
                && fall == null && gain == null && step == null && vibrato == null
                && vibratoHz == null;
    }

    // ---------------------------------------------------------------- JSON I/O

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        // A blank preset is dropped, so after a round trip it reads back as null.
        if (preset != null && !preset.isBlank()) o.addProperty("preset", preset);
        if (timbre != null && !timbre.isBlank()) o.addProperty("timbre", timbre);
        if (texture != null && !texture.isEmpty()) {
            JsonObject knobs = new JsonObject();
            for (Map.Entry<String, Double> knob : texture.entrySet()) {
                // Null knob values are skipped rather than written as JSON nulls.
                if (knob.getValue() != null) knobs.addProperty(knob.getKey(), knob.getValue());
            }
            o.add("texture", knobs);
        }
        // An empty list is still written as [] because it means "all deliveries off", which is
        // different from absent.
        if (punctuation != null) {
            JsonArray punctuation = new JsonArray();
            for (String token : this.punctuation) {
                punctuation.add(token);
            }
            o.add("punctuation", punctuation);
        }
        if (scale != null) {
            JsonArray s = new JsonArray();
            for (int n : scale) s.add(n);
            o.add("scale", s);
        }
        addIfPresent(o, "formant", formant);
        addIfPresent(o, "maxDur", maxDur);
        addIfPresent(o, "hold", hold);
        addIfPresent(o, "chirp", chirp);
        addIfPresent(o, "fall", fall);
        addIfPresent(o, "gain", gain);
        addIfPresent(o, "step", step);
        addIfPresent(o, "vibrato", vibrato);
        addIfPresent(o, "vibratoHz", vibratoHz);
        return o;
    }

    /** Parses a voice from JSON: a bare string is a preset-only def, an object is overrides. */
    public static VoiceDef fromJson(JsonElement el) {
        // Null and JsonNull give null, which parseAll drops from the table.
        if (el == null || el.isJsonNull()) return null;
        // Any primitive counts here, so a number is also taken as a preset id through getAsString.
        if (el.isJsonPrimitive()) return new VoiceDef(el.getAsString());
        // Arrays give null, and parseAll drops them too.
        if (!el.isJsonObject()) return null;
        JsonObject o = el.getAsJsonObject();
        VoiceDef d = new VoiceDef();
        if (o.has("preset") && o.get("preset").isJsonPrimitive()) d.preset = o.get("preset").getAsString();
        if (o.has("timbre") && o.get("timbre").isJsonPrimitive()) {
            d.timbre = o.get("timbre").getAsString();
        }
        if (o.has("punctuation") && o.get("punctuation").isJsonArray()) {
            List<String> punctuation = new ArrayList<>();
            for (JsonElement token : o.get("punctuation").getAsJsonArray()) {
                if (token.isJsonPrimitive()) {
                    // Trimmed and lowercased so that a token such as " Ask" matches "ask" in
                    // resolveOn.
                    punctuation.add(token.getAsString().trim().toLowerCase(Locale.ROOT));
                }
            }
            d.punctuation = punctuation;
        }
        if (o.has("texture") && o.get("texture").isJsonObject()) {
            Map<String, Double> knobs = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> knob : o.get("texture").getAsJsonObject().entrySet()) {
                if (knob.getValue() != null && knob.getValue().isJsonPrimitive()) {
                    try {
                        // A non-numeric value throws a NumberFormatException, which is a
                        // RuntimeException, so only that knob is skipped.
                        knobs.put(knob.getKey(), knob.getValue().getAsDouble());
                    } catch (RuntimeException ignored) {}
                }
            }
            // A texture object with no usable knobs leaves texture null, so it inherits from the
            // base.
            if (!knobs.isEmpty()) d.texture = knobs;
        }
        if (o.has("scale") && o.get("scale").isJsonArray()) {
            JsonArray a = o.get("scale").getAsJsonArray();
            int[] s = new int[a.size()];
            int k = 0;
            for (JsonElement e : a) {
                if (e.isJsonPrimitive()) {
                    try {
                        // Values are rounded to whole numbers, so 64.4 becomes 64; k advances only
                        // on success, so skipped entries leave no gaps, e.g. [60, "x", 64.4]
                        // becomes [60, 64].
                        s[k] = (int) Math.round(e.getAsDouble());
                        k++;
                    } catch (RuntimeException ignored) {}
                }
            }
            // If no entry parses, scale stays null and is inherited rather than set to an empty
            // array.
            if (k > 0) {
                int[] trimmed = new int[k];
                System.arraycopy(s, 0, trimmed, 0, k);
                d.scale = trimmed;
            }
        }
        // Missing or unparsable scalars come back as null, so they inherit from the base.
        d.formant = readDouble(o, "formant");
        d.maxDur = readDouble(o, "maxDur");
        d.hold = readDouble(o, "hold");
        d.chirp = readDouble(o, "chirp");
        d.fall = readDouble(o, "fall");
        d.gain = readDouble(o, "gain");
        d.step = readDouble(o, "step");
        d.vibrato = readDouble(o, "vibrato");
        d.vibratoHz = readDouble(o, "vibratoHz");
        return d;
    }

    /** Parses a whole {@code voices} table (speaker → voice def). */
    public static Map<String, VoiceDef> parseAll(JsonElement el) {
        // A LinkedHashMap keeps the speakers in the file's order.
        Map<String, VoiceDef> map = new LinkedHashMap<>();
        // Non-object input gives an empty map, never null.
        if (el == null || !el.isJsonObject()) return map;
        for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
            VoiceDef d = fromJson(e.getValue());
            if (d != null) map.put(e.getKey(), d);
        }
        return map;
    }

    private static void addIfPresent(JsonObject o, String key, Double value) {
        if (value != null) o.addProperty(key, value);
    }

    private static Double readDouble(JsonObject o, String key) {
        JsonElement el = o.get(key);
        // Objects and arrays count as absent, not as errors.
        if (el == null || !el.isJsonPrimitive()) return null;
        try {
            return el.getAsDouble();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The getters return the internal references, and the setters store values as given with no
     * normalisation, so punctuation tokens set this way must already be lowercase to match in
     * resolveOn.
     */
    public String  getPreset()          { return preset; }
    public void    setPreset(String v)  { this.preset = v; }
    public String getTimbre() {
        return timbre;
    }
    public void setTimbre(String v) {
        this.timbre = v;
    }
    public Map<String, Double> getTexture() {
        return texture;
    }
    public void setTexture(Map<String, Double> v) {
        this.texture = v;
    }
    public List<String> getPunctuation() {
        return punctuation;
    }
    public void        setPunctuation(List<String> v) {
        this.punctuation = v;
    }
    public int[]   getScale()           { return scale; }
    public void    setScale(int[] v)    { this.scale = v; }
    public Double  getFormant()         { return formant; }
    public void    setFormant(Double v) { this.formant = v; }
    public Double  getMaxDur()          { return maxDur; }
    public void    setMaxDur(Double v)  { this.maxDur = v; }
    public Double  getHold()            { return hold; }
    public void    setHold(Double v)    { this.hold = v; }
    public Double  getChirp()           { return chirp; }
    public void    setChirp(Double v)   { this.chirp = v; }
    public Double  getFall()            { return fall; }
    public void    setFall(Double v)    { this.fall = v; }
    public Double  getGain()            { return gain; }
    public void    setGain(Double v)    { this.gain = v; }
    public Double  getStep()            { return step; }
    public void    setStep(Double v)    { this.step = v; }
    public Double  getVibrato()         { return vibrato; }
    public void    setVibrato(Double v) { this.vibrato = v; }
    public Double  getVibratoHz()       { return vibratoHz; }
    public void    setVibratoHz(Double v){ this.vibratoHz = v; }
}
