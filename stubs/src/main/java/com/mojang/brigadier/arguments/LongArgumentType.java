// Stand-in for brigadier's LongArgumentType, not brigadier's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {

    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(String word) throws CommandSyntaxException {
        if (word.isEmpty()) throw new CommandSyntaxException("Expected long");
        long value;
        try {
            // Words like 7L or +7 are rejected whole as invalid longs; brigadier parses the
            // leading number characters and flags what follows on its own.
            if (!word.matches("-?[0-9]+")) throw new NumberFormatException();
            value = Long.parseLong(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid long '" + word + "'");
        }
        if (value < min) throw new CommandSyntaxException("Long must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Long must not be more than " + max + ", found " + value);
        return value;
    }
}
