// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements by id; the host adds one per data/<ns>/advancements/<id>.json. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> byId = new LinkedHashMap<>();

    /** getAdvancement */
    @Nullable
    public Advancement m_136041_(ResourceLocation id) { return byId.get(id); }

    /** Host hook. */
    public void standinAdd(Advancement advancement) { byId.put(advancement.m_138327_(), advancement); }
}
