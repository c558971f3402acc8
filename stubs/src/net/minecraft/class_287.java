// Stand-in for Minecraft's net.minecraft.client.render.BufferBuilder (host type): counts vertices, checks that
// each vertex carries every element its format needs (as the host does), ignores elements the format lacks,
// and drops the data.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_287 implements class_4588 {
    private final class_9799 allocator;
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final Set<String> written = new HashSet<>();
    private int vertexCount;
    private boolean building = true;

    public class_287(class_9799 allocator, class_293.class_5596 mode, class_293 format) {
        this.allocator = allocator;
        this.mode = mode;
        this.format = format;
    }

    private void checkVertexDone() {
        if (vertexCount == 0) return;
        for (String e : format.elements) {
            if (!written.contains(e)) {
                throw new IllegalStateException("Missing elements in vertex: " + e + " (format " + format + ")");
            }
        }
    }

    private class_287 put(String element) {
        if (!building) throw new IllegalStateException("Not building!");
        if (vertexCount == 0) throw new IllegalStateException("Not currently building vertex");
        if (format.standinHas(element)) written.add(element);
        return this;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        checkVertexDone();
        written.clear();
        written.add(class_293.POS);
        vertexCount++;
        allocator.standinReserve((long) vertexCount * format.vertexSize);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return put(class_293.COLOR);
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return put(class_293.UV0);
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        return put(class_293.UV1);
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return put(class_293.UV2);
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return put(class_293.NORMAL);
    }

    /** Stand-in: finish, or null when no vertex was written (the host's endNullable). */
    class_9801 standinEndNullable() {
        if (!building) throw new IllegalStateException("Not building!");
        checkVertexDone();
        building = false;
        return vertexCount == 0 ? null : new class_9801(format, mode, vertexCount);
    }

    /** end(): the built buffer; an empty builder is an error, as in the host. */
    public class_9801 method_60800() {
        class_9801 built = standinEndNullable();
        if (built == null) throw new IllegalStateException("BufferBuilder was empty");
        return built;
    }
}
