// Stand-in for Minecraft 1.20.1's Attribute: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

/** An attribute kind with its default value and range. */
public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double m_22082_() { return defaultValue; }

    /**
     * NaN passes through here; Minecraft gives the minimum.
     */
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }

    @Override public String toString() { return name; }
}
