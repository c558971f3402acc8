// Stand-in for Minecraft's net.minecraft.server.PlayerManager (host type): the players on the server, their
// capacity, joining (a play handler, the world, the join message, ServerPlayConnectionEvents.JOIN), leaving
// and broadcasts to everyone.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, class_3222> playerMap = new HashMap<>();
    /** maxPlayers (made writable by the mod's PlayerManagerAccessor). */
    protected final int field_14347;

    public class_3324(MinecraftServer server, int maxPlayers) {
        this.server = server;
        this.field_14347 = maxPlayers;
    }

    /**
     * onPlayerConnect: creates the player's play handler on the connection, puts the player in its world,
     * broadcasts the join message and fires ServerPlayConnectionEvents.JOIN.
     */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        String name = player.method_7334().getName();
        class_3218 world = player.method_51469() != null ? player.method_51469() : server.method_30002();
        class_3244 handler = new class_3244(server, connection, player, clientData);
        MinecraftServer.LOGGER.info("{} logged in with entity id {} at ({}, {}, {})", name, player.method_5628(),
                player.method_23317(), player.method_23318(), player.method_23321());
        players.add(player);
        playerMap.put(player.method_5667(), player);
        world.method_8649(player);
        method_43514(class_2561.method_43469("multiplayer.player.joined",
                new Object[]{class_2561.method_43470(name)}).method_27692(class_124.field_1054), false);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler::method_14364, server);
        MinecraftServer.LOGGER.info("{}/{} players online", method_14574(), method_14592());
    }

    /** remove: takes the player out of its world and the lists (fires no event, as on the host). */
    public void method_14611(class_3222 player) {
        player.method_31472();
        player.method_51469().standinRemoveEntity(player);
        players.remove(player);
        if (playerMap.get(player.method_5667()) == player) playerMap.remove(player.method_5667());
    }

    /** getPlayerList: the live list. */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer by UUID, or null. */
    public class_3222 method_14602(UUID uuid) {
        return playerMap.get(uuid);
    }

    /** Stand-in: a player by name (case-insensitive), or null. */
    public class_3222 standinGetPlayer(String name) {
        for (class_3222 p : players) {
            if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** getCurrentPlayerCount */
    public int method_14574() {
        return players.size();
    }

    /** getMaxPlayerCount */
    public int method_14592() {
        return field_14347;
    }

    /** broadcast: logs the message and sends it to every player (overlay = above the hotbar). */
    public void method_43514(class_2561 message, boolean overlay) {
        server.standinLog(message);
        for (class_3222 p : new ArrayList<>(players)) {
            if (p.field_13987 != null) p.field_13987.method_14364(new standin.GameMessage(message, overlay));
        }
    }

    /** Stand-in: broadcasts a decorated chat line to every player and the log (vanilla chat broadcast). */
    public void standinBroadcastChat(class_2561 line) {
        server.standinLog(line);
        for (class_3222 p : new ArrayList<>(players)) {
            if (p.field_13987 != null) p.field_13987.method_14364(new standin.GameMessage(line, false));
        }
    }

    /**
     * Stand-in: respawns a dead player (vanilla respawnPlayer): the same entity back at full health at the world's
     * spawn height above its position, then ServerPlayerEvents.AFTER_RESPAWN(old, new, alive=false).
     */
    public class_3222 standinRespawn(class_3222 player) {
        player.standinRespawn();
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, false);
        return player;
    }

    /** Stand-in: closes every player's connection (server stop; the server's last network tick handles them). */
    public void standinDisconnectAll() {
        for (class_3222 p : new ArrayList<>(players)) {
            if (p.field_13987 != null) {
                p.field_13987.standinDisconnect(class_2561.method_43471("multiplayer.disconnect.server_shutdown"));
            }
        }
    }
}
