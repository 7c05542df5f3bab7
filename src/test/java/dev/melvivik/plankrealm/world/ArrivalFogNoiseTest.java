/*
 * Covers what happens once a player is in the realm: the timed arrival sequence, the high fog
 * above y 151, per-player noise, the noise warning with Boardlings near, refused sleep, and a
 * profile kept through death. The arrival sequence is made up of a state packet, music, a title,
 * an action-bar line and lore. Noise comes from sprinting and block breaking. inRealm puts players
 * into the realm with ArrivalPending set, while small helpers read and write the profile's Noise
 * value, place blocks, spawn Boardlings and fetch the last packet sent. Each test advances the
 * server with host.tick and checks state at running tick totals, so every assertion depends on the
 * ticks spent before it.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.worldgen.CityPlan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import org.junit.jupiter.api.Test;
import standin.*;

import java.util.List;

import static dev.melvivik.plankrealm.registry.ModContent.*;
import static org.junit.jupiter.api.Assertions.*;

class ArrivalFogNoiseTest {
    /** A new player put into the realm as RealmTravel.enter leaves it: teleported, journey counters reset, arrival pending. */
    static ServerPlayer inRealm(Host host, String name, double x, double y, double z) {
        ServerPlayer p = host.join(name);
        RealmTravel.profile(p).m_128379_("ArrivalPending", true);
        p.m_8999_(host.server().m_129880_(RealmTravel.REALM), x, y, z, 0, 0);
        return p;
    }

    /** The translation key, less "message.plankrealm.". */
    static String key(Object line) {
        // The cast throws for any line that is not a MutableComponent; a key lacking the prefix
        // comes back whole.
        return ((MutableComponent) line).getKey().replace("message.plankrealm.", "");
    }

    static List<String> keys(List<Component> lines) {
        return lines.stream().map(ArrivalFogNoiseTest::key).toList();
    }

    static void give(ServerPlayer p, Item item) {
        p.m_150109_().m_36054_(new ItemStack(item));
    }

    static int noise(ServerPlayer p) {
        return RealmTravel.profile(p).m_128451_("Noise");
    }

    static void setNoise(ServerPlayer p, int noise) {
        RealmTravel.profile(p).m_128405_("Noise", noise);
    }

    static void set(ServerPlayer p, BlockPos pos, Block block) {
        // Flag 3 notifies neighbours and sends the change to clients.
        p.m_284548_().m_7731_(pos, block.m_49966_(), 3);
    }

    static BoardlingEntity boardling(ServerPlayer p, double x, double y, double z) {
        // The Boardling is created for the player's current level, moved to x, y, z with yaw and
        // pitch 0, then added to that level.
        BoardlingEntity b = ModEntities.BOARDLING.get().m_20615_(p.m_284548_());
        b.m_7678_(x, y, z, 0, 0);
        p.m_284548_().m_7967_(b);
        return b;
    }

    static FxPacket lastFx(ServerPlayer p) {
        // Assumes the newest message sent to the player is an FxPacket; any other type makes the
        // cast throw, and an empty list makes get throw.
        List<Object> sent = Net.sentTo(p);
        return (FxPacket) sent.get(sent.size() - 1);
    }

    @Test
    void arrivalPlaysStatePacketMusicTitleAndLore() {
        Host host = TestWorld.start();
        ServerPlayer p = inRealm(host, "Ann", 8.5, 63, 9.5);
        give(p, AMBER_RESIN.get());
        boardling(p, 8.5, 63, 7.5);
        int lx = 0;
        while (CityPlan.lotType(lx, 0, RealmTravel.citySeed(host.server())) != 6) lx++;
        ServerPlayer yard = inRealm(host, "Bea", lx * 32 + 24.5, 63, 24.5);
        // Two ticks in, the newest packet to Ann is the realm state; four ticks later the arrival
        // music must be the first sound packet on her connection.
        host.tick(2);
        assertEquals(FxPacket.REALM_STATE, lastFx(p).type());
        host.tick(4);
        assertEquals(ModSounds.MUSIC_ARRIVAL.get(), ((ClientboundSoundPacket) p.f_8906_.standinSent().get(0)).sound().m_203334_());
        // At tick 30 the action bar holds only the arrival line and the last FxPacket is a TITLE
        // with id 7, yet the arrival lore is not learned until tick 40.
        host.tick(24);
        assertEquals(List.of("arrival"), keys(p.standinActionBar()));
        assertEquals(List.of(FxPacket.TITLE, 7), List.of(lastFx(p).type(), lastFx(p).id()));
        assertFalse(RealmLore.knows(p, "arrival"));
        host.tick(10);
        // realm tick 40: the arrival lore; the lore check: resin carried, a Boardling seen, the arrival anchor near, the doors lot
        for (String lore : List.of("arrival", "resin", "listeners", "anchor")) assertTrue(RealmLore.knows(p, lore), lore);
        // Only Bea, standing in the type-6 lot, learns doors; Ann, far from that lot, does not.
        assertTrue(RealmLore.knows(yard, "doors") && !RealmLore.knows(p, "doors"));
        host.tick(200);
        assertEquals(1, p.standinActionBar().size(), "the arrival plays once");
    }

    @Test
    void highFogPushesSurvivalPlayersDownAboveY151AndCancelsPlacingThere() {
        Host host = TestWorld.start();
        // Ann at y 190 is in the fog; Bea at exactly 151 is at the edge and gets no effect, and
        // Cid at 190 is exempt once switched to creative.
        ServerPlayer p = inRealm(host, "Ann", 8.5, 190, 9.5), edge = inRealm(host, "Bea", 40.5, 151, 9.5);
        ServerPlayer builder = inRealm(host, "Cid", 70.5, 190, 9.5);
        builder.standinSetGameMode("creative");
        host.tick(100);
        // After 100 ticks Ann's vertical velocity is a fixed -0.28, matched to 1e-9.
        assertEquals(-0.28, p.m_20184_().f_82480_, 1e-9);
        // The effect must have at least 1100 ticks left to run.
        assertTrue(p.m_21124_(MobEffects.f_19591_).m_19557_() >= 1100);
        assertTrue(keys(p.standinActionBar()).contains("high_fog"));
        for (ServerPlayer other : List.of(edge, builder)) assertFalse(other.m_21023_(MobEffects.f_19591_));

        // low's top face puts a new plank at y 150, which is allowed; high's puts it at y 151,
        // where placing is cancelled. The air set above each clears the target block.
        BlockPos low = new BlockPos(30, 149, 30), high = new BlockPos(30, 150, 34);
        for (BlockPos at : List.of(low, high)) {
            set(edge, at, AGED_PLANKS.get());
            set(edge, at.m_7494_(), Blocks.f_50016_);
        }
        // Two planks in hand, so the second placement still has an item after the first succeeds.
        edge.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AGED_PLANKS.get().m_5456_(), 2));
        edge.standinUseItemOn(low, Direction.UP, InteractionHand.MAIN_HAND);
        edge.standinUseItemOn(high, Direction.UP, InteractionHand.MAIN_HAND);
        assertTrue(edge.m_284548_().m_8055_(low.m_7494_()).m_60713_(AGED_PLANKS.get()));
        assertTrue(edge.m_284548_().m_8055_(high.m_7494_()).m_60795_());
        assertEquals(List.of("arrival", "high_fog"), keys(edge.standinActionBar()));
    }

    @Test
    void noiseFromSprintingAndPlanksTheCharmHalvesTheHeartSilencesItDecays() {
        Host host = TestWorld.start();
        ServerPlayer loud = inRealm(host, "Ann", 8.5, 63, 9.5), hushed = inRealm(host, "Bea", 8.5, 63, 9.5);
        ServerPlayer airborne = inRealm(host, "Cid", 8.5, 63, 9.5), heart = inRealm(host, "Dee", 8.5, 63, 9.5);
        give(hushed, HUSH_CHARM.get());
        give(heart, BLOSSOM_HEART.get());
        // All four get the first flag set; the second flag is set for all but airborne, which is
        // the only difference between Cid and Ann.
        for (ServerPlayer p : List.of(loud, hushed, airborne, heart)) p.m_6858_(true);
        for (ServerPlayer p : List.of(loud, hushed, heart)) p.m_6853_(true);
        host.tick(40);
        // Totals after 40 ticks: loud 6, hushed 2 with the charm, airborne and heart both 0.
        assertEquals(List.of(6, 2, 0, 0), List.of(noise(loud), noise(hushed), noise(airborne), noise(heart)), "3 halved stays at least 1");
        for (ServerPlayer p : List.of(loud, hushed)) p.m_6858_(false);
        // With sprinting off, 20 ticks bring loud from 6 to 4, one point per 10 ticks; the later
        // warning test's fall from 26 to 16 over 100 ticks follows the same rate.
        host.tick(20);
        assertEquals(4, noise(loud));
        // With this flag set, 20 ticks take loud from 4 to 0, faster than the plain rate of 2 per
        // 20 ticks.
        loud.m_20260_(true);
        host.tick(20);
        assertEquals(0, noise(loud));

        // Four stacked blocks at 20, 70 to 73; the one at y 71 is hollow planks and the rest are
        // aged planks.
        for (int i = 0; i < 4; i++) set(loud, new BlockPos(20, 70 + i, 20), i == 1 ? HOLLOW_PLANKS.get() : AGED_PLANKS.get());
        loud.standinBreakBlock(new BlockPos(20, 70, 20));
        hushed.standinBreakBlock(new BlockPos(20, 71, 20));
        heart.standinBreakBlock(new BlockPos(20, 72, 20));
        // Breaking one block each leaves loud at 7, hushed at 3 and heart at 0.
        assertEquals(List.of(7, 3, 0), List.of(noise(loud), noise(hushed), noise(heart)));
        setNoise(loud, 38);
        loud.standinBreakBlock(new BlockPos(20, 73, 20));
        // From 38, an aged-plank break that gave loud 7 earlier now gives 40, not 45, so noise
        // stops at 40 here.
        assertEquals(40, noise(loud));
    }

    @Test
    void noiseOf16WithBoardlingsNearWarnsWithAHeartbeat() {
        Host host = TestWorld.start();
        ServerPlayer p = inRealm(host, "Ann", 8.5, 63, 9.5), quiet = inRealm(host, "Bea", 8.5, 63, 9.5);
        boardling(p, 14.5, 63, 9.5);
        setNoise(p, 26);
        setNoise(quiet, 22);
        host.tick(100); // 26 and 22 fall to 16 and 12
        // Index 1, because index 0 is Ann's arrival line.
        assertEquals("noise_warning", keys(p.standinActionBar()).get(1));
        // Bea at 12 is below 16 and gets no warning, although the Boardling is six blocks from her
        // as well.
        assertFalse(keys(quiet.standinActionBar()).contains("noise_warning"));
        // The heartbeat is looked for among sounds played in the level, not among packets sent to
        // the player.
        assertTrue(p.m_284548_().standinSounds.stream().anyMatch(s -> s.sound() == ModSounds.HEARTBEAT.get()));
    }

    @Test
    void sleepIsRefusedInTheRealmAndTheProfileOutlivesDeathWithoutItsNoise() {
        Host host = TestWorld.start();
        // Outside the realm standinSleep gives null, while inside it gives OTHER_PROBLEM along
        // with the no_sleep message.
        assertNull(host.join("Bea").standinSleep(new BlockPos(3, 64, 3)));
        ServerPlayer p = inRealm(host, "Ann", 8.5, 63, 9.5);
        assertEquals(Player.BedSleepingProblem.OTHER_PROBLEM, p.standinSleep(new BlockPos(9, 63, 9)));
        assertEquals(List.of("no_sleep"), keys(p.standinMessages()));
        setNoise(p, 30);
        // 1000 damage kills Ann, so respawn builds a new player object.
        p.m_6469_(p.m_269291_().m_269264_(), 1000);
        ServerPlayer again = host.respawn(p);
        assertNotSame(p, again);
        // The profile carries over to the new object: ArrivalPending is still set, while Noise,
        // set to 30 before death, reads 0.
        assertTrue(RealmTravel.profile(again).m_128471_("ArrivalPending"));
        assertEquals(0, noise(again));
    }
}
