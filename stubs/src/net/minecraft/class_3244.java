// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayNetworkHandler (host type): the server side of
// a player's play connection. Sends packets through its ClientConnection, takes the client's moves (checks them
// against speed and collisions, pulls the player back with requestTeleport when they fail), counts ticks spent
// floating in the air (kicks after 80, as the host does), relays chat and commands, and leaves the game on
// disconnect.
package net.minecraft;

import java.util.Set;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    /** Ticks a survival player may float before being kicked for flying. */
    private static final int MAX_FLOATING_TICKS = 80;

    public class_3222 field_14140;
    private int field_14138;
    private boolean floating;
    private final MinecraftServer server;
    private final class_2535 connection;
    private final class_8792 clientData;
    private int ticks;
    private class_243 requestedTeleportPos;
    private int requestedTeleportId;
    private int teleportRequestTick;
    private boolean left;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 clientData) {
        this.server = server;
        this.connection = connection;
        this.field_14140 = player;
        this.clientData = clientData;
        player.field_13987 = this;
        connection.standinSetPlayHandler(this);
    }

    /** getPlayer */
    public class_3222 method_32311() {
        return field_14140;
    }

    /** Stand-in accessor: the server this handler belongs to. */
    public MinecraftServer standinServer() {
        return server;
    }

    /** Stand-in accessor: the connection under this handler. */
    public class_2535 standinConnection() {
        return connection;
    }

    /** tick: runs for connections in the server's network IO list (not for bots, as on the host). */
    public void method_18784() {
        ticks++;
        if (requestedTeleportPos != null && ticks - teleportRequestTick > 20) {
            // The client has not confirmed: send the teleport again.
            teleportRequestTick = ticks;
            method_14360(requestedTeleportPos.field_1352, requestedTeleportPos.field_1351, requestedTeleportPos.field_1350,
                    field_14140.method_36454(), field_14140.method_36455(), Set.of());
        }
        field_14140.standinPlayerTick();
        if (floating && field_14140.method_5805() && !field_14140.method_7325()) {
            if (++field_14138 > MAX_FLOATING_TICKS) {
                standinDisconnect(class_2561.method_43471("multiplayer.disconnect.flying"));
            }
        } else {
            floating = false;
            field_14138 = 0;
        }
    }

    /** onPlayerMove: applies a client's move, or pulls the player back with requestTeleport when it is refused. */
    public void method_12063(class_2828 packet) {
        if (Thread.currentThread() != server.standinThread()) {
            // As the host's forceMainThread: the network thread's pass schedules the handling on the server thread
            // and leaves by throwing.
            server.execute(() -> method_12063(packet));
            throw StandinOffThread.INSTANCE;
        }
        class_3222 p = field_14140;
        if (left || p.method_31481()) return;
        double x = packet.standinX(p.method_23317());
        double y = packet.standinY(p.method_23318());
        double z = packet.standinZ(p.method_23321());
        float yaw = class_3532.method_15393(packet.standinYaw(p.method_36454()));
        float pitch = class_3532.method_15393(packet.standinPitch(p.method_36455()));
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || !Float.isFinite(yaw) || !Float.isFinite(pitch)) {
            standinDisconnect(class_2561.method_43471("multiplayer.disconnect.invalid_player_movement"));
            return;
        }
        if (requestedTeleportPos != null) {
            // Moves are ignored until the client has taken the teleport; a move that lands on it confirms it.
            if (!packet.changePosition || requestedTeleportPos.method_1028(x, y, z) > 1.0e-4) return;
            requestedTeleportPos = null;
        }
        if (!packet.changePosition) {
            p.method_36456(yaw);
            p.method_36457(pitch);
            p.method_5847(yaw);
            return;
        }
        double fromX = p.method_23317(), fromY = p.method_23318(), fromZ = p.method_23321();
        double dx = x - fromX, dy = y - fromY, dz = z - fromZ;
        boolean free = p.method_7325() || p.method_7337();
        if (!free && dx * dx + dy * dy + dz * dz > 100.0) {
            // Moved too quickly.
            method_14363(fromX, fromY, fromZ, yaw, pitch);
            return;
        }
        class_1937 world = p.method_37908();
        class_238 oldBox = p.method_5829();
        class_238 newBox = oldBox.method_989(dx, dy, dz);
        if (!p.method_7325() && world.method_8587(p, oldBox.method_35580(1.0e-5, 1.0e-5, 1.0e-5))
                && !world.method_8587(p, newBox.method_35580(1.0e-5, 1.0e-5, 1.0e-5))) {
            // Moved wrongly: into blocks.
            method_14363(fromX, fromY, fromZ, yaw, pitch);
            return;
        }
        p.method_5814(x, y, z);
        p.method_36456(yaw);
        p.method_36457(pitch);
        p.method_5847(yaw);
        p.standinSetOnGround(packet.onGround);
        class_1656 abilities = p.method_31549();
        floating = dy >= -0.03125 && !packet.onGround && !p.method_7325() && !server.standinFlightEnabled()
                && !abilities.field_7478
                && world.method_18026(new class_238(newBox.field_1323 - 0.0625, newBox.field_1322 - 0.6125, newBox.field_1321 - 0.0625,
                        newBox.field_1320 + 0.0625, newBox.field_1325 + 0.0625, newBox.field_1324 + 0.0625));
    }

    /** requestTeleport to an absolute position and rotation. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        method_14360(x, y, z, yaw, pitch, Set.of());
    }

    /** requestTeleport: the flags name the parts given relative to the player's current position and rotation. */
    public void method_14360(double x, double y, double z, float yaw, float pitch, Set<class_2709> flags) {
        class_3222 p = field_14140;
        double ax = flags.contains(class_2709.field_12400) ? p.method_23317() + x : x;
        double ay = flags.contains(class_2709.field_12398) ? p.method_23318() + y : y;
        double az = flags.contains(class_2709.field_12403) ? p.method_23321() + z : z;
        float ayaw = flags.contains(class_2709.field_12401) ? p.method_36454() + yaw : yaw;
        float apitch = flags.contains(class_2709.field_12397) ? p.method_36455() + pitch : pitch;
        teleportRequestTick = ticks;
        requestedTeleportPos = new class_243(ax, ay, az);
        if (++requestedTeleportId == Integer.MAX_VALUE) requestedTeleportId = 0;
        p.method_5808(ax, ay, az, ayaw, apitch);
        method_14364(new standin.Teleport(ax, ay, az, ayaw, apitch, requestedTeleportId));
    }

    /** Stand-in: the client took teleport {@code id} (vanilla onTeleportConfirm). */
    public void standinConfirmTeleport(int id) {
        if (requestedTeleportPos != null && id == requestedTeleportId) requestedTeleportPos = null;
    }

    /** sendPacket */
    public void method_14364(class_2596<?> packet) {
        connection.standinSend(packet);
    }

    /**
     * Stand-in: the client typed a chat line (vanilla onChatMessage). Runs on the server thread: a line starting with
     * "/" runs as a command of this player; otherwise ServerMessageEvents.ALLOW_CHAT_MESSAGE may cancel it, else it
     * is broadcast to every player as "&lt;name&gt; text" and CHAT_MESSAGE fires.
     */
    public void standinChat(String text) {
        server.execute(() -> {
            if (left) return;
            String line = text.strip();
            if (line.isEmpty()) return;
            if (line.startsWith("/")) {
                server.standinRunCommand(class_2168.standinOfPlayer(field_14140), line);
                return;
            }
            class_7471 message = new class_7471(field_14140.method_5667(), class_2561.method_43470(line));
            class_2556.class_7602 params = new class_2556.class_7602(
                    class_2561.method_43470(field_14140.method_7334().getName()), null);
            if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, field_14140, params)) return;
            server.method_3760().standinBroadcastChat(params.standinDecorate(message.method_46291()));
            ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, field_14140, params);
        });
    }

    /** Stand-in: kicks the player with this reason (vanilla disconnect). */
    public void standinDisconnect(class_2561 reason) {
        connection.standinDisconnect(reason);
    }

    /**
     * Stand-in: the connection closed (vanilla onDisconnected): fires ServerPlayConnectionEvents.DISCONNECT,
     * broadcasts the leave message and removes the player from the player manager.
     */
    public void standinOnDisconnected(class_2561 reason) {
        if (left) return;
        left = true;
        MinecraftServer.LOGGER.info("{} lost connection: {}", field_14140.method_7334().getName(), reason.getString());
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.method_3760().method_43514(class_2561.method_43469("multiplayer.player.left",
                new Object[]{class_2561.method_43470(field_14140.method_7334().getName())}).method_27692(class_124.field_1054), false);
        server.method_3760().method_14611(field_14140);
    }

    /** Stand-in for the host's OffThreadException: ends a handler's pass on the network thread. */
    static final class StandinOffThread extends RuntimeException {
        static final StandinOffThread INSTANCE = new StandinOffThread();
        private StandinOffThread() { super(null, null, false, false); }
    }
}
