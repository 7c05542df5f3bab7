// Stand-in for Minecraft 1.20.1's LookControl: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (and pitch) toward a wanted point, at most the given degrees per tick. */
public class LookControl {
    protected final Mob f_24937_;
    private float yMaxRotSpeed = 10.0F, xMaxRotAngle = 40.0F;
    private double wantedX, wantedY, wantedZ;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt an entity's eyes */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        this.m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
    }

    /** setLookAt a point with default speeds */
    public void m_24946_(double x, double y, double z) {
        this.m_24950_(x, y, z, 10.0F, 40.0F);
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMax;
        this.xMaxRotAngle = xMax;
        this.lookAtCooldown = 2;
    }

    /** tick */
    public void m_8128_() {
        // With no pending look the head stays put; Minecraft turns it back toward the body.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - f_24937_.m_20185_();
        double dy = wantedY - f_24937_.m_20188_();
        double dz = wantedZ - f_24937_.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            f_24937_.f_20885_ = Mth.m_14148_(f_24937_.f_20885_, yaw, yMaxRotSpeed);
        }
        float pitch = (float) -(Math.atan2(dy, h) * (180.0 / Math.PI));
        f_24937_.m_146926_(Mth.m_14148_(f_24937_.m_146909_(), pitch, xMaxRotAngle));
    }
}
