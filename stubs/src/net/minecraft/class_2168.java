// Stand-in for Minecraft's net.minecraft.server.command.ServerCommandSource (host type): who runs a command —
// server, entity (a player or none), permission level — and where its feedback and errors go (the player's
// chat, or the console's stdout).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final Consumer<class_2561> output;
    private final int level;
    private final String name;
    private final MinecraftServer server;
    private final class_1297 entity;

    /** Stand-in constructor: {@code output} receives every feedback and error text. */
    public class_2168(Consumer<class_2561> output, int level, String name, MinecraftServer server,
            class_1297 entity) {
        this.output = output;
        this.level = level;
        this.name = name;
        this.server = server;
        this.entity = entity;
    }

    /**
     * Stand-in: the source of a player's commands. On a dedicated server its level is the system property
     * {@code standin.opLevel} (default 0: not an operator); in a single-player world the player is an operator.
     */
    public static class_2168 standinOfPlayer(class_3222 player) {
        int level = player.field_13995.method_3816() ? Integer.getInteger("standin.opLevel", 0) : 4;
        return new class_2168(player::method_43496, level,
                player.method_7334().getName(), player.field_13995, player);
    }

    /** Stand-in: the server console's source (level 4); its texts are printed to stdout. */
    public static class_2168 standinOfConsole(MinecraftServer server) {
        return new class_2168(t -> System.out.println("[Server] " + t.getString()), 4, "Server", server, null);
    }

    /** hasPermissionLevel */
    @Override
    public boolean method_9259(int level) { return this.level >= level; }

    /** getServer */
    public MinecraftServer method_9211() { return server; }

    /** getPlayer: the player behind this source, or null. */
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }

    /** sendError: the text in red. */
    public void method_9213(class_2561 message) {
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    /** sendFeedback; with broadcastToOps the text is also logged to the console. */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        class_2561 text = feedbackSupplier.get();
        // A player hears feedback only while the server's sendCommandFeedback rule is on (as on the host).
        if (!(entity instanceof class_3222) || server.method_30002().method_8450().method_8355(class_1928.standinSendCommandFeedback))
            output.accept(text);
        if (broadcastToOps && entity != null) System.out.println("[" + name + ": " + text.getString() + "]");
    }
}
