// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
