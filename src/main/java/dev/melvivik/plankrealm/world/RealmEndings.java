/*
 * Keeps a per-level saved record of how each boss chamber's fight ended and runs the sequence
 * around that ending. start opens the cinematic for nearby players, and finish later writes the
 * fate into the record, rewards those players and reshapes the chamber. grantMercy and devoured
 * are separate entry points that send their own epilogue, title or realm state and grant
 * advancements without touching the record. Fates are stored in one map keyed by the nest
 * position's long form, and that map is what gets saved and reloaded.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Saved record of how the fight in each boss chamber ended, keyed by the
 * chamber's nest position, together with the cinematic, rewards and chamber
 * changes that each ending applies.
 */
public final class RealmEndings extends SavedData {

    /**
     * These four values index CINEMATIC_TICKS and REALM_STATE, so they must stay 0 to 3 in this
     * order.
     */
    public static final int SLAIN = 0;
    public static final int MERCY = 1;
    public static final int ASH = 2;
    public static final int DEVOURED = 3;

    /**
     * Cinematic length in ticks for each ending, in the order SLAIN, MERCY, ASH, DEVOURED.
     */
    private static final int[] CINEMATIC_TICKS = {200, 240, 160, 160};

    /**
     * Holds both fate entries, keyed by the nest long, and hunger entries under a derived key, so
     * both are saved and loaded together.
     */
    private final Map<Long, Integer> chamberFate = new HashMap<>();

    public static RealmEndings get(ServerLevel level) {
        // Fetches this level's instance stored under "plankrealm_endings", building it with load
        // when saved data exists and with the constructor otherwise.
        return level.m_8895_().m_164861_(
                RealmEndings::load, RealmEndings::new, "plankrealm_endings");
    }

    private static RealmEndings load(CompoundTag tag) {
        RealmEndings e = new RealmEndings();
        // Keys were written as decimal strings of the nest long, so each is parsed back with
        // Long.parseLong.
        CompoundTag fates = tag.m_128469_("Fates");
        for (String k : fates.m_128431_()) e.chamberFate.put(Long.parseLong(k), fates.m_128451_(k));
        return e;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag fates = new CompoundTag();
        // Every map entry, hunger ones included, is written as an int under its key's decimal
        // string.
        chamberFate.forEach((k, v) -> fates.m_128405_(Long.toString(k), v));
        tag.m_128365_("Fates", fates);
        return tag;
    }

    /** The fate recorded for the chamber at this nest, or -1 if none is recorded. */
    public int fate(BlockPos nest) {
        // Returns -1 when nothing is recorded, so callers can tell an untouched chamber from
        // SLAIN, which is 0.
        return chamberFate.getOrDefault(nest.m_121878_(), -1);
    }

    /** The chamber's hunger value, stored under a key derived from the nest position. */
    public int hunger(BlockPos nest) {
        // XOR with 0x5A5A moves the key away from the nest's own fate entry in the shared map, and
        // an absent entry reads as 0.
        return chamberFate.getOrDefault(nest.m_121878_() ^ 0x5A5AL, 0);
    }

    // --------------------------- the sequence ---------------------------

