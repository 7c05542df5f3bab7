// Stand-in for Minecraft 1.20.1's MobEffectInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.effect;

/** An effect on an entity: remaining duration in ticks (counted down each tick), amplifier, flags. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }

    public int m_19557_() { return duration; }

    public int m_19564_() { return amplifier; }

    /** update: a stronger or longer instance of the same effect replaces this one's values. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // Weaker, longer instances are lost; Minecraft hides them.
        if (other.amplifier > this.amplifier) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (other.amplifier == this.amplifier && other.duration > this.duration) {
            this.duration = other.duration;
            changed = true;
        }
        return changed;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean standinTick() {
        // A duration of -1 ends at once; Minecraft treats it as infinite.
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
