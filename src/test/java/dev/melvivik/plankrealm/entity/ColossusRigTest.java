/*
 * Checks that ColossusRig.compute keeps each walking leg's chain rigid. Over 16 gait phases
 * spanning one cycle, each segment between consecutive chain points must match
 * ColossusGeometry.LENGTHS within 0.05.
 */
package dev.melvivik.plankrealm.entity;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ColossusRigTest {
    /**
     * Straight-line distance between two points stored as x, y, z.
     */
    private static float dist(float[] a, float[] b) {
        float dx = a[0] - b[0];
        float dy = a[1] - b[1];
        float dz = a[2] - b[2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Test
    void walkingLegSegmentsKeepTheirLengths() {
        ColossusRig.State s = new ColossusRig.State();
        ColossusRig.Pose p = new ColossusRig.Pose();
        s.action = ColossusRig.IDLE;
        s.stride = 1f;
        s.planted = false;                      // feet placed by the gait cycle
        for (int k = 0; k < 16; k++) {
            s.gait = k * (float) Math.PI / 8f;  // one full cycle in 16 steps
            s.age = 30f + k * 7f;
            ColossusRig.compute(s, p);
            // Checks chains 0 to 2 and 4 to 6; each has four points, giving three segments.
            for (int c : new int[] {0, 1, 2, 4, 5, 6}) {
                for (int j = 0; j < 3; j++) {
                    assertEquals(ColossusGeometry.LENGTHS[c][j], dist(p.chain[c][j], p.chain[c][j + 1]), 0.05f,
                            "chain " + c + " segment " + j + " at gait " + s.gait);
                }
            }
        }
    }
}
