/*
 * Renders the Boardling with a fixed texture, a full-bright eye glow layer and a scale-up while it
 * appears. The glow layer picks a base brightness from mood (pacified, angry, otherwise neutral),
 * multiplies in a flicker, adds a decaying alert boost, fades it during death, and then tints the
 * green and blue channels by the same mood.
 */
package dev.melvivik.plankrealm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melvivik.plankrealm.client.model.BoardlingModel;
import dev.melvivik.plankrealm.entity.BoardlingEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renders the Boardling with an eye glow whose brightness and colour follow its mood. */
public final class BoardlingRenderer extends MobRenderer<BoardlingEntity, BoardlingModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("plankrealm", "textures/entity/boardling.png");
    private static final ResourceLocation GLOW =
            new ResourceLocation("plankrealm", "textures/entity/boardling_eyes.png");

    public BoardlingRenderer(EntityRendererProvider.Context context) {
        super(context, new BoardlingModel(context.m_174023_(BoardlingModel.LAYER)), 0.5F);
        this.m_115326_(new RenderLayer<BoardlingEntity, BoardlingModel>(this) {
            @Override
            public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light, BoardlingEntity e,
                               float limbSwing, float limbSwingAmount, float partialTick,
                               float ageInTicks, float netHeadYaw, float headPitch) {
                float base = e.isPacified() ? 0.45F : e.isAngry() ? 1.0F : 0.7F;
                // The alert boost shrinks as the alert counter rises and reaches zero at 18, so 9
                // ticks gives 0.5.
                float alert = e.getAlertTicks() > 0
                        ? 1.0F - (e.getAlertTicks() + partialTick) / 18.0F : 0.0F;
                float flicker = e.isAngry()
                        ? 0.9F + 0.1F * Mth.m_14031_(ageInTicks * 1.7F) * Mth.m_14031_(ageInTicks * 0.53F) : 1.0F + 0.06F * Mth.m_14031_(ageInTicks * 0.07F);
                // Clamped so the boost cannot overdrive the glow; angry with flicker 0.9 plus
                // alert 0.5 gives 1.2, which becomes 1.
                float k = Mth.m_14036_(base * flicker + alert * 0.6F, 0.0F, 1.0F);
                // death: the eyes fade out with a flicker
                if (e.f_20919_ > 0) {
                    // Fades linearly over 26 ticks, and in two of every four ticks the result is
                    // dimmed to 0.6; for example, 13 ticks gives 0.5 at full brightness.
                    k *= Mth.m_14036_(1.0F - (e.f_20919_ + partialTick) / 26.0F, 0.0F, 1.0F)
                            * (e.f_20919_ % 4 < 2 ? 1.0F : 0.6F);
                }
                float g = e.isPacified() ? 0.95F : e.isAngry() ? 0.78F : 0.9F;
                float b = e.isPacified() ? 0.85F : e.isAngry() ? 0.55F : 0.75F;
                // Red stays at k while green and blue are scaled from it by mood.
                m_117386_().renderGlow(ps, buffers.m_6299_(RenderType.m_110488_(GLOW)),
                        15728640, k, k * g, k * b);
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(BoardlingEntity entity) {
        return TEXTURE;
    }

    /** While appearing, the body eases up from a slightly smaller scale. */
    @Override
    protected void m_7546_(BoardlingEntity e, PoseStack ps, float partialTick) {
        if (e.getAppearanceTicks() > 0) {
            // t rises from 0 to 1 as the remaining appearance ticks count down from 40; with 20
            // left, t = 0.5 and k = 0.91.
            float t = Mth.m_14036_((40 - e.getAppearanceTicks() + partialTick) / 40.0F, 0.0F, 1.0F);
            float k = 0.82F + 0.18F * t * t * (3.0F - 2.0F * t); // smoothstep
            ps.m_85841_(k, k, k);
        }
    }

    @Override
    protected float m_6441_(BoardlingEntity entity) {
        return 0.0F;
    }
}
