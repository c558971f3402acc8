// Stand-in for Minecraft's net.minecraft.text.TextContent (host type): what a text node says.
package net.minecraft;

public interface class_7417 {
    /** Stand-in: the resolved plain string of this content alone (siblings excluded). */
    String standinString();
}
