// Stand-in for Minecraft's net.minecraft.client.render.entity.EntityRenderer (host type): the base the mod's
// renderers extend; name labels are not drawn.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    /** dispatcher */
    protected final class_898 field_4676;
    /** shadowRadius */
    protected float field_4673;

    protected class_897(class_5617.class_5618 ctx) {
        this.field_4676 = ctx.method_32166();
    }

    /** render(entity, yaw, tickDelta, matrices, vertexConsumers, light): the base only asks about a label. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers,
                            int light) {
        if (method_3921(entity)) {
            // the name label is text in the world: not rebuilt (nothing drawn)
        }
    }

    /** hasLabel: only a visible custom name would show one; the stand-in entities carry none by default. */
    protected boolean method_3921(T entity) {
        return false;
    }

    /** getTexture */
    public abstract class_2960 method_3931(T entity);
}
