// Stand-in for Minecraft's net.minecraft.nbt.NbtCompound (host type): a string-keyed map of NBT tags.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import standin.NbtValue;

public class class_2487 implements class_2520 {
    /**
     * Entries keep insertion order, so writing, the key set and the string form follow the order
     * of puts; the host compound keeps its entries in a hash map, whose order does not follow
     * insertion.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    // --- put ---
    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public void method_10567(String key, byte v) { entries.put(key, new NbtValue(field_33252, v)); }
    /** Stand-in: the host's putShort. */
    public void method_10575(String key, short v) { entries.put(key, new NbtValue(field_33253, v)); }
    public void method_10569(String key, int v) { entries.put(key, new NbtValue(field_33254, v)); }
    public void method_10544(String key, long v) { entries.put(key, new NbtValue(field_33255, v)); }
    public void method_10548(String key, float v) { entries.put(key, new NbtValue(field_33256, v)); }
    /** Stand-in: the host's putDouble. */
    public void method_10549(String key, double v) { entries.put(key, new NbtValue(field_33257, v)); }
    public void method_10570(String key, byte[] v) { entries.put(key, new NbtValue(field_33258, v)); }
    public void method_10582(String key, String v) { entries.put(key, new NbtValue(field_33259, v)); }
    public void method_10556(String key, boolean v) { method_10567(key, (byte) (v ? 1 : 0)); }

    // --- get (absent or wrong type gives 0 / "" / empty, as the host does) ---
    public byte method_10571(String key) { return NbtValue.number(entries.get(key)).byteValue(); }
    public short method_10568(String key) { return NbtValue.number(entries.get(key)).shortValue(); }
    public int method_10550(String key) { return NbtValue.number(entries.get(key)).intValue(); }
    public long method_10537(String key) { return NbtValue.number(entries.get(key)).longValue(); }
    public float method_10583(String key) { return NbtValue.number(entries.get(key)).floatValue(); }
    public double method_10574(String key) { return NbtValue.number(entries.get(key)).doubleValue(); }
    public boolean method_10577(String key) { return method_10571(key) != 0; }
    public String method_10558(String key) {
        return entries.get(key) instanceof NbtValue v && v.value() instanceof String s ? s : "";
    }
    public byte[] method_10547(String key) {
        return entries.get(key) instanceof NbtValue v && v.value() instanceof byte[] a ? a : new byte[0];
    }
    public int[] method_10561(String key) {
        return entries.get(key) instanceof NbtValue v && v.value() instanceof int[] a ? a : new int[0];
    }
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    // --- keys ---
    public Set<String> method_10541() { return Collections.unmodifiableSet(entries.keySet()); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    /** Stand-in: the tag type under key, 0 when absent (the host's getType). */
    public byte method_10540(String key) { class_2520 e = entries.get(key); return e == null ? 0 : e.method_10711(); }
    public boolean method_33133() { return entries.isEmpty(); }

    // --- NbtElement ---
    @Override public byte method_10711() { return field_33261; }
    @Override public class_2487 method_10707() { return method_10553(); }
    /** Deep copy (the host's copy). */
    public class_2487 method_10553() {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, v.method_10707()));
        return c;
    }
    @Override public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().method_10713(out);
        }
        out.writeByte(field_33251);
    }
    /** Stand-in: reads a compound payload (used by NbtIo and list reads). */
    public static class_2487 standinRead(DataInput in, class_2505 tracker, int depth) throws IOException {
        class_2487 c = new class_2487();
        byte t;
        while ((t = in.readByte()) != field_33251) {
            String key = in.readUTF();
            tracker.standinAdd(28 + 2L * key.length());
            c.entries.put(key, NbtValue.read(t, in, tracker, depth));
        }
        return c;
    }
    @Override public String method_10714() {
        StringBuilder b = new StringBuilder("{");
        // Keys are appended raw, whereas the host quotes and escapes a key that is not a plain
        // name.
        entries.forEach((k, v) -> { if (b.length() > 1) b.append(','); b.append(k).append(':').append(v.method_10714()); });
        return b.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }
    @Override public String toString() { return method_10714(); }
}
