// Stand-in for Minecraft's net.minecraft.network.packet.CustomPayload (host type): a mod payload that names its
// type id; its bytes come from the PacketCodec registered for that id (PayloadTypeRegistry).
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the payload type's identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override public String toString() { return "<" + comp_2242 + ">"; }
    }
}
