// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerEntity (host type): the local player. Each
// tick it reads the movement keys (Input) and moves itself with the player's walking, sprinting, jumping,
// swimming and flying rules against the world's blocks (stepping up 0.6); the network handler then reports
// the move to the server. It follows the server player's game mode, health and items, and tells it the
// selected hotbar slot. Its own sounds play locally.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** input */
    public class_744 field_3913 = new class_744();
    private final class_310 client;
    private final class_634 handler;
    private int jumpCooldown;

    public class_746(class_310 client, class_638 world, class_634 handler, GameProfile profile) {
        super(world, profile);
        this.client = client;
        this.handler = handler;
    }

    @Override
    public class_3222 standinSource() {
        return handler.standinServerPlayer();
    }

    /** tick: the living tick (pose, effects, item use), the server's state, then input and movement. */
    @Override
    public void method_5773() {
        class_3222 sp = standinSource();
        if (sp != null) {
            standinFollowState(sp);
            sp.method_31548().field_7545 = method_31548().field_7545;
        }
        super.method_5773();
        class_4050 pose = method_18376(); // the pose of the last tick: a sneak just pressed does not slow yet
        field_3913.standinTick(client.field_1690, pose == class_4050.field_18081 || pose == class_4050.field_18079 && !method_5799());
        method_5660(field_3913.field_3903);
        boolean forward = field_3913.field_3905 > 0.8F;
        if (!method_5624() && forward && !field_3913.field_3903 && client.field_1690.field_1867.method_1434()) {
            method_5728(true);
        } else if (method_5624() && (field_3913.field_3905 <= 1.0E-5F || field_5976)) { // as on the host, sneaking keeps it
            method_5728(false);
        }
        if (jumpCooldown > 0) jumpCooldown--;
        // As on the host, the player stays put while the server has not generated the chunk it stands in.
        if (method_37908().method_8393(method_31477() >> 4, method_31479() >> 4)) standinWalk();
    }

    /** The player's travel with input: flying, swimming or walking/falling. */
    private void standinWalk() {
        float fwd = field_3913.field_3905 * 0.98F;
        float side = field_3913.field_3907 * 0.98F;
        class_243 v = method_18798();
        if (method_31549().field_7479) {
            double up = (field_3913.field_3904 ? 1 : 0) - (field_3913.field_3903 ? 1 : 0);
            v = v.method_1031(0, up * 0.15, 0);
            float accel = method_5624() ? 0.1F : 0.05F;
            v = v.method_1019(push(side, fwd, accel));
            method_18799(v);
            method_5784(class_1313.field_6308, v);
            v = method_18798();
            method_18800(v.field_1352 * 0.91, v.field_1351 * 0.6, v.field_1350 * 0.91);
            if (method_24828() && !method_7325()) method_31549().field_7479 = false;
            return;
        }
        if (method_5799() || method_5771()) {
            if (field_3913.field_3904) v = v.method_1031(0, 0.04, 0);
            v = v.method_1019(push(side, fwd, 0.02F));
            method_18799(v);
            standinMoveStepping(v);
            v = method_18798();
            double drag = method_5771() ? 0.5 : 0.8;
            method_18800(v.field_1352 * drag, v.field_1351 * 0.8 - 0.02, v.field_1350 * drag);
            return;
        }
        if (field_3913.field_3904 && method_24828() && jumpCooldown == 0) {
            v = new class_243(v.field_1352, method_26825(class_5134.field_23728), v.field_1350); // jump strength
            if (method_5624()) {
                double r = Math.toRadians(method_36454());
                v = v.method_1031(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2);
            }
            jumpCooldown = 10;
        } else if (!field_3913.field_3904) {
            jumpCooldown = 0;
        }
        double friction = method_24828() ? 0.546 : 0.91;
        double speed = method_5624() ? 0.13 : 0.1;
        float accel = method_24828() ? (float) (speed * (0.21600002 / (0.6 * 0.6 * 0.6)))
                : (method_5624() ? 0.026F : 0.02F);
        v = v.method_1019(push(side, fwd, accel));
        method_18799(v);
        standinMoveStepping(v);
        v = method_18798();
        double g = method_5740() ? 0.0 : 0.08;
        method_18800(v.field_1352 * friction, (v.field_1351 - g) * 0.98, v.field_1350 * friction);
    }

    /** The host's movementInputToVelocity: input turned by the yaw, scaled to the acceleration. */
    private class_243 push(float side, float fwd, float accel) {
        double len = side * side + fwd * fwd;
        if (len < 1.0E-7) return new class_243(0, 0, 0);
        double n = len > 1 ? Math.sqrt(len) : 1;
        double s = side / n * accel, f = fwd / n * accel;
        double r = Math.toRadians(method_36454());
        double sin = Math.sin(r), cos = Math.cos(r);
        return new class_243(s * cos - f * sin, 0, f * cos + s * sin);
    }

    /** move, and when a wall stops a grounded player, the same move stepped up by up to 0.6 block. */
    private void standinMoveStepping(class_243 v) {
        boolean grounded = method_24828();
        double x0 = method_23317(), y0 = method_23318(), z0 = method_23321();
        method_5784(class_1313.field_6308, v);
        if (!field_5976 || !grounded || method_7325()) return;
        double x1 = method_23317(), y1 = method_23318(), z1 = method_23321();
        class_243 v1 = method_18798();
        boolean ground1 = method_24828();
        method_5814(x0, y0, z0);
        method_5784(class_1313.field_6308, new class_243(0, 0.6, 0));
        method_5784(class_1313.field_6308, new class_243(v.field_1352, 0, v.field_1350));
        method_5784(class_1313.field_6308, new class_243(0, y0 - method_23318() - 0.01, 0));
        double stepped = sq(method_23317() - x0, method_23321() - z0);
        if (stepped <= sq(x1 - x0, z1 - z0) + 1.0E-7 || !method_24828()) {
            method_5814(x1, y1, z1);
            method_18799(v1);
            method_24830(ground1);
            field_5976 = true;
        } else {
            method_18800(v.field_1352, 0, v.field_1350);
            field_5976 = false;
        }
    }

    private static double sq(double a, double b) {
        return a * a + b * b;
    }

    /** playSound: the local player's own sounds play on this client. */
    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!method_5701()) {
            method_37908().method_43128(this, method_23317(), method_23318(), method_23321(), sound,
                    standinSoundCategory(), volume, pitch);
        }
    }

    /** Stand-in: the mouse turned the view (the host's changeLookDirection: 0.15 degree a unit). */
    public void standinTurn(double dx, double dy) {
        float dYaw = (float) dx * 0.15F;
        float dPitch = (float) dy * 0.15F;
        method_36456(method_36454() + dYaw);
        method_36457(class_3532.method_15363(method_36455() + dPitch, -90.0F, 90.0F));
        field_5982 += dYaw;
        field_6004 = class_3532.method_15363(field_6004 + dPitch, -90.0F, 90.0F);
        method_5847(method_36454());
    }

    /** Stand-in: the wheel moves the hotbar selection by one slot. */
    public void standinScrollHotbar(int direction) {
        class_1661 inv = method_31548();
        inv.field_7545 = Math.floorMod(inv.field_7545 + direction, 9);
    }
}
