// Stand-in for Minecraft's net.minecraft.client.gl.GlUniform (host type): a named uniform that keeps the values
// set into it (no GPU upload).
package net.minecraft;

public class class_284 extends class_278 implements AutoCloseable {
    private final String name;
    private final float[] values;

    public class_284(String name, int count) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
    }

    @Override
    public void method_35657(float a, float b, float c, float d) {
        standinSet(a, b, c, d);
    }

    /** Stand-in: store the first values (extra ones beyond the uniform's size are ignored). */
    public void standinSet(float... v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }

    @Override
    public void close() {
    }
}
