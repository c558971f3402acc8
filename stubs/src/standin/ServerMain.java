// Stand-in glue (no host type): the dedicated server start. Makes the run directory (run/ by default; first
// argument or -Dstandin.runDir), loads the mod through the Fabric Loader stand-in, starts a dedicated server with
// an overworld, and reads console commands from stdin ("stop" ends the server, "list" shows the players).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.fabricmc.api.EnvType;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.MinecraftServer;

public final class ServerMain {
    private ServerMain() {
    }

    public static void main(String[] args) throws Exception {
        if (MixinLoader.relaunch(ServerMain.class, args, false)) return; // the mixins apply inside
        Path runDir = Path.of(args.length > 0 ? args[0] : System.getProperty("standin.runDir", "run"));
        MinecraftServer server = start(runDir);
        Thread thread = server.standinThread();
        Thread console = new Thread(() -> readConsole(server), "Server console handler");
        console.setDaemon(true);
        console.start();
        thread.join();
        System.exit(server.standinCrash() == null ? 0 : 1);
    }

    /** Loads the mod and starts a dedicated server in {@code runDir} (the server start, and the tests' way in). */
    public static MinecraftServer start(Path runDir) {
        Loader.setup(runDir, EnvType.SERVER);
        MinecraftServer.LOGGER.info("Starting dedicated server in {}", Loader.INSTANCE.getGameDir());
        Loader.runMain();
        DedicatedServer server = new DedicatedServer(Loader.INSTANCE.getGameDir(),
                Integer.getInteger("standin.maxPlayers", 20));
        server.standinStartThread();
        return server;
    }

    private static void readConsole(MinecraftServer server) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (server.standinIsRunning() && (line = in.readLine()) != null) {
                String command = line.strip();
                if (command.isEmpty()) continue;
                server.execute(() -> console(server, command));
            }
        } catch (IOException e) {
            MinecraftServer.LOGGER.error("Exception handling console input", e);
        }
    }

    /** One console line, on the server thread: the host's own "stop" and "list", else the command dispatcher. */
    private static void console(MinecraftServer server, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        if (command.equals("stop")) {
            MinecraftServer.LOGGER.info("Stopping the server");
            server.method_3747(false);
        } else if (command.equals("list")) {
            class_3324 pm = server.method_3760();
            StringBuilder names = new StringBuilder();
            for (class_3222 p : pm.method_14571()) {
                if (names.length() > 0) names.append(", ");
                names.append(p.method_7334().getName());
            }
            MinecraftServer.LOGGER.info("There are {} of a max of {} players online: {}", pm.method_14574(),
                    pm.method_14592(), names);
        } else {
            server.standinRunCommand(server.standinConsoleSource(), command);
        }
    }

    /** The dedicated server: an overworld of group B's plain ServerWorld. */
    static final class DedicatedServer extends MinecraftServer {
        DedicatedServer(Path runDir, int maxPlayers) {
            super(runDir, maxPlayers);
        }

        @Override
        public boolean method_3816() {
            return true;
        }

        @Override
        protected class_2170.class_5364 standinCommandEnvironment() {
            return class_2170.class_5364.DEDICATED;
        }

        @Override
        protected void standinLoadWorlds() {
            standinAddWorld(class_3218.standinOverworld(this));
        }
    }
}
