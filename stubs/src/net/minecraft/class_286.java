// Stand-in for Minecraft's net.minecraft.client.render.BufferRenderer (host type): "draws" a built buffer with
// the shader set in RenderSystem, i.e. checks and consumes it; nothing reaches a screen (no OpenGL).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {
    /** drawWithGlobalProgram(BuiltBuffer) */
    public static void method_43433(class_9801 buffer) {
        if (RenderSystem.getShader() == null) {
            buffer.close();
            throw new IllegalStateException("No shader set for drawWithGlobalProgram");
        }
        standinDraw(buffer);
    }

    /** Stand-in: consume a built buffer (render layers draw through here too). */
    static void standinDraw(class_9801 buffer) {
        buffer.standinConsume();
    }
}
