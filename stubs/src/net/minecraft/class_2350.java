// Stand-in for Minecraft's net.minecraft.util.math.Direction (host type): the six block faces.
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0, -1),   // DOWN
    field_11036(0, 1, 0, -1),    // UP
    field_11043(0, 0, -1, 2),    // NORTH
    field_11035(0, 0, 1, 0),     // SOUTH
    field_11039(-1, 0, 0, 1),    // WEST
    field_11034(1, 0, 0, 3);     // EAST

    private final int dx, dy, dz, horizontal;

    class_2350(int dx, int dy, int dz, int horizontal) { this.dx = dx; this.dy = dy; this.dz = dz; this.horizontal = horizontal; }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    public class_2382 method_10163() { return new class_2382(dx, dy, dz); }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036; case field_11036 -> field_11033;
            case field_11043 -> field_11035; case field_11035 -> field_11043;
            case field_11039 -> field_11034; case field_11034 -> field_11039;
        };
    }

    /** Horizontal rotation counterclockwise seen from above: north -> west -> south -> east -> north. */
    public class_2350 method_10160() {
        return switch (this) {
            case field_11043 -> field_11039; case field_11039 -> field_11035;
            case field_11035 -> field_11034; case field_11034 -> field_11043;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float method_10144() { return (horizontal & 3) * 90f; }

    /** Stand-in: the horizontal direction of index 0..3 (south, west, north, east). */
    public static class_2350 method_10139(int i) {
        return switch (Math.floorMod(i, 4)) { case 0 -> field_11035; case 1 -> field_11039; case 2 -> field_11043; default -> field_11034; };
    }
    public static class_2350 method_10150(double yaw) { return method_10139((int) Math.floor(yaw / 90.0 + 0.5) & 3); }

    // Stand-in for Minecraft's Direction.Axis (host type).
    public enum class_2351 {
        field_11048, // X
        field_11052, // Y
        field_11051; // Z
    }
}
