// Stand-in for blaze3d's com.mojang.blaze3d.systems.RenderSystem (host type): the render state the mod sets and
// reads (shader, shader colour, fog), kept as plain values; no OpenGL.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

public final class RenderSystem {
    private static class_5944 shader;
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final float[] fogColor = {0f, 0f, 0f, 0f};
    private static float fogStart;
    private static float fogEnd = 1.0F;

    private RenderSystem() {
    }

    public static void setShader(Supplier<class_5944> supplier) {
        shader = supplier.get();
    }

    public static class_5944 getShader() {
        return shader;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /** The current shader colour (r, g, b, a); DrawContext tints with it. */
    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderFogColor(float r, float g, float b) {
        fogColor[0] = r;
        fogColor[1] = g;
        fogColor[2] = b;
        fogColor[3] = 1f;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    // Blend, cull and depth-write switches only steer OpenGL, which is not rebuilt.
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void depthMask(boolean mask) {
    }
}
