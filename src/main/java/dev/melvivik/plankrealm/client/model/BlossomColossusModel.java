/*
 * Colossus model that indexes its baked part tree by name and poses it each frame through a
 * name-keyed BoneSink. Each animation setup restores every part to its baked pose and makes it
 * visible, then fills a ColossusRig.State from the entity. ColossusRig.compute writes a Pose from
 * that state, and ColossusAnimator.apply takes the pose, state and sink. renderGlow and
 * renderRadiance draw extra passes that apply the root, body and head chain by hand. They read the
 * visibility flags and glowPulse left by the last m_6973_ call, so that call comes first each
 * frame.
 */
package dev.melvivik.plankrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoneSink;
import dev.melvivik.plankrealm.entity.ColossusAnimator;
import dev.melvivik.plankrealm.entity.ColossusRig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The Blossom Colossus model. It collects the baked parts by name, resets
 * them to their baked poses each frame, and lets {@link ColossusRig} and
 * {@link ColossusAnimator} pose them through a {@link BoneSink} — the same
 * pattern as {@link BoardlingModel}.
 */
public final class BlossomColossusModel extends HierarchicalModel<BlossomColossusEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("plankrealm", "blossom_colossus"), "main");

    private final ModelPart root, body, head, core, eyes;
    /**
     * Eight slots each, indexed 0 to 7 to match the numbered bone names; an entry is null where
     * the tree has no bone of that name.
     */
    private final ModelPart[] petals = new ModelPart[8];
    private final ModelPart[] radials = new ModelPart[8];
    private final ModelPart[] veins = new ModelPart[8];
    /**
     * Every collected part keyed by bone name; the sink and the renderers all look parts up here.
     */
    private final Map<String, ModelPart> bones = new HashMap<>();
    /**
     * State and pose are allocated once and reused every frame, so they hold only the last setup's
     * values.
     */
    private final ColossusRig.State state = new ColossusRig.State();
    private final ColossusRig.Pose pose = new ColossusRig.Pose();
    private final BoneSink sink;

    /** Multiplies the core glow; set each frame from the entity's phase. */
    public float glowPulse;

    public BlossomColossusModel(ModelPart baked) {
        // collect follows only children named in the generated tree, so the fields below are
        // filled just for parts reachable that way.
        root = baked.m_171324_("root");
        collect("root", root);
        body = bones.get("body");
        head = bones.get("head");
        core = bones.get("core");
        eyes = bones.get("eyes");
        for (int i = 0; i < 8; i++) {
            radials[i] = bones.get("petal_radial_" + i);
            petals[i] = bones.get("petal_" + i);
            veins[i] = bones.get("petal_glow_" + i);
        }
        // add offsets a part from its current pose, set overwrites position and rotation, and
        // scale writes one factor to all three axes. visible writes the flag that both glow passes
        // check. Because add accumulates with +=, it gives the intended pose only after the
        // per-frame reset in m_6973_.
        sink = new BoneSink() {
            @Override
            public void add(String b, float tx, float ty, float tz, float rx, float ry, float rz) {
                ModelPart p = bones.get(b);
                if (p == null) return; // unknown bone names are ignored
                p.f_104200_ += tx;
                p.f_104201_ += ty;
                p.f_104202_ += tz;
                p.f_104203_ += rx;
                p.f_104204_ += ry;
                p.f_104205_ += rz;
            }

            @Override
            public void set(String b, float x, float y, float z, float xRot, float yRot, float zRot) {
                ModelPart p = bones.get(b);
                if (p == null) return;
                p.f_104200_ = x;
                p.f_104201_ = y;
                p.f_104202_ = z;
                p.f_104203_ = xRot;
                p.f_104204_ = yRot;
                p.f_104205_ = zRot;
            }

            @Override
            public void scale(String b, float f) {
                ModelPart p = bones.get(b);
                if (p == null) return;
                p.f_233553_ = f;
                p.f_233554_ = f;
                p.f_233555_ = f;
            }

            @Override
            public void visible(String b, boolean visible) {
                ModelPart p = bones.get(b);
                if (p == null) return;
                p.f_104207_ = visible;
            }
        };
    }

    /** Indexes the part and, recursively, those of its children listed in the generated bone tree. */
    private void collect(String name, ModelPart part) {
        bones.put(name, part);
        // A child listed in the tree but absent from the baked part fails the m_233562_ check and
        // is skipped; a name seen twice replaces the earlier map entry.
        for (String child : childNames(name)) {
            if (part.m_233562_(child)) collect(child, part.m_171324_(child));
        }
    }

    private static Iterable<String> childNames(String name) {
        // A bone with no entry in the tree gets an empty list, which ends the recursion there.
        return GeneratedGeometry.colossusTree().getOrDefault(name, List.of());
    }

    public static LayerDefinition createBodyLayer() {
        return GeneratedGeometry.colossus();
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BlossomColossusEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its baked pose and make it visible before the
        // rig applies its own offsets.
        root.m_171331_().forEach(part -> {
            part.m_233569_();
            part.f_104207_ = true;
        });

        // This is the fraction of the current tick, held to 0..1 by m_14036_; for example,
        // ageInTicks 100.4 with f_19797_ at 100 gives 0.4.
        float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0f, 1f);
        entity.fillRigState(state, partial);
        // age and lookYaw are written after fillRigState, so they replace anything it put in those
        // two fields.
        state.age = ageInTicks;
        // Degrees to radians: a yaw of 90 becomes about 1.5708.
        state.lookYaw = netHeadYaw * 0.017453292f;

        // Damped spring state from the entity.
        state.lagX = entity.springLagX(partial);
        // The springs are sampled with the same partial value as the rig state so both describe
        // the same moment.
        state.lagZ = entity.springLagZ(partial);
        state.turn = entity.springTurn(partial);
        state.flinch = entity.springFlinch(partial);

        // compute must run before apply, because apply reads the pose that compute fills.
        ColossusRig.compute(state, pose);
        ColossusAnimator.apply(pose, state, sink);

        // From phase 3 on, the pulse argument grows by 0.45 per unit of age instead of 0.12, 3.75
        // times as fast.
        float speed = entity.getPhase() >= 3 ? 0.45f : 0.12f;
        // The pulse centres on 0.85, with 0.15 times m_14031_ of the scaled age added.
        glowPulse = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * speed);
    }

    /** The pose computed by the last animation setup. */
    public ColossusRig.Pose lastPose() {
        // This returns the shared instance, so its contents change at the next setup.
        return pose;
    }

    /**
     * Glow pass: the eyes tinted by {@code eyeIntensity}, the core scaled by
     * {@code intensity} and {@link #glowPulse}, and the petal veins when the
     * core is visible.
     */
    public void renderGlow(PoseStack pose, VertexConsumer consumer, int packedLight,
                           float intensity, float eyeIntensity, float eyeR, float eyeG, float eyeB) {
        // The whole pass is skipped while the head is hidden, since the eyes, core and veins are
        // all drawn in head space.
        if (!head.f_104207_) return;
        pose.m_85836_();
        // Root, body and head transforms are applied by hand because only a few parts are drawn
        // here, not the full tree.
        root.m_104299_(pose);
        body.m_104299_(pose);
        head.m_104299_(pose);
        eyes.m_104306_(pose, consumer, packedLight, OverlayTexture.f_118083_,
                eyeR * eyeIntensity, eyeG * eyeIntensity, eyeB * eyeIntensity, 1f);
        // c combines the caller's intensity with the pulse. For example, intensity 1 and glowPulse
        // 0.85 give c = 0.85, so the veins get about 0.85, 0.731 and 0.459 for red, green and
        // blue.
        float c = intensity * glowPulse;
        this.core.m_104306_(pose, consumer, packedLight, OverlayTexture.f_118083_, c, c, c, 1f);
        if (this.core.f_104207_) {
            for (int i = 0; i < 8; i++) {
                // Each petal gets its own push and pop so one petal's radial and petal transforms
                // do not carry into the next.
                pose.m_85836_();
                radials[i].m_104299_(pose);
                petals[i].m_104299_(pose);
                veins[i].m_104306_(pose, consumer, packedLight, OverlayTexture.f_118083_, c * 1f, c * 0.86f, c * 0.54f, 1f);
                pose.m_85849_();
            }
        }
        pose.m_85849_();
    }

    /**
     * Two glow quads in the core's space: an inner one and a larger, fainter
     * outer one.
     */
    public void renderRadiance(PoseStack pose, VertexConsumer consumer, float open, float core) {
        // Nothing is drawn while the core is hidden.
        if (!this.core.f_104207_) return;
        pose.m_85836_();
        root.m_104299_(pose);
        body.m_104299_(pose);
        head.m_104299_(pose);
        this.core.m_104299_(pose);
        var last = pose.m_85850_();
        var modelMatrix = last.m_252922_();
        var normalMatrix = last.m_252943_();
        // open scales the quad size and core sets its opacity. With open 1 and core 0.5, half is
        // 4.3 and alpha is 127 (127.5 truncated). The outer quad then has half 7.31 and alpha 42
        // from integer division.
        float half = 4.30f * open;
        int alpha = (int) (Mth.m_14036_(core, 0f, 1f) * 255f);
        // The two quads sit at different heights, -0.34 and -0.30, so they are separate planes.
        quad(consumer, modelMatrix, normalMatrix, half, alpha, -0.34f);
        quad(consumer, modelMatrix, normalMatrix, half * 1.70f, alpha / 3, -0.30f);
        pose.m_85849_();
    }

    private static void quad(VertexConsumer consumer, Matrix4f modelMatrix,
            Matrix3f normalMatrix, float half, int alpha, float y) {
        // Both windings, so the quad shows from either side.
        vertex(consumer, modelMatrix, normalMatrix, -half, -half, 0f, 0f, alpha, y);
        vertex(consumer, modelMatrix, normalMatrix, half, -half, 1f, 0f, alpha, y);
        vertex(consumer, modelMatrix, normalMatrix, half, half, 1f, 1f, alpha, y);
        vertex(consumer, modelMatrix, normalMatrix, -half, half, 0f, 1f, alpha, y);
        // The last four vertices repeat the corners in reverse order to form the opposite winding.
        vertex(consumer, modelMatrix, normalMatrix, -half, half, 0f, 1f, alpha, y);
        vertex(consumer, modelMatrix, normalMatrix, half, half, 1f, 1f, alpha, y);
        vertex(consumer, modelMatrix, normalMatrix, half, -half, 1f, 0f, alpha, y);
        vertex(consumer, modelMatrix, normalMatrix, -half, -half, 0f, 0f, alpha, y);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f modelMatrix,
            Matrix3f normalMatrix, float x, float z, float u, float v, int alpha, float y) {
        // Each vertex is white with the quad's alpha, and UVs span 0 to 1 across the quad. The x
        // and z come from the corner, y is shared across the quad, and a fixed downward normal
        // passes through normalMatrix.
        consumer.m_252986_(modelMatrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF00000)
                .m_252939_(normalMatrix, 0f, -1f, 0f)
                .m_5752_();
    }
}
