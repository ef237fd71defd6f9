/*
 * Keeps a static registry of voice presets keyed by id: the four built-ins, seeded when the class
 * loads, plus overrides and custom entries. apply rebuilds the registry from a JSON root holding a
 * "presets" object and resolves each entry on top of a built-in voice. toJson writes back only the
 * entries that differ from the built-ins, in the same shape apply reads. Every method that reads
 * or writes REGISTRY is synchronized on the class, while the built-in lookups read only the fixed
 * BUILTINS list.
 */
package com.norlatix.lwwwwmod.dialogue.voice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VoicePresets {
    /**
     * Fixed source for built-in ids, labels and voices; reset and resetBuiltin copy from it, and
     * builtinVoice falls back to VoicePreset.NARRATOR.
     */
    private static final List<VoicePreset> BUILTINS =
            List.of(VoicePreset.EXIS, VoicePreset.KOHARU, VoicePreset.XIAOKE, VoicePreset.NARRATOR);

    /**
     * Insertion-ordered, so all() lists the built-ins first in BUILTINS order, then custom ids in
     * the order they were added; replacing an existing id keeps its place.
     */
    private static final Map<String, VoicePreset> REGISTRY = new LinkedHashMap<>();

    static {
        // Seeds the registry at class load, so lookups work before any apply.
        reset();
    }

    private VoicePresets() {
    }

    /** 恢复只含内置预设的注册表（丢弃覆写）。 */
    public static synchronized void reset() {
        REGISTRY.clear();
        for (VoicePreset preset : BUILTINS) {
            REGISTRY.put(preset.id, preset);
        }
    }

    /**
     * 用 JSON 根对象覆写预设：缺省字段从 preset 指定的内置预设继承（未知时为旁白），
     * 未出现的内置 id 保持内置值。
     */
    public static synchronized void apply(JsonObject root) {
        // Starts from the built-ins every time, so a second apply replaces the earlier overrides
        // instead of adding to them; a null root, or a missing or non-object presets value, leaves
        // only the built-ins.
        reset();
        if (root == null) {
            return;
        }
        JsonElement presetsEl = root.get("presets");
        if (presetsEl == null || !presetsEl.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : presetsEl.getAsJsonObject().entrySet()) {
            String id = entry.getKey();
            // Blank ids and non-object values are skipped silently, as are nodes for which
            // VoiceDef.fromJson returns null.
            if (id == null || id.isBlank() || entry.getValue() == null
                    || !entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject node = entry.getValue().getAsJsonObject();
            VoiceDef def = VoiceDef.fromJson(node);
            if (def == null) {
                continue;
            }
            // The trimmed id is the stored key, so keys that differ only in surrounding spaces
            // land on the same entry and the later one in iteration order wins.
            String trimmedId = id.trim();
            // A label is used only when it is a JSON primitive; otherwise a built-in id keeps its
            // built-in label and a custom id uses the id itself.
            String label = node.has("label") && node.get("label").isJsonPrimitive()
                    ? node.get("label").getAsString() : defaultLabel(trimmedId);
            // builtinVoice turns an unknown or null preset name into the narrator voice, which is
            // then the base that fields missing from the node inherit from.
            Voice base = builtinVoice(def.getPreset());
            Voice concrete = def.resolveOn(base, trimmedId, label);
            REGISTRY.put(trimmedId,
                    new VoicePreset(trimmedId, label, concrete, isBuiltinId(trimmedId), def));
        }
    }

    /**
     * 把注册表中「被覆写过」的项序列化为 JSON 根对象（与 {@link #apply} 同型）。内容与内置完全一致的项
     * 不落盘——模板只留真有意义的改动。
     */
    public static synchronized JsonObject toJson() {
        JsonObject presets = new JsonObject();
        for (VoicePreset preset : REGISTRY.values()) {
            if (!isOverridden(preset)) {
                continue;
            }
            // Chooses the base written as preset: the definition's own preset if it has one, else
            // the entry's id for a built-in, else narrator; for example, a custom entry put
            // without a definition gets narrator.
            String preselectId = preset.definition != null && preset.definition.getPreset() != null
                    ? preset.definition.getPreset() : preset.builtin ? preset.id : "narrator";
            JsonObject node = new JsonObject();
            // The label goes in first, then the voice fields are copied in from
            // VoiceDef.fromVoice.
            node.addProperty("label", preset.label);
            for (Map.Entry<String, JsonElement> e
                    : VoiceDef.fromVoice(preselectId, preset.voice).toJson().entrySet()) {
                node.add(e.getKey(), e.getValue());
            }
            presets.add(preset.id, node);
        }
        JsonObject root = new JsonObject();
        root.add("presets", presets);
        return root;
    }

    public static synchronized List<VoicePreset> all() {
        // Returns a copy, so callers can iterate or change the list without holding the lock and
        // without touching the registry.
        return new ArrayList<>(REGISTRY.values());
    }

    public static synchronized VoicePreset byId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        // The id is trimmed the same way apply trims its keys.
        return REGISTRY.get(id.trim());
    }

    public static synchronized VoicePreset byLabel(String label) {
        if (label == null || label.isBlank()) {
            return null;
        }
        // Exact, untrimmed match; if two entries share a label, the first in registry order is
        // returned.
        for (VoicePreset preset : REGISTRY.values()) {
            if (preset.label.equals(label)) {
                return preset;
            }
        }
        return null;
    }

    public static synchronized void put(VoicePreset preset) {
        // The only check is a non-null id: a built-in id can be overwritten here, and the replaced
        // entry keeps its position.
        if (preset == null || preset.id == null) {
            return;
        }
        REGISTRY.put(preset.id, preset);
    }

    public static synchronized boolean remove(String id) {
        // Built-in ids are never removed, only restored with resetBuiltin; the id is matched
        // exactly, without the trimming byId does.
        if (id == null || isBuiltinId(id)) {
            return false;
        }
        return REGISTRY.remove(id) != null;
    }

    public static synchronized void resetBuiltin(String id) {
        // Ids that are not built-in do nothing here.
        VoicePreset builtin = builtinById(id);
        if (builtin != null) {
            REGISTRY.put(builtin.id, builtin);
        }
    }

    /**
     * Not synchronized, because this method and the two below it read only BUILTINS, never
     * REGISTRY.
     */
    public static boolean isBuiltinId(String id) {
        return builtinById(id) != null;
    }

    public static VoicePreset builtinById(String id) {
        if (id == null) {
            return null;
        }
        for (VoicePreset builtin : BUILTINS) {
            if (builtin.id.equals(id)) {
                return builtin;
            }
        }
        return null;
    }

    public static Voice builtinVoice(String id) {
        VoicePreset builtin = builtinById(id);
        // Unknown or null ids fall back to the narrator voice.
        return builtin != null ? builtin.voice : VoicePreset.NARRATOR.voice;
    }

    private static String defaultLabel(String id) {
        VoicePreset builtin = builtinById(id);
        return builtin != null ? builtin.label : id;
    }

    private static boolean isOverridden(VoicePreset preset) {
        VoicePreset builtin = builtinById(preset.id);
        // An id that is not built-in always counts as an override, so it is always written.
        if (builtin == null) {
            return true;
        }
        // A built-in is written only when its label or at least one voice field differs.
        return !builtin.label.equals(preset.label) || !sameVoice(builtin.voice, preset.voice);
    }

    private static boolean sameVoice(Voice a, Voice b) {
        // A null voice never matches, so a built-in whose voice is null is treated as changed.
        if (a == null || b == null) {
            return false;
        }
        // timbre and the punctuation fields compare with ==, scale compares element by element,
        // and every double uses the 1e-6 tolerance of same.
        return a.timbre == b.timbre
                && sameTexture(a.texture, b.texture)
                && a.punctuationAsk == b.punctuationAsk
                && a.punctuationShout == b.punctuationShout
                && a.punctuationSad == b.punctuationSad
                && a.scale.length == b.scale.length
                && Arrays.equals(a.scale, b.scale)
                && same(a.formant, b.formant) && same(a.maxDur, b.maxDur)
                && same(a.hold, b.hold) && same(a.chirp, b.chirp) && same(a.fall, b.fall)
                && same(a.gain, b.gain) && same(a.step, b.step)
                && same(a.vibrato, b.vibrato) && same(a.vibratoHz, b.vibratoHz);
    }

    private static boolean sameTexture(Map<String, Double> a, Map<String, Double> b) {
        // A null texture is treated as an empty map, so null and an empty map compare equal.
        Map<String, Double> left = a != null ? a : Map.of();
        Map<String, Double> right = b != null ? b : Map.of();
        if (left.size() != right.size()) {
            return false;
        }
        for (Map.Entry<String, Double> entry : left.entrySet()) {
            Double other = right.get(entry.getKey());
            // Equal size plus every left key present on the right with a close value means the key
            // sets match as well; for example {k=0.5} and {k=0.5000001} count as equal.
            if (other == null || !same(entry.getValue(), other)) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(double a, double b) {
        // Absolute tolerance: 0.3 and 0.3000004 differ by 4e-7 and count as equal, while 0.3 and
        // 0.301 do not.
        return Math.abs(a - b) < 1.0e-6;
    }
}
