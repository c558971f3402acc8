// Stand-in for Fabric API's net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap (host type): the
// render layer each block's model goes into (solid unless set).
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

public interface BlockRenderLayerMap {
    BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap() {
        private final Map<class_2248, class_1921> layers = new ConcurrentHashMap<>();

        @Override
        public void putBlock(class_2248 block, class_1921 layer) {
            if (block == null || layer == null) throw new NullPointerException("block/layer");
            layers.put(block, layer);
        }

        @Override
        public class_1921 standinLayer(class_2248 block) {
            return layers.getOrDefault(block, class_1921.method_23577());
        }
    };

    void putBlock(class_2248 block, class_1921 layer);

    default void putBlocks(class_1921 layer, class_2248... blocks) {
        for (class_2248 block : blocks) putBlock(block, layer);
    }

    /** Stand-in: the layer set for a block (solid by default). */
    class_1921 standinLayer(class_2248 block);
}
