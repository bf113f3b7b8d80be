// Stand-in for brigadier's ArgumentType, not brigadier's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one space-separated word of the input (the stand-in has no quoted or greedy arguments). */
public interface ArgumentType<T> {

    T parse(String word) throws CommandSyntaxException;
}
