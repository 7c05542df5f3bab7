package dev.melvivik.plankrealm.entity;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ColossusFeetTest {
    // ColossusFeet.supported: a foot lifts only while the foot across from it (same row, other
    // side) and its own side's neighbouring rows are planted. Legs 0-2 left, 3-5 right, row = leg % 3.
    private static boolean neighbours(int a, int b) {
        boolean sameSide = (a < 3) == (b < 3);
        int ra = a % 3;
        int rb = b % 3;
        // Legs 0 and 1 are neighbours (same side, rows 0 and 1), 0 and 2 are not, and 0 and 3 are
        // (across).
        return sameSide ? Math.abs(ra - rb) == 1 : ra == rb;
    }

    @Test
    void neighbouringFeetNeverSwingTogetherWhileWalking() {
        ColossusFeet.State f = new ColossusFeet.State();
        // Flat ground at height 0 everywhere, so only the gait decides when a foot lifts.
        ColossusGround flat = (x, z, y) -> 0f;
        double ex = 0;
        double ez = 0;
        double vz = 0.12;                       // blocks per tick, straight ahead
        int overlaps = 0;
        // 800 ticks at 0.12 cover 96 blocks.
        for (int tick = 0; tick < 800; tick++) {
            ez += vz;
            ColossusFeet.tick(f, ex, 0, ez, 0, 0, vz, 0, flat, 1f);
            int swinging = 0;
            for (int a = 0; a < ColossusFeet.LEGS; a++) {
                // Negative progress marks a planted foot. 0 and above means the foot is in the
                // air.
                if (f.prog[a] < 0f) {
                    continue;
                }
                swinging++;
                for (int b = a + 1; b < ColossusFeet.LEGS; b++) {
                    assertFalse(neighbours(a, b) && f.prog[b] >= 0f,
                            "legs " + a + " and " + b + " both in the air at tick " + tick);
                }
            }
            if (swinging >= 2) {
                overlaps++;
            }
        }
        // guards: the walk really stepped, and two feet were up at once often enough to test the rule
        assertTrue(f.steps > 20, "steps " + f.steps);
        assertTrue(overlaps > 0, "never two feet in the air at once");
    }
}
