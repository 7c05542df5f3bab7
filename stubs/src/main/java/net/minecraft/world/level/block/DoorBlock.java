// Stand-in for Minecraft 1.20.1's DoorBlock: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

/** a two-high door: lower and upper half share facing, hinge and open */
public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = DirectionProperty.m_156003_("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final BooleanProperty f_52727_ = BooleanProperty.m_61465_("open");
    public static final EnumProperty<DoorHingeSide> f_52728_ = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final BooleanProperty f_52729_ = BooleanProperty.m_61465_("powered");

    private final BlockSetType type;

    public DoorBlock(BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        this.type = type;
        m_49959_(f_49792_.m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_);
    }

    /** getStateForPlacement: the lower half facing the player's way, if the block above is free (no redstone: unpowered, hinge left) */
    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_60795_()) return null;
        return m_49966_().m_61124_(f_52726_, ctx.m_8125_()).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
    }

    /** setPlacedBy: the upper half goes above */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    /** updateShape: a half follows the other half's facing, open, hinge and powered, and goes when the other half is gone */
    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, Level level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        // Unlike Minecraft, a lower half whose support below is removed stays here; only the loss
        // of its other half clears it.
        if (dir.m_122434_() != Direction.Axis.Y || (half == DoubleBlockHalf.LOWER) != (dir == Direction.UP)) return state;
        if (!neighbour.m_60713_(this) || neighbour.m_61143_(f_52730_) == half) return Blocks.f_50016_.m_49966_();
        return state.m_61124_(f_52726_, neighbour.m_61143_(f_52726_)).m_61124_(f_52727_, neighbour.m_61143_(f_52727_))
                .m_61124_(f_52728_, neighbour.m_61143_(f_52728_)).m_61124_(f_52729_, neighbour.m_61143_(f_52729_));
    }

    /** use: a wooden door toggles open on both halves */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) {
            return InteractionResult.PASS;
        }
        // Minecraft cycles only the clicked half and plays the door sound; here both halves are
        // set through m_153165_ and no sound plays.
        m_153165_(player, level, state, pos, !state.m_61143_(f_52727_));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** sets open on both halves */
    public void m_153165_(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) {
            return;
        }
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        // Minecraft writes only this half and lets the neighbour update carry open to the other;
        // this stub also sets the other half itself and plays no sound.
        BlockPos otherPos = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState other = level.m_8055_(otherPos);
        if (other.m_60713_(this)) {
            level.m_7731_(otherPos, other.m_61124_(f_52727_, open), 10);
        }
        level.m_142346_(entity, open ? GameEvent.f_157796_ : GameEvent.f_157793_, pos);
    }
}
