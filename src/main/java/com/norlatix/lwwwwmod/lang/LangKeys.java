/*
 * Builds translation keys under the "lwwwwmod." prefix. Reaction holds fixed keys for reaction
 * texts, while VoidWhisper and MemoryInflux build numbered keys for two message sets. A numbered
 * key takes a zero-based index and turns it into a one-based number padded to three digits. Each
 * set's COUNT gives its number of entries; key itself does not range-check the index.
 */
package com.norlatix.lwwwwmod.lang;

public final class LangKeys {

    public static final String PREFIX = "lwwwwmod.";

    private LangKeys() {
    }

    public static final class Reaction {
        /**
         * Resolves to "lwwwwmod.text.reaction.", so BOILING is "lwwwwmod.text.reaction.boiling".
         */
        private static final String ROOT = PREFIX + "text.reaction.";

        public static final String BOILING = ROOT + "boiling";
        public static final String MAGIC_BOILING = ROOT + "magic_boiling";
        public static final String RESONANCE = ROOT + "resonance";
        public static final String POLARIZATION = ROOT + "polarization";
        public static final String MAGIC_POLARIZATION = ROOT + "magic_polarization";
        public static final String MAGIC_BURST = ROOT + "magic_burst";
        public static final String CONDUCTION = ROOT + "conduction";
        public static final String MAGIC_CONDUCTION = ROOT + "magic_conduction";
        public static final String MELTING = ROOT + "melting";
        public static final String MAGIC_MELTING = ROOT + "magic_melting";
        public static final String FREEZING = ROOT + "freezing";
        public static final String MAGIC_FREEZING = ROOT + "magic_freezing";
        public static final String OVERLOAD = ROOT + "overload";
        public static final String MAGIC_OVERLOAD = ROOT + "magic_overload";
        public static final String DISORDER = ROOT + "disorder";
        public static final String MAGIC_DISORDER = ROOT + "magic_disorder";

        private Reaction() {
        }
    }

    public static final class VoidWhisper {
        private static final String ROOT = PREFIX + "void_whisper.";
        public static final int COUNT = 44;

        private VoidWhisper() {
        }

        /**
         * Index 0 gives "lwwwwmod.void_whisper.001", and index 43, the last for COUNT 44, gives
         * "lwwwwmod.void_whisper.044".
         */
        public static String key(int index) {
            return PREFIX + "void_whisper." + pad(index);
        }
    }

    public static final class MemoryInflux {
        private static final String ROOT = PREFIX + "memory_influx.";
        public static final int COUNT = 166;

        private MemoryInflux() {
        }

        /**
         * Index 165, the last for COUNT 166, gives "lwwwwmod.memory_influx.166".
         */
        public static String key(int index) {
            return PREFIX + "memory_influx." + pad(index);
        }
    }

    /**
     * Adds one to the index and zero-pads to three digits: 0 becomes "001", 9 becomes "010" and 99
     * becomes "100". Numbers from 1000 up are returned unpadded and longer.
     */
    private static String pad(int index) {
        int number = index + 1;
        if (number < 10) {
            return "00" + number;
        }
        if (number < 100) {
            return "0" + number;
        }
        return Integer.toString(number);
    }
}
