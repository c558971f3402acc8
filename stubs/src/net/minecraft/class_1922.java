// Stand-in for Minecraft's net.minecraft.world.BlockView (host type): read access to blocks, and block raycasts
// that walk the grid cell by cell and test each cell's shape.
package net.minecraft;

public interface class_1922 extends class_5539 {
    class_2586 method_8321(class_2338 pos);

    class_2680 method_8320(class_2338 pos);

    /** The fluid at a position (host getFluidState). */
    default class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    /** First block (or fluid, as the context asks) the segment meets; a miss at the end point otherwise. */
    default class_3965 method_17742(class_3959 ctx) {
        class_243 from = ctx.method_17750(), to = ctx.method_17747();
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        class_2350 missSide = standinFacing(-dx, -dy, -dz);
        class_2338 endPos = class_2338.method_49637(to.field_1352, to.field_1351, to.field_1350);
        if (dx == 0 && dy == 0 && dz == 0) return class_3965.method_17778(to, missSide, endPos);
        // Voxel walk (Amanatides-Woo) from the start cell to the end cell.
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int ex = endPos.method_10263(), ey = endPos.method_10264(), ez = endPos.method_10260();
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.field_1352 - x) : from.field_1352 - x);
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.field_1351 - y) : from.field_1351 - y);
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.field_1350 - z) : from.field_1350 - z);
        class_2338.class_2339 p = new class_2338.class_2339();
        int guard = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z) + 3;
        for (int i = 0; i < guard; i++) {
            p.method_10103(x, y, z);
            if (y >= method_31607() && y < method_31600()) {
                class_3965 hit = standinHitCell(ctx, p.method_10062(), from, to);
                if (hit != null) return hit;
            }
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) { if (tmx > 1) break; x += sx; tmx += tdx; }
            else if (tmy < tmz) { if (tmy > 1) break; y += sy; tmy += tdy; }
            else { if (tmz > 1) break; z += sz; tmz += tdz; }
        }
        return class_3965.method_17778(to, missSide, endPos);
    }

    /** Stand-in: the nearer of the block and fluid hits in one cell, or null. */
    private class_3965 standinHitCell(class_3959 ctx, class_2338 pos, class_243 from, class_243 to) {
        class_2680 state = method_8320(pos);
        class_3965 block = ctx.method_17748(state, this, pos).standinRaycast(from, to, pos);
        class_3610 fluid = state.method_26227();
        class_3965 wet = fluid.method_15769() ? null : ctx.method_17749(fluid, this, pos).standinRaycast(from, to, pos);
        if (block == null) return wet;
        if (wet == null) return block;
        return from.method_1025(wet.method_17784()) < from.method_1025(block.method_17784()) ? wet : block;
    }

    /** Stand-in: the direction closest to a vector (host Direction.getFacing). */
    static class_2350 standinFacing(double x, double y, double z) {
        class_2350 best = class_2350.field_11043;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : class_2350.values()) {
            double dot = x * d.method_10148() + y * d.method_10164() + z * d.method_10165();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
}
