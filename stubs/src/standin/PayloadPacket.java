// Stand-in glue (no host type): the packet that carries one encoded custom payload — its type id then the bytes
// its registered PacketCodec wrote (see Wire) — through a player's network handler and connection. It stands
// for the host's custom-payload packets.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.class_2596;
import net.minecraft.class_2602;

public final class PayloadPacket implements class_2596<class_2602> {
    private final byte[] bytes;

    /** Takes the readable bytes of {@code encoded} (as made by Wire.encodeS2C). */
    public PayloadPacket(ByteBuf encoded) {
        this.bytes = new byte[encoded.readableBytes()];
        encoded.getBytes(encoded.readerIndex(), bytes);
    }

    /** A fresh buffer over the bytes, for Wire.decodeS2C (each call reads from the start). */
    public ByteBuf bytes() { return Unpooled.wrappedBuffer(bytes); }

    /** Size on the wire. */
    public int size() { return bytes.length; }

    @Override
    public String toString() {
        try {
            return "PayloadPacket[" + Wire.peekId(bytes()) + ", " + bytes.length + " bytes]";
        } catch (RuntimeException e) {
            return "PayloadPacket[" + bytes.length + " bytes]";
        }
    }
}
