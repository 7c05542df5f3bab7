// Stand-in for Minecraft 1.20.1's BakedQuad: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/** Four corners (x, y, z each) of one face, its direction and whether it is shaded. */
public class BakedQuad {
    private final float[] positions;
    private final Direction direction;
    private final boolean shade;

    public BakedQuad(float[] positions, Direction direction, boolean shade) {
        this.positions = positions;
        this.direction = direction;
        this.shade = shade;
    }

    public float[] positions() {
        return positions;
    }

    public Direction m_111306_() {
        return direction;
    }

    public boolean m_111307_() {
        return shade;
    }
}
