// Stand-in for Forge 47's PlayerSleepInBedEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import java.util.Optional;

public class PlayerSleepInBedEvent extends PlayerEvent {
    private final Optional<BlockPos> pos;
    private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
        this.pos = pos;
    }

    /** null = no handler objected, sleep goes ahead. */
    public Player.BedSleepingProblem getResultStatus() {
        return result;
    }

    public void setResult(Player.BedSleepingProblem result) {
        this.result = result;
    }
}
