// Stand-in for Minecraft's net.minecraft.util.Arm (host type).
package net.minecraft;

public enum class_1306 {
    field_6182, // LEFT
    field_6183; // RIGHT
}
