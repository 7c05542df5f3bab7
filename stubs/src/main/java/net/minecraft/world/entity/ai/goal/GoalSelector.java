// Stand-in for Minecraft 1.20.1's GoalSelector: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Goals by priority (lower number first). Each tick: running goals that can no longer continue
 * stop; idle goals that can start take their flags from running goals of a lower priority; then
 * every running goal ticks.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        // Sorted by priority; Minecraft keeps insertion order and ignores a goal already added.
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** tick */
    public void m_25373_() {
        for (Entry e : goals) {
            if (e.running && !e.goal.m_8045_()) stop(e);
        }
        for (Entry e : goals) {
            if (e.running || !canTakeFlags(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag f : e.goal.m_7684_()) {
                Entry holder = locks.get(f);
                if (holder != null && holder != e) stop(holder);
                locks.put(f, e);
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running) e.goal.m_8037_();
        }
    }

    private boolean canTakeFlags(Entry e) {
        for (Goal.Flag f : e.goal.m_7684_()) {
            Entry holder = locks.get(f);
            if (holder != null && holder != e && (holder.priority <= e.priority || !holder.goal.m_6767_())) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.m_8041_();
        locks.values().removeIf(holder -> holder == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
