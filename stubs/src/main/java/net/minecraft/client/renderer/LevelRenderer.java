// Stand-in for Minecraft 1.20.1's LevelRenderer: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /** No lighting in the stand-in: everything is fully lit by the sky. */
    public static int m_109541_(Level level, BlockPos pos) {
        return LightTexture.m_109885_(0, 15);
    }

    /** Nothing is compiled on the stand-in, so every section counts as ready. */
    public boolean m_202430_(BlockPos pos) {
        return true;
    }
}
