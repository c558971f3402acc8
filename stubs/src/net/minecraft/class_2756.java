// Stand-in for Minecraft's net.minecraft.block.enums.DoubleBlockHalf (host type).
package net.minecraft;

public enum class_2756 {
    field_12609, // UPPER
    field_12607  // LOWER
}
