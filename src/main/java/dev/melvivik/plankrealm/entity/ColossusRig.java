/*
 * Builds a full body pose for the Colossus from a State snapshot of action id, phase, variant,
 * tick and idle clock. compute() clears the Pose, then stacks layers in a fixed order: idle life,
 * occasional wrongness, locomotion, movement lag, flinch, airborne posture, phase 3 unrest and the
 * per-action curves. After that it derives the core and petals, solves the six legs and runs claw
 * forward kinematics into body space. The easing helpers (sm, win, bell, ring and the rest) are
 * shared by every layer. duration, descentPath, hoverHeight, defaultOpening and footDown stand
 * alone; compute() does not call them.
 */
package dev.melvivik.plankrealm.entity;

import net.minecraft.util.Mth;

/**
 * The Colossus performance layer: turns an action state into a full body pose.
 */

@SuppressWarnings("checkstyle:MagicNumber")
public final class ColossusRig {

    /**
     * Action ids are plain ints used as switch labels in duration(), hoverHeight(),
     * defaultOpening() and actions(). An id that a switch does not list falls to that switch's
     * default branch.
     */
    public static final int IDLE = 0;
    public static final int APPEAR = 1;
    public static final int CHARGE = 2;
    public static final int CLAW_SLAM = 3;
    public static final int CORE_PULSE = 4;
    public static final int TRANSITION = 5;
    public static final int STAGGER = 6;
    public static final int CAPTURE = 7;
    /**
     * ceiling() tests the numeric range CEILING_IDLE..RETURN, so WATCH counts as a ceiling action
     * only because its value falls between 8 and 11. Renumbering these ids changes which actions
     * count as ceiling-bound.
     */
    public static final int CEILING_IDLE = 8;
    public static final int CEILING_CRAWL = 9;
    public static final int WATCH = 10;
    public static final int RETURN = 11;
    public static final int ROAR = 12;
    public static final int SWEEP = 13;
    public static final int RUPTURE = 14;
    public static final int LIGHTNING = 15;
    public static final int OVERBLOOM = 16;
    public static final int TRANSITION_3 = 17;
    public static final int DYING = 18;
    public static final int SOOTHED = 19;
    public static final int VICTORY = 20;
    public static final int FOLD = 21;
    public static final int UNMAKE = 22;

    public static final int UNFOLD = 50;
    public static final int PULL = 50;
    public static final int SEIZE_TICKS = 70;
    /**
     * Length in ticks of the ceiling-to-floor descent. surfacePitch() plays RETURN as this descent
     * run backwards, reading descentPitch(DESCENT - t).
     */
    public static final int DESCENT = 320;

    public static final float STANCE_DROP = 22.0f;

    /**
     * The descent milestones, in ticks: on the ceiling until D_CEIL, round the first corner until
     * D_TOP, down the wall until D_WALL, round the second corner until D_FOOT, then out onto the
     * floor. descentPitch(), descentPath(), bridging() and the APPEAR pose all key off these four
     * values.
     */
    public static final int D_CEIL = 72;

    public static final int D_TOP = 128;

    public static final int D_WALL = 244;

    public static final int D_FOOT = 300;

    public static final int BURSTS = 1;

    /**
     * Size of the speed wobble on the wall stretch of descentPath(). With 0.30, the eased progress
     * k - 0.30·sin(2πk)/(2π) moves at between 0.7 and 1.3 times its mean rate.
     */
    public static final float LURCH = 0.30f;

    /**
     * Radius of both corner arcs in descentPath(). The wall stretch also starts and ends this far
     * from the top and the floor.
     */
    public static final float CORNER = 8.5f;

    public static final float WALK_OUT = 6.0f;

    /**
     * Tick of the claw slam's impact. The strike's quadratic drop runs from tick 50 to this tick,
     * and the impact ring starts here.
     */
    public static final int SLAM_IMPACT = 56;

    public static final int SWEEP_HIT = 31;

    /**
     * Start tick of the core pulse's blast ring in actions(). It comes just after the gather stage
     * fades out over ticks 64 to 68.
     */
    public static final int PULSE_BLAST = 64;

    /**
     * Tick of the overbloom blast. The vibration ramps up from tick 40 to this tick, and the blast
     * ring starts here, 20 ticks before the 180-tick action ends.
     */
    public static final int OVERBLOOM_BLAST = 160;

    public static final int RUPTURE_START = 32;

    /**
     * Returns 30 ticks for phase 1 and 25 for phase 2 and later. Both duration() and the CHARGE
     * curves in actions() build their timings on this value, so the two stay in step.
     */
    public static int windup(int phase) {
        return phase >= 2 ? 25 : 30;            // later phases wind up faster
    }

    /**
     * Gives the length in ticks of each timed action. IDLE, APPEAR, CEILING_IDLE, CEILING_CRAWL,
     * WATCH and RETURN fall to the default and return 0. CHARGE takes 30 + 43 = 73 ticks in phase
     * 1 and 68 later. Only STAGGER and DYING read the variant: variant 1 lasts 90 instead of 60,
     * and 160 instead of 200.
     */
    public static int duration(int action, int phase, int variant) {
        switch (action) {
            case CHARGE:
                return windup(phase) + 43;      // wind-up + 28 rush + 15 skid
            case CLAW_SLAM:
                return 90;
            case CORE_PULSE:
                return 100;
            case TRANSITION:
                return 130;
            case STAGGER:
                return variant == 1 ? 90 : 60;
            case CAPTURE:
                return 360;
            case ROAR:
            case SWEEP:
                return 70;
            case RUPTURE:
                return 92;
            case LIGHTNING:
                return 100;
            case OVERBLOOM:
                return 180;
            case TRANSITION_3:
                return 100;
            case DYING:
                return variant == 1 ? 160 : 200;
            case SOOTHED:
                return 240;
            case VICTORY:
                return 80;
            case FOLD:
                return 60;
            case UNMAKE:
                return 70;
            default:
                return 0;
        }
    }

    /**
     * True for CEILING_IDLE, CEILING_CRAWL, WATCH and RETURN, because the test is the inclusive
     * range 8 to 11.
     */
    public static boolean ceiling(int action) {
        return action >= CEILING_IDLE && action <= RETURN;
    }


    /**
     * Surface-bound means a ceiling action or APPEAR. compute() uses this to skip the planted
     * crouch and the phase 2 airborne posture while the body clings to a surface.
     */
    public static boolean surface(int action) {
        return ceiling(action) || action == APPEAR;
    }


    /**
     * In compute(), the finale actions turn off the idle claw twitch, the wrongness episodes and
     * the phase 3 unrest.
     */
    public static boolean finale(int action) {
        return action == DYING || action == SOOTHED;
    }


    /**
     * Per-instant input, read by compute() and never written by it. t counts ticks into the
     * current action, and age is a running clock that drives the idle motion. When planted is set,
     * feet and lift drive the legs and body; otherwise gait and stride build a walk cycle.
     */
    public static final class State {
        public int action;
        /**
         * Phases start at 1. Many curves switch on phase >= 2, for the airborne fold and the
         * unfolded bloom, and on phase >= 3, for unrest and a faster core spin.
         */
        public int phase = 1;
        public int variant;

        public float t;
        public float age;
        /**
         * gait is the angle fed to cycle(), giving one leg cycle per 2π. stride scales how far
         * that cycle moves the feet and body, and how strongly IDLE hunts and crawling claws
         * swing.
         */
        public float gait;
        public float stride;

        /**
         * Copied into Pose.opening before actions run. Only the DYING branch changes it
         * afterwards.
         */
        public float opening;

        /**
         * Clamped to ±0.32 before it turns the head. It is then damped by up to 70% as opening
         * approaches 1.
         */
        public float lookYaw;

        /**
         * Movement lag tilts the body and abdomen against the motion. lagZ also shifts the folded
         * foot targets in solveLegs().
         */
        public float lagX;
        public float lagZ;
        /**
         * Turning yaws the abdomen and head in opposite directions. It rolls the body 2× as much
         * from phase 2 on, and 0.6× before that.
         */
        public float turn;

        /**
         * Squared before use, so a flinch of 0.5 gives a quarter-strength recoil.
         */
        public float flinch;

        public boolean planted;

        /**
         * Per-leg foot targets, read only when planted. solveLegs() subtracts the bodyPoint() hip
         * position from them, so they share that coordinate frame.
         */
        public final float[][] feet = new float[6][3];
        /**
         * Per-leg lift, read only when planted. A positive value counts as a raised foot. Zero or
         * a negative value adds its magnitude to a landing term that drops the body and pitches
         * the abdomen and head.
         */
        public final float[] lift = new float[6];

        /**
         * Added to body pitch and roll only on the planted path of compute().
         */
        public float slopePitch;

        public float slopeRoll;
    }

    /**
     * Written wholly by compute(). Every field that the layers touch with += is reset at the start
     * of each call, so one Pose can be reused frame after frame. The arrays are sized once, in the
     * constructor.
     */
    public static final class Pose {
        /**
         * Set from surfacePitch(): π on the ceiling, π/2 on the wall, 0 on the floor, with eased
         * turns between them.
         */
        public float rootPitch;

        /**
         * Zero except in DYING: it grows to 40 for variant 1 and to 26 otherwise.
         */
        public float sink;


        public float bodyY;
        public float bodyPitch;

        public float bodyYaw;
        public float bodyRoll;

        public float abdPitch;

        public float abdYaw;

        public float abdRoll;
        public float chestPitch;

        public float neckPitch;

        public float headPitch;
        public float headYaw;

        public float headRoll;

        /**
         * Can exceed 1. The excess above 1 is added to every petal's opening in compute().
         */
        public float opening;

        /**
         * Runs from 0.5 while opening is at or below 0.08 up to 1.0 once opening reaches 0.80.
         */
        public float coreScale;

        public float coreSpin;

        public float eyeScale = 1f;

        public float tremble;


        /**
         * Taken from airFold(). It blends the leg targets toward a tucked flight pose and scales
         * the airborne posture.
         */
        public float fold;

        public final float[] petalOpen = new float[8];

        public final float[] petalTwist = new float[8];

        public final float[] petalDroop = new float[8];


        /**
         * Root of each chain after body rotation and bodyY. Chains 3 and 7 are the claws, and
         * chainOfLeg() maps the six legs onto the other six chains.
         */
        public final float[][] hip = new float[8][3];


        /**
         * Each chain's points relative to its hip. The leg chains are written by spiderLeg(); the
         * claw chains by clawFK() and then turned by bodyDir().
         */
        public final float[][][] chain = new float[8][][];

        public final float[][] claw = new float[2][6];

        /**
         * Internal per-leg scratch that actions() adds to and solveLegs() reads. compute() zeroes
         * it on every call.
         */
        final float[] legBrace = new float[6];

        final float[] legBuckle = new float[6];

        /**
         * crouch gathers downward body offset from every layer and is added to bodyY once, after
         * actions(). splay pushes unplanted feet outward and fore-aft.
         */
        float splay;
        float crouch;

        /**
         * Sizes each chain to match its rest geometry. clawFK() and solveLegs() copy rest points
         * into these arrays index for index.
         */
        public Pose() {
            for (int c = 0; c < 8; c++) {
                chain[c] = new float[ColossusGeometry.POINTS[c].length][3];
            }
        }
    }

    // claw angles: 0 pitch, 1 yaw, 2 roll, 3 elbow, 4 wrist, 5 curl

