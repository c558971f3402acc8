// Stand-in for Minecraft's net.minecraft.network.NetworkSide (host type): the side a connection receives on.
package net.minecraft;

public enum class_2598 {
    /** SERVERBOUND: a connection held by the server (receives what clients send). */
    field_11941,
    /** CLIENTBOUND: a connection held by the client. */
    field_11942
}
