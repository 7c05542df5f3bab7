// Stand-in for Minecraft 1.20.1's CandleBlock: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** a candle that is lit or not */
public class CandleBlock extends Block {
    public static final BooleanProperty f_152791_ = BooleanProperty.m_61465_("lit");

    public CandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_152791_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_152791_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The shape is always one candle's box here; in Minecraft the shape grows with the candle
        // count, a property this stub lacks.
        return m_49796_(7, 0, 7, 9, 6, 9);
    }
}
