/*
 * Routes Forge server events into the realm's per-player state and into world upkeep. Most
 * handlers act only on ServerPlayer instances and read or write the CompoundTag from
 * RealmTravel.profile, whose counters link them: block breaks and ground movement raise Noise
 * through addNoise, the player tick decays Noise and uses it to provoke nearby Boardlings, and a
 * death clone resets it. Level ticks sweep the threshold ledger on every server level and, in
 * realm levels, also run nests, the dread queue and a time-budgeted city rewrite tracked per level
 * in UPGRADES. Effects reach the client through PlankNet packets, sounds and translatable
 * messages.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.RealmConfig;
import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.item.RealmItem;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.worldgen.CityPlan;
import dev.melvivik.plankrealm.worldgen.WoodenCityFeature;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge event handlers for the realm: gates, noise, pacification, spawning, ledger sweeps,
 *  city upgrades and translated UI messages. */
@Mod.EventBusSubscriber(modid = "plankrealm")
public final class RealmEvents {
    /**
     * Runs refreshJournal on each slot index from 0 up to the count from m_6643_. It then repeats
     * the splinter lore unlock for players already flagged Discovered and sends a gate packet
     * built from the city seed and the player's position.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) RealmItem.refreshJournal(player.m_150109_().m_8020_(slot), player);
            if (RealmTravel.profile(player).m_128471_("Discovered")) RealmLore.unlock(player, "splinter");
            // Called once after the slot loop, so it comes after every refreshJournal call.
            player.m_150109_().m_6596_();
            PlankNet.to(player, PlankNet.gate(RealmTravel.citySeed(player.f_8924_), player.m_20183_()));
        }
    }

    /**
     * Sends the same gate packet as login, so the client gets it again after each dimension
     * change.
     */
    @SubscribeEvent public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PlankNet.to(player, PlankNet.gate(RealmTravel.citySeed(player.f_8924_), player.m_20183_()));
    }

    @SubscribeEvent public static void readBook(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer sp) RealmItem.refreshJournal(event.getItemStack(), sp);
    }

    /**
     * Only resin counts. Bosses are searched in the player's box grown by 48, and the loop stops
     * at the first breakCapture that returns true, so one meal frees at most one capture.
     */
    @SubscribeEvent public static void finishEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getItem().m_150930_(ModContent.AMBER_RESIN.get())) return;
        for (var boss : player.m_284548_().m_45976_(BlossomColossusEntity.class, player.m_20191_().m_82400_(48))) if (boss.breakCapture(player)) break;
    }

    @SubscribeEvent public static void breakBlock(BlockEvent.BreakEvent event) {
        // Canceled breaks, fake players and players passing the m_7500_ check neither count logs
        // nor make noise.
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer p) || p instanceof FakePlayer || p.m_7500_()) return;
        if (p.m_9236_().m_46472_().equals(Level.f_46428_) && event.getState().m_204336_(BlockTags.f_13106_)) {
            // The counter is stored before the roll, so the pity check below compares the count
            // that includes this break.
            CompoundTag profile = RealmTravel.profile(p); int logs = profile.m_128451_("LogsBroken") + 1; profile.m_128405_("LogsBroken", logs);
            boolean first = !profile.m_128471_("Discovered"); RandomSource rng = p.m_217043_();
            // Example: with SPLINTER_PITY at 30, a player not yet Discovered gets a splinter on
            // the 30th counted break even if every chance roll failed. Once Discovered is set,
            // only the chance roll applies.
            if (rng.m_188500_() < RealmConfig.SPLINTER_CHANCE.get() || (first && logs >= RealmConfig.SPLINTER_PITY.get())) {
                RealmBlock.give(p, new ItemStack(ModContent.SPLINTER.get())); RealmLore.unlock(p, "splinter");
                // Setting Discovered here means the journal and discovery message are given only
                // on the first splinter while the flag stays set.
                if (first) { profile.m_128379_("Discovered", true); RealmBlock.give(p, new ItemStack(ModContent.FIELD_JOURNAL.get())); p.m_213846_(Component.m_237115_("message.plankrealm.discovery")); }
            }
        }
        // This check is separate from the log branch, so it applies in any realm level. A base of
        // 7 becomes 3 with a hush charm (7 / 2) and nothing with a blossom heart, as addNoise
        // decides.
        if (RealmTravel.isRealm(p.m_9236_()) && (event.getState().m_60713_(ModContent.AGED_PLANKS.get()) || event.getState().m_60713_(ModContent.HOLLOW_PLANKS.get()))) addNoise(p, 7);
    }

    /**
     * Runs processCross for every server player at END phase, inside the realm or not; playerTick
     * below handles realm-only work.
     */
    @SubscribeEvent public static void movesTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer p) RealmTravel.processCross(p);
    }

    @SubscribeEvent public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p) || !RealmTravel.isRealm(p.m_9236_())) return;
        // RealmTicks grows by one per realm tick. The one-shot steps below key on exact values 1,
        // 2, 6, 30, 40 and 150, so each fires once per count, while counts above 600 unlock
        // provocation and ambient spawning.
        CompoundTag profile = RealmTravel.profile(p); int ticks = profile.m_128451_("RealmTicks") + 1; profile.m_128405_("RealmTicks", ticks);
        RealmTravel.tickAnchorRitual(p);
        if (ticks == 40) RealmLore.unlock(p, "arrival");
        if (p.f_19797_ % 40 == 0) loreTick(p);
        RealmDread.tick(p);
        // ArrivalPending is removed as it is read, so the arrival message and title 7 go out once
        // per pending flag.
        if (ticks == 30 && profile.m_128471_("ArrivalPending")) { profile.m_128473_("ArrivalPending"); p.m_5661_(Component.m_237115_("message.plankrealm.arrival"), true); PlankNet.to(p, PlankNet.title(7, 80)); }
        // The ticket for the chunk holding ThresholdGate.GATE, at level 3, is added at two points,
        // counts 1 and 150.
        if (ticks == 1 || ticks == 150) p.m_284548_().m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(ThresholdGate.GATE), 3, ThresholdGate.GATE);
        // Every 200 ticks at offset 40, a player standing in a DOORS lot gets YARD_DOORS sent to
        // them alone. The sound is placed up to 8 blocks away on each horizontal axis ((r - 0.5) *
        // 16 lies in -8..8), 2 blocks up, with pitch 0.9 to 1.1.
        if (p.f_19797_ % 200 == 40) {
            int seed = RealmTravel.citySeed(p.f_8924_);
            if (CityPlan.lotType(CityPlan.lotOf(p.m_146903_()), CityPlan.lotOf(p.m_146907_()), seed) == CityPlan.DOORS) {
                p.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(ModSounds.YARD_DOORS.get()), SoundSource.AMBIENT,
                        p.m_20185_() + (p.m_217043_().m_188500_() - 0.5) * 16, p.m_20186_() + 2, p.m_20189_() + (p.m_217043_().m_188500_() - 0.5) * 16, 0.8f, 0.9f + p.m_217043_().m_188501_() * 0.2f, p.m_217043_().m_188505_()));
            }
        }
        // The arrival music goes by packet to this player only, at their position raised by 1.
        if (ticks == 6) p.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(ModSounds.MUSIC_ARRIVAL.get()),
                SoundSource.MUSIC, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 1f, 1f, p.m_217043_().m_188505_()));
        // On the second realm tick, reads the ending recorded for the altar nearest the player and
        // sends it as a realm state.
        if (ticks == 2) {
            var data = RealmEndings.get(p.m_284548_()); int fate = data.fate(RealmTravel.nearestAltar(p.m_20183_()));
            // Mercy maps to state 3, ash to state 4, and anything else to 0.
            PlankNet.to(p, PlankNet.realmState(fate == RealmEndings.MERCY ? 3 : fate == RealmEndings.ASH ? 4 : 0));
        }
        // When the tick count is 600 mod 1200, a one-in-three roll plays thunder up to 30 blocks
        // off on each horizontal axis and 30 blocks up, with pitch 0.8 to 1.1.
        if (p.f_19797_ % 1200 == 600 && p.m_217043_().m_188503_(3) == 0) p.m_284548_().m_6263_(null, p.m_20185_() + (p.m_217043_().m_188500_()-0.5)*60, p.m_20186_()+30, p.m_20189_() + (p.m_217043_().m_188500_()-0.5)*60,
                ModSounds.DISTANT_THUNDER.get(), SoundSource.AMBIENT, 3f, 0.8f + p.m_217043_().m_188501_()*0.3f);
        // When the tick count is 300 mod 900, a one-in-two roll plays wind at the player's block.
        if (p.f_19797_ % 900 == 300 && p.m_217043_().m_188503_(2) == 0) p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.REALM_WIND.get(), SoundSource.AMBIENT, 1f, 0.9f + p.m_217043_().m_188501_()*0.2f);

        // 151 is the same height at which placeBlock refuses placements. Downward speed is fixed
        // at -0.28 and horizontal speed is cut to 90% each tick.
        if (!p.m_7500_() && !p.m_5833_() && p.m_20186_() > 151.0) {
            // Above the ceiling: push the player back down and keep a slow-fall effect on them.
            Vec3 motion = p.m_20184_(); p.m_20334_(motion.f_82479_ * 0.9, -0.28D, motion.f_82481_ * 0.9); p.f_19789_ = 0; p.f_19864_ = true;
            // A 1200-tick instance is applied only when the effect is absent or has under 1100
            // left, so it is renewed about every 100 ticks instead of every tick.
            if (!p.m_21023_(MobEffects.f_19591_) || p.m_21124_(MobEffects.f_19591_).m_19557_() < 1100) p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 1200, 0, false, true, true));
            if (p.f_19797_ % 100 == 0) p.m_5661_(Component.m_237115_("message.plankrealm.high_fog"), true);
        }
        // Everything below runs once per 20 ticks and is skipped for players passing the m_5833_
        // check.
        if (p.f_19797_ % 20 != 0 || p.m_5833_()) return;
        boolean charm = RealmBlock.has(p, ModContent.HUSH_CHARM.get(), 1);
        boolean heart = RealmBlock.has(p, ModContent.BLOSSOM_HEART.get(), 1);
        // A blossom heart holds Noise at 0. Otherwise, when both movement checks hold, Noise gains
        // 3, or 1 with a charm (addNoise keeps 1 since max(1, 0) = 1); in any other case it decays
        // by 4 or 2 per second. Example: from 20, three seconds at 2 bring it to 14, under the
        // warning level of 16.
        if (heart) profile.m_128405_("Noise", 0);
        else if (p.m_20142_() && p.m_20096_()) addNoise(p, charm ? 1 : 3);
        else profile.m_128405_("Noise", Math.max(0, profile.m_128451_("Noise") - (p.m_6144_() ? 4 : 2)));

        var nearby = p.m_284548_().m_6443_(BoardlingEntity.class, p.m_20191_().m_82400_(24), living -> living.m_6084_());
        BlockPos lantern = nearLantern(p.m_284548_(), p.m_20183_());
        // Pacification wins over provocation: a boardling near a lantern (60) or in a calm chamber
        // (200) is skipped before the Noise 20 test. Provocation also needs more than 600 realm
        // ticks, the < 400 distance check and the m_21574_ check on the player.
        for (BoardlingEntity boardling : nearby) {
            if (lantern != null && boardling.m_20238_(Vec3.m_82512_(lantern)) <= 64) { boardling.pacify(60); continue; }
            if (RealmEndings.isCalmChamber(p.m_284548_(), boardling.m_20183_())) { boardling.pacify(200); continue; }
            if (!heart && profile.m_128451_("Noise") >= 20 && ticks > 600 && boardling.m_20280_(p) < 400 && boardling.m_21574_().m_148306_(p)) boardling.provoke(p);
        }
        // The warning starts at 16, below the provocation level of 20. It needs a Boardling within
        // 24, and because only multiples of 20 get here, it fires once per 100 ticks.
        if (profile.m_128451_("Noise") >= 16 && !nearby.isEmpty() && p.f_19797_ % 100 == 0) {
            p.m_5661_(Component.m_237115_("message.plankrealm.noise_warning"), true);
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.HEARTBEAT.get(), SoundSource.PLAYERS, 0.6f, 1.1f);
        }
        // A compass in either hand reports every 40 ticks.
        if ((p.m_21205_().m_150930_(ModContent.RESONANCE_COMPASS.get()) || p.m_21206_().m_150930_(ModContent.RESONANCE_COMPASS.get())) && p.f_19797_ % 40 == 0) RealmItem.reportCompass(p);
        // Only multiples of 20 reach this line, so with SPAWN_INTERVAL at 600 the test passes only
        // when the tick count is 0 mod 600: one attempt per interval once the player has more than
        // 600 realm ticks.
        if ((p.f_19797_ % RealmConfig.SPAWN_INTERVAL.get()) < 20 && ticks > 600) ambientSpawn(p);
        // Falling below y 1.0 sends the player home, but not during the first 40 realm ticks.
        if (p.m_20186_() < 1.0 && ticks > 40) RealmTravel.returnHome(p);
    }

    @SubscribeEvent public static void levelTick(TickEvent.LevelTickEvent event) {
        // The ledger is swept on every server level. Realm levels then run nests, the city upgrade
        // and the dread queue, in that order.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel serverLevel) ThresholdLedger.sweep(serverLevel);
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level && RealmTravel.isRealm(level)) { ColossusNests.tick(level); upgradeCity(level); RealmDread.DreadQueue.tick(level); }
    }

    /**
     * Holds at most one rewrite job per level. Weak keys keep an entry from holding its level in
     * memory.
     */
    private static final Map<ServerLevel, WoodenCityFeature.UpgradeJob> UPGRADES = new WeakHashMap<>();
    /**
     * 2_500_000 ns is 2.5 ms.
     */
    private static final long UPGRADE_BUDGET_NS = 2_500_000L; // Time budget per tick; spreads rewrites over many ticks.

    /**
     * A running job is continued and blocks new scans. With no job, a scan may start one.
     */
    private static void upgradeCity(ServerLevel level) {
        if (!RealmConfig.UPGRADE_OLD_CITY.get() || level.m_6907_().isEmpty()) return;
        var job = UPGRADES.get(level);
        if (job != null) {
            // A job is dropped when the m_7232_ check fails for its chunk or a player stands in
            // it.
            if (!level.m_7232_(job.cx, job.cz) || occupied(level, job.cx, job.cz)) { UPGRADES.remove(level); return; }
            // step gets an absolute nanoTime deadline; a true result means the job is finished.
            if (job.step(level, System.nanoTime() + UPGRADE_BUDGET_NS)) UPGRADES.remove(level);
            return;
        }
        if (level.m_46467_() % 5 != 0) return; // Scan only every 5th tick, and only near the players.
        for (ServerPlayer p : level.m_6907_()) {
            int pcx = p.m_20183_().m_123341_() >> 4, pcz = p.m_20183_().m_123343_() >> 4;
            // Rings r = 1..6 around the player's chunk are visited nearest first. Ring r has 8r
            // chunks, 168 in all, and the player's own chunk (r = 0) is never chosen.
            for (int r = 1; r <= 6; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // Keeps only the border of each square, so no chunk is visited twice.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                int cx = pcx + dx, cz = pcz + dz;
                if (!level.m_7232_(cx, cz) || WoodenCityFeature.isMetropolis(level, cx, cz)) continue;
                // Probes the chunk's center column at y 61. Only chunks with AGED_PLANKS there
                // qualify.
                if (!level.m_8055_(new BlockPos(cx * 16 + 8, 61, cz * 16 + 8)).m_60713_(ModContent.AGED_PLANKS.get())) continue;
                if (occupied(level, cx, cz)) continue; // Only rewrite chunks no player is standing in.
                // The first match starts a job and ends the scan, so one job is started at most
                // per scan.
                UPGRADES.put(level, new WoodenCityFeature.UpgradeJob(level, cx, cz)); return;
            }
        }
    }

    /**
     * Block coordinates shifted right by 4 give chunk coordinates. The shift rounds toward
     * negative infinity: x = -1 gives chunk -1, where -1 / 16 would give 0.
     */
    private static boolean occupied(ServerLevel level, int cx, int cz) {
        for (ServerPlayer other : level.m_6907_()) {
            if ((other.m_20183_().m_123341_() >> 4) == cx && (other.m_20183_().m_123343_() >> 4) == cz) return true;
        }
        return false;
    }

    /**
     * Outside the m_7500_ check, blocks at y 151 or higher are refused in the realm with the same
     * high-fog message the ceiling push uses.
     */
    @SubscribeEvent public static void placeBlock(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level && RealmTravel.isRealm(level) && event.getEntity() instanceof ServerPlayer p && !p.m_7500_()) {
            if (event.getPos().m_123342_() < 151) return;
            event.setCanceled(true); p.m_5661_(Component.m_237115_("message.plankrealm.high_fog"), true);
        }
    }

    private static void ambientSpawn(ServerPlayer p) {
        // Besides the config, difficulty and m_7500_ checks, the attempt goes ahead only when a
        // float roll is 0.45 or less. Living Boardlings within 96 are then counted against
        // LOCAL_MOB_CAP.
        if (!RealmConfig.AMBIENT_ENCOUNTERS.get() || p.m_7500_() || p.m_9236_().m_46791_() == Difficulty.PEACEFUL || p.m_217043_().m_188501_() > 0.45f) return;
        ServerLevel level = p.m_284548_();
        int nearby = level.m_6443_(BoardlingEntity.class, p.m_20191_().m_82400_(96), living -> living.m_6084_()).size();
        if (nearby >= RealmConfig.LOCAL_MOB_CAP.get()) return;
        // Up to 8 tries, each at a random angle and at a distance of 32 to 55 (32 + nextInt(24)),
        // always at y 63.
        for (int tries = 0; tries < 8; tries++) {
            double angle = p.m_217043_().m_188500_() * Math.PI * 2, dist = 32 + p.m_217043_().m_188503_(24);
            BlockPos pos = new BlockPos((int) Math.floor(p.m_20185_() + Math.cos(angle) * dist), 63, (int) Math.floor(p.m_20189_() + Math.sin(angle) * dist));
            // Skips positions failing the m_46805_ check or falling under the 324 bound to the
            // nearest anchor or the 676 bound to the nearest altar.
            if (!level.m_46805_(pos) || RealmTravel.nearestAnchor(pos).m_123331_(pos) < 324 || RealmTravel.nearestAltar(pos).m_123331_(pos) < 676) continue;
            // Besides canSpawn, no player outside the m_5833_ check may be within 24 of the spot,
            // so mobs do not appear next to players.
            if (BoardlingEntity.canSpawn(ModEntities.BOARDLING.get(), level, MobSpawnType.NATURAL, pos, p.m_217043_())
                    && level.m_6443_(Player.class, new AABB(pos).m_82400_(24), x -> !x.m_5833_()).isEmpty()) {
                BoardlingEntity mob = ModEntities.BOARDLING.get().m_20615_(level);
                // A null entity ends all remaining tries, not just this one.
                if (mob == null) return;
                mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, p.m_217043_().m_188501_() * 360, 0);
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
                // The first entity added ends the method. If the m_45786_ check fails, the loop
                // goes on to the next try.
                if (level.m_45786_(mob)) { level.m_7967_(mob); return; }
            }
        }
    }

    /**
     * Called every 40 ticks from playerTick. The knows checks skip the entity scan and anchor
     * lookup once those entries are learned.
     */
    private static void loreTick(ServerPlayer p) {
        if (RealmBlock.has(p, ModContent.AMBER_RESIN.get(), 1))
            RealmLore.unlock(p, "resin");
        int seed = RealmTravel.citySeed(p.f_8924_);
        if (CityPlan.lotType(CityPlan.lotOf(p.m_146903_()), CityPlan.lotOf(p.m_146907_()), seed) == CityPlan.DOORS)
            RealmLore.unlock(p, "doors");
        if (!RealmLore.knows(p, "listeners")
                && !p.m_284548_().m_6443_(BoardlingEntity.class, p.m_20191_().m_82400_(14),
                boardling -> boardling.m_6084_() && boardling.m_142582_(p)).isEmpty())
            RealmLore.unlock(p, "listeners");
        if (!RealmLore.knows(p, "anchor")
                && RealmTravel.nearestAnchor(p.m_20183_()).m_123331_(p.m_20183_()) < 100)
            RealmLore.unlock(p, "anchor");
    }

    /**
     * Shared by breakBlock and playerTick. A heart blocks all noise. A charm halves it with a
     * floor of 1: 7 becomes 3 and 1 stays 1. The total is capped at 40, so 38 + 7 gives 40.
     */
    public static void addNoise(Player player, int amount) {
        CompoundTag profile = RealmTravel.profile(player);
        if (RealmBlock.has(player, ModContent.BLOSSOM_HEART.get(), 1)) return;
        if (RealmBlock.has(player, ModContent.HUSH_CHARM.get(), 1)) amount = Math.max(1, amount / 2);
        profile.m_128405_("Noise", Math.min(40, profile.m_128451_("Noise") + amount));
    }

    /**
     * Searches around center with BlockScan.nearest. The caller treats a null result as no lantern
     * nearby.
     */
    private static BlockPos nearLantern(ServerLevel level, BlockPos center) {
        return BlockScan.nearest(level, center, 8, 3, 8, 64,
                state -> state.m_60713_(ModContent.WHISPERING_LANTERN.get()));
    }

    /**
     * Acts only on a server player using resin on a Boardling. Canceling with SUCCESS makes this
     * handler the end of the interaction.
     */
    @SubscribeEvent public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !(event.getTarget() instanceof BoardlingEntity b)
                || !event.getItemStack().m_150930_(ModContent.AMBER_RESIN.get())) return;
        b.pacify(1200);
        // Players passing the m_7500_ check keep their resin.
        if (!p.m_7500_()) event.getItemStack().m_41774_(1);
        p.m_5661_(Component.m_237115_("message.plankrealm.pacified"), false);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Any damage above zero that is not canceled ends the player's use of a return sigil.
     */
    @SubscribeEvent public static void hurt(LivingDamageEvent event) {
        if (!event.isCanceled() && event.getAmount() > 0 && event.getEntity() instanceof ServerPlayer p
                && p.m_6117_() && p.m_21211_().m_150930_(ModContent.RETURN_SIGIL.get())) {
            p.m_5810_();
            p.m_5661_(Component.m_237115_("message.plankrealm.sigil_interrupted"), true);
        }
    }

    /**
     * Only deaths in the realm caused by a colossus count. Other server players within 96 of the
     * boss get the victim's name, and the victim is left out of that message.
     */
    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !RealmTravel.isRealm(p.m_9236_())) return;
        if (event.getSource().m_7639_() instanceof BlossomColossusEntity boss) {
            RealmEndings.devoured(boss, p);
            PlankNet.to(p, PlankNet.title(6, 100));
            for (ServerPlayer other : p.m_284548_().m_6443_(ServerPlayer.class, boss.m_20191_().m_82400_(96), x -> x != p))
                other.m_5661_(Component.m_237110_("message.plankrealm.devoured_other", p.m_5446_()), false);
        }
    }

    /**
     * Sleeping is refused in every realm level, with OTHER_PROBLEM as the reason.
     */
    @SubscribeEvent public static void sleep(PlayerSleepInBedEvent event) {
        if (RealmTravel.isRealm(event.getEntity().m_9236_())) {
            event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
            event.getEntity().m_5661_(Component.m_237115_("message.plankrealm.no_sleep"), false);
        }
    }

    /**
     * The persisted tag is copied on every clone. Only on death, after the copy, are DoorEchoTicks
     * and Noise zeroed in the new player's profile.
     */
    @SubscribeEvent public static void clonePlayer(PlayerEvent.Clone event) {
        var old = event.getOriginal().getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        event.getEntity().getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, old.m_6426_());
        if (event.isWasDeath()) { CompoundTag profile = RealmTravel.profile(event.getEntity()); profile.m_128405_("DoorEchoTicks", 0); profile.m_128405_("Noise", 0); }
    }

    /**
     * Holds only static handlers, so no instance is ever made.
     */
    private RealmEvents() {}
}
