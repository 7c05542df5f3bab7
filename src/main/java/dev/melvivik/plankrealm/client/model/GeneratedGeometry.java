package dev.melvivik.plankrealm.client.model;

import dev.melvivik.plankrealm.entity.BoneSink;
import dev.melvivik.plankrealm.entity.ColossusAnimator;
import dev.melvivik.plankrealm.entity.ColossusGeometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Bone trees of the two entity models, built from plain boxes. Every bone the rigs and models
 * name is here, parented the way the models walk them. Units are model pixels; the root sits at
 * y 24, so root-local y 0 is the ground.
 */
public final class GeneratedGeometry {

    /**
     * Only static builders live here, so the class is never instantiated.
     */
    private GeneratedGeometry() {
    }

    /** One bone: its parent, its boxes (x, y, z, w, h, d each) and its rest pose. */
    private record Bone(String name, String parent, float[][] boxes, PartPose pose) {
    }

    /**
     * Pi as a float, so the petal angles stay in float without casts.
     */
    private static final float PI = 3.1415927F;

    // ============================================================
    // Boardling
    // ============================================================

    // Joint heights match BoardlingRig: body at -28.48 above the ground, hips 5.6 below the body,
    // thigh 10.4 and shin 9.92 long, so the ankle rests at -2.56 with the leg straight.
    private static final float B_BODY_Y = -28.48F;
    private static final float B_HIP_Y = 5.6F;
    private static final float B_THIGH = 10.4F;
    private static final float B_SHIN = 9.92F;

    /**
     * Rebuilt on every call; unlike the colossus, nothing is cached.
     */
    public static LayerDefinition boardling() {
        return build(boardlingBones(), 64, 64);
    }

    /**
     * Parents must be added before their children, because build looks each parent up among the
     * parts already added.
     */
    private static List<Bone> boardlingBones() {
        List<Bone> bones = new ArrayList<>();
        // The root has no boxes; it only carries the 24 that puts root-local y 0 on the ground.
        bones.add(new Bone("root", null, new float[0][], PartPose.m_171419_(0.0F, 24.0F, 0.0F)));
        // tall narrow plank of a torso, hips at the pivot
        bones.add(new Bone("body", "root", new float[][] {{-4.0F, -12.0F, -2.0F, 8.0F, 18.0F, 4.0F}},
                PartPose.m_171419_(0.0F, B_BODY_Y, 0.0F)));
        // The head pivot is the top of the torso box (y -12 to +6), and the head box rises 7 above
        // it.
        bones.add(new Bone("head", "body", new float[][] {{-3.5F, -7.0F, -3.5F, 7.0F, 7.0F, 7.0F}},
                PartPose.m_171419_(0.0F, -12.0F, 0.0F)));
        // the eyes sit just in front of the face, so the glow pass draws over it
        bones.add(new Bone("eyes", "head", new float[][] {{-2.5F, -0.5F, -0.2F, 2.0F, 1.0F, 0.2F},
                {0.5F, -0.5F, -0.2F, 2.0F, 1.0F, 0.2F}}, PartPose.m_171419_(0.0F, -4.0F, -3.6F)));
        for (String side : new String[] {"left", "right"}) {
            // left is -x, as in BoardlingRig (d = -1 for the left side)
            float d = side.equals("left") ? -1.0F : 1.0F;
            // Shoulders at x ±5 put the 2-wide arm box from 4 to 6, flush with the 8-wide torso.
            bones.add(new Bone(side + "_upper_arm", "body", new float[][] {{-1.0F, 0.0F, -1.0F, 2.0F, 11.0F, 2.0F}},
                    PartPose.m_171419_(d * 5.0F, -11.0F, 0.0F)));
            // Each child pivot sits at the far end of its parent's box: 11 for the upper arm, 10
            // for the forearm.
            bones.add(new Bone(side + "_forearm", side + "_upper_arm", new float[][] {{-1.0F, 0.0F, -1.0F, 2.0F, 10.0F, 2.0F}},
                    PartPose.m_171419_(0.0F, 11.0F, 0.0F)));
            bones.add(new Bone(side + "_hand", side + "_forearm", new float[][] {{-1.5F, 0.0F, -1.0F, 3.0F, 3.0F, 2.0F}},
                    PartPose.m_171419_(0.0F, 10.0F, 0.0F)));
            // The thumb sits on the side facing the body, opposite in sign to the shoulder.
            bones.add(new Bone(side + "_thumb", side + "_hand", new float[][] {{-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F}},
                    PartPose.m_171419_(-d * 1.5F, 1.0F, -1.0F)));
            for (int i = 0; i < 3; i++) {
                // fingers side by side across the hand, -1, 0 and +1 around the middle one
                bones.add(new Bone(side + "_finger_" + i, side + "_hand", new float[][] {{-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F}},
                        PartPose.m_171419_(d * (i - 1), 3.0F, 0.0F)));
                // The tip pivot is the end of the 3-long finger box.
                bones.add(new Bone(side + "_finger_tip_" + i, side + "_finger_" + i,
                        new float[][] {{-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F}}, PartPose.m_171419_(0.0F, 3.0F, 0.0F)));
            }
            // Hips at x ±2 keep the 3-wide thigh box within the torso's width.
            bones.add(new Bone(side + "_thigh", "body", new float[][] {{-1.5F, 0.0F, -1.5F, 3.0F, B_THIGH, 3.0F}},
                    PartPose.m_171419_(d * 2.0F, B_HIP_Y, 0.0F)));
            bones.add(new Bone(side + "_shin", side + "_thigh", new float[][] {{-1.0F, 0.0F, -1.0F, 2.0F, B_SHIN, 2.0F}},
                    PartPose.m_171419_(0.0F, B_THIGH, 0.0F)));
            // the foot reaches the ground 2.56 below the ankle
            bones.add(new Bone(side + "_foot", side + "_shin", new float[][] {{-1.5F, 0.0F, -4.0F, 3.0F, 2.56F, 5.0F}},
                    PartPose.m_171419_(0.0F, B_SHIN, 0.0F)));
        }
        return bones;
    }

