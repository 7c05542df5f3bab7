// Stand-in for Minecraft 1.20.1's DimensionSpecialEffects: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    /**
     * All arguments are dropped; the game stores them.
     */
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
    }

    public abstract Vec3 m_5927_(Vec3 fogColor, float daylight);

    public abstract boolean m_5781_(int camX, int camZ);

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
