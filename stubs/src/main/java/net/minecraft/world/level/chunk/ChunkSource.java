// Stand-in for Minecraft 1.20.1's ChunkSource: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.world.level.Level;

/** the chunks a level holds */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** the chunk if it exists, never making one */
    @Nullable
    public LevelChunk m_7131_(int x, int z) {
        return level.standinChunk(x, z, false);
    }
}
