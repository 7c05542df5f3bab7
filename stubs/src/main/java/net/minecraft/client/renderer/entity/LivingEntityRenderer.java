// Stand-in for Minecraft 1.20.1's LivingEntityRenderer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/**
 * Poses the model from the entity and writes it, then each layer, into the buffers. The
 * buffers only count vertices: nothing is drawn.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Plain lerp, unlike the game's rotLerp: a turn across ±180 degrees sweeps the long way
        // between frames.
        float bodyYaw = Mth.m_14179_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14179_(partialTick, entity.f_20886_, entity.f_20885_);
        float age = entity.f_19797_ + partialTick;
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        flip = 0.0F;
        if (entity.f_20919_ > 0) {
            // death flip: tips over on its side as the death time grows, by getFlipDegrees at most
            float f = Math.min(1.0F, Mth.m_14116_((entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F));
            flip = f * m_6441_(entity);
            pose.m_252781_(new Quaternionf().rotationZ(flip * ((float) Math.PI / 180.0F)));
        }
        m_7546_(entity, pose, partialTick);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        float pitch = entity.m_5686_(partialTick);
        // the walk cycle, while alive: its position and its speed (at most 1)
        boolean alive = entity.m_6084_();
        float walkPos = alive ? entity.f_267362_.standinPosition(partialTick) : 0.0F;
        float walkSpeed = alive ? Math.min(1.0F, entity.f_267362_.standinSpeed(partialTick)) : 0.0F;
        f_115290_.m_6973_(entity, walkPos, walkSpeed, age, headYaw - bodyYaw, pitch);
        // the white flash and the trembling are asked for, as the game does, and only kept
        whiteOverlay = m_6931_(entity, partialTick);
        shaking = m_5936_(entity);
        // Fixed overlay; the game derives it from the hurt time and the white flash.
        f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, light, entity, walkPos, walkSpeed, partialTick, age, headYaw - bodyYaw, pitch);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /** Values of the last frame, for reading back. */
    public float flip, whiteOverlay;
    public boolean shaking;

    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    protected float m_6441_(T entity) {
        return 90.0F;
    }

    protected float m_6931_(T entity, float partialTick) {
        return 0.0F;
    }

    protected boolean m_5936_(T entity) {
        return false;
    }
}
