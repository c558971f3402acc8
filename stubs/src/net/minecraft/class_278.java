// Stand-in for Minecraft's net.minecraft.client.gl.Uniform (host type): the do-nothing uniform base.
package net.minecraft;

public class class_278 {
    /** set(FFFF) */
    public void method_35657(float a, float b, float c, float d) {
    }
}
