// Stand-in for Minecraft's net.minecraft.util.shape.VoxelShape (host type): a shape as a list of boxes in
// block-local coordinates (0..1 for a full cube).
package net.minecraft;

import java.util.List;

public final class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean method_1110() { return boxes.isEmpty(); }

    /** Largest coordinate along an axis; negative infinity when empty. */
    public double method_1105(class_2350.class_2351 axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) m = Math.max(m, switch (axis) { case field_11048 -> b.field_1320; case field_11052 -> b.field_1325; case field_11051 -> b.field_1324; });
        return m;
    }

    /** Stand-in: smallest coordinate along an axis; positive infinity when empty (host getMin). */
    public double standinMin(class_2350.class_2351 axis) {
        double m = Double.POSITIVE_INFINITY;
        for (class_238 b : boxes) m = Math.min(m, switch (axis) { case field_11048 -> b.field_1323; case field_11052 -> b.field_1322; case field_11051 -> b.field_1321; });
        return m;
    }

    /** Stand-in: the boxes (host getBoundingBoxes). */
    public List<class_238> standinBoxes() { return boxes; }

    /** Stand-in: the boxes moved to a block position (host offset(...).getBoundingBoxes()). */
    public List<class_238> standinBoxesAt(class_2338 pos) {
        return boxes.stream().map(b -> b.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260())).toList();
    }

    /** Stand-in: whether the boxes cover the whole unit cube (host: equals fullCube after simplification). */
    public boolean standinIsFullCube() {
        for (class_238 b : boxes)
            if (b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1 && b.field_1324 >= 1) return true;
        return false;
    }

    /** Stand-in: the first hit of the segment on this shape placed at pos, or null (host raycast). */
    public class_3965 standinRaycast(class_243 from, class_243 to, class_2338 pos) {
        double bestT = Double.MAX_VALUE;
        double[] best = null;
        for (class_238 b : boxes) {
            double[] r = b.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260()).standinRaycast(from, to);
            if (r != null && r[0] < bestT) { bestT = r[0]; best = r; }
        }
        if (best == null) return null;
        class_2350 side = switch ((int) best[1]) {
            case 0 -> best[2] < 0 ? class_2350.field_11039 : class_2350.field_11034;
            case 1 -> best[2] < 0 ? class_2350.field_11033 : class_2350.field_11036;
            default -> best[2] < 0 ? class_2350.field_11043 : class_2350.field_11035;
        };
        class_243 hit = from.method_35590(to, best[0]);
        return new class_3965(hit, side, pos, best[0] == 0);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
