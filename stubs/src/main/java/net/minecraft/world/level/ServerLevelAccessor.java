// Stand-in for Minecraft 1.20.1's ServerLevelAccessor: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel m_6018_();
}
