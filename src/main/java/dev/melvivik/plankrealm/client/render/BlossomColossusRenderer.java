package dev.melvivik.plankrealm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.melvivik.plankrealm.client.ClientFx;
import dev.melvivik.plankrealm.client.model.BlossomColossusModel;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.ColossusRig;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Blossom Colossus renderer. Emission ramps with phase and the current action, and silk strands
 *  are drawn from the web attachment to the web anchor while the web holds. */
public final class BlossomColossusRenderer extends MobRenderer<BlossomColossusEntity, BlossomColossusModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("plankrealm", "textures/entity/blossom_colossus.png");
    private static final ResourceLocation GLOW =
            new ResourceLocation("plankrealm", "textures/entity/blossom_colossus_glow.png");
    private static final ResourceLocation RADIANCE =
            new ResourceLocation("plankrealm", "textures/entity/colossus_radiance.png");
    private static final ResourceLocation SILK =
            new ResourceLocation("plankrealm", "textures/entity/colossus_silk.png");

    public BlossomColossusRenderer(EntityRendererProvider.Context context) {
        super(context, new BlossomColossusModel(context.m_174023_(BlossomColossusModel.LAYER)), 8.0F);
        this.m_115326_(new RenderLayer<BlossomColossusEntity, BlossomColossusModel>(this) {
            @Override
            public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light, BlossomColossusEntity e,
                               float ls, float la, float pt, float age, float yr, float xr) {
                float[] tint = e.getEyeTint();
                // Base emission by phase: 0.82 below phase 2, 0.95 at phase 2, 1.0 from phase 3
                // on.
                float core = e.getPhase() >= 3 ? 1.0F : e.getPhase() == 2 ? 0.95F : 0.82F;
                int a = e.getAction();
                float t = e.getActionTick() + pt;
                if (a == ColossusRig.DYING) {
                    // DYING in variant 1 swings the core around its base by up to 0.4 either
                    // way, which can push it above 1. Other variants fade linearly to zero over
                    // 120 ticks, so t = 60 gives half and the result stays at zero afterwards.
                    core *= e.getVariant() == 1 ? 1.0F + 0.4F * Mth.m_14031_(t * 0.8F) : Math.max(0.0F, 1.0F - t / 120.0F);
                }
                // SOOTHED fades over 220 ticks but never drops below 0.15. For example, t = 110
                // gives 0.5.
                if (a == ColossusRig.SOOTHED) core *= Math.max(0.15F, 1.0F - t / 220.0F);
                if (a == ColossusRig.CORE_PULSE || a == ColossusRig.OVERBLOOM || a == ColossusRig.LIGHTNING) {
                    // Capped at 1 so the pulse cannot overdrive the glow. In OVERBLOOM the pulse
                    // speeds up with the action tick: 0.6 at t = 0 and 1.2 at t = 100.
                    core = Math.min(1.0F, core * (0.8F + 0.3F * Mth.m_14031_(age * (a == ColossusRig.OVERBLOOM ? 0.6F + t * 0.006F : 0.5F))));
                }
                m_117386_().renderGlow(ps, buffers.m_6299_(RenderType.m_110488_(GLOW)),
                        15728640, core, e.getEyeIntensity(pt), tint[0], tint[1], tint[2]);
                // The halo starts at 1.0. From phase 3 it adds 0.35 plus a small swing, and
                // OVERBLOOM adds up to 1.2 more, weighted by ColossusRig.win over ticks 40 to 160.
                float halo = 1.0F + (e.getPhase() >= 3 ? 0.35F + 0.1F * Mth.m_14031_(age * 0.4F) : 0.0F)
                        + (a == ColossusRig.OVERBLOOM ? ColossusRig.win(t, 40.0F, 160.0F) * 1.2F : 0.0F);
                // Radiance takes the core capped at 1, while the glow above receives it uncapped.
                m_117386_().renderRadiance(ps, buffers.m_6299_(RenderType.m_110488_(RADIANCE)),
                        halo, Math.min(1.0F, core));
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(BlossomColossusEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(BlossomColossusEntity e, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buffers, int light) {
        // The body and its layers are drawn first; the strands and tether are added afterwards in
        // the same pose.
        super.m_7392_(e, yaw, pt, ps, buffers, light);
        float webStrength = e.getWebStrength(pt);
        // Near-invisible webs are skipped. The visibility test below uses the same 0.01 cut-off.
        if (webStrength > 0.01F) silk(e, pt, ps, buffers, webStrength);
        // Only the boss whose id matches ClientFx.tetherBoss draws the tether, and only while
        // tetherTicks remain.
        if (ClientFx.tetherBoss == e.m_19879_()
                && ClientFx.tetherTicks > 0) tether(e, pt, ps, buffers);
    }

    /** Draws the pulsing tether from the boss's core to the tethered entity. */
    private static void tether(BlossomColossusEntity e, float pt, PoseStack ps, MultiBufferSource buffers) {
        Entity victim = e.m_9236_().m_6815_(ClientFx.tetherVictim);
        // The tethered entity may not be present in this client's level; if so, nothing is drawn.
        if (victim == null) return;
        Vec3 base = e.m_20318_(pt);
        Vec3 from = e.corePosition().m_82546_(e.m_20182_());
        // The tether aims at 0.6 of the victim's height.
        Vec3 to = victim.m_20318_(pt).m_82520_(0.0, victim.m_20206_() * 0.6, 0.0).m_82546_(base);
        VertexConsumer out = buffers.m_6299_(RenderType.m_234338_(SILK));
        Matrix4f m = ps.m_85850_().m_252922_();
        float time = e.f_19797_ + pt;
        final int steps = 20;
        for (int i = 0; i < steps; i++) {
            double u0 = (double) i / steps, u1 = (double) (i + 1) / steps;
            // The arch rises 1.2 above the straight line at the midpoint, with a 0.15 ripple
            // travelling along it over time.
            Vec3 p = from.m_165921_(to, u0).m_82520_(0.0, Math.sin(u0 * Math.PI) * 1.2 + Math.sin(u0 * 14.0 - time * 0.6) * 0.15, 0.0);
            Vec3 q = from.m_165921_(to, u1).m_82520_(0.0, Math.sin(u1 * Math.PI) * 1.2 + Math.sin(u1 * 14.0 - time * 0.6) * 0.15, 0.0);
            float pulse = 0.55F + 0.45F * Mth.m_14031_((float) (u0 * 12.0 - time * 0.5));
            float w = 0.12F + 0.08F * pulse;
            // Each segment gets two quads, one widened along x and one along z, so the strand
            // still shows when one quad is seen edge-on.
            for (int cross = 0; cross < 2; cross++) {
                float dx = cross == 0 ? w : 0.0F, dz = cross == 0 ? 0.0F : w;
                tv(out, m, p, -dx, -dz, 0, 0, pulse, 0xFF, 0xC4, 0x5A);
                tv(out, m, p, dx, dz, 1, 0, pulse, 0xFF, 0xC4, 0x5A);
                tv(out, m, q, dx, dz, 1, 1, pulse, 0xFF, 0xC4, 0x5A);
                tv(out, m, q, -dx, -dz, 0, 1, pulse, 0xFF, 0xC4, 0x5A);
            }
        }
    }

    private static void tv(VertexConsumer out, Matrix4f m, Vec3 point, float ox, float oz,
                           float sx, float sy, float a, int r, int g, int b) {
        // Alpha is clamped to 0..1 before scaling, so the byte stays within 0..255.
        out.m_252986_(m, (float) point.f_82479_ + ox, (float) point.f_82480_, (float) point.f_82481_ + oz)
                .m_6122_(r, g, b, (int) (Mth.m_14036_(a, 0.0F, 1.0F) * 255.0F))
                .m_7421_(sx, sy)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728640)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** Flickering white flash during DYING in its variant-1 form. */
    @Override
    protected float m_6931_(BlossomColossusEntity e, float pt) {
        // Zero until action tick 40, then rising 0.01 per tick to a cap of 0.6 at tick 100. Every
        // third tick is at full strength and the rest at 80%, so tick 70 gives 0.3 or 0.24.
        return (e.getAction() == ColossusRig.DYING && e.getVariant() == 1)
                ? Mth.m_14036_((e.getActionTick() - 40) / 100.0F, 0.0F, 0.6F)
                * (e.f_19797_ % 3 == 0 ? 1.0F : 0.8F) : 0.0F;
    }

    /** Stays visible while its widened bounds, or the web span while the web holds, are in view. */
    @Override
    public boolean m_5523_(BlossomColossusEntity e, Frustum f,
                                double cx, double cy, double cz) {
        // Widened by 25 horizontally and 24 vertically so the effects stay drawn while the body
        // box is out of view. The web box spans the entity to its anchor, grown by 24.
        return super.m_5523_(e, f, cx, cy, cz)
                || f.m_113029_(e.m_20191_().m_82377_(25.0, 24.0, 25.0))
                || (e.getWebStrength(0.0F) > 0.01F
                && f.m_113029_(new AABB(e.m_20182_(), e.getWebAnchor()).m_82400_(24.0)));
    }

    @Override
    protected float m_6441_(BlossomColossusEntity entity) {
        return 0.0F;
    }

    @Override
    protected boolean m_5936_(BlossomColossusEntity e) {
        return false; // the boss never trembles
    }

    /** Three swaying silk strands from the web attachment to the web anchor, each drawn as a pair
     *  of crossed quads and sagging towards the middle. */
    private static void silk(BlossomColossusEntity e, float pt, PoseStack ps,
                             MultiBufferSource buffers, float strength) {
        Vec3 attachment = e.getWebAttachment(pt).m_82546_(e.m_20182_());
        Vec3 anchor = e.getWebAnchor().m_82546_(e.m_20182_());
        VertexConsumer out = buffers.m_6299_(RenderType.m_234338_(SILK));
        Matrix4f m = ps.m_85850_().m_252922_();
        float t = e.f_19797_ + pt;
        // Three strands, s = -1, 0, 1. They sit 0.8 apart at the attachment and 2.0 apart at the
        // anchor, so they fan out.
        for (int s = -1; s <= 1; s++) {
            Vec3 a = attachment.m_82520_(s * 0.8, 0.0, 0.0);
            Vec3 b = anchor.m_82520_(s * 2.0, 0.0, 0.0);
            int segs = 16;
            for (int j = 0; j < segs; j++) {
                double u0 = (double) j / segs, u1 = (double) (j + 1) / segs;
                silkQuad(out, m, point(a, b, u0, t, s), point(a, b, u1, t, s), 0.05F, strength);
            }
        }
    }

    private static Vec3 point(Vec3 a, Vec3 b, double u, float t, int s) {
        double sag = Math.sin(u * Math.PI);
        // The wave is scaled by the sag, which is zero at both ends, so the strands stay pinned
        // there.
        double wave = Math.sin(u * 9.0 - t * 0.25 + s) * 0.18 * sag; // strand fibres waving
        // The strand drops 0.6 at its midpoint. Adding s offsets the phase so the strands do not
        // sway in lockstep.
        return a.m_165921_(b, u).m_82520_(Math.sin(t * 0.06 + s) * 0.25 * sag + wave, -sag * 0.6,
                Math.cos(t * 0.05 + s) * 0.15 * sag);
    }

    private static void silkQuad(VertexConsumer out, Matrix4f m, Vec3 p0, Vec3 p1,
                                 float w, float alpha) {
        for (int cross = 0; cross < 2; cross++) {
            float dx = cross == 0 ? w : 0.0F, dz = cross == 0 ? 0.0F : w;
            v(out, m, p0, -dx, -dz, 0, 0, alpha);
            v(out, m, p0, dx, dz, 1, 0, alpha);
            v(out, m, p1, dx, dz, 1, 1, alpha);
            v(out, m, p1, -dx, -dz, 0, 1, alpha);
        }
    }

    private static void v(VertexConsumer out, Matrix4f m, Vec3 p, float ox, float oz,
                          float u, float vv, float alpha) {
        out.m_252986_(m, (float) p.f_82479_ + ox, (float) p.f_82480_, (float) p.f_82481_ + oz)
                .m_6122_(224, 220, 209, (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F))
                .m_7421_(u, vv)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728640)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
