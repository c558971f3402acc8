// Stand-in for Minecraft's net.minecraft.server.command.CommandManager (host type): the server's command
// dispatcher, filled when it is created with the vanilla commands the mod sends (StandinVanillaCommands), then
// through Fabric's CommandRegistrationCallback; the literal/argument helpers, and running a command line with its
// errors reported to the source.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import java.util.concurrent.CompletableFuture;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /**
     * Creates the dispatcher and fires CommandRegistrationCallback once (as Fabric does when the host builds
     * its CommandManager). The server creates one when it starts, after the mod initializers ran.
     */
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        StandinVanillaCommands.register(dispatcher); // the host's own commands first
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /**
     * Stand-in: runs one command line (a leading '/' is dropped) as {@code source}. A syntax error is sent
     * to the source as its message and a second line showing where in the input it happened; any other
     * failure of the command is reported as such and logged. Returns the command's result, 0 on failure.
     */
    public int standinExecute(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<class_2168> parse = dispatcher.parse(line, source);
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.method_9213(e.getRawMessage() instanceof class_2561 t ? t
                    : class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getContext() != null) source.method_9213(class_2561.method_43470(e.getContext()));
            return 0;
        } catch (RuntimeException e) {
            System.err.println("Command exception: /" + line);
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: "
                    + e));
            return 0;
        }
    }

    /** Stand-in: completions for a partly typed command line (leading '/' allowed), as the chat screen asks. */
    public CompletableFuture<Suggestions> standinSuggest(class_2168 source, String partial) {
        String line = partial.startsWith("/") ? partial.substring(1) : partial;
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, source));
    }

    /**
     * RegistrationEnvironment: which kind of server the commands are registered for. The mod never names a
     * constant, so they keep readable stand-in names.
     */
    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}
