// Stand-in for Minecraft 1.20.1's ServerLevel: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level: chunks are generated on first access by the generator the host sets, chunks
 * round each player are kept generated, scheduled block ticks run in tickStandin.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    @Nullable
    private BiConsumer<ServerLevel, ChunkPos> generator;
    private final Set<Long> generated = new HashSet<>();
    private final PriorityQueue<ScheduledTick> ticks = new PriorityQueue<>();
    private long tickOrder;

    /** chunks within this many chunks of a player are generated each tick (0 = none) */
    public int standinLoadRadius = 2;

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(order, o.order);
        }
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
    }

    /** host hook: what fills each chunk on its first access */
    public void setGenerator(BiConsumer<ServerLevel, ChunkPos> gen) {
        this.generator = gen;
    }

    /** host hook: one game tick */
    public void tickStandin() {
        gameTime++;
        if (standinLoadRadius > 0) {
            for (ServerPlayer p : m_6907_()) {
                int pcx = p.m_20183_().m_123341_() >> 4, pcz = p.m_20183_().m_123343_() >> 4;
                for (int x = pcx - standinLoadRadius; x <= pcx + standinLoadRadius; x++)
                    for (int z = pcz - standinLoadRadius; z <= pcz + standinLoadRadius; z++) standinChunk(x, z, true);
            }
        }
        while (!ticks.isEmpty() && ticks.peek().due() <= gameTime) {
            ScheduledTick t = ticks.poll();
            BlockState state = m_8055_(t.pos());
            if (state.m_60713_(t.block())) t.block().m_213897_(state, this, t.pos(), f_46441_);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
            if (!e.m_213877_() && e.m_9236_() == this) standinInsideBlocks(e);
        }
        entities.removeIf(e -> e.m_213877_() || e.m_9236_() != this);
        standinTrimRecords();
    }

    /** checkInsideBlocks, after the entity's move: entityInside of every block its box (shrunk by 1e-7) overlaps */
    private void standinInsideBlocks(Entity e) {
        net.minecraft.world.phys.AABB b = e.m_20191_();
        double eps = 1.0E-7;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(b.f_82288_ + eps); x <= (int) Math.floor(b.f_82291_ - eps); x++)
            for (int y = (int) Math.floor(b.f_82289_ + eps); y <= (int) Math.floor(b.f_82292_ - eps); y++)
                for (int z = (int) Math.floor(b.f_82290_ + eps); z <= (int) Math.floor(b.f_82293_ - eps); z++) {
                    BlockState state = m_8055_(p.m_122178_(x, y, z));
                    if (!state.m_60795_()) state.m_60734_().m_7892_(state, this, p.m_7949_(), e);
                }
    }

    /** generates the chunk on its first access (marked before the generator runs) */
    @Override
    @Nullable
    public LevelChunk standinChunk(int x, int z, boolean create) {
        if (create && generated.add(ChunkPos.m_45589_(x, z))) {
            LevelChunk chunk = super.standinChunk(x, z, true);
            if (generator != null) generator.accept(this, new ChunkPos(x, z));
            return chunk;
        }
        return super.standinChunk(x, z, create);
    }

    /** host hook: whether a chunk was generated */
    public boolean standinGenerated(int x, int z) {
        return generated.contains(ChunkPos.m_45589_(x, z));
    }

    @Override
    public boolean m_7232_(int x, int z) {
        return standinGenerated(x, z);
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_7328_() {
        return seed;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    public List<ServerPlayer> m_8795_(java.util.function.Predicate<? super ServerPlayer> test) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : m_6907_()) {
            if (test.test(p)) out.add(p);
        }
        return out;
    }

    /** getSharedSpawnPos: the top of the column at (0, 0) */
    public BlockPos m_220360_() {
        // Computed each call from the heightmap; Minecraft returns the spawn stored in the level
        // data.
        return new BlockPos(0, m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    /** scheduleTick: the block's m_213897_ runs after delay ticks if the block is still there */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        ticks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay, tickOrder++));
    }

    /** host hook: the entities as the game writes them with their chunks: those that should be saved (players apart), each with its type's "id" */
    public List<net.minecraft.nbt.CompoundTag> standinSaveEntities() {
        List<net.minecraft.nbt.CompoundTag> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer || !e.m_142391_()) continue;
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.m_128359_("id", e.m_6095_().standinId());
            out.add(e.m_20240_(tag));
        }
        return out;
    }

    /** host hook: an entity read back from a saved tag (its "id" type made, loaded) and added to this level */
    public Entity standinLoadEntity(net.minecraft.nbt.CompoundTag tag) {
        Entity e = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(new net.minecraft.resources.ResourceLocation(tag.m_128461_("id"))).m_20615_(this);
        e.m_20258_(tag);
        m_7967_(e);
        return e;
    }

    /** broadcastEntityEvent: the client's copy of the entity handles it, as the event packet would have it */
    @Override
    public void m_7605_(Entity entity, byte id) {
        net.minecraft.client.multiplayer.ClientLevel client = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        Entity copy = client == null || client.standinServerLevel() != this ? null : client.standinCopy(entity);
        if (copy != null) copy.m_7822_(id);
    }

    /** areEntitiesLoaded: entities are kept for every chunk */
    public boolean m_143319_(long chunkKey) {
        return true;
    }

    /** sendParticles (recorded) */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        standinParticles.add(new StandinParticle(null, options, x, y, z, count, dx, dy, dz, speed));
        // Counts every player; Minecraft counts only those within 32 blocks, to whom it sends.
        return m_6907_().size();
    }

    /** sendParticles to one player (recorded) */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T options, boolean force, double x, double y,
                                                       double z, int count, double dx, double dy, double dz, double speed) {
        standinParticles.add(new StandinParticle(player, options, x, y, z, count, dx, dy, dz, speed));
        // Always true; Minecraft gives false when the player is in another level or out of range
        // (32 blocks, 512 with force).
        return true;
    }
}
