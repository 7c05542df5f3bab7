package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.worldgen.CityPlan;
import dev.melvivik.plankrealm.worldgen.WoodenCityFeature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The arrival gate in the realm: maps positions around a threshold door into realm space and
 * builds a block snapshot of the city volume around the gate.
 */
public final class ThresholdGate {
    private ThresholdGate() {}

    /** Lower block of the gate doorway in the realm. */
    public static final BlockPos GATE = new BlockPos(8, 63, 11);
    /** Facing of the gate doorway. */
    public static final Direction GATE_FACING = Direction.NORTH;

    // Snapshot bounds, inclusive, as offsets from GATE.
    public static final int X0 = -34, X1 = 34;
    /**
     * Inclusive bounds give a box of 69 by 91 by 49 blocks; the gate sits 64 rows in from the low
     * Z edge, leaving most of the volume on the side the gate faces.
     */
    public static final int Z0 = -64, Z1 = 26;
    public static final int Y0 = -2, Y1 = 46;

    /** Centre of the gate's lower block, at floor height. */
    public static Vec3 gateCentre() {
        return new Vec3(GATE.m_123341_() + 0.5, GATE.m_123342_(), GATE.m_123343_() + 0.5);
    }

    /** Block centre for a door at {@code lower}. */
    public static Vec3 doorCentre(BlockPos lower) {
        return new Vec3(lower.m_123341_() + 0.5, lower.m_123342_(), lower.m_123343_() + 0.5);
    }

    /** The yaw that turns the door's walk direction onto the gate's facing. */
    public static float deltaYaw(Direction walk) {
        // Difference of horizontal yaws; for a door walked east the result is a quarter turn.
        return GATE_FACING.m_122435_() - walk.m_122435_();
    }

    /** Rotate a door-local offset by {@code yawDeg} about Y. */
    public static Vec3 rotate(Vec3 v, float yawDeg) {
        double rad = Math.toRadians(yawDeg);
        double c = Math.cos(rad), s = Math.sin(rad);
        // Standard rotation about Y applied to x and z; y passes through unchanged.
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
    }

    /**
     * Map a world position near a door into realm space around the gate.
     * {@code door} is the door's LOWER block; {@code walk} its walk direction.
     */
    public static Vec3 toRealm(Vec3 p, BlockPos door, Direction walk) {
        // The offset from the door centre is turned by the yaw delta and then re-anchored on the
        // gate centre, so a point one block past the door lands one block past the gate.
        return gateCentre().m_82549_(rotate(p.m_82546_(doorCentre(door)), deltaYaw(walk)));
    }

    /** Signed distance from the door centre along the walk axis (negative = before the door). */
    public static double depth(Vec3 p, BlockPos door, Direction walk) {
        Vec3 d = p.m_82546_(doorCentre(door));
        // Dot product of the offset with the walk step vector; only x and z count.
        return d.f_82479_ * walk.m_122429_() + d.f_82481_ * walk.m_122431_();
    }

    /** Signed lateral offset from the door centre across the walk axis. */
    public static double lateral(Vec3 p, BlockPos door, Direction walk) {
        Vec3 d = p.m_82546_(doorCentre(door));
        // Cross term of the offset and the walk vector, so it is zero on the walk line and changes
        // sign from one side to the other.
        return d.f_82479_ * walk.m_122431_() - d.f_82481_ * walk.m_122429_();
    }

    // ---- block snapshot ---------------------------------------------------

    public static int sizeX() { return X1 - X0 + 1; }
    public static int sizeY() { return Y1 - Y0 + 1; }
    public static int sizeZ() { return Z1 - Z0 + 1; }

    /**
     * Block states of the volume around {@link #GATE}, indexed [y][z][x], derived from
     * {@link CityPlan} for the given seed.
     */
    public static BlockState[] snapshot(int seed) {
        int sx = sizeX(), sy = sizeY(), sz = sizeZ();
        BlockState[] out = new BlockState[sx * sy * sz];
        WoodenCityFeature.Palette palette = new WoodenCityFeature.Palette();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int y = 0; y < sy; y++)
            for (int z = 0; z < sz; z++)
                for (int x = 0; x < sx; x++) {
                    // Loop indices start at zero, so the configured offsets are added back to get
                    // world coordinates.
                    int wx = GATE.m_123341_() + X0 + x, wy = GATE.m_123342_() + Y0 + y, wz = GATE.m_123343_() + Z0 + z;
                    int id = CityPlan.block(wx, wy, wz, seed);
                    // Index layout is [y][z][x] with x varying fastest; this must match index
                    // below.
                    out[(y * sz + z) * sx + x] = id == 0 ? air : palette.of(id, wx, wy, wz, seed);
                }
        // Anchor, resin and lanterns on the arrival floor (world coordinates).
        int fy = 63;
        put(out, 8, fy, 8, palette.anchor);
        for (int[] n : new int[][]{{4, 7}, {12, 7}, {4, 9}, {12, 9}})
            put(out, n[0], fy, n[1], palette.resin);
        for (int[] n : new int[][]{{6, 6}, {10, 6}}) {
            BlockState b = get(out, n[0], fy, n[1]);
            // Lanterns only replace air, so existing plan blocks at those spots are kept.
            if (b != null && b.m_60795_()) put(out, n[0], fy, n[1], palette.lantern);
        }
        // Keep the gate doorway itself clear.
        put(out, GATE.m_123341_(), fy, GATE.m_123343_(), air);
        put(out, GATE.m_123341_(), fy + 1, GATE.m_123343_(), air);
        return out;
    }

    private static int index(int wx, int wy, int wz) {
        int x = wx - GATE.m_123341_() - X0, y = wy - GATE.m_123342_() - Y0, z = wz - GATE.m_123343_() - Z0;
        // Out-of-volume coordinates yield -1, which put ignores and get turns into null.
        if (x < 0 || y < 0 || z < 0 || x >= sizeX() || y >= sizeY() || z >= sizeZ()) return -1;
        return (y * sizeZ() + z) * sizeX() + x;
    }
    private static void put(BlockState[] states, int wx, int wy, int wz, BlockState s) {
        int i = index(wx, wy, wz);
        if (i >= 0) states[i] = s;
    }
    private static BlockState get(BlockState[] states, int wx, int wy, int wz) {
        int i = index(wx, wy, wz);
        return i < 0 ? null : states[i];
    }
}
