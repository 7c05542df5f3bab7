// Stand-in for Minecraft 1.20.1's ServerChunkCache: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(ServerLevel level) {
        super(level);
    }

    /** addRegionTicket: tickets do nothing here */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
