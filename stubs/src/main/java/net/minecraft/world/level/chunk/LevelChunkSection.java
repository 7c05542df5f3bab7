// Stand-in for Minecraft 1.20.1's LevelChunkSection: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, air until set */
public class LevelChunkSection {
    /**
     * Only the non-air count is kept; Minecraft's section also counts ticking blocks and fluids.
     */
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** sets a state, returns the old one */
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i] == null ? Blocks.f_50016_.m_49966_() : states[i];
        boolean air = state.m_60795_();
        states[i] = air ? null : state;
        if (!old.m_60795_()) nonAir--;
        if (!air) nonAir++;
        return old;
    }

    public boolean m_188008_() {
        return nonAir == 0;
    }

    /** whether some state in the section (air included) could match */
    public boolean m_63002_(Predicate<BlockState> want) {
        if (nonAir < 4096 && want.test(Blocks.f_50016_.m_49966_())) return true;
        java.util.Set<BlockState> seen = new java.util.HashSet<>();
        for (BlockState s : states) {
            if (s != null && seen.add(s) && want.test(s)) return true;
        }
        return false;
    }
}
