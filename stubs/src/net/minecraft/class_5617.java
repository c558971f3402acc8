// Stand-in for Minecraft's net.minecraft.client.render.entity.EntityRendererFactory (host type).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 ctx);

    // Stand-in for EntityRendererFactory.Context (host type).
    class class_5618 {
        private final class_898 renderDispatcher;
        private final class_918 itemRenderer;

        public class_5618(class_898 renderDispatcher, class_918 itemRenderer) {
            this.renderDispatcher = renderDispatcher;
            this.itemRenderer = itemRenderer;
        }

        /** getRenderDispatcher */
        public class_898 method_32166() {
            return renderDispatcher;
        }

        /** getItemRenderer */
        public class_918 method_32168() {
            return itemRenderer;
        }
    }
}
