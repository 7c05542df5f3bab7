// Stand-in for Minecraft 1.20.1's ItemCooldowns: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns of one player, in ticks; counted down by the player's tick. */
public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    /** addCooldown */
    public void m_41524_(Item item, int ticks) { remaining.put(item, ticks); }

    /** isOnCooldown */
    public boolean m_41519_(Item item) { return remaining.getOrDefault(item, 0) > 0; }

    /** tick */
    public void m_41518_() {
        remaining.replaceAll((item, t) -> t - 1);
        remaining.values().removeIf(t -> t <= 0);
    }
}
