// Stand-in for the Fantasy library's xyz.nucleoid.fantasy.RuntimeWorldHandle (library type): the handle of a
// runtime world; deleting it sends the world's players to the overworld spawn and removes the world.
package xyz.nucleoid.fantasy;

import java.util.ArrayList;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public final class RuntimeWorldHandle {
    private final Fantasy fantasy;
    private final class_3218 world;
    private boolean deleted;

    RuntimeWorldHandle(Fantasy fantasy, class_3218 world) {
        this.fantasy = fantasy;
        this.world = world;
    }

    public class_3218 asWorld() { return world; }

    public class_5321<class_1937> getRegistryKey() { return world.method_27983(); }

    public void delete() {
        if (deleted) return;
        deleted = true;
        class_3218 overworld = fantasy.server().method_30002();
        if (overworld != null && overworld != world) {
            for (class_3222 p : new ArrayList<>(world.method_18456())) {
                int y = overworld.method_8624(net.minecraft.class_2902.class_2903.field_13197, 0, 0);
                p.method_14251(overworld, 0.5, Math.max(y, overworld.method_8615() + 1), 0.5, p.method_36454(), p.method_36455());
            }
        }
        fantasy.server().standinRemoveWorld(world);
        fantasy.forget(this);
        world.close();
    }
}
