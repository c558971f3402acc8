// Stand-in for Minecraft's net.minecraft.client.MinecraftClient (host type): the client's state (window, options,
// screen, player, world, connection, integrated server, sound manager), its task queue (execute), a tick loop
// at 20 ticks a second firing ClientTickEvents, and a frame loop that moves the camera with the mouse, renders
// the world (GameRenderer), the HUD (InGameHud, then HudRenderCallback) and the open screen into the
// framebuffer's image. Input comes from the client start's script (standin.ClientMain).
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import standin.RenderClock;

public class class_310 implements Executor {
    private static volatile class_310 instance;

    /** runDirectory */
    public final File field_1697;
    /** options */
    public final class_315 field_1690;
    /** world */
    public volatile class_638 field_1687;
    /** player */
    public volatile class_746 field_1724;
    /** currentScreen */
    public volatile class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772;
    /** inGameHud */
    public final class_329 field_1705;
    /** gameRenderer */
    public final class_757 field_1773;
    /** worldRenderer */
    public final class_761 field_1769;
    /** mouse */
    public final class_312 field_1729;

    private final class_1041 window;
    private final class_1144 soundManager;
    private final class_320 session;
    private final class_32 levelStorage;
    private final class_340 debugHud;
    private final class_374 toastManager;
    private final class_918 itemRenderer;
    private final class_276 framebuffer;
    private final RenderClock clock = new RenderClock();
    private final Thread thread;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> pendingShots = new ArrayList<>();
    private volatile boolean running = true;
    private volatile class_1132 server;
    private volatile class_634 networkHandler;
    private long ticks;
    private int itemUseCooldown;
    private int fps;
    private int framesThisSecond;
    private long secondStart = System.nanoTime();

    /** Stand-in constructor: the client of this run directory, window size and (offline) user name. */
    public class_310(File runDirectory, int width, int height, String username) {
        instance = this;
        this.thread = Thread.currentThread();
        this.field_1697 = runDirectory;
        this.field_1690 = new class_315();
        this.window = new class_1041(width, height);
        this.session = new class_320(username);
        this.levelStorage = new class_32(new File(runDirectory, "saves").toPath());
        this.soundManager = new class_1144(this);
        this.field_1729 = new class_312(this);
        this.framebuffer = new class_276(width, height);
        this.field_1772 = new class_327();
        this.field_1705 = new class_329(this);
        this.debugHud = new class_340();
        this.toastManager = new class_374();
        this.itemRenderer = new class_918();
        this.field_1769 = new class_761(this);
        this.field_1773 = new class_757(this);
        field_1690.method_42474().standinOnChange(v -> standinOnResolutionChanged());
        standinOnResolutionChanged();
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    // ---- host getters ----

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getSession */
    public class_320 method_1548() {
        return session;
    }

    /** getLevelStorage */
    public class_32 method_1586() {
        return levelStorage;
    }

    /** getNetworkHandler: null when not connected. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getServer: the integrated server, or null. */
    public class_1132 method_1576() {
        return server;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** getDebugHud */
    public class_340 method_53526() {
        return debugHud;
    }

    /** getToastManager */
    public class_374 method_1566() {
        return toastManager;
    }

    /** getItemRenderer */
    public class_918 method_1480() {
        return itemRenderer;
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return class_3300.standinClasspath();
    }

    /** getRenderTickCounter */
    public class_9779 method_60646() {
        return clock;
    }

    /** createIntegratedServerLoader */
    public class_7196 method_41735() {
        return new class_7196(this);
    }

    /** getCurrentFps: frames rendered during the last whole second. */
    public int method_47599() {
        return fps;
    }

    /** isPaused: single player with a screen open that pauses the game. */
    public boolean method_1493() {
        class_437 s = field_1755;
        return server != null && s != null && s.method_25421();
    }

    /** scheduleStop: the loop ends after the current frame. */
    public void method_1592() {
        running = false;
    }

    /** Stand-in: false once the game was asked to stop. */
    public boolean standinRunning() {
        return running;
    }

    /** execute: runs now on the client thread, otherwise queued for it. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    // ---- screens ----

    /** setScreen: null with no world gives the title screen; a new screen is initialised at the scaled size
     *  (which fires ScreenEvents.AFTER_INIT, where a listener may set yet another screen). */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        if (old != null && old != screen) old.standinRemoved();
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.standinInit(this, window.method_4486(), window.method_4502());
        }
    }

