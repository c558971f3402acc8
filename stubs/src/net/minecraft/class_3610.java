// Stand-in for Minecraft's net.minecraft.fluid.FluidState (host type): the fluid in a block, empty or water.
package net.minecraft;

public final class class_3610 {
    static final class_3610 standinEmpty = new class_3610(false);
    static final class_3610 standinWater = new class_3610(true);

    private final boolean water;

    private class_3610(boolean water) { this.water = water; }

    public boolean method_15769() { return !water; }
    /** Stand-in: whether this is water (host isIn(FluidTags.WATER)). */
    public boolean standinIsWater() { return water; }
    /** Stand-in: still water is a source (host isStill). */
    public boolean standinIsSource() { return water; }
}
