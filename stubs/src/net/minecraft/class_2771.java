// Stand-in for Minecraft's net.minecraft.block.enums.SlabType (host type).
package net.minecraft;

public enum class_2771 {
    field_12679, // TOP
    field_12681, // BOTTOM
    field_12682  // DOUBLE
}
