// Stand-in for brigadier's RootCommandNode, not brigadier's code.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, s -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }
}
