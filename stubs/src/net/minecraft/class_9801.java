// Stand-in for Minecraft's net.minecraft.client.render.BuiltBuffer (host type): the result of a finished
// BufferBuilder, i.e. how many vertices of which format and draw mode; the vertex bytes are not kept.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    final class_293 format;
    final class_293.class_5596 mode;
    final int vertexCount;
    private boolean closed;

    class_9801(class_293 format, class_293.class_5596 mode, int vertexCount) {
        this.format = format;
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    /** Stand-in: mark the buffer as consumed; a buffer is drawn once. */
    void standinConsume() {
        if (closed) throw new IllegalStateException("BuiltBuffer already drawn or closed");
        closed = true;
    }

    @Override
    public void close() {
        closed = true;
    }
}
