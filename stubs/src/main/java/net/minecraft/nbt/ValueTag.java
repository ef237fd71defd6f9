// Stand-in helper for Minecraft's numeric and array tags (not the game's code): a typed value in an NBT map.
package net.minecraft.nbt;

import java.util.Arrays;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    Number num() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return value instanceof long[] a ? new ValueTag(id, a.clone()) : value instanceof int[] a ? new ValueTag(id, a.clone())
                : value instanceof byte[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public String m_7916_() {
        // Numbers print with no type suffix and arrays in Java's [1, 2] form; the game's text form
        // adds suffixes such as 1b and array prefixes such as [I;1,2].
        return value instanceof long[] a ? Arrays.toString(a) : value instanceof int[] a ? Arrays.toString(a)
                : value instanceof byte[] a ? Arrays.toString(a) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{t.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value});
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
