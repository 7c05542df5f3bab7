/*
 * Renders the boardling and the colossus through the client's renderers into counting buffers. It
 * checks how many vertices go to each texture's render type and how the model parts are posed.
 * Poses are flattened into lists of floats, so frames can be compared for changes, for no build-up
 * between frames, and against the rest pose. For the colossus, the model's last pose is checked
 * against the part tree: the core's visibility, the halo's vertex count and each chain segment's
 * position.
 */
package dev.melvivik.plankrealm.client;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.client.model.BlossomColossusModel;
import dev.melvivik.plankrealm.client.model.BoardlingModel;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.entity.ColossusAnimator;
import dev.melvivik.plankrealm.entity.ColossusRig;
import dev.melvivik.plankrealm.registry.ModEntities;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class RenderTest {
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("plankrealm", "textures/entity/" + name + ".png");
    }

    private static RenderType eyes(String name) {
        // The render type from m_110488_ for that texture. The glowing layers are counted in it.
        return RenderType.m_110488_(tex(name));
    }

    /** Every part's pose, in tree order. */
    private static List<Float> poses(ModelPart root) {
        List<Float> out = new ArrayList<>();
        // Eight numbers per part in tree order, with the visibility flag as 1 or 0. Two lists are
        // equal only when every part matches.
        root.m_171331_().forEach(q -> out.addAll(List.of(q.f_104200_, q.f_104201_, q.f_104202_,
                q.f_104203_, q.f_104204_, q.f_104205_, q.f_233553_, q.f_104207_ ? 1f : 0f)));
        return out;
    }


    @Test
    void boardlingIsDrawnFromItsRiggedModelWithGlowingEyes() {
        Host host = TestWorld.start();
        ServerLevel level = (ServerLevel) host.join("Render").m_9236_();
        Minecraft mc = Minecraft.m_91087_();
        BoardlingEntity b = ModEntities.BOARDLING.get().m_20615_(level);
        b.m_6034_(3, 64, 3);
        level.m_7967_(b);
        host.tick(5);
        BoardlingModel model = ((LivingEntityRenderer<BoardlingEntity, BoardlingModel>) mc.standinRenderer(b)).m_7200_();
        // The rest pose, taken from the baked layer's root part rather than from the renderer's
        // model.
        List<Float> rest = poses(mc.entityModels.m_171103_(BoardlingModel.LAYER).m_171324_("root"));
        MultiBufferSource.BufferSource buf = new MultiBufferSource.BufferSource();
        assertTrue(mc.standinRenderEntity(b, 0f, buf));
        List<Float> frame = poses(model.m_142109_());
        assertTrue(buf.vertices(RenderType.m_110458_(tex("boardling"))) > 0);
        // Two boxes with six faces of four vertices each make 48.
        assertEquals(48, buf.vertices(eyes("boardling_eyes")));    // the two eye boxes, tinted warm
        MultiBufferSource.Counter eye = buf.buffers.get(eyes("boardling_eyes"));
        assertTrue(eye.r > eye.g && eye.g > eye.b);
        assertNotEquals(rest, frame);
        mc.standinRenderEntity(b, 0f, new MultiBufferSource.BufferSource());
        assertEquals(frame, poses(model.m_142109_()));             // reset each frame, nothing builds up
        mc.standinRenderEntity(b, 0.5f, new MultiBufferSource.BufferSource());
        assertNotEquals(frame, poses(model.m_142109_()));          // moves with the age
    }

    @Test
    void colossusIsDrawnFromItsRiggedModelWithItsGlow() {
        Host host = TestWorld.start();
        ServerLevel level = (ServerLevel) host.join("Render").m_9236_();
        Minecraft mc = Minecraft.m_91087_();
        BlossomColossusEntity c = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(level);
        c.m_6034_(10, 64, 10);
        level.m_7967_(c);
        host.tick(5);
        MultiBufferSource.BufferSource buf = new MultiBufferSource.BufferSource();
        assertTrue(mc.standinRenderEntity(c, 0.5f, buf));
        BlossomColossusModel model = ((LivingEntityRenderer<BlossomColossusEntity, BlossomColossusModel>) mc.standinRenderer(c)).m_7200_();
        ColossusRig.Pose pose = model.lastPose();
        ModelPart root = model.m_142109_();

        assertTrue(buf.vertices(RenderType.m_110458_(tex("blossom_colossus"))) > 0);
        assertTrue(buf.vertices(eyes("blossom_colossus_glow")) >= 48);
        // The core part is expected to be visible exactly when the pose's opening is above 0.07.
        // The radiance halo adds 16 vertices only then.
        boolean open = pose.opening > 0.07f;
        assertEquals(open, root.m_171324_("body").m_171324_("head").m_171324_("core").f_104207_);
        assertEquals(open ? 16 : 0, buf.vertices(eyes("colossus_radiance")));   // the halo only with the core shown
        for (int k = 0; k < 8; k++) {
            ModelPart chain = root.m_171324_(ColossusAnimator.CHAINS[k]);
            // Each of the eight chains is checked for every segment except its last pose entry.
            // Each segment part's offset must match the pose's position for that segment within
            // 1e-4.
            for (int i = 0; i < pose.chain[k].length - 1; i++) {
                ModelPart seg = chain.m_171324_(ColossusAnimator.CHAINS[k] + "_segment_" + i);
                assertArrayEquals(pose.chain[k][i], new float[] {seg.f_104200_, seg.f_104201_, seg.f_104202_}, 1e-4f);
            }
        }
    }
}
