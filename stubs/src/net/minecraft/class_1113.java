// Stand-in for Minecraft's net.minecraft.client.sound.SoundInstance (host type): what a sound request carries.
package net.minecraft;

public interface class_1113 {
    /** Stand-in: the sound event's id. */
    class_2960 standinId();

    /** Stand-in: the category the volume slider belongs to. */
    class_3419 standinCategory();

    float standinVolume();

    float standinPitch();

    /** Stand-in: the position; null for a non-positional (UI) sound. */
    class_243 standinPos();
}
