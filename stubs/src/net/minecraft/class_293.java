// Stand-in for Minecraft's net.minecraft.client.render.VertexFormat (host type): the ordered list of vertex
// elements (position, colour, uv, overlay, light, normal) with their byte size; DrawMode is the primitive kind.
package net.minecraft;

import java.util.List;

public class class_293 {
    /** Stand-in element names (the host's VertexFormatElement ids). */
    public static final String POS = "Position", COLOR = "Color", UV0 = "UV0", UV1 = "UV1", UV2 = "UV2",
            NORMAL = "Normal";

    final List<String> elements;
    final int vertexSize;

    class_293(String... elements) {
        this.elements = List.of(elements);
        int size = 0;
        for (String e : elements) {
            size += switch (e) {
                case POS, UV0 -> e.equals(POS) ? 12 : 8;
                case COLOR, UV1, UV2, NORMAL -> 4;
                default -> throw new IllegalArgumentException(e);
            };
        }
        this.vertexSize = size;
    }

    boolean standinHas(String element) {
        return elements.contains(element);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    // Stand-in for VertexFormat.DrawMode (host type): vertices per primitive.
    public enum class_5596 {
        field_27379(3), // TRIANGLES
        field_27382(4); // QUADS

        final int verticesPerPrimitive;

        class_5596(int n) {
            this.verticesPerPrimitive = n;
        }
    }
}
