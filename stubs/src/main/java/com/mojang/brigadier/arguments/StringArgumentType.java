// Stand-in for brigadier's StringArgumentType, not brigadier's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Only the single-word kind: letters, digits and _ - . + */
public class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {}

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Empty input throws here; brigadier's word() returns an empty string instead.
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a word");
        if (!word.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Invalid characters in word '" + word + "'");
        return word;
    }
}
