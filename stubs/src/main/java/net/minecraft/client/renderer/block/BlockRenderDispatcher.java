// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** The one model of the stand-in: a full cube, one shaded quad per side. */
    public static final BakedModel CUBE = (state, side, random) -> side == null ? List.of() : List.of(face(side));
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /**
     * The state is ignored, so every state gets the same cube. Minecraft looks up the state's own
     * model.
     */
    public BakedModel m_110910_(BlockState state) {
        return CUBE;
    }

    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    private static BakedQuad face(Direction d) {
        float[] p = switch (d) {
            case DOWN -> new float[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1};
            case UP -> new float[] {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0};
            case NORTH -> new float[] {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0};
            case SOUTH -> new float[] {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1};
            case WEST -> new float[] {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1};
            case EAST -> new float[] {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0};
        };
        return new BakedQuad(p, d, true);
    }
}
