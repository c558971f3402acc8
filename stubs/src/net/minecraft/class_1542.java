// Stand-in for Minecraft's net.minecraft.entity.ItemEntity (host type): a stack lying in the world; falls,
// slides, and is picked up by a player that touches it once its pickup delay is over.
package net.minecraft;

/**
 * Like the host's ItemEntity, this item falls, slides and is picked up by touching players, but it
 * never merges with nearby item entities as the host's does.
 */
public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        method_5814(x, y, z);
        method_36456((float) (Math.random() * 360.0));
        method_18800(Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
    /** Stand-in: replaces the stack (the host's setStack). */
    public void method_6979(class_1799 stack) { this.stack = stack; }
    /** Stand-in: ticks before a player can pick it up (the host's setPickupDelay). */
    public void standinSetPickupDelay(int ticks) { pickupDelay = ticks; }

    @Override protected void method_5693(class_2945.class_9222 builder) { }

    @Override
    public void method_5773() {
        super.method_5773();
        if (stack.method_7960()) { method_31472(); return; }
        if (pickupDelay > 0) pickupDelay--;
        class_243 v = method_18798();
        if (!method_5740()) v = v.method_1031(0, -0.04, 0);
        method_18799(v);
        method_5784(class_1313.field_6308, v);
        v = method_18798();
        // Ground drag uses a fixed slipperiness of 0.6; the host reads it from the block below, so
        // ice gives no longer slide here.
        double f = method_24828() ? 0.6 * 0.98 : 0.98;
        method_18800(v.field_1352 * f, v.field_1351 * 0.98, v.field_1350 * f);
        if (method_24828() && v.field_1351 < 0) method_18800(method_18798().field_1352, 0, method_18798().field_1350);
        if (method_37908() == null || method_37908().field_9236) return;
        if (field_6012 >= 6000) { method_31472(); return; }
        if (pickupDelay == 0) {
            for (class_1657 p : method_37908().method_18456()) {
                if (p.method_5805() && !p.method_7325() && p.method_5829().method_1014(1.0).method_994(method_5829())) {
                    p.method_31548().method_7394(stack);
                    if (stack.method_7960()) { method_31472(); break; }
                }
            }
        }
    }

    @Override public boolean method_5863() { return false; }

    @Override protected void method_5749(class_2487 nbt) {
        pickupDelay = nbt.method_10568("PickupDelay");
        if (nbt.method_10545("Item")) {
            stack = class_1799.method_57360(method_37908() == null ? null : method_37908().method_30349(), nbt.method_10562("Item"))
                    .orElse(class_1799.field_8037);
        }
    }

    @Override protected void method_5652(class_2487 nbt) {
        nbt.method_10575("PickupDelay", (short) pickupDelay);
        if (!stack.method_7960()) nbt.method_10566("Item", stack.method_57358(method_37908() == null ? null : method_37908().method_30349()));
    }
}
