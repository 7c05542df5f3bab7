// Stand-in for Minecraft 1.20.1's BlockPos: only the members plankrealm calls, plain behaviour.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    // packing: 26 bits x, 26 bits z, 12 bits y
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** the block containing a point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public static BlockPos m_274446_(Vec3 v) {
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    private static long pack(int x, int y, int z) {
        long l = 0L;
        l |= ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS);
        l |= ((long) y & ((1L << Y_BITS) - 1));
        l |= ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS;
        return l;
    }

    /** unpacks m_121878_ */
    public static BlockPos m_122022_(long l) {
        int x = (int) (l << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (l << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (l << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public long m_121878_() {
        return pack(m_123341_(), m_123342_(), m_123343_());
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** an immutable copy (itself when already immutable) */
    public BlockPos m_7949_() {
        return this;
    }

    /**
     * m_7918_ is not overridden here, so a zero offset hands back this mutable position itself,
     * while Minecraft's mutable position returns an immutable copy.
     */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            set(x, y, z);
            return this;
        }

        /** moves by the offset */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(m_123341_(), m_123342_(), m_123343_());
        }
    }
}
