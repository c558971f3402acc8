// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking (host type): the
// client's payload receivers by id, and send, which encodes the payload with its registered codec and hands the
// bytes to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** registerGlobalReceiver: false if a receiver for this id already exists. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                         PlayPayloadHandler<T> handler) {
        synchronized (RECEIVERS) {
            if (RECEIVERS.containsKey(type.comp_2242())) return false;
            RECEIVERS.put(type.comp_2242(), handler);
            return true;
        }
    }

    /** unregisterGlobalReceiver */
    public static PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
        synchronized (RECEIVERS) {
            return RECEIVERS.remove(id);
        }
    }

    /** Stand-in: whether a receiver is registered for this payload id. */
    public static boolean standinHasReceiver(class_2960 id) {
        synchronized (RECEIVERS) {
            return RECEIVERS.containsKey(id);
        }
    }

    /** canSend: connected, and the server has a receiver for this channel. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_634 h = class_310.method_1551() == null ? null : class_310.method_1551().method_1562();
        return h != null && h.standinCanSend(type.comp_2242());
    }

    /** send: encodes through the payload's registered codec and hands it to the server. */
    public static void send(class_8710 payload) {
        class_634 h = class_310.method_1551() == null ? null : class_310.method_1551().method_1562();
        if (h == null) throw new IllegalStateException("Cannot send packets when not in game!");
        h.standinSendPayload(payload);
    }

    /** Stand-in: a decoded S2C payload arrives (on the sending thread, as the host's netty thread); calls its
     *  receiver. Returns false when no receiver exists for its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean standinReceive(class_8710 payload, class_634 handler) {
        PlayPayloadHandler h;
        synchronized (RECEIVERS) {
            h = RECEIVERS.get(payload.method_56479().comp_2242());
        }
        if (h == null) return false;
        class_310 client = class_310.method_1551();
        h.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client.field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return handler.standinSender();
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