    // ============================================================
    // Blossom Colossus
    // ============================================================

    // The body pivots 160 above the model origin, as ColossusRig.bodyPoint expects.
    private static final float C_BODY_Y = -160.0F;
    // Head-local depth of the face the petals close over.
    private static final float FACE_Z = -48.0F;
    /**
     * A petal is 9 rows of 6, so petals, glow strips and panel stacks are all 54 long.
     */
    private static final int PANEL_ROWS = 9;
    private static final float PANEL_LENGTH = 6.0F;

    /**
     * Both are built on first use and then reused.
     */
    private static List<Bone> colossusBones;
    private static Map<String, List<String>> colossusTree;

    /**
     * The colossus uses a 512 by 512 texture, against 64 by 64 for the boardling.
     */
    public static LayerDefinition colossus() {
        return build(colossusBones(), 512, 512);
    }

    /** Each colossus bone to its child bones, in the order they were added. */
    public static Map<String, List<String>> colossusTree() {
        // Every bone gets an entry, so leaves map to an empty list; insertion order follows the
        // bone list.
        if (colossusTree == null) {
            Map<String, List<String>> tree = new LinkedHashMap<>();
            for (Bone b : colossusBones()) {
                tree.computeIfAbsent(b.name(), k -> new ArrayList<>());
                // Only the root has no parent, so it appears only as a key.
                if (b.parent() != null) tree.computeIfAbsent(b.parent(), k -> new ArrayList<>()).add(b.name());
            }
            // The cached lists and map are unmodifiable, so callers cannot change the tree.
            tree.replaceAll((k, v) -> Collections.unmodifiableList(v));
            colossusTree = Collections.unmodifiableMap(tree);
        }
        return colossusTree;
    }

