// Stand-in for Minecraft 1.20.1's CommandSourceStack: only the members plankrealm calls, plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Who runs a command: a player or the console (player null), with a permission level. */
public class CommandSourceStack {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));

    private final ServerPlayer player;
    private final int permission;
    private final List<Component> successes = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(ServerPlayer player, int permission) {
        this.player = player;
        this.permission = permission;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw f_81286_.create();
        return player;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** Recorded; a player source also gets it in chat. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored, unlike Minecraft, which then also tells operators.
        Component c = message.get();
        successes.add(c);
        if (player != null) player.m_213846_(c);
    }

    public void m_81352_(Component message) {
        // Not coloured red, unlike Minecraft.
        failures.add(message);
        if (player != null) player.m_213846_(message);
    }

    // --- host side ---

    public List<Component> successes() {
        return Collections.unmodifiableList(successes);
    }

    public List<Component> failures() {
        return Collections.unmodifiableList(failures);
    }
}
