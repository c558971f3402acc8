// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (host type): the source, the parsed
// arguments by name and the command found for one command line. The parser also uses it while building.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final List<ParsedCommandNode<S>> nodes;
    private Command<S> command;
    private int start;
    private int end;

    /** Stand-in constructor: an empty context for {@code input}, started at {@code start}. */
    public CommandContext(S source, String input, int start) {
        this(source, input, new LinkedHashMap<>(), new ArrayList<>(), null, start, start);
    }

    private CommandContext(S source, String input, Map<String, Object> arguments, List<ParsedCommandNode<S>> nodes,
            Command<S> command, int start, int end) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.nodes = nodes;
        this.command = command;
        this.start = start;
        this.end = end;
    }

    public S getSource() { return source; }

    public String getInput() { return input; }

    public Command<S> getCommand() { return command; }

    public StringRange getRange() { return new StringRange(start, end); }

    public List<ParsedCommandNode<S>> getNodes() { return Collections.unmodifiableList(nodes); }

    public boolean hasNodes() { return !nodes.isEmpty(); }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        Class<?> boxed = box(clazz);
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        return c;
    }

    // --- used by the stand-in's parser (CommandDispatcher / CommandNode) ---

    /** A copy whose later additions do not show in this one (the parser tries branches on copies). */
    public CommandContext<S> standinCopy() {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), new ArrayList<>(nodes),
                command, start, end);
    }

    public void standinWithArgument(String name, Object value) { arguments.put(name, value); }

    public void standinWithNode(CommandNode<S> node, StringRange range) {
        nodes.add(new ParsedCommandNode<>(node, range));
        start = Math.min(start, range.getStart());
        end = Math.max(end, range.getEnd());
    }

    public void standinWithCommand(Command<S> command) { this.command = command; }
}
