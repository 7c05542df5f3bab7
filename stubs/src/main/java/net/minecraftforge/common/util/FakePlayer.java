// Stand-in for Forge 47's FakePlayer: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player object for machines acting as players; never on the server's player list. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) {
        super(level.m_7654_(), level, name);
    }
}
