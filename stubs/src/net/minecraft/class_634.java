// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayNetworkHandler (host type): the client's side
// of the play connection to the integrated server, in the same process. What the server sends arrives through
// the server connection's sink and is handled on the client thread, in order: payloads (decoded through their
// codecs) go to ClientPlayNetworking's receivers, teleports move the client player, game messages go to the
// chat, sounds played to this player go to the sound manager. Each tick it follows the server player into
// another world or takes a velocity the server pushed, and sends the client player's move. Chat, commands and
// payloads go to the server.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import standin.GameMessage;
import standin.PayloadPacket;
import standin.PlayerSound;
import standin.Teleport;
import standin.Wire;

public class class_634 {
    private final class_310 client;
    private final class_1132 server;
    private final class_2535 connection;
    private final ConcurrentLinkedQueue<class_2596<?>> inbox = new ConcurrentLinkedQueue<>();
    private volatile class_3222 serverPlayer;
    private volatile boolean closed;
    private class_2828 lastMove;
    private boolean lastSprint, lastSneak;

    private class_634(class_310 client, class_1132 server) {
        this.client = client;
        this.server = server;
        this.connection = new class_2535(class_2598.field_11941);
        this.connection.standinSetSink(this::fromServer);
    }

    /** Stand-in: the client player joins the integrated server: the server makes its player and takes it in
     *  (on the server thread); the client makes its world and player where the server put it, handles what
     *  the server sent meanwhile, fires ClientPlayConnectionEvents.JOIN and closes the screen. */
    public static class_634 standinJoinLocal(class_310 client, class_1132 server) {
        class_634 h = new class_634(client, server);
        class_320 session = client.method_1548();
        GameProfile profile = new GameProfile(session.standinUuid(), session.method_1676());
        CompletableFuture<class_3222> joined = new CompletableFuture<>();
        server.execute(() -> {
            try {
                class_8791 options = new class_8791("en_us", client.field_1690.method_42503().method_41753(),
                        client.field_1690.method_42539().method_41753(), true, 0x7F,
                        client.field_1690.method_42552().method_41753(), false, false);
                class_3222 sp = new class_3222(server, server.method_30002(), profile, options);
                sp.standinSetGameMode(server.standinLevelInfo().standinGameMode());
                h.serverPlayer = sp;
                Wire.declareClientReceives(profile.getId(), ClientPlayNetworking::standinHasReceiver);
                server.standinAcceptConnection(h.connection);
                server.method_3760().method_14570(h.connection, sp, class_8792.method_53824(profile, false));
                joined.complete(sp);
            } catch (Throwable t) {
                joined.completeExceptionally(t);
            }
        });
        class_3222 sp;
        try {
            sp = joined.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("joining the integrated server failed", e);
        }
        client.standinSetNetworkHandler(h);
        h.enterWorld(sp);
        h.handleInbox();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(h, h.standinSender(), client);
        client.method_1507(null);
        return h;
    }

    /** A packet from the server (server thread): kept for the client thread. */
    private void fromServer(class_2596<?> packet) {
        if (!closed) inbox.add(packet);
    }

    private void handleInbox() {
        class_2596<?> p;
        while ((p = inbox.poll()) != null) {
            try {
                handle(p);
            } catch (RuntimeException e) {
                System.err.println("[standin] client: handling " + p.getClass().getSimpleName() + " failed: " + e);
                e.printStackTrace();
            }
        }
    }

    private void handle(class_2596<?> packet) {
        if (packet instanceof PayloadPacket w) {
            class_8710 payload = Wire.decodeS2C(w.bytes());
            if (!ClientPlayNetworking.standinReceive(payload, this)) {
                System.err.println("[standin] client: no receiver for " + payload.method_56479().comp_2242());
            }
        } else if (packet instanceof Teleport t) {
            class_746 p = client.field_1724;
            followWorld();
            if (p != null) {
                p.method_5808(t.x(), t.y(), t.z(), t.yaw(), t.pitch());
                p.standinResetPrev();
                p.method_18800(0, 0, 0);
            }
            class_3244 sh = serverPlayer == null ? null : serverPlayer.field_13987;
            if (sh != null) server.execute(() -> sh.standinConfirmTeleport(t.id()));
        } else if (packet instanceof GameMessage m) {
            if (m.overlay()) client.field_1705.standinSetOverlay(m.text());
            else client.field_1705.method_1743().method_1812(m.text());
        } else if (packet instanceof PlayerSound s) {
            client.method_1483().method_4873(new class_1109(s.sound(), s.category(), s.volume(), s.pitch(), null,
                    s.x(), s.y(), s.z()));
        }
    }

    /** Makes the client world of the server player's world and puts the client player in it (first join, or
     *  the server moved the player to another world). */
    private void enterWorld(class_3222 sp) {
        class_3218 sw = sp.method_51469();
        class_638 world = new class_638(this, sw);
        class_746 player = client.field_1724;
        if (player == null) player = new class_746(client, world, this, sp.method_7334());
        else player.standinSetWorld(world);
        player.method_5808(sp.method_23317(), sp.method_23318(), sp.method_23321(), sp.method_36454(), sp.method_36455());
        player.standinResetPrev();
        player.method_18799(sp.method_18798());
        client.field_1687 = world;
        client.field_1724 = player;
    }

