/*
 * Boardling model that looks up a fixed bone hierarchy by name and lets BoardlingRig pose it
 * through a BoneSink. Each animation setup resets every part, then copies walk values, timers and
 * spring readings from the entity into a reused BoardlingRig.State. It then calls
 * BoardlingRig.apply once. Each timer field is 0 when the entity's counter is 0 or below;
 * otherwise it is the counter shifted by the partial tick. renderGlow draws only the tinted eyes
 * under the root, body and head transforms.
 */
package dev.melvivik.plankrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.entity.BoardlingRig;
import dev.melvivik.plankrealm.entity.BoneSink;

import java.util.ArrayList;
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

public final class BoardlingModel extends HierarchicalModel<BoardlingEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("plankrealm", "boardling"), "main");

    /**
     * Computed once when the class loads, from boneNames.
     */
    private static final String[] NAMES = boneNames();

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart eyes;
    private final Map<String, ModelPart> bones = new HashMap<>();
    private final BoardlingRig.State state = new BoardlingRig.State();
    private final BoneSink sink;

    /**
     * The hierarchy is fixed. Each arm runs from body through forearm and hand to a thumb and
     * three fingers with tips, and each leg runs through thigh, shin and foot, for 29 named bones
     * in all.
     */
    public BoardlingModel(ModelPart baked) {
        root = baked.m_171324_("root");
        body = root.m_171324_("body");
        head = body.m_171324_("head");
        eyes = head.m_171324_("eyes");
        bones.put("body", body);
        bones.put("head", head);
        bones.put("eyes", eyes);
        for (String side : new String[] {"left", "right"}) {
            ModelPart arm = body.m_171324_(side + "_upper_arm");
            ModelPart forearm = arm.m_171324_(side + "_forearm");
            ModelPart hand = forearm.m_171324_(side + "_hand");
            ModelPart thigh = body.m_171324_(side + "_thigh");
            ModelPart shin = thigh.m_171324_(side + "_shin");
            bones.put(side + "_upper_arm", arm);
            bones.put(side + "_forearm", forearm);
            bones.put(side + "_hand", hand);
            bones.put(side + "_thumb", hand.m_171324_(side + "_thumb"));
            bones.put(side + "_thigh", thigh);
            bones.put(side + "_shin", shin);
            bones.put(side + "_foot", shin.m_171324_(side + "_foot"));
            for (int i = 0; i < 3; i++) {
                ModelPart finger = hand.m_171324_(side + "_finger_" + i);
                bones.put(side + "_finger_" + i, finger);
                bones.put(side + "_finger_tip_" + i, finger.m_171324_(side + "_finger_tip_" + i));
            }
        }
        // Same four operations as the colossus sink. add accumulates onto the current pose, so it
        // relies on the reset at the start of m_6973_.
        sink = new BoneSink() {
            @Override
            public void add(String b, float tx, float ty, float tz, float rx, float ry, float rz) {
                ModelPart p = bones.get(b);
                if (p == null) return;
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
            public void scale(String b, float factor) {
                ModelPart p = bones.get(b);
                if (p == null) return;
                p.f_233553_ = factor;
                p.f_233554_ = factor;
                p.f_233555_ = factor;
            }

            @Override
            public void visible(String b, boolean visible) {
                ModelPart p = bones.get(b);
                if (p == null) return;
                p.f_104207_ = visible;
            }
        };
    }

    public static LayerDefinition createBodyLayer() {
        return GeneratedGeometry.boardling();
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BoardlingEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is restored before the rig adds its offsets, so the offsets do not pile up
        // from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // This is the fraction of the current tick, held to 0..1 by m_14036_.
        float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0f, 1f);
        state.age = ageInTicks;
        state.walkPos = limbSwing;
        state.walkSpeed = limbSwingAmount;
        state.headYaw = netHeadYaw;
        state.headPitch = headPitch;
        int attackTicks = entity.getAttackTicks();
        // Count-up timers add the partial tick: attackTicks 5 with partial 0.25 gives 5.25, and 0
        // means inactive.
        state.attack = attackTicks > 0 ? attackTicks + partial : 0f;
        state.attackVariant = entity.getAttackVariant();
        int appearTicks = entity.getAppearanceTicks();
        // appear counts down, so the partial is subtracted. The 0.001 floor keeps it positive
        // while the counter is positive; for example, appearTicks 1 with partial 1 gives 0.001
        // rather than 0.
        state.appear = appearTicks > 0 ? Math.max(0.001f, appearTicks - partial) : 0f;
        int alertTicks = entity.getAlertTicks();
        state.alert = alertTicks > 0 ? alertTicks + partial : 0f;
        // Death time counts up from f_20919_ in the same way as the other count-up timers.
        state.death = entity.f_20919_ > 0 ? entity.f_20919_ + partial : 0f;
        state.angry = entity.isAngry();
        state.calm = entity.isPacified();
        int frozenTicks = entity.getFrozenTicks();
        state.frozen = frozenTicks > 0 ? frozenTicks + partial : 0f;
        // While frozen, the walk values come from the entity, which is given the incoming limb
        // values as input.
        if (frozenTicks > 0) {
            state.walkPos = entity.frozenWalkPos(limbSwing);
            state.walkSpeed = entity.frozenWalkSpeed(limbSwingAmount);
        }
        int downTicks = entity.getDownTicks();
        state.down = downTicks > 0 ? downTicks + partial : 0f;
        int staggerTicks = entity.getStaggerTicks();
        // stagger also counts down, but unlike appear it can reach 0 at the very end of a tick.
        state.stagger = staggerTicks > 0 ? Math.max(0f, staggerTicks - partial) : 0f;
        state.flinch = entity.springFlinch(partial);
        state.flinchSide = entity.flinchSide();
        state.lagX = entity.springLagX(partial);
        state.lagZ = entity.springLagZ(partial);
        // The low bits of the id from m_20148_ give a per-entity value that is the same every
        // frame.
        state.seed = entity.m_20148_().getLeastSignificantBits();

        // A single call poses every bone; there is no intermediate pose object as in the colossus
        // model.
        BoardlingRig.apply(state, sink);
    }

    public void renderGlow(PoseStack pose, VertexConsumer consumer, int packedLight,
                           float eyeR, float eyeG, float eyeB) {
        // The transforms are applied as root, body, head, matching the eyes' parent chain, and
        // then popped so the caller's stack ends as it started.
        pose.m_85836_();
        root.m_104299_(pose);
        body.m_104299_(pose);
        head.m_104299_(pose);
        eyes.m_104306_(pose, consumer, packedLight, OverlayTexture.f_118083_, eyeR, eyeG, eyeB, 1f);
        pose.m_85849_();
    }

    /**
     * Builds the same 29 names the constructor registers: body, head and eyes first, then for each
     * side the seven limb bones followed by finger and tip pairs.
     */
    private static String[] boneNames() {
        List<String> names = new ArrayList<>(List.of("body", "head", "eyes"));
        for (String side : new String[] {"left", "right"}) {
            names.addAll(List.of(
                    side + "_upper_arm", side + "_forearm", side + "_hand", side + "_thumb",
                    side + "_thigh", side + "_shin", side + "_foot"));
            for (int i = 0; i < 3; i++) {
                names.add(side + "_finger_" + i);
                names.add(side + "_finger_tip_" + i);
            }
        }
        return names.toArray(String[]::new);
    }
}
