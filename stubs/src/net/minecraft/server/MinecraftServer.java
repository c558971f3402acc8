// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (host type): the server. Keeps the run directory,
// the worlds (RegistryKey -> ServerWorld), the player manager, the command manager and the tick manager; runs the
// tick loop at the tick manager's rate on its own thread, runs tasks handed to execute() on that thread, and
// fires Fabric's lifecycle and tick events where the host fires them.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_8915;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer implements Executor {
    public static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    private final Path runDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private class_3218 overworld;
    private final class_3324 playerManager;
    private final class_8915 tickManager = new class_8915();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final List<class_2535> connections = new CopyOnWriteArrayList<>();
    private final long[] tickTimes = new long[100];
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private volatile Throwable crash;
    private int ticks;
    private class_2170 commandManager;

    protected MinecraftServer(Path runDirectory, int maxPlayers) {
        this.runDirectory = runDirectory.toAbsolutePath().normalize();
        this.playerManager = new class_3324(this, maxPlayers);
    }

    // ------------------------------------------------------------------ host members the mod calls

    /** getOverworld */
    public class_3218 method_30002() {
        return overworld;
    }

    /** isSingleplayer (the integrated server says true). */
    public boolean method_3724() {
        return false;
    }

    /** isDedicated */
    public abstract boolean method_3816();

    /** stop: ends the tick loop after the current tick; waits for the server to finish unless called on its thread. */
    public void method_3747(boolean waitForShutdown) {
        running = false;
        if (waitForShutdown && Thread.currentThread() != serverThread && serverThread != null) {
            try {
                stopped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getRunDirectory */
    public Path method_3831() {
        return runDirectory;
    }

    /** getAverageTickTime in milliseconds over the last 100 ticks. */
    public float method_54832() {
        int n = Math.min(ticks, tickTimes.length);
        if (n == 0) return 0.0f;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += tickTimes[i];
        return (float) (sum / (double) n / 1.0e6);
    }

    /** getTickManager */
    public class_8915 method_54833() {
        return tickManager;
    }

    /** Runs the task now when called on the server thread, else queues it for the server thread. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    // ------------------------------------------------------------------ stand-in members

    /**
     * Stand-in: whether survival players may fly without being kicked (vanilla isFlightEnabled: a dedicated server's
     * allow-flight, false unless -Dstandin.allowFlight=true; always true on the integrated server).
     */
    public boolean standinFlightEnabled() {
        return !method_3816() || Boolean.getBoolean("standin.allowFlight");
    }

    /** Stand-in: adds a world (the first added is the overworld). Fantasy (group B) calls this. */
    public void standinAddWorld(class_3218 world) {
        synchronized (worlds) {
            worlds.put(world.method_27983(), world);
            if (overworld == null) overworld = world;
        }
    }

    /** Stand-in: removes a world (Fantasy deleting a temporary world). */
    public void standinRemoveWorld(class_3218 world) {
        synchronized (worlds) {
            worlds.remove(world.method_27983(), world);
        }
    }

    /** Stand-in: the worlds, in the order added (a copy). */
    public List<class_3218> standinWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    /** Stand-in: the world of that key, or null (vanilla getWorld). */
    public class_3218 standinGetWorld(class_5321<class_1937> key) {
        synchronized (worlds) {
            return worlds.get(key);
        }
    }

    /**
     * Stand-in: puts a connection in the server's network IO list (vanilla ServerNetworkIo): its play handler is
     * ticked every server tick and, once the connection closes, leaves the game. The local client's connection
     * belongs here; a bot's does not (its handler never ticks, as on the host).
     */
    public void standinAcceptConnection(class_2535 connection) {
        connections.add(connection);
    }

    public boolean standinIsRunning() {
        return running;
    }

    /** Stand-in: the error that ended the tick loop, or null. */
    public Throwable standinCrash() {
        return crash;
    }

    public Thread standinThread() {
        return serverThread;
    }

    /** Stand-in: waits until SERVER_STARTED has fired (or the server failed to start). */
    public void standinAwaitStarted() throws InterruptedException {
        started.await();
    }

    /** Stand-in: waits until the server has fully stopped. */
    public void standinAwaitStopped() throws InterruptedException {
        stopped.await();
    }

    /** Stand-in: writes a message to the server log (vanilla sendMessage of the server as command output). */
    public void standinLog(class_2561 message) {
        String line = message.getString();
        if (message.method_10851() instanceof class_2588 tr && line.equals(tr.method_11022()) && tr.method_11023().length > 0) {
            // A vanilla key the stand-in's lang table lacks: show its arguments too.
            StringBuilder b = new StringBuilder(line).append(' ');
            for (Object a : tr.method_11023()) b.append('[').append(a instanceof class_2561 t ? t.getString() : a).append(']');
            line = b.toString();
        }
        LOGGER.info(line);
    }

    /** Stand-in: the command source of the console (op level 4, named "Server"). */
    public class_2168 standinConsoleSource() {
        return class_2168.standinOfConsole(this);
    }

    /** Stand-in: the command manager (vanilla getCommandManager); made when the server starts. */
    public class_2170 standinCommandManager() {
        return commandManager;
    }

    /** Stand-in: runs a command line (a leading "/" is allowed) through the command dispatcher as this source. */
    public int standinRunCommand(class_2168 source, String command) {
        return commandManager.standinExecute(source, command);
    }

    /** Stand-in: which commands environment this server registers for. */
    protected abstract class_2170.class_5364 standinCommandEnvironment();

    /** Stand-in: creates the worlds before SERVER_STARTED (vanilla loadWorld); at least the overworld. */
    protected abstract void standinLoadWorlds();

    /** Stand-in: starts the server on a new thread named "Server thread". */
    public Thread standinStartThread() {
        Thread t = new Thread(this::standinRun, "Server thread");
        serverThread = t;
        t.start();
        return t;
    }

    /**
     * Stand-in: runs the server on the calling thread until it stops: SERVER_STARTING, worlds, SERVER_STARTED, the
     * tick loop at the tick manager's rate, then SERVER_STOPPING, players disconnected, SERVER_STOPPED.
     */
    public void standinRun() {
        serverThread = Thread.currentThread();
        try {
            // Vanilla builds its CommandManager while loading data packs, before SERVER_STARTING.
            commandManager = new class_2170(standinCommandEnvironment(), new class_7157() { });
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
            standinLoadWorlds();
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
            started.countDown();
            LOGGER.info("Done! Server started with {} world(s)", worlds.size());
            long next = System.nanoTime();
            while (running) {
                long now = System.nanoTime();
                long late = now - next;
                if (late > 2_000_000_000L && ticks > 20) {
                    LOGGER.warn("Can't keep up! Is the server overloaded? Running {}ms or {} ticks behind",
                            late / 1_000_000L, late / tickManager.standinNanosPerTick());
                    next = now;
                }
                next += tickManager.standinNanosPerTick();
                tick();
                runTasksUntil(next);
            }
        } catch (Throwable t) {
            crash = t;
            LOGGER.error("Encountered an unexpected exception", t);
        } finally {
            started.countDown();
            shutdown();
            stopped.countDown();
        }
    }

    private void runTasksUntil(long deadline) throws InterruptedException {
        while (running) {
            long wait = deadline - System.nanoTime();
            if (wait <= 0) break;
            Runnable r = tasks.poll(wait, TimeUnit.NANOSECONDS);
            if (r != null) runTask(r);
        }
        runTasks();
    }

    private void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) runTask(r);
    }

    /** A failing task is logged and the server goes on, as on the host. */
    private static void runTask(Runnable r) {
        try {
            r.run();
        } catch (Exception e) {
            LOGGER.error("Error executing task on Server", e);
        }
    }

    private void tick() {
        long start = System.nanoTime();
        ticks++;
        runTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 world : standinWorlds()) {
            ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(world);
            world.method_18765(() -> System.nanoTime() - start < tickManager.standinNanosPerTick());
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
        tickConnections();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickTimes[ticks % tickTimes.length] = System.nanoTime() - start;
    }

    /** The network IO tick: live connections tick their play handler, closed ones leave the game. */
    private void tickConnections() {
        for (class_2535 c : connections) {
            class_3244 h = c.standinPlayHandler();
            if (c.standinIsDisconnected()) {
                connections.remove(c);
                if (h != null) h.standinOnDisconnected(c.standinDisconnectReason());
            } else {
                c.standinTick();
            }
        }
    }

    private void shutdown() {
        LOGGER.info("Stopping server");
        try {
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        } catch (Throwable t) {
            LOGGER.error("Error while stopping", t);
        }
        try {
            playerManager.standinDisconnectAll();
            runTasks();
            tickConnections();
        } catch (Throwable t) {
            LOGGER.error("Error while disconnecting players", t);
        }
        try {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        } catch (Throwable t) {
            LOGGER.error("Error after stopping", t);
        }
        running = false;
    }
}
