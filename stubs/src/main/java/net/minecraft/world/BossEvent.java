// Stand-in for Minecraft 1.20.1's BossEvent: only the members plankrealm calls, plain behaviour.
package net.minecraft.world;

/** A boss bar: nothing draws it, so its progress, colour and flags are not kept. */
public abstract class BossEvent {
    public void m_142711_(float progress) {}

    public void m_6451_(BossBarColor color) {}

    /** setDarkenScreen */
    public BossEvent m_7003_(boolean value) { return this; }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
