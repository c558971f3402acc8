// Stand-in for the Fantasy library's xyz.nucleoid.fantasy.Fantasy (library type): runtime worlds added to and
// removed from a running server. A temporary world is a new ServerWorld with the config's generator, seed, rules
// and time; it is deleted when its handle is, or when the server stops.
package xyz.nucleoid.fantasy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import xyz.nucleoid.fantasy.util.VoidChunkGenerator;

/**
 * One Fantasy per server, held weakly; the first get registers a single stopping hook that deletes
 * that server's remaining temporary worlds through their handles.
 */
public final class Fantasy {
    private static final Map<MinecraftServer, Fantasy> INSTANCES = new WeakHashMap<>();
    private static boolean hooked;

    private final MinecraftServer server;
    private final List<RuntimeWorldHandle> temporary = new ArrayList<>();

    private Fantasy(MinecraftServer server) { this.server = server; }

    public static synchronized Fantasy get(MinecraftServer server) {
        if (!hooked) {
            hooked = true;
            // Temporary worlds do not outlive the server.
            ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
                Fantasy f;
                synchronized (Fantasy.class) { f = INSTANCES.get(s); }
                if (f != null) f.deleteAll();
            });
        }
        return INSTANCES.computeIfAbsent(server, Fantasy::new);
    }

    public RuntimeWorldHandle openTemporaryWorld(RuntimeWorldConfig config) {
        return openTemporaryWorld(class_2960.method_60655("fantasy", "temporary_" + Long.toHexString(System.nanoTime())), config);
    }

    public RuntimeWorldHandle openTemporaryWorld(class_2960 key, RuntimeWorldConfig config) {
        class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, key);
        if (server.standinGetWorld(worldKey) != null) throw new IllegalArgumentException("World already exists: " + key);
        class_1928 rules = new class_1928();
        config.standinApplyRules(rules, server);
        // The config's dimension type is never read here, unlike the library, which gives the new
        // world that dimension type.
        class_3218 world = new class_3218(server, worldKey,
                config.getGenerator() != null ? config.getGenerator() : new VoidChunkGenerator(server), config.getSeed(), rules);
        world.standinSetDifficulty(config.getDifficulty());
        world.standinSetShouldTickTime(config.shouldTickTime());
        world.method_29199(config.getTimeOfDay());
        server.standinAddWorld(world);
        RuntimeWorldHandle handle = new RuntimeWorldHandle(this, world);
        synchronized (temporary) { temporary.add(handle); }
        return handle;
    }

    MinecraftServer server() { return server; }

    void forget(RuntimeWorldHandle handle) { synchronized (temporary) { temporary.remove(handle); } }

    private void deleteAll() {
        List<RuntimeWorldHandle> all;
        synchronized (temporary) { all = new ArrayList<>(temporary); }
        for (RuntimeWorldHandle h : all) h.delete();
    }
}
