// Stand-in for Minecraft 1.20.1's Level: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks per position (in chunks of sections), entities in a list, game time, and the sounds,
 * particles and game events the level was asked to make (recorded, not played).
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    // y -64 .. 319 (the overworld's) unless the host sets the bounds of the level's dimension type
    private int minY = -64;
    private int height = 384;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = new RegistryAccess();
    protected long gameTime;
    /** the difficulty (the host may change it) */
    public Difficulty standinDifficulty = Difficulty.NORMAL;

    // shared with a mirror level (see standinMirror)
    @Nullable
    private Level mirrorOf;
    protected Map<Long, LevelChunk> chunks = new HashMap<>();
    protected List<Entity> entities = new ArrayList<>();

    /** what the level was asked to play or show; the host and tests read these */
    public final List<StandinSound> standinSounds = new ArrayList<>();
    public final List<StandinParticle> standinParticles = new ArrayList<>();
    public final List<StandinGameEvent> standinGameEvents = new ArrayList<>();

    public record StandinSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                               SoundSource source, float volume, float pitch) {
    }

    /** count 0 means one particle moving at (dx, dy, dz) * speed, as vanilla reads it */
    public record StandinParticle(@Nullable Player onlyFor, ParticleOptions options, double x, double y, double z,
                                  int count, double dx, double dy, double dz, double speed) {
    }

    public record StandinGameEvent(@Nullable Entity entity, GameEvent event, BlockPos pos) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** host hook: this level shows the blocks and entities of another (a client twin of a server level) */
    public void standinMirror(Level source) {
        this.chunks = source.chunks;
        this.entities = source.entities;
        this.mirrorOf = source;
        standinSetBounds(source.minY, source.height);
    }

    /** host hook: the level's lowest y and height, from its dimension type */
    public void standinSetBounds(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    /** host hook: every entity in the level */
    public List<Entity> standinEntities() {
        return entities;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return mirrorOf != null ? mirrorOf.m_46467_() : gameTime;
    }

    public Difficulty m_46791_() {
        return standinDifficulty;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // Built from the difficulty alone; vanilla also weighs world age, chunk inhabited time and
        // moon phase.
        return new DifficultyInstance(standinDifficulty);
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    // ---- height ----

    public int m_141937_() {
        return minY;
    }

    public int m_141928_() {
        return height;
    }

    public int m_151558_() {
        return minY + height;
    }

    private boolean outside(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    // ---- chunks and blocks ----

    /** the chunk at (x, z); made when create is set, else null when absent */
    @Nullable
    public LevelChunk standinChunk(int x, int z, boolean create) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null && create) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    public ChunkSource m_7726_() {
        return new ChunkSource(this);
    }

    /** hasChunk */
    public boolean m_7232_(int x, int z) {
        return standinChunk(x, z, false) != null;
    }

    /** isLoaded */
    public boolean m_46805_(BlockPos pos) {
        return !outside(pos) && m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** hasChunkAt */
    public boolean m_46749_(BlockPos pos) {
        return m_46805_(pos);
    }

    /** getChunkAt (made if absent) */
    public LevelChunk m_46865_(BlockPos pos) {
        return standinChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, true);
    }

    /** no fluids in the stand-in */
    public FluidState m_6425_(BlockPos pos) {
        return FluidState.EMPTY;
    }

    /** canSeeSky: nothing but air above */
    public boolean m_45527_(BlockPos pos) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.max(pos.m_123342_(), m_141937_()); y < m_151558_(); y++) {
            if (!m_8055_(p.m_122178_(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        }
        return true;
    }

    /**
     * light level, plainly: 15 under open sky, else the brightest block light within 7 blocks
     * minus its distance (taxicab), no shadows
     */
    public int m_46803_(BlockPos pos) {
        if (m_45527_(pos)) return 15;
        int best = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -7; dx <= 7; dx++)
            for (int dy = -7; dy <= 7; dy++)
                for (int dz = -7; dz <= 7; dz++) {
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist > 14) continue;
                    int light = m_8055_(p.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz)).m_60791_() - dist;
                    if (light > best) best = light;
                }
        return best;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside the height bounds this gives plain air, where vanilla gives void air.
        if (outside(pos)) return Blocks.f_50016_.m_49966_();
        // A server level makes an empty chunk on a read, so that spot then counts as loaded.
        LevelChunk chunk = standinChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, !f_46443_);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    /** sets a block; false when nothing changed or the position is outside the world */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour, shape or client update follows, unlike vanilla.
        if (outside(pos)) return false;
        LevelChunk chunk = standinChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, true);
        BlockState old = chunk.standinSet(pos, state);
        return old != state;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** tells the six neighbours that the block at pos changed */
    public void m_6289_(BlockPos pos, Block block) {
        // Neighbours hear at once, in Direction order; vanilla goes west, east, down, up, north,
        // south.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState s = m_8055_(n);
            s.m_60734_().m_6861_(s, this, n, block, pos, false);
        }
    }

    /**
     * host hook: what the game's setBlock does for a player's break or place (not for worldgen):
     * each neighbour's updateShape sees the block at pos; a changed neighbour is set and passes it on
     */
    public void standinUpdateNeighbourShapes(BlockPos pos) {
        BlockState state = m_8055_(pos);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState s = m_8055_(n);
            BlockState next = s.m_60734_().m_7417_(s, d.m_122424_(), state, this, n, pos);
            // There is no depth limit here; vanilla stops shape updates after 512 steps.
            if (next != s && m_7731_(n, next, 3)) standinUpdateNeighbourShapes(n);
        }
    }

    /** y above the highest non-air block of the column (the bottom when empty) */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The type is ignored, so every heightmap counts any non-air block, as WORLD_SURFACE does.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(p.m_122178_(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /** the first block whose shape the ray meets; a miss ends at the ray's end */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        CollisionContext cc = ctx.standinEntity() == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(ctx.standinEntity());
        // Four samples per block can miss a corner the ray only grazes; vanilla visits every block
        // it crosses.
        int steps = Math.max(1, (int) Math.ceil(len * 4));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos p = BlockPos.m_274446_(from.m_82549_(d.m_82490_((double) i / steps)));
            if (p.equals(last)) continue;
            last = p;
            BlockState s = m_8055_(p);
            if (s.m_60795_()) continue;
            VoxelShape shape = switch (ctx.standinBlock()) {
                case COLLIDER -> s.m_60742_(this, p, cc);
                case OUTLINE -> s.m_60734_().m_5940_(s, this, p, cc);
                case VISUAL -> s.m_60734_().m_5909_(s, this, p, cc);
            };
            Vec3 best = null;
            for (AABB b : shape.m_83299_()) {
                Vec3 hit = b.m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_()).m_82371_(from, to).orElse(null);
                if (hit != null && (best == null || hit.m_82557_(from) < best.m_82557_(from))) best = hit;
            }
            if (best != null) {
                // The face given points back along the ray; vanilla gives the face actually
                // crossed.
                return new BlockHitResult(best, Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_), p, false);
            }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }

    /** noCollision: no block shape meets the entity's box */
    public boolean m_45786_(Entity entity) {
        // Unlike vanilla, entity collision boxes and the world border are not checked.
        AABB box = entity.m_20191_();
        CollisionContext cc = CollisionContext.m_82750_(entity);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockState s = m_8055_(p.m_122178_(x, y, z));
                    if (s.m_60795_()) continue;
                    for (AABB b : s.m_60742_(this, p, cc).m_83299_()) {
                        if (b.m_82386_(x, y, z).m_82381_(box)) return false;
                    }
                }
        return true;
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        // Always true; vanilla refuses an entity whose UUID is already present.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public abstract List<? extends Player> m_6907_();

    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    @Nullable
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    /** broadcastEntityEvent: sends nothing from a client level (see ServerLevel's) */
    public void m_7605_(Entity entity, byte id) {
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().m_82381_(box) && test.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    // ---- sounds, particles, game events (recorded) ----

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        standinSounds.add(new StandinSound(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                sound, source, volume, pitch));
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        standinSounds.add(new StandinSound(player, x, y, z, sound, source, volume, pitch));
    }

    /** a sound played only where the level is (client) */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        standinSounds.add(new StandinSound(null, x, y, z, sound, source, volume, pitch));
    }

    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        standinParticles.add(new StandinParticle(null, options, x, y, z, 0, vx, vy, vz, 1.0));
    }

    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {
        standinGameEvents.add(new StandinGameEvent(entity, event, pos.m_7949_()));
    }

    /** host hook: keeps the recorded lists short */
    protected void standinTrimRecords() {
        trim(standinSounds);
        trim(standinParticles);
        trim(standinGameEvents);
    }

    private static void trim(List<?> list) {
        if (list.size() > 4096) list.subList(0, list.size() - 2048).clear();
    }
}
