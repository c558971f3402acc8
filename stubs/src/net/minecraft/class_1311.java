// Stand-in for Minecraft's net.minecraft.entity.SpawnGroup (host type).
package net.minecraft;

public enum class_1311 {
    field_17715 // MISC
}
