// Stand-in glue (no host type): every NBT tag other than the compound (numbers, strings, arrays, lists),
// as a type id plus a Java value; lists hold List<class_2520> and their element type.
package standin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2520;

public final class NbtValue implements class_2520 {
    private final byte type;
    private final Object value;
    private final byte listType; // element type for lists

    public NbtValue(byte type, Object value) { this(type, value, (byte) 0); }
    public NbtValue(byte type, Object value, byte listType) { this.type = type; this.value = value; this.listType = listType; }

    public Object value() { return value; }
    public byte listType() { return listType; }

    /** The number held, or 0 for a non-number. */
    public static Number number(class_2520 e) {
        return e instanceof NbtValue v && v.value instanceof Number n ? n : 0;
    }

    @Override public byte method_10711() { return type; }

    @SuppressWarnings("unchecked")
    @Override public class_2520 method_10707() {
        return switch (type) {
            case 7 -> new NbtValue(type, ((byte[]) value).clone());
            case 11 -> new NbtValue(type, ((int[]) value).clone());
            case 12 -> new NbtValue(type, ((long[]) value).clone());
            case 9 -> {
                List<class_2520> c = new ArrayList<>();
                for (class_2520 e : (List<class_2520>) value) c.add(e.method_10707());
                yield new NbtValue(type, c, listType);
            }
            default -> this; // immutable values
        };
    }

    @SuppressWarnings("unchecked")
    @Override public void method_10713(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 7 -> { byte[] a = (byte[]) value; out.writeInt(a.length); out.write(a); }
            case 8 -> out.writeUTF((String) value);
            case 9 -> {
                List<class_2520> l = (List<class_2520>) value;
                out.writeByte(l.isEmpty() ? 0 : listType);
                out.writeInt(l.size());
                for (class_2520 e : l) e.method_10713(out);
            }
            case 11 -> { int[] a = (int[]) value; out.writeInt(a.length); for (int i : a) out.writeInt(i); }
            case 12 -> { long[] a = (long[]) value; out.writeInt(a.length); for (long i : a) out.writeLong(i); }
            default -> throw new IOException("bad NBT type " + type);
        }
    }

    /** Reads the payload of a tag of the given type (compounds included). */
    public static class_2520 read(byte type, DataInput in, class_2505 tracker, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        // Every tag is charged a flat 8 bytes plus its payload size, unlike the host's size
        // tracker, whose base charge depends on the tag type.
        tracker.standinAdd(8);
        return switch (type) {
            case 1 -> new NbtValue(type, in.readByte());
            case 2 -> new NbtValue(type, in.readShort());
            case 3 -> new NbtValue(type, in.readInt());
            case 4 -> new NbtValue(type, in.readLong());
            case 5 -> new NbtValue(type, in.readFloat());
            case 6 -> new NbtValue(type, in.readDouble());
            case 7 -> { int n = in.readInt(); tracker.standinAdd(n); byte[] a = new byte[n]; in.readFully(a); yield new NbtValue(type, a); }
            case 8 -> { String s = in.readUTF(); tracker.standinAdd(2L * s.length()); yield new NbtValue(type, s); }
            case 9 -> {
                byte et = in.readByte(); int n = in.readInt();
                tracker.standinAdd(4L * n);
                List<class_2520> l = new ArrayList<>();
                for (int i = 0; i < n; i++) l.add(read(et, in, tracker, depth + 1));
                yield new NbtValue(type, l, et);
            }
            case 10 -> class_2487.standinRead(in, tracker, depth + 1);
            case 11 -> { int n = in.readInt(); tracker.standinAdd(4L * n); int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = in.readInt(); yield new NbtValue(type, a); }
            case 12 -> { int n = in.readInt(); tracker.standinAdd(8L * n); long[] a = new long[n]; for (int i = 0; i < n; i++) a[i] = in.readLong(); yield new NbtValue(type, a); }
            default -> throw new IOException("bad NBT type " + type);
        };
    }

    @Override public String method_10714() {
        return switch (type) {
            case 1 -> value + "b"; case 2 -> value + "s"; case 4 -> value + "L"; case 5 -> value + "f"; case 6 -> value + "d";
            // Array elements are written as Arrays.toString gives them, so bytes 1 and 2 become
            // [B;1, 2]. This has a space after each comma and none of the host's B and L element
            // suffixes.
            case 7 -> "[B;" + Arrays.toString((byte[]) value).substring(1);
            case 11 -> "[I;" + Arrays.toString((int[]) value).substring(1);
            case 12 -> "[L;" + Arrays.toString((long[]) value).substring(1);
            // Strings always get double quotes, with backslash and double quote escaped. The host
            // instead switches to single quotes for a string that holds a double quote and no
            // single quote.
            case 8 -> '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case 9 -> {
                StringBuilder b = new StringBuilder("[");
                for (Object e : (List<?>) value) { if (b.length() > 1) b.append(','); b.append(((class_2520) e).method_10714()); }
                yield b.append(']').toString();
            }
            default -> String.valueOf(value);
        };
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof NbtValue v) || v.type != type) return false;
        return switch (type) {
            case 7 -> Arrays.equals((byte[]) value, (byte[]) v.value);
            case 11 -> Arrays.equals((int[]) value, (int[]) v.value);
            case 12 -> Arrays.equals((long[]) value, (long[]) v.value);
            default -> Objects.equals(value, v.value);
        };
    }
    @Override public int hashCode() {
        return switch (type) {
            case 7 -> Arrays.hashCode((byte[]) value);
            case 11 -> Arrays.hashCode((int[]) value);
            case 12 -> Arrays.hashCode((long[]) value);
            default -> Objects.hashCode(value);
        };
    }
    @Override public String toString() { return method_10714(); }
}
