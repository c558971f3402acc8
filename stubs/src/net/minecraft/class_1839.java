// Stand-in for Minecraft's net.minecraft.util.UseAction (host type): the animation of a held use.
package net.minecraft;

public enum class_1839 {
    field_8952, // NONE
    field_8950, // EAT
    field_8946  // DRINK
}
