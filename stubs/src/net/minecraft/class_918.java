// Stand-in for Minecraft's net.minecraft.client.render.item.ItemRenderer (host type): item models are not
// rebuilt, so an item is drawn as nothing; the call is still checked for its inputs.
package net.minecraft;

public class class_918 {
    /** renderItem(stack, mode, light, overlay, matrices, vertexConsumers, world, seed) */
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (stack == null || mode == null || matrices == null || vertexConsumers == null) {
            throw new NullPointerException("renderItem argument");
        }
    }
}
