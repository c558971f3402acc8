// Stand-in for Minecraft's net.minecraft.entity.EntityDimensions (host type): width, height, eye height, and the
// box they make at a position.
package net.minecraft;

public final class class_4048 {
    private final float width, height, eyeHeight;

    private class_4048(float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** Stand-in: dimensions with an explicit eye height. */
    public static class_4048 standinOf(float width, float height, float eyeHeight) {
        return new class_4048(width, height, eyeHeight);
    }

    /** Stand-in: a player's dimensions in a pose (standing 0.6x1.8 eyes 1.62, crouching 1.5/1.27, low 0.6/0.4). */
    public static class_4048 standinPlayer(class_4050 pose) {
        return switch (pose) {
            case field_18081 -> new class_4048(0.6F, 1.5F, 1.27F);
            case field_18079 -> new class_4048(0.6F, 0.6F, 0.4F);
            default -> new class_4048(0.6F, 1.8F, 1.62F);
        };
    }

    public float standinWidth() { return width; }
    public float standinHeight() { return height; }
    public float standinEyeHeight() { return eyeHeight; }

    public class_238 method_30231(double x, double y, double z) {
        double h = width / 2.0;
        return new class_238(x - h, y, z - h, x + h, y + height, z + h);
    }
    public class_238 method_30757(class_243 pos) { return method_30231(pos.field_1352, pos.field_1351, pos.field_1350); }

    @Override public String toString() { return "EntityDimensions[" + width + "x" + height + ", eye " + eyeHeight + "]"; }
}
