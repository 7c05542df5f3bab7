// Stand-in for Minecraft 1.20.1's Goal: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour of a mob; GoalSelector starts, ticks and stops it. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_() { return this.m_8036_(); }

    /** isInterruptable */
    public boolean m_6767_() { return true; }

    /** start */
    public void m_8056_() {}

    /** stop */
    public void m_8041_() {}

    /** requiresUpdateEveryTick */
    public boolean m_183429_() { return false; }

    /** tick */
    public void m_8037_() {}

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> m_7684_() { return flags; }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
