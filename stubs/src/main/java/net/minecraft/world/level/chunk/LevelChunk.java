// Stand-in for Minecraft 1.20.1's LevelChunk: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** the sections of one 16x16 column, made as blocks are set */
public class LevelChunk {
    private final Level level;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.sections = new LevelChunkSection[level.m_141928_() >> 4];
    }

    /**
     * Entries stay null until a block is set; Minecraft fills every section.
     */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** index of a section y (block y >> 4) in m_7103_ */
    public int m_151566_(int sectionY) {
        return sectionY - (level.m_141937_() >> 4);
    }

    public BlockState m_8055_(BlockPos pos) {
        int i = m_151566_(pos.m_123342_() >> 4);
        if (i < 0 || i >= sections.length || sections[i] == null) return Blocks.f_50016_.m_49966_();
        return sections[i].m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** sets a state, returns the old one (air outside the height range) */
    public BlockState standinSet(BlockPos pos, BlockState state) {
        int i = m_151566_(pos.m_123342_() >> 4);
        if (i < 0 || i >= sections.length) return Blocks.f_50016_.m_49966_();
        if (sections[i] == null) {
            if (state.m_60795_()) return Blocks.f_50016_.m_49966_();
            sections[i] = new LevelChunkSection();
        }
        return sections[i].m_62986_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
    }
}
