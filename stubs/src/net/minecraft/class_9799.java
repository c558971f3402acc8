// Stand-in for Minecraft's net.minecraft.client.util.BufferAllocator (host type): a byte budget that grows
// as vertices are written; no native memory is reserved.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    private int capacity;
    private boolean closed;

    public class_9799(int size) {
        if (size < 0) throw new IllegalArgumentException("size " + size);
        this.capacity = size;
    }

    /** Stand-in: make room for {@code bytes} more bytes, doubling as the host's allocator does. */
    void standinReserve(long bytes) {
        if (closed) throw new IllegalStateException("Buffer allocator is closed");
        while (capacity < bytes) capacity = Math.max(capacity * 2, 256);
    }

    @Override
    public void close() {
        closed = true;
    }
}
