// Stand-in for Minecraft's net.minecraft.sound.SoundCategory (host type).
package net.minecraft;

public enum class_3419 {
    field_15250("master"),
    field_15245("blocks"),
    field_15254("neutral"),
    field_15248("players");

    private final String name;

    class_3419(String name) { this.name = name; }

    /** Stand-in: the category's name (the host's getName). */
    public String method_14840() { return name; }
}
