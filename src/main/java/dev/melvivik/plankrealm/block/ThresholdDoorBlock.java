package dev.melvivik.plankrealm.block;

import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;
import dev.melvivik.plankrealm.world.ThresholdLedger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Threshold Door: a plank door built on vanilla {@link DoorBlock} for the
 * two halves, open/close properties and state serialization. It has its own
 * shapes, closes after a short delay, and in the overworld a player who walks
 * through the open doorway is queued for a {@link RealmTravel} crossing.
 */
public final class ThresholdDoorBlock extends DoorBlock {
    /** True while the door is fading away; its ticks are handed to {@link RealmTravel}. */
    public static final BooleanProperty FADING = BooleanProperty.m_61465_("fading");
    /** True while the door's panel is swinging closed. */
    public static final BooleanProperty CLOSING = BooleanProperty.m_61465_("closing");

    /**
     * Delay in ticks between starting a close and finishing it.
     */
    public static final int CLOSE_TICKS = 9;

    /** Block set type of the door; the door plays its own sounds from {@link ModSounds}. */
    private static final BlockSetType THRESHOLD = BlockSetType.m_272115_(
            new BlockSetType("plankrealm_threshold", true, SoundType.f_56736_,
                    SoundEvents.f_271165_, SoundEvents.f_271165_, SoundEvents.f_271165_, SoundEvents.f_271165_,
                    SoundEvents.f_271165_, SoundEvents.f_271165_, SoundEvents.f_271165_, SoundEvents.f_271165_));

    /** Depth of the door's gate plane. */
    public static final double PLANE = 0.4;