    // ---- connection ----

    /** disconnect: leaves the world (DISCONNECT fires), stops the integrated server, no world, no player. */
    public void method_18099() {
        class_634 h = networkHandler;
        networkHandler = null;
        if (h != null) h.standinClose();
        class_1132 s = server;
        server = null;
        if (s != null) s.standinStopAndWait();
        field_1687 = null;
        field_1724 = null;
    }

    /** Stand-in: a connection handler is in play (set by the join), or null when it ends. */
    public void standinSetNetworkHandler(class_634 handler) {
        this.networkHandler = handler;
    }

    /** Stand-in: the integrated server now running (set by IntegratedServerLoader). */
    public void standinSetServer(class_1132 server) {
        this.server = server;
    }

    // ---- loop ----

    /** Stand-in: client ticks since start. */
    public long standinTicks() {
        return ticks;
    }

    /** Stand-in: whether the caller is on the client thread. */
    public boolean standinOnThread() {
        return Thread.currentThread() == thread;
    }

    /** Stand-in: runs the client until scheduleStop: whole ticks as they fall due (each one first runs
     *  {@code input}), queued tasks, then one frame; about 20 frames a second. Leaves the world at the end. */
    public void standinRun(Runnable input) {
        while (running) {
            long start = System.nanoTime();
            int due = clock.standinBeginFrame(start, 50f, method_1493());
            for (int i = 0; i < due && running; i++) {
                if (input != null) input.run();
                tick();
            }
            runTasks();
            render();
            long left = 50_000_000L - (System.nanoTime() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
        method_18099();
    }

    private void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            try {
                r.run();
            } catch (RuntimeException e) {
                System.err.println("[standin] client task failed: " + e);
                e.printStackTrace();
            }
        }
    }

    /** One client tick: tasks (the host runs them before its ticks), START event, game keys, the connection
     *  (server moves and world changes), the player and the world, END event. */
    private void tick() {
        runTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        class_634 h = networkHandler;
        if (h != null) h.standinTick();
        if (field_1755 == null && field_1724 != null) handleGameKeys();
        if (field_1687 != null && field_1724 != null && !method_1493()) {
            field_1724.method_5773();
            field_1687.standinTick();
            field_1773.standinTick();
        }
        if (h != null && field_1724 != null) h.standinSendMove();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        ticks++;
    }

    /** The host's handleInputEvents: perspective, hotbar, inventory, chat, the attack key (its presses drained,
     *  the attack itself not stood in) and the use key (item use: again every 4 ticks while held; letting go
     *  stops a use in progress). */
    private void handleGameKeys() {
        while (field_1690.field_1824.method_1436()) field_1690.method_31043(field_1690.method_31044().method_31036());
        for (int i = 0; i < 9; i++) {
            while (field_1690.field_1852[i].method_1436()) field_1724.method_31548().field_7545 = i;
        }
        while (field_1690.field_1822.method_1436()) method_1507(new class_490(field_1724));
        while (field_1690.field_1890.method_1436()) method_1507(new class_408(""));
        while (field_1690.field_1845.method_1436()) method_1507(new class_408("/"));
        while (field_1690.field_1886.method_1436()) { }
        class_634 h = networkHandler;
        if (h == null) return;
        if (field_1724.method_6115()) {
            if (!field_1690.field_1904.method_1434()) h.standinStopUsing();
            while (field_1690.field_1904.method_1436()) { }
        } else {
            boolean use = false;
            while (field_1690.field_1904.method_1436()) use = true;
            if (itemUseCooldown > 0) itemUseCooldown--;
            if (use || (field_1690.field_1904.method_1434() && itemUseCooldown == 0)) {
                itemUseCooldown = 4;
                h.standinUseItem(class_1268.field_5808);
            }
        }
    }

