// Stand-in for Minecraft's net.minecraft.client.render.Tessellator (host type): one shared allocator that hands
// out BufferBuilders.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_9799 allocator = new class_9799(786432);

    /** getInstance */
    public static class_289 method_1348() {
        return INSTANCE;
    }

    /** begin(DrawMode, VertexFormat) */
    public class_287 method_60827(class_293.class_5596 mode, class_293 format) {
        return new class_287(allocator, mode, format);
    }
}
