// Stand-in for Minecraft's net.minecraft.util.math.MathHelper (host type): small maths helpers.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15357(double v) { return (int) Math.floor(v); }
    /**
     * These return exact Math.sin and Math.cos values. Minecraft's MathHelper reads a 65536-entry
     * sine table instead, so its results differ slightly.
     */
    public static float method_15374(float r) { return (float) Math.sin(r); }
    public static float method_15362(float r) { return (float) Math.cos(r); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    /** Degrees wrapped into [-180, 180). */
    public static float method_15393(float d) {
        float w = d % 360f;
        if (w >= 180f) w -= 360f;
        if (w < -180f) w += 360f;
        return w;
    }
    public static double method_15338(double d) {
        double w = d % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }
    /** Stand-in: linear interpolation (the host's lerp(FFF)). */
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
}
