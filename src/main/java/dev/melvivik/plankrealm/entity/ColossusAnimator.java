package dev.melvivik.plankrealm.entity;

import net.minecraft.util.Mth;

/**
 * Drives every bone from a {@link ColossusRig.Pose}: trunk and limbs, the
 * eight petals (base hinge + eighteen fold panels each), the vortex and its
 * sparks, the core and eyes, and the IK chains, whose segments are oriented
 * to point at their next joint.
 */
public final class ColossusAnimator {

    /** Chain bone names, in {@link ColossusGeometry#ROOTS} order. */
    public static final String[] CHAINS = {
            "left_leg_0", "left_leg_1", "left_leg_2", "left_claw",
            "right_leg_0", "right_leg_1", "right_leg_2", "right_claw"};
    private static final String[][] SEGMENTS = new String[8][];
    private static final String[][] PANELS = new String[8][];

    static {
        for (int c = 0; c < 8; c++) {
            int n = ColossusGeometry.LENGTHS[c].length;
            SEGMENTS[c] = new String[n];
            for (int i = 0; i < n; i++) SEGMENTS[c][i] = CHAINS[c] + "_segment_" + i;
        }
        for (int i = 0; i < 8; i++) {
            // Panels are stored interleaved: left at even index 2r, right at 2r+1.
            PANELS[i] = new String[9 * 2];
            for (int r = 0; r < 9; r++) {
                PANELS[i][r * 2] = "petal_" + i + "_panel_" + r + "_left";
                PANELS[i][r * 2 + 1] = "petal_" + i + "_panel_" + r + "_right";
            }
        }
    }

    private ColossusAnimator() {}

    public static void apply(ColossusRig.Pose p, ColossusRig.State s, BoneSink out) {
        float age = s.age;

        out.add("root", 0, p.sink, 0, p.rootPitch, 0, 0);
        out.add("body", 0, p.bodyY, 0, p.bodyPitch, p.bodyYaw, p.bodyRoll);
        out.add("abdomen", 0, 0, 0, p.abdPitch, p.abdYaw, p.abdRoll);
        out.add("chest", 0, 0, 0, p.chestPitch, 0, 0);
        out.add("neck", 0, 0, 0, p.neckPitch, 0, 0);

        // Head: pitches up as the maw opens, with a small idle sway while closed.
        float op = p.opening;
        float o1 = Math.min(op, 1f);
        float idle = Mth.m_14031_(age * 0.045f) * 0.009f * (1 - o1);
        out.add("head", 0, -o1 * 13.6f, -o1 * 38.4f,
                o1 * 1.5707964f + idle + p.headPitch * (1 - 0.6f * o1),
                p.headYaw * (1 - 0.8f * o1), p.headRoll);

        // Petals: base hinges open; each panel pair folds along its crease with
        // a flutter that grows towards the outer rows.
        for (int i = 0; i < 8; i++) {
            float d = p.petalOpen[i];
            out.add("petal_" + i, 0, 0, 0, 0, p.petalTwist[i] * 0.6f,
                    d * 1.38f + p.petalTwist[i] + p.petalDroop[i]);
            // Fold is 1.22 when closed and reaches 0 once the petal is fully open; openings past 1
            // are clamped.
            float fold = (1 - ColossusRig.sm(Math.min(1f, d))) * 1.22f;
            for (int r = 0; r < 9; r++) {
                float flutter = Mth.m_14031_(age * 0.21f + r * 1.0f + i) * 0.030f * o1
                        + p.petalDroop[i] * 0.05f * r / 9f;
                out.add(PANELS[i][r * 2], 0, 0, 0, 0, -fold - flutter, 0);
                out.add(PANELS[i][r * 2 + 1], 0, 0, 0, 0, fold + flutter, 0);
            }
        }

        // Core: visible only once the petals have started to open, with an
        // independent vortex.
        boolean core = op > 0.07f;
        out.visible("core", core);
        out.scale("core", p.coreScale);
        out.add("vortex", 0, 0, 0, 0, p.coreSpin, 0);
        out.add("core_sparks", 0, Mth.m_14031_(age * 0.08f), 0, 0, age * 0.023f, 0);
        out.scale("eyes", p.eyeScale);

        // Chains: parent carries the placed root; each segment re-points at the
        // next joint.
        for (int c = 0; c < 8; c++) {
            var root = ColossusGeometry.ROOTS[c];
            var hip = p.hip[c];
            // The chain parent is offset from its rest root to the placed hip, so rest placement
            // plus this delta lands on the hip.
            out.add(CHAINS[c], hip[0] - root[0], hip[1] - root[1], hip[2] - root[2], 0, 0, 0);
            // The first four chains are the left leg bones, the rest the right, mirroring the side
            // axis.
            int side = c < 4 ? -1 : 1;
            var pts = p.chain[c];
            for (int i = 0; i < SEGMENTS[c].length; i++) {
                // Each chain has one more joint than segments; pts must hold at least
                // SEGMENTS[c].length + 1 points.
                orient(out, SEGMENTS[c][i], pts[i], pts[i + 1], side);
            }
        }
    }

    /**
     * Place a bone at {@code a} and rotate it so +Y points from {@code a} to
     * {@code b}. The bone's X axis is the side axis made perpendicular to the
     * segment; if that is too short, the Z axis is used instead.
     */
    public static void orient(BoneSink out, String bone, float[] a, float[] b, int side) {
        float yx = b[0] - a[0], yy = b[1] - a[1], yz = b[2] - a[2];
        float len = Mth.m_14116_(yx * yx + yy * yy + yz * yz);
        // Coincident joints give no direction; the bone is left untouched rather than dividing by
        // a near-zero length.
        if (len < 1.0e-4f) return;
        yx /= len;
        yy /= len;
        yz /= len;

        // Side axis with its component along the segment removed.
        float xx = side - side * yx * yx, xy = -side * yx * yy, xz = -side * yx * yz;
        float xl = Mth.m_14116_(xx * xx + xy * xy + xz * xz);
        // Threshold on the projected side axis length: below 0.08 the normalisation would amplify
        // noise, so the fallback projects +Z off the segment instead.
        if (xl < 0.08f) { // segment nearly parallel to the side axis: use +Z instead.
            xx = -yz * yx;
            xy = -yz * yy;
            xz = 1 - yz * yz;
            xl = Mth.m_14116_(xx * xx + xy * xy + xz * xz);
        }
        xx /= xl;
        xy /= xl;
        xz /= xl;
        // Only the z component of x cross y is needed, since it feeds the pitch atan2 together
        // with the segment's z direction.
        float zz = xx * yy - xy * yx; // z component of x cross y

        // Rotation angles are recovered from the basis: x about atan2(y.z, z.z), y from asin of
        // -x.z clamped to [-1, 1] against rounding, z about atan2(x.y, x.x).
        out.set(bone, a[0], a[1], a[2],
                (float) Math.atan2(yz, zz),
                (float) Math.asin(Mth.m_14036_(-xz, -1f, 1f)),
                (float) Math.atan2(xy, xx));
    }
}
