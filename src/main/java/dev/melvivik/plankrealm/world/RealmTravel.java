package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.worldgen.CityPlan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Crossing doors into / out of the realm, plus recalls home. */
public final class RealmTravel {

    public static final ResourceKey<Level> REALM = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("plankrealm", "plank_realm"));

    private static final String PROFILE = "PlankRealm";

    /**
     * Lives under the player's persisted tag, so it survives death; both levels are created on
     * first use.
     */
    public static CompoundTag profile(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(PROFILE)) {
            persisted.m_128365_(PROFILE, new CompoundTag());
        }
        return persisted.m_128469_(PROFILE);
    }

    public static boolean isRealm(Level level) {
        return level.m_46472_().equals(REALM);
    }

    /**
     * The city plan's seed, taken from the realm level's seed, or from the overworld's when the realm level is
     * not available.
     */
    public static int citySeed(MinecraftServer server) {
        ServerLevel realmLevel = server.m_129880_(REALM);
        return CityPlan
                .seedOf(realmLevel == null ? server.m_129783_().m_7328_() : realmLevel.m_7328_());
    }

    /**
     * Pre-warms the gate-room chunk in the realm and sends the gate cue to players near the door.
     */
    public static void prime(ServerLevel overworld, BlockPos lower) {
        var server = overworld.m_7654_();
        ServerLevel realm = server.m_129880_(REALM);
        if (realm == null) return;
        ChunkPos c = new ChunkPos(ThresholdGate.GATE);
        // Ticket radius 3 around the gate chunk keeps the room loaded for the coming crossing.
        realm.m_7726_().m_8387_(TicketType.f_9447_, c, 3, ThresholdGate.GATE);
        int seed = citySeed(server);
        // 64 * 64 is a squared distance, so this reaches players within 64 blocks of the door
        // centre.
        for (ServerPlayer p : overworld.m_8795_(q -> q.m_20238_(Vec3.m_82512_(lower)) < 64 * 64)) {
            PlankNet.to(p, PlankNet.gate(seed, lower));
        }
    }

    /** Crossings queued per player until the next {@link #processCross}. */
    private static final Map<UUID, BlockPos> PENDING = new HashMap<>();

    public static void queueCross(ServerPlayer player, BlockPos lower) {
        // putIfAbsent keeps the first queued door until it is processed, so later requests before
        // that are dropped.
        PENDING.putIfAbsent(player.m_20148_(), lower.m_7949_());
    }

    public static void processCross(ServerPlayer player) {
        // Removing before entering means a failed crossing is not retried on the next call.
        BlockPos lower = PENDING.remove(player.m_20148_());
        if (lower != null) enter(player, lower);
    }

    /** Cross the threshold: server-initiated dimension travel. Returns true if accepted. */
    public static boolean enter(ServerPlayer player, BlockPos lower) {
        // Crossing is only accepted from the overworld and never while the player is a passenger.
        if (!player.m_9236_().m_46472_().equals(Level.f_46428_)) return false;
        if (player.m_20159_()) return false;
        ServerLevel realm = player.f_8924_.m_129880_(REALM);
        if (realm == null) {
            player.m_5661_(Component.m_237115_("message.plankrealm.unavailable"), false);
            return false;
        }

        ServerLevel origin = player.m_284548_();
        BlockState state = origin.m_8055_(lower);
        // The door must still be at that spot when the queued crossing runs; otherwise nothing
        // happens.
        if (!state.m_60713_(ModContent.THRESHOLD_DOOR.get())) return false;
        Direction walk = ThresholdDoorBlock.walkDirection(state);

        // Force-load the gate room, clear the two-block doorway and make sure the floor under it holds.
        BlockPos gate = ThresholdGate.GATE;
        // Loads the gate chunk before it is read or written, so the doorway clearing below acts on
        // the real room.
        realm.m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(gate), 3, gate);
        realm.m_46865_(gate);
        for (int y = 0; y < 2; y++) {
            BlockPos cell = gate.m_6630_(y);
            BlockState old = realm.m_8055_(cell);
            // An existing threshold door half is left in place so the twin check further down can
            // reuse it.
            if (!old.m_60795_() && !old.m_60713_(ModContent.THRESHOLD_DOOR.get()))
                realm.m_7731_(cell, Blocks.f_50016_.m_49966_(), 3);
        }
        if (!realm.m_8055_(gate.m_7495_()).m_60783_(realm, gate.m_7495_(), Direction.UP)) {
            realm.m_7731_(gate.m_7495_(), ModContent.AGED_PLANKS.get().m_49966_(), 3);
        }

        // Carry the player's offset and heading through the door, keeping the height within the doorway;
        // fall back to the gate centre if the landing spot is blocked.
        Vec3 exit = ThresholdGate.toRealm(player.m_20182_(), lower, walk);
        // Keeps the feet between the gate floor and 1.1 above it, so the player arrives inside the
        // two-block doorway.
        exit = new Vec3(exit.f_82479_, Mth.m_14008_(exit.f_82480_, gate.m_123342_(), gate.m_123342_() + 1.1),
                exit.f_82481_);
        float deltaYaw = ThresholdGate.deltaYaw(walk);
        Vec3 motion = ThresholdGate.rotate(player.m_20184_(), deltaYaw);
        BlockPos arrival = BlockPos.m_274446_(exit);
        // Both the feet and head cells must be collision-free; otherwise the player lands at the
        // gate centre, nudged 0.3 along negative z.
        if (!realm.m_8055_(arrival).m_60812_(realm, arrival).m_83281_()
                || !realm.m_8055_(arrival.m_7494_()).m_60812_(realm, arrival.m_7494_()).m_83281_()) {
            exit = ThresholdGate.gateCentre().m_82520_(0.0, 0.0, -0.3);
        }

        CompoundTag tag = profile(player);
        tag.m_128359_("ReturnDimension", origin.m_46472_().m_135782_().toString());
        // Return point: just outside the door, on the side the player walked in from.
        Vec3 doorway = Vec3.m_82539_(lower).m_82492_(walk.m_122429_() * 1.2, 0, walk.m_122431_() * 1.2);
        tag.m_128347_("ReturnX", doorway.f_82479_);
        tag.m_128347_("ReturnY", doorway.f_82480_);
        tag.m_128347_("ReturnZ", doorway.f_82481_);
        tag.m_128350_("ReturnYaw", walk.m_122424_().m_122435_());
        tag.m_128350_("ReturnPitch", 0.0f);
        // Counters for this journey start from zero on every accepted crossing.
        tag.m_128405_("RealmTicks", 0);
        tag.m_128405_("Noise", 0);
        tag.m_128379_("ActiveJourney", true);
        tag.m_128405_("DoorEchoTicks", 0);

        // Place the twin door in the gate room unless one is already there; it starts open and fading.
        BlockState twin = ModContent.THRESHOLD_DOOR.get().m_49966_()
                .m_61124_(DoorBlock.f_52726_, ThresholdGate.GATE_FACING.m_122424_())
                .m_61124_(DoorBlock.f_52728_, state.m_61143_(DoorBlock.f_52728_))
                .m_61124_(DoorBlock.f_52727_, true)
                .m_61124_(ThresholdDoorBlock.FADING, true);
        if (!realm.m_8055_(gate).m_60713_(ModContent.THRESHOLD_DOOR.get())) {
            realm.m_7731_(gate, twin.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
            realm.m_7731_(gate.m_7494_(), twin.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
            // Schedule the door's close.
            realm.m_186460_(gate, ModContent.THRESHOLD_DOOR.get(), 16);
        }
        // Called even when the twin door already stands, so each crossing marks the gate.
        ThresholdLedger.spendNow(realm, gate, 16);

        // Tell the client about the crossing before the teleport.
        int seed = citySeed(player.f_8924_);
        PlankNet.to(player, PlankNet.cross(lower, walk.m_122416_(), seed));

        player.m_8999_(realm, exit.f_82479_, exit.f_82480_, exit.f_82481_, player.m_146908_() + deltaYaw,
                player.m_146909_());
        player.m_20256_(motion);
        // Without this flag the motion set after the teleport is not sent, and the client would
        // drop the carried velocity.
        player.f_19864_ = true; // sync the carried velocity to the client
        player.f_19789_ = 0.0f;

        // Read before crossed() records this door, so only the first crossing announces it to the
        // others.
        boolean firstCrossing = !ThresholdLedger.isSpent(origin, lower);
        ThresholdLedger.crossed(origin, lower);
        if (firstCrossing) {
            // First crossing of this door: tell the other players nearby.
            for (var follower : origin.m_8795_(other -> other != player
                    && other.m_20238_(Vec3.m_82512_(lower)) < 24 * 24)) {
                follower.m_5661_(Component.m_237110_(
                        "message.plankrealm.door_follow", player.m_5446_(), 6), true);
            }
        }
        // Set only after the teleport; the flag is read elsewhere once the player has arrived.
        tag.m_128379_("ArrivalPending", true);

        realm.m_5594_(null, gate, ModSounds.DOOR_PORTAL.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
        realm.m_8767_(ModParticles.DUST.get(),
                gate.m_123341_() + 0.5, gate.m_123342_() + 0.2, gate.m_123343_() + 0.5, 18, 1.2, 0.1, 1.2, 0.02);
        return true;
    }

    /** Marks both halves of the door at {@code lower} as fading. */
    public static void markFading(ServerLevel level, BlockPos lower) {
        setFading(level, lower);
    }

    private static void setFading(ServerLevel level, BlockPos lower) {
        for (int y = 0; y < 2; y++) {
            BlockState existing = level.m_8055_(lower.m_6630_(y));
            if (existing.m_60713_(ModContent.THRESHOLD_DOOR.get())) {
                level.m_7731_(lower.m_6630_(y), existing.m_61124_(ThresholdDoorBlock.FADING, true), 3);
            }
        }
    }

    /**
     * One step of a fading door: an open door slams shut and schedules the next step; a closed one vanishes in
     * splinters and is removed.
     */
    public static void tickFadingDoor(ServerLevel level, BlockPos lower) {
        BlockState current = level.m_8055_(lower);
        if (!current.m_60713_(ModContent.THRESHOLD_DOOR.get())) return;
        double x = lower.m_123341_() + 0.5, y = lower.m_123342_(), z = lower.m_123343_() + 0.5;
        // An open door is closed first and checked again 22 ticks later; on that second step it is
        // closed, so it vanishes.
        if (current.m_61143_(DoorBlock.f_52727_)) {
            ((DoorBlock) current.m_60734_()).m_153165_(null, level, current, lower, false);
            level.m_5594_(null, lower, ModSounds.THRESHOLD_SLAM.get(), SoundSource.BLOCKS, 1.4f,
                    0.9f + level.f_46441_.m_188501_() * 0.15f);
            level.m_8767_(ModParticles.DUST.get(), x, y + 1.0, z, 26, 0.5, 1.0, 0.5, 0.04);
            level.m_8767_(ParticleTypes.f_123759_, x, y + 0.1, z, 6, 0.4, 0.05, 0.4, 0.01);
            PlankNet.near(level, x, y, z, 16.0, PlankNet.shakeAt(x, y + 1.0, z, 0.3f, 10.0f, 10));
            level.m_186460_(lower, ModContent.THRESHOLD_DOOR.get(), 22);
            return;
        }

        level.m_5594_(null, lower, ModSounds.THRESHOLD_VANISH.get(), SoundSource.BLOCKS, 1.1f,
                0.95f + level.f_46441_.m_188501_() * 0.1f);
        BlockParticleOption splinters = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50741_.m_49966_());
        level.m_8767_(splinters, x, y + 1.0, z, 60, 0.35, 0.9, 0.35, 0.12);
        level.m_8767_(ModParticles.SPLINTER.get(), x, y + 1.0, z, 36, 0.35, 0.9, 0.35, 0.16);
        level.m_8767_(ModParticles.EMBER.get(), x, y + 1.0, z, 18, 0.30, 0.9, 0.30, 0.04);
        level.m_8767_(ModParticles.WISP.get(), x, y + 1.2, z, 4, 0.20, 0.5, 0.20, 0.02);
        removeDoor(level, lower);
    }

    /** Runs one fading step on the door that has a half at {@code anyHalf}. */
    public static void closeEcho(ServerLevel level, BlockPos anyHalf) {
        // Resolves the lower half, so passing the upper half fades the same door.
        tickFadingDoor(level, ThresholdDoorBlock.lower(level.m_8055_(anyHalf), anyHalf));
    }

    /** Removes both halves of a threshold door, given either half, and updates the neighbours. */
    public static void removeDoor(ServerLevel level, BlockPos anyHalf) {
        BlockState state = level.m_8055_(anyHalf);
        if (!state.m_60713_(ModContent.THRESHOLD_DOOR.get())) return;
        // The lower half is worked out from the HALF property, so either half can be passed in.
        BlockPos lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                ? anyHalf.m_7495_() : anyHalf;
        // Flag 18 updates clients without notifying neighbours, so neither half breaks the other
        // before both are gone; the update on the next line replaces it.
        level.m_7731_(lower.m_7494_(), Blocks.f_50016_.m_49966_(), 18);
        level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 18);
        level.m_6289_(lower, Blocks.f_50016_);
    }

    /** Recall to the recorded house door (or the home level's spawn). Returns true if we moved them. */
    public static boolean returnHome(ServerPlayer player) {
        if (!isRealm(player.m_9236_())) return false;
        CompoundTag tag = profile(player);
        // tryParse returns null on a missing or malformed id, which falls back to the overworld.
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("ReturnDimension"));
        ServerLevel target = dim == null
                ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
        if (target == null) target = player.f_8924_.m_129783_();

        BlockPos fallback = target.m_220360_();
        // Each coordinate falls back on its own, so a partly written profile mixes stored and
        // spawn values.
        double x = tag.m_128441_("ReturnX") ? tag.m_128459_("ReturnX") : fallback.m_123341_() + 0.5;
        double y = tag.m_128441_("ReturnY") ? tag.m_128459_("ReturnY") : fallback.m_123342_();
        double z = tag.m_128441_("ReturnZ") ? tag.m_128459_("ReturnZ") : fallback.m_123343_() + 0.5;
        BlockPos safe = findSafe(target, BlockPos.m_274561_(x, y, z));
        if (safe == null) safe = findSafe(target, fallback);
        // Builds on the highest motion-blocking block at spawn, but never below two above the
        // minimum build height.
        if (safe == null) { // last resort: drop on the spawn column
            safe = new BlockPos(fallback.m_123341_(),
                    Math.max(target.m_141937_() + 2,
                            target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                    fallback.m_123341_(), fallback.m_123343_()) + 1),
                    fallback.m_123343_());
            // Places a block under the feet so the forced landing spot has a floor.
            target.m_7731_(safe.m_7495_(), Blocks.f_50705_.m_49966_(), 3);
        }

        player.m_8999_(target, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5,
                tag.m_128457_("ReturnYaw"), tag.m_128457_("ReturnPitch"));
        player.f_19789_ = 0.0f;
        // Done after the teleport, so journey state is cleared only for a recall that was carried
        // out.
        tag.m_128379_("ActiveJourney", false);
        tag.m_128405_("DoorEchoTicks", 0);
        tag.m_128405_("Noise", 0);
        // Reset the client's realm state.
        PlankNet.to(player, PlankNet.realmState(0));
        PlankNet.to(player, PlankNet.flash(0xFFFFF2C8, 30, 0.9f));
        target.m_5594_(null, safe, ModSounds.ANCHOR_RETURN.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        target.m_8767_(ModParticles.GLOW_MOTE.get(), safe.m_123341_() + 0.5, safe.m_123342_() + 1,
                safe.m_123343_() + 0.5, 30, 0.6, 1.0, 0.6, 0.05);
        target.m_8767_(ModParticles.PETAL.get(), safe.m_123341_() + 0.5, safe.m_123342_() + 2,
                safe.m_123343_() + 0.5, 12, 0.8, 0.6, 0.8, 0.02);
        player.m_5661_(Component.m_237115_("message.plankrealm.returned"), false);
        RealmLore.unlock(player, "return");
        return true;
    }

    /**
     * Starts a 60-tick anchor ritual that ends with a return home. With {@code paidCost}, 3 amber resin and an
     * echo shard are checked on the last tick and taken once the return succeeds.
     */
    public static void beginAnchorReturn(ServerPlayer p, BlockPos anchor, boolean paidCost) {
        CompoundTag t = profile(p);
        // A ritual already counting down is left running, so a second start cannot reset its
        // timer, position or price.
        if (t.m_128451_("AnchorRitual") > 0) return;
        t.m_128405_("AnchorRitual", 60);
        t.m_128356_("AnchorPos", anchor.m_121878_());
        t.m_128379_("AnchorPaid", paidCost);
        p.m_284548_().m_5594_(null, anchor, ModSounds.ANCHOR_CHARGE.get(), SoundSource.BLOCKS, 1.2f, 1.0f);
        p.m_5661_(Component.m_237115_("message.plankrealm.anchor_ritual"), true);
    }

    /** The ritual breaks if the player moves more than 4 blocks from the anchor or is hurt. */
    public static void tickAnchorRitual(ServerPlayer p) {
        CompoundTag t = profile(p);
        int left = t.m_128451_("AnchorRitual");
        if (left <= 0) return;
        BlockPos anchor = BlockPos.m_122022_(t.m_128454_("AnchorPos"));
        ServerLevel lvl = p.m_284548_();
        // 16 is the squared distance, so this is a 4-block radius; any hurt time also breaks the
        // ritual.
        if (p.m_20238_(Vec3.m_82512_(anchor)) > 16 || p.f_20916_ > 0) {
            t.m_128405_("AnchorRitual", 0);
            p.m_5661_(Component.m_237115_("message.plankrealm.anchor_broken"), true);
            lvl.m_5594_(null, anchor, ModSounds.CREAK.get(), SoundSource.BLOCKS, 1.0f, 1.4f);
            return;
        }
        t.m_128405_("AnchorRitual", left - 1);
        // Three rune particles spiral in from 2.2 blocks while rising above the anchor.
        double progress = 1.0 - left / 60.0;
        double ang = left * 0.35;
        double rad = 2.2 - 1.6 * progress;
        for (int i = 0; i < 3; i++) {
            double a = ang + i * Math.PI * 2 / 3;
            lvl.m_8767_(ModParticles.RUNE.get(),
                    anchor.m_123341_() + 0.5 + Math.cos(a) * rad, anchor.m_123342_() + 0.6 + progress * 2.4,
                    anchor.m_123343_() + 0.5 + Math.sin(a) * rad, 1, 0, 0, 0, 0);
        }
        if (left % 10 == 0) lvl.m_8767_(ModParticles.GLOW_MOTE.get(),
                p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 6, 0.4, 0.8, 0.4, 0.02);
        if (left == 20) PlankNet.to(p, PlankNet.shake(0.15f, 20));
        // The item check returns without touching the counter, which already reached 0 above, so a
        // player short of the price ends the ritual with no return and nothing taken.
        if (left == 1) { // last tick: check the price first, take it only after a successful return
            boolean paid = t.m_128471_("AnchorPaid");
            if (paid && (!RealmBlock.has(p, ModContent.AMBER_RESIN.get(), 3)
                    || !RealmBlock.has(p, ModContent.ECHO_SHARD.get(), 1))) return;
            lvl.m_8767_(ModParticles.EMBER.get(), anchor.m_123341_() + 0.5, anchor.m_123342_() + 1,
                    anchor.m_123343_() + 0.5, 40, 0.6, 1.2, 0.6, 0.15);
            // Items are taken only when returnHome moved the player, so a recall refused outside
            // the realm costs nothing.
            if (returnHome(p) && paid) {
                RealmBlock.take(p, ModContent.AMBER_RESIN.get(), 3);
                RealmBlock.take(p, ModContent.ECHO_SHARD.get(), 1);
            }
        }
    }

    private static BlockPos findSafe(ServerLevel level, BlockPos origin) {
        for (int radius = 0; radius <= 4; radius++) {
            // For each ring, heights are scanned upward from the origin's y to 8 above it, never
            // below, before the search widens to the next ring.
            for (int dy = 0; dy <= 8; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Only the ring at Chebyshev distance radius is tested, so each cell is
                        // visited once and nearer rings win; e.g. radius 2 checks 16 cells, not
                        // all 25.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        // Rejects cells at the top build limit or one below it, so the head block
                        // above the cell is always inside the buildable height.
                        if (pos.m_123342_() >= level.m_151558_() - 1) continue;
                        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) continue;
                        if (!level.m_6425_(pos).m_76178_()) continue;
                        if (!level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) continue;
                        if (!level.m_6425_(pos.m_7494_()).m_76178_()) continue;
                        // A cell counts as safe only with both body blocks free of collision and
                        // fluid and a floor whose top face is sturdy.
                        if (level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) return pos;
                    }
                }
            }
        }
        // Null means no cell within 4 horizontally and 0 to 8 up qualified; callers then retry
        // from the spawn point, then build a floor.
        return null;
    }

    // ---------------------------------------------------------------------------------------- //
    // Anchor altars on the street lattice
    // ---------------------------------------------------------------------------------------- //

    /**
     * The nearest anchor on the 128-block lattice (offset 8, y=63). Intersections where both indices are odd hold
     * no anchor; the candidates are the intersections within one cell of the rounded position.
     */
    public static BlockPos nearestAnchor(BlockPos pos) {
        // Index of the nearest lattice line; e.g. x = 200 gives round(192 / 128) = round(1.5) = 2,
        // the line at x = 264.
        int ix0 = Math.round((pos.m_123341_() - 8) / 128.0f);
        int iz0 = Math.round((pos.m_123343_() - 8) / 128.0f);
        // Starts at the origin anchor; any candidate always beats Double.MAX_VALUE, so this is
        // only replaced, never returned as is.
        BlockPos best = new BlockPos(8, 63, 8);
        double bestDist = Double.MAX_VALUE;
        // The rounded intersection may be an empty odd-odd one, so the 3 by 3 block around it is
        // searched for the nearest occupied one.
        for (int ix = ix0 - 1; ix <= ix0 + 1; ix++) {
            for (int iz = iz0 - 1; iz <= iz0 + 1; iz++) {
                // floorMod keeps negative indices correct: index -1 is odd, so (-1, -1) is skipped
                // just as (1, 1) is.
                if (Math.floorMod(ix, 2) == 1 && Math.floorMod(iz, 2) == 1) continue;
                BlockPos c = new BlockPos(8 + 128 * ix, 63, 8 + 128 * iz);
                double d = c.m_123331_(pos);
                if (d < bestDist) { bestDist = d; best = c; }
            }
        }
        return best;
    }

    /**
     * The nearest altar, on the intersections the anchor lattice leaves empty: on each axis,
     * nearest = 136 + 256·round((coord−136)/256), at y=63.
     */
    public static BlockPos nearestAltar(BlockPos pos) {
        // Altars sit where both anchor indices are odd, which is every 256 blocks from 136; e.g. x
        // = 300 gives 136 + 256·round(0.64) = 392.
        return new BlockPos(136 + 256 * Math.round((pos.m_123341_() - 136) / 256.0f), 63,
                136 + 256 * Math.round((pos.m_123343_() - 136) / 256.0f));
    }

    private RealmTravel() {}
}
