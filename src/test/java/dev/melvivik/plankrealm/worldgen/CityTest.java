/*
 * Checks the realm's city in a running world against CityPlan. plan() maps an id through
 * WoodenCityFeature.Palette, with 0 meaning air, and assertPlan compares every block of a chunk
 * from y 0 to 193. Fresh chunks must match the plan, or the gate snapshot inside its box.
 * oldRealm() swaps in a generator for flat planks so the tests can watch old chunks near players
 * being rebuilt over several ticks. Those rebuilt chunks are marked as metropolis, and the marks
 * must survive a reopen. The last tests cover the chamber carved around a nest.
 */
package dev.melvivik.plankrealm.worldgen;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

/** Job 8: the realm's city as its chunks generate, the old-city upgrade, and the colossus chamber. */
class CityTest {
    private static ServerLevel realm(Host host) {
        return host.server().m_129880_(RealmTravel.REALM);
    }

    private static BlockState plan(int x, int y, int z, int seed, WoodenCityFeature.Palette palette) {
        int id = CityPlan.block(x, y, z, seed);
        // Id 0 becomes air directly. Any other id goes to the palette, which also receives the
        // position and seed.
        return id == 0 ? Blocks.f_50016_.m_49966_() : palette.of(id, x, y, z, seed);
    }

    /** Each column y 0..193 of the chunk holds the plan's block. */
    private static void assertPlan(ServerLevel level, int cx, int cz, int seed) {
        WoodenCityFeature.Palette palette = new WoodenCityFeature.Palette();
        for (int x = cx * 16; x < cx * 16 + 16; x++)
            for (int z = cz * 16; z < cz * 16 + 16; z++)
                for (int y = 0; y < 194; y++)
                    assertSame(plan(x, y, z, seed, palette), level.m_8055_(new BlockPos(x, y, z)), x + " " + y + " " + z);
    }

    @Test
    void firstReachedChunksHoldThePlanTheLandmarksAndTheGateSnapshot() {
        Host host = TestWorld.start();
        ServerLevel realm = realm(host);
        int seed = RealmTravel.citySeed(host.server());
        // Chunk (0, 0) must not exist before the checks, so reading it below is what makes it
        // generate.
        assertFalse(realm.m_7232_(0, 0));

        // The gate's chunk: inside the snapshot's box it equals the snapshot, elsewhere the plan.
        BlockState[] view = ThresholdGate.snapshot(seed);
        WoodenCityFeature.Palette palette = new WoodenCityFeature.Palette();
        BlockPos g = ThresholdGate.GATE;
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 256; y++) {
                    // vx, vy and vz are offsets into the snapshot, relative to the gate plus the
                    // snapshot's X0/Y0/Z0 origin.
                    int vx = x - g.m_123341_() - ThresholdGate.X0, vy = y - g.m_123342_() - ThresholdGate.Y0;
                    int vz = z - g.m_123343_() - ThresholdGate.Z0;
                    boolean inView = vy >= 0 && vy < ThresholdGate.sizeY() && vx >= 0 && vz >= 0;
                    // The snapshot array is laid out with y outermost, then z, then x: index
                    // (vy·sizeZ + vz)·sizeX + vx.
                    BlockState want = inView ? view[(vy * ThresholdGate.sizeZ() + vz) * ThresholdGate.sizeX() + vx]
                            : plan(x, y, z, seed, palette);
                    assertSame(want, realm.m_8055_(new BlockPos(x, y, z)), x + " " + y + " " + z);
                }
        assertTrue(WoodenCityFeature.isMetropolis(realm, 0, 0));
        assertSame(ModContent.RETURN_ANCHOR.get(), realm.m_8055_(new BlockPos(8, 63, 8)).m_60734_());
        assertSame(ModContent.RESIN_NODE.get(), realm.m_8055_(new BlockPos(12, 63, 9)).m_60734_());
        assertTrue(realm.m_8055_(g).m_60795_() && realm.m_8055_(g.m_7494_()).m_60795_(), "gate doorway clear");

