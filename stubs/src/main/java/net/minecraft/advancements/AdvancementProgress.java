// Stand-in for Minecraft 1.20.1's AdvancementProgress: only the members plankrealm calls, plain behaviour.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One player's progress on one advancement: which criteria are met. */
public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = criteria;
    }

    /** isDone: every criterion met (an advancement without criteria is never done) */
    public boolean m_8193_() { return !criteria.isEmpty() && done.containsAll(criteria); }

    /** grantProgress: false if unknown or already met */
    public boolean m_8196_(String criterion) { return criteria.contains(criterion) && done.add(criterion); }

    /** getRemainingCriteria */
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        for (String c : criteria) if (!done.contains(c)) out.add(c);
        return out;
    }

}
