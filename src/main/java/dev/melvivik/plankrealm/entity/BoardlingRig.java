/*
 * Turns a State snapshot of the Boardling into per-bone offsets and rotations and writes them to a
 * BoneSink. apply builds every pose from zero on each call, then stacks layers in a fixed order:
 * idle breathing and sway, mood posture, walking or standing feet, freeze, momentum lag, alert,
 * attack, flinch, stagger, knock-down, spawn and death. Only after all layers does two-bone leg IK
 * turn the summed hip height, body pitch and ankle targets into thigh, shin and foot pitch. The
 * curve helpers forward to ColossusRig so both rigs share the same shaping functions.
 */
package dev.melvivik.plankrealm.entity;

import net.minecraft.util.Mth;

/**
 * The Boardling's procedural animator. Idle breathing and sway, a two-legged walk with leg IK,
 * attack swings, reactions (alert, flinch, stagger, knock-down, frozen), spawn and death are
 * layered into per-bone offsets and rotations that are sent to a {@link BoneSink}.
 */
public final class BoardlingRig {
    /** Swing length in ticks and the impact frame. */
    public static final int ATTACK_LENGTH = 30;
    /**
     * Tick on which the swing's impact ring starts and the inQuad ramp from tick 11 finishes.
     */
    public static final int ATTACK_HIT = 15;
    /**
     * Upper bound of the window that drives the death loosening, which separates head, arms and
     * shins.
     */
    public static final int DEATH_LENGTH = 44;
    /**
     * The spawn timer's full length; the spawn weight is derived from APPEAR_LENGTH minus the
     * remaining appear time.
     */
    public static final int APPEAR_LENGTH = 40;
    /**
     * End point of the alert bell, so the alert head snap is shaped over 18 ticks.
     */
    public static final int ALERT_LENGTH = 18;
    public static final int DOWN_LENGTH = 70;

    /**
     * Mutable inputs that the caller fills before each apply call; apply reads every field and
     * writes none, so one instance can be reused across frames.
     */
    public static final class State {
        public float age;
        /**
         * Walk phase; apply multiplies it by 0.62, so one full two-step cycle takes 2π / 0.62 ≈
         * 10.1 units.
         */
        public float walkPos;
        /**
         * Limited to 0..1 by apply; values at or below 0.01 select the standing pose.
         */
        public float walkSpeed;
        /**
         * Degrees; apply bounds yaw to ±40 and pitch to ±30 before converting to radians.
         */
        public float headYaw;
        public float headPitch;
        /** Attack age 0..ATTACK_LENGTH; 0 = inactive. */
        public float attack;
        /** 0 = both arms, 1 = left arm, 2 = right arm. */
        public int attackVariant;
        /** Spawn timer; 0 = done. */
        public float appear;
        public float alert;
        public float flinch;
        /**
         * Sign of the flinch lean: it is multiplied into both body roll and the opposite head
         * roll.
         */
        public float flinchSide;
        /** Dying age 0..DEATH_LENGTH; 0 = alive. */
        public float death;
        /**
         * Both flags are read on their own and can be true together, in which case their offsets
         * add.
         */
        public boolean angry;
        public boolean calm;
        /** Frozen time in ticks; 0 = not frozen. */
        public float frozen;
        /**
         * Knock-down age; the fall, lying and get-up windows run from 0 to 66 ticks.
         */
        public float down;
        /**
         * Remaining stagger time; apply treats 18 minus this as elapsed ticks.
         */
        public float stagger;
        /** Momentum lag. */
        public float lagX;
        public float lagZ;
        /**
         * Per-entity variety: bits pick the sway phase, the lame leg, the hitch steps, the frozen
         * twitch pattern and the lean and roll sides.
         */
        public long seed;
    }

