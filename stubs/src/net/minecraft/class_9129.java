// Stand-in for Minecraft's net.minecraft.network.RegistryByteBuf (host type): the PacketByteBuf play payloads are
// coded with (the host adds registry access; the mod's codecs use only the plain primitives).
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) { super(parent); }
}
