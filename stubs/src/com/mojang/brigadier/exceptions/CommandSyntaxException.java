// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (host type): a parse or
// command error with its message, the input and the cursor where it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    /** Stand-in constructor (the host builds these through exception types). */
    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() { return message; }

    /** The up-to-10 characters before the cursor followed by {@code <--[HERE]}, or null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (at > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        sb.append("<--[HERE]");
        return sb.toString();
    }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }
}
