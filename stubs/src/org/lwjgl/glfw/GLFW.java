// Stand-in for LWJGL's org.lwjgl.glfw.GLFW (host library): only the GLFW key codes read by the mod and by the
// stand-in's input (InputUtil); there is no native window.
package org.lwjgl.glfw;

public final class GLFW {
    private GLFW() {
    }

    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_B = 66;
    public static final int GLFW_KEY_G = 71;
    public static final int GLFW_KEY_J = 74;
    public static final int GLFW_KEY_M = 77;
    public static final int GLFW_KEY_R = 82;
    public static final int GLFW_KEY_V = 86;
    public static final int GLFW_KEY_Z = 90;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_RIGHT_CONTROL = 345;
}
