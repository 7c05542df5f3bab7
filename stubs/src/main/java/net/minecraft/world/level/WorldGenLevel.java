// Stand-in for Minecraft 1.20.1's WorldGenLevel: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** the level a feature writes into */
public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();

    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
