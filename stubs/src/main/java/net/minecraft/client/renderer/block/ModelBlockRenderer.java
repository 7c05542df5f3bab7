// Stand-in for Minecraft 1.20.1's ModelBlockRenderer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    /** Forge's overload: writes every quad of the model, tinted, into the consumer. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer out, @Nullable BlockState state, BakedModel model,
                            float r, float g, float b, int light, int overlay, ModelData data, RenderType type) {
        RandomSource random = RandomSource.m_216335_(42L);
        for (Direction d : Direction.values()) {
            for (BakedQuad q : model.m_213637_(state, d, random)) {
                // Every quad is tinted with r, g and b as given, unclamped. Minecraft clamps them,
                // tints only tinted quads and passes the data and render type on to the model.
                out.m_85987_(pose, q, r, g, b, light, overlay);
            }
        }
        for (BakedQuad q : model.m_213637_(state, null, random)) {
            out.m_85987_(pose, q, r, g, b, light, overlay);
        }
    }
}
