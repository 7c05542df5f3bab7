/*
 * Keeps per-level saved records of which altar nests have hosted a Blossom Colossus, which chunks
 * already have habitat built, and the one resident boss with its home. Once a second the tick
 * gathers the nests within 112 blocks of living, non-spectator players and builds up to four
 * habitat chunks per nest. While a player is near the resident's home, it only re-links or
 * respawns that resident there. Otherwise it moves the resident to the closest non-mercy nest once
 * the old home has gone unattended for a minute. Positions and chunks are kept as packed longs,
 * with 0 meaning no resident home.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.RealmConfig;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.worldgen.WoodenCityFeature;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/** Saved nest bookkeeping and spawn control for the Blossom Colossus. */
public final class ColossusNests extends SavedData {
    /**
     * Packed positions of every nest a colossus was successfully added at; entries are added but
     * never removed here.
     */
    private final Set<Long> occupied = new HashSet<>();
    /**
     * Chunk keys that already received a habitat section, so each chunk is built at most once,
     * even across saves.
     */
    private final Set<Long> preparedChunks = new HashSet<>();
    /**
     * Packed position of the resident's nest; 0 is read as no home.
     */
    private long residentHome;
    /**
     * Stays null until a colossus is spawned or adopted near its home.
     */
    private UUID residentId;

    /**
     * Returns this level's instance, loaded from saved data or newly created empty.
     */
    public static ColossusNests get(ServerLevel level) {
        return level.m_8895_().m_164861_(ColossusNests::load, ColossusNests::new, "plankrealm_colossus_nests");
    }

    private static ColossusNests load(CompoundTag tag) {
        var data = new ColossusNests();
        // 4 is the long tag type
        for (Tag homeTag : tag.m_128437_("Occupied", 4)) data.occupied.add(((LongTag) homeTag).m_7046_());
        for (Tag chunkTag : tag.m_128437_("PreparedChunks", 4))
            data.preparedChunks.add(((LongTag) chunkTag).m_7046_());
        data.residentHome = tag.m_128454_("Resident");
        if (tag.m_128403_("ResidentId")) data.residentId = tag.m_128342_("ResidentId");
        // With no saved home, an arbitrary occupied nest is used, because HashSet iteration order
        // is unspecified.
        if (data.residentHome == 0L && !data.occupied.isEmpty()) data.residentHome = data.occupied.iterator().next();
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        var homeList = new ListTag();
        var chunkList = new ListTag();
        // Sorting keeps the written list order stable for identical contents.
        occupied.stream().sorted().forEach(home -> homeList.add(LongTag.m_128882_(home)));
        preparedChunks.stream().sorted().forEach(chunk -> chunkList.add(LongTag.m_128882_(chunk)));
        tag.m_128365_("Occupied", homeList);
        tag.m_128365_("PreparedChunks", chunkList);
        tag.m_128356_("Resident", residentHome);
        if (residentId != null) tag.m_128362_("ResidentId", residentId);
        return tag;
    }

    /**
     * Game time when the resident's home was first seen with no player near, or -1 while it is
     * attended. It is not saved, so after a reload the one-minute wait starts again.
     */
    private long homeEmptySince = -1L;

    /**
     * True if no resident is recorded yet or the given boss is the recorded
     * resident.
     */
    public static boolean isCurrent(ServerLevel level, BlossomColossusEntity boss) {
        var data = get(level);
        return data.residentId == null || data.residentId.equals(boss.m_20148_());
    }

