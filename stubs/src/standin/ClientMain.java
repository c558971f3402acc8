// Stand-in glue (no host type): the client start. Sets up the loader for the client side, creates the
// MinecraftClient (window 854x480 unless -Dstandin.width/height), runs the "main" then "client" entrypoints,
// brings up the title screen and runs the client loop (20 ticks a second) while it reads a short input
// script on stdin, one command a line, executed at the start of client ticks:
//
//   press KEY            hold a key or button (KEY: w, a, space, escape, enter, left.shift, f1, 1..9,
//                        mouse.left, mouse.right, mouse.middle, or a full name like key.keyboard.e)
//   release KEY          let it go
//   tap KEY              press now, release on the next tick
//   type TEXT            characters typed into the open screen (chat ...)
//   move X Y             cursor to GUI point (X, Y) (the scaled coordinates screens use)
//   look DX DY           turn the camera as a mouse move of DX, DY window pixels would (in game)
//   click X Y [BUTTON]   move to GUI point (X, Y), press there, release on the next tick (left default)
//   scroll N             turn the wheel N notches (positive = up)
//   wait N               let N ticks pass before the next command
//   shot NAME.png        screenshot of the next frame into <run>/screenshots/NAME.png
//   quit                 stop the client
// Blank lines and lines starting with # are skipped. When stdin ends the client keeps running until
// something stops it. Options: -Dstandin.runDir=<dir> (default "run"), -Dstandin.user=<name> (default "Player").
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.EnvType;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public final class ClientMain {
    private static final String EOF = "\0eof";
    private final class_310 mc;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final List<class_3675.class_306> releaseNext = new ArrayList<>();
    private int waiting;
    private boolean ended;

    private ClientMain(class_310 mc) {
        this.mc = mc;
    }

    public static void main(String[] args) throws Exception {
        if (MixinLoader.relaunch(ClientMain.class, args, true)) return; // the mixins apply inside
        Path run = Path.of(System.getProperty("standin.runDir", "run"));
        Loader.setup(run, EnvType.CLIENT);
        class_310 mc = new class_310(Loader.INSTANCE.getGameDir().toFile(),
                Integer.getInteger("standin.width", 854), Integer.getInteger("standin.height", 480),
                System.getProperty("standin.user", "Player"));
        Loader.runMain();
        Loader.runClient();
        mc.method_1507(null); // no world: the title screen
        ClientMain script = new ClientMain(mc);
        Thread reader = new Thread(script::read, "standin-stdin");
        reader.setDaemon(true);
        reader.start();
        mc.standinRun(script::step);
        System.exit(0);
    }

    private void read() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String l;
            while ((l = r.readLine()) != null) lines.add(l);
        } catch (Exception e) {
            System.err.println("[standin] stdin: " + e);
        }
        lines.add(EOF);
    }

    /** Runs at the start of every client tick: releases taps, then commands up to the next wait. */
    private void step() {
        for (class_3675.class_306 k : releaseNext) mc.standinKey(k, false);
        releaseNext.clear();
        if (waiting > 0) {
            waiting--;
            return;
        }
        String line;
        while (!ended && waiting == 0 && (line = lines.poll()) != null) {
            if (line.equals(EOF)) {
                ended = true;
                break;
            }
            try {
                run(line.trim());
            } catch (RuntimeException e) {
                System.err.println("[standin] script line \"" + line + "\": " + e.getMessage());
            }
        }
    }

    private void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        String cmd = w[0].toLowerCase(Locale.ROOT);
        switch (cmd) {
            case "press", "release", "tap" -> {
                class_3675.class_306 k = key(w);
                mc.standinKey(k, !cmd.equals("release"));
                if (cmd.equals("tap")) releaseNext.add(k);
            }
            case "type" -> mc.standinType(line.substring(Math.min(line.length(), 5)));
            case "move" -> mc.standinMoveGui(num(w, 1), num(w, 2));
            case "look" -> mc.standinLook(num(w, 1), num(w, 2));
            case "click" -> {
                mc.standinMoveGui(num(w, 1), num(w, 2));
                class_3675.class_306 k = class_3675.standinParse("mouse." + (w.length > 3 ? w[3] : "left"));
                if (k == null) throw new IllegalArgumentException("unknown button " + w[3]);
                mc.standinKey(k, true);
                releaseNext.add(k);
            }
            case "scroll" -> mc.standinScroll(num(w, 1));
            case "wait" -> waiting = Math.max(0, (int) num(w, 1));
            case "shot" -> mc.standinScreenshot(w.length > 1 ? w[1] : "shot.png");
            case "quit" -> mc.method_1592();
            default -> throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    private static class_3675.class_306 key(String[] w) {
        if (w.length < 2) throw new IllegalArgumentException("missing key name");
        class_3675.class_306 k = class_3675.standinParse(w[1]);
        if (k == null) throw new IllegalArgumentException("unknown key " + w[1]);
        return k;
    }

    private static double num(String[] w, int i) {
        if (w.length <= i) throw new IllegalArgumentException("missing number");
        return Double.parseDouble(w[i]);
    }
}
