// Stand-in for Minecraft's NbtUtils (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

import java.util.UUID;

public class NbtUtils {
    /**
     * Returns a ValueTag of type 11 where the game returns an IntArrayTag.
     */
    public static Tag m_129226_(UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        return new ValueTag(11, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID m_129233_(Tag tag) {
        if (tag instanceof ValueTag v && v.value instanceof int[] a && a.length == 4) {
            return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
        }
        throw new IllegalArgumentException("Expected UUID-Tag to be of type int array, got " + tag);
    }
}
