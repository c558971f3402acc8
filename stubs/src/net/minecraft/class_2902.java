// Stand-in for Minecraft's net.minecraft.world.Heightmap (host type): per column of a chunk, one above the
// highest block that matches the type's test (the bottom Y when none does).
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
    private final class_2791 chunk;
    private final class_2903 type;
    private final short[] heights = new short[256]; // stored as height - bottomY

    class_2902(class_2791 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
    }

    /** One above the highest matching block in the column (x, z in 0..15). */
    public int method_12603(int x, int z) { return heights[(z & 15) * 16 + (x & 15)] + chunk.method_31607(); }

    private void set(int x, int z, int height) { heights[(z & 15) * 16 + (x & 15)] = (short) (height - chunk.method_31607()); }

    /** Follows a block change in the column; true when the height moved. */
    public boolean method_12597(int x, int y, int z, class_2680 state) {
        int top = method_12603(x, z);
        if (y <= top - 2) return false;
        if (type.test.test(state)) {
            if (y >= top) { set(x, z, y + 1); return true; }
        } else if (top - 1 == y) {
            class_2338.class_2339 p = new class_2338.class_2339();
            int x0 = chunk.method_12004().method_8326() + (x & 15), z0 = chunk.method_12004().method_8328() + (z & 15);
            for (int yy = y - 1; yy >= chunk.method_31607(); yy--) {
                if (type.test.test(chunk.method_8320(p.method_10103(x0, yy, z0)))) { set(x, z, yy + 1); return true; }
            }
            set(x, z, chunk.method_31607());
            return true;
        }
        return false;
    }

    // Stand-in for Minecraft's Heightmap.Type (host type): which blocks count.
    public enum class_2903 {
        field_13194(s -> !s.method_26215()),                                // WORLD_SURFACE_WG
        field_13202(s -> !s.method_26215()),                                // WORLD_SURFACE
        field_13195(s -> s.standinBlocksMovement()),                        // OCEAN_FLOOR_WG
        field_13200(s -> s.standinBlocksMovement()),                        // OCEAN_FLOOR
        field_13197(s -> s.standinBlocksMovement() || !s.method_26227().method_15769()), // MOTION_BLOCKING
        field_13203(s -> (s.standinBlocksMovement() || !s.method_26227().method_15769()) && !s.standinIsLeaves()); // MOTION_BLOCKING_NO_LEAVES

        final Predicate<class_2680> test;

        class_2903(Predicate<class_2680> test) { this.test = test; }

        /** Stand-in: whether a state counts for this heightmap (host getBlockPredicate). */
        public boolean standinTest(class_2680 state) { return test.test(state); }
    }
}