    public static final float[] C_REST = {0, 0, 0, 0, 0, 0};


    /**
     * Claw key poses, indexed as in the note above. mixClaw() adds each pose's difference from the
     * all-zero C_REST, scaled by a weight. They therefore act as offsets that stack, not as
     * targets that replace.
     */
    public static final float[] C_RAISED = {-0.70f, 0.30f, 0.32f, 0.60f, -0.28f, -0.16f};

    public static final float[] C_STRIKE = {1.05f, -0.32f, -0.12f, -1.05f, -0.55f, 0.10f};


    public static final float[] C_DIG = {0.82f, -0.20f, -0.05f, -0.62f, -0.85f, 0.25f};


    public static final float[] C_WIDE = {0.10f, 0.95f, 0.85f, -0.70f, -0.30f, -0.10f};


    public static final float[] C_ACROSS = {0.35f, -1.05f, -0.20f, -0.85f, -0.40f, 0.05f};


    public static final float[] C_TUCK = {0.18f, -0.30f, -0.18f, 0.42f, 0.30f, 0.25f};


    public static final float[] C_SPREAD = {-0.32f, 0.85f, 0.75f, -0.45f, -0.35f, -0.20f};


    public static final float[] C_REACH = {0.48f, -0.10f, 0.10f, -0.95f, -0.35f, -0.30f};


    public static final float[] C_GUARD = {0.30f, -0.55f, -0.25f, 0.25f, 0.35f, 0.35f};


    public static final float[] C_SLUMP = {0.95f, 0.25f, 0.30f, -0.30f, 0.60f, 0.45f};


    public static final float[] C_SKY = {-1.05f, 0.35f, 0.45f, 0.55f, -0.15f, -0.30f};

    // Hinge axes of each claw's elbow and wrist, taken from the rest geometry.

    private static final float[][] ELBOW = new float[2][];

    private static final float[][] WRIST = new float[2][];

    static {
        // Each hinge axis is the unit normal of a plane through three rest points: points 1, 2 and
        // 8 for the elbow, and 2, 4 and 8 for the wrist. The claw chains therefore need at least
        // nine points. Side 0 uses chain 3 and side 1 uses chain 7, the same pairing compute()
        // uses.
        for (int side = 0; side < 2; side++) {
            float[][] arm = ColossusGeometry.POINTS[side == 0 ? 3 : 7];
            ELBOW[side] = normal(cross(sub(arm[2], arm[1]), sub(arm[8], arm[2])));
            WRIST[side] = normal(cross(sub(arm[4], arm[2]), sub(arm[8], arm[4])));
        }
    }

    private ColossusRig() { }

    public static float clamp01(float x) {
        return x < 0 ? 0 : x > 1 ? 1 : x;
    }

    /**
     * Smoothstep after clamping to [0,1], computed as 3x² - 2x³. It has zero slope at both ends;
     * sm(0.5) = 0.5 and sm(0.25) ≈ 0.156.
     */
    public static float sm(float x) {
        x = clamp01(x);
        return x * x * (3f - 2f * x);
    }

    /**
     * An eased ramp from 0 at t = a to 1 at t = b, and the basic time window behind most curves.
     * For example, win(45, 40, 50) = sm(0.5) = 0.5. a and b must differ.
     */
    public static float win(float t, float a, float b) {
        return sm((t - a) / (b - a));
    }

    /**
     * Rises over [a,b], holds at 1, then falls over [c,d]. When b equals c there is no plateau.
     * Example: bell(30, 0, 20, 40, 64) = 1 × (1 - 0) = 1.
     */
    public static float bell(float t, float a, float b, float c, float d) {
        return win(t, a, b) * (1f - win(t, c, d));
    }

    /**
     * Fast start, slow finish: halfway through [a,b] it already gives 1 - 0.5³ = 0.875.
     */
    public static float outCubic(float t, float a, float b) {
        float x = 1f - clamp01((t - a) / (b - a));
        return 1f - x * x * x;
    }

    /**
     * Slow start, fast finish: halfway through [a,b] it gives only 0.25. The slam and dig strikes
     * use it to accelerate into impact.
     */
    public static float inQuad(float t, float a, float b) {
        float x = clamp01((t - a) / (b - a));
        return x * x;
    }

    /**
     * Eases from 0 to 1 with an overshoot. The peak is about 1.12 at roughly 56% of [a,b], after
     * which it settles back to 1, which is what lets the dying petals dip past their rest droop.
     */
    public static float outBack(float t, float a, float b) {
        float x = clamp01((t - a) / (b - a)) - 1f;
        return 1f + 2.9f * x * x * x + 1.9f * x * x;
    }

    /**
     * Returns 0 before t0. After that it is m_14031_ of the elapsed ticks times freq, scaled by
     * exp(-elapsed·decay). With decay 0.18, the envelope is down to exp(-1.8) ≈ 0.17 ten ticks
     * after t0.
     */
    public static float ring(float t, float t0, float freq, float decay) {
        if (t < t0) {
            return 0;
        }
        float d = t - t0;
        return (float) Math.exp(-d * decay) * Mth.m_14031_(d * freq);
    }

    /**
     * Three m_14031_ terms at unrelated rates and offsets, weighted 0.5, 0.3 and 0.2 so the
     * weights sum to 1. It is the source of irregular shake throughout the layers.
     */
    public static float noise(float time) {
        return 0.50f * Mth.m_14031_(time * 1.7f)
               + 0.30f * Mth.m_14031_(time * 2.9f + 1.3f)
               + 0.20f * Mth.m_14031_(time * 5.3f + 0.4f);
    }


    /**
     * Splits age into 260-tick blocks, and each block holds at most one head-tilt episode. Its
     * timing, length and direction all come from a hash of the block index, so the same age always
     * gives the same value.
     */
    public static float wrongness(float age) {
        int unit = (int) Math.floor(age / 260.0f);
        // The int product may overflow and wrap. Masking with 0x7fffffff keeps h non-negative, so
        // the modulo and shift results below are non-negative too.
        int h = (unit * 1103515245 + 12345) & 0x7fffffff;
        // Blocks whose hash is divisible by 5 get no episode.
        if (h % 5 == 0) {
            return 0;
        }
        // The episode starts 40 to 189 ticks into the block and holds for 34 to 60 ticks. The
        // latest possible end, 189 + 60 + 3 = 252, stays inside the 260-tick block.
        float at = 40 + (h >> 4) % 150;
        float hold = 34 + (h >> 9) % 27;
        float t = age - unit * 260.0f - at;
        if (t < 0 || t > hold + 3) {
            return 0;
        }
        // The envelope ramps up over 2 ticks, holds at 1, then ramps down over 3 ticks; with hold
        // 40, t = 41.5 gives 0.5. A ±0.03 noise rides on it only while it holds.
        float k = t < 2 ? (t / 2) : t > hold ? 1 - (t - hold) / 3 : 1;
        k += (t > 2 && t < hold) ? noise(age * 2.3f) * 0.03f : 0;
        // Bit 13 of the hash picks which way the head tilts.
        return (h >> 13 & 1) == 0 ? k : -k;
    }


    /**
     * Three staged smoothsteps weighted 0.22, 0.26 and 0.52, which sum to 1. They start at u = 0,
     * 0.3 and 0.6, and each spans 0.25 of u, so the full value is reached at u = 0.85. For
     * example, u = 0.5 gives 0.22 + 0.26 × 0.896 ≈ 0.45.
     */
    public static float unlock(float u) {
        return 0.22f * sm(clamp01(u * 4))
               + 0.26f * sm(clamp01(u * 4 - 1.2f))
               + 0.52f * sm(clamp01(u * 4 - 2.4f));
    }

    public static float surfacePitch(int action, float t) {
        // RETURN lies inside the ceiling range, so it must be tested before ceiling() or it would
        // get a flat π. It starts at 0 when t = 0 and reaches -π at t = DESCENT.
        if (action == RETURN) {
            // the return climbs back along the descent in reverse
            return -descentPitch(DESCENT - t);
        }
        if (ceiling(action)) {
            return (float) Math.PI;
        }
        if (action != APPEAR) {
            return 0;
        }
        return descentPitch(t);
    }

    /**
     * Pitch along the descent. It holds at π until D_CEIL, eases to π/2 by D_TOP, holds until
     * D_WALL, then eases to 0 by D_FOOT. At t = 100 the turn factor is sm(0.5) = 0.5, giving 3π/4.
     */
    public static float descentPitch(float t) {
        if (t <= D_CEIL) {
            return (float) Math.PI;
        }
        if (t <= D_TOP) {
            // turning from the ceiling onto the wall
            return (float) Math.PI - (float) (Math.PI / 2) * cornerTurn(t, D_CEIL, D_TOP);
        }
        if (t <= D_WALL) {
            return (float)(Math.PI / 2);
        }
        if (t <= D_FOOT) {
            // turning from the wall onto the floor
            return (float)(Math.PI / 2) - (float)(Math.PI / 2) * cornerTurn(t, D_WALL, D_FOOT);
        }
        return 0;
    }


    /**
     * The same eased ramp as win(), used for the angle of each corner arc.
     */
    public static float cornerTurn(float t, float start, float end) {
        return sm((t - start) / (end - start));
    }


    /**
     * Two bells without a plateau, peaking at ticks 100 and 272, each at the middle of its corner.
     * APPEAR uses the result to reach head and claws round the edge.
     */
    public static float bridging(float t) {
        return Math.max(bell(t, D_CEIL, D_CEIL + 28, D_CEIL + 28, D_TOP),
                        bell(t, D_WALL, D_WALL + 28, D_WALL + 28, D_FOOT));
    }

    // Path of the descent: across the ceiling, round a CORNER-radius arc onto the
    // wall, down the wall, round the second arc and out onto the floor.


    public static double[] descentPath(float t, double x0, double z0,
            double hx, double top, double wall, double floor, double end) {
        // The point moves at height top from (x0, z0) to (hx, wall + CORNER) and then keeps x =
        // hx. wall is the wall's z, floor the floor's y, and end the final z. Each stage starts
        // exactly where the previous one ends, so the path is continuous.
        final double r = CORNER;
        double x = hx;
        double y = top;
        double z = wall + r;
        // Smoothstep across the ceiling, written out in doubles. It is the same curve as sm().
        if (t <= D_CEIL) {
            double k = clamp01(t / D_CEIL);
            k = k * k * (3.0 - 2.0 * k);
            x = x0 + (hx - x0) * k;
            z = z0 + ((wall + r) - z0) * k;
        } else if (t <= D_TOP) {
            double a = (float) (Math.PI / 2) * cornerTurn(t, D_CEIL, D_TOP);
            y = top - r * Math.sin(a);
            z = wall + r * Math.cos(a);
        } else if (t <= D_WALL) {
            // Progress k runs linearly over the 116 wall ticks before the lurch term reshapes it.
            // The endpoints stay fixed; for example k = 0.25 becomes about 0.202.
            double k = clamp01((t - D_TOP) / (D_WALL - D_TOP));
            double w = 2f * (float) Math.PI;
            k = k - LURCH * Math.sin(w * k) / w;   // eased, with one lurch
            y = top - r + ((floor + r) - (top - r)) * k;
            z = wall;
        } else if (t <= D_FOOT) {
            double a = (float) (Math.PI / 2) * cornerTurn(t, D_WALL, D_FOOT);
            y = floor + r * Math.cos(a);
            z = wall + r * Math.sin(a);
        } else {
            // Eases out over 20 ticks with k(2 - k), moving from the corner exit to z = end.
            double k = clamp01((t - D_FOOT) / 20f);
            k = k * (2 - k);
            y = floor;
            z = wall + r + (end - wall - r) * k;
        }
        return new double[] {x, y, z};
    }


