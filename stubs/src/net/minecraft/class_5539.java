// Stand-in for Minecraft's net.minecraft.world.HeightLimitView (host type): the vertical extent of a world.
package net.minecraft;

public interface class_5539 {
    /** Number of block rows (host getHeight). */
    int method_31605();

    int method_31607();

    /** One above the highest row. */
    default int method_31600() { return method_31607() + method_31605(); }
}