        // Anchors and altars stand where the compass and the nests look for them, on both sides of 0.
        for (BlockPos p : new BlockPos[]{new BlockPos(-100, 63, 300), new BlockPos(170, 70, -20)}) {
            // The two sample points sit on opposite sides of 0 on each axis, so nearestAnchor and
            // nearestAltar are checked with negative coordinates too.
            BlockPos anchor = RealmTravel.nearestAnchor(p), altar = RealmTravel.nearestAltar(p);
            assertSame(ModContent.RETURN_ANCHOR.get(), realm.m_8055_(anchor).m_60734_(), "anchor " + anchor);
            assertSame(ModContent.AWAKENING_ALTAR.get(), realm.m_8055_(altar).m_60734_(), "altar " + altar);
            // ">> 4" turns a block coordinate into its chunk, rounding down, so −20 becomes −2.
            assertTrue(WoodenCityFeature.isMetropolis(realm, altar.m_123341_() >> 4, altar.m_123343_() >> 4));
        }
        // A chunk off the lattice holds the plan alone, all the way up.
        assertPlan(realm, 3, -2, seed);
    }

    /** The realm as an older version left it: the dimension's flat planks only, and a block a player placed. */
    private static ServerLevel oldRealm(Host host) {
        ServerLevel realm = realm(host);
        BlockState aged = ModContent.AGED_PLANKS.get().m_49966_();
        // Every chunk from the new generator gets aged planks in y 0..61 and one marker block at y
        // 180 in its centre column.
        realm.setGenerator((level, chunk) -> {
            int x0 = chunk.f_45578_ * 16, z0 = chunk.f_45579_ * 16;
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++)
                    for (int y = 0; y < 62; y++) level.m_7731_(new BlockPos(x0 + x, y, z0 + z), aged, 2);
            level.m_7731_(new BlockPos(x0 + 8, 180, z0 + 8), Blocks.f_50705_.m_49966_(), 2);
        });
        return realm;
    }

    private static ServerPlayer into(Host host, ServerLevel realm, String name, double x, double z) {
        ServerPlayer p = host.join(name);
        p.m_8999_(realm, x, 64, z, 0, 0);
        return p;
    }

    private static boolean old(ServerLevel realm, int cx, int cz) {
        // old() requires the chunk to be unmarked, to still have the y 180 marker, and to have air
        // at y 62 in its corner column.
        return !WoodenCityFeature.isMetropolis(realm, cx, cz)
                && realm.m_8055_(new BlockPos(cx * 16 + 8, 180, cz * 16 + 8)).m_60713_(Blocks.f_50705_)
                && realm.m_8055_(new BlockPos(cx * 16, 62, cz * 16)).m_60795_();
    }

    @Test
    void oldChunksNearPlayersAreRebuiltOverTicksButNotUnderAPlayer() {
        Host host = TestWorld.start();
        ServerLevel realm = oldRealm(host);
        int seed = RealmTravel.citySeed(host.server());
        into(host, realm, "Ana", 8, 8);     // chunk (0, 0)
        // The second player occupies chunk (−1, −1), so the rebuild must skip it and move on to
        // (−1, 0).
        into(host, realm, "Bo", -8, -8);    // chunk (-1, -1): Ana's first candidate, but occupied
        // Ana's next candidate is (-1, 0); its first column is written before the chunk is done.
        int ticks = 0;
        while (realm.m_8055_(new BlockPos(-16, 62, 0)).m_60795_() && ticks++ < 20) host.tick();
        // The first column at (−16, 62, 0) is filled while the chunk is still unmarked, which
        // shows that the rebuild takes several ticks.
        assertFalse(WoodenCityFeature.isMetropolis(realm, -1, 0), "spread over ticks");
        while (!WoodenCityFeature.isMetropolis(realm, -1, 0) && ticks++ < 400) host.tick();
        assertTrue(WoodenCityFeature.isMetropolis(realm, -1, 0), "marked when done");
        assertPlan(realm, -1, 0, seed);
        assertTrue(old(realm, -1, -1), "a chunk with a player in it is left alone");
        // Chunk (0, 0) holds the first player and must also stay old.
        assertTrue(old(realm, 0, 0));
    }

    @Test
    void theUpgradeFinishesTheChamberChunksAndLeavesTheChamberAndTheAltarStanding() {
        Host host = TestWorld.start();
        ServerLevel realm = oldRealm(host);
        BlockPos home = new BlockPos(136, 63, 136);
        into(host, realm, "Ana", 136.5, 120.5);
        host.tick(300);
        // Reopening between the two tick runs makes the second run depend on marks saved with the
        // world.
        host.reopen(); // the marks are kept with the world
        host.tick(100);
        int cells = 0;
        for (int x = home.m_123341_() - 45; x <= home.m_123341_() + 45; x++)
            for (int z = home.m_123343_() - 45; z <= home.m_123343_() + 45; z++) {
                int dx = x - home.m_123341_(), dz = z - home.m_123343_();
                // Only loaded columns within 45 blocks of home are checked, skipping the altar
                // column itself. Each must have planks at 62, air from 63 to 193 and ceiling
                // timber at 194.
                if (dx * dx + dz * dz > 45 * 45 || dx == 0 && dz == 0 || !realm.m_7232_(x >> 4, z >> 4)) continue;
                assertTrue(realm.m_8055_(new BlockPos(x, 62, z)).m_60713_(ModContent.AGED_PLANKS.get()), x + " " + z);
                for (int y = 63; y < 194; y++) assertTrue(realm.m_46859_(new BlockPos(x, y, z)), x + " " + y + " " + z);
                assertTrue(realm.m_8055_(new BlockPos(x, 194, z)).m_60713_(ModContent.CEILING_TIMBER.get()), x + " " + z);
                cells++;
            }
        // Over 1000 columns must pass, so a mostly unloaded area cannot pass by itself.
        assertTrue(cells > 1000);
        // Each upgraded chunk around it holds the plan outside the chamber's circle, and the altar is at home.
        int seed = RealmTravel.citySeed(host.server()), upgraded = 0;
        WoodenCityFeature.Palette palette = new WoodenCityFeature.Palette();
        for (int cx = 5; cx <= 11; cx++)
            for (int cz = 5; cz <= 11; cz++) {
                if (!WoodenCityFeature.isMetropolis(realm, cx, cz)) continue;
                upgraded++;
                for (int x = cx * 16; x < cx * 16 + 16; x++)
                    for (int z = cz * 16; z < cz * 16 + 16; z++) {
                        int dx = x - home.m_123341_(), dz = z - home.m_123343_();
                        // Columns within 48 blocks belong to the chamber and are skipped. The ring
                        // between 45 and 48 is not checked by either loop.
                        if (dx * dx + dz * dz <= 48 * 48) continue;
                        for (int y = 0; y < 194; y++)
                            assertSame(plan(x, y, z, seed, palette), realm.m_8055_(new BlockPos(x, y, z)), x + " " + y + " " + z);
                    }
            }
        // Of the 49 chunks from (5, 5) to (11, 11), more than 20 must be marked.
        assertTrue(upgraded > 20);
        assertSame(ModContent.AWAKENING_ALTAR.get(), realm.m_8055_(home).m_60734_());
    }

    @Test
    void withUpgradeOldCityOffNothingIsRebuilt() {
        // Turning off upgradeOldCity must leave all 25 chunks within two of (0, 0) untouched after
        // 60 ticks.
        Host host = TestWorld.start("[realm]\nupgradeOldCity = false\n");
        ServerLevel realm = oldRealm(host);
        into(host, realm, "Ana", 8, 8);
        host.tick(60);
        for (int cx = -2; cx <= 2; cx++)
            for (int cz = -2; cz <= 2; cz++) assertTrue(old(realm, cx, cz), cx + " " + cz);
    }

    @Test
    void theChamberAroundANestIsBuiltOnceUnderItsCeiling() {
        Host host = TestWorld.start();
        ServerLevel realm = realm(host);
        // A load radius of 1 keeps the area small, so the chamber's sections are built over
        // several ticks.
        realm.standinLoadRadius = 1;
        BlockPos home = RealmTravel.nearestAltar(new BlockPos(130, 63, 140));
        into(host, realm, "Ana", home.m_123341_() + 0.5, home.m_123343_() + 0.5);
        BlockPos ceiling = new BlockPos(home.m_123341_(), 194, home.m_123343_());
        int ticks = 0;
        while (realm.m_46859_(ceiling) && ticks++ < 200) host.tick();
        assertSame(ModContent.CEILING_TIMBER.get(), realm.m_8055_(ceiling).m_60734_());
        assertSame(ModContent.AWAKENING_ALTAR.get(), realm.m_8055_(home).m_60734_(), "the altar stays");
        // (−16, +40, −16) from home lies in the first section built, so it is already air when
        // checked.
        BlockPos hall = home.m_7918_(-16, 40, -16); // in the first section built
        assertTrue(realm.m_46859_(hall));
        // Built once: what is placed in the chamber afterwards stays while the other sections are built.
        realm.m_7731_(hall, Blocks.f_50705_.m_49966_(), 3);
        host.tick(80);
        assertTrue(realm.m_8055_(hall).m_60713_(Blocks.f_50705_));
        // The timber at (−17, +17) from home is in another section, which must be finished by the
        // time those 80 ticks have passed.
        assertSame(ModContent.CEILING_TIMBER.get(), realm.m_8055_(new BlockPos(home.m_123341_() - 17, 194, home.m_123343_() + 17)).m_60734_());
    }
}
