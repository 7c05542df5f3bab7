/*
 * Builds a per-player fear meter and plays private scare events for players who have spent long
 * enough in the realm. The per-player tick, run once a second, updates the Dread value and the
 * cooldown stored in the player's travel profile, then maybe picks one of nineteen event kinds for
 * play. Most effects are sounds sent only to that player. Others change nearby blocks: doors swing
 * open, a stair is turned, or an apparition is spawned. Candle snuffing is delayed through a
 * per-level queue whose own tick does the actual extinguishing when each entry comes due.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.Vec3;

public final class RealmDread {
    /**
     * Event ids run 0 to 18 and EVENTS is the count used as the exclusive bound of the random
     * pick. LAUGH has no case of its own and is handled by the default branch.
     */
    private static final int KNOCK = 0, STEPS = 1, BREATH = 2, DRAG = 3, MUSIC = 4, SLAM = 5, CANDLES = 6, WORDS = 7, RING = 8, LAUGH = 9,
            WHISPER = 10, DOOR = 11, SCRATCH = 12, HUM = 13, SILENCE = 14, APPARITION = 15, CHAIR = 16, FLOORBOARD = 17, GROAN = 18,
            EVENTS = 19;

    private RealmDread() {}

    public static void tick(ServerPlayer player) {
        // Work is done only when the tick counter is a multiple of 20, so every per-call amount
        // below is a once-a-second step.
        if (player.m_7500_() || player.m_5833_() || player.f_19797_ % 20 != 0) return;
        ServerLevel level = player.m_284548_();
        CompoundTag profile = RealmTravel.profile(player);
        int realmTicks = profile.m_128451_("RealmTicks");
        // Dread neither builds nor triggers during the first 400 realm ticks.
        if (realmTicks < 400) return;
        float dread = profile.m_128457_("Dread");
        boolean colossusNear = !level.m_6443_(BlossomColossusEntity.class,
                player.m_20191_().m_82377_(90, 160, 90), e -> e.m_6084_()).isEmpty();
        boolean lantern = nearLight(level, player.m_20183_());
        int light = level.m_46803_(player.m_20183_());
        boolean indoors = !level.m_45527_(player.m_20183_().m_7494_());
        // Per-second rise is a base plus situational bonuses. For example, standing indoors in
        // light below 5 gives 0.12 + 0.18 + 0.15 = 0.45. A nearby living colossus adds another
        // 0.35.
        float rise = 0.12F + (indoors ? 0.18F : 0) + (light < 5 ? 0.15F : 0) + (colossusNear ? 0.35F : 0)
                + (player.m_6144_() ? 0.05F : 0);
        // A whispering lantern within range overrides every bonus and drains 1.2 per second. The
        // clamp keeps the value at or above 0.
        if (lantern) rise = -1.2F;
        dread = Mth.m_14036_(dread + rise, 0, 100);
        profile.m_128350_("Dread", dread);
        PlankNet.to(player, PlankNet.dread(dread));
        // Both conditions hold every 6 seconds, because calls already land on multiples of 20. At
        // dread 100 the volume is 0.25 + 28/60 ≈ 0.72 and the pitch is 1 + 28/200 = 1.14.
        if (dread > 72 && player.f_19797_ % 120 == 0)
            sound(level, player, player.m_146892_(), ModSounds.DREAD_HEARTBEAT.get(), 0.25F + (dread - 72) / 60F, 1F + (dread - 72) / 200F);
        // The cooldown is counted in ticks, so 20 is taken off per call. Once it reaches zero or
        // less, a fresh cooldown is stored whether or not an event then fires.
        int cd = profile.m_128451_("DreadCooldown") - 20;
        if (cd > 0) {
            profile.m_128405_("DreadCooldown", cd);
            return;
        }
        RandomSource random = player.m_217043_();
        // Interpolates between two random ranges by dread. At 0 the cooldown is 500–1399 ticks,
        // and at 100 it is 180–499 ticks.
        int next = (int) Mth.m_14179_(dread / 100F, 500 + random.m_188503_(900), 180 + random.m_188503_(320));
        profile.m_128405_("DreadCooldown", next);
        // The chance of an event is 0.35 + dread/140. At dread 0 that is 35%, and from about 91
        // upward every check passes.
        if (lantern || random.m_188501_() > 0.35F + dread / 140F) return;
        int last = profile.m_128451_("DreadLast"), pick;
        // Reroll repeats, often skip indoor-only events outside, and hold back the strongest events at low dread
        do {
            pick = random.m_188503_(EVENTS);
        }
        while (pick == last
                || !indoors && (pick == DRAG || pick == MUSIC || pick == KNOCK || pick == SCRATCH || pick == CHAIR) && random.m_188499_()
                || (pick == APPARITION || pick == SILENCE) && dread < 35);
        // The pick is remembered so the next event differs from this one. A profile without this
        // key reads 0, which keeps KNOCK out of the very first pick.
        profile.m_128405_("DreadLast", pick);
        play(level, player, pick, dread, random);
    }

    private static void play(ServerLevel level, ServerPlayer player, int kind, float dread, RandomSource random) {
        // Horizontal facing, with the vertical part zeroed and then normalised. `behind` lies 2.4
        // to 4.4 blocks back along it.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 behind = player.m_20182_().m_82546_(look.m_82490_(2.4 + random.m_188500_() * 2));
        switch (kind) {
            case KNOCK -> {
                // Falls back to the spot behind the player when no wall block is found.
                BlockPos wall = nearestWall(level, player.m_20183_(), random);
                Vec3 at = wall == null ? behind : Vec3.m_82512_(wall);
                sound(level, player, at, ModSounds.DREAD_KNOCK.get(), 1.1F, 0.85F + random.m_188501_() * 0.2F);
                if (wall != null)
                    level.m_8767_(ModParticles.DUST.get(), at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.3, 0.3, 0.3, 0);
            }
            case STEPS -> sound(level, player, behind, ModSounds.DREAD_STEPS.get(), 0.9F, 0.9F + random.m_188501_() * 0.15F);
            case BREATH -> {
                Vec3 ear = player.m_146892_().m_82546_(look.m_82490_(0.6));
                sound(level, player, ear, ModSounds.DREAD_BREATH.get(), 0.7F, 0.8F + random.m_188501_() * 0.1F);
                // Above 45 dread the breath also sends a flash message with these colour, duration
                // and strength values.
                if (dread > 45) PlankNet.to(player, PlankNet.flash(0xFF000000, 60, 0.35F));
            }
            case DRAG ->
                    sound(level, player, player.m_20182_().m_82520_(random.m_188500_() * 6 - 3, 5.5, random.m_188500_() * 6 - 3),
                            ModSounds.DREAD_DRAG.get(), 1, 0.85F + random.m_188501_() * 0.1F);
            case MUSIC ->
                    sound(level, player, player.m_20182_().m_82549_(look.m_82490_(-8)).m_82520_(random.m_188500_() * 6 - 3, 0,
                            random.m_188500_() * 6 - 3), ModSounds.DREAD_MUSIC_BOX.get(), 0.7F, 0.94F + random.m_188501_() * 0.06F);
            case SLAM ->
                    sound(level, player, player.m_20182_().m_82549_(look.m_82490_(-30)).m_82520_(random.m_188500_() * 20 - 10, 4,
                            random.m_188500_() * 20 - 10), ModSounds.DREAD_SLAM.get(), 3, 0.8F + random.m_188501_() * 0.2F);
            case CANDLES -> {
                if (!snuffCandles(level, player)) sound(level, player, behind, ModSounds.DREAD_LAUGH.get(), 0.8F, 0.75F);
            }
            case WORDS -> player.m_5661_(Component.m_237115_("message.plankrealm.dread." + random.m_188503_(8))
                    .m_130938_(s -> s.m_178520_(0xB9A88E).m_131155_(true)), true);
            case RING -> {
                // Unlike the other sounds, this one goes through the level, so other players
                // nearby can hear it too.
                level.m_5594_(null, player.m_20183_(), ModSounds.DREAD_RING.get(), SoundSource.AMBIENT, 0.5F, 1F);
                // Above 60 dread, adds a 70-tick effect with its particle and icon flags all off.
                if (dread > 60) player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 70, 0, false, false, false));
            }
            case WHISPER -> {
                // Rotating the facing 90° gives a sideways vector. The whisper sits half a block
                // to the left or right of the eyes.
                Vec3 ear = player.m_146892_()
                        .m_82549_(new Vec3(-look.f_82481_, 0, look.f_82479_).m_82490_(random.m_188499_() ? 0.5 : -0.5));
                sound(level, player, ear, ModSounds.DREAD_WHISPER_CLOSE.get(), 0.75F, 0.9F + random.m_188501_() * 0.15F);
                PlankNet.to(player, PlankNet.sting(0, 50));
            }
            case DOOR -> {
                if (!openDoor(level, player, random))
                    sound(level, player, behind, ModSounds.DREAD_DOOR_CREAK.get(), 0.8F, 0.9F);
            }
            case SCRATCH -> {
                BlockPos wall = nearestWall(level, player.m_20183_(), random);
                sound(level, player, wall == null ? behind : Vec3.m_82512_(wall), ModSounds.DREAD_SCRATCH.get(), 0.9F,
                        0.9F + random.m_188501_() * 0.2F);
            }
            case HUM -> sound(level, player, player.m_20182_().m_82549_(look.m_82490_(-12)).m_82520_(random.m_188500_() * 10 - 5,
                    2 + random.m_188503_(6), random.m_188500_() * 10 - 5), ModSounds.DREAD_HUM.get(), 0.9F,
                    0.95F + random.m_188501_() * 0.08F);
            case SILENCE -> {
                PlankNet.to(player, PlankNet.sting(0, 90));
                sound(level, player, player.m_146892_(), ModSounds.DREAD_SILENCE.get(), 0.8F, 1F);
            }
            case APPARITION -> {
                if (!apparition(level, player, look, random))
                    sound(level, player, behind, ModSounds.DREAD_STEPS.get(), 0.9F, 0.85F);
            }
            case CHAIR -> {
                if (!turnChair(level, player, random))
                    sound(level, player, behind, ModSounds.DREAD_KNOCK.get(), 0.7F, 1.2F);
            }
            case FLOORBOARD -> sound(level, player, player.m_20182_().m_82546_(look.m_82490_(1.2)), ModSounds.DREAD_FLOORBOARD.get(),
                    0.9F, 0.9F + random.m_188501_() * 0.15F);
            // A distant groan 40 blocks out in a random direction on each axis and 20–40 blocks
            // up, at volume 4.
            case GROAN -> sound(level, player, player.m_20182_()
                    .m_82520_(random.m_188500_() * 80 - 40, 20 + random.m_188500_() * 20, random.m_188500_() * 80 - 40),
                    ModSounds.DREAD_FAR_GROAN.get(), 4, 0.75F + random.m_188501_() * 0.15F);
            default -> {
                sound(level, player, behind, ModSounds.DREAD_LAUGH.get(), 0.8F, 0.7F + random.m_188501_() * 0.15F);
                // Every living, non-angry boardling within 28 blocks is told to stare at the
                // player for 100 ticks.
                for (BoardlingEntity boardling : level.m_6443_(BoardlingEntity.class, player.m_20191_().m_82400_(28), e -> e.m_6084_() && !e.isAngry()))
                    boardling.stareAt(player, 100);
            }
        }
    }

    // Sent only to this player so others nearby hear nothing
    private static void sound(ServerLevel level, ServerPlayer player, Vec3 at, SoundEvent event, float vol, float pitch) {
        // The packet's seed is taken from the player's random source.
        player.f_8906_
                .m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(event), SoundSource.AMBIENT, at.f_82479_, at.f_82480_,
                        at.f_82481_, vol, pitch, player.m_217043_().m_188505_()));
    }

    /**
     * Returns false when fewer than two lit candles are found, and the caller then plays a laugh
     * instead.
     */
    private static boolean snuffCandles(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        List<BlockPos> lit = new ArrayList<>();
        // Scans a 29×8×29 box around the player. The callback reports true once more than 24 lit
        // candles are collected, and stores an immutable copy of each position.
        BlockScan.scan(level, center.m_7918_(-14, -3, -14), center.m_7918_(14, 4, 14),
                s -> s.m_60713_(Blocks.f_152482_), (pos, s) -> {
                    if (s.m_61143_(CandleBlock.f_152791_)) lit.add(pos.m_7949_());
                    return lit.size() > 24;
                });
        if (lit.size() < 2) return false;
        // Farthest candles go out first
        lit.sort((a, b) -> Double.compare(b.m_123331_(center), a.m_123331_(center)));
        for (int i = 0; i < lit.size(); i++)
            DreadQueue.add(level, lit.get(i), 4 + i * 6);
        player.m_5661_(Component.m_237115_("message.plankrealm.lights_out").m_130938_(s -> s.m_178520_(0xB9A88E).m_131155_(true)), true);
        return true;
    }

    /**
     * Succeeds on the first door the scan accepts, and the result of the scan is returned.
     */
    private static boolean openDoor(ServerLevel level, ServerPlayer player, RandomSource random) {
        BlockPos center = player.m_20183_();
        Vec3 look = player.m_20154_();
        return BlockScan.scan(level, center.m_7918_(-12, -2, -12), center.m_7918_(12, 3, 12),
                s -> s.m_60734_() instanceof DoorBlock && !(s.m_60734_() instanceof ThresholdDoorBlock), (pos, s) -> {
                    // Only closed doors are used, and only their lower half, so each double door
                    // is handled once. Threshold doors are excluded by the filter.
                    if (s.m_61143_(DoorBlock.f_52727_) || s.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) return false;
                    Vec3 to = Vec3.m_82512_(pos).m_82546_(player.m_146892_()).m_82541_();
                    // The door must not be in front of the player: its direction from the eyes has
                    // a dot product with the full look vector of at most 0.3.
                    if (to.m_82526_(look) > 0.3) return false;
                    ((DoorBlock) s.m_60734_()).m_153165_(null, level, s, pos.m_7949_(), true);
                    sound(level, player, Vec3.m_82512_(pos), ModSounds.DREAD_DOOR_CREAK.get(), 1, 0.85F + random.m_188501_() * 0.1F);
                    return true;
                });
    }

    private static boolean turnChair(ServerLevel level, ServerPlayer player, RandomSource random) {
        BlockPos center = player.m_20183_();
        Vec3 look = player.m_20154_();
        return BlockScan.scan(level, center.m_7918_(-8, -1, -8), center.m_7918_(8, 2, 8),
                s -> s.m_60713_(Blocks.f_50269_), (pos, s) -> {
                    BlockPos q = pos.m_7949_();
                    // A chair here is a bottom-half stair with a solid top face beneath it and air
                    // above it.
                    if (s.m_61143_(StairBlock.f_56842_) != Half.BOTTOM) return false;
                    if (!level.m_8055_(q.m_7495_()).m_60783_(level, q.m_7495_(), Direction.UP)) return false;
                    if (!level.m_8055_(q.m_7494_()).m_60795_()) return false;
                    Vec3 to = Vec3.m_82512_(q).m_82546_(player.m_146892_());
                    // The stair must be behind the player (dot ≤ -0.2) and at least 2 blocks away,
                    // with squared distance 4 or more.
                    if (to.m_82541_().m_82526_(look) > -0.2 || to.m_82556_() < 4) return false;
                    // Turns the stair to the horizontal direction nearest the vector from the
                    // player to it. It is skipped if it already faces that way, so a change is
                    // always visible. Flag 3 updates neighbours and sends the change to clients.
                    Direction facing = Direction.m_122366_(to.f_82479_, 0, to.f_82481_);
                    if (s.m_61143_(StairBlock.f_56841_) == facing) return false;
                    level.m_7731_(q, s.m_61124_(StairBlock.f_56841_, facing), 3);
                    sound(level, player, Vec3.m_82512_(q), ModSounds.DREAD_CHAIR_SCRAPE.get(), 0.8F, 0.95F + random.m_188501_() * 0.1F);
                    return true;
                });
    }

    private static boolean apparition(ServerLevel level, ServerPlayer player, Vec3 look, RandomSource random) {
        for (int k = 0; k < 10; k++) {
            // Each of 10 tries rotates the facing by up to ±0.6 radians and looks 18 to 30 blocks
            // out.
            double ang = (random.m_188500_() - 0.5) * 1.2;
            double dist = 18 + random.m_188500_() * 12;
            Vec3 dir = new Vec3(look.f_82479_ * Math.cos(ang) - look.f_82481_ * Math.sin(ang), 0,
                    look.f_82479_ * Math.sin(ang) + look.f_82481_ * Math.cos(ang)).m_82541_();
            BlockPos at = BlockPos.m_274446_(player.m_20182_().m_82549_(dir.m_82490_(dist)));
            // Searches from 4 above to 4 below for the first spot with a solid top face below and
            // three air blocks upward.
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos q = at.m_6630_(dy);
                if (!level.m_8055_(q.m_7495_()).m_60783_(level, q.m_7495_(), Direction.UP)) continue;
                if (!level.m_8055_(q).m_60795_() || !level.m_8055_(q.m_7494_()).m_60795_() || !level.m_8055_(q.m_6630_(2)).m_60795_())
                    continue;
                BoardlingEntity boardling = ModEntities.BOARDLING.get().m_20615_(level);
                if (boardling == null) return false;
                boardling.m_7678_(q.m_123341_() + 0.5, q.m_123342_(), q.m_123343_() + 0.5, 0, 0);
                boardling.makeApparition(player);
                // Only spawn where the player can actually see it
                if (player.m_142582_(boardling)) {
                    level.m_7967_(boardling);
                    return true;
                }
                // A spot the player cannot see discards the unspawned entity and moves to the next
                // try, instead of searching lower.
                boardling.m_146870_();
                break;
            }
        }
        return false;
    }

    /**
     * Tries 12 random offsets within ±4 at one block above the feet. It skips the player's own
     * column and its four direct neighbours, and returns the first non-air block that also passes
     * the block-state test.
     */
    private static BlockPos nearestWall(ServerLevel level, BlockPos at, RandomSource random) {
        for (int k = 0; k < 12; k++) {
            int dx = random.m_188503_(9) - 4;
            int dz = random.m_188503_(9) - 4;
            BlockPos q = at.m_7918_(dx, 1, dz);
            if (Math.abs(dx) + Math.abs(dz) <= 1) continue;
            if (!level.m_8055_(q).m_60795_() && level.m_8055_(q).m_60804_(level, q)) return q;
        }
        return null;
    }

    /**
     * True when a whispering lantern sits in the 13×5×13 box around the position.
     */
    private static boolean nearLight(ServerLevel level, BlockPos pos) {
        return BlockScan.any(level, pos.m_7918_(-6, -2, -6), pos.m_7918_(6, 2, 6),
                s -> s.m_60713_(ModContent.WHISPERING_LANTERN.get()));
    }

    // Delayed candle snuffing per level: each entry is {packed pos, game time due}
    public static final class DreadQueue {
        /**
         * Weak keys let a level's queue be dropped once the level itself is no longer referenced.
         */
        private static final Map<ServerLevel, List<long[]>> QUEUES = new WeakHashMap<>();

        /**
         * The due time is the current game time plus the delay in ticks.
         */
        static void add(ServerLevel level, BlockPos pos, int delay) {
            QUEUES.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new long[] {pos.m_121878_(), level.m_46467_() + delay});
        }

        public static void tick(ServerLevel level) {
            List<long[]> list = QUEUES.get(level);
            if (list == null || list.isEmpty()) return;
            long now = level.m_46467_();
            list.removeIf(entry -> {
                // Entries not yet due stay in the list. Due entries are always removed, even when
                // the block is no longer a lit candle.
                if (entry[1] > now) return false;
                BlockPos q = BlockPos.m_122022_(entry[0]);
                BlockState state = level.m_8055_(q);
                if (state.m_60713_(Blocks.f_152482_) && state.m_61143_(CandleBlock.f_152791_)) {
                    // Clears the lit flag, then plays the extinguish sound and a few particles
                    // just above the candle.
                    level.m_7731_(q, state.m_61124_(CandleBlock.f_152791_, false), 3);
                    level.m_5594_(null, q, SoundEvents.f_144098_, SoundSource.BLOCKS, 0.8F, 0.7F);
                    level.m_8767_(ParticleTypes.f_123762_, q.m_123341_() + 0.5, q.m_123342_() + 0.6,
                            q.m_123343_() + 0.5, 3, 0.05, 0.05, 0.05, 0.01);
                }
                return true;
            });
        }
    }
}
