// Stand-in for Minecraft 1.20.1's Sensing: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Line-of-sight checks of a mob (asked fresh each time; no per-tick cache). */
public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /** hasLineOfSight */
    public boolean m_148306_(Entity entity) { return mob.m_142582_(entity); }
}
