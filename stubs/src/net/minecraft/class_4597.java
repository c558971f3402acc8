// Stand-in for Minecraft's net.minecraft.client.render.VertexConsumerProvider (host type): hands out a vertex
// consumer per render layer. Immediate keeps one pending builder per fixed layer (the same object until drawn)
// and a shared fallback builder that is drawn when another non-fixed layer is asked for.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** immediate(SequencedMap, BufferAllocator) */
    static class_4598 method_22992(SequencedMap<class_1921, class_9799> layerBuffers, class_9799 fallback) {
        return new class_4598(fallback, layerBuffers);
    }

    // Stand-in for VertexConsumerProvider.Immediate (host type).
    class class_4598 implements class_4597 {
        private final class_9799 fallback;
        private final SequencedMap<class_1921, class_9799> layerBuffers;
        private final Map<class_1921, class_287> pending = new HashMap<>();
        private class_1921 currentLayer;

        protected class_4598(class_9799 fallback, SequencedMap<class_1921, class_9799> layerBuffers) {
            this.fallback = fallback;
            this.layerBuffers = new LinkedHashMap<>(layerBuffers);
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            class_287 builder = pending.get(layer);
            if (builder != null) return builder;
            class_9799 own = layerBuffers.get(layer);
            if (own != null) {
                builder = new class_287(own, layer.mode, layer.format);
            } else {
                if (currentLayer != null) drawLayer(currentLayer);
                builder = new class_287(fallback, layer.mode, layer.format);
                currentLayer = layer;
            }
            pending.put(layer, builder);
            return builder;
        }

        private void drawLayer(class_1921 layer) {
            class_287 builder = pending.remove(layer);
            if (builder != null) layer.standinDraw(builder);
            if (layer == currentLayer) currentLayer = null;
        }

        /** draw(): the fallback layer first, then the fixed layers in their order. */
        public void method_22993() {
            if (currentLayer != null) drawLayer(currentLayer);
            for (class_1921 layer : layerBuffers.keySet()) drawLayer(layer);
        }
    }
}
