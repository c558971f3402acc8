// Stand-in for Brigadier's com.mojang.brigadier.Message (host type): something that reads as a string
// (Minecraft's Text is one; command errors carry one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
