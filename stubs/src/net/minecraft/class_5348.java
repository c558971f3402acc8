// Stand-in for Minecraft's net.minecraft.text.StringVisitable (host type): something that reads as a string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
