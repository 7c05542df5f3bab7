package dev.melvivik.plankrealm.worldgen;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CityPlanTest {
    private static int[] volume(int seed) {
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
        assertFalse(java.util.Arrays.equals(volume(1234), volume(98765)));
    }

    @Test
    void lotsAndCellsFloorAcrossZero() {
        assertEquals(0, CityPlan.lotOf(12));
        assertEquals(-1, CityPlan.lotOf(11));
        assertEquals(-1, CityPlan.lotOf(-20));
        assertEquals(-2, CityPlan.lotOf(-21));
        assertEquals(31, CityPlan.cell(11));
        assertEquals(0, CityPlan.cell(-20));
    }

    @Test
    void gateStandsOnFloorWithAirAbove() {
        for (int seed : new int[] {0, 7, CityPlan.seedOf(-4172144997902289642L)}) {
            assertNotEquals(CityPlan.AIR, CityPlan.block(8, 62, 11, seed), "floor under the gate");
            assertEquals(CityPlan.AIR, CityPlan.block(8, 63, 11, seed), "gate doorway");
            assertEquals(CityPlan.AIR, CityPlan.block(8, 64, 11, seed), "gate doorway top");
        }
    }
}
