// Stand-in for Minecraft's net.minecraft.network.listener.ClientPlayPacketListener (host type): marker for S2C play packets.
package net.minecraft;

public interface class_2602 {
}
