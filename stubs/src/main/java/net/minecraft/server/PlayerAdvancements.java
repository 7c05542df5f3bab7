// Stand-in for Minecraft 1.20.1's PlayerAdvancements: only the members plankrealm calls, plain behaviour.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

/** One player's advancement progress; the host asks which advancements were completed. */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();
    private final List<ResourceLocation> completed = new ArrayList<>();

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.standinCriteria()));
    }

    /** award: meets one criterion; true if that changed anything */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = this.m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        boolean granted = p.m_8196_(criterion);
        // Only records the id; Minecraft also grants the rewards and announces it.
        if (granted && !wasDone && p.m_8193_()) completed.add(advancement.m_138327_());
        return granted;
    }

    public boolean standinIsDone(ResourceLocation id) { return completed.contains(id); }
}
