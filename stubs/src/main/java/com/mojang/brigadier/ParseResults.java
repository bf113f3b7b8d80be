// Stand-in for brigadier's ParseResults, not brigadier's code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** A parsed input: the node reached with its context, or the failure. */
public class ParseResults<S> {

    private final String input;
    private final S source;
    private final CommandNode<S> node;
    private final CommandContext<S> context;
    private final CommandSyntaxException error;

    ParseResults(String input, S source, CommandNode<S> node, CommandContext<S> context, CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.context = context;
        this.error = error;
    }

    String getInput() {
        return input;
    }

    S getSource() {
        return source;
    }

    /** The node the whole input leads to (null on failure). */
    CommandNode<S> getNode() {
        return node;
    }

    CommandContext<S> getContext() {
        return context;
    }

    /** Null when the input parsed to a command. */
    CommandSyntaxException getError() {
        return error;
    }
}
