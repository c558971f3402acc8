// Stand-in for Minecraft's net.minecraft.network.packet.c2s.play.PlayerMoveC2SPacket (host type):
// a client's position/rotation update, handled by ServerPlayNetworkHandler.method_12063.
package net.minecraft;

public class class_2828 implements class_2596<Object> {
    public final double x;
    public final double y;
    public final double z;
    public final float yaw;
    public final float pitch;
    public final boolean onGround;
    public final boolean changePosition;
    public final boolean changeLook;

    /** Stand-in constructor (the host builds this through its Full/PositionAndOnGround/... subclasses). */
    public class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround,
                      boolean changePosition, boolean changeLook) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
        this.changePosition = changePosition;
        this.changeLook = changeLook;
    }

    /** The packet's X, or {@code current} if it carries no position. */
    public double standinX(double current) {
        return changePosition ? x : current;
    }

    public double standinY(double current) {
        return changePosition ? y : current;
    }

    public double standinZ(double current) {
        return changePosition ? z : current;
    }

    public float standinYaw(float current) {
        return changeLook ? yaw : current;
    }

    public float standinPitch(float current) {
        return changeLook ? pitch : current;
    }
}
