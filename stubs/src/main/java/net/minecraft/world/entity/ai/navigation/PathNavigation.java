// Stand-in for Minecraft 1.20.1's PathNavigation: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Walks straight at the target (no path finding): each tick the horizontal motion points at the
 * target at MOVEMENT_SPEED x speed modifier blocks per tick, and the mob faces where it goes.
 */
public class PathNavigation {
    protected final Mob f_26494_;
    @Nullable private Entity targetEntity;
    private double targetX, targetZ;
    private double speedModifier;
    private boolean moving;

    public PathNavigation(Mob mob) {
        this.f_26494_ = mob;
    }

    /** moveTo a position */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetX = x;
        this.targetZ = z;
        this.speedModifier = speed;
        this.moving = true;
        // Always true in this stub, while the game returns false when no path is found.
        return true;
    }

    /** moveTo an entity (followed while it moves) */
    public boolean m_5624_(Entity entity, double speed) {
        this.targetEntity = entity;
        this.speedModifier = speed;
        this.moving = true;
        return true;
    }

    /** stop */
    public void m_26573_() {
        if (moving) {
            moving = false;
            targetEntity = null;
            // Zeroing the horizontal motion is extra in this stub, since the game's stop only
            // drops the path.
            f_26494_.m_20334_(0.0, f_26494_.m_20184_().f_82480_, 0.0);
        }
    }

    /** isDone */
    public boolean m_26571_() { return !moving; }

    /** tick */
    public void m_7638_() {
        if (!moving) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) {
                this.m_26573_();
                return;
            }
            targetX = targetEntity.m_20185_();
            targetZ = targetEntity.m_20189_();
        }
        double dx = targetX - f_26494_.m_20185_();
        double dz = targetZ - f_26494_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = targetEntity != null ? f_26494_.m_20205_() / 2.0 + targetEntity.m_20205_() / 2.0 + 0.5 : 0.5;
        if (dist <= reach) {
            this.m_26573_();
            return;
        }
        double step = Math.min(dist - reach + 0.01, f_26494_.m_21133_(Attributes.f_22279_) * speedModifier);
        f_26494_.m_20334_(dx / dist * step, f_26494_.m_20184_().f_82480_, dz / dist * step);
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        f_26494_.m_146922_(yaw);
        f_26494_.m_5618_(yaw);
    }
}
