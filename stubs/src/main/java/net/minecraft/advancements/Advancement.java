// Stand-in for Minecraft 1.20.1's Advancement: only the members plankrealm calls, plain behaviour.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** An advancement: its id and the names of its criteria (all must be met). */
public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    public ResourceLocation m_138327_() { return id; }

    public List<String> standinCriteria() { return criteria; }

    @Override public String toString() { return "Advancement{" + id + "}"; }
}
