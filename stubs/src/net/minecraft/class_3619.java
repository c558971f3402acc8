// Stand-in for Minecraft's net.minecraft.block.piston.PistonBehavior (host type).
package net.minecraft;

public enum class_3619 {
    field_15974, // NORMAL
    field_15972  // BLOCK
}
