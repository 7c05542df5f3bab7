// Stand-in for Brigadier's CommandDispatcher: only the members plankrealm calls, plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Plain parse: the line is split on spaces and walked literal by literal; a node whose
     * requirement the source fails is not there for it. The last node must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Unlike Brigadier, a leading slash is stripped here; Brigadier leaves that to the caller.
        String line = input.startsWith("/") ? input.substring(1) : input;
        CommandNode<S> node = root;
        for (String word : line.trim().split("\\s+")) {
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) throw UNKNOWN_COMMAND.create();
            node = child;
        }
        if (node == root || node.getCommand() == null) throw UNKNOWN_COMMAND.create();
        return node.getCommand().run(new CommandContext<>(source, line));
    }
}
