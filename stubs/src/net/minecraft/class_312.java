// Stand-in for Minecraft's net.minecraft.client.Mouse (host type): the cursor position, the movement
// accumulated since the last frame (cursorDeltaX/Y), and updateMouse, called once per frame, which turns the
// player by the accumulated movement when no screen is open. Button and wheel events are routed to the open
// screen or, in game, to the key bindings on mouse buttons.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    /** x, y: cursor position in window pixels */
    private double field_1795;
    private double field_1794;
    /** cursorDeltaX, cursorDeltaY: movement not yet applied to the camera */
    private double field_1789;
    private double field_1787;
    private int heldButton = -1;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** updateMouse: applies the accumulated movement to the player's look (vanilla sensitivity curve), then
     *  clears it. Called every frame by the client's frame loop. */
    public void method_1606(double timeDelta) {
        double dx = field_1789;
        double dy = field_1787;
        field_1789 = 0.0;
        field_1787 = 0.0;
        if (client.field_1755 != null || client.field_1724 == null) return;
        double s = client.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        double f = s * s * s * 8.0;
        client.field_1724.standinTurn(dx * f, dy * f);
    }

    /** getX */
    public double method_1603() {
        return field_1795;
    }

    /** getY */
    public double method_1604() {
        return field_1794;
    }

    /** Stand-in: the cursor moves to (x, y) window pixels. With a screen open a held button drags; in game the movement accumulates for the next updateMouse. */
    public void standinMoveTo(double x, double y) {
        double dx = x - field_1795;
        double dy = y - field_1794;
        field_1795 = x;
        field_1794 = y;
        class_437 screen = client.field_1755;
        if (screen != null) {
            double sx = scaled(x, true);
            double sy = scaled(y, false);
            if (heldButton >= 0) {
                screen.standinMouseDragged(sx, sy, heldButton, scaled(dx, true), scaled(dy, false));
            }
        } else {
            field_1789 += dx;
            field_1787 += dy;
        }
    }

    /** Stand-in: a mouse button (0 left, 1 right, 2 middle) goes down or up at the cursor. */
    public void standinButton(int button, boolean down) {
        class_437 screen = client.field_1755;
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        if (screen != null) {
            double sx = scaled(field_1795, true);
            double sy = scaled(field_1794, false);
            if (down) {
                heldButton = button;
                screen.standinMouseClicked(sx, sy, button);
            } else {
                heldButton = -1;
                screen.standinMouseReleased(sx, sy, button);
            }
            return;
        }
        heldButton = down ? button : -1;
        class_304.method_1416(key, down);
        if (down) class_304.method_1420(key);
    }

    /** Stand-in: the wheel turns by this many notches (positive = up). */
    public void standinScroll(double notches) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.standinMouseScrolled(scaled(field_1795, true), scaled(field_1794, false), 0.0, notches);
        } else if (client.field_1724 != null && notches != 0) {
            client.field_1724.standinScrollHotbar(notches > 0 ? -1 : 1);
        }
    }

    private double scaled(double v, boolean horizontal) {
        class_1041 w = client.method_22683();
        return horizontal ? v * w.method_4486() / w.method_4480() : v * w.method_4502() / w.method_4507();
    }
}