    /**
     * Gives the flight fold from 0 (standing) to 1 (tucked). It is forced to 0 on any surface
     * action; DYING and SOOTHED unfold only if they began airborne.
     */
    public static float airFold(int action, float t, int phase, int variant) {
        if (action == APPEAR || action == RETURN || ceiling(action)) {
            return 0;
        }
        if (action == TRANSITION) {
            return win(t, 70, 125);
        }
        if (action == DYING) {
            return phase >= 2 ? 1 - win(t, 10, 45) : 0;
        }
        if (action == SOOTHED) {
            return phase >= 2 ? 1 - win(t, 40, 110) : 0;
        }
        if (action == STAGGER && phase >= 2) {
            // The fold drops to 0 over ticks 4 to 18 and returns over the last 16 ticks. For the
            // 90-tick variant it refolds between ticks 74 and 88.
            float len = variant == 1 ? 90 : 60;
            return 1 - bell(t, 4, 18, len - 16, len - 2);
        }
        return phase >= 2 ? 1f : 0f;            // airborne from phase 2 on
    }

    /**
     * Height above the ground. It is 0 before phase 2, except for TRANSITION, which lifts to 2.4.
     * The base hover is 2.4 in phase 2 and 3.2 in phase 3, and actions dip or lift around it.
     */
    public static double hoverHeight(int action, float t, int phase, int variant) {
        if (phase < 2 && action != TRANSITION) {
            return 0;
        }
        double base = phase >= 3 ? 3.2 : 2.4;
        float len = variant == 1 ? 90 : 60;
        return switch (action) {
            // The slam rises 1.6 above base during the wind-up and sinks to 15% of base from tick
            // 56 to 66. In phase 2, t = 60 gives 2.4 × 0.15 = 0.36.
            case CLAW_SLAM -> base * (1 - 0.85 * bell(t, 48, 56, 66, 86)) + 1.6 * bell(t, 0, 34, 46, 54);
            case TRANSITION -> 2.4 * win(t, 70, 125);
            case STAGGER -> base * (1 - bell(t, 4, 18, len - 16, len - 2));
            case RUPTURE -> base * (1 - 0.8 * bell(t, 18, 32, 76, 92));
            case LIGHTNING -> base + 2.0 * bell(t, 0, 30, 85, 100);
            case OVERBLOOM -> base + 4.0 * win(t, 0, 40) - 4.0 * win(t, 165, 180);
            case TRANSITION_3 -> base + 1.2 * bell(t, 0, 25, 70, 100);
            case DYING -> base * (1 - win(t, 10, 45));
            case SOOTHED -> base * (1 - win(t, 40, 110));
            default -> base;
        };
    }


    public static float defaultOpening(int action, float t, int phase, float age) {
        if (ceiling(action)) {
            return 0;
        }
        // Resting opening once the bloom has unfolded (phase 2 and later).
        float rest = phase >= 2 ? 0.96f + Mth.m_14031_(age * 0.065f) * 0.01f
                            + (phase >= 3 ? 0.05f + Mth.m_14031_(age * 0.31f) * 0.015f : 0) : 0;
        // Gives the opening each action aims for; ceiling actions keep it at 0. The phase ≥ 2 rest
        // value hovers near 0.96, with 0.05 more in phase 3. Several branches can return values
        // above 1, such as 1.02 or 1.04 plus, which compute() passes on to the petals.
        return switch (action) {
            case APPEAR -> 0.22f * bell(t, 224, 300, 320, 350);
            case CHARGE -> phase == 1 ? 0.82f * win(t, 0, 20) * (1 - win(t, 28, 45)) : rest;
            case CLAW_SLAM -> phase == 1 ? 0.90f * win(t, 0, 34) * (1 - win(t, 66, 88)) : rest;
            case CORE_PULSE -> {
                // In phase 2 and later the core first closes a little and then flares. At t = 12
                // the fold term is 1 and the flare term 0, giving rest - 0.29, about 0.67.
                if (phase >= 2) {
                    float fold = sm(t / 12f) * (1 - sm((t - 12f) / 26f));
                    float flare = sm((t - 12f) / 38f) * (1 - sm((t - 72f) / 28f));
                    yield rest - 0.29f * fold + 0.06f * flare;
                }
                yield sm((t - 8f) / 42f) * (1 - sm((t - 72f) / 28f));
            }
            case TRANSITION -> win(t, 40, 90) * 0.96f;
            // Opens in the three stages of unlock() over ticks 6 to 50, to 1.02. A small m_14031_
            // flutter fades in from tick 40.
            case CAPTURE -> 1.02f * unlock(clamp01((t - 6) / 44))
                    + 0.03f * Mth.m_14031_(age * 0.2f) * win(t, 40, 60);
            case ROAR, VICTORY -> Math.max(rest, 0.58f * bell(t, 6, 22, 52, 70) + 0.04f * Mth.m_14031_(age * 0.6f) * bell(t, 14, 20, 46, 54));
            case SWEEP -> phase == 1 ? 0.35f * bell(t, 0, 20, 40, 64) : rest;
            case RUPTURE -> phase == 1 ? 0.55f * bell(t, 10, 30, 76, 92) : rest;
            case LIGHTNING -> Math.max(rest, 1.02f * bell(t, 0, 24, 88, 100));
            case OVERBLOOM -> rest + 0.12f * win(t, 0, 40) * (1 - win(t, 165, 180)) + 0.015f * Mth.m_14031_(age * (0.4f + t * 0.01f)) * win(t, 40, 60);
            case TRANSITION_3 -> 0.96f + 0.14f * bell(t, 10, 30, 70, 100) + 0.02f * Mth.m_14031_(age * 0.9f) * bell(t, 10, 20, 80, 95);
            case FOLD -> 1 - win(t, 0, 46);
            case UNMAKE -> 1.04f + 0.06f * bell(t, 10, 20, 56, 66) + 0.02f * Mth.m_14031_(age * 0.7f);
            default -> rest;
        };
    }

