// Stand-in for Minecraft's net.minecraft.block.HorizontalConnectingBlock (host type): fences and bars joined to
// their horizontal neighbours through the NORTH/EAST/SOUTH/WEST properties; the shape is a post plus one arm
// per joined side (the collision of a fence is 1.5 blocks tall).
package net.minecraft;

public class class_2310 extends class_2248 {
    public static final class_2746 field_10905 = class_2741.standinNorth; // NORTH
    public static final class_2746 field_10907 = class_2741.standinEast;  // EAST
    public static final class_2746 field_10904 = class_2741.standinSouth; // SOUTH
    public static final class_2746 field_10903 = class_2741.standinWest;  // WEST

    private final double radius, collisionTop;

    /** Stand-in: radius is the post's half width in sixteenths, collisionTop the collision height in blocks. */
    class_2310(class_4970.class_2251 settings, double radius, double collisionTop) {
        super(settings);
        this.radius = radius;
        this.collisionTop = collisionTop;
        method_9590(method_9564().method_11657(field_10905, false).method_11657(field_10907, false)
                .method_11657(field_10904, false).method_11657(field_10903, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10905, field_10907, field_10903, field_10904);
    }

    private class_265 shape(class_2680 s, double top) {
        double lo = 8 - radius, hi = 8 + radius;
        class_265 r = method_9541(lo, 0, lo, hi, top, hi);
        if (s.method_11654(field_10905)) r = class_259.method_1084(r, method_9541(lo, 0, 0, hi, top, lo));
        if (s.method_11654(field_10904)) r = class_259.method_1084(r, method_9541(lo, 0, hi, hi, top, 16));
        if (s.method_11654(field_10903)) r = class_259.method_1084(r, method_9541(0, 0, lo, lo, top, hi));
        if (s.method_11654(field_10907)) r = class_259.method_1084(r, method_9541(hi, 0, lo, 16, top, hi));
        return r;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) { return shape(state, 16); }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) { return shape(state, collisionTop * 16); }
}
