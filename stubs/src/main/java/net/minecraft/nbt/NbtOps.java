// Stand-in for Minecraft's NbtOps (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();

    @Override
    public Object toPlain(Tag tag) {
        if (tag instanceof CompoundTag c) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String k : c.m_128431_()) {
                map.put(k, toPlain(c.m_128423_(k)));
            }
            return map;
        }
        if (tag instanceof ListTag l) {
            List<Object> list = new ArrayList<>();
            l.forEach(t -> list.add(toPlain(t)));
            return list;
        }
        if (tag instanceof ValueTag v) {
            return v.value;
        }
        return tag == null ? null : tag.m_7916_();
    }

    @Override
    public Tag fromPlain(Object o) {
        if (o instanceof Map<?, ?> m) {
            CompoundTag c = new CompoundTag();
            m.forEach((k, v) -> c.m_128365_(String.valueOf(k), fromPlain(v)));
            return c;
        }
        if (o instanceof List<?> l) {
            ListTag list = new ListTag();
            l.forEach(v -> list.add(fromPlain(v)));
            return list;
        }
        if (o instanceof Boolean b) {
            return new ValueTag(1, (byte) (b ? 1 : 0));
        }
        int id = o instanceof Byte ? 1 : o instanceof Short ? 2 : o instanceof Integer ? 3 : o instanceof Long ? 4
                : o instanceof Float ? 5 : o instanceof Double ? 6 : o instanceof byte[] ? 7 : o instanceof int[] ? 11
                : o instanceof long[] ? 12 : 0;
        return id == 0 ? StringTag.m_129297_(String.valueOf(o)) : new ValueTag(id, o);
    }
}
