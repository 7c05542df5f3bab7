// Stand-in for Minecraft 1.20.1's EntityRenderer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation m_5478_(T entity);

    /** Base entity drawing has nothing to draw (no name tags in the stand-in). */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
    }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // No distance test; the game first checks the camera distance.
        return frustum.m_113029_(entity.m_20191_());
    }
}
