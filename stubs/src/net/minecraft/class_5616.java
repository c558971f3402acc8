// Stand-in for Minecraft's net.minecraft.client.render.block.entity.BlockEntityRendererFactories (host type):
// the registry of block-entity renderer factories by block-entity type.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new ConcurrentHashMap<>();

    /** register(type, factory) */
    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
        FACTORIES.put(type, factory);
    }

    /** Stand-in: the factory registered for a type, or null. */
    public static class_5614<?> standinFactory(class_2591<?> type) {
        return FACTORIES.get(type);
    }
}
