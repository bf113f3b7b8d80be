// Stand-in for brigadier's CommandSyntaxException, not brigadier's code.
package com.mojang.brigadier.exceptions;

/** A readable English failure; with an input, the message also points at the failing position. */
public class CommandSyntaxException extends Exception {

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position. */
    public String getRawMessage() {
        return message;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int from = Math.max(0, cursor - 10);
        return message + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, cursor) + "<--[HERE]";
    }
}
