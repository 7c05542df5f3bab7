// Stand-in for Minecraft 1.20.1's Options: only the members plankrealm calls, plain behaviour.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    /** Render distance in chunks. */
    public int renderDistance = 12;

    public OptionInstance<Double> m_231924_() {
        return screenEffectScale;
    }

    public int m_193772_() {
        return renderDistance;
    }
}
