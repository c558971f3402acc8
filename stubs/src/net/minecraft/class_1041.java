// Stand-in for Minecraft's net.minecraft.client.util.Window (host type): a window with no native surface: its
// framebuffer size, the GUI scale factor computed from the option, and the keys held down.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_1041 {
    private static long nextHandle = 1L;

    private final long handle;
    private int width;
    private int height;
    private double scaleFactor = 1.0;
    private int scaledWidth;
    private int scaledHeight;
    private final Set<Integer> keysDown = new HashSet<>();

    /** Stand-in constructor: a window of this size in pixels. */
    public class_1041(int width, int height) {
        synchronized (class_1041.class) {
            this.handle = nextHandle++;
        }
        this.width = width;
        this.height = height;
        method_15997(1.0);
    }

    /** getHandle: an opaque id (no GLFW window). */
    public long method_4490() {
        return handle;
    }

    /** setWindowedSize */
    public void method_36813(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        method_15997(scaleFactor);
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_22683() == this) mc.standinOnResolutionChanged();
    }

    /** calculateScaleFactor: the given GUI scale (0 = auto), kept as large as fits 320x240, capped by it. */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int s = 1;
        while (s != guiScale && s < width && s < height && width / (s + 1) >= 320 && height / (s + 1) >= 240) s++;
        if (forceUnicodeFont && s % 2 != 0) s++;
        return s;
    }

    /** setScaleFactor: also sets the scaled (GUI) size, rounded up. */
    public void method_15997(double scale) {
        this.scaleFactor = scale;
        int w = (int) (width / scale);
        this.scaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        this.scaledHeight = height / scale > h ? h + 1 : h;
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }

    /** getScaledWidth */
    public int method_4486() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int method_4502() {
        return scaledHeight;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return width;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return height;
    }

    /** getWidth */
    public int method_4480() {
        return width;
    }

    /** getHeight */
    public int method_4507() {
        return height;
    }

    /** Stand-in: the input marks a key (GLFW code) down or up. */
    public synchronized void standinSetKeyDown(int code, boolean down) {
        if (down) keysDown.add(code);
        else keysDown.remove(code);
    }

    /** Stand-in: whether a key (GLFW code) is held. */
    public synchronized boolean standinIsKeyDown(int code) {
        return keysDown.contains(code);
    }
}
