package dev.melvivik.plankrealm.world;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Bounded, chunk-aware block scanner that only looks at chunks already
 * loaded, so it never loads or generates a chunk.
 */
public final class BlockScan {
    private BlockScan() {}

    public interface Visitor {
        /** Return true to stop scanning immediately. */
        boolean visit(BlockPos.MutableBlockPos pos, BlockState state);
    }

    /**
     * Visits all matching loaded blocks in a range and stops as soon as the
     * visitor returns true.
     */
    public static boolean scan(Level level, BlockPos min, BlockPos max, Predicate<BlockState> want, Visitor visitor) {
        int minY = Math.max(min.m_123342_(), level.m_141937_());
        // Clamped to the world's build height, so an out-of-range request becomes an empty range
        // and returns false.
        int maxY = Math.min(max.m_123342_(), level.m_151558_() - 1);
        if (minY > maxY) return false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Chunk coordinates come from an arithmetic shift, which floors negatives too: x = -1
        // gives chunk -1, not 0.
        for (int cx = min.m_123341_() >> 4; cx <= max.m_123341_() >> 4; cx++)
        for (int cz = min.m_123343_() >> 4; cz <= max.m_123343_() >> 4; cz++) {
            // Only a chunk already loaded is returned; missing chunks are skipped, so results can
            // differ as players move.
            LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
            if (chunk == null) continue;
            var sections = chunk.m_7103_();
            // Clip the range to this chunk's 16 columns, e.g. chunk 2 covers x 32..47.
            int x0 = Math.max(min.m_123341_(), cx << 4), x1 = Math.min(max.m_123341_(), (cx << 4) + 15);
            int z0 = Math.max(min.m_123343_(), cz << 4), z1 = Math.min(max.m_123343_(), (cz << 4) + 15);
            // Sections that are empty or cannot hold a wanted state are skipped whole.
            for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                int index = chunk.m_151566_(sy);
                // A section index outside the array means the Y lies outside this chunk's
                // sections.
                if (index < 0 || index >= sections.length) continue;
                var sec = sections[index];
                if (sec == null || sec.m_188008_() || !sec.m_63002_(want)) continue;
                int y0 = Math.max(minY, sy << 4), y1 = Math.min(maxY, (sy << 4) + 15);
                for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                    // Coordinates are masked to 0..15 because the section stores local positions.
                    BlockState state = sec.m_62982_(x & 15, y & 15, z & 15);
                    // The same mutable position is reused for every visit; a visitor keeping it
                    // must copy it.
                    if (want.test(state) && visitor.visit(pos.m_122178_(x, y, z), state)) return true;
                }
            }
        }
        return false;
    }

    /** Returns true as soon as the first matching block is found. */
    public static boolean any(Level level, BlockPos min, BlockPos max, Predicate<BlockState> want) {
        return scan(level, min, max, want, (p, s) -> true);
    }

    /**
     * Returns the nearest matching block within a maximum distance squared.
     * Visits the complete bounded area, but never generates a chunk.
     */
    public static BlockPos nearest(Level level, BlockPos center, int dx, int dy, int dz, double maxDistSq, Predicate<BlockState> want) {
        final BlockPos[] best = new BlockPos[1];
        final double[] bestDist = {maxDistSq};
        // The visitor returns false, so the whole box is scanned and the closest hit wins.
        scan(level, center.m_7918_(-dx, -dy, -dz), center.m_7918_(dx, dy, dz), want, (p, s) -> {
            double d = p.m_123331_(center);
            // With equal distances the later block replaces the earlier, and a block exactly at
            // maxDistSq still counts.
            if (d <= bestDist[0]) {
                bestDist[0] = d;
                // Copies the position, because the scan reuses one mutable object.
                best[0] = p.m_7949_();
            }
            return false;
        });
        return best[0];
    }
}
