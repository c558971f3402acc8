// Stand-in for Minecraft's net.minecraft.client.render.WorldRenderer (host type): each frame it sets the frustum
// and fog, runs the dimension's sky renderer, fires the Fabric world-render stages in order, renders the
// registered entity and block-entity renderers near the camera, runs the cloud renderer and draws its consumers.
// Terrain, vanilla sky/clouds/weather and lighting are not rebuilt (constant light).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.joml.Matrix4f;

public class class_761 {
    private final class_310 client;
    private final class_4597.class_4598 consumers =
            class_4597.method_22992(new LinkedHashMap<>(), new class_9799(786432));
    private final Map<class_2591<?>, class_827<?>> blockEntityRenderers = new HashMap<>();
    private class_898 entityDispatcher;
    /** frustum */
    private class_4604 field_27740;

    public class_761(class_310 client) {
        this.client = client;
    }

    /** getLightmapCoordinates(BlockRenderView, BlockPos): lighting is not rebuilt, full sky light, no block light. */
    public static int method_23794(class_1920 world, class_2338 pos) {
        // Minecraft reads the sky and block light at pos; here the light is always packed as block
        // 0 from bit 4 and sky 15 from bit 20, giving 0xF00000 (15728640) for every position.
        int sky = 15, block = 0;
        return block << 4 | sky << 20;
    }

    /** Stand-in: the consumers entity/block-entity renderers and world-render listeners write into. */
    public class_4597.class_4598 standinConsumers() {
        return consumers;
    }

    /** Stand-in: the entity render dispatcher (made on first use with the client's item renderer). */
    public class_898 standinEntityDispatcher() {
        if (entityDispatcher == null) entityDispatcher = new class_898(client.method_1480());
        return entityDispatcher;
    }

    /** Stand-in for the host's render(...): one frame of the world, seen from {@code camera}. */
    public void standinRender(class_9779 counter, class_4184 camera, class_757 gameRenderer, Matrix4f positionMatrix,
                              Matrix4f projectionMatrix) {
        class_638 world = client.field_1687;
        if (world == null) return;
        float tickDelta = counter.method_60637(false);
        class_243 cam = camera.method_19326();
        field_27740 = new class_4604(positionMatrix, projectionMatrix);
        field_27740.method_23088(cam.field_1352, cam.field_1351, cam.field_1350);
        class_898 dispatcher = standinEntityDispatcher();
        dispatcher.standinConfigure(camera);

        class_4587 viewStack = new class_4587();
        viewStack.standinMultiply(positionMatrix);
        WorldRenderContext ctx = new Context(viewStack, counter, camera, positionMatrix, world, consumers);

        DimensionRenderingRegistry.SkyRenderer sky = DimensionRenderingRegistry.getSkyRenderer(world.method_27983());
        if (sky != null) sky.render(ctx);
        // terrain fog: ends at the far plane, starts a little before it
        float far = gameRenderer.method_32796();
        RenderSystem.setShaderFogStart(far - class_3532.method_15363(far / 10.0F, 4.0F, 64.0F));
        RenderSystem.setShaderFogEnd(far);
        WorldRenderEvents.AFTER_SETUP.invoker().afterSetup(ctx);

        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(ctx);
        class_4587 matrices = new class_4587();
        renderEntities(world, camera, dispatcher, far, tickDelta, matrices);
        renderBlockEntities(world, cam, dispatcher, far, tickDelta, matrices);
        consumers.method_22993();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(ctx);

        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        DimensionRenderingRegistry.CloudRenderer clouds = DimensionRenderingRegistry.getCloudRenderer(world.method_27983());
        if (clouds != null) clouds.render(ctx);
        // Of the Fabric world-render stages only these five fire here; START,
        // BEFORE_BLOCK_OUTLINE, BLOCK_OUTLINE, BEFORE_DEBUG_RENDER and END listeners never run.
        WorldRenderEvents.LAST.invoker().onLast(ctx);
        consumers.method_22993();
    }

    private void renderEntities(class_638 world, class_4184 camera, class_898 dispatcher, float far, float tickDelta,
                                class_4587 matrices) {
        // Entities are cut off at the far plane (far 128 gives 16384), whereas Minecraft lets each
        // entity's own render distance decide.
        double maxSq = (double) far * far;
        for (class_1297 e : world.method_18112()) {
            if (e.method_31481()) continue;
            if (e == camera.standinFocusedEntity() && !camera.standinIsThirdPerson()) continue;
            if (dispatcher.method_23168(e) > maxSq) continue;
            if (!field_27740.method_23093(e.method_5829().method_1014(0.5))) continue;
            if (dispatcher.standinRenderer(e) == null) continue;
            dispatcher.standinRender(e, tickDelta, matrices, consumers, method_23794(world, e.method_24515()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntities(class_638 world, class_243 cam, class_898 dispatcher, float far, float tickDelta,
                                     class_4587 matrices) {
        // Block entities come from every loaded chunk in a square around the camera's chunk (far
        // 96 gives radius 6, so 13 by 13 chunks), not from built chunk sections as in Minecraft.
        int radius = (int) Math.ceil(far / 16.0F);
        int ccx = class_3532.method_15357(cam.field_1352) >> 4, ccz = class_3532.method_15357(cam.field_1350) >> 4;
        for (int cx = ccx - radius; cx <= ccx + radius; cx++) {
            for (int cz = ccz - radius; cz <= ccz + radius; cz++) {
                if (!world.method_8393(cx, cz)) continue;
                for (class_2586 be : world.method_8497(cx, cz).method_12214().values()) {
                    class_827 renderer = blockEntityRenderer(be.method_11017(), dispatcher);
                    if (renderer == null) continue;
                    class_2338 pos = be.method_11016();
                    double dx = pos.method_10263() + 0.5 - cam.field_1352, dy = pos.method_10264() + 0.5 - cam.field_1351,
                            dz = pos.method_10260() + 0.5 - cam.field_1350;
                    int range = renderer.method_33893();
                    if (dx * dx + dy * dy + dz * dz >= (double) range * range) continue;
                    if (!renderer.method_3563(be) && !field_27740.method_23093(new class_238(pos))) continue;
                    matrices.method_22903();
                    matrices.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351,
                            pos.method_10260() - cam.field_1350);
                    renderer.method_3569(be, tickDelta, matrices, consumers, method_23794(world, pos), class_4608.field_21444);
                    matrices.method_22909();
                }
            }
        }
    }

    private class_827<?> blockEntityRenderer(class_2591<?> type, class_898 dispatcher) {
        if (!blockEntityRenderers.containsKey(type)) {
            class_5614<?> factory = class_5616.standinFactory(type);
            blockEntityRenderers.put(type, factory == null ? null
                    : factory.create(new class_5614.class_5615(dispatcher, client.method_1480())));
        }
        return blockEntityRenderers.get(type);
    }

    private record Context(class_4587 matrixStack, class_9779 tickCounter, class_4184 camera, Matrix4f positionMatrix,
                           class_638 world, class_4597 consumers) implements WorldRenderContext {
    }
}