    private void render() {
        field_1729.method_1606(0.05);
        class_332 ctx = framebuffer.standinBeginFrame(this);
        field_1773.method_3192(clock, true);
        float delta = clock.method_60637(false);
        if (field_1687 != null && field_1724 != null) {
            field_1705.standinRender(ctx, clock);
            HudRenderCallback.EVENT.invoker().onHudRender(ctx, clock);
        }
        class_437 s = field_1755;
        if (s != null) {
            int mx = (int) (field_1729.method_1603() * window.method_4486() / window.method_4480());
            int my = (int) (field_1729.method_1604() * window.method_4502() / window.method_4507());
            s.standinRender(ctx, mx, my, delta);
        }
        ctx.method_51452();
        framebuffer.standinEndFrame(ctx);
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - secondStart >= 1_000_000_000L) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
        List<String> shots;
        synchronized (pendingShots) {
            shots = new ArrayList<>(pendingShots);
            pendingShots.clear();
        }
        for (String name : shots) {
            class_318.method_22690(field_1697, name, framebuffer, t -> System.out.println(t.getString()));
        }
    }

    /** Stand-in: the window size changed: recompute the GUI scale, resize the framebuffer, re-init the screen. */
    public void standinOnResolutionChanged() {
        int scale = window.method_4476(field_1690.method_42474().method_41753(), false);
        window.method_15997(scale);
        if (framebuffer != null) framebuffer.standinResize(window.method_4489(), window.method_4506());
        class_437 s = field_1755;
        if (s != null) s.standinInit(this, window.method_4486(), window.method_4502());
    }

    // ---- input from the script (the host's Keyboard and Mouse callbacks) ----

    /** Stand-in: a key or mouse button goes down or up. With a screen open the screen gets key presses; in game
     *  Esc opens the game menu, F1 hides the HUD, F3 toggles the debug HUD, and the key bindings on that key are held/pressed. */
    public void standinKey(class_3675.class_306 key, boolean down) {
        if (key.standinType() == class_3675.class_307.field_1672) {
            field_1729.standinButton(key.standinCode(), down);
            return;
        }
        int code = key.standinCode();
        window.standinSetKeyDown(code, down);
        if (!down) {
            class_304.method_1416(key, false);
            return;
        }
        class_437 s = field_1755;
        if (s != null) {
            s.standinKeyPressed(code, 0, 0);
            return;
        }
        if (code == 256) {
            if (field_1687 != null) method_1507(new class_433(true));
            return;
        }
        if (code == 290) field_1690.field_1842 = !field_1690.field_1842;
        if (code == 292) debugHud.method_53539();
        class_304.method_1416(key, true);
        class_304.method_1420(key);
    }

    /** Stand-in: characters typed into the open screen. */
    public void standinType(String text) {
        class_437 s = field_1755;
        if (s == null) return;
        text.codePoints().forEach(cp -> {
            for (char c : Character.toChars(cp)) s.standinCharTyped(c, 0);
        });
    }

    /** Stand-in: the cursor moves to a GUI (scaled) point. */
    public void standinMoveGui(double x, double y) {
        field_1729.standinMoveTo(x * window.method_4480() / window.method_4486(),
                y * window.method_4507() / window.method_4502());
    }

    /** Stand-in: a relative mouse move of (dx, dy) window pixels (turns the camera in game). */
    public void standinLook(double dx, double dy) {
        field_1729.standinMoveTo(field_1729.method_1603() + dx, field_1729.method_1604() + dy);
    }

    /** Stand-in: the wheel turns. */
    public void standinScroll(double notches) {
        field_1729.standinScroll(notches);
    }

    /** Stand-in: a screenshot of the next frame goes to runDirectory/screenshots/name. */
    public void standinScreenshot(String name) {
        synchronized (pendingShots) {
            pendingShots.add(name);
        }
    }
}
