// Stand-in for Minecraft's net.minecraft.sound.BlockSoundGroup (host type): the sounds of a kind of block.
package net.minecraft;

public class class_2498 {
    private final float volume, pitch;
    /**
     * Only break, step and place sounds are held; the host group also carries hit and fall sounds,
     * which this stub leaves out.
     */
    private final class_3414 breakSound, stepSound, placeSound;

    private class_2498(float volume, float pitch, String kind) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = class_3414.method_47908(class_2960.method_60656("block." + kind + ".break"));
        this.stepSound = class_3414.method_47908(class_2960.method_60656("block." + kind + ".step"));
        this.placeSound = class_3414.method_47908(class_2960.method_60656("block." + kind + ".place"));
    }

    public static final class_2498 field_11547 = new class_2498(1f, 1f, "wood");       // WOOD
    public static final class_2498 field_11529 = new class_2498(1f, 1f, "gravel");     // GRAVEL
    public static final class_2498 field_11535 = new class_2498(1f, 1f, "grass");      // GRASS
    public static final class_2498 field_11544 = new class_2498(1f, 1f, "stone");      // STONE
    public static final class_2498 field_11526 = new class_2498(1f, 1f, "sand");       // SAND
    public static final class_2498 field_11548 = new class_2498(1f, 1f, "snow");       // SNOW
    public static final class_2498 field_11534 = new class_2498(1f, 1.5f, "wet_grass"); // WET_GRASS
    public static final class_2498 field_28696 = new class_2498(1f, 1f, "moss_carpet"); // MOSS_CARPET
    public static final class_2498 field_28697 = new class_2498(1f, 1f, "moss");       // MOSS_BLOCK
    static final class_2498 standinMetal = new class_2498(1f, 1.5f, "metal");
    static final class_2498 standinWool = new class_2498(1f, 1f, "wool");
    static final class_2498 standinLantern = new class_2498(1f, 1f, "lantern");
    static final class_2498 standinCopper = new class_2498(1f, 1f, "copper");

    public class_3414 method_10595() { return breakSound; }
    public float method_10599() { return pitch; }
    /** Stand-in: the step and place sounds and the volume (host getStepSound / getPlaceSound / getVolume). */
    public class_3414 standinStepSound() { return stepSound; }
    public class_3414 standinPlaceSound() { return placeSound; }
    public float standinVolume() { return volume; }
}
