// Stand-in for Minecraft's net.minecraft.client.render.VertexFormats (host type): the formats the mod and the
// render layers use.
package net.minecraft;

public class class_290 {
    /** POSITION_COLOR */
    public static final class_293 field_1576 = new class_293(class_293.POS, class_293.COLOR);
    /** Stand-in: POSITION_COLOR_LIGHT (text background, lightning-free layers with light). */
    static final class_293 standinPositionColorLight = new class_293(class_293.POS, class_293.COLOR, class_293.UV2);
    /** Stand-in: POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL (entity layers). */
    static final class_293 standinEntity = new class_293(class_293.POS, class_293.COLOR, class_293.UV0,
            class_293.UV1, class_293.UV2, class_293.NORMAL);
    /** Stand-in: POSITION_COLOR_TEXTURE_LIGHT_NORMAL (block layers). */
    static final class_293 standinBlock = new class_293(class_293.POS, class_293.COLOR, class_293.UV0,
            class_293.UV2, class_293.NORMAL);
}
