// Stand-in glue (no host type): the Fabric Loader stand-in. Reads every fabric.mod.json on the class path,
// creates the entrypoints of a kind ("main", "client") in the order listed and answers FabricLoader.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class Loader implements FabricLoader {
    public static final Loader INSTANCE = new Loader();

    private volatile Path gameDir = Path.of("run").toAbsolutePath();
    private volatile EnvType env = EnvType.SERVER;
    private List<JsonObject> mods;

    private Loader() {
    }

    /** Sets the run directory (created with its config/ folder) and the side; called by the starts first. */
    public static void setup(Path runDir, EnvType side) {
        try {
            Files.createDirectories(runDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        INSTANCE.gameDir = runDir.toAbsolutePath().normalize();
        INSTANCE.env = side;
    }

    /** The parsed fabric.mod.json of every mod on the class path (context class loader). */
    public static synchronized List<JsonObject> mods() {
        if (INSTANCE.mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                Enumeration<URL> urls = loader().getResources("fabric.mod.json");
                Set<String> seen = new LinkedHashSet<>();
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if (!seen.add(url.toString())) continue;
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("reading fabric.mod.json", e);
            }
            INSTANCE.mods = found;
        }
        return INSTANCE.mods;
    }

    /**
     * Creates the entrypoint objects of one kind ("main", "client", ...) in the order the mods list them.
     * An entry is a class name (instantiated with its no-arg constructor) or "Class::staticField".
     */
    public static List<Object> entrypoints(String kind) {
        List<Object> out = new ArrayList<>();
        for (JsonObject mod : mods()) {
            if (!mod.has("entrypoints")) continue;
            JsonObject eps = mod.getAsJsonObject("entrypoints");
            if (!eps.has(kind)) continue;
            for (JsonElement e : eps.getAsJsonArray(kind)) {
                String value = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                out.add(create(value));
            }
        }
        return out;
    }

    /** Calls every "main" entrypoint's onInitialize, in order. */
    public static void runMain() {
        for (Object o : entrypoints("main")) ((ModInitializer) o).onInitialize();
    }

    /** Calls every "client" entrypoint's onInitializeClient, in order (used by the client start). */
    public static void runClient() {
        for (Object o : entrypoints("client")) ((ClientModInitializer) o).onInitializeClient();
    }

    private static Object create(String value) {
        try {
            int sep = value.indexOf("::");
            Class<?> c = Class.forName(sep < 0 ? value : value.substring(0, sep), true, loader());
            if (sep < 0) {
                var ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            }
            Field f = c.getDeclaredField(value.substring(sep + 2));
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + value, e);
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : Loader.class.getClassLoader();
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public EnvType getEnvironmentType() {
        return env;
    }

    @Override
    public boolean isModLoaded(String id) {
        if (id.equals("minecraft") || id.equals("fabricloader") || id.equals("java")) return true;
        for (JsonObject mod : mods()) {
            if (mod.has("id") && mod.get("id").getAsString().equals(id)) return true;
        }
        return false;
    }
}
