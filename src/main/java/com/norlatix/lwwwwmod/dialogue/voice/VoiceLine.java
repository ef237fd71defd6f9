package com.norlatix.lwwwwmod.dialogue.voice;

import java.util.List;

/**
 * A synthesized line: one event per token, keyed by the token's char offset in the text.
 */
public record VoiceLine(List<Event> events) {
    public record Event(int charIndex, float[] pcm) {}
}