    private void followWorld() {
        class_3222 sp = serverPlayer;
        class_638 w = client.field_1687;
        if (sp != null && w != null && sp.method_51469() != null && sp.method_51469() != w.standinServerWorld()) {
            enterWorld(sp);
        }
    }

    /** Stand-in: once a tick (client thread): what the server sent, a world change, a pushed velocity. */
    public void standinTick() {
        handleInbox();
        if (closed) return;
        followWorld();
        class_3222 sp = serverPlayer;
        class_746 p = client.field_1724;
        if (sp != null && p != null && sp.field_6037) {
            sp.field_6037 = false;
            p.method_18799(sp.method_18798());
        }
        if (connection.standinIsDisconnected() && !closed) {
            client.method_18099();
            client.method_1507(null);
        }
    }

    /** Stand-in: sends the client player's sprint and sneak, then its position and look when they changed (the host's
     *  sendMovementPackets). */
    public void standinSendMove() {
        class_746 p = client.field_1724;
        if (p == null || closed) return;
        // First the host's sprint and sneak commands: the server player takes the client's sprint and sneak.
        class_3222 sp = serverPlayer;
        boolean sprint = p.method_5624(), sneak = p.method_5715();
        if (sp != null && (sprint != lastSprint || sneak != lastSneak)) {
            lastSprint = sprint;
            lastSneak = sneak;
            server.execute(() -> { sp.method_5728(sprint); sp.method_5660(sneak); });
        }
        class_2828 m = new class_2828(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(),
                p.method_36455(), p.method_24828(), true, true);
        class_2828 last = lastMove;
        if (last != null && last.x == m.x && last.y == m.y && last.z == m.z && last.yaw == m.yaw
                && last.pitch == m.pitch && last.onGround == m.onGround && client.standinTicks() % 20 != 0) {
            return;
        }
        lastMove = m;
        connection.standinReceive(m);
    }

    /** Stand-in: the player on the integrated server. */
    public class_3222 standinServerPlayer() {
        return serverPlayer;
    }

    public class_1132 standinServer() {
        return server;
    }

    /** Stand-in: the host's interactItem: the held item's use runs on the client player, then on the server
     *  player in its world (unless the item cools down there); a changed stack replaces the held one. */
    public void standinUseItem(class_1268 hand) {
        class_746 p = client.field_1724;
        class_3222 sp = serverPlayer;
        if (closed || p == null || sp == null || p.method_7325() || p.method_5998(hand).method_7960()) return;
        p.method_5998(hand).method_7909().method_7836(p.method_37908(), p, hand);
        server.execute(() -> {
            class_1799 stack = sp.method_5998(hand);
            if (stack.method_7960() || sp.method_7357().method_7904(stack.method_7909())) return;
            class_1271<class_1799> r = stack.method_7909().method_7836(sp.method_51469(), sp, hand);
            if (r.method_5466() != stack) sp.method_6122(hand, r.method_5466());
        });
    }

    /** Stand-in: the host's stopUsingItem (the use key was let go): both sides stop the item's use. */
    public void standinStopUsing() {
        class_746 p = client.field_1724;
        class_3222 sp = serverPlayer;
        if (p != null) p.method_6075();
        if (!closed && sp != null) server.execute(sp::method_6075);
    }

    /** sendChatMessage */
    public void method_45729(String text) {
        class_3244 sh = serverPlayer == null ? null : serverPlayer.field_13987;
        if (sh != null && !closed) sh.standinChat(text);
    }

    /** sendChatCommand: the command without its slash. */
    public void method_45730(String command) {
        method_45729("/" + command);
    }

    /** Stand-in: whether the server has a receiver for this payload id. */
    public boolean standinCanSend(class_2960 id) {
        return !closed && Wire.serverReceives(id);
    }

    /** Stand-in: encodes a payload with its registered C2S codec and hands the bytes to the server. */
    public void standinSendPayload(class_8710 payload) {
        if (closed) return;
        toServer(new PayloadPacket(Wire.encodeC2S(payload)));
    }

    /** Stand-in: what JOIN listeners and receivers get to answer with. */
    public PacketSender standinSender() {
        return this::toServer;
    }

    /** A packet to the server: a payload goes through the server's receive path (decoded on this thread, handled
     *  on the server thread); anything else (moves) through the connection. */
    private void toServer(class_2596<?> packet) {
        class_3222 sp = serverPlayer;
        if (closed || sp == null) return;
        if (packet instanceof PayloadPacket pp) Wire.receiveC2S(sp, pp.bytes());
        else connection.standinReceive(packet);
    }

    /** Stand-in: leaves (the client's disconnect): DISCONNECT fires, then the server drops the player. */
    public void standinClose() {
        if (closed) return;
        closed = true;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, client);
        connection.standinDisconnect(class_2561.method_43471("disconnect.quitting"));
        inbox.clear();
    }
}
