// Stand-in for Minecraft's net.minecraft.client.render.block.entity.BlockEntityRendererFactory (host type).
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 ctx);

    // Stand-in for BlockEntityRendererFactory.Context (host type): what a renderer may ask for.
    class class_5615 {
        private final class_898 entityRenderDispatcher;
        private final class_918 itemRenderer;

        public class_5615(class_898 entityRenderDispatcher, class_918 itemRenderer) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
        }

        /** getEntityRenderDispatcher */
        public class_898 method_43334() {
            return entityRenderDispatcher;
        }

        /** getItemRenderer */
        public class_918 method_43335() {
            return itemRenderer;
        }
    }
}
