// Stand-in for Minecraft's net.minecraft.client.render.RenderLayer (host type): a named layer with its vertex
// format and draw mode; textured layers are made once per texture. Drawing a layer consumes its vertices.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 {
    private static final Map<String, class_1921> TEXTURED = new ConcurrentHashMap<>();
    private static final class_1921 LIGHTNING = new class_1921("lightning", class_290.field_1576, null);
    private static final class_1921 TEXT_BACKGROUND =
            new class_1921("text_background", class_290.standinPositionColorLight, null);
    private static final class_1921 SOLID = new class_1921("solid", class_290.standinBlock, null);
    private static final class_1921 CUTOUT_MIPPED = new class_1921("cutout_mipped", class_290.standinBlock, null);
    private static final class_1921 CUTOUT = new class_1921("cutout", class_290.standinBlock, null);
    private static final class_1921 TRANSLUCENT = new class_1921("translucent", class_290.standinBlock, null);

    final String name;
    final class_293 format;
    final class_293.class_5596 mode = class_293.class_5596.field_27382;
    final class_2960 texture;

    protected class_1921(String name, class_293 format, class_2960 texture) {
        this.name = name;
        this.format = format;
        this.texture = texture;
    }

    private static class_1921 textured(String name, class_2960 texture) {
        // A layer here keeps only a name, vertex format, draw mode and texture, so the cutout,
        // no-cull and emissive translucent layers differ only by name, while the game's layers
        // also set culling, blending, lightmap and similar render state.
        return TEXTURED.computeIfAbsent(name + "|" + texture, k -> new class_1921(name, class_290.standinEntity, texture));
    }

    /** Stand-in: draw (consume) what a builder holds for this layer. */
    void standinDraw(class_287 builder) {
        class_9801 built = builder.standinEndNullable();
        if (built != null) class_286.standinDraw(built);
    }

    /** getLightning */
    public static class_1921 method_23593() {
        return LIGHTNING;
    }

    /** getTextBackground */
    public static class_1921 method_49045() {
        return TEXT_BACKGROUND;
    }

    /** getEntityCutout */
    public static class_1921 method_23576(class_2960 texture) {
        return textured("entity_cutout", texture);
    }

    /** getEntityCutoutNoCull */
    public static class_1921 method_23578(class_2960 texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    /** getEntityTranslucentEmissive */
    public static class_1921 method_42600(class_2960 texture) {
        return textured("entity_translucent_emissive", texture);
    }

    /** getSolid (block layer, for BlockRenderLayerMap) */
    public static class_1921 method_23577() {
        return SOLID;
    }

    /** getCutoutMipped */
    public static class_1921 method_23579() {
        return CUTOUT_MIPPED;
    }

    /** getCutout */
    public static class_1921 method_23581() {
        return CUTOUT;
    }

    /** getTranslucent */
    public static class_1921 method_23583() {
        return TRANSLUCENT;
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + (texture == null ? "" : ":" + texture) + "]";
    }
}