    public ThresholdDoorBlock(BlockBehaviour.Properties properties) {
        super(properties, THRESHOLD);
        // Both extra properties start false, so a newly placed door is neither fading nor closing.
        m_49959_(m_49966_().m_61124_(FADING, false).m_61124_(CLOSING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // FADING and CLOSING are added on top of the vanilla door properties so they are stored
        // with the block state.
        builder.m_61104_(FADING, CLOSING);
    }

    /** The direction a player walks to cross the doorway: the door's facing. */
    public static Direction walkDirection(BlockState state) {
        return state.m_61143_(f_52726_);
    }

    /** Position of the door's lower half. */
    public static BlockPos lower(BlockState state, BlockPos pos) {
        return state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
    }

    /**
     * One axis-aligned box in the facing's local frame (NORTH's geometry,
     * rotated to the other three), in 0..16 model pixels.
     */
    private static VoxelShape box(Direction facing, double x0, double y0, double z0,
            double x1, double y1, double z1) {
        // The rotation maps NORTH's local x/z onto each facing. For SOUTH, the box x 0..1.5, z
        // 1.5..3.5 becomes x 14.5..16, z 12.5..14.5.
        return switch (facing) {
            case SOUTH -> Block.m_49796_(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case EAST -> Block.m_49796_(16 - z1, y0, x0, 16 - z0, y1, x1);
            case WEST -> Block.m_49796_(z0, y0, 16 - x1, z1, y1, 16 - x0);
            default -> Block.m_49796_(x0, y0, z0, x1, y1, z1);
        };
    }

    /** The back face of the frame and panel, in model pixels. */
    private static final double FRAME = 3.5;
    /** Width of the frame posts and the depth of the board, in model pixels. */
    private static final double BEZEL = 1.5;

    /**
     * ConcurrentHashMap is used because shape lookups can come from more than one thread.
     */
    private static final Map<BlockState, VoxelShape> FRAME_CACHE = new ConcurrentHashMap<>();
    private static final Map<BlockState, VoxelShape> BOARD_CACHE = new ConcurrentHashMap<>();
    private static final Map<BlockState, VoxelShape> PANEL_CACHE = new ConcurrentHashMap<>();

    /**
     * Shapes are cached per full BlockState, including OPEN, FADING, CLOSING and hinge. Several
     * states share equal shapes, but each stays fixed once computed.
     */
    private static VoxelShape frame(BlockState state) {
        return FRAME_CACHE.computeIfAbsent(state, s -> {
            Direction facing = s.m_61143_(f_52726_);
            boolean upper = s.m_61143_(f_52730_) == DoubleBlockHalf.UPPER;
            // Both side posts, running the full block height.
            VoxelShape shape = Shapes.m_83110_(
                    box(facing, 0, 0, BEZEL, BEZEL, 16, FRAME),
                    box(facing, 16 - BEZEL, 0, BEZEL, 16, 16, FRAME));
            if (upper) {
                // The upper half adds a lintel across the top of the opening.
                shape = Shapes.m_83110_(shape, box(facing, BEZEL, 14, BEZEL, 16 - BEZEL, 16, FRAME));
            }
            return shape;
        });
    }

    /** The thin board across the doorway, in front of the frame posts. */
    private static VoxelShape board(BlockState state) {
        return BOARD_CACHE.computeIfAbsent(state, s -> box(
                s.m_61143_(f_52726_), 0, 0, 0, 16, 16, BEZEL));
    }

    /** The closed door: one full slab from front to the frame's back face. */
    private static VoxelShape panel(BlockState state) {
        return PANEL_CACHE.computeIfAbsent(state, s -> box(
                s.m_61143_(f_52726_), 0, 0, 0, 16, 16, FRAME));
    }

    /** Open: frame plus board; closed: the full panel. */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext ctx) {
        // This shape ignores the entity; only the collision shape below lets a player past the
        // board.
        return state.m_61143_(f_52727_) ? Shapes.m_83110_(frame(state), board(state)) : panel(state);
    }

    /**
     * An open door lets a player who has not yet reached the plane past the
     * board, so only the frame blocks them; everything else meets frame and board.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext ctx) {
        if (!state.m_61143_(f_52727_)) return panel(state);
        if (ctx instanceof EntityCollisionContext ec
                && ec.m_193113_() instanceof Player player) {
            BlockPos low = lower(state, pos);
            // Players whose ThresholdGate depth is below 0.38 collide only with the frame, so they
            // can walk into the board's space up to the plane. Anything that is not a player, and
            // any non-entity context, always meets frame and board.
            if (ThresholdGate.depth(player.m_20182_(), low, walkDirection(state)) < 0.38) {
                return frame(state);
            }
        }
        return Shapes.m_83110_(frame(state), board(state));
    }

    /** The door has no visual shape. */
    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext ctx) {
        // An empty visual shape, as distinct from the outline and collision shapes.
        return Shapes.m_83040_();
    }

    /**
     * Opens the door (overworld only) or starts its delayed close. Spent doors
     * report their remaining grace, and a player standing past the plane knocks.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // A door that is fading or already closing ignores clicks until the scheduled tick clears
        // CLOSING.
        if (state.m_61143_(FADING) || state.m_61143_(CLOSING)) return InteractionResult.m_19078_(level.f_46443_);
        // A spent door only tells the player how many seconds of grace are left.
        if (level instanceof ServerLevel slv
                && ThresholdLedger.isSpent(slv, lower(state, pos))) {
            player.m_5661_(Component.m_237110_("message.plankrealm.door_spent",
                    (ThresholdLedger.graceLeft(slv, lower(state, pos)) + 19) / 20), true);
            return InteractionResult.SUCCESS;
        }
        // Riders can't use the door.
        if (player.m_20159_()) return InteractionResult.PASS;
        boolean opening = !state.m_61143_(f_52727_);
        // From past the plane the player only knocks.
        if (ThresholdGate.depth(player.m_20182_(), lower(state, pos), walkDirection(state))
                > PLANE - 0.1) {
            if (!level.f_46443_) {
                level.m_5594_(null, pos, ModSounds.THRESHOLD_KNOCK.get(), SoundSource.BLOCKS,
                        0.9F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The door opens only in the overworld.
        if (opening && !level.m_46472_().equals(Level.f_46428_)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.plankrealm.door_wrong_world"), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Closing is delayed: both halves are marked and the close finishes in the scheduled tick.
        if (!opening) {
            // The close is keyed on the lower half so one scheduled tick finishes both halves,
            // whichever half was clicked.
            BlockPos low = lower(state, pos);
            // setBoth runs on both sides, but only the server schedules the tick that ends the
            // close.
            setBoth(level, low, CLOSING, true);
            if (level instanceof ServerLevel s) {
                s.m_5594_(null, low, ModSounds.THRESHOLD_SWING.get(), SoundSource.BLOCKS,
                        0.9F, 0.95F + s.f_46441_.m_188501_() * 0.1F);
                // m_213897_ runs CLOSE_TICKS (9) ticks later, clears CLOSING and sets OPEN to
                // false on both halves. Until then the door stays open and m_7892_ queues no
                // crossings.
                s.m_186460_(low, this, CLOSE_TICKS);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        BlockState next = state.m_61122_(f_52727_);
        // Flag 10 is the vanilla door's update flag. The clicked half is set first, then the other
        // half is matched to `opening` so the two never disagree.
        level.m_7731_(pos, next, 10);
        BlockPos otherPos = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState other = level.m_8055_(otherPos);
        // A missing or foreign block in the other half's position is left untouched.
        if (other.m_60713_(this)) {
            level.m_7731_(otherPos, other.m_61124_(f_52727_, opening), 10);
        }
        BlockPos low = lower(state, pos);
        if (level instanceof ServerLevel s) {
            s.m_5594_(null, low, opening ? ModSounds.THRESHOLD_OPEN.get() : ModSounds.THRESHOLD_CLOSE.get(),
                    SoundSource.BLOCKS, 1.0F, 0.95F + s.f_46441_.m_188501_() * 0.1F);
            if (opening) {
                // Prime the crossing and burst particles out of the opening.
                RealmTravel.prime(s, low);
                Vec3 c = Vec3.m_82539_(low);
                s.m_8767_(ModParticles.DUST.get(), c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 12, 0.25, 0.9, 0.25, 0.02);
                s.m_8767_(ModParticles.GLOW_MOTE.get(), c.f_82479_, c.f_82480_ + 1.2, c.f_82481_, 6, 0.2, 0.7, 0.2, 0.01);
            }
        }
        level.m_142346_(player, opening ? GameEvent.f_157796_ : GameEvent.f_157793_, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Neighbour updates are ignored, so redstone never moves the door. */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
            BlockPos fromPos, boolean moving) {}