    /**
     * Once a second, prepares habitat chunks around nests near players and
     * keeps a single resident colossus spawned at the right nest.
     */
    public static void tick(ServerLevel level) {
        // Work happens only on every 20th game tick and never while ceiling encounters are
        // disabled in config.
        if (!RealmConfig.CEILING_ENCOUNTERS.get() || level.m_46467_() % 20L != 0L) return;
        var data = get(level);
        Set<Long> visitedHomes = new HashSet<>();
        BlockPos targetHome = null;
        double targetDistance = Double.MAX_VALUE;
        boolean occupiedVisited = false;
        BlockPos existingHome = data.residentHome == 0L ? null : BlockPos.m_122022_(data.residentHome);
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) continue;
            BlockPos home = RealmTravel.nearestAltar(player.m_20183_());
            double offsetX = player.m_20185_() - home.m_123341_();
            double offsetZ = player.m_20189_() - home.m_123343_();
            double horizontal = offsetX * offsetX + offsetZ * offsetZ;
            // Comparing squared distances avoids a square root; players farther than 112 blocks
            // from their nearest altar count for nothing.
            if (horizontal > 112.0D * 112.0D) continue;
            if (existingHome != null && home.equals(existingHome)) occupiedVisited = true;
            // Mercy nests are never chosen as the place to move to; among the others, the nest
            // closest to any player wins.
            if (RealmEndings.get(level).fate(home) != RealmEndings.MERCY && horizontal < targetDistance) {
                targetDistance = horizontal;
                targetHome = home;
            }
            // Habitat building runs once per nest per tick, even when several players share a
            // nest, but every player still takes part in choosing the target above.
            if (!visitedHomes.add(home.m_121878_())) continue;
            int centerX = Math.floorDiv(home.m_123341_(), 16), centerZ = Math.floorDiv(home.m_123343_(), 16);
            // At most four chunks are built per nest per tick, taken from a 7 by 7 chunk square.
            // floorDiv keeps negative coordinates right, so x = -1 maps to chunk -1, not 0.
            // Unloaded chunks are skipped and stay pending for later ticks.
            int budget = 4;
            for (int x = centerX - 3; x <= centerX + 3 && budget > 0; x++)
                for (int z = centerZ - 3;
                     z <= centerZ + 3 && budget > 0; z++) {
                    long key = ChunkPos.m_45589_(x, z);
                    if (data.preparedChunks.contains(key)
                            || !level.m_46805_(new BlockPos(x * 16, 63, z * 16))) continue;
                    WoodenCityFeature.buildHabitatSection(
                            level, x, z, home);
                    data.preparedChunks.add(key);
                    data.m_77762_();
                    budget--;
                }
        }
        long now = level.m_46467_();
        // The timer clears while a player is near the home or when there is no home, and it starts
        // on the first tick the home goes unattended.
        if (occupiedVisited || existingHome == null) data.homeEmptySince = -1L;
        else if (data.homeEmptySince < 0L) data.homeEmptySince = now;
        BlossomColossusEntity resident = data.residentId == null ? null :
                level.m_8791_(data.residentId) instanceof BlossomColossusEntity boss && boss.m_6084_() ? boss : null;
        // When the stored UUID no longer resolves to a living colossus, the first living one
        // within 120 blocks horizontally and 180 vertically of the home is adopted.
        if (resident == null && existingHome != null) {
            for (var boss : level.m_6443_(BlossomColossusEntity.class,
                    new AABB(existingHome).m_82377_(120.0D, 180.0D, 120.0D), LivingEntity::m_6084_)) {
                resident = boss;
                data.residentId = boss.m_20148_();
                data.m_77762_();
                break;
            }
        }
        // While the home is attended, the method returns here without moving anything. A
        // replacement grows only if no resident exists, the nest is ready, and the entities of the
        // chunk 18 blocks along +z are loaded.
        if (existingHome != null && occupiedVisited) {
            // Repair accidental loss without moving or replacing the resident.
            if (resident == null && ready(level, existingHome)
                    && level.m_143319_(ChunkPos.m_151388_(existingHome.m_7918_(0, 0, 18)))) grow(level, data, existingHome);
            return;
        }
        if (targetHome == null || !ready(level, targetHome)) return;
        // A resident that is not resting on its ceiling blocks any move.
        boolean calm = resident == null || resident.restsOnCeiling();
        // Only move the resident once its old nest has been empty for a minute.
        boolean nestStable = existingHome == null || data.homeEmptySince >= 0L && now - data.homeEmptySince > 20L * 60L;
        // The old resident is discarded before the new one spawns, and its old home stays in
        // occupied.
        if (calm && nestStable) {
            if (resident != null) resident.m_146870_();
            grow(level, data, targetHome);
        }
    }

    /**
     * Requires the nest chunk and the points 44 blocks along -z and 18 blocks along +z to be
     * loaded, and the block at height 194 above the nest not to be air.
     */
    private static boolean ready(ServerLevel level, BlockPos home) {
        return level.m_46805_(home)
                && level.m_46805_(home.m_7918_(0, 0, -44))
                && level.m_46805_(home.m_7918_(0, 0, 18))
                && !level.m_46859_(new BlockPos(home.m_123341_(), 194, home.m_123343_()));
    }

    /**
     * Records change only if the level accepts the new entity. A null entity or a rejected add
     * leaves all records as they were.
     */
    private static void grow(ServerLevel level, ColossusNests data, BlockPos home) {
        var boss = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(level);
        if (boss == null) return;
        boss.initializeCeilingHome(home);
        boss.m_6518_(level, level.m_6436_(home),
                MobSpawnType.STRUCTURE, null, null);
        if (level.m_7967_(boss)) {
            data.residentHome = home.m_121878_();
            data.occupied.add(home.m_121878_());
            data.residentId = boss.m_20148_();
            data.homeEmptySince = -1L;
            data.m_77762_();
        }
    }
}
