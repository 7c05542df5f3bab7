// Stand-in for Minecraft 1.20.1's FloatGoal: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Swims up in water; the stand-in simulates no fluids, so it never starts. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        // Minecraft also lets the mob's navigation float here; this stub doesn't.
        this.m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() { return false; }
}