    private static List<Bone> colossusBones() {
        // The cached list is shared, so build and colossusTree must only read it.
        if (colossusBones != null) return colossusBones;
        List<Bone> bones = new ArrayList<>();
        bones.add(new Bone("root", null, new float[0][], PartPose.m_171419_(0.0F, 24.0F, 0.0F)));
        // With its pivot 160 up, the body box spans y -40 to +24 around it, so its underside is
        // 136 above the ground.
        bones.add(new Bone("body", "root", new float[][] {{-56.0F, -40.0F, -72.0F, 112.0F, 64.0F, 144.0F}},
                PartPose.m_171419_(0.0F, C_BODY_Y, 0.0F)));
        // Trunk pieces hang straight off the body: the glow passes walk root, body, head by hand,
        // so the head has to be a direct child of the body.
        bones.add(new Bone("abdomen", "body", new float[][] {{-40.0F, -24.0F, 0.0F, 80.0F, 56.0F, 72.0F}},
                PartPose.m_171419_(0.0F, -8.0F, 64.0F)));
        bones.add(new Bone("chest", "body", new float[][] {{-44.0F, -24.0F, -32.0F, 88.0F, 40.0F, 48.0F}},
                PartPose.m_171419_(0.0F, -24.0F, -40.0F)));
        bones.add(new Bone("neck", "body", new float[][] {{-16.0F, -16.0F, -24.0F, 32.0F, 32.0F, 24.0F}},
                PartPose.m_171419_(0.0F, -36.0F, -64.0F)));
        // The box starts at z FACE_Z and runs 48 deep, so the face plane is head-local z -48.
        bones.add(new Bone("head", "body", new float[][] {{-32.0F, -28.0F, FACE_Z, 64.0F, 56.0F, 48.0F}},
                PartPose.m_171419_(0.0F, -40.0F, -80.0F)));
        // The eye boxes run from -0.5 to 0 about a pivot on the face plane, so they sit just in
        // front of it.
        bones.add(new Bone("eyes", "head", new float[][] {{-20.0F, -2.0F, -0.5F, 10.0F, 4.0F, 0.5F},
                {10.0F, -2.0F, -0.5F, 10.0F, 4.0F, 0.5F}}, PartPose.m_171419_(0.0F, -20.0F, FACE_Z)));
        // The core sits behind the closed petals and shows once they open.
        bones.add(new Bone("core", "head", new float[][] {{-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F}},
                PartPose.m_171419_(0.0F, 0.0F, FACE_Z + 4.0F)));
        bones.add(new Bone("vortex", "core", new float[][] {{-12.0F, -0.5F, -12.0F, 24.0F, 1.0F, 24.0F}},
                PartPose.f_171404_));
        // The spark boxes sit at x -14 and +12, six beyond either side of the core's -8 to 8.
        bones.add(new Bone("core_sparks", "core", new float[][] {{-14.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F},
                {12.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F}}, PartPose.f_171404_));
        for (int i = 0; i < 8; i++) {
            // The radial bone turns +Y forward out of the face and -X outward at i * 45 degrees,
            // so the petal's added roll swings it open away from the centre.
            bones.add(new Bone("petal_radial_" + i, "head", new float[0][],
                    PartPose.m_171423_(0.0F, 0.0F, FACE_Z, -PI / 2.0F, 0.0F, i * PI / 4.0F + PI)));
            // hinge on the rim, leaning slightly inward so the closed bud comes to a point
            bones.add(new Bone("petal_" + i, "petal_radial_" + i, new float[][] {{-1.0F, 0.0F, -1.0F, 2.0F, PANEL_ROWS * PANEL_LENGTH, 2.0F}},
                    PartPose.m_171423_(-20.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3F)));
            // The strip lies from z -1.5 to -1, against the petal box's -z face.
            bones.add(new Bone("petal_glow_" + i, "petal_" + i, new float[][] {{-0.5F, 0.0F, -1.5F, 1.0F, PANEL_ROWS * PANEL_LENGTH, 0.5F}},
                    PartPose.f_171404_));
            for (int r = 0; r < PANEL_ROWS; r++) {
                // a panel pair per row, folding about the petal's centre line (its Y axis)
                float y = r * PANEL_LENGTH;
                // Row 4 is widest at 10 and the rows taper by 1.5 a step; rows 0 and 8 are 10 - 6
                // = 4.
                float w = 10.0F - Math.abs(r - 4) * 1.5F;
                // The left panel spans 0 to w and the right -w to 0, both hinged on the centre
                // line at the row's start.
                bones.add(new Bone("petal_" + i + "_panel_" + r + "_left", "petal_" + i,
                        new float[][] {{0.0F, 0.0F, -0.5F, w, PANEL_LENGTH, 1.0F}}, PartPose.m_171419_(0.0F, y, 0.0F)));
                bones.add(new Bone("petal_" + i + "_panel_" + r + "_right", "petal_" + i,
                        new float[][] {{-w, 0.0F, -0.5F, w, PANEL_LENGTH, 1.0F}}, PartPose.m_171419_(0.0F, y, 0.0F)));
            }
        }
        // Limb chains: the parent sits at its ROOTS row in model space (the animator moves it by
        // the placed hip minus that row), and every segment sits at its joint, aimed at the next.
        for (int c = 0; c < 8; c++) {
            // CHAINS, ROOTS, POINTS and LENGTHS are all indexed by the same chain number 0..7.
            String chain = ColossusAnimator.CHAINS[c];
            float[] root = ColossusGeometry.ROOTS[c];
            bones.add(new Bone(chain, "root", new float[0][], PartPose.m_171419_(root[0], root[1], root[2])));
            // POINTS needs one more entry than LENGTHS, as segment i runs from point i to point i
            // + 1.
            float[][] pts = ColossusGeometry.POINTS[c];
            float[] lengths = ColossusGeometry.LENGTHS[c];
            // Chains 0 to 3 take side -1, chains 4 to 7 side +1.
            int side = c < 4 ? -1 : 1;
            // legs are thick, claw fingers thinner
            float thick = c == 3 || c == 7 ? 8.0F : 14.0F;
            for (int i = 0; i < lengths.length; i++) {
                // Every segment hangs from the chain bone, not from the previous segment, so
                // moving one never carries the rest.
                bones.add(new Bone(chain + "_segment_" + i, chain,
                        new float[][] {{-thick / 2.0F, 0.0F, -thick / 2.0F, thick, lengths[i], thick}},
                        aim(pts[i], pts[i + 1], side)));
            }
        }
        colossusBones = bones;
        return bones;
    }

