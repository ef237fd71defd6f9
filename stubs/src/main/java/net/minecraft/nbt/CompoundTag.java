// Stand-in for Minecraft's CompoundTag (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so keys are listed and serialized in the order they were put;
     * Minecraft's CompoundTag uses a HashMap with no fixed order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * Accepts a null tag; Minecraft's version throws IllegalArgumentException for one.
     */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    private void set(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.m_7060_();
    }

    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    private Number num(String key) {
        return tags.get(key) instanceof ValueTag v ? v.num() : 0;
    }

    public void m_128344_(String key, byte v) {
        set(key, new ValueTag(1, v));
    }

    public void m_128376_(String key, short v) {
        set(key, new ValueTag(2, v));
    }

    public void m_128405_(String key, int v) {
        set(key, new ValueTag(3, v));
    }

    public void m_128356_(String key, long v) {
        set(key, new ValueTag(4, v));
    }

    public void m_128350_(String key, float v) {
        set(key, new ValueTag(5, v));
    }

    public void m_128347_(String key, double v) {
        set(key, new ValueTag(6, v));
    }

    public void m_128379_(String key, boolean v) {
        m_128344_(key, (byte) (v ? 1 : 0));
    }

    public void m_128359_(String key, String v) {
        set(key, StringTag.m_129297_(v));
    }

    public void m_128388_(String key, long[] v) {
        set(key, new ValueTag(12, v));
    }

    public void m_128362_(String key, UUID uuid) {
        set(key, NbtUtils.m_129226_(uuid));
    }

    public byte m_128445_(String key) {
        return num(key).byteValue();
    }

    public int m_128451_(String key) {
        return num(key).intValue();
    }

    public long m_128454_(String key) {
        return num(key).longValue();
    }

    public float m_128457_(String key) {
        return num(key).floatValue();
    }

    public double m_128459_(String key) {
        return num(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof long[] a ? a : new long[0];
    }

    public int[] m_128465_(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a ? a : new int[0];
    }

    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t != null && t.m_7060_() == 11 && m_128465_(key).length == 4;
    }

    public UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == type)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        // Keys are written unquoted; Minecraft quotes keys with characters outside its simple set.
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
