// Stand-in for Minecraft's net.minecraft.world.gen.chunk.Blender (host type): blending with old terrain, never done here.
package net.minecraft;

public class class_6748 {
    private static final class_6748 NO_BLENDING = new class_6748();

    private class_6748() {}

    /** The blender that blends nothing (host getNoBlending). */
    public static class_6748 method_39004() { return NO_BLENDING; }
}
