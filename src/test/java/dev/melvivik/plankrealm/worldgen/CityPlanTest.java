/*
 * Checks the city plan as a pure function of a block position and a seed, with no world loaded.
 * volume() samples a 48 × 40 × 48 box, so whole cities can be compared by array equality. The
 * other tests pin the lot grid's rounding, the gate's doorway, lamp posts along an avenue, and
 * bridges into twin towers.
 */
package dev.melvivik.plankrealm.worldgen;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CityPlanTest {
    private static int[] volume(int seed) {
        // 92,160 ids: x −24..23, y 58..97, z −24..23, filled in x, y, z nesting order.
        int[] ids = new int[48 * 40 * 48];
        int i = 0;
        for (int x = -24; x < 24; x++)
            for (int y = 58; y < 98; y++)
                for (int z = -24; z < 24; z++) ids[i++] = CityPlan.block(x, y, z, seed);
        return ids;
    }

    @Test
    void sameSeedSameCityOtherSeedOtherCity() {
        assertArrayEquals(volume(1234), volume(1234));
        // A different seed must change at least one block in the box.
        assertFalse(java.util.Arrays.equals(volume(1234), volume(98765)));
    }

    @Test
    void lotsAndCellsFloorAcrossZero() {
        // The expected values fit lots 32 blocks wide starting at 12 + 32k. For example, 11 is one
        // block before lot 0, so it is lot −1, cell 31, and −20 is the first block of lot −1, cell
        // 0.
        assertEquals(0, CityPlan.lotOf(12));
        assertEquals(-1, CityPlan.lotOf(11));
        assertEquals(-1, CityPlan.lotOf(-20));
        assertEquals(-2, CityPlan.lotOf(-21));
        assertEquals(31, CityPlan.cell(11));
        assertEquals(0, CityPlan.cell(-20));
    }

    @Test
    void gateStandsOnFloorWithAirAbove() {
        // Each seed must leave solid floor at y 62 and air at y 63 and 64 at (8, 11).
        for (int seed : new int[] {0, 7, CityPlan.seedOf(-4172144997902289642L)}) {
            assertNotEquals(CityPlan.AIR, CityPlan.block(8, 62, 11, seed), "floor under the gate");
            assertEquals(CityPlan.AIR, CityPlan.block(8, 63, 11, seed), "gate doorway");
            assertEquals(CityPlan.AIR, CityPlan.block(8, 64, 11, seed), "gate doorway top");
        }
    }

    @Test
    void lampPostsKeepTheirLightsAndBridgesOpenIntoTwinTowers() {
        int seed = 1234, lit = 0;
        // lamp posts stand on the first avenue row (cell 25), every 12 blocks along it
        for (int lz = -4; lz < 4; lz++) for (int z = lz * 32 + 12; z <= lz * 32 + 36; z++) {
            // Each z range spans one lot plus a block of the next. Only z with z mod 12 = 6 (18,
            // 30, …) is checked, and x 37 is 12 + 25, cell 25 of lot 0.
            if (Math.floorMod(z, 12) != 6) continue;
            int top = CityPlan.block(37, CityPlan.FEET + 4, z, seed);
            assertEquals(CityPlan.FENCE, CityPlan.block(37, CityPlan.FEET + 3, z, seed));
            // Every post must have a fence at FEET + 3. Only one lit top anywhere is required, so
            // unlit posts are allowed.
            if (top == CityPlan.SOUL || top == CityPlan.CANDLE) lit++;
        }
        assertTrue(lit > 0, "lamp posts carry their lights");

        int found = 0;
        for (int lx = -12; lx < 12; lx++) for (int lz = -12; lz < 12; lz++) {
            int h = CityPlan.avenueBridge(lx, lz, seed, 0);
            // A negative height means no bridge at this lot. Lots that are not TWIN are skipped as
            // well.
            if (h < 0 || CityPlan.lotType(lx, lz, seed) != CityPlan.TWIN) continue;
            found++;
            // the end wall of a twin lot stands at cell 22; the bridge at cell 12 across leads through it
            int x = lx * 32 + 12 + 22, z = lz * 32 + 12 + 12;
            // The three blocks above the bridge deck at FEET + h must all be air, so the bridge
            // opens through the wall.
            for (int r = h + 1; r <= h + 3; r++) assertEquals(CityPlan.AIR, CityPlan.block(x, CityPlan.FEET + r, z, seed));
        }
        assertTrue(found > 0);
    }
}