    /**
     * Opening or closing from other sources skips the CLOSING delay, the overworld check and the
     * crossing priming. Both halves still change together, and the game event is only sent when
     * the state actually changes.
     */
    @Override
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.m_60713_(this) && state.m_61143_(f_52727_) != open) {
            level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
            BlockPos otherPos = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            BlockState other = level.m_8055_(otherPos);
            if (other.m_60713_(this)) {
                level.m_7731_(otherPos, other.m_61124_(f_52727_, open), 10);
            }
            level.m_142346_(entity, open ? GameEvent.f_157796_ : GameEvent.f_157793_, pos);
        }
    }

    /**
     * Queues a crossing for a player in the overworld who steps through the
     * plane of an open door from the near side, close to its middle.
     */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_ || !state.m_61143_(f_52727_)
                || state.m_61143_(FADING) || state.m_61143_(CLOSING)
                || !(entity instanceof ServerPlayer player)) return;
        if (!level.m_46472_().equals(Level.f_46428_)
                || player.m_5833_() || player.m_20159_()) return;
        BlockPos low = lower(state, pos);
        // The facing is read from the lower half's state rather than from the state passed in, so
        // both halves judge the crossing in one frame.
        Direction facing = walkDirection(level.m_8055_(low));
        Vec3 at = player.m_20182_();
        double depth = ThresholdGate.depth(at, low, facing);
        double lateral = ThresholdGate.lateral(at, low, facing);
        // The previous tick's position (xo, yo, zo) is measured against the same lower half and
        // facing. This lets a crossing count only when it moves from the near side to the far side
        // within one step.
        double before = ThresholdGate.depth(
                new Vec3(player.f_19854_, player.f_19855_, player.f_19856_), low, facing);
        // The crossing line sits at depth 0.19. The previous-tick position must be at most 0.25,
        // so a player already standing deep past the line does not re-trigger. The current depth
        // must be between 0.19 and 1.0, and the lateral offset must be under 0.3 from the middle.
        double cross = 0.19000000000000003;
        if (depth > cross && depth < 1.0 && before <= cross + 0.06 && Math.abs(lateral) < 0.3) {
            RealmTravel.queueCross(player, low);
        }
    }

    /** Spent doors drop nothing. */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Without an origin in the loot context the spent check is skipped and normal drops apply.
        Vec3 o = builder.m_287159_(LootContextParams.f_81460_);
        if (o != null && ThresholdLedger.isSpent(builder.m_287258_(),
                lower(state, BlockPos.m_274446_(o)))) return List.of();
        return super.m_49635_(state, builder);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // FADING takes precedence over CLOSING; the fading door's tick is handed entirely to
        // RealmTravel.
        if (state.m_61143_(FADING)) RealmTravel.tickFadingDoor(level, lower(state, pos));
        else if (state.m_61143_(CLOSING)) {
            // The delayed close finishes: both halves end up closed.
            BlockPos low = lower(state, pos);
            // Only positions still holding this block are reset, so a half that has been broken is
            // skipped.
            for (BlockPos p : new BlockPos[]{low, low.m_7494_()}) {
                BlockState b = level.m_8055_(p);
                if (b.m_60713_(this)) level.m_7731_(p, b.m_61124_(CLOSING, false).m_61124_(f_52727_, false),
                        10);
            }
            level.m_5594_(null, low, ModSounds.THRESHOLD_CLOSE.get(), SoundSource.BLOCKS,
                    1.0F, 0.95F + random.m_188501_() * 0.1F);
            Vec3 c = Vec3.m_82539_(low);
            level.m_8767_(ModParticles.DUST.get(), c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 8, 0.35, 0.05, 0.35, 0.01);
            level.m_142346_(null, GameEvent.f_157793_, low);
        }
    }

    /** Sets a boolean property on both halves. */
    private void setBoth(Level level, BlockPos low, BooleanProperty prop, boolean value) {
        for (BlockPos p : new BlockPos[]{low, low.m_7494_()}) {
            BlockState b = level.m_8055_(p);
            if (b.m_60713_(this)) level.m_7731_(p, b.m_61124_(prop, value), 10);
        }
    }

    /**
     * Ambient particles from the lower half: splinters while fading, dust, ash
     * and an occasional hum from an open door in the overworld, and otherwise
     * a rare glow mote at the foot of the door.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the lower half emits particles, so a door's effects are not doubled.
        if (state.m_61143_(f_52730_) != DoubleBlockHalf.LOWER) return;
        if (state.m_61143_(FADING)) {
            // Splinters while the door fades.
            for (int i = 0; i < 3; i++) {
                level.m_7106_(ModParticles.SPLINTER.get(),
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() + random.m_188500_() * 2,
                        pos.m_123343_() + random.m_188500_(), 0, 0.02, 0);
            }
            return;
        }
        if (state.m_61143_(f_52727_) && level.m_46472_().equals(Level.f_46428_)) {
            // Dust and some ash drifting out of the opening, and now and then a low hum.
            Direction walk = walkDirection(state);
            for (int i = 0; i < 2; i++) {
                // t spreads particles up to ±0.4 across the doorway, perpendicular to the walk
                // direction. They start 0.3 along it and drift against it at 0.03 per tick.
                double t = (random.m_188500_() - 0.5) * 0.8;
                double y = random.m_188500_() * 1.9;
                double x = pos.m_123341_() + 0.5 + walk.m_122431_() * t + walk.m_122429_() * 0.3;
                double z = pos.m_123343_() + 0.5 - walk.m_122429_() * t + walk.m_122431_() * 0.3;
                // About one particle in three is ash.
                level.m_7106_(random.m_188503_(3) == 0 ? ModParticles.ASH.get() : ModParticles.DUST.get(),
                        x, pos.m_123342_() + y, z, -walk.m_122429_() * 0.03, 0.005, -walk.m_122431_() * 0.03);
            }
            // The hum plays on roughly one animate tick in 60.
            if (random.m_188503_(60) == 0) {
                level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5,
                        ModSounds.THRESHOLD_HUM.get(), SoundSource.BLOCKS, 0.5F,
                        0.95F + random.m_188501_() * 0.1F, false);
            }
            return;
        }
        // Closed or out-of-overworld doors show a glow mote on about one animate tick in five.
        if (random.m_188503_(5) != 0) return;
        Direction facing = state.m_61143_(f_52726_);
        level.m_7106_(ModParticles.GLOW_MOTE.get(),
                pos.m_123341_() + 0.5 + facing.m_122429_() * 0.28 + (random.m_188500_() - 0.5) * 0.6 * Math.abs(facing.m_122431_()),
                pos.m_123342_() + 0.05,
                pos.m_123343_() + 0.5 + facing.m_122431_() * 0.28 + (random.m_188500_() - 0.5) * 0.6 * Math.abs(facing.m_122429_()),
                -facing.m_122429_() * 0.01, 0.01, -facing.m_122431_() * 0.01);
    }
}
