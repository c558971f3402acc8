// Stand-in for Minecraft's net.minecraft.world.GameMode (host type).
package net.minecraft;

public enum class_1934 {
    field_9215, // SURVIVAL
    field_9220, // CREATIVE
    field_9216, // ADVENTURE
    field_9219; // SPECTATOR

    /** Stand-in: the mode's lower-case name (host getName). */
    public String standinName() {
        return switch (this) { case field_9215 -> "survival"; case field_9220 -> "creative"; case field_9216 -> "adventure"; case field_9219 -> "spectator"; };
    }
}
