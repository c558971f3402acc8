// Stand-in for Minecraft's vanilla commands (host types GiveCommand, ClearCommand, TeleportCommand, FillCommand,
// GameModeCommand, GameRuleCommand, TimeCommand and WeatherCommand of net.minecraft.server.command), registered by
// the CommandManager before Fabric's callback. Only the forms the mod sends: "give @s ITEM [COUNT]", "clear @s",
// "tp @s X Y Z YAW PITCH", "fill X1 Y1 Z1 X2 Y2 Z2 BLOCK", "gamemode MODE", "gamerule RULE true|false",
// "time set day", "weather clear"; each at permission level 2 and working on the source player and its world.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Map;

final class StandinVanillaCommands {
    private StandinVanillaCommands() {}

    private static final int FILL_LIMIT = 32768;

    static void register(CommandDispatcher<class_2168> d) {
        d.register(op("give").then(class_2170.method_9247("@s").then(class_2170.method_9244("item", ID)
                .executes(c -> give(c, 1))
                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1)).executes(c ->
                        give(c, IntegerArgumentType.getInteger(c, "count")))))));
        d.register(op("clear").then(class_2170.method_9247("@s").executes(StandinVanillaCommands::clear)));
        d.register(op("tp").then(class_2170.method_9247("@s").then(class_2170.method_9244("x", NUMBER)
                .then(class_2170.method_9244("y", NUMBER).then(class_2170.method_9244("z", NUMBER)
                .then(class_2170.method_9244("yaw", NUMBER).then(class_2170.method_9244("pitch", NUMBER)
                .executes(StandinVanillaCommands::tp))))))));
        ArgumentBuilder<class_2168, ?> fill = class_2170.method_9244("block", ID).executes(StandinVanillaCommands::fill);
        for (String a : new String[]{"z2", "y2", "x2", "z1", "y1", "x1"})
            fill = class_2170.method_9244(a, IntegerArgumentType.integer()).then(fill);
        d.register(op("fill").then(fill));
        LiteralArgumentBuilder<class_2168> gamemode = op("gamemode");
        for (class_1934 mode : class_1934.values())
            gamemode.then(class_2170.method_9247(mode.standinName()).executes(c -> gamemode(c, mode)));
        d.register(gamemode);
        LiteralArgumentBuilder<class_2168> gamerule = op("gamerule");
        for (Map.Entry<String, class_1928.class_4313<class_1928.class_4310>> e : class_1928.standinBooleanKeys().entrySet())
            gamerule.then(class_2170.method_9247(e.getKey()).then(class_2170.method_9244("value", BOOL)
                    .executes(c -> gamerule(c, e.getValue()))));
        d.register(gamerule);
        d.register(op("time").then(class_2170.method_9247("set").then(class_2170.method_9247("day").executes(c -> {
            for (class_3218 w : c.getSource().method_9211().standinWorlds()) w.method_29199(1000);
            return feedback(c, "Set the time to 1000", 1000);
        }))));
        // The stand-in's worlds have no rain or thunder: clear is the only weather they know.
        d.register(op("weather").then(class_2170.method_9247("clear").executes(c ->
                feedback(c, "Set the weather to clear", 6000))));
    }

    private static LiteralArgumentBuilder<class_2168> op(String name) {
        return class_2170.method_9247(name).requires(s -> s.method_9259(2));
    }

    private static int feedback(CommandContext<class_2168> c, String text, int result) {
        c.getSource().method_9226(() -> class_2561.method_43470(text), true);
        return result;
    }

    private static CommandSyntaxException error(String message) {
        return new CommandSyntaxException(new LiteralMessage(message));
    }

    /** @s: the player who runs the command. */
    private static class_3222 self(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_44023();
        if (p == null) throw error("No entity was found");
        return p;
    }

    private static int give(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_3222 p = self(c);
        class_2960 id = c.getArgument("item", class_2960.class);
        if (!class_7923.field_41178.method_10250(id)) throw error("Unknown item '" + id + "'");
        class_1792 item = class_7923.field_41178.method_10223(id);
        int max = new class_1799(item).method_7914();
        if (count > max * 100) throw error("Can't give more than " + max * 100 + " of " + id);
        for (int left = count; left > 0; ) {
            class_1799 stack = new class_1799(item, Math.min(max, left));
            left -= stack.method_7947();
            p.method_31548().method_7394(stack);
            // Vanilla give also resets the dropped item's pickup delay and sets its owner, but
            // this stub only drops it.
            if (!stack.method_7960()) p.method_7328(stack, false); // no room: dropped at the player's feet
        }
        return feedback(c, "Gave " + count + " [" + id + "] to " + p.method_7334().getName(), count);
    }

    private static int clear(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = self(c);
        class_1661 inv = p.method_31548();
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) n += inv.method_5438(i).method_7947();
        if (n == 0) throw error("No items were found on player " + p.method_7334().getName());
        inv.method_5448();
        return feedback(c, "Removed " + n + " item(s) from player " + p.method_7334().getName(), n);
    }

    private static int tp(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 p = self(c);
        double x = c.getArgument("x", Double.class), y = c.getArgument("y", Double.class), z = c.getArgument("z", Double.class);
        float yaw = class_3532.method_15393(c.getArgument("yaw", Double.class).floatValue());
        float pitch = class_3532.method_15363(c.getArgument("pitch", Double.class).floatValue(), -90f, 90f);
        p.method_14251(p.method_51469(), x, y, z, yaw, pitch);
        return feedback(c, String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                p.method_7334().getName(), x, y, z), 1);
    }

    private static int fill(CommandContext<class_2168> c) throws CommandSyntaxException {
        // Vanilla fill uses the source's world and needs no player, but this stub requires a
        // player source, so from the console it fails with "No entity was found".
        class_3222 p = self(c);
        class_2960 id = c.getArgument("block", class_2960.class);
        if (!class_7923.field_41175.method_10250(id)) throw error("Unknown block type '" + id + "'");
        class_2680 state = class_7923.field_41175.method_10223(id).method_9564();
        int[] a = new int[6];
        String[] names = {"x1", "y1", "z1", "x2", "y2", "z2"};
        for (int i = 0; i < 6; i++) a[i] = IntegerArgumentType.getInteger(c, names[i]);
        int x0 = Math.min(a[0], a[3]), y0 = Math.min(a[1], a[4]), z0 = Math.min(a[2], a[5]);
        int x1 = Math.max(a[0], a[3]), y1 = Math.max(a[1], a[4]), z1 = Math.max(a[2], a[5]);
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > FILL_LIMIT)
            throw error("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
        // Vanilla refuses an area that is not loaded, but this stub sets blocks without checking.
        class_3218 world = p.method_51469();
        class_2338.class_2339 pos = new class_2338.class_2339();
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (world.method_8652(pos.method_10103(x, y, z), state, 2)) n++;
        // After placing, vanilla fill updates the neighbors of each filled position, but this stub
        // places with flag 2 and sends no such updates.
        if (n == 0) throw error("No blocks were filled");
        return feedback(c, "Successfully filled " + n + " block(s)", n);
    }

    private static int gamemode(CommandContext<class_2168> c, class_1934 mode) throws CommandSyntaxException {
        if (!self(c).method_7336(mode)) return 0;
        String name = mode.standinName();
        return feedback(c, "Set own game mode to " + Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode", 1);
    }

    private static int gamerule(CommandContext<class_2168> c, class_1928.class_4313<class_1928.class_4310> key) {
        boolean value = c.getArgument("value", Boolean.class);
        // The server's rules are its overworld's (a runtime world keeps its own, as on the host).
        c.getSource().method_9211().method_30002().method_8450().method_20746(key).method_20758(value, c.getSource().method_9211());
        return feedback(c, "Gamerule " + key + " is now set to: " + value, value ? 1 : 0);
    }

    /** A number as the coordinate and rotation arguments read it (absolute values only). */
    private static final ArgumentType<Double> NUMBER = r -> {
        // Vanilla tp centres whole-number X and Z in the block (10 becomes 10.5), but this reader
        // keeps the number as written.
        int start = r.getCursor();
        while (r.canRead() && StringReader.isAllowedNumber(r.peek())) r.skip();
        try {
            return Double.parseDouble(r.getString().substring(start, r.getCursor()));
        } catch (NumberFormatException e) {
            r.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage("Expected double"), r.getString(), start);
        }
    };

    /** A namespaced id ("minecraft:" when none), as the item and block arguments read it. */
    private static final ArgumentType<class_2960> ID = r -> {
        int start = r.getCursor();
        while (r.canRead() && r.peek() != ' ') r.skip();
        class_2960 id = class_2960.method_12829(r.getString().substring(start, r.getCursor()));
        if (id == null) {
            r.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage("Invalid ID"), r.getString(), start);
        }
        return id;
    };

    private static final ArgumentType<Boolean> BOOL = r -> {
        int start = r.getCursor();
        String s = r.readUnquotedString();
        if (s.equals("true") || s.equals("false")) return Boolean.parseBoolean(s);
        r.setCursor(start);
        throw new CommandSyntaxException(new LiteralMessage("Invalid bool, expected true or false but found '" + s + "'"),
                r.getString(), start);
    };
}
