/*
 * Holds one dialogue node as Gson fills it from scene JSON, with small helpers that turn optional
 * fields into concrete behaviour. Boxed Boolean and Integer fields keep an absent value distinct
 * from an explicit one, so the helpers can apply defaults. Text speed is clamped into 1..20 ticks
 * and defaults to 2, and the voice is muted only by an explicit false. DialogueLoader reads the
 * name, options and event to validate a scene.
 */
package com.norlatix.lwwwwmod.dialogue;

import com.norlatix.lwwwwmod.dialogue.voice.VoiceDef;

import java.util.List;

public class DialogueNodeData {
    public static final int DEFAULT_TEXT_SPEED = 2;
    public static final int MIN_TEXT_SPEED = 1;
    public static final int MAX_TEXT_SPEED = 20;

    private String name;
    private String text;
    private String npcName;
    private String faction;
    private String portrait;
    private List<DialogueOptionData> options;
    private List<DialogueImageData> images;
    private String event;
    private String eventData;

    /** null = 该节点无音色覆盖 */
    private VoiceDef voice;
    /** null = 启用默认配音；false = 该节点静音 */
    private Boolean voiceEnabled;
    /** 每个字符的显示间隔（tick，1~20）；null = 默认 2 */
    private Integer textSpeed;

    public String getName() { return name; }
    public String getText() { return text; }
    public String getNpcName() { return npcName; }
    public String getFaction() { return faction; }
    public String getPortrait() { return portrait; }
    public List<DialogueOptionData> getOptions() { return options; }
    public List<DialogueImageData> getImages() { return images; }
    public String getEvent() { return event; }
    public String getEventData() { return eventData; }
    public VoiceDef getVoice() { return voice; }
    public Boolean getVoiceEnabled() { return voiceEnabled; }
    public Integer getTextSpeed() { return textSpeed; }

    public void setName(String name) { this.name = name; }
    public void setText(String text) { this.text = text; }
    public void setNpcName(String npcName) { this.npcName = npcName; }
    public void setFaction(String faction) { this.faction = faction; }
    public void setPortrait(String portrait) { this.portrait = portrait; }
    public void setOptions(List<DialogueOptionData> options) { this.options = options; }
    public void setImages(List<DialogueImageData> images) { this.images = images; }
    public void setEvent(String event) { this.event = event; }
    public void setEventData(String eventData) { this.eventData = eventData; }
    public void setVoice(VoiceDef voice) { this.voice = voice; }
    public void setVoiceEnabled(Boolean voiceEnabled) { this.voiceEnabled = voiceEnabled; }
    public void setTextSpeed(Integer textSpeed) { this.textSpeed = textSpeed; }

    /**
     * Clamps any configured value into the allowed range: null gives 2, 0 or -5 give 1, 50 gives
     * 20, and 7 stays 7.
     */
    public int textSpeedOrDefault() {
        if (textSpeed == null) {
            return DEFAULT_TEXT_SPEED;
        }
        return Math.max(MIN_TEXT_SPEED, Math.min(MAX_TEXT_SPEED, textSpeed));
    }

    /** 单个字符显示间隔（秒），基于 20 TPS */
    public double textSpeedSeconds() {
        // Divides ticks by 20 ticks per second, so the default 2 becomes 0.1 seconds and the
        // maximum 20 becomes 1 second.
        return textSpeedOrDefault() / 20.0;
    }

    public boolean isVoiceMuted() {
        // Comparing against Boolean.FALSE leaves both null and true unmuted, and it cannot throw
        // when the field is missing.
        return Boolean.FALSE.equals(voiceEnabled);
    }

    public boolean hasVoiceOverride() {
        return voice != null;
    }

    public boolean hasEvent() {
        // A whitespace-only event counts as no event, which is how DialogueLoader skips such
        // nodes.
        return event != null && !event.trim().isEmpty();
    }
}
