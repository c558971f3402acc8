// Stand-in for Minecraft's net.minecraft.entity.projectile.ProjectileUtil (host type): the entity raycast.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /**
     * raycast: the nearest entity (other than {@code entity}) in {@code box} matching the predicate whose bounding
     * box the segment min..max crosses, within {@code maxDistanceSq} of min; an entity whose box holds min is hit
     * at min. Null when none.
     */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box,
                                          Predicate<class_1297> predicate, double maxDistanceSq) {
        class_1937 world = entity.method_37908();
        double best = maxDistanceSq;
        class_1297 hit = null;
        class_243 at = null;
        for (class_1297 other : world.method_8333(entity, box, predicate)) {
            class_238 b = other.method_5829();
            if (b.method_1006(min)) {
                if (best >= 0.0) {
                    hit = other;
                    at = min;
                    best = 0.0;
                }
                continue;
            }
            Optional<class_243> p = b.method_992(min, max);
            if (p.isPresent()) {
                double d = min.method_1025(p.get());
                if (d < best || best == 0.0 && hit == null) {
                    hit = other;
                    at = p.get();
                    best = d;
                }
            }
        }
        return hit == null ? null : new class_3966(hit, at);
    }
}
