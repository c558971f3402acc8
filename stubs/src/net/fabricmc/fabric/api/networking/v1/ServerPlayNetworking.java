// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking (host type): the server's
// payload receivers by id, and sending a payload to a player through its registered codec.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.PayloadPacket;
import standin.Wire;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    /** Registers the receiver of a C2S payload type; false (and nothing changes) if one is already there. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().standinCodec(type.comp_2242()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                    + type.comp_2242() + "\" for play c2s");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Removes the receiver of {@code id} and returns it (null if there was none). */
    public static PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
        return RECEIVERS.remove(id);
    }

    /** Whether the player's client declared a receiver for this type (bots declare none). */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return Wire.standinClientReceives(player, type.comp_2242());
    }

    /**
     * Encodes the payload with its S2C codec and sends the bytes through the player's network handler (a player
     * not connected yet has none: nothing is sent).
     */
    public static void send(class_3222 player, class_8710 payload) {
        PayloadPacket packet = new PayloadPacket(Wire.encodeS2C(payload));
        if (player.field_13987 != null) player.field_13987.method_14364(packet);
    }

    /** Stand-in: the receiver registered for {@code id}, or null. */
    public static PlayPayloadHandler<?> standinReceiver(class_2960 id) { return RECEIVERS.get(id); }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
