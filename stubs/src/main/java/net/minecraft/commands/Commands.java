// Stand-in for Minecraft 1.20.1's Commands: only the members plankrealm calls, plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    // --- host side ---

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs one line as the source. A syntax error (unknown command, player required...) goes to
     * the source as a failure message and gives 0; so does a crash in the command ("command.failed").
     */
    public int performCommand(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Only the message; Minecraft also shows the input with the error spot marked.
            source.m_81352_(e.getRawMessage() instanceof Component c ? c : Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237110_("command.failed", String.valueOf(e.getMessage())));
            return 0;
        }
    }
}
