// Stand-in for Brigadier's RootCommandNode: only the members plankrealm calls, plain behaviour.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
