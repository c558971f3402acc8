// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (host type): the NBT binary format, plain or gzipped.
package net.minecraft;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    public static class_2487 method_10629(InputStream in, class_2505 tracker) throws IOException {
        return method_10625(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), tracker);
    }
    public static void method_10634(class_2487 nbt, OutputStream out) throws IOException {
        GZIPOutputStream gz = new GZIPOutputStream(out);
        DataOutputStream d = new DataOutputStream(new BufferedOutputStream(gz));
        method_10628(nbt, d);
        d.flush();
        gz.finish();
    }

    /** Reads a named root compound (the name is dropped). */
    public static class_2487 method_10625(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        if (type != class_2520.field_33261) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (class_2487) standin.NbtValue.read(type, in, tracker, 0);
    }
    /** Writes a root compound with an empty name. */
    public static void method_10628(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(class_2520.field_33261);
        out.writeUTF("");
        nbt.method_10713(out);
    }
}
