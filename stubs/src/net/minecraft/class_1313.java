// Stand-in for Minecraft's net.minecraft.entity.MovementType (host type).
package net.minecraft;

public enum class_1313 {
    field_6308 // SELF
}
