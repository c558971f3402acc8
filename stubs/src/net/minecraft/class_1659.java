// Stand-in for Minecraft's net.minecraft.network.message.ChatVisibility (host type).
package net.minecraft;

public enum class_1659 {
    field_7538, // FULL
    field_7536  // HIDDEN
}
