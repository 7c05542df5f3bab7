// Stand-in for Minecraft 1.20.1's BossEvent: only the members plankrealm calls, plain behaviour.
package net.minecraft.world;

/** A boss bar: nothing draws it; its progress and colour are kept for reading, its flags are not. */
public abstract class BossEvent {
    private float progress = 1.0F;
    private BossBarColor color;

    protected BossEvent(BossBarColor color) { this.color = color; }

    public void m_142711_(float progress) { this.progress = progress; }

    public void m_6451_(BossBarColor color) { this.color = color; }

    public float standinProgress() { return progress; }

    public BossBarColor standinColor() { return color; }

    /** setDarkenScreen */
    public BossEvent m_7003_(boolean value) { return this; }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
