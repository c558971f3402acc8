// Stand-in for Minecraft's net.minecraft.entity.EquipmentSlot (host type).
package net.minecraft;

public enum class_1304 {
    field_6173 // MAINHAND
}
