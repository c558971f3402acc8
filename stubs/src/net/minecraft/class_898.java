// Stand-in for Minecraft's net.minecraft.client.render.entity.EntityRenderDispatcher (host type): knows the
// camera, makes each entity type's renderer from the registered factory on first need, and renders the entities
// the world renderer hands it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

import org.joml.Quaternionf;

public class class_898 {
    private final class_918 itemRenderer;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private class_4184 camera;

    public class_898(class_918 itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    /** Stand-in: the camera of this frame (the host's configure). */
    public void standinConfigure(class_4184 camera) {
        this.camera = camera;
    }

    /** getSquaredDistanceToCamera(Entity) */
    public double method_23168(class_1297 entity) {
        return camera.method_19326().method_1025(entity.method_19538());
    }

    /** getRotation: the camera's rotation (billboards face the camera). */
    public Quaternionf method_24197() {
        return camera.standinRotation();
    }

    /** Stand-in: the renderer for an entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<T> standinRenderer(T entity) {
        class_1299<?> type = entity.method_5864();
        if (!renderers.containsKey(type)) {
            class_5617<?> factory = EntityRendererRegistry.standinFactory(type);
            renderers.put(type, factory == null ? null : factory.create(new class_5617.class_5618(this, itemRenderer)));
        }
        return (class_897<T>) renderers.get(type);
    }

    /** Stand-in: render one entity at its interpolated position relative to the camera. */
    public <T extends class_1297> void standinRender(T entity, float tickDelta, class_4587 matrices,
                                                      class_4597 consumers, int light) {
        class_897<T> renderer = standinRenderer(entity);
        if (renderer == null) return;
        class_243 at = entity.method_30950(tickDelta);
        class_243 cam = camera.method_19326();
        float yaw = class_3532.method_16439(tickDelta, entity.field_5982, entity.method_36454());
        matrices.method_22903();
        matrices.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351, at.field_1350 - cam.field_1350);
        renderer.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
        matrices.method_22909();
    }
}
