// Stand-in glue (no host type; plays the part of vanilla's PlayerPositionLookS2CPacket): the server moved the
// player to this absolute position and rotation. The client applies it and confirms with
// ServerPlayNetworkHandler.standinConfirmTeleport(id) (a move packet at that spot also confirms it).
package standin;

import net.minecraft.class_2596;
import net.minecraft.class_2602;

public record Teleport(double x, double y, double z, float yaw, float pitch, int id) implements class_2596<class_2602> {
}
