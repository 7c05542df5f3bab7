// Stand-in for Minecraft 1.20.1's ItemBlockRenderTypes: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    /** Plain: every block meshes as solid (no render_type data is read). */
    public static RenderType m_109282_(BlockState state) {
        return RenderType.m_110451_();
    }
}
