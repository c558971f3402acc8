// Stand-in for Minecraft's net.minecraft.client.render.GameRenderer (host type): the frame. render() updates the
// camera, builds the projection (fov, view bobbing) and view matrices with joml, has the WorldRenderer render the
// world (Fabric stages, sky, entity and block-entity renderers), renders the held items through the
// HeldItemRenderer, then applies the post effect (nothing drawn). The HUD and screens are the client's.
package net.minecraft;

import java.io.IOException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_757 {
    private static final Logger LOG = LoggerFactory.getLogger("GameRenderer");
    private static class_5944 positionColor, positionTex, positionTexColor, gui, guiOverlay;

    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_759 heldItemRenderer;
    private final class_4597.class_4598 handConsumers =
            class_4597.method_22992(new java.util.LinkedHashMap<>(), new class_9799(262144));
    private class_1297 cameraEntity;
    /** renderHand */
    private boolean field_3992 = true;
    /** postProcessor */
    private class_279 field_4024;
    /** postProcessorEnabled */
    private boolean field_4013;

    public class_757(class_310 client) {
        this.client = client;
        this.heldItemRenderer = new class_759(client);
    }

    /** Stand-in: the host's tick(), once per client tick: the held items move toward what the player holds. */
    public void standinTick() {
        heldItemRenderer.method_3220();
    }

    /** Stand-in: the held-item renderer (the host's firstPersonRenderer). */
    public class_759 standinHeldItemRenderer() {
        return heldItemRenderer;
    }

    /** render(tickCounter, tick): the world frame; nothing without a world and a player. */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        if (client.field_1724 != cameraEntity) {
            // the host's setCameraEntity on join/respawn tells the renderer
            cameraEntity = client.field_1724;
            method_3167(cameraEntity);
        }
        float tickDelta = tickCounter.method_60637(true);
        renderWorld(tickCounter, tickDelta);
        if (field_4024 != null && field_4013) field_4024.standinApply(tickDelta);
    }

    private void renderWorld(class_9779 tickCounter, float tickDelta) {
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, cameraEntity, !perspective.method_31034(), perspective.method_31035(),
                tickDelta);
        double fov = method_3196(camera, tickDelta, true);
        class_4587 bob = new class_4587();
        method_3186(bob, tickDelta); // view bobbing (the host's bobView option defaults to on)
        Matrix4f projection = projection(fov).mul(bob.method_23760().method_23761());
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.standinRotation()).conjugate());
        client.field_1769.standinRender(tickCounter, camera, this, view, projection);
        if (field_3992) renderHand(tickDelta);
    }

    private Matrix4f projection(double fov) {
        class_1041 window = client.method_22683();
        float aspect = window == null || window.method_4502() == 0 ? 16f / 9f
                : (float) window.method_4486() / window.method_4502();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, method_32796() * 4.0F);
    }

    private void renderHand(float tickDelta) {
        method_3196(camera, tickDelta, false); // the hand's fov (its projection draws nothing here)
        class_4587 matrices = new class_4587();
        matrices.method_22903();
        method_3186(matrices, tickDelta);
        class_746 player = client.field_1724;
        if (!camera.standinIsThirdPerson() && !client.field_1690.field_1842 && !player.method_7325()) {
            heldItemRenderer.standinRenderItem(tickDelta, matrices, handConsumers, player,
                    class_761.method_23794(client.field_1687, player.method_24515()));
        }
        matrices.method_22909();
    }

    /** getFov(camera, tickDelta, changingFov): the option's fov when the fov may change, else 70. */
    private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        double fov = 70.0;
        if (changingFov) fov = client.field_1690.method_41808().method_41753();
        return fov;
    }

    /** bobView: sway by the walking player's horizontal speed, phased by its age. */
    private void method_3186(class_4587 matrices, float tickDelta) {
        if (!(camera.standinFocusedEntity() instanceof class_1657 player)) return;
        float stride = (float) Math.min(player.method_18798().method_37267() * 0.6, 0.1);
        float phase = (player.field_6012 + tickDelta) * 0.6F * (float) Math.PI;
        matrices.method_22904(Math.sin(phase) * stride * 0.5F, -Math.abs(Math.cos(phase) * stride), 0.0);
        matrices.method_22907(new Quaternionf().rotationZ((float) Math.toRadians(Math.sin(phase) * stride * 3.0F)));
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(Math.abs(Math.cos(phase - 0.2F) * stride) * 5.0F)));
    }

    /** getFarPlaneDistance: view distance in blocks. */
    public float method_32796() {
        return client.field_1690.method_42503().method_41753() * 16.0F;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** onCameraEntitySet: the current post effect is dropped. */
    public void method_3167(class_1297 entity) {
        if (field_4024 != null) field_4024.close();
        field_4024 = null;
    }

    /** loadPostProcessor: on failure the effect is left unset and disabled. */
    void method_3168(class_2960 id) {
        if (field_4024 != null) field_4024.close();
        field_4024 = null;
        try {
            field_4024 = new class_279(client.method_1478(), id);
            field_4013 = true;
        } catch (IOException | RuntimeException e) {
            LOG.warn("Failed to load shader: {}", id, e);
            field_4013 = false;
        }
    }

    /** disablePostProcessor */
    public void method_3207() {
        if (field_4024 != null) field_4024.close();
        field_4024 = null;
    }

    /** getPositionColorProgram */
    public static class_5944 method_34540() {
        if (positionColor == null) positionColor = new class_5944("position_color");
        return positionColor;
    }

    /** getPositionTexProgram */
    public static class_5944 method_34542() {
        if (positionTex == null) positionTex = new class_5944("position_tex");
        return positionTex;
    }

    /** getPositionTexColorProgram */
    public static class_5944 method_34543() {
        if (positionTexColor == null) positionTexColor = new class_5944("position_tex_color");
        return positionTexColor;
    }

    /** getRenderTypeGuiProgram */
    public static class_5944 method_51771() {
        if (gui == null) gui = new class_5944("rendertype_gui");
        return gui;
    }

    /** getRenderTypeGuiOverlayProgram */
    public static class_5944 method_51772() {
        if (guiOverlay == null) guiOverlay = new class_5944("rendertype_gui_overlay");
        return guiOverlay;
    }
}
