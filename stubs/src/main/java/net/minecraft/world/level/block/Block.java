// Stand-in for Minecraft 1.20.1's Block: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    @Nullable
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(BlockState::new);
        this.defaultState = f_49792_.m_61090_();
    }

    /** a shape box given in pixels (0..16) */
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.m_83048_(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /** adds the block's properties to its state definition */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    /** client-side ambient effects */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** an entity steps on top of the block */
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /** getStateForPlacement: the default state; null means it cannot be placed there */
    @Nullable
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
        return defaultState;
    }

    /** setPlacedBy: after a player placed the block */
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable net.minecraft.world.entity.LivingEntity placer,
                        net.minecraft.world.item.ItemStack stack) {
    }

    /** the item of this block; null until a BlockItem claims it */
    @Override
    @Nullable
    public Item m_5456_() {
        // Vanilla gives the air item here rather than null.
        return item;
    }

    /** host hook: a BlockItem made for this block calls this */
    public void standinSetItem(Item item) {
        this.item = item;
    }

    /** host hook: the properties the block was made with */
    public BlockBehaviour.Properties standinProperties() {
        return f_60439_;
    }

    @Override
    public String toString() {
        String id = Blocks.standinIdOf(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
