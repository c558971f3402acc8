// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry (host type):
// sky and cloud renderers by world key; the stand-in's WorldRenderer uses them in place of vanilla sky/clouds.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public final class DimensionRenderingRegistry {
    private static final Map<class_5321<class_1937>, SkyRenderer> SKY = new ConcurrentHashMap<>();
    private static final Map<class_5321<class_1937>, CloudRenderer> CLOUDS = new ConcurrentHashMap<>();

    private DimensionRenderingRegistry() {
    }

    /** The first renderer registered for a key stays. */
    public static void registerSkyRenderer(class_5321<class_1937> key, SkyRenderer renderer) {
        SKY.putIfAbsent(Objects.requireNonNull(key), Objects.requireNonNull(renderer));
    }

    public static void registerCloudRenderer(class_5321<class_1937> key, CloudRenderer renderer) {
        CLOUDS.putIfAbsent(Objects.requireNonNull(key), Objects.requireNonNull(renderer));
    }

    public static SkyRenderer getSkyRenderer(class_5321<class_1937> key) {
        return SKY.get(key);
    }

    public static CloudRenderer getCloudRenderer(class_5321<class_1937> key) {
        return CLOUDS.get(key);
    }

    @FunctionalInterface
    public interface SkyRenderer {
        void render(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface CloudRenderer {
        void render(WorldRenderContext context);
    }
}
