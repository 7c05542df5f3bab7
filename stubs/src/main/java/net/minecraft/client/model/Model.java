// Stand-in for Minecraft 1.20.1's Model: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public abstract class Model {
    public abstract void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
                                 float r, float g, float b, float a);
}
