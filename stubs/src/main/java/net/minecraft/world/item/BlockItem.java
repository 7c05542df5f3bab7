// Stand-in for Minecraft 1.20.1's BlockItem: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.standinSetItem(this);
    }

    /** useOn: places the block */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        return m_40576_(new BlockPlaceContext(ctx));
    }

    /**
     * place: the block's state for placement goes in, its setPlacedBy runs, neighbours' shapes
     * follow; Forge's EntityPlaceEvent may cancel it (the block is taken back); one item is used
     * unless creative.
     */
    public InteractionResult m_40576_(BlockPlaceContext ctx) {
        if (!ctx.m_7059_()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(ctx);
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        // No survival or entity-obstruction check and no placement sound here, unlike the game,
        // which checks both first.
        if (state == null) return InteractionResult.FAIL;
        BlockState old = level.m_8055_(pos);
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        level.standinUpdateNeighbourShapes(pos);
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();
        block.m_6402_(level, pos, state, player, stack);
        if (player != null && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player))) {
            level.m_7731_(pos, old, 3);
            level.standinUpdateNeighbourShapes(pos);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
