// Stand-in for Minecraft's net.minecraft.client.render.OverlayTexture (host type): packed overlay coordinates.
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV: u 0, v 10 (no hurt tint, no white flash). */
    public static final int field_21444 = 10 << 16;
}
