package dev.melvivik.plankrealm.worldgen;

import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.world.RealmTravel;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The wooden city of the realm. Every chunk is written column by column from {@link CityPlan},
 * turned into blocks by the {@link Palette}, then the anchors, altars and the arrival room are
 * added and the chunk is marked as part of the metropolis.
 */
public final class WoodenCityFeature extends Feature<NoneFeatureConfiguration> {
    /** Lowest y the city writes; below it the realm is void. */
    private static final int BASE = 0;
    /** Height of the colossus chamber's ceiling. */
    private static final int CEILING = 194;
    /** Horizontal radius of the colossus chamber around its home. */
    private static final int CHAMBER = 48;

    public WoodenCityFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        // The shift floors, so negative block coordinates land in the right chunk.
        int cx = origin.m_123341_() >> 4, cz = origin.m_123343_() >> 4;
        // The seed is computed once and passed to every column, so all columns read the same plan.
        int seed = CityPlan.seedOf(level.m_7328_());
        Palette palette = new Palette();
        // Fresh chunks keep clearAbove off; only UpgradeJob clears old blocks above the plan's
        // top.
        for (int i = 0; i < 256; i++) column(level, cx, cz, i, seed, palette, false);
        // Landmarks come after the columns, so they overwrite whatever the plan put at those
        // spots.
        landmarks(level, cx, cz, palette);
        // The chunk is marked only after it is fully written.
        Marks.get(level.m_6018_()).add(cx, cz);
        return true;
    }

    /** Whether the chunk was written by this feature (fresh or upgraded). */
    public static boolean isMetropolis(ServerLevel level, int chunkX, int chunkZ) {
        return Marks.get(level).has(chunkX, chunkZ);
    }

    /**
     * Writes one column (index 0..255 in the chunk, x fastest) from BASE up to the plan's top.
     * When clearAbove is set, old blocks above the top are removed as well, up to below the
     * chamber ceiling.
     */
    private static void column(WorldGenLevel level, int cx, int cz, int index, int seed, Palette palette,
                               boolean clearAbove) {
        // x runs fastest: index 37 gives x offset 5 and z offset 2.
        int x = (cx << 4) + (index & 15), z = (cz << 4) + (index >> 4);
        int top = CityPlan.FEET + CityPlan.columnTop(x, z, seed);
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = BASE; y <= top; y++) {
            int id = CityPlan.block(x, y, z, seed);
            // The palette is asked only for non-air ids. Air is written only over a non-air block,
            // so an upgrade still empties old blocks inside the column.
            BlockState state = id == CityPlan.AIR ? air : palette.of(id, x, y, z, seed);
            // Flag 2: no neighbour updates while the city is written.
            if (id != CityPlan.AIR || !level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) level.m_7731_(pos.m_122178_(x, y, z), state, 2);
        }
        if (clearAbove) {
            // Clearing stops below CEILING, so a chamber ceiling at 194 survives; UpgradeJob.step
            // relies on that.
            for (int y = top + 1; y < CEILING; y++) {
                // The write reuses pos as the lookup just set it.
                if (!level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) level.m_7731_(pos, air, 2);
            }
        }
    }

    /**
     * Anchors sit on the 128-block street lattice at y 63 (offset 8), altars on the crossings
     * where both lattice indices are odd (see RealmTravel.nearestAnchor/nearestAltar). The chunk
     * (0, 0) also holds the arrival room that ThresholdGate.snapshot shows.
     */
    private static void landmarks(WorldGenLevel level, int cx, int cz, Palette palette) {
        int x0 = cx << 4, z0 = cz << 4;
        // floorMod and floorDiv keep negative corners on the lattice; x0 -128 gives index -1,
        // which counts as odd.
        if (Math.floorMod(x0, 128) == 0 && Math.floorMod(z0, 128) == 0) {
            int ix = Math.floorDiv(x0, 128), iz = Math.floorDiv(z0, 128);
            boolean altar = Math.floorMod(ix, 2) == 1 && Math.floorMod(iz, 2) == 1;
            level.m_7731_(new BlockPos(x0 + 8, CityPlan.FEET, z0 + 8),
                    altar ? ModContent.AWAKENING_ALTAR.get().m_49966_() : palette.anchor, 2);
        }
        // The arrival room exists only in chunk (0, 0).
        if (cx != 0 || cz != 0) return;
        // The arrival room, in the same order as ThresholdGate.snapshot.
        int fy = CityPlan.FEET;
        for (int[] n : new int[][]{{4, 7}, {12, 7}, {4, 9}, {12, 9}})
            level.m_7731_(new BlockPos(n[0], fy, n[1]), palette.resin, 2);
        for (int[] n : new int[][]{{6, 6}, {10, 6}}) {
            // Lanterns go only where the plan left air.
            BlockPos p = new BlockPos(n[0], fy, n[1]);
            if (level.m_8055_(p).m_60795_()) level.m_7731_(p, palette.lantern, 2);
        }
        // The gate doorway stays clear.
        level.m_7731_(new BlockPos(8, fy, 11), Blocks.f_50016_.m_49966_(), 2);
        // The doorway is cleared two blocks high.
        level.m_7731_(new BlockPos(8, fy + 1, 11), Blocks.f_50016_.m_49966_(), 2);
    }

    /**
     * Builds this chunk's part of the colossus chamber around home: an aged plank floor under a
     * cleared hall, a wall on the rim and a ceiling of timber at y 194. Writing it again gives the
     * same blocks.
     */
    public static void buildHabitatSection(ServerLevel level, int chunkX, int chunkZ, BlockPos home) {
        BlockState floor = ModContent.AGED_PLANKS.get().m_49966_();
        BlockState ceiling = ModContent.CEILING_TIMBER.get().m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 256; i++) {
            int x = (chunkX << 4) + (i & 15), z = (chunkZ << 4) + (i >> 4);
            int dx = x - home.m_123341_(), dz = z - home.m_123343_();
            // The squared distance is compared with 48 * 48 = 2304; rim columns lie beyond 46 * 46
            // = 2116, a ring about 2 wide.
            int d2 = dx * dx + dz * dz;
            if (d2 > CHAMBER * CHAMBER) continue;
            boolean rim = d2 > (CHAMBER - 2) * (CHAMBER - 2);
            // The floor below FEET is always written, rim included.
            level.m_7731_(pos.m_122178_(x, CityPlan.FEET - 1, z), floor, 2);
            for (int y = CityPlan.FEET; y < CEILING; y++) {
                // The altar at home stays where the city put it.
                if (dx == 0 && dz == 0 && y == CityPlan.FEET) continue;
                // Rim columns are filled with planks up to the ceiling, which forms the wall.
                BlockState want = rim ? floor : air;
                // Blocks that already match are not written, so building the section again changes
                // nothing.
                if (level.m_8055_(pos.m_122178_(x, y, z)) != want) level.m_7731_(pos, want, 2);
            }
            // The ceiling at 194 lies just above the range column clears.
            level.m_7731_(pos.m_122178_(x, CEILING, z), ceiling, 2);
        }
    }

    /**
     * Rewrites an old city chunk a few columns at a time, so the work is spread over ticks. The
     * result equals what the feature writes into a fresh chunk.
     */
    public static final class UpgradeJob {
        public final int cx, cz;
        private final int seed;
        private final Palette palette = new Palette();
        /**
         * The next column to write, 0..256; 256 means all columns are done.
         */
        private int next;

        public UpgradeJob(ServerLevel level, int cx, int cz) {
            this.cx = cx;
            this.cz = cz;
            this.seed = CityPlan.seedOf(level.m_7328_());
        }

        /** Works until the deadline (System.nanoTime) passes; true once the chunk is done. */
        public boolean step(ServerLevel level, long deadlineNanos) {
            // The deadline is checked only after a column is written, so every call writes at
            // least one.
            while (next < 256) {
                column(level, cx, cz, next++, seed, palette, true);
                // After the last column there is no time check, and landmarks and the chamber
                // follow in the same call.
                if (next < 256 && System.nanoTime() > deadlineNanos) return false;
            }
            landmarks(level, cx, cz, palette);
            // A chunk the nest has prepared gets its chamber section again. The upgrade stays below
            // the ceiling, so the ceiling in the column nearest home tells which chunks those are.
            BlockPos home = RealmTravel.nearestAltar(new BlockPos((cx << 4) + 8, CityPlan.FEET, (cz << 4) + 8));
            // The clamp picks this chunk's column nearest home; for home x 200 and a chunk
            // spanning x 0..15 it gives 15.
            if (level.m_8055_(new BlockPos(Mth.m_14045_(home.m_123341_(), cx << 4, (cx << 4) + 15), CEILING,
                    Mth.m_14045_(home.m_123343_(), cz << 4, (cz << 4) + 15))).m_60713_(ModContent.CEILING_TIMBER.get()))
                buildHabitatSection(level, cx, cz, home);
            // The mark goes on only after columns, landmarks and any chamber section are done.
            Marks.get(level).add(cx, cz);
            return true;
        }
    }

    /**
     * Maps CityPlan ids to block states. It only reads the block registry, so it works the same on
     * the client. Vanilla blocks are looked up by id; a missing one falls back to spruce planks.
     */
    public static final class Palette {
        public final BlockState anchor, resin, lantern;
        /**
         * Slots are indexed by plan id; of() treats ids outside 1..37 and empty slots as aged
         * planks.
         */
        private final BlockState[] byId = new BlockState[38];
        private final BlockState stair, chair, door;

        public Palette() {
            anchor = ModContent.RETURN_ANCHOR.get().m_49966_();
            resin = ModContent.RESIN_NODE.get().m_49966_();
            lantern = ModContent.WHISPERING_LANTERN.get().m_49966_();
            BlockState spruce = Blocks.f_50741_.m_49966_();
            byId[CityPlan.AGED] = ModContent.AGED_PLANKS.get().m_49966_();
            byId[CityPlan.HOLLOW] = ModContent.HOLLOW_PLANKS.get().m_49966_();
            byId[CityPlan.SPRUCE] = spruce;
            byId[CityPlan.DARK] = Blocks.f_50745_.m_49966_();
            byId[CityPlan.STONE] = vanilla("stone_bricks", spruce);
            byId[CityPlan.COBBLE] = Blocks.f_50652_.m_49966_();
            byId[CityPlan.FENCE] = vanilla("spruce_fence", spruce);
            byId[CityPlan.SLAB] = vanilla("spruce_slab", spruce);
            byId[CityPlan.BARREL] = vanilla("barrel", spruce);
            byId[CityPlan.SHELF] = vanilla("bookshelf", spruce);
            byId[CityPlan.WEB] = vanilla("cobweb", spruce);
            byId[CityPlan.LANTERN] = vanilla("lantern", spruce);
            byId[CityPlan.BEAM] = vanilla("dark_oak_log", spruce);
            byId[CityPlan.BRICK] = vanilla("bricks", spruce);
            BlockState candle = Blocks.f_152482_.m_49966_();
            byId[CityPlan.CANDLE] = candle.m_61124_(CandleBlock.f_152791_, true);
            byId[CityPlan.CANDLE_OUT] = candle.m_61124_(CandleBlock.f_152791_, false);
            byId[CityPlan.CHAIN] = vanilla("chain", spruce);
            byId[CityPlan.CARPET_RED] = vanilla("red_carpet", spruce);
            byId[CityPlan.SKULL] = vanilla("skeleton_skull", spruce);
            byId[CityPlan.SOUL] = vanilla("soul_lantern", spruce);
            byId[CityPlan.TABLE] = vanilla("spruce_fence", spruce);
            byId[CityPlan.CARPET] = vanilla("brown_carpet", spruce);
            byId[CityPlan.CHEST] = vanilla("chest", spruce);
            // Bed halves become red wool, so no half is left without its partner.
            byId[CityPlan.BED_FOOT] = vanilla("red_wool", spruce);
            // Both bed halves share one state.
            byId[CityPlan.BED_HEAD] = byId[CityPlan.BED_FOOT];
            byId[CityPlan.LECTERN] = vanilla("lectern", spruce);
            byId[CityPlan.CAULDRON] = vanilla("cauldron", spruce);
            byId[CityPlan.CRAFT] = vanilla("crafting_table", spruce);
            byId[CityPlan.BARS] = vanilla("iron_bars", spruce);
            byId[CityPlan.POT] = vanilla("flower_pot", spruce);
            byId[CityPlan.NOTE] = vanilla("note_block", spruce);
            byId[CityPlan.ANVIL] = vanilla("anvil", spruce);
            byId[CityPlan.CAMPFIRE] = vanilla("campfire", spruce);
            // Flights of stairs are dark oak; the spruce stairs are the chairs RealmDread turns.
            BlockState flight = vanilla("dark_oak_stairs", spruce);
            // The instanceof checks cover the spruce-plank fallback, which has none of the stair
            // or door properties.
            stair = flight.m_60734_() instanceof StairBlock ? flight.m_61124_(StairBlock.f_56842_, Half.BOTTOM) : flight;
            // The chair block is taken directly rather than looked up, so it always has the stair
            // properties set here.
            chair = Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56842_, Half.BOTTOM);
            BlockState d = vanilla("spruce_door", spruce);
            door = d.m_60734_() instanceof DoorBlock ? d.m_61124_(DoorBlock.f_52727_, false) : d;
        }

        /**
         * An unknown id can come back as the registry's default air block, so air also counts as
         * missing.
         */
        private static BlockState vanilla(String id, BlockState fallback) {
            Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", id));
            return b == null || b == Blocks.f_50016_ ? fallback : b.m_49966_();
        }

        /** The state for a plan id at a position; the same inputs always give the same state. */
        public BlockState of(int id, int x, int y, int z, int seed) {
            switch (id) {
                case CityPlan.STAIR:
                    return facing(stair, Direction.EAST);
                case CityPlan.STAIR_W:
                    return facing(stair, Direction.WEST);
                case CityPlan.CHAIR:
                    // Each chair faces a direction picked by its position.
                    return chair.m_61124_(StairBlock.f_56841_,
                            Direction.m_122407_(CityPlan.hash(x, z, seed ^ y) & 3));
                case CityPlan.DOOR:
                    return door(x, y, z, seed);
                default:
                    BlockState s = id > 0 && id < byId.length ? byId[id] : null;
                    return s != null ? s : byId[CityPlan.AGED];
            }
        }

        private static BlockState facing(BlockState stair, Direction d) {
            return stair.m_60734_() instanceof StairBlock ? stair.m_61124_(StairBlock.f_56841_, d) : stair;
        }

        /**
         * A closed door: the upper half sits on another door block. It faces along z when the
         * wall beside its lower half runs along x, else along x.
         */
        private BlockState door(int x, int y, int z, int seed) {
            if (!(door.m_60734_() instanceof DoorBlock)) return door;
            // A door cell counts as the upper half when the plan has a door directly below it.
            boolean upper = CityPlan.block(x, y - 1, z, seed) == CityPlan.DOOR;
            // Both halves judge the wall from the lower half's row, so they get the same facing.
            int low = upper ? y - 1 : y;
            boolean wallAlongX = CityPlan.block(x - 1, low, z, seed) != CityPlan.AIR && CityPlan.block(x + 1, low, z, seed) != CityPlan.AIR;
            return door.m_61124_(DoorBlock.f_52726_, wallAlongX ? Direction.SOUTH : Direction.EAST)
                    .m_61124_(DoorBlock.f_52730_, upper ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER);
        }
    }

    /** The chunks written by the feature, kept with the level. */
    private static final class Marks extends SavedData {
        /**
         * Chunk positions are packed into longs by ChunkPos.
         */
        private final Set<Long> chunks = new HashSet<>();

        static Marks get(ServerLevel level) {
            // Features may run off the main thread, so lookups are serialised.
            synchronized (Marks.class) {
                // Marks are stored under this name; renaming it loses the chunks already recorded.
                return level.m_8895_().m_164861_(Marks::load, Marks::new, "plankrealm_city");
            }
        }

        static Marks load(CompoundTag tag) {
            Marks marks = new Marks();
            // List type 4 is the NBT long tag, which matches the LongTags written by save.
            for (Tag t : tag.m_128437_("Chunks", 4)) marks.chunks.add(((LongTag) t).m_7046_());
            return marks;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            // Saving locks the set, since marks can be added from other threads.
            synchronized (chunks) {
                for (long key : chunks) list.add(LongTag.m_128882_(key));
            }
            tag.m_128365_("Chunks", list);
            return tag;
        }

        boolean has(int cx, int cz) {
            synchronized (chunks) {
                return chunks.contains(ChunkPos.m_45589_(cx, cz));
            }
        }

        void add(int cx, int cz) {
            synchronized (chunks) {
                // Only a newly added key is followed by the call, so marking a chunk again does
                // nothing more.
                if (chunks.add(ChunkPos.m_45589_(cx, cz))) m_77762_();
            }
        }
    }
}