    /** Begins the ending cinematic for players near the boss. */
    public static void start(BlossomColossusEntity boss, int ending, @Nullable ServerPlayer by) {
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        // ending must be 0 to 3, or this index throws before anything is sent. For MERCY, ticks is
        // 240, the title gets id 4 lasting min(140, 240) = 140, and the effect lasts 280.
        int ticks = CINEMATIC_TICKS[ending];
        // Players are gathered from 96 blocks out horizontally and 128 vertically around the boss;
        // finish uses the same box so the same players get the epilogue.
        AABB near = boss.m_20191_().m_82377_(96.0, 128.0, 96.0);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, near)) {
            PlankNet.to(p, PlankNet.cinematic(ending, ticks, boss.m_19879_()));
            PlankNet.to(p, PlankNet.title(3 + ending, Math.min(140, ticks)));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks + 40, 4, false, false));
        }
        SoundEvent s = switch (ending) {
            case ASH -> ModSounds.ENDING_BURN.get();
            case MERCY -> ModSounds.ENDING_MERCY.get();
            case DEVOURED -> ModSounds.ENDING_DEFEAT.get();
            default -> ModSounds.ENDING_VICTORY.get();
        };
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), s, SoundSource.MUSIC, 4f, 1f);
        // Given the index check above, this extra cue plays only for SLAIN.
        if (ending != MERCY && ending != ASH && ending != DEVOURED)
            level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(),
                    ModSounds.COLOSSUS_VICTORY.get(), SoundSource.HOSTILE, 5f, 0.9f);
        // Calm nearby Boardlings for a little longer than the cinematic.
        for (BoardlingEntity b : level.m_45976_(BoardlingEntity.class,
                boss.m_20191_().m_82400_(80.0))) b.pacify(ticks + 100);
    }

    /** The cinematic's last beat: the fate is written into the world. */
    public static void finish(BlossomColossusEntity boss, int ending) {
        // The guard makes finish act only on the server side.
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        BlockPos nest = boss.getArenaOrigin();
        RealmEndings data = get(level);
        // The fate is recorded before the chamber changes, and marking the data dirty makes it
        // part of the next save.
        data.chamberFate.put(nest.m_121878_(), ending);
        data.m_77762_();

        AABB near = boss.m_20191_().m_82377_(96.0, 128.0, 96.0);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, near)) {
            // Maps the ending to the realm state sent to clients, so SLAIN sends 0 and ASH sends
            // 4.
            PlankNet.to(p, PlankNet.realmState(REALM_STATE[ending]));
            // For ASH, the message key is "ending.plankrealm.ash.epilogue" and the advancement
            // granted is "ending_ash".
            p.m_213846_(Component.m_237115_("ending.plankrealm." + key(ending) + ".epilogue"));
            reward(p, ending);
            grant(p, "ending_" + key(ending));
            RealmTravel.profile(p).m_128405_("LastEnding", ending);
        }
        transformChamber(level, nest, ending);
    }

    /**
     * Realm state per ending, in the same order as the ending constants.
     */
    private static final int[] REALM_STATE = {0, 3, 4, 5};

    /** The Lullaby's quieter ending, granted to players near {@code by}. */
    public static void grantMercy(ServerPlayer by) {
        // A null player ends the call before any level lookup.
        if (by == null) return;
        ServerLevel level = by.m_284548_();
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                by.m_20191_().m_82377_(96.0, 128.0, 96.0))) {
            PlankNet.to(p, PlankNet.title(8, 100));
            RealmLore.unlock(p, "lullaby");
            CompoundTag profile = RealmTravel.profile(p);
            // The LulledOnce flag in the player's profile limits the bud and regeneration gift to
            // the first time, while the title, lore and advancement repeat on every call.
            if (!profile.m_128471_("LulledOnce")) {
                profile.m_128379_("LulledOnce", true);
                RealmBlock.give(p, new ItemStack(ModContent.DORMANT_BUD.get()));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1));
            }
            grant(p, "ending_mercy");
        }
    }

    /** The Hunger's aftermath: the devoured player gets the epilogue and the ending. */
    public static void devoured(BlossomColossusEntity boss, ServerPlayer victim) {
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        victim.m_213846_(Component.m_237115_("ending.plankrealm.devoured.epilogue"));
        // Sends 5, the same state REALM_STATE gives for DEVOURED, but records no fate, so the
        // chamber keeps whatever fate was recorded before.
        PlankNet.to(victim, PlankNet.realmState(5));
        grant(victim, "ending_devoured");
    }

    public static String key(int ending) {
        // Any value outside the four constants maps to "slain".
        return switch (ending) {
            case ASH -> "ash";
            case MERCY -> "mercy";
            case DEVOURED -> "devoured";
            default -> "slain";
        };
    }

    private static void reward(ServerPlayer p, int ending) {
        switch (ending) {
            case MERCY -> {
                RealmBlock.give(p, new ItemStack(ModContent.DORMANT_BUD.get()));
                RealmBlock.give(p, new ItemStack(ModContent.AMBER_RESIN.get(), 12));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 600, 1));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 24000, 1));
            }
            case ASH -> {
                RealmBlock.give(p, new ItemStack(ModContent.ASHEN_HEART.get()));
                RealmBlock.give(p, new ItemStack(ModContent.ECHO_SHARD.get(), 2));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 24000, 0));
            }
            // SLAIN, DEVOURED and any other value get only this short effect.
            default -> p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 300, 0));
        }
    }

    /** Grants a plankrealm advancement by awarding all of its remaining criteria. */
    public static void grantAdvancement(ServerPlayer p, String id) { grant(p, id); }

    private static void grant(ServerPlayer p, String id) {
        Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("plankrealm", id));
        // An id with no loaded advancement is ignored.
        if (adv == null) return;
        AdvancementProgress progress = p.m_8960_().m_135996_(adv);
        // Awards each criterion the progress still lists as remaining, so an advancement that is
        // already complete is left unchanged.
        for (String c : progress.m_8219_()) p.m_8960_().m_135988_(adv, c);
    }

    // -------------------------- the transformation --------------------------

    private static void transformChamber(ServerLevel level, BlockPos nest, int ending) {
        final int radius = 30;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        RandomSource rng = level.f_46441_;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Keeps a disc of columns with x² + z² ≤ 900 around the nest.
                if (x * x + z * z > radius * radius) continue;
                // The scan works one block below the nest, so each column's floor is at nest y −
                // 1.
                m.m_122178_(nest.m_123341_() + x, nest.m_123342_() - 1, nest.m_123343_() + z);
                // Columns whose position is not loaded are skipped.
                if (!level.m_46805_(m)) continue;
                BlockState floor = level.m_8055_(m);
                switch (ending) {
                    // SLAIN: scattered memory posts toward the edge.
                    case SLAIN -> {
                        // Moves the mutable position up onto the air above the floor before
                        // testing for empty space.
                        m.m_122184_(0, 1, 0);
                        // A post appears only past 20 blocks from the centre (x² + z² > 400), with
                        // a 1 in 160 chance per empty column.
                        if (level.m_46859_(m) && x * x + z * z > 20 * 20 && rng.m_188503_(160) == 0)
                            level.m_7731_(m, ModContent.MEMORY_POST.get().m_49966_(), 3);
                    }
                    // MERCY: lanterns and resin nodes toward the edge, growth elsewhere.
                    case MERCY -> {
                        m.m_122184_(0, 1, 0);
                        // Past 18 blocks (x² + z² > 324), a 1 in 70 roll places a lantern or a
                        // resin node with even odds.
                        if (level.m_46859_(m) && x * x + z * z > 18 * 18 && rng.m_188503_(70) == 0)
                            level.m_7731_(m, rng.m_188499_()
                                    ? ModContent.WHISPERING_LANTERN.get().m_49966_()
                                    : ModContent.RESIN_NODE.get().m_49966_(), 3);
                        else if (level.m_46859_(m) && rng.m_188503_(40) == 0)
                            level.m_7731_(m, Blocks.f_152543_.m_49966_(), 3);
                    }
                    // ASH: the plank floor chars and the air above it is scattered over.
                    case ASH -> {
                        // The floor is replaced before the position moves up, because until then m
                        // still points at the floor block. A matching floor becomes the vanilla
                        // block on a 1 in 4 roll and charred planks otherwise.
                        if (floor.m_60713_(ModContent.AGED_PLANKS.get()) || floor.m_60713_(ModContent.HOLLOW_PLANKS.get())
                                || floor.m_60713_(Blocks.f_50705_))
                            level.m_7731_(m, rng.m_188503_(4) == 0 ? Blocks.f_50730_.m_49966_()
                                    : ModContent.CHARRED_PLANKS.get().m_49966_(), 3);
                        m.m_122184_(0, 1, 0);
                        // Each empty space above the floor gets a 1 in 18 chance of a scattered
                        // block.
                        if (level.m_46859_(m) && rng.m_188503_(18) == 0)
                            level.m_7731_(m, Blocks.f_50083_.m_49966_(), 3);
                    }
                    default -> { /* DEVOURED: the chamber is left as it is */ }
                }
            }
        }
        // A quiet monument where the boss's heart stopped beating.
        BlockPos centre = nest.m_7918_(0, 0, 5);
        // The monument goes five blocks along z from the nest and is placed only if that spot is
        // empty.
        if (level.m_46859_(centre))
            level.m_7731_(centre, switch (ending) {
                case ASH -> Blocks.f_50684_.m_49966_();
                case MERCY -> ModContent.DORMANT_BUD_BLOCK.get().m_49966_();
                default -> ModContent.MEMORY_POST.get().m_49966_();
            }, 3);
        // Spawns 200 particles six blocks above the nest, spread 20, 6 and 20 on the three axes
        // with speed 0.05. Ash is used for ASH, petals for MERCY, and wisps otherwise.
        level.m_8767_(ending == ASH ? ModParticles.ASH.get() : ending == MERCY ? ModParticles.PETAL.get() : ModParticles.WISP.get(),
                nest.m_123341_(), nest.m_123342_() + 6, nest.m_123343_(), 200, 20, 6, 20, 0.05);
        // Nearby Boardlings are pacified after mercy or ash.
        for (BoardlingEntity b : level.m_45976_(BoardlingEntity.class,
                new AABB(nest).m_82377_(96.0, 40.0, 96.0))) {
            // MERCY calms Boardlings for 72000 ticks and ASH for 1200, while SLAIN and DEVOURED
            // leave them as they are.
            if (ending == MERCY) b.pacify(72000);
            else if (ending == ASH) b.pacify(1200);
        }
    }

    /** Whether the chamber nearest to this position ended in mercy. */
    public static boolean isCalmChamber(ServerLevel level, BlockPos pos) {
        // Reads the fate stored at the position nearestAltar returns, so a chamber with no record
        // gives -1 and counts as not calm.
        return get(level).fate(RealmTravel.nearestAltar(pos)) == MERCY;
    }
}
