// Stand-in for Minecraft's net.minecraft.client.sound.SoundManager (host type): no playback; it keeps what it
// is asked to play (with the client tick it was asked on), so a run can be checked.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** Stand-in: a sound that was asked for, and on which client tick. */
    public record StandinPlayed(class_1113 sound, long tick) {
    }

    private static final int KEEP = 4096;
    private final class_310 client;
    private final List<StandinPlayed> played = new ArrayList<>();

    public class_1144(class_310 client) {
        this.client = client;
    }

    /** play */
    public void method_4873(class_1113 sound) {
        if (sound == null) return;
        synchronized (played) {
            if (played.size() >= KEEP) played.remove(0);
            played.add(new StandinPlayed(sound, client.standinTicks()));
        }
    }

    /** stopAll */
    public void method_4881() {
    }

    /** Stand-in: the sounds asked for so far (the last 4096), oldest first. */
    public List<StandinPlayed> standinPlayed() {
        synchronized (played) {
            return new ArrayList<>(played);
        }
    }
}
