// Stand-in for Minecraft's NbtIo (not the real library): the binary form of tags, used by FriendlyByteBuf and, gzipped with a
// named root, by structure files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class NbtIo {
    /**
     * Writes only the type byte and then the payload, for any tag type; Minecraft's write takes a
     * compound and also puts an empty name string after the type byte, so its output is two bytes
     * longer.
     */
    public static void write(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        payload(tag, out);
    }

    /**
     * Reads an unnamed tag of any type; Minecraft's read expects that empty name and rejects a
     * root that is not a compound.
     */
    public static Tag read(DataInput in) throws IOException {
        return payload(in.readByte(), in);
    }

    /** A gzipped file's root compound (its name is skipped). */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) payload((byte) 10, data);
    }

    private static void payload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String k : c.m_128431_()) {
                Tag t = c.m_128423_(k);
                out.writeByte(t.m_7060_());
                out.writeUTF(k);
                payload(t, out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.isEmpty() ? 0 : l.get(0).m_7060_());
            out.writeInt(l.size());
            for (Tag t : l) {
                payload(t, out);
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.m_7916_());
        } else if (tag instanceof ValueTag v) {
            switch (v.id) {
                case 1 -> out.writeByte(v.num().byteValue());
                case 2 -> out.writeShort(v.num().shortValue());
                case 3 -> out.writeInt(v.num().intValue());
                case 4 -> out.writeLong(v.num().longValue());
                case 5 -> out.writeFloat(v.num().floatValue());
                case 6 -> out.writeDouble(v.num().doubleValue());
                case 7 -> { byte[] a = (byte[]) v.value; out.writeInt(a.length); out.write(a); }
                case 11 -> { int[] a = (int[]) v.value; out.writeInt(a.length); for (int i : a) out.writeInt(i); }
                default -> { long[] a = (long[]) v.value; out.writeInt(a.length); for (long i : a) out.writeLong(i); }
            }
        }
    }

    /**
     * No nesting-depth limit or size accounting is applied here, unlike Minecraft, which rejects
     * tags nested deeper than 512.
     */
    private static Tag payload(byte id, DataInput in) throws IOException {
        switch (id) {
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String k = in.readUTF();
                    c.m_128365_(k, payload(t, in));
                }
                return c;
            }
            case 9 -> {
                ListTag l = new ListTag();
                byte type = in.readByte();
                for (int i = in.readInt(); i > 0; i--) {
                    l.add(payload(type, in));
                }
                return l;
            }
            case 8 -> {
                return StringTag.m_129297_(in.readUTF());
            }
            case 1 -> {
                return new ValueTag(1, in.readByte());
            }
            case 2 -> {
                return new ValueTag(2, in.readShort());
            }
            case 3 -> {
                return new ValueTag(3, in.readInt());
            }
            case 4 -> {
                return new ValueTag(4, in.readLong());
            }
            case 5 -> {
                return new ValueTag(5, in.readFloat());
            }
            case 6 -> {
                return new ValueTag(6, in.readDouble());
            }
            case 7 -> {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ValueTag(7, a);
            }
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ValueTag(11, a);
            }
            case 12 -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new ValueTag(12, a);
            }
            default -> throw new IOException("Unknown tag type " + id);
        }
    }
}
