// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender (host type): what
// ServerPlayConnectionEvents.JOIN hands its listeners (added by group D1 for the JOIN event).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2596;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_2596<?> packet);
}
