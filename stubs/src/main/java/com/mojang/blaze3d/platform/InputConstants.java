// Stand-in for Minecraft's InputConstants (not the real library): only the members lwwwwmod uses.
// No input device: keys count as held while the host lists them in KEYS_DOWN.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    public static boolean m_84830_(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }

        public Component m_84875_() {
            String name = value >= 32 && value < 127 ? String.valueOf((char) value) : type.name().toLowerCase() + "." + value;
            return Component.m_237113_(name);
        }
    }
}