    /** Pose at {@code a} whose +Y points at {@code b}, as ColossusAnimator orients segments. */
    private static PartPose aim(float[] a, float[] b, int side) {
        // A one-slot array, so the anonymous sink can replace the pose; if orient never calls set,
        // the plain pose at a stays.
        PartPose[] pose = {PartPose.m_171419_(a[0], a[1], a[2])};
        // Only set is recorded, and the last call wins; the bone name is empty as the sink ignores
        // it.
        ColossusAnimator.orient(new BoneSink() {
            @Override
            public void add(String bone, float x, float y, float z, float pitch, float yaw, float roll) {
            }

            @Override
            public void set(String bone, float x, float y, float z, float pitch, float yaw, float roll) {
                pose[0] = PartPose.m_171423_(x, y, z, pitch, yaw, roll);
            }

            @Override
            public void scale(String bone, float scale) {
            }

            @Override
            public void visible(String bone, boolean visible) {
            }
        }, "", a, b, side);
        return pose[0];
    }

    // ============================================================
    // Building
    // ============================================================

    /** Adds the bones in list order (parents first) under the mesh root. */
    private static LayerDefinition build(List<Bone> bones, int texWidth, int texHeight) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> parts = new HashMap<>();
        for (Bone b : bones) {
            // A bone without a parent goes under the mesh root; any other parent must already be
            // in parts.
            PartDefinition parent = b.parent() == null ? mesh.m_171576_() : parts.get(b.parent());
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (float[] box : b.boxes()) {
                cubes.m_171481_(box[0], box[1], box[2], box[3], box[4], box[5]);
            }
            parts.put(b.name(), parent.m_171599_(b.name(), cubes, b.pose()));
        }
        return LayerDefinition.m_171565_(mesh, texWidth, texHeight);
    }
}
