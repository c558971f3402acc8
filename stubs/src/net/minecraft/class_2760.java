// Stand-in for Minecraft's net.minecraft.block.enums.BlockHalf (host type).
package net.minecraft;

public enum class_2760 {
    field_12619, // TOP
    field_12617  // BOTTOM
}
