/*
 * Checks BoardlingRig's two-bone leg IK. For four ages in the crouched angry stance it applies the
 * rig into a sink that records each bone's y and pitch. It then rebuilds each ankle by forward
 * kinematics from the hip, thigh and shin lengths, and requires the ankle to land within 0.01 of
 * the standing foot target that the test recomputes. The copied private constants must change
 * together with the rig.
 */
package dev.melvivik.plankrealm.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BoardlingRigTest {
    // Copies of BoardlingRig's private leg constants.
    private static final float BODY_Y = -28.48F;
    private static final float HIP_Y = 5.6F;
    private static final float THIGH = 10.4F;
    private static final float SHIN = 9.92F;
    private static final float ANKLE_Y = -2.56F;

    /** Keeps each bone's pitch (and the body's y offset). */
    private static final class Pitches implements BoneSink {
        /**
         * Bone name to {y, pitch}; a later call for the same bone overwrites the earlier one, so
         * the test sees the final pose.
         */
        final Map<String, float[]> bones = new HashMap<>();

        @Override
        public void add(String bone, float x, float y, float z, float pitch, float yaw, float roll) {
            bones.put(bone, new float[] {y, pitch});
        }

        @Override
        public void set(String bone, float x, float y, float z, float pitch, float yaw, float roll) {
            // set is recorded exactly like add.
            add(bone, x, y, z, pitch, yaw, roll);
        }

        @Override
        public void scale(String bone, float scale) {
        }

        @Override
        public void visible(String bone, boolean visible) {
        }
    }

    @Test
    void legIkPutsTheAnkleOnItsTarget() {
        String[] side = {"left", "right"};
        // Ages spread over the weight-shift sine, so both feet get lifted and level cases.
        for (float age : new float[] {5f, 60f, 170f, 240f}) {
            BoardlingRig.State s = new BoardlingRig.State();
            s.age = age;
            s.angry = true;                     // crouched stance, so the standing feet are reachable
            Pitches out = new Pitches();
            BoardlingRig.apply(s, out);

            float bodyY = out.bones.get("body")[0];
            // Index 1 of the body entry is its pitch, which tilts the hip about the body pivot.
            float bodyX = out.bones.get("body")[1];
            // standing targets: left foot forward, right foot back, each lifted by the weight shift
            float w = Mth.m_14031_(age * 0.021F);
            float[] targetY = {ANKLE_Y - Math.max(0f, w) * 0.6F, ANKLE_Y - Math.max(0f, -w) * 0.6F};
            float[] targetZ = {0.8F, -0.6F};

            // The body pitch rotates the HIP_Y offset in the (y, z) plane: cos gives the y part
            // and sin the z part.
            float hipY = BODY_Y + bodyY + HIP_Y * (float) Math.cos(bodyX);
            float hipZ = HIP_Y * (float) Math.sin(bodyX);
            for (int i = 0; i < 2; i++) {
                float reach = (float) Math.hypot(targetY[i] - hipY, targetZ[i] - hipZ);
                // The target must lie strictly between 25% and 99.9% of the full leg length, or no
                // exact two-bone solution would reach it.
                assertTrue(reach < (THIGH + SHIN) * 0.999F && reach > (THIGH + SHIN) * 0.25F,
                        "target out of reach: " + reach);
                // forward kinematics in the (y, z) plane, angle measured from +y toward +z
                float thigh = out.bones.get(side[i] + "_thigh")[1] + bodyX;
                float shin = thigh + out.bones.get(side[i] + "_shin")[1];
                float ankleY = hipY + THIGH * (float) Math.cos(thigh) + SHIN * (float) Math.cos(shin);
                float ankleZ = hipZ + THIGH * (float) Math.sin(thigh) + SHIN * (float) Math.sin(shin);
                assertEquals(targetY[i], ankleY, 0.01F, side[i] + " ankle y at age " + age);
                assertEquals(targetZ[i], ankleZ, 0.01F, side[i] + " ankle z at age " + age);
            }
        }
    }
}
