// Stand-in for Minecraft's net.minecraft.nbt.NbtSizeTracker (host type): caps the bytes an NBT read may take.
package net.minecraft;

public class class_2505 {
    private final long max;
    private long used;

    public class_2505(long maxBytes) { this.max = maxBytes; }

    public static class_2505 method_53898() { return new class_2505(Long.MAX_VALUE); }

    /** Stand-in: counts bytes read; throws past the cap. */
    public void standinAdd(long bytes) {
        used += bytes;
        if (used > max) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + used + " bytes where max allowed: " + max);
    }
}
