// Stand-in for Minecraft's net.minecraft.util.shape.VoxelShapes (host type): building shapes from boxes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private class_259() {}

    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    public static class_265 method_1073() { return EMPTY; }
    public static class_265 method_1077() { return FULL; }

    /** A box shape; an inverted or flat box gives the empty shape. */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < 1e-7 || y2 - y1 < 1e-7 || z2 - z1 < 1e-7) return EMPTY;
        return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }

    /** Both shapes' boxes together. */
    public static class_265 method_1084(class_265 a, class_265 b) {
        if (a.method_1110()) return b;
        if (b.method_1110()) return a;
        List<class_238> all = new ArrayList<>(a.standinBoxes());
        all.addAll(b.standinBoxes());
        return new class_265(all);
    }
}
