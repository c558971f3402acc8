// Stand-in for Minecraft's net.minecraft.util.math.BlockPos (host type): an immutable block position.
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    // Packing as the host does: 26 bits x, 26 bits z, 12 bits y.
    private static final int BX = 26, BZ = 26, BY = 12;

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static class_2338 method_49638(class_2374 p) { return method_49637(p.method_10216(), p.method_10214(), p.method_10215()); }

    /** Stand-in: packs three coordinates in a long (the host's BlockPos.asLong(int,int,int)). */
    public static long method_10064(int x, int y, int z) {
        return ((long) x & ((1L << BX) - 1)) << (BY + BZ) | ((long) z & ((1L << BZ) - 1)) << BY | ((long) y & ((1L << BY) - 1));
    }
    public long method_10063() { return method_10064(method_10263(), method_10264(), method_10260()); }
    public static class_2338 method_10092(long l) {
        int x = (int) (l << (64 - BX - BY - BZ) >> (64 - BX));
        int z = (int) (l << (64 - BZ - BY) >> (64 - BZ));
        int y = (int) (l << (64 - BY) >> (64 - BY));
        return new class_2338(x, y, z);
    }

    public class_2338 method_10062() { return this; }
    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10093(class_2350 d) { return method_10069(d.method_10148(), d.method_10164(), d.method_10165()); }

    /** Every position of the box spanned by the two corners, x fastest then y then z; one mutable cursor. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.method_10263(), b.method_10263()), x1 = Math.max(a.method_10263(), b.method_10263());
        int y0 = Math.min(a.method_10264(), b.method_10264()), y1 = Math.max(a.method_10264(), b.method_10264());
        int z0 = Math.min(a.method_10260(), b.method_10260()), z1 = Math.max(a.method_10260(), b.method_10260());
        long total = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        return () -> new Iterator<>() {
            final class_2339 cur = new class_2339();
            long i = 0;
            public boolean hasNext() { return i < total; }
            public class_2338 next() {
                if (i >= total) throw new NoSuchElementException();
                int w = x1 - x0 + 1, h = y1 - y0 + 1;
                long k = i++;
                return cur.method_10103(x0 + (int) (k % w), y0 + (int) (k / w % h), z0 + (int) (k / w / h));
            }
        };
    }

    // Stand-in for Minecraft's BlockPos.Mutable (host type): a position that can be moved in place.
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339(int x, int y, int z) { super(x, y, z); }
        public class_2339 method_10103(int x, int y, int z) { standinSet(x, y, z); return this; }
        public class_2339 method_33098(int y) { standinSet(method_10263(), y, method_10260()); return this; }
        @Override public class_2338 method_10062() { return new class_2338(method_10263(), method_10264(), method_10260()); }
        /** Offsets of a mutable position are immutable positions, as in the host. */
        @Override public class_2338 method_10069(int dx, int dy, int dz) { return super.method_10069(dx, dy, dz).method_10062(); }
    }
}
