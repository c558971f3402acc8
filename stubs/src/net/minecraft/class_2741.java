// Stand-in for Minecraft's net.minecraft.state.property.Properties (host type): the shared vanilla properties.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2753 field_12481 = class_2753.standinOf("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034); // HORIZONTAL_FACING
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.standinOf("axis", class_2350.class_2351.class); // AXIS
    public static final class_2746 field_12514 = class_2746.method_11825("persistent"); // PERSISTENT
    public static final class_2746 field_12548 = class_2746.method_11825("lit");        // LIT
    public static final class_2746 field_16561 = class_2746.method_11825("hanging");    // HANGING
    // Further vanilla properties the stand-in's own blocks use (host NORTH/EAST/SOUTH/WEST, OPEN, BLOCK_HALF, SLAB_TYPE).
    static final class_2746 standinNorth = class_2746.method_11825("north");
    static final class_2746 standinEast = class_2746.method_11825("east");
    static final class_2746 standinSouth = class_2746.method_11825("south");
    static final class_2746 standinWest = class_2746.method_11825("west");
    static final class_2746 standinOpen = class_2746.method_11825("open");
    static final class_2754<class_2760> standinHalf = class_2754.standinOf("half", class_2760.class);
    static final class_2754<class_2771> standinSlabType = class_2754.standinOf("type", class_2771.class);
}
