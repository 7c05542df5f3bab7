package dev.melvivik.plankrealm.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

/** Client-only dimension render effects. */
public final class RealmDimensionEffects extends DimensionSpecialEffects {

    public RealmDimensionEffects() {
        // 192 is the cloud height.
        super(192f, true, SkyType.NORMAL, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 fogColor, float daylight) {
        // Fixed warm fog tint that brightens with daylight.
        double red = 0.62 + daylight * 0.30;
        // Ignores the incoming fog colour; at full daylight the factor is 0.92, giving about
        // (0.52, 0.29, 0.16).
        return new Vec3(0.56 * red, 0.31 * red, 0.17 * red);
    }

    /** Fog everywhere. */
    @Override
    public boolean m_5781_(int camX, int camZ) {
        // Returning true for every column makes thick fog show wherever the camera is.
        return true;
    }
}
