// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (host type): answers from standin.Loader
// (game dir = run directory, config dir = run/config, environment type of the start that ran).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.api.EnvType;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return standin.Loader.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    EnvType getEnvironmentType();

    boolean isModLoaded(String id);
}
