// Stand-in for Minecraft 1.20.1's VertexConsumer: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_86008_(int overlay);

    VertexConsumer m_85969_(int light);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    /** Position transformed by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(n.x(), n.y(), n.z());
    }

    /** The quad's four corners, tinted and lit as given. */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, int light, int overlay) {
        float[] p = quad.positions();
        for (int i = 0; i < 4; i++) {
            // Corners get UV (0, 0) and an untransformed normal (0, 1, 0); the game uses the
            // quad's own UVs and its normal through the pose's normal matrix.
            m_252986_(pose.m_252922_(), p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
                    .m_85950_(r, g, b, 1.0F).m_7421_(0.0F, 0.0F).m_86008_(overlay).m_85969_(light)
                    .m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        }
    }
}
