// Stand-in for Minecraft's net.minecraft.network.PacketByteBuf (host type): Minecraft's wire primitives over a
// netty ByteBuf (big-endian): VarInt, UTF-8 strings with a VarInt length, UUIDs as two longs, byte arrays,
// block positions packed in a long. It wraps the buffer instead of being one (the mod never uses it as a
// ByteBuf).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) { this.parent = parent; }

    /** Stand-in: the netty buffer underneath. */
    public ByteBuf standinParent() { return parent; }

    // --- fixed-size primitives ---
    /** writeInt */
    public class_2540 method_53002(int value) { parent.writeInt(value); return this; }
    /** writeByte */
    public class_2540 method_52997(int value) { parent.writeByte(value); return this; }
    /** writeBoolean */
    public class_2540 method_52964(boolean value) { parent.writeBoolean(value); return this; }
    /** writeFloat */
    public class_2540 method_52941(float value) { parent.writeFloat(value); return this; }
    /** writeDouble */
    public class_2540 method_52940(double value) { parent.writeDouble(value); return this; }

    public int readInt() { return parent.readInt(); }
    public byte readByte() { return parent.readByte(); }
    public boolean readBoolean() { return parent.readBoolean(); }
    public float readFloat() { return parent.readFloat(); }
    public double readDouble() { return parent.readDouble(); }
    public long readLong() { return parent.readLong(); }
    public int readableBytes() { return parent.readableBytes(); }

    // --- VarInt: 7 bits per byte, low groups first, high bit = more follows; at most 5 bytes ---
    /** writeVarInt */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            parent.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        parent.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int method_10816() {
        int result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte b = parent.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
    }

    // --- strings ---
    /** writeString(value, maxLength): at most maxLength chars and maxLength*3 UTF-8 bytes. */
    public class_2540 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        method_10804(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    /** readString(maxLength) */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > parent.readableBytes()) {
            throw new DecoderException("Not enough bytes in buffer, expected " + length + ", but got " + parent.readableBytes());
        }
        byte[] bytes = new byte[length];
        parent.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    // --- UUID, byte arrays, block positions ---
    /** writeUuid */
    public class_2540 method_10797(UUID uuid) {
        parent.writeLong(uuid.getMostSignificantBits());
        parent.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** readUuid */
    public UUID method_10790() { return new UUID(parent.readLong(), parent.readLong()); }

    /** writeByteArray: VarInt length then the bytes. */
    public class_2540 method_10813(byte[] array) {
        method_10804(array.length);
        parent.writeBytes(array);
        return this;
    }

    /** readByteArray: at most the readable bytes. */
    public byte[] method_10795() {
        int length = method_10816();
        if (length < 0 || length > parent.readableBytes()) {
            throw new DecoderException("ByteArray with size " + length + " is bigger than allowed " + parent.readableBytes());
        }
        byte[] array = new byte[length];
        parent.readBytes(array);
        return array;
    }

    /** writeBlockPos: x in the top 26 bits, z in the next 26, y in the low 12 (two's complement each). */
    public class_2540 method_10807(class_2338 pos) {
        long packed = ((long) pos.method_10263() & 0x3FFFFFFL) << 38
                | ((long) pos.method_10260() & 0x3FFFFFFL) << 12
                | ((long) pos.method_10264() & 0xFFFL);
        parent.writeLong(packed);
        return this;
    }

    /** readBlockPos */
    public class_2338 method_10811() {
        long packed = parent.readLong();
        int x = (int) (packed >> 38);
        int z = (int) (packed << 26 >> 38);
        int y = (int) (packed << 52 >> 52);
        return new class_2338(x, y, z);
    }
}
