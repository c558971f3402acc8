// Stand-in for Minecraft's net.minecraft.block.MapColor (host type): the colour a block shows on maps (0xRRGGBB).
package net.minecraft;

public final class class_3620 {
    public final int field_16011; // color

    /**
     * Only the colour is kept here; Minecraft's MapColor is also built with an id and stored at
     * that index in a fixed table of 64 colours, which this stub lacks.
     */
    private class_3620(int color) { this.field_16011 = color; }

    public static final class_3620 field_16008 = new class_3620(0x000000); // CLEAR
    public static final class_3620 field_15999 = new class_3620(0x7FB238); // PALE_GREEN
    public static final class_3620 field_15986 = new class_3620(0xF7E9A3); // PALE_YELLOW
    public static final class_3620 field_16004 = new class_3620(0x007C00); // DARK_GREEN
    public static final class_3620 field_16022 = new class_3620(0xFFFFFF); // WHITE
    public static final class_3620 field_15976 = new class_3620(0xA4A8B8); // LIGHT_BLUE_GRAY
    public static final class_3620 field_16000 = new class_3620(0x976D4D); // DIRT_BROWN
    public static final class_3620 field_16023 = new class_3620(0x707070); // STONE_GRAY
    public static final class_3620 field_15996 = new class_3620(0x8F7748); // OAK_TAN
    public static final class_3620 field_16025 = new class_3620(0xFFFCF5); // OFF_WHITE
    public static final class_3620 field_15987 = new class_3620(0xD87F33); // ORANGE
    public static final class_3620 field_15997 = new class_3620(0x7FCC19); // LIME
    public static final class_3620 field_16030 = new class_3620(0xF27FA5); // PINK
    public static final class_3620 field_15995 = new class_3620(0x667F33); // GREEN
    public static final class_3620 field_16020 = new class_3620(0x993333); // RED
    public static final class_3620 field_16001 = new class_3620(0x00D93A); // EMERALD_GREEN
    public static final class_3620 field_16017 = new class_3620(0x815631); // SPRUCE_BROWN
    public static final class_3620 field_15981 = new class_3620(0x9F5224); // TERRACOTTA_ORANGE
    public static final class_3620 field_33532 = new class_3620(0x646464); // DEEPSLATE_GRAY
    // Further vanilla colours the stand-in's own blocks use.
    static final class_3620 standinWaterBlue = new class_3620(0x4040FF);
    static final class_3620 standinMagenta = new class_3620(0xB24CD8);
    static final class_3620 standinLightGray = new class_3620(0x999999);
    static final class_3620 standinGray = new class_3620(0x4C4C4C);
    static final class_3620 standinIronGray = new class_3620(0xA7A7A7);
    static final class_3620 standinYellow = new class_3620(0xE5E533);
    static final class_3620 standinTerracottaWhite = new class_3620(0xD1B1A1);
    static final class_3620 standinTerracottaMagenta = new class_3620(0x95576C);
    static final class_3620 standinTerracottaPink = new class_3620(0xA04D4E);
    static final class_3620 standinTerracottaCyan = new class_3620(0x575C5C);
    static final class_3620 standinTerracottaLightGray = new class_3620(0x876B62);
    static final class_3620 standinLichenGreen = new class_3620(0x7FA796);
    static final class_3620 standinTerracottaBrown = new class_3620(0x4C3223);
}