    /** Writes a complete pose for this instant of this animation. */
    public static void compute(State s, Pose p) {
        // Order matters. Layers add into shared fields; crouch joins bodyY only after actions();
        // the core is derived after actions because DYING rewrites opening; and the legs and claws
        // come last because bodyPoint() and bodyDir() read the finished body angles.
        int a = s.action;
        int ph = s.phase;
        float t = s.t;
        float age = s.age;

        // Every field the layers touch with += is cleared here. Without this, the offsets would
        // pile up from frame to frame.
        p.rootPitch = surfacePitch(a, t);
        p.sink = 0;
        p.bodyY = 0;
        p.bodyRoll = 0;
        p.bodyYaw = 0;
        p.bodyPitch = 0;
        p.neckPitch = p.chestPitch = 0;
        p.abdRoll = 0;
        p.abdYaw = 0;
        p.abdPitch = 0;
        p.headRoll = 0;
        p.headYaw = 0;
        p.headPitch = 0;
        p.tremble = 0;
        p.splay = 0;
        p.crouch = 0;
        for (int i = 0; i < 6; i++) {
            p.legBrace[i] = 0;
            p.legBuckle[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            p.petalTwist[i] = 0;
            p.petalDroop[i] = 0;
        }
        p.opening = s.opening;
        // Eye scale is 1.0 in phase 1, 1.18 in phase 2 and 1.26 in phase 3.
        p.eyeScale = 1f + (ph >= 2 ? 0.18f : 0) + (ph >= 3 ? 0.08f : 0);
        p.fold = airFold(a, t, ph, s.variant);

        // Both claws restart from C_REST each frame. lc and rc alias p.claw[0] and p.claw[1], so
        // writes through either name land in the pose.
        float[] lc = p.claw[0];
        float[] rc = p.claw[1];
        System.arraycopy(C_REST, 0, lc, 0, 6);
        System.arraycopy(C_REST, 0, rc, 0, 6);

        // ----- idle life: breathing, gaze, claw drift

        float breathe = Mth.m_14031_(age * 0.055f);
        // The same breathe value is subtracted again during wrongness, so it must be computed once
        // and reused.
        p.bodyY += breathe * (ph >= 2 ? 1.6f : 1.1f);
        p.abdPitch += Mth.m_14031_(age * 0.055f - 0.9f) * 0.018f;
        p.chestPitch += breathe * 0.006f;
        // the head follows the look target, less so while the core is open
        p.headYaw += Mth.m_14036_(s.lookYaw, -0.32f, 0.32f) * (1f - 0.7f * Math.min(1f, s.opening))
                + Mth.m_14031_(age * 0.013f) * 0.05f;
        p.headPitch += Mth.m_14031_(age * 0.045f) * 0.012f;
        for (int side = 0; side < 2; side++) {
            float[] c = p.claw[side];
            float o = side * 2.1f;
            c[0] += Mth.m_14031_(age * 0.047f + o) * 0.035f;
            c[3] += Mth.m_14031_(age * 0.051f + o + 0.6f) * 0.045f;
            c[5] += Mth.m_14031_(age * 0.070f + o + 1.1f) * 0.050f;
        }

        // an occasional twitch of one claw every 220 ticks
        float window = age % 220f;
        int seed = (int) (age / 220f);
        // The twitch lasts 16 ticks, at the start of each 220-tick block. Because 7919 is odd,
        // (seed·7919) & 3 is 0 exactly when seed is a multiple of 4, so every fourth block has no
        // twitch. The side alternates with the block index.
        if (!finale(a) && window < 16 && ((seed * 7919) & 3) != 0) {
            float k = bell(window, 0, 3, 10, 16);
            int side = seed & 1;
            p.claw[side][5] += k * (0.25f + 0.12f * Mth.m_14031_(window * 2.4f));
            p.claw[side][3] -= k * 0.12f;
            // ...and the head glances toward that claw
            p.headYaw += (side == 0 ? -1 : 1) * k * 0.08f;
        }

        // ----- periodic "wrongness": head tilt, breath held

        if (!finale(a) && a != STAGGER) {
            // STAGGER and the finales skip wrongness, so their own head and breath motion is not
            // overridden.
            float wrong = wrongness(age);
            if (wrong != 0) {
                float k = Math.abs(wrong);
                float dir = Math.signum(wrong);
                p.headRoll += dir * 0.42f * k;
                p.headYaw += dir * 0.16f * k;
                p.headPitch -= 0.10f * k;
                // At full strength, k = 1, this exactly cancels the breathing added to bodyY
                // above.
                p.bodyY -= breathe * (ph >= 2 ? 1.6f : 1.1f) * k;   // cancels the breath
                p.claw[0][5] -= 0.18f * k;
                p.claw[1][5] -= 0.18f * k;
            }
        }

        // ----- locomotion

        float amount = s.stride;
        float liftL = 0;
        float liftR = 0;
        // A planted body reacts to the measured lifts. For example, one front-left foot at lift
        // 0.5 adds 1.1 to bodyY, 0.0175 to bodyRoll and 0.009 to bodyPitch.
        if (s.planted) {
            // planted feet: body reacts to actual foot lifts and landings
            if (!surface(s.action)) {
                // An extra drop of 22 is applied when standing planted on the floor, but not while
                // clinging to the ceiling or a wall.
                p.crouch += 22f;
            }
            float land = 0;
            float front = 0;
            float rear = 0;
            for (int leg = 0; leg < 6; leg++) {
                float l = s.lift[leg];
                if (l > 0) {
                    if (legSide(leg) < 0) {
                        liftL += l;
                    } else {
                        liftR += l;
                    }
                    // Only rows 0 and 2 feed the pitch term. Middle-row lifts affect height and
                    // roll but not pitch.
                    if (legRow(leg) == 0) {
                        front += l;
                    } else if (legRow(leg) == 2) {
                        rear += l;
                    }
                } else {
                    land -= l;
                }
            }
            p.bodyY += (liftL + liftR) * 2.2f + land * 9f;
            p.bodyRoll += (liftL - liftR) * 0.035f + s.slopeRoll;
            p.bodyPitch += (front - rear) * 0.018f + s.slopePitch;
            p.abdYaw += (liftR - liftL) * 0.05f;
            p.abdPitch += land * 0.05f - (liftL + liftR) * 0.012f;
            p.headRoll -= (liftL - liftR) * 0.02f;
            p.headPitch += land * 0.03f;
            lc[0] += liftL * 0.06f + land * 0.04f;
            rc[0] += liftR * 0.06f + land * 0.04f;
            lc[3] -= liftL * 0.05f;
            rc[3] -= liftR * 0.05f;
        } else {
            // Without planted feet, the body follows the synthetic gait and every term scales with
            // stride, so at stride 0 this block adds nothing.
            for (int leg = 0; leg < 6; leg++) {
                float gl = gaitLift(s.gait, leg);
                if (legSide(leg) < 0) {
                    liftL += gl;
                } else {
                    liftR += gl;
                }
            }
            p.bodyY += -(liftL + liftR) * amount * 1.6f
                    + Math.abs(Mth.m_14031_(s.gait)) * amount * 2.2f;
            p.bodyRoll += (liftL - liftR) * amount * 0.022f;
            p.bodyPitch += Mth.m_14031_(s.gait * 0.5f) * amount * 0.016f;
            p.abdYaw += Mth.m_14031_(s.gait * 0.5f - 0.7f) * amount * 0.04f;
            p.headRoll -= (liftL - liftR) * amount * 0.012f;
        }

        // ----- movement lag and turning

        p.bodyPitch += s.lagZ * 0.0035f;
        // Lag tilts the body slightly and bends the abdomen about three times as much the other
        // way, so the rear trails the motion.
        p.bodyRoll += s.lagX * 0.0035f;
        p.abdPitch -= s.lagZ * 0.010f;
        p.abdRoll -= s.lagX * 0.010f;
        p.headPitch -= s.lagZ * 0.004f;
        p.abdYaw -= s.turn * 0.012f;
        p.headYaw += s.turn * 0.010f;
        p.bodyRoll -= s.turn * 0.006f * (ph >= 2 ? 2f : 0.6f);

        // ----- hit flinch, layered on top

        if (s.flinch > 0) {
            // A flinch of 1 gives -0.05 body pitch, -0.12 head pitch and 4 units of crouch.
            float f = s.flinch * s.flinch;
            p.bodyPitch -= f * 0.05f;
            p.headPitch -= f * 0.12f;
            p.headRoll += f * 0.06f * Mth.m_14031_(age * 1.3f);
            p.abdPitch += f * 0.06f;
            lc[3] += f * 0.18f;
            rc[3] += f * 0.18f;
            lc[5] += f * 0.20f;
            rc[5] += f * 0.20f;
            p.crouch += f * 4f;
        }

        // The airborne posture is scaled by the fold, so it fades in and out with airFold().
        // Surface actions never get it.
        if (ph >= 2 && !surface(a)) {
            // airborne posture, scaled by the fold
            float air = p.fold;
            p.bodyPitch += 0.06f * air;
            p.abdPitch += (0.10f + Mth.m_14031_(age * 0.06f - 1.2f) * 0.035f) * air;
            p.abdRoll += Mth.m_14031_(age * 0.041f) * 0.03f * air;
            for (int side = 0; side < 2; side++) {
                float[] c = p.claw[side];
                c[0] -= 0.12f * air;
                c[2] += 0.18f * air;
                c[3] -= 0.12f * air;
                c[5] += Mth.m_14031_(age * 0.09f + side * 3) * 0.06f * air;
            }
        }

        // ----- phase 3 unrest

        if (ph >= 3 && !finale(a)) {
            // Sets the base tremble that is applied to the claws and body after the legs are
            // solved. Actions may add more to it.
            p.tremble = 0.006f;
            p.bodyRoll += noise(age * 0.9f) * 0.008f;
            p.bodyPitch += noise(age * 1.1f + 3f) * 0.006f;
            p.headYaw += noise(age * 0.7f + 9f) * 0.05f;
            p.headRoll += noise(age * 0.8f + 5f) * 0.03f;
            for (int side = 0; side < 2; side++) {
                float[] c = p.claw[side];
                c[0] -= 0.15f;
                c[1] += 0.15f;
                c[5] += noise(age * 0.8f + side * 4) * 0.12f;
            }
        }

        // ----- actions

        actions(s, p, lc, rc);

        // crouch is applied here, after every action has added to it, and before the legs and
        // claws use bodyY through bodyPoint().
        p.bodyY += p.crouch;

        // ----- core and petals

        float op = p.opening;
        // Example: opening 0.44 gives sm(0.5) = 0.5, so coreScale is 0.75.
        p.coreScale = 0.5f + sm((op - 0.08f) / 0.72f) * 0.5f;
        // The core turns at -0.0775 per tick of age, or 1.8 times that in phase 3.
        p.coreSpin = age * -0.0775f * (ph >= 3 ? 1.8f : 1f);
        for (int i = 0; i < 8; i++) {
            // Each petal's threshold sits i·0.013 later, so at opening 0.5 petal 0 is at 0.5 and
            // petal 7 at about 0.45. Any opening above 1 is added unclamped to every petal.
            p.petalOpen[i] = clamp01((Math.min(op, 1f) - i * 0.013f) / (1f - i * 0.013f))
                    + Math.max(0, op - 1f);

            // petals open slightly staggered and keep a small twist of their own
            p.petalTwist[i] += -Mth.m_14031_(age * 0.055f + i * 0.8f) * 0.009f * op
                    + (ph >= 3 ? Mth.m_14031_(age * 0.37f + i * 2.1f) * 0.018f : 0);
        }

        // ----- legs

        solveLegs(s, p);

        // ----- claws: forward kinematics by angle, then into body space

        for (int side = 0; side < 2; side++) {
            // Tremble shakes the claw angles before forward kinematics, so the shake carries
            // through the whole arm.
            if (p.tremble > 0) {
                p.claw[side][0] += noise(age * 3.1f + side * 7) * p.tremble * 6f;
                p.claw[side][5] += noise(age * 2.7f + side) * p.tremble * 8f;
            }
            int c = side == 0 ? 3 : 7;
            clawFK(p.chain[c], ColossusGeometry.POINTS[c], side, p.claw[side]);
            float[] root = ColossusGeometry.ROOTS[c];
            // The hip is placed through the body rotation and bodyY. The chain points are then
            // turned by the same angles without translation, because they are offsets from that
            // hip.
            bodyPoint(p, root[0], root[1], root[2], p.hip[c]);
            for (float[] q : p.chain[c]) {
                bodyDir(p, q);
            }
        }

        // This is added after the hips and claw chains have been placed, so it does not move them.
        if (p.tremble > 0) {
            p.bodyRoll += noise(age * 4.3f) * p.tremble;
            p.headRoll += noise(age * 3.7f + 2f) * p.tremble * 2f;
        }
    }

    // ------------------------------------------------------------------ actions

    private static void actions(State s, Pose p, float[] lc, float[] rc) {
        // Adds the current action's curves on top of the layered pose. Every weight is a function
        // of t, so replaying the same t gives the same pose.
        int a = s.action;
        int ph = s.phase;
        float t = s.t;
        float age = s.age;

        switch (a) {
            case IDLE -> {
                // While idle, stride doubles as hunting intensity. It raises the claws to 22% of
                // C_RAISED and lowers the body.
                float hunt = s.stride;
                mixClaw(lc, C_RAISED, 0.22f * hunt);
                mixClaw(rc, C_RAISED, 0.22f * hunt);
                p.crouch += 5f * hunt;
                p.headPitch += 0.05f * hunt;
            }
            case APPEAR -> {
                // run across the ceiling
                float sprint = bell(t, 0, 6, 60, 72);
                // The sprint eases in over 6 ticks and out by D_CEIL, where the first corner
                // begins.
                p.crouch += 6f * sprint;
                p.headPitch -= 0.12f * sprint;
                mixClaw(lc, C_TUCK, sprint * 0.6f);
                mixClaw(rc, C_TUCK, sprint * 0.6f);
                // reach round each corner
                float bridge = bridging(t);
                p.headPitch -= 0.34f * bridge;
                p.neckPitch -= 0.12f * bridge;
                p.chestPitch -= 0.05f * bridge;
                p.abdPitch += 0.3f * bridge;
                p.crouch += 7f * bridge;
                mixClaw(lc, C_REACH, bridge * 0.45f);
                mixClaw(rc, C_REACH, bridge * 0.45f);
                // on the wall
                float wall = bell(t, D_CEIL, D_TOP, D_WALL, D_FOOT);
                p.abdPitch += (0.05f + Mth.m_14031_(age * 0.09f) * 0.04f) * wall;
                p.abdYaw += Mth.m_14031_(age * 0.07f) * 0.07f * wall;
                p.headPitch -= 0.22f * wall;
                p.headYaw += Mth.m_14031_(age * 0.05f) * 0.18f * wall;
                p.crouch += 8f * wall;
                // k runs 0 to 1 over the 116 ticks from D_TOP to D_WALL. still feeds m_14089_ of
                // 2πk into 0.5 + 0.5·value, scaled by the wall weight.
                float k = clamp01((t - D_TOP) / 116f);
                float still = wall * (0.5f + 0.5f * Mth.m_14089_(6.2831855f * k));
                p.headPitch += 0.2f * still;
                p.headYaw += Mth.m_14031_(age * 0.11f) * 0.1f * still;
                p.crouch += 6f * still;
                mixClaw(lc, C_RAISED, still * 0.35f);
                mixClaw(rc, C_RAISED, still * 0.35f);
                // landing on the floor
                float land = bell(t, 292, 300, 304, 322);
                // The landing bell is centred on D_FOOT = 300, and its ring starts at that tick.
                p.crouch += land * 16f + ring(t, 300, 0.55f, 0.09f) * 6f;
                mixClaw(lc, C_SPREAD, land * 0.8f);
                mixClaw(rc, C_SPREAD, land * 0.8f);
                p.headPitch += land * 0.18f;
                // The rear-up follows the landing and ends at 326, six ticks after DESCENT.
                float rear = bell(t, 306, 314, 320, 326);
                p.bodyPitch -= 0.1f * rear;
                p.headPitch -= 0.3f * rear;
                mixClaw(lc, C_SKY, rear * 0.6f);
                mixClaw(rc, C_SKY, rear * 0.6f);
                crawlClaws(s, lc, rc);
            }
            case CHARGE -> {
                // For w = 30: coil builds to tick 24 and drops at 30–34, the rush runs from 30 to
                // 58, and the skid from 52 to 73. 73 is the duration() value.
                int w = windup(ph);
                float coil = win(t, 0, w * 0.8f) * (1 - win(t, w, w + 4));
                float rush = bell(t, w, w + 3, w + 22, w + 28);
                float skid = bell(t, w + 22, w + 27, w + 32, w + 43);
                float tuck = sm(t / 14f) * (1 - win(t, w + 28, w + 43));
                mixClaw(lc, C_TUCK, tuck);
                mixClaw(rc, C_TUCK, tuck);
                p.bodyPitch += 0.10f * coil + 0.14f * rush - 0.07f * skid;
                p.crouch += 9f * coil + 4f * rush - 3f * skid;
                p.headPitch += 0.14f * coil + 0.18f * rush - 0.08f * skid;
                p.abdPitch -= 0.06f * coil + 0.04f * rush - 0.10f * skid;
                p.bodyRoll += Mth.m_14031_(t * 1.4f) * 0.012f * coil;
                for (int leg = 0; leg < 6; leg++) {
                    // Rear-row legs push with 0.9 × coil while the others pull back with -0.4 ×
                    // coil. The skid then braces all six.
                    p.legBrace[leg] += (legRow(leg) == 2 ? 0.9f : -0.4f) * coil + 0.7f * skid; // rear legs push, the rest reach
                }
            }
            case CLAW_SLAM -> {
                // raise and strike cross-fade during ticks 50 to 56: raise loses exactly the
                // inQuad amount that strike gains, so their sum stays 1 until the strike starts
                // fading at tick 72.
                float raise = sm(t / 30f) * (1 - inQuad(t, 50, 56));
                float strike = inQuad(t, 50, 56) * (1 - win(t, 72, 90));
                float hold = bell(t, 34, 40, 48, 52);   // held at the top before the strike
                float tug = bell(t, 64, 70, 74, 80);    // pulling the claws back out
                mixClaw(lc, C_RAISED, raise);
                mixClaw(rc, C_RAISED, raise);
                mixClaw(lc, C_STRIKE, strike);
                mixClaw(rc, C_STRIKE, strike);
                // a small shiver while the claws are held up
                float shiver = hold * Mth.m_14031_(age * 2.3f) * 0.020f
                            + raise * win(t, 30, 50) * Mth.m_14031_(age * 1.9f) * 0.015f;
                lc[0] += shiver;
                rc[0] -= shiver;
                lc[5] -= tug * 0.25f;
                rc[5] -= tug * 0.25f;
                lc[0] -= tug * 0.08f;
                rc[0] -= tug * 0.08f;
                // the claw tips whip through on the way down
                float whip = bell(t, 50, 53, 55, 58);
                lc[5] += whip * 0.45f;
                rc[5] += whip * 0.45f;
                lc[4] += whip * 0.20f;
                rc[4] += whip * 0.20f;
                // Impact rebound starting at SLAM_IMPACT. It nudges pitch and crouch briefly, then
                // decays.
                float impact = ring(t, SLAM_IMPACT, 0.9f, 0.18f);
                p.bodyPitch += -0.11f * raise + 0.13f * strike + impact * 0.020f;
                p.crouch += -7f * raise + 12f * strike + impact * 5f;
                p.abdPitch += 0.08f * raise - 0.06f * strike - impact * 0.05f;
                p.headPitch += -0.16f * raise + 0.1f * strike - impact * 0.04f;
                p.neckPitch += -0.05f * raise + 0.06f * strike;
                // Legs brace fully at the strike and half while the claws are raised.
                brace(p, strike + 0.5f * raise);
            }
            case CORE_PULSE -> {
                // Gathering builds over ticks 4 to 40 and cuts off at 64–68, as the blast ring
                // starts at PULSE_BLAST.
                float gather = win(t, 4, 40) * (1 - win(t, 64, 68));
                float blast = ring(t, PULSE_BLAST, 0.7f, 0.12f);
                float spread = win(t, 8, 44) * (1 - win(t, 72, 100));
                mixClaw(lc, C_SPREAD, spread);
                mixClaw(rc, C_SPREAD, spread);
                p.bodyPitch += -0.08f * gather
                        + gather * win(t, 40, 62) * Mth.m_14031_(age * 2.0f) * 0.01f
                        - blast * 0.05f;
                p.crouch += -6f * gather + blast * 6f;
                p.headPitch += -0.12f * gather - blast * 0.10f;
                p.abdPitch += 0.07f * gather + blast * 0.05f;
                lc[0] -= blast * 0.20f;
                rc[0] -= blast * 0.20f;
                brace(p, 0.7f * spread);
            }
            case TRANSITION -> {
                float gather = bell(t, 0, 18, 20, 30);
                // The rear-up peaks from tick 46 to 90 and overlaps the fold that airFold() builds
                // from tick 70.
                float rear = win(t, 20, 46) * (1 - win(t, 90, 125));
                float fly = win(t, 80, 125);
                float roar = bell(t, 22, 28, 60, 80) * Mth.m_14031_(age * 1.6f);
                mixClaw(lc, C_SKY, rear);
                mixClaw(rc, C_SKY, rear);
                lc[5] += roar * 0.06f;
                rc[5] -= roar * 0.06f;
                p.bodyPitch += 0.06f * gather - 0.24f * rear + 0.06f * fly;
                p.crouch += 10f * gather - 14f * rear;
                p.headPitch += 0.10f * gather - 0.28f * rear + roar * 0.03f;
                p.headRoll += roar * 0.05f;
                p.abdPitch += 0.14f * rear;
                p.neckPitch -= 0.10f * rear;
                p.splay += gather * 0.6f;
                for (int i = 0; i < 8; i++) {
                    // Each petal's twist starts 3 ticks after the previous one. All of them finish
                    // falling at tick 90.
                    p.petalTwist[i] += bell(t, 40 + i * 3, 46 + i * 3, 70 + i * 2, 90) * 0.12f;
                }
            }
            case STAGGER -> {
                // Every timing inside the stagger comes from len, so both variants end their
                // push-back in their last 16 ticks.
                float len = s.variant == 1 ? 90f : 60f;
                float recoil = bell(t, 0, 5, 8, 14);
                float down = win(t, 8, 20) * (1 - win(t, len - 14, len));
                float daze = down * win(t, 20, 26);
                float push = bell(t, len - 16, len - 10, len - 6, len);
                mixClaw(lc, C_GUARD, recoil + down * 0.3f);
                mixClaw(rc, C_GUARD, recoil + down * 0.3f);
                mixClaw(lc, C_SLUMP, down * 0.75f);
                mixClaw(rc, C_SLUMP, down * 0.75f);
                p.bodyPitch += -0.12f * recoil + 0.08f * down + daze * Mth.m_14031_(age * 0.13f) * 0.02f;
                p.bodyRoll += daze * Mth.m_14031_(age * 0.11f + 1f) * 0.05f;
                p.crouch += -4f * recoil + 20f * down + ring(t, 20, 0.8f, 0.2f) * 5f - 6f * push;
                p.headPitch += 0.32f * down - 0.15f * recoil + daze * Mth.m_14031_(age * 0.17f) * 0.06f;
                p.headRoll += daze * Mth.m_14031_(age * 0.09f) * 0.08f;
                p.abdPitch -= 0.1f * down;
                p.splay += down * 1.1f;
                for (int i = 0; i < 8; i++) {
                    p.petalDroop[i] += down * 0.12f;
                }
            }
            case CAPTURE, UNMAKE -> {
                // UNMAKE starts fully unfolded and held, then seizes and rips. CAPTURE unfolds
                // over 44 ticks and holds from tick 36 to 60 without seizing.
                boolean um = a == UNMAKE;
                float unfold = um ? 1f : win(t, 0, 44);
                float hold = um ? 1f : win(t, 36, 60);
                float seize = um ? win(t, 0, 14) * (1 - win(t, 58, 70)) : 0;
                float rip = um ? bell(t, 14, 20, 56, 64) : 0;
                float beat = Mth.m_14031_(age * 0.16f);
                mixClaw(lc, C_WIDE, unfold * (1 - seize));
                mixClaw(rc, C_WIDE, unfold * (1 - seize));
                mixClaw(lc, C_SPREAD, 0.45f * unfold * (1 - seize));
                mixClaw(rc, C_SPREAD, 0.45f * unfold * (1 - seize));
                // the two hands beat out of step, not mirrored
                lc[3] += hold * (1 - seize) * (0.18f + 0.16f * beat);
                // The right hand uses a phase offset of 1.2 and the opposite sign, so the two
                // elbows do not pulse together.
                rc[3] += hold * (1 - seize) * (0.18f - 0.16f * Mth.m_14031_(age * 0.16f + 1.2f));
                lc[5] += hold * 0.20f * beat;
                rc[5] -= hold * 0.20f * beat;
                mixClaw(lc, C_REACH, seize);
                mixClaw(rc, C_REACH, seize);
                lc[1] -= seize * 0.35f;
                rc[1] -= seize * 0.35f;
                lc[5] += seize * (0.45f + noise(age * 1.9f) * 0.15f);
                rc[5] += seize * (0.45f + noise(age * 1.8f + 2f) * 0.15f);
                p.crouch += 16f * unfold + Mth.m_14031_(age * 0.11f) * 1.5f * hold;
                p.bodyPitch += 0.13f * unfold + 0.04f * seize;
                p.headPitch += 0.10f * unfold;
                p.neckPitch += 0.06f * unfold;
                p.abdPitch -= 0.08f * unfold;
                p.abdRoll += Mth.m_14031_(age * 0.07f) * 0.020f * hold;
                // Tremble is raised here and then applied in compute() after all actions.
                p.tremble += seize * 0.005f + hold * 0.0015f + rip * 0.006f;
                p.headRoll += rip * noise(age * 1.3f) * 0.05f;
                p.bodyY -= rip * 3f * Mth.m_14031_(age * 0.9f);
                for (int i = 0; i < 8; i++) {
                    p.petalTwist[i] += Mth.m_14031_(age * 0.45f + i * 1.3f)
                            * (0.03f * hold + 0.07f * seize);
                }
            }
            case CEILING_IDLE, CEILING_CRAWL, RETURN -> {
                p.crouch += 5f;
                p.abdYaw += Mth.m_14031_(age * 0.05f) * 0.05f;
                crawlClaws(s, lc, rc);
            }
            case WATCH -> {
                // Over the first 100 ticks the claws spread to 35% and the head lowers.
                float ready = win(t, 0, 100);
                mixClaw(lc, C_SPREAD, ready * 0.35f);
                mixClaw(rc, C_SPREAD, ready * 0.35f);
                p.headPitch -= 0.15f * ready;
            }
            case ROAR, VICTORY -> {
                float rear = bell(t, 4, 18, 48, 66);
                float shake = bell(t, 12, 18, 46, 52);
                // Both actions share timing; VICTORY raises the claws skyward where ROAR spreads
                // them.
                mixClaw(lc, a == VICTORY ? C_SKY : C_SPREAD, rear);
                mixClaw(rc, a == VICTORY ? C_SKY : C_SPREAD, rear);
                lc[5] += Mth.m_14031_(age * 1.7f) * 0.08f * shake;
                rc[5] -= Mth.m_14031_(age * 1.7f) * 0.08f * shake;
                p.bodyPitch += -0.2f * rear;
                // A small 6-unit crouch in the first 10 ticks sets up the rear.
                p.crouch += -11f * rear + 6f * bell(t, 0, 4, 4, 10);
                p.headPitch += -0.3f * rear + Mth.m_14031_(age * 1.5f) * 0.04f * shake;
                p.headRoll += Mth.m_14031_(age * 0.9f) * 0.07f * shake;
                p.headYaw += Mth.m_14031_(age * 0.6f) * 0.1f * shake;
                p.abdPitch += 0.13f * rear;
                p.neckPitch -= 0.08f * rear;
                brace(p, 0.8f * rear);
                for (int i = 0; i < 8; i++) {
                    p.petalTwist[i] += Mth.m_14031_(age * 0.8f + i) * 0.05f * shake;
                }
            }
            case SWEEP -> {
                // one leading claw sweeps across while the other guards
                int lead = s.variant & 1;
                // The variant's lowest bit picks the leading claw. dir flips every yaw and roll so
                // the two sweeps mirror each other.
                float dir = lead == 0 ? 1f : -1f;
                // The wind-up builds to tick 24 and hands over to the swing at ticks 26 to 34.
                // Because both use outCubic(26, 34), their weights sum to 1 during the hand-over.
                float wind = sm(t / 24f) * (1 - outCubic(t, 26, 34));
                float swing = outCubic(t, 26, 34) * (1 - win(t, 48, 68));
                float settle = ring(t, 34, 0.55f, 0.16f);
                float[] leadClaw = lead == 0 ? lc : rc;
                float[] guardClaw = lead == 0 ? rc : lc;
                mixClaw(leadClaw, C_WIDE, wind);
                mixClaw(leadClaw, C_ACROSS, swing);
                mixClaw(guardClaw, C_GUARD, sm(t / 18f) * (1 - win(t, 48, 68)));
                p.bodyYaw += dir * (0.34f * wind - 0.42f * swing + settle * 0.05f);
                p.bodyRoll += dir * (0.05f * wind - 0.06f * swing);
                p.crouch += 5f * wind + 7f * swing;
                p.headYaw += dir * (0.25f * wind - 0.35f * swing);
                p.abdYaw -= dir * (0.18f * wind - 0.26f * swing + settle * 0.08f);
                brace(p, 0.6f * swing);
            }
            case RUPTURE -> {
                float raise = sm(t / 22f) * (1 - inQuad(t, 24, 32));
                float dig = inQuad(t, 24, 32) * (1 - win(t, 80, 92));
                mixClaw(lc, C_RAISED, raise * 0.8f);
                mixClaw(rc, C_RAISED, raise * 0.8f);
                mixClaw(lc, C_DIG, dig);
                mixClaw(rc, C_DIG, dig);
                // From tick 32 the heave repeats every 10 ticks, from (t - 32)·2π/10, and fades
                // between ticks 76 and 82.
                float heave = dig * win(t, 32, 38) * (1 - win(t, 76, 82))
                        * (0.5f + 0.5f * Mth.m_14031_((t - 32f) * 6.2831855f / 10f));
                lc[3] -= heave * 0.14f;
                rc[3] -= heave * 0.14f;
                lc[0] -= heave * 0.06f;
                rc[0] -= heave * 0.06f;
                p.bodyPitch += -0.07f * raise + 0.12f * dig - 0.03f * heave;
                p.crouch += -5f * raise + 13f * dig - 4f * heave;
                p.headPitch += 0.12f * dig - 0.1f * raise;
                p.abdPitch -= 0.05f * heave;
                p.bodyRoll += Mth.m_14031_(t * 0.6f) * 0.012f * dig;
                brace(p, 0.9f * dig);
            }
            case LIGHTNING -> {
                float up = win(t, 0, 26) * (1 - win(t, 88, 100));
                float jolt = 0;
                // Four rings start at ticks 38, 52, 66 and 80, and each decays fast enough that it
                // barely overlaps the next.
                for (int k = 0; k < 4; k++) {
                    jolt += ring(t, 38 + k * 14, 1.2f, 0.30f);    // one jolt per strike
                }
                mixClaw(lc, C_SKY, up);
                mixClaw(rc, C_SKY, up);
                lc[3] += jolt * 0.12f;
                rc[3] -= jolt * 0.12f;
                lc[5] += jolt * 0.15f;
                rc[5] += jolt * 0.15f;
                p.bodyPitch += -0.15f * up + jolt * 0.02f;
                p.headPitch += -0.25f * up;
                p.abdPitch += 0.10f * up;
                p.tremble += up * 0.004f;
            }
            case OVERBLOOM -> {
                // rise, vibrate with growing intensity, then blast
                float rise = win(t, 0, 40) * (1 - win(t, 160, 178));
                float vib = win(t, 40, OVERBLOOM_BLAST);
                // Squaring makes the shake grow late. At t = 100 the window gives 0.5, so vib is
                // 0.25.
                vib *= vib;
                float blast = ring(t, OVERBLOOM_BLAST, 0.6f, 0.10f);
                mixClaw(lc, C_SPREAD, rise);
                mixClaw(rc, C_SPREAD, rise);
                lc[0] -= 0.25f * rise;
                rc[0] -= 0.25f * rise;
                p.bodyPitch += -0.20f * rise
                        + noise(age * 2.1f) * 0.030f * vib
                        - blast * 0.08f;
                p.bodyRoll += noise(age * 1.9f + 5f) * 0.030f * vib;
                lc[5] += noise(age * 2.3f) * 0.25f * vib;
                rc[5] += noise(age * 2.2f + 1.0f) * 0.25f * vib;
                p.headPitch += -0.30f * rise;
                p.abdPitch += 0.16f * rise;
                p.tremble += vib * 0.01f;
                for (int i = 0; i < 8; i++) {
                    p.petalTwist[i] += noise(age * 1.4f + i * 2) * 0.12f * vib;
                }
            }
            case TRANSITION_3 -> {
                float conv = bell(t, 0, 8, 80, 100);
                float roar = bell(t, 26, 34, 60, 80);
                mixClaw(lc, C_SKY, roar);
                mixClaw(rc, C_SKY, roar);
                mixClaw(lc, C_SPREAD, conv * (1 - roar));
                mixClaw(rc, C_SPREAD, conv * (1 - roar));
                lc[5] += noise(age * 1.3f) * 0.30f * conv;
                rc[5] += noise(age * 1.2f + 4f) * 0.30f * conv;
                lc[3] += noise(age * 0.9f + 2f) * 0.20f * conv;
                rc[3] += noise(age * 0.95f + 7f) * 0.20f * conv;
                p.bodyPitch += noise(age * 1.4f) * 0.05f * conv - 0.20f * roar;
                p.bodyRoll += noise(age * 1.2f + 3f) * 0.05f * conv;
                p.headYaw += noise(age * 1.1f + 6f) * 0.25f * conv;
                p.headPitch -= 0.25f * roar;
                p.abdPitch += 0.12f * roar + noise(age + 2f) * 0.05f * conv;
                for (int i = 0; i < 8; i++) {
                    p.petalTwist[i] += noise(age * 0.8f + i * 1.7f) * 0.15f * conv;
                }
            }
            case DYING -> dying(s, p, lc, rc);
            case SOOTHED -> {
                float freeze = win(t, 0, 30);
                // The kneel holds from tick 120 to 190 and releases by 236, four ticks before the
                // 240-tick end.
                float kneel = win(t, 40, 120) * (1 - win(t, 190, 236));
                float bow = bell(t, 120, 150, 175, 200);
                mixClaw(lc, C_GUARD, freeze * 0.6f + kneel * 0.4f);
                mixClaw(rc, C_GUARD, freeze * 0.6f + kneel * 0.4f);
                p.crouch += 22f * kneel + 6f * bow;
                p.bodyPitch += 0.06f * kneel + 0.1f * bow;
                p.headPitch += 0.18f * kneel + 0.38f * bow;
                p.abdPitch -= 0.06f * kneel;
                p.splay += 0.5f * kneel;
                // Scales away all the head yaw built so far, including look and wrongness, as
                // freeze reaches 1 by tick 30.
                p.headYaw *= 1f - freeze;
                for (int i = 0; i < 8; i++) {
                    p.petalTwist[i] += Mth.m_14031_(age * 0.07f + i) * 0.03f * kneel;
                }
            }
            case FOLD -> {
                // The claws fold back from 80% C_WIDE while the crouch of 16 rises away, with a
                // small settle ring at tick 50.
                float back = 1 - win(t, 4, 50);
                float rise = win(t, 10, 56);
                mixClaw(lc, C_WIDE, back * 0.8f);
                mixClaw(rc, C_WIDE, back * 0.8f);
                p.crouch += 16f * (1 - rise) + ring(t, 50, 0.7f, 0.20f) * 2f;
                p.bodyPitch += 0.13f * (1 - rise);
                p.headPitch += 0.10f * (1 - rise);
                for (int i = 0; i < 8; i++) {
                    p.petalTwist[i] += bell(t, 6 + i * 3, 12 + i * 3, 24 + i * 3, 34 + i * 3) * 0.06f;
                }
            }
            default -> { }
        }
    }

    /**
     * Swings each claw with the gait at different phase offsets for the two sides, scaled by
     * stride, so crawling claws stop when stride is 0.
     */
    private static void crawlClaws(State s, float[] lc, float[] rc) {
        float gl = Mth.m_14031_(s.gait + 0.85f) * s.stride;
        float gr = Mth.m_14031_(s.gait + 3.3f) * s.stride;
        lc[0] += gl * 0.18f;
        lc[3] += gl * 0.2f;
        rc[0] += gr * 0.18f;
        rc[3] += gr * 0.2f;
    }

    private static void dying(State s, Pose p, float[] lc, float[] rc) {
        float t = s.t;
        float age = s.age;
        // Variant 1 overloads, blasts at tick 40 to 46, crumbles from 110 to 150, then sinks 40
        // units by tick 160. It assigns legBuckle and petalDroop outright and returns before the
        // default sequence.
        if (s.variant == 1) {
            // overload, blast, then crumble and sink
            float over = win(t, 0, 36) * (1 - win(t, 40, 44));
            float blasted = win(t, 40, 46);
            float crumble = win(t, 110, 150);
            mixClaw(lc, C_SPREAD, over + blasted * 0.6f * (1 - crumble));
            mixClaw(rc, C_SPREAD, over + blasted * 0.6f * (1 - crumble));
            mixClaw(lc, C_SLUMP, crumble);
            mixClaw(rc, C_SLUMP, crumble);
            lc[5] += noise(age * 2.5f) * 0.35f * over;
            rc[5] += noise(age * 2.4f + 3f) * 0.35f * over;
            p.bodyPitch += -0.22f * over
                    + noise(age * 2.2f) * 0.04f * over
                    - 0.10f * blasted * (1 - crumble)
                    + 0.12f * crumble;
            p.headPitch += -0.35f * over - 0.15f * blasted * (1 - crumble) + 0.5f * crumble;
            p.crouch += -10f * over + 70f * crumble;
            p.abdPitch += 0.15f * over - 0.15f * crumble;
            // The opening is held at least at 0.96 and boosted by the overload and blast, then cut
            // by up to 35% as the body crumbles.
            p.opening = Math.max(p.opening, 0.96f + 0.25f * over + 0.3f * blasted) * (1 - 0.35f * crumble);
            p.tremble += over * 0.012f;
            for (int leg = 0; leg < 6; leg++) {
                p.legBuckle[leg] = crumble;
            }
            for (int i = 0; i < 8; i++) {
                p.petalDroop[i] = crumble * (0.6f + 0.08f * i);
                p.petalTwist[i] += noise(age + i) * 0.2f * over;
            }
            p.sink = win(t, 120, 160) * 40f;
            return;
        }

        // 1. recoil from the final hit
        float recoil = bell(t, 0, 8, 16, 26);
        mixClaw(lc, C_SPREAD, recoil);
        mixClaw(rc, C_SPREAD, recoil);
        p.bodyPitch -= 0.18f * recoil;
        p.headPitch -= 0.30f * recoil;
        p.abdPitch += 0.10f * recoil;
        p.headRoll += Mth.m_14031_(age * 1.4f) * 0.06f * recoil;

        // 2. the six legs buckle one at a time in a fixed order
        int[] order = {4, 1, 0, 5, 2, 3};
        float sink = 0;
        float roll = 0;
        // Legs buckle at ticks 24, 32, … 64, each over 6 ticks, so the last is down by tick 70.
        // Each adds 9 to the sink plus a short rebound, and leans the body toward its own side.
        for (int k = 0; k < 6; k++) {
            int leg = order[k];
            float at = 24 + k * 8;                 // one buckle every 8 ticks
            float b = outCubic(t, at, at + 6);
            p.legBuckle[leg] = b;
            sink += b * 9f + ring(t, at + 6, 1.1f, 0.35f) * 2.5f; // small rebound
            roll += b * (legSide(leg) < 0 ? -1 : 1) * 0.025f;
        }

        // 3. the claws slump
        float droop = win(t, 28, 72);
        mixClaw(lc, C_SLUMP, droop);
        mixClaw(rc, C_SLUMP, droop);
        lc[0] += ring(t, 72, 0.7f, 0.20f) * 0.05f;
        rc[0] += ring(t, 74, 0.7f, 0.20f) * 0.05f;

        // 4. the body collapses and settles
        float collapse = inQuad(t, 130, 146);
        // The settle ring starts as the quadratic collapse ends at tick 146.
        float settle = ring(t, 146, 0.8f, 0.15f);
        p.crouch += sink + collapse * 46f + settle * 4f;
        p.bodyRoll += roll * (1 - collapse * 0.5f);
        p.bodyPitch += 0.04f * droop + 0.08f * collapse;
        p.headPitch += 0.25f * droop + 0.45f * collapse - settle * 0.05f;
        p.headRoll += 0.08f * droop;
        p.abdPitch -= 0.08f * droop + 0.14f * collapse;

        // 5. the bloom withers and the petals droop
        float wither = win(t, 60, 112);
        p.opening = Mth.m_14179_(wither, Math.max(p.opening, 0.4f), 0.42f);
        for (int i = 0; i < 8; i++) {
            // petals drop in a scrambled order
            int o = (i * 5) % 8;
            float drop = outBack(t, 60 + o * 6, 72 + o * 6); // overshoots before settling
            p.petalDroop[i] = drop * 0.55f + collapse * 0.15f;
            p.petalTwist[i] += Mth.m_14031_(age * 0.5f + i)
                    * 0.020f * bell(t, 60 + o * 6, 64 + o * 6, 72 + o * 6, 80 + o * 6);
        }
        // The sink ramps to 26 over the final 40 ticks of the 200-tick sequence.
        p.sink = win(t, 160, 200) * 26f;
    }

    // -------------------------------------------------------------- helpers

    public static int legSide(int leg) {
        // Legs 0 to 2 are on side -1, and 3 to 5 on side +1.
        return leg < 3 ? -1 : 1;
    }

    /**
     * Row 0 is treated as front and row 2 as rear in compute() and solveLegs().
     */
    public static int legRow(int leg) {
        return leg % 3;
    }

    /**
     * Maps legs 0–2 to chains 0–2 and legs 3–5 to chains 4–6, skipping chain 3, which belongs to a
     * claw, as does chain 7.
     */
    public static int chainOfLeg(int leg) {
        return leg < 3 ? leg : leg + 1;
    }

    /**
     * The foot stays down for the first 62% of its cycle and is raised only in the last 38%,
     * through m_14031_ of an eased swing times π.
     */
    public static float gaitLift(float gait, int leg) {
        float u = cycle(gait, legSide(leg), legRow(leg));
        return u < 0.62f ? 0 : Mth.m_14031_(sm((u - 0.62f) / 0.38f) * (float) Math.PI);
    }

    // true when the leg's cycle wrapped round, i.e. the foot has just come down

    public static boolean footDown(float gaitBefore, float gaitNow, int leg) {
        float a = cycle(gaitBefore, legSide(leg), legRow(leg));
        float b = cycle(gaitNow, legSide(leg), legRow(leg));
        // Only forward gait counts. A landing is reported when the cycle wraps past 1 back to 0,
        // or when it crosses 0.999 between the two samples.
        return gaitNow > gaitBefore && (b < a || (a < 0.999f && b >= 0.999f));
    }

    private static float cycle(float gait, int side, int index) {
        // Alternating half-cycle offsets split the legs into tripods: left rows 0 and 2 with right
        // row 1, and left row 1 with right rows 0 and 2. Small row and side offsets stagger each
        // tripod. Example: gait 0, left row 1 gives u ≈ 0.529.
        float delay = ((index + (side < 0 ? 0 : 1)) % 2 == 0 ? 0.0f : (float) Math.PI)
                      + index * 0.18f + (side > 0 ? 0.06f : 0);
        // Java's % keeps the sign of the dividend, so a negative gait gives a negative u, which
        // the next line wraps into [0,1).
        float u = ((gait + delay) / (2f * (float) Math.PI)) % 1f;
        return u < 0 ? u + 1f : u;
    }

    /**
     * Adds the same brace weight to all six legs. solveLegs() then moves the feet of unplanted
     * legs by it.
     */
    private static void brace(Pose p, float w) {
        for (int i = 0; i < 6; i++) {
            p.legBrace[i] += w;
        }
    }

    // Places each walking leg's foot target (planted feet, gait cycle or folded
    // flight pose) and solves the leg chain to reach it.

    private static void solveLegs(State s, Pose p) {
        // For each leg: place the hip through the body transform, pick a foot target, apply brace,
        // splay and buckle, blend toward the flight tuck, then solve the chain relative to the
        // hip. It needs fold, legBrace, legBuckle and splay already set by compute().
        float amount = s.stride;
        float fold = p.fold;
        float age = s.age;
        for (int leg = 0; leg < 6; leg++) {
            int c = chainOfLeg(leg);
            int side = legSide(leg);
            int row = legRow(leg);
            float[][] home = ColossusGeometry.POINTS[c];
            float[][] pts = p.chain[c];
            float[] root = ColossusGeometry.ROOTS[c];
            float[] hip = p.hip[c];
            float[] tip = home[home.length - 1];
            bodyPoint(p, root[0], root[1], root[2], hip);
            // The default target is the rest foot (root plus the last rest point), before any gait
            // or planting.
            float wrx = root[0] + tip[0];
            float wry = root[1] + tip[1];
            float wrz = root[2] + tip[2];
            float liftY;
            if (s.planted) {
                float[] f = s.feet[leg];
                wrx = f[0];
                wry = f[1];
                wrz = f[2];
                liftY = Math.max(0, s.lift[leg]);
                // Planted feet use the full lift regardless of stride.
                amount = 1f;
            } else {
                amount = s.stride;
                float u = cycle(s.gait, side, row);
                float swing = sm((u - 0.62f) / 0.38f);
                // reach goes from +1 at u = 0 through 0 at u = 0.31 to -1 at u = 0.62 during
                // stance, then eases back to +1 during the swing. At full stride this moves the
                // foot ±32 in z.
                float reach = u < 0.62f ? 1f - 2f * u / 0.62f : -1f + 2f * swing;
                liftY = u < 0.62f ? 0 : Mth.m_14031_(swing * (float) Math.PI);
                wry -= liftY * amount * 26f;
                wrz += reach * amount * 32f;
                wrx += side * liftY * amount * 5f;
            }
            // bracing and splay only move feet that are not planted
            if (!s.planted) {
                // With brace 1, the front row moves 12 back and the rear row 10 forward in z, and
                // every unplanted foot moves 10 outward.
                float b = p.legBrace[leg];
                wrx += side * b * 10f;
                wrz += (row == 0 ? -12 : row == 2 ? 10 : 0) * b;
                wrx += side * p.splay * 18f;
                wrz += (row - 1) * p.splay * 8f;
            }
            // buckling legs slide their foot outward
            float k = p.legBuckle[leg];
            // Buckling applies even to planted feet: at k = 1 a foot slides 38 outward, and front
            // and rear rows spread ±16 in z.
            if (k > 0) {
                wrx += side * k * 38f;
                wrz += (row - 1) * k * 16f;
            }
            // in flight the feet blend toward a tucked pose beside the hip
            if (fold > 0) {
                // The tuck point sits 164.8 out to the side and 88.8 from the hip in y, with small
                // per-leg drift. At fold 1 the target is this point alone.
                float ox = side * 82.4f * 2f;
                float oy = 44.4f * 2f + Mth.m_14031_(age * 0.08f + leg) * 3.0f;
                float oz = tip[2] * 0.72f + s.lagZ * 0.6f + Mth.m_14031_(age * 0.06f + leg * 1.3f) * 6.0f;
                wrx = Mth.m_14179_(fold, wrx, hip[0] + ox);
                wry = Mth.m_14179_(fold, wry, hip[1] + oy);
                wrz = Mth.m_14179_(fold, wrz, hip[2] + oz);
            }

            // Rest points are copied first, so any chain points past the four that spiderLeg()
            // writes keep their rest values.
            for (int i = 0; i < home.length; i++) {
                System.arraycopy(home[i], 0, pts[i], 0, 3);
            }

            if (fold > 0) {
                pts[1][0] *= 1f - 0.14f * fold;
                pts[2][0] *= 1f - 0.22f * fold;
            }
            pts[1][1] -= liftY * amount * (s.planted ? 22f : 8f) + k * 10f;
            if (s.planted) {
                pts[1][0] += side * liftY * 10f;
            }
            spiderLeg(pts, ColossusGeometry.LENGTHS[c],
                    wrx - hip[0], wry - hip[1], wrz - hip[2], liftY, fold);
        }
    }

    // Analytic three-segment leg: knee up and out, shin bending more while lifted or folded.

    private static void spiderLeg(float[][] pts, float[] len, float tx, float ty, float tz, float lift, float fold) {
        float l1 = len[0];
        float l2 = len[1];
        float l3 = len[2];
        // The horizontal direction to the target is the outward direction for knee and ankle. It
        // falls back to +x when the target is almost straight above or below.
        float hd = Mth.m_14116_(tx * tx + tz * tz);
        float ox = hd > 0.001f ? tx / hd : 1f;
        float oz = hd > 0.001f ? tz / hd : 0f;
        float lift01 = clamp01(lift);
        float L2 = l2 + l3;
        float D = Mth.m_14116_(tx * tx + ty * ty + tz * tz);
        // The reach is clamped between |l1 - L2| + 0.5 and l1 + L2 - 0.5, so the law-of-cosines
        // step below always has a valid triangle.
        float Dc = Math.max(Math.abs(l1 - L2) + 0.5f, Math.min(l1 + L2 - 0.5f, D));
        float vx = tx / Math.max(D, 0.001f);
        float vy = ty / Math.max(D, 0.001f);
        float vz = tz / Math.max(D, 0.001f);
        // q is straight-down (0, -1, 0) minus its component along the hip-to-target line. The
        // first knee estimate bends that way, falling back to the outward direction when the line
        // is nearly vertical.
        float qx = -vx * -vy;
        float qy = -1f + vy * vy;
        float qz = -vz * -vy;
        float ql = Mth.m_14116_(qx * qx + qy * qy + qz * qz);
        if (ql < 0.05f) {
            qx = ox;
            qy = 0f;
            qz = oz;
            ql = 1f;
        }
        qx /= ql;
        qy /= ql;
        qz /= ql;
        // The cosine of the hip angle between the hip-to-target line and the thigh, treating shin
        // and foot as one segment of length L2.
        float c0 = Mth.m_14036_((l1 * l1 + Dc * Dc - L2 * L2) / (2f * l1 * Dc), -1f, 1f);
        float s0 = Mth.m_14116_(Math.max(0f, 1f - c0 * c0));
        float kx = (vx * c0 + qx * s0) * l1;
        float ky = (vy * c0 + qy * s0) * l1;
        float kz = (vz * c0 + qz * s0) * l1;
        // This first knee is used only to find the knee-to-target direction. The final knee is
        // solved again below.
        float lx = tx - kx;
        float ly = ty - ky;
        float lz = tz - kz;
        float ll = Mth.m_14116_(lx * lx + ly * ly + lz * lz);
        if (ll < 0.001f) {
            lx = 0f;
            ly = 1f;
            lz = 0f;
            ll = 1f;
        }
        lx /= ll;
        ly /= ll;
        lz /= ll;
        // With no lift and no fold, bend is 0.3 and out is 0.42. A fully lifted foot gives bend
        // 0.75 and out 0.12, so the last segment tips further toward +y and less outward.
        float bend = 0.3f + 0.45f * lift01 + 0.5f * fold;
        float out = 0.42f - 0.3f * lift01 - 0.3f * fold;
        float dx = lx * (1f - bend) + ox * out * bend;
        float dy = ly * (1f - bend) + 0.9f * bend;
        float dz = lz * (1f - bend) + oz * out * bend;
        // The last segment's y part is kept at 0.35 or more before normalising, so it never points
        // back against +y.
        if (dy < 0.35f) {
            dy = 0.35f;
        }
        float dl = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        dx /= dl;
        dy /= dl;
        dz /= dl;
        // The ankle sits one l3 back from the target along the chosen direction.
        float ax = tx - dx * l3;
        float ay = ty - dy * l3;
        float az = tz - dz * l3;
        float d = Mth.m_14116_(ax * ax + ay * ay + az * az);
        // When the ankle has to be pulled into the two-bone range, the foot at pts[3] no longer
        // lands exactly on the target.
        float dc = Math.max(Math.abs(l1 - l2) + 0.5f, Math.min(l1 + l2 - 0.5f, d));
        if (dc != d) {
            float k = dc / Math.max(d, 0.001f);
            ax *= k;
            ay *= k;
            az *= k;
            d = dc;
        }
        float ux = ax / d;
        float uy = ay / d;
        float uz = az / d;
        // The same construction as q above, now for the hip-to-ankle line: the knee bends toward
        // the part of -y that is perpendicular to it.
        float nx = 0f - ux * -uy;
        float ny = -1f - uy * -uy;
        float nz = 0f - uz * -uy;
        float nl = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        if (nl < 0.05f) {
            nx = ox;
            ny = 0f;
            nz = oz;
            nl = 1f;
        }
        nx /= nl;
        ny /= nl;
        nz /= nl;
        float ca = (l1 * l1 + d * d - l2 * l2) / (2f * l1 * d);
        float sa = Mth.m_14116_(Math.max(0f, 1f - ca * ca));
        // The output chain is hip at the origin, knee, ankle and foot, all relative to the hip.
        pts[0][0] = 0f;
        pts[0][1] = 0f;
        pts[0][2] = 0f;
        pts[1][0] = (ux * ca + nx * sa) * l1;
        pts[1][1] = (uy * ca + ny * sa) * l1;
        pts[1][2] = (uz * ca + nz * sa) * l1;
        pts[2][0] = ax;
        pts[2][1] = ay;
        pts[2][2] = az;
        pts[3][0] = ax + dx * l3;
        pts[3][1] = ay + dy * l3;
        pts[3][2] = az + dz * l3;
    }

    // Turns the rest claw chain by its six angles: curl and wrist about the wrist
    // axis, elbow about the elbow axis, then the whole arm about the shoulder.

    public static void clawFK(float[][] out, float[][] home, int side, float[] c) {
        // Joints are turned from the outermost inward. Each rotation uses the rest-geometry axes,
        // which the outer joints have not yet moved, and then carries the already-bent segments
        // with it.
        for (int i = 0; i < home.length; i++) {
            System.arraycopy(home[i], 0, out[i], 0, 3);
        }
        float[] wr = WRIST[side];
        float[] el = ELBOW[side];
        // The curl is split in half over two tip joints, so curl 0.5 turns each by 0.25.
        float curl = c[5] * 0.5f;
        rotateAbout(out, 7, out[6], wr, curl);
        rotateAbout(out, 6, out[5], wr, curl);
        rotateAbout(out, 5, out[4], wr, c[4]);
        rotateAbout(out, 3, out[2], el, c[3]);
        // Yaw and roll are negated for side 1 so the same angle values mirror across the body;
        // pitch is shared.
        float ys = side == 0 ? 1f : -1f;
        for (int i = 1; i < out.length; i++) {
            float[] q = out[i];
            rotZ(q, ys * c[2]);
            rotY(q, ys * c[1]);
            rotX(q, c[0]);
        }
    }

    /**
     * Adds the weighted offset of the pose from C_REST instead of blending toward it, so several
     * mixes stack. Weights at or below 0 do nothing, and weights above 1 are capped at 1.
     */
    public static void mixClaw(float[] dst, float[] pose, float w) {
        if (w <= 0) {
            return;
        }
        if (w > 1) {
            w = 1;
        }
        for (int i = 0; i < 6; i++) {
            dst[i] += (pose[i] - C_REST[i]) * w;
        }
    }

    /**
     * Rotates about a pivot 160 units down the y axis, applying pitch, then yaw, then roll, and
     * adds bodyY afterwards.
     */
    public static void bodyPoint(Pose p, float x, float y, float z, float[] out) {
        float[] v = {x, y + 160f, z};
        rotX(v, p.bodyPitch);
        rotY(v, p.bodyYaw);
        rotZ(v, p.bodyRoll);
        out[0] = v[0];
        out[1] = v[1] - 160f + p.bodyY;
        out[2] = v[2];
    }

    /**
     * The same rotation order as bodyPoint() but without the pivot or bodyY, since it turns
     * offsets rather than positions.
     */
    private static void bodyDir(Pose p, float[] v) {
        rotX(v, p.bodyPitch);
        rotY(v, p.bodyYaw);
        rotZ(v, p.bodyRoll);
    }

    /**
     * A zero angle returns early and leaves the vector untouched.
     */
    static void rotX(float[] v, float a) {
        if (a == 0) {
            return;
        }
        float c = Mth.m_14089_(a);
        float s = Mth.m_14031_(a);
        float y = v[1];
        float z = v[2];
        v[1] = y * c - z * s;
        v[2] = y * s + z * c;
    }

    static void rotY(float[] v, float a) {
        if (a == 0) {
            return;
        }
        float c = Mth.m_14089_(a);
        float s = Mth.m_14031_(a);
        float x = v[0];
        float z = v[2];
        v[0] = x * c + z * s;
        v[2] = -x * s + z * c;
    }

    static void rotZ(float[] v, float a) {
        if (a == 0) {
            return;
        }
        float c = Mth.m_14089_(a);
        float s = Mth.m_14031_(a);
        float x = v[0];
        float y = v[1];
        v[0] = x * c - y * s;
        v[1] = x * s + y * c;
    }


    /**
     * Rodrigues rotation of every point from index from onward about the line through pivot along
     * k. k must be unit length, which normal() ensures for ELBOW and WRIST. pivot is read before
     * the loop, so it may be one of the points being turned.
     */
    private static void rotateAbout(float[][] pts, int from, float[] pivot, float[] k, float a) {
        if (a == 0) {
            return;
        }
        float px = pivot[0];
        float py = pivot[1];
        float pz = pivot[2];
        float c = Mth.m_14089_(a);
        float s = Mth.m_14031_(a);
        for (int i = from; i < pts.length; i++) {
            float x = pts[i][0] - px;
            float y = pts[i][1] - py;
            float z = pts[i][2] - pz;
            float dot = k[0] * x + k[1] * y + k[2] * z;
            float cx = k[1] * z - k[2] * y;
            float cy = k[2] * x - k[0] * z;
            float cz = k[0] * y - k[1] * x;
            pts[i][0] = px + x * c + cx * s + k[0] * dot * (1f - c);
            pts[i][1] = py + y * c + cy * s + k[1] * dot * (1f - c);
            pts[i][2] = pz + z * c + cz * s + k[2] * dot * (1f - c);
        }
    }

    // FABRIK solve of a chain rooted at the origin toward its current last point.

    private static void solve(float[][] p, float[] lengths) {
        int last = p.length - 1;
        float tx = p[last][0];
        float ty = p[last][1];
        float tz = p[last][2];
        float total = 0f;
        for (float length : lengths) {
            total += length;
        }
        float dist = Mth.m_14116_(tx * tx + ty * ty + tz * tz);
        if (dist >= total * 0.9998f) {
            for (int i = 1; i <= last; i++) {
                p[i][0] = p[i - 1][0] + tx / dist * lengths[i - 1];
                p[i][1] = p[i - 1][1] + ty / dist * lengths[i - 1];
                p[i][2] = p[i - 1][2] + tz / dist * lengths[i - 1];
            }
            return;
        }
        for (int pass = 0; pass < 10; pass++) {
            p[last][0] = tx;
            p[last][1] = ty;
            p[last][2] = tz;
            for (int i = last - 1; i >= 0; i--) {
                project(p[i], p[i + 1], lengths[i]);
            }
            p[0][0] = p[0][1] = p[0][2] = 0f;
            for (int i = 1; i <= last; i++) {
                project(p[i], p[i - 1], lengths[i - 1]);
            }
            float dx = p[last][0] - tx;
            float dy = p[last][1] - ty;
            float dz = p[last][2] - tz;
            if (dx * dx + dy * dy + dz * dz < 0.001f) {
                break;
            }
        }
    }

    private static void project(float[] moving, float[] fixed, float distance) {
        float x = moving[0] - fixed[0];
        float y = moving[1] - fixed[1];
        float z = moving[2] - fixed[2];
        float len = Mth.m_14116_(x * x + y * y + z * z);
        if (len < 0.0001f) {
            return;
        }
        moving[0] = fixed[0] + x / len * distance;
        moving[1] = fixed[1] + y / len * distance;
        moving[2] = fixed[2] + z / len * distance;
    }

    private static float[] sub(float[] a, float[] b) {
        return new float[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static float[] normal(float[] a) {
        float l = Mth.m_14116_(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
        return new float[] {a[0] / l, a[1] / l, a[2] / l};
    }
}
