// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.PositionFlag (host type): which parts of a
// teleport are relative to the current position/rotation.
package net.minecraft;

public enum class_2709 {
    /** X */
    field_12400,
    /** Y */
    field_12398,
    /** Z */
    field_12403,
    /** Y_ROT (yaw) */
    field_12401,
    /** X_ROT (pitch) */
    field_12397
}
