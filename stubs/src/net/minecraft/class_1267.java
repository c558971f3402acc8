// Stand-in for Minecraft's net.minecraft.world.Difficulty (host type).
package net.minecraft;

public enum class_1267 {
    field_5801, // PEACEFUL
    field_5805, // EASY
    field_5802, // NORMAL
    field_5807  // HARD
}
