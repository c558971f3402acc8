// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext (host type): what a
// world-render listener gets for the frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

public interface WorldRenderContext {
    /** The view (camera rotation) already applied; translating by -camera pos puts world coordinates in view. */
    class_4587 matrixStack();

    class_9779 tickCounter();

    class_4184 camera();

    Matrix4f positionMatrix();

    class_638 world();

    /** The world renderer's consumers, drawn by the host later in the same frame. */
    class_4597 consumers();
}
