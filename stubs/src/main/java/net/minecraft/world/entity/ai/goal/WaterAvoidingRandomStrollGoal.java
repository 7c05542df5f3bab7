// Stand-in for Minecraft 1.20.1's WaterAvoidingRandomStrollGoal: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

/**
 * About once every two minutes walks to a random spot up to 10 blocks away. The stand-in has no
 * water, so "water avoiding" changes nothing; probability is the chance to stroll far (unused).
 */
public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private final float probability;
    private double wantedX, wantedY, wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.probability = probability;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(120) != 0) return false;
        wantedX = mob.m_20185_() + mob.m_217043_().m_188503_(21) - 10;
        // Height stays the mob's own here, while the game searches for a reachable spot within 7
        // blocks vertically.
        wantedY = mob.m_20186_();
        wantedZ = mob.m_20189_() + mob.m_217043_().m_188503_(21) - 10;
        return true;
    }

    @Override
    public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier); }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }
}
