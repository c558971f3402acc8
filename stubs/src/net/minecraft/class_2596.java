// Stand-in for Minecraft's net.minecraft.network.packet.Packet (host type): a message sent over a ClientConnection.
package net.minecraft;

public interface class_2596<T> {
}
