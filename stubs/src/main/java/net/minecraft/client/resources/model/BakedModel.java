// Stand-in for Minecraft 1.20.1's BakedModel: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.resources.model;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** Quads of the face on the given side; side null gives the quads not culled by any side. */
    List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random);
}
