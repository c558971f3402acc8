// Stand-in for Minecraft's net.minecraft.util.math.Box (host type): an axis-aligned box with real maths.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323, field_1322, field_1321; // minX, minY, minZ
    public final double field_1320, field_1325, field_1324; // maxX, maxY, maxZ

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        field_1323 = Math.min(x1, x2); field_1322 = Math.min(y1, y2); field_1321 = Math.min(z1, z2);
        field_1320 = Math.max(x1, x2); field_1325 = Math.max(y1, y2); field_1324 = Math.max(z1, z2);
    }
    public class_238(class_2338 p) {
        this(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1);
    }
    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }

    /** A box of the given size centred on a point. */
    public static class_238 method_30048(class_243 c, double dx, double dy, double dz) {
        return new class_238(c.field_1352 - dx / 2, c.field_1351 - dy / 2, c.field_1350 - dz / 2,
                c.field_1352 + dx / 2, c.field_1351 + dy / 2, c.field_1350 + dz / 2);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }
    public class_238 method_1014(double d) { return method_1009(d, d, d); }
    /** Shrinks on the side each sign points to (negative: min side grows, positive: max side shrinks). */
    public class_238 method_35580(double x, double y, double z) {
        double x1 = field_1323, y1 = field_1322, z1 = field_1321, x2 = field_1320, y2 = field_1325, z2 = field_1324;
        if (x < 0) x1 -= x; else x2 -= x;
        if (y < 0) y1 -= y; else y2 -= y;
        if (z < 0) z1 -= z; else z2 -= z;
        return new class_238(x1, y1, z1, x2, y2, z2);
    }
    /** Stand-in: grows toward the side the vector points (the host's stretch). */
    public class_238 method_1012(double x, double y, double z) {
        double x1 = field_1323, y1 = field_1322, z1 = field_1321, x2 = field_1320, y2 = field_1325, z2 = field_1324;
        if (x < 0) x1 += x; else x2 += x;
        if (y < 0) y1 += y; else y2 += y;
        if (z < 0) z1 += z; else z2 += z;
        return new class_238(x1, y1, z1, x2, y2, z2);
    }
    public class_238 method_18804(class_243 v) { return method_1012(v.field_1352, v.field_1351, v.field_1350); }

    public boolean method_1003(double x1, double y1, double z1, double x2, double y2, double z2) {
        return field_1323 < x2 && field_1320 > x1 && field_1322 < y2 && field_1325 > y1 && field_1321 < z2 && field_1324 > z1;
    }
    public boolean method_994(class_238 o) { return method_1003(o.field_1323, o.field_1322, o.field_1321, o.field_1320, o.field_1325, o.field_1324); }
    public boolean method_1008(double x, double y, double z) {
        return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
    }
    public boolean method_1006(class_243 v) { return method_1008(v.field_1352, v.field_1351, v.field_1350); }


    /** First point where the segment from -> to enters the box (slab test); empty when it misses. */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        if (method_1006(from)) return Optional.empty(); // as the host: a segment starting inside enters no face
        double[] t = standinRaycast(from, to);
        return t == null ? Optional.empty() : Optional.of(from.method_35590(to, t[0]));
    }

    /**
     * Stand-in: slab raycast of the segment from -> to. Returns {t, axis, sign} with t in [0,1] the entry
     * fraction, axis 0/1/2 the face's axis and sign -1 (min face) / +1 (max face); null on a miss.
     * A segment starting inside gives t = 0 and the axis of the nearest exit (used by block raycasts).
     */
    public double[] standinRaycast(class_243 from, class_243 to) {
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        double[] mn = {field_1323, field_1322, field_1321}, mx = {field_1320, field_1325, field_1324};
        double tEnter = 0, tExit = 1; int axis = -1; double sign = 0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (o[i] < mn[i] || o[i] > mx[i]) return null;
                continue;
            }
            double t1 = (mn[i] - o[i]) / d[i], t2 = (mx[i] - o[i]) / d[i];
            double s = -1;
            if (t1 > t2) { double k = t1; t1 = t2; t2 = k; s = 1; }
            if (t1 > tEnter) { tEnter = t1; axis = i; sign = s; }
            if (t2 < tExit) tExit = t2;
            if (tEnter > tExit) return null;
        }
        if (axis < 0) {
            // Starts inside: report the dominant axis of travel, entering face opposite to it.
            int best = 0;
            for (int i = 1; i < 3; i++) if (Math.abs(d[i]) > Math.abs(d[best])) best = i;
            axis = best; sign = d[best] > 0 ? -1 : 1;
        }
        return new double[] {tEnter, axis, sign};
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_238 b && b.field_1323 == field_1323 && b.field_1322 == field_1322 && b.field_1321 == field_1321
                && b.field_1320 == field_1320 && b.field_1325 == field_1325 && b.field_1324 == field_1324;
    }
    @Override public int hashCode() { return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324); }
    @Override public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
