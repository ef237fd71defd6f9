package com.norlatix.lwwwwmod.dialogue.voice;

import com.norlatix.lwwwwmod.dialogue.DialogueNodeData;
import com.norlatix.lwwwwmod.dialogue.DialogueScene;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves the voice used for a dialogue node's text reveal.
 *
 * <p>Lookup order, per node: an inline voice on the node wins; otherwise the
 * node's {@code npcName} is looked up in the scene-wide voice table; otherwise
 * the speaker's built-in default preset is used, with unknown names (including
 * {@code null}) rendering as the plain narrator voice.
 *
 * <p>Scene voices are plain {@link VoiceDef voice definitions}: a {@code preset}
 * id plus optional overrides for any individual voice attribute.
 * {@link #defaultPresetId} maps the built-in speakers to their preset, so an
 * empty (or absent) voice table still gives them their own voices.
 */
public final class DialogueVoices {

    /** The speaker's default voice preset id when the scene supplies no voice of its own; unknown speakers render as narrator. */
    private static final Map<String, String> DEFAULT_PRESET_ID = Map.of(
            "埃克西斯", "exis",
            "神山小春", "koharu",
            "小柯", "xiaoke");

    private DialogueVoices() {}

    /** The voice preset a speaker uses when the scene supplies nothing for them. */
    public static String defaultPresetId(String npcName) {
        // Trimming lets " 小柯 " match its preset; null and any unlisted name resolve to "narrator".
        return npcName == null ? "narrator" : DEFAULT_PRESET_ID.getOrDefault(npcName.trim(), "narrator");
    }

    /** The voice preset — id, label and full definition — a speaker uses when the scene supplies nothing. */
    public static VoicePreset defaultPreset(String npcName) {
        // When VoicePresets has no entry for the id, a registered "narrator" is tried next and the
        // inlined constant last, so this never returns null.
        VoicePreset preset = VoicePresets.byId(defaultPresetId(npcName));
        if (preset != null) return preset;
        VoicePreset narrator = VoicePresets.byId("narrator");
        return narrator != null ? narrator : VoicePreset.NARRATOR;
    }

    /** Resolves a voice for {@code npcName} against a scene's voice table. Never returns null. */
    public static Voice resolve(Map<String, VoiceDef> voices, String npcName) {
        if (voices != null && npcName != null) {
            // The exact name is tried before the trimmed one, so an exact key wins over one that
            // only matches after trimming.
            VoiceDef def = voices.get(npcName);
            if (def == null) def = voices.get(npcName.trim());
            if (def != null) return def.resolve();
        }
        // Reached for a null table, a null name, or a name absent from the table.
        return defaultPreset(npcName).voice();
    }

    /** Resolves a voice for {@code npcName} against a scene's voice table. Never returns null. */
    public static Voice resolve(DialogueScene scene, String npcName) {
        return resolve(scene != null ? scene.getVoices() : null, npcName);
    }

    /**
     * The voice to use for a dialogue node: an inline voice override on the node
     * wins, otherwise it is resolved from the node's {@code npcName} against the
     * scene's voice table. Returns {@code null} when the node's voice is muted
     * ({@link DialogueNodeData#isVoiceMuted()}), signalling that no chirp should be
     * synthesised.
     */
    public static Voice resolveForNode(Map<String, VoiceDef> voices, DialogueNodeData node) {
        // A null node speaks as the narrator. Null is reserved for the muted case.
        if (node == null) return VoicePreset.NARRATOR.voice();
        // Muting is checked before the inline voice, so a muted node stays silent even when it
        // carries a voice.
        if (node.isVoiceMuted()) return null;
        if (node.getVoice() != null) return node.getVoice().resolve();
        return resolve(voices, node.getNpcName());
    }

    /** The voice to use for a dialogue node against a {@link DialogueScene}'s voice table. Returns {@code null} when muted. */
    public static Voice resolveForNode(DialogueScene scene, DialogueNodeData node) {
        return resolveForNode(scene != null ? scene.getVoices() : null, node);
    }

    /**
     * The built-in default voices, resolved, keyed by speaker name. Never mutate
     * the returned presets.
     */
    public static Map<String, VoicePreset> builtInDefaults() {
        // Entries follow Map.of's iteration order, which is not guaranteed to be declaration
        // order.
        Map<String, VoicePreset> map = new LinkedHashMap<>();
        for (String name : DEFAULT_PRESET_ID.keySet()) {
            map.put(name, defaultPreset(name));
        }
        return map;
    }
}
