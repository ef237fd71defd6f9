// Stand-in for Minecraft's ListTag (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    /**
     * Any mix of tag types may be added or set; Minecraft's ListTag throws
     * UnsupportedOperationException when a tag's type differs from the list's element type.
     */
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int index) {
        return index >= 0 && index < size() ? get(index).m_7916_() : "";
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) {
            l.add(t.m_6426_());
        }
        return l;
    }

    @Override
    public String m_7916_() {
        return toString();
    }
}
