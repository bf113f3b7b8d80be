// Stand-in for brigadier's DoubleArgumentType, not brigadier's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.math.BigDecimal;

public class DoubleArgumentType implements ArgumentType<Double> {

    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        if (word.isEmpty()) throw new CommandSyntaxException("Expected double");
        double value;
        try {
            if (!word.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) throw new NumberFormatException();
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        if (value < min) throw new CommandSyntaxException("Double must not be less than " + plain(min) + ", found " + plain(value));
        if (value > max) throw new CommandSyntaxException("Double must not be more than " + plain(max) + ", found " + plain(value));
        return value;
    }

    private static String plain(double d) {
        // Prints 1.0 as 1 and 1e-7 as 0.0000001; brigadier joins the Double itself into the
        // message, which shows 1.0.
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }
}
