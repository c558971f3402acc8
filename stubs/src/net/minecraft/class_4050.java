// Stand-in for Minecraft's net.minecraft.entity.EntityPose (host type).
package net.minecraft;

public enum class_4050 {
    field_18076, // STANDING
    field_18079, // SWIMMING (also the low pose of a player lying flat)
    field_18081  // CROUCHING
}
