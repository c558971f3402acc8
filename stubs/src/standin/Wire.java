// Stand-in glue (no host type): the payload wire. A payload crosses as its type id (a string) followed by the
// bytes of the PacketCodec registered for it in PayloadTypeRegistry (S2C or C2S); decoding reads them back
// with the same codec and refuses unknown ids and left-over bytes. Also the server's receive path for C2S
// bytes, and which payload types the player's client accepts (for ServerPlayNetworking.canSend).
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class Wire {
    private static final int MAX_ID_LENGTH = 32767;
    /** Per player UUID: which payload ids that player's client has a receiver for. */
    private static final Map<UUID, Predicate<class_2960>> CLIENT_RECEIVES = new ConcurrentHashMap<>();

    private Wire() {}

    public static ByteBuf encodeS2C(class_8710 payload) { return encode(PayloadTypeRegistry.playS2C(), payload); }

    public static ByteBuf encodeC2S(class_8710 payload) { return encode(PayloadTypeRegistry.playC2S(), payload); }

    public static class_8710 decodeS2C(ByteBuf bytes) { return decode(PayloadTypeRegistry.playS2C(), bytes); }

    public static class_8710 decodeC2S(ByteBuf bytes) { return decode(PayloadTypeRegistry.playC2S(), bytes); }

    /** The payload id at the start of {@code bytes}, without consuming them. */
    public static class_2960 peekId(ByteBuf bytes) {
        return class_2960.method_60654(new class_9129(bytes.duplicate()).method_10800(MAX_ID_LENGTH));
    }

    @SuppressWarnings("unchecked")
    private static ByteBuf encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super class_9129, ? extends class_8710> codec = registry.standinCodec(id);
        if (codec == null) throw new EncoderException("Payload type " + id + " is not registered in " + registry);
        ByteBuf buf = Unpooled.buffer();
        class_9129 out = new class_9129(buf);
        out.method_10788(id.toString(), MAX_ID_LENGTH);
        ((class_9139<class_9129, class_8710>) codec).encode(out, payload);
        return buf;
    }

    private static class_8710 decode(PayloadTypeRegistry<class_9129> registry, ByteBuf bytes) {
        class_9129 in = new class_9129(bytes);
        class_2960 id = class_2960.method_60654(in.method_10800(MAX_ID_LENGTH));
        class_9139<? super class_9129, ? extends class_8710> codec = registry.standinCodec(id);
        if (codec == null) throw new DecoderException("Payload type " + id + " is not registered in " + registry);
        class_8710 payload = codec.decode(in);
        if (bytes.isReadable()) {
            throw new DecoderException("Payload " + id + " was larger than its codec read: " + bytes.readableBytes()
                    + " bytes left");
        }
        return payload;
    }

    // --- server side ---

    /**
     * The server's receive path: decodes C2S bytes sent by {@code player}'s client (on the calling thread,
     * as the host's netty thread does) and runs the registered ServerPlayNetworking receiver on the server
     * thread with a Context(player, server). A payload without a receiver is logged and dropped; a payload
     * that fails to decode throws (the host would disconnect the client).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receiveC2S(class_3222 player, ByteBuf bytes) {
        class_8710 payload = decodeC2S(bytes);
        MinecraftServer server = player.field_13995;
        class_2960 id = payload.method_56479().comp_2242();
        ServerPlayNetworking.Context context = new ServerPlayNetworking.Context() {
            @Override public MinecraftServer server() { return server; }

            @Override public class_3222 player() { return player; }
        };
        server.execute(() -> {
            ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.standinReceiver(id);
            if (handler == null) {
                System.err.println("[standin] no server receiver for payload " + id + " from "
                        + player.method_7334().getName() + ", dropped");
                return;
            }
            handler.receive(payload, context);
        });
    }

    /** Whether a server receiver is registered for {@code id} (the client's canSend). */
    public static boolean serverReceives(class_2960 id) { return ServerPlayNetworking.standinReceiver(id) != null; }

    // --- which types a client accepts ---

    /**
     * Declares which payload ids the client of player {@code playerId} has receivers for (the host learns
     * this from the client at join). The local client's side calls it when joining; players never declared
     * (bots) accept nothing.
     */
    public static void declareClientReceives(UUID playerId, Predicate<class_2960> accepts) {
        CLIENT_RECEIVES.put(playerId, accepts);
    }

    /** Forgets a player's declaration (on disconnect). */
    public static void forgetClient(UUID playerId) { CLIENT_RECEIVES.remove(playerId); }

    /** Whether {@code player}'s client accepts payload {@code id}: declared, and registered S2C. */
    public static boolean standinClientReceives(class_3222 player, class_2960 id) {
        Predicate<class_2960> accepts = CLIENT_RECEIVES.get(player.method_5667());
        return accepts != null && PayloadTypeRegistry.playS2C().standinCodec(id) != null && accepts.test(id);
    }
}
