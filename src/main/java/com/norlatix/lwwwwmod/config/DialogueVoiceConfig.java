/*
 * Builds a ForgeConfigSpec with one dialogue_voice section holding an enabled flag and a volume
 * bounded to 0.0 to 1.0, all in the static initializer. The two static accessors read those values
 * and return the matching default constant when the read throws IllegalStateException or
 * NullPointerException.
 */
package com.norlatix.lwwwwmod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client settings for the dialogue voice. The accessors fall back to the defaults while the spec
 * is not loaded.
 */
public final class DialogueVoiceConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * These constants feed both the spec defaults and the fallbacks, so a read that fails returns
     * the same value a fresh config would hold.
     */
    private static final boolean DEFAULT_ENABLED = true;
    private static final double DEFAULT_VOLUME = 1.0D;

    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.DoubleValue VOLUME;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Both values are defined between push and pop, so their keys sit under dialogue_voice;
        // SPEC is built only after pop, once both definitions exist.
        builder.comment("对话语音配置").push("dialogue_voice");
        ENABLED = builder
                .comment("是否播放对话语音")
                .define("enabled", DEFAULT_ENABLED);
        VOLUME = builder
                .comment("对话语音音量（0.0~1.0），再乘以主音量")
                .defineInRange("volume", DEFAULT_VOLUME, 0.0D, 1.0D);
        builder.pop();
        SPEC = builder.build();
    }

    private DialogueVoiceConfig() {
    }

    public static boolean enabled() {
        // Only IllegalStateException and NullPointerException are caught; any other exception from
        // get() still propagates to the caller.
        try {
            return ENABLED.get();
        } catch (IllegalStateException | NullPointerException exception) {
            return DEFAULT_ENABLED;
        }
    }

    public static double volume() {
        try {
            return VOLUME.get();
        } catch (IllegalStateException | NullPointerException exception) {
            return DEFAULT_VOLUME;
        }
    }
}
