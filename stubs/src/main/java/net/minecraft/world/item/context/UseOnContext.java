// Stand-in for Minecraft 1.20.1's UseOnContext: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player using the item in a hand on a block face (the hit says where). */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public BlockHitResult standinHit() { return hit; }

    /** getClickedPos */
    public BlockPos m_8083_() { return hit.m_82425_(); }

    /** getClickedFace */
    public Direction m_43719_() { return hit.m_82434_(); }

    /**
     * Read from the player, so a null player throws; vanilla stores the level itself.
     */
    public Level m_43725_() { return player.m_9236_(); }

    public Player m_43723_() { return player; }

    public InteractionHand m_43724_() { return hand; }

    public ItemStack m_43722_() { return player.m_21120_(hand); }

    /** getHorizontalDirection: the way the player faces (yaw: south 0, west 90, north 180, east 270) */
    public Direction m_8125_() { return Direction.m_122407_((int) Math.floor(player.m_146908_() / 90.0 + 0.5)); }
}
