// Stand-in for Minecraft's net.minecraft.client.render.VertexConsumer (host type): the chainable vertex writer.
// Matrix forms transform for real (joml); implementations decide what to keep (BufferBuilder checks and drops).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    /** vertex(FFF): starts a vertex at this position. */
    class_4588 method_22912(float x, float y, float z);

    /** color(IIII) */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** texture(FF) */
    class_4588 method_22913(float u, float v);

    /** overlay(II) */
    class_4588 method_60796(int u, int v);

    /** light(II) */
    class_4588 method_22921(int u, int v);

    /** normal(FFF) */
    class_4588 method_22914(float x, float y, float z);

    /** color(FFFF), channels 0..1. */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** color(I), packed ARGB. */
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    /** light(I), packed block (low 16 bits) and sky (high 16 bits). */
    default class_4588 method_60803(int uv) {
        return method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    /** overlay(I), packed. */
    default class_4588 method_22922(int uv) {
        return method_60796(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    /** vertex(Matrix4f, FFF): the position transformed by the matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(p.x, p.y, p.z);
    }

    /** normal(MatrixStack.Entry, FFF): the normal turned by the entry's normal matrix, then normalised. */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.normalMatrix.transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0) n.normalize();
        return method_22914(n.x, n.y, n.z);
    }
}
