// Stand-in for Minecraft 1.20.1's DimensionSpecialEffects: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 m_5927_(Vec3 fogColor, float daylight);

    public abstract boolean m_5781_(int camX, int camZ);

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
