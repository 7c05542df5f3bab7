// Stand-in for Minecraft 1.20.1's BlockBehaviour: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** the overridable behaviour of a block; the defaults are plain */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
    }

    /** outline shape: a full block */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83144_();
    }

    /** collision shape: the outline when the block has collision */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
    }

    /** visual shape: the collision shape */
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return m_5939_(state, level, pos, ctx);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** use (right click): nothing happens */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** a scheduled tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** an entity stands inside the block space */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** a neighbour changed */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
    }

    /** updateShape: the state after the neighbour in direction dir became neighbour (see Level.standinUpdateNeighbourShapes) */
    public BlockState m_7417_(BlockState state, net.minecraft.core.Direction dir, BlockState neighbour, Level level,
                              BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    /** drops: the block's own item when it has one */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        Block block = state.m_60734_();
        // Always the block's own item; Minecraft rolls the block's loot table, which may give
        // other items or none.
        return block.m_5456_() == null ? List.of() : List.of(new ItemStack(block));
    }

    /** collision, occlusion and light are kept; map colour, strength and sound nothing reads */
    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        protected Properties() {
        }

        /** host: whether the block hides faces next to it */
        public boolean standinCanOcclude() {
            return canOcclude;
        }

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties m_60978_(float strength) {
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }
    }
}
