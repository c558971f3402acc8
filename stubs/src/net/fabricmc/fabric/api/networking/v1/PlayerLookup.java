// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PlayerLookup (host type): players of a world
// by where they are — those whose view takes in a chunk (tracking), those within a radius (around).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PlayerLookup {
    private PlayerLookup() {}

    /**
     * Players of {@code world} whose loaded area holds the chunk of {@code pos}: within the view distance
     * (system property {@code standin.viewDistance}, default 10 chunks) of their own chunk, square.
     */
    public static Collection<class_3222> tracking(class_3218 world, class_2338 pos) {
        int view = Integer.getInteger("standin.viewDistance", 10);
        int cx = pos.method_10263() >> 4;
        int cz = pos.method_10260() >> 4;
        List<class_3222> result = new ArrayList<>();
        for (class_3222 p : world.method_18456()) {
            class_2338 at = p.method_24515();
            if (Math.abs((at.method_10263() >> 4) - cx) <= view && Math.abs((at.method_10260() >> 4) - cz) <= view) {
                result.add(p);
            }
        }
        return result;
    }

    /** Players of {@code world} within {@code radius} blocks of {@code pos}. */
    public static Collection<class_3222> around(class_3218 world, class_243 pos, double radius) {
        double r2 = radius * radius;
        List<class_3222> result = new ArrayList<>();
        for (class_3222 p : world.method_18456()) {
            if (p.method_5707(pos) <= r2) result.add(p);
        }
        return result;
    }
}
