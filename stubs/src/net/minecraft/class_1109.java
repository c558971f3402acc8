// Stand-in for Minecraft's net.minecraft.client.sound.PositionedSoundInstance (host type): one sound request
// (event, category, volume, pitch, position or none).
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final class_3419 category;
    private final float volume;
    private final float pitch;
    private final class_243 pos;

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
                      double x, double y, double z) {
        this(sound, category, volume, pitch, new class_243(x, y, z));
    }

    private class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_243 pos) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.pos = pos;
    }

    /** master: a non-positional sound in the MASTER category (note the order: pitch, then volume). */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, class_3419.field_15250, volume, pitch, null);
    }

    /** Stand-in: the sound event itself. */
    public class_3414 standinSound() {
        return sound;
    }

    @Override
    public class_2960 standinId() {
        return sound.method_14833();
    }

    @Override
    public class_3419 standinCategory() {
        return category;
    }

    @Override
    public float standinVolume() {
        return volume;
    }

    @Override
    public float standinPitch() {
        return pitch;
    }

    @Override
    public class_243 standinPos() {
        return pos;
    }

    @Override
    public String toString() {
        return standinId() + " " + category + " vol=" + volume + " pitch=" + pitch + (pos == null ? "" : " at " + pos);
    }
}
