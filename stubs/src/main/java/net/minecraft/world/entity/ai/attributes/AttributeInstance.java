// Stand-in for Minecraft 1.20.1's AttributeInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

/** One attribute of one entity: a base value (no modifiers in the stand-in). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void m_22100_(double value) { this.baseValue = value; }

    /**
     * No modifiers apply, unlike Minecraft.
     */
    public double m_22135_() { return attribute.m_6740_(baseValue); }
}
