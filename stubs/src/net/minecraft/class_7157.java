// Stand-in for Minecraft's net.minecraft.command.CommandRegistryAccess (host type): handed to command
// registration callbacks; the mod's callback ignores it, so it carries nothing here.
package net.minecraft;

public interface class_7157 {
}