    /**
     * Index 0 is the left side and takes the negative mirror sign in every per-side loop.
     */
    private static final String[] SIDE = {"left", "right"};
    /**
     * Rest heights for the IK: body origin, hip below it, ankle target, plus thigh and shin
     * lengths whose sum of 20.32 bounds the hip-to-ankle reach.
     */
    private static final float BODY_Y = -28.48F;
    private static final float HIP_Y = 5.6F;
    private static final float THIGH = 10.4F;
    private static final float SHIN = 9.92F;
    private static final float ANKLE_Y = -2.56F;

    private BoardlingRig() {
    }

    /**
     * Thin forwards to ColossusRig's helpers of the same name, so changing a curve there changes
     * this rig too.
     */
    private static float sm(float x) {
        return ColossusRig.sm(x);
    }

    private static float win(float t, float a, float b) {
        return ColossusRig.win(t, a, b);
    }

    private static float bell(float t, float a, float b, float c, float d) {
        return ColossusRig.bell(t, a, b, c, d);
    }

    private static float ring(float t, float t0, float f, float k) {
        return ColossusRig.ring(t, t0, f, k);
    }

    /**
     * All pose channels start at zero on each call, so nothing carries from one frame to the next;
     * later layers add on top of earlier ones, and the IK must run last because it reads the final
     * bodyX, bodyY, legY, legZ and the plant weight.
     */
    public static void apply(State s, BoneSink out) {
        float age = s.age;
        float bodyY = 0.0F;
        float bodyX = 0.0F;
        float bodyYRot = 0.0F;
        float bodyZ = 0.0F;
        float headX = 0.0F;
        float headY = 0.0F;
        float headZ = 0.0F;
        float[] armX = new float[2];
        float[] armZ = new float[2];
        float[] armY = new float[2];
        float[] foreX = new float[2];
        float[] handX = new float[2];
        float[] handZ = new float[2];
        float[] thighX = new float[2];
        float[] thighZ = new float[2];
        float[] shinX = new float[2];
        float[] footX = new float[2];
        float[] curl = new float[2];
        float[] thumb = new float[2];
        float[] legZ = new float[2];
        float[] legY = new float[2];
        // IK blend: 1 gives full computed leg angles, lower values fade them out while the
        // Boardling lies on its back.
        float plant = 1.0F;
        boolean angry = s.angry;
        float posture = angry ? 1.0F : 0.0F;

        float breathe = Mth.m_14031_(age * 0.08F);
        bodyY += breathe * 0.35F;
        bodyX += breathe * 0.012F;
        // The seed's low three bits offset the phase by 0..7, so Boardlings spawned together do
        // not sway in step; the standing feet reuse this exact term.
        float shift = Mth.m_14031_(age * 0.021F + (s.seed & 7L));
        bodyZ += shift * 0.025F;
        for (int i = 0; i < 2; i++) {
            // An offset of π puts the two arms in opposite phase.
            float o = i * 3.1415927F;
            armX[i] += Mth.m_14031_(age * 0.055F + o) * 0.035F;
            // -1 for the left arm and +1 for the right mirrors the roll so both arms hang outward.
            armZ[i] += (i == 0 ? -1 : 1) * (0.03F + Mth.m_14031_(age * 0.043F + o) * 0.02F);
            foreX[i] -= 0.08F + Mth.m_14031_(age * 0.06F + o + 1.0F) * 0.04F;
            curl[i] += Mth.m_14031_(age * 0.075F + i) * 0.06F + 0.05F;
        }
        // a slow head tilt that alternates sides every 160 ticks
        float tiltWindow = age % 160.0F;
        // The sign flips every 160 ticks: ages 0..159 tilt one way, 160..319 the other.
        float tilt = bell(tiltWindow, 10.0F, 22.0F, 60.0F, 78.0F)
                * (((int) (age / 160.0F) & 1) == 0 ? 1 : -1);
        headZ += tilt * (angry ? 0.05F : 0.22F) + Mth.m_14031_(age * 0.035F) * (angry ? 0.02F : 0.06F);
        // 0.017453292 is π/180, converting the degree inputs to radians.
        headY += Mth.m_14036_(s.headYaw, -40.0F, 40.0F) * 0.017453292F;
        headX += Mth.m_14036_(s.headPitch, -30.0F, 30.0F) * 0.017453292F + Mth.m_14031_(age * 0.045F) * 0.025F;

        if (posture > 0.0F) {
            bodyX += 0.22F;
            bodyY += 1.6F;
            headX -= 0.25F;
            for (int i = 0; i < 2; i++) {
                armX[i] -= 0.55F;
                armZ[i] += (i == 0 ? -1 : 1) * 0.22F;
                foreX[i] -= 0.45F;
                curl[i] -= 0.25F;
            }
        }
        if (s.calm) {
            bodyX += 0.06F;
            headX += 0.22F;
            headZ += Mth.m_14031_(age * 0.05F) * 0.08F;
            for (int i = 0; i < 2; i++) {
                armX[i] += 0.05F;
                curl[i] += 0.25F;
            }
        }

        // Example: calm at speed 1 gives stride 0.9; stride × 1.5 caps at 1, so stepLen is 12.5
        // and stepHeight 4.2. Angry at speed 0.5 gives stride 0.575, factor 0.8625 and stepLen ≈
        // 14.7.
        float speed = Mth.m_14036_(s.walkSpeed, 0.0F, 1.0F);
        if (speed > 0.01F) {
            float cycle = s.walkPos * 0.62F;
            float stride = speed * (angry ? 1.15F : 0.9F);
            float stepLen = (angry ? 17.0F : 12.5F) * Math.min(1.0F, stride * 1.5F);
            float stepHeight = (angry ? 3.4F : 4.2F) * Math.min(1.0F, stride * 1.5F);
            bodyY += (angry ? 2.2F : 0.9F) * Math.min(1.0F, stride * 1.5F);

            // The lowest seed bit picks which leg lifts to only 35% of stepHeight while angry.
            int lame = (int) (s.seed & 1L);
            float step = cycle / 6.2831855F;
            // Index of the current half cycle; it advances each time a leg switches between stance
            // and swing.
            int stepNo = Mth.m_14143_(step * 2.0F);
            // seeded per-step hitch: some steps lift the foot less
            boolean hitch = ((stepNo * 1103515245 + (int) s.seed) >>> 7) % 7 == 0;
            // Largest early-stance weight over both legs; it drives the body drop and head nod on
            // foot strike.
            float strike = 0.0F;
            for (int i = 0; i < 2; i++) {
                // Leg 1 runs half a cycle behind leg 0; at step 0.2, leg 0 has u 0.2 (stance) and
                // leg 1 has u 0.7 (swing, k 0.25).
                float u = step + i * 0.5F;
                u -= Mth.m_14143_(u);
                float y = 0.0F;
                float z;
                // The first 60% of each leg's cycle is stance and the last 40% is swing. With
                // stepLen 12.5, stance k 0.5 puts z at 0 and the range spans ±6.25.
                if (u < 0.6F) {
                    // stance: the foot slides back along the ground
                    float k = u / 0.6F;
                    z = -stepLen * 0.5F + stepLen * k;
                    // Only the first 18% of stance contributes, which marks the moment of foot
                    // strike.
                    strike = Math.max(strike, 1.0F - sm(k / 0.18F));
                } else {
                    // swing: the foot lifts and returns forward
                    float k = (u - 0.6F) / 0.4F;
                    float e = sm(k);
                    z = stepLen * 0.5F - stepLen * e;
                    float lift = Mth.m_14031_(k * 3.1415927F) * stepHeight
                            * (angry && i == lame ? 0.35F : 1.0F);
                    // Only the leg swinging in this half cycle is hitched: leg 0 swings in odd
                    // step numbers, leg 1 in even ones.
                    if (hitch && i != (stepNo & 1)) {
                        lift *= 0.45F;
                    }
                    y = -lift;
                    footX[i] += Mth.m_14031_(k * 3.1415927F) * 0.55F * stride - (1.0F - e) * 0.2F * stride;
                }
                legZ[i] += z;
                legY[i] += y;
                // the opposite arm swings against this leg
                float legSwing = -z / Math.max(1.0F, stepLen * 0.5F);
                int o = 1 - i;
                armX[o] += -legSwing * (angry ? 0.32F : 0.48F) * stride;
                foreX[o] -= (0.12F + Math.max(0.0F, legSwing) * 0.35F) * stride;
                handX[o] += legSwing * 0.12F * stride;
                armZ[o] += (o == 0 ? -1 : 1) * (0.04F + Math.abs(legSwing) * 0.04F) * stride;
                curl[o] += Math.max(0.0F, -legSwing) * 0.18F * stride;
            }
            // Phase of leg 0 alone, used to sign the body sway and head roll by which leg is
            // planted.
            float u0 = step - Mth.m_14143_(step);
            float stance0 = u0 < 0.6F ? 1.0F : 0.0F;
            bodyY += strike * 1.1F * stride
                    + (1.0F - Math.abs(Mth.m_14089_(cycle))) * -0.6F * stride + 0.4F * stride;
            bodyZ += (stance0 * 2.0F - 1.0F) * 0.05F * stride;
            bodyYRot += Mth.m_14031_(cycle) * 0.13F * stride;
            bodyX += (angry ? 0.24F : 0.07F) * stride + strike * 0.03F * stride;
            headY -= Mth.m_14031_(cycle) * 0.11F * stride;
            headX -= strike * 0.06F * stride - (angry ? 0.12F : 0.0F);
            headZ -= (stance0 * 2.0F - 1.0F) * 0.035F * stride
                    + ring(step * 2.0F - stepNo, 0.02F, 3.0F, 6.0F) * 0.04F;
            if (hitch) {
                headZ += 0.08F * bell(step * 2.0F - stepNo, 0.0F, 0.1F, 0.3F, 0.6F)
                        * (stepNo % 2 == 0 ? 1 : -1);
                bodyY += 0.5F * stride;
            }
            if (angry) {
                for (int i = 0; i < 2; i++) {
                    armX[i] -= 0.25F;
                    curl[i] -= 0.35F + 0.15F * Mth.m_14031_(age * 0.7F + i * 2);
                }
            }
        } else {
            // standing: the feet shift their weight with the idle sway
            float w = Mth.m_14031_(age * 0.021F + (s.seed & 7L));
            legY[0] -= Math.max(0.0F, w) * 0.6F;
            legY[1] -= Math.max(0.0F, -w) * 0.6F;
            legZ[0] += 0.8F;          // left leg reaches forward (+Z)
            legZ[1] -= 0.6F;          // right leg steps back
        }

        // fz ramps over the first 3 ticks of freezing; at 1.5 ticks it is 0.5. At fz 1 the next
        // two lines exactly cancel the idle breathing.
        if (s.frozen > 0.0F) {
            float fz = Math.min(1.0F, s.frozen / 3.0F);
            bodyY -= breathe * 0.35F * fz;
            bodyX -= breathe * 0.012F * fz;
            for (int i = 0; i < 2; i++) {
                armX[i] -= 0.45F * fz;
                foreX[i] -= 0.25F * fz;
                curl[i] -= 0.3F * fz;
            }
            bodyX += 0.12F * fz;
            headX -= 0.1F * fz;

            // head twitch once every 70 ticks, then a slow lean to one side
            int beat = (int) (s.frozen / 70.0F);
            // Example: frozen 150 gives beat 2 and local 10, so jerk is 1. Each beat ramps in over
            // its first tick, and beat 0 has no twitch.
            float local = s.frozen - beat * 70.0F;
            float jerk = local < 1.0F ? local : 1.0F;
            // The twitch pattern comes from seed bits above the lowest three plus seven per beat,
            // masked to 0..3; hs - 1.5 spreads the yaw between -0.105 and +0.105.
            int hs = (int) ((s.seed >> 3) + beat * 7) & 3;
            if (beat > 0) {
                headY += (hs - 1.5F) * 0.07F * jerk;
                headZ += ((hs & 1) == 0 ? 1 : -1) * 0.05F * jerk;
            }
            float lean = ColossusRig.sm((s.frozen - 40.0F) / 80.0F);
            headZ += ((s.seed & 1L) == 0L ? 1 : -1) * 0.62F * lean;
            headX += 0.18F * lean;
        }
        // momentum lag
        bodyX += s.lagZ * 0.04F;
        bodyZ += s.lagX * 0.04F;
        headX -= s.lagZ * 0.05F;
        for (int i = 0; i < 2; i++) {
            armX[i] += s.lagZ * 0.15F;
        }
        if (s.alert > 0.0F) {
            float t = s.alert;
            float snap = bell(t, 0.0F, 2.0F, 8.0F, ALERT_LENGTH);
            headX -= 0.3F * snap;
            headZ += ring(t, 0.0F, 1.4F, 0.25F) * 0.15F;
            bodyY -= 1.2F * snap;
            bodyX -= 0.08F * snap;
            for (int i = 0; i < 2; i++) {
                armZ[i] += (i == 0 ? -1 : 1) * 0.25F * snap;
                curl[i] -= 0.4F * snap;
                foreX[i] -= 0.3F * snap;
            }
        }
        if (s.attack > 0.0F) {
            float t = s.attack;
            // The weights share the ATTACK_HIT ramp: wind fades as hit rises from tick 11 to 15,
            // hit fades in the recovery window from tick 19 to 30, and imp rings from the impact
            // tick.
            float wind = sm(t / 11.0F) * (1.0F - ColossusRig.inQuad(t, 11.0F, ATTACK_HIT));
            float hit = ColossusRig.inQuad(t, 11.0F, ATTACK_HIT) * (1.0F - win(t, 19.0F, ATTACK_LENGTH));
            float imp = ring(t, ATTACK_HIT, 1.1F, 0.3F);
            float rec = win(t, 19.0F, ATTACK_LENGTH);
            if (s.attackVariant == 0) {
                // both arms raised high and brought down together
                for (int i = 0; i < 2; i++) {
                    armX[i] += -2.55F * wind - 0.45F * hit;
                    armZ[i] += (i == 0 ? -1 : 1) * (0.28F * wind - 0.12F * hit);
                    foreX[i] += -0.95F * wind + 0.25F * hit;
                    handX[i] += 0.35F * wind + 0.2F * hit;
                    curl[i] += -0.45F * wind + 0.75F * hit;
                }
                bodyX += -0.18F * wind + 0.42F * hit + imp * 0.05F;
                bodyY += -1.2F * wind + 3.0F * hit + imp;
                headX += 0.25F * wind - 0.15F * hit;
                legZ[0] -= 4.5F * hit;
                legZ[1] += 1.5F * hit;
                legY[0] -= 2.5F * bell(t, 11.0F, 13.0F, 14.0F, 15.0F);
            } else {
                // one-armed swing across the body (variant 1 = left, 2 = right)
                int a = s.attackVariant == 1 ? 0 : 1;
                int o = 1 - a;
                float d = a == 0 ? -1.0F : 1.0F;             // mirrored sign for the swinging side
                armX[a] += -1.9F * wind - 1.1F * hit;
                armZ[a] += d * (0.85F * wind - 0.75F * hit);
                armY[a] += d * (-0.3F * wind + 0.6F * hit);
                foreX[a] += -0.8F * wind + 0.2F * hit;
                curl[a] += -0.5F * wind + 0.8F * hit;
                handZ[a] += d * 0.3F * hit;
                // The off arm is pulled in and curled by the sum of wind and hit, so it braces for
                // the whole swing.
                armX[o] += -0.6F * (wind + hit);
                foreX[o] -= 0.9F * (wind + hit);
                curl[o] += 0.5F * (wind + hit);
                bodyYRot += d * (0.35F * wind - 0.55F * hit) + imp * 0.06F * d;
                bodyX += 0.05F * wind + 0.25F * hit;
                bodyY += 1.6F * hit + imp * 0.6F;
                headY -= d * (0.25F * wind - 0.4F * hit);
                legZ[o] -= 3.5F * hit;
                legY[o] -= 2.0F * bell(t, 11.0F, 13.0F, 14.0F, 15.0F);
                legZ[a] += 1.2F * hit;
            }
            float settle = (1.0F - rec) * 0.0F;
            bodyX += settle;
        }
        if (s.flinch > 0.0F) {
            // Squaring makes the reaction fall off faster: flinch 0.5 gives weight 0.25.
            float f = s.flinch * s.flinch;
            bodyX -= 0.25F * f;
            bodyZ += s.flinchSide * 0.18F * f;
            headX -= 0.35F * f;
            headZ -= s.flinchSide * 0.2F * f;
            for (int i = 0; i < 2; i++) {
                armX[i] -= 0.4F * f;
                armZ[i] += (i == 0 ? -1 : 1) * 0.35F * f;
                curl[i] -= 0.5F * f;
            }
        }
        if (s.stagger > 0.0F) {
            // reel back, skid, recover
            float e = 18.0F - s.stagger;
            float k = sm(s.stagger / 6.0F);
            float snap = bell(e, 0.0F, 1.5F, 3.0F, 8.0F);
            float rock = ring(e, 1.0F, 1.15F, 0.2F);
            bodyX -= (0.42F * snap + 0.16F + 0.1F * rock) * k;
            bodyZ += 0.1F * rock * k * (s.seed % 2L == 0L ? 1 : -1);
            headX -= (0.55F * snap + 0.12F + 0.14F * rock) * k;
            headZ -= 0.12F * rock * k;
            bodyY -= 0.8F * snap * k;
            for (int i = 0; i < 2; i++) {
                armX[i] -= (1.25F * snap + 0.45F) * k;
                armZ[i] += (i == 0 ? -1 : 1) * (0.85F * snap + 0.3F) * k;
                curl[i] -= 0.6F * k;
            }
            legZ[0] += 2.8F * ColossusRig.outCubic(e, 0.0F, 5.0F) * k;
            legZ[1] -= 1.2F * k;
        }
        // Knock-down lying weight; it stays 0 unless down is active, and it later decides whether
        // the feet stay planted.
        float laid = 0.0F;
        if (s.down > 0.0F) {
            // knocked down: drop, lie on the back with twitches, then get back up
            float t = s.down;
            float fall = ColossusRig.inQuad(t, 0.0F, 9.0F);
            float bounce = ring(t, 9.0F, 1.3F, 0.35F);
            float rise = win(t, 52.0F, 66.0F);
            float jerk = bell(t, 52.0F, 55.0F, 58.0F, 62.0F);
            // The rise window from tick 52 to 66 cancels fall, and the 22.5 body drop lowers the
            // body to the ground while laid is 1.
            laid = fall * (1.0F - rise);
            bodyX += -1.48F * laid + 0.05F * bounce * (1.0F - rise) + 0.35F * jerk;
            bodyY += 22.5F * laid + 0.8F * bounce * (1.0F - rise);
            headX += 0.25F * laid + 0.3F * ring(t, 9.0F, 0.9F, 0.25F) * (1.0F - rise);
            float twitch = bell(t, 26.0F, 27.0F, 28.0F, 30.0F) + bell(t, 40.0F, 41.0F, 42.0F, 44.0F);
            headY += 0.5F * bell(t, 30.0F, 38.0F, 50.0F, 54.0F) * (s.seed % 2L == 0L ? 1 : -1);
            for (int i = 0; i < 2; i++) {
                armX[i] += -2.6F * laid + 1.1F * rise * (1.0F - rise) * 4.0F * jerk;
                armZ[i] += (i == 0 ? -1 : 1) * 0.55F * laid;
                curl[i] += 0.5F * twitch - 0.4F * laid;
                legZ[i] += 10.0F * laid;
                footX[i] += 0.3F * laid;
            }
        }
        float spread = 0.0F;
        // Weight derived from APPEAR_LENGTH minus the remaining time, so it starts at 1 minus
        // sm(0) when appear is 40; spread also offsets arms and thighs at output.
        if (s.appear > 0.0F) {
            // spawn: starts spread out and low, settles with a ring
            float k = 1.0F - sm((APPEAR_LENGTH - s.appear) / APPEAR_LENGTH);
            spread = k;
            bodyY += 10.0F * k;
            headX += 0.9F * k;
            for (int i = 0; i < 2; i++) {
                armX[i] += 0.6F * k;
                armZ[i] += (i == 0 ? -1 : 1) * 0.9F * k;
                curl[i] += 0.8F * k;
            }
            float snap = ring(APPEAR_LENGTH - s.appear, 28.800001F, 1.0F, 0.25F);
            bodyY += snap * 0.8F;
            headZ += snap * 0.12F;
        }
        float loosen = 0.0F;
        // The death layers never reset bodyY or the leg targets themselves; the IK below turns the
        // dropped body and moved ankles into folded legs.
        if (s.death > 0.0F) {
            // recoil, fold at the knees, fall forward, then the parts come loose
            float t = s.death;
            float recoil = bell(t, 0.0F, 3.0F, 5.0F, 9.0F);
            float knees = ColossusRig.outCubic(t, 4.0F, 14.0F);
            float fall = ColossusRig.inQuad(t, 12.0F, 24.0F);
            float bounce = ring(t, 24.0F, 1.2F, 0.3F);
            bodyX += -0.3F * recoil + 0.25F * knees + 1.25F * fall + bounce * 0.06F;
            bodyY += 10.5F * knees + 10.5F * fall + bounce * 0.8F;
            headX += -0.5F * recoil + 0.35F * knees - 0.4F * fall;
            headZ += 0.25F * knees * (s.seed % 2L == 0L ? 1 : -1);
            for (int i = 0; i < 2; i++) {
                legZ[i] += 7.0F * fall + (i == 0 ? -1.5F : 1.0F) * knees;
                footX[i] += 0.9F * fall;
                armX[i] += -0.5F * recoil + 0.4F * knees - 2.6F * fall;
                armZ[i] += (i == 0 ? -1 : 1) * (0.35F * recoil + 0.25F * fall);
                foreX[i] += -0.3F * fall;
                curl[i] += 0.6F * knees;
            }
            // Drives the output offsets that pull head, arms and shins away from their sockets in
            // the late part of the death.
            loosen = win(t, 26.0F, DEATH_LENGTH);
        }
        // The feet stay planted until laid passes 0.3; at laid 0.5 the blend input is 0.5.
        if (laid > 0.3F) {
            plant = 1.0F - sm((laid - 0.3F) / 0.4F); // feet come off the ground while lying down
        }

        // two-bone leg IK from the hip to the ankle target; plant blends it out
        for (int i = 0; i < 2; i++) {
            // The hip point follows the body pitch: it hangs HIP_Y below the body origin, tilted
            // by bodyX.
            float c = Mth.m_14089_(bodyX);
            float sn = Mth.m_14031_(bodyX);
            float hy = BODY_Y + bodyY + HIP_Y * c;
            float hz = HIP_Y * sn;
            float ay = ANKLE_Y + legY[i];
            float az = legZ[i];
            float dy = ay - hy;
            float dz = az - hz;
            float d = Mth.m_14116_(dy * dy + dz * dz);
            // The reach is bounded between 5.08 and about 20.30. Staying just under the full leg
            // length of 20.32 keeps the thigh-shin-reach triangle valid.
            d = Mth.m_14036_(d, (THIGH + SHIN) * 0.25F, (THIGH + SHIN) * 0.999F);
            float phi = (float) Math.atan2(dz, dy);
            // Law of cosines for the angle at the hip between the reach line and the thigh; the
            // argument is bounded to -1..1 so Math.acos never returns NaN.
            float beta = (float) Math.acos(Mth.m_14036_(
                    (THIGH * THIGH + d * d - SHIN * SHIN) / (2.0F * THIGH * d), -1.0F, 1.0F));
            // π minus the interior knee angle, so a straight leg gives 0 and deeper crouches give
            // larger bends.
            float knee = 3.1415927F - (float) Math.acos(Mth.m_14036_(
                    (THIGH * THIGH + SHIN * SHIN - d * d) / (2.0F * THIGH * SHIN), -1.0F, 1.0F));
            float thighWorld = phi - beta;
            // Removing bodyX makes the thigh angle relative to the body; with full plant, the
            // body, thigh, shin and foot IK pitches sum to zero, which keeps the foot level.
            thighX[i] += plant * (thighWorld - bodyX) + (1.0F - plant) * 0.0F;
            shinX[i] += plant * knee;
            footX[i] += plant * -(thighWorld + knee);
            thighZ[i] -= bodyZ;
        }

        // Every call uses add, so these values stack on whatever the sink already holds for a
        // bone.
        out.add("body", s.lagX * 0.05F, bodyY, 0.0F, bodyX, bodyYRot, bodyZ);
        out.add("head", 0.0F, -loosen * 1.5F, -loosen * 1.0F, headX, headY, headZ + loosen * 0.4F);
        for (int i = 0; i < 2; i++) {
            String n = SIDE[i];
            float d = i == 0 ? -1.0F : 1.0F;
            // Spawn spread and death loosening push each side outward by its mirror sign; at
            // spread 1 the upper arm sits 7 units out and 3 units up.
            float sx = d * (spread * 7.0F + loosen * 2.2F);
            float sy = -spread * 3.0F;
            out.add(n + "_upper_arm", sx, sy, loosen * 0.6F, armX[i], armY[i], armZ[i] + d * loosen * 0.5F);
            out.add(n + "_forearm", 0.0F, loosen * 0.9F, 0.0F, foreX[i], 0.0F, d * loosen * 0.3F);
            out.add(n + "_hand", 0.0F, loosen * 0.6F, 0.0F, handX[i], 0.0F, handZ[i]);
            out.add(n + "_thigh", d * (spread * 3.0F + loosen * 1.2F), spread * 2.0F, 0.0F, thighX[i], 0.0F,
                    thighZ[i] + d * 0.02F);
            out.add(n + "_shin", 0.0F, loosen * 1.0F, 0.0F, shinX[i], 0.0F, d * loosen * 0.25F);
            out.add(n + "_foot", 0.0F, 0.0F, 0.0F, footX[i], 0.0F, 0.0F);
            for (int j = 0; j < 3; j++) {
                // A small per-finger wobble with a different phase per finger and side keeps the
                // hands from looking frozen.
                float jitter = Mth.m_14031_(age * 0.11F + j * 1.9F + i * 2.3F) * 0.03F;
                // Outer fingers curl more: curl 0.5 gives -0.40, -0.46 and -0.52 pitch for fingers
                // 0, 1 and 2. The roll fans fingers 0 and 2 apart, leaves finger 1 centred and
                // closes them as curl nears 1.
                out.add(n + "_finger_" + j, 0.0F, 0.0F, 0.0F, -(curl[i] * (0.8F + j * 0.12F)) + jitter, 0.0F,
                        d * (j - 1) * 0.04F * (1.0F - curl[i]));
                out.add(n + "_finger_tip_" + j, 0.0F, 0.0F, 0.0F, -curl[i] * 0.9F, 0.0F, 0.0F);
            }
            out.add(n + "_thumb", 0.0F, 0.0F, 0.0F, -curl[i] * 0.4F + thumb[i], 0.0F, d * curl[i] * 0.3F);
        }
    }
}
