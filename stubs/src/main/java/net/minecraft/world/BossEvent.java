// Stand-in for Minecraft 1.20.1's BossEvent: only the members plankrealm calls, plain behaviour.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/** A boss bar's state: name, progress, colour, overlay and visibility. */
public abstract class BossEvent {
    private final UUID id;
    protected Component f_18840_;
    protected float f_146638_ = 1.0F;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;
    protected boolean f_18844_;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.f_18840_ = name;
        this.f_18842_ = color;
        this.f_18843_ = overlay;
    }

    public void m_142711_(float progress) { this.f_146638_ = progress; }

    public void m_6451_(BossBarColor color) { this.f_18842_ = color; }

    /** setDarkenScreen */
    public BossEvent m_7003_(boolean value) { this.f_18844_ = value; return this; }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
