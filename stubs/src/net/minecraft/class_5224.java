// Stand-in for Minecraft's net.minecraft.text.CharacterVisitor (host type): receives styled code points.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** One code point at a char index of its run; return false to stop the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
