// Stand-in for Minecraft's net.minecraft.server.integrated.IntegratedServerLoader (host type): creates a
// single-player world, starts the integrated server on it and joins it.
package net.minecraft;

import java.io.File;
import java.util.function.Function;

public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) {
        this.client = client;
    }

    /** createAndStart: makes saves/levelName, starts the integrated server (blocking until its worlds exist),
     *  then the client player joins; on failure the parent screen comes back. */
    public void method_41895(String levelName, class_1940 levelInfo, class_5285 generatorOptions,
                             Function<class_5455, class_7723> dimensionsRegistrySupplier, class_437 parent) {
        File dir = new File(new File(client.field_1697, "saves"), levelName);
        dir.mkdirs();
        class_7723 dims = dimensionsRegistrySupplier.apply(class_5455.standinEmpty());
        try {
            client.method_18099();
            class_1132 server = class_1132.standinStart(client, dir, levelInfo, generatorOptions, dims);
            client.standinSetServer(server);
            class_634.standinJoinLocal(client, server);
        } catch (RuntimeException e) {
            System.err.println("[standin] cannot start the single-player world " + levelName + ": " + e);
            e.printStackTrace();
            client.method_18099();
            client.method_1507(parent);
        }
    }
}
