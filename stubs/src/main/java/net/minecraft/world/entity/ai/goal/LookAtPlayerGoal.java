// Stand-in for Minecraft 1.20.1's LookAtPlayerGoal: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then looks at the nearest entity of a class within the distance, for two to four seconds. */
public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    @Nullable private Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= 0.02F) return false;
        lookAt = mob.m_5448_();
        if (lookAt == null) {
            double best = lookDistance * (double) lookDistance;
            // Unlike the game, no targeting conditions filter the candidates; any entity of the
            // class in the box may be chosen.
            for (Entity e : mob.m_9236_().m_45976_(lookAtType, mob.m_20191_().m_82377_(lookDistance, 3.0, lookDistance))) {
                double d = mob.m_20280_(e);
                if (e != mob && d <= best) {
                    best = d;
                    lookAt = e;
                }
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean m_8045_() {
        return lookAt != null && lookAt.m_6084_() && mob.m_20280_(lookAt) <= lookDistance * (double) lookDistance && lookTime > 0;
    }

    /**
     * The game passes this duration through adjustedTickDelay, but here it is used as is.
     */
    @Override
    public void m_8056_() { lookTime = 40 + mob.m_217043_().m_188503_(40); }

    @Override
    public void m_8041_() { lookAt = null; }

    @Override
    public void m_8037_() {
        if (lookAt == null) return;
        mob.m_21563_().m_24946_(lookAt.m_20185_(), lookAt.m_20188_(), lookAt.m_20189_());
        lookTime--;
    }
}
