// Stand-in for Minecraft's net.minecraft.entity.decoration.ArmorStandEntity (host type): a stand with the Marker,
// Invisible, NoBasePlate flags read from and written to NBT; a marker has no size and is not hit.
package net.minecraft;

public class class_1531 extends class_1309 {
    private boolean marker, noBasePlate;

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) {
        super(type, world);
    }

    public class_1531(class_1937 world, double x, double y, double z) {
        this(class_1299.field_6131, world);
        method_5814(x, y, z);
    }

    /** Stand-in: whether this stand is a marker (the host's isMarker). */
    public boolean method_6912() { return marker; }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return marker ? class_4048.standinOf(0.0F, 0.0F, 0.0F) : super.method_18377(pose);
    }

    private void standinSetMarker(boolean marker) {
        this.marker = marker;
        method_18380(method_18376()); // refreshes the dimensions and the box
    }

    @Override public boolean method_5863() { return !marker && super.method_5863(); }
    @Override protected boolean standinSimulatesMovement() { return !marker && !method_5740(); }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (marker || method_31481()) return false;
        return super.method_5643(source, amount);
    }

    @Override protected void method_5749(class_2487 nbt) {
        standinSetMarker(nbt.method_10577("Marker"));
        noBasePlate = nbt.method_10577("NoBasePlate");
        method_5648(nbt.method_10577("Invisible"));
    }

    @Override protected void method_5652(class_2487 nbt) {
        nbt.method_10556("Marker", marker);
        nbt.method_10556("NoBasePlate", noBasePlate);
        nbt.method_10556("Invisible", method_5767());
    }
}
